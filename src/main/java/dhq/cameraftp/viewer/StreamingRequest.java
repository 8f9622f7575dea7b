/*
 * Streams camera files for a share on a background task, retrying after failures until the request
 * is stopped. Building the first instance also starts one process-wide task that checks free
 * external storage every minute and clears the fileCache temp folder when free space falls below
 * 500 MB. Start runs StartInternal on a new task, removes a leftover .part file after an error,
 * and aborts apiGetCameraStream in the finally block whenever that stream is set.
 */
package dhq.cameraftp.viewer;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.ThreadHelper;

import java.io.File;
import java.util.Date;

public class StreamingRequest extends StreamingRequestBase {
	StreamingRequest(long shareID, String path, long length,
			String searchOption, Date oldestDate, long lastFileID,
			Handler uiHandler, int maxCacheSize, String isFastPlay,
			String requestFrom, String accessTime) {
		// Delegates first, because the other constructor resets aditionalStr to an empty string;
		// setting the field afterwards keeps accessTime.
		this(shareID, path, length, searchOption, oldestDate, lastFileID,
				uiHandler, maxCacheSize, isFastPlay, requestFrom);
		this.aditionalStr = accessTime;
	}

	StreamingRequest(long shareID, String path, long length,
			String searchOption, Date oldestDate, long lastFileID,
			Handler uiHandler, int maxCacheSize, String isFastPlay,
			String requestFrom) {
		
		this.mShareID = shareID;
		this.mCameraPath = path;
		this.setLastFileID(lastFileID);
		this.mTime = oldestDate;
		this.mIsSearch = searchOption;
		this.mIsFastPlay = isFastPlay;
		this.mMaxCacheSize = maxCacheSize;
		this.mUIHandler = uiHandler;
		this.requestFrom = requestFrom;
		aditionalStr = "";

		// Double-checked flag: the outer test skips locking once the flag is set, and the inner
		// test under locker lets only one cleaner task start across all instances.
		if (!clearCacheTag) {
			synchronized (locker) {
				if (!clearCacheTag) {
					clearCacheTag = true;

					// 另起一个线程，存储空间不足时在后台清理文件缓存
					ThreadHelper.StartNewTask(new Runnable() {

						@Override
						public void run() {
							Thread.currentThread().setName("Delete history");

							while (!ApplicationBase.getInstance().Shutdown) {
								try {
									StatFs stat = new StatFs(Environment
											.getExternalStorageDirectory()
											.getPath());
									long blockSize = stat.getBlockSize();
									long availableBlocks = stat
											.getAvailableBlocks();
									// Converts bytes to whole megabytes. For example, 4096-byte
									// blocks times 100000 free blocks gives 409,600,000 bytes,
									// which divides down to 390 MB and triggers the cleanup.
									long availableSpace = blockSize * availableBlocks;
									availableSpace = availableSpace / (1024 * 1024);

									if (availableSpace < 500) { // 如果小于500M

										String tempFolder = PathUtil
												.GetTemporaryFolder("fileCache");
										File folder = new File(tempFolder);
										deleteFile(folder);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

								Log.i("Clear cache", "0 cache items have been cleared.");
								ThreadHelper.Sleep(60 * 1000);
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void Start() {

		ThreadHelper.StartNewTask(new Runnable() {
			@Override
			public void run() {

				try {
					threadName = "df_" + System.currentTimeMillis() + " "
							+ mCameraPath;
					Thread.currentThread().setName(threadName);
					if (StreamingRequest.this.checkIfStopped()) {
    					return;
    				}
                    StartInternal();
                    Log.i("StreamingRequest", "Start Streaming Request...");
				} catch (Exception requestEx) {
					requestEx.printStackTrace();
					Log.i("StreamingAPI", "Error, and restart...");
					// A failed transfer can leave a partial file whose name ends in .part; it is
					// deleted before the retry.
					if (!targetPath.equals("")&&targetPath.endsWith(".part")) {
						try {
							FileUtil.deleteFolder(new File(targetPath));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ThreadHelper.Sleep(1000); // 1 sec
					// The retry calls Start again, which runs on a new task, so each failure ends
					// this thread after a one-second pause instead of looping inside it.
					if (!StreamingRequest.this.checkIfStopped()) {
							Start();
					}
				} finally {
					try {
						if (apiGetCameraStream != null) {
							apiGetCameraStream.Abort();
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}

				// Skipped when the stop check returns early, so a thread stopped before
				// StartInternal keeps its df_ name.
				threadName = "end_df_" + System.currentTimeMillis()
						+ " " + mCameraPath;
				Thread.currentThread().setName(threadName);
			}
		});
	}
	
	// 1、线程安全的保护，如果clearCacheTag为false，会新建一个线程，该标记恒为true
	private static boolean clearCacheTag = false;
	private static Object locker = new Object();
}
