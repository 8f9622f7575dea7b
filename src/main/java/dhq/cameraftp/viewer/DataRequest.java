/*
 * Configures a streaming request for one camera path and runs it on a background task, starting a
 * fresh attempt after each failure until the request is stopped. The first instance in the process
 * also starts a cleaner loop. While the application is not shutting down, the loop checks free
 * external storage once a minute. When less than 100 MB is free, it deletes entries older than ten
 * minutes from the fileCache temporary folder. The constructor fills fields inherited from
 * DataRequestBase that StartInternal reads, and the downloadManager is closed after every attempt.
 */
package dhq.cameraftp.viewer;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import dhq.common.util.ApplicationBase;
import dhq.common.util.PathUtil;
import dhq.common.util.ThreadHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

public class DataRequest extends DataRequestBase {
	/**
	 * Log tag uses DataRequestBase's class name, not this subclass's.
	 */
	final String Tag = DataRequestBase.class.getName();
	private static final Object locker = new Object(); 
	private static boolean clearCacheTag;
	
	DataRequest(long sharedID, String cameraPath, long folderID, String search,
			Date time, long fileID, Handler uiHandler, int fps, String fastPlay, String drivesamefolder) {

		mSharedID = sharedID;
		mCameraPath = cameraPath;
		mFolderID = folderID;
		setLastFileID(fileID);
		mTime = time;
		mIsSearch = search;
		mIsFastPlay = fastPlay;

		// The fps argument is stored as the maximum cache size.
		mMaxCacheSize = fps;
		mUIHandler = uiHandler;

		requestFrom = drivesamefolder;
		aditionalStr = "";

		// Start the cache cleaner thread only once per process
		if(!clearCacheTag){	
			// The flag is checked again inside the lock, so two constructors racing past the first
			// check still start only one cleaner.
			synchronized (locker) {
				if(!clearCacheTag){					
					clearCacheTag = true;
					ThreadHelper.StartNewTask(new Runnable() {
						@Override
						public void run()
						{
							Thread.currentThread().setName("Delete history");
							while (!ApplicationBase.getInstance().Shutdown)
							{
								try
								{							
									StatFs statFs1 = new StatFs(Environment.getExternalStorageDirectory().getPath());
									// getBlockSize returns bytes per block, so the product divided
									// by 1024*1024 is free megabytes: 4096 bytes times 25600
									// blocks gives exactly 100, which is not below 100, so nothing
									// is deleted.
									long  nTotalBlocks = statFs1.getBlockSize(); 
									long  nAvailableBlocks = statFs1.getAvailableBlocks();
									long  nAvailableMemory = nTotalBlocks*nAvailableBlocks/(1024*1024);
									if(nAvailableMemory < 100){									
										String os = PathUtil.GetTemporaryFolder("fileCache");
										deleteFile(new File(os));
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								Log.i(Tag + "::Clear cache", "0 cache items have been cleared.");
								ThreadHelper.Sleep(60000); // 1 min
							}
						}
					});					
				}
			}
		}

	}
	
	/**
	 * Same setup as the main constructor, then replaces the empty additional string it set.
	 */
	DataRequest(long sharedID, String cameraPath, long folderID, String search,
				Date time, long fileID, Handler uiHandler, int fps, String fastPlay, String drivesamefolder, String aditional) {
			this(sharedID, cameraPath, folderID, search, time, fileID, uiHandler, fps, fastPlay, drivesamefolder);
			aditionalStr = aditional;
		}

    /**
     * Walks the tree depth first, deleting old children before trying the directory itself.
     * File.delete fails on a non-empty directory, so a directory that still holds recent entries
     * survives.
     */
    void deleteFile(File file)
	{
		final long currentTime = System.currentTimeMillis();
		if (file.isDirectory())
		{
			// Only entries older than 10 minutes are removed
			File[] ls = file.listFiles(new FileFilter(){
				@Override
				public boolean accept(File path) {
					// Example: an entry modified 11 minutes ago gives 660000 ms > 600000 ms and is
					// deleted; one modified 9 minutes ago is kept.
					return (currentTime - path.lastModified()) > 10*60*1000; 
				}
			});				
			for (File s : ls)
				deleteFile(s);

			file.delete();
		}
		else
		{			
			if(file.exists())
			file.delete();
		}
	}
	
	@Override
	public void Start(){				

		ThreadHelper.StartNewTask(new Runnable() {
			@Override
			public void run() {

				try {

					// The thread name records the start time and camera path for this attempt; it
					// is renamed with an end_ prefix when the run finishes.
					threadName = "df_" + System.currentTimeMillis() + " " + mCameraPath;
					Thread.currentThread().setName(threadName);
					
					if (checkIfStopped())
						return;
					
					StartInternal();

					Log.i(Tag + "::StreamingRequest", "Start Streaming Request...");

				} catch (Exception ex) {
					ex.printStackTrace();

					Log.i(Tag + "::StreamingAPI", "Error, and restart...");

					// After a failure the request restarts on a new task unless it was stopped,
					// with no limit on retries, after a short pause.
					ThreadHelper.Sleep(1000); // 1 sec
					// The retry calls Start() again, which launches a new task; this task then
					// runs its finally block and ends.
					if (!checkIfStopped())
						Start();
				} finally {
					// Closes the download manager whether StartInternal returned normally or
					// threw.
					try {
						if (downloadManager != null)
							downloadManager.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				threadName = "end_df_" + System.currentTimeMillis() + " " + mCameraPath;
				Thread.currentThread().setName(threadName);

			}
		});		

	}	
	
}
