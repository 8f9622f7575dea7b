// Stand-in for ExoMedia 4's com.devbrackets.android.exomedia.core.listener.MetadataListener.
package com.devbrackets.android.exomedia.core.listener;

import com.google.android.exoplayer2.metadata.Metadata;

public interface MetadataListener {
    void onMetadata(Metadata metadata);
}
