// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.TrackGroupArray (used as a type only).
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
