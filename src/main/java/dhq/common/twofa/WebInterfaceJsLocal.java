/*
 * Bridge object that page scripts call as Android. These calls run off the main thread, so UI work
 * is posted to the given Handler as numbered messages rather than done directly. The codes match
 * SmsSecureActivityByWebInterface's UIHandler: 1 and 2 show and hide the loading dialog, 3 shows
 * an alert, 5 reloads after a failure and 101 reloads on request. PassedTFactAuthentication
 * verifies the device and then navigates according to SmsSecureActivityByWebInterface.fromTo.
 */
package dhq.common.twofa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

@SuppressLint("JavascriptInterface")
public class WebInterfaceJsLocal {
    Activity mActivity;
    Handler handler;

    public WebInterfaceJsLocal(Activity mActivity, Handler handler) {
        this.mActivity = mActivity;
        this.handler = handler;
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void showToast(String content) {
        Toast.makeText(mActivity, content, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showVerifyDialog(boolean show, String message) {
        Message m = new Message();
        if (show) {
            m.what = 1;
        } else {
            m.what = 2;
        }
        handler.sendMessage(m);
    }

    @JavascriptInterface
    public void showAlertDialog(boolean show, String message) {
        Message m = new Message();
        if (show) {
            m.what = 3;
        } else {
            m.what = 4;
        }
        m.obj = message;
        handler.sendMessage(m);
    }

    @JavascriptInterface
    public void PassedTFactAuthentication(final String session) {
        // The check runs on a new thread so the page's call returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showVerifyDialog(true, "");
                FuncResult rt = ApplicationBase.getInstance().apiUtil.VerifyDevice("");
                // CanReLogon follows the verification result, true or false.
                ApplicationBase.CanReLogon = rt.Result;
                // On failure the loading dialog is hidden, an alert with the result's description
                // is requested, and code 5 asks the activity to reload the page.
                if (!rt.Result) {
                    showVerifyDialog(false, "");
                    showAlertDialog(true, rt.Description);
                    Message m = new Message();
                    m.what = 5;
                    handler.sendMessage(m);
                } else {
                    // fromTo is compared ignoring case: "login" and "splash" continue by app name,
                    // "APIBase" only finishes the activity, and any other value leaves just the
                    // final dialog hide.
                    if (SmsSecureActivityByWebInterface.fromTo.equalsIgnoreCase("login") || SmsSecureActivityByWebInterface.fromTo.equalsIgnoreCase("splash")) {
                        // When agent_app_Name matches the first name, this sets the ISLOGIN
                        // setting to "1", fetches list data through apiUtil, deletes completed
                        // transfers and pauses the rest, clears the logged-off flag and opens
                        // FileFolderList.
                        if (ApplicationBase.getInstance().getApplicationContext() != null
                                && LocalResource.getInstance().GetString("agent_app_Name").equals("FileManager")) {
                            SystemSettings settings = new SystemSettings(ApplicationBase.getInstance().getApplicationContext());
                            settings.UpdateKey("ISLOGIN", "1", 0L);
                            settings.Close();
                            Log.e("test87", "pos:: 1");
                            ApplicationBase.getInstance().apiUtil.getPSDList();
                            ApplicationBase.getInstance().apiUtil.getDropboxList();
                            ApplicationBase.getInstance().apiUtil.getFavoritesDB(ApplicationBase.getInstance());
                            TransferTaskDBOperate mTransferTaskDB = new TransferTaskDBOperate(mActivity,
                                    ApplicationBase.getInstance().GetCustomID());
                            mTransferTaskDB.deleteCompletedTask();
                            mTransferTaskDB.changeAllStateToPaused();
                            ApplicationBase.getInstance().transTskManager.setLoggedOff(false);

                            Intent intent = ActivityBase.GetDestActiIntent("FileFolderList");
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        } else if (ApplicationBase.getInstance().getApplicationContext() != null && (LocalResource.getInstance().GetString("agent_app_Name").equals("Security Camera")
                                || LocalResource.getInstance().GetString("agent_app_Name").equals("CameraFTP Viewer"))) {
                            Intent intent;
                            if (SmsSecureActivityByWebInterface.fromTo.equalsIgnoreCase("login")) {
                                intent = ActivityBase.GetDestActiIntent("Login");
                            } else {
                                intent = ActivityBase.GetDestActiIntent("Splash");
                            }
                            intent.putExtra("from", "2fa");
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        }
                    } else if (SmsSecureActivityByWebInterface.fromTo.equalsIgnoreCase("APIBase")) {
                        mActivity.finish();
                    }
                }

                // This runs on every path, so the dialog is hidden even after a failure, where
                // code 2 simply finds it already closed.
                showVerifyDialog(false, "");
            }
        }).start();
    }

    @JavascriptInterface
    public void ReloadPage() {
        Message m = new Message();
        m.what = 101;
        handler.sendMessage(m);
    }

    @JavascriptInterface
    public void LogonSuccess(String username, String password) {
        Message m = new Message();
        m.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("password", password);
        m.setData(bundle);
        handler.sendMessage(m);
    }
}
