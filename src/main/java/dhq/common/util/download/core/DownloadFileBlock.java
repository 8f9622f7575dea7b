/*
 * Downloads one byte range of a remote file on a pool thread. The range goes into its own part
 * file under the cache folder, or, for the first block, straight into the target file. The run
 * loop checks how much of the part file already exists, asks APIGetFileStream2 for only the
 * missing bytes, and hands the stream to ProcessFileStream. ProcessFileStream writes at the
 * matching offset and reports 1 for a complete block. Failures, short writes and exceptions all
 * lead to another try until the block is complete or the ManageCallBack reports the manager
 * stopped. The buffer size lives in DownloadManager.netBufferControl, which this class grows after
 * successful doubled reads and shrinks after read timeouts.
 */
package dhq.common.util.download.core;

import android.util.Log;

import dhq.common.api.APIGetFileStream2;
import dhq.common.data.FuncResult;
import dhq.common.util.StorageUtil;
import dhq.common.util.ThreadHelper;
import dhq.common.util.download.data.DownloadFile;
import dhq.common.util.download.data.Settings;
import dhq.common.util.download.ioop.CustInputFileStream;
import dhq.common.util.download.iterface.ManageCallBack;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;

public class DownloadFileBlock implements Runnable {
    final ManageCallBack manageCallBack;
    final String sourcePath;
    final String subCacheFolder;
    final long mStart;
    final long mEnd;
    /**
     * Block length in bytes. The end is exclusive, so a block from 0 to 131072 holds 131072 bytes,
     * and its finished part file must be exactly that long.
     */
    final long partFileSize;
    final String targetFilePath;
    final String partFilePath;
    final String mPartSuffix;
    final String additionalStr;

    public DownloadFileBlock(long start, long end, DownloadFile download,
                             ManageCallBack manageCallBack) {
        mStart = start;
        mEnd = end;
        partFileSize = mEnd - mStart;
        subCacheFolder = download.getSubCacheFolder();
        targetFilePath = download.getmTargetPath();
        additionalStr = download.getAdditionalStr();
        sourcePath = download.getSourcePath();
        mPartSuffix = Settings.partSuffix + "128";
        // Part files are named by their range, so a later run finds the same file and can resume
        // it. For example, start 0 and end 131072 give "<subCacheFolder>/0_131072" plus the
        // suffix.
        partFilePath = subCacheFolder + "/" + mStart + "_" + mEnd
                + mPartSuffix;
        this.manageCallBack = manageCallBack;
    }

    public void run() {

        APIGetFileStream2 getFileStreamApi = null;

        XLog.logINFOToFile(DownloadManager.class.getName(),
                "download---" + partFilePath);
        Thread.currentThread().setName("DownloadFileBlock-" + partFilePath);

        while (true) {
            try {
                // Each try recomputes the server start from the part file on disk, so bytes
                // written by a failed try are not fetched again.
                long mStartForServer = mStart;

                int returnValue;
                File partFile = new File(partFilePath);
                if (partFile.exists()) {
                    long partFileLen = partFile.length();
                    // A part file longer than the block is deleted so the block is fetched from
                    // its start. A part file of exactly the block length means the block is
                    // already done.
                    if (partFileLen > partFileSize) {

                        StorageUtil.deleteFile(partFile, false);
                    } else {

                        if (partFileLen == partFileSize) {
                            break;
                        }
                        // Resume case: with start 131072 and 50000 bytes already on disk, the
                        // request starts at 181072 and the write below seeks to offset 50000.
                        mStartForServer += partFileLen;
                    }
                }

                Log.e(DownloadManager.class.getName(), "mStart:: " + mStart + "----mEnd :: " + mEnd);
                getFileStreamApi = new APIGetFileStream2(mStartForServer, mEnd,
                        additionalStr);
                FuncResult result = getFileStreamApi.StartRequest();
                if (result.Result == true) {
                    InputStream in = (InputStream) result.ObjValue;
                    CustInputFileStream regInStream = new CustInputFileStream(in, partFileSize);
                    File targetFile = new File(targetFilePath);

                    Log.e("9966996", "Now buffer size: " + (DownloadManager.netBufferControl.readBufferOuterInByte / 1024));
                    // Only the block starting at 0 writes directly into the target file, and only
                    // while that file is missing or empty. Every other case goes to the part file.
                    if (targetFile.exists() && targetFile.length() > 0 || !partFile.getName().startsWith("0_")) {

                        int tryBufferLenth = DownloadManager.netBufferControl.readBufferOuterInByte;
                        // try a doubled buffer when the control allows it
                        if (DownloadManager.netBufferControl.shouldUpperBufferLength()) {
                            tryBufferLenth = DownloadManager.netBufferControl.readBufferOuterInByte * 2;
                            DownloadManager.netBufferControl.setUpperStartTime(tryBufferLenth);
                        }

                        returnValue = ProcessFileStream(regInStream, partFilePath, partFileSize,
                                mStartForServer - this.mStart, tryBufferLenth);
                    } else {
                        returnValue = ProcessFileStream(regInStream, targetFilePath, partFileSize,
                                mStartForServer - this.mStart,
                                DownloadManager.netBufferControl.readBufferOuterInByte);
                    }

                    // Any result other than 1 means the block is not complete yet. After checking
                    // for a stop, the loop tries again from whatever is now on disk.
                    if (returnValue != 1) {

                        if (manageCallBack.managerStopped()) {
                            return;
                        }

                        // ProcessFileStream returns 4046 when a short reply carried the error
                        // text. The user is told, but the block still retries.
                        if (returnValue == 4046) {
                            this.manageCallBack.sendNormalMsg("The file owner's account has a problem. You can contact the file owner for more info.");
                        }

                        continue;
                    }
                } else {

                    if (manageCallBack.managerStopped()) {
                        return;
                    }

                    if (result.Description != null && result.Description != null
                            && !result.Description.equalsIgnoreCase("")) {
                        this.manageCallBack.sendNormalMsg(result.Description);
                    }

                    // A 404 status records the source path as missing through stopMergeProcess,
                    // which makes DownloadManager stop scheduling further blocks for it. This
                    // block itself keeps retrying until the manager stops.
                    if (result.status != null
                            && result.status.equalsIgnoreCase("404")) {
                        manageCallBack.stopMergeProcess(sourcePath);
                    }

                    continue;
                }
                // Reached only when returnValue is 1, that is, when the written file has the full
                // block length.
                break;
            } catch (Exception e) {
                e.printStackTrace();
                // A stopped manager ends the thread; otherwise the next try waits a second.
                if (manageCallBack.managerStopped()) {
                    return;
                }
                ThreadHelper.Sleep(1000);
            } finally {
                // The finally runs on every pass, including continue and break, so each request is
                // aborted before the next one starts or the thread ends.
                if (getFileStreamApi != null) {
                    getFileStreamApi.Abort();
                }
            }
        }

    }

