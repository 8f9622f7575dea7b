/*
 * Static helpers that decode a bitmap from a file path, test the login state held in the
 * application singleton, build and create a dated cache folder, and compare the running SDK level.
 */
package dhq.cameraftp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import dhq.common.data.ObjItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.PathUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils
{
    /**
     * Returns null when the file is missing, since the exception is only printed, or when
     * BitmapFactory cannot decode the file.
     */
    public static Bitmap getLocalBitmap(String url)
    {
        Bitmap bitmap = null;
        try
        {
            InputStream inputStrem = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(inputStrem); // 生成bitmap
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static boolean isLogOn()
    {
        // False when no customer object exists yet, so callers need no separate null check.
        return ApplicationBase.getInstance().Customer != null &&
                ApplicationBase.getInstance().Customer.IsLogon();
    }

    /**
     * Builds <fileCache temp>/<objfolderid>/<year>_<month>/<day>/<millis>_<ObjName> and creates
     * every level. Month gets +1 because Calendar months start at 0, so January gives 1; the day
     * is not zero-padded, so the 7th gives 7.
     */
    public static String getCacheFolder(Date date, long objfolderid, ObjItem objItem) {
        String cache = PathUtil.GetTemporaryFolder("fileCache") + objfolderid + "/";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        cache +=  calendar.get(Calendar.YEAR);
        cache += "_";
        cache +=  (calendar.get(Calendar.MONTH) + 1);
        cache += "/";
        cache +=  calendar.get(Calendar.DAY_OF_MONTH);
        cache +="/";
        cache +=  date.getTime();
        cache += "_";
        cache += objItem.ObjName;

        FileUtil.CreateDirectoryRecursive(cache);

        return cache;
    }

    /**
     * True on API 26 (Android O) or newer.
     */
    public static boolean NotifyModeAfter13()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
    public static boolean Android13_Api33()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
