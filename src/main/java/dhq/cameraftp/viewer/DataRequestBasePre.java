/*
 * Runs a download loop that asks the server for a camera folder's files and saves each one into a
 * dated local cache folder. It then feeds an ObjItem for each saved file to a playback queue. When
 * requestFrom is "base" that queue is PlayerBase.LocalFilesQueue; for any other value it is the
 * list in Multi_playerBase.multi_Screen_localFiles keyed by mCameraName. Files are routed by MIME
 * type: zip archives are unpacked entry by entry, video and generic files are written with a
 * resumable byte offset, and images are saved whole. Progress and errors reach the UI as
 * mUIHandler messages (what 0 speed text, 1 error, 2 no data). Stop clears isRunning and replaces
 * threadName, so checkIfStopped turns true in the worker, which StartInternal and the stream
 * handlers poll between steps.
 */
package dhq.cameraftp.viewer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dhq.cameraftp.intface.RequestDataIntface;
import dhq.common.api.APIGetFileStream;
import dhq.common.api.APIGetObjItemByTime;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.ThreadHelper;
import dhq.common.util.fileencryption.EncErrorCode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * StartInternal needs mUIHandler, mTime, mMaxCacheSize and threadName to be set first, since the
 * loop sends messages, converts mTime and compares thread names without null checks.
 */
public class DataRequestBasePre implements RequestDataIntface
{
	final String Tag = DataRequestBasePre.class.getName();

	/**
	 * Held in a field so Stop can abort the listing request from another thread.
	 */
	APIGetObjItemByTime apiGetFiles = null;
	/**
	 * Held in a field so Stop and the error paths in StartInternal can abort the file download
	 * that is in progress.
	 */
	APIGetFileStream apiGetCameraOneFileStream;

	/**
	 * Receives what 0 (speed and percent text in obj), what 1 (error ordinal in arg1, text in obj)
	 * and what 2 (a timestamp in obj after repeated "no data" results).
	 */
	Handler mUIHandler = null;
	String mCameraPath;
	String mIsSearch; // need download files or not:true need
	/**
	 * Compared case-insensitively with "base". For any other value, multi_Screen_localFiles must
	 * already hold a list for mCameraName, because several paths call size() or add() on it
	 * without checking for null.
	 */
	String requestFrom = "base";
	String mCameraName = "";
	/**
	 * checkIfStopped treats any thread whose name differs from this value as stopped, so it must
	 * hold the worker thread's name before StartInternal runs.
	 */
	String threadName = "";
	/**
	 * Static, so it is shared by all instances. StartInternal resets it to 8 right after building
	 * each listing request, so a different value applies to one request only.
	 */
	public static int searchNum = 8;
	private boolean isRunning = true;

	long mShareID; // share id
	/**
	 * Passed as the first argument of every APIGetObjItemByTime listing request.
	 */
	long mFolderID; // folder id

	String aditionalStr = "";

	/**
	 * Queue length at which the loop stops downloading and waits. At 0, downloads only continue
	 * when the queue is empty.
	 */
	int mMaxCacheSize;

	/**
	 * Converted from local time to UTC and sent with every listing request.
	 */
	Date mTime;

	/**
	 * Cursor sent with each listing request. It is reset to 0 when StartInternal begins and set to
	 * each item's ObjID after that item is handled.
	 */
	private long lastFileID = 0;

	/**
	 * Entry interval derived from zip entry timestamps in ProcessZipStream, kept between 1 and
	 * 1000, and read back through getSpeed.
	 */
	protected int speed = 1000;
	private long thisTotal = 0; // accumulate download size
	private long lastCalTime = 0; // last calculate time
	private long thisCalTime = 0; // this calculate time
	/**
	 * Last reported KB/s. It carries a 20% weight in the next estimate.
	 */
	private float averageSpeed = 0f;

	/**
	 * Reference time for the elapsed times written to the log.
	 */
	protected long begin = System.currentTimeMillis();

	/**
	 * Byte offset the next download starts from. It is non-zero only when a partial cache file of
	 * a resumed item exceeds 262144 bytes.
	 */
	private long mStart = 0;

	String mIsFastPlay;

	/**
	 * When non-null, the next pass skips the listing call and downloads only this item, resuming
	 * into its .cache file. It is cleared after that item is handled.
	 */
	private ObjItem mResumeNeededOBJ = null;