    /**
     * Writes the stream into filePath starting at byte offset mStart, in buffers of tryBufferLenth
     * bytes. It returns 1 when the file's length equals filesize afterwards, and 0 when it does
     * not or the manager stopped mid-read. It returns 4046 when a short reply holds the text
     * return_status=6. Read errors are caught here, so the length check decides the result.
     */
    private int ProcessFileStream(InputStream in, String filePath,
                                  long filesize, long mStart, int tryBufferLenth)
            throws IOException {
        int returnValue = 1;
        File file1 = new File(filePath);
        StorageUtil.mkfile(file1);
        // Mode "rws" makes each write update the file content and metadata on storage
        // synchronously.
        RandomAccessFile raf = new RandomAccessFile(file1, "rws");
        raf.seek(mStart);
        byte[] buffer = new byte[tryBufferLenth];
        int downlen = 0;
        long beforeTime = System.currentTimeMillis();
        try {
            while (true) {
                int i = in.read(buffer, 0, tryBufferLenth);
                if (i == -1) {
                    // a very short body may be a server error reply instead of file data
                    if (downlen < 300) {
                        // Only replies under 300 bytes that fit in one buffer are checked; a
                        // longer body is taken as file data.
                        if (downlen < tryBufferLenth) {
                            byte[] sw = new byte[downlen];
                            System.arraycopy(buffer, 0, sw, 0, downlen);
                            if (new String(sw).toLowerCase().contains("return_status=6")) {
                                return 4046;
                            }
                        }
                    }
                    break;
                }

                // Each chunk is reported with the time since the previous chunk. These samples are
                // what DownloadManager turns into the KB/s message.
                manageCallBack.sendDataToSampler(i, beforeTime,
                        System.currentTimeMillis());

                if (manageCallBack.managerStopped()) {
                    return 0;
                }

                raf.write(buffer, 0, i);
                downlen += i;
                Log.e("12345666", "download block" + partFilePath);
                beforeTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // A read timeout halves the shared base buffer when this try used the base or the
            // doubled size. For example, a timed-out 16384-byte try sets the base to 8192.
            if (e instanceof SocketTimeoutException) {
                if (tryBufferLenth == DownloadManager.netBufferControl.readBufferOuterInByte
                        || tryBufferLenth == DownloadManager.netBufferControl.readBufferOuterInByte * 2) {
                    DownloadManager.netBufferControl.setReadBufferOuterInByte(tryBufferLenth / 2);
                }
            }

            e.printStackTrace();
        } finally {
            // Both streams are closed before the length check, so the file size read below is
            // final.
            raf.close();
            in.close();
        }
        // The check also runs after a caught read error, so a partial write yields 0 and the
        // caller retries from the new part file length.
        if (file1.length() != filesize) {
            returnValue = 0;
            // clear upper control

            if (tryBufferLenth == DownloadManager.netBufferControl.readBufferOuterInByte * 2) DownloadManager.netBufferControl.resetUpper();
        } else {
            // let upper control be okay
            if (tryBufferLenth == DownloadManager.netBufferControl.readBufferOuterInByte * 2) DownloadManager.netBufferControl.tryUpLength(tryBufferLenth);
        }

        return returnValue;
    }

}
