/*
 * Builds and creates the on-device folders and file paths the app uses for caches, temporary
 * files, logs and serialized objects, and converts between backslash-separated cloud paths and
 * slash-separated local paths. Most folder helpers start from GetAppPrivatePath, add a subfolder
 * chosen by a type string, the running package name and the current customer ID, and create the
 * folder with mkdirs before returning it. A second group turns content, file and document URIs
 * into filesystem paths by querying the content resolver's data column. The rest split paths into
 * names, parents and ancestor chains, build a download URL for an item, and map a file extension
 * to a MIME wildcard.
 */
package dhq.common.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PathUtil {
    /**
     * Name of the subfolder that holds decrypted copies. GetTempFileFolder matches it as a type
     * key, ignoring case, and getCacheFileDecryptedPath appends it as a folder name.
     */
    public static String DecryptionFolderName = "detpyrceden";
    /**
     * Returns the primary external storage root. If the Environment call throws, it falls back to
     * the fixed emulated-storage path, so callers always get a non-null string.
     */
    public static String GetSDCardRoot(){
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "/storage/emulated/0";
    }
    /**
     * Returns the public Documents directory and creates it when missing. On any exception it
     * creates and returns the Download folder under the fixed emulated root instead. No trailing
     * slash is added, so callers append "/" themselves, as GetTempFileFolder does.
     */
    public static String getTempLocalCachePath(){
        try {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

            if (!path.exists()) {
                path.mkdirs();
            }
            return path.getAbsolutePath();
        }
        catch (Exception e){
            File path = new File("/storage/emulated/0/Download");
            if (!path.exists()) {
                path.mkdirs();
            }
            return "/storage/emulated/0/Download";
        }
    }
    /**
     * Resolves the app's external files directory, calling getExternalFilesDir a second time if
     * the first call returns null. The result always ends with "/", which every caller relies on
     * when it appends subfolder names directly.
     */
    public static String GetAppPrivatePath(){
        File cacheDir =ApplicationBase.getInstance().getExternalFilesDir(null);
        if(cacheDir==null)
            cacheDir= ApplicationBase.getInstance().getExternalFilesDir(null);
        // Reached only when both lookups returned null. If storage is mounted, external storage is
        // tried once more before internal getFilesDir; otherwise internal storage is used
        // directly.
        if(cacheDir==null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                cacheDir= ApplicationBase.getInstance().getExternalFilesDir(null);
                if(cacheDir==null)
                    cacheDir=ApplicationBase.getInstance().getFilesDir();
            } else {
                cacheDir=ApplicationBase.getInstance().getFilesDir();
            }
        }
        return cacheDir.getAbsolutePath()+"/";
    }
    public static String GetTemporaryFolder(){
        return GetTemporaryFolder("");
    }
    /**
     * Returns "" without creating anything when no customer is set. Otherwise it starts from a
     * package-dependent default, and each later matching block overwrites cachePath, so the last
     * match wins. For example, Type "logfile" with customer ID 42 yields private path +
     * "logfile/42/". The chosen folder is created before it is returned.
     */
    public static String GetTemporaryFolder(String Type){
        if(ApplicationBase.getInstance().Customer==null)
            return "";
        String cachePath = "";
        // In packages whose name contains "filemanagerforandroid", the default is a per-customer
        // FileCache folder; in every other package it is the bare private path.
        if(PackageUtil.GetThisPackageName().contains("filemanagerforandroid")){
            cachePath = GetAppPrivatePath() + "FileCache/"+ApplicationBase.getInstance().Customer.CustomerID+"/";
        }
        else {
            cachePath = GetAppPrivatePath();
        }
        // The thumbnailCache folder is shared by all customers and does not depend on the package.
        if ("thumbnailCache".equals(Type)) {
            cachePath = GetAppPrivatePath() +"thumbnailCache/";
        }
        if(PackageUtil.GetThisPackageName().contains("cameraftpremoteviewer")) {
            if("thumbnailCache".equals(Type))
                cachePath = GetAppPrivatePath() +"thumbnailCache/";
        }
        // In the remote-viewer package, "fileCache" selects the same per-customer FileCache layout
        // that the file-manager package uses by default.
        if(PackageUtil.GetThisPackageName().contains("cameraftpremoteviewer")) {
            if("fileCache".equals(Type))
                cachePath = GetAppPrivatePath() +"FileCache/"+ApplicationBase.getInstance().Customer.CustomerID+"/";
        }
        if(PackageUtil.GetThisPackageName().contains("cloudcamera")) {
            // The cloudcamera record types key on GetCustomIDNotZeroWithNewest rather than on
            // Customer.CustomerID.
            if("video_all".equals(Type) || "image_all".equals(Type)){
                cachePath = GetAppPrivatePath() + "records/"+ApplicationBase.getInstance().GetCustomIDNotZeroWithNewest()+"/";
            }
        }
        if(PackageUtil.GetThisPackageName().contains("cloudcamera")) {
            if("video".equals(Type)){
                // Video and image records get a per-day subfolder named yyyy-MM-dd, so captures
                // from different days land in separate folders under the same records root.
                String fileDate = StringUtil.DateToStrWithFormat(new Date(),"yyyy-MM-dd");
                cachePath = GetAppPrivatePath() + "records/"+ApplicationBase.getInstance().GetCustomIDNotZeroWithNewest()+"/"+fileDate+"/";
            }
        }
        if(PackageUtil.GetThisPackageName().contains("cloudcamera")) {
            if("image".equals(Type)){
                String fileDate = StringUtil.DateToStrWithFormat(new Date(),"yyyy-MM-dd");
                cachePath = GetAppPrivatePath() + "records/"+ApplicationBase.getInstance().GetCustomIDNotZeroWithNewest()+"/"+fileDate+"/";
            }
        }
        if(PackageUtil.GetThisPackageName().contains("cloudcamera")) {
            if("data".equals(Type)){
                cachePath = GetAppPrivatePath() + "records/"+ApplicationBase.getInstance().GetCustomIDNotZeroWithNewest()+"/";
            }
        }
        if(PackageUtil.GetThisPackageName().contains("cloudcamera")) {
            if("thumb".equals(Type)){
                cachePath = GetAppPrivatePath() + "thumbs/"+ApplicationBase.getInstance().GetCustomIDNotZeroWithNewest()+"/";
            }
        }
        // In every package, logfile, crash and http are per-customer folders, while convert is
        // shared across customers.
        if ("logfile".equals(Type)) {
            cachePath = GetAppPrivatePath() +"logfile/"+ApplicationBase.getInstance().Customer.CustomerID+"/";
        }
        if ("crash".equals(Type)) {
            cachePath = GetAppPrivatePath() +"crash/"+ApplicationBase.getInstance().Customer.CustomerID+"/";
        }
        if ("http".equals(Type)) {
            cachePath = GetAppPrivatePath() +"http/"+ApplicationBase.getInstance().Customer.CustomerID+"/";
        }
        if ("convert".equals(Type)) {
            cachePath = GetAppPrivatePath() +"convert/";
        }
        // DB is the only type appended to the already chosen path instead of replacing it, so its
        // location follows the package branch above.
        if ("DB".equals(Type)) {
            cachePath = cachePath +Type+"/";
        }
        // The mkdirs result is not checked; the path is returned whether or not the folder could
        // be created.
        try{
            File FMCache=new File(cachePath);
            if(!FMCache.exists())
                FMCache.mkdirs();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return cachePath;
    }
    /**
     * Maps a type key, compared ignoring case, to a temp folder. The keys fm, cv and cc, and any
     * unknown key, all share private path + "Temp/". The fm_saveback, fm_sbup_ver and fm_up_cache
     * keys live in a per-customer tree under the public folder from getTempLocalCachePath, not in
     * app-private storage.
     */
    public static String GetTempFileFolder(String Type){
        String cachePath = GetAppPrivatePath();
        try{
            // A null Type throws NullPointerException here. The catch below swallows it, leaving
            // cachePath at the bare private path.
            if(Type.equalsIgnoreCase("fm")){
                cachePath = GetAppPrivatePath()+"Temp/";
            }
            else if(Type.equalsIgnoreCase("cv")){
                cachePath = GetAppPrivatePath()+"Temp/";
            }
            else if(Type.equalsIgnoreCase("cc")){
                cachePath = GetAppPrivatePath()+"Temp/";
            }
            else if(Type.equalsIgnoreCase(DecryptionFolderName)){
                cachePath = GetAppPrivatePath()+DecryptionFolderName+"/";
            }
            else if(Type.equalsIgnoreCase("fm_enc")){
                cachePath = GetAppPrivatePath()+"Temp_enc/";
            }
            else if(Type.equalsIgnoreCase("fm_saveback")){
                cachePath = getTempLocalCachePath()+"/drivehq/files/"+ApplicationBase.getInstance().Customer.CustomerID+"/Temp_enc/saveback/";
            }
            else if(Type.equalsIgnoreCase("fm_sbup_ver")){
                cachePath = getTempLocalCachePath()+"/drivehq/files/"+ApplicationBase.getInstance().Customer.CustomerID+"/Temp_normal/history/";
            }
            else if(Type.equalsIgnoreCase("fm_up_cache")){
                cachePath = getTempLocalCachePath()+"/drivehq/files/"+ApplicationBase.getInstance().Customer.CustomerID+"/Temp_cache/upload/";
            }
            else if(Type.equalsIgnoreCase("remoteThumb")){
                // Unlike the other branches, this path has no trailing slash, so callers must add
                // one before appending a file name.
                cachePath = GetAppPrivatePath()+"Temp/remoteThumb";
            }
            else
            {
                cachePath = GetAppPrivatePath()+"Temp/";
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try{
            File FMCache=new File(cachePath);
            if(!FMCache.exists())
                FMCache.mkdirs();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return cachePath;
    }

    /**
     * Places the decrypted copy next to the source, in a DecryptionFolderName subfolder of its
     * parent directory. For example, /a/b/x.pdf maps to /a/b/<DecryptionFolderName>/x.pdf. The
     * folder is created here, but the file is not.
     */
    public static String getCacheFileDecryptedPath(File file) {
        String cacheFolder = file.getParent() + "/" + DecryptionFolderName + "/";
        File folder = new File(cacheFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String path = cacheFolder + file.getName();
        return path;
    }

    /**
     * The Type argument is ignored; every call returns the same private local/TempCache/ folder.
     */
    public static String GetTemporaryFolderWithLocal(String Type){
        String cachePath = GetAppPrivatePath()+"local/TempCache/";
        try{
            File FMCache=new File(cachePath);
            if(!FMCache.exists())
                FMCache.mkdirs();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return cachePath;
    }
    /**
     * Returns the private root for the three recognized packages and "" for any other package, so
     * an empty result means there is no folder to clear.
     */
    public static String GetDeleteTemporaryFolder(){
        if(PackageUtil.GetThisPackageName().contains("filemanagerforandroid")){
            return GetAppPrivatePath();
        }
        if(PackageUtil.GetThisPackageName().contains("cameraftpremoteviewer")) {
            return GetAppPrivatePath();
        }
        if(PackageUtil.GetThisPackageName().contains("cloudcamera")) {
            return GetAppPrivatePath();
        }
        return "";
    }
    /**
     * Mirrors a remote path inside the cache folder. Backslashes become slashes, and the first
     * character is dropped; a path starting with "//" goes under share/ and any other path under
     * cloud/. For example, \Docs\a.txt becomes cloud/Docs/a.txt, appended to GetTemporaryFolder().
     * With a non-empty Identifier, the file becomes Identifier+name+".cache" inside a folder whose
     * name is the file name plus "~".
     */
    public static String GetCachedFilePath(String FilePath, String Identifier) {

        FilePath=FilePath.replace("\\","/");
        String newFilePath = null;
        if (FilePath.startsWith("//"))
            newFilePath = "/share/" + FilePath.substring(1);
        else
            newFilePath = "/cloud/" + FilePath.substring(1);

        // Strips the leading slash so the relative path can follow the cache folder's trailing
        // slash.
        if (newFilePath.startsWith("/")) newFilePath = newFilePath.substring(1);
        String cachePath = null;
        if(newFilePath.toLowerCase().startsWith("/sdcard/")){
            cachePath = GetTemporaryFolderWithLocal("th");
        }
        else{
            cachePath = GetTemporaryFolder();
        }

        if (!cachePath.endsWith("/"))
            cachePath += "/";

        cachePath = cachePath + newFilePath;
        String folderPath, fileName;
        fileName = newFilePath.substring(newFilePath.lastIndexOf("/") + 1);

        // With an Identifier, the folder is, for example, .../cloud/Docs/a.txt~, so all identified
        // variants of one file are grouped together.
        if (Identifier != null && !Identifier.equalsIgnoreCase(""))
            folderPath = cachePath + "~";
        else
            folderPath = cachePath.substring(0, cachePath.lastIndexOf("/"));

        File cacheFolder = new File(folderPath);
        // Make sure the cache folder exists
        if (!cacheFolder.exists()) {
            // Returns "" when the folder cannot be created, so callers can detect an unusable
            // cache location before writing.
            if (!cacheFolder.mkdirs()) return "";
        }

        if (Identifier != null && !Identifier.equalsIgnoreCase("")) {
            cachePath = (folderPath + "/" + Identifier + fileName + ".cache");
        } else
            cachePath = folderPath + "/" + fileName;

        // Collapses doubled slashes that appear when the source path had an empty segment.
        cachePath = cachePath.replace("//", "/");

        return cachePath;
    }
    /**
     * Builds a download API URL for the item rather than a filesystem path. Items with ObjID 0 are
     * addressed by their URL-encoded ObjPath, others by fileID, and shared items add the share
     * flags. For example, ObjID 7 with ObjSize 100 gives
     * ...?fileID=7&forcedDownload=true&outputErrorInHeader=true&size=100&startByte=0&numBytes=100&fileSize=100&compress=false&filepath=<encoded
     * name>.
     */
    public static String GetRealImageCachedPath(ObjItem item) {
        String HTTPurl = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_Download");

        if (item.ObjID == 0) {
            try {
                HTTPurl = HTTPurl + "?filepath=" + URLEncoder.encode(item.ObjPath, "utf-8") + "&forcedDownload=true&outputErrorInHeader=true";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else
            HTTPurl = HTTPurl + "?fileID=" + item.ObjID + "&forcedDownload=true&outputErrorInHeader=true";

        if (item.ShareID > 0)
            HTTPurl = HTTPurl + "&share=true&shareID=" + item.ShareID;

        HTTPurl = HTTPurl + "&size=" + item.ObjSize;
        // The whole file is requested in a single range starting at byte 0. The trailing filepath
        // parameter carries the URL-encoded name.
        try {
            HTTPurl = HTTPurl + "&startByte=" + 0 + "&numBytes=" + item.ObjSize + "&fileSize=" + item.ObjSize + "&compress=false&filepath=" + URLEncoder.encode(item.ObjName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        return HTTPurl;
    }
    /**
     * Derives a folder from FilePath through GetCachedFilePath and removes any existing entry
     * there; delete only succeeds on a file or an empty folder. It then makes a directory and
     * creates an empty .jpg named after the current time. The full path is returned even if
     * createNewFile failed.
     */
    public static String GetCameraImageFile(String FilePath) {
        String MediaFilePath = GetCachedFilePath(FilePath, "");
        {
            File file = new File(MediaFilePath);
            if (file.exists())
                file.delete();
            file.mkdir();


            final Calendar aCal = Calendar.getInstance();

            // Calendar.MONTH is zero-based, so 1 is added. Calendar.HOUR is the 12-hour field, and
            // no field is zero-padded, so the name looks like year-month-day hour.minute.second.
            String imageDate = aCal.get(Calendar.YEAR)
                    + "-" + (aCal.get(Calendar.MONTH) + 1) + "-"
                    + aCal.get(Calendar.DATE) + " "
                    + aCal.get(Calendar.HOUR) + "." + aCal.get(Calendar.MINUTE)
                    + "." + aCal.get(Calendar.SECOND);
            String CurrentTimeFilename = imageDate + ".jpg";
            String SaveImageFile = MediaFilePath + "/" + CurrentTimeFilename;

            file = new File(SaveImageFile);
            if (!file.exists())
                try {
                    file.createNewFile();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            return SaveImageFile;
        }
    }
    /**
     * Cuts at the last backslash, or at the last "//" when there is no backslash. For example,
     * a\b\c returns a\b. A separator at index 0, or no separator at all, returns the path
     * unchanged.
     */
    public static String GetParentPath(String Path)
    {
        String Result=Path;
        if(Path.equals(""))
            return Result;
        int idx=Path.lastIndexOf("\\");
        if(idx<0)
            idx=Path.lastIndexOf("//");
        if(idx>0)
            Result=Path.substring(0,idx);
        return Result;
    }
    /**
     * Backslashes are checked first, so a path containing both separators is treated as a cloud
     * path. A single trailing separator is ignored when finding the cut point: \Docs\Sub\ gives
     * \Docs. A parent at the root returns the lone separator, and a path with no separator returns
     * "".
     */
    public static String GetParentFolderPath(String FilePathWithOutName)
    {
        String Result;
        if(FilePathWithOutName.contains("\\")) {
            String Path=FilePathWithOutName;
            if(FilePathWithOutName.endsWith("\\")) {
                Path = FilePathWithOutName.substring(0, FilePathWithOutName.length() - 1);
            }
            int idx;
            idx = Path.lastIndexOf("\\");

            if (idx <= 0)
                return "\\";
            Result = FilePathWithOutName.substring(0, idx);
        } else if(FilePathWithOutName.contains("/")) {
            String Path=FilePathWithOutName;
            if(FilePathWithOutName.endsWith("/")) {
                Path = FilePathWithOutName.substring(0, FilePathWithOutName.length() - 1);
            }
            int idx;
            idx = Path.lastIndexOf("/");
            if (idx <= 0)
                return "/";
            Result = FilePathWithOutName.substring(0, idx);
        }
        else
            Result = "";
        return Result;
    }

    /**
     * Returns null for null input or for a folder-like path ending in "/". A path with no slash is
     * returned whole, because lastIndexOf gives -1 and substring starts at 0.
     */
    public static String getNameByLocalPath(String localPath) {
        if (localPath == null || localPath.endsWith("/")) return null;
        return localPath.substring(localPath.lastIndexOf('/') + 1);
    }
    /**
     * Applies the same rule to backslash-separated cloud paths.
     */
    public static String getNameByCloudPath(String cloudPath) {
        if (cloudPath == null || cloudPath.endsWith("\\")) return null;
        return cloudPath.substring(cloudPath.lastIndexOf('\\') + 1);
    }

    /**
     * Accepts either separator by normalizing to "/" only for the search. The index is valid in
     * the original string because both separators are one character long. A path with no separator
     * returns "" rather than the path, unlike getNameByLocalPath.
     */
    public static String GetThisName(String path) {

        String normalizedPath = path.replace("\\", "/");

        int idx = normalizedPath.lastIndexOf("/");

        if (idx < 0)
            return "";
        else
            return path.substring(idx + 1);
    }
    /**
     * Mirror of GetThisName: returns everything before the last separator of either kind, or ""
     * when there is none.
     */
    public static String GetParentsFolder(String path) {

        String normalizedPath = path.replace("/", "\\");

        int idx = normalizedPath.lastIndexOf("\\");

        if (idx < 0)
            return "";
        else
            return path.substring(0, idx);
    }

    /**
     * isAboveKitKat always returns true, so every call takes the document-aware branch.
     */
    public static String getUriRealPath(Context context, Uri uri, ContentResolver contentResolver) {
        if (isAboveKitKat()) {
            return getUriRealPathAboveKitkat(context, uri, contentResolver);
        } else {
            return getImageRealPath(contentResolver, uri, null);
        }
    }

    /**
     * Checks the URI kind in order: plain content URI, file URI, then document URI by provider
     * authority. Media document IDs look like image:123; the prefix picks the MediaStore table and
     * the number becomes an _ID filter. Download document IDs are numeric and are appended to the
     * public downloads URI. External-storage IDs like primary:DCIM/a.jpg become the storage root
     * plus the relative part, while other volumes give "". Any unmatched case returns "".
     */
    private static String getUriRealPathAboveKitkat(Context ctx, Uri uri, ContentResolver contentResolver) {
        String ret = "";
        if (ctx == null || uri == null) return "";
        // Document URIs also use the content scheme, so they are excluded here to reach the
        // authority-specific branches below.
        if (isContentUri(uri) && !isDocumentUri(ctx, uri)) {
            if (isGooglePhotoDoc(uri.getAuthority())) {
                // For the photos provider authority, the last path segment is returned directly
                // instead of querying the resolver.
                ret = uri.getLastPathSegment();
            } else {
                ret = getImageRealPath(contentResolver, uri, null);
            }
        } else if (isFileUri(uri)) {
            ret = uri.getPath();
        } else if (isDocumentUri(ctx, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String uriAuthority = uri.getAuthority();
            if (isMediaDoc(uriAuthority)) {
                String idArr[] = documentId.split(":");
                if (idArr.length == 2) {
                    String docType = idArr[0];
                    String realDocId = idArr[1];

                    // Default table for any media prefix other than image, video or audio.
                    Uri mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                    if ("image".equals(docType)) {
                        mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(docType)) {
                        mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(docType)) {
                        mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    String whereClause = MediaStore.Images.Media._ID + " = " + realDocId;

                    ret = getImageRealPath(contentResolver, mediaContentUri, whereClause);
                }
            } else if (isDownloadDoc(uriAuthority)) {
                Uri downloadUri = Uri.parse("content://downloads/public_downloads");
                // Long.valueOf throws NumberFormatException for a non-numeric document ID, and
                // this method does not catch it.
                Uri downloadUriAppendId = ContentUris.withAppendedId(downloadUri, Long.valueOf(documentId));
                ret = getImageRealPath(contentResolver, downloadUriAppendId, null);
            } else if (isExternalStoreDoc(uriAuthority)) {
                String idArr[] = documentId.split(":");
                if (idArr.length == 2) {
                    String type = idArr[0];
                    String realDocId = idArr[1];

                    if ("primary".equalsIgnoreCase(type)) {
                        ret = Environment.getExternalStorageDirectory() + "/" + realDocId;
                    }
                }
            }
        }
        return ret;
    }

    private static boolean isAboveKitKat() {
        return true;
    }

    private static boolean isDocumentUri(Context ctx, Uri uri) {
        boolean ret = false;
        if (ctx != null && uri != null) {
            ret = DocumentsContract.isDocumentUri(ctx, uri);
        }
        return ret;
    }

    private static boolean isContentUri(Uri uri) {
        boolean ret = false;
        if (uri != null) {
            String uriSchema = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uriSchema))
                ret = true;
        }
        return ret;
    }

    private static boolean isFileUri(Uri uri) {
        boolean ret = false;
        if (uri != null) {
            String uriSchema = uri.getScheme();
            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uriSchema))
                ret = true;
        }
        return ret;
    }

    private static boolean isExternalStoreDoc(String uriAuthority) {
        boolean ret = false;

        if ("com.android.externalstorage.documents".equals(uriAuthority)) {
            ret = true;
        }

        return ret;
    }

    private static boolean isDownloadDoc(String uriAuthority) {
        boolean ret = false;

        if ("com.android.providers.downloads.documents".equals(uriAuthority)) {
            ret = true;
        }

        return ret;
    }

    private static boolean isMediaDoc(String uriAuthority) {
        boolean ret = false;

        if ("com.android.providers.media.documents".equals(uriAuthority)) {
            ret = true;
        }

        return ret;
    }

    private static boolean isGooglePhotoDoc(String uriAuthority) {
        boolean ret = false;

        if ("com.google.android.apps.photos.content".equals(uriAuthority)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Queries all columns with the optional selection and reads the data column of the first row.
     * Returns "" when the cursor is null or has no rows. Both branches read the column named by
     * MediaStore's DATA constant, so the branch choice does not change which column is read.
     */
    private static String getImageRealPath(ContentResolver contentResolver, Uri uri, String whereClause) {
        String ret = "";

        Cursor cursor = contentResolver.query(uri, null, whereClause, null, null);
        if (cursor != null) {
            boolean moveToFirst = cursor.moveToFirst();
            if (moveToFirst) {

                Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                uriExternal = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                uriExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        || uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) {

                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                    ret = cursor.getString(columnIndex);
                } else {
                    ret = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
            }
        }

        return ret;
    }
    /**
     * Prefers the first app-specific media directory, with a trailing slash added. An empty path
     * or any exception falls back to GetAppPrivatePath, and the DCIM default is replaced whenever
     * the media lookup succeeds.
     */
    public static String getCFTPMediaPath(){
        String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/";
        try {
            imagePath = ApplicationBase.getInstance().getExternalMediaDirs()[0].getAbsolutePath();

            if (imagePath.equalsIgnoreCase(""))
                return GetAppPrivatePath();
            else
                imagePath += "/";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return GetAppPrivatePath();
        }


        return imagePath;
    }
    public static String getMIMEType(String fileFullName) {
        String type="";
        //获取后缀名前的分隔符"."在fileName中的位置。
        int dotIndex = fileFullName.lastIndexOf(".");
        /* 获取文件的后缀名*/
        String end=fileFullName.substring(dotIndex+1,fileFullName.length()).toLowerCase();
        //在MIME和文件类型的匹配表中找到对应的MIME类型。
        switch (end) {
            case "m4a":
            case "mp3":
            case "mid":
            case "xmf":
            case "ogg":
            case "wav":
                type = "audio";
                break;
            case "3gp":
            case "rmvb":
            case "mp4":
            case "avi":
                type = "video";
                break;
            case "jpg":
            case "gif":
            case "png":
            case "jpeg":
            case "bmp":
                type = "image";
                break;
            case "apk":
                return "application/vnd.android.package-archive";
            case "txt":
            case "log":
                type = "text";
                break;
            default:
                type = "*";
                break;
        }
        type += "/*";
        return type;
    }
    /**
     * A leading backslash marks a cloud path. A doubled-backslash prefix gets the root label
     * "shared", other cloud paths get "sroot", and local paths get "lroot". A trailing separator
     * is ensured before splitting, so \Docs\a gives [sroot, Docs, a] and /sdcard/x gives [lroot,
     * sdcard, x]. String.split drops trailing empty strings.
     */
    public static String[] getFolderNamesInPath(String splitPath) {
        String splitStr = "\\";
        DataSourceType sourceType;
        if (splitPath.startsWith("\\")) {
            sourceType = DataSourceType.CloudStorage;
        } else {
            sourceType = DataSourceType.LocalStorage;
        }

        if (sourceType == DataSourceType.CloudStorage) {
            if (splitPath.startsWith("\\\\")) {
                // The replace acts on every doubled backslash in the path, not only the prefix, so
                // \\srv\x becomes shared\srv\x.
                splitPath = "shared" + splitPath.replace("\\\\", "\\");
            } else {
                splitPath = "sroot" + splitPath;
            }
        }
        if (sourceType == DataSourceType.LocalStorage) {
            splitPath = "lroot" + splitPath;
            splitStr="/";
        }

        if (!splitPath.endsWith(splitStr)) {
            splitPath = splitPath + splitStr;
        }
        if (sourceType == DataSourceType.CloudStorage){
            return splitPath.split("\\\\");
        }
        else
            return splitPath.split("/");
    }
    /**
     * Returns the chain of ancestor paths, from the root down to the given path. Trailing
     * separators are trimmed first. The loop then records the current path and cuts at the last
     * separator until nothing is left, and finally the root string is added and the list reversed.
     * For example, \Docs\a gives [\, \Docs, \Docs\a] and /sdcard/x gives [/, /sdcard, /sdcard/x].
     */
    public static String[] getPathsInPath(String splitPath) {
        DataSourceType sourceType;
        if (splitPath.startsWith("\\")) {
            sourceType = DataSourceType.CloudStorage;
        } else {
            sourceType = DataSourceType.LocalStorage;
        }

        String rootString = "";
        if (sourceType == DataSourceType.CloudStorage){
            if (splitPath.startsWith("\\\\")) {
                rootString = "\\\\";
            } else {
                rootString = "\\";
            }
        }

        String splitStr = "\\";
        if (sourceType == DataSourceType.LocalStorage) {
            splitStr="/";
            rootString = "/";
        }

        if (splitPath.endsWith("/")) {
            splitPath = splitPath.substring(0, splitPath.length()-1);
        }

        // Up to two trailing backslashes are removed, which covers paths that end in a doubled
        // separator.
        if (splitPath.endsWith("\\")) {
            splitPath = splitPath.substring(0, splitPath.length()-1);
        }

        if (splitPath.endsWith("\\")) {
            splitPath = splitPath.substring(0, splitPath.length()-1);
        }

        List<String> paths = new ArrayList<>();
        while (splitPath.length() > 0) {
            paths.add(splitPath);
            // Each remaining path must contain splitStr. A local path with no "/", such as a bare
            // name, makes lastIndexOf return -1, and substring then throws.
            splitPath = splitPath.substring(0, splitPath.lastIndexOf(splitStr));
            if (splitPath.endsWith("\\")) {
                splitPath = splitPath.substring(0, splitPath.length()-1);
            }

            // When only the shared-root prefix is left, the loop stops, because that prefix is
            // added separately as rootString after the loop.
            if (splitPath.equalsIgnoreCase("\\\\")) {
                splitPath = "";
            }
        }

        paths.add(rootString);

        Collections.reverse(paths);

        return paths.toArray(new String[paths.size()]);
    }
    /**
     * Builds private path + obj/<apiType>/<serializeName>.obj; for example, apiType list and name
     * home give .../obj/list/home.obj. The folder is not created here, so callers that write the
     * file must create it.
     */
    public static String getObjSerializePath(String apiType, String serializeName) {
        String serPath = GetAppPrivatePath() + "obj/";
        serPath += apiType + "/";
        serPath += serializeName + ".obj";
        return serPath;
    }
}
