/*
 * Shows a bottom-styled dialog that lists languages and applies the one the user picks as the
 * app's locale. The list comes from two parallel string-array resources whose ids are passed in
 * the arguments: "keysID" holds the display labels and "valuesID" holds the locale tags. The
 * active locale is marked in the list, tapping a row only moves the mark, and save hands the
 * chosen tag to LanguageUtils. Below API 33 a "system language" row with an empty tag is added at
 * index 0, and the current locale is read from the stored tag. The selectedPosition field is
 * shared by the adapter, the click listener and the save handler.
 */
package dhq.cameraftp.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.DialogFragment;

import dhq.cameraftp.intface.DialogFragmentDataCallbackWithActions;
import dhq.cameraftp.viewer.R;
import dhq.common.ui.IconTextView;
import dhq.common.util.LanguageUtils;
import dhq.common.util.LocalResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SelectSetLocaleFragment extends DialogFragment {
    /**
     * Set to the hosting activity in onAttach, after checking that the activity implements the
     * callback interface.
     */
    private DialogFragmentDataCallbackWithActions dataCallback;

    /**
     * Context kept from onAttach; the list adapter and the system-locale lookup use it.
     */
    private Context mContext;

    /**
     * Index into both the labels array and the tags array; -1 means no row is selected.
     */
    private int selectedPosition = -1;


    /**
     * Override when the fragment is no longer attached to its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Override when the fragment is first attached to its activity.
     * The hosting activity must implement DialogFragmentDataCallbackWithActions.
     *
     * @param context attached context
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Precondition: the host activity must implement DialogFragmentDataCallbackWithActions, or
        // attaching fails with IllegalStateException.
        if (!(getActivity() instanceof DialogFragmentDataCallbackWithActions)) {
            throw new IllegalStateException("DialogFragment of activity implements DialogFragmentDataCallback");
        }
        this.mContext = context;
        dataCallback = (DialogFragmentDataCallbackWithActions) getActivity();
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The method is executed when creating view ,the method runs after onCreateView.
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Override when the fragment is created.
     *
     * @param savedInstanceState saved state
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // 创建一个 Dialog
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog2);
        // 除去默认的标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置布局
        dialog.setContentView(LocalResource.getInstance().GetLayoutID("select_locale"));

        // Touches outside the dialog do not close it, so it closes only through back or save.
        dialog.setCanceledOnTouchOutside(false);

        int array_id;
        int locale_id;
        Bundle args = getArguments();
        // Callers must pass both resource ids; without arguments both ids are 0, and
        // getStringArray(0) throws Resources.NotFoundException.
        if (args != null) {
            array_id = args.getInt("keysID");
            locale_id = args.getInt("valuesID");
        } else {
            array_id = 0;
            locale_id = 0;
        }

        // The two arrays are parallel: languages[i] is the label for locales[i], so they need
        // equal lengths because selectedPosition indexes both.
        String[] languages = getResources().getStringArray(array_id);
        String[] locales = getResources().getStringArray(locale_id);
        //兼容Android13之前使用.
        if(Build.VERSION.SDK_INT < 33){
            /**
             * 兼容需要添加系统默认选择
             * 在语言列表第一个添加“系统语言选项”，locale为空字符串
             */
            List<String> languageList = new ArrayList<>();
            // 添加新项到列表的第一个位置
            languageList.add(LocalResource.getInstance().GetString("sys_language_text"));
            // 将原始数组的元素添加到列表中
            languageList.addAll(Arrays.asList(languages));
            // 将列表转换回数组
            languages = languageList.toArray(new String[0]);

            // The empty tag pairs with the system-language label at index 0 and keeps the arrays
            // aligned; for example, labels ["English","Deutsch"] with tags ["en-US","de-DE"]
            // become [sys,"English","Deutsch"] with tags ["","en-US","de-DE"].
            List<String> localeList = new ArrayList<>();
            // 添加新项到列表的第一个位置
            localeList.add("");
            // 将原始数组的元素添加到列表中
            localeList.addAll(Arrays.asList(locales));
            // 将列表转换回数组
            locales = localeList.toArray(new String[0]);
        }
        // Final copy so the anonymous adapter can read the possibly rebuilt array.
        final String[] languages_f = languages;

        String current_locale = "";
        // An empty list here means no per-app locale has been set through AppCompat.
        LocaleListCompat inner_locale = AppCompatDelegate.getApplicationLocales();
        //确认是否已经有设置应用内locale
        if(!inner_locale.isEmpty() && inner_locale.get(0) != null){
            //当前 app 设定的已设定的locale语言标签字串
            current_locale = LanguageUtils.locale2StringTag(inner_locale.get(0));
        }else{
            //当前系统使用 locale语言标签字串
            current_locale = LanguageUtils.getLocaleTag(mContext);
        }

        // Below API 33 the stored tag replaces the value found above; with nothing stored it is
        // "", which matches the prepended entry at index 0.
        if(Build.VERSION.SDK_INT < 33){
            current_locale = LanguageUtils.getStoredLocaleTag();
        }

        // The match is exact and case-sensitive, and the first match wins; when nothing matches,
        // selectedPosition stays -1 and no row shows the check mark.
        for (int i = 0; i < locales.length; i++) {
            if(current_locale.equals(locales[i])){
                selectedPosition = i;
                break;
            }
        }

        final String[] locales_f = locales;
        // The tag that was active when the dialog opened; save compares the choice against it.
        final String current_locale_f = current_locale;

        ListView listView = dialog.findViewById(LocalResource.getInstance().GetIDID("lv_languages"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                LocalResource.getInstance().GetLayoutID("item_language"),
                LocalResource.getInstance().GetIDID("tv_language"),
                languages_f){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(LocalResource.getInstance().GetIDID("tv_language"));
                IconTextView checkIcon = view.findViewById(LocalResource.getInstance().GetIDID("iv_check"));

                // Views are recycled, so every bind sets both the icon visibility and the text
                // color: the selected row is green with the icon, and other rows are dark gray
                // with the icon gone.
                textView.setText(languages_f[position]);
                checkIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
                textView.setTextColor(Color.parseColor(position == selectedPosition ? "#007500" : "#111111"));

                return view;
            }
        };

        listView.setAdapter(adapter);

        // A tap only moves the highlight and redraws the rows; nothing is applied until save.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            selectedPosition = position;
            adapter.notifyDataSetChanged();
        });

        // If the user saves without tapping and nothing matched, selectedPosition is still -1 and
        // save does nothing.
        dialog.findViewById(LocalResource.getInstance().GetIDID("tv_save")).setOnClickListener(v -> {
            if (selectedPosition < 0) {
                return;
            }
            //被选中的locale语言标签字串
            String select_locale = locales_f[selectedPosition];
            //判断是否是有必要进行处理
            if(select_locale.equalsIgnoreCase(current_locale_f))
            {
                return;
            }

            // Returns null for the empty system-language tag, or for any tag that does not have
            // exactly one hyphen; a null locale makes setAppInnerLocale clear both the per-app
            // locale and the stored tag.
            Locale locale = LanguageUtils.createLocaleFromString(select_locale);
            LanguageUtils.setAppInnerLocale(mContext, locale);

            // Below API 33 the dialog closes once the locale is applied; on 33+ it stays open and
            // the flag marks a switch the user started.
            if(Build.VERSION.SDK_INT < 33){
                dismiss();
            }else{
                //激活了语言应用内切换
                LanguageUtils.inLanguageSet = true;
            }
        });

        // Back clears the language-switch flag and closes the dialog without applying anything.
        ImageView iv_back = dialog.findViewById(LocalResource.getInstance().GetIDID("iv_back"));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageUtils.inLanguageSet = false;
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Override when the fragment becomes active.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Override when a dialog is dismissed.
     *
     * @param dialog dismissed dialog
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Override when the fragment is visible but not responsive.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Override when the fragment is not visible
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Override when the fragment view is removed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Override when the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Override when this fragment instance is no longer used.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every dismissal through this method resets inLanguageSet, including save below API 33 and
     * the back button.
     */
    @Override
    public void dismiss() {
        /**
         * 当前应该是不处理语言依赖数据的
         * 但是需要将语言切换的状态标识复位
         */
        dhq.common.util.LanguageUtils.inLanguageSet = false;
        super.dismiss();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
