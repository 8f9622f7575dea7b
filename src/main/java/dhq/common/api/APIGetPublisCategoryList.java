/*
 * Fetches the gallery category list and rewrites PCategoryListDBCache with one PcategolyItem for
 * each indexed RETURN_CATEGORYID entry. Status "1" maps to the fixed text "Not logon.". Other
 * non-"0" statuses use the server description, and a missing status uses the local error text. On
 * success the cache is emptied, filled inside a transaction, and only Result and Description are
 * returned.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.PCategoryListDBCache;
import dhq.common.data.PcategolyItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class APIGetPublisCategoryList extends APIBase<String>{

	@Override
	public FuncResult<String> StartRequest() {
		FuncResult<String> fResult = new FuncResult<String>();
		PCategoryListDBCache itemDBCache = new PCategoryListDBCache(ApplicationBase.getInstance().getApplicationContext());
		
		String urlString = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources()
				.getString(LocalResource.getInstance().GetStringID("API_Getgallerycatalog")));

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
			}else if(returnValue.equalsIgnoreCase("1")){
				fResult.Result = false;
				fResult.Description = "Not logon.";					
				fResult.ObjValue = null;
				return fResult;
			}
			else if(!returnValue.equalsIgnoreCase("0")){
				fResult.Result = false;
				fResult.Description = mapResults.get("RETURN_STATUSDESCR");
				return fResult;
			}else{
				// With no RETURN_CATEGORYID_NUM key, indices 0 and 1 are tried.
				int totalNumber = 1;
				if(mapResults.containsKey("RETURN_CATEGORYID_NUM"))
					totalNumber = StringUtil.StrToInt(mapResults.get("RETURN_CATEGORYID_NUM"));
				// Old categories are removed outside the transaction that holds the inserts.
				itemDBCache.DeletePcategolyItems();
				itemDBCache.BeginTransaction();
				Integer iterator = 0;
				// The loop runs inclusive from unsuffixed index 0 to totalNumber, skipping any
				// index whose keys are absent.
				while(iterator<=totalNumber){
					// Cancelling stops the import early, and the categories inserted so far stay
					// in the cache.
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
					// Presence is tested on the category id key only, so an entry without a name
					// or parent is still inserted.
					if(!mapResults.containsKey("RETURN_CATEGORYID"+objKeyName)){
						iterator++;
						continue;
					}
					PcategolyItem item = new PcategolyItem();
					item.parentID= StringUtil.StrToLong(mapResults.get("RETURN_PARENTID"+objKeyName));
					item.categoryID= StringUtil.StrToLong(mapResults.get("RETURN_CATEGORYID"+objKeyName));
					item.categoryName = mapResults.get("RETURN_CATEGORYNAME"+objKeyName);
					itemDBCache.InsertItem(item);
					iterator++;
				}
				// The transaction is ended and Result set to true even after a cancel.
				itemDBCache.EndTransaction();
				fResult.Result = true;
				fResult.Description =strResult.Description;
			}
		} catch (URISyntaxException e) {
			fResult.Result = false;
			fResult.Description = e.getMessage();
		}
		
		return fResult;
	}
}
