/*
 * Base activity that puts a PIN or biometric lock in front of the app after it has been away, and
 * sends the user to login when the session is gone. onPause and onResume store an appState string
 * in the CameraFTPViewer preferences. They use the static timestamp BOnBgTime, shared by every
 * subclass, to measure time away. A ScreenObserver started in onCreate resets that time on
 * screen-on, and on screen-off it either locks at once or flags the next resume. Subclasses can
 * also call checkLogon, and can register or unregister a connectivity receiver tied to a shared
 * MaskCallHook.
 */
package dhq.cameraftp.viewer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.utils.BroadCastInternetState;
import dhq.cameraftp.utils.CommonUtils;
import dhq.cameraftp.utils.MaskCallHook;
import dhq.common.data.SystemSettings;
import dhq.common.ui.ActivityBase;
import dhq.common.util.PackageUtil;
import dhq.common.util.numlock.ScreenObserver;

import java.util.List;

public class SecureParamsBase extends ActivityBase {
    /**
     * Static, so all activities built on this class share one timer; onPause, onResume and
     * screen-on each reset it.
     */
    public static long BOnBgTime = System.currentTimeMillis(); //上次进入后台（或刷新）的时间
    public static boolean LoginShowPartly = false;
    /**
     * Set when the screen turns off while the app is in the background, so the next onResume locks
     * without waiting for the timeout.
     */
    public static boolean appIsInBackGroundUnderScreenOff = false;


    @Override
    protected void onPause() {
        super.onPause();
        BOnBgTime = System.currentTimeMillis();

        SharedPreferences preferences = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("appState", "onPause");
        editor.apply();
    }


    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
        String userName = preferences.getString("USERNAME", "");
        String passWord = preferences.getString("PASSWORD", "");

        // Saved credentials with no live session send the user to Splash and skip the lock logic;
        // a true LoginShowPartly suppresses this redirect.
        if (!userName.equals("") && !passWord.equals("")) {
            if (true != LoginShowPartly && !CommonUtils.isLogOn()) {
                Intent intent = MobileActivityBase.GetDestActiIntent("Splash");
                startActivity(intent);
                return;
            }
        }

        // Resumes while a numlock screen is on top are ignored here, so the lock screen does not
        // start itself again.
        String activity_name = getTopActivity(SecureParamsBase.this);
        if (activity_name == null)
            return;

        if (activity_name.contains("numlockMainActivity") || activity_name.contains("numlock"))
            return;


        SharedPreferences preferences1 = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences1.edit();
        editor.putString("appState", "onResume");
        editor.apply();

        // 180000 ms is three minutes away; for example, paused at t and resumed at t+200000 ms,
        // the lock runs. The PIN and biometric checks are independent, so both screens start when
        // both keys are yes.
        if (System.currentTimeMillis() - BOnBgTime > 180000 || appIsInBackGroundUnderScreenOff) {
            appIsInBackGroundUnderScreenOff = false;
            String pinNumUIOpen = SystemSettings.GetValueByKey(CommonParams.pinUIOpenedKey);
            String bioNumUIOpen = SystemSettings.GetValueByKey(CommonParams.bioUIOpenedKey);
            if ("yes".equals(pinNumUIOpen)) //这里我们通过pinNumUIOpen的值来控制从后台到前台是否需要验证
            {
                Intent intent = MobileActivityBase.GetDestActiIntent("numlockMainActivity");
                intent.putExtra("fromto", "SecureParamsBase");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BOnBgTime = System.currentTimeMillis();
                startActivity(intent);
            }

            if ("yes".equals(bioNumUIOpen)) //这里我们通过bioNumUIOpen的值来控制从后台到前台是否需要验证
            {
                Intent intent = MobileActivityBase.GetDestActiIntent("BioLock");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fromto", "SecureParamsBase");
                BOnBgTime = System.currentTimeMillis();
                startActivity(intent);
            }

        }

