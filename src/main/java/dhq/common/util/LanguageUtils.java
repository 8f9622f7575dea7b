/*
 * Static helpers that turn locales into "language-COUNTRY" tags and back, read the device locale,
 * and apply a per-app locale. Applying a locale does two things: it calls
 * AppCompatDelegate.setApplicationLocales and it stores the tag in SystemSettings under
 * localeStoreKey. A static table maps each supported lowercase language code to an ordered set of
 * uppercase country codes. checkAndSetAppInnerLocale uses that table on API 33+ to fill in a
 * missing app locale or correct an unsupported one, falling back to en-US. Below API 33 it
 * reapplies the stored tag when that tag differs from the system locale. The public static flags
 * inLanguageSet and inLanguageReSet are mutable state shared with callers.
 */
package dhq.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.icu.util.ULocale;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import dhq.common.data.SystemSettings;
import dhq.common.util.xlog.XLog;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 *  android 兼容本地语言支持辅助类
 **/
public class LanguageUtils {

    private static String TAG = "LanguageUtils";

    /**
     * API 24 gate for reading the configuration's LocaleList and for supportLanguageUI.
     */
    static private final int LanguageApiSupportLevel = android.os.Build.VERSION_CODES.N;

    /**
     * Key for the persisted tag; an empty value means no choice has been saved.
     */
    public static final String localeStoreKey = "localeStoreKey";

    /**
     * Each set keeps insertion order, so iterator().next() returns the country added first; the
     * fallback country is taken from that.
     */
    private static final LinkedHashSet<String> supportedLocales_en = new LinkedHashSet<>();
    private static final LinkedHashSet<String> supportedLocales_zh = new LinkedHashSet<>();
    private static final LinkedHashSet<String> supportedLocales_es = new LinkedHashSet<>();
    private static final LinkedHashSet<String> supportedLocales_hi = new LinkedHashSet<>();
    private static final LinkedHashSet<String> supportedLocales_ar = new LinkedHashSet<>();
    private static final LinkedHashSet<String> supportedLocales_pt = new LinkedHashSet<>();
    private static final LinkedHashSet<String> supportedLocales_fr = new LinkedHashSet<>();
    private static final LinkedHashSet<String> supportedLocales_de = new LinkedHashSet<>();
    private static final LinkedHashSet<String> supportedLocales_ja = new LinkedHashSet<>();
    private static final LinkedHashSet<String> supportedLocales_ko = new LinkedHashSet<>();
    private static final LinkedHashSet<String> supportedLocales_it = new LinkedHashSet<>();
    private static final LinkedHashSet<String> supportedLocales_ru = new LinkedHashSet<>();

    /**
     * Keys are lowercase language codes and values hold uppercase country codes; callers normalize
     * case before looking them up.
     */
    private static final HashMap<String, LinkedHashSet<String>> supportedLocales = new HashMap<>();

    static {
        // 初始化 supportedLocales_en
        supportedLocales_en.add("US");
        supportedLocales.put("en", supportedLocales_en);

        // 初始化 supportedLocales_zh
        supportedLocales_zh.add("TW");
        // Order matters: "TW" is added before "CN", so an unsupported Chinese country falls back
        // to zh-TW, apart from the SG case handled separately.
        supportedLocales_zh.add("CN");
        supportedLocales.put("zh", supportedLocales_zh);

        // 初始化 supportedLocales_es
        supportedLocales_es.add("ES");
        supportedLocales.put("es", supportedLocales_es);

        // 初始化 supportedLocales_hi
        supportedLocales_hi.add("IN");
        supportedLocales.put("hi", supportedLocales_hi);

        // 初始化 supportedLocales_ar
        supportedLocales_ar.add("SA");
        supportedLocales.put("ar", supportedLocales_ar);

        // 初始化 supportedLocales_pt
        supportedLocales_pt.add("BR");
        supportedLocales.put("pt", supportedLocales_pt);

        // 初始化 supportedLocales_fr
        supportedLocales_fr.add("FR");
        supportedLocales.put("fr", supportedLocales_fr);

        // 初始化 supportedLocales_de
        supportedLocales_de.add("DE");
        supportedLocales.put("de", supportedLocales_de);

        // 初始化 supportedLocales_ja
        supportedLocales_ja.add("JP");
        supportedLocales.put("ja", supportedLocales_ja);

        // 初始化 supportedLocales_ko
        supportedLocales_ko.add("KR");
        supportedLocales.put("ko", supportedLocales_ko);

        // 初始化 supportedLocales_it
        supportedLocales_it.add("IT");
        supportedLocales.put("it", supportedLocales_it);

        // 初始化 supportedLocales_ru
        supportedLocales_ru.add("RU");
        supportedLocales.put("ru", supportedLocales_ru);
    }

