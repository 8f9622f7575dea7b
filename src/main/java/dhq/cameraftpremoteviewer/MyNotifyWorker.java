/*
 * Turns a WorkManager job's input Data into a system notification. doWork passes the data to
 * generateNotification, which builds either a plain alert notification (Type "0") or a
 * motion-event notification with a custom layout and a thumbnail fetched over HTTPS. Each path
 * posts through notifytheNotification. That method posts under the message ID, keeps a stored list
 * of recent IDs at ten and, on API 24+, reposts a group summary. generateNotification must run
 * first because it sets the icon, messageID and notification manager fields that the posting
 * methods read.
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
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.common.data.CameraftpSettings;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class MyNotifyWorker extends Worker {
    private final Context ctx;
    /**
     * This initial drawable is replaced by "ic_stat_gcm_2" in generateNotification, and the
     * summary notification reads this field, so it shows whichever value was set last.
     */
    private int icon = LocalResource.getInstance().GetDrawableID("ic_stat_gcm");
    private NotificationManager notificationManagerService = null;
    /**
     * Set from the "MessageID" input and used as the notification ID, the PendingIntent request
     * code and the entry appended to the stored ID list.
     */
    private int messageID = 0;

    public MyNotifyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        ctx = context;
    }


    @Override
    public Result doWork() {
        // Result.success is returned only once generateNotification returns; exceptions it throws
        // propagate out of doWork instead.
        Data data = getInputData();
        generateNotification(data);
        return Result.success();
    }

    private void generateNotification(Data data) {
        icon = LocalResource.getInstance().GetDrawableID("ic_stat_gcm_2");
        Intent intent = MobileActivityBase.GetDestActiIntent("Splash");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String type = data.getString("Type");
        // Integer.parseInt throws NumberFormatException when MessageID is absent or not a decimal
        // int, so nothing is posted for such input.
        messageID = Integer.parseInt(data.getString("MessageID"));
        PendingIntent contentIntent;
        notificationManagerService = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel mChannel = null;
        // Channels exist only from API 26; calling createNotificationChannel again with the same
        // ID does not change the importance of an existing channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel("2783587", "CameraFTP", NotificationManager.IMPORTANCE_HIGH );
            mChannel.enableLights(true);
            notificationManagerService.createNotificationChannel(mChannel);
        }
        // The builder is shared by both branches, and its group key matches setSummaryNotification
        // so the posted notifications bundle under the summary.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx, "2783587")
                .setGroup("Viewer.CameraFTP.com")
                .setSmallIcon(icon)
                .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX);
        intent.putExtra("intentFrom", "GCM");
        // Any value other than "0", including a missing Type, takes the motion-event branch, which
        // reads CameraName, EventTime, shareID and fileID.
        if (type != null && type.equals("0")) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12+ a PendingIntent must declare its mutability, hence
                // FLAG_IMMUTABLE. Using messageID as the request code keeps one PendingIntent per
                // message, and FLAG_UPDATE_CURRENT refreshes the extras when an ID repeats.
                contentIntent = PendingIntent.getActivity(getApplicationContext(), messageID, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(getApplicationContext(), messageID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            mBuilder.setContentIntent(contentIntent);
            RemoteViews remoteview = new RemoteViews(ctx.getPackageName(), LocalResource.getInstance().GetLayoutID("remoteview_notification_alert"));
            mBuilder.setContentTitle(data.getString("alert"));
            remoteview.setTextViewText(LocalResource.getInstance().GetIDID("notification_name"), data.getString("alert"));

            notifytheNotification(mBuilder, remoteview);
        } else {
            Intent intentPlayMotion = MobileActivityBase.GetDestActiIntent("Splash");
            intentPlayMotion.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentPlayMotion.putExtra("playIntentFrom", "GCM");
            // trim() throws NullPointerException when CameraName is absent, so motion messages
            // must carry it.
            intentPlayMotion.putExtra("camera_name", data.getString("CameraName").trim());
            intentPlayMotion.putExtra("eventTime", data.getString("EventTime"));
            intentPlayMotion.putExtra("shareID", data.getString("shareID"));
            intentPlayMotion.putExtra("fileID", data.getString("fileID"));
            intentPlayMotion.putExtra("msgId", data.getString("MessageID"));
            Log.e("eventTime",data.getString("EventTime"));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(getApplicationContext(), messageID, intentPlayMotion, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(getApplicationContext(), messageID, intentPlayMotion, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // EventTime passes through StrToDate, UTCToLocalDate and
            // timeDateTimeStringFromTimestamp, and the same formatted time appears in the content
            // text and in the custom view's time field.
            mBuilder.setContentTitle("Motion detected on \"" + data.getString("CameraName") + "\"")
                    .setContentText("at " + StringUtil.timeDateTimeStringFromTimestamp(getApplicationContext(), StringUtil.UTCToLocalDate(StringUtil.StrToDate(data.getString("EventTime"))).getTime(), false) + ".")
                    .setContentIntent(contentIntent);

            RemoteViews remoteview = new RemoteViews(getApplicationContext().getPackageName(), LocalResource.getInstance().GetLayoutID("remoteview_notification"));
            remoteview.setTextViewText(LocalResource.getInstance().GetIDID("notification_name"), "Motion detected on \"" + data.getString("CameraName") + "\"");
            remoteview.setTextViewText(LocalResource.getInstance().GetIDID("notification_time"), StringUtil.timeDateTimeStringFromTimestamp(getApplicationContext(), StringUtil.UTCToLocalDate(StringUtil.StrToDate(data.getString("EventTime"))).getTime(),false));
            // The thumbnail fetch runs on this worker thread, so the motion notification is posted
            // from onPostExecute before this worker returns success.
            try {
                // The device ID is URL-encoded as UTF-8, MessageID is appended as given, and the
                // thumbnail is requested at 240x240 with loaddefault=false.
                String strURL = "https://" + CameraftpSettings.getRETURN_THUMBNAILAPI() + "/api/Camera/GetCameraThumbnail.ashx?deviceID="
                        + URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(), "utf-8") + "&msgID=" + data.getString("MessageID") + "&height=240&width=240&loaddefault=false";
                setIcon(strURL, mBuilder, remoteview);
            } catch (UnsupportedEncodingException e) {
                // Only URLEncoder.encode can throw here; the notification is then posted with the
                // builder's own title and text and no custom view.
                notifytheNotification(mBuilder, null);
                e.printStackTrace();
            }
        }

    }

    /**
     * Calls doInBackground and onPostExecute directly instead of execute(), so the HTTP fetch
     * blocks the calling thread for up to the 20 s connect and 30 s read timeouts before anything
     * is posted.
     */
    public void setIcon(String imgurl, NotificationCompat.Builder mBuilder, RemoteViews remoteview) {
        MySyncTask mySyncTask = new MySyncTask();
        mySyncTask.onPostExecute(mySyncTask.doInBackground(imgurl, mBuilder, remoteview));
    }

    /**
     * The two fields carry the builder and view from doInBackground to onPostExecute.
     */
    private class MySyncTask extends AsyncTask<Object, Void, Bitmap> {
        NotificationCompat.Builder mBuilder;
        RemoteViews remoteViews;

        @Override
        protected Bitmap doInBackground(Object... objects) {
            // The argument order is fixed by setIcon: URL string, builder, RemoteViews.
            mBuilder = (NotificationCompat.Builder)objects[1];
            remoteViews = (RemoteViews) objects[2];
            HttpURLConnection connection = null;
            try {

                URL imgUrl = null;
                Bitmap bitmap = null;
                LogUtil.logNotifyImg("start-- " + (String) objects[0]);
                imgUrl = new URL((String) objects[0]);
                connection = (HttpURLConnection) imgUrl.openConnection();
                connection.setConnectTimeout(20000);
                connection.setDoInput(true);
                connection.setUseCaches(true);
                connection.setReadTimeout(30000);
                connection.connect();
                LogUtil.logNotifyImg("--- connected ---");
                int status = connection.getResponseCode();
                LogUtil.logNotifyImg("--- get code = " + status);
                // Any status other than 200 leaves bitmap null, and BitmapFactory also returns
                // null for bytes it cannot decode; both cases reach onPostExecute as null.
                if (status == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    connection.getInputStream().close();
                    connection.disconnect();
                    // Nulling connection after closing it makes the finally block skip a second
                    // close. On error paths connection is still set, so finally closes it and
                    // swallows the IOException that getInputStream may throw there.
                    connection = null;

                }
                LogUtil.logNotifyImg("--- get bitmap state = " + (bitmap != null));
                return bitmap;
            } catch (MalformedURLException e2) {
                LogUtil.logNotifyImg("--- meet error 1 = " + e2.getMessage());
                e2.printStackTrace();
                XLog.logINFOToFile("MyNotifyWorker",e2.toString());
                return null;
            } catch (IOException e) {
                LogUtil.logNotifyImg("--- meet error 2 = " + e.getMessage());
                e.printStackTrace();
                XLog.logINFOToFile("MyNotifyWorker",e.toString());
                return null;
            } finally {
                if (connection != null) {
                    try {
                        connection.getInputStream().close();
                        connection.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        /**
         * Runs on the worker thread after doInBackground; the builder and view were captured in
         * doInBackground from its arguments.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null fetch result is replaced by the ic_launcher_70_70 drawable, so the image view
            // is set on both paths.
            if(bitmap != null)
            {
                remoteViews.setImageViewBitmap(LocalResource.getInstance().GetIDID("notification_imgIcon"), bitmap);
            }
            else{
                bitmap = BitmapFactory.decodeResource(ctx.getResources(), LocalResource.getInstance().GetDrawableID("ic_launcher_70_70"));
                remoteViews.setImageViewBitmap(LocalResource.getInstance().GetIDID("notification_imgIcon"), bitmap);
            }
            notifytheNotification(mBuilder, remoteViews);
        }
    }

    private void notifytheNotification(NotificationCompat.Builder mBuilder, RemoteViews remoteview) {
        Notification notification;
        // Defaults and flags are set on the built Notification, adding sound, vibration and lights
        // whatever the builder specified.
        notification = mBuilder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        notification.when = System.currentTimeMillis();
        // remoteview is null only on the encoding-failure path, and then the builder's standard
        // layout is used. Otherwise the custom view replaces both the collapsed and the expanded
        // layouts.
        if(remoteview != null)
        {
            notification.bigContentView = remoteview;
            notification.contentView = remoteview;
        }

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        SharedPreferences pipesPres = ctx.getSharedPreferences("CameraFTPViewer", 0);
        // MsgIDS holds IDs as "id_" segments, for example "5_6_7_". A leading "_" is stripped so
        // that split and the indexOf-based cut both start at an ID.
        String oldMsgIds = pipesPres.getString("MsgIDS", "");
        if(oldMsgIds.startsWith("_"))
            oldMsgIds = oldMsgIds.substring(1);

        // Keep at most the last ten message IDs; cancel the oldest notification when the list is full
        int oldNotfyID = -1;
        String[] temp = oldMsgIds.split("_");
        // Example: stored "5_6_..._14_" (ten IDs) splits into 10 entries, so 5 becomes oldNotfyID
        // and the string becomes "6_..._14_". Appending a new ID 15 leaves ten again. An empty
        // string splits into one empty entry and skips this branch.
        if(temp.length >= 10)
        {
            oldNotfyID = Integer.parseInt(oldMsgIds.substring(0, oldMsgIds.indexOf("_")));
            oldMsgIds = oldMsgIds.substring(oldMsgIds.indexOf("_")+1);
        }
        oldMsgIds = oldMsgIds + messageID + "_";
        // apply() writes to disk asynchronously, but the in-memory value changes at once, so the
        // next run reads the new list.
        pipesPres.edit().putString("MsgIDS", oldMsgIds).apply();
        if(oldNotfyID != -1)
            notificationManagerService.cancel(oldNotfyID);

        // Posting under messageID replaces any notification already shown with the same ID.
        notificationManagerService.notify(messageID, notification);
        if(Build.VERSION.SDK_INT >= 24)
        {
            setSummaryNotification();
        }
    }

    private void setSummaryNotification() {
        Notification summaryNotification =
                new NotificationCompat.Builder(ctx, "2783587")
                .setContentText("www.vendor-site.example").setAutoCancel(true)
                .setSmallIcon(icon)
                .setGroup("Viewer.CameraFTP.com")
                .setGroupSummary(true)
                .build();
        summaryNotification.icon = icon;
        // The fixed ID 1000001 makes each call replace the single summary instead of adding one.
        // Setting icon after build keeps the legacy icon field equal to the small icon.
        notificationManagerService.notify(1000001, summaryNotification);
    }
}
