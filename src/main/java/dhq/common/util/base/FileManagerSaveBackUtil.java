/*
 * Uploads changed local save-back copies back to their destination folders. startFileSBMonitor is
 * the entry point; it either starts the monitor service or runs searchNewAndUp once on a
 * background thread. searchNewAndUp logs in if needed, fills the static fileMaps through
 * setupLocalFileMaps, then calls compareAndInsert, which queues an upload transfer task for each
 * copy newer than its cached modifyTime and retries server locks through tryLockProcess. The
 * shared preference "Minitor_sb_worker" holds the last activity time, and shouldGenerateNextWorker
 * turns false once an hour passes without activity. The remaining methods are standalone network
 * helpers that keep their state in static fields: a time fetch, a websocket that sends a message
 * every five seconds, and a looping GET request.
 */
package dhq.common.util.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import dhq.common.api.APILockUnLockFile;
import dhq.common.data.FMSettings;
import dhq.common.data.FileSBItem;
import dhq.common.data.FileSaveBackDBCache;
import dhq.common.data.FuncResult;
import dhq.common.data.LockedFilesDBCache;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.TransferTaskManager;
import dhq.common.util.xlog.XLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONObject;

public class FileManagerSaveBackUtil {
    /**
     * Log tag, set to the fully qualified class name.
     */
    private static final String Tag = FileManagerSaveBackUtil.class.getName();
    /**
     * While this is false, startFileSBMonitor never enqueues the WorkManager job and takes the
     * service or one-shot search path instead.
     */
    public static final boolean Use_SBWork_Mode = false;//Default false or true
    public static final String lastWorkKey = "FileObserverService_lastworktime";

    public static final long INTERVAL = 6000;
    public static final int monitorTime = 60;//min minutes
    public static final int coldFileTime = 72 * 60;//min
    /**
     * An item modified within these 30 minutes (1,800,000 ms) counts as recent in
     * startFileSBMonitor.
     */
    public static final int alreadyInMonitor = 30;//min
    /**
     * These static fields are shared by startWebSocket, startSendingMessages, stopSendingMessages
     * and socketDestroy, and each start call overwrites the previous instance.
     */
    public static OkHttpClient client;
    public static WebSocket webSocket;
    public static ScheduledExecutorService scheduler;

    /**
     * Enqueues one UpSavedWorker2s run six seconds from now, with the charging and battery
     * constraints both turned off so neither holds it back.
     */
    public static void addSBWorkManager(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(false)
                .setRequiresBatteryNotLow(false)
                .build();
        OneTimeWorkRequest worker = new OneTimeWorkRequest.Builder(UpSavedWorker2s.class)
                .setInitialDelay(6, TimeUnit.SECONDS)
                .addTag(UpSavedWorker2s.class.getName())
                .setConstraints(constraints)
                .build();
        // The work is unique under the worker's class name with REPLACE, so a second call before
        // it runs swaps the pending request for a new one instead of queuing another.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(UpSavedWorker2s.class.getName(), ExistingWorkPolicy.REPLACE, worker);

    }

