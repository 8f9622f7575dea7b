/*
 * Loads the settings of one share for the current session and turns them into a ShareDetails
 * object. Reply fields from mapResults are mapped one by one: text fields are copied, numeric
 * fields go through StringUtil conversions, and flag fields become booleans. A publish URL is then
 * built from the application URL base, a resource path, the share and folder IDs and the folder
 * path. Every exit path passes through the final check that turns a null or empty Description into
 * an empty string, so callers never get null there.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.ShareDetails;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class APIGetSharedDetails extends APIBase<ShareDetails> {

	long shareID;

	public APIGetSharedDetails(long shareID) {
		super();
		this.shareID = shareID;
	}

	public FuncResult<ShareDetails> StartRequest() {
		FuncResult<ShareDetails> result = new FuncResult<ShareDetails>();
		String url = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetSharedetails")));
		url += "&ShareID=" + shareID;
		FuncResult<String> strResult;
		try {
			strResult = SendRequestToServer(new URI(url), null, "", null, null);
	
			if (strResult.Result) {
				String s = mapResults.get("RETURN_STATUS");
				if (s == null || s.equalsIgnoreCase("")) {
					result.Result = false;
					result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
					result.ObjValue = null;
				} else {
					if (s.equalsIgnoreCase("0")) {
						result.Result = true;
						ShareDetails shareDetail = new ShareDetails();
						shareDetail.shareName = mapResults.get("RETURN_SHARENAME");
						shareDetail.description = mapResults.get("RETURN_SHAREDESCR");
						shareDetail.cateID = StringUtil.StrToInt(mapResults.get("RETURN_CATID"));

						// Only "Y", in any case, marks the share as searchable; a missing field
						// counts as not included.
						String txt = mapResults.get("RETURN_SEARCHABLE");
						if (txt != null && txt.equalsIgnoreCase("Y")) {
							shareDetail.isInclude = true;
						} else
							shareDetail.isInclude = false;

						// A missing field and any value other than "1" both leave comments
						// disabled.
						String s1 = mapResults.get("RETURN_ENANBLECOMMENTS");
						if (s1 != null) {
							if (s1.equalsIgnoreCase("1")) {
								shareDetail.enableComment = true;
							} else
								shareDetail.enableComment = false;
						} else
							shareDetail.enableComment = false;

						String folderPath = mapResults.get("RETURN_FOLDERPATH");
						
						if(folderPath.startsWith("\\")){
							folderPath = folderPath.length() > 1 ? folderPath.substring(1, folderPath.length()-1) : "";
						}
						
						
						if(folderPath.startsWith("\\")){
							folderPath = folderPath.substring(0, folderPath.length() - 2);
						}

						shareDetail.folderID = StringUtil.StrToLong(mapResults.get("RETURN_FOLDERID"));

						// For shareID 7 and folder ID 40 the tail reads
						// /shareID7/parentID40/isEmbeddedtrue/ followed by the processed folder
						// path.
						shareDetail.publishShareURL = ApplicationBase.getInstance().GetUrlBase()
								+ ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_publishcameraurl")) + "/shareID" + shareID + "/parentID"
								+ shareDetail.folderID + "/isEmbeddedtrue/" + folderPath;
						// The share ID comes from the constructor, not from the reply.
						shareDetail.shareID=shareID;
						
						result.ObjValue = shareDetail;
					} else {
						result.Result = false;
						result.ObjValue = null;
						result.Description = mapResults.get("RETURN_STATUSDESCR");
					}

				}
			} else {
				// A transport failure passes the lower layer's description through unchanged.
				result.Result = false;
				result.ObjValue = null;
				result.Description = strResult.Description;
				if(result.Description==null || "".equalsIgnoreCase(result.Description))
			    	result.Description = "";
			}
		} catch (URISyntaxException e) {
			result.Result = false;
			result.ObjValue = null;
			result.Description = e.getMessage();
		}
		if(result.Description==null || "".equalsIgnoreCase(result.Description))
	    	result.Description = "";
		return result;
	}

}
