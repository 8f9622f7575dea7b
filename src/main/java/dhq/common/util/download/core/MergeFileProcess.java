/*
 * Rebuilds one downloaded file from its cached 128 KB block files. When extraction is requested,
 * it also unpacks the zip entries of the merged file into the target folder. call() walks from the
 * start position to the file length in block-sized steps and copies each block file into place
 * once it exists at full length; otherwise it sleeps, retries and reports progress through the
 * ManageCallBack. After every merged block it runs extractFile on the partly merged file, and
 * appearedSets keeps an entry from being reported twice. The loop ends early when the callback
 * reports the source gone or the manager stopped.
 */
package dhq.common.util.download.core;

import android.util.Log;

import dhq.common.data.ObjItem;
import dhq.common.util.StorageUtil;
import dhq.common.util.ThreadHelper;
import dhq.common.util.download.data.DownloadFile;
import dhq.common.util.download.data.ResultType;
import dhq.common.util.download.data.Settings;
import dhq.common.util.download.iterface.ManageCallBack;
import dhq.common.util.download.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class handles the merging process of the split files.
 * The process will be blocked, until: all files are merged successfully, or stopped by {@link ManageCallBack#managerStopped}, or rised by other exceptions.
 *
 * 该类用于处理分割文件的合并过程。
 * 这个过程将一直被阻塞，直到：所有文件都合并成功，或被 {@link ManageCallBack#managerStopped} 停止，或被其他异常提出。
 */
public class MergeFileProcess implements Callable<ResultType> {
    final long fileLength;//文件长度：文件总长度
    final ManageCallBack manageCallBack;//管理控制器
    final String tagetFolder, fileTargetPath, subCacheFolder, sourcePath;//目标文件夹，目标文件绝对路径，子缓存目录地址，源数据路径
    /**
     * Offset of the next byte to merge; it only moves forward, one block at a time.
     */
    long mStart;
    final int BUFFERLENGTH = 1024 * 128;//默认读数据缓冲区大小
    /**
     * Exclusive end of the block being merged.
     */
    long mEnd = 0;
    /**
     * Entry names already sent to the manager; it is created only when extraction is on, and only
     * extractFile uses it.
     */
    Set<String> appearedSets = null;//已出现的文件
    final boolean shouldExtract;//是否需要解压出来

    /**
     * 合并文件过程类
     *
     * @param downloadFile 需要合并的下载文件信息：路径、缓存目录、开始位置、文件大小等
     * @param control      文件管理控制器，内部逻辑回调使用
     */
    public MergeFileProcess(DownloadFile downloadFile, ManageCallBack control) {
        super();
        tagetFolder = downloadFile.getmTargetFolder();
        fileTargetPath = downloadFile.getmTargetPath();
        subCacheFolder = downloadFile.getSubCacheFolder();
        mStart = downloadFile.getStartPos();
        fileLength = downloadFile.getFileSize();
        manageCallBack = control;
        sourcePath = downloadFile.getSourcePath();
        shouldExtract = downloadFile.isShouldExtract();
        if (shouldExtract)
            appearedSets = new HashSet<String>();
    }

    @Override
    public ResultType call() throws Exception {
        String name = "MergeFileProcess--" + fileTargetPath;
        Thread.currentThread().setName(name);
        long lastSpeedTm = System.currentTimeMillis();
        long startTm = lastSpeedTm;

        File comFile = new File(fileTargetPath);
        StorageUtil.mkfile(comFile);
        boolean hasSendLastMsg = true;

        File partX;

        // There is no timeout: the loop waits as long as blocks are missing, unless the source
        // vanishes or the manager stops.
        while (mStart < fileLength) {
            String tmpName = Settings.partSuffix + (Settings.blockSizeInKB);
            // Blocks follow 128 KB steps, e.g. with fileLength 300000 and mStart 0 the names are
            // 0_131072, 131072_262144 and 262144_300000, so the last block is shorter.
            mEnd = Math.min((mStart + BUFFERLENGTH), fileLength);
            String siPath = subCacheFolder + "/" + mStart + "_" + mEnd + tmpName;//分割块子文件：子缓存目录/开始_结束+分割后缀+块大小
            partX = new File(siPath);

            // A block file that is present but shorter is treated as still being written, not as
            // an error.
            if (partX.exists() && partX.length() == mEnd - mStart) {
                //文件存在且长度完整
                RandomAccessFile randomAccessFile = new RandomAccessFile(comFile, "rws");
                randomAccessFile.seek(mStart);//指定写入开始位置,控制写入磁盘的合理顺序

                FileInputStream inputStream = new FileInputStream(partX);
                int fileLen = 0;
                byte[] buffer = new byte[BUFFERLENGTH];
                while ((fileLen = inputStream.read(buffer)) > 0) {
                    randomAccessFile.write(buffer, 0, fileLen);
                }
                mStart = mEnd;//移动读写开始位置
                inputStream.close();
                randomAccessFile.close();
                // Extraction runs on the whole target after every block, so early zip entries can
                // be unpacked before the download ends; errors from a truncated archive are caught
                // inside extractFile.
                if (shouldExtract) {
                    extractFile(comFile);
                }

            } else {
                //part文件尚未就绪：可能下载进程还在写入，等待后重试
                if (mStart == 0 && comFile.length() == mEnd - mStart) {//可能第一个真实写入
                    mStart = mEnd - mStart;
                }
                ThreadHelper.Sleep(5);

                //定时发送进度消息
                if (System.currentTimeMillis() - lastSpeedTm > 7000 || (hasSendLastMsg && System.currentTimeMillis() - lastSpeedTm > 3000)) {
                    lastSpeedTm = System.currentTimeMillis();
                    hasSendLastMsg = false;
                    manageCallBack.sendSpeedMsg(mStart, fileLength);
                }
            }

            // These checks run after merged steps too, so a deleted source or stopped manager ends
            // the merge before it finishes.
            if (!manageCallBack.ifFileExist(sourcePath))
                return ResultType.fileNotExist;//检验文件是否已被删除

            if (manageCallBack.managerStopped())
                return ResultType.stopped;//整条链路中断了，需要停下

        }

        // Bytes per millisecond over the whole merge, used only for the log.
        float speeds = fileLength * 1.0f / (System.currentTimeMillis() - startTm);
        Log.e("778899", "speeds::" + speeds);


        // The block cache is cleared only after extraction, and only when the target reached its
        // full length; the cleanup runs on its own thread, so success returns without waiting for
        // it.
        if (shouldExtract)
            if (comFile.length() == fileLength)
                //删除子缓存目录
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File fd = new File(subCacheFolder);
                            boolean z = StorageUtil.deleteFile(fd, false);
                            // The folder gets the _ok suffix only when the delete call reports
                            // success.
                            if (z) {
                                File fdnext = new File(subCacheFolder + "_ok");
                                fd.renameTo(fdnext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

        return ResultType.success;
    }

    /**
     * 从压缩包中提取出单个文件
     *
     * @param zipFile 压缩包文件
     */
    private void extractFile(File zipFile) {
        // Declared here so the finally block can close whatever is still open when an exception
        // stops the loop.
        ZipInputStream zipInputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bos = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entryFile = zipInputStream.getNextEntry();
            //当有这个zip压缩包
            while (entryFile != null) {

                String entryFileName = entryFile.getName();
                // Output names carry the entry time, e.g. entry a.txt with time 1000 becomes
                // tagetFolder/1000_a.txt.cache.
                String outPutFileDir = tagetFolder + "/" + entryFile.getTime() + "_" + entryFileName + ".cache";
                File outPutFile = new File(outPutFileDir);

                // Entries whose name resolves outside the target folder, such as ones containing
                // ../, are skipped.
                if (!isInsideTargetFolder(outPutFile)) {
                    entryFile = zipInputStream.getNextEntry();
                    continue;
                }

                if (outPutFile.exists()) {
                    // A size mismatch, including an unknown size of -1, deletes the file so it is
                    // extracted again.
                    if (outPutFile.length() != entryFile.getSize()) {
                        StorageUtil.deleteFile(outPutFile, false);//长度不符则删除，重新提取
                    }
                }

                // An output file of the right size is left alone, so the repeated calls after each
                // block do not rewrite finished entries.
                if (!outPutFile.exists()) {
                    fileOutputStream = new FileOutputStream(outPutFile);
                    bos = new BufferedOutputStream(fileOutputStream, BUFFERLENGTH);
                    byte[] buf = new byte[BUFFERLENGTH]; //读取的缓冲区,128KB
                    int len;
                    while ((len = zipInputStream.read(buf, 0, BUFFERLENGTH)) != -1) {
                        bos.write(buf, 0, len);
                    }

                    bos.flush();
                    bos.close();
                    Date lastTime = new Date(entryFile.getTime());
                    // getTime() returns -1 when the entry has no time, and the file then keeps its
                    // current timestamp.
                    if (entryFile.getTime() != -1) {
                        Log.i("RequestStreaming", lastTime.toString());
                        outPutFile.setLastModified(lastTime.getTime());
                    }
                    //将获得的文件信息发送给管理器
                    ObjItem objItem = Utils.getItemByFile(outPutFile);
                    objItem.ModifyTime = lastTime;
                    objItem.Permission = 0;

                    // appearedSets records each sent entry name, so an entry is sent only once.
                    if (appearedSets.add(entryFileName))
                        manageCallBack.sendOneDataToManager(objItem);//发送数据保存
                }

                entryFile = zipInputStream.getNextEntry();

            }
            zipInputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bos);
            closeQuietly(fileOutputStream);
            closeQuietly(zipInputStream);
        }
    }

    /**
     * Only prints an IOException, so cleanup in finally never throws; null is ignored for streams
     * that were never opened.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断文件是否位于目标文件夹内
     *
     * @param file 待检查的文件
     * @return true 位于目标文件夹内
     */
    private boolean isInsideTargetFolder(File file) throws IOException {
        String base = new File(tagetFolder).getCanonicalPath();
        // The trailing separator keeps a sibling like /data/outside from passing as inside
        // /data/out.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        // Canonical paths resolve .. segments and symbolic links before the prefix check; the
        // folder itself does not match, since it lacks the trailing separator.
        return file.getCanonicalPath().startsWith(base);
    }

}
