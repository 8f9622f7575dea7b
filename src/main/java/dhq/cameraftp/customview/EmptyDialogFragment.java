/*
 * Guards emptying or deleting a camera's footage behind a secure password, shown as a dialog
 * pinned to the bottom of the screen. The password can be typed, taken from a stored value after a
 * biometric check, or created first. Pressing Empty sends one start request with a progress key,
 * then polls that key every 800 ms on a worker thread. The worker passes percentage text and
 * bio-section show/hide tokens to the UI thread, and its final status becomes a Snackbar message.
 * On success the host activity is told through its callback and the dialog closes a second later.
 * Biometric outcomes arrive in doAction, which counts down retries and can switch back to the
 * typed-password section.
 */
package dhq.cameraftp.customview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.intface.DialogFragmentDataCallbackWithActions;
import dhq.cameraftp.viewer.LoadingInfo;
import dhq.cameraftp.viewer.R;
import dhq.common.api.APIDeleteEmptyCamera;
import dhq.common.api.APIGetProgressByKey;
import dhq.common.api.APISetUPPWD;
import dhq.common.data.FuncResult;
import dhq.common.data.PassWordType;
import dhq.common.data.ProgressDataItem;
import dhq.common.data.SystemSettings;
import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;
import dhq.common.util.bioauth.BioAuthentication;

import java.net.URLEncoder;

/**
 * Implements the biometric callback, so every BioAuthentication created here with this fragment as
 * its callback reports its outcome through doAction.
 */
public class EmptyDialogFragment extends DialogFragment implements BioAuthentication.BioAuthCallback
{
    /**
     * Subtitle for the biometric prompt, picked in the constructor from the normalised action
     * type.
     */
    private String checkBIOFor = "";
    private Context mContext;
    private DialogFragmentDataCallbackWithActions dataCallback;
    private LinearLayout pwdSection_ll ;
    private LinearLayout bioAuthSection_ll;
    private LinearLayout createPWD_ll;
    /**
     * When true, the dialog opens on the create-password section, and both verify sections and the
     * camera title stay hidden until creation succeeds.
     */
    private final boolean shouldCreate;
    private  final  String checkBIOTitle;
    /**
     * Static, so every instance of this fragment shares it. It is set from the arguments in
     * onCreateDialog and read by the worker's progress key and by the success callback; without
     * arguments it keeps whatever an earlier instance stored.
     */
    public static long cameraID;
    /**
     * The constructor keeps the caller's value only when it matches doEmpty or doDelete ignoring
     * case; null or anything else becomes doEmpty.
     */
    private final String actionType;//empty or delete
    /**
     * Written on the worker thread (true when the request starts, false on every return path) and
     * read by the two back listeners on the UI thread to decide between a quit warning and closing
     * at once.
     */
    private boolean isDoingInBack=false;
    private  Button empty_btn;
    private Button setUp_btn;
    private int position=0;
    private FrameLayout outerFL;
    private String cameraName="";
    /**
     * The empty/delete task; the back listeners, onCancel and the quit confirmation all check
     * whether it exists and whether it has been cancelled.
     */
    private AsyncTask<Void, String, FuncResult<ProgressDataItem>> mAsyncTask;
    AsyncTask<Void, String, FuncResult<Boolean>> mAsyncTask2;
    private final String doingStr;
    private final String btn_empty_str;
    public static final String doEmpty= "empty";
    public static final String doDelete= "delete";
    private final String titleName;
    private final String bio_click_tip;
    private TextView canTryTimesTxt;
    /**
     * Biometric attempts left, starting at 5; refreshRetryTimes lowers it by one per error or
     * failure and keeps it at 0 or above, and reaching 0 forces the typed-password section.
     */
    private int retryTimes=5;
    private String quitTips = "";
    /**
     * Stored secure password read from settings; a non-empty value makes the biometric section
     * stand in for typing, and after a biometric success this value is what gets sent.
     */
    private String secPwd = "";
    /**
     * Shift added to both ends of the contact link span in the first help text: 0 for empty, 3 for
     * delete; StrOffSize2 does the same for the second text with 0 or 4.
     */
    private final int StrOffSize ;
    private final int StrOffSize2 ;
    /**
     * Link span used inside the two help texts: "contact" opens a browser on the reset address,
     * and "password" switches the dialog to the typed-password section.
     */
    class MyClickableSpan extends ClickableSpan {
       private String toWhere;
        public MyClickableSpan(String where) {
            super();
            toWhere = where;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the underline and skips the superclass call, so the link colour comes from
            // the separate ForegroundColorSpan laid over the same range.
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // Nests the reset address, carrying the session ID, as the URL-encoded gotoURL
            // parameter of the auto-logon address, which itself carries the session ID.
            if (toWhere.equalsIgnoreCase("contact")) {
                // UI线程处理
                String fullUrl = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_AutoLogon") + "?sesID=" + ApplicationBase.getInstance().sessionID + "&gotoURL=";
                String gotoUrl  = ApplicationBase.getInstance().GetUrlBase() +  getString(LocalResource.getInstance().GetStringID("API_reset_secure")) + "?sesID=" + ApplicationBase.getInstance().sessionID;
                // Encoding turns the inner address's ?, = and & into escapes, so the outer URL
                // reads the whole inner address as one gotoURL value instead of as extra
                // parameters.
                String urlALL = fullUrl + URLEncoder.encode(gotoUrl);
                Uri resetUri = Uri.parse(urlALL);
                Intent intent = new Intent(Intent.ACTION_VIEW, resetUri);
                // The intent is started from a fragment context for an outside viewer, and the
                // new-task flag lets it open in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            if (toWhere.equalsIgnoreCase("password")) {
                goPWDSetUI();
            }
        }
    };

