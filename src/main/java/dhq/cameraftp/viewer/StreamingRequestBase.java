/*
 * Downloads a camera's recorded files from a streaming request and turns them into local cache
 * files queued for playback. StartInternal opens the request, checks a two-byte version, then
 * reads records made of a two-byte header length, a JSON header and a payload of fileSize bytes;
 * CustFileStream bounds each payload so the next header stays aligned. Zip payloads are extracted
 * into a folder of frames, video and application payloads are written with resume support, and
 * images are written whole. Each result goes to PlayerBase.LocalFilesQueue when requestFrom is
 * "base", otherwise to this camera's list in Multi_playerBase.multi_Screen_localFiles. Speed,
 * errors and idle notices reach mUIHandler as messages 0, 1 and 2, and Stop clears isRunning and
 * renames threadName, which the reading loops check through checkIfStopped.
 */
package dhq.cameraftp.viewer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dhq.cameraftp.intface.RequestDataIntface;
import dhq.common.api.APIGetCameraStream_universal;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.StreamHelper;
import dhq.common.util.StringUtil;
import dhq.common.util.ThreadHelper;
import dhq.common.util.Utils;
import dhq.common.util.fileencryption.EncErrorCode;
import dhq.common.util.xlog.XLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamingRequestBase implements RequestDataIntface {
    /**
     * Receives what 0 (speed text), 1 (error, arg1 = EncErrorCode ordinal, obj = text) and 2 (idle
     * notice, obj = current time); it is used without a null check, so it must be set before any
     * of these can be sent.
     */
    Handler mUIHandler = null;
    /**
     * threadName must equal the name of the thread running StartInternal, otherwise checkIfStopped
     * reports stopped at once; mCameraName keys this camera's list in multi mode.
     */
    String mCameraName = "", threadName = "";
    String aditionalStr = "";
    String targetPath = "";
    /**
     * Local time the next request starts from; it is converted to UTC for the request and moved to
     * each received file's modify time.
     */
    Date mTime;
    /**
     * Milliseconds per frame estimated from zip entry times, kept within 1..1000, default 1000.
     */
    protected int speed = 1000;
    /**
     * Creation time, used only as the base for elapsed times in the zip log lines.
     */
    protected long begin = System.currentTimeMillis();

    long mShareID;
    String mCameraPath;
    String mIsSearch;
    String mIsFastPlay;
    /**
     * Queue size at which checkIfExceed pauses downloading.
     */
    int mMaxCacheSize;
    /**
     * "base" (ignoring case) selects PlayerBase.LocalFilesQueue; any other value selects the list
     * stored under mCameraName in Multi_playerBase.multi_Screen_localFiles.
     */
    String requestFrom = "base";
    /**
     * Current request, kept so Stop and the reconnect paths can abort it.
     */
    APIGetCameraStream_universal apiGetCameraStream;
    /**
     * CalculateSpeed state: bytes counted in the current window, and the times of the previous and
     * latest calculation.
     */
    private long thisTotal = 0, lastCalTime = 0, thisCalTime = 0;
    private float averageSpeed = 0;
    private boolean isRunning = true;

    /**
     * ID of the last file whose payload was handled, sent with each new request.
     */
    private long lastFileID = 0;

    public void setBeginFileID(long id) {
    }

    /**
     * mFileID and mStart are non-zero only while resuming a partly cached file: its ID and the
     * byte offset to continue from; both are reset after that attempt.
     */
    private long mFileID = 0;
    private long mStart = 0;


    /**
     * True means the caller should test again before reading more data.
     */
    private boolean checkIfExceed() {
        boolean isLimited = false;
        if (this.requestFrom.equalsIgnoreCase("base")) {
            isLimited = checkIfExceedMaxBase();
        } else {
            isLimited = checkIfExceedMaxMulti();
        }
        return isLimited;

    }

    /**
     * When the queue holds mMaxCacheSize items or more, polls every 50 ms for up to 5000 ms (100
     * polls). It returns false early only if the queue empties or the request stops, so a queue
     * that shrinks but stays non-empty still yields true after the timeout and the caller tests
     * the size again. Example: max 10, queue 10; the player drains it to 4, the wait runs its full
     * 5 s and returns true, and the next call sees 4 < 10 and returns false.
     */
    private boolean checkIfExceedMaxBase() {
        if (PlayerBase.LocalFilesQueue.size() >= mMaxCacheSize) {
            int count = 0;
            //timeout 5 seconds, for if data is not consumed for long time
            while (count < 5000 && isRunning) {
                ThreadHelper.Sleep(50);
                count += 50;
                if (PlayerBase.LocalFilesQueue.size() < 1) {
                    return false;
                }
                if (this.checkIfStopped()) {
                    return false;
                }

            }
            return true;
        }
        return false;
    }

    /**
     * Same wait as checkIfExceedMaxBase on this camera's list; the map must hold an entry for
     * mCameraName, or size is called on null.
     */
    private boolean checkIfExceedMaxMulti() {
        if (Multi_playerBase.multi_Screen_localFiles.get(mCameraName).size() >= mMaxCacheSize) {
            int count = 0;
            //timeout 5 seconds, for if data is not consumed for long time
            while (count < 5000 && isRunning) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count += 50;
                if (Multi_playerBase.multi_Screen_localFiles.get(mCameraName).size() < 1) {
                    return false;
                }
                if (this.checkIfStopped()) {
                    return false;
                }

            }
            return true;
        }
        return false;
    }

    /**
     * Nothing is sent once stopped, and a NetworkError whose info is null, empty or the text
     * "null" is dropped; prefixing "" turns a null info into "null", so one comparison covers
     * both.
     */
    private void SendError(EncErrorCode errcode, String info) {
        if (this.checkIfStopped()) {
            return;
        }
        if (errcode == EncErrorCode.NetworkError) {
            if (("" + info).equalsIgnoreCase("") || ("" + info).equalsIgnoreCase("null")) {
                return;
            }
        }
        Log.i("Streaming Request", "==error==" + info);
        Message msg = mUIHandler.obtainMessage();
        msg.what = 1;
        msg.arg1 = errcode.ordinal();
        msg.obj = info;
        mUIHandler.sendMessage(msg);
    }


    /**
     * Deletes depth first, because a directory can only be removed once empty; a path that does
     * not exist is left alone.
     */
    void deleteFile(File file) {

        if (file.isDirectory()) {
            File[] files = file.listFiles();

            for (File f : files) {
                deleteFile(f);
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The new window starts at the time of the last calculation, not at the current time.
     */
    private void ClearSpeed() {
        thisTotal = 0;
        lastCalTime = thisCalTime;
    }

    private void CalculateSpeed(int addLen) {
        CalculateSpeed(addLen, -1, -1);
    }

    /**
     * Adds addLen bytes and, once more than two whole seconds have passed (integer seconds, so at
     * least 3000 ms), blends the window's KB/s into averageSpeed with weight 0.8 and sends it,
     * adding a percentage when totalLen and cacheLen are given. Example: 307200 bytes over 3 s is
     * 100 KB/s; with a previous average of 50 the new one is 80 + 10 = 90.
     */
    private void CalculateSpeed(int addLen, long totalLen, long cacheLen) {
        thisTotal += addLen;

        thisCalTime = System.currentTimeMillis();
        // While lastCalTime is still zero the elapsed seconds are huge, so the first blend rounds
        // to zero, nothing is sent, and the call only sets the window's start time.
        long sec = (thisCalTime - lastCalTime) / 1000;
        if (sec > 2) {
            averageSpeed = (thisTotal / 1024f) * 1f / sec * 1f * 0.8f + (1 - 0.8f) * averageSpeed;
            Message msg = mUIHandler.obtainMessage();
            msg.what = 0;

            // Rounds to two decimals by adding 0.005 and truncating hundredths, e.g. 12.346
            // becomes 1235.1, then 1235, then 12.35.
            averageSpeed = (int) ((averageSpeed + 0.005f) * 100f) * 1f / 100f;
            if (averageSpeed > 0.001) {
                // Integer percent of the cached bytes, e.g. 512000 of 2048000 gives 25; the
                // totalLen test prevents division by zero.
                if (totalLen != -1 && cacheLen != -1 && totalLen != 0)
                    msg.obj = averageSpeed + "KB/s..." + 100 * cacheLen / totalLen + "%";
                else
                    msg.obj = averageSpeed + "KB/s";
                mUIHandler.sendMessage(msg);
            }
            ClearSpeed();
        }
    }

    private ObjItem getItemByFile(File file) {
        return getItemByFile(file, null);
    }

    /**
     * Without an original item, the time is taken from a numeric prefix before "_". A name without
     * "_", or whose prefix does not parse to a positive number, falls back to the file's
     * last-modified time.
     */
    private ObjItem getItemByFile(File file, ObjItem orgItem) {
        ObjItem item = new ObjItem();
        item.ObjSize = file.length();
        item.ObjPath = file.getAbsolutePath();
        item.ObjName = file.getName();

        if (orgItem != null) {
            item.Permission = orgItem.Permission;
            item.ModifyTime = orgItem.ModifyTime;
        } else {
            // A name starting with "_" gives index 0 and also falls back; "123_a.cache" yields a
            // time 123 ms after the epoch.
            int lastIndex = item.ObjName.indexOf("_");
            if (lastIndex > 0) {
                long sendDate = StringUtil.StrToLong(item.ObjName.substring(0, lastIndex));
                if (sendDate > 0) {
                    item.ModifyTime = new Date(sendDate);
                } else {
                    item.ModifyTime = new Date(file.lastModified());
                }
            } else {
                item.ModifyTime = new Date(file.lastModified());
            }
        }
        return item;
    }

    public void Start() {
    }

    public ObjItem getmResumeNeededOBJ() {
        return null;
    }

    /**
     * Renaming threadName makes checkIfStopped true for the worker even between its isRunning
     * checks; Abort runs on a separate task, so Stop returns without waiting for it.
     */
    public void Stop() {
        isRunning = false;
        threadName = "canceled" + System.currentTimeMillis();
        if (apiGetCameraStream != null) {
            ThreadHelper.StartNewTask(new Runnable() {
                @Override
                public void run() {
                    apiGetCameraStream.Abort();
                }
            });
        }
        Log.i("Streaming Request", "==stopped true==");
    }

    /**
     * True when the calling thread's name differs from threadName or isRunning is false.
     */
    boolean checkIfStopped() {
        Thread currentThread = Thread.currentThread();
        if (!threadName.equals(currentThread.getName()) || !isRunning) {
            return true;
        }
        return false;
    }

    /**
     * Copies the payload to filePath in 128 KB reads until the bounded stream ends or a stop is
     * seen, then queues the item with Permission 1 and gives the file the item's modify time; a
     * failure setting that time is logged and ignored.
     */
    private void ProcessThumbStream(InputStream is, String filePath, ObjItem item)
            throws IOException {

        File fi = new File(filePath);
        FileOutputStream fos = new FileOutputStream(fi);

        byte[] read = new byte[128 * 1024];
        int len;
        while (true) {
            len = is.read(read, 0, read.length);
            if (len == -1 || checkIfStopped()) {
                break;
            }

            fos.write(read, 0, len);
            fos.flush();

            // Update Download speed
            CalculateSpeed(len);
        }
        fos.flush();
        fos.close();
        item.Permission = 1;
        item.ObjPath = filePath;

        if (requestFrom.equalsIgnoreCase("base"))
            PlayerBase.LocalFilesQueue.add(item);
        else Multi_playerBase.multi_Screen_localFiles.get(mCameraName).add(item);
        try {
            fi.setLastModified(item.ModifyTime.getTime());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Returns the frame interval last estimated in ProcessZipStream, or the value set through
     * setSpeed.
     */
    @Override
    public int getSpeed() {
        return speed;
    }

    @Override
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Extracts each entry to filePath as "<entry time>_<name>.cache", queues it with Permission 0
     * and returns how many were queued. The folder gets the "_ok" suffix only when every entry was
     * read without error, stop or rejected name, which lets a later request reuse it through
     * ProcessZipFolder.
     */
    private int ProcessZipStream(InputStream is, String filePath)
            throws IOException {
        // The zip reader buffers ahead, but is is the CustFileStream bounded to this payload, so
        // read-ahead never crosses into the next record header.
        InputStream is1 = new BufferedInputStream(is);
        ZipInputStream zis = new ZipInputStream(is1);
        ZipEntry entry = zis.getNextEntry();
        Date last = null;
        File file = null;
        int len = 0;
        int speedLen = 0;
        boolean good = true;
        while (true) {
            try {
                if (entry == null || !isRunning || checkIfStopped()) {
                    break;
                }

                String name = entry.getName();
                String itemPath = filePath + "/" + entry.getTime() + "_" + name + ".cache";
                File candidate = new File(itemPath);
                file = null;
                // An entry whose name resolves outside the folder, such as one containing "../",
                // is not written and keeps the folder from being marked complete.
                if (!isInsideFolder(candidate, filePath)) {
                    good = false;
                } else {
                    file = candidate;
                    // An older copy is removed so the entry is written from its first byte.
                    if (file.exists()) {
                        file.delete();
                    }

                    if (!file.exists()) {
                        byte[] buffer = new byte[128 * 1024];
                        FileOutputStream fos = new FileOutputStream(file);
                        BufferedOutputStream bos = new BufferedOutputStream(fos, 128 * 1024);
                        int size = 0;
                        while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
                            bos.write(buffer, 0, size);
                            // Update Download speed
                            CalculateSpeed(size);
                        }
                        bos.flush();
                        bos.close();

                    }
                }
            } catch (Exception ex) {
                good = false;
                ex.printStackTrace();
            }

            if (checkIfStopped()) {
                // stopped midway: the folder is not marked as complete
                good = false;
                break;
            }

            // A rejected entry moves on to the next one without being queued.
            if (file == null) {
                entry = zis.getNextEntry();
                continue;
            }

            //改变时间
            long time = entry.getTime();

            Date modifyTime = new Date(time);

            // ZipEntry.getTime returns -1 when the entry has no time; the file then keeps its
            // write time.
            if (entry.getTime() != -1) {
                Log.i("RequestStreaming", "" + modifyTime.toString());
                file.setLastModified(modifyTime.getTime());
            }

            ObjItem item = getItemByFile(file);

            // The entry time replaces whatever getItemByFile parsed from the file name.
            item.ModifyTime = modifyTime;
            item.Permission = 0;
            if (requestFrom.equalsIgnoreCase("base"))
                PlayerBase.LocalFilesQueue.add(item);
            else Multi_playerBase.multi_Screen_localFiles.get(mCameraName).add(item);
            len++;

            // Entries less than 1000 ms after the anchor in last count into speedLen; the first
            // entry a second or more later sets speed to 1000 / (speedLen + 1), e.g. four entries
            // within a second give speedLen 3 and speed 250. A lone entry gives dis * 1000, which
            // for dis of 1000 or more exceeds 1000 and is clamped to 1000.
            if (last != null) {
                long dis = modifyTime.getTime() - last.getTime();
                if (dis < 1000) {
                    speedLen++;
                    // frames within one second are measured from the first one
                    modifyTime = last;
                } else {
                    if (speedLen > 0) {
                        speed = 1000 / (speedLen + 1);
                    } else {
                        speed = (int) dis * 1000;
                    }
                    if (speed > 1000 || speed < 1) {
                        speed = 1000;
                    }
                    speedLen = 0;
                }
            }
            Log.i("zis.getNextEntry()", "==== in a ProcessZipStream -1 ====" + (System.currentTimeMillis() - begin));
            entry = zis.getNextEntry();
            Log.i("zis.getNextEntry()", "==== in a ProcessZipStream -2 ====" + (System.currentTimeMillis() - begin));
            // Because modifyTime was reset to last inside a burst, the anchor stays at the burst's
            // first time; the queued item still holds the entry's own time.
            last = modifyTime;
        }

        // entry is null only when the zip reader reached its end, so a break on stop or error
        // leaves the folder unmarked.
        if (good && entry == null) {
            File folder = new File(filePath);
            String filePath2 = filePath + "_ok";
            folder.renameTo(new File(filePath2));
        }
        // Reads out whatever the zip reader left of the bounded payload, leaving the shared stream
        // at the next record.
        byte[] read = new byte[10 * 1024];

        while (is.read(read) > 0) ;
        return len;

    }

    /**
     * Canonical paths resolve ".." and links; requiring the separator after the base means neither
     * the folder itself nor a sibling sharing its prefix, such as "f2" beside "f", counts as
     * inside.
     */
    private boolean isInsideFolder(File file, String folderPath) throws IOException {
        String base = new File(folderPath).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    //处理已解压完成的 _ok 缓存目录
    private int ProcessZipFolder(String folderPath) {
        // Queues every file of a completed folder in ascending modified time, which
        // ProcessZipStream set from entry times where known; each name must begin with digits
        // before "_" or parseLong throws.
        int len = 0;
        File fo_ok = new File(folderPath);
        File[] fs_ok = fo_ok.listFiles();
        //把文件按修改时间升序排序
        Arrays.sort(fs_ok, new Comparator<File>() {

            @Override
            public boolean equals(Object object) {
                return true;
            }

            // Returns the sign of the long difference instead of casting it to int, which could
            // overflow and reverse the order of times far apart.
            @Override
            public int compare(File f1, File f2) {
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0)
                    return 1;
                else if (diff == 0)
                    return 0;
                else
                    return -1;
            }
        });

        for (int i = 0; i < fs_ok.length; i++) {
            File fpic = fs_ok[i];
            //文件名以时间戳开头
            String temps[] = fpic.getName().split("_");
            long time = Long.parseLong(temps[0]);
            // The time comes from the name prefix, not from lastModified, so it matches what
            // ProcessZipStream queued.
            Date imagetime = new Date(time);

            ObjItem item = getItemByFile(fpic);
            item.ModifyTime = imagetime;
            item.Permission = 0;
            // Entries go to the queue that matches requestFrom.
            if (requestFrom.equalsIgnoreCase("base"))
                PlayerBase.LocalFilesQueue.add(item);
            else Multi_playerBase.multi_Screen_localFiles.get(mCameraName).add(item);
            len++;
        }
        return len;
    }

    public void setmIsFastPlay(String fast) {
        mIsFastPlay = fast;
    }

    /**
     * Writes the payload into filePath from offset start and returns 1 only when the file ends
     * exactly item.ObjSize bytes long; a stop or a short file returns 0, which makes the caller
     * reconnect. RandomAccessFile creates a missing file, so the exists branch below queues the
     * item as soon as it is open and playback can begin on a growing file.
     */
    private int ProcessVideoStream(InputStream is, String filePath, ObjItem item, long start)
            throws IOException {
        boolean isAdd = false;
        File file = new File(filePath);
        // A file already on disk with exactly the expected size is queued as complete. Its payload
        // is read and discarded, so the stream stays aligned on the next header.
        if (file.exists() && file.length() == item.ObjSize) {
            //已完整下载的情况
            item.ObjPath = file.getAbsolutePath();
            item.Permission = 1;
            if (requestFrom.equalsIgnoreCase("base"))
                PlayerBase.LocalFilesQueue.add(item);
            else {
                if (Multi_playerBase.multi_Screen_localFiles.get(mCameraName) != null) {
                    Multi_playerBase.multi_Screen_localFiles.get(mCameraName).add(item);
                }
            }
            byte[] skip = new byte[128 * 1024];
            while (is.read(skip, 0, skip.length) > 0) ;
            return 1;
        }
        if (!file.exists()) {
            File parentFolder = file.getParentFile();
            if (parentFolder != null && !parentFolder.exists()) {
                parentFolder.mkdirs();
            }
            file.createNewFile();
        }
        // "rws" writes content and metadata to storage synchronously on each write; seek(start)
        // places resumed bytes after those already cached.
        RandomAccessFile raf = new RandomAccessFile(file, "rws");
        raf.seek(start);
        byte[] read = new byte[128 * 1024];
        if (file.exists()) {
            // the file exists, queue it right away so it plays while downloading
            item.ObjPath = file.getAbsolutePath();
            item.Permission = 1;
            if (requestFrom.equalsIgnoreCase("base"))
                PlayerBase.LocalFilesQueue.add(item);
            else {
                if (Multi_playerBase.multi_Screen_localFiles.get(mCameraName) != null) {
                    Multi_playerBase.multi_Screen_localFiles.get(mCameraName).add(item);
                }
            }
        } else {
            isAdd = true;
        }
        while (true) {
            int len = is.read(read, 0, read.length);

            if (len == -1) {
                break;
            }

            if (checkIfStopped()) {
                return 0;
            }

            raf.write(read, 0, len);

            //start copy文件到一半的时候，加入队列
            if (isAdd) {
                item.ObjPath = file.getAbsolutePath();
                item.Permission = 1;
                if (requestFrom.equalsIgnoreCase("base"))
                    PlayerBase.LocalFilesQueue.add(item);
                else {
                    if (Multi_playerBase.multi_Screen_localFiles.get(mCameraName) != null) {
                        Multi_playerBase.multi_Screen_localFiles.get(mCameraName).add(item);
                    }
                }
                isAdd = false;
            }

            // Update Download speed
            CalculateSpeed(len, item.ObjSize, file.length());

        }
        raf.close();
        // A short file stays on disk, so a later pass can resume it once it exceeds 256 KB.
        if (file.length() != item.ObjSize) {
            return 0;
        }

        try {
            file.setLastModified(item.ModifyTime.getTime());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return 1;
    }


    boolean getIsRunning() {
        return this.isRunning;
    }

    public void setmCameraPath(String path) {
        mCameraPath = path;
    }

    public long getLastFileID() {
        return lastFileID;
    }

    public void setLastFileID(long id) {
        lastFileID = id;
    }

    public void setmResumeNeededOBJ(ObjItem o) {
    }

    public void setmFileID(long mFileID) {
        this.mFileID = mFileID;
    }

    /**
     * Runs until stopped: the outer loop opens a request and reconnects after an end of stream, an
     * error or a resume, and the inner loop handles one record per round. checkIfExceed applies
     * back-pressure before each request and each record.
     */
    void StartInternal() {

        outer:
        while (isRunning) {
            if (!this.requestFrom.equalsIgnoreCase("base")) {
                Log.v("Multi-DownloadThread", mCameraPath + ":::In Multi StartInternal(), Total cached:" + Multi_playerBase.multi_Screen_localFiles.get(mCameraName).size());
            }

            if (this.checkIfStopped()) {
                break;
            }

            if (this.checkIfExceed()) {
                continue;
            }

            try {

                // The request carries the start time in UTC, lastFileID, and mFileID with mStart
                // when a partly cached file is to be resumed.
                apiGetCameraStream = new APIGetCameraStream_universal(mShareID, mCameraPath, StringUtil.DateToStr(StringUtil.LocalDateToUTC(mTime)),
                        mIsSearch, lastFileID + "", mIsFastPlay, mFileID + "", mStart, aditionalStr);

                // A missing connection is only reported; the request is still attempted.
                if (!NetworkManager.GetInternetState()) {
                    SendError(EncErrorCode.NetworkError, LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                }
                long requestStartTime = System.currentTimeMillis();
                FuncResult fr = apiGetCameraStream.StartRequest();
                // A null result retries at once, with no pause.
                if (fr == null) {
                    continue;
                }
                if (!fr.Result) {
                    // A non-empty status is reported as KnownError and ends the loop; any other
                    // failure is reported as a network error and retried after 1 s.
                    if (fr.status != null && !fr.status.equals("")) {
                        SendError(EncErrorCode.KnownError, fr.Description);
                        break;
                    }
                    SendError(EncErrorCode.NetworkError,
                            fr.Description);
                    if (this.checkIfStopped()) {
                        break;
                    }
                    ThreadHelper.Sleep(1000);
                    continue;
                }

                InputStream is = (InputStream) fr.ObjValue;

                // 读取版本号
                byte[] version = StreamHelper.GetBytes(is, 2);
                // A null read means the stream ended before the two-byte version; the request is
                // aborted and reopened after 2 s.
                if (version == null) {
                    Log.i("StreamRequest", "Streaming Ended!");
                    apiGetCameraStream.Abort();
                    ThreadHelper.Sleep(2000);
                    continue;
                }
                short verNo = Utils.getShort(version, 0);
                // Only version 1 is understood; any other value ends StartInternal without a
                // message to the UI.
                if (verNo != 1) {
                    return;
                }
                Log.i("StreamRequest", "Version=" + verNo);

                // Set when the connection opens and after each idle notice, so notices come at
                // most every 15 s while only idle records arrive.
                long lastGetDataTime = System.currentTimeMillis();

                while (isRunning) {

                    // Checked before each header is read, so a full queue pauses the stream
                    // between files.
                    if (this.checkIfExceed()) {
                        continue;
                    }
                    if (this.checkIfStopped()) {
                        return;
                    }
                    //通过流获取长度
                    byte[] bs = StreamHelper.GetBytes(is, 2);
                    if (bs == null) {
                        Log.i("StreamRequest", "Streaming Ended!");
                        apiGetCameraStream.Abort();
                        ThreadHelper.Sleep(2000);
                        continue outer;
                    }
                    // A zero length is an idle record with no header or payload: the speed window
                    // restarts and the loop sleeps 500 ms.
                    short infoLen = Utils.getShort(bs, 0);
                    if (infoLen == 0 && isRunning) {
                        ClearSpeed();
                        Log.i("StreamingRequest", "No DATA, Sleeping...");
                        long now = System.currentTimeMillis();
                        long nSeep = now - lastGetDataTime;
                        if (nSeep >= 15000) {
                            Message msg = mUIHandler.obtainMessage();
                            msg.what = 2;
                            msg.obj = now;
                            mUIHandler.sendMessage(msg);
                            lastGetDataTime = now;
                        }
                        ThreadHelper.Sleep(500);
                        continue;
                    }

                    byte[] infoDatas = StreamHelper.GetBytes(is, infoLen);
                    ObjItem item = new ObjItem();
                    String contentType = "";

                    try {

                        // A missing header field throws JSONException, which drops this connection
                        // and reconnects.
                        JSONObject info = new JSONObject(new String(infoDatas));

                        contentType = info.getString("mimetype");
                        long fileLen = info.getLong("fileSize");
                        long fileID = info.getLong("fileID");
                        String filePath = info.getString("filePath");

                        Date modifyTime = StringUtil.StrToDate(info.getString("modifyTime"));
                        Date createTime = StringUtil.StrToDate(info.getString("createTime"));

                        item.ObjID = fileID;
                        item.ObjName = PathUtil.GetThisName(filePath);
                        item.ObjSize = fileLen;
                        item.ModifyTime = modifyTime;
                        item.CreateTime = createTime;
                        item.Modify = contentType;
                        item.ObjPath = "";
                        // After the first header the request is no longer a search, and mTime
                        // moves to this file's time in local form, so a reconnect starts from it.
                        mIsSearch = "false";
                        mTime = StringUtil.UTCToLocalDate(modifyTime);
                        if (this.checkIfStopped()) {
                            return;
                        }
                        // A size of zero or less has no payload; the record is skipped without
                        // updating lastFileID.
                        if (fileLen <= 0) {
                            continue;
                        }
                        Log.i("StreamingRequest",
                                "fileLen>0, downloading one file...");

                        if (this.checkIfStopped()) {
                            return;
                        }

                        // Files are cached in a folder per year, month and day of the modify time;
                        // Date.getYear counts from 1900 and getMonth from 0, hence the additions,
                        // and the parts are not zero-padded.
                        String fileDirs = PathUtil.GetTemporaryFolder("fileCache");
                        //增加日期文件夹
                        fileDirs += (modifyTime.getYear() + 1900) + "/" + (modifyTime.getMonth() + 1) + "/" + modifyTime.getDate();
                        FileUtil.CreateDirectoryRecursive(fileDirs);

                        targetPath = fileDirs + "/" + item.ObjName;

                        Log.i("StreamingRequest",
                                "Downloading file, file name:"
                                        + item.ObjName + ", size:"
                                        + item.ObjSize + ", modiftime:"
                                        + item.ModifyTime
                        );

                        // A folder with the "_ok" suffix exists only when an earlier extraction
                        // finished without a stop or error. In that case the cached frames are
                        // reused and the zip payload is read past without being extracted.
                        if (contentType.indexOf("zip") > 0) {
                            // This branch needs "zip" after position 0, as in "application/zip",
                            // and it is tested before the application/ branch, so zip payloads
                            // never reach the video path.
                            File okFile = new File(targetPath + "_ok");
                            if (!okFile.exists()) {
                                // Bounding to fileLen keeps extraction from reading into the next
                                // record.
                                CustFileStream custFileStream = new CustFileStream(is, fileLen);//接收所有的文件数据
                                FileUtil.CreateDirectoryRecursive(targetPath);
                                Log.i("zis.getNextEntry()", "==== begin a ProcessZipStream ====" + (System.currentTimeMillis() - begin));
                                ProcessZipStream(custFileStream, targetPath);//解析整个zip文件
                                Log.i("zis.getNextEntry()", "==== end a ProcessZipStream ====" + (System.currentTimeMillis() - begin));
                            } else {
                                // InputStream.read(byte[]) delegates to the bounded three-argument
                                // read, so this loop consumes exactly fileLen bytes.
                                CustFileStream skipStream = new CustFileStream(is, fileLen);
                                byte[] skip = new byte[10 * 1024];
                                while (skipStream.read(skip) > 0) ;
                                ProcessZipFolder(targetPath + "_ok");//已解压过，直接读取缓存目录
                            }
                        } else if (contentType.startsWith("video/") || contentType.startsWith("application/")) {
                            //非zip文件：通过contentType来判断视频还是图片
                            targetPath = fileDirs + "/" + item.ModifyTime.getTime() + "_" + item.ObjName + ".cache";

                            // Video files use the same "<modify time ms>_<name>.cache" pattern as
                            // extracted zip entries.
                            File cacheFile = new File(targetPath);

                            // With no offset set yet, a cached file over 256 KB (262144 bytes) has
                            // its length stored in mStart and the request is reopened with
                            // mFileID. When that file's header comes again, e.g. 600000 cached
                            // bytes of a 2000000-byte file, 1400000 bytes are read and written
                            // from offset 600000. A file already complete also takes this path and
                            // is then queued by ProcessVideoStream as complete.
                            if (mStart == 0 && cacheFile.exists() && cacheFile.length() > 256 * 1024) {
                                // partly downloaded: remember the offset and request again to resume
                                mStart = cacheFile.length();
                                mFileID = fileID;
                                apiGetCameraStream.Abort();
                                ThreadHelper.Sleep(1000);
                                continue outer;
                            }

                            item.Permission = 1;

                            int count = 0;

                            try {
                                // With mStart 0, an existing cached file of 256 KB or less is read
                                // in full and rewritten from the start.
                                CustFileStream ss = cacheFile.exists()
                                        ? new CustFileStream(is, fileLen - mStart)
                                        : new CustFileStream(is, fileLen);
                                count = ProcessVideoStream(ss, targetPath, item, mStart);
                                if (count == 1) {
                                    long end = (System.currentTimeMillis() - requestStartTime);
                                    if (end != 0)
                                        XLog.logINFOToFile("multi speed pre::", "" + item.ObjSize * 1f / (end * 1f));

                                }
                                // Offsets are cleared after one attempt, so later requests do not
                                // ask for a resume.
                                mStart = 0;
                                mFileID = 0;
                                // 0 means stopped or short; the connection is dropped and
                                // reopened, and a short file over 256 KB is resumed on the next
                                // pass.
                                if (count == 0) {
                                    apiGetCameraStream.Abort();
                                    continue outer;
                                }
                            } catch (IOException e) {
                                apiGetCameraStream.Abort();
                                continue outer;
                            }

                        } else if (contentType.startsWith("image/")) {
                            CustFileStream st = new CustFileStream(is, fileLen);
                            targetPath = fileDirs + "/" + item.ModifyTime.getTime() + "_" + item.ObjName + ".cache";
                            item.Permission = 1;
                            ProcessThumbStream(st, targetPath, item);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue outer;
                    }

                    // Set only after the payload was handled, so the next request carries this ID.
                    this.lastFileID = item.ObjID;

                    if (this.checkIfStopped()) {
                        return;
                    }
                    if (requestFrom.equalsIgnoreCase("base")) {
                        Log.i("StreamingRequest",
                                "fileLen>0, finish download one file...\uff1a\uff1a\uff1a");
                    } else {
                        Log.i("StreamingRequest\u2014\u2014multi",
                                "fileLen>0, finish download one file...");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure aborts the request, then retries after 1 s unless stopped.
                apiGetCameraStream.Abort();
                if (this.checkIfStopped()) {
                    break;
                }
                ThreadHelper.Sleep(1000);
            }
        }
    }

    /**
     * Presents the next currentFileLength bytes of the shared response stream as a stream of its
     * own, returning -1 after them so each payload reader stops at the record boundary.
     */
    class CustFileStream extends InputStream {
        private InputStream mStream;
        //底层返回的调用read方法的流长度
        private long readLength = 0;
        private long currentFileLength = 0;

        CustFileStream(InputStream s, long l) {
            mStream = s;
            currentFileLength = l;
        }

        @Override
        public int read() {
            return 0;
        }

        @Override
        public int read(byte[] buffer, int offset, int cnt) throws IOException {

            // Once the payload length is reached, -1 is returned without touching the underlying
            // stream.
            if (readLength >= currentFileLength) {
                return -1;
            } else {
                long toBeRead = currentFileLength - readLength;
                if (toBeRead > 0) {
                    // Never asks for more than remains, e.g. 100 bytes left with a 128 KB buffer
                    // asks for 100.
                    cnt = Math.min(cnt, (int) toBeRead);

                    int len = mStream.read(buffer, offset, cnt);

                    this.readLength += len;
                    //flow control
                    if (requestFrom.equalsIgnoreCase("base")) {
                        if (PlayerBase.LocalFilesQueue.size() > 1)
                            ThreadHelper.Sleep(50);
                    } else {
                        if (Multi_playerBase.multi_Screen_localFiles.get(mCameraName).size() > 1)
                            ThreadHelper.Sleep(50);
                    }
                    return len;
                } else {
                    return -1;
                }
            }
        }
    }
}
