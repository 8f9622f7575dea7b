/*
 * Exposes native actions to a WebView page. Some calls act directly by showing toasts, reading or
 * writing preferences, or starting activities. The rest post a Message with codes 3 to 9 or 11 to
 * the handler supplied at construction. The play methods pass the camera name, event time and
 * related IDs to the main tab activity through SystemSettings rather than as intent extras.
 */
package dhq.cameraftp.webserver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.common.data.SystemSettings;

public class WebViewInterface {
    Context mContext;
    Handler handler;

    /**
     * Instantiate the interface and set the context
     */
    public WebViewInterface(Context c, Handler h) {
        mContext = c;
        handler=h;
    }

    @JavascriptInterface // must be added for API 17 or higher
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface // must be added for API 17 or higher
    public void notifyTotalMsg(String totalMsg,String totalEvent) {
        Message msg = new Message();
        msg.what=11;
        msg.obj=totalMsg;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public String getGcmSupportedState(){
        // Reads the "CameraFTPViewer" preferences file and returns "no" until something stores
        // "GCMSupported".
        SharedPreferences mp=mContext.getApplicationContext().getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
        return mp.getString("GCMSupported", "no");
    }

    @JavascriptInterface
    public void setGcmUIOpened(String state){
        // commit() writes to disk before returning. The stored string is read back by
        // getGcmUIOpenedState, which defaults to "no".
        SharedPreferences pref = mContext.getApplicationContext().getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("isGcmUIOpened", state);
        edit.commit();
    }

    @JavascriptInterface
    public String getGcmUIOpenedState(){
        SharedPreferences mp=mContext.getApplicationContext().getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
        return mp.getString("isGcmUIOpened", "no");
    }

    @JavascriptInterface
    public void playWithShareID(String camname, String date, long fileID, long shareID)
    {
        Log.d("void play(camname,date)", "Hello!!:::" +camname);

        // The settings are written before startActivity so they are in place when the main tab
        // opens. camname must be non-null because of trim().
        Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");

        SystemSettings.SetValueByKeyWithNoUserID("playIntentFrom", "MSG_Center");
        SystemSettings.SetValueByKeyWithNoUserID("camera_name",  camname.trim());
        SystemSettings.SetValueByKeyWithNoUserID("eventTime", date);
        // IDs are stored as decimal strings, so fileID 42 becomes "42".
        SystemSettings.SetValueByKeyWithNoUserID("fileID",  "" + fileID);
        SystemSettings.SetValueByKeyWithNoUserID("shareID",  "" + shareID);
        mContext.startActivity(intent);
     }


    @JavascriptInterface
    public void playAgain(String camname, String date)
    {
        Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");

        SystemSettings.SetValueByKeyWithNoUserID("playIntentFrom", "MSG_Center");
        SystemSettings.SetValueByKeyWithNoUserID("camera_name",  camname.trim());
        SystemSettings.SetValueByKeyWithNoUserID("eventTime", date);
        // Marks a replay with the "playAgain" key instead of storing file and share IDs.
        SystemSettings.SetValueByKeyWithNoUserID("playAgain", "true");
        mContext.startActivity(intent);
    }

    public void playAgain2(String camname, String date, String fileID, String shareID)
    {
        Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");

        SystemSettings.SetValueByKeyWithNoUserID("playIntentFrom", "MSG_Center");
        SystemSettings.SetValueByKeyWithNoUserID("camera_name",  camname.trim());
        SystemSettings.SetValueByKeyWithNoUserID("eventTime", date);
        SystemSettings.SetValueByKeyWithNoUserID("fileID",  fileID);
        SystemSettings.SetValueByKeyWithNoUserID("shareID",  shareID);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void ToSignUp()
    {
        Intent i = MobileActivityBase.GetDestActiIntent("Signup");
        i.putExtra("from", "");
        mContext.startActivity(i);
    }

    @JavascriptInterface
    public void ShareQRCode()
    {
        // obtainMessage takes a pooled Message already aimed at this handler. Codes 3 through 9
        // below each name one page action for the handler to run.
        Message msg = handler.obtainMessage();
        msg.what=3;
        handler.sendMessage(msg);
    }
    @JavascriptInterface
    public void DownloadQRCode()
    {
        Message msg = handler.obtainMessage();
        msg.what=4;
        handler.sendMessage(msg);
    }
    @JavascriptInterface
    public void DownloadCC()
    {
        Message msg = handler.obtainMessage();
        msg.what=5;
        handler.sendMessage(msg);
    }
    @JavascriptInterface
    public void useWebcam()
    {
        Message msg = handler.obtainMessage();
        msg.what=6;
        handler.sendMessage(msg);
    }
    @JavascriptInterface
    public void useRegular()
    {
        Message msg = handler.obtainMessage();
        msg.what=7;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void VisitCamSetup()
    {
        Message msg = handler.obtainMessage();
        msg.what=8;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void VisitDownloadVss()
    {
        Message msg = handler.obtainMessage();
        msg.what=9;
        handler.sendMessage(msg);
    }
}
