/*
 * Runs the account sign-up screen: it checks the email and password input, sends a sign-up request
 * on a worker thread and, after success, logs the new account in and opens the main tabs. A second
 * path signs up with a Google or Apple token, which goes to a third-party sign-in call; the server
 * may ask for a confirmation, which the user gives in a dialog fragment before the same token is
 * sent again. Worker threads do not touch views; they post numbered messages to MessageListener,
 * which shows dialogs or starts activities. Typed field values are kept in static strings, so they
 * survive leaving and reopening the screen.
 */
package dhq.cameraftpremoteviewer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import dhq.cameraftp.customview.ConfirmThirdSignupDialogFragment;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.data.MenuActionTypes;
import dhq.cameraftp.intface.DialogFragmentDataCallbackWithActions;
import dhq.cameraftp.viewer.LoadingInfo;
import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.common.api.APISSOSignIn;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.EyeEditText;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CustomHander;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;
import dhq.common.util.sso.CredentialManagerCenter;
import dhq.common.util.xlog.XLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * Besides the screen, implements the dialog-fragment callback interface, so the third-party
 * confirmation dialog can report the user's choice back through doAction.
 */
public class SignupBase extends ActivityBase implements DialogFragmentDataCallbackWithActions {
    public void onCreate(Bundle savedInstanceState) {

        // The no-title feature must be requested before super.onCreate and setContentView, because
        // requesting a window feature after content is added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Layouts, view ids and strings are looked up by name through LocalResource.
        this.setContentView(LocalResource.getInstance().GetLayoutID("signup"));

        Button register = (Button) this.findViewById(LocalResource.getInstance().GetIDID("signup_register"));
        Button goback = (Button) this.findViewById(LocalResource.getInstance().GetIDID("signup_btnGoBack"));
        final CheckBox agreeBox = findViewById(LocalResource.getInstance().GetIDID("agreeBox"));


        // The in-layout loading view is the progress indicator for the plain email sign-up;
        // progress() looks it up again if it is null.
        progressDialog = (LoadingInfo) this.findViewById(LocalResource.getInstance().GetIDID("loadingInfo"));

        etUsername = (EditText) this.findViewById(LocalResource.getInstance().GetIDID("signup_username"));
        etEmailAddress = (EditText) this.findViewById(LocalResource.getInstance().GetIDID("signup_emailaddress"));
        etPassword = (EyeEditText) this.findViewById(LocalResource.getInstance().GetIDID("signup_password"));
        etPassword_Confirm = (EditText) this.findViewById(LocalResource.getInstance().GetIDID("signup_password_confirm"));

        imgLogoTrue = (ImageView) this.findViewById(LocalResource.getInstance().GetIDID("login_logo_true"));
        logTip = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("login_tips"));

