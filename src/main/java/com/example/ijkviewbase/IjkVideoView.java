/*
 * Plays a media address through one of several engines that share the IMediaPlayer interface,
 * inside a frame that also holds a drawing surface. setVideoPath hands the address to openVideo,
 * which releases any previous engine, creates a new one from Settings.playerType, registers the
 * view's internal listeners and starts preparation. mCurrentState records what the engine has
 * reached and mTargetState records what the caller asked for, so start or pause called before
 * preparation finishes is applied later in onPrepared. The surface callbacks attach or detach the
 * display for surface engines, while the WebRTC engine supplies its own view, which then replaces
 * the surface as mRenderView. applyVideoLayout sizes mRenderView from the video size, the view
 * size and the layout mode, and runs again when the view's size changes.
 */
package com.example.ijkviewbase;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.IjkExoMediaPlayer2;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.webrtc.WebRTCPlayer;

/**
 * Video view of the player module. Each setVideoPath opens a new engine chosen by
 * Settings.playerType and shows it in a surface (or, for the WebRTC page, in the page's own
 * view). Pictures are shown by the subclasses as the background of getMRendView().
 */
public class IjkVideoView extends FrameLayout {
    private static final String TAG = "IjkVideoView";

    public enum PlayItemType {
        video,
        img
    }

    /** Screen density, set by the app when it starts. */
    public static float mDensity = 1.0f;
    /** Number of video cells on screen (the multi-camera view sets it). */
    public static int playScreenMode = 1;

    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;

    /**
     * mCurrentState and mTargetState take these values; isInPlaybackState accepts PREPARED,
     * PLAYING, PAUSED and PLAYBACK_COMPLETED.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Public, yet replaced on every openVideo and set to null by release, so a caller holding it
     * must read it again after setVideoPath or reset.
     */
    public IMediaPlayer mMediaPlayer = null;
    /** Activity hosting the view, set by the subclasses; the WebRTC page needs it. */
    protected Activity activityBase = null;
    protected PlayItemType nowPlayItemType = PlayItemType.video;

    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private Uri mUri;
    private Handler mHandler;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Set in openVideo before the engine is created; the surface callbacks and release read it to
     * skip display handling for type 4, whose engine draws in its own view.
     */
    private int mRealPlayerType = 0;
    /**
     * Speed and sound are kept here rather than only in the engine so that openVideo can apply
     * them again to each new engine.
     */
    private float mSpeed = 1.0f;
    private boolean mVolumeOn = true;
    private int mVideoLayout = VIDEO_LAYOUT_SCALE;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder = null;
    private View mRenderView;

    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public IjkVideoView(Context context) {
        this(context, (Handler) null);
    }