        // Resets the timer after every resume that reaches this point, so the next interval counts
        // from now.
        BOnBgTime = System.currentTimeMillis();
    }

    //------------------------------------------------------------------------------------------------
    //mScreenObserver是为了监听屏幕什么时候的灭灯和亮灯。
    private ScreenObserver mScreenObserver;

    private final String TAG = "ScreenObserverActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                doSomethingOnScreenOn();
            }

            @Override
            public void onScreenOff() {
                doSomethingOnScreenOff();
            }
        });
    }


    private void doSomethingOnScreenOn() {
        // Turning the screen on restarts the away-time count, so time spent with the screen off is
        // not counted toward the three-minute check.
        BOnBgTime = System.currentTimeMillis();
        Log.i(TAG, "Screen is on");
    }

    private void doSomethingOnScreenOff() {
        Log.i(TAG, "Screen is off");
        String activity_name = getTopActivity(SecureParamsBase.this);
        if (activity_name == null)
        {
            return;
        }

        if (activity_name.contains("numlockMainActivity") || activity_name.contains("numlock")) {
            return;
        }

        // In the foreground the PIN screen starts right away; in the background only the flag is
        // set, and onResume does the locking. Only the PIN key is checked here, not the biometric
        // one.
        if (!PackageUtil.isApplicationBroughtToBackground(getApplicationContext())) {
            String pinNumUIOpen = SystemSettings.GetValueByKey(CommonParams.pinUIOpenedKey);
            if ("yes".equals(pinNumUIOpen)) {
                Intent intent = MobileActivityBase.GetDestActiIntent("numlockMainActivity");
                intent.putExtra("fromto", "SecureParamsBase");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            appIsInBackGroundUnderScreenOff = true;
        }
    }

    /**
     * Reads the top component of the first running task as a string. It returns null when reading
     * it throws, for example on an empty list, and returns MainTab when the list is null. MainTab
     * contains no numlock, so callers carry on.
     */
    String getTopActivity(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        if (runningTasks != null) {
            try {
                Log.e("ScreenObserverActivity", runningTasks.get(0).topActivity.toString());
                return runningTasks.get(0).topActivity.toString();
            } catch (Exception e) {
                return null;
            }
        } else
            return "MainTab";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the screen-state updates requested in onCreate.
        mScreenObserver.stopScreenStateUpdate();

        SharedPreferences preferences = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("appState", "onDestroy");
        // commit writes synchronously, unlike apply in onPause and onResume, so the onDestroy
        // state is stored before the call returns.
        editor.commit();
    }

    /**
     * Returns true when logged on. Otherwise it starts Login if either saved credential is empty,
     * or Splash if both are present, and returns false so the caller can stop.
     */
    protected boolean checkLogon() {
        if (!CommonUtils.isLogOn()) {
            SharedPreferences preferences = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
            String userName = preferences.getString("USERNAME", "");
            String passWord = preferences.getString("PASSWORD", "");

            Intent intent;
            if (userName.equals("") || passWord.equals("")) {
                intent = MobileActivityBase.GetDestActiIntent("Login");
            } else {
                intent = MobileActivityBase.GetDestActiIntent("Splash");
            }
            startActivity(intent);
            return false;
        }
        return true;
    }

    //    创建广播接收者对象
    private BroadCastInternetState networkChangeReceiver;

    /**
     * Registers a receiver for connectivity-change broadcasts and binds the static MaskCallHook,
     * created on first use, to the given activity, fragment manager and view. It then calls
     * checkByMySelf right away. Pair each call with UnRegisterNetworkChange, since only the latest
     * receiver reference is kept.
     */
    void registerNetWorkChange(Activity activity, FragmentManager fragmentManager, View view) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new BroadCastInternetState();
        registerReceiver(networkChangeReceiver, intentFilter);

        if (null == BroadCastInternetState.maskCall) {
            BroadCastInternetState.maskCall = new MaskCallHook();
        }
        BroadCastInternetState.maskCall.setMaskCallHook(activity, fragmentManager, view);
        BroadCastInternetState.maskCall.checkByMySelf();
    }


    void UnRegisterNetworkChange() {
        // The static hook is cleared first, so any later broadcast finds maskCall null.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch absorbs that, and nulling the field makes a second call a no-op.
        BroadCastInternetState.maskCall = null;
        try {
            if (networkChangeReceiver != null) {
                unregisterReceiver(networkChangeReceiver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        networkChangeReceiver = null;
    }
}
