/*
 * Polls the server for the progress of an operation named by a progress id, optionally with an
 * action parameter. The status in mapResults selects the outcome. Status "0" fills a
 * ProgressDataItem from the RETURN_* values, with Result false and the server's description.
 * Statuses "2", "6" and any other non-empty value give Result true and no item, and a missing
 * status gives Result false.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.ProgressDataItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class APIGetProgressByKey extends APIBase<ProgressDataItem>{

	String progressID;
	String action;
	
	public APIGetProgressByKey(String progressID,String action){
		this.progressID = progressID;
		this.action = action;
	}
	/**
	 * An empty action means no action parameter is added. The two-argument constructor must not
	 * get a null action, because the equalsIgnoreCase check would throw.
	 */
	public APIGetProgressByKey(String progressID){
		this.progressID = progressID;
		action = "";
	}
	@Override
	public FuncResult<ProgressDataItem> StartRequest() {
		FuncResult<ProgressDataItem> fResult = new FuncResult<ProgressDataItem>();
		fResult.Result = false;
		fResult.Description = "";
		fResult.ObjValue = null;
		String urlString = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources()
				.getString(LocalResource.getInstance().GetStringID("API_Get_Progress")));
		try {
			if(action.equalsIgnoreCase("")){
				urlString += "&progressID="+progressID;
			}else{
				urlString += "&progressID="+progressID+"&action="+action;
			}
			URI requestUri = new URI(urlString);
			// The flag is not set back in this method, so it stays off after the request returns.
			LogUtil.enableDebug = false;// net getprogress step stop logger.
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
			}else if(returnValue.equalsIgnoreCase("0")){
				
				ProgressDataItem progressItem = new ProgressDataItem();
				
				progressItem.statusDES = mapResults.get("RETURN_STATUSDESCR");
				progressItem.progressValue = mapResults.get("RETURN_PROGRESSVALUE");
				progressItem.progressTotal = mapResults.get("RETURN_PROGRESSTOTAL");
				progressItem.totalFiles = mapResults.get("RETURN_TOTALFILES");
				progressItem.totalFolders = mapResults.get("RETURN_TOTALFOLDERS");
				progressItem.doneFiles = mapResults.get("RETURN_DONEFILES");
				progressItem.doneFolders = mapResults.get("RETURN_DONEFOLDERS");
				progressItem.estimateTime = mapResults.get("RETURN_ESTIMATETIME");
				progressItem.objectNow  = mapResults.get("RETURN_OBJECTNOW");
				progressItem.progressstatus= mapResults.get("RETURN_PROGRESSSTATUS");
				// An item in progress is reported with Result false, so callers must check
				// ObjValue to tell it apart from a failure.
				fResult.Result = false;
				fResult.Description =progressItem.statusDES;
				fResult.ObjValue = progressItem;
			}else if(returnValue.equalsIgnoreCase("2")){
				
				fResult.Result = true;
				fResult.Description = "The delete operation does not exist.";
				fResult.ObjValue = null;
				
			}else if(returnValue.equalsIgnoreCase("6")){
				
				fResult.Result = true;
				fResult.Description ="The delete operation was stopped successfully.";
				fResult.ObjValue = null;
				
			}else{

				// Unknown non-empty statuses return Result true with the generic server-error
				// text.
				fResult.Result = true;
				fResult.Description =ApplicationBase.getInstance().getResources()
						.getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
				fResult.ObjValue = null;
				
			}
			
		} catch (URISyntaxException e) {
			fResult.Result = false;
			fResult.Description = e.getMessage();
			fResult.ObjValue = null;
		}
		
		return fResult;
	}

}
