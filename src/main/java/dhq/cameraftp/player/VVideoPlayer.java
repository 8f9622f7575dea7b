/*
 * Plays a camera-archive item inside the IjkVideoView base view. Image files are decoded on a
 * background thread and handed to the host activity's handler. Other files are streamed to the
 * base player through a local web server on port 8081, which the constructors create once and
 * share statically. Play(ObjItem, camID) stores the item and camera, then start(ObjItem) picks a
 * path by file-name suffix, while the control methods keep a PlayStatus field that GetStatus and
 * isPlayOn read. saveAPic copies the current bitmap or video file into a gallery folder built from
 * the shared CommonParams path mode and camera name, and results leave through mHandler messages,
 * Toasts, a FloatingView and CommonParams.finished.
 */
package dhq.cameraftp.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.example.ijkviewbase.IjkVideoView;
import com.example.ijkviewbase.Settings;

import dhq.cameraftp.customview.FloatingView;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.viewer.PlayerBase;
import dhq.cameraftp.viewer.VCameraPlayerBase;
import dhq.cameraftp.webserver.WebServer;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import tv.danmaku.ijk.media.player.webrtc.WebRTCLocalCall;

/**
 * Video Player for Camera FTP.
 */
public class VVideoPlayer extends IjkVideoView implements IPlayer {

    /**
     * Play and start(ObjItem) turn the sound on only when this equals "no", ignoring case, so the
     * default "yes" leaves the volume as the base view has it.
     */
    public static String QuietModeValue = "yes";
    /**
     * Static and so shared by every instance; onWindowVisibilityChanged sets it back to -1 each
     * time the window's visibility changes.
     */
    public static int currMode_image_initialized = -1;
    public static ViewGroup.LayoutParams lp;

    private PlayStatus Status;
    /**
     * Speed table indexed by the stored setting "video_PlayerSpeed_<camID>". An entry is used only
     * when the index is inside the array and the value is positive, so index 6 (-3.0) falls back
     * to 1.0.
     */
    final float[] videoSpeeds = {0.5f, 0.75f, 1.0f, 1.25f, 1.75f, 2.0f, -3.0f};
    private final int port = 8081;
    /**
     * Shared by all instances. Each constructor except the debuginfo one creates it only while it
     * is null; if creation throws IOException it stays null and the next constructed player tries
     * again.
     */
    public static WebServer server = null;
    /**
     * Receives the video size from onMeasure; only the Activity constructor sets it.
     */
    private IPlayerEvent playCallback = null;

    /**
     * When true, Play() updates status and volume but skips start().
     */
    private boolean openQuick = false;

    private String thumbnailPath = "";

    /**
     * Last local stream URL built for a video; Pause() sets it to null.
     */
    String url = "";

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Set by pause_scroll and cleared by play_scroll, so callers can tell a scroll-triggered pause
     * apart from others.
     */
    private boolean STATE_PAUSED_WITH_SCROLL = false;

    // Set while an image frame is being saved to the gallery.
    boolean takeOne = false;