	@Override
	public ObjItem getmResumeNeededOBJ()
	{
		return mResumeNeededOBJ;
	}

	@Override
	public void setmResumeNeededOBJ(ObjItem objItem)
	{
		mResumeNeededOBJ = objItem;
	}

	/**
	 * Path of the item currently being saved. Each item overwrites it, and one item can change it
	 * more than once.
	 */
	String targetPath = "";

	/**
	 * Ends reading after len bytes, so the caller stops at the end of one file's body even if the
	 * network stream has more. Each read pauses 50 ms while the target queue holds more than one
	 * item.
	 */
	class CustFileStream extends InputStream
	{
		private InputStream mStream;
		private long currentFileLength;
		private long readLength = 0;

		CustFileStream(InputStream is, long len)
		{
			mStream = is;
			currentFileLength = len;
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException
		{
			// Once the cap is reached, -1 is returned without touching the wrapped stream.
			if (readLength >= currentFileLength)
				return -1;
			// 读取 currentFileLength 个字节 之后 ，让read return -1 停止read 流
			long thisLength = currentFileLength - readLength;
			if (thisLength > 0)
			{
				// Never read past currentFileLength.
				int readSize = Math.min(length, (int) (thisLength));
				// The wrapped stream's count is passed on, so if it ends early its -1 also ends
				// the caller's loop.
				int mReadCount = mStream.read(buffer, offset, readSize);
				readLength += mReadCount;
				
				if(requestFrom.equalsIgnoreCase("base")){
					if(PlayerBase.LocalFilesQueue.size()>1){
						ThreadHelper.Sleep(50);
					}
				}else{
					if(Multi_playerBase.multi_Screen_localFiles.get(mCameraName).size() > 1){
						ThreadHelper.Sleep(50);
					}
				}
				
				return mReadCount;
			}
			else
			{
				return -1;
			}
		}

		@Override
		public int read() throws IOException
		{
			return 0;
		}
	}

	/**
	 * Children are removed first because a directory can only be deleted once it is empty.
	 */
	void deleteFile(File f)
	{
		if (f.isDirectory())
		{
			File[] files = f.listFiles();
			for (File file : files)
			{
				deleteFile(file);
			}
			f.delete();
		}
		else
		{
			if (f.exists())
			{
				f.delete();
			}
		}
	}

	boolean getIsRunning()
	{
		return isRunning;
	}

	boolean checkIfStopped()
	{
		// Stop changes threadName, so this check turns true in the worker even if isRunning is
		// still being read from a cached value.
		return !threadName.equals(Thread.currentThread().getName()) || !isRunning;
	}

	private boolean checkIfExceed()
	{
		if (requestFrom.equalsIgnoreCase("base"))
		{
			return checkIfExceedMaxBase();
		}
		else
		{
			return checkIfExceedMaxMulti();
		}
	}

