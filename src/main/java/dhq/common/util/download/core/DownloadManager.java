/*
 * Schedules a block download. The first file of the list is cut into 131072-byte ranges, each run
 * as a DownloadFileBlock on a bounded pool next to one MergeFileProcess task, whose result the
 * caller waits for. As the ManageCallBack of those tasks, the manager holds the state they share:
 * the stop flag set by close, the source path reported missing, the speed samples and the
 * buffer/speed averages. UI updates go through the Android Handler, with what 0 for speed text and
 * 1 for plain messages. addFiles must be called before start, since start reads the list it
 * stores.
 */
package dhq.common.util.download.core;

import android.os.Handler;
import android.os.Message;

import dhq.common.data.ObjItem;
import dhq.common.util.download.data.DownloadFile;
import dhq.common.util.download.data.DownloadSection;
import dhq.common.util.download.data.DownloadType;
import dhq.common.util.download.data.NetBufferControl;
import dhq.common.util.download.data.ResultType;
import dhq.common.util.download.iterface.DataRequestCallback;
import dhq.common.util.download.iterface.ManageCallBack;
import dhq.common.util.download.utils.SampleLimitQueue;
import dhq.common.util.download.utils.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager implements ManageCallBack {
    public final static int hideOrShowDownloadSpeed = 0;
    /**
     * Static, so every manager and every block in the process shares one buffer-size control.
     */
    public static NetBufferControl netBufferControl = new NetBufferControl();
    final private int mPoolSize;
    DataRequestCallback dataCallback; // 发送析构数据；

    /**
     * Maps a buffer size in bytes to a running average speed for that size.
     */
    ConcurrentHashMap<Integer, Integer> readBufferSpeedsMap;
    ThreadPoolExecutor executorPoolForOtherUse;
    private final ThreadPoolExecutor executorPool;
    private final SampleLimitQueue downloadSampler;
    private List<DownloadFile> toDownloadFiles;
    private DownloadType downloadType;

    private String fileNotExistPath = "";
    String Tag = DownloadManager.class.getName();
    Handler mUIHandler;

    public void sendNormalMsg(String msg) {
        if (mUIHandler != null) {
            Message mes = mUIHandler.obtainMessage();
            mes.what = 1;
            mes.obj = msg;
            mUIHandler.sendMessage(mes);
        }
    }

    public DownloadManager(int poolTaskNumber, Handler mUIHandler2, DataRequestCallback context) {
        // The pool also runs the MergeFileProcess task, so it allows one thread more than the
        // requested number of block tasks.
        mPoolSize = poolTaskNumber + 1;
        mUIHandler = mUIHandler2;
        this.dataCallback = context;
        // With zero core threads and a SynchronousQueue, a submit succeeds only if a thread can
        // take the task at once; otherwise the pool rejects it. Idle threads end after ten
        // seconds.
        executorPool = new ThreadPoolExecutor(0, mPoolSize, 10,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        downloadSampler = new SampleLimitQueue(15, 3);

        readBufferSpeedsMap = new ConcurrentHashMap<>();

        if (netBufferControl == null) {
            netBufferControl = new NetBufferControl();
        }
    }

    public void stopMergeProcess(String sourcePath) {
        // Only one missing path is kept; a later call replaces it.
        fileNotExistPath = sourcePath;
    }

    public boolean ifFileExist(String sourcePath2) {
        // The comparison ignores case, so a path counts as existing unless it matches the last one
        // passed to stopMergeProcess.
        return !fileNotExistPath.equalsIgnoreCase(sourcePath2);
    }

    public void sendOneDataToManager(ObjItem objItem) {
        this.dataCallback.returnOneData(objItem);
    }

    public void saveReducedBufferAndSpeed(int currentBufferSize, int speed) {

        // Only sizes from 4096 bytes up to the current base buffer are recorded.
        if (currentBufferSize >= 4096 && currentBufferSize <= netBufferControl.readBufferOuterInByte) {

            try {

                int averageSpeed = 0;
                try {
                    averageSpeed = readBufferSpeedsMap.get(currentBufferSize) == null ? 0 : readBufferSpeedsMap
                            .get(currentBufferSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (averageSpeed >= 0) {

                    if (speed > 0) {
                        // Each positive sample is averaged with the stored value, so the newest
                        // sample weighs half. A stored 200 and a new 300 give 250, and a first
                        // sample of 300 against the default 0 gives 150.
                        int currentAverageSpeedM = (averageSpeed + speed) / 2;
                        readBufferSpeedsMap.put(currentBufferSize, currentAverageSpeedM);
                    }else {
                        // A zero or negative speed replaces the entry. Once the entry is negative,
                        // the averageSpeed check above blocks any further update for that size.
                        readBufferSpeedsMap.put(currentBufferSize, speed);
                    }

                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

    }

    public void sendDataToSampler(long len, long mStartT, long mEndT) {

        // Integer division by 1000 keys each sample by the second in which its chunk finished, so
        // chunks ending in the same second share a key.
        long sameKey = mEndT / 1000;
        downloadSampler.offer(sameKey, new DownloadSection(len, mStartT, mEndT));
    }

    public void sendSpeedMsg(long downloadSize, long totalSize) {
        // The flag is the constant 0, so this return is never taken.
        if (hideOrShowDownloadSpeed == 1)
            return;

        if (mUIHandler != null) {
            try {
                Float[] downloadSpeeds = downloadSampler.analyseSamples();

                if (downloadSpeeds != null && downloadSpeeds.length > 0) {
                    int msgSpeed = (int) Utils.calculateSpeed(downloadSpeeds);

                    Message mes = mUIHandler.obtainMessage();
                    mes.what = 0;

                    // msgSpeed is an int, so only speeds from 1 to 4999 KB/s are shown; any other
                    // value sends nothing.
                    if (msgSpeed > 0.001 && msgSpeed < 5000) {
                        if (totalSize != -1 && downloadSize != -1 && totalSize != 0) {
                            // For example, 50000 of 300000 bytes gives 16, shown as "...16%". A
                            // result of 0 shows the speed alone.
                            long percentage = downloadSize * 100 / totalSize;
                            if (percentage == 0) {
                                mes.obj = msgSpeed + "KB/s";
                            } else {
                                mes.obj = msgSpeed + "KB/s..." + percentage + "%";
                            }
                        } else {
                            mes.obj = msgSpeed + "KB/s";
                        }

                        mUIHandler.sendMessage(mes);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean closed = false;

    public boolean managerStopped() {
        return closed;
    }

    public void addFiles(DownloadType downloadType, List<DownloadFile> toDownloadFiles) {
        this.downloadType = downloadType;
        this.toDownloadFiles = toDownloadFiles;
    }

    public void close() {
        // The flag is set before the pool is shut down, so tasks that check managerStopped() after
        // the interrupt return instead of retrying.
        closed = true;

        executorPool.shutdownNow();
    }

    public ResultType start() {

        // An empty list returns unknown. Any type other than Files or File_Blocks falls back to
        // the block download.
        if (toDownloadFiles.size() == 0) return ResultType.unknown;
        if (downloadType == DownloadType.Blocks) {
            return DownloadWithBlocks();
        } else if (downloadType == DownloadType.Files) {
            return DownloadWithFiles();
        } else if (downloadType == DownloadType.File_Blocks) {
            return DownloadWithBoth();
        } else {
            return DownloadWithBlocks();
        }

    }

    public ResultType DownloadWithBlocks() {
        Future<ResultType> mertge = null;
        try {

            // only the first file of the list is downloaded
            Iterator<DownloadFile> iterator = toDownloadFiles.iterator();
            if (!iterator.hasNext()) {
                return ResultType.unknown;
            }
            DownloadFile download = iterator.next();

            long endpos = 0;
            long startpos = download.getStartPos();
            long fileSize = download.getFileSize();

            // Ranges are end-exclusive: startPos 0 and fileSize 300000 give [0,131072),
            // [131072,262144) and [262144,300000).
            while (startpos < fileSize) {

                // Stops scheduling once a block has reported this source path as missing via
                // stopMergeProcess.
                if (!ifFileExist(download.getSourcePath())) {

                    break;
                }

                // While the pool is full, the loop waits 100 ms and checks again instead of
                // submitting, since the pool would reject the task.
                if (rejectTaskToPool()) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // endpos is still 0 only before the first range is scheduled, so the merge task is
                // submitted once. A failed submit is retried through continue.
                if (endpos == 0) {
                    try {
                        mertge = executorPool.submit(new MergeFileProcess(download, this));

                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                }

                endpos = Math.min(startpos + 131072L, fileSize);

                // Checked again because the merge task may have just taken a thread.
                if (rejectTaskToPool()) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    continue;
                }

                // After close the pool is shut down, so no block is submitted, but startpos still
                // advances until the loop ends.
                if (!executorPool.isShutdown() && !executorPool.isTerminated()
                        && !executorPool.isTerminating()) {
                    try {
                        executorPool.submit(new DownloadFileBlock(startpos, endpos, download, this));
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }

                startpos = endpos;
            }

            // Blocks until the merge task returns its ResultType, which becomes the result of the
            // whole download.
            return mertge.get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (executorPoolForOtherUse != null) {
                executorPoolForOtherUse.shutdownNow();
            }
        }

        // Reached when any step above throws, including a failed or interrupted wait on the merge
        // task.
        return ResultType.exception;

    }

    private boolean rejectTaskToPool() {
        int currentActiveCount = executorPool.getActiveCount();
        int currentPoolSize = executorPool.getPoolSize();

        // The pool counts as full when every allowed thread is busy or it has grown past its size.
        if (currentActiveCount >= mPoolSize || currentPoolSize > mPoolSize) {

            return true;
        } else {

            return false;
        }
    }

    public ResultType DownloadWithFiles() {
        return ResultType.success;

    }

    public ResultType DownloadWithBoth() {

        return ResultType.success;
    }

}
