/*
 * Uploads a file or stream to a remote folder in chunks, one HTTP request per chunk, resuming from
 * a given byte offset. StartRequest first loads the matching transfer and sync task records,
 * checks the storage quota, and builds a base URL with folder, share, overwrite and modify-time
 * parameters. Each chunk adds its own offset, byte count and total size, and is resent with
 * growing waits until it succeeds. Progress goes to the transfer task record and the progress
 * handler. After the last chunk the server's return status decides between updating the local item
 * cache or deleting the local source, and reporting an error.
 */
package dhq.common.api;

import android.os.Handler;
import android.util.Log;

import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.SyncDBOperate;
import dhq.common.data.SyncTaskRecord;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Upload a local file to remote path.
 */

public class APIUploadStreamWithGivenName extends APIBase<Long> {

    /**
     * Share space ID; a value above zero adds an explicit shareID to the upload URL.
     */
    private long mShareID;
    private Handler mSendMessageToUI;
    private InputStream mInputStream;
    private String mfolderPath;
    private boolean mOverwrite;
    /**
     * Parsed to a long and used as the ID for both the transfer task record and the sync task
     * record.
     */
    private String mProgressID = "";
    /**
     * Caller-supplied size, used only for the quota check; chunk URLs use the length reported by
     * the stream wrapper instead.
     */
    private long fileSize;
    /**
     * Byte offset where the upload resumes; the stream is skipped to this position before the
     * first chunk.
     */
    private long mStart = 0;
    private String filename;

    private TransferTaskDBOperate transferFileDBOperate = null;
    private dhq.common.data.SyncDBOperate syncedTaskDBOperate = null;
    private SyncTaskRecord synctask = null;
    private static long uploadSpeedRateFlag = 600;// kB/s, selects the upload buffer size
    /**
     * True when the target folder lies under the encrypted-data folder; passed to the input
     * wrapper.
     */
    private boolean EncryptedUP = false;
    /**
     * When true, a successful upload deletes the local source file instead of adding the item to
     * the local cache.
     */
    private boolean mShouldDeleteOri = false;
    private String mOriPath = "";

    /**
     * Opens the source file at once, so a missing OriPath throws FileNotFoundException here rather
     * than during the upload.
     */
    public APIUploadStreamWithGivenName(long sharedSpaceID,
            String FolderPath, String OriPath, String fileName, long Start,
            long FileSize, boolean overwrite, String progressIndex,
            Handler SendMessageToUI, boolean shoulddeleteOri) throws FileNotFoundException {

        this.mShareID = sharedSpaceID;
        // Converts the folder path to backslash form, e.g. "/My Documents/x" becomes "\My
        // Documents\x", which the encrypted-folder and share prefix checks expect.
        String replacePath = FolderPath.replace("/", "\\");
        this.mfolderPath = replacePath;
        this.mOriPath = OriPath;
        this.mInputStream = new FileInputStream(OriPath);
        this.mSendMessageToUI = SendMessageToUI;
        this.mOverwrite = overwrite;
        this.mProgressID = progressIndex;
        this.mStart = Start;
        this.filename = fileName;
        this.fileSize = FileSize;
        // Case-insensitive prefix test, so "\my documents\my encrypted data\a" also counts as
        // encrypted.
        this.EncryptedUP = this.mfolderPath
                .toLowerCase()
                .startsWith(
                        "\\My Documents\\My Encrypted Data".toLowerCase());
        this.mShouldDeleteOri = shoulddeleteOri;
    }

    /**
     * Takes an already open stream; the folder path is kept exactly as given, the original path
     * stays empty and the delete-source flag stays false.
     */
    APIUploadStreamWithGivenName(long sharedSpaceID, String FolderPath,
                                        InputStream inputStream, String fileName, long Start, long FileSize,
                                        boolean overwrite, String progressIndex, Handler SendMessageToUI) {
        this.mShareID = sharedSpaceID;
        this.mfolderPath = FolderPath;
        this.mInputStream = inputStream;
        this.mSendMessageToUI = SendMessageToUI;
        this.mOverwrite = overwrite;
        this.mProgressID = progressIndex;
        this.mStart = Start;
        this.filename = fileName;
        this.fileSize = FileSize;
        this.EncryptedUP = this.mfolderPath
                .toLowerCase().startsWith(
                        "\\My Documents\\My Encrypted Data".toLowerCase());

    }

