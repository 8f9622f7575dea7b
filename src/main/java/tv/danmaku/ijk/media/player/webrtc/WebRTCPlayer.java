/*
 * Presents a WebRTC viewer web page inside a WebView through the AbstractMediaPlayer interface.
 * setDataSource stores a URL, and prepareAsync configures the WebView and attaches the JavaScript
 * bridge. start then adds a timestamp and a top-bar offset to the URL and loads it. Pause, resume,
 * speed and screenshot are sent to the page as javascript: URLs. The page reports events back
 * through WebRTCLocalCall to notifyMessage, which turns each type code into a message on the
 * caller's Handler. Position, duration, tracks, audio and surfaces are not tracked, so those
 * methods do nothing or return fixed values.
 */
package tv.danmaku.ijk.media.player.webrtc;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import dhq.common.util.PathUtil;
import dhq.common.util.StorageUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class WebRTCPlayer extends AbstractMediaPlayer implements WebRTCLocalCall.LocalCallCallBack {

    /**
     * Set by setDataSource and cleared by reset. start joins extra parameters to it with "&", so
     * it is expected to already carry a query string.
     */
    private String mDataSource;
    private final String Tag = WebRTCPlayer.class.getName();
    /**
     * Fills its parent layout; no page is loaded until start. release sets it to null.
     */
    WebView webView;
    private final Activity mActivity;
    /**
     * Receives the events that notifyMessage translates from the page.
     */
    Handler mHandler;

    /**
     * Zero until the page sends a type-3 size message, and zero again after reset.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    public WebRTCPlayer(Activity activity, Handler mHandler) {
        this.mActivity = activity;
        Log.i("WebRTCPlayer", "Constructor, new WebView");
        webView = new WebView(activity);
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.mHandler = mHandler;
    }

    /**
     * Nothing is checked or fetched here; the URI's string form is simply kept for start.
     */
    @Override
    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // setup URL for remote WebRTC viewer
        mDataSource = uri.toString();
    }

    /**
     * Headers are dropped; only the URI is kept.
     */
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        setDataSource(context, uri);
    }

    /**
     * File-descriptor sources are ignored and mDataSource keeps its previous value.
     */
    @Override
    public void setDataSource(FileDescriptor fd)
            throws IOException, IllegalArgumentException, IllegalStateException {
        // do nothing
    }

    /**
     * The path goes through Uri.parse and comes back as a string through the Uri overload.
     */
    @Override
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Uri uri = Uri.parse(path);
        setDataSource(mActivity.getApplicationContext(), uri);
    }

    public String getDataSource() {
        return mDataSource;
    }

    /**
     * Must run before start, so that settings, the bridge and the page clients are in place before
     * the page loads.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        setUpWebViewDefaults(webView);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    @Override
    public void start() throws IllegalStateException {
        //html 部分垂直偏移量, 2 as default scale
        int scale = (int) mActivity.getResources().getDisplayMetrics().density;
        // Density is truncated to an int, so 0.75 gives 0. The zero case falls back to 2 so the
        // division below cannot divide by zero.
        if (scale <= 0) {
            scale = 2;
        }
        // Uses the first positive top-bar height rather than the current one. For example, 135 px
        // at density 3 gives 45.
        int TopHeight = WebRTCLocalCall.TopHeight_init / scale;
        // The millisecond timestamp makes each loaded URL distinct. A source ending in "?id=1"
        // becomes "?id=1&t=<millis>&topBarHeight=45".
        long timeStamp = System.currentTimeMillis();
        String urlFormatDevice = mDataSource + "&t=" + timeStamp + "&topBarHeight=" + TopHeight;
        final String l_url = urlFormatDevice;
        Log.i("WebRTCPlayer", "Trying to load URL: " + l_url);

        if (mActivity != null) {
            // WebView calls must happen on the UI thread, and start may be called from elsewhere.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(l_url);
                    webView.requestLayout();
                }
            });
        }
    }

    public static class GetTimeLineTypes {
        public static final String AllHoursByDay = "60mins";
        public static final String AllMinutesByHour = "1min";
        public static final String AllDays = "alldays";
    }

    /**
     * Does nothing; the page keeps running until pause or release.
     */
    @Override
    public void stop() throws IllegalStateException {

    }

    /**
     * Stopping is done by the page's videosStop function; isPlaying still reports true afterwards.
     */
    @Override
    public void pause() throws IllegalStateException {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:videosStop()");
                }
            });
        }
        Log.e(Tag, "pause from app");
    }

    /**
     * Asks the page to restart its videos through autoStart.
     */
    @Override
    public void onResume() throws IllegalStateException {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:autoStart()");
                }
            });
        }
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        // do nothing
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // do nothing
    }

    /**
     * Order: reset clears the stored state, then the WebView is cleared and about:blank is queued
     * on the UI thread. The clients are detached, and the view is paused and destroyed. The field
     * is nulled last.
     */
    @Override
    public void release() {
        Log.e(Tag, "release from app");
        reset();
        if (webView != null) {
            webView.setOnTouchListener(null);
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("about:blank");
                    }
                });
            }
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.onPause();
            webView.destroy();
        }
        webView = null;
    }

    /**
     * Clears only the stored URL and size; the WebView and its page stay as they are.
     */
    @Override
    public void reset() {
        Log.e(Tag, "reset from app");
        mDataSource = null;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * There is no playback state to consult, so this is fixed at true.
     */
    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // do nothing
    }

    /**
     * No timeline is tracked; callers get 0.
     */
    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    /**
     * The float is joined as text, so 1.5f runs setRemoteQuickPlaySpeed(1.5) in the page.
     */
    @Override
    public void setSpeed(final float rate) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new java.lang.Runnable() {
                @Override
                public void run() {
                    Log.e(Tag, "webrtc player set speed ::" + rate);
                    webView.loadUrl("javascript:setRemoteQuickPlaySpeed(" + rate + ")");
                }
            });
        }
    }

    /**
     * Callers must handle a null result.
     */
    @Override
    public MediaInfo getMediaInfo() {
        return null;
    }

    @Override
    public void setLogEnabled(boolean enable) {
        // do nothing
    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        // do nothing
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
        // do nothing
    }

    @Override
    public int getVideoSarNum() {
        return 0;
    }

    @Override
    public int getVideoSarDen() {
        return 0;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {

    }

    @Override
    public void setSurface(Surface surface) {

    }

    @Override
    public void setLooping(boolean looping) {

    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // do nothing
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Returns an empty array rather than null.
     */
    @Override
    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    @Override
    public long getAudioCachedBytes() {
        return 0;
    }

    /**
     * The caller places this view in its layout; it is null after release.
     */
    @Override
    public View getRenderView() {
        return webView;
    }

    /**
     * Calls loadUrl directly instead of posting it, so the caller must already be on the UI
     * thread.
     */
    @Override
    public void screenShot() {
        webView.loadUrl("javascript:screenShot()");
    }

    /**
     * Creates the WebRTC folder under the media path if it is missing, then applies the WebView
     * settings and attaches the bridge and clients.
     */
    private void setUpWebViewDefaults(final WebView webView) {
        File dir = new File(PathUtil.getCFTPMediaPath() + "WebRTC" + "/");
        if (!dir.exists()) {
            StorageUtil.mkdir(dir);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // Lets the page start media without a user tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The page reaches messagePush, getTopBarHeight, getChatFeatureOnOff and getOrientation
        // under this JavaScript name. This player is the callback for those calls.
        webView.addJavascriptInterface(new WebRTCLocalCall(mActivity, this), "WebRTCLocalJSCalls_Android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setMinimumLogicalFontSize(8);
        // An https page may not load http subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setInitialScale(100);
        webView.setClickable(true);

        //允许硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Clears the cache so the page is fetched fresh rather than served from the cache.
        webView.clearCache(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Grants every requested resource only when the request comes from the loaded
                // page's origin; any other origin is denied.
                if (isSameOrigin(request.getOrigin(), webView.getUrl())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });
        // On each finished load, sets the player size from the screen, then calls page functions
        // to hide the debug views and status info, set the background color and enable remote
        // audio.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.requestFocus();

                //get A width B height by screen oriention
                final int widthHeight[] = WebRTCLocalCall.getScreenWidthHeightByOrientation(mActivity);
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            //set html player width and height
                            webView.loadUrl("javascript:setRTCPlayerWH(" + widthHeight[0] + "," + widthHeight[1] + ")");
                            webView.loadUrl("javascript:hideDebugInfoViews()");
                            webView.loadUrl("javascript:setPlayerBGColor('#424242')");
                            webView.loadUrl("javascript:enableRemoteAudio()");
                            webView.loadUrl("javascript:hideStatusInfo()");
                        }
                    });
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Uses the default WebViewClient handling.
                return super.onRenderProcessGone(view, detail);
            }
        });


    }

    private static boolean isSameOrigin(Uri origin, String pageUrl) {
        if (origin == null || pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        return equalsIgnoreCase(origin.getScheme(), page.getScheme())
                && equalsIgnoreCase(origin.getHost(), page.getHost())
                && origin.getPort() == page.getPort();
    }

    /**
     * Null and empty strings count as equal to each other; otherwise the comparison ignores case.
     */
    private static boolean equalsIgnoreCase(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return TextUtils.isEmpty(b);
        }
        return a.equalsIgnoreCase(b);
    }

    /**
     * Runs on the bridge thread. Posting to mHandler moves each event to that handler's thread.
     * Each type is tested in turn with its own if. Types 1 and 9 share one message code, and types
     * with no block are ignored.
     */
    @Override
    public void notifyMessage(int type, String msg) {

        if (type == -3) {
            Message message = mHandler.obtainMessage();
            message.what = 268;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == -2) {
            Message message = mHandler.obtainMessage();
            message.what = 269;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 0) {
            Message message = mHandler.obtainMessage();
            message.what = 267;
            message.obj = msg;
            mHandler.sendMessage(message);
        }

        if (type == 1 || type == 9) {
            Message message = mHandler.obtainMessage();
            message.what = 272;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 2) {
            // Only the exact text "1" or "1.0" selects the first message; any other text selects
            // the second.
            if (msg.equals("1") || msg.equals("1.0")) {
                mHandler.sendEmptyMessage(244);
            } else {
                mHandler.sendEmptyMessage(255);
            }
        }
        if (type == 3) {
            // Expects "width_height". For "1280_720", the size becomes 1280 and 720 and the
            // message text is "1280 X 720". Fewer than two parts returns without sending anything.
            String[] res = msg.split("_");
            if (res.length < 2)
                return;
            mVideoWidth = Integer.parseInt(res[0]);
            mVideoHeight = Integer.parseInt(res[1]);
            Message message = mHandler.obtainMessage();
            message.what = 266;
            message.obj = res[0] + " X " + res[1];
            mHandler.sendMessage(message);
        }
        if (type == 4) {
            Message message = mHandler.obtainMessage();
            message.what = 270;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 5) {
            Message message = mHandler.obtainMessage();
            message.what = 271;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 6) {
            Message message = mHandler.obtainMessage();
            message.what = 273;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 7) {
            Message message = mHandler.obtainMessage();
            message.what = 274;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 10) {
            Message message = mHandler.obtainMessage();
            message.what = 275;
            message.obj = msg;
            mHandler.sendMessage(message);
            // After posting the event, audio is re-enabled on the UI thread. The null check covers
            // a WebView already released.
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (webView != null) {
                                webView.loadUrl("javascript:enableRemoteAudio()");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        if (type == 11) {
            Message message = mHandler.obtainMessage();
            message.what = 276;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 12) {
            Message message = mHandler.obtainMessage();
            message.what = 277;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 12) {
            Message message = mHandler.obtainMessage();
            message.what = 277;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 15) {
            Message message = mHandler.obtainMessage();
            message.what = 24;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 16) {
            Message message = mHandler.obtainMessage();
            message.what = 241;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 17) {
            Message message = mHandler.obtainMessage();
            message.what = 242;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 18) {
            Message message = mHandler.obtainMessage();
            message.what = 243;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 22) {
            Message message = mHandler.obtainMessage();
            message.what = 286;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 23) {
            Message message = mHandler.obtainMessage();
            message.what = 279;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 24) {
            Message message = mHandler.obtainMessage();
            message.what = 280;
            message.obj = msg;
            mHandler.sendMessage(message);
        }

        if (type == 25) {
            Message message = mHandler.obtainMessage();
            message.what = 289;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 26) {
            Message message = mHandler.obtainMessage();
            message.what = 291;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 29) {
            Message message = mHandler.obtainMessage();
            message.what = 292;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        if (type == 30) {
            Message message = mHandler.obtainMessage();
            message.what = 294;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
    }

    /**
     * The page calls this through the bridge. A negative stored height is first reset to 5. The
     * result is the current height divided by the truncated density, so 135 px at density 3 gives
     * 45. start uses the first height instead.
     */
    @Override
    public int getTopBarHeight() {

        if (WebRTCLocalCall.getBarHeight() < 0)
            WebRTCLocalCall.setTopBarHeight(5);
        int TopHeight = WebRTCLocalCall.getBarHeight();
        //html 部分垂直偏移量, 2 as default scale
        int scale = (int) mActivity.getResources().getDisplayMetrics().density;
        if (scale <= 0) {
            scale = 2;
        }
        return TopHeight / scale;
    }
}
