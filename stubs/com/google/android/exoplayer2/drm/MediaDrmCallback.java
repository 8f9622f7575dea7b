// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.drm.MediaDrmCallback (used as a type only).
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {
}
