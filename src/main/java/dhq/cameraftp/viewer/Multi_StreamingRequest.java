/*
 * Streaming request that copies its camera parameters into base fields and runs StartInternal on a
 * new thread for each attempt. After a failure it retries until stopped. The first instance
 * created while no cleaner is running also starts one background loop for all instances. Every 60
 * seconds, that loop deletes the file cache folder when external storage has less than 500 MB
 * free. It resets the static flag once the application shuts down.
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

public class Multi_StreamingRequest extends StreamingRequestBase {
	/**
	 * Set while the cache cleaner loop runs; reset when the loop ends, so a later request can
	 * start it again.
	 */
	public static boolean clearCacheTag = false;
	private Object locker = new Object();
	
	public Multi_StreamingRequest(long shareID, String cameraPath, String cameraName, long broadcastID,
			String isSearch, Date time, long lastFileID, Handler uiHandler, int maxCacheSize, String isFastPlay, String fromWhere) {
		super();
		this.mShareID = shareID;
		this.mCameraPath = cameraPath;
		this.mCameraName = cameraName;
		this.setLastFileID(lastFileID);
		this.mTime = time;
		this.mIsSearch = isSearch;
		this.mIsFastPlay = isFastPlay;
		this.mMaxCacheSize = maxCacheSize;
		this.mUIHandler = uiHandler;
		this.requestFrom = fromWhere;
		
		//Every 60s, clear the file cache when free space is below 500 MB
		if(!clearCacheTag) {
			// The flag is tested again inside the lock and set before the task starts.
			synchronized (locker) {
				if(!clearCacheTag) {
					clearCacheTag = true;
					Runnable run=new Runnable(){
						@Override
						public void run() {
							Thread.currentThread().setName("Delete history");
							while(!ApplicationBase.getInstance().Shutdown) {
								try {
									StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
									// Each factor is cast to long before multiplying so large
									// volumes don't overflow int; 4096-byte blocks × 200,000 free
									// blocks = 819,200,000 bytes, about 781 MB, so nothing is
									// deleted.
									long avSize = (long)fs.getBlockSize() * (long)fs.getAvailableBlocks();
									if(avSize / 1024 / 1024 < 500) {
										String fileCacheFolder = PathUtil.GetTemporaryFolder("fileCache");
										File fCache = new File(fileCacheFolder);
										Multi_StreamingRequest.this.deleteFile(fCache);
									}
								}catch(Exception e){e.printStackTrace();}
							
								Log.i("Clear cache", "0 cache items have been cleared.");
								ThreadHelper.Sleep(60000);
							}
							clearCacheTag = false;
						}
					};
					ThreadHelper.StartNewTask(run);
				}
			}
		}
	}
	
	@Override
	public void Start() {
		Runnable action = new Runnable() {

			@Override
			public void run() {
				try {
					// The name carries the start time and camera path, which tells retry threads
					// apart.
					threadName = "MULti_df_" + System.currentTimeMillis()+" "+ mCameraPath;
					Thread.currentThread().setName(threadName);

					if(checkIfStopped()) return;

					StartInternal();
					Log.i("StreamingRequest", "Start Streaming Request...");

				}catch(Exception ex) {
					ex.printStackTrace();
					
					//Restart Request when fail;
					Log.i("StreamingAPI", "Error, and restart...");
					// A partly written ".part" target is deleted before retrying, so the next
					// attempt does not reuse it.
					if(!targetPath.equals("") && targetPath.endsWith(".part")) {
						try{
							FileUtil.deleteFolder(new File(targetPath));
						}catch(Exception e){e.printStackTrace();}
					}
					// A failed run starts a new thread for the retry, with no limit on attempts,
					// after a short pause, until the request is stopped.
					ThreadHelper.Sleep(1000); // 1 sec
					if(!checkIfStopped())
						Start();
				} finally {
					try{
						// Aborts the stream call after success, failure or early stop alike; on
						// failure this runs after the retry thread was started.
						if(apiGetCameraStream!=null)
							apiGetCameraStream.Abort();
					}catch(Exception e){e.printStackTrace();}
				}
				threadName = "Multi_end_df_" + System.currentTimeMillis()+" "+ mCameraPath;
				Thread.currentThread().setName(threadName);
			}
		};
		Thread thread = new Thread(action); 
		thread.start(); 
	}
}
