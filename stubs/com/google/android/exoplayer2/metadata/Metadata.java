// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.metadata.Metadata (used as a type only).
package com.google.android.exoplayer2.metadata;

public class Metadata {
}
