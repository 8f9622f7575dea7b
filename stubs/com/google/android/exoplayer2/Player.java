// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.Player: the playback states and the repeat-mode
// annotation the app uses.
package com.google.android.exoplayer2;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @interface RepeatMode {
    }
}