    /**
     * Decides both which verify section is shown and, together with that section being visible,
     * whether the Empty button sends secPwd or the typed text.
     */
    private  boolean isInsteadByBio(){
        return secPwd != null && !secPwd.equals("");
    }

    /**
     * Resolves every action-dependent string and offset once. Example: null normalises to "empty"
     * and gets the clear strings with offsets 0 and 0, while "delete" gets the delete strings,
     * "Deleting...", the "Delete" button label and offsets 3 and 4.
     */
    public EmptyDialogFragment(String actionType,boolean shouldCreate){
        if(actionType==null||(!actionType.equalsIgnoreCase(doEmpty)&&!actionType.equalsIgnoreCase(doDelete))){
            actionType=doEmpty;
        }
        this.actionType = actionType;
        this.shouldCreate = shouldCreate;
        checkBIOFor=actionType.equalsIgnoreCase(doEmpty)?LocalResource.getInstance().GetString("bioclear_check"):LocalResource.getInstance().GetString("biocdel_check");
        checkBIOTitle = LocalResource.getInstance().GetString("biometric_dialog_title");
        quitTips=actionType.equals(doEmpty)?LocalResource.getInstance().GetString("clearforlongtimemsg"):LocalResource.getInstance().GetString("deleteforlongtimemsg");
        doingStr = actionType.equals(doEmpty)?"Emptying...":"Deleting...";
        titleName=actionType.equals(doEmpty)?LocalResource.getInstance().GetString("clearcamerafootage"):LocalResource.getInstance().GetString("deletecamerafootage");
        bio_click_tip = actionType.equals(doEmpty)? LocalResource.getInstance().GetString("bio_clearinfo"): LocalResource.getInstance().GetString("bio_delinfo");
        btn_empty_str = actionType.equals(doEmpty)?"Empty":"Delete";
        // These offsets move the link spans set in onCreateDialog so they fall on the same words
        // in the longer delete wording.
        StrOffSize= actionType.equals(doEmpty)?0:3;
        StrOffSize2= actionType.equals(doEmpty)?0:4;
    }


