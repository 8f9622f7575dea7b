/*
 * Two static helpers. One decides from a file name's suffix, ignoring case, whether it names a
 * video file. The other returns an app-specific directory path, using the external files directory
 * when one is available and internal storage otherwise.
 */
package com.nostra13.universalimageloader.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Utils
{
    public static boolean IsMovie(String movie_filename)
    {
        boolean ret = false;
        // Null and empty names return false before toLowerCase, so lowercasing never runs on null.
        if(movie_filename == null || movie_filename.equals(""))
        {
            return false;
        }

        // Lowercasing first lets a name like CLIP.MP4 match the ".mp4" suffix.
        String ext_name = movie_filename.toLowerCase();
        if(ext_name.endsWith(".3gp") || ext_name.endsWith(".mp4") ||
                ext_name.endsWith(".rm") || ext_name.endsWith(".avi") ||
                ext_name.endsWith(".mov") || ext_name.endsWith(".rmvb") ||
                ext_name.endsWith(".wmv") || ext_name.endsWith(".flv") ||
                ext_name.endsWith(".asf") || ext_name.endsWith(".webm") ||
                ext_name.endsWith(".mkv") || ext_name.endsWith(".dav") ||
                ext_name.endsWith(".dav_") || ext_name.endsWith(".h264") ||
                ext_name.endsWith(".h265"))
            ret = true;

        return ret;
    }

    public static String GetAppPrivatePath(Context app)
    {
        File externalFilesDir = app.getExternalFilesDir(null);

        if (externalFilesDir == null)
        {
            externalFilesDir = app.getExternalFilesDir(null);
        }

        // Both branches end in getFilesDir when no external directory is obtained, so a directory
        // is chosen either way.
        if (externalFilesDir == null)
        {
            // No external storage
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                externalFilesDir = app.getExternalFilesDir(null);
                if (externalFilesDir == null)
                {
                    externalFilesDir = app.getFilesDir();
                }
            }
            else
            {
                externalFilesDir = app.getFilesDir();
            }
        }

        // The trailing slash lets callers append a file name directly, e.g. "/x/files" becomes
        // "/x/files/".
        return externalFilesDir.getAbsolutePath() + "/";
    }
}
