/*
 * Shows a bottom-anchored dialog where the user types the secure password, checks it against the
 * server on a background task and, on a match, saves it in system settings and closes after a
 * one-second pause. The host activity must implement DialogFragmentDataCallbackWithActions, which
 * onAttach enforces. The back controls, key events and a successful check all call its doAction
 * with refreshbindswich_secpwd so the activity can refresh its state. A mismatch clears the saved
 * value and shows the server's description. The help text has a clickable span that opens a
 * password-reset page through an auto-logon URL.
 */
package dhq.cameraftp.customview;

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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.data.MenuActionTypes;
import dhq.cameraftp.intface.DialogFragmentDataCallbackWithActions;
import dhq.cameraftp.viewer.LoadingInfo;
import dhq.cameraftp.viewer.R;
import dhq.common.api.APIComparePWD;
import dhq.common.data.FuncResult;
import dhq.common.data.PassWordType;
import dhq.common.data.SystemSettings;
import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;

import java.net.URLEncoder;

public class SetSecurePWDDialogFragment extends DialogFragment {
    /**
     * Context handed in by onAttach and held in this field.
     */
    Context mCotext;

    @Override
    public void onAttach(Context context) {
        // Every later cast of getActivity() to DialogFragmentDataCallbackWithActions relies on
        // this check, so attaching to any other activity fails at once instead of at the first
        // click.
        if (!(getActivity() instanceof DialogFragmentDataCallbackWithActions)) {
            throw new IllegalStateException("DialogFragment of activity implements DialogFragmentDataCallback");
        }
        mCotext=context;
        // Reset on each attach, so a reattached fragment starts with the flag false.
        isDoingInBack=false;
        super.onAttach(context);
    }
    private boolean isDoingInBack=false;
    @Override
    public void onResume() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.widthPixels;
        int width = metrics.heightPixels;
        android.view.WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Takes the smaller of the display's two dimensions, so the dialog fits the narrow side in
        // either orientation. Because onResume runs after onCreateDialog, this width replaces the
        // MATCH_PARENT width set there.
        params.width = width < height ? width : height;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }
    /**
     * Verification task, created only once Confirm passes the empty-input and network checks;
     * onCancel reads it to decide whether to pass cancellation on.
     */
    AsyncTask<Void, String, FuncResult<Boolean>> mAsyncTask;


    /**
     * These three fields are filled from the fragment arguments at the end of onCreateDialog and
     * keep these defaults when no arguments are given.
     */
    long cameraID = 0;
    int position = 0;
    String cameraName = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog mDialog = new Dialog(getActivity(), R.style.BottomDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(LocalResource.getInstance().GetLayoutID("dialog_fragment_setpwd_layout"));
        // With outside touches ignored, the dialog closes only through the back controls, a key
        // event or a successful check.
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        LinearLayout btn_back_outer = (LinearLayout) mDialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_back_outer"));
        IconTextView btn_back = (IconTextView) mDialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_back"));
        // The back icon and its outer container share the same behaviour: notify the activity,
        // then dismiss.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogFragmentDataCallbackWithActions) SetSecurePWDDialogFragment.this.getActivity())
                        .doAction(MenuActionTypes.refreshbindswich_secpwd, 0, "");
                SetSecurePWDDialogFragment.this.dismiss();
            }
        });
        btn_back_outer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogFragmentDataCallbackWithActions) SetSecurePWDDialogFragment.this.getActivity())
                        .doAction(MenuActionTypes.refreshbindswich_secpwd, 0, "");
                SetSecurePWDDialogFragment.this.dismiss();
            }
        });


        TextView helpmsg = (TextView) mDialog.findViewById(LocalResource.getInstance().GetIDID("helpMSG"));
        TextView title = (TextView) mDialog.findViewById(LocalResource.getInstance().GetIDID("title"));
        final LoadingInfo confirm_loading = (LoadingInfo) mDialog.findViewById(LocalResource.getInstance().GetIDID("confirm_loading"));


        final EditText pwd_etx = (EditText) mDialog.findViewById(LocalResource.getInstance().GetIDID("editTextPassword"));
        Button btnConfirm = (Button) mDialog.findViewById(LocalResource.getInstance().GetIDID("btnConfirm"));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String password = pwd_etx.getText().toString();
                // Only a truly empty field is rejected here; a password of spaces is sent to the
                // server as typed.
                if ("".equalsIgnoreCase(password)) {
                    Snackbar.make(mDialog.findViewById(LocalResource.getInstance().GetIDID("outer")), LocalResource.getInstance().GetString("needsecurepwd"), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                    return;
                }

                // Checked before any task is created, so mAsyncTask stays null when offline.
                if (!NetworkManager.GetInternetState()) {
                    Snackbar.make(mDialog.findViewById(LocalResource.getInstance().GetIDID("outer")), LocalResource.getInstance().GetString("API_Descr_NetworkError"),
                            Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    return;
                }


                mAsyncTask = new AsyncTask<Void, String, FuncResult<Boolean>>() {

                    @Override
                    protected void onPreExecute() {
                        // Showing the loader also makes the back key be consumed, through the key
                        // listener below, until it is hidden.
                        confirm_loading.updateText("Verifying...");
                        super.onPreExecute();

                    }

                    @Override
                    protected FuncResult<Boolean> doInBackground(Void... voids) {
                        // The network call runs on a worker thread; the result's Result flag says
                        // whether the request succeeded and ObjValue whether the password matched.
                        APIComparePWD apiComparePWD = new APIComparePWD(PassWordType.SecurePwd, password);
                        return apiComparePWD.StartRequest();
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        super.onProgressUpdate(values);
                    }

                    @Override
                    protected void onPostExecute(FuncResult<Boolean> result) {
                        // Every branch below hides the loader, except the success branch, which
                        // hides it only after the delayed close.
                        if (result == null) {
                            Snackbar.make(mDialog.findViewById(LocalResource.getInstance().GetIDID("outer")),
                                    "Some error happened on server."
                                    , Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            confirm_loading.hide();
                        } else {
                            if (result.Result) {
                                if (result.ObjValue) {
                                    Snackbar.make(mDialog.findViewById(LocalResource.getInstance().GetIDID("outer")),
                                            "Verified successfully!"
                                            , Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();

                                    // The password is saved only after the server confirms it.
                                    SystemSettings.SetValueByKey(CommonParams.bindSecPwdKey, password);

                                    // Short pause so the success message is visible before the dialog closes
                                    AsyncTask<Void, Void, Void> nnn = new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            super.onPostExecute(aVoid);
                                            // getActivity() is used here a second later, so this
                                            // path needs the fragment to still be attached; the
                                            // keyboard is hidden before dismiss so it does not
                                            // outlive the dialog.
                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(pwd_etx.getWindowToken(), 0);
                                            dismiss();
                                            ((DialogFragmentDataCallbackWithActions) getActivity())
                                                .doAction(MenuActionTypes.refreshbindswich_secpwd, 0, "");
                                            confirm_loading.hide();
                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                        }

                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            try {
                                                // This delay task runs via execute() on the default
                                                // executor, apart from the verification task, and
                                                // its onPostExecute does the closing on the main
                                                // thread after the pause.
                                                Thread.sleep(1000);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            return null;
                                        }
                                    };
                                    nnn.execute();


                                } else {


                                    // A mismatch clears any previously saved password, so a wrong
                                    // entry never leaves an old value in place.
                                    SystemSettings.SetValueByKey(CommonParams.bindSecPwdKey, "");
                                    Snackbar.make(mDialog.findViewById(LocalResource.getInstance().GetIDID("outer")),
                                            result.Description
                                            , Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();

                                    confirm_loading.hide();
                                }

                            } else {
                                // The request itself failed; the saved password is left unchanged
                                // in this case.
                                Snackbar.make(mDialog.findViewById(LocalResource.getInstance().GetIDID("outer")),
                                        result.Description
                                        , Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                confirm_loading.hide();

                            }
                        }
                        super.onPostExecute(result);
                    }
                };
                // Runs on the shared thread pool rather than the serial executor that execute()
                // would use.
                mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });

        if (confirm_loading != null) {
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // While the loader is visible, back is consumed so the dialog cannot close
                        // during verification.
                        if(confirm_loading.isShown())return true;
                    }
                    ((DialogFragmentDataCallbackWithActions) getActivity())
                            .doAction(MenuActionTypes.refreshbindswich_secpwd, 0, "");
                    // Every other key event, including a back press with no loader showing,
                    // notifies the activity; returning false lets the dialog handle the key as
                    // usual.
                    return false;
                }
            });
        }


        String msg = LocalResource.getInstance().GetString("bind_pwd_detail");

        SpannableString spannableString = new SpannableString(msg);
        MyClickableSpan myClickableSpan = new MyClickableSpan("contact");
        // The span offsets are fixed character positions in the localized text, so that string
        // must be at least 186 characters long or setSpan throws; both spans cover the same 15
        // characters.
        spannableString.setSpan(myClickableSpan, 171, 186, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#4682b4"));
        spannableString.setSpan(span, 171, 186, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helpmsg.setMovementMethod(LinkMovementMethod.getInstance());
        helpmsg.setHighlightColor(Color.parseColor("#36969696"));
        helpmsg.setText(spannableString);




        // Argument keys are cameraID, cameraname and position; the camera name becomes the dialog
        // title.
        Bundle set = getArguments();
        if (set != null) {
            cameraID = set.getLong("cameraID");
            cameraName = set.getString("cameraname");
            position = set.getInt("position");
            title.setText(cameraName);
        }

        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancellation reaches the base class only when no verification task was created or that
        // task reports itself cancelled; once a task exists and is not cancelled, the call stops
        // here.
        if (mAsyncTask == null || mAsyncTask.isCancelled()) {
            super.onCancel(dialog);
        }
    }

    /**
     * Link span for the help text; only the target "contact" does anything on click.
     */
    class MyClickableSpan extends ClickableSpan {

        private String towhere;

        public MyClickableSpan(String s) {
            super();
            towhere = s;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only underlining is set here; the link color comes from the separate
            // ForegroundColorSpan over the same range.
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            if (towhere.equalsIgnoreCase("contact")) {
                // The link is the auto-logon URL with the session ID, plus a gotoURL parameter
                // holding the URL-encoded reset page URL, which carries the same session ID; with
                // session S it becomes
                // base+autoLogon+"?sesID=S&gotoURL="+encode(base+reset+"?sesID=S").
                String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_AutoLogon");
                String uid = "?sesID=" + ApplicationBase.getInstance().sessionID;
                String tourl = url + uid;
                String forgetpwdurl = ApplicationBase.getInstance().GetUrlBase() + getString(LocalResource.getInstance().GetStringID("API_reset_secure")) + "?sesID=" + ApplicationBase.getInstance().sessionID;
                String xxx = tourl + "&gotoURL=" + URLEncoder.encode(forgetpwdurl);

                Uri uri = Uri.parse(xxx);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets the viewer app open in its own task outside this activity's stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }
}