    /**
     * Throws IllegalStateException unless the host activity implements the callback, because both
     * success reporting and user-cancel reporting cast getActivity() to it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        if (!(getActivity() instanceof DialogFragmentDataCallbackWithActions )) {
            throw new IllegalStateException("DialogFragment of activity implements DialogFragmentDataCallback");
        }
        mContext=context;
        // Resets the busy flag, so a fragment attached again starts out idle and its back buttons
        // close it directly.
        isDoingInBack = false;
        dataCallback = (DialogFragmentDataCallbackWithActions ) getActivity();
        super.onAttach(context);
    }


    /**
     * Builds the whole UI and wires every listener. Which of the three sections is visible depends
     * on shouldCreate and on whether a stored secure password exists.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LocalResource.getInstance().GetLayoutID("dialog_fragment_empty_layout"));
        // Outside touches are ignored, so the dialog closes only through the back icons, a
        // successful run, a cancel-by-user result or the quit confirmation.
        dialog.setCanceledOnTouchOutside(false);
        pwdSection_ll = dialog.findViewById(LocalResource.getInstance().GetIDID("verifysection1"));
        bioAuthSection_ll = dialog.findViewById(LocalResource.getInstance().GetIDID("verifysection2"));
        createPWD_ll = dialog.findViewById(LocalResource.getInstance().GetIDID("verifysection3"));
        TextView titleTv = dialog.findViewById(LocalResource.getInstance().GetIDID("title"));
        setUp_btn = dialog.findViewById(LocalResource.getInstance().GetIDID("btnConfirm"));
        outerFL = dialog.findViewById(LocalResource.getInstance().GetIDID("outer"));
        canTryTimesTxt = dialog.findViewById(LocalResource.getInstance().GetIDID("leftTimesTxt"));
        TextView bio_click_tip_txt = dialog.findViewById(LocalResource.getInstance().GetIDID("bio_click_tip"));
        bio_click_tip_txt.setText(bio_click_tip);
        // Read here to choose the initial section; onResume reads it again before possibly
        // starting the biometric prompt.
        secPwd = SystemSettings.GetValueByKey(CommonParams.bindSecPwdKey);
        // Create mode: only the create-password section and its heading are shown; setUp_btn later
        // swaps in the verify sections.
        if(shouldCreate){
           titleTv.setVisibility(View.GONE);
           pwdSection_ll.setVisibility(View.GONE);
           bioAuthSection_ll.setVisibility(View.GONE);
           createPWD_ll.setVisibility(View.VISIBLE);
            TextView title = dialog.findViewById(LocalResource.getInstance().GetIDID("titleName"));
            title.setText(LocalResource.getInstance().GetString("create_adminPWD_title"));
        }else{
            createPWD_ll.setVisibility(View.GONE);
            TextView title = dialog.findViewById(LocalResource.getInstance().GetIDID("titleName"));
            title.setText(titleName);
            titleTv.setVisibility(View.VISIBLE);
            // With a stored secure password the biometric section replaces the typed field;
            // without one the user must type it.
            if(isInsteadByBio()){
                pwdSection_ll.setVisibility(View.GONE);
                bioAuthSection_ll.setVisibility(View.VISIBLE);
            }else{
                pwdSection_ll.setVisibility(View.VISIBLE);
                bioAuthSection_ll.setVisibility(View.GONE);
            }
        }
        // Pins the dialog to the bottom at full width; onResume later narrows the width to the
        // shorter screen side.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        //header
        LinearLayout ln_iconBack = dialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_empty_back_outer"));
        IconTextView lt = dialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_empty_back"));
        // While the empty task exists and the worker still reports busy, a back press asks for
        // confirmation instead of closing; both back views use this same rule.
        lt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAsyncTask!=null&&isDoingInBack){
                    showMessageDialog(quitTips);
                }else{
                    dismissAllowingStateLoss();
                }
            }
        });
        ln_iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAsyncTask!=null&&isDoingInBack){
                    showMessageDialog(quitTips);
                }else{
                    dismissAllowingStateLoss();
                }
            }
        });
        TextView tv = dialog.findViewById(LocalResource.getInstance().GetIDID("toSignOrLogon"));
        TextView tv2 = dialog.findViewById(LocalResource.getInstance().GetIDID("toverrifybycode"));
        final LoadingInfo empty_loading = dialog.findViewById(LocalResource.getInstance().GetIDID("empty_loading"));
        final EditText pwd_etx = dialog.findViewById(LocalResource.getInstance().GetIDID("editTextPassword"));
        final Button bioAuth_btn = dialog.findViewById(LocalResource.getInstance().GetIDID("btnVerify"));
        final LinearLayout btn2 = dialog.findViewById(LocalResource.getInstance().GetIDID("btnVerify2"));
        empty_btn = dialog.findViewById(LocalResource.getInstance().GetIDID("btnEmpty"));
        empty_btn.setText(btn_empty_str);
        // Each press creates a new BioAuthentication with this fragment as the callback, so the
        // outcome is handled by doAction.
        bioAuth_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BioAuthentication bio = new BioAuthentication(mContext, EmptyDialogFragment.this);
                bio.setupAuthentication(checkBIOTitle, checkBIOFor, "Cancel");
                bio.startBioAuthentication();

            }
        });
        // Clicks the iconleft view and then the iconright view of the layout before starting the
        // same biometric prompt as bioAuth_btn.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.findViewById(LocalResource.getInstance().GetIDID("iconleft")).performClick();
                dialog.findViewById(LocalResource.getInstance().GetIDID("iconright")).performClick();
                BioAuthentication bio = new BioAuthentication(mContext, EmptyDialogFragment.this);
                bio.setupAuthentication(checkBIOTitle, checkBIOFor, "Cancel");
                bio.startBioAuthentication();

            }
        });

        // Also pressed in code by doAction after a biometric success and by setUp_btn after a
        // password is created, so its checks run in every path.
        empty_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String password;
                // secPwd is used only while the biometric section is actually on screen; once
                // goPWDSetUI has swapped sections, the typed text is sent even if a stored
                // password exists.
                if(isInsteadByBio()&&bioAuthSection_ll.isShown()){
                    password=secPwd;
                }else{
                   password= pwd_etx.getText().toString();
                }
                // An empty password stops here with a hint and no request; a missing connection is
                // checked next, also before any task is created.
                if(password==null||"".equalsIgnoreCase(password)){
                    Snackbar.make(dialog.findViewById(LocalResource.getInstance().GetIDID("outer")), LocalResource.getInstance().GetString("needsecurepwd"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }else{
                    //UI无异常
                    if (!NetworkManager.GetInternetState()) {
                        Snackbar.make(dialog.findViewById(LocalResource.getInstance().GetIDID("outer")), LocalResource.getInstance().GetString("API_Descr_NetworkError"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        //可以和网络通讯
                        mAsyncTask = (new AsyncTask<Void, String, FuncResult<ProgressDataItem>>() {
                            @Override
                            protected void onPreExecute() {
                               // Runs on the UI thread before the worker starts and sets the
                               // loading text to "Emptying..." or "Deleting...".
                               empty_loading.updateText(doingStr);
                                super.onPreExecute();
                            }

                            @Override
                            protected FuncResult<ProgressDataItem> doInBackground(Void... params) {
                                FuncResult<ProgressDataItem> result;
                                isDoingInBack = true;
                                // The same key is used for the start request and for every poll.
                                // Example: cameraID 42 and a name hash of 1234 give "421234"; a
                                // negative hash such as -7 gives "42-7".
                                final String progressKey = String.valueOf(cameraID) + cameraName.hashCode();
                                result = new APIDeleteEmptyCamera(cameraName, password, actionType, progressKey, true).StartRequest();
                                // A null or failed start result falls through to the end, where
                                // the flag is cleared and the result returned unchanged, so
                                // onPostExecute shows its description or the generic server error.
                                if (result == null || !result.Result) {
                                } else {
                                    // The bio section becomes INVISIBLE, keeping its space, while
                                    // the operation runs; "show_bioui" brings it back on the
                                    // cancelled outcomes below.
                                    if(isInsteadByBio()){
                                        String dd="hide_bioui";
                                        publishProgress(dd);
                                    }
                                    //不成功轮询到成功
                                    result = new APIGetProgressByKey(progressKey).StartRequest();
                                    // Polls every 800 ms until the server reports a result, a poll
                                    // fails or the task is cancelled; a "Finished" or "Stopped"
                                    // status forces Result to true so the loop ends and the final
                                    // checks below decide the message.
                                    while (!result.Result && !isCancelled()) {
                                        // A poll with no progress object ends the loop with Result
                                        // still false, so the result is returned unchanged and its
                                        // description is shown as a failure.
                                        if (result.ObjValue != null) {
                                            if (!StringUtil.strIs_Zero_NUll_Empty(result.ObjValue.progressTotal)) {
                                                // Example: total "200" and value "50" give 0.25,
                                                // shown as "25 % "; an empty or zero value counts as
                                                // 0, and the int cast truncates, so 0.999 shows as
                                                // 99.
                                                double totalNum = Double.parseDouble(result.ObjValue.progressTotal);
                                                double currentNum = !StringUtil.strIs_Zero_NUll_Empty(result.ObjValue.progressValue) ? Double.parseDouble(result.ObjValue.progressValue) : 0;
                                                double ratio = currentNum / totalNum;
                                                int percent = (int) (ratio * 100);
                                                publishProgress(percent + " % "); //80 %
                                            }
                                            if (!StringUtil.strIs_Zero_NUll_Empty(result.ObjValue.progressstatus)) {
                                                if (result.ObjValue.progressstatus.equalsIgnoreCase("Finished")||result.ObjValue.progressstatus.equalsIgnoreCase("Stopped")) {//结束
                                                    isDoingInBack = false;
                                                    result.Result = true;
                                                    break;
                                                }
                                            }
                                        } else {
                                            break;
                                        }
                                        try {
                                            // cancel(true) interrupts this sleep; the exception is
                                            // only printed, and the loop condition then sees
                                            // isCancelled() and stops polling.
                                            Thread.sleep(800);
                                        } catch (Exception ee) {
                                            ee.printStackTrace();
                                        }
                                        result = new APIGetProgressByKey(progressKey).StartRequest();
                                    }
                                    if (!result.Result) {//这个是轮询出现异常,或者cancel
                                    } else {//结束，拿到结果
                                        // A finished poll without a progress object is reported as
                                        // success when its description contains "operation does
                                        // not exist.", and otherwise as possibly cancelled with
                                        // the bio section restored; both keep Result true.
                                        if (result.ObjValue == null) {
                                            if (result.Description.contains("operation does not exist.")) {
                                                isDoingInBack = false;
                                                result.Description = "successfully!";
                                                result.ObjValue = null;
                                                return result;
                                            }
                                            if(isInsteadByBio()){
                                                publishProgress("show_bioui");
                                            }
                                            isDoingInBack = false;
                                            result.Description = "Operation maybe cancelled!";
                                            result.ObjValue = null;
                                            return result;
                                        } else {
                                            // With Result true and a progress object, an empty or
                                            // zero total means success.
                                            if (StringUtil.strIs_Zero_NUll_Empty(result.ObjValue.progressTotal)) {
                                                isDoingInBack = false;
                                                result.Description = "Successfully!";
                                                result.ObjValue = null;
                                                return result;
                                            }
                                            // Finished means success; Stopped or NotInitialized
                                            // gives the possibly-cancelled message and restores
                                            // the bio section, still with Result true, so
                                            // onPostExecute takes its success branch for both.
                                            if (!StringUtil.strIs_Zero_NUll_Empty(result.ObjValue.progressstatus)) {
                                                if (result.ObjValue.progressstatus.equalsIgnoreCase("Finished")) {
                                                    isDoingInBack = false;
                                                    result.Description = "Successfully!";
                                                    result.ObjValue = null;
                                                    return result;
                                                }
                                                if(result.ObjValue.progressstatus.equalsIgnoreCase("Stopped")||result.ObjValue.progressstatus.equalsIgnoreCase("NotInitialized")){//期间被stop
                                                    if(isInsteadByBio()){
                                                        publishProgress("show_bioui");
                                                    }
                                                    isDoingInBack = false;
                                                    result.Description = "Operation maybe cancelled!";
                                                    result.ObjValue = null;
                                                    return result;
                                                }
                                            }
                                            // When neither folders nor files are reported, the run
                                            // counts as success; other finished states fall
                                            // through and keep the server's own description.
                                            if (StringUtil.strIs_Zero_NUll_Empty(result.ObjValue.totalFolders) && StringUtil.strIs_Zero_NUll_Empty(result.ObjValue.totalFiles)) {
                                                isDoingInBack = false;
                                                result.Description = "Successfully!";
                                                result.ObjValue = null;
                                                return result;
                                            }
                                        }
                                    }
                                    // Drops the progress object before returning the result with
                                    // its own description.
                                    result.ObjValue = null;// 不再需要
                                }
                                isDoingInBack = false;
                                return result;
                            }

                            @Override
                            protected void onProgressUpdate(String... values) {
                                super.onProgressUpdate(values);
                                if ("hide_bioui".equalsIgnoreCase(values[0])){
                                    bioAuthSection_ll.setVisibility(View.INVISIBLE);
                                }else if ("show_bioui".equalsIgnoreCase(values[0])){
                                    bioAuthSection_ll.setVisibility(View.VISIBLE);
                                }else{
                                    empty_loading.updateText(doingStr + values[0]);
                                }
                            }

                            @Override
                            protected void onPostExecute(FuncResult<ProgressDataItem> result) {
                                // Null gives a generic message; Result true shows the description,
                                // tells the host (camera name, the id as a string, the description
                                // and the action) and schedules dismissal; false shows the
                                // description and leaves the dialog open for another try.
                                if (result == null) {
                                    Snackbar.make(dialog.findViewById(LocalResource.getInstance().GetIDID("outer")), "Some error happened on server.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                    empty_loading.hide();
                                } else if (result.Result) {
                                    //show msg
                                    Snackbar.make(dialog.findViewById(LocalResource.getInstance().GetIDID("outer")), result.Description, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                    ((DialogFragmentDataCallbackWithActions) getActivity()).deleteEmptyAction(cameraName, cameraID + "",result.Description,actionType);
                                    // Started with execute(), so it runs on the serial executor;
                                    // its onPostExecute hides the keyboard and closes the dialog
                                    // on the UI thread about one second after the message appears.
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            super.onPostExecute(aVoid);
                                            // If the fragment has been detached, getActivity()
                                            // returns null and the resulting exception is caught
                                            // here, so the loading view is still hidden.
                                            try {
                                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(pwd_etx.getWindowToken(), 0);
                                                dismissAllowingStateLoss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            empty_loading.hide();
                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                        }

                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return null;
                                        }
                                    }.execute();
                                } else {
                                    //show msg
                                    Snackbar.make(dialog.findViewById(LocalResource.getInstance().GetIDID("outer")), result.Description, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                    empty_loading.hide();
                                }
                                super.onPostExecute(result);
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
        final EditText pwd_etx2 = dialog.findViewById(LocalResource.getInstance().GetIDID("editTextPassword2"));
        final EditText pwd_etx_confirm = dialog.findViewById(LocalResource.getInstance().GetIDID("editTextPasswordconfirm"));
        // Creates the secure password: both fields must be non-empty and match under a
        // case-insensitive comparison, and the device must be online before any request is sent.
        setUp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String password=pwd_etx2.getText().toString();
                final String password_comfirm=pwd_etx_confirm.getText().toString();
                if("".equalsIgnoreCase(password)){
                    Snackbar.make(dialog.findViewById(LocalResource.getInstance().GetIDID("outer")), LocalResource.getInstance().GetString("create_adminPWD_notNull"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    return;
                }
                if("".equalsIgnoreCase(password_comfirm)){
                    Snackbar.make(dialog.findViewById(LocalResource.getInstance().GetIDID("outer")), LocalResource.getInstance().GetString("create_adminPWD_notNull"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    return;
                }
                // Because the match ignores case, "Abc" and "abc" pass, and the confirmation text
                // ("abc") is what gets sent.
                if(!password.equalsIgnoreCase(password_comfirm)){
                    Snackbar.make(dialog.findViewById(LocalResource.getInstance().GetIDID("outer")), LocalResource.getInstance().GetString("create_adminPWD_notMatch"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    return;
                }
                if (!NetworkManager.GetInternetState()) {
                    Snackbar.make(dialog.findViewById(LocalResource.getInstance().GetIDID("outer")), LocalResource.getInstance().GetString("API_Descr_NetworkError"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    return;
                }
                mAsyncTask2 = (new AsyncTask<Void, String, FuncResult<Boolean>>() {
                    @Override
                    protected void onPreExecute() {
                        empty_loading.updateText("Creating...");
                        super.onPreExecute();
                    }

                    @Override
                    protected FuncResult<Boolean> doInBackground(Void... params) {
                        // Sends the new password as the SecurePwd type with an empty string as the
                        // first password argument; the request runs on the thread pool like the
                        // empty task.
                        FuncResult<Boolean> result = new APISetUPPWD(PassWordType.SecurePwd,"",password_comfirm).StartRequest();
                        return result;
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        super.onProgressUpdate(values);
                    }

                    @Override
                    protected void onPostExecute(FuncResult<Boolean> result) {
                        // The password is created only when both Result and the Boolean ObjValue
                        // are true; any other outcome shows the server description or a generic
                        // error and hides the loading view.
                        if (result == null) {
                            Snackbar.make(dialog.findViewById(LocalResource.getInstance().GetIDID("outer")), "Some error happened on server.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            empty_loading.hide();
                        } else if (result.Result) {
                            if(result.ObjValue){
                                Snackbar.make(dialog.findViewById(LocalResource.getInstance().GetIDID("outer")), LocalResource.getInstance().GetString("create_adminPWD_success"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                // Records in settings that the admin password has been set up.
                                SystemSettings.SetValueByKey("isSetUpAdmin", "true");
                                // After a one-second pause, switches from the create view to the
                                // verify view and presses Empty, so the new password is used
                                // straight away for the pending action; a dialog closed in that
                                // second does nothing.
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        if (getActivity() == null)
                                            return;
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(pwd_etx.getWindowToken(), 0);
                                        empty_loading.hide();
                                        createPWD_ll.setVisibility(View.GONE);
                                        TextView title = dialog.findViewById(LocalResource.getInstance().GetIDID("titleName"));
                                        title.setText(titleName);
                                        titleTv.setVisibility(View.VISIBLE);
                                        if(isInsteadByBio()){
                                            pwdSection_ll.setVisibility(View.GONE);
                                            bioAuthSection_ll.setVisibility(View.VISIBLE);
                                        }else{
                                            pwdSection_ll.setVisibility(View.VISIBLE);
                                            bioAuthSection_ll.setVisibility(View.GONE);
                                            // The typed field gets the new password only when no
                                            // stored secure password exists; otherwise the bio
                                            // section is shown and the Empty press sends secPwd.
                                            pwd_etx.setText(password_comfirm);
                                        }
                                        empty_btn.performClick();
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                    }

                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }
                                }.execute();
                            }else{
                                Snackbar.make(dialog.findViewById(LocalResource.getInstance().GetIDID("outer")), result.Description, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                empty_loading.hide();
                            }
                        } else {
                            Snackbar.make(dialog.findViewById(LocalResource.getInstance().GetIDID("outer")), result.Description, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            empty_loading.hide();
                        }
                        super.onPostExecute(result);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // While the loading view is visible, the key-down of the back key is consumed, so the
        // dialog cannot be closed that way during a request.
        if (empty_loading != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && empty_loading.isShown()) {

                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });
        }

        // Help texts whose links sit at fixed character ranges; each text must be at least as long
        // as the end of its range, or setSpan throws IndexOutOfBoundsException.
        String needStr=actionType.equalsIgnoreCase(doEmpty)?LocalResource.getInstance().GetString("clearneedadminpwd"):LocalResource.getInstance().GetString("deleteneedadminpwd");
        String txt2=actionType.equalsIgnoreCase(doEmpty)?LocalResource.getInstance().GetString("clear_use_bio_des"):LocalResource.getInstance().GetString("clear_use_bio_des_delete");

        SpannableString spanText =new SpannableString(needStr);
        MyClickableSpan textClicked = new MyClickableSpan("contact");
        // Example: for empty the contact link covers characters 155 to 170; for delete the range
        // shifts by 3 to 158 to 173.
        spanText.setSpan(textClicked,StrOffSize+155,StrOffSize+170,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#4682b4")),StrOffSize+155,StrOffSize+170,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass touches to the clickable spans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.parseColor("#36969696"));
        tv.setText(spanText);
        SpannableString spanText2 =new SpannableString(txt2);
        MyClickableSpan textClicked2 = new MyClickableSpan("password");
        // The password link covers characters 82 to 101 for empty, and 86 to 105 for delete with
        // the shift of 4.
        spanText2.setSpan(textClicked2,StrOffSize2+82,StrOffSize2+101,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText2.setSpan(new ForegroundColorSpan(Color.parseColor("#4682b4")),StrOffSize2+82,StrOffSize2+101,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
        tv2.setHighlightColor(Color.parseColor("#36969696"));//color,当你选中textView里面的文字时，会有一个背景颜色，这个属性就是修改这个背景色的
        tv2.setText(spanText2);

        // Arguments are read after the listeners are wired but before any click can happen, so the
        // worker sees the camera id and name; the camera name replaces the title text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            cameraID = bundle.getLong("cameraID");
            cameraName = bundle.getString("cameraname");
            position = bundle.getInt("position");
            titleTv.setText(cameraName);
        }
        return dialog;
    }

    /**
     * Each resume resizes the window and may start the biometric prompt on its own.
     */
    @Override
    public void onResume() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        WindowManager.LayoutParams dialogWindowAttributes = getDialog().getWindow().getAttributes();
        // Using the shorter side keeps the width the same in both orientations. Example: on a 1080
        // by 2340 screen the dialog is 1080 wide whether upright or turned.
        dialogWindowAttributes.width = Math.min(height, width);
        dialogWindowAttributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(dialogWindowAttributes);
        super.onResume();
        // Re-reads the stored password, so a value saved while the dialog was paused decides the
        // check below.
        secPwd = SystemSettings.GetValueByKey(CommonParams.bindSecPwdKey);
        // The prompt starts automatically only while the biometric section is on screen, not in
        // create mode or after falling back to typing.
        if (isInsteadByBio()&&bioAuthSection_ll.isShown()) {
            BioAuthentication bio = new BioAuthentication(mContext, EmptyDialogFragment.this);
            bio.setupAuthentication(checkBIOTitle, checkBIOFor, "Cancel");
            bio.startBioAuthentication();

        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * The superclass cancel handling runs only when no empty task exists or it has already been
     * cancelled.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        if (mAsyncTask == null || mAsyncTask.isCancelled()) {
            super.onCancel(dialog);
        }
    }

