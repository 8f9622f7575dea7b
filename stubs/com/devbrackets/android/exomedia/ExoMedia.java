// Stand-in for ExoMedia 4's com.devbrackets.android.exomedia.ExoMedia: the renderer types.
package com.devbrackets.android.exomedia;

public class ExoMedia {
    public enum RendererType {
        AUDIO,
        VIDEO,
        CLOSED_CAPTION,
        METADATA
    }
}
