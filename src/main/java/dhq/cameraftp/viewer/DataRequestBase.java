/*
 * Polls a server for camera files after a remembered file ID, downloads each one into a local
 * cache and feeds the cached items into PlayerBase.LocalFilesQueue for playback. StartInternal is
 * the worker loop: it waits while the queue is full, requests a batch through APIGetObjItemByTime,
 * and for each item resumes or starts a block download through DownloadManager. Stop and
 * checkIfStopped share isRunning and threadName, so changing either ends the loop at its next
 * check. Progress, errors and "no data" notices reach mUIHandler as messages with what set to 0,
 * 1, 2 or 22.
 */
package dhq.cameraftp.viewer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dhq.cameraftp.intface.RequestDataIntface;
import dhq.cameraftp.utils.CommonUtils;
import dhq.common.api.APIGetObjItemByTime;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StorageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.ThreadHelper;
import dhq.common.util.download.core.DownloadManager;
import dhq.common.util.download.data.DownloadFile;
import dhq.common.util.download.data.DownloadType;
import dhq.common.util.download.data.ResultType;
import dhq.common.util.download.iterface.DataRequestCallback;
import dhq.common.util.fileencryption.EncErrorCode;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DataRequestBase implements RequestDataIntface, DataRequestCallback{
	final String Tag = DataRequestBase.class.getName();

	/**
	 * Kept so Stop can abort the request that is in flight.
	 */
	APIGetObjItemByTime apiGetFiles = null;

	Handler mUIHandler = null;
	String mCameraPath;
	Date mTime;
	String mIsSearch;
	long mFolderID;
	String mIsFastPlay;
	/**
	 * Queue length at which checkIfExceed starts waiting for the player to drain items.
	 */
	int mMaxCacheSize;
	/**
	 * When positive, "&share=true" is added to every download's parameters.
	 */
	public long mSharedID;
	DownloadManager downloadManager;

	/** extra information appended to the request parameters */
	String aditionalStr = "";
	
	/**
	 * "base" makes the cache check use PlayerBase.LocalFilesQueue; any other value uses the list
	 * in Multi_playerBase.multi_Screen_localFiles keyed by mCameraName.
	 */
	String requestFrom = "base";
	String mCameraName = "";
	/**
	 * Name the worker thread is expected to carry; checkIfStopped compares it with the current
	 * thread's name.
	 */
	String threadName = "";
	
	/** normally, will search 8 files is enough.
	 * the searchNum is reset as 1 when no last file id is known yet
	 */
	public static int searchNum = 8;
	
	private boolean isRunning = true;
	
	/** 
	 * record last required camera's file's id
	 * initialized by 0
	 * this id is used as the starting point of the next search
	 */
	private long lastFileID = 0;
	
	/** 
	 * record begin file's id
	 * initialized by 0
	 * when set, files of the search result before this id are skipped.
	 * default is 0, and set 0 after this variable has been used
	 */
	private long startFileID = 0;
	
	boolean getIsRunning() {
		return isRunning;
	}

	@Override
	public void setmIsFastPlay(String playStatus) {
		mIsFastPlay = playStatus;
	}
	@Override
	public void setmCameraPath(String mCameraPath) {
		this.mCameraPath = mCameraPath;
	}

	/**
	 * Stop replaces threadName with a "canceled" value, so every earlier worker sees a name
	 * mismatch here and exits.
	 */
	boolean checkIfStopped() {
		return !threadName.equals(Thread.currentThread().getName())
				|| !isRunning;
	}

	private boolean checkIfExceed(){
		if(requestFrom.equalsIgnoreCase("base"))
			return checkIfExceedMaxBase();
		else
			return checkIfExceedMaxMulti();
	}
	
	/**
	 * Returns false at once while the queue is below mMaxCacheSize; otherwise it polls every 50 ms
	 * for up to 5000 ms (100 polls). It returns false early if the queue empties or the worker is
	 * stopped, and true if the queue stays non-empty for the whole window or isRunning turns
	 * false. With mMaxCacheSize 5 and 5 queued items, it waits until the queue is empty.
	 */
	private boolean checkIfExceedMaxBase() {

		if (PlayerBase.LocalFilesQueue.size() < mMaxCacheSize)
			return false;
		int n = 0;
		while (n < 5000) {
			if (!isRunning)
				break;
			ThreadHelper.Sleep(50);
			n += 50;
			if(PlayerBase.LocalFilesQueue.size() < 1)
			return false;
			if(checkIfStopped())
				return false;
		}
		return true;
	}
	/**
	 * Same wait as checkIfExceedMaxBase, but on this camera's own list, using Thread.sleep and
	 * logging interruptions.
	 */
	private boolean checkIfExceedMaxMulti() {

		if (Multi_playerBase.multi_Screen_localFiles.get(mCameraName).size() < mMaxCacheSize)
			return false;
		int n = 0;
		while (n < 5000) {
			if (!isRunning)
				break;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
				}
			n += 50;
			
			if(Multi_playerBase.multi_Screen_localFiles.get(mCameraName).size() < 1)
				return false;
			if(checkIfStopped())
				return false;
		}
		return true;
	}

	/**
	 * Errors are dropped once stopped, and a NetworkError with empty text or null (which error+""
	 * turns into "null") is dropped too. Otherwise the UI gets what=1, arg1 = the code's ordinal,
	 * obj = the text.
	 */
	private void SendError(EncErrorCode code, String error) {
		if (checkIfStopped())
			return;
		if(code == EncErrorCode.NetworkError&&((error+"").equalsIgnoreCase("") || (error+"").equalsIgnoreCase("null")))
			return;
		Log.i(Tag, "==error==" + error);
		Message msg = mUIHandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = code.ordinal();
		msg.obj = error;
		mUIHandler.sendMessage(msg);
	}

	protected int speed = 1000;
	public void setSpeed(int value){
		speed = value;
	}
	public int getSpeed(){
		return speed;
	}

	private long thisTotal = 0;
	private long lastCalTime = 0;
	private long thisCalTime = 0;

	private void ClearSpeed(){
		thisTotal = 0;
		lastCalTime = thisCalTime;
	}

	private float averageSpeed = 0;
	/**
	 * Adds bytes to the running total and, once more than 2 whole seconds have passed (integer
	 * division, so at least 3), computes KB/s, blends 80% new with about 20% old, and rounds to
	 * two decimals. Example: 307200 bytes over 3 s gives 100 KB/s; with an old average of 50 this
	 * gives 89.9999995, and the rounding turns it into 90.0.
	 */
	private void CalculateSpeed(int length, long totalLength, long nowProcess){
		thisTotal += length;
		thisCalTime = System.currentTimeMillis();
		long dtime = (thisCalTime - lastCalTime) / 1000;
		if (dtime > 2) {
			float thisSpeed = (((thisTotal / 1024f) * 1f / dtime) * 1f);
			averageSpeed = (thisSpeed * 0.8f) + (0.19999999f * averageSpeed);
			// Adding 0.005 before truncating to hundredths rounds to the nearest 0.01.
			averageSpeed = (int) ((averageSpeed + 0.005f) * 100) * 1f / 100;
			Message msg = mUIHandler.obtainMessage();
			msg.what = 0;
			if (averageSpeed > 0.001) {
				// -1 marks an unknown size or progress, and a zero total would divide by zero, so
				// the percentage is only added when both are known; 512 of 1024 appends "50%".
				if(totalLength!=-1&&nowProcess!=-1 && totalLength!=0)
					msg.obj = averageSpeed + "" + "KB/s..." +( nowProcess*100/totalLength)+"%";
				else
					msg.obj = averageSpeed + "" + "KB/s";
				mUIHandler.sendMessage(msg);
			}
			// Starts the next measuring window at the time just measured.
			ClearSpeed();
		}

	}

	/**
	 * A name like "1700000000000_x.mp4" takes its time from the millisecond prefix; if the prefix
	 * does not parse to a positive number, ModifyTime falls back to the file date.
	 */
	private ObjItem getItemByFile(File file) {
		ObjItem itm = new ObjItem();
		itm.ObjSize = file.length();
		itm.ObjPath = file.getAbsolutePath();
		itm.ObjName = file.getName();
		int m = itm.ObjName.indexOf("_");
		if (m > 0) {
			long ms = StringUtil.StrToLong(itm.ObjName.substring(0, m));
			if (ms > 0)
				itm.ModifyTime = new Date(ms);
			else
				itm.ModifyTime = new Date(file.lastModified());
		} else
			itm.ModifyTime = new Date(file.lastModified());
		return itm;
	}

	/**
	 * Does nothing here; StartInternal is the loop that does the work.
	 */
	public void Start() {

	}

	/**
	 * Renaming threadName makes checkIfStopped true for any running worker; nulling
	 * downloadManager makes the next StartInternal build a new one.
	 */
	public void Stop() {
		isRunning = false;
		threadName = "canceled" + System.currentTimeMillis();
		if (downloadManager != null)
			downloadManager.close();
		if (apiGetFiles != null)
			apiGetFiles.abort();
		downloadManager = null;
		Log.i(Tag, "==stopped true==");
	}

	/**
	 * Queues a folder's files oldest first by last-modified time, skipping directories such as the
	 * cache~ subfolder.
	 */
	private void ProcessZipFolder(String folderPath){
		File f = new File(folderPath);
		File[] files = f.listFiles();
		Arrays.sort(files, new Comparator<File>() {

			public int compare(File arg0, File arg1) {
				// Returns only the sign of the difference instead of casting the long to int,
				// which could overflow and flip the order.
				long diff = arg0.lastModified() - arg1.lastModified();
				if (diff > 0)
					return 1;
				else if (diff == 0)
					return 0;
				else
					return -1;
			}

			public boolean equals(Object obj) {
				return true;
			}

		});
		
		for (File file : files) {
			if( !file.isDirectory()){
				String fileName = file.getName();
				String[] fileNameSpt = fileName.split("_");
				// The text before the first "_" must be a millisecond number; a name without one
				// throws here, and the exception is caught in StartInternal.
				long sessionID = Long.parseLong(fileNameSpt[0]);
				Date sessionTime = new Date(sessionID);
				ObjItem oi = getItemByFile(file);
				// Replaces the time getItemByFile chose with the parsed session time.
				oi.ModifyTime = sessionTime;
				oi.Permission = 0;
				PlayerBase.LocalFilesQueue.add(oi);
			}
		}
	}
	
	@Override
	public long getLastFileID() {
		return lastFileID;
	}
	@Override
	public void setLastFileID(long fileID) {
		lastFileID = fileID;
	}

	@Override
	public void setBeginFileID(long beginFileID) {
		startFileID = beginFileID;
	}

	/**
	 * When set, the next loop pass handles only this item and skips the server query; its
	 * Description must hold the remote path.
	 */
	private ObjItem mResumeNeededOBJ = null;
	/**
	 * Counts consecutive status "22" failures and is reset on each successful result.
	 */
	private int getSetsFailedTimes = 0;
	
	public ObjItem getmResumeNeededOBJ() {
		return mResumeNeededOBJ;
	}

	public void setmResumeNeededOBJ(ObjItem obj) {
		mResumeNeededOBJ = obj;
	}

	protected long begin = System.currentTimeMillis();
	
	void StartInternal() {
		// Passing this as the callback lets DownloadManager report items through returnOneData.
		if (downloadManager == null)
			downloadManager = new DownloadManager(3, mUIHandler, this);
		while (isRunning) {
			if (checkIfStopped())
				return;
			// While the cache is full, waits 200 ms and checks again instead of requesting more
			// files.
			if (checkIfExceed()) {
				ThreadHelper.Sleep(200);
				continue;
			}
			try {
				boolean flagStart = false;
				// With a known lastFileID, listing continues from it for 8 files (mIsSearch
				// "false"); without one, it searches by mTime for a single file. A pending
				// startFileID overrides both: it clears lastFileID, searches by time for 8 files
				// and sets flagStart.
				if (lastFileID != 0) {
					mIsSearch = "false";
					searchNum = 8;
				} else{
					mIsSearch = "true";
					searchNum = 1;
				}
				if(startFileID != 0){
					searchNum = 8;
					lastFileID = 0;
					mIsSearch = "true";
					flagStart = true;
				}
				
				FuncResult fRSets = null; 
				if (mResumeNeededOBJ == null) {
					// When more than 3 items are already queued, waits 3 s before asking for more.
					if (PlayerBase.LocalFilesQueue.size() > 3) {
						ThreadHelper.Sleep(3000);
					}
					apiGetFiles = new APIGetObjItemByTime(mFolderID, mCameraPath,
							StringUtil.DateToStr(StringUtil.LocalDateToUTC(mTime)),
							String.valueOf(lastFileID), mIsSearch, searchNum, aditionalStr);
					// The request has already read searchNum, so the shared static is reset to 8
					// here.
					searchNum = 8;
					fRSets = apiGetFiles.StartRequest();
				} else {
					/** only this loop, we'll run once,
					 * returned fRSets is new FuncResult and mResumeNeededOBJ will feedback to it
					 * after done this, will set mResumeNeededOBJ null
					 */
					fRSets = new FuncResult<List<ObjItem>>();
					fRSets.Result = true;
					List<ObjItem> oi = new ArrayList<ObjItem>();
					// Description holds the remote path saved before ObjPath was switched to the
					// cache file.
					mResumeNeededOBJ.ObjPath = mResumeNeededOBJ.Description;
					oi.add(mResumeNeededOBJ);
					mResumeNeededOBJ = null;
					fRSets.ObjValue = oi;
				}
				// A lost connection is only reported; the result below is still processed.
				if (!NetworkManager.GetInternetState())
					SendError(EncErrorCode.NetworkError,
							LocalResource.getInstance().GetString("API_Descr_NetworkError"));

				// A null result is retried at once, without any pause.
				if (fRSets == null) {
					Log.e("DataRequest", "------ fRSets==null ------");
					continue;
				}
				
				if (!fRSets.Result) {
					Log.e("DataRequest", "------ fRSets==" + fRSets.status
							+ " ------");
					// Status "22" is counted; on the sixth consecutive one with an empty queue,
					// the loop sleeps 10 s and then sends what=2 with the time the sleep began.
					// Otherwise it retries with no pause.
					if (fRSets.status!=null && fRSets.status.equalsIgnoreCase("22")) {
						++getSetsFailedTimes;
						if (getSetsFailedTimes > 5 && PlayerBase.LocalFilesQueue.size() == 0) {
							ClearSpeed();
							Log.i(Tag, "No DATA, Sleeping...");
							long st = System.currentTimeMillis();
							ThreadHelper.Sleep(10 * 1000);
							Message msg = mUIHandler.obtainMessage();
							msg.what = 2;
							msg.obj = st;
							mUIHandler.sendMessage(msg);
						}
						continue;
					}
					
					// Any other failure sends its description (if there is one) as what=22, then
					// waits 10 s before retrying.
					if (fRSets.Description != null) {
						Log.i(Tag,
								"Some error on get camera files..."
										+ fRSets.Description);
						XLog.logINFOToFile(Tag,
								"Some error on get camera files..."
										+ fRSets.Description);
						Message msg = mUIHandler.obtainMessage();
						msg.what = 22;
						msg.obj = fRSets.Description;
						mUIHandler.sendMessage(msg);

					}
					ThreadHelper.Sleep(10 * 1000);
					continue;
				}
				try {
					getSetsFailedTimes = 0;
					@SuppressWarnings("unchecked")
					List<ObjItem> files = (List<ObjItem>) fRSets.ObjValue;
					Log.i(Tag, "---get File sets...num :: "
							+ files.size());
					
					// get files from cameras
					for (ObjItem file : files) {
						// Skips entries with no size and names ending "dav_".
						if ( file.ObjSize <= 0 || file.ObjName.toLowerCase().endsWith("dav_"))
							continue;
						// skip files until the begin file is reached
						if (flagStart){
							if( file.ObjID == startFileID)
								flagStart = false;
							else
								continue;
						}
						if (!NetworkManager.GetInternetState())
							SendError(EncErrorCode.NetworkError, LocalResource.getInstance().GetString("API_Descr_NetworkError"));
						if (checkIfStopped())
							return;
						Date modiftime = file.ModifyTime;
						String folderPath = file.ObjPath;
						// URLEncoder encodes space to +, but it should be %20, so replace + to %20
						String encodedPath = URLEncoder.encode(folderPath,"utf-8").replace("+", "%20");
						String mimeType = StringUtil.getMimeType(URLEncoder.encode(encodedPath, "utf-8"));
						if (mimeType == null) {
							// An unknown type is treated as "other/", so it takes the same cache
							// path as video.
							mimeType = "other/";
						}
						
						String posstr = "&filePath="+encodedPath;
						if(mSharedID >0)
							posstr += "&share=true";
						posstr += aditionalStr;
						String cacheFolder = CommonUtils.getCacheFolder(modiftime, mFolderID, file);
						Log.i(Tag, "Downloading file, file name:" + file.ObjName + ", size:"+ file.ObjSize + ", modiftime:" + modiftime);
						if (mimeType.startsWith("video/")||mimeType.startsWith("image/")||mimeType.startsWith("other/")) {
							
							// The finished file is ObjName + ".cache"; download blocks are kept in
							// a cache~ subfolder beside it.
							String cacheFile = cacheFolder+"/"+file.ObjName+".cache";
							String subFolder = cacheFolder+"/cache~";
							File currentfile = new File(cacheFile);
							// Description keeps the remote path and ObjPath now points to the
							// cache file; the resume branch above relies on this.
							file.Description = file.ObjPath;
							file.ObjPath = cacheFile;
							long fileLen = 0;
							// An existing cache file of the full size is queued at once, without
							// downloading. A smaller one resumes from its length (ObjSize 1000,
							// cached 400 gives fileLen 400). A larger one is deleted and
							// downloaded again.
							if (currentfile.exists()) {
								if (currentfile.length() == file.ObjSize) {
									PlayerBase.LocalFilesQueue.add(file);
									deleteSubCacheFolders(subFolder);
									lastFileID = file.ObjID;
									continue;
								} else if (currentfile.length() < file.ObjSize)
									fileLen = currentfile.length();
								else {
									StorageUtil.deleteFile(currentfile, false);
									fileLen = 0;
								}
							}
							if (!currentfile.exists())
								StorageUtil.mkfile(currentfile);
							// Video and other items are queued before their download so playback
							// can begin; images are queued only when start returns success.
							if (mimeType.startsWith("video/")||mimeType.startsWith("other/"))
								PlayerBase.LocalFilesQueue.add(file);
							StorageUtil.mkdir(new File(subFolder));
							DownloadFile downloadfile = new DownloadFile(folderPath, cacheFolder, cacheFile, subFolder, file.ObjName, file.ObjSize, fileLen, posstr);
							List<DownloadFile> ls = new ArrayList<DownloadFile>();
							ls.add(downloadfile);
							downloadManager.addFiles(DownloadType.Blocks, ls);
							if(downloadManager.start() == ResultType.success){
								if(mimeType.startsWith("image/"))
									PlayerBase.LocalFilesQueue.add(file);
								deleteSubCacheFolders(subFolder);
							}

						} else if (mimeType.indexOf("zip") > 0) {
							String subPath = cacheFolder + "/cache~";
							String filePath = subPath+"/"+file.ObjName;
							// A file named "cache~_ok" next to the subfolder marks the zip as
							// done, so the folder's files are queued instead of downloaded again.
							String flagName = subPath + "_ok";
							File currentfile = new File(flagName);
							if (currentfile.exists()) {
								ProcessZipFolder(cacheFolder);
							} else {
								File ffile = new File(filePath);
								file.Description = file.ObjPath;
								file.ObjPath = filePath;
								long fileLen = 0;
								if (ffile.exists()) {
									// Unlike the media branch, a partial file equal in size to
									// ObjSize is resumed rather than queued directly.
									if (ffile.length() <= file.ObjSize)
										fileLen = ffile.length();
									else {
										StorageUtil.deleteFile(ffile, false);
										fileLen = 0;
									}
								}
								if (!ffile.exists())
									StorageUtil.mkfile(ffile);
								DownloadFile downloadfile = new DownloadFile(folderPath, cacheFolder, filePath, subPath, file.ObjName, file.ObjSize, fileLen,
										posstr, true);
								List<DownloadFile> ls = new ArrayList<DownloadFile>();
								ls.add(downloadfile);
								downloadManager.addFiles(DownloadType.Blocks, ls);
								downloadManager.start();
							}
						}
						// lastFileID moves past this item whatever the download returned, so the
						// next request starts after it.
						mResumeNeededOBJ = null;
						lastFileID = file.ObjID;
						if (checkIfStopped())
							return;
						if(requestFrom.equalsIgnoreCase("base"))
							Log.i(Tag+"：：StreamingRequest", "fileLen>0, finish download one file...：：："+ApplicationBase.getInstance().sessionID);
						else{
							Log.i(Tag+"StreamingRequest——multi", "fileLen>0, finish download one file..."+ApplicationBase.getInstance().sessionID);
						}
					}
					// The begin ID applies to a single batch and is cleared whether or not it was
					// found.
					startFileID = 0;
					// A handled batch skips the 1 s pause at the bottom of the loop.
					continue;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}catch(Exception e2){
				e2.printStackTrace();
			}
				// Reached only after an exception; waits 1 s before trying again.
				if(checkIfStopped())
					return;
				ThreadHelper.Sleep(1000);
		}
	}
	
	/** summary:
	 * deletes the given folder on a background thread
	 */
	private void deleteSubCacheFolders(String folderSub){
		final String folder = folderSub;
		new Thread(
				new Runnable() {
					
					public void run() {
						try {
							StorageUtil.deleteFile(new File(folder),true);
						} catch (Exception e) {
							e.getMessage();
						}
					}
				})
		.start();
	}

	@Override
	public void returnOneData(ObjItem item) {
		PlayerBase.LocalFilesQueue.add(item);
	}
}
