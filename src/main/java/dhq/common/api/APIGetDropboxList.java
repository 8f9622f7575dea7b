/*
 * Downloads the customer's drop box list and rebuilds the local DBXItemDBCache from it. On status
 * "0" the cached items are deleted first, and then each indexed entry in the reply is inserted
 * between BeginTransaction and EndTransaction. On a failure status the cache is not touched. The
 * items themselves are not returned; the result carries only the success flag and a description.
 */
package dhq.common.api;

import dhq.common.data.DBXItemDBCache;
import dhq.common.data.DbxItem;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class APIGetDropboxList extends APIBase<String> {
 

	@Override
	public FuncResult<String> StartRequest() {
		FuncResult<String> result=new FuncResult<String>();
		 
		// The cache is created up front but only written to when the status is "0".
		DBXItemDBCache cache=new DBXItemDBCache(ApplicationBase.getInstance().getApplicationContext()) ;
 
		String Url=this.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetDropboxList")));

		try {
			FuncResult<String> ret=this.SendRequestToServer(new URI(Url), null, "", null,null);
			if(!ret.Result)
			{
				result.Result=ret.Result;
				result.Description=ret.Description;
				return result;
			}

			String ReturnStatus=mapResults.get("RETURN_STATUS");
			if(ReturnStatus==null || ReturnStatus.equalsIgnoreCase(""))
			{
				 
				result.Result=false;
				result.Description=ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
				result.ObjValue=null;
				return result;
			}
			else
			{
				if(ReturnStatus.equalsIgnoreCase("0") )
				{
					int iMaxIndex=-1;
					if(mapResults.containsKey("RETURN_DROPBOXID_NUM"))
					{
						// The count key is taken as the highest index read, so "3" tries the
						// suffixes "", "_1", "_2" and "_3".
						iMaxIndex=StringUtil.StrToInt(mapResults.get("RETURN_DROPBOXID_NUM"));
					}
					else
					{
						// With no count key, indexes 0 and 1 are both read; an index without
						// an ID is skipped below.
						iMaxIndex=1;
					}
					
					// Deletion runs before BeginTransaction, so only the inserts fall between
					// BeginTransaction and EndTransaction.
					cache.DeleteCachedPsdItems();
					cache.BeginTransaction();
					for(Integer i=0;i<=iMaxIndex;i++)
					{
						// Cancelling stops inserting, but the transaction is still ended and
						// success is reported with whatever items were inserted.
						if(mIProgressHandler!=null && mIProgressHandler.IfCancelled())
						{
							break;
						}
						String sTemp="";
						if(i==0)
							sTemp="";
						else
							sTemp="_"+i;
						// An index with no ID key is skipped, so a gap in the numbering does not
						// create an empty item.
						if(!mapResults.containsKey("RETURN_DROPBOXID"+sTemp))
							continue;
						
						DbxItem item=new DbxItem();
						item.ObjID=StringUtil.StrToLong(mapResults.get("RETURN_DROPBOXID"+sTemp));
						item.objPath=mapResults.get("RETURN_DROPBOXPATH"+sTemp);
						item.objName=mapResults.get("RETURN_DROPBOXNAME"+sTemp);
						item.objCaption=mapResults.get("RETURN_DROPBOXCAPTION"+sTemp);
						item.objDescription=mapResults.get("RETURN_DROPBOXDESCRIPTION"+sTemp);
						item.createTime=StringUtil.StrToDate(mapResults.get("RETURN_DROPBOXCREATETIME"+sTemp));
						item.modifyTime=StringUtil.StrToDate(mapResults.get("RETURN_DROPBOXMODIFYTIME"+sTemp));
						item.subfolderCount=StringUtil.StrToInt(mapResults.get("RETURN_DROPBOXSUBFOLDERSCOUNT"+sTemp));
						item.subfileCount=StringUtil.StrToInt(mapResults.get("RETURN_DROPBOXSUBFILESCOUNT"+sTemp));
						item.passwd=mapResults.get("RETURN_DROPBOXPASSWORD"+sTemp);
						item.isNotify=mapResults.get("RETURN_DROPBOXISNOTIFY"+sTemp);
						item.NotifyEmail=mapResults.get("RETURN_DROPBOXISNOTIFYEMAIL"+sTemp);
						item.folderSize=StringUtil.StrToLong(mapResults.get("RETURN_DROPBOXFOLDERSIZE"+sTemp));
						item.dropboxUrl=mapResults.get("RETURN_DROPBOPURL"+sTemp);
						cache.InsertItem(item);
					}
					cache.EndTransaction();
					result.Result=true;
					// On success the description is copied from the send result.
					result.Description=ret.Description;
				}
				else {
					result.Result=false;
					result.Description=mapResults.get("RETURN_STATUSDESCR");
					return result;
				}
			}
		} catch (URISyntaxException e) {
			// Only URL errors are caught; exceptions from the cache or the converters leave the
			// method.
			result.Result=false;
			result.Description=e.getMessage();
		}
		 
		
		
		return result;
		
	}

}
