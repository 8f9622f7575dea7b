// Stand-in for ExoMedia 4's com.devbrackets.android.exomedia.core.listener.CaptionListener (used as a type only).
package com.devbrackets.android.exomedia.core.listener;

public interface CaptionListener {
}
