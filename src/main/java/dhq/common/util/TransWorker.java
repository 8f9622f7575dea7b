/*
 * Runs as a WorkManager job that starts file transfers once a chain of checks passes: storage
 * access, a stored login flag, network, and a logged-in customer. When the customer is missing, it
 * logs in again from saved credentials. Each failed check logs a reason and ends the run early.
 */
package dhq.common.util;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dhq.common.data.SystemSettings;
import dhq.common.util.xlog.XLog;

public class TransWorker extends Worker{


    private static final String TAG = TransWorker.class.getName();

    private void log(String log)
    {
        XLog.logINFOToFile(TAG, log);
    }

    public TransWorker(final Context context, final WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // Errors are only logged and the result is always success, so WorkManager does not retry
        // this run.
        try {
            this.doTrans();
        } catch (Exception e) {
            XLog.logINFOToFile(TAG, "do backupWork error..." + e.getMessage());
        }

        return Result.success();
    }


    private void doTrans() {

        log("Trans worker begin--");
        //------ 权限
        if (!PermissionUtil.checkStoragePermission(this.getApplicationContext())) {
            // The Context form of the storage check only reports and never asks, since a worker
            // has no Activity to receive an answer.
            log("Trans worker -- !canUseLocalStorage");
            return;
        }

        //------ 是否已登录
        String islogin = SystemSettings.GetValueByKeyWithNoUserID("ISLOGIN");
        // Only the exact value "1" counts as logged in.
        if (!islogin.equals("1")) {
            log("Trans worker -- !islogin");
            return;
        }

        //------ 检测网络
        if (!NetworkManager.GetInternetState()) {
            Toast toast = Toast.makeText(ApplicationBase.getInstance().getApplicationContext(), "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setText(LocalResource.getInstance().GetString("API_Descr_NetworkError"));

            // The network error text is shown only when the app is not in the background.
            if(!PackageUtil.isBackground(this.getApplicationContext()))
                toast.show();
            log("Trans worker -- !NetworkManager.GetInternetState()");
            return;
        }


        if (ApplicationBase.getInstance().Customer == null || ApplicationBase.getInstance().GetCustomID() == 0
                || ApplicationBase.getInstance().Customer.Username == null) {
            log("Trans worker -- Login...");
            final String keepMe = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD");
            // The saved value is split on a literal '|', which is escaped because split takes a
            // regex. "name|pass" gives two parts, while a password that contains '|' gives more
            // parts and the login is skipped.
            final String[] uPwd = keepMe.split("\\|");
            if (uPwd.length == 2) {
                {
                    Log.e("ApiBase", "Moniter logon -- pre:: 1   Trans worker");

                    final String username = uPwd[0];
                    String pwd = uPwd[1];
                    ApplicationBase.getInstance().apiUtil.Login(username, pwd);
                }
            }
        }

        // Reached whether or not the login branch ran.
        ApplicationBase.getInstance().StartTransferTasks();

        log("Trans worker end--");
    }

}
