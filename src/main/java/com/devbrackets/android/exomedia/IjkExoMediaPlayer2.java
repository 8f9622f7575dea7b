/*
 * Adapts an ExoMediaPlayer to the ijk AbstractMediaPlayer contract, so callers written against
 * IMediaPlayer can play through ExoPlayer. setDataSource only records a URI string and setSurface
 * only remembers a surface. prepareAsync then builds the ExoMediaPlayer, loads the URI, attaches
 * the listeners and the stored surface, and lets playback start once the player is ready.
 * IjkExoPlayerListener turns ExoPlayer state, error and size callbacks into ijk notify calls,
 * while InternalListeners forwards metadata and buffering to an optional ListenerMux. Most methods
 * use mInternalPlayer without a null check, so they need prepareAsync to have run and no reset to
 * have cleared it since.
 */
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.devbrackets.android.exomedia.core.ListenerMux;
import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;
import com.devbrackets.android.exomedia.core.exoplayer.WindowInfo;
import com.devbrackets.android.exomedia.core.listener.CaptionListener;
import com.devbrackets.android.exomedia.core.listener.ExoPlayerListener;
import com.devbrackets.android.exomedia.core.listener.MetadataListener;
import com.devbrackets.android.exomedia.core.video.ClearableSurface;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.FileDescriptor;
import java.util.Map;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkExoMediaPlayer2 extends AbstractMediaPlayer {
    /**
     * Optional receiver of player and analytics events; every use except setListenerMux checks it
     * for null first.
     */
    protected ListenerMux listenerMux;
    private Context mAppContext;
    private String mDataSource;
    /**
     * start sets it, pause, stopPlayback and suspend clear it, and onSurfaceReady reads it.
     */
    private boolean playRequested = false; /* Can be used to set the play state before the surface is ready */
    /**
     * Kept so that a surface given before prepareAsync can be attached when the player is built;
     * reset clears it.
     */
    private Surface mSurface;
    /**
     * Filled only by onVideoSizeChanged and zeroed by reset; getVideoWidth and getVideoHeight
     * return these cached values.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Created only in prepareAsync and set back to null only by reset; stop and suspend release it
     * but keep the reference.
     */
    private ExoMediaPlayer mInternalPlayer;
    /**
     * Created once in the constructor and attached again by each prepareAsync; release sets it to
     * null.
     */
    private IjkExoPlayerListener mDemoListener;
    private ClearableSurface clearableSurface;
    private final InternalListeners internalListeners = new InternalListeners();
    /**
     * Volume remembered by a mute in setVolume(left, right). It stays negative until the first
     * mute, and the unmute path clamps it with Math.max, so no negative volume is ever passed on.
     */
    private float presentVolume = -0.1f;

    public IjkExoMediaPlayer2(Context context) {
        mAppContext = context.getApplicationContext();
        mDemoListener = new IjkExoPlayerListener();
    }

    /**
     * A non-null mediaSource takes precedence over uri, and with both null the source is cleared.
     * The completed flag is only reset when something is actually loaded, while the prepared flag
     * is reset in every case.
     */
    private void setVideoUri(Uri uri, MediaSource mediaSource) {
        if (listenerMux != null) {
            listenerMux.setNotifiedPrepared(false);
        }

        // Handles the base values
        mInternalPlayer.seekTo(0);
        if (mediaSource != null) {
            mInternalPlayer.setMediaSource(mediaSource);
            if (listenerMux != null) {
                listenerMux.setNotifiedCompleted(false);
            }
        } else if (uri != null) {
            mInternalPlayer.setUri(uri);
            if (listenerMux != null) {
                listenerMux.setNotifiedCompleted(false);
            }
        } else {
            mInternalPlayer.setMediaSource(null);
        }
    }

    public void setDrmCallback(MediaDrmCallback drmCallback) {
        mInternalPlayer.setDrmCallback(drmCallback);
    }

    /**
     * Restarts the media currently in the player
     * @return True if the play can be restarted
     */
    public boolean restart() {
        // When the internal restart is refused, the mux flags are left as they were.
        if (!mInternalPlayer.restart()) {
            return false;
        }

        if (listenerMux != null) {
            listenerMux.setNotifiedPrepared(false);
            listenerMux.setNotifiedCompleted(false);
        }

        return true;
    }

    /**
     * Retrieves the current player volume, ranging from 0 (silence) to 1.0 (max volume)
     *
     * @return The player volume
     */
    public float getVolume() {
        return mInternalPlayer.getVolume();
    }

    /**
     * Sets the current player volume on a scale of 0 (silence) to 1.0 (max volume)
     *
     * @param volume The volume to set
     * @return True if the volume was able to be adjusted
     */
    public boolean setVolume(float volume) {
        mInternalPlayer.setVolume(volume);
        return true;
    }

    /**
     * Moves the media to the specified time position
     *
     * @param milliseconds The number of milliseconds to seek to
     */
    @Override
    public void seekTo(long milliseconds) {
        mInternalPlayer.seekTo(milliseconds);
    }

    /**
     * Determines if the video is playing, or not (paused)
     *
     * @return True if the media is currently playing
     */
    @Override
    public boolean isPlaying() {
        // Returns the play-when-ready intent, so it is also true while buffering or before the
        // first frame; with no player it is false.
        if (mInternalPlayer != null) {
            return mInternalPlayer.getPlayWhenReady();
        }
        return false;
    }

    /**
     * Starts playback from the current position
     */
    @Override
    public void start() {
        mInternalPlayer.setPlayWhenReady(true);
        if (listenerMux != null) {
            listenerMux.setNotifiedCompleted(false);
        }

        playRequested = true;
    }

    /**
     * Pauses playback at the current position
     */
    @Override
    public void pause() {
        mInternalPlayer.setPlayWhenReady(false);
        playRequested = false;
    }

    /**
     * Stops the current playback, optionally clearing the surface as well
     *
     * @param clearSurface True if the surface should also be cleared
     */
    public void stopPlayback(boolean clearSurface) {
        mInternalPlayer.stop();
        playRequested = false;

        // The surface is only cleared when a mux exists, because the clearing is handed to it.
        if (clearSurface && listenerMux != null) {
            listenerMux.clearSurfaceWhenReady(clearableSurface);
        }
    }

    /**
     * Suspends the player by releasing it
     */
    public void suspend() {
        // The reference is kept, so later calls still reach the released player and prepareAsync
        // keeps throwing until reset runs.
        mInternalPlayer.release();
        playRequested = false;
    }

    /**
     * Returns the current time position of the playback
     *
     * @return The current number of milliseconds
     */
    @Override
    public long getCurrentPosition() {
        // While a mux is attached, 0 is returned until the mux reports prepared.
        if (listenerMux != null && !listenerMux.isPrepared()) {
            return 0;
        }

        return mInternalPlayer.getCurrentPosition();
    }

    /**
     * Returns the estimated percent of the currently buffered content
     *
     * @return The percent that is buffered
     */
    public int getBufferedPercent() {
        return mInternalPlayer.getBufferedPercentage();
    }

    public WindowInfo getWindowInfo() {
        return mInternalPlayer.getWindowInfo();
    }

    public void setCaptionListener(CaptionListener captionListener) {
        mInternalPlayer.setCaptionListener(captionListener);
    }

    @Deprecated
    public void setTrack(ExoMedia.RendererType type, int index) {
        mInternalPlayer.setSelectedTrack(type, index);
    }

    public void setTrack(ExoMedia.RendererType type, int groupIndex, int trackIndex) {
        mInternalPlayer.setSelectedTrack(type, groupIndex, trackIndex);
    }

    public int getSelectedTrackIndex(ExoMedia.RendererType type, int groupIndex) {
        return mInternalPlayer.getSelectedTrackIndex(type, groupIndex);
    }

    public void clearSelectedTracks(ExoMedia.RendererType type) {
        mInternalPlayer.clearSelectedTracks(type);
    }

    public Map<ExoMedia.RendererType, TrackGroupArray> getAvailableTracks() {
        return mInternalPlayer.getAvailableTracks();
    }

    public void setRendererEnabled(ExoMedia.RendererType type, boolean enabled) {
        mInternalPlayer.setRendererEnabled(type, enabled);
    }

    public boolean isRendererEnabled(ExoMedia.RendererType type) {
        return mInternalPlayer.isRendererEnabled(type);
    }

    public boolean setPlaybackSpeed(float speed) {
        return mInternalPlayer.setPlaybackSpeed(speed);
    }

    /**
     * Retrieves the set playback speed multiplier
     *
     * @return The current playback speed multiplier
     */
    public float getPlaybackSpeed() {
        return mInternalPlayer.getPlaybackSpeed();
    }

    public void setListenerMux(ListenerMux listenerMux) {
        // The old mux is removed from both listener lists before the new one is added, so it stops
        // receiving events. This needs mInternalPlayer, so call it only after prepareAsync.
        if (this.listenerMux != null) {
            mInternalPlayer.removeListener(this.listenerMux);
            mInternalPlayer.removeAnalyticsListener(this.listenerMux);
        }

        this.listenerMux = listenerMux;
        mInternalPlayer.addListener(this.listenerMux);
        mInternalPlayer.addAnalyticsListener(this.listenerMux);
    }

    public void setRepeatMode(@Player.RepeatMode int repeatMode) {
        mInternalPlayer.setRepeatMode(repeatMode);
    }

    public void onSurfaceReady(Surface surface) {
        mInternalPlayer.setSurface(surface);

        // Resume playback if it was requested before the surface was ready
        if (playRequested) {
            mInternalPlayer.setPlayWhenReady(true);
        }
    }

    public void onSurfaceDestroyed() {
        mInternalPlayer.clearSurface();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // A second prepare is rejected because mInternalPlayer is only set here, until reset or
        // release clears it again.
        if (mInternalPlayer != null) {
            throw new IllegalStateException("can't prepare a prepared player");
        }
        // A fresh player is built for each prepare. setDataSource must have run since the last
        // reset, because reset clears mDataSource.
        mInternalPlayer = new ExoMediaPlayer(mAppContext);
        setVideoUri(Uri.parse(mDataSource), null);
        // Listeners are attached before prepare so that the first state change already reaches
        // IjkExoPlayerListener.
        mInternalPlayer.addListener(mDemoListener);
        mInternalPlayer.setMetadataListener(internalListeners);
        mInternalPlayer.setBufferUpdateListener(internalListeners);
        // A surface set before prepareAsync is applied here; later surfaces go through setSurface
        // directly.
        if (mSurface != null) {
            mInternalPlayer.setSurface(mSurface);
        }
        // Set before prepare so that the first READY state is reported as prepared.
        mDemoListener.mIsPrepareing = true;
        mInternalPlayer.prepare();
        // Playback begins by itself once the player is ready, without setting playRequested.
        mInternalPlayer.setPlayWhenReady(true);
    }

    @Override
    public void reset() {
        // reset releases and clears mInternalPlayer, so prepareAsync can create a new one.
        if (mInternalPlayer != null) {
            mInternalPlayer.release();
            mInternalPlayer.removeListener(mDemoListener);
            mInternalPlayer.setMetadataListener(null);
            mInternalPlayer.setBufferUpdateListener(null);
            mInternalPlayer = null;
        }
        // The source and surface are forgotten as well, so setDataSource and setSurface are needed
        // again before the next prepareAsync.
        mSurface = null;
        mDataSource = null;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (sh == null)
            setSurface(null);
        else
            setSurface(sh.getSurface());
    }

    @Override
    public void setSurface(Surface surface) {
        // Stored even when there is no player yet, so that prepareAsync can attach it later.
        mSurface = surface;
        if (mInternalPlayer != null) {
            mInternalPlayer.setSurface(surface);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        // Only the string form is kept, and parsing and loading wait for prepareAsync. The given
        // context replaces the one from the constructor.
        mDataSource = uri.toString();
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        setDataSource(context, uri);
    }

    @Override
    public void setDataSource(String path) {
        // Uses the context from the constructor or from the most recent setDataSource call.
        setDataSource(mAppContext, Uri.parse(path));
    }

    @Override
    public void setDataSource(FileDescriptor fd) {
        throw new UnsupportedOperationException("no support");
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void stop() throws IllegalStateException {
        // Releases the player but, unlike reset, keeps the reference.
        if (mInternalPlayer == null)
            return;

        mInternalPlayer.release();
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public long getDuration() {
        // Reports 0 before prepareAsync or after reset.
        if (mInternalPlayer == null)
            return 0;
        return mInternalPlayer.getDuration();
    }

    @Override
    public void setLooping(boolean looping) {
        throw new UnsupportedOperationException("no support");
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // ExoPlayer has only one volume, so only leftVolume is used:
        // zero mutes and remembers the current volume, anything else restores it.
        if (mInternalPlayer == null)
            return;

        if (leftVolume <= 0f) {
            // The volume is only saved when not already muted, so muting twice keeps the real one.
            if (mInternalPlayer.getVolume() > 0f) {
                presentVolume = mInternalPlayer.getVolume();
            }
            mInternalPlayer.setVolume(0f);
        } else {
            // For example, muting at 0.5 stores 0.5, and a later call with 1.0 restores 0.5 rather
            // than 1.0, because the argument only chooses between mute and unmute.
            mInternalPlayer.setVolume(Math.max(presentVolume, 0f));
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (mInternalPlayer == null)
            return;
        mInternalPlayer.setPlaybackSpeed(speed);
    }

    @Override
    public void setKeepInBackground(boolean keep) {

    }

    @Override
    public void setAudioStreamType(int streamType) {

    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public long getAudioCachedBytes() {
        return 0;
    }

    @Override
    public void setWakeMode(Context context, int mode) {

    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {

    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return null;
    }

    @Override
    public void release() {
        // Does nothing when there is no player, so a release that follows a reset leaves
        // mDemoListener in place.
        if (mInternalPlayer != null) {
            reset();
            mDemoListener = null;
        }
    }

    public boolean trackSelectionAvailable() {
        return true;
    }

    @Override
    public View getRenderView() {
        return null;
    }

    @Override
    public void setLogEnabled(boolean enable) {

    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public IjkTrackInfo[] getTrackInfo() {
        return null;
    }

    @Override
    public void screenShot() {

    }

    @Override
    public int getVideoSarNum() {
        // Both aspect values are 1, the same pair that onVideoSizeChanged passes to
        // notifyOnVideoSizeChanged.
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void onResume() throws IllegalStateException {

    }

    /**
     * Forwards metadata and buffer percentages from mInternalPlayer to the mux, and drops them
     * while no mux is set.
     */
    protected class InternalListeners implements MetadataListener, OnBufferUpdateListener {
        @Override
        public void onMetadata(Metadata metadata) {
            if (listenerMux != null) {
                listenerMux.onMetadata(metadata);
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            if (listenerMux != null) {
                listenerMux.onBufferingUpdate(percent);
            }
        }
    }

    /**
     * Translates ExoPlayer playback states into ijk info, prepared, completion, error and size
     * notifications, tracking whether buffering or preparation is in progress.
     */
    private class IjkExoPlayerListener implements ExoPlayerListener {
        private boolean mIsPrepareing = false;
        private boolean mDidPrepare = false;
        private boolean mIsBuffering = false;

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            // The end of buffering is checked before preparation and the switch. During a prepare,
            // the states BUFFERING then READY therefore produce BUFFERING_START, then
            // BUFFERING_END, then prepared, each info carrying the buffered percentage as its
            // extra value.
            if (mIsBuffering) {
                if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
                    notifyOnInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_END, mInternalPlayer.getBufferedPercentage());
                    mIsBuffering = false;
                }
            }
            // Prepared is reported on the first READY only while mIsPrepareing is set; prepareAsync
            // sets it to true.
            if (mIsPrepareing) {
                if (playbackState == Player.STATE_READY) {
                    notifyOnPrepared();
                    mIsPrepareing = false;
                    mDidPrepare = false;
                }
            }

            switch (playbackState) {
                // Only ENDED reports completion; a stop, release or error returns the player to
                // IDLE without it.
                case Player.STATE_ENDED:
                    notifyOnCompletion();
                    break;
                case Player.STATE_BUFFERING:
                    // Every BUFFERING callback sends a start, including repeated ones while
                    // already buffering.
                    notifyOnInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_START, mInternalPlayer.getBufferedPercentage());
                    mIsBuffering = true;
                    break;
                case Player.STATE_IDLE:
                    break;
            }
        }

        @Override
        public void onError(ExoMediaPlayer player, Exception e) {
            if (e != null && e.getMessage() != null && e.getMessage().contains("Unable to connect to http")) //遇到这种错误信息
            {
                // Only a failure before any progress, at position 0, sets the replay state; the
                // error below is reported in every case.
                if (mInternalPlayer.getCurrentPosition() == 0) {
                    setItemReplayState();
                }
            }

            // The what and extra codes are always 1, whatever the exception.
            notifyOnError(1, 1);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
            // Cached for getVideoWidth and getVideoHeight. The aspect pair sent with the size is
            // fixed at 1 and 1.
            mVideoWidth = width;
            mVideoHeight = height;
            notifyOnVideoSizeChanged(width, height, 1, 1);
            // Rotation info is sent only for a positive unapplied rotation, such as 90, and never
            // for 0.
            if (unAppliedRotationDegrees > 0) {
                notifyOnInfo(IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED, unAppliedRotationDegrees);
            }
        }

        @Override
        public void onSeekComplete() {

        }
    }
}
