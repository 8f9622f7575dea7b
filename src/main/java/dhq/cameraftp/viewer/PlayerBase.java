/*
 * Drives a camera-recording viewer screen: it reads the launching Intent into camera fields and a
 * shared PlayerVM, decides between normal playback, live-now and live-history modes, and restarts
 * the streaming DataRequest that feeds the player through mHandler. checkLivingStatus refreshes
 * device properties, rebuilds the WebRTC page URL, probes the inner and outer live addresses over
 * TCP, and sends message 16 carrying the chosen PlayMode. UpdateProgress and UpdateTimeLine keep
 * the seek bar and hour time axis in step with the playing time, fetching per-minute clip arrays
 * from the server or from the camera through the signalR session. Hour and day clip results are
 * cached in maps keyed by hour or date strings. Dialog, UI-thread helpers and calls into the
 * player's WebView render view round out the screen.
 */
package dhq.cameraftp.viewer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.example.ijkviewbase.Settings;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhq.browserrtcbase.core.APPSuperBase;
import dhq.cameraftp.adapter.ImageButtonAdapter;
import dhq.cameraftp.calendar.TimePickerView;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.intface.RequestDataIntface;
import dhq.cameraftp.player.VVideoPlayer;
import dhq.browserrtcbase.utils.Utils;
import dhq.cameraftp.viewmodel.PlayerVM;
import dhq.common.data.CameraftpSettings;
import dhq.common.data.DeviceProperties;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;
import dhq.common.util.ThreadHelper;
import dhq.common.util.fileencryption.EncErrorCode;
import dhq.common.util.fileencryption.EncryManager;
import dhq.common.util.sunbase64.BASE64Decoder;
import dhq.common.util.xlog.XLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import tv.danmaku.ijk.media.player.webrtc.WebRTCLocalCall;

/**
 * Activity base that holds camera identity, playback mode and time-axis state; onCreate must run
 * first so that playerVM exists before the Intent is parsed.
 */
public class PlayerBase extends SecureParamsBase {

    /**
     * Integer step constants for the WebRTC flow; the shown code reads only setPlayTime, as a
     * multiplier for the top bar height.
     */
    public static class WebRTCProcess{
        public static final int setPlayTime = 1;
        public static final int toStartPlay = 2;
        public static final int toStartNormal = 3;
    }