    public VVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Hands the application context, not the activity, to the base view. If the activity is not a
     * VCameraPlayerBase, the cast throws, activityBase becomes null, and the handler, error and
     * Toast paths skip their calls.
     */
    public VVideoPlayer(Activity activity, IPlayerEvent callback, Handler handler) {
        super(activity.getApplicationContext(), handler);
        if (server == null) {
            try {
                server = new WebServer(port);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            activityBase = (VCameraPlayerBase)activity;
        } catch (Exception e) {
            activityBase = null;
        }
        this.playCallback = callback;
        this.setLongClickable(true);
    }
    /**
     * Creates no web server and accepts any ActivityBase rather than only a VCameraPlayerBase.
     */
    public VVideoPlayer(Context context, String debuginfo) {
        super(context);
        try {
            activityBase = (ActivityBase)context;
        } catch (Exception e) {
            activityBase = null;
        }
    }

    /**
     * Same setup as the Activity constructor, minus the callback, the handler and the long-click
     * flag.
     */
    public VVideoPlayer(Context context) {
        super(context);
        if (server == null) {
            try {
                server = new WebServer(port);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            activityBase = (VCameraPlayerBase)context;
        } catch (Exception e) {
            activityBase = null;
        }
    }

    public VVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (server == null) {
            try {
                server = new WebServer(port);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            activityBase = (VCameraPlayerBase)context;
        } catch (Exception e) {
            activityBase = null;
        }
    }

    public PlayItemType getNowPlayItemType() {
        return nowPlayItemType;
    }

    public boolean isOpenQuick() {
        return openQuick;
    }

    public void setOpenQuick(boolean openQuick) {
        this.openQuick = openQuick;
    }

    /**
     * Calls the base pause() directly, not Pause(), so Status and url keep their values and only
     * the scroll flag records the pause.
     */
    public void pause_scroll() {		
        pause();
        STATE_PAUSED_WITH_SCROLL = true;
    }

    public void play_scroll() {
        Play();
        STATE_PAUSED_WITH_SCROLL = false;
    }

    public boolean getSTATE_PAUSED_WITH_SCROLL() 
    { return STATE_PAUSED_WITH_SCROLL; }

    @Override
    public int getMVideoWidth() { return getVideoWidth(); }
    @Override
    public int getMVideoHeight() { return getVideoHeight(); }
    @Override
    public void initSize(int w, int h)
    { return; }

    /**
     * After the base view measures itself, the current video width and height go to the callback
     * on every measure pass, even if they did not change.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (playCallback != null) {
            playCallback.OnSizeChanged(getMVideoWidth(), getMVideoHeight());
        }
    }

    /**
     * Status is set before anything else, so isPlayOn reports true even when openQuick suppresses
     * start(). resume() runs only when getRealPlayerType() returns 4.
     */
    @Override
    public void Play() {
        Status = PlayStatus.Playing;
        if (QuietModeValue.equalsIgnoreCase("no"))
            setVolume(true);

        if (getRealPlayerType() == 4) {
            resume();
        }

        if (!openQuick)
            start();
    }

    /**
     * outItem and camID must be stored before start(outItem): start reads camID for the speed
     * setting, and saveAPic later reads outItem.
     */
    @Override
    public void Play(ObjItem outItem, long camID) {
        this.outItem = outItem;
        this.camID = camID;
        start(outItem);
    }

    /**
     * Streams the item like the video branch of start(ObjItem), but does nothing for image names
     * beyond setting Status. It always plays at 1.0x with sound on and sends no message to the
     * activity.
     */
    public void startII(ObjItem outItem) {
        try {
            try {
                reset();
            } catch (Exception ie) {
                ie.printStackTrace();
            }

            // The suffix test runs on the lowercased name, so "clip.JPG.cache" is treated as an
            // image.
            String tmp = outItem.ObjName.toLowerCase();
            if (!(tmp.endsWith("jpg") ||
                    tmp.endsWith("jpg.cache") ||
                    tmp.endsWith("jpeg") ||
                    tmp.endsWith("jpeg.cache") ||
                    tmp.endsWith("png") ||
                    tmp.endsWith("png.cache"))) {
                nowPlayItemType = PlayItemType.video;
                long cacheSize = outItem.ObjSize;
                url = "http://127.0.0.1:" + port + "/?path=" + URLEncoder.encode(outItem.ObjPath) + "&fileSize=" + cacheSize;
                this.getMRendView().setBackgroundColor(Color.TRANSPARENT);
                try {
                    Reset();
                    // The global player type is chosen per file before setVideoPath: 3 when
                    // Settings.isCanPlayWithExoPlayerIncludeMp4 accepts the lowercased name,
                    // otherwise 2.
                    if (Settings.isCanPlayWithExoPlayerIncludeMp4(tmp)) {
                        Settings.playerType = 3;
                    } else {
                        Settings.playerType = 2;
                    }
                    setVideoPath(url);
                    setPlaybackSpeed(1.0f);
                    setVolume(true);
                    requestFocus();
                    start();
                } catch (Throwable t) {
                    if (activityBase != null) {
                        ((PlayerBase)activityBase).loadingInfo.updateText("This app requires Android version 3.0 or higher to play back videos." + "");
                        ((PlayerBase)activityBase).showError("This app requires Android version 3.0 or higher to play back videos." + "");
                    }
                }
            }
            // Reached whether or not the inner block failed, because its Throwable catch swallows
            // the failure.
            Status = PlayStatus.Playing;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            CommonParams.finished = true;
        } catch (SecurityException e) {
            e.printStackTrace();
            CommonParams.finished = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            CommonParams.finished = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Last decoded image. The background thread in start(ObjItem) writes it, and saveAPic reads it
     * to save a frame.
     */
    Bitmap bmp = null;

    public ObjItem outItem = null;

    public long camID = 0;
    /**
     * Resets the base player, then branches on the name suffix. Images are decoded off the UI
     * thread and sent as message 13. Other files are streamed at the per-camera speed, followed by
     * message 12.
     */
    private void start(ObjItem outItem) {
        try {
            try {
                reset();
            } catch (Exception ie) {
                ie.printStackTrace();
            }

            String tmp = outItem.ObjName.toLowerCase();
            if (tmp.endsWith("jpg") ||
                    tmp.endsWith("jpg.cache") ||
                    tmp.endsWith("jpeg") ||
                    tmp.endsWith("jpeg.cache") ||
                    tmp.endsWith("png") ||
                    tmp.endsWith("png.cache")) {
                // Images get player type 0 before any decoding starts.
                Settings.playerType = 0;

                nowPlayItemType = PlayItemType.img;

                // The path goes through an encode-then-decode round trip; if the result is null,
                // loading ends by setting CommonParams.finished.
                String ipath = URLDecoder.decode(URLEncoder.encode(outItem.ObjPath));
                if (ipath == null)
                    CommonParams.finished = true;
                else                	
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The path is recomputed inside the thread rather than captured, since
                            // the outer local is not final.
                            String ipath = URLDecoder.decode(URLEncoder.encode(outItem.ObjPath));
                            int screenWidth;

                            // The screen width sets the downsampling factor for the second and
                            // third decode attempts.
                            screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                            FileInputStream input;
                            try {
                                // If the path cannot be opened, the same path with ".zip/"
                                // replaced by ".zip_ok/" is tried. If that also fails, finished is
                                // set and the thread ends.
                                input = new FileInputStream(ipath);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Fall back to the extracted copy of an item inside a zip
                                ipath = URLDecoder.decode(URLEncoder.encode(outItem.ObjPath.replace(".zip/", ".zip_ok/")));
                                try {
                                    input = new FileInputStream(ipath);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    CommonParams.finished = true;
                                    return;
                                }
                            }
                            try {
                                // First attempt decodes at full size. An OutOfMemoryError is
                                // caught like an Exception so that smaller decodes can follow.
                                bmp = BitmapFactory.decodeStream(input);
                            } catch (Exception e) {
                                e.printStackTrace();
                                bmp = null;
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                bmp = null;
                            } finally {
                                // The stream is closed whether decoding succeeded or not; the
                                // later attempts reopen the file by path.
                                try { input.close(); } catch (IOException e) { e.printStackTrace(); }
                            }

                            // A decoded bitmap goes to the activity's mHandler as message 13, with
                            // the bitmap in msg.obj.
                            if (bmp != null) {
                                Message msg = new Message();
                                msg.what = 13;
                                msg.obj = bmp;
                                if (activityBase != null)
                                    ((PlayerBase)activityBase).mHandler.sendMessage(msg);
                            } else {
                                // Second attempt: a bounds-only decode reads the image width, and
                                // the sample size is width divided by screen width. Example: a
                                // 4000 px image on a 1080 px screen gives 3, while an 800 px image
                                // gives 0, raised to 1. An outWidth of -1 from a failed bounds
                                // decode forces 2.
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(ipath,options);
                                    int imageHeight = options.outHeight;
                                    int imageWidth = options.outWidth;

                                    options.inSampleSize = imageWidth/screenWidth;
                                    if (options.inSampleSize == 0)
                                        options.inSampleSize = 1;

                                    if (imageWidth == -1)
                                        options.inSampleSize = 2;
                                    options.inJustDecodeBounds = false;

                                    bmp = BitmapFactory.decodeFile(ipath, options);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    bmp = null;
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    bmp = null;
                                }

                                if (bmp != null) {
                                    Message msg = new Message();
                                    msg.what = 13;
                                    msg.obj = bmp;
                                    if (activityBase != null)
                                        ((PlayerBase)activityBase).mHandler.sendMessage(msg);
                                } else {
                                    try {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(ipath,options);
                                        int imageHeight = options.outHeight;
                                        int imageWidth = options.outWidth;

                                        // Third attempt doubles the factor after integer division:
                                        // 4000/1080*2 = 6, while 1000/1080*2 = 0 and is raised to
                                        // 2. A width of -1 forces 4.
                                        options.inSampleSize = imageWidth/screenWidth*2;
                                        if (options.inSampleSize == 0 || options.inSampleSize == 1)
                                            options.inSampleSize = 2;

                                        if (imageWidth == -1)
                                            options.inSampleSize = 4;
                                        options.inJustDecodeBounds = false;

                                        bmp = BitmapFactory.decodeFile(ipath, options);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        bmp = null;
                                    } catch (OutOfMemoryError e) {
                                        e.printStackTrace();
                                        bmp = null;
                                    }
                                }

                                // When no attempt produced a bitmap, CommonParams.finished is set
                                // instead of sending a message.
                                if (bmp != null) {
                                    Message msg = new Message();
                                    msg.what = 13;
                                    msg.obj = bmp;
                                    if (activityBase != null)
                                        ((PlayerBase)activityBase).mHandler.sendMessage(msg);
                                }
                                else
                                {
                                	CommonParams.finished = true;
                                }
                            }
                        }
                    }).start();
            } else {
                nowPlayItemType = PlayItemType.video;
                long cacheSize = outItem.ObjSize;
                url = "http://127.0.0.1:" + port + "/?path=" + URLEncoder.encode(outItem.ObjPath) + "&fileSize=" + cacheSize;
                this.getMRendView().setBackgroundColor(Color.TRANSPARENT);
                try {
                    Reset();
                    if (Settings.isCanPlayWithExoPlayerIncludeMp4(tmp)) {
                        Settings.playerType = 3;
                    } else {
                        Settings.playerType = 2;
                    }
                    setVideoPath(url);

                    // Sound is turned on only in the "no" quiet mode, unlike startII, which always
                    // turns it on.
                    if (QuietModeValue.equalsIgnoreCase("no"))
                        setVolume(true);
                    requestFocus();

                    // Example: a stored value of "3" selects videoSpeeds[3] = 1.25; an empty
                    // value, "6" or "9" leaves 1.0.
                    float f = 1.0f;
                    String strVal = SystemSettings.GetValueByKey("video_PlayerSpeed_" + camID);
                    if (!strVal.equals("")) {
                        int i = StringUtil.StrToInt(strVal);
                        if (0 <= i && i < videoSpeeds.length && videoSpeeds[i] > 0) {
                            f = videoSpeeds[i];
                        }
                    }
                    setPlaybackSpeed(f);
                    start();

                    // Message 12 goes to the activity after start() has been issued.
                    Message msg = new Message();
                    msg.what = 12;
                    if (activityBase != null) {
                        ((PlayerBase)activityBase).mHandler.sendMessage(msg);
                    }
                } catch (Throwable t) {
                    if (activityBase != null) {
                        ((PlayerBase)activityBase).loadingInfo.updateText("This app requires Android version 3.0 or higher to play back videos." + "");
                        ((PlayerBase)activityBase).showError("This app requires Android version 3.0 or higher to play back videos." + "");
                    }
                }
            }
            Status = PlayStatus.Playing;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            CommonParams.finished = true;
        } catch (SecurityException e) {
            e.printStackTrace();
            CommonParams.finished = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            CommonParams.finished = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps Status in step with the base player; Play, startII and start(ObjItem) all go through
     * here.
     */
    @Override
    public void start() {
        super.start();
        Status = PlayStatus.Playing;
    }

    /**
     * Only marks the status as NotStart; the base player is left as it is.
     */
    @Override
    public void Release() {
        Status = PlayStatus.NotStart;
    }

    /**
     * Clears url after pausing, so the last stream URL is forgotten.
     */
    @Override
    public void Pause() {
        super.pause();
        Status = PlayStatus.Paused;
        url = null;
    }

    /**
     * Reads only the stored Status, unlike GetStatus, which asks the base player first.
     */
    public boolean isPlayOn() {
        return (Status == PlayStatus.Playing || Status == PlayStatus.living);
    }

    public void setPlayingStatus()
    { Status = PlayStatus.Playing; }

    /**
     * Stops the floating preview before the base playback stops.
     */
    @Override
    public void Stop() {
        Status = PlayStatus.Stopped;
        if (floatingView != null)
            floatingView.stop();
        super.stopPlayback();
    }
    /**
     * Status becomes Stopped, so GetStatus reports Stopped until something starts playback again.
     */
    @Override
    public void Reset()
    { super.reset(); Status = PlayStatus.Stopped; }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        currMode_image_initialized = -1;
    }

    @Override
    public void SetSize(int max) {
        setVideoLayout(max);
    }

    /**
     * Any exception from the base player is reported as position 0.
     */
    @Override
    public int GetCurrentPosition() {
        try {
            return getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A playing base player wins over the stored value; otherwise the stored Status is returned.
     * Example: after Pause(), the base is not playing, so the result is Paused.
     */
    @Override
    public PlayStatus GetStatus() {
        try {
            return super.isPlaying() ? PlayStatus.Playing : Status;
        } catch (Exception e) {
            return Status;
        }
    }

    /**
     * Saves the current item to a gallery folder. With player type 4 and a live player, the
     * player's screenShot handles it and nothing else runs.
     */
    @Override
    public void saveAPic() {
        if (mMediaPlayer != null && Settings.playerType == 4) {
            mMediaPlayer.screenShot();
            return;
        }

        // The folder suffix comes from the path mode: three leading backslashes give "_published_"
        // plus bySomeOne, two give "_shared_". The three-backslash test comes first because such a
        // path also starts with two.
        String vname = "";
        String s = CommonParams.pathMode;
        if (s.startsWith("\\\\\\")) {
            vname = "_published_" + CommonParams.bySomeOne;
        } else if (s.startsWith("\\\\")) {
            vname = "_shared_" + CommonParams.bySomeOne;
        }

        if (outItem != null) {
            String filename = outItem.ObjPath;
            File chkfile = new File(filename);
            // Image saving needs an already decoded bitmap; the suffix test uses the lowercased
            // path.
            if (filename.toLowerCase().endsWith(".jpeg.cache") ||
                    filename.toLowerCase().endsWith(".jpg.cache") ||
                    filename.toLowerCase().endsWith(".jpeg") ||
                    filename.toLowerCase().endsWith(".jpg") ||
                    filename.toLowerCase().endsWith(".png")) {

                // takeOne marks a frame save in progress and is cleared once the bitmap branch has
                // run.
                takeOne = true;
                if (bmp != null) {
                    String path = "";
                    // Only a path mode of exactly three backslashes uses the publish folder, named
                    // after the camera name's last backslash segment. Example: "Home\Front" gives
                    // ".../Saved_CameraFTP/publish/image_Front<vname>/".
                    if (CommonParams.pathMode.equalsIgnoreCase("\\\\\\")) {
                        String name = CommonParams.GlobalselectedCameraName.substring(CommonParams.GlobalselectedCameraName.lastIndexOf("\\") + 1,
                                CommonParams.GlobalselectedCameraName.length());
                        Context context = getContext();
                        path = Utils.saveImageToGallery2(context, bmp, PathUtil.getCFTPMediaPath() + "Saved_CameraFTP/" + "publish/image_" + name + vname + "/");
                    } else
                        path = Utils.saveImageToGallery2(getContext(), bmp, PathUtil.getCFTPMediaPath() + "Saved_CameraFTP/" + ApplicationBase.getInstance().Customer.Username + "/image_" + CommonParams.GlobalselectedCameraName + vname + "/");
                    // The floating preview is created on first use and shown only when the
                    // returned path is non-empty and the file exists.
                    if (activityBase != null)
                        if (!"".equalsIgnoreCase(path) && (new File(path)).exists()) {
                            if (floatingView == null)
                                floatingView = new FloatingView(activityBase);
                            floatingView.setIcon_staty(6);
                            floatingView.show(path);
                        }
                    takeOne = false;
                }
            } else {
                // A video that is missing or still named ".part" is not complete yet, so saving
                // waits on a background thread.
                if (!chkfile.exists() || chkfile.getName().endsWith(".part")) {
                    if (activityBase != null)
                        Toast.makeText(activityBase, LocalResource.getInstance().GetString("saveonevideotip"), Toast.LENGTH_LONG).show();
                    // vname is copied into a final local so the thread can use it.
                    final String ipath = vname;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File chkfile = new File(filename);
                            // Checks up to 101 times, 3 seconds apart (about five minutes),
                            // showing the saving Toast each time. It stops early once Status is
                            // neither Playing nor Waiting.
                            int N = 100;
                            for (int i = 0; i <= N; i++) {
                                if (!(chkfile.exists() && !chkfile.getName().endsWith(".part"))) {
                                    if (!(Status == PlayStatus.Playing || Status == PlayStatus.Waiting))
                                        break;
                                    try {
                                        showMsg(1);
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    continue;
                                }
                                // Once the file exists without the ".part" name, it is copied with
                                // the same folder rules as below, the saved Toast is shown, and
                                // the loop ends.
                                if (CommonParams.pathMode.equalsIgnoreCase("\\\\\\")) {
                                    String name = CommonParams.GlobalselectedCameraName.substring(CommonParams.GlobalselectedCameraName.lastIndexOf("\\") + 1,
                                            CommonParams.GlobalselectedCameraName.length());
                                    Context context = getContext();
                                    Utils.saveVideoToGallery(context, filename, PathUtil.getCFTPMediaPath() + "Saved_CameraFTP/" + "publish/video_" + name + ipath + "/");
                                } else
                                    Utils.saveVideoToGallery(getContext(), filename, PathUtil.getCFTPMediaPath() + "Saved_CameraFTP/" + ApplicationBase.getInstance().Customer.Username + "/video_" + CommonParams.GlobalselectedCameraName + ipath + "/");
                                showMsg(0);
                                break;
                            }
                        }
                    }).start();
                } else {
                    // A complete file is copied at once on the calling thread, then the saved
                    // Toast is shown.
                    if (CommonParams.pathMode.equalsIgnoreCase("\\\\\\")) {
                        String name = CommonParams.GlobalselectedCameraName.substring(CommonParams.GlobalselectedCameraName.lastIndexOf("\\") + 1,
                                CommonParams.GlobalselectedCameraName.length());
                        Context context = getContext();
                        Utils.saveVideoToGallery(context, filename, PathUtil.getCFTPMediaPath() + "Saved_CameraFTP/" + "publish/video_" + name + vname + "/");
                    } else
                        Utils.saveVideoToGallery(getContext(), filename, PathUtil.getCFTPMediaPath() + "Saved_CameraFTP/" + ApplicationBase.getInstance().Customer.Username + "/video_" + CommonParams.GlobalselectedCameraName + vname + "/");
                    if (activityBase != null)
                        Toast.makeText(activityBase, LocalResource.getInstance().GetString("videosaved"), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Created lazily by saveAPic and stopped by Stop.
     */
    FloatingView floatingView = null;
    /**
     * Posts the Toast to the UI thread, because the polling thread in saveAPic calls it. Any
     * exception, including one from a null activityBase, is caught and logged.
     */
    private void showMsg(final int type)
    { // type == 0: saved; type == 1: saving
        try {
            if (type == 0) {
                activityBase.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activityBase, LocalResource.getInstance().GetString("videosaved"), Toast.LENGTH_LONG).show();
                    }
                });
            }
            if (type == 1) {
                activityBase.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activityBase, LocalResource.getInstance().GetString("saveonevideotip"), Toast.LENGTH_LONG).show();
                    }});
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Only with player type 4 and a live player: computes the screen width and height for the
     * current orientation and passes them to the page script setRTCPlayerWH. In that mode the
     * render view is cast to a WebView.
     */
    public void deviceOrientationChanged()
    {
        if (Settings.playerType == 4 && mMediaPlayer != null) {
            int[] wh = WebRTCLocalCall.getScreenWidthHeightByOrientation(activityBase);
            ((WebView)mMediaPlayer.getRenderView()).loadUrl("javascript:setRTCPlayerWH(" + wh[0] + "," + wh[1] + ")");
        }
    }

    /**
     * The base view drives its own player, so no android.media.MediaPlayer is exposed.
     */
    @Override
    public MediaPlayer getPlayer() {
        return null;
    }

}