    /**
     * Confirms quitting during a running operation; Ok cancels the task with an interrupt and
     * closes the fragment, while Cancel only closes the alert.
     */
    public void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("CameraFTP Viewer");
        builder.setMessage(message);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the task is missing or already cancelled, Ok just closes the alert and the
                // fragment stays open.
                if (mAsyncTask != null&&!mAsyncTask.isCancelled()) {
                    mAsyncTask.cancel(true);
                    dismissAllowingStateLoss();
                }

            }
        });

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Example: the first error or failure takes 5 to 4, formats the count into the clear_trytimes
     * text and turns it red; after that it stays red, and the count stops at 0.
     */
    private void refreshRetryTimes(){
        retryTimes--;
        if(retryTimes<0)  retryTimes=0;
        String timeStr = LocalResource.getInstance().GetString("clear_trytimes");
        timeStr=String.format(timeStr,retryTimes);
        canTryTimesTxt.setText(timeStr);
        if(retryTimes<5){
            canTryTimesTxt.setTextColor(Color.rgb(255, 0, 0));
        }
    }

    /**
     * Anchors the Snackbar on the outer frame found in onCreateDialog.
     */
    private void showToastBottom(String msg){
         Snackbar.make(outerFL, msg, Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }

    /**
     * Shows the typed-password section and hides the biometric one; from then on the Empty button
     * sends the typed text, because its check requires the bio section to be shown.
     */
    private void  goPWDSetUI(){
        pwdSection_ll.setVisibility(View.VISIBLE);
        bioAuthSection_ll.setVisibility(View.GONE);
    }

    //BioAuthCallback implement
    @Override
    public void doAction(BioAuthentication.ProcessAction action, String... error) {
        // Receives each BioAuthentication outcome; errors and failures both use up retries, and
        // running out of them always ends in the typed-password section.
        switch (action) {
            // The Empty press that follows sends secPwd, because the bio section is still visible
            // at this point.
            case successedAction:
                showToastBottom(LocalResource.getInstance().GetString("auth_success"));
                empty_btn.performClick();
                break;

            // The counter drops before the code is checked, so even code 10 costs a retry before
            // the dialog closes.
            case errorAction:
                refreshRetryTimes();
                // With no retries left, the dialog falls back to typing whatever code came with
                // the error.
                if(retryTimes<=0){
                    goPWDSetUI();
                }else{
                    // Code 11 also falls back to typing; code 7 shows the bio_overtimes message;
                    // any other code shows a general error and leaves the biometric section in
                    // place.
                    if(error!=null&&error[0]!=null&&error[0].equalsIgnoreCase("11")){
                        goPWDSetUI();
                    }else if(error!=null&&error[0]!=null&&error[0].equalsIgnoreCase("7")){
                        showToastBottom(LocalResource.getInstance().GetString("bio_overtimes"));
                    }else if(error!=null&&error[0]!=null&&error[0].equalsIgnoreCase("10")){ // 10就是用户取消
                        showToastBottom(LocalResource.getInstance().GetString("bio_canceledbyuser"));
                        ((DialogFragmentDataCallbackWithActions) getActivity()).deleteEmptyAction("toast","toast","Operation canceled by user.",actionType);
                        dismissAllowingStateLoss();
                    }else{
                        showToastBottom(LocalResource.getInstance().GetString("auth_error"));
                    }
                }
                break;
            // A failed match shows a message each time and switches to typing only once the
            // retries reach 0.
            case failedAction:
                refreshRetryTimes();
                showToastBottom(LocalResource.getInstance().GetString("auth_failed"));
                if(retryTimes<=0){
                     goPWDSetUI();
                }
                break;
            // The prompt's own button closes this whole dialog, not just the prompt.
            case dialogBtnAction:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }
}
