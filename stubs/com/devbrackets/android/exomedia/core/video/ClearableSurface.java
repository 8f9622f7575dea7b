// Stand-in for ExoMedia 4's com.devbrackets.android.exomedia.core.video.ClearableSurface.
package com.devbrackets.android.exomedia.core.video;

public interface ClearableSurface {
    void clearSurface();
}