	/**
	 * When the queue is at the cap, polls every 50 ms for up to 5000 ms. Within that wait it
	 * returns false early only if the queue empties or the worker stops. Otherwise it returns
	 * true, StartInternal sleeps 200 ms, and the cap is checked again. Example: cap 10 with the
	 * queue staying at 10 gives 100 polls, then true.
	 */
	private boolean checkIfExceedMaxBase()
	{
		if (PlayerBase.LocalFilesQueue.size() >= mMaxCacheSize)
		{
			// need sleep
			int skeep = 0;
			while (skeep < 5000 && isRunning)
			{
				ThreadHelper.Sleep(50);
				skeep += 50;
				if (PlayerBase.LocalFilesQueue.size() < 1)
					return false;
				if (checkIfStopped())
					return false;
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Same wait as checkIfExceedMaxBase, applied to this camera's list. An interrupt during a
	 * sleep is printed and the poll goes on.
	 */
	private boolean checkIfExceedMaxMulti()
	{
		if (Multi_playerBase.multi_Screen_localFiles.get(mCameraName).size() >= mMaxCacheSize)
		{
			// need sleep
			int skeep = 0;
			while (skeep < 5000 && isRunning)
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				skeep += 50;
				if (Multi_playerBase.multi_Screen_localFiles.get(mCameraName).size() < 1)
					return false;

				if (checkIfStopped())
					return false;
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	private void SendError(EncErrorCode errCode, String desString)
	{
		if (checkIfStopped())
			return;

		if (errCode == EncErrorCode.NetworkError)
		{
			// Appending "" turns a null description into "null", so network errors without text,
			// whether empty or null, are dropped silently.
			if ((desString + "").equalsIgnoreCase("") || (desString + "").equalsIgnoreCase("null"))
			{
				return;
			}
		}
		Log.i(Tag, "==error==" + desString);

		Message msg = mUIHandler.obtainMessage();

		msg.what = 1;
		// The receiver gets the enum position, not the enum itself.
		msg.arg1 = errCode.ordinal();
		msg.obj = desString;

		mUIHandler.sendMessage(msg);
	}

	@Override
	public void setSpeed(int speed)
	{
		this.speed = speed;
	}

	@Override
	public void setmIsFastPlay(String mIsFastPlay)
	{
		this.mIsFastPlay = mIsFastPlay;
	}

	@Override
	public void setmCameraPath(String mCameraPath)
	{
		this.mCameraPath = mCameraPath;
	}

	@Override
	public int getSpeed()
	{
		return this.speed;
	}

	private void ClearSpeed()
	{
		thisTotal = 0;
		// The next measuring window starts at the time of the last calculation.
		lastCalTime = thisCalTime;
	}

	private void CalculateSpeed(int readCount)
	{
		CalculateSpeed(readCount, -1, -1);
	}

	/**
	 * Adds bytes until more than 2 whole seconds have passed (integer division, so 3 or more),
	 * then reports KB/s blended 80/20 with the previous value. The 0.005 and the int cast round to
	 * two decimals. Example: 3072000 bytes over 3 s gives 1000; with a previous value of 500 the
	 * result is 800+100=900. Since lastCalTime starts at 0, the first call always reports. When a
	 * total is known, the text adds currSize*100/totalSize as a whole percent.
	 */
	private void CalculateSpeed(int readCount, long totalSize, long currSize)
	{
		thisTotal = thisTotal + readCount;
		thisCalTime = System.currentTimeMillis();

		long timeCost = (thisCalTime - lastCalTime) / 1000;

		if (timeCost > 2)
		{
			float tempSpeed = (((float) thisTotal) / 1024 * 1 / timeCost * 1) * 0.8f + (1 - 0.8f) * averageSpeed;

			float backSpeed = 0;

			Message msg = mUIHandler.obtainMessage();
			msg.what = 0;

			tempSpeed = tempSpeed + 0.005f;
			backSpeed = (int) (tempSpeed * 100) * 1f / 100;

			if (backSpeed > 0.001)
			{
				if (totalSize != -1 && currSize != -1 && totalSize != 0)
					msg.obj = (backSpeed + "KB/s..." + currSize * 100 / totalSize + "%");
				else
					msg.obj = (backSpeed + "KB/s");

				mUIHandler.sendMessage(msg);
			}

			averageSpeed = backSpeed;

			ClearSpeed();
		}
	}

	private ObjItem getItemByFile(File file)
	{
		return getItemByFile(file, null);
	}

	/**
	 * Builds an item from a file on disk. Without tempObj, the part of the name before the first
	 * "_" is read as epoch milliseconds, so "123_clip.mp4" gets Date(123). The file's own
	 * lastModified is used when there is no "_" after the first character or the parsed value
	 * isn't positive.
	 */
	private ObjItem getItemByFile(File file, ObjItem tempObj)
	{
		ObjItem objItem = new ObjItem();

		objItem.ObjSize = file.length();
		objItem.ObjPath = file.getAbsolutePath();

		objItem.ObjName = file.getName();

		if (tempObj != null)
		{
			objItem.Permission = tempObj.Permission;
			objItem.ModifyTime = tempObj.ModifyTime;
		}
		else
		{
			// process ObjName
			int index = objItem.ObjName.indexOf("_");
			if (index > 0)
			{
				String strTime = objItem.ObjName.substring(0, index);
				long longTime = StringUtil.StrToLong(strTime);
				if (longTime > 0)
				{
					Date d = new Date(longTime);
					objItem.ModifyTime = d;
				}
				else
				{
					objItem.ModifyTime = new Date(file.lastModified());
				}
			}
			else
			{
				objItem.ModifyTime = new Date(file.lastModified());
			}
		}

		return objItem;
	}

	@Override
	public void Stop()
	{
		isRunning = false;

		// A changed name makes checkIfStopped true in the worker thread.
		threadName = "canceled" + System.currentTimeMillis();

		if (apiGetCameraOneFileStream != null)
		{
			// Aborts run on separate tasks, so Stop returns without waiting for the network calls.
			ThreadHelper.StartNewTask(new Runnable()
			{
				@Override
				public void run()
				{
					apiGetCameraOneFileStream.Abort();
				}
			});
		}

		if (apiGetFiles != null)
		{
			ThreadHelper.StartNewTask(new Runnable()
			{
				@Override
				public void run()
				{
					apiGetFiles.abort();
				}
			});
		}
		Log.i(Tag, "==stopped true==");
	}

	/**
	 * Writes the capped stream to targetPath, flushing each chunk, and then queues the item with
	 * Permission 1 pointing at the saved file.
	 */
	private void ProcessThumbStream(InputStream inputStream, String targetPath, ObjItem objItem) throws IOException
	{
		// Save the stream to the target file, then queue it for playing.
		File targetFile = new File(targetPath);

		FileOutputStream fos = new FileOutputStream(targetFile);
		byte[] buffer = new byte[131072];
		int len = 0;
		while ((len = inputStream.read(buffer, 0, 131072)) != -1)
		{
			if (checkIfStopped())
				break;

			fos.write(buffer, 0, len);
			fos.flush();

			CalculateSpeed(len);
		}

		fos.flush();
		fos.close();

		objItem.Permission = 1;

		objItem.ObjPath = targetPath;

		if (requestFrom.equalsIgnoreCase("base"))
			PlayerBase.LocalFilesQueue.add(objItem);
		else
			Multi_playerBase.multi_Screen_localFiles.get(mCameraName).add(objItem);
	}

	/**
	 * Unzips each entry to "<entry time>_<name>.cache" inside targetPath and queues it with
	 * Permission 0 and the entry time. The number of queued entries is returned.
	 */
	private int ProcessZipStream(InputStream inputStream, String targetPath) throws IOException
	{
		int fileNum = 0;

		boolean isNormal = true;

		BufferedInputStream bis = new BufferedInputStream(inputStream);
		ZipInputStream zis = new ZipInputStream(bis);

		int length = 0;
		byte[] buffer = new byte[131072];

		ZipEntry zipEntry = zis.getNextEntry();

		FileOutputStream out = null;
		BufferedOutputStream bos = null;

		String fname = "";

		File f = null;
		Date preZipDate = null;

		int offset = 0; // number of entries less than a second apart
		while (true)
		{
			// The folder is renamed to targetPath + "_ok" only when every entry was read without
			// an exception. StartInternal then re-queues from that folder instead of downloading
			// again.
			if (zipEntry == null || !isRunning || checkIfStopped())
			{
				if (isNormal && zipEntry == null)
				{
					// Rename to _ok
					File folderOK = new File(targetPath);

					String renameTP = targetPath + "_ok";

					File FolderTarget = new File(renameTP);

					folderOK.renameTo(FolderTarget);
				}
				break;
			}

			boolean skipEntry = false;
			try
			{
				fname = zipEntry.getName();
				// here change fname to later, for check the file if downloaded before.
				String tempfname = targetPath + "/" + zipEntry.getTime() + "_" + fname + ".cache";

				f = new File(tempfname);
				// Entries whose names resolve outside targetPath, for example ones starting with
				// "../", are skipped and never queued.
				if (!isInsideFolder(f, targetPath))
				{
					skipEntry = true;
				}
				// if exists, delete.
				else if (f.exists())
				{
					f.delete();
				}

				if (!skipEntry && !f.exists())
				{
					out = new FileOutputStream(f); // f is new now.
					bos = new BufferedOutputStream(out, 131072);
					// ZipInputStream returns -1 at the end of the current entry, not at the end of
					// the archive.
					while ((length = zis.read(buffer, 0, 131072)) != -1)
					{
						bos.write(buffer, 0, length);

						CalculateSpeed(length);
					}

					bos.flush();
					bos.close();
				}
			}
			catch (Exception e)
			{
				// Any failure on an entry prevents the "_ok" rename later. The loop still goes on
				// to queue the entry and read the next one.
				e.printStackTrace();
				isNormal = false;
			}

			if (skipEntry)
			{
				zipEntry = zis.getNextEntry();
				continue;
			}

			Date modifyDate = new Date(zipEntry.getTime());

			if (checkIfStopped())
				break;

			// modify the file date time.
			if (zipEntry.getTime() != -1)
			{
				Log.i(Tag, modifyDate.toString());
				f.setLastModified(modifyDate.getTime());

			}

			ObjItem tempObj = getItemByFile(f);
			tempObj.ModifyTime = modifyDate;
			tempObj.Permission = 0;

			if (requestFrom.equalsIgnoreCase("base"))
				PlayerBase.LocalFilesQueue.add(tempObj);
			else
				Multi_playerBase.multi_Screen_localFiles.get(mCameraName).add(tempObj);

			fileNum++;

			if (preZipDate != null)
			{
				// Entries less than 1000 ms apart are counted in offset and measured from the
				// first of their group. Example: 4 entries within a second give offset 3, so speed
				// becomes 1000/4 = 250. Without such a group the gap is at least 1000 ms, so
				// dateInterval*1000 is at least 1000000 and speed is clamped back to 1000.
				long dateInterval = modifyDate.getTime() - preZipDate.getTime();
				// speed can not be larger than 1000.
				if (dateInterval < 1000)
				{
					offset++;
					// Only the reference for the next gap changes; the queued item keeps its own
					// entry time.
					modifyDate = preZipDate;
				}
				else
				{
					int tempInterval = 0;
					if (offset > 0)
					{
						tempInterval = 1000 / (offset + 1);
					}
					else
					{
						tempInterval = (int) dateInterval * 1000;
					}
					speed = tempInterval;
					if (tempInterval > 1000 || tempInterval < 1)
					{
						speed = 1000;
					}
					offset = 0;
				}
			}
			// here already processed one, so get next.
			Log.i(Tag + "---zis.getNextEntry()", "==== in a ProcessZipStream -1 ====" + (System.currentTimeMillis() - begin));
			zipEntry = zis.getNextEntry();
			Log.i(Tag + "---zis.getNextEntry()", "==== in a ProcessZipStream -2 ====" + (System.currentTimeMillis() - begin));
			preZipDate = modifyDate;
		}

		// read out the rest of the stream
		byte[] buffer1 = new byte[10240];
		while (inputStream.read(buffer1) > 0)
		{

		}

		return fileNum;
	}

	private boolean isInsideFolder(File file, String folder) throws IOException
	{
		String basePath = new File(folder).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Canonical paths resolve ".." and links. The separator is appended so that "/a/cache2"
		// does not count as inside "/a/cache".
		return filePath.startsWith(basePath + File.separator);
	}

	/**
	 * Re-queues files already extracted to an "_ok" folder, oldest lastModified first. That is the
	 * entry time set during extraction.
	 */
	private int ProcessZipFolder(String zipFolder)
	{
		int fileNum = 0;

		File folder = new File(zipFolder);
		File[] listFiles = folder.listFiles();

		// reorder by modifiy date
		Arrays.sort(listFiles, new Comparator<File>()
		{
			@Override
			public int compare(File lhs, File rhs)
			{
				long diff = lhs.lastModified() - rhs.lastModified();
				if (diff > 0)
				{
					return 1;
				}
				else if (diff == 0)
				{
					return 0;
				}
				else
				{
					return -1;
				}
			}

			@Override
			public boolean equals(Object obj)
			{
				return true;
			}
		});

		for (File f : listFiles)
		{
			// A name whose part before the first "_" isn't a number makes Long.parseLong throw
			// NumberFormatException. StartInternal's catch then ends the current pass.
			String modTime = f.getName().split("_")[0];

			long longTime = Long.parseLong(modTime);
			Date d = new Date(longTime);

			ObjItem tempObj = getItemByFile(f);
			tempObj.ModifyTime = d;
			tempObj.Permission = 0;

			// add to item queue
			if (requestFrom.equalsIgnoreCase("base"))
				PlayerBase.LocalFilesQueue.add(tempObj);
			else
				Multi_playerBase.multi_Screen_localFiles.get(mCameraName).add(tempObj);

			fileNum++;

		}

		return fileNum;
	}

	/**
	 * Returns 1 when the file is complete, either already on disk at full size or finished here.
	 * Returns 0 on stop or when the written length differs from ObjSize. In the first case the
	 * stream is not read at all.
	 */
	private int ProcessVideoStream(InputStream inputStream, String targetPath, ObjItem tempObj, long offset) throws IOException
	{
		File tempFile = null;
		tempFile = new File(targetPath);

		boolean dealLater = true;

		if (tempFile.exists() && tempFile.length() == tempObj.ObjSize)
		{
			tempObj.ObjPath = tempFile.getAbsolutePath();
			tempObj.Permission = 1;
			if (requestFrom.equalsIgnoreCase("base"))
				PlayerBase.LocalFilesQueue.add(tempObj);
			else
			{
				if (Multi_playerBase.multi_Screen_localFiles.get(mCameraName) != null)
					Multi_playerBase.multi_Screen_localFiles.get(mCameraName).add(tempObj);
			}
		}
		else
		{
			if (!tempFile.exists())
			{
				File parentFolder = tempFile.getParentFile();
				if (parentFolder != null && !parentFolder.exists())
				{
					parentFolder.mkdirs();
				}

				tempFile.createNewFile();
			}

			// "rws" writes content and metadata synchronously. Seeking to offset lets a resumed
			// download append to the existing partial file.
			RandomAccessFile randomFile = new RandomAccessFile(tempFile, "rws");

			// from offset to start to write.
			randomFile.seek(offset);

			byte[] buffer = new byte[131072];

			int len = 0;

			// After createNewFile the file normally exists, so the item is queued before any bytes
			// arrive and the player can open it while it grows. The dealLater branch queues it
			// after the first chunk otherwise.
			if (tempFile.exists())
			{
				tempObj.ObjPath = tempFile.getAbsolutePath();
				// delive to the cache queue.
				tempObj.Permission = 1;
				if (requestFrom.equalsIgnoreCase("base"))
					PlayerBase.LocalFilesQueue.add(tempObj);
				else
				{
					if (Multi_playerBase.multi_Screen_localFiles.get(mCameraName) != null)
						Multi_playerBase.multi_Screen_localFiles.get(mCameraName).add(tempObj);
				}
				dealLater = false;
			}

			while ((len = inputStream.read(buffer, 0, 131072)) != -1)
			{
				if (checkIfStopped())
				{
					randomFile.close();
					return 0;
				}

				randomFile.write(buffer, 0, len);

				if (dealLater)
				{
					tempObj.ObjPath = tempFile.getAbsolutePath();
					// delive to the cache queue.
					tempObj.Permission = 1;
					if (requestFrom.equalsIgnoreCase("base"))
						PlayerBase.LocalFilesQueue.add(tempObj);
					else
					{
						if (Multi_playerBase.multi_Screen_localFiles.get(mCameraName) != null)
							Multi_playerBase.multi_Screen_localFiles.get(mCameraName).add(tempObj);
					}
					dealLater = false;
				}
				// The percent uses the current length on disk, which already includes bytes from
				// before a resume.
				CalculateSpeed(len, tempObj.ObjSize, tempFile.length());
			}

			randomFile.close();

			// Example: ObjSize 5000000 but 3200000 bytes on disk means the stream ended early, so
			// 0 is returned and StartInternal aborts and lists again.
			if (tempFile.length() != tempObj.ObjSize)
			{
				return 0;
			}
			else
			{
				try
				{
					// A failure here is only printed; the file still counts as complete.
					tempFile.setLastModified(tempObj.ModifyTime.getTime());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return 1;
			}
		}

		return 1;
	}

	@Override
	public long getLastFileID()
	{
		return lastFileID;
	}

	@Override
	public void setLastFileID(long LastFileID)
	{
		lastFileID = LastFileID;
	}

	@Override
	public void setBeginFileID(long FileID)
	{
	}

	@Override
	public void Start()
	{
	}

	/**
	 * Loops until stopped. It waits while the queue is at the cap, then lists files after
	 * lastFileID (or takes the resume item), downloads each one and routes it by MIME type.
	 * Listing or download failures make it abort the stream and retry.
	 */
	void StartInternal()
	{
		lastFileID = 0;

		while (isRunning)
		{
			if(!requestFrom.equalsIgnoreCase("base")){
				Log.v(Tag+"：：Multi-DownloadThread",mCameraPath+":::In Multi StartInternal(), Total cached:"+Multi_playerBase.multi_Screen_localFiles.get(mCameraName).size());
			}
			if (checkIfStopped())
			{
				return;
			}

			if (checkIfExceed())
			{
				ThreadHelper.Sleep(200);
				continue;
			}

			try
			{
				List<ObjItem> fileList = null;

				// Once one file has been handled, later listings send "false" as the search flag.
				if (lastFileID != 0)
					mIsSearch = "false";

				// getsets
				FuncResult<List<ObjItem>> fileSets = null;
				// if the resume obj is not null, skip call api.

				if (mResumeNeededOBJ == null)
				{
					// This pause reads the base queue whatever requestFrom is.
					if (PlayerBase.LocalFilesQueue.size() > 3)
					{
						ThreadHelper.Sleep(3000);
					}

					// get media files
					apiGetFiles = new APIGetObjItemByTime(mFolderID, mCameraPath, StringUtil.DateToStr(StringUtil.LocalDateToUTC(mTime)), lastFileID + "",
							mIsSearch, searchNum, "");
					searchNum = 8; // set the default value to search.
					fileSets = apiGetFiles.StartRequest();
				}
				else
				{
					// Builds a successful result holding only the resume item, so the loop below
					// treats it like a listed file.
					fileSets = new FuncResult<List<ObjItem>>();
					fileSets.Result = true;
					List<ObjItem> tempObjs = new ArrayList<ObjItem>();
					tempObjs.add(mResumeNeededOBJ);
					fileSets.ObjValue = tempObjs;
				}

				if (!NetworkManager.GetInternetState())
				{
					SendError(EncErrorCode.NetworkError, LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				}

				// A null result retries at once on the next pass.
				if (fileSets == null)
					continue;

				if (fileSets.Result)
				{
					getSetsFailedTimes = 0;

					// process return result
					fileList = fileSets.ObjValue;

					Log.i(Tag, "---get File sets...num :: " + fileList.size());

					for (ObjItem tempObj : fileList)
					{
						// Items with size 0 are skipped and do not advance lastFileID.
						if (tempObj.ObjSize > 0)
						{
							// get file modify time
							Date modiTime = tempObj.ModifyTime;
							// get the mimetype
							String mimeType = StringUtil.getMimeType(tempObj.ObjName);

							if (mimeType == null)
							{
								// An unknown type falls into the video/application branch below.
								mimeType = "application/";
							}
							// get and create folder
							String rootPath = PathUtil.GetTemporaryFolder("fileCache") + (modiTime.getYear() + 1900) + "/" + (modiTime.getMonth() + 1)
									+ "/" + modiTime.getDate();

							FileUtil.CreateDirectoryRecursive(rootPath);

							// set target path
							targetPath = rootPath + "/" + tempObj.ObjName;

							// use for download large file from middle.
							if (mResumeNeededOBJ != null)
							{
								// Same name as the video path below, so a resume writes into the
								// partial file left earlier. A partial file of 262144 bytes or
								// less leaves mStart at its earlier value.
								targetPath = rootPath + "/" + tempObj.ModifyTime.getTime() + "_" + tempObj.ObjName + ".cache";

								File f = new File(targetPath);
								if (f.exists() && f.length() > 262144)
								{
									// resume reading from the end of the partial file.
									mStart = f.length();
								}

							}
							else
							{
								mStart = 0;
							}

							long mObjID = tempObj.ObjID;
							long mShareID = tempObj.ShareID;
							long mFileLen = tempObj.ObjSize;
							InputStream inputStream = null;

							// get APIGetCameraOneFileStream
							apiGetCameraOneFileStream = new APIGetFileStream(mObjID, mShareID, mFileLen, mStart, "");

							FuncResult<InputStream> streamResult = apiGetCameraOneFileStream.StartRequest();

							if (!NetworkManager.GetInternetState())
							{
								SendError(EncErrorCode.NetworkError, LocalResource.getInstance().GetString("API_Descr_NetworkError"));
							}

							if (checkIfStopped())
								return;

							if (streamResult == null)
								continue;

							if (streamResult.Result)
							{
								inputStream = streamResult.ObjValue;

								Log.i(Tag, "Downloading file, file name:" + tempObj.ObjName + ", size:" + tempObj.ObjSize + ", modiftime:"
										+ tempObj.ModifyTime);

								// Checked before the application/ branch, so "application/zip" is
								// unpacked. indexOf must be above 0, so a type beginning with
								// "zip" does not match.
								if (mimeType.indexOf("zip") > 0)
								{
									CustFileStream customFileStream = new CustFileStream(inputStream, tempObj.ObjSize);

									// process zip stream
									File folder = new File(targetPath + "_ok");
									if (folder.exists())
									{
										// had already unziped. skip zip again.
										ProcessZipFolder(targetPath + "_ok");
									}
									else
									{
										FileUtil.CreateDirectoryRecursive(targetPath);
										Log.i(Tag + "：：zis.getNextEntry()", "==== begin a ProcessZipStream ====" + (System.currentTimeMillis() - begin));
										ProcessZipStream(customFileStream, targetPath);
										Log.i(Tag + "：：zis.getNextEntry()", "==== end a ProcessZipStream ====" + (System.currentTimeMillis() - begin));
									}
								}
								else if (mimeType.startsWith("video/") || mimeType.startsWith("application/"))
								{
									// The ModifyTime prefix keeps files that share a name apart in
									// the same day folder.
									targetPath = rootPath + "/" + tempObj.ModifyTime.getTime() + "_" + tempObj.ObjName + ".cache";

									File f = new File(targetPath);

									// set play permission
									tempObj.Permission = 1;

									try
									{
										int processResult = 0;
										if (f.exists())
										{
											// Only ObjSize - mStart bytes follow when resuming.
											// Example: ObjSize 10000000 with a 4000000-byte
											// partial file caps the stream at 6000000 and writes
											// from offset 4000000.
											CustFileStream customFileStream2 = new CustFileStream(inputStream, tempObj.ObjSize - mStart);

											processResult = ProcessVideoStream(customFileStream2, targetPath, tempObj, mStart);
										}
										else
										{
											CustFileStream customFileStream2 = new CustFileStream(inputStream, tempObj.ObjSize);

											processResult = ProcessVideoStream(customFileStream2, targetPath, tempObj, mStart);
										}

										mStart = 0;

										// On 0 the for loop ends without advancing lastFileID, so
										// the next listing uses the same cursor and fetches this
										// file again.
										if (processResult == 0)
										{
											// break out the for loop. re read
											// the files.
											apiGetCameraOneFileStream.Abort();
											break;
										}
									}
									catch (IOException e)
									{
										apiGetCameraOneFileStream.Abort();
										break;
									}
								}
								else if (mimeType.startsWith("image/"))
								{
									long length = tempObj.ObjSize;
									CustFileStream customFileStream = new CustFileStream(inputStream, length);

									// process thumb stream
									targetPath = rootPath + "/" + tempObj.ModifyTime.getTime() + "_" + tempObj.ObjName + ".cache";

									// set play permission. yes.
									tempObj.Permission = 1;

									ProcessThumbStream(customFileStream, targetPath, tempObj);
								}

								// This point is also reached when the MIME type matches no branch;
								// such an item is not read but still advances lastFileID.
								mResumeNeededOBJ = null;

								lastFileID = tempObj.ObjID;

								if (checkIfStopped())
									return;

								if (requestFrom.equalsIgnoreCase("base"))
									Log.i(Tag + "：：StreamingRequest", "fileLen>0, finish download one file..." + "：：：" + ApplicationBase.getInstance().sessionID);
								else
									Log.i(Tag + "StreamingRequest——multi", "fileLen>0, finish download one file..."
											+ ApplicationBase.getInstance().sessionID);
							}

						}
					}

				}
				else
				{
					// Status "22" counts as a failed listing. After more than 5 in a row with an
					// empty base queue, each further one sleeps 10 s and sends what 2 with the
					// time taken before the sleep, until a successful listing resets the count.
					if (fileSets.status != null && fileSets.status.equalsIgnoreCase("22"))
					{
						getSetsFailedTimes++;

						if (getSetsFailedTimes > 5)
						{
							if (PlayerBase.LocalFilesQueue.size() == 0)
							{
								ClearSpeed();
								Log.i(Tag, "No DATA, Sleeping...");
								long cameraSelectedTimeStamp = System.currentTimeMillis();
								ThreadHelper.Sleep(10000);

								Message msg = mUIHandler.obtainMessage();
								msg.what = 2;

								msg.obj = cameraSelectedTimeStamp;
								mUIHandler.sendMessage(msg);
							}
						}
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (apiGetCameraOneFileStream != null)
					apiGetCameraOneFileStream.Abort();

				if (checkIfStopped())
					return;

				ThreadHelper.Sleep(1000);
			}
		}
	}

	/**
	 * Consecutive listing failures with status "22". It is reset to 0 on every successful listing.
	 */
	private int getSetsFailedTimes = 0;
}
