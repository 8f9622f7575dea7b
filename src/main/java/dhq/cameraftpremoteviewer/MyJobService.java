/*
 * Posts a system notification for each dispatched job, built from the message data in its extras.
 * generateNotification creates the channel on Android 8.0 and later. It then builds either a plain
 * alert notification for type "0", or a motion notification with the camera name, the local event
 * time and a thumbnail that setIcon downloads in the background. Each posted notification goes
 * through notifytheNotification. That method posts under the message id, keeps the ten newest ids
 * in the MsgIDS preference and cancels the oldest when another arrives. On Android 7.0 and later
 * it also refreshes one group summary. The meessageID field carries the id between these steps.
 */
package dhq.cameraftpremoteviewer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.common.data.CameraftpSettings;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class MyJobService extends JobService {

    private final String groupKey = "Viewer.CameraFTP.com";
    private final String channelID = "2783587";

    /**
     * Small icon resolved when the service is created. generateNotification replaces it with
     * ic_stat_gcm_2, which the summary notification then also uses.
     */
    private int icon = LocalResource.getInstance().GetDrawableID("ic_stat_gcm");

    /**
     * Set in generateNotification; notifytheNotification and setSummaryNotification read it, so
     * they depend on that call coming first.
     */
    NotificationManager nm = null;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        generateNotification(jobParameters.getExtras());

        // Returning false tells the dispatcher the job is done, even though the thumbnail download
        // and posting in setIcon may still be running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the dispatcher not to reschedule a stopped job.
        return false;
    }

    private void generateNotification(Bundle data) {

        icon = LocalResource.getInstance().GetDrawableID("ic_stat_gcm_2");
        Intent destIntent1 = MobileActivityBase.GetDestActiIntent("Splash");
        String msgtype = data.getString("Type");
        // The parsed message id becomes both the notification id and the PendingIntent request
        // code.
        meessageID= Integer.parseInt(data.getString("MessageID"));
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating the channel again on every job is allowed; recreating an existing channel id
        // keeps the user's settings for it.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {   //8.0New feature
            NotificationChannel notificationChannel = new NotificationChannel(channelID, "Viewer", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            nm.createNotificationChannel(notificationChannel);
        }


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelID).setGroup(groupKey)
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX);


        // Without a target activity, no notification is posted, though the channel has already
        // been created.
        if(destIntent1 == null) {
            return;
        }

        destIntent1.putExtra("intentFrom", "GCM");
        // Only Type "0" gets the alert layout. Any other value, including a missing Type, takes
        // the motion branch.
        if (msgtype != null && msgtype.equals("0")) {
            PendingIntent pendingNotificationIntent = null;
            // A distinct request code per message keeps each PendingIntent separate. Intents that
            // differ only in extras would otherwise share one, and FLAG_UPDATE_CURRENT would
            // overwrite the earlier extras. Android 12 and later also require a mutability flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), meessageID, destIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), meessageID, destIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            mBuilder.setContentIntent(pendingNotificationIntent);

            RemoteViews mContentView;
            mContentView = new RemoteViews(getPackageName(), LocalResource.getInstance().GetLayoutID("remoteview_notification_alert"));
            mBuilder.setContentTitle(data.getString("alert"));
            mContentView.setTextViewText(LocalResource.getInstance().GetIDID("notification_name"), data.getString("alert"));
            notifytheNotification(mBuilder, mContentView);
        }
        else{
            // A fresh intent carries the trimmed camera name, the event time and the message id to
            // the launched screen. The titles below use the untrimmed name.
            Intent destIntent = MobileActivityBase.GetDestActiIntent("Splash");
            destIntent.putExtra("playIntentFrom", "GCM");
            destIntent.putExtra("camera_name", data.getString("CameraName").trim());
            destIntent.putExtra("eventTime", data.getString("EventTime"));
            destIntent.putExtra("msgId",data.getString("MessageID"));
            Log.e("eventTime", data.getString("EventTime"));

            PendingIntent pendingNotificationIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), meessageID, destIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), meessageID, destIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // EventTime is parsed as UTC and shown in local time with AM/PM in the collapsed text.
            mBuilder.setContentTitle("Motion detected on \"" + data.getString("CameraName") + "\"")
                    .setContentText("at " + StringUtil.DateToStrwithAMPM(StringUtil.UTCToLocalDate(StringUtil.StrToDate(data.getString("EventTime")))) + ".")
                    .setContentIntent(pendingNotificationIntent);

            RemoteViews mContentView_remoteviews =
                    new RemoteViews(getApplicationContext().getPackageName(), LocalResource.getInstance().GetLayoutID("remoteview_notification"));
            mContentView_remoteviews.setTextViewText(LocalResource.getInstance().GetIDID("notification_name"), "Motion detected on \"" + data.getString("CameraName") + "\"");
            mContentView_remoteviews.setTextViewText(LocalResource.getInstance().GetIDID("notification_time"),
                    StringUtil.timeDateTimeStringFromTimestamp(getApplicationContext(), (StringUtil.UTCToLocalDate(StringUtil.StrToDate(data.getString("EventTime")))).getTime(), false));
            try{
                // The thumbnail URL asks for a 240 by 240 image for this device and message, with
                // the device id URL-encoded. If encoding fails, the notification is posted without
                // custom views.
                String imgurl = "https://"+CameraftpSettings.getRETURN_THUMBNAILAPI()+"/api/Camera/GetCameraThumbnail.ashx?deviceID="+URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(), "utf-8") +"&msgID=" +data.getString("MessageID") +"&height=240&width=240&loaddefault=false";
                setIcon(imgurl, mBuilder, mContentView_remoteviews);
            }catch (UnsupportedEncodingException e){
                notifytheNotification(mBuilder, null);
                e.printStackTrace();
            }
        }

    }


    int meessageID;
    /*******
     * In order to insure the image could be loaded
     *****/
    public void setIcon(final String urlStr, final NotificationCompat.Builder mBuilder, final RemoteViews mContentView_remoteviews) {
        // The id is copied before the async work, because another job can overwrite the shared
        // meessageID before onPostExecute runs. It is written back there so that
        // notifytheNotification posts under this message's id.
        final int ownMessageID = meessageID;
        new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... args) {
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    URL url = new URL(args[0]);
                    conn = (HttpURLConnection) url.openConnection();
                    // Only a 20-second connect timeout is set. Any response other than 200 leaves
                    // bitmap null.
                    conn.setConnectTimeout(20000);
                    conn.setDoInput(true);
                    conn.setUseCaches(true);
                    conn.connect();
                    if (conn.getResponseCode() == 200) {
                        is = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        conn.getInputStream().close();
                        conn.disconnect();
                        // Setting conn to null after a successful read makes the finally block
                        // skip its cleanup.
                        conn = null;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (conn != null) {
                        try {
                            conn.getInputStream().close();
                            conn.disconnect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A failed or refused download falls back to the launcher icon, so the
                // notification is still posted.
                if (bitmap != null) {
                    //set bitmap
                    mContentView_remoteviews.setImageViewBitmap(LocalResource.getInstance().GetIDID("notification_imgIcon"), bitmap);
                } else {
                    Bitmap bitmap1 = null;
                    bitmap1 = BitmapFactory.decodeResource(getResources(), LocalResource.getInstance().GetDrawableID("ic_launcher_70_70"));
                    //set bitmap default
                    mContentView_remoteviews.setImageViewBitmap(LocalResource.getInstance().GetIDID("notification_imgIcon"), bitmap1);
                }

                meessageID = ownMessageID;
                notifytheNotification(mBuilder, mContentView_remoteviews);
            }

        }.execute(urlStr);

    }

    private void notifytheNotification(NotificationCompat.Builder mBuilder, RemoteViews remoteviews_notification){
        Notification notification = mBuilder.build();
        // Sound, vibration and lights are added to the defaults of the built notification.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.when = System.currentTimeMillis();

        // Custom views replace both the collapsed and the expanded layout. With null, the
        // builder's standard title and text stay.
        if(remoteviews_notification != null){
            notification.bigContentView = remoteviews_notification;
            notification.contentView = remoteviews_notification;
        }

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        //get msgID list
        int cutmsgId = -1;
        SharedPreferences shares = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
        // MsgIDS holds posted ids, oldest first, each followed by "_". commit below writes
        // synchronously.
        String MsgIds = shares.getString("MsgIDS", "");
        // A leading underscore is stripped so that the first part parses as an id.
        if(MsgIds.startsWith("_"))
            MsgIds = MsgIds.substring(1);
        // Example: with ids 1 to 10 stored as "1_2_..._10_", split gives 10 parts, so id 1 is cut
        // from the front and cancelled and the new id is appended, keeping ten. With fewer parts
        // the id is only appended; "" counts as one part, since split drops only trailing empty
        // parts.
        if (MsgIds.split("_").length < 10) {
            MsgIds += meessageID + "_";
            shares.edit().putString("MsgIDS", MsgIds).commit();
        } else {
            cutmsgId = Integer.parseInt(MsgIds.substring(0, MsgIds.indexOf("_")));
            MsgIds = MsgIds.substring(MsgIds.indexOf("_") + 1) + meessageID + "_";
            shares.edit().putString("MsgIDS", MsgIds).commit();
        }

        if (cutmsgId != -1)
            nm.cancel(cutmsgId);

        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        nm.notify(meessageID , notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setSummaryNotification(this);
        }
    }

    /**
     * The summary uses the fixed id 1000001, so each call replaces the same summary.
     * setGroupSummary with the shared groupKey bundles the message notifications under it.
     */
    private void setSummaryNotification(Context context) {
        // Create the notification
        android.app.Notification summaryNotification =
                new NotificationCompat.Builder(this, channelID)
                        .setContentText("www.viewerapp.example")
                        .setAutoCancel(true)
                        .setSmallIcon(icon)
                        .setGroup(groupKey)
                        .setGroupSummary(true)
                        .build();
        summaryNotification.icon = icon;

        // Send the notification
        int SUMMARY_ID = 1000001;
        nm.notify(SUMMARY_ID, summaryNotification);
    }
}
