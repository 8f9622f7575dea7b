// Stand-in for ExoMedia 4's com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer. No decoder is
// built: the media is handed on to android.media.MediaPlayer, whose events are reported as ExoPlayer states
// (IDLE, BUFFERING while preparing, READY, ENDED) to the registered listeners.
package com.devbrackets.android.exomedia.core.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.Surface;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.core.listener.CaptionListener;
import com.devbrackets.android.exomedia.core.listener.ExoPlayerListener;
import com.devbrackets.android.exomedia.core.listener.MetadataListener;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoMediaPlayer {
    private final Context context;
    private final MediaPlayer player = new MediaPlayer();
    private final List<ExoPlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<ExoMedia.RendererType, Boolean> rendererEnabled = new EnumMap<>(ExoMedia.RendererType.class);
    private OnBufferUpdateListener bufferUpdateListener;
    private Uri uri;
    private int state = Player.STATE_IDLE;
    private boolean playWhenReady = false;
    private boolean released = false;
    private int bufferedPercent = 0;
    private float volume = 1.0f;
    private float speed = 1.0f;

    public ExoMediaPlayer(Context context) {
        this.context = context;
        player.setOnPreparedListener(mp -> {
            setState(Player.STATE_READY);
            if (playWhenReady)
                startPlayer();
        });
        player.setOnCompletionListener(mp -> setState(Player.STATE_ENDED));
        player.setOnSeekCompleteListener(mp -> {
            for (ExoPlayerListener l : listeners)
                l.onSeekComplete();
        });
        // Rotation is always reported as 0 and the pixel ratio as 1 in this stub, where ExoPlayer
        // reports the values of the video.
        player.setOnVideoSizeChangedListener((mp, w, h) -> {
            for (ExoPlayerListener l : listeners)
                l.onVideoSizeChanged(w, h, 0, 1f);
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            bufferedPercent = percent;
            if (bufferUpdateListener != null)
                bufferUpdateListener.onBufferingUpdate(percent);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            reportError(new Exception("Playback error " + what + "/" + extra + " for " + uri));
            return true;
        });
    }

    private void setState(int newState) {
        state = newState;
        for (ExoPlayerListener l : listeners)
            l.onStateChanged(playWhenReady, newState);
    }

    private void reportError(Exception e) {
        state = Player.STATE_IDLE;
        for (ExoPlayerListener l : listeners)
            l.onError(this, e);
    }

    private void startPlayer() {
        player.start();
        applySpeed();
    }

    private boolean isReady() {
        return !released && (state == Player.STATE_READY || state == Player.STATE_ENDED);
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /** Only a plain uri can be handed on to the platform player; a media source (or none) leaves no uri. */
    public void setMediaSource(MediaSource source) {
        this.uri = null;
    }

    /** The platform player plays no protected media, so there is nothing to call back. */
    public void setDrmCallback(MediaDrmCallback drmCallback) {
    }

    public void addListener(ExoPlayerListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    public void removeListener(ExoPlayerListener listener) {
        listeners.remove(listener);
    }

    /** The platform player gives no analytics events. */
    public void addAnalyticsListener(AnalyticsListener listener) {
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
    }

    public void setBufferUpdateListener(OnBufferUpdateListener listener) {
        bufferUpdateListener = listener;
    }

    /** The platform player gives no metadata or caption events. */
    public void setMetadataListener(MetadataListener listener) {
    }

    public void setCaptionListener(CaptionListener listener) {
    }

    public void setSurface(Surface surface) {
        if (!released)
            player.setSurface(surface);
    }

    public void clearSurface() {
        setSurface(null);
    }

    public void prepare() {
        if (released || uri == null)
            return;
        setState(Player.STATE_BUFFERING);
        try {
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (Exception e) {
            reportError(e);
        }
    }

    public void stop() {
        if (released)
            return;
        player.reset();
        setState(Player.STATE_IDLE);
    }

    /** Plays the media again from the start; only possible once it has ended or was stopped. */
    public boolean restart() {
        if (released || (state != Player.STATE_IDLE && state != Player.STATE_ENDED))
            return false;
        seekTo(0);
        if (state == Player.STATE_IDLE)
            prepare();
        setPlayWhenReady(true);
        return true;
    }

    public void release() {
        if (released)
            return;
        released = true;
        playWhenReady = false;
        player.release();
        state = Player.STATE_IDLE;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (!isReady())
            return;
        if (playWhenReady)
            startPlayer();
        else if (player.isPlaying())
            player.pause();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * A seek before the media is ready is dropped here, unlike ExoPlayer, which keeps it and
     * starts from that position once prepared.
     */
    public void seekTo(long positionMs) {
        if (isReady())
            player.seekTo((int) positionMs);
    }

    public long getCurrentPosition() {
        return isReady() ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return isReady() ? player.getDuration() : 0;
    }

    public int getBufferedPercentage() {
        return bufferedPercent;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (!released)
            player.setVolume(volume, volume);
    }

    /** The rate is applied while playing (the platform player starts when given one); a rate it refuses gives false. */
    public boolean setPlaybackSpeed(float speed) {
        if (speed <= 0)
            return false;
        this.speed = speed;
        return applySpeed();
    }

    private boolean applySpeed() {
        if (!isReady() || !player.isPlaying())
            return true;
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public float getPlaybackSpeed() {
        return speed;
    }

    public void setRepeatMode(@Player.RepeatMode int repeatMode) {
        if (!released)
            player.setLooping(repeatMode != Player.REPEAT_MODE_OFF);
    }

    /** The platform player reports no timeline windows. */
    public WindowInfo getWindowInfo() {
        return null;
    }

    /** The platform player reports no track groups. */
    public Map<ExoMedia.RendererType, TrackGroupArray> getAvailableTracks() {
        return null;
    }

    @Deprecated
    public void setSelectedTrack(ExoMedia.RendererType type, int index) {
    }

    public void setSelectedTrack(ExoMedia.RendererType type, int groupIndex, int trackIndex) {
    }

    public int getSelectedTrackIndex(ExoMedia.RendererType type, int groupIndex) {
        return -1;
    }

    public void clearSelectedTracks(ExoMedia.RendererType type) {
    }

    /** Turning the audio renderer off mutes the player; the other renderers have nothing to turn off here. */
    public void setRendererEnabled(ExoMedia.RendererType type, boolean enabled) {
        rendererEnabled.put(type, enabled);
        if (type == ExoMedia.RendererType.AUDIO && !released)
            player.setVolume(enabled ? volume : 0f, enabled ? volume : 0f);
    }

    public boolean isRendererEnabled(ExoMedia.RendererType type) {
        Boolean enabled = rendererEnabled.get(type);
        return enabled == null || enabled;
    }
}
