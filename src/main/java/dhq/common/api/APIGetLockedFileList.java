/*
 * Fetches the list of locked files under a folder and keeps the local lock database and the
 * in-memory ApplicationBase.LockedFiles map in step with it. StartRequest posts the folder,
 * recursion flag, last-modified time and app version. On status 0 it deletes the cached rows and
 * map entry for that folder, then inserts the new entries inside one database transaction. The
 * resulting map is stored under the folder path and also returned. The database is closed and
 * mapResults is emptied when the request finishes.
 */
package dhq.common.api;

import android.content.Context;
import android.util.Log;

import dhq.common.data.FuncResult;
import dhq.common.data.LockFileInfo;
import dhq.common.data.LockedFilesDBCache;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;

public class APIGetLockedFileList extends APIBase<HashMap<String, LockFileInfo>> {

	private String mParentPath;
	private final Context mContext;
	private String isRecursive = "false";
	private final String modifyUTCTimeStr;

	/**
	 * Normalises the folder so it always ends with a backslash, and an empty path becomes the root
	 * backslash; this form is also the key used in LockedFiles.
	 */
	public APIGetLockedFileList(Context context,String parentPath, boolean isRecursive,String modifiyTime) {
		if (parentPath.equalsIgnoreCase("")) {
			parentPath = "\\";
		}

		if (!parentPath.endsWith("\\")) {
			parentPath +="\\";
		}
		this.mParentPath = parentPath;
		this.isRecursive = String.valueOf(isRecursive);
		this.modifyUTCTimeStr = modifiyTime;
		this.mContext = context;
	}

	@Override
	public void putKeyValue(String key, String value) {
		super.putKeyValue(key, value);
	}

	@Override
	public FuncResult<HashMap<String, LockFileInfo>> StartRequest() {

			Log.e("API_Url", "start_APIGetFileFolderList");
			FuncResult<HashMap<String, LockFileInfo>> result = new FuncResult<HashMap<String, LockFileInfo>>();
			LockedFilesDBCache lockFileDB = new LockedFilesDBCache(mContext);
			String url = super.GetBaseUrlwithSession(ApplicationBase
					.getInstance()
					.getResources()
					.getString(
							LocalResource.getInstance().GetStringID(
									"API_getLockList")));

			try {
				URI uri = new URI(url);

				// lastModifyTimeInUTC is sent unencoded, as given; appVersion joins the version
				// name and the version code with a dot.
				String body = "parentPath=" + URLEncoder.encode(this.mParentPath, "utf-8") + "&isRecursive=" + this.isRecursive+"&lastModifyTimeInUTC="+modifyUTCTimeStr+"&appVersion="+ PackageUtil.getVersion() + "." + PackageUtil.getVersionCode();

				FuncResult<String> r = SendRequestToServer(uri, null, body,
						null,null);
				if (r.Result == false) {
					result.Result = false;
					result.Description = r.Description;
					// Returning here still runs the finally block, which closes the database and
					// clears mapResults.
					return result;
				} else {
					String status = this.mapResults.get("RETURN_STATUS");
					if (status != null && status.equalsIgnoreCase("0")) {
						int maxSize = 1;
						if (this.mapResults.containsKey("RETURN_OBJNAME_NUM")) {
							maxSize = StringUtil.StrToInt(this.mapResults
									.get("RETURN_OBJNAME_NUM"));
						}
						final HashMap<String, LockFileInfo> lockedFileSet = new HashMap<String, LockFileInfo>();
						// Old rows for this folder and customer are removed before the new ones
						// are inserted, so the cache holds only the latest server answer.
						lockFileDB.DeleteCachedItemsByParent(this.mParentPath,String.valueOf(ApplicationBase.getInstance().Customer.CustomerID));

						ApplicationBase.LockedFiles.remove(mParentPath);

						// EndTransaction sits in finally so the transaction is ended even if an
						// insert throws; that exception then reaches the outer catch.
						lockFileDB.BeginTransaction();
						try {
							// The bound is inclusive: RETURN_OBJNAME_NUM of 2 reads the unsuffixed
							// keys, then _1 and _2. Entries without an object path are skipped,
							// which also covers the default of two reads when the count key is
							// absent.
							for (Integer i = 0; i <= maxSize; i++) {
								String append = i == 0 ? "" : "_" + i;
								String objPath = this.mapResults.get("RETURN_OBJPATH"
										+ append);
								if (objPath == null || objPath.equalsIgnoreCase("")) {
									continue;
								}
								String objName = "";
								objName = this.mapResults.get("RETURN_OBJNAME"
										+ append);
								LockFileInfo t = new LockFileInfo();
								t.customID = ApplicationBase.getInstance().GetCustomID();
								t.ObjName = (objName);
								t.ObjParentPath = (objPath);
								t.fileType =StringUtil.StrToInt(this.mapResults.get("RETURN_OBJTYPE"
										+ append));
								t.Owner = this.mapResults.get("RETURN_OBJOWNER" + append);
								t.OwnerName = this.mapResults.get("RETURN_OBJOWNERNAME" + append);
								t.LockedByWho = this.mapResults.get("RETURN_OBJLOCKEDBY" + append);
								t.LockBeginTime = this.mapResults.get("RETURN_OBJLOCKTIME" + append);
								t.LockEndTime = this.mapResults.get("RETURN_OBJEXPIREATIONTIME" + append);

								t.LockedType = this.mapResults.get("RETURN_OBJLOCKTYPE"+append);
								t.LockedScope = this.mapResults.get("RETURN_OBJLOCKSCROPE"+append);

								lockFileDB.InsertItem(t);
								// Keyed by the object path text joined directly to the name, with
								// no separator added.
								lockedFileSet.put((objPath + objName), t);
							}
						} finally {
							lockFileDB.EndTransaction();
						}
						if(!mParentPath.endsWith("\\"))mParentPath= mParentPath+"\\";
						Log.e("lockUnlock-- get list",this.mParentPath +"--- lockedFileSet.size() = "+ lockedFileSet.size());
						ApplicationBase.LockedFiles.put(mParentPath,lockedFileSet);

						result.Result = true;

						result.ObjValue = lockedFileSet;
						result.Description = r.Description;
					} else if (status != null && status.equalsIgnoreCase("30")) {
						lockFileDB.DeleteCachedItemsByParent(this.mParentPath,String.valueOf(ApplicationBase.getInstance().Customer.CustomerID));
						ApplicationBase.LockedFiles.remove(mParentPath);
					} else {
						result.Result = false;
						result.status = status;
						if (this.mapResults.containsKey("RETURN_STATUSDES")) {
							result.Description = this.mapResults
									.get("RETURN_STATUSDES");
						}

					}

				}
			} catch (URISyntaxException e) {
				result.Result = false;
				result.Description = "Failed to connect DriveHQ";
				e.printStackTrace();
			} catch (Exception e) {
				result.Result = false;
				result.Description = e.getMessage();

			} finally {
				lockFileDB.Close();
				if(mapResults!=null)
				{
					mapResults.clear();
				}
			}

			lockFileDB.Close();
			return result;

	}

}
