/*
 * Client-side facade over the server file API: nearly every method builds a single request object,
 * calls StartRequest once and hands back its FuncResult, so no request state outlives a call. Only
 * a few methods add their own logic. The cached-download methods compare server details with a
 * local item cache to decide whether a file on disk can be reused. The favorites methods keep a
 * server copy of a favorites database, a local file copy and FavoriteItemDBCache in step, and
 * mirror them into ApplicationBase.favoriteList. Paste queues transfers on the application's
 * transfer manager, and the timeline methods build hour-aligned query windows.
 */
package dhq.common.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dhq.common.data.CameraItem;
import dhq.common.data.Clipboard;
import dhq.common.data.CommentItem;
import dhq.common.data.DataSourceType;
import dhq.common.data.DeviceProperties;
import dhq.common.data.FMSettings;
import dhq.common.data.FavoriteItem;
import dhq.common.data.FavoriteItemDBCache;
import dhq.common.data.FuncResult;
import dhq.common.data.LockFileInfo;
import dhq.common.data.OUTFavoritesDBHandler;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.ObjItemDBCache_photos;
import dhq.common.data.ShareDetails;
import dhq.common.data.TransferData;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.ApplicationBase;
import dhq.common.util.PathUtil;
import dhq.common.util.StorageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class APIUtil implements IFileAPI {

	/**
	 * Context handed to every local cache (ObjItemDBCache, its photos variant,
	 * FavoriteItemDBCache) and to the list requests that need one; it is set only by the
	 * constructor and never replaced.
	 */
	private Context mContext = null;

	public APIUtil(Context context) {
		mContext = context;
	}

	/**
	 * Each call builds a new APILogon, so no login state is kept in this class; the caller gets
	 * exactly what the request produced.
	 */
	public FuncResult<Boolean> Login(String userName, String password) {
		APILogon req = new APILogon(userName, password);
		Log.d("FuncResult", "into login");
		return req.StartRequest();

	}

	/**
	 * Takes keepSignedIn first, which selects a different APILogon constructor than LoginRelogon,
	 * where the flag comes last.
	 */
	public FuncResult<Boolean> Login(boolean keepSignedIn, String userName,
			String password) {
		APILogon req = new APILogon(keepSignedIn, userName, password);
		Log.d("FuncResult", "into login");
		return req.StartRequest();
	}
	
	public FuncResult<Boolean> VerifySSOToken(String userName,
			String password , String acctType) {
		APIVerifySSOToken req = new APIVerifySSOToken(userName , password , acctType);
		Log.d("FuncResult", "into login");
		return req.StartRequest();
	}

	/**
	 * Forwards the caller's Context to APILogon rather than the stored mContext.
	 */
	public FuncResult<Boolean> Login(String userName, String password,
			Context context) {
		APILogon req = new APILogon(userName, password, context);
		Log.d("FuncResult", "into login");
		return req.StartRequest();

	}

	public FuncResult<ShareDetails> APIGetSPDetails(long shareId) {
		APIGetSharedDetails req = new APIGetSharedDetails(shareId);
		Log.d("FuncResult", "into APIGetSPDetails");
		return req.StartRequest();
	}

	public FuncResult<Long> APIEditPublishes(String title, String description,
			String note, boolean isPublic, int orderby, long keyId,
			long parentId, boolean flag) {
		// All eight values go to APIEditPublish in the same order they arrive; the Long result
		// comes straight from the request.
		APIEditPublish req = new APIEditPublish(title, description, note,
				isPublic, orderby, keyId, parentId, flag);
		Log.d("FuncResult", "into APIEditPublishes");
		return req.StartRequest();
	}

	public FuncResult<Boolean> APIDeletePublish(long pid) {
		APIDeleteShare req = new APIDeleteShare(pid);
		Log.d("FuncResult", "into APIDeletePublish");
		return req.StartRequest();
	}

	public FuncResult<Integer> APIUpvote(long pid, long selectFlag) {
		APIUpvote req = new APIUpvote(pid, selectFlag);
		Log.d("FuncResult", "into APIUpvote");
		return req.StartRequest();
	}

	public FuncResult<String> getPCategoryListList() {
		APIGetPublisCategoryList api = new APIGetPublisCategoryList();
		Log.d("FuncResult", "into getPCategoryListList");
		return api.StartRequest();
	}

	public FuncResult<List<CommentItem>> getPComentList(long id,
			int orderKey, int pageIndex) {
		// The comment list is fetched one page at a time, chosen by pageIndex and sorted by
		// orderKey, with nothing merged across pages here.
		APIGetCommentList api = new APIGetCommentList(id, orderKey, pageIndex);
		Log.d("FuncResult", "into getPComentList");
		return api.StartRequest();
	}

	public FuncResult<Boolean> APIDeleteComment(long pid) {
		APIDeleteComment req = new APIDeleteComment(pid);
		Log.d("FuncResult", "into APIDeleteComment");
		return req.StartRequest();
	}
 
	public FuncResult<CommentItem> APIPostComment(long pid, String dataString) {
		APIPostComment req = new APIPostComment(pid, dataString);
		Log.d("FuncResult", "into APIPostComment");
		return req.StartRequest();
	}

	@Override
	public FuncResult<String> getDropboxList() {
		APIGetDropboxList api = new APIGetDropboxList();
		Log.d("FuncResult", "into getDropboxList");
		return api.StartRequest();
	}

	@Override
	public FuncResult<String> getPSDList() {
		APIGetPsdList api = new APIGetPsdList();
		Log.d("FuncResult", "into getPSDList");
		return api.StartRequest();
	}
	
	
	/**
	 * Downloads the server's favorites database into a temporary file, swaps it in for the local
	 * Favorites.db, merges its rows into FavoriteItemDBCache and ApplicationBase.favoriteList,
	 * then uploads the local state if changes are pending or nothing came back. Every return path
	 * yields false, so callers learn the outcome from the favorites cache and list, not from the
	 * return value.
	 */
	public boolean getFavoritesDB(Context context) {
		try {
			File tempDB = null;
			File localDB = null;
			List<FavoriteItem> favoriteItems = null;
			OUTFavoritesDBHandler myDbHandler = null;
			try {

				// The download goes to Favorites.temp beside Favorites.db, so a failed transfer
				// never overwrites the existing local file, and the later renameTo stays inside
				// one folder.
				String tempDBPath = PathUtil.GetTemporaryFolder("DB")
						+ "Favorites.temp";
				tempDB = new File(tempDBPath);
				String fullDBPath = PathUtil.GetTemporaryFolder("DB")
						+ "Favorites.db";
				localDB = new File(fullDBPath);

				if (!tempDB.exists())
					StorageUtil.mkfile(tempDB);

				// Whether the server holds a favorites database decides the branch: if it does,
				// download it; if not, create the folder, seed it from the bundled asset and stop.
				FuncResult<ObjItem> fda = GetFileDetail("\\DriveHQData\\Favorites\\Favorites.db");
				if (fda.Result && fda.ObjValue != null) {
					String filename = "\\DriveHQData\\Favorites\\Favorites.db";
					long obj_size = fda.ObjValue.ObjSize;

					// URLEncoder writes spaces as '+', so they are swapped for %20; for example
					// "My Fav" becomes "My%20Fav", and each backslash becomes %5C.
					String filePath = "filePath="
							+ URLEncoder.encode(filename, "utf-8").replace("+",
									"%20");
					// The expected size is the ObjSize the server reported just above, sent as
					// "size=<bytes>" after the encoded path.
					String size = "size="+ obj_size;
					String paramaters = filePath + "&" + size;
					APIDownload req = new APIDownload(0, 0, paramaters,
							new FileOutputStream(tempDB), 0, "0",
							null);
					FuncResult<Boolean> result = req.StartRequest();

					if (result.Result) {
						// The old local copy is deleted first so the rename can take its name; if
						// the download or rename fails, the method returns before any cache is
						// touched.
						if (localDB.exists())
							localDB.delete();

						if (tempDB.renameTo(localDB)) {
							// success to download the DB file.
						} else
							return false;
					} else
						return false;
				} else {
					// No server copy exists: create the folder (empty title), copy the empty
					// database shipped in the app assets into the DB folder, upload it, and return
					// without loading anything into the caches.
					String path = "\\DriveHQData\\Favorites\\";
					NewEditFolder(path, "");
					
					StorageUtil.copyFileFromAssets(context, PathUtil
							.GetTemporaryFolder("DB"),
							"Favorites.db", "database/Favorites.db");

					// The upload goes through the apiUtil held by the ApplicationBase singleton,
					// using the nine-argument UploadFile with autoRename true and revision 0.
					ApplicationBase
							.getInstance()
							.apiUtil
							.UploadFile(path, localDB, 0, 0, true, null, null,
									0, null);

					return false;
				}

			} catch (Exception e) {
				// Any exception while fetching or swapping the file ends the method here, so the
				// merge and sync phase below only runs after a successful download and rename.
				e.printStackTrace();
				return false;
			}

			// local DB first and synchronize with the server.
			try {
				// A failure to open or read the downloaded file is only logged; favoriteItems then
				// stays null, which forces the upload branch below.
				try {
					myDbHandler = new OUTFavoritesDBHandler(context,
							PathUtil.GetTemporaryFolder("DB"),
							"Favorites.db");
					favoriteItems = myDbHandler.GetFavoritesItems();
				} catch (Exception e) {
					e.printStackTrace();
				}

				FavoriteItemDBCache smartDbHandler = new FavoriteItemDBCache(
						context);

				// When the server file had rows, synced rows are dropped from the cache and
				// replaced by the server rows, then favoriteList is rebuilt from the cache's
				// combined contents; because the map is keyed by path, a duplicate path keeps the
				// last customName read.
				if (favoriteItems != null && favoriteItems.size() > 0) {
					smartDbHandler.deleteFavoritesSyncted();
					smartDbHandler
							.InsertItems(favoriteItems);

					ApplicationBase.favoriteList.clear();
					favoriteItems = smartDbHandler
							.GetFavoritesItems();
					if (favoriteItems != null)
						for (FavoriteItem item : favoriteItems)
							ApplicationBase.favoriteList.put(item.path,
									item.customName);
				}

				// After the block above, favoriteItems holds the cache's rows rather than the
				// server's, so this branch runs when the cache still has unsynced entries, or when
				// the server gave nothing and the cache is empty or unreadable.
				if (smartDbHandler.ifContainsNotSynced()
						|| favoriteItems == null || favoriteItems.size() <= 0) {
					// local changes are pending or nothing came from the server:
					// push the local favorites list.

					smartDbHandler.deleteFavoritesTagWithDelete();

					// The cache is pruned by deleteFavoritesTagWithDelete before this re-read, so
					// favoriteList and the rewritten database file both hold the same post-prune
					// rows that will be uploaded.
					favoriteItems = smartDbHandler
							.GetFavoritesItems();
					ApplicationBase.favoriteList.clear();
					if (favoriteItems != null)
						for (FavoriteItem item : favoriteItems)
							ApplicationBase.favoriteList.put(item.path,
									item.customName);

					// clear the local DB.
					myDbHandler.clearAll();

					// update to the local DB file.
					myDbHandler.InsertItems(favoriteItems);

					// upload to the server.then tag all to synchronize.
					if (!localDB.exists()) {
						// The asset copy is only a fallback for a missing Favorites.db; the rows
						// just written above already live in the existing file.
						StorageUtil.copyFileFromAssets(context, PathUtil
								.GetTemporaryFolder("DB"),
								"Favorites.db", "database/Favorites.db");
					}

					if (localDB.exists()) {
						// Only a successful upload marks every cache row as synced, so a failed
						// upload leaves the pending state for the next call to retry.
						FuncResult result = ApplicationBase
								.getInstance()
								.apiUtil
								.UploadFile("\\DriveHQData\\Favorites\\",
										localDB, 0, 0, true, null, null, 0, null);
						if (result.Result) {
							smartDbHandler.tagAllSynced();
						}
					}

				}
			} catch (Exception e) {
				// Errors during the merge are logged and swallowed; the finally block still closes
				// the database handler if it was opened.
				e.printStackTrace();
			} finally {
				try {
					if (myDbHandler != null)
						myDbHandler.Close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Pushes the cache's favorites to the server without downloading first: the local Favorites.db
	 * is overwritten with the cache rows and uploaded, so the server copy is replaced by the
	 * device's view.
	 */
	public void upFavoriteDBToServer() {
		String fullDBPath = PathUtil.GetTemporaryFolder("DB")
				+ "Favorites.db";
		File localDB = new File(fullDBPath);

		if (!localDB.exists()) {
			StorageUtil.copyFileFromAssets(mContext, PathUtil
					.GetTemporaryFolder("DB"),
					"Favorites.db", "database/Favorites.db");

		}
		// If the file is still missing after the asset copy, the method returns silently and
		// nothing is uploaded or tagged.
		if (!localDB.exists())
			return;

		OUTFavoritesDBHandler dbHandler = new OUTFavoritesDBHandler(mContext,
				PathUtil.GetTemporaryFolder("DB"),
				"Favorites.db");

		FavoriteItemDBCache smartDbHandler = new FavoriteItemDBCache(
				mContext);

		List<FavoriteItem> items = smartDbHandler
				.GetFavoritesItems();
		// The file is cleared before inserting so it holds exactly the cache rows, with no
		// leftovers from an earlier download.
		dbHandler.clearAll();
		dbHandler.InsertItems(items);

		FuncResult<Long> ret = ApplicationBase
				.getInstance()
				.apiUtil
				.UploadFile("\\DriveHQData\\Favorites", localDB, 0, 0, true,
						null, null, 0, null);
		// Rows are tagged as synced only after the upload reports success.
		if (ret.Result) {
			smartDbHandler.tagAllSynced();
		}
	}

	/**
	 * Passes keepSignedIn last, which selects yet another APILogon constructor than the two Login
	 * overloads.
	 */
	public FuncResult<Boolean> LoginRelogon(String userName, String password,
			boolean keepSignedIn) {
		APILogon req = new APILogon(userName, password, keepSignedIn);
		Log.d("FuncResult", "into login");
		return req.StartRequest();

	}
	
	/**
	 * add or remove device token.
	 * @param DeviceToken
	 * @param DeviceModel
	 * @param DeviceName
	 * @param OSVersion
	 * @param ApplicationID
	 * @param token
	 */
	public FuncResult<Boolean>  GcmAddOrRemove(String DeviceToken , String DeviceModel ,
			String DeviceName , String OSVersion , String ApplicationID , String token)
	{
		// The request is held as APIBase<Boolean>, so this relies only on the common StartRequest
		// contract.
		APIBase<Boolean> req = new APIGCMRegisterOrRemoveDevice( DeviceToken ,  DeviceModel ,  DeviceName ,  
				OSVersion ,  ApplicationID ,  token);
		Log.d("FuncResult", "into login");
		return req.StartRequest();
	}
	
	public FuncResult<Boolean> GetMessage(String shortCode) {
		// The short code goes straight to APIGetMessageById; the Boolean result carries only
		// success, and any message content is handled inside the request.
		return new APIGetMessageById(shortCode).StartRequest();
	}

	public FuncResult<Boolean> GetSmsCode() {
		GetSmsCodeByUniqueId req = new GetSmsCodeByUniqueId();
		return req.StartRequest();
	}

	public FuncResult<Boolean> VerifySmsCode(String smsCode) {
		VerifySmsCodeByUniqueId req = new VerifySmsCodeByUniqueId(smsCode);
		return req.StartRequest();
	}

	public FuncResult<Boolean> VerifyDevice(String dlCode) {
		VerifyDeviceByUniqueId req = new VerifyDeviceByUniqueId(dlCode);
		return req.StartRequest();
	}

	public FuncResult<Boolean> LogOff() {
		return new APILogoff().StartRequest();
	}

	public FuncResult<Boolean> Signup(String customerName, String password,
			String email, String referredBy) {
		// Parameter order differs from the request's constructor: email is passed ahead of
		// password here.
		APISignup signupRequest = new APISignup(customerName, email, password,
				referredBy);
		return signupRequest.StartRequest();
	}

	@Override
	public FuncResult<Long> UploadFile(String parentPath, File file,
			long dateSpan, boolean autoRename, String comment, Handler resultSink) {
		// The Handler given as resultSink goes to APIUpload and no progress handler is set.
		APIUpload uploadRequest = new APIUpload(dateSpan, parentPath, file,
				autoRename, comment, resultSink);
		return uploadRequest.StartRequest();
	}

	@Override
	public FuncResult<Long> UploadFile(String parentPath, File file,
			long dateSpan, boolean autoRename, long revision,
			ITransferTaskManagerProgressHandler handle) {
		// The revision is turned into text and passed where the other overload passes a comment;
		// progress is reported through the setter, not through a Handler.
		APIUpload uploadRequest = new APIUpload(dateSpan, parentPath, file,
				autoRename, "" + revision, null);
		uploadRequest.setmIProgressHandler(handle);
		return uploadRequest.StartRequest();
	}

	public FuncResult<Long> UploadFile(String parentPath, File file,
			long dateSpan, boolean autoRename, String comment,
			ITransferTaskManagerProgressHandler handle, long parent, boolean bo) {
		// Like the overload above, but also forwards the numeric parent and the flag bo, and
		// reports progress through the setter.
		APIUpload uploadRequest = new APIUpload(dateSpan, parentPath, file,
				autoRename, comment, null, parent, bo);
		uploadRequest.setmIProgressHandler(handle);
		return uploadRequest.StartRequest();
	}

	@Override
	public FuncResult<Long> UploadFile(String name, File file, long dateSpan,
			long pid, boolean reName, String comment, Handler resultSink,
			long revision, ITransferTaskManagerProgressHandler handle) {
		APIUpload uploadRequest;
		// A name containing FMSettings.uploadResetName is split around it; for a name "A" + marker
		// + "B", "B" goes first to APIUpload and "A" third. String.split reads the marker as a
		// regular expression.
		if (name != null && name.contains(FMSettings.uploadResetName)) {
			String[] strs = name.split(FMSettings.uploadResetName);
			uploadRequest = new APIUpload(strs[1], pid, strs[0], file, dateSpan,
					reName, "" + revision, resultSink);
		} else {
			uploadRequest = new APIUpload(pid, name, file, dateSpan, reName, ""
					+ revision, resultSink);
		}
		uploadRequest.setmIProgressHandler(handle);

		return uploadRequest.StartRequest();
	}

	@Override
	public FuncResult<Long> UploadStreamWithGivenName(long dateSpan,
			String stream, InputStream parentPath, String file, long revision,
			long modifyTime, boolean autoRename, String comment,
			Handler resultSink) {
		// The comment is joined to an empty string, so a null comment reaches the request as the
		// text "null".
		APIUploadStreamWithGivenName uploadRequest = new APIUploadStreamWithGivenName(
				dateSpan, stream, parentPath, file, revision, modifyTime,
				autoRename, "" + comment, resultSink);
		return uploadRequest.StartRequest();
	}

	@Override
	public FuncResult<Boolean> DownloadFile(long dateSpan, long autoRename,
			String comment, OutputStream parentPath, String file,
			Handler resultSink) {
		// Every download entry point first calls checkAndClearCache with the same fixed arguments
		// before building its request.
		StorageUtil.checkAndClearCache(86400000, 3145728);
		APIDownload downloadRequest = new APIDownload(dateSpan, autoRename,
				comment, parentPath, file, resultSink);
		return downloadRequest.StartRequest();
	}

	public FuncResult<Boolean> GetMultimediaPreview(long dateSpan,
			long autoRename, String comment, File parentPath, Handler resultSink) {
		StorageUtil.checkAndClearCache(86400000, 3145728);
		APIMultimediaPreview previewRequest = new APIMultimediaPreview(
				dateSpan, autoRename, comment, parentPath, resultSink);
		return previewRequest.StartRequest();
	}

	@Override
	public FuncResult<Boolean> DownloadFile(long dateSpan, long autoRename,
			String comment, OutputStream parentPath, long file,
			Handler resultSink, String mtime) {
		StorageUtil.checkAndClearCache(86400000, 3145728);
		// The numeric file id is passed as text, along with the mtime string, and the progress
		// handler is set to null.
		APIDownload call = new APIDownload(dateSpan, autoRename, comment,
				parentPath, "" + file, resultSink, mtime);
		call.setmIProgressHandler(null);
		return call.StartRequest();
	}

	@Override
	public FuncResult<Boolean> DownloadFile(long dateSpan, long autoRename,
			String comment, OutputStream parentPath, long file,
			ITransferTaskManagerProgressHandler mtime) {
		StorageUtil.checkAndClearCache(86400000, 3145728);
		// The progress handler is set through the setter and the Handler slot gets null.
		APIDownload call = new APIDownload(dateSpan, autoRename, comment,
				parentPath, "" + file, null);
		call.setmIProgressHandler(mtime);
		return call.StartRequest();
	}

	@Override
	public FuncResult<Boolean> DownloadFile(long dateSpan, long autoRename,
			String comment, OutputStream parentPath, String file,
			Handler resultSink, long revision,
			ITransferTaskManagerProgressHandler mtime) {
		StorageUtil.checkAndClearCache(86400000, 3145728);
		// The revision, as text, fills the slot that the other overloads use for the file value;
		// both the Handler and the progress handler are forwarded. DownloadFileWithCache and its
		// photos variant use this overload.
		APIDownload call = new APIDownload(dateSpan, autoRename, comment,
				parentPath, "" + revision, resultSink);
		call.setmIProgressHandler(mtime);
		return call.StartRequest();

	}

	@Override
	public FuncResult<Boolean> DownloadFile(long dateSpan, long autoRename,
			String comment, OutputStream parentPath, long file,
			String filePath, Handler resultSink, long p, 
			ITransferTaskManagerProgressHandler mtime) {
		StorageUtil.checkAndClearCache(86400000, 3145728);
		// The numeric id goes in the slot the other overloads fill with a string, and p goes in as
		// text.
		APIDownload call = new APIDownload(dateSpan, autoRename, comment,
				parentPath, file, "" + p, resultSink);
		call.setmIProgressHandler(mtime);
		return call.StartRequest();

	}

	public FuncResult<Boolean> DownloadFile(long dateSpan, long revision,
			String comment, OutputStream parentPath, long autoRename,
			ITransferTaskManagerProgressHandler mtime, String file) {
		StorageUtil.checkAndClearCache(86400000, 3145728);
		// Argument order differs from the other overloads (revision second, autoRename fifth, file
		// last), each matched to the APIDownload constructor in the same position.
		APIDownload call = new APIDownload(dateSpan, revision, comment,
				parentPath, autoRename, null, file);
		call.setmIProgressHandler(mtime);
		return call.StartRequest();
	}

	@Override
	public FuncResult<ObjItem> GetFolderDetail(String folderPath) {
		APIFolderDetail code = new APIFolderDetail(folderPath);
		return code.StartRequest();
	}

	@Override
	public FuncResult<ObjItem> GetFileDetail(String filePath) {
		APIFileDetail code = new APIFileDetail(filePath);
		return code.StartRequest();
	}

	/**
	 * Returns, in ObjValue, the path of a local copy of objItem, downloading only when the cached
	 * copy cannot be reused. The server's file details are always fetched first, so even a cache
	 * hit needs the network. Reuse requires a cache record whose ModifyTime equals the server's,
	 * plus a file on disk of the expected length.
	 */
	@Override
	public FuncResult<String> DownloadFileWithCache(
			ObjItem objItem, String ext, Handler callback,
			ITransferTaskManagerProgressHandler progessHandler) {
		FuncResult<String> result = new FuncResult<String>();
		String cachedFilePath = PathUtil.GetCachedFilePath(objItem.ObjPath, ext);
		// An empty cache path from PathUtil means the item cannot be cached, and failure is
		// returned with no description.
		if (cachedFilePath.length() == 0) {
			result.Result = false;
			result.ObjValue = null;
			return result;
		}

		FuncResult<ObjItem> fda = GetFileDetail(objItem.ObjPath);
		// Failure to get server details stops the method, carrying the server's description when
		// one exists.
		if (fda == null || fda.Result == false || fda.ObjValue == null) {
			result.Result = false;
			result.ObjValue = null;
			if (fda != null)
				result.Description = fda.Description;
			return result;
		}

		File cacheFile = new File(cachedFilePath);
		// Second candidate: the decrypted form of the cache file, whose path PathUtil derives from
		// the cache path.
		File decryptedFile = new File(
				PathUtil.getCacheFileDecryptedPath(cacheFile));

		ObjItem newItem = fda.ObjValue;
		ObjItemDBCache dbCache = new ObjItemDBCache(mContext);
		ObjItem oldItem = dbCache.GetSingleItemByPath(objItem.ObjPath);

		// the cached record has another id than the server's item: update it.
		if (oldItem != null && oldItem.ObjID != 0) {
			if (oldItem.ObjID != newItem.ObjID) {
				if (dbCache.UpdateObjID(oldItem, newItem))
					oldItem.ObjID = newItem.ObjID;
			}
		}

		// Modify times are compared to the millisecond; any difference, or no cache record at all,
		// takes the outdated branch at the bottom.
		if (oldItem != null && newItem.ModifyTime.getTime() == oldItem.ModifyTime.getTime()) { // there is an older version

			// Same modify time but a different size means the cached bytes are stale, so the file
			// is removed and a fresh download follows.
			if (newItem.ObjSize != oldItem.ObjSize && cacheFile.exists()) { // ObjSize changed
				cacheFile.delete();
			} else {
				// A cache file whose length equals the server size is returned at once; the
				// database is not touched on this path.
				if (cacheFile.exists() && cacheFile.length() == newItem.ObjSize) {
					// an old existing file

					result.Result = true;
					result.ObjValue = cachedFilePath;
					return result;
				} else if (decryptedFile.exists()
						&& decryptedFile.length() + 128 == newItem.ObjSize) {
					// an old encrypted file
					result.Result = true;
					result.ObjValue = PathUtil
							.getCacheFileDecryptedPath(cacheFile);
					cacheFile.delete();
					return result;
				} else {
					// an old non-complete file
					cacheFile.delete();
					decryptedFile.delete();
				}
			}
		} else { // there is an outdated file
			// The record is missing or its modify time differs: drop any cached file so it is
			// downloaded again.
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
		}

		if (cacheFile.exists())
			cacheFile.delete();

		// The parent folder is created if needed and an empty cache file is made; if createNewFile
		// reports false, failure is returned with that path in the description.
		try {
			File tempFolder = cacheFile.getParentFile();
			if (!tempFolder.exists())
				tempFolder.mkdirs();

			if (cacheFile.createNewFile() == false) {
				Log.e("download file", "Create temporary file fail"
						+ cachedFilePath);
				result.Result = false;
				result.Description = "Create temporary file fail"
						+ cachedFilePath;
				return result;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			result.Result = false;
			result.ObjValue = null;
			result.Description = e1.getMessage();
			return result;
		}

		FileOutputStream cos;
		try {
			// The stream opened on the cache file is handed to DownloadFile, which writes the
			// download into it.
			cos = new FileOutputStream(cacheFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result.Result = false;
			result.Description = e.getMessage();
			return result;
		}

		String objParam = "";
		try {
			// Unlike the favorites download, '+' is not swapped for %20 here, so spaces in the
			// path are sent as '+'.
			objParam = "filepath="
					+ URLEncoder.encode(objItem.ObjPath, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// Should never happen
			e.printStackTrace();
		}
		// The caller's objItem is changed in place: its ObjID is set to the server's id before the
		// download uses it.
		objItem.ObjID = newItem.ObjID;

		StorageUtil.checkAndClearCache(86400000, 3145728);
		String size = "" + newItem.ObjSize;

		// Parameters take the form "size=<server size>&filepath=<encoded>"; a 2048-byte file at
		// \a\b.txt gives "size=2048&filepath=%5Ca%5Cb.txt".
		String paramaters = "size=" + size + "&" + objParam;
		// Goes through the eight-argument overload, with ObjID in both the autoRename and revision
		// slots and ShareID as dateSpan.
		FuncResult<Boolean> fb2 = DownloadFile(objItem.ShareID, objItem.ObjID,
				paramaters, cos, "", callback, objItem.ObjID, progessHandler);

		if (fb2.Result) {
			// After a successful first download, a new cache record is inserted, keyed by the
			// hashCode of ObjPath minus its final character; for an existing record only the
			// modify time is updated, so the next call can reuse the file.
			if (oldItem == null) {
				if (newItem.ObjPath != null && newItem.ObjName != null) {
					dbCache.InsertItem(newItem, newItem.ObjPath.substring(0, newItem.ObjPath.length()-1).hashCode());
				}
			} else {
				if (newItem.ObjPath != null && newItem.ObjName != null) {
					dbCache.UpdateLastModifyTime(newItem.ObjID, newItem.ShareID,
							newItem.ModifyTime);
				}

			}
			result.Result = true;
			result.ObjValue = cachedFilePath;
		} else {
			result.Result = false;
			// A failed download deletes the partial cache file and returns an empty path rather
			// than null.
			cacheFile.delete();
			result.ObjValue = "";
		}
		// Status and description come from the download in both outcomes, so callers can inspect
		// them after a failure.
		result.status = fb2.status;

		result.Description = fb2.Description;

		return result;
	}

	/**
	 * Photo variant of the cached download. It never asks the server for details: a cache hit
	 * means a record in ObjItemDBCache_photos plus a file whose length equals that record's size,
	 * and success does not update the record.
	 */
	public FuncResult<String> DownloadFileWithCache_photos(
			ObjItem objItem, String ext, Handler callback,
			ITransferTaskManagerProgressHandler progessHandler) {
		FuncResult<String> result = new FuncResult<String>();
		String cachedFilePath = PathUtil.GetCachedFilePath(objItem.ObjPath,
				ext);
		if (cachedFilePath.equalsIgnoreCase("")) {
			result.Result = false;
			result.ObjValue = null;
			return result;
		}

		File cacheFile = new File(cachedFilePath);

		ObjItemDBCache_photos dbCache_photos = new ObjItemDBCache_photos(
				mContext);
		ObjItem oldItem = dbCache_photos.GetSingleItemByPath(objItem.ObjPath);

		// The expected size comes from the cache record when one exists, otherwise from the
		// caller's item; a record of 500 bytes yields "size=500" even if objItem says 600.
		String size = "" + (oldItem != null ? oldItem.ObjSize : objItem.ObjSize);

		if (oldItem != null) { // there is an older version

			// A file of the recorded length is returned without any download; any other state
			// removes the file and downloads again.
			if (cacheFile.exists() && cacheFile.length() == oldItem.ObjSize) {
				// an old existing file

				result.Result = true;
				result.ObjValue = cachedFilePath;
				return result;
			} else
				cacheFile.delete();

		} else { // no cached record
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
		}

		if (cacheFile.exists())
			cacheFile.delete();

		try {
			File tempFolder = cacheFile.getParentFile();
			if (!tempFolder.exists())
				tempFolder.mkdirs();

			if (cacheFile.createNewFile() == false) {
				Log.e("download file", "Create temporary file fail"
						+ cachedFilePath);
				result.Result = false;
				result.Description = "Create temporary file fail"
						+ cachedFilePath;
				return result;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			result.Result = false;
			result.ObjValue = null;
			result.Description = e1.getMessage();
			return result;
		}

		FileOutputStream cos;
		try {
			cos = new FileOutputStream(cacheFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result.Result = false;
			result.Description = e.getMessage();
			return result;
		}

		String objParam = "";
		try {
			objParam = "filepath="
					+ URLEncoder.encode(objItem.ObjPath, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		StorageUtil.checkAndClearCache(86400000, 3145728);
		String paramaters = "size=" + size + "&" + objParam;
		// Uses the same download overload as DownloadFileWithCache, with ObjID in both the
		// autoRename and revision slots.
		FuncResult<Boolean> fb2 = DownloadFile(objItem.ShareID, objItem.ObjID,
				paramaters, cos, "", callback, objItem.ObjID, progessHandler);

		if (fb2.Result) {
			result.Result = true;
			result.ObjValue = cachedFilePath;
			result.status = fb2.status;
		} else {
			result.Result = false;
			cacheFile.delete();
			result.ObjValue = "";
			result.status = fb2.status;
		}
		result.Description = fb2.Description;

		return result;
	}

	/**
	 * Fetches a multimedia preview into a cache file named from ObjPath plus ext. An existing file
	 * is not deleted first; it is written to again by the preview request.
	 */
	public FuncResult<String> DownloadFileWithCacheAndExtension(
			ObjItem objItem, String ext, Handler callback) {
		FuncResult<String> result = new FuncResult<String>();
		// The extension is joined to the path here and an empty extension is passed, so "\a\v.mp4"
		// with ext ".jpg" is cached under "\a\v.mp4.jpg".
		String cachedFilePath = PathUtil.GetCachedFilePath(objItem.ObjPath
				+ ext, "");
		if (cachedFilePath.equalsIgnoreCase("")) {
			result.Result = false;
			result.ObjValue = null;
			return result;
		}

		File cacheFile = new File(cachedFilePath);

		try {
			File tempFolder = cacheFile.getParentFile();
			if (!tempFolder.exists())
				tempFolder.mkdirs();

			if (cacheFile.exists() == false) {
				if (cacheFile.createNewFile() == false) {
					Log.e("download file", "Create temporary file fail"
							+ cachedFilePath);
					result.Result = false;
					result.Description = "Create temporary file fail"
							+ cachedFilePath;
					return result;
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			result.Result = false;
			result.ObjValue = null;
			result.Description = e1.getMessage();
			return result;
		}
		StorageUtil.checkAndClearCache(86400000, 3145728);
		// Width and height of 0 go into the comment slot of the preview request, which writes into
		// cacheFile.
		FuncResult<Boolean> fb2 = GetMultimediaPreview(objItem.ShareID,
				objItem.ObjID, "&width=0&height=0", cacheFile, callback);

		// The length is read after the request, so a request that succeeds but writes nothing
		// still counts as a failure.
		long cfzie = cacheFile.length();

		if (fb2.Result && cfzie > 0) {
			result.Result = true;
			result.ObjValue = cachedFilePath;
			result.status = fb2.status;
		} else {
			result.Result = false;
			cacheFile.delete();
			result.ObjValue = "";
			if (cfzie <= 0)
				result.status = "804";
			else
				result.status = fb2.status;
		}
		result.Description = fb2.Description;

		return result;
	}

	/**
	 * Streams the file from the network instead of writing it to disk. The request is handed to
	 * responseCallback before it starts, which gives that object a handle on the running request.
	 */
	public FuncResult<InputStream> DownloadFileWithNetworkStream(
			ObjItem objItem, String size, Handler callback,
			APIReqCancellation responseCallback) {
		FuncResult<InputStream> result = new FuncResult<InputStream>();
		String objParam = "";
		try {
			objParam = "filepath="
					+ URLEncoder.encode(objItem.ObjPath, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// Should never happen
			e.printStackTrace();
		}

		// In-memory sink to satisfy the APIDownload constructor; with getNetworkStream set, the
		// caller reads from GetDownloadingStream.
		ByteArrayOutputStream cos;
		cos = new ByteArrayOutputStream();

		StorageUtil.checkAndClearCache(86400000, 3145728);
		APIDownload downloadRequest = new APIDownload(objItem.ShareID,
				objItem.ObjID, "size=" + size + "&" + objParam, cos, "",
				callback);
		downloadRequest.getNetworkStream = true;
		responseCallback.SetAPIBase(downloadRequest);
		// Uses StartRequestWithoutResume rather than StartRequest.
		FuncResult<Boolean> ret = downloadRequest.StartRequestWithoutResume();
		if (ret.Result) {
			try {
				// If fetching the stream throws, the error is only logged, and neither ObjValue
				// nor Result is set here.
				result.ObjValue = downloadRequest.GetDownloadingStream();
				result.Result = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			result.status = ret.status;
			result.Result = false;
			result.Description = ret.Description;
		}

		return result;
	}

	public FuncResult<InputStream> getCameraStream(String shareid,
			String camId, String serverIp, String loginName) {
		FuncResult<InputStream> result = new FuncResult<InputStream>();
		return result;
	}

	@Override
	public FuncResult<Boolean> Delete(String[] json, String[] air, Handler filePath) {

		APIDelete deleteRequest = new APIDelete(json, air, "123456");

		return deleteRequest.StartRequest();
	}

	@Override
	public FuncResult<Long> NewEditFolder(String path, String title) {

		// One entry point creates or edits a folder; getFavoritesDB calls it with an empty title
		// to create the favorites folder.
		APINewEditFolder getRequest = new APINewEditFolder(path, title);
		return getRequest.StartRequest();
	}

	public FuncResult<Long> EditCameraInfo(String oid, String name, String multipart, String type) {
		APIEditCameraInfo editRequest = new APIEditCameraInfo(oid, name, multipart, type);
		return editRequest.StartRequest();
	}

	public FuncResult<Long> NewEditFolder(String path, String title, Date data) {

		// Same as the two-argument form, but also passes a date to APINewEditFolder.
		APINewEditFolder getRequest = new APINewEditFolder(path, title, data);
		return getRequest.StartRequest();
	}

	@Override
	public FuncResult<Boolean> EditFile(String path, String name, String multi,
			String type) {
		APIEditFile editFile = new APIEditFile(path, name, multi, type);
		return editFile.StartRequest();
	}

	public FuncResult<Boolean> GetCustomerInfo() {
		APIGetCustomerInfo getCustomerInfo = new APIGetCustomerInfo();
		return getCustomerInfo.StartRequest();
	}

	public FuncResult<Boolean> GetAcctbalance() {
		APIGetAccountBalance balance = new APIGetAccountBalance("");
		return balance.StartRequest();
	}

	public FuncResult<Boolean> CameraGetCameraAccountBalanceForMobile(
			cameraType moble) {
		// The cameraType value selects the image or video form of the balance request.
		APICameraGetCameraAccountBalanceForMobile balance = new APICameraGetCameraAccountBalanceForMobile(
				moble);
		return balance.StartRequest();
	}

	public FuncResult<Boolean> CameraGetCameraAccountBalanceForMobile(
			cameraType moble, boolean forceRefrash) {
		// Same as above; forceRefrash is passed through to the request.
		APICameraGetCameraAccountBalanceForMobile balance = new APICameraGetCameraAccountBalanceForMobile(
				moble, forceRefrash);
		return balance.StartRequest();
	}

	public FuncResult<Boolean> CameraGetCameraDeviceInfo(String camera) {
		APICameraGetCameraDeviceInfo getCameraInfo = new APICameraGetCameraDeviceInfo(
				camera);
		return getCameraInfo.StartRequest();
	}

	public FuncResult<DeviceProperties> CameraGetPublishedDeviceInfo(long code,
			long oid) {
		APIGetPublishedDeviceInfo device = new APIGetPublishedDeviceInfo(code,
				oid);
		return device.StartRequest();
	}

	public FuncResult<String> CameraGetCameraShareClips(String camera,
			String datestart, String dayEnd, String status) {
		// Start day, end day and status go through unchanged as strings; nothing is formatted
		// here.
		APICameraGetCameraShareClips clip = new APICameraGetCameraShareClips(
				camera, datestart, dayEnd, status);
		return clip.StartRequest();
	}

	@Override
	public FuncResult<List<ObjItem>> GetFileFolderList2(long parentType,
			long limit, String path, boolean ture) {
		// Any exception is logged and null is returned, so callers must check for a null result as
		// well as Result; this holds for every list wrapper below.
		FuncResult<List<ObjItem>> aff = null;
		try {
			aff = new APIGetFileFolderList2(mContext,parentType, limit, path, ture)
					.StartRequest();
		} catch (Exception e) {
			Log.e("API_Get_FileFoderList", e.getMessage());
		}
		return aff;
	}

	@Override
	public FuncResult<List<ObjItem>> GetFileFolderList2(long parentType,
			long limit, String path, boolean ture, boolean Search) {
		FuncResult<List<ObjItem>> aff = null;
		try {
			aff = new APIGetFileFolderList2(mContext, parentType, limit, path, ture,
					Search).StartRequest();
		} catch (Exception e) {
			Log.e("API_Get_FileFoderList", e.getMessage());
		}
		return aff;
	}

	@Override
	public FuncResult<List<ObjItem>> GetFileFolderList_photos(Context context,
			String path, boolean ture, String md, String order) {
		FuncResult<List<ObjItem>> aff = null;
		try {
			aff = new APIGetFileFolderList_photos(context, path, ture, md,
					order).StartRequest();
		} catch (Exception e) {
			Log.e("API_Get_FileFoderList", e.getMessage());
		}
		return aff;
	}

	public FuncResult<List<ObjItem>> GetListBySearchTag(String md,
			String order, int page) {
		FuncResult<List<ObjItem>> aff = null;
		try {
			aff = new APIGetListBySearchTag(mContext, md, order, page).StartRequest();
		} catch (Exception e) {
			Log.e("API_Get_FileFoderList", e.getMessage());
		}
		return aff;
	}

	public FuncResult<List<CameraItem>> GetCameras(long str, long limit,
			String md, boolean lis, int page, int pageSitze) {
		FuncResult<List<CameraItem>> fc = null;
		try {
			fc = new APIGetCameraList(mContext,str, limit, md, lis, page, pageSitze)
					.StartRequest();
		} catch (Exception e) {
			Log.e("API_Get_GetCameraList", e.getMessage());
			XLog.logINFOToFile("API_Get_GetCameraList - error", e.getMessage());
		}
		return fc;
	}

	public FuncResult<List<CameraItem>> GetCameras_clips(long str,
			long limit, String md, boolean lis, int page, int pageSitze,
			boolean camera) {
		FuncResult<List<CameraItem>> aff = null;
		try {
			// The suffix is appended before the request, so "abc" becomes "abcpublish_clips"; both
			// trailing flags passed to the request are fixed at true.
			md = md + "publish_clips";
			aff = new GetCameraList_publish_clips(mContext, str, limit, md,
					lis, page, pageSitze, true, true).StartRequest();
		} catch (Exception e) {
			Log.e("API_Get_FileFoderList", e.getMessage());
		}
		return aff;
	}

	/**
	 * With all set, this is GetCameras; otherwise it keeps only cameras whose ObjSize is above
	 * zero. For sizes [0, 5, 3] the result holds the two cameras with 5 and 3.
	 */
	public FuncResult<List<CameraItem>> GetCamerasIfAll(long str, long limit,
			String md, boolean lis, int page, int pageSitze, boolean all) {
		FuncResult<List<CameraItem>> cli;
		if (all)
			cli = GetCameras(str, limit, md, lis, page, pageSitze);
		else {
			FuncResult<List<CameraItem>> fc = null;
			try {
				fc = new APIGetCameraList(mContext,str, limit, md, lis, page, pageSitze)
						.StartRequest();
			} catch (Exception e) {
				Log.e("API_Get_FileFoderList", e.getMessage());
			}
			List<CameraItem> filtered = new ArrayList<CameraItem>();
			// The result is kept when there is a list, or when the description starts with the
			// offline text; in that offline case with no list, ObjValue stays null. In every other
			// case the method returns null.
			if (fc != null
					&& (fc.ObjValue != null || (fc.Description != null && fc.Description
							.startsWith("Failed to connect to the Internet")))) {
				List<CameraItem> cc = fc.ObjValue;
				if (cc != null) {
					for (CameraItem ci : cc) {
						if (ci.ObjSize > 0)
							filtered.add(ci);
					}
				} else
					filtered = null;
				fc.ObjValue = filtered;
				cli = fc;
			} else
				cli = null;
		}
		return cli;
	}

	public FuncResult<List<CameraItem>> GetCameras(long str, long limit,
			String md, boolean lis) {
		FuncResult<List<CameraItem>> fc = null;
		try {
			fc = new APIGetCameraList(mContext, str, limit, md, lis).StartRequest();
		} catch (Exception e) {
			Log.e("API_Get_FileFoderList", e.getMessage());
		}
		return fc;
	}

	public FuncResult<Boolean> PurchaseFinishedNotifyServer(String OrderId,
			String ItemId, String msg) {
		FuncResult<Boolean> ret = null;
		try {
			ret = new APIPurchaseFinishedNotifyServer(OrderId, ItemId, msg)
					.StartRequest();
		} catch (Exception e) {
			Log.e("PurchaseFiNotifyServer", e.getMessage());
		}
		return ret;
	}

	public FuncResult<Bitmap> GetCameraThumbnail(long id, String file,
			int width, int height, Boolean sureCan) {
		FuncResult<Bitmap> fc = null;
		try {
			fc = new APIGetCameraThumbnail(id, file, width, height, sureCan)
					.StartRequest();
		} catch (Exception e) {
			Log.e("API_Get_FileFoderList", e.getMessage());
		}
		return fc;
	}

	/**
	 * Asks for per-slot timeline counts over a window that starts at the UTC hour of number and
	 * runs sure seconds. md sets both the slot count sent to the server and the length of the
	 * zero-filled array returned on failure.
	 */
	public int[] getClipsFromServer(String id, long start, Date number,
			long sure, String type, int md) {
		// The pattern writes minutes and seconds as the literal "00:00", so each bound is cut to
		// its hour; a start of 14:37 with sure 1800 ends at 15:07, sent as "15:00:00".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:00:00", Locale.US);
		Date clipStartDate = StringUtil.LocalDateToUTC(number);
		String startDatestring = simpleDateFormat.format(clipStartDate);

		String endDateString = simpleDateFormat.format(new Date(clipStartDate
				.getTime() + sure * 1000));
		int[] cc = new int[md];
		FuncResult<int[]> fb2 = new APIGetCameraTimeLine(id, "" + start,
				startDatestring, endDateString, type, md).StartRequest();
		if (fb2.Result) {
			// On success the server's array is returned as is, so its length is not checked
			// against md.
			cc = fb2.ObjValue;
		} else {
			return cc;
		}

		return cc;
	}

	/**
	 * Fixed one-hour window from the UTC hour of sure; failure returns 60 zero slots.
	 */
	public int[] getAlarmsClipsFromServer(long start, long number, Date sure) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:00:00", Locale.US);
		Date clipStartDate = StringUtil.LocalDateToUTC(sure);
		String startDatestring = simpleDateFormat.format(clipStartDate);

		String endDateString = simpleDateFormat.format(new Date(clipStartDate
				.getTime() + 3600 * 1000));
		int[] cc = new int[60];
		FuncResult<int[]> fb2 = new APIGetAlarmsCameraTimeLine("" + start,
				"" + number, startDatestring, endDateString).StartRequest();
		if (fb2.Result) {
			cc = fb2.ObjValue;
		} else {
			return cc;
		}

		return cc;
	}

	public Date[] getNearOrFarDateFromServer(String id, long start,
			Date number, String sure) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:00:00", Locale.US);

		Date now = new Date();
		// getOffset returns milliseconds, so subtracting it converts the local time to UTC; on a
		// UTC+8 device, 10:20 becomes 02:20 and is sent as "02:00:00".
		int hourOffset = TimeZone.getDefault().getOffset(now.getTime());
		Date clipStartDate = new Date(number.getTime() - hourOffset);

		// Only the exact string "nexthour" moves the start on by one hour, through the deprecated
		// setHours, so 02:20 is sent as "03:00:00".
		if (sure.equals("nexthour")) {
			clipStartDate.setHours(clipStartDate.getHours() + 1);
		}

		String startDatestring = simpleDateFormat.format(clipStartDate);
		// Start and end use the same hour string, sure is the request type, and 2 is the slot
		// count.
		APIGetCameraTimeLine fb2 = new APIGetCameraTimeLine(id, "" + start,
				startDatestring, startDatestring, sure, 2);
		if (fb2.StartRequest().Result) {

			// The recording bounds are fields the request fills in, read after a successful
			// StartRequest; failure returns null.
			return new Date[] { fb2.RecordingStartDate, fb2.RecordingEndDate };
		}
		return null;
	}

	/**
	 * Only success is reported; anything the settings request stores happens inside it.
	 */
	public boolean getCftpSetingsFromServer() {
		APIGetCameraSettings setings = new APIGetCameraSettings();
		if (setings.StartRequest().Result) {
			return true;
		}
		return false;
	}
	
	/**
	 * The supplier type, token, client name and signed-in flag go unchanged to APISSOSignIn.
	 */
	public FuncResult<Boolean> signInWithThirdPart(APISSOSignIn.SupplyType supplyType, String token, APISSOSignIn.ClientName clientName, boolean isSinedIn){
		APISSOSignIn signIn = new APISSOSignIn(supplyType, token, clientName, isSinedIn);
		return signIn.StartRequest();
	}

	/**
	 * As with the camera settings, only success is reported.
	 */
	public boolean getFMSetingsFromServer() {
		APIGetFMSettings setings = new APIGetFMSettings();
		if (setings.StartRequest().Result) {
			return true;
		}
		return false;
	}

	public Date[] getClipsFromServer(String id, long number) {
		// Unlike the other timeline calls, both bounds here are Date.toString() text, not the
		// hour-truncated format, with type "startoend" and 2 slots.
		APIGetCameraTimeLine fb2 = new APIGetCameraTimeLine(id, "" + number,
				new Date().toString(), new Date().toString(), "startoend", 2);
		if (fb2.StartRequest().Result) {

			return new Date[] { fb2.RecordingStartDate, fb2.RecordingEndDate };
		}
		return null;
	}

	/**
	 * The window starts at the current UTC hour, not at k, and runs number seconds;
	 * StartRequestForAllDays returns an untyped result that is cast to a list of strings, and null
	 * is returned on failure.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<String> getAllDaysFromServer(String id, long start,
			Date k, long number, String type, int sure) {
		Date clipStartDate = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:00:00", Locale.US);
		clipStartDate = StringUtil.LocalDateToUTC(clipStartDate);
		String startDatestring = simpleDateFormat.format(clipStartDate);
		String endDateString = simpleDateFormat.format(new Date(clipStartDate
				.getTime() + number * 1000));
		ArrayList<String> cc = null;
		APIGetCameraTimeLine fb2 = new APIGetCameraTimeLine(id, "" + start,
				startDatestring, endDateString, type, sure);
		FuncResult<?> allDays = fb2.StartRequestForAllDays();
		if (allDays.Result) {
			cc = (ArrayList<String>) allDays.ObjValue;
		}

		return cc;
	}
    //the function is to get sub files' number in the same folder.
	@Override
	public FuncResult<Integer> GetSubFilesNum(String filePath) {
		ObjItemDBCache dbCache = new ObjItemDBCache(mContext);
		int num = dbCache.GetCachedFilesCount(filePath);
		dbCache.Close();

		FuncResult<Integer> result = new FuncResult<Integer>();

		result.Result = true;
		result.ObjValue = num;
		return result;
	}
	
	
	/**
	 * Also answered from the local cache alone; Result is true whatever index the cache returns.
	 */
	@Override
	public FuncResult<Integer> GetIndexOfFiles(String userPath, String filePath,
			boolean isFolderFirst) {
		ObjItemDBCache dbCache = new ObjItemDBCache(mContext);
		int index = dbCache.GetCachedFileIndex(filePath, userPath,
				isFolderFirst);
		dbCache.Close();

		FuncResult<Integer> result = new FuncResult<Integer>();

		result.Result = true;
		result.ObjValue = index;
		return result;
	}

	/**
	 * On a cache miss the folder listing is fetched again through GetFileFolderList2 and the
	 * lookup is repeated; Result is true even if the item is still null.
	 */
	@Override
	public FuncResult<ObjItem> GetFileByIndex(String parentPath, int index,
			boolean isFolderFirst) {
		ObjItemDBCache dbCache = new ObjItemDBCache(mContext);
		ObjItem objItem = dbCache.GetCachedFile(parentPath, index,
				isFolderFirst);
		dbCache.Close();

		if (objItem == null) {
			GetFileFolderList2(0, 0, parentPath, false);

			objItem = dbCache.GetCachedFile(parentPath, index, isFolderFirst);
		}

		FuncResult<ObjItem> result = new FuncResult<ObjItem>();

		result.Result = true;
		result.ObjValue = objItem;
		return result;
	}

	/**
	 * Never refreshes from the server; instead it posts a message with what 0x68 to mHandler
	 * before returning, so mHandler must not be null.
	 */
	@Override
	public FuncResult<ObjItem> GetFileByIndex(String parentPath, int index,
			boolean isFolderFirst, Handler mHandler) {
		ObjItemDBCache dbCache = new ObjItemDBCache(mContext);
		ObjItem objItem = dbCache.GetCachedFile(parentPath, index,
				isFolderFirst);
		dbCache.Close();

		FuncResult<ObjItem> result = new FuncResult<ObjItem>();

		result.Result = true;

		Message msg = mHandler.obtainMessage();
		msg.what = 0x68;
		mHandler.sendMessage(msg);

		result.ObjValue = objItem;
		return result;
	}
	
	/**
	 * Only fills the clipboard: it is reset, then each item is added in order; no server call is
	 * made and the clipboard action is left unchanged.
	 */
	@Override
	public FuncResult<Boolean> Copy(ObjItem[] objItems, Clipboard clipboard) {
		clipboard.Reset();
		for (int i = 0; i < objItems.length; i++) {
			clipboard.AddItem(objItems[i]);
		}

		FuncResult<Boolean> result = new FuncResult<Boolean>();
		result.Result = true;

		return result;
	}

	/**
	 * Cloud items are copied or moved on the server through APICopy; items from any other source
	 * are queued as upload transfers into targetItem. Files are ObjType 1 and folders ObjType 0;
	 * cloud items of any other type are skipped.
	 */
	@Override
	public FuncResult<Boolean> PasteJustOnserver(Clipboard clipboard,
			ObjItem targetItem, Handler callback) {

		FuncResult<Boolean> fb = new FuncResult<Boolean>();
		fb.Result = true;
		ArrayList<String> itemFile = new ArrayList<String>();
		ArrayList<String> itemFolde = new ArrayList<String>();

		List<ObjItem> objItems = clipboard.GetItems();

		if (objItems != null && objItems.size() > 0) {
			boolean skipOn = false;
			for (int i = 0; i < objItems.size(); i++) {
				if (objItems.get(i).DataSource == DataSourceType.CloudStorage) {
					if (objItems.get(i).ObjType == 1)
						itemFile.add(objItems.get(i).ObjPath);
					else if (objItems.get(i).ObjType == 0)
						itemFolde.add(objItems.get(i).ObjPath);
				} else {
					TransferData task = new TransferData();
					task.CallbackHandler = callback;
					task.DestObjItem = targetItem;
					task.SourceObjItem = objItems.get(i);
					task.Direction = TransferData.TransferDirection.Upload;
					// For a cut, the transfer is marked to delete its source; a folder's root
					// folder is its own path and a file's is empty.
					if (clipboard.Action == Clipboard.OperationAction.Cut) {
						task.setShoulDelete(true);
						if (task.SourceObjItem.ObjType == 0) {
							task.setRootFolder(task.SourceObjItem.ObjPath);
						} else
							task.setRootFolder("");
					} else {
						task.setShoulDelete(false);
					}
					ApplicationBase.getInstance().transTskManager
							.AddTransfer(task);
					fb.ObjValue = false;

					skipOn = true;
				}
			}
			// Queued transfers are started once after the loop, not once per item.
			if (skipOn)
				ApplicationBase.getInstance().StartTransferTasks();

			if (itemFile.size() > 0 || itemFolde.size() > 0) {
				// APICopy gets true for Copy and false for any other action, so Cut becomes a move
				// on the server.
				APICopy req = new APICopy(
						clipboard.Action == Clipboard.OperationAction.Copy,
						targetItem.ObjPath,
						itemFile.toArray(new String[itemFile.size()]),
						itemFolde.toArray(new String[itemFolde.size()]), "");

				// The APICopy result replaces fb, so a failed server copy shows in Result even
				// when uploads were also queued.
				fb = req.StartRequest();

				if (fb.Result) {
					fb.ObjValue = true;
				} else {
					fb.ObjValue = false;
				}
			}
		}

		// For a cut, each item is removed from the photo cache and the clipboard is cleared,
		// whether or not the copy or transfers succeed.
		if (clipboard.Action == Clipboard.OperationAction.Cut) {

			ObjItemDBCache_photos dbCache = new ObjItemDBCache_photos(mContext);
			List<ObjItem> cut = clipboard.GetItems();
			for (ObjItem item : cut) {
				dbCache.deleteFilebyPath(item.getObjPath());
			}
			clipboard.Reset();

		}
		return fb;

	}

	/**
	 * Queues every clipboard item as a transfer into targetItem: cloud items as downloads, all
	 * others as uploads. Result stays true and ObjValue becomes false once anything is queued;
	 * nothing is sent to APICopy here.
	 */
	@Override
	public FuncResult<Boolean> Paste(Clipboard clipboard, ObjItem targetItem,
			Handler callback) {

		FuncResult<Boolean> fb = new FuncResult<Boolean>();
		fb.Result = true;
		ArrayList<String> itemFile = new ArrayList<String>();
		ArrayList<String> itemFolde = new ArrayList<String>();
		List<ObjItem> objItems = clipboard.GetItems();

		if (objItems != null && objItems.size() > 0) {
			boolean skipOn = false;
			for (int i = 0; i < objItems.size(); i++) {
				if (objItems.get(i).ObjType == 1) {
					itemFile.add(objItems.get(i).ObjPath);
				} else {
					if (objItems.get(i).ObjType == 0) {
						itemFolde.add(objItems.get(i).ObjPath);
					}
				}

				if (objItems.get(i).DataSource == DataSourceType.CloudStorage) {

					TransferData task = new TransferData();
					task.CallbackHandler = callback;
					task.DestObjItem = targetItem;
					task.SourceObjItem = objItems.get(i);
					task.Direction = TransferData.TransferDirection.Download;
					if (clipboard.Action == Clipboard.OperationAction.Cut) {
						task.setShoulDelete(true);
						if (task.SourceObjItem.ObjType == 0) {
							task.setRootFolder(task.SourceObjItem.ObjPath);
						} else
							task.setRootFolder("");
					} else {
						task.setShoulDelete(false);
					}
					ApplicationBase.getInstance().transTskManager
							.AddTransfer(task);
					fb.ObjValue = false;
				} else {
					TransferData task = new TransferData();
					task.CallbackHandler = callback;
					task.DestObjItem = targetItem;
					task.SourceObjItem = objItems.get(i);
					task.Direction = TransferData.TransferDirection.Upload;

					if (clipboard.Action == Clipboard.OperationAction.Cut) {
						task.setShoulDelete(true);
						if (task.SourceObjItem.ObjType == 0) {
							task.setRootFolder(task.SourceObjItem.ObjPath);
						} else
							task.setRootFolder("");
					} else {
						task.setShoulDelete(false);
					}
					ApplicationBase.getInstance().transTskManager
							.AddTransfer(task);
					fb.ObjValue = false;
					try {

						// For a cut local item with ObjSize of zero or less, the path named by the
						// task's root folder is deleted right after queueing (deleteFile with
						// true), with errors only logged.
						if (objItems.get(i).ObjSize <= 0
								&& clipboard.Action == Clipboard.OperationAction.Cut) {

							File cacheFolder = new File(task.getRootFolder());
							StorageUtil.deleteFile(cacheFolder, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				skipOn = true;
			}

			// As in PasteJustOnserver, the transfer tasks are started once after all items are
			// queued.
			if (skipOn)
				ApplicationBase.getInstance().StartTransferTasks();

		}
		// Same cut cleanup as PasteJustOnserver: items are dropped from the photo cache and the
		// clipboard is reset.
		if (clipboard.Action == Clipboard.OperationAction.Cut) {

			ObjItemDBCache_photos dbCache = new ObjItemDBCache_photos(mContext);
			List<ObjItem> cut = clipboard.GetItems();
			for (ObjItem item : cut) {
				dbCache.deleteFilebyPath(item.getObjPath());
			}
			clipboard.Reset();

		}

		return fb;
	}


	@Override
	public FuncResult<Boolean> DownloadFile(long p, long localModifyTime, String format, OutputStream os,
			String contentType, Handler ah, long revision, ITransferTaskManagerProgressHandler pHandler,
			String contentSize) {
		return null;
	}

	@Override
	public FuncResult<List<ObjItem>> GetFileFolderList(String filePath) {
		return null;
	}

	@Override
	public FuncResult<List<ObjItem>> GetFileFolderList_Album(String filePath) {
		return null;
	}

	@Override
	public FuncResult<Long> NewFile(String path, String name, String content) {
		return null;
	}

	@Override
	public FuncResult<Long> SaveStreamWithGiveName(ObjItem objItem, InputStream stream, String name) {
		return null;
	}

	@Override
	public FuncResult<Long> UploadFile(String parentPath, File file, long dateSpan, boolean autoRename,
			String comment, Handler resultSink, long revision, ITransferTaskManagerProgressHandler handle) {
		return null;
	}

	/**
	 * Never returns null: on a cache miss a new ObjItem is returned with only ObjPath set, so
	 * callers cannot tell a cached item from a placeholder by nullness.
	 */
	@Override
	public ObjItem GetObjItemByPath(String filePath) {
		ObjItem item = null;
		ObjItemDBCache dbCache = new ObjItemDBCache(mContext);
		item = dbCache.GetSingleItemByPath(filePath);
		if (item == null) {
			item = new ObjItem();
			item.ObjPath = filePath;
		}

		dbCache.Close();
		return item;

	}

	public static enum cameraType {
		image, video
	}

	@Override
	public FuncResult<List<String>> GetFileFolderListPaths(long arg0,
			long arg1, String arg2, boolean arg3) {
		return null;
	}
	
	@Override
	public FuncResult<String> getSomeFilesPublishedURL (String[] filePaths) {
		// Every path in the array goes into a single request, and the result comes back as one
		// string.
		APIBase<String> req = new APIGetFilesPublishedURL(filePaths);
		Log.d("FuncResult", "into getSomeFilesPublishedURL");
		return req.StartRequest();
	}	
	
	@Override
	public FuncResult<HashMap<String, LockFileInfo>> getLockedList(Context c, String filePath, boolean includeSubFiles, String filter) {
		// Lock info is returned as a map keyed by string, with includeSubFiles and filter passed
		// unchanged to the request.
		APIBase<HashMap<String, LockFileInfo>> req = new APIGetLockedFileList(c, filePath, includeSubFiles, filter);
		Log.d("FuncResult", "into getLockedList");
		return req.StartRequest();
	}
	
	@Override
	public FuncResult<Boolean> FileLockProcess(String ids, APILockUnLockFile.LockAction action, APILockUnLockFile.LockType type,
			APILockUnLockFile.LockScope scope, boolean includeSubFiles, String password) {
		// One request carries the ids string together with the action, type, scope, sub-file flag
		// and password.
		APIBase<Boolean> req = new APILockUnLockFile(ids, action, type, scope, includeSubFiles, password);
		Log.d("FuncResult", "into FileLockProcess");
		return req.StartRequest();
	}

}
