/*
 * Lists the children of one server folder, serving them from the local item cache or fetching them
 * from the server and rewriting the cache. Each call to StartRequest first rebuilds the shared
 * static favorite, share, publish and dropbox maps in ApplicationBase from their own caches. When
 * no refresh is asked for, it returns cached children. Otherwise it sends the newest cached modify
 * time to the server and parses the numbered RETURN_* keys from mapResults into ObjItems. It then
 * replaces the folder's cache entries inside one transaction, keeping each child's earlier
 * RefreshTime unless the server reports a newer modify time.
 */
package dhq.common.api;

import android.content.Context;
import android.util.Log;

import dhq.common.data.DBXItemDBCache;
import dhq.common.data.DbxItem;
import dhq.common.data.FavoriteItem;
import dhq.common.data.FavoriteItemDBCache;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.PSDItemDBCache;
import dhq.common.data.PsdItem;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This API is only used for getting sub-files and sub-folders
 * 
 * 
 */
public class APIGetFileFolderList2 extends APIBase<List<ObjItem>> {

	/**
	 * When false, StartRequest never contacts the server and answers from the cache alone.
	 */
	private final boolean mIsFresh;
	/**
	 * Normalized path: empty becomes a single backslash, and a trailing backslash is stripped
	 * except on the two root forms.
	 */
	private final String mParentPath;
	private final Context mContext;

	/**
	 * mParentID is the hash of the normalized path, not the constructor's parentID argument, so
	 * "\\a\\b\\" and "\\a\\b" map to the same ID.
	 */
	private final long mShareID, mParentID;

	public APIGetFileFolderList2(Context context, long parentID,long shareID, String parentPath,
			boolean isFresh) {
		// Normalizing before hashing keeps the ID, the cache lookups and the server's parentpath
		// in agreement for equivalent spellings.
		if (parentPath.equalsIgnoreCase(""))
			parentPath = "\\";
		else if (parentPath.endsWith("\\") && (!parentPath.equals("\\\\")
				&& !parentPath.equals("\\"))) {
			parentPath = parentPath.substring(0, parentPath.length() - 1);
		}

		mParentPath = parentPath;
		mIsFresh = isFresh;
		mContext = context;
		mParentID = parentPath.hashCode();
		
		mShareID = shareID;
	}
	/**
	 * Only changes the non-refresh answer when nothing is cached: null plus needRefreshStr instead
	 * of an empty list.
	 */
	boolean IsProvider = false;

	public APIGetFileFolderList2(Context context, long parentID,long shareID, String parentPath,
			boolean isFresh, boolean isProvider) {
		if (parentPath.equalsIgnoreCase(""))
			parentPath = "\\";
		else if (parentPath.endsWith("\\") && (!parentPath.equals("\\\\")
				&& !parentPath.equals("\\"))) {
			parentPath = parentPath.substring(0, parentPath.length() - 1);
		}

		mParentPath = parentPath;
		mIsFresh = isFresh;
		mContext = context;
		mParentID = parentPath.hashCode();
		
		mShareID = shareID;
		IsProvider = isProvider;
	}
	
	

	@Override
	public void putKeyValue(String key, String value) {
		super.putKeyValue(key, value);
	}

	/**
	 * Placed in Description when a provider caller finds no cache, so it can tell "not cached yet"
	 * apart from "folder is empty".
	 */
	public static final String needRefreshStr = "ifneedRefresh=true";