    /**
     * 标识用户在应用内激活了语言配置设置
     */
    public static boolean inLanguageSet = false;
    /**
     * 标识是由内部逻辑重新设置locale,即，界面自动关闭
     */
    public static boolean inLanguageReSet = false;

    /**
     * 应用内语言切换ui支持检测
     * @return true:支持应用内语言切换ui
     */
    public static boolean supportLanguageUI ()
    {
        // True from API 24 upward.
        return android.os.Build.VERSION.SDK_INT >= LanguageApiSupportLevel;
    }

    /**
     * 将Locale语言类型对象转化为语言标签字串
     * @param locale 语言类型对象
     * @return 语言标签字串
     */
    public static String locale2StringTag(Locale locale)
    {
        // Gives "zh" for a language-only locale and "zh-CN" when a country is present; script and
        // variant are dropped.
        if(TextUtils.isEmpty(locale.getCountry()))
        {
            return locale.getLanguage();
        }
        else {
            return String.format("%s-%s", locale.getLanguage(),locale.getCountry());
        }
    }

    /**
     * 将语言标签字串转化为Locale语言类型对象
     * @param stringTag 语言标签字串
     * @return Locale语言类型对象
     */
    public static Locale createLocaleFromString(String stringTag)
    {
        // Only a tag with exactly one hyphen produces a Locale: "", "en" and "zh-Hant-TW" all
        // return null.
        if(TextUtils.isEmpty(stringTag) || stringTag.contains("-") == false)
        {
            return null;
        }

        // split drops trailing empty strings, so "en-" becomes one part and also returns null.
        String[] tmp = stringTag.split("-");
        if(tmp.length != 2)
        {
            return null;
        }

        return new Locale(tmp[0], tmp[1]);
    }

    /**
     * 将语言标签字串转化为Locale语言类型对象
     * @param stringTag 语言标签字串
     * @return Locale语言类型对象
     */
    public static Locale createLocaleFromString2(String stringTag)
    {
        // Unlike createLocaleFromString, a bare language such as "en" gives Locale("en"); three or
        // more parts return null.
        if(TextUtils.isEmpty(stringTag))
        {
            return null;
        }

        String[] tmp = stringTag.split("-");
        if(tmp.length == 1)
        {
            /**
             * 仅语言代码
             */
            return new Locale(tmp[0]);
        }
        else if(tmp.length == 2){
            /**
             * 语言代码-国家代码
             */
            return new Locale(tmp[0], tmp[1]);
        }else{
            return null;
        }

    }

    /**
     * get system locale language code in lower case.
     * @param context context
     * @return system language code
     */
    public static String getLanguageCode(Context context) {
        return getSystemLocale(context).getLanguage().toLowerCase();
    }

    /**
     * get system locale country code in upper case.
     * @param context context
     * @return system country code
     */
    public static String getCountryCode(Context context){
        return getSystemLocale(context).getCountry().toUpperCase();
    }

    /**
     * Return system locale tag such as zh-CN
     * @param context context
     * @return Local language Tag
     */
    public static String getLocaleTag(Context context)
    {
        Locale systemLocale = getSystemLocale(context);
        // Always joins with a hyphen even when the country is empty, which gives "en-" where
        // locale2StringTag would give "en".
        return systemLocale.getLanguage() + '-' + systemLocale.getCountry();
    }

    /**
     * get device system language with context.
     * @param context context
     * @return systemLocale
     */
    public static Locale getSystemLocale(Context context) {
        // A null context falls back to the JVM default locale.
        if(context == null){
            return java.util.Locale.getDefault();
        }else{
            Locale systemLocale;
            // From API 24 this takes the first entry of the configuration's LocaleList, and
            // earlier versions use the single locale field; a null result falls back to the
            // default.
            if(android.os.Build.VERSION.SDK_INT >= LanguageApiSupportLevel) {
                systemLocale = context.getResources().getConfiguration().getLocales().get(0);
            }else{
                systemLocale = context.getResources().getConfiguration().locale;
            }
            return systemLocale != null ? systemLocale : java.util.Locale.getDefault();
        }
    }

