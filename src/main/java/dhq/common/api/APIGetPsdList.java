/*
 * Downloads the user's share list, including published files, and rebuilds the local
 * PSDItemDBCache from it. On status "0" the cache is emptied and a transaction is opened. One
 * PsdItem is inserted for each indexed RETURN_SHAREID entry, and then the transaction is ended.
 * Only Result and Description are set, and ObjValue stays unset.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.PSDItemDBCache;
import dhq.common.data.PsdItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class APIGetPsdList extends APIBase<String>{

	@Override
	public FuncResult<String> StartRequest() {
		FuncResult<String> fResult = new FuncResult<String>();
		// The cache object is created before the request, even when the request later fails.
		PSDItemDBCache itemDBCache = new PSDItemDBCache(ApplicationBase.getInstance().getApplicationContext());
		
		String urlString = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources()
				.getString(LocalResource.getInstance().GetStringID("API_GetPsdList")));
		urlString+="&IncludePublishFile=true";
		try {
			URI requestUri = new URI(urlString);
			FuncResult<String> strResult = this.SendRequestToServer(requestUri, null, "", null, null);
			if(!strResult.Result){
				fResult.Result = strResult.Result;
				fResult.Description = strResult.Description;
				return fResult;
			}
			
			String returnValue = mapResults.get("RETURN_STATUS");
			if(returnValue == null||returnValue.equalsIgnoreCase("")){
				fResult.Result = false;
				fResult.Description =ApplicationBase.getInstance().getResources()
						.getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));					
				fResult.ObjValue = null;
				return fResult;
			}else if(!returnValue.equalsIgnoreCase("0")){
				fResult.Result = false;
				fResult.Description = mapResults.get("RETURN_STATUSDESCR");
				return fResult;
			}else{
				// With no RETURN_SHAREID_NUM key, indices 0 and 1 are tried.
				int totalNumber = 1;
				if(mapResults.containsKey("RETURN_SHAREID_NUM"))
					totalNumber = StringUtil.StrToInt(mapResults.get("RETURN_SHAREID_NUM"));
				// Deletion runs before BeginTransaction, so it is not part of the insert
				// transaction, and old rows are gone even if the loop is cancelled at once.
				itemDBCache.DeleteCachedPsdItems();
				itemDBCache.BeginTransaction();
				Integer iterator = 0;
				// Items are indexed from 0 (no suffix) through totalNumber inclusive. Indices
				// the server did not send are skipped.
				while(iterator<=totalNumber){
					// A cancelled progress handler stops the loop, and the items already inserted
					// are kept.
					if(mIProgressHandler!=null&&mIProgressHandler.IfCancelled()){
						break;
					}
					String objKeyName = "";
					if(iterator==0)
					{
						objKeyName="";
					}
					else
					{
						objKeyName="_"+iterator;
					}
					// The index must advance before the continue, or the loop would test the same
					// missing key forever.
					if(!mapResults.containsKey("RETURN_SHAREID"+objKeyName)){
						iterator++;
						continue;
					}
					PsdItem item = new PsdItem();
					item.sharedID = StringUtil.StrToLong(mapResults.get("RETURN_SHAREID"+objKeyName));
					item.sharedName = mapResults.get("RETURN_SHARENAME"+objKeyName);
					item.sharedDescr = mapResults.get("RETURN_SHAREDESCR"+objKeyName);
					item.sharedPassword = mapResults.get("RETURN_SHAREPASSWORD"+objKeyName);
					item.visitnum = StringUtil.StrToInt(mapResults.get("RETURN_VISITNUM"+objKeyName));
					item.createTime = StringUtil.StrToDate(mapResults.get("RETURN_CREATETIME"+objKeyName));
					item.modifyTime = StringUtil.StrToDate(mapResults.get("RETURN_MODIFYTIME"+objKeyName));
					item.toUsers = mapResults.get("RETURN_USERS"+objKeyName);
					item.catID = StringUtil.StrToInt(mapResults.get("RETURN_CATID"+objKeyName));
					item.subCatID = StringUtil.StrToInt(mapResults.get("RETURN_SUBCATID"+objKeyName));
					item.priceperfile = StringUtil.StrToDouble(mapResults.get("RETURN_PRICEPERFILE"+objKeyName));
					item.searchAble = mapResults.get("RETURN_SEARCHABLE"+objKeyName);
					item.ObjID = StringUtil.StrToLong(mapResults.get("RETURN_OBJID"+objKeyName));
					item.ObjType= StringUtil.StrToInt(mapResults.get("RETURN_OBJTYPEID"+objKeyName));
					item.permissionID = StringUtil.StrToInt(mapResults.get("RETURN_PERMISSIONID"+objKeyName));
					item.accessTimes = StringUtil.StrToLong(mapResults.get("RETURN_ACCESSTIMES"+objKeyName));
					item.sharedStatus = mapResults.get("RETURN_SHARESTATUS"+objKeyName);
					item.sharedChgNotification = mapResults.get("RETURN_SHARECHGNOTIFICATION"+objKeyName);
					item.ObjPath = mapResults.get("RETURN_OBJPATH"+objKeyName);
					// The three all-member values collapse to "p", and any other value, including
					// null, becomes "s".
					if(item.toUsers!=null&&(item.toUsers.equalsIgnoreCase("ALL_MEMBERS")||item.toUsers.equalsIgnoreCase("ALL_MEMBERS_FILE")||item.toUsers.equalsIgnoreCase("ALL_MEMBERS,CFTP")))
					{
						item.toUsers = "p";
					}
					else
					{
						item.toUsers = "s";
					}
					itemDBCache.InsertItem(item);
					iterator++;
				}
				// The transaction is ended and Result set to true even after a cancel.
				itemDBCache.EndTransaction();
				fResult.Result = true;
				// The description comes from the transport result, not from mapResults.
				fResult.Description =strResult.Description;
			}
		} catch (URISyntaxException e) {
			fResult.Result = false;
			fResult.Description = e.getMessage();
		}
		
		return fResult;
	}
	
	
}
