/*
 * Opens the system screen that asks the user to exempt a package from battery optimization, on
 * Android 6 and later only. Any failure to open it is printed and ignored.
 */
package dhq.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public  class  SettingsUtil {

    public static void checkStandby(Context context, String pkgname)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        try {
            PowerManager pwm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            Intent intent = new Intent();
            intent.setData(Uri.parse("package:" + pkgname));
            // Both branches set the same action, so the request screen opens whether or not the
            // package is already exempt.
            if (!pwm.isIgnoringBatteryOptimizations(pkgname)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            } else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            }
            // This flag is needed because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception ie){
            ie.printStackTrace();
        }

    }
}
