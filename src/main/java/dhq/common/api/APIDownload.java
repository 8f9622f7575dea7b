/*
 * Downloads one server file either as a resumable series of 512 KiB ranged requests or as a single
 * thumbnail request, depending on the size value found in the request URL. StartRequest builds the
 * URL, reads the matching transfer task and sync record from the local databases, and loops over
 * byte ranges, retrying failed chunks and reacting to server status codes. On completion it marks
 * the task finished, and the ".part" file written by the request layer is renamed to its final
 * name. Each request goes through SendRequestToServer with the shared output stream, progress ID
 * and UI handler.
 */
package dhq.common.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;

import dhq.common.data.FuncResult;
import dhq.common.data.SyncDBOperate;
import dhq.common.data.SyncTaskRecord;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.TextUtils;
import dhq.common.util.UIUtil;
import dhq.common.util.Utils;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class APIDownload extends APIBase<Boolean> {

	/**
	 * A share ID above zero switches the URL to the shared-file form, while zero or less requests
	 * the caller's own file.
	 */
	private final Long mShareID;
	private final Long mFileID;
	private final long mStart;
	private final String madditQuery;
	/**
	 * Task ID as text; StringUtil.StrToLong turns it into the key for both the transfer-task and
	 * sync-record lookups.
	 */
	private String mProgressID = "";
	private final OutputStream moutputStream;
	private Handler mSendMessageToUI;
	/**
	 * Name of the finished file, used only when no transfer task record is found for mProgressID.
	 */
	private String downloadlocapath = null;
	private SyncDBOperate syncedTaskDBOperate = null;
	/**
	 * Final fallback for the finished file name when neither the task record nor downloadlocapath
	 * gives one.
	 */
	private String cachedPath = "";	

	
	/**
	 * This form keeps destFileName as the fallback output name and has no UI handler or progress
	 * ID, so the ranged loop starts at byte zero unless a transfer task supplies its transferred
	 * size.
	 */
	APIDownload(final long shareID, final long fileID, final String additQuery,final OutputStream outputStream,long start, ITransferTaskManagerProgressHandler callbackOfProgress,String destFileName) {
		mShareID = shareID;
		mFileID = fileID;
		moutputStream = outputStream;
		madditQuery = additQuery;
		mStart = 0;
		downloadlocapath = destFileName;
	}


	/**
	 * The only constructor that takes a caller-given start offset; the others begin at byte zero.
	 */
	APIDownload(final long shareID, final long fileID, final String additQuery,OutputStream outputStream, long start, String progressID, Handler sendMessageToHandler)
	{
		mShareID = shareID;
		mFileID = fileID;
		
		moutputStream = outputStream;
		mSendMessageToUI = sendMessageToHandler;
		madditQuery = additQuery;
		mProgressID = progressID;
		mStart = start;
	}

	APIDownload(final long shareID, final long fileID, final String additQuery,OutputStream outputStream, String progressID, Handler sendMessageToHandler)
	{
		mShareID = shareID;
		mFileID = fileID;
		
		moutputStream = outputStream;
		mSendMessageToUI = sendMessageToHandler;
		madditQuery = additQuery;
		mProgressID = progressID;
		mStart = 0;
	}

	APIDownload(final long shareID, final long fileID, final String additQuery,OutputStream outputStream, String progressID, Handler sendMessageToHandler, String cachedPath)
	{
		mShareID = shareID;
		mFileID = fileID;
		
		moutputStream = outputStream;
		mSendMessageToUI = sendMessageToHandler;
		madditQuery = additQuery;
		mProgressID = progressID;
		mStart = 0;
		this.cachedPath = cachedPath;
	}

	/**
	 * Example: fileID 5, shareID 7 and additQuery "size=1000" give the session base URL followed
	 * by "&fileID=5&forcedDownload=true&share=true&shareID=7&size=1000"; an empty or null
	 * additQuery adds nothing.
	 */
	private String ConstructURL()
	{
		String sURL = this.GetBaseUrlwithSession(true, ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Download").intValue())) + "&fileID=" + mFileID + "&forcedDownload=true";
		if (mShareID > 0)
			sURL += "&share=true" + "&shareID=" + mShareID;
		if (madditQuery != null && !madditQuery.equalsIgnoreCase(""))
			sURL += "&" + madditQuery;
		return sURL;
	}


	@Override
	public FuncResult<Boolean> StartRequest() {
		
		FuncResult<Boolean> fResult = new FuncResult<Boolean>();
		FuncResult<String> fResultString = null;

		try {
			String url = ConstructURL();
			String fileSize = null;
 			// Keys and values are lowercased before parsing, so the "size" lookup below matches
 			// any letter case.
 			Map<String, String> data = parseString(url.toLowerCase());
 			long start = 0;
			
			if(ApplicationBase.getInstance().getApplicationContext()!=null)
			{
				transferFileDBOperate = new TransferTaskDBOperate(ApplicationBase.getInstance().getApplicationContext(), ApplicationBase.getInstance().GetCustomID());
				// transferTask stays null when there is no application context, and every later
				// use of it is guarded for that case.
				transferTask = transferFileDBOperate.getTransferTaskWithTaskID(StringUtil.StrToLong(mProgressID));			
				syncedTaskDBOperate = new SyncDBOperate(ApplicationBase.getInstance().getApplicationContext());
			}
			
			SyncTaskRecord syncedTaskRecord = null;
			if(ApplicationBase.getInstance().getApplicationContext()!=null)				
				syncedTaskRecord = syncedTaskDBOperate.getTaskRecordByDBID(StringUtil.StrToLong((mProgressID)));
			
			// a real file size means a ranged download; otherwise only the thumbnail is requested
			if(data.get("size") != null && !data.get("size").equals("th"))
			{
				// The size value must be a plain decimal number, since Long.parseLong on anything
				// else throws and ends the request with "Unexpected error".
				fileSize = data.get("size");
				start = mStart;
				long lfileSize = Long.parseLong(fileSize);
				Log.d("APIDownload", "Start=" + mStart + " fileSize="+ lfileSize);						
				Date timeStart = new Date();
				long timeGap = 0;
				long readlenth = 0;
				// Chunk length in bytes, 524288, sent as numBytes on every ranged request.
				long readSpeed = 1024 * 512;
				// Example for a 1,200,000-byte file: chunks start at 0, 524288 and 1048576, and
				// the last one returns 151424 bytes so start reaches the size exactly.
				while (start < lfileSize) {						
					if(transferTask != null)
						start = transferTask.getTransferredSize();
					final String urlWithRange = url +"&startByte=" + start + "&numBytes=" + readSpeed + "&fileSize=" + lfileSize + "&compress=false";
					URI uri = new URI(urlWithRange);
					Date ReadStart = new Date();
					// The transfer manager's top state is refreshed both before and after each
					// blocking request.
					ApplicationBase.getInstance().transTskManager.upDateTheTopState();
					fResultString = SendRequestToServer(uri, null, "", moutputStream, mProgressID, mSendMessageToUI);
					ApplicationBase.getInstance().transTskManager.upDateTheTopState();
					Date ReaddEnd = new Date();
					timeGap = ReaddEnd.getTime() - ReadStart.getTime();
					if(timeGap > 0)
						Log.d("download readspeed", "ReadLenth = " + readSpeed + " timeGap:" + timeGap + " speed:" + readSpeed / timeGap * 1.0 * 1000 +"B/s");
					if(fResultString.Result)
					{						
						// On success ObjValue holds the number of bytes written for this chunk, as
						// decimal text; a null value counts as zero and does not advance start.
						readlenth = fResultString.ObjValue != null ? Integer.parseInt(fResultString.ObjValue) : 0;
						start += readlenth;
						if(syncedTaskRecord == null)
						{
							syncedTaskRecord = syncedTaskDBOperate.getTaskRecordByDBID(StringUtil.StrToLong((mProgressID)));
						}
						// Progress is pushed to the UI only when a sync record exists and the task
						// is not in state 1, which is the state this method writes on cancel.
						if(syncedTaskRecord != null && (transferTask != null) && transferTask.getState() != 1)
							this.mIProgressHandler.freshUI(readlenth);																	
					}
					String resultStatus = fResultString.status;
					// Status 10002 or 10000 leaves the chunk loop at once, without retrying, and
					// the outcome then depends on fResultString and how far start got.
					if (resultStatus != null && (resultStatus.equals("10002") || resultStatus.equals("10000"))) {
						break;
					}
					if (resultStatus != null && resultStatus.equals("3")) {
						if(transferTask != null)
						{
							transferTask.setState(1);
							transferFileDBOperate.update(transferTask);
							Log.d("APIDownload", "user canceled has write to db");
							// The cancel flag is cleared once state 1 has been written to the
							// database.
							this.mIProgressHandler.SetCancelled(false);
						}
						Log.d("APIDownload", "user canceled");
						break;	
					}
					int retryTimes = 0;
					boolean stopDownload = false;
					// A failed chunk is retried with the same uri, so the same startByte is sent
					// again until it succeeds, a terminal status ends the download, or the
					// retries run out.
					while(fResultString.Result == false)
					{
						// While the network is down no request is sent, but the wait still counts
						// toward the retry limit.
						boolean isInternetHealth = NetworkManager.GetInternetState();
						if(isInternetHealth)
						{
							if(ApplicationBase.getInstance().getApplicationContext()!=null)
							{
								if(syncedTaskDBOperate == null){
									syncedTaskDBOperate = new SyncDBOperate(ApplicationBase.getInstance().getApplicationContext());
								}
							
								if(syncedTaskRecord == null)
								{
									syncedTaskRecord = syncedTaskDBOperate.getTaskRecordByDBID(StringUtil.StrToLong((mProgressID)));
								}																		
							}
							
							// The range in uri is not rebuilt here, so this local start value only
							// feeds the completion check after the loop.
							if(transferTask != null)
								start = transferTask.getTransferredSize();
							fResultString = SendRequestToServer(uri, null, "", moutputStream, mProgressID, mSendMessageToUI);
							if(fResultString.Result)
							{
								readlenth = fResultString.ObjValue != null ? Integer.parseInt(fResultString.ObjValue) : 0;
								start += readlenth ;
								if(syncedTaskRecord == null){
									if(syncedTaskDBOperate == null)
										break;
									syncedTaskRecord = syncedTaskDBOperate.getTaskRecordByDBID(StringUtil.StrToLong((mProgressID)));
								}											
								
								if(syncedTaskRecord != null && (transferTask != null) && transferTask.getState() != 1)
									this.mIProgressHandler.freshUI(readlenth);
								
							}
							
							if(fResultString.status != null && fResultString.status.equals("3")){
								if(transferTask != null)
								{
									transferTask.setState(1);
									transferFileDBOperate.update(transferTask);
									Log.d("APIDownload", "user canceled has write to db");
								}										
								Log.d("APIDownload", "user canceled");
								stopDownload = true;
								break;	
							}
							if(fResultString.status != null && (fResultString.status.equals("10001") || fResultString.status.equals("404")))
							{
								// Status 10001 or 404 marks the task with state 11 and deletes the
								// partial file on a background thread.
								ApplicationBase.getInstance().transTskManager.updateTransferTask(transferTask, 11);
								if(transferTask != null)
								{
									new Thread(new Runnable() {
											@Override
											public void run() {
											
												if(transferTask.getTransferDirection() == 1)
												{
													// Direction 1 takes the name after the last '/' and
													// deletes a backslash-joined ".part" path through
													// apiUtil, while direction 2 takes the name after
													// the last backslash and deletes a '/'-joined local
													// ".part" path.
													String filename = transferTask.getFilePath().substring(transferTask.getFilePath().lastIndexOf("/") + 1);														
													ApplicationBase.getInstance().apiUtil.Delete(null, new String[] {transferTask.getDestFolderPath() + "\\" + filename + ".part"}, null);
												}
												if(transferTask.getTransferDirection() == 2)
												{												
													String filename = transferTask.getFilePath().substring(transferTask.getFilePath().lastIndexOf("\\") + 1);
													new APILocalFileUtil().Delete(null, new String[] {transferTask.getDestFolderPath() + "/" + filename + ".part"}, null);
												}
											}
									}).start();
								}								
								Log.d("APIDownload", "file damaged");
								stopDownload = true;								
								break;
							} 
							// Status 10003 deletes the local ".part" file without changing the
							// task state.
							if(fResultString.status != null && fResultString.status.equals("10003") && transferTask != null)
							{
								String filename = transferTask.getFilePath().substring(transferTask.getFilePath().lastIndexOf("\\") + 1);
								new APILocalFileUtil().Delete(null, new String[] {transferTask.getDestFolderPath() + "/" + filename + ".part"}, null);
								stopDownload = true;
								break;
							}
							// Status 10004 resets the stored transferred size to zero and sets
							// state 1, so a later run starts the file over.
							if(fResultString.status != null && fResultString.status.equals("10004"))
							{
								if(transferTask != null)
								{
									transferTask.setState(1);
									transferTask.setTransferredSize(0L);
									if(transferFileDBOperate != null)
										transferFileDBOperate.update(transferTask);
									Log.d("APIDownload", "Upload::Start=" + start + " fileSize=" + lfileSize);
								}
								stopDownload = true;
								break;
							}
							if(!fResultString.Result)
							{
								// The wait grows by two seconds per retry: 0 ms before the first,
								// then 2 s, 4 s and so on. After 101 failed tries, about 2.8 hours
								// of waiting in total, the download stops.
								Thread.sleep(retryTimes * 2000);
								if(++retryTimes > 100)
								{
									stopDownload = true;
									break;
								}
							}
						}
						else{ 
							Thread.sleep(retryTimes * 2000);
							if(++retryTimes > 100)
							{
								stopDownload = true;
								break;
							}
						}
					}
					// An overshoot past the file size is not caught here; the outer while
					// condition ends the loop instead, and the size mismatch is handled after it.
					if(stopDownload || start == lfileSize)
						break;
				}
				timeGap = new Date().getTime() - timeStart.getTime();
				if(timeGap > 0)
					Log.d("flag download allspeed", " timeGap:" + timeGap + " all speed:" + lfileSize / timeGap * 1.0 * 1000 +"B/s");
				// A zero-byte file never enters the loop, so it is treated as a successful
				// download.
				if(lfileSize == 0)
				{
					fResultString = new FuncResult<String>();
					fResultString.Result = true;
				}
				
				if(fResultString != null )
				{
					if(fResultString.Result == false)
					{
						// When the response map holds RETURN_STATUS, its RETURN_STATUSDESCR text
						// becomes the description instead of the request's own.
						if (mapResults != null && mapResults.containsKey("RETURN_STATUS")) {
							fResult.Result = false;
							fResult.Description = mapResults.get("RETURN_STATUSDESCR");
							fResult.status = fResultString.status;
							return fResult;
						} else {
							fResult.Result = fResultString.Result;
							fResult.Description = fResultString.Description;
							fResult.status = fResultString.status;
							return fResult;
						}
					}
				}
				if(fResultString != null )
				{
					//查找transferfileDB
					transferFileDBOperate = new TransferTaskDBOperate(ApplicationBase.getInstance().getApplicationContext(), ApplicationBase.getInstance().GetCustomID());
					TransferTaskData localData = transferFileDBOperate.getTransferTaskWithTaskID(StringUtil.StrToLong(mProgressID));						
					String completeName = "";
					File file;
					if(localData != null)
					{								
						// State 3 is written as soon as the loop ends without failure, before the
						// byte count is checked.
						localData.setState(3);
						transferFileDBOperate.update(localData);
					}
					if(start != lfileSize){
						// More bytes than the file size means the partial file cannot be trusted.
						// If the ".part" exists it is deleted and the result becomes a failure
						// named after the task's file.
						if(start > lfileSize)
						{
							if(localData != null)
								completeName = localData.getDestFolderPath() + "/" + 
										localData.getFilePath().substring(localData.getFilePath().lastIndexOf("\\") + 1);
							else 
							{
								if(downloadlocapath != null)
									completeName = this.downloadlocapath;
								else 
									completeName = "";
							}
							File file3 = new File(completeName + ".part");
							if(file3.exists()){
								file3.delete();
								fResultString.Result = false;
								fResultString.Description = "Failed to download " + localData.getFilePath().substring(localData.getFilePath().lastIndexOf("\\") + 1);
							}							
						}
					}
					else
					{
						if(localData != null)
							completeName = localData.getDestFolderPath() + "/" + localData.getFilePath().substring(localData.getFilePath().lastIndexOf("\\") + 1);
						else
						{
							if(downloadlocapath != null)
								completeName = this.downloadlocapath;
							else 
								completeName = "";
						}
						
						if(completeName.equalsIgnoreCase("") && !TextUtils.isEmpty(cachedPath))
						{
							completeName = cachedPath;
						}
						file = new File(completeName + ".part");
						// 当文件存在时
						if (file.exists()) {
							// The finished file keeps its ".part" name until this rename. Media
							// files then trigger a non-recursive scan of their folder, and any
							// error from that scan is only printed.
							file.renameTo(new File(completeName));
							try
							{
								if(StringUtil.isMedia(completeName))
								{
									Utils.doScanFilesInOneDirNoRecursive(ApplicationBase.getInstance().getApplicationContext(), file.getParentFile());
								}
							} catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				// Reached for a completed, short or overshot download. The result copies
				// fResultString, which the overshoot branch may have turned into a failure.
				fResult.Result = fResultString.Result;
				fResult.Description = fResultString.Description;
				return fResult;
			}

			// thumbnail request: cache a scaled copy of the returned thumbnail
			String urlWithRange = url + "&startByte=0&numBytes=" + 1024 * 512 + "&fileSize=" + "th" + "&compress=false";
			URI uri2 = new URI(urlWithRange);
			
			// The thumbnail request uses the same output stream and progress ID as the ranged
			// path, but only one fixed 512 KiB request is sent.
			fResultString = SendRequestToServer(uri2, null, "", moutputStream, mProgressID, mSendMessageToUI);
			Bitmap bitmap = null;
			Map<String, String> mapKeyValuePairs = StringUtil.URLRequest(urlWithRange);
			String name = mapKeyValuePairs.get("filepath");
			
			String fp = "";
			if(name!= null && !name.equalsIgnoreCase(""))
			{
				fp = URLDecoder.decode(name, "utf-8");					
			    // The bitmap is read back from the cache path for this file path rather than from
			    // the stream just written.
			    String cacheFile = PathUtil.GetCachedFilePath(fp, "th");
				BitmapFactory.Options opts = new BitmapFactory.Options();					
				opts.inSampleSize = 1;					
				bitmap = BitmapFactory.decodeFile(cacheFile, opts);

				Bitmap newBitmap = null;
				if(bitmap != null)
				{
					newBitmap = resizeBitmap(bitmap, 1.5f);
				}
				if(newBitmap != null)
				{
					Map<String, String> mapKeyValuePairs2 = StringUtil.URLRequest(urlWithRange);
					// Example: a decoded filepath of "\docs\a.jpg" becomes "thumb\docs\a.jpg".
					// That path does not start with "/sdcard/", so it goes under the temporary
					// folder as "thumb/docs/a.jpg~/tha.jpg.cache".
					String tmppp = "thumb" + mapKeyValuePairs2.get("filepath");
					tmppp = URLDecoder.decode(tmppp, "utf-8");
					String fpas = "";
					if(!tmppp.toLowerCase().startsWith("/sdcard/"))
						fpas = PathUtil.GetTemporaryFolder();
					else
						fpas = PathUtil.GetTemporaryFolderWithLocal("th");
					if(tmppp.startsWith("\\\\"))
					{
						tmppp = "\\SharedToMe\\" + tmppp.substring(2);
					}
					String pureFilePath = tmppp.substring(tmppp.lastIndexOf("\\") + 1);
					fpas += tmppp.replace("\\", "/") + "~" + "/" + "th" + pureFilePath + ".cache";
					UIUtil.saveMyBitmap3(fpas, newBitmap);
					// Only the decoded source bitmap is recycled after saving; the scaled copy is
					// left to the caller of saveMyBitmap3.
					if(!bitmap.isRecycled()){
						bitmap.recycle();															
					}							
				}
			}
			String resultStatus = fResultString.status;
			// Status 10001 triggers the same partial-file cleanup and state 11 update as in the
			// ranged path.
			if (resultStatus != null && fResultString.status.equals("10001")) {
				ApplicationBase.getInstance().transTskManager.updateTransferTask(transferTask, 11);
				if(transferTask != null)
				{
					new Thread(new Runnable() {
							@Override
							public void run() {
							
								if(transferTask.getTransferDirection() == 1)
								{
									String filename = transferTask.getFilePath().substring(transferTask.getFilePath().lastIndexOf("/") + 1);														
									ApplicationBase.getInstance().apiUtil.Delete(null, new String[] {transferTask.getDestFolderPath() + "\\" + filename + ".part"}, null);
								}
								if(transferTask.getTransferDirection() == 2)
								{												
									String filename = transferTask.getFilePath().substring(transferTask.getFilePath().lastIndexOf("\\") + 1);
									new APILocalFileUtil().Delete(null, new String[] {transferTask.getDestFolderPath() + "/" + filename + ".part"}, null);
								}
							}
					}).start();
				}
				Log.d("APIDownload", "file damaged");
			}
			if(!fResultString.Result)
			{
				if (mapResults != null && mapResults.containsKey("RETURN_STATUS")) {
					fResult.Result = false;
					fResult.Description = mapResults.get("RETURN_STATUSDESCR");
					fResult.status = fResultString.status;
					return fResult;
				} else {
					fResult.Result = fResultString.Result;
					fResult.Description = fResultString.Description;
					fResult.status = fResultString.status;
					return fResult;
				}
			}
			// A successful thumbnail request also marks the matching transfer task as finished
			// with state 3.
			transferFileDBOperate = new TransferTaskDBOperate(ApplicationBase.getInstance().getApplicationContext(), ApplicationBase.getInstance().GetCustomID());
			TransferTaskData localData = transferFileDBOperate.getTransferTaskWithTaskID(StringUtil.StrToLong(mProgressID));						
			if(localData != null)
			{								
				localData.setState(3);
				transferFileDBOperate.update(localData);
			}
			fResult.Result = fResultString.Result;
			fResult.Description = fResultString.Description;
			return fResult;
		} catch (URISyntaxException e) {
			fResult.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_FailedToConnect").intValue());
			e.printStackTrace();
		} catch (Exception ee) {
			fResult.Description = "Unexpected error";
			ee.printStackTrace();
			
		}
		
		return fResult;
	}
	
	/**
	 * Sends one request with the plain URL, with no range parameters, no retries and no task-state
	 * update, and maps failure the same way as StartRequest.
	 */
	FuncResult<Boolean> StartRequestWithoutResume()
	{
		
		FuncResult<Boolean> fResult = new FuncResult<Boolean>();
		FuncResult<String> fResultString = null;
		try {
			String url = ConstructURL();
			fResultString = SendRequestToServer(new URI(url), null, "", moutputStream, mProgressID, mSendMessageToUI);
			if(fResultString != null && !fResultString.Result)
			{
				if (mapResults != null && mapResults.containsKey("RETURN_STATUS")) {
					fResult.Result = false;
					fResult.Description = mapResults.get("RETURN_STATUSDESCR");
					fResult.status = fResultString.status;
					return fResult;
				} else {
					fResult.Result = fResultString.Result;
					fResult.Description = fResultString.Description;
					fResult.status = fResultString.status;
					return fResult;
				}
			}
			fResult.Result = fResultString.Result;
			fResult.Description = fResultString.Description;			
			
					
		} catch (URISyntaxException e) {
			fResult.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_FailedToConnect").intValue());
			e.printStackTrace();
		} catch (Exception ee) {
			fResult.Description = "Unexpect error";
			ee.printStackTrace();
			
		}
		
		return fResult;
	}
	
	@Override
	protected Map<String, String> parseString(String str) {
		String[] datas = str.split("&");
		Map<String, String> map = new HashMap<>(datas.length);
		for (String data : datas) {
			String[] subdatas = data.split("=");
			map.put(subdatas[0], subdatas[1]);
		}
		return map;
	}
	
	/**
	 * The scale argument is not read; both axes are scaled by the display density instead, so a
	 * 100x80 bitmap at density 2.0 becomes 200x160, with filtering on.
	 */
	static Bitmap resizeBitmap(Bitmap tmpBitmap, float scale) {
		float px = ApplicationBase.getInstance().getResources().getDisplayMetrics().density;
		Matrix matrix = new Matrix();
		matrix.postScale(px, px);
		Bitmap newBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap
				.getWidth(), tmpBitmap.getHeight(), matrix, true);
		return newBitmap;
	}
}
