/*
 * A broadcast receiver whose onReceive takes no action for any intent it receives.
 */
package dhq.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CloudStorageUploader extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
