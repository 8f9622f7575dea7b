/*
 * Uploads a local file to the cloud service in chunks of HTTP requests, with resume from a byte
 * offset, retries with growing waits, and records kept in local databases. The constructors fix
 * the target folder, share, overwrite flag, optional server-side name, start offset and whether
 * the stream is read in encrypted mode. StartRequest checks the storage quota and builds one base
 * query string. It then sends each chunk with its offset, byte count and total size, and after
 * each accepted chunk updates the transfer task row, the progress handler and, for resumable
 * backups, the backup record. When the server reports success, the file is copied into the local
 * cache and a matching item is inserted into the object cache, and the stream is closed through
 * closeStream on every exit.
 */
package dhq.common.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import dhq.common.data.BackupDBOperate;
import dhq.common.data.FileSBItem;
import dhq.common.data.FileSaveBackDBCache;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * On success the result value is the server file ID taken from RETURN_FILEID; when the server
 * reports an existing file it is 8.
 */
public class APIUpload extends APIBase<Long> {
    /**
     * A positive value adds share=true&shareID to the request; zero or less falls back to testing
     * the folder path prefix.
     */
    private final long mShareID;
    /**
     * Backslash-separated server folder; on success a trailing backslash is trimmed before item
     * paths are built from it.
     */
    private String mFolderPath;
    private final boolean mOverwrite;
    private final File mInputFile;

    private final Handler mSendMessageToUI;
    /**
     * Transfer task ID held as a string; it is parsed to a long for every task lookup and is also
     * the key for backup part-size updates.
     */
    private String mProgressID;
    /**
     * Byte offset to resume from: the stream skips this many bytes and the first chunk is sent
     * with this offset.
     */
    private long mStart = 0;// for resume upload
    private TransferTaskDBOperate transferFileDBOperate = null;
    private BackupDBOperate backupDb = null;
    /**
     * When non-empty it is sent as uploadresetname and becomes the cached item's name; empty means
     * the local file name is used.
     */
    private String resetName = "";
    /**
     * Handed to CusFileInputStream_HD to choose how the file bytes are read.
     */
    private boolean EncryptedUP = false;
    /**
     * -1 means the file's own lastModified is sent; a positive value parsed from the file name
     * replaces it.
     */
    private long resetModifyTime = -1;
    /**
     * When true, each accepted chunk also writes the reached offset into the backup database.
     */
    private boolean isBackupWithResume = false;

    // A shared folder path begins with "\\" followed by the share name.
    APIUpload(long shareID, String folderPath, final File inputFile, boolean overwrite,
              String path, Handler sendMessageToUI, long start, boolean _isBackupWithResume) {
        // This form leaves EncryptedUP false and resetName empty, and it is the only constructor
        // that sets isBackupWithResume.
        mShareID = shareID;
        mFolderPath = folderPath;
        mInputFile = inputFile;
        mSendMessageToUI = sendMessageToUI;
        mOverwrite = overwrite;
        mProgressID = path;
        isBackupWithResume = _isBackupWithResume;
        mStart = start;
    }


