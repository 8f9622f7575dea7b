/*
 * Lists the children of one server folder path, from the local database cache unless a refresh is
 * forced, and otherwise from the server, replacing that folder's cached rows. Each call first
 * rebuilds the app-wide favorite, share, publish and dropbox maps from their own caches. A server
 * reply is read from the inherited mapResults as a flat key map, where entry n carries the suffix
 * "_n". Parsed items are inserted in one transaction under the path-hash parent ID. The folder's
 * own row is then created or its refresh time updated.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class APIGetFileFolderList_zipstream extends APIBase<List<ObjItem>> {
	String mParentpath;
	long mParentID;
	long mShareID;
	boolean mIsFresh = false;
	Context mContext = null;

	public APIGetFileFolderList_zipstream(Context context, long userAcctId, long shareId, String lpath, boolean isFresh) {
		// Normalizes the path: null or empty becomes the single-backslash root, and one trailing
		// backslash is dropped except on the one- and two-backslash roots, so "\Docs\" becomes
		// "\Docs" and matches the cache key of "\Docs".
		if (lpath == null || lpath.equalsIgnoreCase(""))
			lpath = "\\" ;
		else if (lpath.endsWith("\\") && !lpath.equals("\\\\")
				&& !lpath.equals("\\"))
			lpath = lpath.substring(0, lpath.length() - 1); // get rid of trailing
																// "\"
		this.mParentpath = lpath;
		mIsFresh = isFresh;
		mContext=context;
		// The path hash doubles as the parent key for child rows and as the ID of a folder row
		// created below, so equal paths share one ID.
		mParentID = mParentpath.hashCode();
		mShareID = shareId;
	}
	
	@Override
	public void putKeyValue(String key, String value) {
		super.putKeyValue(key, value);
	}

	@Override
	public FuncResult<List<ObjItem>> StartRequest() {

		Log.e("API_Url", "start_APIGetFileFolderList");

		FuncResult<List<ObjItem>> retObj = new FuncResult<List<ObjItem>>();

		ObjItemDBCache itemCache = new ObjItemDBCache( mContext);
		
		PSDItemDBCache psdCache = new PSDItemDBCache(mContext);
		DBXItemDBCache dbxCache = new DBXItemDBCache(mContext);
		FavoriteItemDBCache favoriteCache = new FavoriteItemDBCache(mContext);
		
		// reload cached favorite, share, publish and dropbox information
		ApplicationBase.favoriteList.clear();
		ApplicationBase.shareList.clear();
		ApplicationBase.publishList.clear();
		ApplicationBase.dropboxList.clear();
		List<FavoriteItem> itemFavoriteList = favoriteCache.GetFavoritesItems();
		if (itemFavoriteList != null) {
			for (FavoriteItem item: itemFavoriteList) {
				ApplicationBase.favoriteList.put(item.path, item.customName);
			}
		}
		
		List<PsdItem> itemPSDList = psdCache.GetCachedPsdItems();
		if (itemPSDList != null) {
			for (PsdItem exItem: itemPSDList) {
				// Items whose toUsers is "s" go to the share map and all others to the publish
				// map, each keyed by the object ID as text.
				if (exItem.toUsers.equalsIgnoreCase("s")) {
					ApplicationBase.shareList.put(String.valueOf(exItem.ObjID), exItem.sharedID);
				}else {
					ApplicationBase.publishList.put(String.valueOf(exItem.ObjID), exItem.sharedID);
				}
			}
		}
		
		List<DbxItem> itemDBXList = dbxCache.GetCachedPsdItems();
		if (itemDBXList != null) {
			for (DbxItem exItem: itemDBXList) {
					ApplicationBase.dropboxList.put(String.valueOf(exItem.ObjID),"d");
			}
		}
		
		// A null from the cache means nothing is stored for this path, so control falls through to
		// the server request.
		if (!mIsFresh) {
		  List<ObjItem> items = itemCache.GetCachedItems(this.mParentpath);
		  if (items != null) { // found in cache directly
			retObj.Result = true;
			retObj.ObjValue = items;
			retObj.Description = "";
			// This return is outside the try, so the finally below does not run and the cache must
			// be closed here.
			itemCache.Close();
			return retObj;
		  }
		}
		
		
		String urlString = super.GetBaseUrlwithSession(ApplicationBase
				.getInstance().getResources()
				.getString(LocalResource.getInstance().GetStringID("API_GetFileFolderList").intValue()));
		
		try {
			// The path is URL-encoded as UTF-8 into the request body, and the reply is then read
			// from mapResults rather than from the returned value.
			FuncResult<String> retAPIUtil = SendRequestToServer(new URI(urlString),
					null,
					"parentpath=" + URLEncoder.encode(mParentpath, "utf-8")+"&fetchMethod=2",
					null,
					null
					);
			
			if (retAPIUtil.Result == true) {
				String status = mapResults.get("RETURN_STATUS");
				// Any status other than "0" is a failure, and a description is only set when the
				// reply has a RETURN_STATUSDESCR key; an empty one is replaced by the
				// session-timeout text for status "1".
				if (status == null || !status.equalsIgnoreCase("0")) {
					retObj.Result = false;
					retObj.status = status;
					if (mapResults.containsKey("RETURN_STATUSDESCR")) {
						String descr = mapResults.get("RETURN_STATUSDESCR");
						if (descr == null || descr.equals("")) {
							if (status.equals("1")) //session timeout
								descr = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_SessionTimeout").intValue());
							else
							       descr = "Couldn't find this folder on server!";
						}
						retObj.Description = descr;
					}
					return retObj;
				}
				
				// With a count of 2 the loop reads keys with no suffix, then "_1", then "_2"; the
				// count defaults to 1 when the key is absent.
				int count=1;
		   		if (mapResults.containsKey("RETURN_OBJNAME_NUM"))
		   			count = StringUtil.StrToInt(mapResults.get("RETURN_OBJNAME_NUM"));
				
				List<ObjItem> itemList = new ArrayList <ObjItem>();
				
				Date ttt=new Date();
				String objName, objPath;
				
				// Old rows are read before the delete below so that their modify times can still
				// be compared, looked up by name.
				List<ObjItem> items1 = itemCache.GetCachedItems(this.mParentpath);
				
				HashMap<String, ObjItem> fileMap = new HashMap<String, ObjItem>();
				if (items1!=null){
					for(ObjItem tmpObj:items1) 
						{
						fileMap.put(tmpObj.ObjName, tmpObj);
						}
				}
				
				itemCache.DeleteCachedItem(mParentID, mShareID, mParentpath); 
				itemCache.BeginTransaction();			
				
		  	  for (int index = 0; index <= count; index++) {
		  		// Cancelling stops parsing, but the items already inserted are still committed and
		  		// returned.
		  		if (this.mIProgressHandler != null && this.mIProgressHandler.IfCancelled())
		  			break;
		  		
		  		String extName =index==0? "":("_"+index);
		  		objPath = mapResults.get("RETURN_OBJPATH"+extName);

	  			// Skips empty paths and the entry for the parent folder itself, compared
	  			// case-insensitively with or without a trailing backslash.
	  			if (objPath == null || objPath.equalsIgnoreCase("") || objPath.compareToIgnoreCase(mParentpath) == 0 || objPath.compareToIgnoreCase(mParentpath+"\\") == 0) 
	  				continue;
	  			
	  			if (objPath != null && objPath.endsWith("\\"))
	  				objPath = objPath.substring(0, objPath.length()-1); // get rid of trailing "\"
				objName = ""+mapResults.get("RETURN_OBJNAME"+extName);
	  			// When the path doesn't end with the reported name, the name is taken from the
	  			// path instead.
	  			if (!objPath.endsWith(objName))
	  				objName = PathUtil.GetThisName(objPath);

	  			ObjItem item = new ObjItem();
				item.ObjID = StringUtil.StrToLong(mapResults.get("RETURN_OBJID"+extName));
				item.ObjName = objName;
				item.ObjPath = objPath;
				item.ObjType = StringUtil.StrToInt(mapResults.get("RETURN_OBJTYPE"+extName));			
				item.ObjSize = StringUtil.StrToLong(mapResults.get("RETURN_OBJSIZE"+extName));
				item.SubFilesCount = StringUtil.StrToInt(mapResults.get("RETURN_SUBFILESCOUNT"+extName));
				item.SubFoldersCount = StringUtil.StrToInt(mapResults.get("RETURN_SUBFOLDERSCOUNT"+extName));
				
				ObjItem cachedItem = fileMap.get(objName);
				
				// modifyTime
				item.ModifyTime = StringUtil.StrToDate(mapResults.get("RETURN_MODIFYTIME"+extName));
				// For type 0 the earlier of the server and cached modify times is kept, so a later
				// server time never replaces a cached one.
				if (item.ObjType==0)
				{
					if (cachedItem!=null)
					{
						if (item.ModifyTime.after(cachedItem.ModifyTime))
						{
							item.ModifyTime = cachedItem.ModifyTime;
						}
					}
				}
				
				item.ShareID = StringUtil.StrToLong(mapResults.get("RETURN_SHAREID"+extName));
				item.Permission = StringUtil.StrToInt(mapResults.get("RETURN_PERMISSIONID"+extName));

				item.Md5Code = ""+mapResults.get("RETURN_MD5CODE"+extName);
				
				item. CreatorID = StringUtil.StrToLong(mapResults.get("RETURN_CREATEID"+ extName));
				item.CreateTime = StringUtil.StrToDate(mapResults.get("RETURN_CREATETIME"+extName));
				
				Log.i("Parse from dictionary:",count + " / " +(new Date().getTime() - ttt.getTime())+ "ms");
				itemList.add(item);
				itemCache.InsertItem(item, mParentID);
				Log.i("Insert into DB:",count + " / " +(new Date().getTime() - ttt.getTime())+ "ms");
			}			 	  	  
	  	  
			itemCache.EndTransaction();
	  	  	// A missing folder row is inserted with parent 0 and the path hash as its ID; the
	  	  	// global last-refresh setting is written only when the row already exists.
	  	  	ObjItem rootObj = itemCache.GetSingleItemByPath(this.mParentpath);
			if (rootObj==null) {
			  ObjItem root=new ObjItem();
			  root.ObjName = PathUtil.GetThisName(this.mParentpath);
			  root.ObjID = mParentID;
			  root.ShareID = mShareID;
			  root.ObjPath = this.mParentpath;
			  root.CreateTime = new Date();
			  root.ModifyTime = new Date();
			  root.RefreshTime = new Date();
			  itemCache.InsertItem(root, 0);
			}else
			{
				itemCache.UpdateLastRefreshTime(rootObj,mShareID, new Date());
				SystemSettings.SetValueByKey("lastRefreshtimeofserverpath", StringUtil.DateToStr(new Date()));
			}
				
			retObj.Result = true;
			retObj.ObjValue = itemList;
			retObj.Description= retAPIUtil.Description;
			
			return retObj;
		  }
			

			retObj.Result = false;
			retObj.Description = retAPIUtil.Description;

	  } catch (URISyntaxException e) {
			retObj.Result = false;
			retObj.Description = "Failed to connect DriveHQ";
			e.printStackTrace();
	  } catch (Exception e) {
			retObj.Result = false;
			retObj.Description = e.getMessage();
			e.printStackTrace();
	  } finally {
		  itemCache.Close();
	  }
		
		return retObj;
		
	}

}
