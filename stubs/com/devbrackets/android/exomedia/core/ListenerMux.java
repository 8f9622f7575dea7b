// Stand-in for ExoMedia 4's com.devbrackets.android.exomedia.core.ListenerMux: keeps the prepared/completed
// flags the player asks about and clears a surface once playback is ready.
package com.devbrackets.android.exomedia.core;

import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;
import com.devbrackets.android.exomedia.core.listener.ExoPlayerListener;
import com.devbrackets.android.exomedia.core.listener.MetadataListener;
import com.devbrackets.android.exomedia.core.video.ClearableSurface;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;

public class ListenerMux implements ExoPlayerListener, MetadataListener, OnBufferUpdateListener, AnalyticsListener {
    private boolean notifiedPrepared = false;
    private boolean notifiedCompleted = false;
    private ClearableSurface surfaceToClear;

    public void setNotifiedPrepared(boolean wasNotified) {
        notifiedPrepared = wasNotified;
    }

    public void setNotifiedCompleted(boolean wasNotified) {
        notifiedCompleted = wasNotified;
    }

    public boolean isPrepared() {
        return notifiedPrepared;
    }

    public void clearSurfaceWhenReady(ClearableSurface clearableSurface) {
        surfaceToClear = clearableSurface;
    }

    /**
     * This stub only sets flags and clears the surface, and ignores errors; ExoMedia's mux also
     * calls the app's prepared, completion and error listeners, which are never called here.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            notifiedPrepared = true;
            if (surfaceToClear != null) {
                surfaceToClear.clearSurface();
                surfaceToClear = null;
            }
        } else if (playbackState == Player.STATE_ENDED) {
            notifiedCompleted = true;
        }
    }

    @Override
    public void onError(ExoMediaPlayer exoMediaPlayer, Exception e) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }
}
