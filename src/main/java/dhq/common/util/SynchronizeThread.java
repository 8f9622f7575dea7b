/*
 * Runs one sync task between a local folder and a cloud folder, using a database of per-item
 * records whose doState flag says what to do with each item. Synchronize first walks the cloud
 * tree through apiUtil listings and tags records download or keepatserver, then walks the local
 * tree and tags records upload, calling the database's TagToDeleteLocalFiles and
 * TagToDeleteServerFiles after each walk. DoAction then reads the pending records and uploads,
 * downloads or deletes each one according to its flag and SyncMode. Start wraps Synchronize,
 * stamps the task record, closes the database and wakes threads waiting on syncAgent. The
 * cancelled flag and the static canUseLocalStorage flag are rechecked between steps, and progress
 * goes to UpdateProgressHandler through two throttled reporters.
 */
package dhq.common.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import dhq.common.data.FileInfoRecord;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ProgressInfo;
import dhq.common.data.SyncDBOperate;
import dhq.common.data.SyncTaskRecord;
import dhq.common.itface.ITransferTaskManagerProgressHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * The class passes itself as the progress handler to UploadFile and DownloadFile. Of the interface
 * methods it implements, only IfCancelled and SetCancelled carry state; the rest do nothing.
 */
public class SynchronizeThread implements ITransferTaskManagerProgressHandler {
    private static final Boolean DEBUG = false;
    private static final String TAG = "SynchronizeThread";
    /**
     * Static, so every instance shares it. justCheckPermission_localstorage refreshes it before
     * almost every step, and a false value makes each loop break and each phase return early.
     */
    static boolean canUseLocalStorage = false;
    /**
     * Receives every progress report. UpdateProgress does nothing while it is null.
     */
    public ITransferTaskManagerProgressHandler UpdateProgressHandler = null;
    public Toast toastSynch;
    public SyncTaskRecord syncTask = null;
    /**
     * Rebuilt by download for each file, as a URL-encoded filePath followed by the size, and then
     * handed to DownloadFile.
     */
    String query = "";
    String LFolderPath;
    String CFolderPath;
    /**
     * Compared against "ltoc" and "ctol" in DoAction. The former turns deletions and downloads
     * into uploads, and the latter turns deletions and uploads into downloads; any other value
     * keeps each flag's own action.
     */
    String SyncMode;
    FuncResult<Boolean> downloadFileResult;
    long doneSize = 0;
    /**
     * Running byte count of finished transfers. UpdateActionProgress divides it by totalSize to
     * get the percentage.
     */
    long doneSizeALLFILEs = 0;
    /**
     * Set from db.CalculateTotalSize at the start of DoAction. While it is 0, byte progress is
     * never computed.
     */
    long totalSize = 0;
    /**
     * Left null unless a full cloud comparison ran without failing a listing. Start writes it to
     * the task record only when it is non-null.
     */
    private Date cloudModifyTime;
    private Context mContext = null;
    private SyncDBOperate db = null;
    private ProgressInfo progressInfo = null;
    /**
     * Monitor whose waiters are woken by notifyAll once Start has finished a run that was not
     * cancelled.
     */
    private Object syncAgent = new Object();
    /**
     * Starts far in the past, so the first report from either throttled reporter is never
     * suppressed by the 2000 ms gate.
     */
    private Date lastUpdateTime = new Date(110, 1, 1, 1, 1, 1);
    /**
     * Progress value at the last report that had a positive rate. UpdateProgress measures the
     * speed used for timeLeft from this value.
     */
    private double lastProgress = 0;
    private boolean cancelled = false;
    /**
     * Handles messages with what 100 by adding their "Loaded" long to the byte progress through
     * UpdateActionProgress. Other message codes are ignored.
     */
    Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                long loaded = msg.getData().getLong("Loaded");
                UpdateActionProgress(loaded);
            }
        }
    };
    /**
     * Number of direct files plus direct folders in the cloud folder, taken from GetFolderDetail.
     * It is the divisor in UpdateComparingProgress.
     */
    private int totalObject = 0;
    private int totaldoneAmt = 0;
    /**
     * Set when the top-level cloud listing fails or the run is cancelled during the comparison. It
     * keeps the new cloud modify time from being saved, so the next run compares again.
     */
    boolean pausedInCompareServer = false;
    /**
     * Explicit work stack for the depth-first cloud walk in updateCloudTODB. Each call pushes its
     * root folder and drains the stack before returning, so the stack is empty between calls.
     */
    private Stack<ObjItem> stackContainer = new Stack<ObjItem>();

    /**
     * When the task is null, no field is set, and db, progressInfo and the paths stay null.
     */
    public SynchronizeThread(SyncTaskRecord synchronizeTask, Context context) {
        if (synchronizeTask != null) {
            LFolderPath = synchronizeTask.localFolderPath;
            CFolderPath = synchronizeTask.cloudFolderPath;
            SyncMode = synchronizeTask.SyncMode;
            syncTask = synchronizeTask;
            db = new SyncDBOperate(context);
            progressInfo = new ProgressInfo();
            progressInfo.taskID = synchronizeTask.DBID;
            progressInfo.progress2 = 0;
            mContext = context;
        }
    }

    /**
     * Synchronize's return code is not examined here. Any run that is not cancelled and has
     * storage permission stamps lastSyncTime, including runs where Synchronize returned 2.
     */
    public void Start() {
        justCheckPermission_localstorage();
        if (!canUseLocalStorage) {
            return;
        }
        Synchronize(mContext);
        if (cancelled) {
            return;
        }
        // Uses Locale.US so the digits and separators do not depend on the device language. The
        // default time zone applies.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();
        String strlast = dateFormat.format(date);
        // Reloads the task by DBID, so the update starts from the database's copy rather than from
        // the in-memory syncTask.
        SyncTaskRecord record = db.getTaskRecordByDBID(syncTask.DBID);
        if (record != null) {
            record.lastSyncTime = strlast;

            // When cloudModifyTime is null, because the comparison was skipped or paused, the
            // stored cloud folder time is kept unchanged.
            if (null != cloudModifyTime) {
                record.cloudFolderModifyTime = cloudModifyTime;
            }
            db.update(record, "sync_task");
        }
        db.close();
        // Set to 100 so UpdateProgress bypasses its throttle and the final report is always
        // delivered.
        progressInfo.progress2 = 100;
        UpdateProgress();
        synchronized (syncAgent) {
            syncAgent.notifyAll();
        }
    }

    /**
     * Sets the shared flag to true only for the RuntimeAccess_OK and NormalAccess_OK states. Every
     * other state disables local work.
     */
    public static void justCheckPermission_localstorage() {
        PermissionUtil.StoragePermissionENUM result = PermissionUtil.getPermissionState(ApplicationBase.getInstance().getBaseContext());
        if (result != PermissionUtil.StoragePermissionENUM.RuntimeAccess_OK
                && result != PermissionUtil.StoragePermissionENUM.NormalAccess_OK) {
            canUseLocalStorage = false;
        } else {
            canUseLocalStorage = true;
        }
    }

    /**
     * Only raises the flag. Work in progress stops at its next cancelled check, so a running
     * transfer or listing finishes first.
     */
    public void Stop() {
        cancelled = true;
    }

    /**
     * Reports at 99 and 100 always go through. Other reports are dropped if less than 2000 ms have
     * passed since the last one. The remaining time is the remaining percentage divided by the
     * percent-per-millisecond rate since the last rated report. For example, going from 20 to 30
     * over 4000 ms gives 0.0025 per ms, and the remaining 70 percent then gives a timeLeft of
     * 28000.
     */
    private void UpdateProgress() {
        if (UpdateProgressHandler != null) {
            Date thisTime = new Date();
            if (progressInfo.progress2 == 100 || progressInfo.progress2 == 99) {
                UpdateProgressHandler.Update(progressInfo);
            } else {
                if (thisTime.getTime() - lastUpdateTime.getTime() < 2000 && progressInfo.progress2 < 100) {
                    return;
                }
                //计算剩余时间
                double perProgress = (progressInfo.progress2 - lastProgress) / (thisTime.getTime() - lastUpdateTime.getTime());
                // A rate of 0 or below, for instance after a scan step moved progress2 down,
                // leaves timeLeft and lastProgress as they were. The report is still sent.
                if (perProgress > 0) {
                    double leftPercent = 100 - progressInfo.progress2;
                    progressInfo.timeLeft = (long) (leftPercent / perProgress);
                    lastProgress = progressInfo.progress2;
                }
                UpdateProgressHandler.Update(progressInfo);
                lastUpdateTime = thisTime;
            }
        }
    }

    /**
     * Same 2000 ms gate as UpdateProgress, but it sends UpdateScan and computes no time estimate.
     * Both reporters share lastUpdateTime, so a scan report also holds back the next action
     * report.
     */
    private void UpdateScanProgress() {
        Date thisTime = new Date();
        if (progressInfo.progress2 == 100 || progressInfo.progress2 == 99) {
            UpdateProgressHandler.UpdateScan(progressInfo);
        } else {
            if (thisTime.getTime() - lastUpdateTime.getTime() < 2000 && progressInfo.progress2 < 100) {
                return;
            }
            UpdateProgressHandler.UpdateScan(progressInfo);
            lastUpdateTime = thisTime;
        }
    }

    @Override
    public void Update(final ProgressInfo info) {
    }

    @Override
    public void UpdateScan(ProgressInfo info) {
    }

    @Override
    public void UpdateUI() {
    }

    @Override
    public void freshUI() {
    }

    @Override
    public void freshUI(long taskid) {
    }

    @Override
    public void setForceBack(boolean back) {
    }

    @Override
    public boolean shouldForceBack() {
        return false;
    }

    /**
     * Hands the cancelled flag to any code that holds this object as its progress handler, such as
     * the upload and download calls.
     */
    @Override
    public boolean IfCancelled() {
        return cancelled;
    }

    @Override
    public void SetCancelled(boolean value) {
        cancelled = value;
    }

    @Override
    public void refreshMediaThumb(String filepath) {
    }

    @Override
    public void refreshMediaThumb(String filepath, boolean fromestore) {
    }

    /**
     * Converts bytes into a percentage of totalSize. For example, 50 MB done out of 200 MB gives
     * 25. Values of 99 and above are not reported here, which leaves the 99 and 100 reports to
     * Synchronize.
     */
    private void UpdateActionProgress(long loadValue) {
        doneSizeALLFILEs += loadValue;
        if (totalSize > 0) {
            progressInfo.progress2 = doneSizeALLFILEs * 100.0 / totalSize * 1.0;
        }
        if (DEBUG) {
            Log.d(TAG, "progressInfo_progress=" + progressInfo.progress2);
        }
        if (progressInfo.progress2 < 99) {
            UpdateProgress();
        }
    }

    /**
     * Maps the count of compared items into the range 2 to 40 and then caps it at 25. For example,
     * 3 done out of 10 gives 3/10*38+2 = 13.4. Nothing happens while totalObject is 0 or below,
     * which avoids dividing by zero.
     */
    private void UpdateComparingProgress(int totalAmt) {
        if (totalObject <= 0) {
            return;
        }
        totaldoneAmt += totalAmt;
        if (totalObject > 0) {
            progressInfo.progress2 = totaldoneAmt * 1.0 / totalObject * 38 + 2;
            if (progressInfo.progress2 > 25) {
                progressInfo.progress2 = 25;
            }
            UpdateProgress();
        }
    }

    /**
     * Returns 0 after a full run. It returns 1 when permission is missing or the run is cancelled,
     * and 2 when the local folder is missing or the cloud folder details cannot be read. Scan
     * progress moves through 3, 10, 70 and 100; after that, byte progress goes up to 99 and then
     * 100.
     */
    public int Synchronize(Context context) {
        progressInfo.progress2 = 3;
        UpdateScanProgress();
        if (DEBUG) {
            Log.d(TAG, "synch thread is running..." + context);
        }
        justCheckPermission_localstorage();
        if (!canUseLocalStorage) {
            return 1;
        }
        if (cancelled) {
            progressInfo.progress2 = 100;
            UpdateProgress();
            return 1;
        }
        File localPath = new File(LFolderPath);
        // A missing local folder is reported with status -2 and the folder path in desc, and the
        // run ends before any network call.
        if (!localPath.exists()) {
            progressInfo.desc = LFolderPath;
            progressInfo.progress2 = 100;
            progressInfo.status = -2;
            UpdateProgress();
            return 2;
        }
        pausedInCompareServer = false;
        Date newCloudModifyTime;
        FuncResult<ObjItem> getFolderInfoResult = ApplicationBase.getInstance().apiUtil.GetFolderDetail(CFolderPath);
        if (!getFolderInfoResult.Result) {
            // The toast is shown only when the failure text matches the localized network error or
            // the fixed English network message. Any other failure is reported only through status
            // -2.
            if (null != getFolderInfoResult.Description
                    && (getFolderInfoResult.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("API_Descr_NetworkError"))
                    || getFolderInfoResult.Description.equalsIgnoreCase("Failed to connect to the internet, please check your network settings."))) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            }
            progressInfo.desc = CFolderPath;
            progressInfo.progress2 = 100;
            progressInfo.status = -2;
            progressInfo.progress2 = 100;
            UpdateProgress();

            // After a failure, the permission and cancel checks only decide whether the return
            // value is 1 or 2.
            justCheckPermission_localstorage();
            if (!canUseLocalStorage) {
                return 1;
            }
            if (cancelled) {
                progressInfo.progress2 = 100;
                UpdateProgress();
                return 1;
            }
            totaldoneAmt = 0;
            return 2;
        }
        newCloudModifyTime = getFolderInfoResult.ObjValue.ModifyTime;
        totalObject = getFolderInfoResult.ObjValue.SubFilesCount + getFolderInfoResult.ObjValue.SubFoldersCount;
        // A full cloud comparison is needed when no cloud folder time is stored or when the stored
        // time differs from the server's time. compareTo returning 0 means the two times are
        // equal.
        boolean interruptedCompared = (null != syncTask.cloudFolderModifyTime && 0 == syncTask.cloudFolderModifyTime.compareTo(newCloudModifyTime)) ? false : true;
        // The comparison is also forced when GetNoDefaultItemByTaskID returns a record for this
        // task.
        boolean unknownFlagcandidate = null != db.GetNoDefaultItemByTaskID(syncTask.DBID) ? true : false;
        interruptedCompared = interruptedCompared || unknownFlagcandidate;
        totaldoneAmt = 0;
        //Scan Cloud Folder
        progressInfo.progress2 = 10;
        UpdateScanProgress();

        // Otherwise the cloud walk is skipped, and TagToKeepatServerBatch is applied to the whole
        // cloud folder path instead.
        if (interruptedCompared) {
            CompareServerFilesWithDBRecords(CFolderPath);
            // A paused comparison leaves cloudModifyTime null, so the stored time stays old and
            // the next run repeats the full comparison.
            if (!pausedInCompareServer) {
                cloudModifyTime = newCloudModifyTime;
            }
        } else {
            db.TagToKeepatServerBatch(syncTask.DBID, CFolderPath);
        }
        justCheckPermission_localstorage();
        if (!canUseLocalStorage) {
            return 1;
        }
        if (cancelled) {
            progressInfo.progress2 = 100;
            UpdateScanProgress();
            return 1;
        }
        //Scan Local Folder
        progressInfo.progress2 = 70;
        UpdateScanProgress();
        // The local walk runs on every pass, whether or not the cloud walk was skipped.
        CompareLocalFilesWithDBRecords(LFolderPath);
        justCheckPermission_localstorage();
        if (!canUseLocalStorage) {
            return 1;
        }
        if (cancelled) {
            progressInfo.progress2 = 100;
            UpdateScanProgress();
            return 1;
        }
        progressInfo.progress2 = 100;
        UpdateScanProgress();
        // Transfers start only after both walks have set every record's doState.
        DoAction();
        progressInfo.progress2 = 99;
        UpdateProgress();
        // Pauses between the 99 and 100 reports. Both values bypass the throttle, so the two
        // reports arrive one second apart.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        doneSize = 0;
        progressInfo.progress2 = 100;
        UpdateProgress();
        if (DEBUG) {
            Log.d(TAG, "synch thread is done..." + context);
        }
        return 0;
    }

    /**
     * Lists CFolderPath itself rather than the argument, and sends each top-level item through
     * updateCloudTODB. Each item adds Math.round(60.0/n)/100.0 to the progress. For example, 7
     * items gives round(8.57) = 9, so 0.09 per item, while more than 120 items gives 0.
     */
    private void CompareServerFilesWithDBRecords(String forlder) {
        justCheckPermission_localstorage();
        if (!canUseLocalStorage) {
            return;
        }
        if (cancelled) {
            progressInfo.progress2 = 100;
            UpdateProgress();
            return;
        }
        FuncResult<List<ObjItem>> folderlistresult = ApplicationBase.getInstance().apiUtil.GetFileFolderList2(0, 0, CFolderPath, true);
        if (null != folderlistresult && null != folderlistresult.Description
                && (folderlistresult.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("API_Descr_NetworkError"))
                || folderlistresult.Description.equalsIgnoreCase("Failed to connect to the internet, please check your network settings."))) {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
        }
        // A failed listing or a cancelled run takes the else branch, which marks the comparison as
        // paused.
        if (folderlistresult.Result && !cancelled) {
            if (null != folderlistresult && null != folderlistresult.ObjValue
                    && folderlistresult.ObjValue.size() > 0) {
                float item_percentage = (float) (Math.round(60.0 / folderlistresult.ObjValue.size()) / 100.0);
                for (ObjItem one_item : folderlistresult.ObjValue) {
                    //recursive scan all items
                    justCheckPermission_localstorage();
                    if (!canUseLocalStorage) {
                        break;
                    }
                    if (cancelled) {
                        break;
                    }
                    updateCloudTODB(one_item);
                    progressInfo.progress2 += item_percentage;
                    UpdateScanProgress();
                    if (DEBUG) {
                        Log.d(TAG, "Comparing server list with database");
                    }
                }
            }
            justCheckPermission_localstorage();
            if (!canUseLocalStorage) {
                return;
            }
            if (cancelled) {
                progressInfo.progress2 = 100;
                UpdateProgress();
                return;
            }
            //tag candidatedelete  and keepatlocal
            db.TagToDeleteLocalFiles(syncTask.DBID);
        } else {
            pausedInCompareServer = true;
            progressInfo.progress2 = 100;
            UpdateProgress();
            return;
        }
    }

    /**
     * Visits every local entry through updateLocalTODB and adds Math.round(30.0/n)/100.0 per
     * top-level entry. For example, 4 entries gives round(7.5) = 8, so 0.08 each.
     */
    private void CompareLocalFilesWithDBRecords(String localpath) {
        String localPath = localpath;
        File folderpath = new File(localPath);
        if (!folderpath.exists()) {
            progressInfo.desc = localPath;
            progressInfo.progress2 = 100;
            progressInfo.status = -2;
            UpdateProgress();
            return;
        }
        File[] fileList = folderpath.listFiles();
        // When listFiles returns null, the method returns before TagToDeleteServerFiles. An empty
        // folder skips the loop but still reaches the tagging.
        if (fileList == null) {
            return;
        }
        float item_percentage = (float) (Math.round(30.0 / fileList.length) / 100.0);
        for (File tmplocalfile : fileList) {
            justCheckPermission_localstorage();
            if (!canUseLocalStorage) {
                break;
            }
            if (cancelled) {
                break;
            }
            updateLocalTODB(tmplocalfile);
            progressInfo.progress2 += item_percentage;
            UpdateScanProgress();
        }
        justCheckPermission_localstorage();
        if (!canUseLocalStorage) {
            return;
        }
        if (cancelled) {
            return;
        }
        //tag as candidate_delete_server in remote
        db.TagToDeleteServerFiles(syncTask.DBID);
    }

    /**
     * Returns at once when there is no internet connection. The first cursor pass counts rows for
     * progressInfo, and the second pass carries out each row's doState. Columns 3, 4 and 6 are
     * read by position, so the cursor's column order must stay fixed.
     */
    public void DoAction() {
        if (!NetworkManager.GetInternetState()) {
            return;
        }
        try {
            Cursor db_cur = db.GetItemstoSyncByTaskID(syncTask.DBID);
            if (db_cur != null && !db_cur.isClosed()) {
                db_cur.moveToFirst();
                if (DEBUG) {
                    Log.d(TAG, "num of cur is " + db_cur.getCount());
                }
                totalSize = db.CalculateTotalSize(syncTask.DBID);
                while (!db_cur.isAfterLast()) {
                    // Rows whose column 3 is "0" are not counted. A counted row whose column 6
                    // already holds default, keepatlocal or keepatserver is counted as done
                    // straight away.
                    if (!db_cur.getString(3).equals("0")) {
                        progressInfo.totalNum++;
                        String docflag = db_cur.getString(6);
                        if (null != docflag
                                && (docflag.equalsIgnoreCase("default") || docflag.equalsIgnoreCase("keepatlocal")
                                        || docflag.equalsIgnoreCase("keepatserver"))) {
                            progressInfo.doneNum++;
                        }
                    }
                    db_cur.moveToNext();
                }
                int idx_flag = -1;
                db_cur.moveToFirst();
                while (!db_cur.isAfterLast()) {
                    System.gc();
                    if (DEBUG) {
                        Log.d(TAG, "doing " + db_cur.getPosition() + "/" + db_cur.getCount());
                    }
                    // Builds the record before the cancel check. The cursor's doState column index
                    // is looked up once and reused for every later row.
                    FileInfoRecord cur = db.CursorToRecord(db_cur);
                    if (idx_flag == -1) {
                        idx_flag = db_cur.getColumnIndex("doState");
                    }
                    justCheckPermission_localstorage();
                    if (!canUseLocalStorage) {
                        break;
                    }
                    if (cancelled) {
                        db_cur.close();
                        break;
                    }
                    String flag = db_cur.getString(idx_flag);
                    // In ltoc mode the local side is the source, so the item is uploaded instead
                    // of deleted. When the mapped path is null because it contains a ".." segment,
                    // no file is deleted, but the record is still removed.
                    if (flag.equals("deletelocal")) {
                        String localTarget = replaceCloudPathWithLocalPath(cur.filePath);
                        if (!SyncMode.equals("ltoc")) {
                            if (localTarget != null) {
                                File todel = new File(localTarget);
                                if (DEBUG) {
                                    Log.d(TAG, "delete " + todel.getAbsolutePath());
                                }
                                DeleteRecursive(todel);
                            }
                            db.delete(cur.DBID);
                        } else {
                            upload(cur);
                        }
                    } else if (flag.equals("deletecloud")) {
                        String[] filePathList = new String[1];
                        filePathList[0] = cur.filePath;
                        if (!SyncMode.equals("ctol")) {
                            if (DEBUG) {
                                Log.d(TAG, "delete " + filePathList[0]);
                            }
                            FuncResult<Boolean> result;
                            if (cur.fileType == 1) {
                                result = ApplicationBase.getInstance().apiUtil.Delete(null, filePathList, null);
                            } else {
                                result = ApplicationBase.getInstance().apiUtil.Delete(filePathList, null, null);
                            }
                            if (result.Result) {
                                db.delete(cur.DBID);
                            } else {
                                if (null != result.Description && (result.Description.contains("Folder not found") || result.Description.contains("File not found"))) {
                                    db.delete(cur.DBID);
                                } else {
                                    cur.doState = "no_deletecloud";
                                    db.update(cur);
                                }
                            }
                        } else {
                            download(cur);
                        }
                    } else if (flag.equals("upload")) {
                        if (!SyncMode.equals("ctol")) {
                            upload(cur);
                        } else {
                            download(cur);
                        }
                    } else if (flag.equals("download")) {
                        if (!SyncMode.equals("ltoc")) {
                            download(cur);
                        } else {
                            upload(cur);
                        }
                    } else if (flag.equals("keepatserver")) {
                        cur.doState = "default";
                        cur.localCompared = 0L;
                        db.update(cur);
                    }
                    // Byte progress advances by column 4 only for counted upload and download
                    // rows, whether the transfer succeeded or not.
                    if (!db_cur.getString(3).equals("0")) {
                        if (flag.equals("download") || flag.equals("upload")) {
                            progressInfo.doneNum++;
                            UpdateActionProgress(Long.parseLong(db_cur.getString(4)));
                        }
                    }
                    db_cur.moveToNext();
                }
                db_cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes children before their parent. On cancellation or loss of permission it stops
     * visiting children but still calls deleteFile on the directory itself.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
                justCheckPermission_localstorage();
                if (!canUseLocalStorage) {
                    break;
                }
                if (cancelled) {
                    break;
                }
            }
        }
        StorageUtil.deleteFile(fileOrDirectory, ApplicationBase.getInstance().getApplicationContext());
    }

    /**
     * Pre-order walk: each entry is written to the database before its children are visited. It
     * stops after the current child once the run is cancelled or permission is lost.
     */
    public void updateLocalTODB(File f) {
        //Update current item
        updateDbAccordingToLocalFile(f);
        //if f is a folder, more calls
        if (f.isDirectory()) {

            File[] files = f.listFiles();
            if (files != null) {

                for (File chile_file : files) {
                    updateLocalTODB(chile_file);
                    justCheckPermission_localstorage();
                    if (!canUseLocalStorage) {
                        break;
                    }
                    if (cancelled) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Looks the file up by its mapped cloud path. Returns 2 when stopped or when a pending record
     * was only adjusted, and 1 otherwise. Files ending in .part are skipped because download
     * writes its temporary output under that suffix.
     */
    public int updateDbAccordingToLocalFile(File f) {
        justCheckPermission_localstorage();
        if (!canUseLocalStorage) {
            return 2;
        }
        if (cancelled) {
            return 2;
        }
        String targetPath = replaceLocalPathWithCloudPath(f.getAbsolutePath());
        FileInfoRecord info = db.GetSyncedItemByPath(targetPath, syncTask.DBID);
        String fname = f.getName();
        int filetype = typeOffile(f);
        Date localFileModifyDate = StringUtil.LocalDateToUTC(new Date(f.lastModified()));
        if (info != null) {//db already has record
            //exceptional state
            if (!info.doState.equals("default")
                    && !info.doState.equals("keepatserver")) {
                if (info.doState.equals("no_deletecloud")) {
                    info.doState = "deletecloud";
                } else if (info.doState.equals("no_download")) {
                    info.doState = "download";
                } else if (info.doState.equals("no_upload")) {
                    info.doState = "upload";
                } else if (info.doState.equals("CancelatServer")) {
                    info.doState = "default";
                }
                info.localCompared = 1L;
                db.update(info);
                return 2;
            }
            if (fname.toLowerCase().endsWith(".part")) { //part file
                ;
            } else { //normal file
                if (filetype == 0) { //file is folder
                    //check folder
                    info.localCompared = 1L;
                    db.update(info);
                } else {//file is normal file
                    //local size differs from the recorded size
                    if (f.length() != info.fileSize) {
                        //if cloud is downloading the file temporarily,we should keep it.
                        if (!info.doState.equals("download")) {
                            info.doState = "upload";
                        }
                        info.localCompared = 1L;
                        info.fileModifyTime = localFileModifyDate;
                        info.createTime = localFileModifyDate;
                        info.fileSize = f.length();
                        info.taskID = syncTask.DBID;
                        db.update(info);
                    } else {//size consistent
                        info.localCompared = 1L;
                        db.update(info);
                    }
                }
            }
        } else {//db has no record =>new file,or from pc
            // A local item with no record is treated as new, and gets a record with doState upload
            // and the mapped cloud path.
            if (fname.toLowerCase().endsWith(".part")) { // local file is ".part" file ,It's unfinished.
                ;
            } else {
                //new db record
                FileInfoRecord newrecord = new FileInfoRecord();
                newrecord.customerID = ApplicationBase.getInstance().GetCustomID();
                newrecord.doState = "upload";
                newrecord.localCompared = 1L;
                newrecord.fileModifyTime = localFileModifyDate;
                newrecord.createTime = localFileModifyDate;
                newrecord.fileSize = f.length();
                newrecord.filePath = targetPath;
                newrecord.fileType = filetype;
                newrecord.taskID = syncTask.DBID;
                db.add(newrecord);
            }
        }

        return 1;
    }

    /**
     * Folders whose path ends in "~" are skipped, together with everything under them. The item
     * itself is recorded first; a folder's subtree is then walked depth-first with stackContainer
     * instead of recursion.
     */
    public void updateCloudTODB(ObjItem f) {
        justCheckPermission_localstorage();
        if (!canUseLocalStorage) {
            return;
        }
        if (cancelled) {
            return;
        }
        //skip folders whose path ends with "~"
        if ((f.ObjType == 0) && (f.ObjPath.endsWith("~"))) {
            return;
        }
        updateDbAccordingToCloudFile(f);
        if (f.ObjType == 0) {
            //if f is a folder, more calls
            //scan subfolders with an explicit stack instead of recursion
            ObjItem root_folder = f;
            stackContainer.push(root_folder);
            int item_failed = 0;
            int alert_count = 0;
            while (!stackContainer.isEmpty()) {
                ObjItem popsub = stackContainer.pop();
                item_failed = 0;
                FuncResult<List<ObjItem>> folderlistresult = ApplicationBase.getInstance().apiUtil.GetFileFolderList2(0, 0, popsub.ObjPath, true);

                // At most six network-error toasts are shown in one call, because alert_count is
                // checked with <= 5 before each increment.
                if (alert_count <= 5 && null != folderlistresult && null != folderlistresult.Description
                        && (folderlistresult.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("API_Descr_NetworkError"))
                        || folderlistresult.Description.equalsIgnoreCase("Failed to connect to the internet, please check your network settings."))) {
                    showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                    alert_count++;
                    item_failed = 1;
                }
                if (null == folderlistresult || null == folderlistresult.ObjValue) {
                    item_failed = 1;
                }
                // A folder whose listing fails has its records tagged with
                // TagToCancelatServerBatch. A later scan resets CancelatServer records to default.
                if (item_failed == 1) {
                    db.TagToCancelatServerBatch(syncTask.DBID, popsub.ObjPath);
                }
                if (item_failed == 0 && null != folderlistresult.ObjValue) {
                    for (ObjItem one_item : folderlistresult.ObjValue) {
                        //skip folders whose path ends with "~"
                        if ((one_item.ObjType == 0) && (one_item.ObjPath.endsWith("~"))) {
                            continue;
                        }
                        FileInfoRecord db_cur = db.GetSyncedItemByPath(one_item.ObjPath, syncTask.DBID);
                        // A child whose modify time equals the stored one and whose record is
                        // default is tagged keepatserver in one batch for its path, and a folder
                        // in this state is not listed or descended into.
                        if (db_cur != null
                                && one_item.ModifyTime.equals(db_cur.fileModifyTime)
                                && db_cur.doState.equals("default")) {
                            db.TagToKeepatServerBatch(db_cur.taskID, db_cur.filePath);
                            continue;
                        }
                        updateDbAccordingToCloudFile(one_item);
                        System.gc();
                        justCheckPermission_localstorage();
                        // The break only leaves the inner loop. Folders already on the stack are
                        // still popped and listed, but updateDbAccordingToCloudFile then returns
                        // at once.
                        if (!canUseLocalStorage) {
                            break;
                        }
                        if (cancelled) {
                            break;
                        }
                        if (one_item.ObjType == 0) {
                            stackContainer.push(one_item);
                        }
                    }
                }
            }
        }

        System.gc();
    }

    /**
     * Looks the item up by its cloud path. Returns 2 when stopped or when a non-default record was
     * only adjusted, and 1 otherwise. Unlike the local variant, keepatserver is also handled as a
     * pending state here.
     */
    public int updateDbAccordingToCloudFile(ObjItem f) {
        justCheckPermission_localstorage();
        if (!canUseLocalStorage) {
            return 2;
        }
        if (cancelled) {
            return 2;
        }
        String fname = f.ObjName;
        String targetPath = f.ObjPath;
        FileInfoRecord info = db.GetSyncedItemByPath(targetPath, syncTask.DBID);
        if (info != null) {//db already has record
            //exceptional state
            if (!info.doState.equals("default")) {
                if (info.doState.equals("no_deletecloud")) {
                    info.doState = "deletecloud";
                } else if (info.doState.equals("no_download")) {
                    info.doState = "download";
                } else if (info.doState.equals("no_upload")) {
                    info.doState = "upload";
                } else if (info.doState.equals("CancelatServer")) {
                    info.doState = "default";
                }
                db.update(info);
                return 2;
            }
            if (fname.toLowerCase().endsWith(".part")) { //part file
                ;
            } else { //normal file
                if (f.ObjType == 0) { //file is folder
                    // A folder always ends up keepatserver. Only a newer cloud time refreshes its
                    // stored times and size.
                    if (f.ModifyTime.after(info.fileModifyTime)) {
                        info.doState = "keepatserver";
                        info.fileModifyTime = f.ModifyTime;
                        info.createTime = f.CreateTime;
                        info.fileSize = f.ObjSize;
                        info.taskID = syncTask.DBID;
                        db.update(info);
                    } else {
                        info.doState = "keepatserver";
                        db.update(info);
                    }
                } else {//file is normal file
                    //check Modify DateTime
                    if (f.ObjType == 1 && f.ModifyTime.after(info.fileModifyTime)) {
                        info.doState = "download";
                        info.fileModifyTime = f.ModifyTime;
                        info.createTime = f.CreateTime;
                        info.fileSize = f.ObjSize;
                        info.taskID = syncTask.DBID;
                        db.update(info);
                    } else //no change
                    {
                        info.doState = "keepatserver";
                        db.update(info);
                    }
                }
            }
        } else {//db has no record =>new file,or from pc
            // A cloud item with no record becomes a new download record that keeps the cloud
            // times, size and type.
            if (fname.toLowerCase().endsWith(".part")) { //part file
                ;
            } else {
                //new db record
                FileInfoRecord newrecord = new FileInfoRecord();
                newrecord.customerID = ApplicationBase.getInstance().GetCustomID();
                newrecord.doState = "download";
                newrecord.fileModifyTime = f.ModifyTime;
                newrecord.createTime = f.CreateTime;
                newrecord.fileSize = f.ObjSize;
                newrecord.filePath = f.ObjPath;
                newrecord.fileType = f.ObjType;
                newrecord.taskID = syncTask.DBID;
                db.add(newrecord);
            }
        }

        return 1;
    }

    /**
     * Returns 0 for anything that is not a regular file, including paths that do not exist.
     */
    public int typeOffile(File f) {
        int type;
        if (f.isFile()) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * Only the length of CFolderPath is used, so the path must start with it; a shorter path makes
     * substring throw. For example, with cloud root \Docs and local root /sdcard/Docs,
     * \Docs\a\b.txt becomes /sdcard/Docs/a/b.txt. Any ".." segment yields null instead.
     */
    public String replaceCloudPathWithLocalPath(String Cloudpath) {
        String localpart = CFolderPath;
        String result = null;
        if (Cloudpath != null) {
            result = Cloudpath.substring(localpart.length());
            if (hasParentSegment(result)) {
                return null;
            }
            result = LFolderPath + result;
            result = result.replace("\\", "/");
        }
        return result;
    }

    /**
     * Splits on both forward and backward slashes, so a ".." segment is found in either style of
     * path.
     */
    private static boolean hasParentSegment(String relativePath) {
        for (String segment : relativePath.split("[\\\\/]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reverse mapping with no ".." check. For example, /sdcard/Docs/a/b.txt becomes \Docs\a\b.txt.
     * Every forward slash in the result is turned into a backslash, including those inside
     * CFolderPath.
     */
    public String replaceLocalPathWithCloudPath(String localpath) {
        String localpart = LFolderPath;
        String result = null;
        if (localpath != null) {
            result = localpath.substring(localpart.length());
            result = CFolderPath + result;
            result = result.replace("/", "\\");
        }
        return result;
    }

    public boolean isInLocalFolder(String filename, String path) {
        boolean flag = false;
        if (filename != null && path != null) {
            // replace removes every occurrence of filename in path, not only the trailing one. The
            // listing then confirms the match by name and by full absolute path.
            String localFolder = path.replace(filename, "");
            File localFolder_file = new File(localFolder);
            File[] files = localFolder_file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().equals(filename) && f.getAbsolutePath().equals(path)) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Drops one trailing backslash, lists the parent folder up to the last backslash, and matches
     * the item by name and by full path. For example, \Docs\a.txt is looked up in \Docs. A path
     * without a backslash makes substring throw.
     */
    public boolean isInCloudFolder(String filename, String path) {
        boolean flag = false;
        if (path.endsWith("\\")) {
            path = path.substring(0, path.length() - 1);
        }
        String pathStr = path.substring(0, path.lastIndexOf("\\"));
        FuncResult<List<ObjItem>> result = ApplicationBase.getInstance().apiUtil.GetFileFolderList2(0, 0, pathStr, true);
        if (result.ObjValue != null) {
            for (ObjItem obj : result.ObjValue) {
                if (obj.ObjName.equals(filename) && obj.ObjPath.equals(path)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Sums file lengths recursively. The argument must be a readable existing directory or file,
     * because a null listing makes flist.length throw.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (!f.isFile()) {
            File flist[] = f.listFiles();
            int i = 0;
            for (i = 0; i < flist.length; i++) {
                if (flist[i].isFile()) {
                    size = size + flist[i].length();
                } else {
                    size = size + getFolderSize(flist[i]);
                }
            }
        } else {
            size = size + f.length();
        }
        return size;
    }

    /**
     * Returns the text after the last "/", or the whole path when there is no "/". Returns null
     * for null or for a path that ends with "/".
     */
    public String getNameByLocalPath(String path) {
        String result = null;
        if (path != null && !path.endsWith("/")) {
            result = path.substring(path.lastIndexOf('/') + 1);
        }
        return result;
    }

    /**
     * Same as getNameByLocalPath, but splits on backslashes for cloud paths.
     */
    public String getNameByCloudPath(String path) {
        String result = null;
        if (path != null && !path.endsWith("\\")) {
            result = path.substring(path.lastIndexOf('\\') + 1);
        }
        return result;
    }

    /**
     * A path that cannot be mapped is marked no_upload. A local item that no longer exists loses
     * its record. A file is uploaded into the cloud parent of its own path; a folder is created
     * with NewEditFolder using its local modify time. On success the record stores the UTC time,
     * the size and default state, so the next scan compares against it.
     */
    public int upload(FileInfoRecord record){
        if (DEBUG) Log.d(TAG, "upload "+record.filePath);
        if (replaceCloudPathWithLocalPath(record.filePath) == null) {
            record.doState = "no_upload";
            db.update(record);
            return 0;
        }
        if (record.fileType == 1){		//file
            File f = new File(replaceCloudPathWithLocalPath(record.filePath));
            if (f.exists()){
                String localfolderpath = PathUtil.GetParentPath(record.filePath);
                FuncResult<Long> result = ApplicationBase.getInstance().apiUtil.UploadFile(localfolderpath, f, 0, true, syncTask.DBID, this);
                if (result.Result){
                    record.fileModifyTime = StringUtil.LocalDateToUTC(new Date(f.lastModified()));
                    record.fileSize = f.length();
                    record.doState = "default";
                    record.localCompared = 0L;
                    db.update(record);
                }
                else{
                    record.doState = "no_upload";
                    db.update(record);
                }
            }
            else{
                db.delete(record.DBID);
            }
        }
        else{
            File f = new File(replaceCloudPathWithLocalPath(record.filePath));
            if (f.exists()){
                Date modifyTime = new Date(f.lastModified());
                FuncResult<Long> result = ApplicationBase.getInstance().apiUtil.NewEditFolder(record.filePath, "", modifyTime);
                if (result.Result){
                    record.fileModifyTime = StringUtil.LocalDateToUTC(modifyTime);
                    record.fileSize = 0L;
                    record.doState = "default";
                    record.localCompared = 0L;
                    db.update(record);
                }
                else{
                    record.doState = "no_upload";
                    db.update(record);
                }
            }
            else{
                db.delete(record.DBID);
            }
        }
        return 0;
    }

    /**
     * Marks the record no_download when the path cannot be mapped, and then requires the item to
     * appear in its cloud parent's listing. A file that is not found leaves the record unchanged.
     * Output goes to the local path plus ".part", and the final path is also passed to
     * DownloadFile.
     */
    public int download(FileInfoRecord record){
        if (DEBUG) Log.d(TAG, "download "+record.filePath);
        if (replaceCloudPathWithLocalPath(record.filePath) == null) {
            record.doState = "no_download";
            db.update(record);
            return 0;
        }
        if (record.fileType == 1){		//file
            if (isInCloudFolder(getNameByCloudPath(record.filePath), record.filePath))
            {//check file exist in cloud folder
                //call download api
                File f = new File(replaceCloudPathWithLocalPath(record.filePath) + ".part");
                Date modifyTime = StringUtil.UTCToLocalDate(record.fileModifyTime);
                try {
                    OutputStream os = StorageUtil.getOutputStream(f, ApplicationBase.getInstance().getApplicationContext());

                    try {
                        query = ("filePath=" + URLEncoder.encode(record.filePath, "utf-8"));
                        query += "&size=" + record.fileSize;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    downloadFileResult = ApplicationBase.getInstance().apiUtil.DownloadFile(0, 0, query, os, syncTask.DBID, this, replaceCloudPathWithLocalPath(record.filePath));
                    if (downloadFileResult.Result){
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Truncates to whole seconds, so 1234567 ms becomes 1234000. The time is
                        // set on f, the .part file.
                        f.setLastModified(modifyTime.getTime()/1000*1000);
                        os.close();
                        record.doState = "default";
                        record.localCompared = 0L;
                        db.update(record);
                    }
                    else
                    {
                        // On failure the partial .part file is removed and the record is marked
                        // no_download for a retry on the next scan.
                        os.close();
                        StorageUtil.deleteFile(f, ApplicationBase.getInstance().getApplicationContext());
                        //Do some error handle and then upate db record
                        record.doState = "no_download";
                        db.update(record);
                    }
                }catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e){}
            }
        }
        else if (record.fileType == 0) {
            // A folder is created locally only if the cloud still lists it. Otherwise it is marked
            // no_download.
            if (isInCloudFolder(getNameByCloudPath(record.filePath), record.filePath))
            {
                File f = new File(replaceCloudPathWithLocalPath(record.filePath));
                if (!f.exists())
                {
                    StorageUtil.mkdir(f, ApplicationBase.getInstance().getApplicationContext());
                }
                record.doState = "default";
                record.localCompared = 0L;
                db.update(record);
            }
            else{
                record.doState = "no_download";
                db.update(record);
            }
        }

        return 0;
    }

    /**
     * Unlike the deletecloud branch in DoAction, this removes the database record whatever Delete
     * returns.
     */
    public int deletecloud(FileInfoRecord record){
        String[] filePathList = new String[1];
        filePathList[0] = record.filePath;
        if (DEBUG) Log.d(TAG, "delete "+filePathList[0]);
        if (record.fileType == 1){
            ApplicationBase.getInstance().apiUtil.Delete(null, filePathList, null);
        }
        else{
            ApplicationBase.getInstance().apiUtil.Delete(filePathList, null, null);
        }
        db.delete(record.DBID);

        return 0;
    }

    /**
     * Same steps as DoAction's deletelocal branch: delete the mapped local item when a path
     * exists, then always drop the record.
     */
    public int deletelocal(FileInfoRecord record){
        String localTarget = replaceCloudPathWithLocalPath(record.filePath);
        if (localTarget != null) {
            File todel = new File(localTarget);
            if (DEBUG) Log.d(TAG, "delete "+todel.getAbsolutePath());
            DeleteRecursive(todel);
        }
        db.delete(record.DBID);
        return 0;
    }

    /**
     * Builds the toast with empty text and sets the message afterwards. It is shown centered and
     * for the long duration, using mContext.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.setText(message);
        toast.show();
    }
}