	/**
	 * Returns the cached items unless a refresh is requested; otherwise
	 * fetches the list from the server and updates the cache.
	 * 
	 */
	@Override
	public FuncResult<List<ObjItem>> StartRequest() {
		Log.e("API_Url", "start_APIGetFileFolderList");
		FuncResult<List<ObjItem>> result = new FuncResult<List<ObjItem>>();

		ObjItemDBCache itemCache = new ObjItemDBCache(mContext);
		PSDItemDBCache psdItemCache = new PSDItemDBCache(mContext);
		DBXItemDBCache dropboxItemCache = new DBXItemDBCache(mContext); 
		FavoriteItemDBCache favoriteCache = new FavoriteItemDBCache(mContext); 

		// These maps are static and shared, so they are cleared before refilling to drop entries
		// deleted from the caches since the last call.
		ApplicationBase.favoriteList.clear();
		ApplicationBase.shareList.clear();
		ApplicationBase.publishList.clear();
		ApplicationBase.dropboxList.clear();
		
		// favorite list
		List<FavoriteItem> favoriteItems = favoriteCache.GetFavoritesItems();
		if (favoriteItems != null) {
			for (FavoriteItem fav : favoriteItems) {
				ApplicationBase.favoriteList.put(fav.path, fav.customName);
			}
		}

		List<PsdItem> PsdItems = psdItemCache.GetCachedPsdItems();
		if (PsdItems != null) {
			for (PsdItem psdItem : PsdItems) {
				// A toUsers value of "s" (any case) marks a share; every other value counts as a
				// publish.
				if(psdItem.toUsers.equalsIgnoreCase("s")) {
					ApplicationBase.shareList.put(String.valueOf(psdItem.ObjID), psdItem.sharedID);
				}else {
					ApplicationBase.publishList.put(String.valueOf(psdItem.ObjID), psdItem.sharedID);
				}
			}
		}
		
		// dropbox list
		List<DbxItem> DbxItems = dropboxItemCache.GetCachedPsdItems();
		if (DbxItems != null) {
			for (DbxItem dbxItem : DbxItems) {
				ApplicationBase.dropboxList.put(String.valueOf(dbxItem.ObjID), "d");
			}
		}		

		List<ObjItem> cachedItems = itemCache.GetCachedItems(mParentPath);

		// Non-refresh path: none of the three outcomes touches the network, and all of them report
		// Result true.
		if (!mIsFresh) {
			if (cachedItems != null) {
				result.Result = true;
				result.ObjValue = cachedItems;
				result.Description = "";
				itemCache.Close();
				return result;
			} else{
				if (IsProvider) {
					result.Result = true;
					result.ObjValue = null;
					result.Description = needRefreshStr;
					itemCache.Close();
					return result;
				}else {
					result.Result = true;
					result.ObjValue = new ArrayList<ObjItem>();
					itemCache.Close();
					return result;
				}
			}
		} else {
			
			// it is for the current folder  
			ObjItem parentItem = itemCache.GetSingleItemByPath(mParentPath);

			// latest modify time of the cached children
			Date parentRefreshtime = new Date(0);
			// The baseline stays at the epoch unless the parent item is cached with a modify time
			// and has at least one cached child.
			if (parentItem != null && parentItem.ModifyTime != null && cachedItems != null && cachedItems.size() != 0) {
				parentRefreshtime = new Date(0);
				for (ObjItem obj : cachedItems) {
					if(obj.ModifyTime != null)
					if (obj.ModifyTime.after(parentRefreshtime)) {
						parentRefreshtime = obj.ModifyTime;
					}
				}
			}

			String strurl = super.GetBaseUrlwithSession(ApplicationBase
					.getInstance().getResources().getString(LocalResource.getInstance()
							.GetStringID("API_GetFileFolderList").intValue()));
			try {
				URI uri = new URI(strurl);
				String temStr = "parentpath="
						+ URLEncoder.encode(mParentPath, "utf-8");
				
				// Locale.US keeps the digits and separators fixed whatever the device locale, e.g.
				// "01/31/2024 13:05:00".
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
				String refreshTimeStr = sdf.format(parentRefreshtime);
								
				temStr += "&fetchMethod=2&lastModifyTimeInUTC=" + refreshTimeStr;

				FuncResult<String> tmpFR = super.SendRequestToServer(uri, null,
						temStr, null, null);
				if (tmpFR.Result) {
					String RETURN_STATUS = mapResults.get("RETURN_STATUS");
					if (RETURN_STATUS != null
							&& RETURN_STATUS.equalsIgnoreCase("0")) {
						// Without RETURN_OBJNAME_NUM the count stays 1, so the unsuffixed keys and
						// the "_1" keys are still read.
						int count = 1;
						if(mapResults.containsKey("RETURN_OBJNAME_NUM"))
							count = StringUtil.StrToInt(mapResults.get("RETURN_OBJNAME_NUM"));
						
						List<ObjItem> itemlist = new ArrayList<ObjItem>();
						// The old children are read before the delete below, so their RefreshTime
						// and ModifyTime can still be compared with the server's values.
						List<ObjItem> tempList = itemCache
								.GetCachedItems(mParentPath);
						HashMap<String, ObjItem> existedItemMap = new HashMap<String, ObjItem>();
						if (tempList != null) {
							for (ObjItem obj : tempList) {
								existedItemMap.put(obj.ObjName, obj);
							}
						}

						// this means will refresh the files under this folder
						// for current folder and its sub folders
						itemCache.DeleteCachedItem(mParentID, mShareID, mParentPath);
						// delete the cache for itself and its sub
						if (mParentPath.equals("\\") || 
								mParentPath.equals("\\\\")) {
							itemCache.DeleteCachedByRootPath(mParentPath);
						}

						// EndTransaction in the finally block closes the transaction even when the
						// loop throws or is cancelled.
						itemCache.BeginTransaction();
						try {
							// Index 0 reads unsuffixed keys and index i reads keys ending in "_i",
							// so a count of 3 reads four entries; indexes with no path are
							// skipped.
							for(int i = 0;i<=count;i++){
								
								// Cancelling stops the loop early; entries already inserted stay
								// in the cache and are returned.
								if (mIProgressHandler != null
										&& mIProgressHandler.IfCancelled())
									break;
								
								String strConvert = "";
								if(i!=0)
									strConvert = "_" + i;
								String a_Obj_Path = mapResults.get("RETURN_OBJPATH"+strConvert);
								if (a_Obj_Path != null
										&& !a_Obj_Path.equalsIgnoreCase("")) {
									if (a_Obj_Path.endsWith("\\")
											&& !a_Obj_Path.equals("\\")
											&& !a_Obj_Path.equals("\\\\")) {
										a_Obj_Path = a_Obj_Path.substring(0,
												a_Obj_Path.length() - 1);
									}

									// the folder itself is not listed, except the roots
									boolean shouldShow = false;
									// The server may list the requested folder itself; that entry
									// is dropped unless it is one of the roots.
									if ((a_Obj_Path.equals("\\") || a_Obj_Path
											.equals("\\\\"))
											|| !a_Obj_Path
													.equalsIgnoreCase(mParentPath))
										shouldShow = true;


									// Concatenation turns a missing name into the text "null",
									// which rarely ends the path, so the name is then taken from
									// the path.
									String a_Obj_Name = ""+mapResults
											.get("RETURN_OBJNAME" + strConvert);

									if (!a_Obj_Path.endsWith(a_Obj_Name)) {
										a_Obj_Name = PathUtil
												.GetThisName(a_Obj_Path);
									}


									// then insert the entry
									ObjItem obj = new ObjItem();

									obj.ObjID = StringUtil.StrToLong(mapResults
											.get("RETURN_OBJID" + strConvert));
									obj.ObjName = a_Obj_Name;
									obj.ObjPath = a_Obj_Path;
									obj.ObjType = StringUtil.StrToInt(mapResults
											.get("RETURN_OBJTYPE" + strConvert));
									obj.ObjSize = StringUtil
											.StrToLong(mapResults
													.get("RETURN_OBJSIZE" + strConvert));
									obj.SubFilesCount = StringUtil
											.StrToInt(mapResults.get("RETURN_SUBFILESCOUNT"+strConvert));
									obj.SubFoldersCount = StringUtil
											.StrToInt(mapResults.get("RETURN_SUBFOLDERSCOUNT"+strConvert));

									// Matching by name carries the old RefreshTime over to the
									// reinserted row.
									ObjItem existedObj = existedItemMap
											.get(a_Obj_Name);
									if (existedObj != null)
										obj.RefreshTime = existedObj.RefreshTime;

									
									if (obj.RefreshTime == null) {
										obj.RefreshTime = new Date(0);
									}

									obj.ModifyTime = StringUtil
											.StrToDate(mapResults.get("RETURN_MODIFYTIME" + strConvert));
									// A newer server modify time resets RefreshTime to the epoch,
									// so the item reads as never refreshed.
									if (existedObj != null && obj.ModifyTime.after(existedObj.ModifyTime)) { // had modified the existing file
										obj.RefreshTime = new Date(0);
									}
									
									obj.ShareID = StringUtil.StrToLong(mapResults.get("RETURN_SHAREID" + strConvert));
									obj.Permission = StringUtil.StrToInt(mapResults.get("RETURN_PERMISSIONID"+ strConvert));
									obj.Md5Code = mapResults.get("RETURN_MD5CODE"+ strConvert) + "";
									obj.CreatorID = StringUtil.StrToLong(mapResults.get("RETURN_CREATEID" + strConvert));
									
									// Paths starting with two backslashes that come back without a
									// creator get the fixed ID -171.
									if (obj.CreatorID == 0 && a_Obj_Path.startsWith("\\\\"))
										obj.CreatorID = -171L;

									
									obj.CreateTime = StringUtil.StrToDate(mapResults.get("RETURN_CREATETIME" + strConvert));
									
									// Root entries are cached under parent ID -1290 and are not
									// part of the returned list; all other entries are both cached
									// and returned.
									if (shouldShow) {
										if (a_Obj_Path.equalsIgnoreCase("\\")
												|| a_Obj_Path
														.equalsIgnoreCase("\\\\")) {
											itemCache.InsertItem(obj, -1290L);
										} else {
											itemlist.add(obj);
											itemCache.InsertItem(obj, mParentID);
										}
									}
								}

							}
						} catch (Exception ex) {
							throw ex;
						} finally {
							itemCache.EndTransaction();
						}

						// The folder's own row is looked up after the inserts, so its last refresh
						// time is recorded only when the row exists.
						ObjItem currentItem = itemCache
								.GetSingleItemByPath(mParentPath);

						if (currentItem != null) {
							itemCache.UpdateLastRefreshTime(currentItem, mShareID, new Date());                   
							SystemSettings.SetValueByKey("lastRefreshtimeofserverpath", StringUtil.DateToStr(new Date()));
						}

						result.Result = true;
						result.ObjValue = itemlist;
						result.Description = tmpFR.Description;
					} else {
						// Status "5" is still a success for the caller: it gets whatever the cache
						// holds for this folder, with status "5" set.
						if(RETURN_STATUS !=null && RETURN_STATUS.equalsIgnoreCase("5")){
							result.Result = true;
							result.ObjValue = itemCache.GetCachedItems(mParentPath); // get local db directly
							result.status = "5";
							result.Description = tmpFR.Description;
						} else {
							result.Result = false;
							result.status= RETURN_STATUS;
							// A description is set only when the server sent the key; an empty one
							// becomes the session-timeout text for status "1" and a fixed message
							// otherwise.
							if (mapResults.containsKey("RETURN_STATUSDESCR")) {
								String statusDescription = mapResults
										.get("RETURN_STATUSDESCR");
								if (statusDescription == null
										|| statusDescription.equals("")) {
									if (RETURN_STATUS.equals("1"))
										statusDescription = ApplicationBase.getInstance()
												.getResources().getString(LocalResource
														.getInstance().GetStringID(
																"API_Descr_SessionTimeout")
														.intValue());
									else {
										statusDescription = "Couldn't find this folder on server!";
									}
								}
								result.Description = statusDescription;
							}
						}
					}
				} else {
					// The finally block below still runs on this early return, so the cache is
					// closed and mapResults cleared.
					result.Result = false;
					result.Description = tmpFR.Description;
					return result;
				}
			} catch (URISyntaxException e) {
				result.Result = false;
				result.Description = "Failed to connect DriveHQ";

				e.printStackTrace();
			} catch (Exception ex) {
				result.Result = false;
				// Any other failure, including one rethrown from the insert loop, reports Result
				// false with the exception's message.
				result.Description = ex.getMessage();
			} finally {
				itemCache.Close();
				// Clearing the parsed response keeps stale RETURN_* keys from leaking into a later
				// request on the same instance.
				if (mapResults != null)
					mapResults.clear();
			}
		}
		// Reached only after the refresh branch, since every non-refresh case has already
		// returned.
		itemCache.Close();

		return result;
	}
}