    /**
     * The handler goes to the WebRTC engine; when it is null, initVideoView creates one on the
     * main looper.
     */
    public IjkVideoView(Context context, Handler handler) {
        super(context);
        mHandler = handler;
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This constructor takes no handler, so mHandler is still null here and initVideoView falls
     * back to the main looper.
     */
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        if (mHandler == null)
            mHandler = new Handler(Looper.getMainLooper());
        // Only an Activity context fills activityBase here; in any other case it stays null until
        // a subclass sets it.
        if (context instanceof Activity)
            activityBase = (Activity) context;
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The holder is kept so that openVideo can attach an engine created later; the
                // line below covers an engine that already exists.
                mSurfaceHolder = holder;
                if (mMediaPlayer != null && mRealPlayerType != 4)
                    mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clearing the holder keeps openVideo from handing a destroyed surface to the next
                // engine.
                mSurfaceHolder = null;
                if (mMediaPlayer != null && mRealPlayerType != 4)
                    mMediaPlayer.setDisplay(null);
            }
        });
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The surface is the default render view; release restores it after a WebRTC page has
        // replaced it.
        mRenderView = mSurfaceView;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        // Opening errors do not surface here: openVideo catches them and reports them through the
        // error listener.
        mUri = Uri.parse(path);
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Opens a new engine for mUri. ijk (2) reports when it is prepared; the ExoPlayer engine (3)
     * and the WebRTC page (4) take commands at once and start by themselves.
     */
    private void openVideo() {
        if (mUri == null)
            return;
        // release(false) keeps mTargetState, so start() called while nothing was open (target
        // PLAYING) still leads onPrepared to call start on the new engine.
        release(false);
        // The setting is read only at open time, so changing it affects the next setVideoPath, not
        // the engine already playing.
        mRealPlayerType = Settings.playerType;
        try {
            switch (mRealPlayerType) {
                case 4:
                    // If neither activityBase nor the context is an Activity, the engine is given
                    // null.
                    Activity activity = activityBase;
                    if (activity == null && getContext() instanceof Activity)
                        activity = (Activity) getContext();
                    mMediaPlayer = new WebRTCPlayer(activity, mHandler);
                    break;
                case 3:
                    mMediaPlayer = new IjkExoMediaPlayer2(getContext());
                    break;
                default:
                    // Any other value, 0 and 2 included, opens ijk and records 2, so
                    // getRealPlayerType reports the engine actually opened.
                    mRealPlayerType = 2;
                    mMediaPlayer = new IjkMediaPlayer();
                    break;
            }
            // The listeners are registered before setDataSource and prepareAsync so that callbacks
            // raised during preparation reach this view.
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setDataSource(getContext(), mUri);
            // The surface is attached only if it already exists; otherwise surfaceCreated attaches
            // it when it appears.
            if (mRealPlayerType != 4 && mSurfaceHolder != null)
                mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Set before prepareAsync, so a prepared callback that arrives during this call sets
            // PREPARED and is not overwritten afterwards.
            mCurrentState = STATE_PREPARING;
            mMediaPlayer.prepareAsync();
            if (mRealPlayerType == 4) {
                View page = mMediaPlayer.getRenderView();
                // ViewGroup.addView throws for a child that already has a parent, so the page is
                // added only when it has none.
                if (page != null && page.getParent() == null)
                    addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                // The surface is hidden and the page becomes mRenderView, so applyVideoLayout and
                // getMRendView act on the page.
                if (page != null) {
                    mSurfaceView.setVisibility(View.GONE);
                    mRenderView = page;
                }
            }
            // For engines 3 and 4 the state moves straight to PREPARED, which lets start() and
            // pause() reach the engine at once; ijk stays PREPARING until onPrepared.
            if (mRealPlayerType != 2 && mCurrentState == STATE_PREPARING)
                mCurrentState = STATE_PREPARED;
            mMediaPlayer.setSpeed(mSpeed);
            applyVolume();
        } catch (Exception ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Sizes of zero are not stored, so the layout keeps MATCH_PARENT until
            // onVideoSizeChanged reports a real size.
            mCurrentState = STATE_PREPARED;
            if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                applyVideoLayout();
            }
            applyVolume();
            // The target asked for earlier is applied now: PLAYING starts the engine, while PAUSED
            // only records the state, because the engine has not been started.
            if (mTargetState == STATE_PLAYING)
                start();
            else if (mTargetState == STATE_PAUSED)
                mCurrentState = STATE_PAUSED;
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // A zero size keeps the last known size instead of collapsing the layout.
            if (width > 0 && height > 0) {
                mVideoWidth = width;
                mVideoHeight = height;
                applyVideoLayout();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // isInPlaybackState stays true in this state, so a later start() still passes the call
            // on to the engine.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null)
                mOnCompletionListener.onCompletion(mp);
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mOnErrorListener != null)
                return mOnErrorListener.onError(mp, what, extra);
            return true;
        }
    };

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    /**
     * Before preparation only the target is recorded; onPrepared then calls start again and
     * reaches the engine.
     */
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    /**
     * The engine is paused only when it reports that it is playing; in every case the target
     * becomes PAUSED, so a pending preparation does not start playback.
     */
    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /** Lets an engine that stops by itself when hidden (the WebRTC page) go on again. */
    public void resume() {
        if (mMediaPlayer != null)
            mMediaPlayer.onResume();
    }

    /**
     * release(true) resets both states to IDLE, so no pending start fires for the dropped engine.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null)
            mMediaPlayer.stop();
        release(true);
    }

    /** Drops the engine and the media; the next setVideoPath opens a new one. */
    public void reset() {
        // Unlike stopPlayback, this also clears the size, so applyVideoLayout falls back to
        // MATCH_PARENT until a new size arrives.
        release(true);
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    private void release(boolean clearTargetState) {
        // The field is cleared before reset and release so that other methods find no engine; the
        // WebRTC page is looked up before the engine is reset, then removed from this frame.
        if (mMediaPlayer != null) {
            IMediaPlayer old = mMediaPlayer;
            mMediaPlayer = null;
            View page = mRealPlayerType == 4 ? old.getRenderView() : null;
            old.reset();
            old.release();
            if (page != null)
                removeView(page);
        }
        // The surface is shown again and becomes the render view once more, whichever engine was
        // open.
        mSurfaceView.setVisibility(View.VISIBLE);
        mRenderView = mSurfaceView;
        mCurrentState = STATE_IDLE;
        if (clearTargetState)
            mTargetState = STATE_IDLE;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // The long position is narrowed to int, which holds at most 2147483647 ms, about 24.8
        // days.
        if (isInPlaybackState())
            return (int) mMediaPlayer.getCurrentPosition();
        return 0;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /** Size of what is shown when it is not known from the engine (pictures). */
    public void setVideoWidth(int width) {
        mVideoWidth = width;
    }

    public void setVideoHeight(int height) {
        mVideoHeight = height;
    }

    /** true plays the sound, false mutes it. */
    public void setVolume(boolean on) {
        mVolumeOn = on;
        applyVolume();
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            // Muting sets zero gain on both channels; the engine keeps playing.
            float v = mVolumeOn ? 1.0f : 0.0f;
            mMediaPlayer.setVolume(v, v);
        }
    }

    public void setPlaybackSpeed(float speed) {
        // The speed is also kept for the next engine that openVideo creates.
        mSpeed = speed;
        if (mMediaPlayer != null)
            mMediaPlayer.setSpeed(speed);
    }

    /** One of VIDEO_LAYOUT_ORIGIN, _SCALE (fit inside), _STRETCH, _ZOOM (fill, cropped). */
    public void setVideoLayout(int layout) {
        mVideoLayout = layout;
        applyVideoLayout();
    }

    private void applyVideoLayout() {
        View target = mRenderView;
        // Both the surface and the WebRTC page were added with FrameLayout params; a view that has
        // not been added yet has none, and nothing changes.
        LayoutParams lp = (LayoutParams) target.getLayoutParams();
        if (lp == null)
            return;
        int w = getWidth();
        int h = getHeight();
        // While the frame or the video has no size yet, and in stretch mode, the render view fills
        // the frame.
        if (w <= 0 || h <= 0 || mVideoWidth <= 0 || mVideoHeight <= 0 || mVideoLayout == VIDEO_LAYOUT_STRETCH) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (mVideoLayout == VIDEO_LAYOUT_ORIGIN) {
            // Original mode uses the video's pixel size, with no scaling.
            lp.width = mVideoWidth;
            lp.height = mVideoHeight;
        } else {
            // Example: frame 1080x1920, video 1920x1080, ratio 1.778, frame ratio 0.5625, not
            // wider; scale gives 1080x607, zoom gives 3413x1920, centred and cropped.
            float videoRatio = mVideoWidth / (float) mVideoHeight;
            boolean viewIsWider = w / (float) h > videoRatio;
            // Fitting keeps the whole picture inside; zooming fills the view and crops the rest.
            if (viewIsWider == (mVideoLayout == VIDEO_LAYOUT_SCALE)) {
                lp.height = h;
                lp.width = (int) (h * videoRatio);
            } else {
                lp.width = w;
                lp.height = (int) (w / videoRatio);
            }
        }
        lp.gravity = Gravity.CENTER;
        target.setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so that the child's params change outside the layout pass that is running now.
        post(this::applyVideoLayout);
    }

    /** 2 = ijk, 3 = ExoPlayer, 4 = WebRTC page: the engine that was really opened. */
    public int getRealPlayerType() {
        return mRealPlayerType;
    }

    /** The view the picture is drawn in. */
    public View getMRendView() {
        // The page while a WebRTC engine is open, otherwise the surface; it changes with each open
        // and release, so callers should not cache it.
        return mRenderView;
    }
}
