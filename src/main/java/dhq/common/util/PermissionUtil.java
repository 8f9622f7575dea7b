/*
 * Reports whether the app may use shared storage and, if it may not, starts the matching system
 * request. getPermissionState picks the check by Android version: all-files access on Android 11
 * and later, the runtime write permission on 6 through 10, and no check below 6. The Activity form
 * of checkStoragePermission turns a denied state into a request whose answer comes back later
 * under requestCode. The Context form only reports. The notification pair follows the same
 * report-then-request pattern for POST_NOTIFICATIONS on Android 13 and later.
 */
package dhq.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {

    /**
     * Each check yields the _OK or _NO value of one family, chosen by API level, and callers
     * accept any _OK value.
     */
    enum StoragePermissionENUM
    {
        NormalAccess_OK,
        NormalAccess_NO,
        RuntimeAccess_OK,
        RuntimeAccess_NO,
        AllFileAccess_OK,
        AllFileAccess_NO,
    }


    public static StoragePermissionENUM getPermissionState(Context context){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) { // 全部文件访问权限
                return StoragePermissionENUM.AllFileAccess_OK;
            }
            return StoragePermissionENUM.AllFileAccess_NO;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                return StoragePermissionENUM.RuntimeAccess_OK;
            }
            return StoragePermissionENUM.RuntimeAccess_NO;
        }

        // Below Android 6, storage permissions are granted at install, so no check is made.
        return StoragePermissionENUM.NormalAccess_OK;
    }

    /**
     * Returns true at once when access is held. Otherwise it launches a request and returns false,
     * and the caller must check again when the result for requestCode arrives.
     */
    public static  boolean checkStoragePermission(Activity activity,int requestCode){

        StoragePermissionENUM permissionENUM = getPermissionState(activity);

        if(permissionENUM == StoragePermissionENUM.RuntimeAccess_OK ||
                permissionENUM == StoragePermissionENUM.NormalAccess_OK ||
                permissionENUM == StoragePermissionENUM.AllFileAccess_OK){
            return  true;
        }
        else{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)
            {
                //Android 11
                try {
                    // Opens the all-files access screen for this package only.
                    final Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse(String.format("package:%s", activity.getApplicationContext().getPackageName())));
                    activity.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    // If the per-package screen cannot be started, this opens the general
                    // all-files access list with no package named.
                    final Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    activity.startActivityForResult(intent, requestCode);
                }
            }
            else{
                // On Android 6 to 10, the answer arrives through the activity's permission-result
                // callback with requestCode.
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
            }

            return false;
        }
    }

    /**
     * Runs the same test as the Activity form but never asks the user, so it works where there is
     * no Activity.
     */
    public static  boolean checkStoragePermission(Context context){

        StoragePermissionENUM permissionENUM = getPermissionState(context);

        if(permissionENUM == StoragePermissionENUM.RuntimeAccess_OK ||
                permissionENUM == StoragePermissionENUM.NormalAccess_OK ||
                permissionENUM == StoragePermissionENUM.AllFileAccess_OK){
            return  true;
        }
        else{
            return false;
        }
    }



    /**
     * True only on Android 11 and later with all-files access granted; older versions give false.
     */
    public static  boolean allFilesCanAccess(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        else
        {
            return false;
        }
    }

    public static boolean getPostNotificationState(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Before Android 13, notifications need no runtime permission.
            return true;
        }
    }

    public static  boolean checkPostNotificationPermission(Activity activity,int requestCode){

        if(getPostNotificationState(activity))
        {
            return  true;
        }
        else{

            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.POST_NOTIFICATIONS},requestCode);
            return false;
        }
    }
}
