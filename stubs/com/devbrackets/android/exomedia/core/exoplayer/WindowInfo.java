// Stand-in for ExoMedia 4's com.devbrackets.android.exomedia.core.exoplayer.WindowInfo (used as a type only).
package com.devbrackets.android.exomedia.core.exoplayer;

public class WindowInfo {
}