    /**
     * Starts the monitor service from the application context and tags the intent with dealType
     * "test".
     */
    public static void startOpenFileMonitorService(Context context) {
        Intent serviceIntent = createOpenFileSBServiceIntent(context);
        serviceIntent.putExtra("dealType", "test");
        // From Android 8 a background start needs startForegroundService, and the started service
        // must then call startForeground within the system time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getApplicationContext().startForegroundService(serviceIntent);
        } else {
            context.getApplicationContext().startService(serviceIntent);
        }
    }

    public static void stopSBFileService(Context context) {
        Intent intent = createOpenFileSBServiceIntent(context);
        context.stopService(intent);
    }

    /**
     * Builds an explicit intent from a class-name string, so no compile-time reference to the
     * service class is needed; start and stop both use this same intent shape.
     */
    public static Intent createOpenFileSBServiceIntent(Context context) {
        Intent serviceIntent = new Intent();
        serviceIntent.setClassName(context.getApplicationContext(), "dhq.base.OpenFileMonitorService");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the intent also match packages in the stopped state.
        serviceIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        serviceIntent.setAction("dhq.base");
        return serviceIntent;
    }

    /**
     * When the save-back cache is empty, this only logs and does nothing else.
     */
    public static void startFileSBMonitor(final Context context) {
        FileSaveBackDBCache fsbDBCache = new FileSaveBackDBCache(context);
        List<FileSBItem> localSaveItems = fsbDBCache.GetCachedItems();
        //If a saved file changed within the last alreadyInMonitor minutes, start the monitor service; otherwise search and upload once.
        if (localSaveItems != null && localSaveItems.size() > 0) {
            if (!Use_SBWork_Mode) {
                // Stamps "Minitor_sb_worker" with the current time, and searchNewAndUp measures
                // its one-hour limit from this value; commit writes synchronously, so the thread
                // started below reads the new stamp.
                long nowTime = System.currentTimeMillis();
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit().putLong("Minitor_sb_worker",
                                nowTime)
                        .commit();
                boolean hasChange = false;
                // The loop stops at the first recent item, so hasChange is true exactly when any
                // cached item changed in the last 30 minutes, e.g. a modifyTime 10 minutes old
                // gives l = 600,000, which is at most 1,800,000.
                for (FileSBItem f : localSaveItems) {
                    long l = System.currentTimeMillis() - f.modifyTime;
                    if (l <= alreadyInMonitor * 60 * 1000) {
                        hasChange = true;
                    } else {
                        hasChange = false;
                    }
                    if (hasChange) {
                        break;
                    }
                }
                XLog.logINFOToFile(Tag, "Changes in " + alreadyInMonitor + "min!! = " + hasChange);
                if (hasChange) {
                    startOpenFileMonitorService(context);
                } else {
                    // With no recent change the search runs once on a plain thread, because it
                    // does database, file and network work.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            searchNewAndUp();
                        }
                    }).start();
                }
            } else {
                addSBWorkManager(context);
            }
        } else {
            XLog.logINFOToFile(Tag, "fsbDBCache.GetCachedItems().size() == 0");
        }
    }

    /**
     * Maps absolute path to File for each candidate copy; setupLocalFileMaps rebuilds it and
     * compareAndInsert prunes it, and the key doubles as the cache lookup path.
     */
    public static ConcurrentHashMap<String, File> fileMaps = new ConcurrentHashMap<>();

    /**
     * Clears and refills fileMaps from the two temp folders, deleting stale leftovers along the
     * way; it must run before compareAndInsert, which reads only the map.
     */
    public static void setupLocalFileMaps() {
        fileMaps.clear();
        String saveBackUploadFile = PathUtil.GetTempFileFolder("fm_saveback");//Save ->>
        String saveBackVersionFile = PathUtil.GetTempFileFolder("fm_sbup_ver");//Save Version -->> Upload
        File fileUp = new File(saveBackVersionFile);
        File fileSave = new File(saveBackUploadFile);
        try {
            // Missing folders are created so the listings below run on existing directories; any
            // exception here is only printed.
            if (!fileUp.exists()) {
                fileUp.mkdirs();
            }
            if (!fileSave.exists()) {
                fileSave.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File[] saveChildFile = fileSave.listFiles(myFilter);
        File[] vChildFile = fileUp.listFiles(myFilter);
        int saveFCount = saveChildFile != null ? saveChildFile.length : 0;
        int vFCount = vChildFile != null ? vChildFile.length : 0;
        TransferTaskDBOperate ttdbOP = new TransferTaskDBOperate(ApplicationBase.getInstance(),
                ApplicationBase.getInstance().GetCustomID());
        // A loose top-level file older than 5 minutes is deleted unless a transfer task still
        // points at it, e.g. one last modified 6 minutes ago gives 360,000 > 300,000 ms; younger
        // files are left alone.
        if (saveFCount > 0) {
            for (File f : saveChildFile) {
                long fileTime = System.currentTimeMillis() - f.lastModified();
                if (fileTime > 5 * 60 * 1000) {
                    if (!ttdbOP.ifContainsFilePath(f.getAbsolutePath())) {
                        FileUtil.delete(f);
                    }
                }
            }
        }
        if (vFCount > 0) {
            for (File f : vChildFile) {
                long fileTime = System.currentTimeMillis() - f.lastModified();
                if (fileTime > 5 * 60 * 1000) {
                    if (!ttdbOP.ifContainsFilePath(f.getAbsolutePath())) {
                        FileUtil.delete(f);
                    }
                }
            }
        }

        // Only files inside first-level subfolders become map entries. subFilesFilter deletes any
        // deeper directories while listing, and a subfolder with no accepted file, including one
        // holding only .tmp files, is removed.
        File[] childFolder = fileSave.listFiles(folderFilter);
        if (childFolder != null) {
            for (File cf : childFolder) {
                File[] fileArray = cf.listFiles(subFilesFilter);
                if (fileArray != null && fileArray.length > 0) {
                    for (File f : fileArray) {
                        fileMaps.put(f.getAbsolutePath(), f);
                    }
                } else {
                    FileUtil.delete(cf);
                }
            }
        }


        // The same pass runs on the version-upload folder, so both folders feed one map.
        File[] vChildFolder = fileUp.listFiles(folderFilter);
        if (vChildFolder != null) {
            for (File cf : vChildFolder) {
                File[] fileArray = cf.listFiles(subFilesFilter);
                if (fileArray != null && fileArray.length > 0) {
                    for (File f : fileArray) {
                        fileMaps.put(f.getAbsolutePath(), f);
                    }
                } else {
                    FileUtil.delete(cf);
                }
            }
        }
    }

    /**
     * Set true at the start of each search and cleared when there is no saved login, when login
     * fails with status "1", or when an hour has passed since the last "Minitor_sb_worker" stamp.
     */
    public static boolean shouldGenerateNextWorker = false;

    /**
     * One search pass: it ensures a logged-in session, rebuilds fileMaps and queues uploads for
     * changed copies.
     */
    public static void searchNewAndUp() {
        shouldGenerateNextWorker = true;
        //Ensure the APP has been logined and show the same userinfo from DB.
        String oldLoginKeys = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD");
        // The saved value is split on "|"; at least two fields with a non-empty second are
        // required, and the first two are passed to Login.
        String[] keys = oldLoginKeys.split("\\|");
        if (keys.length < 2 || keys[1] == null || keys[1].equalsIgnoreCase("")) {
            shouldGenerateNextWorker = false;
            XLog.logINFOToFile(Tag, "shouldGenerate == false 1");
            return;
        }
        // It logs in again only when no customer session is loaded; a failed login with any status
        // other than "1" does not stop the pass.
        if (ApplicationBase.getInstance().Customer == null
                || ApplicationBase.getInstance().GetCustomID() == 0) {
            Log.e(Tag, "Monitor logon -- pre:: 3 up saved worker");
            FuncResult frLogin = ApplicationBase.getInstance().apiUtil.Login(keys[0], keys[1]);
            if (!frLogin.Result && frLogin.status != null && frLogin.status.equalsIgnoreCase("1")) {
                shouldGenerateNextWorker = false;
                XLog.logINFOToFile(Tag, "shouldGenerate == false 2");
                return;
            }
        }


        setupLocalFileMaps();
        XLog.logINFOToFile(Tag, "do compareAndInsert(), fileMaps.size() = " + fileMaps.size());
        // An exception from compareAndInsert is logged, so the time check below still runs.
        if (fileMaps.size() > 0) {
            try {
                compareAndInsert();
            } catch (Exception e) {
                e.printStackTrace();
                XLog.logINFOToFile(Tag, "doWork() exception: " + e.getMessage());
            }
        }
        long lastworkTime = PreferenceManager
                .getDefaultSharedPreferences(ApplicationBase.getInstance().getApplicationContext())
                .getLong("Minitor_sb_worker", 0);
        // Once an hour (3,600,000 ms) has passed since the stamp, the cycle ends; compareAndInsert
        // refreshes the stamp after each queued upload, so activity keeps extending the window.
        if (System.currentTimeMillis() - lastworkTime >= 60 * 60 * 1000) {
            shouldGenerateNextWorker = false;
            XLog.logINFOToFile(Tag, "shouldGenerate == false 3, monitor time reach!!");
        }
    }

    /**
     * Shared filter that accepts plain files whose names do not end in ".tmp".
     */
    static MyFilter myFilter = new MyFilter();

    static class MyFilter implements FileFilter {

        @Override
        public boolean accept(File fileItem) {
            if (fileItem.isDirectory()) {
                return false;
            } else if (fileItem.getName().endsWith(".tmp")) {
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * Shared filter that accepts directories only.
     */
    static FolderFilter folderFilter = new FolderFilter();

    static class FolderFilter implements FileFilter {

        @Override
        public boolean accept(File fileItem) {
            if (fileItem.isDirectory()) {
                return true;
            } else {
                return false;
            }
        }

    }

    static SubFilesFilter subFilesFilter = new SubFilesFilter();

    /**
     * Accepts plain files that are not .tmp, but deletes any directory it is asked about, so
     * listing with it also removes nested folders.
     */
    static class SubFilesFilter implements FileFilter {

        @Override
        public boolean accept(File fileItem) {
            if (fileItem.isDirectory()) {
                FileUtil.delete(fileItem);
                return false;
            } else if (fileItem.getName().endsWith(".tmp")) {
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * Brings fileMaps in line with the save-back cache, then queues an upload for each mapped file
     * that is newer than its cached modifyTime.
     */
    public static void compareAndInsert() {
        FileSaveBackDBCache fsbDBCache = new FileSaveBackDBCache(ApplicationBase.getInstance());
        // The keySet iterator of a ConcurrentHashMap is weakly consistent, so removing entries
        // inside the loop does not throw; map files with no cache row are deleted from disk.
        Set<String> allFilePaths = fileMaps.keySet();
        for (String dd : allFilePaths) {
            if (!fsbDBCache.ifContainsByPath(dd)) {
                FileUtil.delete(fileMaps.get(dd));
                fileMaps.remove(dd);
            }
        }

		/*test does save-back file exists*/
        List<FileSBItem> localSaveItems = fsbDBCache.GetCachedItems();
        // Cache rows whose local file no longer exists are dropped from both the cache and the
        // map.
        for (FileSBItem fd : localSaveItems) {
            String localFilePath = fd.FilePath;
            File localFile = new File(localFilePath);
            if (!localFile.exists()) {
                fsbDBCache.deleteItemByPath(localFilePath);
                fileMaps.remove(localFilePath);
            }
        }


        // values() is a live view, so it reflects the removals above.
        Collection<File> collectionFiles = fileMaps.values();
        XLog.logINFOToFile(Tag, "check if file changes, fileMaps.size() = " + fileMaps.size());
        String fName = "";

        /*whether file is changed*/
        try {
            // One try covers the whole loop, so an exception on one file skips every file after it
            // in this pass.
            for (File fff : collectionFiles) {
                //Ensure the file is not upVersionFile nor saveFile.
                FileSBItem keyItem = fsbDBCache.GetSingleItemByPath(fff.getAbsolutePath());
                if (keyItem != null) {
                    String destFolder = keyItem.DestFolderPath;
                    // The destination is forced to end in a backslash, so destFolder plus the name
                    // forms the server path used for locking.
                    if (!destFolder.endsWith("\\")) {
                        destFolder += "\\";
                    }
                    String simpleName = fff.getName();
                    // A lock is retried at most once an hour per item, and temp1_tryLockTime is
                    // updated only on success; e.g. a stored 0 gives a huge difference and
                    // triggers a try.
                    long lockTimeLen = System.currentTimeMillis() - keyItem.temp1_tryLockTime;
                    if (lockTimeLen > 1 * 60 * 60 * 1000) {//1hr.
                        tryLockProcess(fsbDBCache, keyItem, destFolder, simpleName);
                    }

                    // Uploads only when the file is newer than the recorded modifyTime; that field
                    // is updated after queuing, so one change queues one upload.
                    if (fff.lastModified() - keyItem.modifyTime > 0) {
                        fName = fff.getName();
                        String toUploadPath = "";
                        String uploadFolderPath = keyItem.DestFolderPath;
                        //If the file has a renamed name, upload should remove the save-back label.
                        if (fName.contains("dh_q")) {
                            fName = fName.substring(fName.indexOf("dh_q") + 4);
                            toUploadPath = fff.getAbsolutePath().replace("dh_q", "dhq_up");
                        } else {
                            // Otherwise the copy path joins the parent path, "_", the local modify
                            // time, "_", temp2_begin_Server_modify and "dhq_up" before the name;
                            // /s/f/a.txt with time 1000 and server value S gives
                            // /s/f_1000_Sdhq_upa.txt, beside the folder.
                            String fullPath = fff.getAbsolutePath();
                            int lastIndex = fullPath.lastIndexOf("/");
                            if (lastIndex > 0) {
                                Log.e("oPenTheFileByThirdPart", "--- set " + keyItem.temp2_begin_Server_modify);
                                String fHeader = fullPath.substring(0, lastIndex);
                                String fTailer = fullPath.substring(lastIndex + 1);
                                toUploadPath = (fHeader + "_" + fff.lastModified() + "_" + keyItem.temp2_begin_Server_modify + "dhq_up" + fTailer);
                            }

                        }
                        // The server target is DestFolderPath, then FMSettings.uploadResetName,
                        // then the plain name.
                        uploadFolderPath += (FMSettings.uploadResetName + fName);
                        /*compare and remove dul-UploadResult*/
                        // If the upload-path exist in transfer-table, remove it(keep only the last version file).
                        TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(ApplicationBase.getInstance(),
                                ApplicationBase.getInstance().GetCustomID());
                        // An existing task to the same target is deleted after pausing all
                        // transfers and waiting one second, keeping only the newest version; with
                        // no manager instance the old task stays.
                        if (transferTaskDBOperate.ifContainsDesPath(uploadFolderPath)) {
                            if (ApplicationBase.getInstance().transTskManager != null) {
                                ApplicationBase.getInstance().transTskManager.pausedAll();
                                Thread.sleep(1 * 1000);//1Sec.
                                transferTaskDBOperate.deleteTransByDesPath(uploadFolderPath);
                            }
                        }
                        // If the copy fails, modifyTime is left unchanged, so the next pass tries
                        // this file again.
                        if (FileUtil.copy(fff.getAbsolutePath(), toUploadPath, true)) {
                            File tempTaskFile = new File(toUploadPath);
                            long fileSize = tempTaskFile.length();
                            TransferTaskData ttd = new TransferTaskData();
                            ttd.setCustomerID(ApplicationBase.getInstance().GetCustomID());
                            ttd.setFilePath(toUploadPath);
                            ttd.setDestFolderPath(uploadFolderPath);
                            ttd.setProgress(0);
                            ttd.setState(2);
                            // Paths that contain "/saveback/" are recorded as 128 bytes larger
                            // than the copy.
                            if (toUploadPath.contains("/saveback/")) {
                                ttd.setFileSize(fileSize + 128);
                            } else {
                                ttd.setFileSize(fileSize);
                            }
                            ttd.setTransferredSize(0);
                            // The copy is marked for deletion after transfer, so the watched file
                            // itself is left untouched.
                            ttd.setShouldDeleteSource(true);
                            ttd.setTransferDirection(1);
                            long insId = transferTaskDBOperate.add(ttd);
                            // When add returns -100 the file is skipped without updating
                            // modifyTime, so a later pass retries it.
                            if (insId == -100) {
                                continue;
                            }
                            // The row is saved again so that it carries its own ID.
                            ttd.setTaskID(insId);
                            transferTaskDBOperate.update(ttd);
                            if (ApplicationBase.getInstance().transTskManager == null) {
                                ApplicationBase.getInstance().transTskManager = new TransferTaskManager(ApplicationBase.getInstance()
                                        .getApplicationContext());
                            }
                            ApplicationBase.getInstance().transTskManager.setCustomID(ApplicationBase.getInstance().Customer.CustomerID);
                            // The manager is paused and its tasks are cleared before
                            // StartTransferTasks is called.
                            ApplicationBase.getInstance().transTskManager.pausedAll();
                            ApplicationBase.getInstance().transTskManager.clearAllTasks();

                            XLog.logINFOToFile(Tag, "add into TransTask -- upload---" + fName);
                            ApplicationBase.getInstance().StartTransferTasks();
                            // Records the uploaded modify time, then refreshes the activity stamp,
                            // which extends the one-hour window in searchNewAndUp.
                            keyItem.modifyTime = fff.lastModified();
                            fsbDBCache.UpdateItem(keyItem);
                            PreferenceManager
                                    .getDefaultSharedPreferences(ApplicationBase.getInstance().getApplicationContext())
                                    .edit()
                                    .putLong("Minitor_sb_worker", System.currentTimeMillis())
                                    .commit();
                        }
                    }
                }
            }
        } catch (Exception e) {
            XLog.logINFOToFile(Tag, "add into TransTask -- process --- " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Requests a lock on the server file at destFolder plus simpleName; on success it records the
     * attempt time and replaces this file's entry in both the in-memory and the cached locked-file
     * lists.
     */
    private static void tryLockProcess(FileSaveBackDBCache fsbDBCache, FileSBItem keyItem, String destFolder, String simpleName) {
        String fPath = destFolder + simpleName;
        Log.e(Tag, "try lock file -- ");
        FuncResult frLock = ApplicationBase.getInstance().apiUtil.FileLockProcess(fPath,
                APILockUnLockFile.LockAction.lock,
                APILockUnLockFile.LockType.W,
                APILockUnLockFile.LockScope.E,
                fPath.startsWith("\\\\"),
                "7");
        if (frLock.Result) {
            keyItem.temp1_tryLockTime = System.currentTimeMillis();
            fsbDBCache.UpdateItem(keyItem);
            LockedFilesDBCache lockedFilesDBCache = new LockedFilesDBCache(ApplicationBase.getInstance());
            // The flag stored with the new locked-file row is false when the lock description
            // contains "is locked by", and true otherwise.
            boolean canAbATbaff = true;
            if (frLock.Description != null
                    && frLock.Description.contains("is locked by")) {
                canAbATbaff = false;
            }
            ApplicationBase.removeOneLockedFileByPath(fPath);
            lockedFilesDBCache.DeleteCachedItemByFilepath(destFolder, simpleName, ApplicationBase.getInstance().GetCustomID() + "");
            ObjItem curObj = new ObjItem();
            curObj.ObjPath = fPath;
            curObj.ObjName = simpleName;
            dhq.common.data.LockFileInfo addedId = lockedFilesDBCache.InsertItemByObj(curObj, canAbATbaff);
            ApplicationBase.addOneLockedFileByPath(fPath, addedId);

        } else {
            // When the lock fails with status "21", the folder holding the local copy is deleted
            // along with everything in it; other failures change nothing, so the next pass tries
            // again.
            if (frLock.status != null && frLock.status.equalsIgnoreCase("21")) {
                if (keyItem == null || keyItem.FilePath == null) {
                    return;
                }
                File tempFile = new File(keyItem.FilePath);
                if (tempFile.exists()) {
                    File upperFolder = tempFile.getParentFile();
                    if (upperFolder != null && upperFolder.exists()) {
                        FileUtil.deleteFolder(upperFolder);
                    }
                }
            }
        }
    }

    /**
     * Sends a GET to a fixed UTC time endpoint with 5-second timeouts and returns its "datetime"
     * string, or null on a non-200 response, any exception or a missing field.
     */
    public static String fetchNetworkTime() {
        String networkTime = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("https://worldtimeapi.org/api/timezone/Etc/UTC");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();

                // Parse the JSON response
                networkTime = parseTimeFromResponse(result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is disconnected on every path, including after an exception.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return networkTime;
    }

    /**
     * Returns the "datetime" value from the JSON text, or null when parsing fails or the key is
     * missing.
     */
    public static String parseTimeFromResponse(String response) {
        String time = null;
        try {
            JSONObject json = new JSONObject(response);
            time = json.getString("datetime");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * Opens a websocket to the fixed wss URL and stores the client and socket in static fields;
     * opening starts the 5-second send loop, and closing or failure stops it.
     */
    public static void startWebSocket() {
        client = new OkHttpClient();
        Request request = new Request.Builder().url("wss://echo.websocket.org").build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                Log.d(Tag, "WebSocket Connected");
                startSendingMessages();
                // Start sending messages after successful WebSocket connection
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                Log.d(Tag, "Received message: " + text);
                XLog.logINFOToFile(Tag, "@@@Received message: " + text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                Log.d(Tag, "Received bytes: " + bytes.hex());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                Log.d(Tag, "Closing WebSocket: " + code + " / " + reason);
                // Answers the peer's close with the normal closure code 1000.
                webSocket.close(1000, null);
                stopSendingMessages();  // Stop sending when WebSocket is closing
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.e(Tag, "WebSocket Error: ", t);
                stopSendingMessages();  // Stop sending on WebSocket failure
            }
        });
    }

    /**
     * Creates a new single-thread scheduler on each call, replacing the field, and sends the same
     * text every 5 seconds starting now, as long as webSocket is set.
     */
    public static void startSendingMessages() {
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (webSocket != null) {
                    webSocket.send("Hello, WebSocket!");
                }
            }
        }, 0, 5, TimeUnit.SECONDS);  // Starts after 0 seconds, repeats every 5 seconds
    }

    /**
     * shutdown lets a send already in progress finish but starts no more; clearing the field makes
     * repeated calls harmless.
     */
    public static void stopSendingMessages() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    /**
     * Closes the socket with code 1000, shuts down the client dispatcher's threads and stops the
     * send loop; the client and socket fields stay set.
     */
    public static void socketDestroy() {
        if (webSocket != null) {
            webSocket.close(1000, "Closing Connection");
        }
        if (client != null) {
            client.dispatcher().executorService().shutdown();
        }
        stopSendingMessages();  // Ensure to stop the scheduled executor if it's running
    }

    /**
     * Connection shared by the iterations of doInBackground2; it is reset to null after each
     * request.
     */
    public static HttpURLConnection urlConnection = null;

    /**
     * Loops forever, sending GET requests to url with 100 ms pauses; it leaves only through an
     * unchecked exception, such as the RuntimeException that wraps an interrupt.
     */
    public static void doInBackground2(String url) {
        while (true) {
        BufferedReader reader = null;
        try {
            if (urlConnection == null) {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                // Create agent string
                StringBuilder agent = new StringBuilder();
                agent.append(ApplicationBase.getInstance().getApplicationName())
                        .append("; ").append(ApplicationBase.getInstance().GetAppVersion())
                        .append("; ");
                agent.append("Android_").append(Build.VERSION.RELEASE);
                agent.append("; ").append(Build.MODEL).append("; ").append(StringUtil.getDeviceName()).append("' ").append("android");
                urlConnection.setRequestProperty("User-Agent", agent.toString());
                urlConnection.setRequestProperty("Connection", "keep-alive");
                urlConnection.setRequestProperty("Cookie", "");
                urlConnection.setConnectTimeout(30 * 1000);
                urlConnection.setReadTimeout(30 * 1000);

                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Charset", "utf-8");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                // Connect to the server
                urlConnection.connect();
            }

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine;
                // Reads the body to its end and discards each line.
                while ((inputLine = reader.readLine()) != null) {
                    // Do nothing with the response, just consume it
                }
            } else {
                Log.e(Tag, "GET request failed. Response Code: " + responseCode);
            }
        } catch (IOException e) {
            Log.e(Tag, "IOException: ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(Tag, "Error closing BufferedReader: ", e);
                }
            }
            // The connection is disconnected and the field nulled, so the next iteration opens a
            // new connection with the same headers.
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        }
        try {
            // An interrupt during the pause becomes a RuntimeException, which ends the loop.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        }
    }
}
