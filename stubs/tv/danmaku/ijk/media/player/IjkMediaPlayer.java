// Stand-in for ijkplayer-java's native tv.danmaku.ijk.media.player.IjkMediaPlayer. No decoder is built:
// every call is handed on to android.media.MediaPlayer and its events come back through the listeners.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer extends AbstractMediaPlayer {
    private final MediaPlayer mPlayer = new MediaPlayer();
    private String mDataSource;
    private boolean mPrepared = false;
    private boolean mStartWhenPrepared = false;
    private boolean mLooping = false;
    private float mSpeed = 1.0f;

    public IjkMediaPlayer() {
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            notifyOnPrepared();
            if (mStartWhenPrepared) {
                mStartWhenPrepared = false;
                start();
            }
        });
        mPlayer.setOnCompletionListener(mp -> notifyOnCompletion());
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> notifyOnBufferingUpdate(percent));
        mPlayer.setOnSeekCompleteListener(mp -> notifyOnSeekComplete());
        // The sample aspect ratio always reaches listeners as 1:1 here. The native player passes
        // on the ratio its decoder reports.
        mPlayer.setOnVideoSizeChangedListener((mp, w, h) -> notifyOnVideoSizeChanged(w, h, 1, 1));
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            mPrepared = false;
            return notifyOnError(what, extra);
        });
        mPlayer.setOnInfoListener((mp, what, extra) -> notifyOnInfo(what, extra));
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mPlayer.setDisplay(sh);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mDataSource = uri.toString();
        mPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mDataSource = uri.toString();
        mPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        mPlayer.setDataSource(fd);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mDataSource = path;
        mPlayer.setDataSource(path);
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepareAsync() {
        mPrepared = false;
        mPlayer.prepareAsync();
    }

    /** Before the media is prepared the start is kept and done once it is. */
    @Override
    public void start() {
        if (mPrepared) {
            mPlayer.start();
            applySpeed();
        } else
            mStartWhenPrepared = true;
    }

    @Override
    public void stop() {
        mStartWhenPrepared = false;
        mPrepared = false;
        mPlayer.stop();
    }

    @Override
    public void pause() {
        mStartWhenPrepared = false;
        if (mPrepared)
            mPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        if (mPrepared)
            mPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    @Override
    public void release() {
        mPrepared = false;
        mStartWhenPrepared = false;
        resetListeners();
        mPlayer.release();
    }

    @Override
    public void reset() {
        mPrepared = false;
        mStartWhenPrepared = false;
        mDataSource = null;
        mPlayer.reset();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    @Override
    public MediaInfo getMediaInfo() {
        // This gives null, whereas the native player fills a MediaInfo with its own name and the
        // decoders in use.
        return null;
    }

    @Override
    public void setLogEnabled(boolean enable) {
    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamtype).build());
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
    }

    @Override
    public int getVideoSarNum() {
        // This is fixed at 1, as is the denominator below. The native player returns the stream's
        // sample aspect ratio.
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mPlayer.setWakeMode(context, mode);
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
        mPlayer.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return mLooping;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        // This is always empty, unlike the native player, which lists the tracks found in the
        // stream's metadata.
        return new ITrackInfo[0];
    }

    @Override
    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    /** Kept and applied while playing (the platform player starts when given a rate); a rate it refuses leaves the old one. */
    @Override
    public void setSpeed(float speed) {
        // The native player applies the rate at once. Here a rate set while paused or before
        // preparing waits for the next start.
        mSpeed = speed;
        applySpeed();
    }

    private void applySpeed() {
        if (mSpeed <= 0 || !isPlaying())
            return;
        try {
            mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getAudioCachedBytes() {
        // This is always 0, while the native player reports how many audio bytes it holds in its
        // buffer.
        return 0;
    }

    @Override
    public void onResume() {
    }

    @Override
    public View getRenderView() {
        return null;
    }

    @Override
    public void screenShot() {
    }
}
