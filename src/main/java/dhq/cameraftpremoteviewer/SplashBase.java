/*
 * Startup screen that routes the user each time it resumes. In onCreate it saves notification
 * launch extras into SystemSettings, or it finishes at once when brought to the front without
 * them. doCore then reads the saved session from the "CameraFTPViewer" shared preferences and
 * picks one of several paths: the 2FA return path, restoring a session under eight hours old, a
 * PIN or biometric lock page, or splashRunnable. Work that may block runs on worker threads, and
 * each activity start is posted to the UI thread.
 */
package dhq.cameraftpremoteviewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.cameraftp.viewer.SecureParamsBase;
import dhq.common.data.Customers;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.PathUtil;

import java.io.File;

public class SplashBase extends AutoLogonProcess {

    /**
     * True only when the launch came from "GCM". It stops the session-restore path from showing
     * the lock page, so that path goes straight to the main tab.
     */
    private boolean fromGcm=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        Intent i= getIntent();
        // All three extras must be non-null, and the source must be exactly "GCM" or "MSG_Center"
        // (case-sensitive here). msgId, fileID and shareID are then stored even if they are null.
        if( i.getStringExtra("playIntentFrom")!= null && i.getStringExtra("camera_name")!=null && i.getStringExtra("eventTime")!=null
                && (i.getStringExtra("playIntentFrom").equals("GCM") || i.getStringExtra("playIntentFrom").equals("MSG_Center")))
        {
           String fromAction=i.getStringExtra("playIntentFrom");
            fromGcm=(fromAction!=null && fromAction.equalsIgnoreCase("GCM") ?true : false);
            SystemSettings.SetValueByKeyWithNoUserID("playIntentFrom",fromAction);
            SystemSettings.SetValueByKeyWithNoUserID("camera_name",i.getStringExtra("camera_name"));
            SystemSettings.SetValueByKeyWithNoUserID("eventTime",i.getStringExtra("eventTime"));

            SystemSettings.SetValueByKeyWithNoUserID("msgId",i.getStringExtra("msgId"));
            SystemSettings.SetValueByKeyWithNoUserID("fileID",i.getStringExtra("fileID"));

            SystemSettings.SetValueByKeyWithNoUserID("shareID",i.getStringExtra("shareID"));


        }
        else
        {
            // With no notification data and the activity only brought to the front of an existing
            // task, it finishes immediately. Android then skips onResume, so doCore does not run.
            if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0)
            {
                finish();
            }
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // doCore runs on every resume, so coming back to this activity repeats the routing
        // decision.
        doCore();
    }

    private void doCore()
    {
        // Resets the shared tab positions to the first tab before any destination opens.
        CommonParams.setTab_bottom_pos=0;
        CommonParams.mTabsNowPosition=0;
        // "".endsWith(x) is true only when x is empty, so an empty pathMode becomes a single
        // backslash and a null pathMode is left as it is.
        if(CommonParams.pathMode!=null && "".endsWith(CommonParams.pathMode))
            CommonParams.pathMode="\\";
        SharedPreferences sp = getSharedPreferences("CameraFTPViewer", 0);
        // An empty string or a 0 here means the value was never saved; the checks below rely on
        // that.
        final String sessionId=sp.getString("sessionid", "");
        long lastLogonTime=sp.getLong("lastlogontime",0);
        final String username = sp.getString("USERNAME", "");
        final String password = sp.getString("PASSWORD", "");
        final long cusId = sp.getLong("customid", 0);
        final Long parentId = sp.getLong("parentID", 0);
        if(getIntent()!=null)
        {
            String str=getIntent().getStringExtra("from");
            // When returning from 2FA, it shows progress, runs reHandleProgress on a worker thread
            // and returns, skipping the session logic.
            if(str!=null && str.equalsIgnoreCase("2fa")) {

                runOnUiThread(new Runnable() {

                    public void run() {
                        ShowProgressBar("Logging in...");
                    }
                });

                Thread t = new Thread(new Runnable() {

                    public void run() {
                        reHandleProgress();
                    }
                });

                // The extra is cleared before the thread starts so the next resume does not take
                // the 2FA path again.
                getIntent().putExtra("from","");
                t.start();
                return;
            }
        }

                // Restores the saved session and opens the lock page or the main tab
                final Runnable sessionLogonRunnable = new Runnable() {

            public void run() {

                ApplicationBase.getInstance().Customer = new Customers();

                ApplicationBase.getInstance().Customer.CustomerID = cusId;


                ApplicationBase.getInstance().Customer.Username = username;
                ApplicationBase.getInstance().Customer.Password = password;
                ApplicationBase.getInstance().Customer.ParentID = parentId;
                ApplicationBase.getInstance().sessionID = sessionId;
                SharedPreferences sp = ApplicationBase
                        .getInstance()
                        .getApplicationContext()
                        .getSharedPreferences(
                                "CameraFTPViewer",
                                0);
                SharedPreferences.Editor editor = sp.edit();
                // recentcustomid is read later by the lock-page checks in doCore's else branch and
                // by gotoLockPage.
                editor.putLong("recentcustomid", cusId);
                editor.apply();
                String pinUIOpened = SystemSettings
                        .GetValueByKey(CommonParams.pinUIOpenedKey);
                String bioUIOpened = SystemSettings
                        .GetValueByKey(CommonParams.bioUIOpenedKey);
                boolean deviceChecked = ServerUtilities.checkDevice();
                Log.d("checkDevice", "success" + deviceChecked);
                // A successful device check is saved as GCMSupported "yes". A failed check leaves
                // any earlier value unchanged.
                if (deviceChecked) {
                    SharedPreferences.Editor editor1 = sp.edit();
                    editor1.putString("GCMSupported", "yes");
                    editor1.apply();
                }
                Log.d("login", "success but not login");

                long lastLogonWithSession = sp.getLong("lastLogonWithSession", 0);
                String appState = sp.getString("appState", "");
                Log.d("appState", appState);
                // When a PIN or biometric lock is enabled and the launch did not come from GCM, it
                // records the current time in BOnBgTime and shows the lock page. Otherwise it goes
                // to the main tab.
                if (("yes".equals(pinUIOpened) || "yes".equals(bioUIOpened)) && !fromGcm) {
                    SecureParamsBase.BOnBgTime = System.currentTimeMillis();

                    AppBase.signalRSession.initSignalRSession();
                    gotoLockPage(pinUIOpened, bioUIOpened, false);
                } else {

                    // Clears the thumbnail cache at most about once a day. The first run only
                    // records the time. After that, for example when the last clear was 25 hours
                    // ago (more than 86,400,000 ms), the folder is deleted and recreated.
                    long lastClearCachetime = sp.getLong("lastClearCachetime", 0);
                    if (lastClearCachetime == 0) {
                        SharedPreferences.Editor editor1 = sp.edit();
                        editor1.putLong("lastClearCachetime", System.currentTimeMillis());
                        editor1.apply();
                    } else {
                        if (System.currentTimeMillis() - lastClearCachetime > 24 * 3600 * 1000) {
                            //clear cache
                            String thumbnailPath = PathUtil.GetTemporaryFolder("thumbnailCache");
                            File dictFolder = new File(thumbnailPath);
                            if (dictFolder.exists()) {
                                FileUtil.deleteFolder(dictFolder);
                                // The timestamp is updated only when the folder existed. If it was
                                // missing, it is created but the next resume checks the age again.
                                SharedPreferences.Editor editor1 = sp.edit();
                                editor1.putLong("lastClearCachetime", System.currentTimeMillis());
                                editor1.apply();
                            }
                            if (!dictFolder.exists()) {
                                dictFolder.mkdirs();
                            }
                        }
                    }
                    AppBase.signalRSession.initSignalRSession();
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Intent i = new Intent();
                            // The main tab is started from the application context by its full
                            // class name, which MobileActivityBase resolves.
                            i.setClassName(ApplicationBase.getInstance().getApplicationContext(), MobileActivityBase.GetFullActivityName("MainTab"));
                            startActivity(i);
                        }
                    });
                }
            }
        };

        // The session is restored only if all four hold: the last logon was within 8 hours
        // (28,800,000 ms), a password is saved, a session ID is saved, and the customer ID is
        // non-zero. A logon 9 hours ago falls through to the else branch.
        if(((System.currentTimeMillis()-lastLogonTime) <= 8 * 60 * 60* 1000)
                && ( ! "".equals(password) )

                && ( ! (new String("")).equalsIgnoreCase(sessionId))
                && (  cusId != 0)){
            Log.e("2020225","2222222");
            Thread splashThread=new Thread(sessionLogonRunnable);
            splashThread.start();
            // Fetches server settings alongside the session restore, with no ordering between the
            // two threads.
            Thread getProxyThread = new Thread(new Runnable() {

                public void run() {
                    ApplicationBase.getInstance().apiUtil.getCftpSetingsFromServer();
                }


            });
            getProxyThread.start();
        }
        else{

            SharedPreferences sharedPreferences = this.getSharedPreferences("CameraFTPViewer",0);
            long recentCustomid = sharedPreferences.getLong("recentcustomid", 0);
            SystemSettings settings = new SystemSettings(this);
            // Lock settings are looked up for the last customer recorded by a session restore,
            // because no Customer is rebuilt on this path.
            final String pinUIOpened2 = settings.GetValue(CommonParams.pinUIOpenedKey,recentCustomid);
            final String bioUIOpened = settings.GetValue(CommonParams.bioUIOpenedKey,recentCustomid);
            // With saved credentials and a lock enabled, the lock page opens with fromto
            // "autologon". Otherwise splashRunnable runs on a new thread.
            if ( !username.equals("") && !password.equals("") && ("yes".equals(pinUIOpened2)
                    || "yes".equals(bioUIOpened))) {
                gotoLockPage(pinUIOpened2, bioUIOpened, true);
            } else{
                Log.e("2020225","333333");
                Thread splashThread=new Thread(splashRunnable);
                splashThread.start();
            }

        }

    }

    /**
     * The PIN lock wins when both locks are enabled, and nothing opens when neither is "yes".
     * isBio only chooses fromto: true gives "autologon" and false gives "MainTab".
     */
    private void gotoLockPage(final String pinUIOpened2, final String bioUIOpened, boolean isBio) {
        if ("yes".equals(pinUIOpened2)) {
            SharedPreferences sharedPreferences = this.getSharedPreferences("CameraFTPViewer",0);
            long customid = sharedPreferences.getLong("recentcustomid",0);
            SystemSettings settings = new SystemSettings(this);
            String keyCode = settings.GetValue("code",customid);
            Log.e("2020225","4444"+keyCode);
            final Intent i = MobileActivityBase.GetDestActiIntent("numlockMainActivity");
            // A stored non-empty code gives type 1. A null or empty code gives type 0.
            if(!"".equals(keyCode)&& keyCode!=null)
            {
                i.putExtra("type",1);
            }
            else
            {
                i.putExtra("type",0);
            }
            if(isBio) {
                i.putExtra("fromto","autologon");
            }else{
                i.putExtra("fromto","MainTab");
            }
            // Posted to the UI thread because the session-restore path calls this from a worker
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    startActivity(i);
                }
            });
        } else if("yes".equals(bioUIOpened)){

            final Intent i = MobileActivityBase.GetDestActiIntent("BioLock");
            // Only the biometric intent gets FLAG_ACTIVITY_NEW_TASK; the PIN intent is started
            // without it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(isBio)
                i.putExtra("fromto","autologon");
            else
                i.putExtra("fromto","MainTab");
            runOnUiThread(new Runnable() {
                public void run() {
                    startActivity(i);
                }
            });
        }


    }

}
