package dhq.cameraftpremoteviewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.common.api.APIUtil;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.twofa.SmsSecureActivityByWebInterface;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;

/**
 * Logs on with the saved credentials and opens the next screen: the introduction on the first
 * run, the main screen after a logon, the two-factor page when the server asks for it, and
 * Login otherwise.
 */
public class AutoLogonProcess extends ActivityBase {

    /**
     * The introduction is opened once per screen; coming back from it continues the logon even
     * when its start button was not pressed.
     */
    private boolean introductionOpened = false;

    /**
     * Runs on a worker thread (Splash, and the lock pages after an unlock with fromto=autologon).
     */
    protected Runnable splashRunnable = new Runnable() {
        public void run() {
            SharedPreferences sp = getSharedPreferences("CameraFTPViewer", 0);
            // Any value other than "no", including a missing one, counts as a first run. The flag
            // stops the introduction from opening twice.
            if (!"no".equals(sp.getString("isfirst", "")) && !introductionOpened) {
                introductionOpened = true;
                // This screen is kept so that returning from the introduction runs the logon
                // again.
                startOnUiThread(MobileActivityBase.GetDestActiIntent("Introduction"), false);
                return;
            }
            String username = sp.getString("USERNAME", "");
            String password = sp.getString("PASSWORD", "");
            // LoginBase stores an empty password when "remember me" is off, so such accounts land
            // on Login.
            if (username.equals("") || password.equals("")) {
                startOnUiThread(MobileActivityBase.GetDestActiIntent("Login"), true);
                return;
            }
            // This is a blocking network call, which is why it runs on the worker thread.
            FuncResult<Boolean> funcResult = ApplicationBase.getInstance().apiUtil.Login(
                    username, password, AutoLogonProcess.this);
            // Status "69" together with a successful result means the server wants two-factor
            // verification first.
            if (funcResult.Result && "69".equals(funcResult.status)) {
                SmsSecureActivityByWebInterface.fromTo = "splash";
                startOnUiThread(MobileActivityBase.GetDestActiIntent("SmsScureActivityByWeb"), true);
            } else if (funcResult.Result) {
                reHandleProgress();
            } else {
                Log.d("login", "failed");
                // The description is copied into a final local so the UI-thread runnable can read
                // it.
                final String description = funcResult.Description;
                runOnUiThread(new Runnable() {
                    public void run() {
                        showToastInBottom(description);
                    }
                });
                startOnUiThread(MobileActivityBase.GetDestActiIntent("Login"), true);
            }
        }
    };

    /**
     * Finishes a logon whose session is already stored (by APILogon, also after two-factor
     * verification): the after-logon calls, then the main screen. Runs on a worker thread.
     */
    protected void reHandleProgress() {
        // These are network calls, which is why this method must not run on the UI thread.
        afterLogon();
        runOnUiThread(new Runnable() {
            public void run() {
                DestroyProgressBar();
            }
        });
        Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
        // SINGLE_TOP reuses the main screen when it is already on top instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The main screen opens on its first bottom tab and first camera list, and reloads.
        CommonParams.setTab_bottom_pos = 0;
        CommonParams.mTabsNowPosition = 0;
        CommonParams.refresh = true;
        startOnUiThread(intent, true);
    }

    /**
     * The calls every logon makes once the server has given a session.
     */
    protected void afterLogon() {
        ApplicationBase application = ApplicationBase.getInstance();
        // The SignalR session is started before the server data is fetched.
        AppBase.signalRSession.initSignalRSession();
        Log.d("login", "success");
        application.apiUtil.getCftpSetingsFromServer();
        application.apiUtil.getPSDList();
        application.apiUtil.getPCategoryListList();
        // "GCMSupported" is only ever set to "yes" here and never cleared.
        if (ServerUtilities.checkDevice()) {
            SharedPreferences.Editor editor = getSharedPreferences("CameraFTPViewer", 0).edit();
            editor.putString("GCMSupported", "yes");
            editor.commit();
        }
        application.apiUtil.CameraGetCameraAccountBalanceForMobile(APIUtil.cameraType.video);
        application.apiUtil.GetCustomerInfo();
        SystemSettings systems = new SystemSettings(getApplicationContext());
        // ISLOGIN is set last, after all the after-logon calls have returned.
        systems.UpdateKey("ISLOGIN", "1", 0L);
    }

    /**
     * Activity starts and finish must happen on the UI thread. Passing false keeps this screen on
     * the back stack.
     */
    private void startOnUiThread(final Intent intent, final boolean finishThis) {
        runOnUiThread(new Runnable() {
            public void run() {
                startActivity(intent);
                if (finishThis) {
                    finish();
                }
            }
        });
    }
}
