/*
 * Receives push messages and device-token changes. A message with a data payload goes to
 * sendNotification, which records its badge count globally. It then drops messages meant for
 * another customer, or any message when the stored isGcmUIOpened preference is not "yes".
 * Otherwise it either broadcasts to the running UI through refreshUi or, when the app is in the
 * background, hands the payload to a one-time MyNotifyWorker job. New tokens are registered with
 * the server when a user is logged on. A "_beRegister" suffix on the stored DeviceToken marks a
 * token still waiting to be registered.
 */
package dhq.cameraftpremoteviewer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dhq.cameraftp.utils.CommonUtils;
import dhq.common.data.SystemSettings;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFCMService";

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Logging is wrapped so that a logging failure cannot stop message handling.
        try{
            XLog.logINFOToFile("FCM reach and from:", remoteMessage.getFrom());
        }catch (Exception e){
            e.printStackTrace();
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Only messages with data keys are processed; a payload with only a notification part
            // is just logged below.
            sendNotification(remoteMessage.getData(), remoteMessage.getFrom());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Stores the badge count and either refreshes the open UI or schedules a notification worker.
     *
     */
    private void sendNotification(Map data, String from) {
        XLog.logINFOToConsole("MyFCMService", "Received message");

        String CustomerID = (String) data.get("CustomerID");
        String MessageID = (String)data.get("MessageID");
        String type = data.get("Type").toString();
        String CameraName = (String)data.get("CameraName");
        String EventTime = (String)data.get("EventTime");
        String badge =  (String) data.get("badge");
        String alert =  (String) data.get("alert");
        String sound =  (String) data.get("sound");

        String MessageId =  (String) data.get("MessageID");
        String shareId =  (String) data.get("ShareID");
        String fileId =  (String) data.get("FileID");

        // Keys are copied for the worker under new names: "shareID" and "fileID" change case from
        // the payload's ShareID and FileID, so the worker must read them by these names.
        Data workerData = new Data.Builder()
                .putString("MessageID", MessageId)
                .putString("sound", sound)
                .putString("alert", alert)
                .putString("badge", badge)
                .putString("EventTime", EventTime)
                .putString("CameraName", CameraName)
                .putString("Type", type)
                .putString("MessageID", MessageID)
                .putString("CustomerID", CustomerID)
                .putString("shareID", shareId)
                .putString("fileID", fileId)
                .build();

        SharedPreferences sharedPickPref = getApplicationContext().getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
        // The stored customer id is a long turned into text, so a user who never saved one
        // compares as "0". The UI-open flag defaults to "yes" when it is unset.
        long tmpcustid = sharedPickPref.getLong("customid", 0L);
        String currCustomerID = tmpcustid + "";
        String isOpened = sharedPickPref.getString("isGcmUIOpened", "yes");

        // set global msg badges
        String badge1 = badge;
        // Badge normalization: "" becomes "0", a non-numeric value becomes 0, and a negative
        // parsed value is raised to 0. So "7" stores 7 and "abc" stores 0.
        if(badge1.equalsIgnoreCase(""))
            badge1 = "0";

        int badge1Num = StringUtil.isNumeric(badge1)? Integer.parseInt(badge1):0;

        if(badge1Num < 0)
            badge1Num = 0;

        // The badge is stored before the customer check, so it is updated even for messages that
        // are then dropped.
        SystemSettings.SetValueByKey("msgnumbyfcm", String.valueOf(badge1Num));

        // Customer ids are compared as text, ignoring case.
        if(!currCustomerID.equalsIgnoreCase(CustomerID) || !isOpened.equalsIgnoreCase("yes"))
            return;

        // In the foreground, the count and alert go straight to the UI by local broadcast.
        // Otherwise WorkManager runs the notification work, which is kept even after this service
        // stops.
        if(!AppBase.isInBackGround){
            // if client is showing, send the msg response
            refreshUi(alert, badge1Num);
        }else{
            scheduleJob(workerData);
        }
    }

    private void scheduleJob(Data workerData) {
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(MyNotifyWorker.class)
                .setInputData(workerData)
                .build();

        WorkManager.getInstance(getApplicationContext()).beginWith(myWorkRequest).enqueue();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // A null or empty token is never registered or stored: it either matches an empty stored
        // token or fails the check below.
        if(s==null)
            s = "";

        Log.d("Refreshed token", "Refreshed token: " + s);

        SharedPreferences sharedPickPref = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);

        // An unchanged token needs no work. A token stored with the "_beRegister" suffix never
        // matches, so a later call with the same token retries registration.
        if(sharedPickPref.getString("DeviceToken", "").equalsIgnoreCase(s))
            return;

        if (!"".equalsIgnoreCase(s)){
            // When no user is logged on, the token is only stored with the pending suffix.
            if (CommonUtils.isLogOn() )
                sendRegistrationToServer(s);
            else
                sharedPickPref.edit().putString("DeviceToken", s + "_beRegister").apply();
        }
    }

    private void sendRegistrationToServer(String token) {
        boolean ok = ServerUtilities.register(getApplicationContext(), token);

        SharedPreferences sharedPickPref = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);

        // Success stores the bare token. Failure stores the suffixed one, so the next onNewToken
        // for that token tries again.
        if (ok)
            sharedPickPref.edit().putString("DeviceToken", token).apply();
        else
            sharedPickPref.edit().putString("DeviceToken", token + "_beRegister").apply();
    }

    public void refreshUi(String mTitle, int messageNumbers){
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getBaseContext());
        Intent broadcastReceiverIntent = new Intent("com.msgname.refreshfromFB");

        // Extras for receivers of this action in the same process: arg1 is fixed at 1, arg2 is the
        // badge count and obj is the alert text.
        broadcastReceiverIntent.putExtra("arg1", 1);
        broadcastReceiverIntent.putExtra("arg2", messageNumbers);
        broadcastReceiverIntent.putExtra("obj", mTitle);

        manager.sendBroadcast(broadcastReceiverIntent);
    }
}