        // Built here on the main thread, so the handler is bound to the main looper and its
        // handleMessage can safely change views and show dialogs.
        messageListener = new MessageListener(this);
        etPassword.setDrawableClick(new EyeEditText.IMyRightDrawableClick() {
            @Override
            public void rightDrawableClick() {
                // isHidden starts true, so the first tap shows the password as plain text and
                // swaps the right-hand icon; the next tap masks it again.
                if (isHidden) {//设置EditText的显示和隐藏
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPassword.setRightDrawable(getResources().getDrawable(R.drawable.biyan2));
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPassword.setRightDrawable(getResources().getDrawable(R.drawable.zhengyan2));
                }
                isHidden = !isHidden;
                etPassword.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = etPassword.getText();
                // Changing the transformation method can move the cursor, so the selection is put
                // back at the end of the text; only a Spannable can carry a selection, hence the
                // type check.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the previous error before checking again, so only the message from the
                // first failing check below is shown.
                logTip.setText("");
                username = etUsername.getText().toString().trim();
                emailAddress = etEmailAddress.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                password_confirm = etPassword_Confirm.getText().toString().trim();
                // The sign-up request carries an empty username; the email address is the account
                // name that goes into the result bundle and is used for the login that follows.
                username = "";
                // The checks run in a fixed order and stop at the first failure: empty email,
                // email format (checkEmail writes its own message), empty password, confirmation
                // mismatch, then the agreement box.
                if (emailAddress.equalsIgnoreCase("")) {
                    logTip.setText(getString(LocalResource.getInstance().GetStringID("signup_req_email").intValue()));
                    return;
                }
                if (checkEmail(emailAddress) == false) return;
                if (password.equalsIgnoreCase("")) {
                    logTip.setText(getString(LocalResource.getInstance().GetStringID("signup_req_password").intValue()));
                    return;
                }
                if (!password.equalsIgnoreCase(password_confirm)) {
                    logTip.setText(getString(LocalResource.getInstance().GetStringID("signup_req_confirmpass").intValue()));
                    return;
                }
                if (!agreeBox.isChecked()) {
                    logTip.setText(getString(LocalResource.getInstance().GetStringID("needAgree").intValue()));
                    return;
                }
                // Shows the loading view before the network call; MessageListener hides it again
                // through DestoryProgressBar, whatever the result.
                progress("Sign up", 0, "signing up for " + emailAddress);
                // The sign-up is a blocking network call, so it runs on a new thread and reports
                // back only through messageListener.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The device id and a SHA digest derived from it are sent with the sign-up
                        // as DeviceID and SecurityKey fields; an empty id sends an empty device
                        // string.
                        final String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        String DevStr = "";
                        if (!android_id.equals("")) {
                            // Date.getMonth is zero-based, so month runs from 1 for January to 12
                            // for December and sets where SecretKey is spliced into the id before
                            // hashing.
                            int month = Calendar.getInstance().getTime().getMonth() + 1;

                            // Example: in March month is 3, so a 16-character id
                            // "0123456789abcdef" becomes "012" + SecretKey + "3456789abcdef"
                            // before SHA; if the id is no longer than month, the id alone is
                            // hashed and no key is inserted.
                            String scretKey = StringUtil.EncrptyBySHA(android_id.length() > month ?
                                    android_id.substring(0, month) + SecretKey
                                            + android_id.substring(month) : android_id);
                            // Both values are URL-encoded because they are joined with & and =
                            // into one query-style string; UTF-8 is a standard charset in Java, so
                            // the checked exception only satisfies the compiler.
                            try {
                                DevStr = "DeviceID=" + URLEncoder.encode(android_id, "utf-8")
                                        + "&"
                                        + "SecurityKey=" + URLEncoder.encode(scretKey, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // Blocking call; funcResult.Description holds the server's text, which
                        // becomes the failure dialog's message.
                        FuncResult funcResult = ApplicationBase.getInstance().apiUtil.Signup(
                                username, emailAddress, password, DevStr);
                        Message msg = new Message();
                        // Resets the main screen's tab positions, so a later MainTab launch opens
                        // on the first tab.
                        CommonParams.setTab_bottom_pos = 0;
                        CommonParams.mTabsNowPosition = 0;
                        Bundle bundle = new Bundle();
                        // The email goes under "username" because the success branch logs in with
                        // it; the password travels in the same bundle.
                        bundle.putString("username", emailAddress);
                        bundle.putString("password", password);
                        bundle.putString("descr", funcResult.Description);

                        // what 0 makes the handler show the success dialog and then log in; what 2
                        // shows the server's description in a plain dialog.
                        if (funcResult.Result == true) {
                            bundle.putInt("needconfirm", 0);
                            msg.what = 0;
                        } else {
                            msg.what = 2;
                            msg.obj = funcResult.Description;
                        }
                        msg.setData(bundle);
                        messageListener.sendMessage(msg);
                    }
                }).start();
            }
        });
        // Saves the typed values into the static fields before leaving, so they come back if the
        // sign-up screen is opened again; Login is started with from = "R" and this screen closes.
        goback.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                username = etUsername.getText().toString().trim();
                emailAddress = etEmailAddress.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                password_confirm = etPassword_Confirm.getText().toString().trim();
                Intent intent = MobileActivityBase.GetDestActiIntent("Login");
                intent.putExtra("from", "R");
                startActivity(intent);
                finish();
            }
        });
        // Checks the email as soon as the field loses focus, so a bad address is flagged before
        // Register is pressed; the result is only shown, not kept.
        etEmailAddress.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    String emailText = etEmailAddress.getText().toString().trim();
                      checkEmail(emailText);
                }
            }
        });
        // These three handlers serve the automatic login after a successful sign-up in
        // MessageListener case 0: logonerror for empty credentials, logonfailed with the server's
        // message in msg.obj, and logonok for success. Each first hides the progress.
        logonerror = new CustomHander() {
            public void UIMessage(Message msg) {
                DestoryProgressBar();
                logTip.setText("Please enter username and password.");
                return;
            }
        };
        logonfailed = new CustomHander() {
            public void UIMessage(Message msg) {
                DestoryProgressBar();
                logTip.setText(msg.obj.toString());
                return;
            }
        };
        // Customer info is fetched on its own thread, so the main tabs open without waiting for
        // it; SINGLE_TOP reuses a MainTab that is already on top instead of stacking a second one.
        logonok = new CustomHander() {
            public void UIMessage(Message msg) {
                DestoryProgressBar();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationBase.getInstance().apiUtil.GetCustomerInfo();
                    }
                }).start();
                Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                CommonParams.setTab_bottom_pos = 0;
                CommonParams.mTabsNowPosition = 0;
                CommonParams.refresh = true;
                startActivity(intent);
                return;
            }
        };
        TextView whySignup = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("why_signup"));
        whySignup.setTextColor(Color.rgb(0x2A, 0x73, 0xBE));
        whySignup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(ApplicationBase.getInstance().getApplicationContext(),
                        MobileActivityBase.GetFullActivityName("WhySignupByWebInterface"));
                startActivity(intent);
            }
        });
        TextView goTutorial = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("go_tutorial"));
        goTutorial.setTextColor(Color.rgb(0x2A, 0x73, 0xBE));
        goTutorial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClass(SignupBase.this, WatchTutorialByWebview.class));
            }
        });
        // Two different views open the same tutorial web view activity.
        findViewById(LocalResource.getInstance().GetIDID("login_watchTutorial")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClass(SignupBase.this, WatchTutorialByWebview.class));
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("login_aboutCftp")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = MobileActivityBase.GetDestActiIntent("AboutUs");
                startActivity(intent);
            }
        });

        // toViewCameras ignores its View argument, so passing null is fine.
        findViewById(LocalResource.getInstance().GetIDID("login_publiccams")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toViewCameras(null);
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("aboutus_copyright")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example"));
                startActivity(site);
            }
        });
        findViewById(LocalResource.getInstance().GetIDID("goAgreement")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms page address is the server base URL followed by the API_terms string
                // resource; NEW_TASK lets the viewing app open it in its own task.
                String host = ApplicationBase.getInstance().GetUrlBase();
                host = host + getString(LocalResource.getInstance().GetStringID("API_terms"));
                Uri uri = Uri.parse(host);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        LinearLayout google_outer = findViewById(LocalResource.getInstance().GetIDID("login_google_outer"));
        google_outer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // authSource is set first because the later sign-in calls, including a confirmed
                // retry from doAction, read it to know which provider issued the token.
                authSource = APISSOSignIn.SupplyType.Google;
                CredentialManagerCenter credentialManagerCenter = new CredentialManagerCenter(SignupBase.this);
                // 创建ProgressDialog对象
                final ProgressDialog progressDialog = new ProgressDialog(SignupBase.this,
                        R.style.TransparentProgressDialog);

                // 设置进度条风格，风格为圆形，旋转的
                progressDialog.setMessage("");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                // 设置ProgressDialog 的进度条是否不明确

                progressDialog.setIndeterminate(true);

                // 设置ProgressDialog 是否可以按退回键取消
                progressDialog.setCancelable(false);

                // The spinner cannot be cancelled with Back and sits at the bottom of the screen;
                // it stays until hideProgressMessage dismisses it. getWindow may return null, so
                // the gravity change is guarded.
                Window dialogWindow = progressDialog.getWindow();
                if (dialogWindow != null) {
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.gravity = Gravity.BOTTOM; // 显示在底部
                    dialogWindow.setAttributes(lp);
                }

                // 让ProgressDialog显示
                progressDialog.show();

                // The two callbacks that touch views post their work through runOnUiThread;
                // trySignIn hands the token to trySignInWithResponseInfo, which starts its own
                // threads.
                credentialManagerCenter.setSignInCallBack(new CredentialManagerCenter.SignInCallBack() {
                    @Override
                    public void trySignIn(String message, String credential, String email) {
                        trySignInWithResponseInfo(message, credential, email);
                    }

                    @Override
                    public void hideProgressMessage() {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                DestoryProgressBar();
                                try {
                                    // Any exception from dismiss is printed and ignored, so hiding
                                    // the spinner cannot break the callback.
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }

                    @Override
                    public void showAlert(String message, boolean isGoogleAccountNotIn, boolean isUserCanceled, boolean isUserDisabled) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                // If no Google account is on the device but Play services is
                                // available, Google's own sign-up starts; its result returns in
                                // onActivityResult under signInGoogle_continue, which repeats this
                                // click. A user cancel shows nothing; any other failure shows the
                                // help dialog, with a fixed message when the credential feature is
                                // disabled.
                                if (isGoogleAccountNotIn && Utils.isGooglePlayServicesAvailable(SignupBase.this)
                                        && !Utils.isGoogleAccountLoggedIn(isGoogleAccountNotIn, SignupBase.this)) {
                                    CredentialManagerCenter.startGoogleSignUp(SignupBase.this,
                                            LoginBase.signInGoogle_continue);
                                } else if (!isUserCanceled) {
                                    showSignInViaThirdTips("Continue to CameraFTP", isUserDisabled ? getString(R.string.userDisabledCredentialFeature) : message);
                                }
                            }
                        });
                    }
                });
                // Starts the credential request; the outcome arrives only through the callbacks
                // registered above, so they must be set before this call.
                credentialManagerCenter.signInViaGoogle(CredentialManagerCenter.ApiSet.CameraFTP, true);

            }
        });

        LinearLayout apple_ouer = findViewById(LocalResource.getInstance().GetIDID("login_apple_outer"));
        // Counts the third-party buttons shown. Apple sign-in is offered only on Android 7.0 (API
        // 24) and later; below that its button is hidden and the count drops to 1. The
        // other-sign-in section is hidden only if the count reaches 0.
        int thirdPartyCount = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apple_ouer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authSource = APISSOSignIn.SupplyType.Apple;
                    Intent intent = ApplicationBase.GetDestActiIntent("AuthViaThirdOrg");
                    // The Apple page returns idToken and email extras, which onActivityResult
                    // handles under signInApple_continue.
                    startActivityForResult(intent, LoginBase.signInApple_continue);
                }
            });
        } else {
            apple_ouer.setVisibility(View.GONE);
            thirdPartyCount--;
        }
        findViewById(LocalResource.getInstance().GetIDID("login_other_signin"))
                .setVisibility(thirdPartyCount > 0 ? View.VISIBLE : View.GONE);
        // Same steps as Go Back: save the typed fields, open Login with from = "R" and close this
        // screen.
        findViewById(LocalResource.getInstance().GetIDID("login_alreadyAccount")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = etUsername.getText().toString().trim();
                emailAddress = etEmailAddress.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                password_confirm = etPassword_Confirm.getText().toString().trim();
                Intent intent = MobileActivityBase.GetDestActiIntent("Login");
                intent.putExtra("from", "R");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Static, so the typed values outlive this activity instance; onPause and the navigation
     * handlers write them and onResume puts them back into the fields.
     */
    static String username = "";
    static String password = "";
    static String emailAddress = "";
    static String password_confirm = "";
    private TextView logTip = null;
    EditText etUsername = null;
    EditText etEmailAddress = null;
    EyeEditText etPassword = null;
    EditText etPassword_Confirm = null;
    private MessageListener messageListener = null;
    private ImageView imgLogoTrue;

    /**
     * Layout click handler with the same steps as the Go Back button.
     */
    public void toLogin(View v) {
        username = etUsername.getText().toString().trim();
        emailAddress = etEmailAddress.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        password_confirm = etPassword_Confirm.getText().toString().trim();
        Intent intent = MobileActivityBase.GetDestActiIntent("Login");
        intent.putExtra("from", "R");
        startActivity(intent);
        finish();
    }

    public void IntroductionClicked(View v) {
        Intent intent = MobileActivityBase.GetDestActiIntent("Introduction");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the saved values back into the input fields each time the screen returns to the
        // foreground.
        if(etUsername==null||etUsername.getText().toString().trim().endsWith("")){
            etUsername.setText(username);
        }
        if(etEmailAddress==null||etEmailAddress.getText().toString().trim().endsWith("")){
            etEmailAddress.setText(emailAddress);
        }
        if(etPassword==null||etPassword.getText().toString().trim().endsWith("")){
            etPassword.setText(password);
        }
        if(etPassword_Confirm==null||etPassword_Confirm.getText().toString().trim().endsWith("")){
            etPassword_Confirm.setText(password_confirm);
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            getIntent().getExtras().remove("from");
        }
        // A launch with from = "contentView" sets CommonParams.frompublishComments and removes the
        // extra.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("from") != null) {
            if (getIntent().getExtras().getString("from").equalsIgnoreCase("contentView")) {
                CommonParams.frompublishComments = true;
                getIntent().getExtras().remove("from");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the current input so onResume can restore it after another activity has been on
        // top or the activity is recreated; the username field is not saved here.
        emailAddress = etEmailAddress.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        password_confirm = etPassword_Confirm.getText().toString().trim();
    }


    /**
     * Opens the main tabs with mTabsNowPosition 2 and no refresh, and sets fromloginviecameras;
     * the View argument is not read, so code can call this with null.
     */
    public void toViewCameras(View v) {
        Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        CommonParams.setTab_bottom_pos = 0;
        CommonParams.mTabsNowPosition = 2;
        CommonParams.refresh = false;
        CommonParams.fromloginviecameras = true;
        startActivity(intent);
    }

    /**
     * Like toViewCameras, but selects bottom tab 3 and sets refresh; mTabsNowPosition keeps its
     * current value.
     */
    public void toViewSuppordCameras(View v) {
        Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        CommonParams.setTab_bottom_pos = 3;
        CommonParams.refresh = true;
        CommonParams.fromloginviecameras = true;
        startActivity(intent);
    }

    /**
     * Returns the result of StringUtil.CheckEmail; on failure it writes the invalid-email message
     * into logTip itself, so callers only need to stop.
     */
    private boolean checkEmail(String emailAddress) {
        if (!StringUtil.CheckEmail(emailAddress)) {
            logTip.setText(LocalResource.getInstance().GetStringID("signup_emailinvalid").intValue());
            return false;
        }
        return true;
    }

    LoadingInfo progressDialog;

    /**
     * Looks up the loading view if it is not set yet, then shows it with the given message.
     */
    public void progress(String title, int icon, String message) {
        if (progressDialog == null)
            progressDialog = (LoadingInfo) this.findViewById(LocalResource.getInstance().GetIDID("loadingInfo"));
        progressDialog.updateText(message);
        progressDialog.show();
    }

    /**
     * Hides the in-layout loading view unless the activity is finishing, then always calls the
     * inherited DestroyProgressBar, so one call serves after both progress() and ShowProgressBar.
     */
    public void DestoryProgressBar() {
        if ((progressDialog != null) && (!SignupBase.this.isFinishing())) {
            progressDialog.hide();

        }
        super.DestroyProgressBar();
    }

    /**
     * Set in onCreate and used from worker threads in MessageListener case 0.
     */
    Handler logonerror;
    Handler logonfailed;
    Handler logonok;

    /**
     * Static nested class holding only a WeakReference, so queued messages do not keep a closed
     * activity alive. Message codes: 0 sign-up succeeded, 1 confirmation needed, 2 sign-up failed,
     * 3 direct login, 4 third-party error, 5 third-party account needs confirmation, 6 third-party
     * login done.
     */
    private static class MessageListener extends Handler {
        WeakReference<SignupBase> outerClass;

        public MessageListener(SignupBase outerClass) {
            this.outerClass = new WeakReference<>(outerClass);
        }

        public void handleMessage(final Message msg) {
            // warning is the label of the single button on each dialog; username and password are
            // read from the bundle for every message, so they are null when the sender put no such
            // data.
            String warning = LocalResource.getInstance().GetString("signup_result_button");
            String descr = "";
            Bundle bundle;
            final String username, password;
            bundle = msg.getData();
            username = bundle.getString("username");
            password = bundle.getString("password");
            final SignupBase activity = outerClass.get();
            switch (msg.what) {
                case 0:
                    activity.DestoryProgressBar();
                    descr = LocalResource.getInstance().GetString("signup_result_succ");
                    // The success dialog stays until its button is pressed; only then are the
                    // credentials saved and the automatic login started.
                    new android.app.AlertDialog.Builder(activity)
                            .setMessage(descr)
                            .setPositiveButton(warning, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    SharedPreferences sh = activity.getSharedPreferences(
                                            "CameraFTPViewer", 0);
                                    SharedPreferences.Editor editor = sh
                                            .edit();
                                    // Saves the new email and password as the remembered login
                                    // with an empty session id; commit writes synchronously before
                                    // the login thread starts.
                                    editor.putString("isChecked", "yes");
                                    editor.putString("USERNAME", username);
                                    editor.putString("PASSWORD", password);
                                    editor.putString("sesid", "");
                                    editor.commit();
                                    CommonParams.setTab_bottom_pos = 0;
                                    final String accountInfo = LocalResource.getInstance().GetString("account_logInfo");
                                    activity.progress("Sign in", Color.parseColor("#ffffff"),
                                            accountInfo);
                                    // Logs in on a worker thread: empty credentials go to
                                    // logonerror, a failed login goes to logonfailed with the
                                    // server text, and success loads settings and category lists
                                    // before logonok opens the main tabs.
                                    new Thread() {
                                        public void run() {
                                            if (username.equalsIgnoreCase("")) {
                                                activity.logonerror.sendEmptyMessage(1);
                                                return;
                                            } else if (password.equalsIgnoreCase("")) {
                                                activity.logonerror.sendEmptyMessage(1);
                                                return;
                                            }
                                            ApplicationBase application = ApplicationBase.getInstance();
                                            FuncResult funcResult = application.apiUtil.Login(
                                                    username, password, activity);
                                            if (funcResult.Result == false) {
                                                Log.d("login", "failed");
                                                Message msg = new Message();
                                                msg.obj = funcResult.Description;
                                                activity.logonfailed.sendMessage(msg);
                                                return;
                                            }
                                            Log.d("login", "success");
                                            application.apiUtil.getCftpSetingsFromServer();
                                            ApplicationBase.getInstance().apiUtil.getPCategoryListList();
                                            // GCMSupported is recorded only when
                                            // ServerUtilities.checkDevice returns true.
                                            if (ServerUtilities.checkDevice()) {
                                                SharedPreferences sharedPreferences = activity.getSharedPreferences(
                                                        "CameraFTPViewer", 0);
                                                SharedPreferences.Editor editorG = sharedPreferences
                                                        .edit();
                                                editorG.putString("GCMSupported", "yes");
                                                editorG.commit();
                                            }
                                            activity.logonok.sendEmptyMessage(1);
                                        }
                                    }.start();

                                }
                            })
                            .show();
                    break;
                // After the user taps the button, opens Login and closes the sign-up screen.
                case 1:
                    //requires confirm
                    activity.DestoryProgressBar();
                    descr = LocalResource.getInstance().GetString("signup_result_needconfirm");
                    new android.app.AlertDialog.Builder(activity)
                            .setMessage(descr)
                            .setPositiveButton(warning, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = MobileActivityBase.GetDestActiIntent("Login");
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            })
                            .show();
                    break;
                // Shows the server's description from the bundle; the button only closes the
                // dialog, so the user can correct the form and try again.
                case 2:
                    activity.DestoryProgressBar();
                    descr = bundle.getString("descr");
                    new android.app.AlertDialog.Builder(activity)
                            .setMessage(descr)
                            .setPositiveButton(warning, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                    break;
                // Logs in with the bundle credentials on a worker thread; on success it stores the
                // username with an empty password and isChecked "false", then opens the main tabs,
                // otherwise it opens Login; the screen closes either way.
                case 3:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApplicationBase application = ApplicationBase.getInstance();
                            FuncResult funcResult = application.apiUtil.Login(
                                    username, password, activity);
                            if (funcResult.Result) {
                                application.apiUtil.getPCategoryListList();

                                SharedPreferences sharedPreferences = activity.getSharedPreferences(
                                        "CameraFTPViewer", 0);
                                SharedPreferences.Editor visitingState = sharedPreferences
                                        .edit();
                                visitingState.putString("isChecked", "false");
                                visitingState.putString("USERNAME", username);
                                visitingState.putString("PASSWORD", "");
                                visitingState.commit();

                                CommonParams.setTab_bottom_pos = 0;
                                Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
                                activity.startActivity(intent);
                                activity.finish();
                            } else {
                                Intent intentA = MobileActivityBase.GetDestActiIntent("Login");
                                activity.startActivity(intentA);
                                activity.finish();
                            }

                        }
                    }).start();
                    break;
                // A third-party failure other than confirmation-needed: msg.obj holds the server
                // description that showTips displays.
                case 4:
                    activity.DestoryProgressBar();
                    activity.showTips("Continue to CameraFTP", msg.obj.toString());
                    break;
                // The server asked to confirm a new third-party account: shows the confirmation
                // fragment with the email saved by trySignInWithResponseInfo, and the answer
                // returns through doAction. show is wrapped because showing a fragment after the
                // activity's state is saved throws IllegalStateException.
                case 5:
                    activity.DestoryProgressBar();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.DestoryProgressBar();

                            ConfirmThirdSignupDialogFragment confirmDialog = new ConfirmThirdSignupDialogFragment();
                            Bundle creActionBundle = new Bundle();
                            creActionBundle.putString("userInfo", confirmEmail);
                            confirmDialog.setArguments(creActionBundle);
                            try {
                                confirmDialog.show(activity.getSupportFragmentManager(), "ConfirmThirdSignupDialogFragment");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
                // Third-party sign-in done: sets ISLOGIN to "1" in SystemSettings and opens the
                // main tabs on the first tab with refresh set.
                case 6:
                    activity.DestoryProgressBar();
                    SystemSettings systems = new SystemSettings(activity.getApplicationContext());
                    systems.UpdateKey("ISLOGIN", "1", 0L);
                    Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    CommonParams.setTab_bottom_pos = 0;
                    CommonParams.mTabsNowPosition = 0;
                    CommonParams.refresh = true;
                    activity.startActivity(intent);

                    break;
                default:
                    break;

            }
        }
    }

    public void playTutorial(View v) {
        startActivity(new Intent().setClass(this, WatchTutorialByWebview.class));
    }

    private boolean isHidden = true;

    /**
     * Shows the logon progress on the main thread, then calls the third-party sign-in on a new
     * thread. isConfirm false is the first attempt; true is the retry after the user accepts the
     * new-account dialog. The result returns as message 5 (status "3"), 4 (any other failure) or 6
     * (success).
     */
    private void TryLogonThirdPart(APISSOSignIn.SupplyType provider, final String token, final APISSOSignIn.ClientName appName, final boolean isConfirm) {
        runOnUiThread(new Runnable() {
            public void run() {
                String msg = getString(LocalResource.getInstance().GetStringID("login_logon_tip")
                        .intValue());


                SignupBase.this.ShowProgressBar("Logon", LocalResource.getInstance().GetDrawableID("icon")
                        .intValue(), msg);


            }
        });
        final APISSOSignIn.SupplyType suppily = provider;
        Thread connThread = new Thread(new Runnable() {
            public void run() {
                FuncResult funcResult = ApplicationBase.getInstance().apiUtil.signInWithThirdPart(suppily, token, appName, isConfirm);
                if (funcResult.Result == false) {
                    // Status "3" is the one failure that leads to the confirmation dialog instead
                    // of an error tip; both failure paths also log the description to file.
                    if (funcResult.status != null && funcResult.status.equalsIgnoreCase("3")) {
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = funcResult.Description;
                        messageListener.sendMessage(msg);
                        XLog.logINFOToFile("Sign in Third", funcResult.Description);
                        return;
                    }
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = funcResult.Description;
                    messageListener.sendMessage(msg);
                    XLog.logINFOToFile("Sign in Third", funcResult.Description);
                } else {
                    // On success the real-time session starts and server settings, lists and
                    // customer info are loaded before message 6 is posted, so the main tabs open
                    // with this data already fetched.
                    XLog.logINFOToFile("Sign in Third", "---OK---");
                    AppBase.signalRSession.initSignalRSession();
                    Log.d("login", "success");
                    ApplicationBase.getInstance().apiUtil.getCftpSetingsFromServer();
                    ApplicationBase.getInstance().apiUtil.getPSDList();
                    ApplicationBase.getInstance().apiUtil.getPCategoryListList();
                    if (ServerUtilities.checkDevice()) {
                        SharedPreferences sh = getSharedPreferences(
                                "CameraFTPViewer", 0);
                        SharedPreferences.Editor editor = sh.edit();
                        editor.putString("GCMSupported", "yes");
                        editor.commit();
                    }
                    ApplicationBase.getInstance().apiUtil.GetCustomerInfo();
                    Message msg = new Message();
                    msg.what = 6;
                    msg.arg1 = 1;
                    // obj carries the signed-in customer's username and password joined by a pipe.
                    msg.obj = ApplicationBase.getInstance().Customer.Username + "|" + ApplicationBase.getInstance().Customer.Password;
                    messageListener.sendMessage(msg);
                }
            }
        });
        connThread.start();
        // The thread is added to the inherited threadContainer.
        threadContainer.add(connThread);
    }

    /**
     * Builds the help dialog for a failed Google sign-in. A message containing "temporarily
     * blocked" or "many canceled" adds a Settings button that opens the Google Play services app
     * details and switches the second paragraph's text. The message passes through
     * extractSubstring before it is shown.
     */
    private void showSignInViaThirdTips(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        boolean showSetting = false;
        if (!TextUtils.isEmpty(message)) {
            if (message.contains("temporarily blocked") || message.contains("many canceled")) {
                builder.setNeutralButton("Settings", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:com.google.android.gms");
                        intent.setData(uri);
                        startActivity(intent);

                    }
                });
                showSetting = true;
            }
        }
        message = extractSubstring(message);
        final View v = LayoutInflater.from(this).inflate(R.layout.signinthirderror, null);
        builder.setView(v);

        ((TextView) v.findViewById(R.id.content1)).setText(R.string.signIn_third_issue_content1);
        ((TextView) v.findViewById(R.id.contentMSG)).setText(message);
        if (showSetting)
            ((TextView) v.findViewById(R.id.content2)).setText(R.string.signIn_third_issue_content2_1);
        else
            ((TextView) v.findViewById(R.id.content2)).setText(R.string.signIn_third_issue_content2);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // "Log in" clears the saved username and password and opens Login with from = "L"; this
        // screen is not finished.
        builder.setNegativeButton("Log in", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                username = "";
                password = "";
                Intent intent = MobileActivityBase.GetDestActiIntent("Login");
                intent.putExtra("from", "L");
                startActivity(intent);
            }
        });
        final AlertDialog alertDialog = builder.create();
        // The button views exist only once the dialog is shown, so all-caps is turned off in
        // onShow; the neutral call is guarded because that button is set up only in the blocked
        // case.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                try {
                    alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Email from the last third-party credential, kept for the confirmation dialog in message 5.
     */
    private static String confirmEmail = "";

    /**
     * This screen has no playback or delete actions, so these interface methods do nothing.
     */
    @Override
    public void continueRTCPlay() {
    }

    @Override
    public void deleteEmptyAction(String session, String cameraId, String url, String ck) {

    }

    /**
     * Token from the last third-party credential, kept so doAction can send it again with
     * confirmation.
     */
    private static String idTokenStr = "";

    /**
     * Acts only on confirmCreate: after showing progress, sends the stored idTokenStr again with
     * isConfirm true for the provider in authSource. trySignInWithResponseInfo must have run first
     * to fill idTokenStr.
     */
    @Override
    public void doAction(MenuActionTypes action, int position, String data) {
        if (MenuActionTypes.confirmCreate == action) {
            runOnUiThread(new Runnable() {
                public void run() {
                    SignupBase.this.ShowProgressBar("Logon...");
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // TryLogonThirdPart starts its own worker thread, so this outer thread only
                    // hands off the call.
                    TryLogonThirdPart(authSource, idTokenStr, APISSOSignIn.ClientName.viewer, true);
                }
            }).start();
        }
    }

    /**
     * Entry point for both Google and Apple tokens: stores the email and token for a possible
     * confirmation step, shows message as progress text and starts the first, unconfirmed sign-in
     * attempt.
     */
    private void trySignInWithResponseInfo(String message, String credential, String email) {
        confirmEmail = email;
        idTokenStr = credential;
        runOnUiThread(new Runnable() {
            public void run() {
                SignupBase.this.ShowProgressBar(message);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                TryLogonThirdPart(authSource, credential, APISSOSignIn.ClientName.viewer, false);
            }
        }).start();
    }

    /**
     * Key text spliced into the device id before hashing in the sign-up request.
     */
    static String SecretKey = "SECRET_KEY_PLACEHOLDER";


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When Google's own sign-up returns a valid, unexpired account, the Google button is
        // clicked again in code so the credential flow restarts with that account; a failed result
        // only prints the exception.
        if (requestCode == LoginBase.signInGoogle_continue) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null && !account.isExpired()) {
                    LinearLayout google_outer = findViewById(LocalResource.getInstance().GetIDID("login_google_outer"));
                    google_outer.performClick();
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
        // The Apple page's result is used only with RESULT_OK and a non-null idToken; the email
        // may be null.
        if (requestCode == LoginBase.signInApple_continue) {
            if (resultCode == RESULT_OK) {
                String idToken = data.getStringExtra("idToken");
                String email = data.getStringExtra("email");
                if (idToken != null) {
                    trySignInWithResponseInfo("Logon...", idToken, email);
                }
            }
        }

    }
}
