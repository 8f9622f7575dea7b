// Stand-in for ExoMedia 4's com.devbrackets.android.exomedia.listener.OnBufferUpdateListener.
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {
    void onBufferingUpdate(int percent);
}
