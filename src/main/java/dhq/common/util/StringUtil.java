/*
 * Static helpers shared across the app: date and time formatting and parsing, UTC and local time
 * shifts, number parsing that falls back to zero, file-type tests based on the extension in a
 * name, size and duration text, checks for names, emails, MAC addresses and passwords, URL query
 * parsing, and sorting of ObjItem and CameraItem lists. The class is never instantiated. A static
 * initializer fills the extension sets, while ImgExtSet and invalidChars are filled on first use
 * and then shared by every caller. On bad input the String-to-Date helpers return the current time
 * and the String-to-number helpers return 0 instead of throwing. Most of the sorting helpers
 * reorder the list they are given.
 */
package dhq.common.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.webkit.MimeTypeMap;

import dhq.common.data.CameraItem;
import dhq.common.data.CameraItemComparator;
import dhq.common.data.Customers;
import dhq.common.data.EnumObjItemComparator;
import dhq.common.data.EnumObjItemSortDirection;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemComparator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class StringUtil {
    /**
     * Quoted, comma-separated extension list that IsImage parses once into ImgExtSet. Each entry
     * must keep the form '.ext', because the parser strips the first and last character of each
     * entry. Once ImgExtSet is filled, later changes to this field have no effect.
     */
    public static String strImgExtSet = "'.jpg','.jpeg','.png','.bmp','.tiff','.gif','.psd','.heic'";
    /**
     * Filled lazily by IsImage and used only when it is empty. Entries keep their leading dot,
     * such as ".jpg", so that endsWith matches a whole extension.
     */
    private static final List<String> ImgExtSet = new ArrayList<>();
    /**
     * Every entry is lowercase with no leading dot, because checkIfMediaFileByName looks up the
     * lowercased text after the last dot. Several of these entries are not audio, video or picture
     * types.
     */
    private static final HashSet<String> mediaTypeSet = new HashSet<>();
    /**
     * Lowercase extensions without a dot, looked up by checkIfpicture with the text after the last
     * dot.
     */
    private static final HashSet<String> pictureTypeSet = new HashSet<>();
    private static final HashSet<String> videoTypeSet = new HashSet<>();
    /**
     * Built on the first IsValidName call. Each entry is a one-character string so that it can be
     * compared with a single character of the name converted to a String.
     */
    private static List<String> invalidChars = null;
    /**
     * matches() must cover the whole input, so only 1 to 50 letters, digits, hyphens and
     * underscores pass. Spaces are rejected.
     */
    final static Pattern USERNAME_PATTERN = Pattern.compile("[a-zA-Z0-9\\-\\_]{1,50}");
    /**
     * The same as USERNAME_PATTERN except that a space is also allowed, so "my share" passes.
     */
    final static Pattern sharename_PATTERN = Pattern.compile("[a-zA-Z0-9\\-\\_\\ ]{1,50}");

    static {
        pictureTypeSet.add("jpg");
        pictureTypeSet.add("jpeg");
        pictureTypeSet.add("png");
        pictureTypeSet.add("gif");
        pictureTypeSet.add("bmp");
        pictureTypeSet.add("tiff");
        pictureTypeSet.add("psd");
        pictureTypeSet.add("heic");

        videoTypeSet.add("rmvb");
        videoTypeSet.add("mp4");
        videoTypeSet.add(".rm");
        videoTypeSet.add("mpg");
        videoTypeSet.add("3gp");
        videoTypeSet.add("flv");
        videoTypeSet.add("f4v");
        videoTypeSet.add("avi");
        videoTypeSet.add("3gpp");
        videoTypeSet.add("mkv");
        videoTypeSet.add("wmv");

        mediaTypeSet.add("jpg");
        mediaTypeSet.add("jpeg");
        mediaTypeSet.add("png");
        mediaTypeSet.add("gif");
        mediaTypeSet.add("bmp");
        mediaTypeSet.add("dwg");
        mediaTypeSet.add("psd");
        mediaTypeSet.add("heic");
        mediaTypeSet.add("vsd");
        //video type
        mediaTypeSet.add("rmvb");
        mediaTypeSet.add("rm");
        mediaTypeSet.add("flv");
        mediaTypeSet.add("f4v");
        mediaTypeSet.add("mp3");
        mediaTypeSet.add("mp4");
        mediaTypeSet.add("mpg");
        mediaTypeSet.add("wmv");
        mediaTypeSet.add("msf");
        mediaTypeSet.add("wav");
        mediaTypeSet.add("wave");
        mediaTypeSet.add("avi");
        mediaTypeSet.add("mid");
        mediaTypeSet.add("mov");
        mediaTypeSet.add("ram");
        mediaTypeSet.add("3gp");
        mediaTypeSet.add("aac");
        mediaTypeSet.add("ogg");
        mediaTypeSet.add("mkv");
        mediaTypeSet.add("webp");
        mediaTypeSet.add("webm");
        mediaTypeSet.add("3gpp");
        mediaTypeSet.add("flac");

        mediaTypeSet.add("m4a");
    }

    /**
     * Each formatter in this class is built fresh on every call because SimpleDateFormat is not
     * thread-safe, so concurrent callers never share one. Unless a zone is set, output uses the
     * device's default time zone.
     */
    public static String DateToStrWithFormat(Date date, String format) {
        SimpleDateFormat ff = new SimpleDateFormat(format, Locale.US);
        return ff.format(date);
    }

    //yyyy-MM-dd HH:mm:ss
    public static String DateToStrWithtt(Date date) {
        SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return ff.format(date);
    }

    //yyyy-MM-dd HH:mm:ss.000
    public static String DateToStr1(Date date) {
        SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // ".000" is a fixed suffix, not the real milliseconds of date; 12:30:05.789 is printed as
        // "…12:30:05.000".
        return ff.format(date) + ".000";
    }

    public static String DateToStrwithAMPM(Date date) {
        SimpleDateFormat ff = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        return ff.format(date);
    }

    /**
     * True only for a positive integer without a leading zero: "15" passes, while "0", "015", "-3"
     * and "" fail. A null argument throws.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[1-9]\\d*$");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 按照指定日期格式 "yyyy-MM-dd" 输出日期
     */
    public static String getYMD(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(date);
    }

    public static String getShortTimeStr(Date date) {
        // HH gives a 24-hour value but the AM/PM marker is still appended, so 14:05 is printed as
        // "14:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm a", Locale.US);
        return sdf.format(date);
    }

    public static String getHOUR(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.US);
        return sdf.format(date);
    }

    public static String DateToHMS(Date datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        return sdf.format(datetime);
    }

    public static String DateToDHMS(Date datetime) {
        // dd is the day of the month, so the result looks like "07 09:15:00" and carries no month.
        SimpleDateFormat sdf = new SimpleDateFormat("dd HH:mm:ss", Locale.US);
        return sdf.format(datetime);
    }

    public static String DateToHMS_AM_PM(Date datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a", Locale.US);
        return sdf.format(datetime);
    }

    public static String DateToHM_AM_PM(Date datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);

        return sdf.format(datetime);
    }

    public static String DateToHM(Date datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);

        return sdf.format(datetime);
    }

    /**
     * Picks the 12-hour pattern when the text carries an AM/PM marker, otherwise the 24-hour one.
     * Any failure, including a null argument (its NullPointerException is caught), returns the
     * current time.
     */
    public static Date StrToDate(String sDate) {
        try {
            String strFormat = "MM/dd/yyyy HH:mm:ss";
            // Only all-lowercase or all-uppercase markers are detected; "Pm" falls through to the
            // 24-hour pattern.
            if (sDate.contains("am") || sDate.contains("AM") || sDate.contains("pm") || sDate.contains("PM"))
                strFormat = "MM/dd/yyyy hh:mm:ss a";
            SimpleDateFormat ff = new SimpleDateFormat(strFormat, Locale.US);
            return ff.parse(sDate);
        } catch (Exception ee) {
            return new Date();
        }
    }

    public static Date StrToDate(String sDate, String strFormat) {
        try {
            SimpleDateFormat ff = new SimpleDateFormat(strFormat, Locale.US);
            return ff.parse(sDate);
        } catch (Exception ee) {
            return new Date();
        }
    }

    /**
     * Tries the US month-first pattern first and, if that throws, an ISO-style
     * "yyyy-MM-ddTHH:mm:ss.SSSZ" form; the current time is returned only when both fail.
     */
    public static Date StrToDateWithJsonFormat(String sDate) {
        try {
            try {
                String strFormat = "MM/dd/yyyy HH:mm:ss";
                if (sDate.contains("am") || sDate.contains("AM") || sDate.contains("pm") || sDate.contains("PM"))
                    strFormat = "MM/dd/yyyy hh:mm:ss a";
                SimpleDateFormat ff = new SimpleDateFormat(strFormat, Locale.US);
                return ff.parse(sDate);
            } catch (Exception ee) {
                // 适配与前端的日期转化
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                // The trailing Z is quoted, so it is matched as a literal letter, and no zone is
                // set, so the fields are read in the device's default zone.
                return sdf.parse(sDate);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            return new Date();
        }
    }

    public static String DateToStr(Date datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        return sdf.format(datetime);
    }

    /**
     * Parses an HTTP-date style string such as "Tue, 05 Mar 2019 10:00:00 GMT" (a sample of the
     * expected form), reading the fields in GMT so the Date is the correct instant whatever the
     * device zone is.
     */
    public static Date StringToDate2(String strDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = sdf.parse(strDate);
            return date;
        } catch (Exception ee) {
            return new Date();
        }
    }

    /**
     * hh is a 12-hour field and the pattern has no AM/PM part, so no marker is read from the
     * input.
     */
    public static Date StrToDateWithTT(String sDate) {
        try {
            String strFormat = "MM/dd/yyyy hh:mm:ss";
            SimpleDateFormat ff = new SimpleDateFormat(strFormat, Locale.US);
            return ff.parse(sDate);
        } catch (Exception ee) {
            return new Date();
        }
    }

    /**
     * The pattern from getTimeFormatString holds only time fields, so the returned Date keeps the
     * epoch day as its date part. It is parsed with Locale.US even though the pattern comes from
     * device settings.
     */
    public static Date StrToDateLocale(Context context, String sDate) {
        try {
            String strFormat = getTimeFormatString(context);
            SimpleDateFormat ff = new SimpleDateFormat(strFormat, Locale.US);
            return ff.parse(sDate);
        } catch (Exception ee) {
            return new Date();
        }
    }

    public static Date StrToDate1(String sDate) {
        try {
            String strFormat = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat ff = new SimpleDateFormat(strFormat, Locale.US);
            return ff.parse(sDate);
        } catch (Exception ee) {
            return new Date();
        }
    }

    /**
     * Takes the device's time pattern and inserts seconds after the minutes, so "h:mm a" becomes
     * "h:mm:ss a". When the formatter isn't a SimpleDateFormat or its pattern lacks "mm", a fixed
     * pattern is used instead.
     */
    private static String getTimeFormatString(Context context) {
        java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(context);
        if (df instanceof SimpleDateFormat) {
            String patternTemp = ((SimpleDateFormat) df).toPattern();
            // Without "mm" there is no place to insert seconds, so the fixed pattern is used.
            if (android.text.TextUtils.isEmpty(patternTemp) || !patternTemp.contains("mm"))
                return getCustomTimeFormatString(context);
            // add seconds to the system time pattern
            return patternTemp.replace("mm", "mm:ss");
        }
        return getCustomTimeFormatString(context);
    }

    /**
     * Returns "H:mm:ss a" when the device uses 24-hour time, otherwise "h:mm:ss " with a trailing
     * space.
     */
    private static String getCustomTimeFormatString(Context context) {
        if (android.text.format.DateFormat.is24HourFormat(context))
            return "H:mm:ss a";
        return "h:mm:ss ";
    }

    /**
     * Formats the millisecond timestamp with the device time pattern plus seconds, in the
     * configuration locale. When onlyTime is false, the device's short date format is placed in
     * front, separated by one space.
     */
    public static String timeDateTimeStringFromTimestamp(Context context, long date, boolean onlyTime) {
        String strFormat = getTimeFormatString(context);
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat ff = new SimpleDateFormat(strFormat, locale);
        if (onlyTime)
            return ff.format(new Date(date));
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
        return df.format(new Date(date)) + " " + ff.format(new Date(date));
    }

    private static String timeDateTimeStringFromTimestamp_old(Context context, long date, boolean onlyTime) {
        String temp_time1 = "";
        if (onlyTime)
            temp_time1 = android.text.format.DateFormat.getTimeFormat(context).format(new Date(date));
        else
            temp_time1 = android.text.format.DateFormat.getDateFormat(context).format(new Date(date)) + " " + android.text.format.DateFormat.getTimeFormat(context).format(new Date(date));

        String temp_time2 = DateFormat.getDateTimeInstance().format(new Date(date));
        boolean isAM = false;
        String temp1 = "";
        if (!Character.isDigit(temp_time1.charAt(temp_time1.length() - 1))) {
            isAM = temp_time1.contains("" + new SimpleDateFormat().getDateFormatSymbols().getAmPmStrings()[0]);
            temp1 = " " + new SimpleDateFormat().getDateFormatSymbols().getAmPmStrings()[0];
            if (!isAM) {
                temp1 = " " + new SimpleDateFormat().getDateFormatSymbols().getAmPmStrings()[1];
            }
            temp_time1 = temp_time1.replace(temp1, "");
        }

        if (!Character.isDigit(temp_time2.charAt(temp_time2.length() - 1))) {
            temp_time2 = temp_time2.replace(" " + new SimpleDateFormat().getDateFormatSymbols().getAmPmStrings()[0], "")
                    .replace(" " + new SimpleDateFormat().getDateFormatSymbols().getAmPmStrings()[1], "");
        }
        return temp_time1.concat(temp_time2.substring(temp_time2.length() - 3)).concat(temp1);
    }

    //UTC Date Time To Local Date
    public static Date UTCToLocalDate(Date dt) {
        if (dt == null)
            return new Date();

        Calendar cal = Calendar.getInstance();
        // The offset is the device zone's negated offset from UTC, including daylight saving,
        // taken at the current moment, not at dt. For UTC+8 it is -28800000 ms, so minutes is
        // -480.
        int offset = -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));
        long minutes = offset / (1000 * 60);

        if (minutes == 0)
            return dt;
        Date dt1 = new Date();
        // Subtracting minutes adds the zone offset: with minutes = -480 the result is dt plus 8
        // hours. Zero-offset zones return dt itself, not a copy.
        dt1.setTime(dt.getTime() - minutes * 60 * 1000);

        return dt1;
    }

    // Local date time to utc DateTime
    public static Date LocalDateToUTC(Date dt) {
        if (dt == null)
            return new Date();
        Calendar cal = Calendar.getInstance();
        // Computed the same way as in UTCToLocalDate, with the opposite sign when applied, so for
        // UTC+8 the result is dt minus 8 hours.
        int offset = -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));
        long minutes = offset / (1000 * 60);
        if (minutes == 0)
            return dt;

        cal.setTime(dt);
        // Dates in year 9999 are returned unshifted.
        if (cal.get(Calendar.YEAR) == 9999)
            return dt;

        Date dt1 = new Date();
        dt1.setTime(dt.getTime() + minutes * 60 * 1000);

        return dt1;
    }

    public static Date USADateToUTC(Date dt) {
        Date dt1 = new Date();
        // A US time at UTC-8 is 8 hours behind UTC, so a fixed 8 hours (28800000 ms) are added;
        // daylight saving and the device zone are ignored. dt must not be null.
        dt1.setTime(dt.getTime() + 8 * 60 * 60 * 1000);
        return dt1;
    }

    /**
     * Any text after the first "." is dropped before parsing, so "12.9" gives 12. A leading dot
     * (idx 0) skips the truncation, so ".5" fails to parse and gives 0, as do null and
     * non-numbers.
     */
    public static int StrToInt(Object object) {
        try {
            String str = object.toString();
            int idx = str.indexOf(".");
            if (idx > 0) {
                // Special case: "6.5" is replaced by "7.0", and the cut at idx (1) then leaves
                // "7", so the result is 7.
                if (str.equalsIgnoreCase("6.5"))
                    str = "7.0";
                str = str.substring(0, idx);
            }
            return Integer.parseInt(str);
        } catch (Exception ee) {
            return 0;
        }
    }

    /**
     * Accepts only plain integer text; "12.0", null or overflow all give 0.
     */
    public static long StrToLong(Object object) {
        try {
            String str = object.toString();
            return Long.parseLong(str);
        } catch (Exception ee) {
            return 0;
        }
    }


    /**
     * Returns a boxed Double; unparseable text or null gives 0.0.
     */
    public static Double StrToDouble(Object object) {
        try {
            String str = object.toString();
            return Double.parseDouble(str);
        } catch (Exception ee) {
            return 0.0;
        }
    }


    /**
     * Joins the parts with no separator; a null element is appended as "null".
     */
    public static String StrArrToStr(String[] strArr) {
        if (strArr == null || strArr.length == 0)
            return "";
        StringBuilder sb = new StringBuilder();

        for (String str : strArr) {
            sb.append(str);
        }

        return sb.toString();
    }

    /**
     * %.2f rounds half up, so 3.456 gives "$3.46". It uses the default locale, so some locales
     * print a comma as the decimal mark.
     */
    public static String FormatCash(double money) {
        return "$" + String.format("%.2f", money);
    }

    /**
     * SHA加密
     */
    public static String EncrptyBySHA(final String s) {
        MessageDigest alog = null;
        String str = "";
        try {
            // SHA-1 digest of the UTF-8 bytes, giving 20 bytes. If either exception occurs, the
            // method returns "".
            alog = MessageDigest.getInstance("SHA1");
            alog.update(s.getBytes("utf8"));
            byte[] buff = alog.digest();

            for (int k = 0; k < buff.length; k++) {
                int temp = buff[k];
                if (temp < 0) {
                    temp += 256;
                    buff[k] = (byte) (temp);
                }

            }
            // Returns whatever Base64.encode of this package produces for the digest bytes.
            str = dhq.common.util.Base64.encode(buff);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str;

    }

    /**
     * Like the other Is* tests, this lowercases the name and checks its ending, so "Notes.TXT"
     * passes. A null argument throws here, while IsAudio, IsMovie, IsImage, isMedia and IsHeic
     * return false for null.
     */
    public static boolean IsTextFile(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        if (y.endsWith(".html") || y.endsWith(".xml") || y.endsWith(".htm") ||
                y.endsWith(".txt") || y.endsWith(".c") || y.endsWith(".cpp") ||
                y.endsWith(".cs") || y.endsWith(".css") || y.endsWith(".log") ||
                y.endsWith(".vb") || y.endsWith(".java")) {
            return true;
        }

        return false;
    }

    public static boolean IsApkFile(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        if (y.endsWith(".apk"))
            return true;
        return false;
    }

    public static boolean IsHtml(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        if (y.endsWith(".html") || y.endsWith(".asp") ||
                y.endsWith(".jsp") || y.endsWith(".htm")) {
            return true;
        }

        return false;
    }

    public static boolean IsExe(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        if (y.endsWith(".exe") || y.endsWith(".msi") || y.endsWith(".dll")) {
            return true;
        }
        return false;
    }

    public static boolean IsPdf(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        return y.endsWith(".pdf");
    }

    public static boolean IsPSD(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        return y.endsWith(".psd");
    }

    public static boolean IsCanUseASPdf(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        return y.endsWith(".pdf") || y.endsWith(".xps") || y.endsWith(".cbz") || y.endsWith(".epub");
    }

    public static boolean IsDoc(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        return y.endsWith(".doc") || y.endsWith(".docx") || y.endsWith(".odt") ||
                y.endsWith(".ott") || y.endsWith(".odm") || y.endsWith(".dot") || y.endsWith(".dotx");
    }

    public static boolean IsOpenDoc(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        return y.endsWith(".odt") || y.endsWith(".ott") || y.endsWith(".odm");
    }

    public static boolean IsXls(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        return y.endsWith(".xls") || y.endsWith(".xlsx") || y.endsWith(".csv") || y.endsWith(".ods") || y.endsWith(".ots");
    }

    public static boolean IsOpenXls(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        return y.endsWith(".ods") || y.endsWith(".ots");
    }

    public static boolean IsPpt(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        return y.endsWith(".ppt") || y.endsWith(".pptx") || y.endsWith(".odp") || y.endsWith(".otp") ||
                y.endsWith(".pot") || y.endsWith(".potx");
    }

    /**
     * True when none of the listed tests claims the name, so archives, executables, .asp/.jsp
     * pages, names without a dot and "" all count as other. A null name throws at the first check.
     */
    public static boolean IsOtherType(String y) {
        if (IsOpenOfficeFormat(y))
            return false;
        if (IsDoc(y))
            return false;
        if (IsXls(y))
            return false;
        if (IsPpt(y))
            return false;
        if (IsTextFile(y))
            return false;
        if (IsCanUseASPdf(y))
            return false;
        if (IsMovie(y))
            return false;
        if (IsApkFile(y))
            return false;
        if (IsAudio(y))
            return false;
        if (IsImage(y))
            return false;
        if (IsPSD(y))
            return false;
        return true;
    }

    public static boolean IsOpenPpt(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        return y.endsWith(".odp") || y.endsWith(".otp");
    }

    public static boolean IsOpenOfficeFormat(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        if (IsOpenDoc(y) || IsOpenXls(y) || IsOpenPpt(y))
            return true;
        return false;
    }

    public static boolean isOffice(String y) {
        return IsPpt(y) || IsDoc(y) || IsXls(y);
    }

    public static boolean IsCSV(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        return y.endsWith(".csv");
    }

    public static boolean IsZip(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        return y.endsWith(".zip") || y.endsWith(".rar") || y.endsWith(".tar") || y.endsWith(".gz") || y.endsWith(".bz2");
    }

    /**
     * Treats any name without a dot as a folder, so "README" is a folder and "my.folder" is not.
     */
    public static boolean IsFolder(String y) {
        if (y.equals(""))
            return false;
        y = y.toLowerCase();
        return !y.contains(".");
    }

    public static boolean IsAudio(String y) {
        if (y == null || y.equals(""))
            return false;
        y = y.toLowerCase();
        return y.endsWith(".m4a") || y.endsWith(".mp3") || y.endsWith(".mid") || y.endsWith(".xmf") || y.endsWith(".ogg") || y.endsWith(".wma") || y.endsWith(".aac") || y.endsWith(".wav");
    }

    public static boolean IsMovie(String y) {
        if (y == null || y.equals(""))
            return false;
        y = y.toLowerCase();
        return y.endsWith(".3gp") || y.endsWith(".mp4") || y.endsWith(".rm") || y.endsWith(".avi") || y.endsWith(".mov") ||
                y.endsWith(".rmvb") || y.endsWith(".wmv") || y.endsWith(".flv") || y.endsWith(".asf") || y.endsWith(".webm") || y.endsWith(".mkv") ||
                y.endsWith(".dav") || y.endsWith(".dav_") || y.endsWith(".h264") || y.endsWith(".h265");
    }

    /**
     * On the first call, "'.jpg'" entries from strImgExtSet become ".jpg" in ImgExtSet. Later
     * calls reuse the list, then test each entry as a suffix of the lowercased name.
     */
    public static boolean IsImage(String y) {
        if (y == null || y.equals(""))
            return false;

        if (ImgExtSet.size() == 0) {
            String[] arrayImgExt = strImgExtSet.split(",");
            for (int i = 0; i < arrayImgExt.length; i++) {
                ImgExtSet.add(arrayImgExt[i].substring(1, arrayImgExt[i].length() - 1));
            }
        }
        y = y.toLowerCase();
        for (int i = 0; i < ImgExtSet.size(); i++) {
            if (y.endsWith(ImgExtSet.get(i)))
                return true;
        }
        return false;
    }

    public static boolean isMedia(String y) {
        if (y == null || y.equals(""))
            return false;
        y = y.toLowerCase();
        return IsImage(y) || IsMovie(y) || IsAudio(y);
    }

    public static boolean IsHeic(String y) {
        if (y == null || y.equals(""))
            return false;
        return y.toLowerCase().endsWith(".heic");

    }

    /**
     * The suffix is the text after the last dot. With no dot, lastIndexOf returns -1, so the whole
     * name is looked up: "mp4" alone counts as media.
     */
    public static boolean checkIfMediaFileByName(String fName) {
        String suffix = fName.substring(fName.lastIndexOf(".") + 1);

        if (mediaTypeSet.contains(suffix.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkIfpicture(String fName) {
        String suffix = fName.substring(fName.lastIndexOf(".") + 1);

        if (pictureTypeSet.contains(suffix.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkIfVideo(String fName) {
        String suffix = fName.substring(fName.lastIndexOf(".") + 1);

        if (videoTypeSet.contains(suffix.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rejects null, "" and any name containing one of the characters in invalidChars. Every other
     * character, including spaces and control characters, is allowed.
     */
    public static boolean IsValidName(String filename) {
        if (filename == null || filename.equals(""))
            return false;
        if (invalidChars == null) {
            invalidChars = new ArrayList<String>();
            invalidChars.add("\\");
            invalidChars.add("/");
            invalidChars.add(":");
            invalidChars.add("*");
            invalidChars.add("?");
            invalidChars.add("\"");
            invalidChars.add("<");
            invalidChars.add(">");
            invalidChars.add("|");
            invalidChars.add("&");
            invalidChars.add("?");
        }
        for (int cc = 0; cc < filename.length(); cc++) {
            if (invalidChars.contains("" + filename.charAt(cc)))
                return false;
        }

        return true;
    }

    /**
     * Each unit is chosen by a strict >, so exactly 1024 prints as "1024B". The value is cut, not
     * rounded, to two decimals: 1536 becomes 153600 / 1024 = 150 hundredths, which gives "1.5KB".
     */
    public static String FormatStorage(long size) {
        if (size > 1024 * 1024 * 1024) {
            double aa = size * 100.0;
            aa = aa / (1024 * 1024 * 1024);
            return (long) aa / 100.0 + "GB";
        }

        if (size > 1024 * 1024) {
            double aa = size * 100.0;
            aa = aa / (1024 * 1024);
            return (long) aa / 100.0 + "MB";
        }

        if (size > 1024) {
            double aa = size * 100.0;
            aa = aa / (1024);
            return (long) aa / 100.0 + "KB";
        }

        return size + "B";
    }


    /**
     * Zero hours and minutes are left out but seconds are always shown: 3725 gives "1h 2min 5s",
     * 3605 gives "1h 5s" and 0 gives "0s".
     */
    public static String convertSeconds(long totalseconds)
    {
        long hour = totalseconds / 3600;
        long minute = ((totalseconds % 3600) / 60);
        long second = totalseconds % 60;
        String strTime = (hour > 0 ? (hour + "h ") : "") + (minute > 0 ? (minute + "min ") : "") + second + "s";
        return strTime;
    }

    /**
     * Doubles each single quote and wraps the result in quotes, so it's becomes 'it''s' and ""
     * becomes ''. A null argument throws.
     */
    public static String StrToSQLValue(String str) {
        if (!str.equals(""))
            str = str.replace("'", "''");
        return "'" + str + "'";
    }

    public static boolean CheckshareName(String username) {
        return sharename_PATTERN.matcher(username).matches();
    }

    public static boolean CheckUsername(String username) {
        return USERNAME_PATTERN.matcher(username).matches();
    }

    final static Pattern EMAIL_ADDRESS_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
                    + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * 验证输入的邮箱
     *
     * @param email String 要验证邮箱
     * @return 输入的邮箱正确时则返回true,错误时返回false
     */
    public static boolean CheckEmail(String email) {
        if (email == null)
            return false;
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }


    /**
     * Splits the items into ObjType 0 and all others, sorts each group on its own and returns the
     * ObjType 0 items first. The input list is left unchanged; the returned list is always a new
     * ArrayList.
     */
    public static List<ObjItem> SortFileFolderOuter(List<ObjItem> list, ObjItemComparator ot) {
        if (list == null)
            return null;
        List<ObjItem> Folderlist = new ArrayList<>();
        List<ObjItem> Filelist = new ArrayList<>();
        for (ObjItem objItem : list) {
            if (objItem.ObjType == 0)
                Folderlist.add(objItem);
            else
                Filelist.add(objItem);
        }
        // When one group is empty, the other group's sorted list is returned directly, so an empty
        // input gives an empty list.
        if (Folderlist.size() == 0 || Filelist.size() == 0) {
            if (Folderlist.size() != 0)
                return SortFileFolder(Folderlist, ot);
            else
                return SortFileFolder(Filelist, ot);
        } else {
            List<ObjItem> FolderLi = SortFileFolder(Folderlist, ot);
            List<ObjItem> FileLi = SortFileFolder(Filelist, ot);
            FolderLi.addAll(FileLi);
            return FolderLi;
        }
    }

    /**
     * Sorts the given list in place and returns it. Descending order is made by reversing the
     * ascending sort, so items that compare equal also come out in reverse input order.
     */
    public static List<ObjItem> SortFileFolder(List<ObjItem> list, ObjItemComparator ot) {
        if (list == null)
            return null;
        long ti = System.currentTimeMillis();
        if (ot.getEnumSortDir() == EnumObjItemSortDirection.Asc) {
            Collections.sort(list, ot);
        } else {
            Collections.sort(list, ot);
            Collections.reverse(list);
        }
        // Logs the sort time in milliseconds at error level on every call.
        Log.e("Outer loop compare", "" + (System.currentTimeMillis() - ti));
        return list;
    }
    /**
     * For ByCreateNoUp, cameras with no size (ObjSize <= 0) whose CreateTime, shifted from UTC to
     * local, is less than 10 minutes old are moved ahead of the rest, and each group is sorted
     * separately. Any other mode sorts the whole list.
     */
    public static    List<CameraItem> GroupSortCameras(List<CameraItem> list, EnumObjItemComparator ebjType, CameraItemComparator ot){
        if (ebjType == EnumObjItemComparator.ByCreateNoUp) {
            List<CameraItem> templist = new ArrayList<>();

            List<CameraItem> otherlist = new ArrayList<>();
            for (CameraItem camera : list) {
                // CreateTime is stored as UTC, so it is shifted to local time before it is
                // compared with the current clock.
                if (camera.ObjSize <= 0 && camera.CreateTime != null && (System.currentTimeMillis() - StringUtil.UTCToLocalDate(camera.CreateTime).getTime()) < 10 * 60 * 1000) {
                    templist.add(camera);
                } else
                    otherlist.add(camera);
            }

            if (templist.size() > 0) {
                templist = SortCameras(templist, ot);
                otherlist = SortCameras(otherlist, ot);
                // The caller's list is refilled in place, so references the caller holds see the
                // grouped order.
                list.clear();
                list.addAll(templist);
                list.addAll(otherlist);
            } else {
                return SortCameras(list, ot);
            }

            return list;
        }
        else {
            return SortCameras(list, ot);
        }
    }

    /**
     * Exchange sort driven by the comparator's result for each pair (j, i) with i after j: 1 swaps
     * them, -2 moves item i in front of j, and any other value keeps them. It runs in O(n²) and
     * changes the list in place.
     */
    public static List<CameraItem> SortCameras(List<CameraItem> list, CameraItemComparator ot) {
        if (list == null)
            return null;
        int listSize = list.size();
        for (int j = 0; j < listSize; j++) {
            for (int i = j + 1; i < listSize; i++) {
                int isMovetoNext = ot.compare(list.get(j), list.get(i));
                // add then remove at i + 1 moves item i to slot j without changing the size,
                // because the old item i has shifted one place right. The loop that follows then
                // swaps the new item at j with the first earlier item that compares as 1 against
                // it.
                if (isMovetoNext == -2) {
                    list.add(j, list.get(i));
                    list.remove(i + 1);
                    for (int kk = 0; kk < j; kk++) {
                        int iscontinue = ot.compare(list.get(kk), list.get(j));
                        if (iscontinue == 1) {
                            swapCameraData(list, j, kk);
                            break;
                        }
                    }
                    // j is advanced inside the inner loop, so later comparisons in this pass start
                    // from the slot after the moved item.
                    j = j + 1;
                } else if (isMovetoNext == 1)
                    swapCameraData(list, j, i);
            }
        }
        return list;
    }

    /**
     * Swaps the items at j and i through add/remove pairs, keeping the size the same. It works
     * whichever index is larger; callers pass both orders.
     */
    private static void swapCameraData(List<CameraItem> list, int j, int i) {
        CameraItem temp11 = list.get(j);
        list.add(j, list.get(i));
        list.remove(j + 1);

        list.add(i, temp11);
        list.remove(i + 1);
    }


    static ObjItem temp = null;

    private static void swapData(List<ObjItem> list, int i, int j) {
        temp = list.get(i);
        list.set(i, list.get(j));
        list.set(j, temp);
    }

    /**
     * Produces text such as "<brand>, OS: Android, API LEVEL: <Build.VERSION.SDK>, SDK VERSION:
     * <release>".
     */
    public static String getBuildVersion() {
        StringBuilder s = new StringBuilder();
        s.append(Build.BRAND);
        s.append(", OS: ");
        s.append("Android");
        s.append(", API LEVEL: ");
        s.append(Build.VERSION.SDK);
        s.append(", SDK VERSION: ");
        s.append(Build.VERSION.RELEASE);
        return s.toString();
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 解析URL中的请求参数
     */
    public static Map<String, String> URLRequest(String strURL) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String strUrlPath = TruncateUrlPage(strURL);
        if (strUrlPath == null)
            return mapRequest;
        String[] arrSplit = strUrlPath.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");

            // 解析出键值
            if (arrSplitEqual.length > 1) {
                // 正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else if (!arrSplitEqual[0].equals("")) {
                // 只有参数没有值，值为空字符串
                mapRequest.put(arrSplitEqual[0], "");
            }
        }
        return mapRequest;
    }

    private static String TruncateUrlPage(String strURL) {
        String strAllParam = "";
        // The whole URL is lowercased, so both keys and values in the map come out lowercase.
        strURL = strURL.trim().toLowerCase();
        String[] arrSplit = strURL.split("[?]");
        // split drops trailing empty strings, so a URL without "?" or ending in "?" yields one
        // part and null is returned. Only the text between the first and second "?" is kept.
        if (strURL.length() > 1 && arrSplit.length > 1) {
            if (arrSplit[1] != null) {
                strAllParam = arrSplit[1];
            }
        } else
            return null;
        return strAllParam;
    }
    private static  String getTextFromLongToShort(String newPath){
        return "";
    }
    /**
     * @param oldPath 旧的文件名,包括路径
     * @param newPath 新名字,包括路径
     */
    public static void renameFile(String oldPath, String newPath) {
        // Does nothing when the paths are equal, when the old file is missing, or when a file
        // already exists at newPath; only the first and last cases print a message.
        if (!oldPath.equals(newPath)) {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            if (!oldFile.exists()) {
                return;
            }
            if (newFile.exists())//若在该目录下已经有一个文件和新文件名相同，则不允许重命名
                System.out.println(newPath + "已经存在！");
            else {
                oldFile.renameTo(newFile);
            }
        } else {
            System.out.println("新文件名和旧文件名相同...");
        }
    }
    public static String getNameByNowTime(){
        Date date = new Date();
        // Uses the default locale and zone, giving fourteen digits from year down to seconds. Two
        // calls within the same second return the same name.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
        String nowTime=sdf.format(date);
        return nowTime;
    }
    /**
     * Marks every non-overlapping, case-insensitive occurrence of target in red. An empty target
     * matches at every position and gives zero-length spans, which Android rejects for
     * SPAN_EXCLUSIVE_EXCLUSIVE, so target must be non-empty.
     */
    public static SpannableStringBuilder highlight(String text, String target) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // The target is matched as literal text, so characters such as "." or "(" in it match
        // themselves. (?i) makes the match case-insensitive.
        Pattern pattern = Pattern.compile("(?i)" + Pattern.quote(target));
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(Color.RED),
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * 密码绝对是弱密码
     */
    public static boolean IsPasswordAbsolutelyWeak(String username, String password)
    {
        // The checks run in order and the first one that hits returns true. Both values are
        // lowercased first, so case never makes a password stronger.
        if (username == null || password == null)
            return true;
        username = username.toLowerCase();
        password = password.toLowerCase();

        if (username.equals(password))
            return true;

        // An empty password is always contained in the username, so it is weak here.
        if (username.contains(password))
            return true;

        // Weak when the password is the username plus fewer than 5 other characters: username
        // "abc" and password "abcxyz1" leave "xyz1", which has length 4.
        if (password.replace(username, "").length() < 5)
            return true;

        if (password.length() < 7)
            return true;

        // Removes every occurrence of each entry; a remainder shorter than 2 means the password is
        // that entry plus at most one character. "abcdefg1" leaves "1" and "passwordpassword"
        // leaves "".
        for (int i = 0; i < weakPasswords.length; i++)
        {
            if (password.replace(weakPasswords[i], "").length() < 2)
                return true;
        }

        // Needs at least 5 distinct characters, so "aaaabbbbcc" (3 distinct) is weak even though
        // it is long enough.
        if (GetNumberOfDifferentChars(password) < 5)
            return true;

        return false;
    }

    /**
     * Entries must stay lowercase, because they are compared with the lowercased password.
     */
    public static String[] weakPasswords = { "password", "0123456", "1234567",
            "01234567", "12345678", "012345678", "1234567890", "0123456789", "username",
            "drivehq", "hqdrive", "cameraftp",
            "abcdefg", "abcdefgh", "abcdefghi", "abcdefghij",
            "qwertyu", "qwertyui", "qwertyuio", "qwertyuiop",
            "asdfghj", "asdfghjk", "asdfghjkl",
            "zxcvbnm", "passw0rd", "pa$$word",
            "test123", "test1234", "test12345", "test123456", "test1234567", "test12345678",
            "abc1234", "abc12345", "abc123456", "abc1234567",
            "abcd1234", "abcd12345", "abcd123456",
            "abcde12345", "demo123", "demo1234", "demo123456", "7654321", };

    /**
     * 有多少不同字符
     */
    private static int GetNumberOfDifferentChars(String value)
    {
        // Counts each character at its last occurrence: positions 0 to n-2 add one only when the
        // character does not appear again later, and c starts at 1 for the final character. For
        // "abca", 'a' at 0 is skipped and 'b' and 'c' add one each, giving 3.
        if (value.length() <= 1)
            return value.length();

        int i = -1;
        int c = 1;
        while (i < value.length() - 2)
        {
            i = i + 1;
            if (value.indexOf(value.charAt(i), i + 1) < 0)
            {
                c = c + 1;
            }
        }
        return c;
    }

    /**
     * 密码是用户信息一部分
     */
    public static boolean IsPasswordPartOfUserInfo(Customers user, String customer, String password)
    {
        String lcpassword = password.toLowerCase();
        String email = "";
        if (!email.equals(""))
        {
            if (email.indexOf(lcpassword) >= 0)
                return true;
            if (lcpassword.replace(email, "").length() < 5)
                return true;
        }
        String lastname = "";
        if (!lastname.equals(""))
        {
            if (lastname.indexOf(lcpassword) >= 0)
                return true;
            if (lcpassword.replace(lastname, "").length() < 5)
                return true;
        }
        // customer is used exactly as passed while the password is lowercased, so a customer name
        // with capitals rarely matches. A null customer throws.
        if (!customer.equals(""))
        {
            if (customer.indexOf(lcpassword) >= 0)
                return true;
            if (lcpassword.replace(customer, "").length() < 5)
                return true;
        }
        return false;
    }
    public static String replaceAccessTokenReg(String url,String accessType,String accessToken){
        if(StringUtils.isNotBlank(url)&&StringUtils.isNotBlank(accessToken)){
            // Replaces each "accessType=value" run up to the next "&" with the new token:
            // "a?t=old&x=1" with type "t" and token "new" gives "a?t=new&x=1". accessType is read
            // as regex text and accessToken as replacement text, so "$" or "\" in them are not
            // literal.
            url=url.replaceAll("("+accessType+"=[^&]*)",accessType+"="+accessToken);
        }
        return url;
    }
    /**
     * Only exact "", "0" or null count; "00" and " 0" do not.
     */
    public static boolean strIs_Zero_NUll_Empty(String str) {
        if (str == null || "".equalsIgnoreCase(str) || "0".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }
    /**
     * Treats the literal text "null", in any case, the same as a real null.
     */
    public static boolean strIs_NULLSTR_NUll_Empty(String str) {
        if (str == null || "".equalsIgnoreCase(str) || "null".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }
    /**
     * Unlike FormatStorage, the limits use >= and the value is rounded to one decimal: 1024 gives
     * "1.0KB" and 1536 gives "1.5KB". Zero or negative sizes give "0B".
     */
    public static String getFileSizeStr(long fileSize){
        StringBuilder sb=new StringBuilder();
        DecimalFormat df=new DecimalFormat("###.0");
        if(fileSize>=1024*1024*1024){
            sb.append(df.format(fileSize/(1024*1024*1024D)));
            sb.append("GB");
        }
        else if(fileSize>=1024*1024){
            sb.append(df.format(fileSize/(1024*1024D)));
            sb.append("MB");
        }
        else if(fileSize>=1024){
            sb.append(df.format(fileSize/1024D));
            sb.append("KB");
        }
        else if(fileSize<=0){
            sb.append("0B");
        }else {
            sb.append((int)fileSize);
            sb.append("B");
        }
        return sb.toString();
    }
    /*
    传来的是seconds，秒
* */
    public static  String secondsToHMS(long seconds){
        // Splits the seconds into hours, leftover minutes and seconds: 3725 gives 1, 2 and 5.
        int hs=(int)(seconds/3600);
        long ms=seconds-hs*3600;
        int hs1=(int)(ms/60);
        long s_S=ms-hs1*60;

        String hs_str;
        String ms_str = "";
        String s_str;
        if (hs>0){
            if(hs>1){
                hs_str= hs+" h ";
            }
            else {
                hs_str= hs+" h ";
            }
        }
        else {
            hs_str = "";
        }
        if (hs1>0){
            if(hs>1){
                ms_str= hs1+" min ";
            }
            else {
                ms_str= hs1+" min ";
            }
        }
        else if(!hs_str.equalsIgnoreCase("")){
            // When hours are shown, zero minutes are still written, so 3605 gives "1 h 0 min 5s";
            // 65 gives "1 min 5s" and 5 gives "5s".
            ms_str= '0'+" min ";
        }
        if (s_S>1){
            s_str= s_S+"s";
        }
        else {
            s_str= s_S+"s";
        }
        return hs_str+ms_str+s_str;
    }
    /**
     * Returns null when the URL has no extension MimeTypeMap can find, or when the extension is
     * not in Android's MIME table.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (android.text.TextUtils.isEmpty(extension)) {
            return type;
        }
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        type = mimeTypeMap.getMimeTypeFromExtension(extension);
        return type;
    }
    public static List<String> getIpsFromStr(String input){
        List<String> ipList=new ArrayList<>();
        // Each octet matches 0 to 255, and the matches are returned in the order they appear,
        // without overlap. An empty list means no address was found.
        String regexIp="((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
        Pattern pattern=Pattern.compile(regexIp);
        Matcher matcher=pattern.matcher(input);
        while (matcher.find()){
            ipList.add(matcher.group());
        }
        return ipList;
    }

    /***
     * 验证Mac地址是否正确 出参:boolean
     */
    public static boolean isValidMac(String mac) {
        //如果传进来的是空字符串，则返回false   匹配不符合，返回false
        if (mac == null || mac.equals("")) {
            return false;
        }
        // Six hex pairs split by "-", "," or ":"; different separators may be mixed.
        // "00:1A:2B:3C:4D:5E" passes, while dotted or unseparated forms fail.
        String regex = "([A-Fa-f0-9]{2}[-,:]){5}[A-Fa-f0-9]{2}";
        return mac.matches(regex);
    }

    /**
     * "System Default" uses the device date and time format, "No Timestamp" gives no time, and any
     * other style is used as a SimpleDateFormat pattern, which throws if it is not a valid
     * pattern. The time and region are joined with " - ", and either one is left out when empty.
     */
    public static String getWaterTimeStr(String timeStrStyle,String region,Context mContext){
        String waterTimeStr;
        if(timeStrStyle.equalsIgnoreCase("System Default")) {
            waterTimeStr=timeDateTimeStringFromTimestamp(mContext,(new Date(System.currentTimeMillis())).getTime(),false);
        }
        else {
            if (timeStrStyle.equalsIgnoreCase("No Timestamp"))
                waterTimeStr = "";
            else
                waterTimeStr = new SimpleDateFormat(timeStrStyle, Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        }
        if (TextUtils.isEmpty(region) && TextUtils.isEmpty(waterTimeStr))
            return "";
        else if (TextUtils.isEmpty(region))
            return waterTimeStr;
        else if (TextUtils.isEmpty(waterTimeStr))
            return region;
        else
            return waterTimeStr + " - " + region;
    }

    /**
     * Negative input is treated as 0. Singular forms are used for 1, and also for 0 hours: 0 gives
     * "0 hour", 25 gives "1 day 1 hour" and 48 gives "2 days".
     */
    public static String convertHoursToDaysAndHours(int totalHours) {
        // Handle invalid input
        if (totalHours < 0) {
            totalHours = 0;
        }

        // Calculate days and hours
        TimeUnit timeUnit = TimeUnit.HOURS;
        long days = timeUnit.toDays(totalHours);
        // After whole days are taken out, totalHours holds the leftover hours, from 0 to 23.
        totalHours -= java.util.concurrent.TimeUnit.DAYS.toHours(days);

        // Format days and hours with correct grammar
        if (days > 0) {
            if (totalHours > 0) {
                if (days == 1) {
                    if (totalHours == 1)
                        return days + " day " + totalHours + " hour";
                    else
                        return days + " day " + totalHours + " hours";
                } else {
                    if (totalHours == 1)
                        return days + " days " + totalHours + " hour";
                    else
                        return days + " days " + totalHours + " hours";
                }
            } else {
                if (days == 1)
                    return days + " day";
                else
                    return days + " days";
            }
        } else {
            if (totalHours == 1 || totalHours == 0)
                return totalHours + " hour";
            else
                return totalHours + " hours";
        }
    }
    public static String getUserAgent() {
        StringBuilder sb = new StringBuilder("");
        sb.append(LocalResource.getInstance().GetString("agent_app_Name"));
        sb.append("; ");
        sb.append(ApplicationBase.getInstance().GetAppVersion());
        sb.append("; Android_");
        sb.append(android.os.Build.VERSION.RELEASE);

        // getDeviceName also returns Build.MODEL, so the model appears twice, followed by the
        // literal "' android".
        sb.append("; ")
                .append(Build.MODEL).append("; ").append(getDeviceName()).append("' android");

        return sb.toString();
    }
    /**
     * Returns the text after the first occurrence of param, up to the next "&" or the end, so
     * param should include its "=": ("a?id=5&b=2", "id=") gives "5". param is also found inside
     * longer names, and "" is returned when it is missing.
     */
    public static String getParamValue(String url, String param) {
        String result = "";
        int index = url.indexOf(param);
        if (index != -1) {
            int startIndex = index + param.length();
            int endIndex = url.indexOf("&", startIndex);
            if (endIndex == -1) {
                endIndex = url.length();
            }
            result = url.substring(startIndex, endIndex);
        }
        return result;
    }


}
