/*
 * Signs the user in by reusing what AutoLogonProcess provides: TryLogon calls the same Login API
 * on a worker thread and, on success, hands off to the inherited reHandleProgress, which makes the
 * after-logon calls and opens the main screen. The "CameraFTPViewer" preferences written here
 * (USERNAME, PASSWORD, isChecked) are the ones the splash runnable reads for the next automatic
 * logon. When the server answers status "69", the verification page opens without finishing this
 * screen, and onResume later picks up the from=2fa return. Every view update made from a worker
 * thread goes through runOnUiThread.
 */
package dhq.cameraftpremoteviewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.cameraftp.viewer.SecureParamsBase;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.twofa.SmsSecureActivityByWebInterface;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

/**
 * Sign-in screen: account and password with "remember me", then the after-logon calls and the
 * main screen; a server that asks for two-factor verification gets the verification page
 * first, which comes back here with from=2fa.
 */
public class LoginBase extends AutoLogonProcess {

    /** Request codes of the Google and Apple sign-in pages (Signup reuses them). */
    public static final int signInGoogle_continue = 9001;
    public static final int signInApple_continue = 9002;

    /**
     * Bound in onCreate; the click handler reads them, and logTip is also written from runnables
     * posted by the logon thread.
     */
    EditText etUsername;
    EditText etPassword;
    CheckBox cbRememberMe;
    TextView logTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LocalResource.getInstance().GetLayoutID("login"));

        etUsername = (EditText) findViewById(LocalResource.getInstance().GetIDID("editTextUsername"));
        etPassword = (EditText) findViewById(LocalResource.getInstance().GetIDID("editTextPassword"));
        cbRememberMe = (CheckBox) findViewById(LocalResource.getInstance().GetIDID("checkBoxRememberMe"));
        logTip = (TextView) findViewById(LocalResource.getInstance().GetIDID("login_tips"));
        Button btnLogin = (Button) findViewById(LocalResource.getInstance().GetIDID("btnLogin"));

        SharedPreferences sp = getSharedPreferences("CameraFTPViewer", 0);
        // Only the stored value "yes" counts as remembered; TryLogon stores "false" otherwise. The
        // username is prefilled either way, but the password only when remembered.
        boolean remembered = "yes".equals(sp.getString("isChecked", ""));
        etUsername.setText(sp.getString("USERNAME", ""));
        if (remembered) {
            etPassword.setText(sp.getString("PASSWORD", ""));
        }
        cbRememberMe.setChecked(remembered);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logTip.setText("");
                String username = etUsername.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Input is trimmed first, so a field holding only spaces is rejected here and no
                // network call is made.
                if (username.equals("") || password.equals("")) {
                    logTip.setText("Please enter username and password.");
                    return;
                }
                TryLogon(username, password, cbRememberMe.isChecked());
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("login_forgetpassword")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The reset page opens in the system browser, at the API host plus the path held
                // in the string resource API_ForgetPassword.
                String url = ApplicationBase.getInstance().GetUrlBase()
                        + LocalResource.getInstance().GetString("API_ForgetPassword");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        findViewById(LocalResource.getInstance().GetIDID("login_NoAccount")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(MobileActivityBase.GetDestActiIntent("Signup"));
            }
        });
        findViewById(LocalResource.getInstance().GetIDID("login_Introduction")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(MobileActivityBase.GetDestActiIntent("Introduction"));
            }
        });
        findViewById(LocalResource.getInstance().GetIDID("login_publiccams")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the main screen with no logon, on top tab 2 with refresh off, flagged as
                // entered from the login screen.
                Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                CommonParams.setTab_bottom_pos = 0;
                CommonParams.mTabsNowPosition = 2;
                CommonParams.refresh = false;
                CommonParams.fromloginviecameras = true;
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String from = getIntent().getStringExtra("from");
        if ("contentView".equalsIgnoreCase(from)) {
            CommonParams.frompublishComments = true;
        }
        // Back from a passed two-factor verification: APILogon already stored the session.
        if ("2fa".equalsIgnoreCase(from)) {
            // The extra is cleared so that a later onResume with the same intent does not run the
            // after-logon steps a second time.
            getIntent().putExtra("from", "");
            ShowProgressBar("Logging in...");
            // reHandleProgress makes network calls, so it runs off the UI thread; it removes this
            // progress bar itself and starts MainTab.
            new Thread(new Runnable() {
                public void run() {
                    reHandleProgress();
                }
            }).start();
        }
    }

    private void TryLogon(final String username, final String password, final boolean remember) {
        ShowProgressBar(LocalResource.getInstance().GetString("login_logon_tip"));
        Thread connThread = new Thread(new Runnable() {
            public void run() {
                // Blocking call on the worker thread; it also receives this screen as its context.
                final FuncResult<Boolean> funcResult = ApplicationBase.getInstance().apiUtil.Login(
                        username, password, LoginBase.this);
                // On failure the server's description is shown and the saved preferences are left
                // as they were.
                if (!funcResult.Result) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DestroyProgressBar();
                            logTip.setText(funcResult.Description);
                        }
                    });
                    return;
                }
                SharedPreferences.Editor editor = getSharedPreferences("CameraFTPViewer", 0).edit();
                // Saved before the two-factor branch, so the credentials are stored even when
                // verification follows. With remember off the password is saved empty, which sends
                // the next splash run to Login.
                editor.putString("isChecked", remember ? "yes" : "false");
                editor.putString("USERNAME", username);
                editor.putString("PASSWORD", remember ? password : "");
                editor.commit();
                SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER_PWD", "true");
                SecureParamsBase.LoginShowPartly = false;
                // Here the progress bar is removed on the UI thread before the verification page
                // opens. This screen stays open so that page can return to it.
                if ("69".equals(funcResult.status)) {
                    SmsSecureActivityByWebInterface.fromTo = "login";
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DestroyProgressBar();
                            startActivity(MobileActivityBase.GetDestActiIntent("SmsScureActivityByWeb"));
                        }
                    });
                    return;
                }
                reHandleProgress();
            }
        });
        connThread.start();
        // Added to the base screen's threadContainer next to the other worker threads.
        threadContainer.add(connThread);
    }
}