    /**
     * Chooses the chunk size from the speed flag: 300 or less gives 512 KiB, 301 to 600 gives 1
     * MiB, and anything higher gives 2 MiB. With the flag at 600 the buffer is 1024 * 1024 bytes.
     */
    private byte[] getBufferLevel() {
        int bufferlevel = 2048;
        if (uploadSpeedRateFlag <= 300) {
            bufferlevel = 512;
        } else if (uploadSpeedRateFlag <= 600) {
            bufferlevel = 1024;
        }
        byte[] buffer = new byte[bufferlevel * 1024];
        return buffer;

    }

    /**
     * Returns a result whose ObjValue is the server file ID on success; the Description carries
     * the error text on failure.
     */
    @Override
    public FuncResult<Long> StartRequest() {
        FuncResult<Long> funcResult = new FuncResult<Long>();

        CusFileInputStream_HD cusInput = null;
        try {
        	
        	// The task records are loaded only when an application context exists, so transferTask
        	// and synctask may start as null and are fetched again later in the loop.
        	if(ApplicationBase.getInstance().getApplicationContext()!=null)
        	{
        	    transferFileDBOperate = new TransferTaskDBOperate(
        		    ApplicationBase.getInstance().getApplicationContext(),
        		    ApplicationBase.getInstance().GetCustomID());
                // transferTask is inherited from APIBase and is shared with the exception handler
                // below.
                this.transferTask = transferFileDBOperate
                        .getTransferTaskWithTaskID(StringUtil
                                .StrToLong(mProgressID));
                this.syncedTaskDBOperate= new SyncDBOperate(ApplicationBase.getInstance().getApplicationContext());
                this.synctask = this.syncedTaskDBOperate
                		.getTaskRecordByDBID(StringUtil
                                .StrToLong(mProgressID));
        	}
            if (mInputStream != null) {
                // Refuses the upload only for backslash-rooted paths that would exceed the quota
                // by more than 1 MiB. With MaxSpace 100 MiB, UsedSpace 99 MiB and a 3 MiB file,
                // 102 > 101, so no request is sent.
                if (fileSize > 0 && ApplicationBase.getInstance().Customer != null
                        && ApplicationBase.getInstance().Customer.acctBalance != null
                        && fileSize + ApplicationBase.getInstance().Customer.acctBalance.UsedSpace > ApplicationBase.getInstance().Customer.acctBalance.MaxSpace + 1024 * 1024 && mfolderPath.startsWith("\\")) {
                    funcResult.Result = false;
                    funcResult.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_NotEnoughStorage"));
                    return funcResult;
                }
            }
            
            String UrlStr = super.GetBaseUrlwithSession(
                    false,
                    ApplicationBase.getInstance()
                            .getResources()
                            .getString(
                                    LocalResource.getInstance()
                                            .GetStringID("API_Upload")));
            String encode = URLEncoder.encode(mfolderPath, "UTF-8");
            UrlStr += "&folderpath=" + encode;

            // A positive share ID sends both flags; otherwise a path starting with two backslashes
            // is marked as shared without an ID.
            if (mShareID > 0) {
                UrlStr += "&share=true&shareID=" + mShareID;
            } else if (mfolderPath.startsWith("\\\\")) {
                UrlStr += "&share=true";
            }

            if (mOverwrite) {
                UrlStr += "&overwrite=true";
            }

            Date ModifyNow = new Date();
            ModifyNow.setTime(System.currentTimeMillis());
            // The current time is converted to UTC and URL-encoded, and "+" is replaced with "%20"
            // so spaces in the date string arrive encoded as %20.
            UrlStr += "&modifytime="
                    + URLEncoder
                    .encode(StringUtil.DateToStr(StringUtil
                            .LocalDateToUTC(ModifyNow)), "utf-8")
                    .replace("+", "%20");

            cusInput = new CusFileInputStream_HD(this.mStart, EncryptedUP,
                    mInputStream);
            long readTotal = 0;
            // Size is the total length from the wrapper and is the value compared with Start to
            // detect the final chunk.
            long Size = cusInput.length();
            long Start = this.mStart;
            // The wrapper is skipped to the resume offset, and its position is recorded so reading
            // continues from there.
            cusInput.skip(Start);
            cusInput.setNowPos(Start);

            Log.d("Trans", "Start=" + Start + " fileSize=" + Size);
            FuncResult<String> tempresult = null;
            byte[] buffer = getBufferLevel();
            // The buffer never has zero length, so this loop ends only through the breaks below.
            while (buffer.length != 0) {
                int read = cusInput.read(buffer);
                if (read == -1) {
                    break;
                }
                // This local variable hides the field of the same name, so later resets in the
                // retry loop rewind only this chunk's bytes, not the source file.
                InputStream mInputStream = new ByteArrayInputStream(buffer, 0, read);

                String nUrlStr = UrlStr;
                // Each request names its own slice. For a 2.5 MiB file with 1 MiB chunks starting
                // at 0, the offsets are 0, 1048576 and 2097152, with byte counts 1048576, 1048576
                // and 524288.
                nUrlStr += "&offset=" + Start + "&bytes=" + read + "&fileSize=" + Size;
              URI uri = new URI(nUrlStr);
                readTotal = read;

                CustomFileStream uploadInputStream = new CustomFileStream(mInputStream, readTotal, filename);
                ApplicationBase.getInstance().transTskManager.upDateTheTopState();
                String status = "";
                tempresult = SendRequestToServer(uri, uploadInputStream, status, null, mProgressID, mSendMessageToUI);
                ApplicationBase.getInstance().transTskManager.upDateTheTopState();
                // Status 13 stops the upload at once and passes the status back to the caller in
                // the result.
                if (tempresult.status != null
                        && tempresult.status
                        .equalsIgnoreCase("13")) {
                    tempresult.Result = false;
                    funcResult.status = "13";
                    break;
                }
                // Status 21 stops the upload and resets the task record to state 1 with zero bytes
                // transferred, so the UI progress returns to 0.
                if (tempresult.status != null
                        && tempresult.status
                        .equalsIgnoreCase("21")) {
                    tempresult.Result = false;
                    funcResult.status = "21";
                    if (transferTask == null) {
                        if (transferFileDBOperate != null) {
                        	transferTask = transferFileDBOperate.getTransferTaskWithTaskID(StringUtil.StrToLong(mProgressID));
                        }
                    }
                    if (transferTask != null) {
                        transferTask.setState(1);
                        transferTask.setTransferredSize(0);
                        if (transferFileDBOperate != null) {
                            transferFileDBOperate.update(transferTask);
                        }
                        if (mIProgressHandler != null) {
                        	mIProgressHandler.freshUI(0);
                        }
                        Log.d("Trans", "Upload::Start=" + Start + " fileSize="
                                + Size);
                    }
                    break;
                }
                // Status 3 is logged as a user cancel; the task is set to state 1 and the loop
                // ends without advancing the offset.
                if (tempresult.status != null
                        && tempresult.status
                        .equals("3")) {
                    if (transferTask != null) {
                        transferTask
                                .setState(1);
                        if (transferFileDBOperate != null) {
                            transferFileDBOperate.update(transferTask);
                        }
                        Log.d("Trans", "user canceled has write to db");
                    }
                    Log.d("Trans", "user canceled");
                    break;
                }
                // On success the offset advances by this chunk's length, and the transferred size
                // is written to the task record before the next chunk.
                if (tempresult.Result) {
                    Start += readTotal;
                    cusInput.setNowPos(Start);
                    if (transferTask == null
                            && transferFileDBOperate != null) {
                        transferTask = transferFileDBOperate
                                .getTransferTaskWithTaskID(StringUtil
                                        .StrToLong(mProgressID));
                        
                    }
                    if(synctask == null){
                    	synctask = this.syncedTaskDBOperate.getTaskRecordByDBID(StringUtil.StrToLong(mProgressID));
                    }
                    if (transferTask != null) {
                        transferTask.setTransferredSize(Start);
                        if (transferFileDBOperate != null) {
                            transferFileDBOperate.update(transferTask);
                        }
                        // UI progress is skipped while the task is in state 1.
                        if (mIProgressHandler != null
                                && transferTask.getState() != 1) {
                            mIProgressHandler.freshUI(Start);
                        }
                        Log.d("Trans", "Upload::Start=" + Start + " fileSize="
                                + Size);
                    }
                    // When a sync task exists, the handler also gets this chunk's byte count, in
                    // addition to the absolute offset reported above.
                    if(synctask != null && transferTask != null && transferTask.getState() != 1
                            && this.mIProgressHandler != null){
                    	this.mIProgressHandler.freshUI(readTotal);
                    }
                }
                // Resend the same chunk until it succeeds, waiting longer before each attempt
                int a = 0;
                // Waits grow linearly: 0 s, then 2 s, 4 s, and so on, whether offline or after a
                // failed resend. After 101 waits (about 2.8 hours in total) the loop gives up,
                // and a cancel status ends it at once.
                while (true) {
                    if (tempresult.Result) {
                        break;
                    }
                    if (!NetworkManager.GetInternetState()) {
                        Thread.sleep((a) * 2000);
                        a++;
                        if (a > 100) {
                            break;
                        }
                        continue;
                    }
                    if (tempresult.status != null
                            && tempresult.status.equals("3")) {
                        break;
                    }
                    Thread.sleep((a) * 2000);
                    a++;
                    if (a > 100) {
                        break;
                    }
                    // Rewinds the chunk's byte array stream to its start, so the same bytes are
                    // resent at the same offset.
                    mInputStream.reset();
                    uploadInputStream = new CustomFileStream(
                            mInputStream, readTotal, filename);
                    tempresult = SendRequestToServer(uri,
                            uploadInputStream, "", null, mProgressID,
                            mSendMessageToUI);
                    // A successful resend advances the offset exactly as a first-try success does,
                    // and the next pass of the retry loop then exits.
                    if (tempresult.Result) {
                        Start += readTotal;
                        cusInput.setNowPos(Start);
                    }
                }
                // The loop stops once the acknowledged offset reaches the stream length, or when
                // the retries are used up.
                if (a > 100 || Start == Size) {
                    break;
                }
            }
            // tempresult is still null only when the first read returned -1, meaning nothing was
            // left to send after the resume offset; one request is then made with that read result
            // as the byte count.
            if (tempresult == null) {
                int read1 = cusInput.read(buffer);
                if (read1 == -1) {
                    InputStream emptyStream = new ByteArrayInputStream(buffer, 0,
                            read1);
                    String nUrlStr = UrlStr;
                    nUrlStr += "&offset=" + Start + "&bytes=" + read1
                            + "&fileSize=" + Size;
                    URI uri = new URI(nUrlStr);

                    CustomFileStream uploadInputStream = new CustomFileStream(emptyStream,
                            read1, Size, filename);
                    tempresult = SendRequestToServer(uri,
                            uploadInputStream, "", null, mProgressID,
                            mSendMessageToUI);
                }
            }
            // A failed last request, including one whose retries ran out, returns its description
            // without touching the task record or cache.
            if (tempresult != null && !tempresult.Result) {
                funcResult.Result = tempresult.Result;
                funcResult.Description = tempresult.Description;
                return funcResult;
            }
            // A fresh database helper is created here because the one from the start of the method
            // is null when no context existed then.
            transferFileDBOperate = new TransferTaskDBOperate(
                    ApplicationBase.getInstance()
                            .getApplicationContext(),
                    ApplicationBase.getInstance().GetCustomID());
            TransferTaskData task = transferFileDBOperate
                    .getTransferTaskWithTaskID(StringUtil
                            .StrToLong(mProgressID));
            if (task != null) {
            	// State 3 is written before the server status is checked, so it is set even when
            	// the status below reports failure.
            	task.setState(3);
                transferFileDBOperate.update(task);
            }
            // The server's final status is read from the inherited result map; when it is missing,
            // the upload is reported as failed.
            String errorID = mapResults.get("RETURN_STATUS");
            if (errorID == null) {
                funcResult.Result = false;
                funcResult.Description = tempresult.Description;
            } else {
                // Statuses 0 and 24 both count as success, and the returned file ID becomes the
                // result value.
                if (errorID.equals("0")
                        || errorID.equals("24")) {
                    funcResult.Result = true;
                    funcResult.ObjValue = StringUtil
                            .StrToLong(mapResults
                                    .get("RETURN_FILEID"));

                    String addPath = "";
                    // Joins folder and name with a single backslash, e.g. "\My Documents" and
                    // "a.txt" give "\My Documents\a.txt".
                    if (mfolderPath.endsWith("\\")) {
                        addPath = mfolderPath + filename;
                    } else {
                        addPath = mfolderPath + "\\" + filename;
                    }
                    if (!this.mShouldDeleteOri) {
                        ObjItemDBCache cache = new ObjItemDBCache(
                                ApplicationBase.getInstance()
                                        .getApplicationContext());
                        ObjItem cacheItem = cache
                                .GetSingleItemByPath(mfolderPath);
                        long sharedid = 0;
                        if(cacheItem!=null){
                        	sharedid= cacheItem.ShareID;
                        }
        
                        // Any cached entry at the target path is removed first, so an overwrite
                        // does not leave two entries for one path.
                        cache.DeleteCachedByPath(addPath);
                        ObjItem objItem = new ObjItem();
                        objItem.CreateTime = StringUtil
                                .LocalDateToUTC(new Date());
                        objItem.ModifyTime = StringUtil
                                .LocalDateToUTC(new Date());
                        objItem.ObjID = funcResult.ObjValue;
                        objItem.ObjName = filename;
                        objItem.ObjPath = addPath;
                        objItem.ObjSize = Size;
                        objItem.ObjType = 1;
                        objItem.Permission = 7;
                        objItem.RefreshTime = StringUtil
                                .LocalDateToUTC(new Date());
                        objItem.ShareID = mShareID;
                        objItem.SubFilesCount = 0;
                        objItem.SubFoldersCount = 0;
                        // This assignment replaces the one above, so the cached item carries the
                        // parent folder's share ID, or 0 when the parent is not in the cache.
                        objItem.ShareID = sharedid;
                        cache.InsertItemLocally(objItem,
                                mfolderPath);
                        cache.Close();
                    } else {
                    	try{
                        	// Deletion errors are only printed, so a successful upload still
                        	// returns success even if the local file remains.
                        	File file = new File(mOriPath);
                        	if(file.exists())
                        		file.delete();
                    	}catch(Exception ex2){
                    		ex2.printStackTrace();
                    	}
                    }

                } else if (errorID.equals("8")) {
                    funcResult.Result = false;
                    funcResult.ObjValue = StringUtil
                            .StrToLong(errorID);
                    funcResult.Description = "Exists same file on server";
                } else {
                    funcResult.Result = false;
                    funcResult.Description = tempresult.Description;
                }
            }
            return funcResult;
        } catch (URISyntaxException ex) {
            funcResult.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_FailedToConnect"));
            ex.printStackTrace();
        } catch (Exception e) {
            funcResult.Description = e.toString();
            e.printStackTrace();
            // Any other exception marks the task with state 11 and then removes the partial
            // ".part" file on a background thread.
            ApplicationBase.getInstance().transTskManager.updateTransferTask(transferTask, 11);
            if (transferTask != null) {
                final TransferTaskData data = transferTask;
                new Thread(new Runnable() {
                    public void run() {
                        // Direction 1 deletes on the server: the name after the last "/" of the
                        // local path is added to the destination folder, e.g. "/sdcard/a.jpg" into
                        // "\Docs" gives "\Docs\a.jpg.part".
                        if (data.getTransferDirection() == 1) {
                            String temppath = data
                                    .getFilePath();
                            String fileName = temppath.substring(temppath.lastIndexOf("/") + 1);
                            String path = data
                                    .getDestFolderPath()
                                    + "\\"
                                    + fileName
                                    + ".part";
                            APIUtil apiUtil = ApplicationBase.getInstance().apiUtil;
                            apiUtil.Delete(null, new String[]{path}, null);
                        }
                        // Direction 2 deletes locally: the name after the last backslash of the
                        // remote path is added to the local destination folder with "/" and
                        // ".part".
                        if (data.getTransferDirection() == 2) {
                            String temppath = data
                                    .getFilePath();
                            String fileName = temppath.substring((temppath.lastIndexOf("\\") + 1));
                            String sdcardPath = data
                                    .getDestFolderPath()
                                    + "/"
                                    + fileName
                                    + ".part";
                            APILocalFileUtil localFileUtil = new APILocalFileUtil();
                            localFileUtil.Delete(null, new String[]{sdcardPath}, null);
                        }
                    }
                }).start();
            }
            Log.d("Trans", "file damaged");
        } finally {
            // The wrapper is closed on every exit path, whether the upload returned early,
            // finished or threw.
            if (cusInput != null) {
                try {
                    cusInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return funcResult;

    }

}