    APIUpload(long shareID, String folderPath, final File inputFile,
              final long start, boolean overwrite, String path,
              Handler sendMessageToUI) {
        // Same as the form without an offset, but it resumes from start.
        mShareID = shareID;
        mFolderPath = folderPath;
        mInputFile = inputFile;
        mSendMessageToUI = sendMessageToUI;
        mOverwrite = overwrite;
        mProgressID = path;


        // Encrypted mode applies in three cases: the target folder starts, ignoring case, with the
        // encrypted-data folder; the local path contains the decryption folder name; or the local
        // path lies under the encrypted save-back temp folder.
        EncryptedUP = mFolderPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase()) || mInputFile.getAbsolutePath().contains(PathUtil.DecryptionFolderName) || (mInputFile.getAbsolutePath().contains("/files/Temp_enc/saveback/"));
        this.mStart = start;
    }

    APIUpload(long shareID, String folderPath, final File inputFile,
              boolean overwrite, String path, Handler sendMessageToUI) {
        // mStart stays 0, so the whole file is sent.
        mShareID = shareID;
        mFolderPath = folderPath;
        mInputFile = inputFile;
        mSendMessageToUI = sendMessageToUI;
        mOverwrite = overwrite;
        mProgressID = path;


        EncryptedUP = mFolderPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase()) || mInputFile.getAbsolutePath().contains(PathUtil.DecryptionFolderName) || (mInputFile.getAbsolutePath().contains("/files/Temp_enc/saveback/"));
    }

    public APIUpload(long shareID, String folderPath, final File inputFile,
                     boolean overwrite, String path, Handler sendMessageToUI, String resetName) {
        // Adds only a server-side name; the upload starts at offset 0.
        this.resetName = resetName;
        mShareID = shareID;
        mFolderPath = folderPath;
        mInputFile = inputFile;
        mSendMessageToUI = sendMessageToUI;
        mOverwrite = overwrite;
        mProgressID = path;


        EncryptedUP = mFolderPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase()) || mInputFile.getAbsolutePath().contains(PathUtil.DecryptionFolderName) || (mInputFile.getAbsolutePath().contains("/files/Temp_enc/saveback/"));
    }

    APIUpload(String resetName, long shareID, String folderPath, final File inputFile,
              final long start, boolean overwrite, String path,
              Handler sendMessageToUI) {
        this.resetName = resetName;
        mShareID = shareID;
        mFolderPath = folderPath;
        mInputFile = inputFile;
        mSendMessageToUI = sendMessageToUI;
        mOverwrite = overwrite;
        mProgressID = path;
        EncryptedUP = mFolderPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase()) || mInputFile.getAbsolutePath().contains(PathUtil.DecryptionFolderName) || (mInputFile.getAbsolutePath().contains("/files/Temp_enc/saveback/"));
        // Example: for "photo_12345dhq_up.jpg", the part before "dhq_up" is "photo_12345", and the
        // part after its first "_" gives 12345.
        if (mInputFile.getName().contains("dhq_up")) {
            // the modify time is kept in the file name after "_" and before "dhq_up"
            try {
                String[] add = mInputFile.getName().split("dhq_up");
                if (add[0].contains("_")) {
                    // Only the piece after the first underscore is parsed, so "a_b_123dhq_up"
                    // yields "b", which throws and resets the value to -1.
                    resetModifyTime = Long.parseLong(add[0].split("_")[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resetModifyTime = -1;
            }
        }
        this.mStart = start;
    }

    /**
     * Chunk size follows the shared uploadSpeedRateFlag: up to 300 gives 512 KiB, up to 600 gives
     * 1 MiB, and above that 2 MiB. With the default 600 each chunk is 1 MiB, and a new array is
     * allocated for every chunk.
     */
    private byte[] getBufferLevel() {
        int level;
        if (uploadSpeedRateFlag <= 300) {
            level = 512;
        } else if (uploadSpeedRateFlag <= 600) {
            level = 1024;
        } else {
            level = 1024 * 2;
        }
        byte[] buffer = new byte[1024 * level];
        return buffer;
    }

    /**
     * Static, so every upload in the process reads the same value when sizing chunks.
     */
    static long uploadSpeedRateFlag = 600;

    /**
     * Runs the whole upload on the calling thread, sleeping during retries. It returns a result
     * whose status is "13", "21" or "3" when the server stopped the transfer, and whose
     * Description explains other failures.
     */
    @Override
    public FuncResult<Long> StartRequest() {

        FuncResult<Long> result = new FuncResult<Long>();
        CusFileInputStream_HD fileStream = null;
        try {
            if (null != ApplicationBase.getInstance().getApplicationContext()) {
                Context context = ApplicationBase.getInstance()
                        .getApplicationContext();
                long custId = ApplicationBase.getInstance()
                        .GetCustomID();
                // The task and backup database helpers are set up only when an application context
                // exists; later steps check them for null before use.
                TransferTaskDBOperate db = new TransferTaskDBOperate(context, custId);
                this.transferFileDBOperate = db;
                transferTask = transferFileDBOperate
                        .getTransferTaskWithTaskID(StringUtil.StrToLong(this.mProgressID));
                Context context1 = ApplicationBase.getInstance()
                        .getApplicationContext();
                BackupDBOperate backupDBOperate = new BackupDBOperate(context1);
                backupDb = backupDBOperate;
            }
            // Example: with MaxSpace 10 MiB and UsedSpace 9.5 MiB, a 1.4 MiB file passes because
            // the limit is 11 MiB, while a 1.6 MiB file is rejected.
            if (null != this.mInputFile && this.mInputFile.length() >= 0
                    && null != ApplicationBase.getInstance().Customer
                    && null != ApplicationBase.getInstance().Customer.acctBalance) {
                //如果总空间小于文件的大小，则返回空间不够用
                if (ApplicationBase.getInstance().Customer.acctBalance.UsedSpace + this.mInputFile.length()
                        > ApplicationBase.getInstance().Customer.acctBalance.MaxSpace + 1 * 1024 * 1024) {
                    // The quota rejection applies only to folder paths beginning with a backslash.
                    if (this.mFolderPath.startsWith("\\")) {
                        result.Result = false;
                        XLog.logINFOToFile("ApiUpload", "API_Descr_NotEnoughStorage");
                        result.Description = ApplicationBase
                                .getInstance()
                                .getResources()
                                .getString(
                                        LocalResource.getInstance()
                                                .GetStringID(
                                                        "API_Descr_NotEnoughStorage"));
                        return result;
                    }
                }
            }
            String session = super.GetBaseUrlwithSession(false, ApplicationBase
                    .getInstance().getResources()
                    .getString(LocalResource.getInstance().GetStringID("API_Upload")));
            // The folder path is URL-encoded once here; every chunk URL is this base plus offset,
            // bytes and fileSize.
            session += "&folderpath="
                    + URLEncoder.encode(this.mFolderPath, "UTF-8");
            // The Java literal "\\\\" is two backslashes, the prefix of a shared folder, which
            // marks the request as shared without an ID.
            if (this.mShareID > 0)
                session += "&share=true&shareID=" + this.mShareID;
            else if (this.mFolderPath.startsWith("\\\\"))
                session += "&share=true";


            if (this.mOverwrite) {
                session += "&overwrite=true";
            }

            // The resetName field starts as "" and no shown code sets it to null, so this
            // comparison runs on a non-null value.
            if (!"".equalsIgnoreCase(this.resetName)) {
                session += "&uploadresetname=" + URLEncoder.encode(this.resetName, "UTF-8");
            }


            // The same modifytime is reused later as the cached item's create and modify time.
            Date modifytime = new Date();
            if (resetModifyTime > 0) {
                modifytime.setTime(resetModifyTime);
            } else {
                modifytime.setTime(this.mInputFile.lastModified());
            }


            modifytime = StringUtil.LocalDateToUTC(modifytime);
            // URLEncoder turns spaces into "+", so they are rewritten as %20 to keep the date's
            // space in the query.
            session += "&modifytime="
                    + URLEncoder.encode(StringUtil.DateToStr(modifytime), "utf-8")
                    .replace("+", "%20");

            long start = this.mStart;
            long offset = start;
            // The stream is given the start offset and also skipped to it, so reading begins at
            // the resume point.
            fileStream = new CusFileInputStream_HD(start, EncryptedUP, mInputFile);

            long fileSize = fileStream.length();
            fileStream.skip(start);
            fileStream.setNowPos(start);
            Log.d("Trans", "Start=" + start + " fileSize=" + fileSize);
            String resourcePath = "";
            java.util.Date currenttime = new java.util.Date();
            FuncResult<String> apiResult = null;
            byte[] buf = null;
            // Labelled so the retry loop below can abandon the whole upload.
            uploadLoop:
            while (true) {

                buf = getBufferLevel();
                if (0 == buf.length)
                    break;
                int len = fileStream.read(buf);
                // For a zero-length file the first read ends here with apiResult still null, which
                // triggers the empty request after the loop.
                if (-1 == len) {
                    break;
                }

                // ByteArrayInputStream marks position 0 by default, so reset() in the retry loop
                // rewinds this same chunk for resending.
                InputStream bufinput = new ByteArrayInputStream(buf, 0, len);
                // Example: resuming at 3 MiB of a file of 5 MiB plus 100 bytes with 1 MiB chunks
                // sends offsets 3145728 and 4194304 with 1048576 bytes each, then offset 5242880
                // with 100 bytes.
                String urlStr = session + "&offset=" + offset + "&bytes=" + len
                        + "&fileSize=" + fileSize;
                URI webAddress = new URI(urlStr);
                CustomFileStream sendingdata = new CustomFileStream(bufinput, len, this.mInputFile.getName());
                if (ApplicationBase.getInstance().transTskManager != null) {
                    ApplicationBase.getInstance().transTskManager.upDateTheTopState();
                }
                LogUtil.logUploadAPIInfo("before Apiupload sender");
                apiResult = this.SendRequestToServer(webAddress, sendingdata,
                        resourcePath, null, this.mProgressID,
                        this.mSendMessageToUI);
                LogUtil.logUploadAPIInfo("after Apiupload sender");

                if (ApplicationBase.getInstance().transTskManager != null) {
                    ApplicationBase.getInstance().transTskManager.upDateTheTopState();
                }
                // Status 13 ends the upload at once; the failure branch after the loop then
                // returns this result with status 13.
                if (apiResult.status != null && apiResult.status.equalsIgnoreCase("13")) {
                    apiResult.Result = false;
                    result.Result = false;
                    result.status = "13";

                    break;

                }
                // Status 21 resets the task to state 1 with zero bytes transferred, so a later
                // attempt starts over from the beginning of the file.
                if (apiResult.status != null && apiResult.status.equalsIgnoreCase("21")) {
                    apiResult.Result = false;
                    result.Result = false;
                    result.status = "21";

                    if (null == this.transferFileDBOperate) {
                        Context context = ApplicationBase.getInstance()
                                .getApplicationContext();
                        long custId = ApplicationBase.getInstance()
                                .GetCustomID();
                        TransferTaskDBOperate db = new TransferTaskDBOperate(context, custId);
                        this.transferFileDBOperate = db;
                    }
                    if (null == transferTask) {
                        transferTask = transferFileDBOperate
                                .getTransferTaskWithTaskID(StringUtil
                                        .StrToLong(this.mProgressID));
                    }
                    if (null != transferTask) {
                        transferTask.setState(1);
                        transferTask.setTransferredSize(0);
                        if (null != transferFileDBOperate) {
                            transferFileDBOperate.update(transferTask);
                        }
                        if (null != mIProgressHandler) {
                            mIProgressHandler.freshUI(0);
                        }

                        Log.d("Trans", "Upload::Start=" + offset + " fileSize=" + fileSize);
                    }
                    break;
                }


                // Status 3 is treated as a user cancel: the task is stored in state 1 and its
                // transferred size is kept.
                if (apiResult.status != null
                        && apiResult.status.equals("3")) {
                    apiResult.Result = false;
                    result.Result = false;
                    result.status = "3";
                    if (null != transferTask) {
                        transferTask.setState(1);
                        if (null != transferFileDBOperate) {
                            transferFileDBOperate.update(transferTask);
                        }
                        Log.d("Trans", "user canceled has write to db");
                    }
                    Log.d("Trans", "user canceled");
                    break;
                }
                // Offset moves forward only after the server accepts the chunk, so the stored size
                // always marks bytes the server has confirmed.
                if (apiResult.Result) {
                    offset += len;
                    if (null != fileStream) {
                        fileStream.setNowPos(offset);
                    }
                    if (null == transferTask && null != transferFileDBOperate) {
                        transferTask = transferFileDBOperate.getTransferTaskWithTaskID(StringUtil
                                .StrToLong(this.mProgressID));
                    }
                    if (null != transferTask) {
                        transferTask.setTransferredSize(offset);
                        if (null != transferFileDBOperate) {
                            transferFileDBOperate.update(transferTask);
                        }
                        // Progress is not pushed to the UI while the task is in state 1.
                        if (null != mIProgressHandler && 1 != transferTask.getState()) {
                            mIProgressHandler.freshUI(offset);
                        }
                        Log.d("Trans", "Upload::Start=" + offset + " fileSize=" + fileSize);
                    }

                    if (isBackupWithResume) {
                        if (null != backupDb) {
                            // The backup record is keyed by task ID and by the server path built
                            // from folder and file name.
                            backupDb.UpdatePartSize(offset, mProgressID, this.mFolderPath + "\\" + this.mInputFile.getName());
                        }

                    }

                }

                // The retry counter i drives both the wait (i times 2 s) and the limits.
                int i = 1;
                while (!apiResult.Result) {
                    LogUtil.logUploadAPIInfo(" begin 264");
                    if (apiResult.status != null && apiResult.status.equals("3")) {
                        LogUtil.logUploadAPIInfo(" retry 267");
                        break;
                    }
                    LogUtil.logUploadAPIInfo("retry 268::" + "retryTimes" + i);


                    // Without connectivity the loop only waits and checks again, without
                    // resending, and gives up once i passes 100.
                    if (!NetworkManager.GetInternetState()) {
                        LogUtil.logUploadAPIInfo("API retry Scene one ");
                        LogUtil.logUploadAPIInfo("retry 270::" + "retryTimes" + i);
                        TimeUnit.MILLISECONDS.sleep(i * 2000);
                        LogUtil.logUploadAPIInfo(" retry 272");
                        i++;
                        // too many failures, give up the upload
                        if (i > 100) {
                            break uploadLoop;
                        }
                        continue;
                    } else {
                        LogUtil.logUploadAPIInfo("API retry Scene two");
                    }
                    LogUtil.logUploadAPIInfo("retry 281::" + "retryTimes" + i);
                    // With connectivity it waits, then resends. Example: waits of 2, 4 … 60 s
                    // total 930 s, and the upload is abandoned after the 30th wait, when i reaches
                    // 31.
                    TimeUnit.MILLISECONDS.sleep(i * 2000);
                    LogUtil.logUploadAPIInfo("retry 283::" + "retryTimes" + i);
                    i++;
                    if (i > 30) {
                        // too many failures, give up the upload
                        break uploadLoop;
                    }
                    // Rewinds the chunk buffer so the resend carries the same bytes as the failed
                    // attempt.
                    bufinput.reset();

                    sendingdata = new CustomFileStream(bufinput, len, this.mInputFile.getName());

                    LogUtil.logUploadAPIInfo("before Apiupload sender retry");
                    apiResult = this.SendRequestToServer(webAddress, sendingdata,
                            resourcePath, null, this.mProgressID,
                            this.mSendMessageToUI);
                    LogUtil.logUploadAPIInfo("after Apiupload sender retry" + apiResult.Result);
                    // Same bookkeeping as for a first-try success, so a resumed task sees the same
                    // offsets either way.
                    if (apiResult.Result) {
                        offset += len;
                        if (null != fileStream) {
                            fileStream.setNowPos(offset);
                        }
                        LogUtil.logUploadAPIInfo(" end 295");
                        if (null == transferTask && null != transferFileDBOperate) {
                            transferTask = transferFileDBOperate.getTransferTaskWithTaskID(StringUtil
                                    .StrToLong(this.mProgressID));
                        }
                        if (null != transferTask) {
                            transferTask.setTransferredSize(offset);
                            if (null != transferFileDBOperate) {
                                transferFileDBOperate.update(transferTask);
                            }
                            if (null != mIProgressHandler && 1 != transferTask.getState()) {
                                mIProgressHandler.freshUI(offset);
                            }
                            XLog.logINFOToFile("Trans", "Upload::Start=" + offset + " fileSize=" + fileSize);
                        }
                        if (isBackupWithResume) {
                            if (null != backupDb) {
                                backupDb.UpdatePartSize(offset, mProgressID, this.mFolderPath + "\\" + this.mInputFile.getName());
                            }
                        }

                    }
                }

                // The normal end of the loop: the last accepted chunk brings offset to the total
                // size.
                if (offset == fileSize) {
                    break;
                }
            }

            // nothing was sent: send an empty request so the file still gets created
            if (null == apiResult) {
                // Runs only when the main loop sent nothing, as for an empty file, and sends one
                // request at the current offset so the server still receives the file.
                int len = fileStream.read(buf);

                if (-1 == len) {
                    InputStream bufinput = new ByteArrayInputStream(buf, 0, len);
                    String urlStr = session + "&offset=" + offset + "&bytes=" + len
                            + "&fileSize=" + fileSize;
                    URI webAddress = new URI(urlStr);
                    CustomFileStream sendingdata = new CustomFileStream(bufinput, len, 0, this.mInputFile.getName());
                    LogUtil.logUploadAPIInfo("318:: api upload");
                    apiResult = this.SendRequestToServer(webAddress, sendingdata,
                            resourcePath, null, this.mProgressID,
                            this.mSendMessageToUI);
                    LogUtil.logUploadAPIInfo("320:: api upload");
                }

            }
            // Any failed final request, including the retry give-ups and the status 13, 21 and 3
            // cases, returns here with the server's description.
            if (null != apiResult && !apiResult.Result) {
                LogUtil.logUploadAPIInfo("upload API return false");
                result.Result = apiResult.Result;
                result.Description = apiResult.Description;
                return result;
            }
            Context context = ApplicationBase.getInstance()
                    .getApplicationContext();
            long custId = ApplicationBase.getInstance()
                    .GetCustomID();
            // A fresh helper and a local task variable are used here, re-read from the database,
            // rather than the field used during the loop.
            TransferTaskDBOperate db = new TransferTaskDBOperate(context, custId);
            this.transferFileDBOperate = db;
            TransferTaskData transferTask = transferFileDBOperate
                    .getTransferTaskWithTaskID(StringUtil.StrToLong(this.mProgressID));
            if (null != transferTask) {
                // The task is set to state 3 before the server's return status is checked.
                transferTask.setState(3);
                transferFileDBOperate.update(transferTask);
            }
            // mapResults is inherited from APIBase and is read here for RETURN_STATUS.
            String returnStatus = mapResults.get("RETURN_STATUS");
            if (null == returnStatus) {
                result.Result = false;
                result.Description = apiResult.Description;
                return result;
            }
            // Both "0" and "24" count as success.
            if (returnStatus.equals("0") || returnStatus.equals("24")) {
                result.Result = true;
                result.ObjValue = StringUtil.StrToLong(mapResults
                        .get("RETURN_FILEID"));

                context = ApplicationBase.getInstance()
                        .getApplicationContext();
                ObjItemDBCache db1 = new ObjItemDBCache(context);
                long shareID = 0;
                long creatorID = 0;

                // Share and creator IDs come from the cached folder item; they stay 0 when the
                // folder is not cached.
                ObjItem item = db1.GetSingleItemByPath(this.mFolderPath);
                if (null != item) {
                    shareID = item.ShareID;
                    creatorID = item.CreatorID;
                }

                // Trims one trailing backslash, so "\A\" becomes "\A" and item paths do not get a
                // double separator.
                if (this.mFolderPath.endsWith("\\")) {
                    this.mFolderPath = this.mFolderPath.substring(0,
                            this.mFolderPath.lastIndexOf("\\"));
                }
                String itemName = "";

                if (null != this.resetName && !this.resetName.equalsIgnoreCase("")) {
                    itemName = this.mFolderPath + "\\" + this.resetName;
                } else {
                    itemName = this.mFolderPath + "\\" + this.mInputFile.getName();
                    // resetName is filled in so that ObjName below always carries the name
                    // actually used on the server.
                    this.resetName = this.mInputFile.getName();
                }


                // Puts a copy of the uploaded file at the cache location for its server path, so
                // it can be opened without downloading.
                FileUtil.copy(this.mInputFile.getAbsolutePath(), PathUtil.GetCachedFilePath(itemName, ""), true);
                // Drops any cached ".part" entry left by the partial upload of this path.
                db1.DeleteCachedByPath(itemName + ".part");

                ObjItem cloudFile = new ObjItem();
                cloudFile.CreateTime = modifytime;
                cloudFile.ModifyTime = modifytime;
                cloudFile.ObjID = result.ObjValue;
                cloudFile.ObjName = this.resetName;
                cloudFile.ObjPath = itemName;
                // Size comes from the stream's length, the same value sent as fileSize.
                cloudFile.ObjSize = fileStream.length();
                cloudFile.ObjType = 1;
                cloudFile.Permission = 7;
                cloudFile.RefreshTime = new java.util.Date();
                cloudFile.CreatorID = creatorID;
                cloudFile.ShareID = this.mShareID;
                cloudFile.SubFilesCount = 0;
                cloudFile.SubFoldersCount = 0;
                // This second assignment wins, so the stored ShareID is the cached folder's share
                // ID, not the constructor's.
                cloudFile.ShareID = shareID;
                db1.InsertItemLocally(cloudFile, this.mFolderPath, true);
                db1.Close();

                //update the save-back file record
                Context context1 = ApplicationBase.getInstance().getApplicationContext();
                FileSaveBackDBCache cache = new FileSaveBackDBCache(context1);
                // Save-back records are looked up by customer ID, "%" and the item path with
                // forward slashes.
                FileSBItem fileSBItem = cache.GetSingleItemByPartPath(ApplicationBase.getInstance().GetCustomID() + "%" + itemName.replace("\\", "/"));
                if (null != fileSBItem) {
                    // Stores the upload's modify time in milliseconds as the server-side starting
                    // point for that save-back file.
                    fileSBItem.temp2_begin_Server_modify = cloudFile.ModifyTime.getTime();
                    cache.UpdateItem(fileSBItem);
                }

            } else if (returnStatus.equals("8")) {
                result.Result = false;
                result.ObjValue = (long) 8;
                result.Description = "Exists same file on server";
            } else {
                result.Result = false;
                result.Description = apiResult.Description;
            }


        } catch (URISyntaxException e2) {

            // A malformed chunk URL is reported as a connection failure.
            result.Description = ApplicationBase
                    .getInstance()
                    .getResources()
                    .getString(
                            LocalResource.getInstance().GetStringID(
                                    "API_Descr_FailedToConnect"));
            e2.printStackTrace();
            LogUtil.logUploadAPIInfo("391::" + e2.getMessage());

        } catch (Exception ex) {
            // Other errors mark the task with code 11 through the task manager, then clean up its
            // partial file in the background.
            result.Description = ex.toString();
            ex.printStackTrace();
            LogUtil.logUploadAPIInfo("395::" + ex.getMessage());
            if (ApplicationBase.getInstance().transTskManager != null) {
                ApplicationBase.getInstance().transTskManager.updateTransferTask(transferTask, 11);
            }
            if (null != transferTask) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Direction 1 deletes the server-side "<dest>\<name>.part", taking the
                        // name after the last "/" of the local path.
                        if (transferTask.getTransferDirection() == 1) {
                            String arr[] = new String[1];
                            String fileName = transferTask.getFilePath()
                                    .substring(transferTask.getFilePath().lastIndexOf("/") + 1);
                            arr[0] = transferTask
                                    .getDestFolderPath() + "\\" + fileName + ".part";

                            ApplicationBase.getInstance().apiUtil.Delete(null, arr, null);
                        }

                        // Direction 2 deletes a local "<dest>/<name>.part", taking the name after
                        // the last backslash of the server path.
                        if (transferTask.getTransferDirection() == 2) {

                            String arr[] = new String[1];
                            String fileName = transferTask.getFilePath()
                                    .substring(transferTask.getFilePath().lastIndexOf("\\") + 1);
                            arr[0] = transferTask
                                    .getDestFolderPath() + "/" + fileName + ".part";

                            APILocalFileUtil api = new APILocalFileUtil();
                            api.Delete(null, arr, null);
                        }
                    }
                };
                Thread thread = new Thread(runnable);
                thread.start();
            }
            Log.d("Trans", "file damaged");
        } finally {
            // Runs on every exit, including the early quota and failure returns.
            closeStream(fileStream);
        }
        return result;
    }

    /**
     * Tolerates a null stream, which is the case when an exception is thrown before the stream is
     * opened; close errors are only printed.
     */
    private void closeStream(CusFileInputStream_HD stream) {
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }


    }
}