    /**
     * Static, so every PlayerBase instance shares one queue; each new streaming request clears it
     * before the next DataRequest starts.
     */
    public  static ConcurrentLinkedQueue<ObjItem> LocalFilesQueue = new ConcurrentLinkedQueue<ObjItem>();
    /**
     * Log tag passed to XLog.logINFOToFile when a WebView call fails or a live URL is resolved.
     */
    String TAG = PlayerBase.class.getName();
    public boolean isInRequestMediaPermission = false;
    public Handler mHandler = null;
    public VVideoPlayer player;
    public Button ckbSupportQKP;
    protected TextView timeTv;
    public TextView btn_info;
    public TextView micCall;
    public TextView videoSizeTV;
    ImageButtonAdapter iBAdapter = null;
    protected long cameraID;
    protected String cameraPath;
    protected long camSize;
    protected String camType;
    protected String cameraDES;
    protected int visitNum;
    protected int voteNum;
    public String camPath;
    public String mCameraID;
    protected long mShareID;
    protected long startFileID;
    public long shareID;
    protected CustomSeekbar timeSeekBar;
    public ImageButton playModelStax;
    protected TimeAxis timeaxis;
    public LoadingInfo loadingInfo = null;
    /**
     * Cache size passed to each DataRequest; parseIntentDataAndInit sets it back to 30 on every
     * Intent.
     */
    protected int maxCacheSize = 30;
    /**
     * Reference time for UpdateProgress: progress is measured as currentDate plus an increment,
     * and the 3-minute window check is centred on it.
     */
    public Date currentDate = new Date(System.currentTimeMillis());
    protected boolean headFooterInit = false;
    /**
     * Passed as a string to DataRequest, not as a boolean, so the value must stay "true" or
     * "false" text.
     */
    protected String isFastPlay = "false";
    protected long creatorID;
    protected boolean enableComment = true;
    protected boolean supportWebRTC = false;
    protected boolean supportHistory = false;
    protected String camStatus = "0";
    protected String if_publish_clips = null;
    protected String if_publish = null;
    /**
     * 0 means own content, 1 shared and 2 published, as decoded by the three predicates below; the
     * Intent extra "playerContentType" sets it with 0 as default.
     */
    protected int playContentType = 0;
    public int perCipSize = 100; // clips per part
    /**
     * Filled by UpdateTimeLine for gallery clips: one "H:MM" label per minute that has a clip, in
     * the same order as positionClips_publish_clips.
     */
    public String[] clipsTime_publish_clips = null;
    public int[] positionClips_publish_clips = null;
    String multiFlag = ""; // if come from multi view
    /**
     * True only for playContentType 2; any value other than 0, 1 or 2 makes all three predicates
     * false.
     */
    protected boolean isPublishContent() {
        return playContentType == 2;
    }
    protected boolean isSharedContent() {
        return playContentType == 1;
    }
    protected boolean isMyContent() {
        return playContentType == 0;
    }
    public void setEnableComment(boolean enableComment) {
        this.enableComment = enableComment;
    }
    /**
     * Builds the local asset page URL for WebRTC viewing and stores it in
     * playerVM.webRTCLiveString; it reads camStatus and the trial and free time fields, so those
     * must be set before it is called.
     */
    protected void setupWebViewUrl() {
        // Only the camera path, appended further down, is URL-encoded; session ID, username and
        // the other values are put into the query as they are.
        playerVM.webRTCLiveString = ("file:///android_asset/localpages/webrtc/viewer.html?sesID="
                + ApplicationBase.getInstance().sessionID
                + "&cameraID="
                + cameraID
                + "&shareID="
                + shareID
                + "&username="
                + ApplicationBase.getInstance().Customer.getUsername()
                + "&host="
                + LocalResource.getInstance().GetString("API_Host")
                + "&appType="
                + "android"
                + "&webrtcTest="
                + "false"
                + "&audioOnOff="
                + "on"
                + "&setPropertyUIHidden="
                + "false"
                + "&relayhost="
                + SystemSettings.GetValueByKey("RTC_relay_IP")
                + "&relayServer="
                + SystemSettings.GetValueByKey("RTC_relay_Server")
                + "&userfreetype="
                + userFreeType
                + "&tmpaidp2p="
                + RTC_Paid_FreeTry_time_p2p
                + "&tmfreep2p="
                + RTC_Free_time_p2p
                + "&tmpaidrelay="
                + RTC_Paid_FreeTry_time_relay
                + "&tmfreerelay="
                + RTC_Free_time_relay
                + "&camStatus="
                + playerVM.camStatus);
        // The viewer ID is added only when the signalR session reports a usable state; otherwise
        // the literal text "null" is sent so the page always gets the parameter.
        if (APPSuperBase.signalRSession.SignalRStateOKWithViewID())
        	playerVM.webRTCLiveString += "&viewerID="+APPSuperBase.signalRSession.viewerID;
        else
        	playerVM.webRTCLiveString += "&viewerID=null";
        // If encoding or resource lookup fails here, the URL built above is kept without path,
        // customer and thumbnail parameters.
        try {
            playerVM.webRTCLiveString += ("&path="
                    + URLEncoder.encode(cameraPath, "utf-8") + "&customID="
                    + ApplicationBase.getInstance().Customer.CustomerID
                    + "&thumbHost=" + CameraftpSettings.getRETURN_THUMBNAILAPI()
                    + "&thumbApi="
                    + ApplicationBase.getInstance()
                    .getResources()
                    .getString(
                            LocalResource.getInstance()
                                    .GetStringID(
                                            "API_GetCameraThumbnail")
                                    .intValue()) + "&width=640&height=480");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns a thumbnail URL for the current camera path, or an empty string when UTF-8 encoding
     * of the path throws.
     */
    protected String createThumbnailUrl() {
        String Host_Root_hideThumbnail = "";
        try {
            // The t parameter carries the current millisecond time, so two calls produce different
            // URLs for the same camera.
            Host_Root_hideThumbnail = ApplicationBase.getInstance().GetHTTPer()
                    + CameraftpSettings.getRETURN_THUMBNAILAPI()
                    + ApplicationBase.getInstance()
                    .getResources()
                    .getString(
                            LocalResource.getInstance()
                                    .GetStringID(
                                            "API_GetCameraThumbnail")
                                    .intValue()) + "?objPath="
                    + URLEncoder.encode(cameraPath, "utf-8") + "&height=640"
                    + "&width=480" + "&loaddefault=" + "false" + "&shareID=0"
                    + "&generateNameType=" + "camera" + "&customID="
                    + ApplicationBase.getInstance().Customer.CustomerID
                    + "&t=" + +System.currentTimeMillis() + "&sesID="
                    + ApplicationBase.getInstance().sessionID;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Host_Root_hideThumbnail;
    }
    
    /**
     * Gets the PlayerVM through ViewModelProvider so the same view model is returned while the
     * activity's ViewModelStore lives, then parses the Intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before parseIntentDataAndInit, which writes flags, live URLs
        // and camStatus into it.
        if(playerVM==null){
            playerVM = new ViewModelProvider(this,
                    new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(PlayerVM.class);
        }
        parseIntentDataAndInit(getIntent());
        // Read after parsing, so the stored relay address replaces the field's default value.
        RTC_relay_IP = SystemSettings.GetValueByKey("RTC_relay_IP");
    }

    /**
     * Copies Intent extras into fields and the view model, applies notification and multi-view
     * overrides, and sets the start time and the speed preference keys; it runs on create and on
     * every new Intent.
     */
    private void parseIntentDataAndInit(Intent myIntent) {
        this.cameraPath = myIntent.getStringExtra("camerapath");
        this.camSize = myIntent.getLongExtra("camSize", 0);
        this.cameraID = myIntent.getLongExtra("cameraid", 0);
        this.camType = myIntent.getStringExtra("camType");
        this.mShareID = myIntent.getLongExtra("shareid", 0);
        this.startFileID = myIntent.getLongExtra("fileid", 0);
        this.cameraDES = myIntent.getStringExtra("cameraDES");
        this.visitNum = myIntent.getIntExtra("vistNum", 0);
        this.voteNum = myIntent.getIntExtra("voteNum", 0);
        this.creatorID = myIntent.getLongExtra("customerIDinCamera", 0);
        this.enableComment = myIntent.getBooleanExtra("enableComment", true);
        this.supportWebRTC = myIntent.getBooleanExtra("supportWebRTC", false);
        playerVM.setCanGoWebRTC(supportWebRTC);
        this.supportHistory = myIntent.getBooleanExtra("supportHistory", false);
        this.if_publish = myIntent.getStringExtra("publish");
        // History living needs supportHistory and an explicit "false" publish flag; a missing
        // "publish" extra leaves history disabled.
        playerVM.setCanGoHistory(supportHistory && if_publish != null && if_publish.equalsIgnoreCase("false"));
        // camStatus is read before setupWebViewUrl below, which places it into the page URL.
        playerVM.camStatus = myIntent.getStringExtra("cameraStatus");
        // The history-direct switch defaults to true when the preference was never stored.
        SharedPreferences mySharedPreferences = this.getSharedPreferences(
                CommonParams.appName_spKey, Activity.MODE_PRIVATE);
        playerVM.setSupportHisInSettings(mySharedPreferences.getBoolean(
                CommonParams.isChecked_HisDirect, true));
        // A missing if_publish is treated as not published here when either flag is set.
        if ((supportWebRTC || supportHistory) && !"true".equalsIgnoreCase(if_publish)) {
            setupWebViewUrl();
        } else {
            playerVM.webRTCLiveString = null;
        }
        // These live addresses are later compared with the device properties in checkLivingStatus
        // to decide whether the live URL must be probed again.
        playerVM.liveUrlInner1 = myIntent.getStringExtra("liveUrlInner");
        playerVM.liveUrlInner2 = myIntent.getStringExtra("liveUrlInner2");
        playerVM.liveUrlInner3 = myIntent.getStringExtra("liveUrlInner3");
        playerVM.liveUrlInner4 = myIntent.getStringExtra("liveUrlInner4");
        playerVM.liveUrlOuter = myIntent.getStringExtra("liveUrlOuter");
        playerVM.liveMacAddress = myIntent.getStringExtra("liveUrlMac");
        // if come from gallery, this parm will be not null
        this.if_publish_clips = myIntent.getStringExtra("publish_clips");
        this.playContentType = myIntent.getIntExtra(
                "playerContentType",
                0);
        // Start time defaults to now; the override branches below may replace it.
        this.modifyTime = myIntent.getStringExtra("modifyTime");
        this.sTime = new Date(System.currentTimeMillis());
        // judge if from GCM
        multiFlag = "";
        // A launch from a notification or the message center carries its own "_gcm" keys, which
        // replace path, ID, type, size and start time read above.
        if (myIntent.getStringExtra("from3_gcm") != null
                && (myIntent.getStringExtra("from3_gcm").equals("GCM") || myIntent
                .getStringExtra("from3_gcm").equals("MSG_Center"))) {
            // multiFlag remembers the source so the first startNewStreamingRequest call can do one
            // cancelling restart and then clear it.
            multiFlag = myIntent.getStringExtra("from3_gcm");
            this.cameraPath = myIntent.getStringExtra("camerapath_gcm");
            this.cameraID = myIntent.getLongExtra("cameraid_gcm", 0);
            this.camType = myIntent.getStringExtra("camType_gcm");
            this.camSize = myIntent.getLongExtra("size_gcm", 0);
            this.mShareID = myIntent.getLongExtra("shareid", 0);
            // setTime_gcm is parsed as a UTC string and converted to local time before use as the
            // stream start.
            this.sTime = StringUtil.UTCToLocalDate(StringUtil
                    .StrToDate(myIntent.getStringExtra("setTime_gcm")));
            playerVM.liveUrlInner1 = myIntent.getStringExtra("liveUrlInner");
            playerVM.liveUrlInner2 = myIntent.getStringExtra("liveUrlInner2");
            playerVM.liveUrlInner3 = myIntent.getStringExtra("liveUrlInner3");
            playerVM.liveUrlInner4 = myIntent.getStringExtra("liveUrlInner4");
            playerVM.liveUrlOuter = myIntent.getStringExtra("liveUrlOuter");
            playerVM.liveMacAddress = myIntent.getStringExtra("liveUrlMac");
            // Without a camera path nothing can be played, so the activity finishes and the speed
            // keys below are not rebuilt.
            if (cameraPath == null || cameraPath.equalsIgnoreCase("")) {
                finish();
                return;
            }
        }
        // A multi-view launch uses its own "_multi" keys the same way; when both markers are
        // present this block runs last and its values win.
        if (myIntent.getStringExtra("from3_multi") != null
                && myIntent.getStringExtra("from3_multi").equals("multi_Center")) {
            multiFlag = myIntent.getStringExtra("from3_multi");
            this.cameraPath = myIntent.getStringExtra("camerapath_multi");
            this.cameraID = myIntent.getLongExtra("cameraid_multi", 0);
            this.camType = myIntent.getStringExtra("camType_multi");
            playerVM.liveUrlInner1 = myIntent.getStringExtra("liveUrlInner");
            playerVM.liveUrlInner2 = myIntent.getStringExtra("liveUrlInner2");
            playerVM.liveUrlInner3 = myIntent.getStringExtra("liveUrlInner3");
            playerVM.liveUrlInner4 = myIntent.getStringExtra("liveUrlInner4");
            playerVM.liveUrlOuter = myIntent.getStringExtra("liveUrlOuter");
            playerVM.liveMacAddress = myIntent.getStringExtra("liveUrlMac");
            this.camSize = myIntent.getLongExtra("size_multi", 0);
            this.mShareID = myIntent.getLongExtra("shareid", 0);
            this.sTime = StringUtil.UTCToLocalDate(StringUtil
                    .StrToDate(myIntent.getStringExtra("setTime_multi")));
            // Same guard as above: an empty or missing multi-view path ends the activity.
            if (cameraPath == null || cameraPath.equalsIgnoreCase("")) {
                finish();
                return;
            }
        }

        // override time when play meida from gallery
        if (if_publish_clips != null && if_publish_clips.equalsIgnoreCase("true"))
                this.sTime = StringUtil.LocalDateToUTC(new Date());

        // Reset on each Intent so a value changed during the previous session is not carried over.
        this.maxCacheSize = 30;
        // Static flag in WebRTCLocalCall, so turning chat off here affects every user of that
        // class.
        WebRTCLocalCall.chatFeatureOn = false;
        // keep the screen on while playing
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The field initializers ran while cameraID was still 0, so the per-camera speed keys are
        // rebuilt here with the real ID.
        speedKeyIndex = "PlayerSpeed_" + cameraID;
        speedKeyIndex_video = "video_PlayerSpeed_" + cameraID;
        speedKeyIndex_history = "history_PlayerSpeed_" + cameraID;
    }

    /**
     * Replaces the stored Intent so later getIntent calls see the new one, then reruns the full
     * parsing.
     */
    @Override
    protected void onNewIntent(Intent myIntent) {
        super.onNewIntent(myIntent);
        this.setIntent(myIntent);
        parseIntentDataAndInit(myIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
    protected void onPause() {
        super.onPause();
        // While a media permission request is in progress, pausing leaves the refresh timer
        // running.
        if(isInRequestMediaPermission) return;
        // The timer is cancelled only for paths that begin with one backslash; a path starting
        // with two backslashes keeps its timer.
        if (cameraPath != null && cameraPath.startsWith("\\")
                && !cameraPath.startsWith("\\\\")) {
            // The timer is nulled after cancel, so a later start can test for null before creating
            // a new one.
            if (playerVM != null && playerVM.RefreshLiveURLTimer != null) {
                playerVM.RefreshLiveURLTimer.cancel();
                playerVM.RefreshLiveURLTimer = null;
            }
        }
	}
    
    /**
     * Drops the keep-screen-on flag added during Intent parsing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear keep-screen-on flag
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Decides the play mode and reports it to myHandler as message 16; reLoadNet forces a fresh
     * device-info request, and checkCause tells whether the check was triggered by reaching the
     * end of recorded data.
     */
    void checkLivingStatus(final Handler myHandler,boolean reLoadNet, int checkCause) {
        // Published content never goes live: mode becomes normal and message 16 goes to mHandler,
        // not myHandler, with arg1 left unset.
        if (if_publish !=null && if_publish.equalsIgnoreCase("true") && mHandler != null) {
            Message msgparam = new Message();
            mPlayModel = PlayMode.normal;
            msgparam.what = 16;

            mHandler.sendMessage(msgparam);
            Settings.startWithLive = false;
            return;
        }

        // Any exception, including a failed or missing device-info result, is logged to file and
        // leaves the current mode unchanged.
        try {
            FuncResult myResult = null;
            // The server is asked only when forced or when no device properties are cached yet.
            if (reLoadNet || ApplicationBase.getInstance().pickedDeviceProperties == null) {
                Log.e("GetCameraDeviceInfo","get from server");
                myResult = ApplicationBase.getInstance().apiUtil.CameraGetCameraDeviceInfo(cameraPath);
            }
            // Without reload the cached properties are used as they are; with reload the new
            // result must report success.
            if (!reLoadNet || myResult.Result) {
                DeviceProperties properties = ApplicationBase.getInstance().pickedDeviceProperties;
                Log.e("GetCameraDeviceInfo","set support RTC = " + properties.supportWebRTC);
                // The device properties override the WebRTC and history flags that came from the
                // Intent.
                playerVM.setCanGoWebRTC(properties.supportWebRTC);
                playerVM.setCanGoHistory(properties.supportHistoryLive);
                playerVM.camStatus = properties.camStatus;

                // The page URL is rebuilt whenever either live kind is supported, so it carries
                // the new camStatus.
                if ((properties.supportWebRTC || properties.supportHistoryLive)) {
                    setupWebViewUrl();
                    // Only after a successful server reload is the page told about the new support
                    // flags and camera status; the JavaScript calls run on the UI thread because
                    // they touch the WebView.
                    if (reLoadNet && myResult.Result) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    ((WebView) player.mMediaPlayer.getRenderView()).loadUrl(
                                            "javascript:setLiveHistorySupport('"
                                                    + playerVM.canGoWebRTCLiving()
                                                    + "','"
                                                    + playerVM.canGoHistoryLiving()
                                                    + "')");
                                    ((WebView) player.mMediaPlayer.getRenderView()).loadUrl(
                                            "javascript:updateCameraStatus("
                                                    + playerVM.camStatus
                                                    + ")");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                // Sets the reach threshold to 2, which is also the field's initial value.
                if (properties.supportWebRTC) {
                    noNewActivitiesTimes_reached = 2;
                }
                // Records whether a live mode was already chosen; the checks below are tried in
                // order WebRTC, history, then base live, and the first match wins.
                boolean supportSetLive = false;
                // WebRTC live takes priority; arg1 carries the PlayMode ordinal so the handler
                // knows which live kind started.
                if (myHandler != null && playerVM.canGoWebRTCLiving()) {
                    Settings.startWithLive = true;
                    mPlayModel = PlayMode.live_now;
                    Message msgparam = new Message();
                    msgparam.what = 16;
                    msgparam.arg1 = PlayMode.live_now.ordinal();
                    myHandler.sendMessage(msgparam);
                    setLiveBtnDrawable("player_live_on");
                    supportSetLive = true;
                }

                // History live is skipped when the check came from reaching the end of data, so a
                // finished history playback does not restart itself.
                if (!supportSetLive && myHandler != null && playerVM.canGoHistoryLiving()
                        && CheckLiveType.reachEndAndTimes != checkCause) {
                    currentDate = new Date(System.currentTimeMillis());
                    Settings.startWithLive = true;
                    mPlayModel = PlayMode.live_history;
                    Message msgparam = new Message();
                    msgparam.what = 16;
                    msgparam.arg1 = PlayMode.live_history.ordinal();
                    myHandler.sendMessage(msgparam);
                    setLiveBtnDrawable("player_live_on");
                    supportSetLive = true;
                }

                // Concatenation turns null parts into the text "null"; for example, four missing
                // addresses give "nullnullnullnull", which equals a server answer with four nulls
                // and so counts as unchanged.
                String oldLives = (playerVM.liveUrlInner1 + playerVM.liveUrlInner2
                        + playerVM.liveUrlInner3 + playerVM.liveUrlInner4);
                String newLives = (properties.liveurl1 + properties.liveurl2 + properties.liveurl3 + properties.liveurl4);
                // The live URL is probed again when the address set changed or no usable URL was
                // found before.
                if (!oldLives.equalsIgnoreCase(newLives) || (playerVM.finalLiveString == null)) {
                    playerVM.liveUrlInner1 = properties.liveurl1;
                    playerVM.liveUrlInner2 = properties.liveurl2;
                    playerVM.liveUrlInner3 = properties.liveurl3;
                    playerVM.liveUrlInner4 = properties.liveurl4;
                    playerVM.liveUrlOuter = properties.liveurlOuter;
                    playerVM.liveMacAddress = properties.liveMACAdress;
                    // Clearing the static flag first lets each test_get_finalLiveURL call run,
                    // since that method does nothing once canGoLive is true.
                    PlayerVM.canGoLive = false;
                    playerVM.finalLiveString = null;

                    // Addresses are tried in order 1 to 4 and the first one that connects stops
                    // the rest; for example, if address 2 connects, addresses 3 and 4 are never
                    // probed.
                    if (!TextUtils.isEmpty(playerVM.liveUrlInner1))
                        test_get_finalLiveURL(playerVM.liveUrlInner1);
                    if (!PlayerVM.canGoLive
                            && !TextUtils.isEmpty(playerVM.liveUrlInner2))
                        test_get_finalLiveURL(playerVM.liveUrlInner2);
                    if (!PlayerVM.canGoLive
                            && !TextUtils.isEmpty(playerVM.liveUrlInner3))
                        test_get_finalLiveURL(playerVM.liveUrlInner3);
                    if (!PlayerVM.canGoLive
                            && !TextUtils.isEmpty(playerVM.liveUrlInner4))
                        test_get_finalLiveURL(playerVM.liveUrlInner4);
                    // When no address connected, any partial result is discarded so base living
                    // stays off.
                    if (!PlayerVM.canGoLive){
                        playerVM.finalLiveString = null;
                    }
                }

                // Base live is the last live option; unlike the branches above, arg1 is left unset
                // here.
                if (!supportSetLive && myHandler != null && playerVM.canGoBaseLiving()) {
                    Settings.startWithLive = true;
                    Message msgparam = new Message();
                    mPlayModel = PlayMode.live_now;
                    msgparam.what = 16;
                    myHandler.sendMessage(msgparam);
                    setLiveBtnDrawable("player_live_on");
                } else if (!supportSetLive && myHandler != null) { // for update the "mPlayModel"
                    Message msgparam = new Message();
                    mPlayModel = PlayMode.normal;
                    msgparam.what = 16;
                    myHandler.sendMessage(msgparam);
                    Settings.startWithLive = false;
                }
            }
        } catch (Exception e) {
            XLog.logINFOToFile("Playbase",e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Start time handed to each new DataRequest; UpdateProgress keeps it equal to the time on
     * screen.
     */
    private Date sTime;
    /**
     * Seeks by storing the new start time and forcing a cancelling restart, so no resume object or
     * last file ID is carried over.
     */
    protected void startNewStreamingRequestWithSeek(Date nTime) {
        sTime = nTime;
        this.startNewStreamingRequest(true);
    }
    /**
     * Restarts streaming while keeping the resume point; a notification or message-center launch
     * first gets one cancelling restart and the flag is cleared so this happens only once.
     */
    protected void startNewStreamingRequest() {
        if (multiFlag != null && (multiFlag.equalsIgnoreCase("MSG_Center") || multiFlag.equalsIgnoreCase("GCM"))) {
            multiFlag = "";
            this.startNewStreamingRequest(true);
        }
        this.startNewStreamingRequest(false);
    }

    /**
     * Stops any running DataRequest and starts a new one from sTime; when cancelCurrent is false
     * the new request resumes from the player's pending item or from the last file the old request
     * delivered.
     */
    protected void startNewStreamingRequest(boolean cancelCurrent) { // 传this表示当前的DataRequest是否在播放中

        // Sent to DataRequest as text: "true" for a cancelling restart or when no request existed,
        // "false" for a resume.
        String pauseFlagCancel = "true";
        ObjItem inResumeNeededOBJ = null;
        long lastFileID = 0;
        int mySpeed = 0;
        // Static counter in DataRequest, reset to 1 only on a cancelling restart.
        if(cancelCurrent)
            DataRequest.searchNum = 1;
        // Resume data and speed are read from the old request before Stop, so the new request can
        // continue from it.
        if (sRequest != null) {
            if(!cancelCurrent) {
                pauseFlagCancel = "false";
                // A pending player item wins over the last file ID; it is taken from the player so
                // it is handed on only once.
                if (player!=null && player.outItem != null) {
                    inResumeNeededOBJ = this.player.outItem;
                    this.player.outItem = null;
                }else {
                    lastFileID = sRequest.getLastFileID();
                }
            }

            sRequest.Stop();
            // Only used to test whether the old request had a positive speed.
            mySpeed = sRequest.getSpeed();
        }
        sRequest = null;
        // Frames queued for the old request would belong to the wrong position, so the shared
        // queue is emptied before the new request fills it.
        if (LocalFilesQueue != null)
            LocalFilesQueue.clear();

        // Published content adds ifpublish=true to the extra query text passed to DataRequest.
        String pubStr = "";
        if (if_publish != null && if_publish.equalsIgnoreCase("true"))
            pubStr = "&ifpublish=true";
        // Gallery clips add fixstart=true and publish_clips=true on top of the publish parameter.
        if (if_publish_clips != null && if_publish_clips.equalsIgnoreCase("true")) {
            sRequest = new DataRequest(mShareID, cameraPath,
                    cameraID, pauseFlagCancel, sTime, 0, mHandler, this.maxCacheSize,
                    isFastPlay, "base",
                    pubStr + "&fixstart=true" + "&publish_clips="
                            + "true");
        } else {
            sRequest = new DataRequest(mShareID, cameraPath,
                    cameraID, pauseFlagCancel, sTime, 0, mHandler, this.maxCacheSize,
                    isFastPlay, "base",
                    pubStr);
        }
        // With a resume object, the last file ID is set to 0 so the object alone decides where
        // playback continues.
        if(inResumeNeededOBJ != null) {
            sRequest.setmResumeNeededOBJ(inResumeNeededOBJ);
            sRequest.setLastFileID(0);
        }else{
            sRequest.setmResumeNeededOBJ(null);
            sRequest.setLastFileID(lastFileID);
            // The begin file ID from the Intent applies to the first request only; it is reset to
            // 0 right after use.
            sRequest.setBeginFileID(startFileID);
            startFileID = 0;
        }
        // Any positive previous speed becomes 1000 rather than being copied; 1000 is speeds[4],
        // the defIndex entry shown as "1 pic / s".
        if (mySpeed > 0) {
            sRequest.setSpeed(1000);
        }
        sRequest.Start();
    }

    // controls
    View vFooter, vHeader;
    /**
     * Looked up again on every header and footer toggle.
     */
    public Button takeOneBtn = null;
    public PlayMode mPlayModel = PlayMode.normal; // 0,normal;1,live now; 2, live history

    /**
     * Toggles header, footer, side taskbar, footer frame and icon labels together, using the
     * footer's visibility as the current state, then tells the WebView page to match.
     */
    protected void controlHeaderAndFooter() {
        vHeader = this.findViewById(LocalResource.getInstance().GetIDID(
                "playerHeader"));
        vFooter = this.findViewById(LocalResource.getInstance().GetIDID(
                "playerFooter"));
        // Footer visibility is the only state read; the other views are set to match it, not
        // checked.
        boolean isShow = vFooter.getVisibility() == View.VISIBLE;
        LinearLayout rightTaskbar = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("takeOneBtnRight"));
        LinearLayout playerFooterout = (LinearLayout) findViewById(LocalResource
                .getInstance().GetIDID("playerFooterout"));
        takeOneBtn = (Button) findViewById(LocalResource.getInstance().GetIDID("takeOneBtn"));
        LinearLayout tvLabels = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("iconSamples"));
        if (!isShow) {
            // Shown state sets the WebRTC top bar height to 102.
            WebRTCLocalCall.setTopBarHeight(102);
            vHeader.setVisibility(View.VISIBLE);
            vFooter.setVisibility(View.VISIBLE);
            rightTaskbar.setVisibility(View.VISIBLE);
            playerFooterout.setVisibility(View.VISIBLE);
            tvLabels.setVisibility(View.VISIBLE);
            // The mode switch button appears only in a live mode, never in normal playback.
            if (mPlayModel != PlayMode.normal) {
                playModelStax.setVisibility(View.VISIBLE);
            } else {
                playModelStax.setVisibility(View.GONE);
            }
        } else {
            // Hidden state uses 1 × 5 = 5 as the top bar height.
            WebRTCLocalCall.setTopBarHeight(WebRTCProcess.setPlayTime * 5);
            vHeader.setVisibility(View.GONE);
            vFooter.setVisibility(View.GONE);
            rightTaskbar.setVisibility(View.GONE);
            playerFooterout.setVisibility(View.GONE);
            tvLabels.setVisibility(View.GONE);
            playModelStax.setVisibility(View.GONE);
        }
        // The page gets the opposite of the old visibility, the same direction as the native
        // views, and the call runs on the UI thread because it drives the WebView.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((WebView) player.mMediaPlayer.getRenderView()).loadUrl(
                            "javascript:refreshLocalVideoPos()");
                    ((WebView) player.mMediaPlayer.getRenderView()).loadUrl(
                            "javascript:showControls("
                                    + !isShow + ", 'all', false, 0)");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Removes any click handler from the footer after each toggle.
        vFooter.setOnClickListener(null);
    }

    /**
     * Maps decryption and network errors to a dialog, a password prompt or a loading-panel
     * message; error types not listed in the switch are ignored.
     */
    public void processError(EncErrorCode type, String msg) {
        switch (type) {
            case KnownError:
                showError(msg);
                break;
            // A wrong password reopens the prompt with the "is wrong" title (error type 1).
            case InvalidPassword:
                enterPassword(1);
                break;
            // A missing password or private key opens the prompt with the plain title (error type
            // 0).
            case PasswordIsRequired:
            case PrivateKeyIsEmpty:
                enterPassword(0);
                break;
            case NetworkError:
                // A host-resolution failure is replaced with a readable network message before
                // display.
                if (msg.contains("Unable to resolve host")) {
                    msg = " Failed to connect to the network ,please check your network settings. ";
                }
                // The message is shown only while the activity is not finishing and a loading
                // panel exists; the current time is appended in hour-minute AM/PM form.
                if (loadingInfo != null && !PlayerBase.this.isFinishing())
                    loadingInfo.showError(getString(LocalResource.getInstance().GetStringID("player_error_tip")) + " Error: " + msg + " "
                            + StringUtil.DateToHMS_AM_PM(new Date(System.currentTimeMillis())));
                break;
        }
    }

    /**
     * Shows an error dialog with msg[0] as text, so at least one argument is required; a second
     * argument changes what OK does.
     */
    public void showError(final String... msg) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(msg[0]);
        alertDialog.setIcon(LocalResource.getInstance().GetDrawableID(
                "ic_action_error"));
        // With one argument OK finishes the activity; with "grandMediaPermissionsIssues" as the
        // second argument it only dismisses the dialog; any other second argument makes OK do
        // nothing extra.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (msg.length > 1) {
                    if (msg[1].equals("grandMediaPermissionsIssues"))
                        alertDialog.dismiss();
                } else {

                    finish();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Offers two exits: Back finishes the activity, Ok just closes the dialog and leaves playback
     * running.
     */
    public void showMessageDialog(String msg) {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setTitle("CameraFTP Viewer");
        myAlertDialog.setMessage(msg);
        myAlertDialog.setNeutralButton("Back",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        myAlertDialog.setPositiveButton("Ok", null);
        myAlertDialog.create().show();
    }

    /**
     * Prompts for the file encryption password; ErrorType 1 switches the title to say the previous
     * password was wrong.
     */
    private void enterPassword(int ErrorType) {
        AlertDialog.Builder passwordDialog = new AlertDialog.Builder(this);
        passwordDialog.setTitle("File encryption password");
        if (ErrorType == 1) {
            passwordDialog.setTitle("File encryption password is wrong");
        }
        // Input is masked as a password field.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordDialog.setView(input);
        passwordDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The password is stored in system settings before streaming restarts, so
                        // the new request can read it.
                        SystemSettings.SetValueByKey("EncPassword", input
                                .getText().toString());
                        // Uses the resuming restart, so playback continues from the pending item
                        // or the last file.
                        startNewStreamingRequest();
                    }
                });
        passwordDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        passwordDialog.setNegativeButton("Forgot Password",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // The dialog cannot be dismissed by back or an outside tap; one of its buttons must be
        // used.
        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }

    protected boolean isInTracking = false; // 是否在时间轴中

    /**
     * update progress of seekbar for 1s
     *
     * @param incremental milliseconds added to currentDate
     */
    protected void UpdateProgress(long incremental) {
        // While the user drags on the time axis, automatic progress is suspended so the drag
        // position is not overwritten.
        if (isInTracking){
            return;
        }

        // Progress is always computed from currentDate; callers pass the elapsed milliseconds, not
        // a running total.
        final Date newDate = new Date(currentDate.getTime() + incremental);
        // Seconds within the hour, 0 to 3599; for example, 14:25:30 gives 25 × 60 + 30 = 1530.
        int m = (newDate.getMinutes()) * 60 + (newDate.getSeconds());

        timeSeekBar.setProgress(m);

        timeTv.setText(StringUtil.timeDateTimeStringFromTimestamp(
                getApplicationContext(), newDate.getTime(), false));
        // Keeps sTime equal to the displayed time so a later restart continues from here.
        setSTime(newDate);

        String hourToken = timeaxis.getToken();
        String token = constructToken(newDate);

        // A changed hour token means the axis shows another hour, so the whole hour is reloaded
        // instead of patching single minutes.
        if (hourToken == null || !hourToken.equals(token)) { // the hour changed, refresh the time line
            UpdateTimeLine(newDate);
        } else {
            // Minutes are patched only for times within 180000 ms, that is 3 minutes, on either
            // side of currentDate.
            if(newDate.after(new Date(currentDate.getTime()-180000)) && newDate.before(new Date(currentDate.getTime()+180000) )){
                final int[] clips = timeaxis.getClips();

                // Minute index into the 60-entry arrays; with m = 1530 this is minute 25.
                int temp = m / 60;
                // A minute is marked as recorded only if it is not yet marked and lies at or after
                // the current clock time; the axis array is changed in place and redrawn on the UI
                // thread.
                if(clips[temp] == 0 && newDate.getTime() - System.currentTimeMillis() >= 0){
                    clips[temp] = 1;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            timeaxis.updateHours(clips, newDate.getHours(), newDate);
                        }

                    });
                }

                // Remote camera minutes are marked only while a live mode is active and history
                // living is allowed.
                if(playerVM.canGoHistoryLiving() && (mPlayModel == PlayMode.live_now || mPlayModel == PlayMode.live_history)
                        && (playerVM.canGoWebRTCLiving() || playerVM.canGoHistoryLiving() )
                ) {
                    final int[] clipsRemote = timeaxis.getRemoteClips();
                    temp = m / 60;
                    if(clipsRemote[temp] == 0){
                        clipsRemote[temp] = 1;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                timeaxis.updateRemoteHours(clipsRemote);
                            }
                        });
                    }

                }
            }
        }
    }

    /**
     * Builds the hour key used by the time axis from year, zero-based month, day and hour; for
     * example, hour 14 on day 5 of the third month gives a token ending in "-2-5-14".
     */
    String constructToken(Date newDate4Token) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(newDate4Token);
        return "T" + calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) +
                "-" + calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Last hour for which message 14 was sent; -1 means none yet, so the first hour boundary
     * always triggers it.
     */
    public int hourForUpdate = -1, selectedUpdate = -1;
    /**
     * Token of the hour whose reload is in progress; empty means no reload is running.
     */
    String tokenOfChangingTimeline = "";

    /**
     * Reloads the time axis for the hour containing newDate in a background task, skipping work
     * when that hour is already shown or already being loaded.
     */
    public void UpdateTimeLine(Date newDate) {

        Calendar calendarTmp = Calendar.getInstance();
        calendarTmp.setTime(newDate);

        // Only at exactly minute 0 and second 0 is message 14 sent with the new hour, and only
        // once per hour value.
        if((calendarTmp.get(Calendar.MINUTE) == 0) && (calendarTmp.get(Calendar.SECOND) == 0)){
            final int refreshHour = calendarTmp.get(Calendar.HOUR_OF_DAY);
            final int hourChanges = refreshHour - hourForUpdate;
            if(hourChanges != 0){
                hourForUpdate = refreshHour;
                Message msgparam = new Message();
                msgparam.what = 14;
                msgparam.arg1 = hourForUpdate;
                mHandler.sendMessage(msgparam);
            }
        }

        String hourToken = timeaxis.getToken();
        String token = constructToken(newDate);

        // A reload for this same hour is already running, so a second one is not started.
        if(tokenOfChangingTimeline.equals(token))
            return;

        if (hourToken != null && hourToken.equals(token)) {
            return;
        }

        // Marked before the task starts so calls arriving during the network request return early.
        tokenOfChangingTimeline = token;
        ThreadHelper.StartNewTask(new Runnable() {
            public void run() {
                final Date newDate4Refresh = newDate;
                Thread.currentThread().setName("Refresh time line. " + cameraPath);

                long startTime = System.currentTimeMillis();
                long currentTime = 0L, costTime = 0L;

                Log.e("UpdateTiimeLine", "GetHourInfoFromServer_time 3333");

                // Served from clipCaches when this hour was loaded before.
                final int[] clips = getHourInfoFromServer(cameraPath, cameraID, newDate);

                // Gallery clips need a label and a minute position for each recorded minute.
                if (if_publish_clips != null
                        && if_publish_clips.equalsIgnoreCase("true") && clips != null) {

                    // Counts the minutes flagged 1, which sizes both arrays.
                    int clipPartLength = 0;
                    for (int temp : clips) {
                        if (temp == 1)
                            clipPartLength++;
                    }

                    clipsTime_publish_clips = new String[clipPartLength];
                    positionClips_publish_clips = new int[clipPartLength];
                    int clipIndex = 0;
                    // The label hour comes from currentDate, not from newDate.
                    int hour = currentDate.getHours();
                    int ind = 0;// i minute
                    for (int temp : clips) {
                        if (temp == 1) {
                            // Single-digit minutes get a leading zero; for example, flags at
                            // minutes 5 and 42 in hour 9 give labels "9:05" and "9:42" with
                            // positions 5 and 42, and message 5 carries arg1 = 2.
                            if (ind >= 0 && ind <= 9) {
                                clipsTime_publish_clips[clipIndex] = hour + ":0" + ind;
                            } else {
                                clipsTime_publish_clips[clipIndex] = hour + ":" + ind;
                            }
                            positionClips_publish_clips[clipIndex] = ind;
                            clipIndex++;
                        }
                        ind++;
                    }

                    Message msg = mHandler.obtainMessage();
                    msg.what = 5;
                    msg.arg1 = clipPartLength;
                    mHandler.sendMessage(msg);
                }
                currentTime = System.currentTimeMillis();
                costTime = currentTime - startTime;
                Log.e("UpdateTiimeLine", "GetHourInfoFromServer_time " + costTime);
                // The token is checked again after the slow request, because another call may have
                // switched the axis meanwhile.
                String ht = timeaxis.getToken();
                String token = constructToken(newDate);
                if (ht == null || !ht.equals(token)) {
                    // Remote minutes from the previous hour are cleared before the new hour is
                    // shown.
                    timeaxis.mRemoteHour = new int[60];

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Log.i("TimeLine", "switch to hour:" + newDate4Refresh.getHours());
                            timeaxis.updateHours(clips, newDate4Refresh.getHours(), newDate4Refresh);
                            // The camera's own minute map is requested on a separate thread so the
                            // UI thread does not wait on the signalR call.
                            if(playerVM.canGoHistoryLiving()) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getMinutesStatusFromCamera(newDate);
                                    }
                                }).start();
                            }
                            // Setting the axis token and clearing the in-progress marker on the UI
                            // thread lets the next hour change start a new reload.
                            timeaxis.setToken(token);
                            tokenOfChangingTimeline = "";
                        }
                    });
                }
                Thread.currentThread().setName("End refresh time line. " + cameraPath);
            }
        });
    }

    /**
     * Returns the top activity of the first running task as text, or null when the list is null.
     */
    @Override
    String getTopActivity(Activity activity) {
        ActivityManager manager = (ActivityManager) activity
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null)
            return (runningTaskInfos.get(0).topActivity).toString();
        else
            return null;

    }

    /**
     * Scales time-axis text against a 480 × 800 baseline using the smaller ratio; for example,
     * 1080 × 1920 gives min(2.25, 2.4) = 2.25.
     */
    protected void setTime_SizeRate() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float with_1 = dm.widthPixels / 480f;
        float height_1 = dm.heightPixels / 800f;
        TimeAxis.TEXT_SIZERate = Math.min(with_1, height_1);
    }

    /*
     * ==============ontop UI=============
     */
    public void runWithLoadingInfoOnUI(final LoadingInfo pd, final String text,
                                       final boolean isSetText) {
        // With a null panel nothing is posted; otherwise isSetText chooses between updating the
        // text and hiding the panel.
        if (pd != null)
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isSetText) {
                        pd.updateText(text);
                    } else {
                        pd.hide();
                    }
                }
            });
    }

    /**
     * Refreshes a grid and its adapter on the UI thread; a null adapter means nothing is posted at
     * all.
     */
    public void runNotifyDatasourceOnUI(final PullToRefreshGridView myGridView,
                                        final BaseAdapter myAdapter, final boolean rebindDataSource) {
        if (myAdapter == null)
            return;
        runOnUiThread(new Runnable() {
            public void run() {
                if (myGridView != null) {
                    // The adapter is set again only when asked; in all cases the pull-to-refresh
                    // state is ended before notifying.
                    if (rebindDataSource) {
                        myGridView.setAdapter(myAdapter);
                    }
                    myGridView.onRefreshComplete();
                }
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the first view, hides the second and makes the first the grid's empty view; with a
     * null grid neither view is touched.
     */
    public void setpdGridviewEmptyOnUI(final PullToRefreshGridView myGridView,
                                       final View myview, final View myView2) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (myGridView != null) {
                    myview.setVisibility(View.VISIBLE);
                    myView2.setVisibility(View.GONE);
                    myGridView.getRefreshableView().setEmptyView(myview);
                }
            }
        });
    }

    /**
     * Smoothly scrolls the grid to the given position on the UI thread; a null grid is skipped.
     */
    public void scrolltobottomOnUI(final PullToRefreshGridView myGridView,
                                   final int scrollToPosition) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (myGridView != null)
                    myGridView.getRefreshableView().smoothScrollToPosition(scrollToPosition);
            }
        });
    }

    /**
     * Null view or null text posts nothing.
     */
    public void setTextOnUI(final TextView txView, final String text) {
        if (txView == null || text == null)
            return;
        runOnUiThread(new Runnable() {
            public void run() {
                txView.setText(text);

            }
        });

    }

    /**
     * Null view or null URL posts nothing; loading goes through the ImageLoader singleton.
     */
    public void setImageViewOnUI(final ImageView imageView, final String url) {
        if (imageView == null || url == null)
            return;
        runOnUiThread(new Runnable() {
            public void run() {
                // use imageLoader
                ImageLoader.getInstance().displayImage(url, imageView);
            }
        });

    }

    /**
     * Posts a one-argument error dialog, whose OK button therefore finishes the activity.
     */
    public void showDialogWithBackOnUI(final String title) {
        runOnUiThread(new Runnable() {
            public void run() {
                showError(title);
            }
        });

    }

    /**
     * Updates only the stored start time; the running request is unchanged until a restart.
     */
    public void setSTime(Date sTime) {
        this.sTime = sTime;
    }

    /**
     * Initialized while cameraID is still 0; parseIntentDataAndInit rebuilds it with the real ID.
     */
    protected String speedKeyIndex = "PlayerSpeed_" + cameraID;
    /**
     * Labels in step with speeds, index for index; types and typesTxt differ only in the spacing
     * of the fifth entry.
     */
    final String[] types = {"5 pics/s", "4 pics/s", "3 pics/s", "2 pics/s", "1 pic / s", "1 pic/2s", "1 pic/3s", "1 pic/4s", "1 pic/5s"};
    final String[] typesTxt = {"5 pics/s", "4 pics/s", "3 pics/s", "2 pics/s", "1 pic/s", "1 pic/2s", "1 pic/3s", "1 pic/4s", "1 pic/5s"};
    /**
     * Milliseconds per picture; for example, 200 ms gives the 5 pics/s entry and 5000 ms the 1
     * pic/5s entry.
     */
    final int[] speeds = {200, 250, 333, 500, 1000, 2000, 3000, 4000, 5000};

    /**
     * Preference key for video playback speed, rebuilt per camera during Intent parsing.
     */
    protected String speedKeyIndex_video = "video_PlayerSpeed_" + cameraID;
    final float[] videoSpeeds = {0.5f, 0.75f, 1.0f, 1.25f, 1.75f, 2.0f, -3.0f};
    final String[] videoTypes = {"0.50 X", "0.75 X", "1.00 X", "1.25 X", "1.75 X", "2.00 X"};
    final String[] videoTypesTxt = {"0.5 X", "0.75 X", "1 X", "1.25 X", "1.75 X", "2 X"};

    /**
     * Preference key for history playback speed; historySpeeds, historyTypes and historyTypesTxt
     * have seven entries each.
     */
    protected String speedKeyIndex_history = "history_PlayerSpeed_" + cameraID;
    final float[] historySpeeds = {0.25f, 0.5f, 1.0f, 2.0f, 4.0f, 8.0f, 16.0f};
    final String[] historyTypes = {"0.25 X", "0.50 X", "1.00 X", "2.00 X", "4.00 X", "8.00 X", "16.00 X"};
    final String[] historyTypesTxt = {"0.25 X", "0.5 X", "1 X", "2 X", "4 X", "8 X", "16 X"};

    /**
     * Index 2 in both the video and history tables is the 1.0 rate.
     */
    final int videoDefIndex = 2;
    final int historyDefIndex = 2;
    /**
     * Index 4 in speeds is 1000 ms, the one-picture-per-second entry.
     */
    final int defIndex = 4;

    /**
     * Current streaming request; replaced, never reused, by each startNewStreamingRequest call.
     */
    public RequestDataIntface sRequest;
    protected String userType = "RETURN_USERTYPE";
    /**
     * These string values go straight into the WebRTC page URL as user type and trial and free
     * times.
     */
    protected String userFreeType = "2";
    protected String RTC_Paid_FreeTry_time_relay = "30";
    protected String RTC_Free_time_relay = "5";
    protected String RTC_Paid_FreeTry_time_p2p = "525600";
    protected String RTC_Free_time_p2p = "30";
    protected String RTC_relay_IP = "203.0.113.42";
    /**
     * Set in onCreate; most methods below dereference it without a null check.
     */
    public PlayerVM playerVM = null;

    /**
     * Reasons passed to checkLivingStatus; only reachEndAndTimes changes the shown logic, by
     * blocking the history live branch.
     */
    public static class CheckLiveType {
        public static final int userSetLiveAction  = 2;
        public static final int reachEndAndTimes  = 1;
        public static final int onCreateCanWebRTC  = -1;
        public static final int onCreateNotWebRTC  = 0;
    }

    int noNewActivitiesTimes = 0;
    int noNewActivitiesTimes_reached = 2;
    long lastInWaitingActivityTime = 0;

    final String history_reached_tip = "Reach ended, waiting for new data...";
    /**
     * Read from the Intent extra "modifyTime"; null when the extra is absent.
     */
    String modifyTime;
    public final String maxDateStr = "12/31/9999 23:59:59";
    /**
     * Parses the fixed maximum date with an explicit US pattern; if parsing fails, falls back to
     * now with the year set to 9999.
     */
    protected Date getMaxDate(){
        Date maxDate = null;
        try {
            maxDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",  Locale.US).parse(maxDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 9999);
            maxDate = calendar.getTime();
        }
        return maxDate;
    }

    public Button liveBtn, beforeLiveBtn, vLiveBtn; // add live button
    public void setLiveBtnDrawable(final String liveWebRTC) {
        runOnUiThread(new Runnable() {
            public void run() {
                Drawable drawable_live = getResources().getDrawable(
                        LocalResource.getInstance().GetDrawableID("player_livebtn"));
                // Both live buttons get the same top drawable, so both must be set before this
                // runs.
                liveBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable_live, null, null);
                vLiveBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable_live, null, null);
                if (("player_livebtn".contains("on") && playerVM.canGoWebRTCLiving())) {
                    btn_info.setVisibility(View.GONE);
                } else {
                    btn_info.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns the per-minute clip flags for the hour containing time, asking the server only once
     * per hour key.
     */
    protected int[] getHourInfoFromServer(String cameraPath, long cameraID, Date time) {
        // Date.getYear counts from 1900 and getMonth from 0, so the key is unique per hour but not
        // a readable calendar date.
        String key = (time.getYear() + "--" + time.getMonth() + "--" + time.getDate()
                + "--" + time.getHours());
        Log.i("timeline", "start::key::" + key);
        // A cached hour is returned without a server call; a null server result is cached too and
        // returned on later calls.
        if(clipCaches.containsKey(key)){
            Log.i("timeline", "end::key::" + key);
            return clipCaches.get(key);
        }
        // Asks for a 3600-second range at 1-minute granularity with 60 buckets, one per minute of
        // the hour.
        int[] clips = apiUtil.getClipsFromServer(cameraPath,
                cameraID, time, 3600, "1min", 60);
        clipCaches.put(key, clips);
        Log.i("timeline", "end::key::" + key);
        return clips;
    }

    /**
     * Same hour caching as getHourInfoFromServer, in a separate map with an "--AlarmsHour" suffix
     * on the key.
     */
    protected int[] getAlarmsHourInfoFromServer(long cameraID, long shareID, Date time){
        String key = (time.getYear() + "--" + time.getMonth() + "--" + time.getDate()
                + "--" + time.getHours() + "--AlarmsHour");
        Log.i("timeline", "start::key::" + key);
        if(alarmClipCaches.containsKey(key)){
            Log.i("timeline", "end::key::" + key);
            return alarmClipCaches.get(key);
        }
        int [] clips = apiUtil.getAlarmsClipsFromServer(cameraID, shareID, time);
        alarmClipCaches.put(key, clips);
        Log.i("timeline", "end::key::" + key);
        return clips;
    }

    /**
     * Returns 24 hourly flags for one local day; the path comes from the camPath field while the
     * cameraPathTemp argument is parsed as the camera ID.
     */
    public int[] getHoursStateInfoFromServer(String cameraPathTemp, int Year, int Month, int Date) {
        Calendar calendar = Calendar.getInstance();
        // Month is zero-based as in Calendar; milliseconds are not cleared by this set call.
        calendar.set(Year, Month, Date, 0, 0, 0);
        Date newTime = calendar.getTime();
        // 86400 seconds at 60-minute granularity with 24 buckets covers the whole day.
        int[] clips = apiUtil.getClipsFromServer(camPath,
                StringUtil.StrToLong(cameraPathTemp), newTime, 86400, "60mins", 24);
        return clips;
    }

    public ArrayList<String> getAllDaysFromServer(String cameraPathTemp){
        // Asks for up to 365 × 10 = 3650 day entries with no start time.
        return apiUtil.getAllDaysFromServer(camPath, StringUtil.StrToLong(cameraPathTemp), null, 0, "alldays", 365*10);
    }

    /**
     * Uses the cached hour map for past days that contain at least one recorded hour; otherwise
     * asks the camera through the signalR session, and the answer is stored elsewhere under
     * dateKey.
     */
    public void getHoursStateInfoFromCamera(final String dateKey, int year, int month, int date) {
        try {
            // Today is always requested again because its hours may still change, and a cached day
            // with no 1 flags is also requested again.
            if (TimePickerView.hourStateClipsMap.containsKey(dateKey) && containsValue(TimePickerView.hourStateClipsMap.get(dateKey), 1)
                    && (!dateKey.equalsIgnoreCase(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())))) {
                iBAdapter.setLightHours_local(dateKey, TimePickerView.hourStateClipsMap.get(dateKey));
            } else {
                // The pattern sets minutes and seconds to 00, so the request is aligned to the
                // hour.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:00:00", Locale.US);
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, date, 0, 0, 0);
                Date time = calendar.getTime();
                // The day's local midnight is converted to UTC before formatting, since the camera
                // query uses UTC times.
                time = StringUtil.LocalDateToUTC(time);
                String startTime = simpleDateFormat.format(time);
                // End is start plus 86400000 ms, exactly 24 hours later.
                String endTime = simpleDateFormat.format(new Date(time.getTime() + 86400000));
                try {
                    // Send failures are only printed; no retry is made here.
                    APPSuperBase.signalRSession.getTimeLineFromRemoteCamera(startTime, endTime, "60mins", dateKey,"" + cameraID);
                    Utils.webRTCLog("GetTimeLine--- send--- !! 60mins---" + dateKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
            Log.e("allDays_Local", e1.getMessage());
        }
    }


    /**
     * Hour key to 60 per-minute flags from the server; filled by getHourInfoFromServer.
     */
    public HashMap<String, int[]> clipCaches = new HashMap<String, int[]>();
    /**
     * Same shape as clipCaches but for alarm clips.
     */
    HashMap<String, int[]> alarmClipCaches = new HashMap<String, int[]>();
    /**
     * Remote camera minute maps keyed by the one-based token built in getMinutesStatusFromCamera.
     */
    public Map<String, int[]> minuteStateClipsMap = new HashMap<String, int[]>();

    /**
     * Shows the camera's per-minute flags for the hour of newDate4Token, from minuteStateClipsMap
     * when possible, otherwise by a one-hour signalR request.
     */
    public void getMinutesStatusFromCamera(final Date newDate4Token){
        Log.e("allDays_Local_minute", "called");
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(newDate4Token);
            // Unlike constructToken, this token has a one-based month and no "T" prefix, so the
            // two key styles never match each other.
            final String currentToken = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) +1) +
                    "-" + calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.HOUR_OF_DAY);

            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(new Date());
            String todayToken = calendarNow.get(Calendar.YEAR) + "-" + (calendarNow.get(Calendar.MONTH) +1) +
                    "-" + calendarNow.get(Calendar.DAY_OF_MONTH) + "-" + calendarNow.get(Calendar.HOUR_OF_DAY);
            // The current hour is always requested again because recording is still in progress; a
            // past hour is served from the map only while history living is allowed.
            if (playerVM.canGoHistoryLiving()  && minuteStateClipsMap.containsKey(currentToken) && (!todayToken.equalsIgnoreCase(currentToken))) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        timeaxis.updateRemoteHours(minuteStateClipsMap.get(currentToken));
                    }
                });
            } else {
                // The request covers one UTC hour aligned to :00:00 with 1-minute steps.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:00:00", Locale.US);
                Date time = newDate4Token;
                time = StringUtil.LocalDateToUTC(time);
                String startTime = simpleDateFormat.format(time);
                // End is start plus 3600000 ms.
                String endTime = simpleDateFormat.format(new Date(time.getTime() + 60 * 60 * 1000));
                try {
                    APPSuperBase.signalRSession.getTimeLineFromRemoteCamera(startTime, endTime, "1min", currentToken, "" + cameraID);
                    Utils.webRTCLog("GetTimeLine--- send--- 1min---" + currentToken + "--"
                            + startTime + "--"
                            + endTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the camera, over the signalR session, for every day that has recordings.
     */
    public void getAllAllDaysFromCamera(){
        try {
            Date time = new Date();
            time = StringUtil.LocalDateToUTC(time);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:00:00", Locale.US);
            String startTime = simpleDateFormat.format(time);
            // Start and end are the same UTC hour and the key is empty for this request.
            String endTime = startTime;
            try {
                APPSuperBase.signalRSession.getTimeLineFromRemoteCamera(startTime, endTime, "alldays", "", "" + cameraID);
                Utils.webRTCLog("GetTimeLine--- send--- alldays---");
            } catch (Exception e) {
                Utils.webRTCLog("GetTimeLine---send error--- alldays---" + e.getMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the play position to the WebView page as UTC text in MM/dd/yyyy HH:mm:ss form, on the
     * UI thread.
     */
    public void setPlayingRemoteCameraTime(Date time){
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            time = StringUtil.LocalDateToUTC(time);
            final String startTime = simpleDateFormat.format(time);
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((WebView) player.mMediaPlayer.getRenderView()).loadUrl("javascript:setPlayTime('" + startTime + "')");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Utils.webRTCLog("Set play remote time --- send--- " + startTime + "---");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the camera for the thumbnail of one minute, at most once a minute per path and hash
     * pair.
     */
    public void getThumbFromCamera(String cameraPath,int Year, int Month, int Date, int Hours, int Mins, String is_Cypher, String thumbnailType, String hashName){
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Year, Month, Date, Hours, Mins, 0);
            Date time = calendar.getTime();
            // Seconds are fixed at 00 so the search time matches the minute slot.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:00", Locale.US);
            time = StringUtil.LocalDateToUTC(time);
            String startSearchTime = simpleDateFormat.format(time);
            // The time is stored before sending, so a failed send also suppresses a new request
            // for 60000 ms; for example, a second call 30 s later returns at once.
            if(getThumbsRequestSet.containsKey(cameraPath + "<--:-->" + hashName) &&
                    (System.currentTimeMillis() - getThumbsRequestSet.get(cameraPath + "<--:-->" + hashName)) < 60*1000)
                return;
            getThumbsRequestSet.put(cameraPath + "<--:-->" + hashName, System.currentTimeMillis());
            APPSuperBase.signalRSession.getThumbnail(is_Cypher, thumbnailType, startSearchTime, cameraPath + "<--:-->" + hashName,"" + cameraID);
            Utils.webRTCLog("GetTimeLine--- getThumbFromCamera--- " + startSearchTime + "---"
                    + cameraPath + "<--:-->" + hashName);
        } catch (Exception e) {
            Utils.webRTCLog("getThumbFromCamera error--- " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Path plus "<--:-->" plus hash name, mapped to the time of the last thumbnail request.
     */
    HashMap<String,Long> getThumbsRequestSet = new HashMap<String, Long>();

    /**
     * Set only by setRTCPlayerState; the value passed in is stored without checks.
     */
    int historyRequestProcess = 0;

    protected Date mRemotePlayTime = new Date(0);
    protected boolean remotePlayTimeHasSet = false;

    /**
     * True when the minute of time is flagged 1 in the remote minute array on the axis; that array
     * must hold 60 entries.
     */
    public boolean newTimeInPlayingMinutes(Date time){
        int[] clips = timeaxis.mRemoteHour;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return (clips[calendar.get(Calendar.MINUTE)] == 1);
    }

    /**
     * True when the hour of time is flagged 1 in the cached day map; a missing day or a map with
     * fewer than 24 entries gives false.
     */
    public boolean newTimeInPlayingHours(Date time, String dateKey){
        int[] clips = TimePickerView.hourStateClipsMap.get(dateKey);
        if(clips == null || clips.length < 24) return false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return clips[calendar.get(Calendar.HOUR_OF_DAY)] == 1;
    }

    /**
     * Same minute check against the cloud clip array instead of the remote one.
     */
    public boolean newTimeInPlayingMinutesCloud(Date time){
        int[] clips = timeaxis.mClipHour;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return (clips[calendar.get(Calendar.MINUTE)] == 1);
    }

    /**
     * Linear scan that stops at the first match; a null array throws.
     */
    public static boolean containsValue(int[] array, int value) {
        for(int i=0;i<array.length;i++) {
            if(array[i]==value) {
                return true;
            }
        }
        return false;
    }

    /**
     * All four must hold: a live kind allowed, player type 4, the player running and the new live
     * version in the view model.
     */
    public boolean isOnWebRTC(){
        return (playerVM.canGoWebRTCLiving() || playerVM.canGoHistoryLiving() ) && Settings.playerType == 4 && player.isPlayOn() && playerVM.isNewLiveVersion();
    }

    /**
     * Unlike the other page calls here, this one is not posted to the UI thread, so it must be
     * called from that thread.
     */
    public void setWebPagePlayStateIcon(int playStateIndex){
        try {
         ((WebView) player.mMediaPlayer.getRenderView()).loadUrl("javascript:refreshPlayTypeIcon(" + playStateIndex + ")");
        } catch (Exception e) {
            e.printStackTrace();
            XLog.logINFOToFile(TAG, e.getMessage());
        }
    }

    public void setRTCPlayerState(int myState) {
        this.historyRequestProcess = myState;
    }

    // replace finalLiveString
    private void connectFromInner(String ip, int port, final String finalLiveString) {
        // A missing or negative port is treated as 80.
        if (port <= 0)
            port = 80;

        final Socket client = new Socket();
        try {
            // A 3-second TCP connect decides reachability; the socket is closed in finally
            // whatever the outcome.
            client.connect(new InetSocketAddress(ip, port), 3000);
            if (client != null && client.isConnected()) {
                System.out.println("client.isConnected()");
                // On success the probed URL becomes the final live URL as it is, with no host
                // replacement.
                PlayerVM.canGoLive = true;
                playerVM.finalLiveString = finalLiveString;
            } else {
                System.out.println("client.isConnected() not");
                PlayerVM.canGoLive = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            PlayerVM.canGoLive = false;
        } finally {
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries the outer address with a 6-second timeout and, on success, swaps the inner host in the
     * URL for the outer one.
     */
    private void connectFromOuter(String ip, int port, final String tempLiveString) {
        if (port <= 0)
            port = 80;
        final Socket client = new Socket();
        try {
            if (playerVM.liveUrlOuter.startsWith("http://")) {
                playerVM.liveUrlOuter = "";
            }
            client.connect(new InetSocketAddress(playerVM.liveUrlOuter, port), 6000);
            if (client != null && client.isConnected()) {
                PlayerVM.canGoLive = true;
                System.out.println("client.isConnected()");
                // Every occurrence of the inner host text in the URL is replaced by the outer
                // address.
                playerVM.finalLiveString = tempLiveString.replace(ip, playerVM.liveUrlOuter);
            } else {
                System.out.println("client.isConnected() not");
                PlayerVM.canGoLive = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            PlayerVM.canGoLive = false;
        }

        // Closed after the attempt whether it succeeded or threw.
        try {
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a stored live URL into a reachable one: strips the "01-" marker, Base64-decodes and
     * decrypts it with the saved password, then probes inner hosts and finally the outer address,
     * setting canGoLive and finalLiveString on success.
     */
    public void test_get_finalLiveURL(String myLiveUrl) {
        BASE64Decoder decoder = new BASE64Decoder();
        SharedPreferences sprfrs = this.getSharedPreferences("CameraFTPViewer",
                Context.MODE_PRIVATE);
        // The decryption password comes from the "PASSWORD" preference and defaults to an empty
        // string.
        String oldPwd2 = sprfrs.getString("PASSWORD", "");

        byte[] buf = new byte[0];

        try {
            // The "01-" marker is removed before decoding because it is not part of the Base64
            // text.
            if (myLiveUrl.startsWith("01-")) {
                myLiveUrl = myLiveUrl.replaceFirst("01-", "");
            }
            // A decode failure leaves buf as an empty array.
            buf = decoder.decodeBuffer(myLiveUrl);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only when decryption succeeds is the URL replaced by the decrypted UTF-8 text; otherwise
        // the prefix-stripped input is used as is.
        if (EncryManager.DecryptBuffer(buf, buf.length, oldPwd2)) {

            try {
                myLiveUrl = new String(buf, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // 去除url后面的？部分
        if (myLiveUrl.contains("?uniquekeycftp=")) {
            // Everything from "?uniquekeycftp=" onward is dropped, so host and port are read from
            // the remaining text.
            myLiveUrl = myLiveUrl.substring(0,
                    myLiveUrl.indexOf("?uniquekeycftp="));
        }
        XLog.logINFOToFile(TAG, myLiveUrl);
        // Does nothing when the URL is empty or another address has already made live possible.
        if (myLiveUrl != null && !myLiveUrl.equalsIgnoreCase("")
                && !PlayerVM.canGoLive) {
            String connectURL = myLiveUrl;
            try {
                String host = null;
                int port = 80;
                try {
                    // A URL that URI cannot parse ends the method without touching canGoLive.
                    URI request = new URI(connectURL);
                    host = request.getHost();
                    port = request.getPort();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // URI reports -1 when no port is written, which is mapped to 80.
                if (port == -1) {
                    port = 80;
                }
                playerVM.IPFromURL = host;
                // IP addresses known for this camera's MAC address, looked up in the static map
                // shared by PlayerVM.
                playerVM.IPsFromMac = PlayerVM.MacIPs.get(playerVM.liveMacAddress);
                // When the URL host is not among the MAC addresses, it is added to them so every
                // known address is tried.
                if (TextUtils.isEmpty(playerVM.IPFromURL) || playerVM.IPsFromMac == null
                        || !playerVM.IPsFromMac.contains(playerVM.IPFromURL)) {
                    if (playerVM.IPsFromMac == null) {
                        playerVM.IPsFromMac = new HashSet<String>();
                    }
                    playerVM.IPsFromMac.add(playerVM.IPFromURL);
                } else {
                    // When the URL host is already known, the set is reduced to that host alone,
                    // so only one inner probe runs.
                    playerVM.IPsFromMac.clear();
                    playerVM.IPsFromMac.add(playerVM.IPFromURL);
                }
                // Probes stop at the first address that connects.
                for (String ip4mac : playerVM.IPsFromMac) {
                    if (!PlayerVM.canGoLive) {
                        connectFromInner(ip4mac, port, connectURL);
                    } else {
                        break;
                    }
                }
                // fall back to the outer address when no inner address is reachable
                if (!TextUtils.isEmpty(playerVM.liveUrlOuter) && !PlayerVM.canGoLive) {
                    connectFromOuter(playerVM.IPFromURL, port, connectURL);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
