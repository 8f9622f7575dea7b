/*
 * Creates a camera file requester whose Start runs the inherited StartInternal loop on a named
 * worker thread, restarting it after an exception until it is stopped. The first constructor call
 * in the process also starts one shared task that checks free external storage once a minute and
 * deletes the "fileCache" temporary folder when less than 500 MB remain. The static clearCacheTag
 * and locker ensure only one such task is started. The longer constructor delegates to the shorter
 * one and then sets the extra request parameters.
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

public class DataRequestPre extends DataRequestBasePre {
	/**
	 * Logs appear under DataRequestBase's class name.
	 */
	final String Tag = DataRequestBase.class.getName();
	//the lock when initializing and deleting old files
	private static final Object locker = new Object();
	/**identify whether initialized the clear work, because every camera's request have such work
	 * once done this, it'll be changed to be true.
	 */
	private static boolean clearCacheTag = false;

	@SuppressWarnings("unused")
	DataRequestPre(long sharedID,String cameraPath,
			long ctrlCamID, String isSearch, Date time, long lastCheckFileID, Handler uiHandler, int cacheLength, String isFastPlay, String requestFrom){
		mShareID = sharedID;
		mCameraPath = cameraPath;
		mFolderID = ctrlCamID;
		setLastFileID(lastCheckFileID);
		mTime = time;
		mIsSearch = isSearch;
		mIsFastPlay = isFastPlay;
		mMaxCacheSize = cacheLength;
		mUIHandler = uiHandler;
		this.requestFrom = requestFrom;
		aditionalStr = "";
		if(!clearCacheTag){
			synchronized (locker) {
				// Checked again inside the lock so that two constructors racing past the first
				// check start only one cleanup task.
				if(!clearCacheTag){
					clearCacheTag = true;
					ThreadHelper.StartNewTask(
							new Runnable() {
		
								public void run() {
									Thread.currentThread().setName("Delete history");
									while(!ApplicationBase.getInstance().Shutdown){
										try{
											StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
											// Free bytes are block size times available blocks;
											// 4096 × 100000 = 409,600,000 bytes is about 390 MB,
											// below 500, so the cache folder is deleted.
											long remainMemory = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();  
											long humanReadable = 1024L * 1024L;
		
											if(remainMemory / humanReadable < 500L){
												// delete branch folders
												String cacheDir = PathUtil.GetTemporaryFolder("fileCache");
												deleteFile(new File(cacheDir));
											}
										}catch(Exception e){
											e.printStackTrace();
										}
									  Log.i(Tag+"::Clear cache", "0 cache items have been cleared.");
		
									  // Repeats once a minute until the application reports
									  // Shutdown.
									  ThreadHelper.Sleep(1 * 60 * 1000);
									}
								}
							});
				}
			}
		}
	}
	@SuppressWarnings("unused")
	DataRequestPre(long sharedID,String cameraPath,
			long ctrlCamID, String isSearch, Date time, long lastCheckFileID, Handler uiHandler, int cacheLength, String isFastPlay, String requestFrom, String additional){
		this(sharedID,cameraPath,ctrlCamID,isSearch,time,lastCheckFileID,uiHandler,cacheLength,isFastPlay,requestFrom);
		this.aditionalStr = additional;
	}
	
	public void Start(){
		ThreadHelper.StartNewTask(new Runnable() {
			
			public void run() {
				try {
					try {
						// The thread name is unique per start, so checkIfStopped ties the loop to
						// this thread until Stop changes threadName.
						threadName = "df_"+System.currentTimeMillis()+" "+mCameraPath;
						Thread.currentThread().setName(threadName);
						if (checkIfStopped())
							return;
						StartInternal();
						Log.i(Tag+"::StreamingRequest", "Start Streaming Request...");
					}catch (Exception e){
						e.printStackTrace();
						Log.i(Tag+"::StreamingAPI", "Error, and restart...");
						// A partial ".part" target is deleted before the retry.
						if(!targetPath.equals("") && targetPath.endsWith(".part")){
							try{
								FileUtil.deleteFolder(new File(targetPath));
							}catch(Exception ex2){
								ex2.printStackTrace();
							}
						}
						// Restarts after 1 s unless stopped; the new Start runs on a new task with
						// a new name.
						ThreadHelper.Sleep(1000); // 1 sec
						if(!checkIfStopped())
							Start();
					}
				}
				finally{
					try{
						if(apiGetCameraOneFileStream!=null)
							apiGetCameraOneFileStream.Abort();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
					threadName = "end_df_"+System.currentTimeMillis()+" "+mCameraPath;
					Thread.currentThread().setName(threadName);
			}
		});
	}
}
