/*
 * Keeps a database-backed list of file transfers between the device and cloud storage, and runs
 * them one at a time on a background thread. AddTransfer writes single files straight to the task
 * table. Folders are walked recursively, and each file found inside becomes its own task.
 * StartTransfers loads the unfinished rows into an in-memory ConcurrentLinkedQueue and starts one
 * worker thread. That thread polls the queue, uploads or downloads each task, and records
 * successes in a finished-task table. Progress reaches the registered list screen and notification
 * callback through UIHandler messages with what 100 that carry the task id. The worker and callers
 * share runningTaskID, the cancelled flag and the per-transfer result flags.
 */
package dhq.common.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import dhq.common.api.APIFileDetail;
import dhq.common.api.APILockUnLockFile;
import dhq.common.data.FMSettings;
import dhq.common.data.FuncResult;
import dhq.common.data.LockFileInfo;
import dhq.common.data.LockedFilesDBCache;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.ProgressInfo;
import dhq.common.data.TransFinishedTaskDBOperate;
import dhq.common.data.TransFinishedTaskData;
import dhq.common.data.TransferData;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TransferTaskManager implements ITransferTaskManagerProgressHandler {
    private final String TAG = "TransferTaskManager";
    private final Context mContext;
    /**
     * Static, so the list screen registered through setSetCurrentTransferTask is shared by every
     * instance; most uses null-check it because no screen may be registered.
     */
    private static TransferTaskListInterface mTransferTaskListUI;//current activity
    /**
     * Bound to a customer id when built; several methods rebuild it with the current id from
     * ApplicationBase, and others create it lazily when it is null.
     */
    private TransferTaskDBOperate transferFileDBOperate;
    private TransFinishedTaskDBOperate transFinishedTaskDBOperate;
    private final UIHandler mUIHandler;
    /**
     * Static handler supplied from outside; DownloadOneFile posts message 234 to it when the
     * download reports status 10002.
     */
    public static Handler handlerByFFListUI;
    /**
     * startTransferTaskInWaitingQueue checks isAlive on this reference so that at most one worker
     * thread drains the queue.
     */
    public Thread threadStartTransfer = null;//待传文件队列线程
    /**
     * Written by UploadOneFile and read right after by uploadTransferTask; the two flags carry
     * each transfer's outcome between methods through fields rather than return values.
     */
    private Boolean isUploadSuccessful = false;//传完上传
    private Boolean isDownloadError = false;//传完下载
    /**
     * Raised by pausedAll and pauseTransferTask and read through IfCancelled; the worker loop
     * resets it after every task.
     */
    private boolean cancelled = false;
    /**
     * -100 means no task is running; the worker sets it from each polled task, and the loaders and
     * the pause/delete methods compare against it.
     */
    private long runningTaskID = -100L;
    /**
     * Concurrent because StartTransfers fills it on the calling thread while the worker thread
     * polls it; clear_transferTaskNeedStart may swap in a new instance.
     */
    private Queue<TransferTaskData> waitingQueueContainer = new ConcurrentLinkedQueue<>();//待传文件队列等待
    /**
     * Only its task id and customer id are ever set; it is reused as the argument for the list
     * screen's clearList.
     */
    private final TransferTaskData currentTransferTaskData = new TransferTaskData();//正在传的文件

    /**
     * When true, addFolderTypeTransfer returns before expanding any folder.
     */
    private boolean loggedOff = false;
    /**
     * Refreshed by StartTransfers and again before each task, so a permission revoked mid-queue
     * stops the worker loop.
     */
    boolean canUseLocalStorage = false;
    /**
     * UIHandler uses Handler's no-argument constructor, so it binds to the Looper of the thread
     * running this constructor, and that thread must have one.
     */
    public TransferTaskManager(Context context) {
        super();
        mContext = context;
        mUIHandler = new UIHandler(context,null);

        transferFileDBOperate = new TransferTaskDBOperate(context, ApplicationBase.getInstance().GetCustomID());
        transFinishedTaskDBOperate = new TransFinishedTaskDBOperate(context, ApplicationBase.getInstance().GetCustomID());
    }

    public static void setSetCurrentTransferTask(TransferTaskListInterface activityInstance) {
        mTransferTaskListUI = activityInstance;
    }

    /**
     * Switches both DB helpers to another user; tasks already in the in-memory queue are left as
     * they are.
     */
    public void setCustomID(long userid) {
        if (transferFileDBOperate != null){
            transferFileDBOperate.setCurrentUserID(userid);
        }
        if (transFinishedTaskDBOperate != null){
            transFinishedTaskDBOperate.setCurrentUserID(userid);
        }
    }

    /**
     * True when the DB helper returns at least one unfinished record outside the paused set; a
     * null cursor or zero rows gives false.
     */
    public synchronized boolean ifContainsUnFinishedTasksWithoutPaused() {
        if (transferFileDBOperate == null){
            transferFileDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
        }
        Cursor unfinishedTask = transferFileDBOperate.loadUncompletedRecordWithoutPaused();
        if (unfinishedTask != null && unfinishedTask.getCount() > 0){
            return true;
        }
        return false;
    }
    //添加传送文件数据至数据库
    public boolean addCheckOrTrans = false;
    /**
     * Only persists tasks; nothing runs until StartTransfers loads them. ObjType 1 is a single
     * file, and the recursive walkers set 1 for files and 0 for folders. Any other type is
     * expanded by addFolderTypeTransfer, which calls back into this method on the same thread. The
     * synchronized lock is reentrant, so that works, but the whole folder walk holds the lock.
     */
    public synchronized void AddTransfer(TransferData transferData) {
        addCheckOrTrans = true;
        if (transferData.SourceObjItem.ObjType == 1) {
            if (transferFileDBOperate == null){
                transferFileDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
            }
            long taskID = 0L;
            TransferTaskData transferTaskData = new TransferTaskData();
            transferTaskData.setCustomerID(ApplicationBase.getInstance().GetCustomID());
            transferTaskData.setFilePath(transferData.SourceObjItem.ObjPath);//来源文件路径：上传-本地文件夹路径，下载-云端文件路径
            transferTaskData.setDestFolderPath(transferData.DestObjItem.ObjPath);//目标文件夹路径：上传-云端文件夹路径，下载-本地文件夹路径
            transferTaskData.setProgress(0);
            transferTaskData.setState(2);
            // The prefix test ignores case. A 1000-byte file bound for the encrypted folder is
            // recorded as 1128 bytes, and that size later drives progress and time-left figures.
            if (transferData.DestObjItem.ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase())) {
                transferTaskData.setFileSize(transferData.SourceObjItem.ObjSize + 128);//如果传输到加密文件夹需加128
            } else {
                transferTaskData.setFileSize(transferData.SourceObjItem.ObjSize);
            }
            transferTaskData.setTransferredSize(0);
            transferTaskData.setShouldDeleteSource(transferData.isShoulDelete());

            // getRootFolder must not return null here; an empty root folder leaves the task's root
            // folder unset.
            if (!transferData.getRootFolder().equalsIgnoreCase("")){
                transferTaskData.setRootFolder(transferData.getRootFolder());
            }
            //这个地方一定不能写SourcePath，因为DownLoad和UpLoad的时候，SourcePath是不同的
            if (transferData.Direction.equals(TransferData.TransferDirection.Upload)) {
                transferTaskData.setTransferDirection(1);//1:Upload, 2:Download
            }else {
                transferTaskData.setTransferDirection(2);//1:Upload, 2:Download
            }

            // add returns the new row id, or -100 for a duplicate, in which case nothing else is
            // written. Otherwise the id is put back into the object and the row is updated so it
            // carries its own task id.
            taskID = transferFileDBOperate.add(transferTaskData);
            if (taskID == -100L) {//数据库文件里已有此添加文件
                return;
            }
            transferTaskData.setTaskID(taskID);
            transferFileDBOperate.update(transferTaskData);

        } else {
            addFolderTypeTransfer(transferData);
        }

    }

    /**
     * 传送文件夹
     */
    private void addFolderTypeTransfer(TransferData transferData){
        // Starts the service named by package plus ".WlanLockService" for the duration of the
        // walk, and stops it at the end.
        mContext.startService(GetDestActiIntent("WlanLockService"));
//      启动WlanLock Service
        if (transferData != null) {
            Log.d("Trans", "running " + transferData.SourceObjItem.ObjPath + "   " + transferData.DestObjItem.ObjPath);
            if (loggedOff) {
                return;
            }
            SetCancelled(false);
            // Downloads build the local target folder with "/". A destination of /sdcard/Download
            // and a source named Photos give /sdcard/Download/Photos, created first if it is
            // missing.
            if (transferData.Direction == TransferData.TransferDirection.Download) {//下载
                if (transferData.SourceObjItem.ObjType != 1) {
                    String newDir = transferData.DestObjItem.ObjPath + "/" + transferData.SourceObjItem.ObjName;
                    File subDir = new File(newDir);
                    if (!subDir.exists()) {
                        StorageUtil.mkdir(subDir, ApplicationBase.getInstance().getApplicationContext());
                    }
                    RecursivelyDownloadFolder(transferData.SourceObjItem, transferData.SourceObjItem.ObjPath, transferData.DestObjItem, newDir, transferData.TransID() + "", mUIHandler, transferData.isShoulDelete(), transferData.getRootFolder());
                }
                isDownloadError = false;
            } else {//上传
                if (transferData.SourceObjItem.ObjType != 1) {
                    // Cloud paths use backslashes, and one is added only when the destination
                    // lacks a trailing one. \My Documents plus Photos gives \My Documents\Photos,
                    // and \ plus Photos gives \Photos.
                    String newDir = transferData.DestObjItem.ObjPath + (transferData.DestObjItem.ObjPath.endsWith("\\") ? "" : "\\") + transferData.SourceObjItem.ObjName;
                    RecursivelyUploadFolder(transferData.SourceObjItem, transferData.SourceObjItem.ObjPath, transferData.DestObjItem, newDir, transferData.TransID() + "", mUIHandler, transferData.isShoulDelete(), transferData.getRootFolder());
                }
            }
        }
        SetCancelled(false);
        // When nothing is queued in memory, the list screen's global progress is cleared.
        if (waitingQueueContainer.isEmpty()) {
            if (mTransferTaskListUI != null) {
                mTransferTaskListUI.clearGlobalProgress();
            }
        }
        // Waits 100 ms before stopping the lock service; an interrupt is only printed.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mContext.stopService(GetDestActiIntent("WlanLockService"));
//      退出TranferTaskManager挂掉WlanLock Service

    }

    //在云端创建文件夹，并把本地文件夹内的文件逐个加入传送任务，子文件夹递归处理
    private void RecursivelyUploadFolder(ObjItem folderToUpload, String folderPath, ObjItem cloudFileOfFolderToUpload, String localUploadDir,
                                         String taskId, Handler mUIHandler, boolean shouldDelete, String rootFolder) {
        File folder = new File(folderPath);

        boolean isExist = ApplicationBase.getInstance().apiUtil.NewEditFolder(localUploadDir,"").Result;
        if (!isExist) {
            return;
        }
        File[] dirFiles = folder.listFiles();
        if (dirFiles == null || dirFiles.length == 0) return;
        for (File f : dirFiles) {
            TransferData transferDataOfChild = new TransferData();
            transferDataOfChild.CallbackHandler = mUIHandler;
            transferDataOfChild.Direction = TransferData.TransferDirection.Upload;
            if (f.isFile()) {
                //待上传目录
                ObjItem cloudFileOfDestination = new ObjItem();
                cloudFileOfDestination.CreateTime = cloudFileOfFolderToUpload.CreateTime;
                cloudFileOfDestination.CreatorID = cloudFileOfFolderToUpload.ObjID;
                cloudFileOfDestination.DataSource = cloudFileOfFolderToUpload.DataSource;
                cloudFileOfDestination.Modify = cloudFileOfFolderToUpload.Modify;
                cloudFileOfDestination.ModifyTime = cloudFileOfFolderToUpload.ModifyTime;
                cloudFileOfDestination.ObjID = cloudFileOfFolderToUpload.ObjID;
                cloudFileOfDestination.ObjName = cloudFileOfFolderToUpload.ObjName;
                cloudFileOfDestination.ObjPath = localUploadDir;
                cloudFileOfDestination.ObjSize = cloudFileOfFolderToUpload.ObjSize;
                cloudFileOfDestination.ObjType = cloudFileOfFolderToUpload.ObjType;
                cloudFileOfDestination.Permission = cloudFileOfFolderToUpload.Permission;
                cloudFileOfDestination.RefreshTime = cloudFileOfFolderToUpload.RefreshTime;
                cloudFileOfDestination.ShareID = cloudFileOfFolderToUpload.ShareID;
                cloudFileOfDestination.SubFilesCount = cloudFileOfFolderToUpload.SubFilesCount;
                cloudFileOfDestination.SubFoldersCount = cloudFileOfFolderToUpload.SubFoldersCount;

                //待上传文件
                ObjItem cloudFileToUpload = new ObjItem();
                cloudFileToUpload.CreateTime = new Date(f.lastModified());
                cloudFileToUpload.CreatorID = folderToUpload.CreatorID;
                cloudFileToUpload.DataSource = folderToUpload.DataSource;
                cloudFileToUpload.Modify = f.lastModified() + "";
                cloudFileToUpload.ObjName = f.getName();
                cloudFileToUpload.ObjPath = f.getPath();
                cloudFileToUpload.ObjSize = f.length();
                cloudFileToUpload.ObjType = 1;
                cloudFileToUpload.Permission = folderToUpload.Permission;
                cloudFileToUpload.ShareID = folderToUpload.ShareID;
                cloudFileToUpload.SubFilesCount = 0;
                cloudFileToUpload.SubFoldersCount = 0;

                transferDataOfChild.SourceObjItem = cloudFileToUpload;
                transferDataOfChild.DestObjItem = cloudFileOfDestination;
                transferDataOfChild.setShoulDelete(shouldDelete);
                // A non-empty root folder is passed to every file task, so that completion can
                // later check whether anything under that root remains.
                if (!rootFolder.equalsIgnoreCase("")){
                    transferDataOfChild.setRootFolder(rootFolder);
                }
                AddTransfer(transferDataOfChild);
            } else {
                //待上传目录
                ObjItem cloudFileOfDestination = new ObjItem();
                cloudFileOfDestination.CreateTime = cloudFileOfFolderToUpload.CreateTime;
                cloudFileOfDestination.CreatorID = cloudFileOfFolderToUpload.ObjID;
                cloudFileOfDestination.DataSource = cloudFileOfFolderToUpload.DataSource;
                cloudFileOfDestination.Modify = cloudFileOfFolderToUpload.Modify;
                cloudFileOfDestination.ModifyTime = cloudFileOfFolderToUpload.ModifyTime;
                cloudFileOfDestination.ObjID = cloudFileOfFolderToUpload.ObjID;
                cloudFileOfDestination.ObjName = cloudFileOfFolderToUpload.ObjName;
                cloudFileOfDestination.ObjPath = localUploadDir;
                cloudFileOfDestination.ObjSize = cloudFileOfFolderToUpload.ObjSize;
                cloudFileOfDestination.ObjType = cloudFileOfFolderToUpload.ObjType;
                cloudFileOfDestination.Permission = cloudFileOfFolderToUpload.Permission;
                cloudFileOfDestination.RefreshTime = cloudFileOfFolderToUpload.RefreshTime;
                cloudFileOfDestination.ShareID = cloudFileOfFolderToUpload.ShareID;
                cloudFileOfDestination.SubFilesCount = cloudFileOfFolderToUpload.SubFilesCount;
                cloudFileOfDestination.SubFoldersCount = cloudFileOfFolderToUpload.SubFoldersCount;

                transferDataOfChild.DestObjItem = cloudFileOfDestination;

                //待上传文件夹
                ObjItem cloudFileToUpload = new ObjItem();
                cloudFileToUpload.CreateTime = new Date(f.lastModified());
                cloudFileToUpload.CreatorID = folderToUpload.CreatorID;
                cloudFileToUpload.DataSource = folderToUpload.DataSource;
                cloudFileToUpload.Modify = f.lastModified() + "";
                cloudFileToUpload.ObjName = f.getName();
                cloudFileToUpload.ObjPath = f.getPath();
                cloudFileToUpload.ObjSize = f.length();
                cloudFileToUpload.ObjType = 0;
                cloudFileToUpload.Permission = folderToUpload.Permission;
                cloudFileToUpload.ShareID = folderToUpload.ShareID;

                transferDataOfChild.SourceObjItem = cloudFileToUpload;
                transferDataOfChild.setShoulDelete(shouldDelete);

                // Joined the same way as the top level: \Photos plus Trip gives \Photos\Trip,
                // which becomes the next level's cloud folder.
                String newDir = cloudFileOfDestination.ObjPath + (cloudFileOfDestination.ObjPath.endsWith("\\") ? "" : "\\") + cloudFileToUpload.ObjName;
                RecursivelyUploadFolder(cloudFileToUpload, cloudFileToUpload.ObjPath, cloudFileOfDestination, newDir, taskId, mUIHandler, shouldDelete, rootFolder);
            }
        }
    }

    //在本地创建文件夹，并把云端文件夹内的文件逐个加入传送任务，子文件夹递归处理
    private void RecursivelyDownloadFolder(ObjItem cloudFile, String cloudFilePath, ObjItem localPathUploadDir, String folderPath, String taskId, Handler mUIHandler, boolean shouldDelete, String rootFolder) {

        File localFile = new File(folderPath);
        if (!localFile.exists()) {
            localFile.mkdirs();
        }

        FuncResult cloudFileInfo = ApplicationBase.getInstance().apiUtil.GetFileFolderList2(0L, 0L, cloudFilePath, false);
        if (!cloudFileInfo.Result){
            return;
        }
        if (cloudFileInfo.Result && ((List<ObjItem>) cloudFileInfo.ObjValue).size() == 0){
            return;
        }
        //获取子目录下所有文件
        for (int i = 0; i < ((List<ObjItem>) cloudFileInfo.ObjValue).size(); i++) {
            ObjItem cloudFileItem = ((List<ObjItem>) cloudFileInfo.ObjValue).get(i);
            TransferData cloudFileTransferData = new TransferData();
            cloudFileTransferData.CallbackHandler = mUIHandler;
            cloudFileTransferData.Direction = TransferData.TransferDirection.Download;
            if (cloudFileItem.ObjType == 1) {
                //本地目标目录
                ObjItem destinationLocalPathFolderItem = new ObjItem();
                destinationLocalPathFolderItem.CreateTime = localPathUploadDir.CreateTime;
                destinationLocalPathFolderItem.CreatorID = localPathUploadDir.ObjID;
                destinationLocalPathFolderItem.DataSource = localPathUploadDir.DataSource;
                destinationLocalPathFolderItem.Modify = localPathUploadDir.Modify;
                destinationLocalPathFolderItem.ModifyTime = localPathUploadDir.ModifyTime;
                destinationLocalPathFolderItem.ObjID = localPathUploadDir.ObjID;
                destinationLocalPathFolderItem.ObjName = localPathUploadDir.ObjName;
                destinationLocalPathFolderItem.ObjPath = folderPath;
                destinationLocalPathFolderItem.ObjSize = localPathUploadDir.ObjSize;
                destinationLocalPathFolderItem.ObjType = localPathUploadDir.ObjType;
                destinationLocalPathFolderItem.Permission = localPathUploadDir.Permission;
                destinationLocalPathFolderItem.RefreshTime = localPathUploadDir.RefreshTime;
                destinationLocalPathFolderItem.ShareID = localPathUploadDir.ShareID;
                destinationLocalPathFolderItem.SubFilesCount = localPathUploadDir.SubFilesCount;
                destinationLocalPathFolderItem.SubFoldersCount = localPathUploadDir.SubFoldersCount;

                cloudFileTransferData.DestObjItem = destinationLocalPathFolderItem;

                //待下载文件
                ObjItem cloudFileItemToDownload = new ObjItem();
                cloudFileItemToDownload.CreateTime = cloudFileItem.CreateTime;
                cloudFileItemToDownload.CreatorID = cloudFile.CreatorID;
                cloudFileItemToDownload.DataSource = cloudFile.DataSource;
                cloudFileItemToDownload.Modify = cloudFileItem.Modify;
                cloudFileItemToDownload.ObjName = cloudFileItem.ObjName;
                cloudFileItemToDownload.ObjPath = cloudFileItem.ObjPath;
                cloudFileItemToDownload.ObjSize = cloudFileItem.ObjSize;
                cloudFileItemToDownload.ObjType = 1;
                cloudFileItemToDownload.Permission = cloudFile.Permission;
                cloudFileItemToDownload.ShareID = cloudFile.ShareID;
                cloudFileItemToDownload.SubFilesCount = 0;
                cloudFileItemToDownload.SubFoldersCount = 0;
                cloudFileTransferData.SourceObjItem = cloudFileItemToDownload;
                cloudFileTransferData.setShoulDelete(shouldDelete);
                if (!rootFolder.equalsIgnoreCase("")){
                    cloudFileTransferData.setRootFolder(rootFolder);
                }
                AddTransfer(cloudFileTransferData);
            } else {
                //本地目标目录
                ObjItem destinationLocalPathFolderItem = new ObjItem();
                destinationLocalPathFolderItem.CreateTime = localPathUploadDir.CreateTime;
                destinationLocalPathFolderItem.CreatorID = localPathUploadDir.ObjID;
                destinationLocalPathFolderItem.DataSource = localPathUploadDir.DataSource;
                destinationLocalPathFolderItem.Modify = localPathUploadDir.Modify;
                destinationLocalPathFolderItem.ModifyTime = localPathUploadDir.ModifyTime;
                destinationLocalPathFolderItem.ObjID = localPathUploadDir.ObjID;
                destinationLocalPathFolderItem.ObjName = localPathUploadDir.ObjName;
                destinationLocalPathFolderItem.ObjPath = folderPath;
                destinationLocalPathFolderItem.ObjSize = localPathUploadDir.ObjSize;
                destinationLocalPathFolderItem.ObjType = localPathUploadDir.ObjType;
                destinationLocalPathFolderItem.Permission = localPathUploadDir.Permission;
                destinationLocalPathFolderItem.RefreshTime = localPathUploadDir.RefreshTime;
                destinationLocalPathFolderItem.ShareID = localPathUploadDir.ShareID;
                destinationLocalPathFolderItem.SubFilesCount = localPathUploadDir.SubFilesCount;
                destinationLocalPathFolderItem.SubFoldersCount = localPathUploadDir.SubFoldersCount;

                cloudFileTransferData.DestObjItem = destinationLocalPathFolderItem;

                //待下载文件夹
                ObjItem transferDataObjItemToDownload = new ObjItem();
                transferDataObjItemToDownload.CreateTime = cloudFileItem.CreateTime;
                transferDataObjItemToDownload.CreatorID = cloudFile.CreatorID;
                transferDataObjItemToDownload.DataSource = cloudFile.DataSource;
                transferDataObjItemToDownload.Modify = cloudFileItem.Modify;
                transferDataObjItemToDownload.ObjName = cloudFileItem.ObjName;
                transferDataObjItemToDownload.ObjPath = cloudFileItem.ObjPath;
                transferDataObjItemToDownload.ObjSize = cloudFileItem.ObjSize;
                transferDataObjItemToDownload.ObjType = 0;
                transferDataObjItemToDownload.Permission = cloudFile.Permission;
                transferDataObjItemToDownload.ShareID = cloudFile.ShareID;
                cloudFileTransferData.setShoulDelete(shouldDelete);
                cloudFileTransferData.SourceObjItem = transferDataObjItemToDownload;
                // A "/" is added only when missing: /sdcard/Download/Photos plus Trip gives
                // /sdcard/Download/Photos/Trip.
                String newPathForLocalFile = destinationLocalPathFolderItem.ObjPath + (destinationLocalPathFolderItem.ObjPath.endsWith("/") ? "" : "/") + transferDataObjItemToDownload.ObjName;
                RecursivelyDownloadFolder(transferDataObjItemToDownload, transferDataObjItemToDownload.ObjPath, destinationLocalPathFolderItem, newPathForLocalFile, taskId, mUIHandler, shouldDelete, rootFolder);
            }

        }

    }
    /**
     * Its constructor ignores both arguments. Only what 100 is handled, and the ProgressID string
     * names the task whose row is reloaded.
     */
    private class UIHandler extends Handler {
        UIHandler(Context mContext,NotificationManager notifyManager) {

        }

        @Override
        public void handleMessage(Message msg) {
            // Each message reloads the task row through a freshly built DB helper, so the screen
            // and notification show database values rather than the in-memory copy.
            Bundle b = msg.getData();
            if (msg.what == 100) {
                try {
                    int progressID = StringUtil.StrToInt(b.getString("ProgressID"));
                    currentTransferTaskData.setTaskID(progressID);
                    currentTransferTaskData.setCustomerID(ApplicationBase.getInstance().GetCustomID());

                    transferFileDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
                    TransferTaskData transferTaskData = transferFileDBOperate.getTransferTaskWithTaskID(StringUtil.StrToLong(progressID));
                    if (mTransferTaskListUI != null && transferTaskData != null) {
                        mTransferTaskListUI.setCurTransferTask(transferTaskData);
                        mTransferTaskListUI.refreshProgress();
                    }
                    if (notifyCall != null && transferTaskData != null) {
                        // When the name contains "dhq_up", only the text after its first
                        // occurrence is shown. abc_dhq_upreport.pdf splits into abc_ and
                        // report.pdf, so the title shows report.pdf.
                        String fileName = FileUtil.getName(transferTaskData.getFilePath().replace("\\","/"));
                        if (fileName != null){
                            if (fileName.contains("dhq_up")){
                                fileName = fileName.split("dhq_up")[1];
                            }
                        }

                        String strTitle = "" + ((transferTaskData.getTransferDirection() == 1) ? "Uploading..." : "Downloading...") + fileName;
                        // This string is only logged. Its time left divides the total size of
                        // waiting and transferring tasks, while the notification below uses total
                        // minus transferred.
                        String strContent = getSpeed(transferTaskData) + ", Files left: " +
                                transferFileDBOperate.getSizeOfWaiting_TransferringTasksWithoutPaused() +
                                ", Time left:" +
                                getTimeLeftStr(transferFileDBOperate.getSumOfSizeOfWaiting_TransferingTasks());
                        XLog.logINFOToConsole(TAG, "trans Manager: " + strContent);

                        // Percent is truncated: 250 of 1000 bytes gives 25. A file size of 0, or
                        // the -100 error marker, leaves it at 0.
                        int per = 0;
                        if (transferTaskData.getFileSize() > 0){
                            per = (int)((double)(transferTaskData.getTransferredSize()) / (double)(transferTaskData.getFileSize()) * 100);
                        }
                        notifyCall.notifyNotification(strTitle,getSpeed(transferTaskData),
                                "Files left: " +
                                        transferFileDBOperate.getSizeOfWaiting_TransferringTasksWithoutPaused()
                                ,
                                "Time left: " +
                                        getTimeLeftStr(
                                                transferFileDBOperate.getSumOfSizeOfWaiting_TransferingTasks() -
                                                        transferFileDBOperate.getSumOfTransferedSizeOfWaiting_TransferingTasks())
                                , per);
                    }
                } catch (Exception ex) {
                    // Any exception is only printed, so one bad message cannot stop the Looper
                    // thread.
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Called at the start of StartTransfers and after each successful transfer, so finished rows
     * do not linger in the task table.
     */
    private void clearCompleteTasks(){
        TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
        transferTaskDBOperate.deleteCompletedTask();
    }
    //完善等待队列，按照数据库中未完成传送任务队列流程处理
    private void putSBRecordsIntoWaitingQueue() {//waitting of sb
        TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
        Cursor transferTaskNeedStartCursor = transferTaskDBOperate.loadUncompletedRecordWithSBType();
        while (!transferTaskNeedStartCursor.isAfterLast()) {
            TransferTaskData transferTaskData = transferTaskDBOperate.cursorToTransferTask(transferTaskNeedStartCursor);
            if(waitingQueueContainer!=null&&transferTaskData!=null) {
                if (ifInTheListOf(waitingQueueContainer, transferTaskData) == false&&transferTaskData.getTaskID() != runningTaskID) {
                    waitingQueueContainer.add(transferTaskData);
                    Log.d("TransferTaskManager", "transferTaskNeedStart add " + transferTaskData.getTaskID());
                }
            }
            transferTaskNeedStartCursor.moveToNext();
        }
        transferTaskNeedStartCursor.close();
    }

    /**
     * Same pattern for rows the DB helper returns as waiting.
     */
    private void putWaitingRecordsIntoWaitingQueue() {//waitting of waitting
        TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
        Cursor transferTaskNeedStartCursor = transferTaskDBOperate.loadUncompletedRecordWithStateWaiting();
        while (!transferTaskNeedStartCursor.isAfterLast()) {
            TransferTaskData transferTaskData = transferTaskDBOperate.cursorToTransferTask(transferTaskNeedStartCursor);
            if(waitingQueueContainer!=null&&transferTaskData!=null) {
                if (ifInTheListOf(waitingQueueContainer, transferTaskData) == false&&transferTaskData.getTaskID() != runningTaskID) {
                    waitingQueueContainer.add(transferTaskData);
                    Log.d("TransferTaskManager", "transferTaskNeedStart add " + transferTaskData.getTaskID());
                }
            }
            transferTaskNeedStartCursor.moveToNext();
        }
        transferTaskNeedStartCursor.close();
    }

    //完善等待队列，按照数据库中未完成传送任务队列流程处理
    private void putTransferringRecordsIntoTheWaitingQueue() {//waitting of transfering
        TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
        Cursor transferTaskNeedStartCursor = transferTaskDBOperate.loadUncompletedRecordWithStateTransfering();
        transferTaskNeedStartCursor.moveToFirst();
        while (!transferTaskNeedStartCursor.isAfterLast()) {
            TransferTaskData transferTaskData = transferTaskDBOperate.cursorToTransferTask(transferTaskNeedStartCursor);
            updateTransferTaskWithAState(transferTaskData, 2);
            if(waitingQueueContainer!=null&&transferTaskData!=null) {
                if (ifInTheListOf(waitingQueueContainer, transferTaskData) == false) {
                    waitingQueueContainer.add(transferTaskData);
                    Log.d("TransferTaskManager", "transferTaskNeedStart add " + transferTaskData.getTaskID());
                }
            }
            transferTaskNeedStartCursor.moveToNext();
        }
        transferTaskNeedStartCursor.close();
    }

    /**
     * Returns at once; the transfers themselves run on the worker thread. The three loaders run in
     * this order, and the queue is FIFO. SB records are therefore served first, then waiting ones,
     * then interrupted ones.
     */
    public void StartTransfers() {
        //1.检查是否有本地存储权限
        canUseLocalStorage = PermissionUtil.checkStoragePermission(ApplicationBase.getInstance().getBaseContext());
        if (!canUseLocalStorage){
            addCheckOrTrans = false;
            return;
        }
        //2.清空DB文件中状态为完成状态的数据
        clearCompleteTasks();
        //3.完善等待队列，按照数据库中未完成传送任务队列流程处理
        putSBRecordsIntoWaitingQueue();//toubiao
        putWaitingRecordsIntoWaitingQueue();//list
        putTransferringRecordsIntoTheWaitingQueue();
        //4.启动传送迭代
        startTransferTaskInWaitingQueue();
        addCheckOrTrans = false;

    }

    /**
     * On Android 8 and later the service is started with startForegroundService, and the platform
     * then expects it to call startForeground within a few seconds. Older versions use
     * startService and set an action on the intent. No service is started if PackageUtil reports
     * one running for the given name.
     */
    private void startTransferServiceInWaitingQueue(){
        boolean flag = PackageUtil.serviceIsRunningOfAppSelf("Commonparams.transferServicePath");
        if(flag == true){
            return;
        }else {
            Intent transService = GetDestActiIntent("TransferService");
            transService.setPackage(PackageUtil.GetThisPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.getApplicationContext().startForegroundService(transService);
            } else {
                transService.setAction("android.intent.action.RESPOND_VIA_MESSAGE");
                mContext.getApplicationContext().startService(transService);
            }

        }
    }

    //在后台线程中依次处理等待队列中的传送任务
    private final Object lock = new Object();
    /**
     * When a worker is alive, nothing new is started. Records queued while it is still polling are
     * taken by the same loop, because it keeps polling until the queue is empty.
     */
    private void startTransferTaskInWaitingQueue() {
        synchronized (lock) {
            if (threadStartTransfer != null && threadStartTransfer.isAlive()) {
                return;
            }
            threadStartTransfer = new Thread() {//异步新线程
                public void run() {
                    Log.d("TransferTaskManager", runningTaskID + "  thread is started");
                    SetCancelled(false);
                    // On an empty queue the worker only clears progress and starts a cleanup
                    // thread, then ends without running any task.
                    if (waitingQueueContainer.isEmpty()) {//当队列为空 结束传送
                        if (mTransferTaskListUI != null) {
                            mTransferTaskListUI.clearGlobalProgress();
                        }

                        //清理上传缓存目录中过期的文件
                        new Thread(new Runnable() {
                            public void run() {
                                // Deletes regular files in the upload cache folder last modified
                                // five or more minutes ago; subfolders are left alone, and a
                                // failure on one file is logged and the scan goes on.
                                String strLocalPartPath = PathUtil.GetTempFileFolder("fm_up_cache");
                                File partFiles = new File(strLocalPartPath);
                                if(partFiles.exists()){
                                    File[] partFilesArr = partFiles.listFiles();
                                    if(partFilesArr == null){
                                        return;
                                    }
                                    for (File currentFiles : partFilesArr){
                                        try {
                                            if (!currentFiles.isDirectory()) {
                                                if (System.currentTimeMillis() - currentFiles.lastModified() >= 5 * 60 * 1000) {//5分钟的过期时间
                                                    FileUtil.delete(currentFiles);
                                                }
                                            }
                                        } catch (SecurityException ex) {
                                            Log.e("TransferTaskManager", "安全异常: " + currentFiles.getAbsolutePath(), ex);
                                        } catch (Exception ex) {
                                            Log.e("TransferTaskManager", "处理文件异常: " + currentFiles.getAbsolutePath(), ex);
                                        }
                                    }
                                }
                            }
                        }).start();

                        return;
                    } else {//队列不为空 继续处理传送文件
                        SetCancelled(false);
                        TransferTaskData transferTaskData;
                        // poll runs before the cancel check. When the flag is already set, the
                        // polled task is removed from memory without running, though its database
                        // row remains.
                        while ((transferTaskData = waitingQueueContainer.poll()) != null // 弹出头部数据并判断是否为空
                                && IfCancelled() == false //是否取消传送
                        ) {
                            Log.e("get_detail", "------****onetask -----begin  @@@@");
                            // A permission lost mid-run breaks out of the loop; the polled task is
                            // not run and the shutdown steps below still execute.
                            canUseLocalStorage = PermissionUtil.checkStoragePermission(ApplicationBase.getInstance().getBaseContext());
                            if (!canUseLocalStorage){
                                break;
                            }
                            runningTaskID = transferTaskData.getTaskID();
                            if (mTransferTaskListUI != null) {
                                mTransferTaskListUI.enableOperation();
                            }
                            if(transferTaskData.getTransferDirection()==1)
                            {
                                Boolean isNewUpload;
                                // Tasks whose meetError ends in "overwrite" or "rename" skip the
                                // lock and change checks and upload directly.
                                if (transferTaskData.meetError == null || (!transferTaskData.meetError.endsWith("overwrite") && !transferTaskData.meetError.endsWith("rename")) ){

                                    // Destinations under My Encrypted Data skip the checks as
                                    // well.
                                    if (!transferTaskData.getDestFolderPath().contains("My Encrypted Data")){

                                        // The ":resetname:" marker is replaced with a backslash:
                                        // \Docs:resetname:a.txt becomes \Docs\a.txt. File details
                                        // are fetched only when the marker is present; otherwise
                                        // the result stays null and the checks are skipped.
                                        String destPath = transferTaskData.getDestFolderPath().replace(":resetname:","\\");

                                        FuncResult funcResultOfGetDetailAPIFile = null;
                                        if (transferTaskData.getDestFolderPath().contains(":resetname:")){
                                            String filePathInServer = destPath;
                                            APIFileDetail apiFileDetail = new APIFileDetail(filePathInServer);
                                            funcResultOfGetDetailAPIFile = apiFileDetail.StartRequest();
                                        }

                                        if (funcResultOfGetDetailAPIFile != null && funcResultOfGetDetailAPIFile.Result == true && funcResultOfGetDetailAPIFile.ObjValue != null){

                                            // Without a cached lock, a lock request is sent for
                                            // destPath, with the share flag set when the path
                                            // starts with two backslashes. On success, a
                                            // Description containing "is locked by" marks the
                                            // upload as not new. The cache is then refreshed: the
                                            // memory entry and DB row are removed, a new row is
                                            // inserted, and the result is stored in memory.
                                            LockFileInfo lockedFileInfo = ApplicationBase.getLockedFileByPath(destPath);
                                            if (lockedFileInfo == null){
                                                FuncResult funcResultOfLock = ApplicationBase.getInstance().apiUtil.FileLockProcess(destPath, APILockUnLockFile.LockAction.lock, APILockUnLockFile.LockType.W, APILockUnLockFile.LockScope.E, destPath.startsWith("\\\\"), "7");
                                                if (funcResultOfLock.Result){
                                                    LockedFilesDBCache lockedFilesDBCache = new LockedFilesDBCache(ApplicationBase.getInstance());
                                                    if (funcResultOfLock.Description != null && funcResultOfLock.Description.contains("is locked by")){
                                                        isNewUpload = false;//之前已经上传了文件
                                                    }else {
                                                        isNewUpload = true;//第一次上传文件
                                                    }
                                                    ApplicationBase.removeOneLockedFileByPath(destPath);

                                                    // The destination is split on
                                                    // FMSettings.uploadResetName into cloud folder [0]
                                                    // and file name [1]; a destination without that
                                                    // separator would not have two parts.
                                                    lockedFilesDBCache.DeleteCachedItemByFilepath(transferTaskData.getDestFolderPath().split(FMSettings.uploadResetName)[0], transferTaskData.getDestFolderPath().split(FMSettings.uploadResetName)[1], ApplicationBase.getInstance().GetCustomID() + "");
                                                    ObjItem lockFile = new ObjItem();
                                                    lockFile.ObjPath = transferTaskData.getDestFolderPath().split(FMSettings.uploadResetName)[0];
                                                    lockFile.ObjName = transferTaskData.getDestFolderPath().split(FMSettings.uploadResetName)[1];
                                                    lockedFileInfo = lockedFilesDBCache.InsertItemByObj(lockFile, isNewUpload);
                                                    ApplicationBase.addOneLockedFileByPath(destPath,lockedFileInfo);
                                                }
                                            }
                                            // A lock held by anyone other than the current
                                            // username or email marks the task LockedByOther. It
                                            // is saved and skipped. The notification appears only
                                            // while meetError is still empty, so later retries of
                                            // the same task stay silent.
                                            if (lockedFileInfo != null && !lockedFileInfo.LockedByWho.equalsIgnoreCase(ApplicationBase.getInstance().Customer.Username) && !lockedFileInfo.LockedByWho.equalsIgnoreCase(ApplicationBase.getInstance().Customer.EmailAddress)){//被别人锁了，进入错误流程处理
                                                if(TextUtils.isEmpty(transferTaskData.meetError)){
                                                    showMessage(TransferTaskData.TransferError.LockedByOther,lockedFileInfo.LockedByWho);
                                                }
                                                transferTaskData.taskMeetError(TransferTaskData.TransferError.LockedByOther,lockedFileInfo.LockedByWho);//被谁锁住用这个传进去
                                                if (transferFileDBOperate == null){
                                                    transferFileDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
                                                }
                                                transferFileDBOperate.update(transferTaskData);
                                                // continue skips the head-state update and the
                                                // cancel reset at the end of the loop body.
                                                continue;//直接进入下一条事件
                                            }else {
                                                //没有被锁住，就和最近更新时间对比，是否有更新
                                                ObjItemDBCache objItemDBCache = new ObjItemDBCache(mContext);
                                                String fileName = FileUtil.getName(transferTaskData.getFilePath().replace("\\", "/"));
                                                // The reference time defaults to now, converted by
                                                // LocalDateToUTC. A cached item replaces it with its
                                                // ModifyTime. A "dhq_up" name whose prefix contains
                                                // "_" uses the third underscore-separated field. For
                                                // x_y_5000dhq_upreport.pdf, that is 5000. The prefix
                                                // must then have at least three parts.
                                                long lastModified = StringUtil.LocalDateToUTC(new Date()).getTime();
                                                ObjItem objItem = objItemDBCache.GetSingleItemByPath(destPath);
                                                if (objItem != null) {
                                                    lastModified = objItem.ModifyTime.getTime();
                                                    if (fileName != null) {
                                                        if (fileName.contains("dhq_up")) {
                                                            String[] s = fileName.split("dhq_up");
                                                            if (s[0].contains("_")) {
                                                                String[] s1 = s[0].split("_");
                                                                lastModified = Long.parseLong(s1[2]);
                                                            }
                                                        }
                                                    }
                                                }
                                                Log.e("oPenTheFileByThirdPart","--- use " + lastModified);
                                                ObjItem objItemInServer = (ObjItem) funcResultOfGetDetailAPIFile.ObjValue;
                                                // A server copy newer than the reference time marks
                                                // the task ServerIsChanged and skips it, storing
                                                // "server-reference" milliseconds as the error
                                                // detail.
                                                if (objItemInServer.ModifyTime.getTime() > lastModified){//云端ModifyTime比本地记录的时间新，则更新错误状态并提示，跳过该条文件传送
                                                    if(TextUtils.isEmpty(transferTaskData.meetError)){
                                                        showMessage(TransferTaskData.TransferError.ServerIsChanged,objItemInServer.ModifyTime.getTime()+"");
                                                    }
                                                    transferTaskData.taskMeetError(TransferTaskData.TransferError.ServerIsChanged,objItemInServer.ModifyTime.getTime() + "-" + lastModified);
                                                    if (transferFileDBOperate == null){
                                                        transferFileDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
                                                    }
                                                    transferFileDBOperate.update(transferTaskData);
                                                    continue;//直接进入下一条事件
                                                }
                                            }

                                        }
                                    }


                                    uploadTransferTask(transferTaskData);

                                }else {
                                    uploadTransferTask(transferTaskData);
                                }
                            }else {
                                // Any direction other than 1 is treated as a download.
                                downloadTransferTask(transferTaskData);
                            }
                            //取当前待传队列的队头数据设置状态
                            if (waitingQueueContainer.peek() != null) {
                                ApplicationBase.getInstance().transTskManager.updateTransferTaskWithAState(waitingQueueContainer.peek(), 0);
                            }
                            // Cleared after each task, so a cancel raised while a task runs
                            // affects that task and the loop then moves on to the next one.
                            SetCancelled(false);
                        }
                        // Runs whenever the loop exits: the transfer service is closed,
                        // runningTaskID returns to -100, and progress is cleared.
                        ApplicationBase.getInstance().CloseTransService();

                        runningTaskID = -100L;
                        Log.e("get_detail", "------****quit while  @@@@");
                        if (mTransferTaskListUI != null) {
                            mTransferTaskListUI.clearGlobalProgress();
                        }
                    }
                }

            };
            threadStartTransfer.setName("startTransferTask");

            // A failure to start the thread is logged to file only, and the field still refers to
            // the unstarted thread.
            try{
                threadStartTransfer.start();
            }catch (Exception exception){
                XLog.logINFOToFile("startTransferTaskInWaitingQueue", exception.getMessage());
            }

        }
    }
    //判断数据库中是否已没有该根目录下的传送任务
    private boolean noRootPathItems(String rootPath){
        int count = 0;
        TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
        count = transferTaskDBOperate.getByRootPathNum(rootPath);
        return count == 0;
    }
    /**
     * The local target is the destination folder, a "/", and the name PathUtil takes from the
     * cloud path. The download resumes from the stored transferred size. When isDownloadError is
     * false, the task is recorded as finished, completed rows are cleared, and cloud cleanup runs.
     */
    private void downloadTransferTask(TransferTaskData transferTaskData) {
        String cloudFromFilePath = transferTaskData.getFilePath();//云端来源文件全路径
        String phoneToFilePath = transferTaskData.getDestFolderPath() + "/" + PathUtil.getNameByCloudPath(cloudFromFilePath);
        long downLoadedSize = transferTaskData.getTransferredSize();
        String taskID = "" + transferTaskData.getTaskID();
        Log.d("TransferTaskManager", "download started");
        DownloadOneFile(cloudFromFilePath, phoneToFilePath, downLoadedSize, taskID, mUIHandler);
        if (isDownloadError == false ){//传送成功 本地未遇错误
            if (transFinishedTaskDBOperate == null){
                transFinishedTaskDBOperate = new TransFinishedTaskDBOperate(mContext,ApplicationBase.getInstance().GetCustomID());
            }
            TransFinishedTaskData finishedTransferTaskData = new TransFinishedTaskData();
            finishedTransferTaskData.setCustomerID(ApplicationBase.getInstance().GetCustomID());
            finishedTransferTaskData.setFilePath(cloudFromFilePath);//来源文件路径：上传-本地文件夹路径，下载-云端文件路径
            finishedTransferTaskData.setDestFolderPath(transferTaskData.getDestFolderPath());//目标文件夹路径：上传-云端文件夹路径，下载-本地文件夹路径
            finishedTransferTaskData.setFileName(PathUtil.getNameByCloudPath(cloudFromFilePath));
            finishedTransferTaskData.setFileSize(transferTaskData.getFileSize());
            finishedTransferTaskData.setFinishedTime(System.currentTimeMillis());
            transFinishedTaskDBOperate.add(finishedTransferTaskData);
            clearCompleteTasks();

            // Once the last task under a root folder finishes, the cloud file and the whole root
            // folder are deleted even if shouldDeleteSource is false; otherwise only that flag
            // decides whether the cloud file is removed.
            if (transferTaskData.getRootFolder() != null && !"".equalsIgnoreCase(transferTaskData.getRootFolder()) && noRootPathItems(transferTaskData.getRootFolder())){
                ApplicationBase.getInstance().apiUtil.Delete(null, new String[]{cloudFromFilePath}, null);

                ApplicationBase.getInstance().apiUtil.Delete(new String[]{transferTaskData.getRootFolder()}, null, null);
            }else {
                if(transferTaskData.isShouldDeleteSource()){
                    ApplicationBase.getInstance().apiUtil.Delete(null, new String[]{cloudFromFilePath}, null);

                }
            }


            // Lets the list screen drop the finished task, identified only by its id in the shared
            // holder.
            if (mTransferTaskListUI != null) {
                currentTransferTaskData.setTaskID(transferTaskData.getTaskID());
                mTransferTaskListUI.clearList(currentTransferTaskData);
            }


        }
    }

    private void uploadTransferTask(TransferTaskData transferTaskData) {

        String phoneFromFilePath = transferTaskData.getFilePath();
        File phoneFromFile = new File(phoneFromFilePath);
        String cloudToFilePath = transferTaskData.getDestFolderPath();
        long uploadedSize = transferTaskData.getTransferredSize();
        String taskID = String.valueOf(transferTaskData.getTaskID());
        Log.d("TransferTaskManager", "upload started");
        long uploadFileID = UploadOneFile(cloudToFilePath, phoneFromFile, uploadedSize, taskID, mUIHandler);
        // isUploadSuccessful is reset by UploadOneFile before each attempt, so it stays false if
        // the upload call throws.
        if (isUploadSuccessful == true ){//传送成功 远端未遇错误
            if (transFinishedTaskDBOperate == null){
                transFinishedTaskDBOperate = new TransFinishedTaskDBOperate(mContext,ApplicationBase.getInstance().GetCustomID());
            }
            TransFinishedTaskData finishedTransferTaskData = new TransFinishedTaskData();
            finishedTransferTaskData.setCustomerID(ApplicationBase.getInstance().GetCustomID());
            finishedTransferTaskData.setFilePath(phoneFromFilePath);//来源文件路径：上传-本地文件夹路径，下载-云端文件路径
            // A destination containing the reset-name separator yields a finished record with the
            // cloud folder [0] and chosen name [1]; otherwise the destination folder and the local
            // file name are used.
            if(transferTaskData.getDestFolderPath().contains(FMSettings.uploadResetName)){
                String[] arrOfDestFolderStr = transferTaskData.getDestFolderPath().split(FMSettings.uploadResetName);
                finishedTransferTaskData.setDestFolderPath(arrOfDestFolderStr[0]);//目标文件夹路径：上传-云端文件夹路径，下载-本地文件夹路径
                finishedTransferTaskData.setFileName(arrOfDestFolderStr[1]);//目标文件名：上传-云端文件名，下载-本地文件名
            }else {
                finishedTransferTaskData.setDestFolderPath(transferTaskData.getDestFolderPath());//目标文件夹路径：上传-云端文件夹路径，下载-本地文件夹路径
                finishedTransferTaskData.setFileName(phoneFromFile.getName());
            }

            finishedTransferTaskData.setFileSize(transferTaskData.getFileSize());
            finishedTransferTaskData.setFinishedTime(System.currentTimeMillis());
            // The id returned by UploadOneFile, or 0 when the result could not be read, is stored
            // with the finished record.
            finishedTransferTaskData.setFileID(uploadFileID);
            transFinishedTaskDBOperate.add(finishedTransferTaskData);
            clearCompleteTasks();
            // Mirrors the download rule on the device: once the root folder has no tasks left, the
            // local file and the local root folder are deleted regardless of shouldDeleteSource.
            if (transferTaskData.getRootFolder() != null && !"".equalsIgnoreCase(transferTaskData.getRootFolder()) && noRootPathItems(transferTaskData.getRootFolder())){
                StorageUtil.deleteFile(phoneFromFile, ApplicationBase.getInstance().getApplicationContext());
                StorageUtil.deleteFile(new File(transferTaskData.getRootFolder()), true);
            }else {
                if(transferTaskData.isShouldDeleteSource()){
                    StorageUtil.deleteFile(phoneFromFile, ApplicationBase.getInstance().getApplicationContext());
                }
            }
            if (mTransferTaskListUI != null) {
                currentTransferTaskData.setTaskID(transferTaskData.getTaskID());
                mTransferTaskListUI.clearList(currentTransferTaskData);
            }

        }

    }
    /**
     * taskID is passed both as text and as the parsed int, so it must be numeric. If the call
     * returns but ObjValue cannot be cast or unboxed, the success flag keeps the returned Result
     * and the id falls back to 0.
     */
    private long UploadOneFile(String cloudToFilePath, File phoneFromFile, long uploadedSize, String taskID, Handler mUIHandler) {
        long uploadFileID;
        isUploadSuccessful = false;
        try {
            FuncResult funcResultOfUploadFile = ApplicationBase.getInstance().apiUtil.UploadFile(cloudToFilePath, phoneFromFile, uploadedSize, 0L, true, taskID, mUIHandler, Integer.parseInt(taskID), this);
            isUploadSuccessful = funcResultOfUploadFile.Result;
            uploadFileID = (long) funcResultOfUploadFile.ObjValue;
        } catch (Exception ex) {
            ex.printStackTrace();
            uploadFileID = 0;
        }
        return uploadFileID;
    }


    //下载一个文件
    private void DownloadOneFile(String cloudFromFilePath, String phoneToFilePath, long downLoadedSize, String taskID, Handler mUIHandler) {
        // If a cached copy of this cloud file exists, it is copied over the target first. When its
        // size matches the server size, the check below finishes the task without any network
        // download.
        String strCaculatedFilePathInCacheDir = PathUtil.GetCachedFilePath(cloudFromFilePath, "");
        boolean dowloadFileFrameFlag = false;
        if (FileUtil.exists(strCaculatedFilePathInCacheDir)) {
            dowloadFileFrameFlag = FileUtil.copy(strCaculatedFilePathInCacheDir, phoneToFilePath, true);
        }

        FuncResult getDetailResultForFile = ApplicationBase.getInstance().apiUtil.GetFileDetail(cloudFromFilePath);

        //每次只下载一个文件流，相对路径，获取文件流
        String cloudFromFileRelativePath = "";
        // The query is built from the URL-encoded cloud path: \Docs\a b.txt becomes
        // FilePath=%5CDocs%5Ca+b.txt. Paths starting with two backslashes add &share=true, and a
        // successful detail call adds &size=<bytes>.
        try {
            cloudFromFileRelativePath += "FilePath=" + URLEncoder.encode(cloudFromFilePath, "UTF-8");
            if (cloudFromFilePath.startsWith("\\\\")) {
                cloudFromFileRelativePath += "&share=true";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (getDetailResultForFile.Result) {
            if (getDetailResultForFile.ObjValue != null){
                cloudFromFileRelativePath += "&size=" + ((ObjItem) getDetailResultForFile.ObjValue).ObjSize;
            }else {
                cloudFromFileRelativePath += "&size=";
            }
        }

        // No file details means the task cannot run. State 11 is saved, which also sets the stored
        // file size to -100, and a progress message is posted. isDownloadError stays true, so
        // downloadTransferTask records nothing.
        if (getDetailResultForFile.ObjValue == null) {
            isDownloadError = true;

            if (transferFileDBOperate == null){
                transferFileDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
            }
            TransferTaskData transferTaskData = transferFileDBOperate.getTransferTaskWithTaskID(Integer.parseInt(taskID));
            if (transferTaskData == null){
                return;
            }
            transferTaskData.setProgress(0);
            updateTransferTaskWithAState(transferTaskData, 11);
            Message message = this.mUIHandler.obtainMessage();
            message.what = 100;
            Bundle b = new Bundle();
            b.putString("ProgressID",transferTaskData.getTaskID() + "");
            message.setData(b);
            this.mUIHandler.sendMessage(message);
            return;
        }

        File phoneFileObject = new File(phoneToFilePath);
        // A local file of a different size is deleted, while one of exactly the server size is
        // taken as complete. In that case the task is saved with state 3 and 100 percent, and
        // media files trigger a scan of their folder.
        if (phoneFileObject.exists() && phoneFileObject.isFile() && (phoneFileObject.length() != ((ObjItem) getDetailResultForFile.ObjValue).ObjSize)){//大小不一致的本地文件先删除
            phoneFileObject.delete();
        }
        if (phoneFileObject.exists() && phoneFileObject.isFile()) {//本地已经有文件
            if (phoneFileObject.length() == ((ObjItem) getDetailResultForFile.ObjValue).ObjSize) {
                isDownloadError = false;

                if (transferFileDBOperate == null){
                    transferFileDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
                }
                transferFileDBOperate.setCurrentUserID(ApplicationBase.getInstance().GetCustomID());
                TransferTaskData transferTaskData = transferFileDBOperate.getTransferTaskWithTaskID(Integer.parseInt(taskID));
                if (transferTaskData == null){
                    return;
                }

                transferTaskData.setTransferredSize(transferTaskData.getFileSize());
                transferTaskData.setProgress(100);
                updateTransferTaskWithAState(transferTaskData, 3);
                try {
                    if (StringUtil.isMedia(phoneToFilePath)){
                        Utils.doScanFilesInOneDirNoRecursive(ApplicationBase.getInstance().getApplicationContext(), phoneFileObject.getParentFile());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return;
            }

        }

        // The stream is opened on a ".part" file next to the target; if opening fails the
        // exception is only printed and the stream passed on stays null.
        File tmpFileObject = new File(phoneToFilePath + ".part");
        OutputStream outputStream = null;
        try{
            outputStream = StorageUtil.getOutputStream(tmpFileObject, ApplicationBase.getInstance().getApplicationContext());
        }catch (FileNotFoundException ex){
            ex.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        FuncResult funcResultOfDownloadProcess = ApplicationBase.getInstance().apiUtil.DownloadFile(0l, 0l, cloudFromFileRelativePath,
                outputStream,
                downLoadedSize,
                taskID, mUIHandler, Integer.parseInt(taskID), this);
        Log.e("get_detail", "------****to download inner end  @@@@");
        // Status 10002 sends message 234 to the shared list handler, deletes the target file and
        // marks the download as failed.
        if (funcResultOfDownloadProcess.status != null && funcResultOfDownloadProcess.status.equalsIgnoreCase("10002")){
            Message message = handlerByFFListUI.obtainMessage();
            message.what = 234;
            handlerByFFListUI.sendMessage(message);
            File file = new File(phoneToFilePath);
            if (file.exists()){
                file.delete();
            }
            isDownloadError = true;
        }

        // After a successful download with no cached copy yet, the target file is copied into the
        // cache. Its details are then stored in ObjItemDBCache under the parent path, stepping up
        // one level when that parent ends in a backslash.
        if (!funcResultOfDownloadProcess.Result) {
            isDownloadError = true;
        } else {
            isDownloadError = false;
            if (!FileUtil.exists(strCaculatedFilePathInCacheDir)) {
                dowloadFileFrameFlag = FileUtil.copy(phoneToFilePath, strCaculatedFilePathInCacheDir, true);
                if (dowloadFileFrameFlag && getDetailResultForFile.ObjValue != null){
                    ObjItemDBCache dbOperate = new ObjItemDBCache(mContext);
                    String parentPath = FileUtil.getParent(((ObjItem) getDetailResultForFile.ObjValue).ObjPath);
                    if (parentPath == null){
                        parentPath = "";
                    }
                    if (parentPath.endsWith("\\")){
                        parentPath = PathUtil.GetParentFolderPath(parentPath);
                    }
                    dbOperate.InsertItemLocally((ObjItem) getDetailResultForFile.ObjValue,parentPath,true);
                }
            }
        }
    }

    //判断队列中是否已有相同id的传送任务
    private boolean ifInTheListOf(Queue<TransferTaskData> queue, TransferTaskData curTransferTaskData) {
        for (TransferTaskData transferTaskData : queue) {
            if (curTransferTaskData != null){
                if (transferTaskData.getTaskID() == curTransferTaskData.getTaskID()) {
                    return true;
                }
            }
        }
        return false;
    }

    //清空等待队列
    public void clearAllTasks() {
        waitingQueueContainer.clear();
    }

    public void setLoggedOff(boolean loggedOff1) {
        loggedOff = loggedOff1;
    }

    @Override
    public void SetCancelled(boolean cancelled1) {
        cancelled = cancelled1;
    }

    //删除某一项传送任务
    public void DeleteOneTransferTask(TransferTaskData transferTaskData) {
        //从wait list 队列中“顺藤摸瓜“的删除对应id的队列中数据
        if (runningTaskID <= 0l || runningTaskID != transferTaskData.getTaskID()) {//非当前传送文件
            if (ifInTheListOf(waitingQueueContainer, transferTaskData) == true) {
                Log.d("TransferTaskManager", "transferTaskNeedStart remove  " + transferTaskData.getTaskID());
                boolean needStart = deleteTransferTaskQueue(waitingQueueContainer, transferTaskData);
            }
        }
        if(transferTaskData.getTransferDirection()==2){
            clearPartFile(transferTaskData.getFilePath());
        }
    }
    public void clearPartFile(String strCloudPath){
        if (strCloudPath == null){
            return;
        }
        File f = new File(strCloudPath);
        if (f.exists()){
            f.delete();
        }

    }

    /**
     * 清空TransferTask相关信息
     */
    public void clear_transferTaskNeedStart(TransferTaskData transferTaskData) {
        if(waitingQueueContainer.size()>0) {
            waitingQueueContainer = new ConcurrentLinkedQueue<>();
        }
        Log.d("TransferTaskManager", "clear transferTaskNeedStart ");
        if (transferTaskData == null) {
            return;
        }
        //从wait list 队列中“顺藤摸瓜“的删除对应id的队列中数据
        if (ifInTheListOf(waitingQueueContainer, transferTaskData) == true) {
            Log.d("TransferTaskManager", "transferTaskNeedStart remove  " + transferTaskData.getTaskID());
            boolean needStart = deleteTransferTaskQueue(waitingQueueContainer, transferTaskData);
        }
    }

    public void pausedAll(){
        SetCancelled(true);
    }
    /**
     * 暂停某一项传送文件
     */
    public void pauseTransferTask(TransferTaskData transferTaskData) {
        //当前是正在传送的文件
        if (runningTaskID > 0l && runningTaskID == transferTaskData.getTaskID()) {
            SetCancelled(true);//停止当前传送
            mTransferTaskListUI.pausedTheCurrentTask();
        } else {
            //从wait list 队列中“顺藤摸瓜“的删除对应id的队列中数据
            if (ifInTheListOf(waitingQueueContainer, transferTaskData) == true) {
                Log.d("TransferTaskManager", "transferTaskNeedStart remove  " + transferTaskData.getTaskID());
                boolean needStart = deleteTransferTaskQueue(waitingQueueContainer, transferTaskData);
            }
        }

    }

    //判断队列中是否有该id的任务
    public boolean isTransferTaskInList(Queue<TransferTaskData> queue, long id) {
        for (TransferTaskData transferTaskData : queue) {
            if (transferTaskData.getTaskID() == id) {
                return true;
            }
        }
        return false;
    }

    public boolean isTransferTaskInQueue(Queue<TransferTaskData> queue, long taskID) {
        for (TransferTaskData transferTaskData : queue) {
            if (transferTaskData.getTaskID() == taskID) {
                return true;
            }
        }
        return false;
    }
    //查询可删除的传送任务并移除
    private boolean deleteTransferTaskQueue(Queue<TransferTaskData> queue, TransferTaskData curTransferTaskData) {
        boolean allRemovedFlag = true;
        for (TransferTaskData transferTaskData : queue) {
            if (curTransferTaskData != null){
                if (transferTaskData.getTaskID() == curTransferTaskData.getTaskID()) {
                    allRemovedFlag = queue.remove(transferTaskData);
                }
            }
        }
        return allRemovedFlag;
    }


    /**
     * Builds an explicit intent by class name, package name plus "." plus the target:
     * "TransferService" becomes <package>.TransferService.
     */
    public static Intent GetDestActiIntent(String TargetName) {

        Intent intent = new Intent();
        intent.setClassName(ApplicationBase.getInstance().getApplicationContext(), GetFullActivityName(TargetName));
        return intent;

    }

    private static String GetFullActivityName(String IntentName) {
        return PackageUtil.GetThisPackageName() + "." + IntentName;
    }

    /*
        根据网络状态更新bar上绿点图标
     */
    public void upDateTheTopState() {//bar上的网络连接状态
        if(mTransferTaskListUI == null){
            return;
        }
        mTransferTaskListUI.checkNetAndupDateTopState();
    }
    /**
     * 更新一条TransferTaskData进数据库，此处更新的为任务状态（Paused，Transfering，WaitingTransfer等）
     */
    public void updateTransferTask(TransferTaskData transferTaskData, int targetState) {//更新数据库中传送任务
        if (targetState == 21 || targetState == 22){//进行中的状态只刷新界面，不写数据库
            Message msg = mUIHandler.obtainMessage();
            msg.what = 100;
            if (transferTaskData != null) {
                Bundle b = new Bundle();
                b.putString("ProgressID", transferTaskData.getTaskID() + "");
                msg.setData(b);
            }
            mUIHandler.sendMessage(msg);
        } else {
            transferFileDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
            if (transferTaskData != null ){
                transferTaskData.setState(targetState);
            }

            if (targetState == 11 || targetState == 12) {//local error
                //清除filesize ，代表错误，等待回来的时候修复
                if (transferTaskData != null) {
                    transferTaskData.setFileSize(-100L);
                }
            }

            if (transferTaskData != null) {
                transferFileDBOperate.update(transferTaskData);
            }

            Message msg = mUIHandler.obtainMessage();
            msg.what = 100;
            if (transferTaskData != null) {
                Bundle b = new Bundle();
                b.putString("ProgressID", transferTaskData.getTaskID() + "");
                msg.setData(b);
            }
            mUIHandler.sendMessage(msg);
        }

    }
    /**
     * Same database rules as updateTransferTask, but posts no UI message; a null task is ignored.
     */
    private void updateTransferTaskWithAState(TransferTaskData curTransferTaskData, int targetState) {//更新数据库中传送任务
        if (curTransferTaskData == null){
            return;
        }
        transferFileDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());

        curTransferTaskData.setState(targetState);
        if (targetState == 11 || targetState == 12) {//local error
            //清除filesize ，代表错误，等待回来的时候修复
            curTransferTaskData.setFileSize(-100L);
        }
        transferFileDBOperate.update(curTransferTaskData);
    }


    /**
     * Read only by UIHandler, which skips the notification while it is null.
     */
    public NotifyNotificationCall notifyCall = null;

    public interface NotifyNotificationCall {
        void notifyNotification(String strInfo, String speedPerSeconds,String countsOfFilesLeft,String TimeOfFilesLeft, int per);
    }

    public void setNotifyCall(NotifyNotificationCall call) {
        notifyCall = call;
    }

    /**
     * Sample state for getSpeed: the task being measured, and the time and transferred size at the
     * previous sample.
     */
    private long lastTaskID = 0;
    private long lastTime = 0;
    private long lastTransferredSize = 0;

    @Override
    public boolean IfCancelled() {
        return cancelled;
    }

    /**
     * Last positive speed in bytes per second; getTimeLeftStr divides by it.
     */
    private float speedTemp = 0;

    /**
     * The first call for a new task only resets the sample and returns the previous speed text.
     * Later calls divide the byte change by the elapsed time. 512000 bytes over 2000 ms gives
     * 256000 bytes/s, formatted by FormatStorage with "/s ". A shrinking size or a zero result
     * keeps the previous text.
     */
    public String getSpeed(TransferTaskData transferTaskData) {
        String strSpeed = lastSpeed;
        if (lastTaskID != transferTaskData.getTaskID()) {
            lastTaskID = transferTaskData.getTaskID();
            lastTime = System.currentTimeMillis();
            lastTransferredSize = 0;
        } else {
            long currentTransferredSize = transferTaskData.getTransferredSize();
            long currentTime = System.currentTimeMillis();
            long timeToLast = currentTime - lastTime;
            lastTime = System.currentTimeMillis();

            if (timeToLast > 0) {
                long transSize = currentTransferredSize - lastTransferredSize;
                lastTransferredSize = currentTransferredSize;
                if (transSize < 0) {//已传大小比上次小，返回上次的速率
                    return lastSpeed;
                }

                float speed = (int) (transSize * 1.0 / (timeToLast * 1.0 / 1000));
                if (speed > 0) {
                    speedTemp = speed;
                    strSpeed = StringUtil.FormatStorage((long) speed) + "/s ";
                    lastSpeed = strSpeed;
                }
            }
        }
        return lastSpeed;
    }

    /**
     * Remaining bytes over the last speed, truncated: 1024000 bytes at 256000 bytes/s gives 4
     * seconds for convertSeconds. It returns "" when either value is not positive.
     */
    private String getTimeLeftStr(long spareSize){
        long second = 0;
        if (spareSize > 0 && speedTemp > 0){
            second = (long)(spareSize / speedTemp);
            return StringUtil.convertSeconds(second);
        }
        return "";
    }

    private String lastSpeed = "";


    /**
     * Posts only on Android 8 and later, since it needs a channel. Creating a channel that already
     * exists does not duplicate it. Notification id 0 means each conflict notice replaces the
     * previous one. Tapping it opens the FileFolderList activity, and FLAG_IMMUTABLE is required
     * for PendingIntents on Android 12 and later.
     */
    private void showMessage(TransferTaskData.TransferError transferError,String strInfo) {
        String strTitle = "";
        String strContent = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (transferError == TransferTaskData.TransferError.ServerIsChanged){
                strContent = LocalResource.getInstance().GetString("conflict_modified_by_other_change");
                strTitle = "Failed to upload due to conflict of changes.";
            }else {
                strContent = LocalResource.getInstance().GetString("conflict_modified_by_other_lock");
                strTitle = "Upload failed. The cloud file is locked.";
            }

            String id = "file_meet_conflict";
            String name = "file_conflict";
            String description = "Edit file meet conflict!";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            NotificationManager mNotificationManager = ApplicationBase.getInstance().getSystemService(NotificationManager.class);

            mNotificationManager.createNotificationChannel(mChannel);

            Intent intent = new Intent();
            intent.setClassName(ApplicationBase.getInstance(), "dhq.filemanagerforandroid.FileFolderList");
            PendingIntent contentIntent = PendingIntent.getActivity(
                    ApplicationBase.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ApplicationBase.getInstance(),
                    id)
                    .setSmallIcon(LocalResource.getInstance().GetDrawableID("icon"))//小图标
                    .setContentTitle(strTitle)
                    .setContentText(strContent)
                    .setContentIntent(contentIntent) //设置通知内容的点击事件
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            NotificationManager nm = (NotificationManager) ApplicationBase.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(0,  builder.build()); // 通过通知的 NotificationManager 类通知系统发送该通知
        }
    }

    /**
     * These progress-handler callbacks do nothing here; progress reaches the UI only through
     * UIHandler messages.
     */
    @Override
    public void setForceBack(boolean isB) {

    }

    @Override
    public boolean shouldForceBack() {
        return false;
    }

    @Override
    public void refreshMediaThumb(String nameFile, boolean isCurrentPath) {

    }

    @Override
    public void refreshMediaThumb(String nameFile) {

    }

    @Override
    public void freshUI() {

    }

    @Override
    public void UpdateUI() {

    }

    @Override
    public void freshUI(long id) {

    }

    @Override
    public void Update(ProgressInfo progress) {

    }

    @Override
    public void UpdateScan(ProgressInfo progress) {

    }
}
