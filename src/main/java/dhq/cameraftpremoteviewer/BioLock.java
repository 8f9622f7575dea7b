/*
 * Locks the screen behind a biometric prompt and routes the user onward by outcome. onCreate shows
 * a full-screen layout and starts authentication at once. The authenticator then reports each
 * event back through doAction, which lowers a retry counter, shows dialogs or toasts, or leaves
 * the screen. Success and error code "11" pick the next screen from the "fromto" intent extra.
 * Exhausted retries and the password buttons go through quitAndRelogon to the login screen. The
 * back key is swallowed, so leaving the lock always takes one of these paths.
 */
package dhq.cameraftpremoteviewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.cameraftp.viewer.SecureParamsBase;
import dhq.common.util.LocalResource;
import dhq.common.util.bioauth.BioAuthenticationX;

public class BioLock extends AutoLogonProcess implements BioAuthenticationX.BioAuthCallback {
    BioAuthenticationX bioAuthentication;
    private TextView canTryTimesTxt;
    /**
     * Remaining attempts shown to the user. It starts at 5 and is lowered by refreshRetryTimes,
     * never below 0.
     */
    private int retryTimes = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView below, or the framework
        // throws. Together with the fullscreen flag, this hides both the title and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LocalResource.getInstance().GetLayoutID("biolock"));
        canTryTimesTxt = (TextView) findViewById(R.id.cantryTimes);
        bioAuthentication = new BioAuthenticationX(BioLock.this);
        // Supplies the prompt title, subtitle and negative button text once, before the first
        // startBioAuthentication call on the next line.
        bioAuthentication.setupAuthentication(getResources().getString(R.string.biometric_dialog_title),
                getResources().getString(R.string.bio_auth), "Cancel");
        // The View argument is unused, so null is accepted here.
        startAuthentication(null);
    }

    public void startAuthentication(View view) {
        bioAuthentication.startBioAuthentication();
    }

    private void showMsgDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(BioLock
                .this);
        builder.setIcon(R.drawable.ic_launcher_70_70);
        builder.setTitle("Debug Info");
        builder.setMessage(msg);
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void showQuitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(BioLock.this);
        builder.setIcon(R.drawable.ic_launcher_70_70);
        builder.setTitle(R.string.bio_unableTitle);
        builder.setMessage(R.string.bio_notEnrolled);
        builder.setNegativeButton("Cancel", null);
        builder.setNeutralButton("Logon by Password",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitAndRelogon();
                    }
                });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so the lock cannot be dismissed without authenticating or taking
        // the password route.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    // Event response
    public void showIssueDialog(View view) {
        showQuitDialog();
    }

    public void cancelAndRelogon(View view) {
        quitAndRelogon();
    }

    public void authenAgain(View view) {
        bioAuthentication.startBioAuthentication();
    }

    /**
     * Clicks the two icon views in code, which runs whatever listeners they have, before
     * restarting the prompt.
     */
    public void authenAgain2(View view) {
        findViewById(R.id.iconleft).performClick();
        findViewById(R.id.iconright).performClick();

        bioAuthentication.startBioAuthentication();
    }

    /**
     * Called on each failure and each error. Example: from 5, the first call gives 4 and shows the
     * formatted bio_trytimes_left text. Because any value after a call is below 5, the text is red
     * from the first call on. The clamp holds the count at 0 once it is exhausted.
     */
    private void refreshRetryTimes(){
        retryTimes--;

        if(retryTimes < 0)
            retryTimes = 0;

        String info = String.format(getResources().getString(R.string.bio_trytimes_left),
                retryTimes);
        canTryTimesTxt.setText(info);

        if(retryTimes < 5)
            canTryTimesTxt.setTextColor(Color.rgb(0xFF, 00, 00));
    }

    /**
     * Sets the shared LoginShowPartly flag and tags the intent with from=locker before starting
     * the login screen. It then finishes this activity so it does not stay under the login screen.
     */
    private void quitAndRelogon(){
        Intent lgonIntent = MobileActivityBase.GetDestActiIntent("Login");
        SecureParamsBase.LoginShowPartly = true;
        lgonIntent.putExtra("from", "locker");
        startActivity(lgonIntent);
        finish();
    }

    @Override
    public void doAction(BioAuthenticationX.ProcessAction action, String... obj) {
        switch (action){
            case showMsgDialog:
                showMsgDialog(obj[0]);
                break;
            case refreshRetryTimes:
                refreshRetryTimes();
                break;
            case timesExhaustAction:
                quitAndRelogon();
                break;
            case errorAction :
                // Every error first costs one retry. Code "11" leaves the lock: MainTab opens that
                // screen without finishing this one, autologon goes back to login, and any other
                // or missing fromto just finishes. Codes "7" and "10" only toast the bio_overtimes
                // or bio_canceledbyuser string when obj[1] is non-empty. Other codes reach the
                // break and show nothing more.
                refreshRetryTimes();

                // show error msg
                // bio not enrolled
                if(obj != null && obj[0] != null && obj[0].equalsIgnoreCase("11")){
                    String fromto = getIntent().getStringExtra("fromto");
                    if(fromto != null && fromto.equalsIgnoreCase("MainTab")){
                        Intent intent1 = MobileActivityBase.GetDestActiIntent(fromto);
                        startActivity(intent1);
                        return;
                    }
                    else if(fromto != null && fromto.equalsIgnoreCase("autologon")){
                        quitAndRelogon();
                        return;
                    }else{
                        finish();
                    }

                    return;
                }else if(obj != null && obj[0] != null && obj[0].equalsIgnoreCase("7")){
                    if(!obj[1].equalsIgnoreCase(""))
                        showToastInCenter(LocalResource.getInstance().
                                GetString("bio_overtimes"));
                    return;
                }else if(obj != null && obj[0] != null && obj[0].equalsIgnoreCase("10")){
                    if(!obj[1].equalsIgnoreCase(""))
                        showToastInCenter(LocalResource.getInstance().
                                GetString("bio_canceledbyuser"));
                    return;
                }

                break;
            case failedAction:
                refreshRetryTimes();
                break;
            case showToastIncenter:
                showToastInCenter(obj[0]);
                break;
            case successedAction :
                // On success, fromto decides the route. MainTab shows a centered toast and opens
                // that screen, keeping this activity. autologon shows a bottom toast and runs the
                // inherited splashRunnable on a new thread. Any other value finishes silently, and
                // a missing extra toasts and then finishes.
                String fromto = getIntent().getStringExtra("fromto");
                if(fromto != null){
                    if(fromto.equalsIgnoreCase("MainTab")){
                        showToastInCenter(getResources().getString(R.string.auth_success));
                        Intent intent1 = MobileActivityBase.GetDestActiIntent(fromto);
                        startActivity(intent1);
                    }else if(fromto.equalsIgnoreCase("autologon")){
                        showToastInBottom(getResources().getString(R.string.auth_success));
                        // continue next step
                        Thread mThread = new Thread(splashRunnable);
                        mThread.start();
                    }else{
                        finish();
                    }
                }else{
                    showToastInCenter(getResources().getString(R.string.auth_success));
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
