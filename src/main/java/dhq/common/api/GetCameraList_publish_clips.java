/*
 * Fetches the camera/folder listing under one parent path, either from the local database cache or
 * from the server, and returns it as CameraItem objects. StartRequest first tries the cache unless
 * a fresh load was requested, then builds a GetCameras query and sends it through APIBase. It
 * reads the flat key/value reply from mapResults, where each object's fields use an index suffix.
 * On success it replaces the cached children of the parent inside one transaction and stores each
 * camera's live-view data in SystemSettings. The constructor must be called before StartRequest,
 * which reads every field it sets.
 */
package dhq.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import dhq.common.data.CameraItem;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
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
import java.util.List;
import java.util.Objects;

public class GetCameraList_publish_clips extends APIBase<List<CameraItem>>
{
	String mParentpath;
	int mPageNum;
	int mPageSize;
	long mShareID;
	long mParentID;
	boolean mIsFresh;
	Context mContext;
	boolean misPublish;
	boolean misClips;
	// parentid is not used; the parent id is derived from the path hash
	public GetCameraList_publish_clips(Context con,long parentid,long shareid,String parentPath,boolean IsFresh,int pagesize,int pageNum,boolean isPublish,boolean isClips)
	{
		// An empty parent path is turned into the root "\\" before it is stored and hashed, so the
		// empty string and the root share one cache key.
		if(parentPath.equalsIgnoreCase(""))
			parentPath = "\\";
		mParentpath = parentPath;
		mIsFresh = IsFresh;
		mContext = con;
		// The parent's cache ID is the path string's hash, so the same path always maps to the
		// same parent ID in ObjItemDBCache.
		mParentID = parentPath.hashCode();
		mShareID = shareid;
		mPageSize = pagesize;
		mPageNum  = pageNum;
		misPublish = isPublish;
		misClips = isClips;
	}
	public void putKeyValue(String key, String value)
	{
		super.putKeyValue(key, value);
	}
	public FuncResult<List<CameraItem>> StartRequest() {
		FuncResult<List<CameraItem>> result_list = new FuncResult<List<CameraItem>>();
		ObjItemDBCache db=new ObjItemDBCache(mContext);
		// The cache is read only when a refresh is not forced; a null list means nothing is
		// cached, so control falls through to the server request.
		if(!mIsFresh){
			List<CameraItem> list=db.GetCachedCameraItems(mParentpath);
			if(list != null){
				result_list.Result = true;
				result_list.ObjValue = list;
				db.Close();
				return result_list;
			}
		}
		URI url = null;
		String s = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetCameras"));
		String baseUrl = super.GetBaseUrlwithSession(s);
		try {
			url = new URI(baseUrl);
			// Normal listing asks for direct children only of the URL-encoded parent path.
			String temp_url = "recursive=0&"+ "parentpath=" + URLEncoder.encode(mParentpath, "utf-8")+"&fetchMethod=0";
			// For clips, the query is replaced entirely, so parentpath and recursive are not sent
			// and only the share flag and publish=clips remain.
			if(misClips)
				temp_url = "share="+misPublish+"&publish=clips";
			FuncResult<String> ObjMetaInfoRst = this.SendRequestToServer(url, null,temp_url , null, null);
			if (ObjMetaInfoRst.Result) {
				String status = mapResults.get("RETURN_STATUS");
				// A status of "0" or an empty status counts as success.
				if((status != null && status.equalsIgnoreCase("0")) || Objects.requireNonNull(status).equalsIgnoreCase(""))
				{
					Context con = ApplicationBase.getInstance().getApplicationContext();
					if (con != null)
					{
						// The time of the last successful listing is kept in the "CameraFTP"
						// preferences under "lastrefreshtime".
						SharedPreferences sp = ApplicationBase.getInstance().getApplicationContext().getSharedPreferences("CameraFTP", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						ed.putLong("lastrefreshtime", System.currentTimeMillis());
						ed.commit();
					}
					// When the count key is missing it defaults to 1, so the loop still reads the
					// unsuffixed keys and those with suffix "_1"; with count 3 it reads indices 0
					// to 3.
					int objNum = mapResults.containsKey("RETURN_OBJNAME_NUM") ? StringUtil.StrToInt(mapResults.get("RETURN_OBJNAME_NUM")) : 1;
					List<CameraItem> value = new ArrayList<CameraItem>();
					// The old cached children of this parent are removed before the new ones are
					// inserted, so entries deleted on the server do not stay in the cache.
					db.DeleteCachedItem(this.mParentID, this.mShareID, this.mParentpath);
					db.BeginTransaction();
					for (int i = 0; i <= objNum; i++) {
						// the first object's keys have no suffix, the following ones use "_<index>"
						String strSuffix = (i == 0) ? "" : ("_" + i);
						// Cancelling through the progress handler stops the loop early; items read
						// so far are still returned and the transaction is still ended.
						if(mIProgressHandler!=null&&mIProgressHandler.IfCancelled())
							break;
						String objPath = mapResults.get("RETURN_OBJPATH" + strSuffix);
						// Entries with no path, or whose path is the parent folder itself (with or
						// without a trailing backslash, ignoring case), are skipped.
						if (objPath == null || objPath.equalsIgnoreCase("") || (objPath.compareToIgnoreCase(this.mParentpath) == 0 || objPath.compareToIgnoreCase(this.mParentpath+"\\") == 0))
							continue;
						if (objPath != null && objPath.endsWith("\\"))
							objPath = objPath.substring(0, objPath.length() - 1);
						String objName = mapResults.get("RETURN_OBJNAME" + strSuffix)+"";
						
						// If the reported name is not the tail of the path, the name is taken from
						// the path instead; for example, "\\cams\\front" gives "front".
						if (!objPath.endsWith(objName))
							objName = PathUtil.GetThisName(objPath);
						CameraItem co = new CameraItem();
						co.ObjID = StringUtil.StrToLong(mapResults.get("RETURN_OBJID" + strSuffix));
						co.ObjName = objName;
						co.ObjPath = objPath;
						co.ObjType = StringUtil.StrToInt(mapResults.get("RETURN_OBJTYPE" + strSuffix));
						co.ObjSize = StringUtil.StrToLong(mapResults.get("RETURN_OBJSIZE" + strSuffix));
						co.SubFilesCount = StringUtil.StrToInt(mapResults.get("RETURN_SUBFILESCOUNT" + strSuffix));
						co.SubFoldersCount = StringUtil.StrToInt(mapResults.get("RETURN_SUBFOLDERSCOUNT" + strSuffix));
						co.ModifyTime = StringUtil.StrToDate(mapResults.get("RETURN_MODIFYTIME" + strSuffix));
						co.ShareID = StringUtil.StrToLong(mapResults.get("RETURN_SHAREID" + strSuffix));
						co.Permission = StringUtil.StrToInt(mapResults.get("RETURN_PERMISSIONID" + strSuffix));
						co.Md5Code = mapResults.get("RETURN_MD5CODE" + strSuffix)+"";
						co.CreatorID = StringUtil.StrToLong(mapResults.get("RETURN_CREATEID" + strSuffix));
						co.CreateTime = StringUtil.StrToDate(mapResults.get("RETURN_CREATETIME" + strSuffix));
						co.SourceType = mapResults.get("RETURN_FILEFORMAT" + strSuffix)+"";
						co.ExternalHost = mapResults.get("RETURN_LIVEEXTERNALHOST" + strSuffix)+"";
						co.LiveViewUrl1 = mapResults.get("RETURN_LIVEWIEWURL1" + strSuffix)+"";
						co.LiveViewUrl2 = mapResults.get("RETURN_LIVEWIEWURL2" + strSuffix)+"";
						co.LiveViewUrl3 = mapResults.get("RETURN_LIVEWIEWURL3" + strSuffix)+"";
						co.LiveViewUrl4 = mapResults.get("RETURN_LIVEWIEWURL4" + strSuffix)+"";
						co.HardWareId=mapResults.get("RETURN_HarewareID"+strSuffix)+"";
						// Live-view data is also stored per camera in SystemSettings, keyed by
						// ObjID, so it can be looked up by object ID.
						SystemSettings settings = new SystemSettings(mContext);
						settings.UpdateKey("ExternalHost_"+co.ObjID, co.ExternalHost);
						settings.UpdateKey("LiveViewUrl1_"+co.ObjID, co.LiveViewUrl1);
						settings.UpdateKey("LiveViewUrl2_"+co.ObjID, co.LiveViewUrl2);
						settings.UpdateKey("LiveViewUrl3_"+co.ObjID, co.LiveViewUrl3);
						settings.UpdateKey("LiveViewUrl4_"+co.ObjID, co.LiveViewUrl4);
						settings.UpdateKey("HarewareID_"+co.ObjID, co.HardWareId);
						settings.Close();
						value.add(co);
						db.InsertItem(co, this.mParentID);
					}
					db.EndTransaction();
					// After the children are stored, the parent folder's own record is created
					// with ID from the path hash and parent 0, or its refresh time is updated.
					ObjItem currentitem = db.GetSingleItemByPath(mParentpath);
					if (currentitem == null) {
						currentitem = new ObjItem();
						currentitem.ObjName = PathUtil.GetThisName(mParentpath);
						currentitem.ObjID = this.mParentID;
						currentitem.ShareID = this.mShareID;
						currentitem.ObjPath = mParentpath;
						currentitem.CreateTime = new Date();
						currentitem.ModifyTime = new Date();
						currentitem.RefreshTime = new Date();
						db.InsertItem(currentitem, 0);
					} else {
						db.UpdateLastRefreshTime(currentitem, this.mShareID, new Date());
					}
					result_list.status = mapResults.get("RETURN_TOTAL");
					result_list.Result = true;
					result_list.ObjValue = value;
				} else {
					result_list.status = mapResults.get("RETURN_TOTAL");
					result_list.Result = false;
					result_list.status = status;
					// The description is set only when the reply has the key; an empty value falls
					// back to a session-timeout text for status "1" and a folder-not-found text
					// otherwise.
					if (mapResults.containsKey("RETURN_STATUSDESCR")) {
						String tempStr = mapResults.get("RETURN_STATUSDESCR");
						if (tempStr == null || tempStr.equals(""))
						{
							if (status.equals("1"))
								tempStr = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_SessionTimeout"));
							else
								tempStr = "Couldn't find this folder on server!";
						}
						result_list.Description  = tempStr;
					}

				}

			} else {
				result_list.Result = false;
				result_list.Description = ObjMetaInfoRst.Description;
				return result_list;
			}
		} catch (URISyntaxException e) {
			result_list.status = mapResults.get("RETURN_TOTAL");
			result_list.Result = false;
			result_list.Description = "Failed to connect server";
			e.printStackTrace();

		} catch (Exception e0) {
			// Any other failure, including one while reading the reply, ends in a failed result
			// carrying the exception message.
			result_list.status = mapResults.get("RETURN_TOTAL");
			result_list.Result = false;
			result_list.Description = e0.getMessage();
		} finally {
			db.Close();
		}
		db.Close();
		return result_list;
	}

}