    /**
     * 在系统语言无法设置的版本，通过存储机制实现本地语言切换
     */
    public static String getStoredLocaleTag()
    {
        // android.text.TextUtils.isEmpty is true for null or "", so a missing key comes back as
        // "".
        String value = SystemSettings.GetValueByKeyWithNoUserID(localeStoreKey);
        if(android.text.TextUtils.isEmpty(value))
        {
            value = "";
        }

        return value;
    }

    /**
     * 设置Locale语言，实现语言切换效果
     * @param context 上下文
     * @param locale 语言类型对象，为null时清除应用内语言
     */
    public static void setAppInnerLocale(Context context, Locale locale)
    {
        // Both stores are written together, so code below API 33 that reads the stored tag sees
        // the same choice as AppCompat; null clears both.
        if (locale == null) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
            SystemSettings.SetValueByKeyWithNoUserID(localeStoreKey, "");
        } else {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(locale));
            SystemSettings.SetValueByKeyWithNoUserID(localeStoreKey, locale2StringTag(locale));
        }
    }

    /**
     * 核对和自动纠正应用内语言选择支持，android 13 及后续版本设置应用内语言，之前版本使用存储的语言标签
     * @param context 上下文
     */
    public static void checkAndSetAppInnerLocale(Context context)
    {
        // 仅针对Android 版本 >= 13
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {

            // API 33+ path: the per-app locale comes from AppCompat, not from the stored tag.
            LocaleListCompat inner_locale = AppCompatDelegate.getApplicationLocales();
            if (inner_locale.isEmpty()) {
                Locale systemLocale = getSystemLocale(context);
                Log.i("check-SetAppInnerLocale", "未设置应用内语言，将使用系统默认: " + systemLocale);
                XLog.logINFOToFile("check-SetAppInnerLocale","Not set inner locale, use sys default: " + systemLocale);
                //目前只支持了部分系统语言
                String language_tmp = systemLocale.getLanguage().toLowerCase();
                String country_tmp = systemLocale.getCountry().toUpperCase();

                // Worked cases: for system zh-SG, zh is supported but SG is not, so SG becomes CN.
                // For fr-CA, CA falls back to the first fr entry, FR. For sv-SE the language is
                // unsupported, so the result is en-US.
                if(supportedLocales.containsKey(language_tmp))
                {
                    //查询这种语言中已经实现的国家
                    LinkedHashSet<String> countrys = supportedLocales.get(language_tmp);
                    //查询系统locate是否被支持，支持时沿用当前语言和国家
                    if (!countrys.contains(country_tmp)) {
                        if(country_tmp.equalsIgnoreCase("SG")) {
                            //新加坡国家部分使用中文，部分使用英语，并且没有单独的语言包，只选择中文包
                            country_tmp = "CN";
                        }else
                        {
                            //不支持，使用列表中一条有效语言国家组合
                            country_tmp = countrys.iterator().next();
                        }
                    }
                }else {
                    //当前仅支持以下语言，而系统语言不在
                    language_tmp = "en";
                    country_tmp = "US";
                }

                // The result is always applied, even when the system locale was already supported;
                // for example, de-DE is written as de-DE.
                java.util.Locale outLocate = new Locale(language_tmp, country_tmp);
                setAppInnerLocale(context, outLocate);
                Log.i("check-SetAppInnerLocale", "已设置应用内语言: " + outLocate);
                XLog.logINFOToFile("check-SetAppInnerLocale","Has set inner locale: " + outLocate);
            } else {
                // 获取当前的应用内语言
                java.util.Locale currentLocale = inner_locale.get(0);
                Log.i("check-SetAppInnerLocale", "当前应用内语言: " + currentLocale);
                XLog.logINFOToFile("check-SetAppInnerLocale","Get inner locale: " + currentLocale);
                //兼容其他异常情况
                if(currentLocale == null){
                    // A null first entry is replaced with en-US, and the method returns without
                    // running further validation.
                    java.util.Locale outLocate = new Locale("en", "US");
                    setAppInnerLocale(context, outLocate);
                    Log.i("check-SetAppInnerLocale", "Locale is null，change to : " + outLocate);
                    XLog.logINFOToFile("check-SetAppInnerLocale","Get inner locale: " + outLocate);
                    return;
                }
                //是否是应用支持的语言
                validateAndCorrectLocale(currentLocale, context);
            }
        } else {
            /**
             * 针对Android版本 小于13
             * 检测locale缓冲标识是否需要处理
             */
            String old_locale = getStoredLocaleTag();
            Log.i("check-SetAppInnerLocale", "old-ver :: 已保存的语言 = " + old_locale);
            XLog.logINFOToFile("check-SetAppInnerLocale", "old-ver :: 已保存的语言 = " + old_locale);
            // Below API 33 it acts only when a tag is stored; an empty value means the app follows
            // the system locale.
            if(!android.text.TextUtils.isEmpty(old_locale))
            {
                Locale sysLocaleTmp = getSystemLocale(context);
                Log.i("check-SetAppInnerLocale", "old-ver :: 系统语言 = " + sysLocaleTmp);
                XLog.logINFOToFile("check-SetAppInnerLocale", "old-ver :: 系统语言 = " + sysLocaleTmp);
                //如果系统语言和设定语言一致,则不处理
                if(!old_locale.equalsIgnoreCase(locale2StringTag(sysLocaleTmp)))
                {
                    // Reapplies the stored tag only when it differs, ignoring case, from the
                    // system tag; for example, stored "fr-FR" with system "en-US" is reapplied. A
                    // stored language-only tag such as "fr" makes createLocaleFromString return
                    // null, which clears the setting.
                    setAppInnerLocale(context, createLocaleFromString(old_locale));
                }
            }
        }
    }

    //辅助方法：校验并纠正 Locale
    private static void validateAndCorrectLocale(Locale currentLocale, Context context) {

        // Writes nothing when both the language and the country are supported; otherwise it
        // computes a replacement and applies it.
        Locale locale;

        // 获取当前语言和国家
        String language = currentLocale.getLanguage().toLowerCase();
        String country = currentLocale.getCountry().toUpperCase();

        // 检查当前语言和国家是否在支持的列表中
        if (!supportedLocales.containsKey(language)) {
            // 如果语言不被支持，替换为默认的英语 (en-US)
            locale = new Locale("en", "US");
            Log.i(TAG, "Language [" + language + "] not supported, change to: " + locale);
        } else {
            // 检查当前语言对应的国家是否被支持
            LinkedHashSet<String> supportedCountries = supportedLocales.get(language);
            // For example, "es-MX" becomes es-ES, and "ja" with an empty country is not in {JP},
            // so it becomes ja-JP.
            if (!supportedCountries.contains(country)) {
                // 如果国家不被支持，使用支持的第一条国家
                locale = new Locale(language, supportedCountries.iterator().next());
                Log.i(TAG, "Country [" + country + "] for language [" + language + "] not supported, change to: " + locale);
            }else{
                return;
            }
        }

        // Marks the coming change as an automatic correction; nothing in this class sets this flag
        // back to false.
        inLanguageReSet = true;
        // 设置修正后的 Locale
        setAppInnerLocale(context, locale);
        XLog.logINFOToFile("check-SetAppInnerLocale","Get inner locale: " + locale);
    }

    /**
     * Writes the locale into the Resources configuration in place; on API 24+ it also sets a
     * one-entry LocaleList before pushing the configuration with the current display metrics.
     */
    private static void updateResources(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();

        // 设置新的 Locale
        config.setLocale(locale);

        // 对于 API 24 及以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            config.setLocales(localeList);
        }

        // 更新资源配置
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

    }

    /**
     * 获取当前默认locale补全后的语言标签字串，如 "en-Latn-US"
     * @param ctx 上下文
     * @return 语言标签字串
     */
    public static String getAppNowLocaleURLTag(Context ctx) {

        String rc;

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // addLikelySubtags fills in the script and region, turning "en" into "en_Latn_US"; the
            // underscores are turned into hyphens below.
            rc = ULocale.addLikelySubtags(ULocale.getDefault())
                    .toString();  // context of "en" returns "en_Latn_US"
            Log.i("systemLocale2:", rc.replace("_", "-"));

        } else {
            // Below API 24 the result is a fixed en-Latn-US tag.
            rc = "en-Latn-US";
        }

        // An empty ICU result also falls back to en-Latn-US.
        if(TextUtils.isEmpty(rc))
        {
            return "en-Latn-US";
        }else {
            return rc.replace("_", "-");
        }
    }

}
