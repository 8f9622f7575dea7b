/*
 * Lists the children of one remote folder for a photo view and returns them to the caller. The
 * constructor normalizes the path. StartRequest first tries the photos DB cache, using the layer
 * query picked by mStrFlag. On a cache miss or a forced refresh, it asks the server for the
 * listing and parses the numbered RETURN_* keys in the inherited mapResults into ObjItem records.
 * It then rewrites the cached children inside one transaction and returns the folders it selected
 * for a follow-up fetch. mapResults is consumed key by key and cleared in the finally block.
 * InsertDBCallable parses an index range of the same map.
 */
package dhq.common.api;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache_photos;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class APIGetFileFolderList_photos extends APIBase<List<ObjItem>> {
	
	private final String preObjPath = "RETURN_OBJPATH";
	private final String preOBJID = "RETURN_OBJID";
	private final String preOBJNAME = "RETURN_OBJNAME";
	private final String preOBJTYPE = "RETURN_OBJTYPE";
	private final String preOBJSIZE = "RETURN_OBJSIZE";
	private final String preSUBFILESCOUNT = "RETURN_SUBFILESCOUNT";
	private final String preSUBFOLDERSCOUNT = "RETURN_SUBFOLDERSCOUNT";
	private final String preMODIFYTIME = "RETURN_MODIFYTIME";
	private final String preSHAREID = "RETURN_SHAREID";
	private final String prePERMISSIONID = "RETURN_PERMISSIONID";
	private final String preMD5CODE = "RETURN_MD5CODE";
	private final String preCREATEID = "RETURN_CREATEID";
	private final String preCREATETIME = "RETURN_CREATETIME";
	private boolean mIsFresh;   //check if or not to force to refresh(fetch data from drive, instead of from cache)
	private final Context mContext;
	private final String mRequestPath;
	/**
	 * Chooses which of the four cache-layer queries StartRequest runs. Any other value reads
	 * nothing from the cache.
	 */
	private final String mStrFlag;
	/**
	 * Appended raw after the fixed query parameters, so it has to carry its own separator.
	 * Containing "recursive=1" also switches StartRequest to the add-only cache update.
	 */
	private final String mRequestType;

	/**
	 * A null or empty path becomes "\My Mobile Devices". One trailing backslash is stripped,
	 * except from the roots "\" and "\\". For example, "\Photos\" becomes "\Photos", so it matches
	 * the server paths, which are trimmed the same way.
	 */
	APIGetFileFolderList_photos(Context context, String strPath, boolean isFresh, String value, String requestType) {
		if (strPath == null || strPath.equalsIgnoreCase("")) {
			strPath = "\\My Mobile Devices";
		} else {
			if (strPath.endsWith("\\") && strPath.equals("\\\\") == false) {
				if (strPath.equals("\\") == false)
					strPath = strPath.substring(0, strPath.length() - 1);
			}
		}

		mIsFresh = isFresh;
		mContext = context;
		mRequestPath = strPath;
		mStrFlag = value;
		mRequestType = requestType;
	}
	
	/**
	 * Only forwards to the base class.
	 */
	@Override
	public void putKeyValue(String k, String v) {
		super.putKeyValue(k, v);
	}
	
	@Override
	public FuncResult<List<ObjItem>> StartRequest() {
		Log.e("API_Url", "start_APIGetFileFolderList");
		
	    FuncResult<List<ObjItem>> fr = new FuncResult<List<ObjItem>>();
	    ObjItemDBCache_photos dbcache = new ObjItemDBCache_photos(mContext);
    	List<ObjItem> cachedItems = null;
    	// The cache is consulted only when no refresh is forced.
    	if (mIsFresh == false) {
	    	if(mStrFlag.equalsIgnoreCase("\\_mymobiledevices_photos_")){
	    		cachedItems = dbcache.GetCachedItemsInFirstLayer(mRequestPath);
	    	}else if(mStrFlag.equalsIgnoreCase("\\_mymobiledevices_photos_onedevice_sec")){
	    		cachedItems = dbcache.GetCachedItemsInSecondLayer(mRequestPath);
			}else if(mStrFlag.equalsIgnoreCase("\\_mymobiledevices_photos_onedevice_third")){
	    		cachedItems = dbcache.GetCachedItemsInThirdLayer(mRequestPath);
			}else if(mStrFlag.equalsIgnoreCase("\\_mymobiledevices_photos_onedevice_third_all")){
	    		cachedItems = dbcache.GetCachedItemsInThirdLayer_all(mRequestPath);
			}

    		// A null result means a miss, but an empty list counts as a hit and is returned as it
    		// is. This return comes before the try, so the finally block won't close the cache for
    		// it, and Close is called here instead.
    		if (cachedItems != null) {
	    		fr.Result = true;
	    		fr.ObjValue = cachedItems;
	    		fr.Description = "";
	    		dbcache.Close();
				return fr;
	    	}
    		// Makes later calls on this instance skip the cache and go to the server.
    		mIsFresh = true;
    	}
    	
    	String strFullUrl = this.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(
				LocalResource.getInstance().GetStringID("API_GetFileFolderList")));
    	
	    try {
		    try {
		    	URI uri = null;
	
		    	// Only the path is URL-encoded, as UTF-8. The other parameters are fixed, and up
		    	// to 10000 entries are requested.
		    	String parentpathString = "parentpath=" + URLEncoder.encode(mRequestPath, "utf-8")
						+ "&fetchMethod=2&fetchNumber=10000&drivehqzip=true&Base64Encode=false";
		    	
				uri = new URI(strFullUrl + "&" + parentpathString + mRequestType);
				Log.e("827", "mRequestPath :: " + mRequestPath);
				Log.e("827", "mRequestType :: " + mRequestType);
				// the full URL carries the session, so only the query part is logged
				Log.e("test87", parentpathString + mRequestType);

				// The response fields are read afterwards from mapResults, not from frServer.
				FuncResult<String> frServer = this.SendRequestToServer(uri, null, "", null, null);
				Log.e("test87", "finished get data");

		    	if (frServer.Result) {
		    		String strStatus = this.mapResults.get("RETURN_STATUS");
		    		// Status "5" counts as success but carries a null list. Callers must check
		    		// status rather than treating null as a failure.
		    		if (strStatus != null && strStatus.equalsIgnoreCase("5")) {
		    			fr.Result = true;
		    			fr.ObjValue = null;
		    			fr.status = "5";
		    			fr.Description = frServer.Description;
		    			return fr;
		    		}
		    		List<ObjItem> items = null;
		    		if (strStatus != null && strStatus.equalsIgnoreCase("0")) {
		    			// Count defaults to 1 when RETURN_OBJNAME_NUM is absent. The loop runs
		    			// from 0 to count inclusive: index 0 reads the unsuffixed keys, and index
		    			// i reads the "_i" keys. With count 2 it reads RETURN_OBJPATH,
		    			// RETURN_OBJPATH_1 and RETURN_OBJPATH_2.
		    			int count = 1;
		    			if (mapResults.containsKey("RETURN_OBJNAME_NUM")) {
		    				count = StringUtil.StrToInt(mapResults.get("RETURN_OBJNAME_NUM"));
		    			}

		    			Date refreshDate = new Date();
		    			items = new ArrayList<ObjItem>();
		    			
		    			Log.e("test87", "All ---  " + count);

		    			ObjItem searchItem = null;
		    			String strKey = "";

						for (int i = 0; i <= count; i++) {
							ObjItem tempItem = new ObjItem();
							// On cancellation, the entries parsed so far still go on to the cache
							// update below.
							if (mIProgressHandler != null) {
								if (mIProgressHandler.IfCancelled()) {
									break;
								}
							}
							if (i == 0) {
								strKey = "";
							} else {
								strKey = "_" + i;
							}
							String objPath = mapResults.get("RETURN_OBJPATH" + strKey);
							// Each key is removed once read, so an index that is later skipped
							// leaves only its unread keys behind until the finally block clears
							// the map.
							mapResults.remove("RETURN_OBJPATH" + strKey);
							if (objPath == null || objPath.equalsIgnoreCase("")) {
								continue;
							}
							// Trimmed so that the path can be compared with mRequestPath, which
							// the constructor trimmed the same way.
							if (objPath.endsWith("\\")) {
								objPath = objPath.substring(0, objPath.length() - 1);
							}
							int objType = StringUtil.StrToInt(mapResults.get("RETURN_OBJTYPE" + strKey));
							mapResults.remove("RETURN_OBJTYPE" + strKey);
							String objName = mapResults.get("RETURN_OBJNAME" + strKey);
							mapResults.remove("RETURN_OBJNAME" + strKey);
							// If the path doesn't end with the reported name, the last path
							// segment is used as the name.
							if (objName != null) {
								if (objPath.endsWith(objName) == false) {
									objName = PathUtil.GetThisName(objPath);
								}
							}
							// Type-1 entries are kept only when isMedia accepts their name.
							// Entries of every other type pass.
							if (objType == 1) {
								if (StringUtil.isMedia(objName) == false) {
									continue;
								}
							}

							tempItem.ObjID = StringUtil.StrToLong(mapResults.get("RETURN_OBJID" + strKey));
							mapResults.remove("RETURN_OBJID" + strKey);
							tempItem.ObjName = objName;
							tempItem.ObjPath = objPath;
							tempItem.ObjType = objType;
							tempItem.ObjSize = StringUtil.StrToLong(mapResults.get("RETURN_OBJSIZE" + strKey));
							mapResults.remove("RETURN_OBJSIZE" + strKey);
							tempItem.SubFilesCount = StringUtil.StrToInt(mapResults.get("RETURN_SUBFILESCOUNT" + strKey));
							mapResults.remove("RETURN_SUBFILESCOUNT" + strKey);
							tempItem.SubFoldersCount = StringUtil.StrToInt(mapResults.get("RETURN_SUBFOLDERSCOUNT" + strKey));
							mapResults.remove("RETURN_SUBFOLDERSCOUNT" + strKey);
							tempItem.ModifyTime = StringUtil.StrToDate(mapResults.get("RETURN_MODIFYTIME" + strKey));
							mapResults.remove("RETURN_MODIFYTIME" + strKey);
							tempItem.ShareID = StringUtil.StrToLong(mapResults.get("RETURN_SHAREID" + strKey));
							mapResults.remove("RETURN_SHAREID" + strKey);
							tempItem.Permission = StringUtil.StrToInt(mapResults.get("RETURN_PERMISSIONID" + strKey));
							mapResults.remove("RETURN_PERMISSIONID" + strKey);
							// Concatenating "" turns a missing value into the text "null".
							tempItem.Md5Code = mapResults.get("RETURN_MD5CODE" + strKey) + "";
							mapResults.remove("RETURN_MD5CODE" + strKey);
							tempItem.CreatorID = StringUtil.StrToLong(mapResults.get("RETURN_CREATEID" + strKey));
							mapResults.remove("RETURN_CREATEID" + strKey);
							tempItem.CreateTime = StringUtil.StrToDate(mapResults.get("RETURN_CREATETIME" + strKey));
							mapResults.remove("RETURN_CREATETIME" + strKey);
							tempItem.RefreshTime = refreshDate;
							
							// The entry for the requested folder itself is kept apart. It is not
							// listed as a child, and only its refresh time is updated after the
							// inserts.
							if (tempItem.ObjPath.equalsIgnoreCase(mRequestPath)) {
		    					searchItem = tempItem;
		    					continue;
		    				}
							items.add(tempItem);
						}
		    			
						// itemsN collects the folders to fetch next and becomes the returned list.
						// cv is one scratch ContentValues shared by every InsertItem call.
						List<ObjItem> itemsN = new ArrayList<ObjItem>();
						ContentValues cv = new ContentValues();
		    				
		    			// EndTransaction is called only after every insert below has run.
		    			dbcache.BeginTransaction();
		    			if(mRequestType.contains("recursive=1") == false){        //in the method is All of 3rd layber, not delete all children foldes/files on EACH folder
		    				// Snapshots the cached direct children, keyed by path, before they are
		    				// deleted. This lets the old data be compared with the new listing.
		    				Map<String, ObjItem> cachedItems_filter = dbcache.GetDirectlyCachedFolderItems(mRequestPath);
		    				dbcache.DeleteDirectlyFileFolders(mRequestPath);
		    				if(cachedItems_filter != null && cachedItems_filter.size() != 0){
		    					for(ObjItem item_filter : items){
		    						// Entries whose type isn't 0 are reinserted from the fresh
		    						// listing without any comparison.
		    						if(item_filter.ObjType != 0){
		    							// The parent path is ObjPath up to its last backslash, so
		    							// "\A\B\c.jpg" gives "\A\B". A path with no backslash
		    							// makes substring throw, and the outer catch reports that
		    							// as a failed result.
		    							dbcache.InsertItem(item_filter, item_filter.ObjPath.substring(0, item_filter.ObjPath.lastIndexOf("\\")), cv);
		    							continue;
		    						}
		    						ObjItem cachedItem_filter = null;
		    						cachedItem_filter = cachedItems_filter.get(item_filter.ObjPath);
		    						// A folder seen for the first time is queued only if the
		    						// server reports files in it.
		    						if(cachedItem_filter == null){ //never cached before
		    							dbcache.InsertItem(item_filter, item_filter.ObjPath.substring(0, item_filter.ObjPath.lastIndexOf("\\")), cv);
		    							if(item_filter.SubFilesCount > 0){
		    								itemsN.add(item_filter);
		    							}
		    						}else if(cachedItem_filter.ModifyTime.getTime() == item_filter.ModifyTime.getTime() ){
		    							dbcache.InsertItem(cachedItem_filter, cachedItem_filter.ObjPath.substring(0, cachedItem_filter.ObjPath.lastIndexOf("\\")), cv);
		    							cachedItems_filter.remove(cachedItem_filter.ObjPath);
		    							
		    							// The folder is queued only if it has files but no cached
		    							// children. Otherwise, its cached subfolders that have
		    							// files but no cached children of their own are queued.
		    							boolean needFetchNextLayerData = false;
		    							if(item_filter.SubFilesCount > 0){
		    								if(dbcache.containsChildByParentPath(cachedItem_filter.ObjPath) == false)
		    									needFetchNextLayerData = true;
		    							}
		    							if(needFetchNextLayerData){
		    								itemsN.add(cachedItem_filter);
		    							}else{
		    								List<ObjItem> thirdLayerFolders1 = dbcache.getFoldersByParentPath(cachedItem_filter.ObjPath);
		    								if(thirdLayerFolders1 != null && thirdLayerFolders1.size() > 0){
		    									for(ObjItem thirdF1 : thirdLayerFolders1){
		    										if(thirdF1.SubFilesCount > 0){
		    											if(dbcache.containsChildByParentPath(thirdF1.ObjPath) == false)
		    												itemsN.add(thirdF1);
		    										}
		    									}
		    								}
		    							}
		    							
		    						}else{
		    							// Changed modify time: the cached copy is reinserted and
		    							// always queued. It is still removed from the snapshot, so
		    							// its cached children are kept until the follow-up fetch.
		    							dbcache.InsertItem(cachedItem_filter, cachedItem_filter.ObjPath.substring(0, cachedItem_filter.ObjPath.lastIndexOf("\\")), cv);
		    							
		    							itemsN.add(cachedItem_filter);
	    						    							
		    							cachedItems_filter.remove(cachedItem_filter.ObjPath);
		    						}
		    					}
		    					// Cached folders that the server no longer lists lose their
		    					// cached children.
		    					if(cachedItems_filter.size() > 0){
		    						for(ObjItem item_filter : cachedItems_filter.values()){		    							
		    							dbcache.DeleteCachedItemsByParentPath(item_filter.ObjPath);
		    						}
		    					}
		    				}else{
		    					// Nothing was cached for this folder. Folders with files are
		    					// marked "check" and queued.
		    					for(ObjItem o : items){
		    						dbcache.InsertItem(o, o.ObjPath.substring(0, o.ObjPath.lastIndexOf("\\")), cv);
		    						if(o.ObjType == 0 && o.SubFilesCount > 0){
		    							o.Md5Code = "check";
		    							itemsN.add(o);
		    						}
		    					}
		    				}
				    	}else{
				    		// Recursive listing: existing children are not deleted, and every
				    		// type-0 entry is marked "check" and queued whatever its file count.
				    		for(ObjItem o : items){
			    				dbcache.InsertItem(o, o.ObjPath.substring(0, o.ObjPath.lastIndexOf("\\")), cv);
			    				if(o.ObjType == 0){
			    					o.Md5Code = "check";
			    					itemsN.add(o);
			    				}
			    			}
		    			}
		    			// Refreshes the requested folder's own record with the current time, in
		    			// milliseconds.
		    			if (searchItem != null)
							dbcache.UpdateItemWithRefreshModifyTime(searchItem, System.currentTimeMillis());
						dbcache.EndTransaction();
						Log.e("test87", "after EndTransaction");
						// ObjValue holds only the queued folders, not every parsed child.
						fr.Result = true;							
						fr.ObjValue = itemsN;
						fr.Description = frServer.Description;
						return fr;
		    		}
		    		// Any status other than "0" or "5", including a missing one, is a failure.
		    		// Description is set only when RETURN_STATUSDESCR is present.
		    		fr.Result = false;
					fr.status = strStatus;
					if (mapResults.containsKey("RETURN_STATUSDESCR")) {
						String strMsg = mapResults.get("RETURN_STATUSDESCR");
						if (strMsg == null || strMsg.equals("")) {
							// An empty message is replaced: status "1" gets the session-timeout
							// resource text, and any other status gets a fixed not-found text.
							if (strStatus != null && strStatus.equals("1")) {
								strMsg = ApplicationBase
										.getInstance()
										.getResources()
										.getString(
												LocalResource.getInstance()
														.GetStringID(
																"API_Descr_SessionTimeout"));
							} else
								strMsg = "Couldn't find this folder on server!";
						}
						fr.Description = strMsg;
					}
					return fr;
		    	} else {
		    		// The transport failed, so the server's own description is passed through.
		    		fr.Result = false;
		    		fr.Description = frServer.Description;
		    		return fr;
		    	}
	    	} catch(URISyntaxException ex){
	    		fr.Result = false;
	    		fr.Description = "Failed to connect CloudVault";
	    		ex.printStackTrace();
	    		return fr;	    		
	    	} catch(Exception ex){
	    		fr.Result = false;
	    		// The exception message can be null.
	    		fr.Description = ex.getMessage();
	    		return fr;
	    	}
	    } finally {
			dbcache.Close();
			if (this.mapResults != null) {
				this.mapResults.clear();
			}
		}
	}
	
	/**
	 * Parses the inclusive index range startPos to endPos of mapResults into ObjItems, using the
	 * same key scheme, removals, name fix and media filter as StartRequest. It writes nothing to
	 * the cache.
	 */
	public class InsertDBCallable implements Callable<List<ObjItem>>{
    	int startPos;
    	int endPos;
    	Date refreshDate;
		
		InsertDBCallable(int start, int end, Date date){
			Log.e("test87", "startPos and endPos --- " + start + "::" + end);
    		startPos = start;
    		endPos = end;
    		refreshDate = date;
    	}
		
		@Override
		public List<ObjItem> call() throws Exception {
			List<ObjItem> temp = new ArrayList<ObjItem>();
			for(int a = startPos; a <= endPos; a++){
				ObjItem tempItem = new ObjItem();
				if (mIProgressHandler != null) {
					if (mIProgressHandler.IfCancelled()) {
						break;
					}
				}
				String strKey = "";
				if (a == 0) {
					strKey = "";
				} else {
					strKey = "_" + a;
				}
				String objPath = mapResults.get("RETURN_OBJPATH" + strKey);
				mapResults.remove("RETURN_OBJPATH" + strKey);
				if (objPath == null || objPath.equalsIgnoreCase("")) {
					continue;
				}
				// Compared before trimming, so the requested folder is skipped whether or not the
				// server adds a trailing backslash.
				if (objPath.compareToIgnoreCase(mRequestPath) == 0 || objPath.compareToIgnoreCase(mRequestPath.concat("\\")) == 0) {
					continue;
				}
				if (objPath.endsWith("\\")) {
					objPath = objPath.substring(0, objPath.length() - 1);
				}
				int objType = StringUtil.StrToInt(mapResults.get("RETURN_OBJTYPE" + strKey));
				mapResults.remove("RETURN_OBJTYPE" + strKey);
				String objName = mapResults.get("RETURN_OBJNAME" + strKey);
				mapResults.remove("RETURN_OBJNAME" + strKey);
				if (objPath.endsWith(objName) == false) {
					objName = PathUtil.GetThisName(objPath);
				}
				if (objType == 1) {
					if (StringUtil.isMedia(objName) == false) {
						continue;
					}
				}

				tempItem.ObjID = StringUtil.StrToLong(mapResults.get("RETURN_OBJID" + strKey));
				mapResults.remove("RETURN_OBJID" + strKey);
				tempItem.ObjName = objName;
				tempItem.ObjPath = objPath;
				tempItem.ObjType = objType;
				tempItem.ObjSize = StringUtil.StrToLong(mapResults.get("RETURN_OBJSIZE" + strKey));
				mapResults.remove("RETURN_OBJSIZE" + strKey);
				tempItem.SubFilesCount = StringUtil.StrToInt(mapResults.get("RETURN_SUBFILESCOUNT" + strKey));
				mapResults.remove("RETURN_SUBFILESCOUNT" + strKey);
				tempItem.SubFoldersCount = StringUtil.StrToInt(mapResults.get("RETURN_SUBFOLDERSCOUNT" + strKey));
				mapResults.remove("RETURN_SUBFOLDERSCOUNT" + strKey);
				tempItem.ModifyTime = StringUtil.StrToDate(mapResults.get("RETURN_MODIFYTIME" + strKey));
				mapResults.remove("RETURN_MODIFYTIME" + strKey);
				tempItem.ShareID = StringUtil.StrToLong(mapResults.get("RETURN_SHAREID" + strKey));
				mapResults.remove("RETURN_SHAREID" + strKey);
				tempItem.Permission = StringUtil.StrToInt(mapResults.get("RETURN_PERMISSIONID" + strKey));
				mapResults.remove("RETURN_PERMISSIONID" + strKey);
				tempItem.Md5Code = mapResults.get("RETURN_MD5CODE" + strKey) + "";
				mapResults.remove("RETURN_MD5CODE" + strKey);
				tempItem.CreatorID = StringUtil.StrToLong(mapResults.get("RETURN_CREATEID" + strKey));
				mapResults.remove("RETURN_CREATEID" + strKey);
				tempItem.CreateTime = StringUtil.StrToDate(mapResults.get("RETURN_CREATETIME" + strKey));
				mapResults.remove("RETURN_CREATETIME" + strKey);
				tempItem.RefreshTime = refreshDate;
				
				temp.add(tempItem);
			}
			// Returns the items parsed before any cancellation, in index order.
			return temp;
		}
    }
}
