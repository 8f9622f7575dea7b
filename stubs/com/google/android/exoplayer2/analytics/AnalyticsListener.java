// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.analytics.AnalyticsListener (used as a type only).
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
}
