/*
 * Searches a folder on the server for objects matching a name tag, one page at a time, and returns
 * them as ObjItem entries. Before the request, StartRequest clears and refills the shareList,
 * publishList and dropboxList maps on ApplicationBase from the local PSD and DBX database caches,
 * so every search replaces those global maps. The server reply arrives as a flat key-value map
 * whose per-item keys are numbered, and the loop turns each numbered group into one ObjItem.
 */
package dhq.common.api;

import android.content.Context;
import android.util.Log;

import dhq.common.data.DBXItemDBCache;
import dhq.common.data.DbxItem;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.PSDItemDBCache;
import dhq.common.data.PsdItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class APIGetListBySearchTag extends APIBase<List<ObjItem>> {

	 String mParentpath;
	
	 String mTag;
	 Context mContext  = null;
	 int nowPage = 0;
	 /**
	  * Page size sent with every request; nowPage picks which page of 500 results comes back.
	  */
	 int perPageNum = 500;
	public APIGetListBySearchTag(Context context,String parentPath, String tag,int _nowPage) {
		// An empty path becomes the root backslash, and a trailing backslash is stripped unless
		// the path is exactly one or two backslashes, so a folder given with a trailing separator
		// is sent without it.
		if (parentPath.equalsIgnoreCase("")) {
			parentPath = "\\";
		} else if (parentPath.endsWith("\\")
				&& !parentPath.equals("\\\\") && !parentPath.equals("\\")) {
			parentPath = parentPath.substring(0, parentPath.length() - 1);
		}
		this.mParentpath = parentPath;

		this.mTag = tag;

		this.mContext = context;
		
		this.nowPage= _nowPage;

	}


	@Override
	public void putKeyValue(String key, String value)
	{
		super.putKeyValue(key, value);
	}


	@Override
	public FuncResult<List<ObjItem>> StartRequest() {
		Log.e("API_Url","start_APIGetFileFolderList");
		
		Date start = new Date();
		
		FuncResult<List<ObjItem>> result = new FuncResult<List<ObjItem>>();
	
		
		//first get the psd items from  DB cache
		PSDItemDBCache psdDB = new PSDItemDBCache(mContext);
		DBXItemDBCache dbxDB = new DBXItemDBCache(mContext);
		List<PsdItem> allPsdItems = psdDB.GetCachedPsdItems();
		
		ApplicationBase.shareList.clear();
		ApplicationBase.publishList.clear();
		ApplicationBase.dropboxList.clear();
		if(allPsdItems!=null)
		{
			
			for(PsdItem psd : allPsdItems)
			{
				// Items whose toUsers is s go into shareList and all others into publishList, each
				// keyed by the object ID as text and mapped to its shared ID.
				if(psd.toUsers.equalsIgnoreCase("s"))
				{
					ApplicationBase.shareList.put(String.valueOf(psd.ObjID), psd.sharedID);
					
				}else
				{
					ApplicationBase.publishList.put(String.valueOf(psd.ObjID), psd.sharedID);
				}
				
			}
	
		}
		List<DbxItem> allDbxItems = dbxDB.GetCachedPsdItems();
		if(allDbxItems!=null)
		{
			
			for(DbxItem dbx : allDbxItems)
			{
				// dropboxList only records membership, so every value is the fixed marker d.
				ApplicationBase.dropboxList.put(String.valueOf(dbx.ObjID), "d");
			}
	
		}
		
		 Date end = new Date();
		 long diff = end.getTime() - start.getTime();
		 double seconds = (double)diff / (double)1000;
		 Log.e("API_Url","Get_psdfromDb\n Elapsed time:"+seconds);
		String url;
		url = super.GetBaseUrlwithSession(ApplicationBase
				.getInstance()
				.getResources()
				.getString(
						LocalResource.getInstance().GetStringID("API_Search")));
		
		try {
			URI uri = new URI(url);

			// Only the folder and the tag are URL-encoded; the keyword and date filters are sent
			// empty and both size limits as 0.
			String body =  "parentpath=" + URLEncoder.encode(this.mParentpath,"utf-8") +
					"&objName="+URLEncoder.encode(this.mTag,"utf-8")+
					"&fullTextKeywords="+"&afterDate="+"&beforeDate="+"&minSize="+"0"+"&maxSize="+"0"+"&page="+nowPage+"&pageSize="+perPageNum;
			FuncResult<String> r = SendRequestToServer(uri, null, body,null,null);
			if (r.Result == false) {
				result.Result = false;
				result.Description = r.Description;
			} else {
				String status = this.mapResults.get("RETURN_STATUS");
				if (status != null && status.equalsIgnoreCase("0")) {
					// the total count is passed back through the description
					  if(this.mapResults.containsKey("RETURN_TOTAL")){
						  r.Description = this.mapResults.get("RETURN_TOTAL");
					  }
					    
					// Without RETURN_OBJNAME_NUM the loop still reads two entries, indices 0 and
					// 1.
					int maxSize = 1;
					if(this.mapResults.containsKey("RETURN_OBJNAME_NUM"))
					{
						maxSize = StringUtil.StrToInt(this.mapResults.get("RETURN_OBJNAME_NUM"));
					}
					List<ObjItem> list = new ArrayList<ObjItem>();
					
					// The bound is inclusive: with RETURN_OBJNAME_NUM of 2 the loop reads
					// RETURN_OBJID, RETURN_OBJID_1 and RETURN_OBJID_2, three items. A cancel from
					// the progress handler stops the loop early, and the partial list is still
					// returned as success.
					for (Integer i = 0; i <= maxSize; i++) {
						if(mIProgressHandler!=null&&mIProgressHandler.IfCancelled())
						{
							break;
						}
						
						// The first item uses unsuffixed keys, and later items add _1, _2 and so
						// on.
						String append = i == 0 ? "" : "_" + i;
						String objPath = this.mapResults.get("RETURN_OBJPATH"
								+ append);
						if (objPath != null && objPath.endsWith("\\")) {
							objPath = objPath.substring(0,
									objPath.length() - 1);
						}
						String objName = "";
						// Concatenating onto an empty string turns a missing map value into the
						// text null rather than a null reference; Md5Code below is built the same
						// way.
						objName += this.mapResults.get("RETURN_OBJNAME"
								+ append);
						
						ObjItem t = new ObjItem();
						t.ObjID = StringUtil.StrToLong(this.mapResults
								.get("RETURN_OBJID" + append));

						t.ObjName = (objName);
						t.ObjPath = (objPath);
						
						
						t.ObjType = StringUtil.StrToInt(this.mapResults.get("RETURN_OBJTYPE"
								+ append));
						t.ObjSize = StringUtil.StrToLong(this.mapResults
								.get("RETURN_OBJSIZE" + append));
						t.SubFilesCount = StringUtil.StrToInt(this.mapResults
								.get("RETURN_SUBFILESCOUNT" + append));
						t.SubFoldersCount = StringUtil.StrToInt(this.mapResults
								.get("RETURN_SUBFOLDERSCOUNT" + append));
						t.ModifyTime = StringUtil.StrToDate(this.mapResults
								.get("RETURN_MODIFYTIME" + append));
						t.ShareID = StringUtil.StrToLong(this.mapResults
								.get("RETURN_SHAREID" + append));
						t.Permission = StringUtil.StrToInt(this.mapResults
								.get("RETURN_PERMISSIONID" + append));
						
						t.Md5Code = "";
						t.Md5Code += this.mapResults.get("RETURN_MD5CODE" + append);
						
						t.CreatorID = StringUtil.StrToLong(this.mapResults
								.get("RETURN_CREATEID" + append));
						
						t.CreateTime = StringUtil.StrToDate(this.mapResults
								.get("RETURN_CREATETIME" + append));
						
						list.add(t);	
					}
					
					result.Result = true;
					result.ObjValue = list;
					result.Description = r.Description;
				} else {
					result.Result = false;
					result.status = status;
					if (this.mapResults.containsKey("RETURN_STATUSDESCR")) {
						String desc = this.mapResults
								.get("RETURN_STATUSDESCR");
						if (desc == null || desc.equals("")) {
							// An empty description is replaced: status 1 maps to the
							// session-timeout resource string, and any other status maps to a
							// fixed folder-not-found message. If the key is absent, Description
							// stays unset.
							if (status.equals("1")) {
								desc = ApplicationBase
										.getInstance()
										.getResources()
										.getString(
												LocalResource
														.getInstance()
														.GetStringID(
																"API_Descr_SessionTimeout"));
							} else {
								desc = "Couldn't find this folder on server!";
							}
						}
					

						result.Description = desc;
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
		
		}

		return result;
	}

}
