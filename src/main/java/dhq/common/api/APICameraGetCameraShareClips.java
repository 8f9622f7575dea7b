/*
 * Asks the server to publish a share link for one camera's recordings between a start and end
 * time, returning the link or a message in ObjValue. StartRequest URL-encodes the two times and
 * appends cameraID, StartDate, EndDate and a fixed ShareType of "Publish" to the session base URL.
 * It then maps RETURN_STATUS from mapResults. Status "0" returns RETURN_SHAREURL; statuses "1" to
 * "5" also set Result true but carry a message, with the code in status, so callers must check
 * status and not only Result.
 */
package dhq.common.api;

import android.content.res.Resources;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APICameraGetCameraShareClips extends APIBase<String> {
    String startTime;
    String endTime;
    String type;
	String cameraID;

	public APICameraGetCameraShareClips(String cameraID, String StartTime, String EndTime, String Type) {
		startTime = StartTime;
		endTime= EndTime;
		type= Type;
		this.cameraID = cameraID;
	}

	@Override
	public FuncResult<String> StartRequest() {
		FuncResult<String> result = new FuncResult<String>();
        
        try {
        	FuncResult<String> resultTemp;
        	URI u;
        	try {
				// URLEncoder writes spaces as "+", which are then turned into "%20": for example
				// "a b" becomes "a+b" and then "a%20b". The encoded values overwrite the fields,
				// so a second StartRequest on the same instance would encode them again.
				startTime = URLEncoder.encode(startTime, "utf-8");
				startTime = startTime.replace("+", "%20");
				endTime = URLEncoder.encode(endTime, "utf-8");
				endTime = endTime.replace("+", "%20");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	String apiURL = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_ShareRecordingClip"));
            apiURL = super.GetBaseUrlwithSession(apiURL);
			String urlParameter = "&cameraID=" + cameraID + "&StartDate=" + startTime + "&EndDate=" + endTime
					+"&ShareType=" +"Publish";
        	apiURL += urlParameter;
        	
        	u = new URI(apiURL);
			resultTemp = super.SendRequestToServer(u, null, "", null, null);
			if (resultTemp.Result) {

				String resultStr = this.mapResults.get("RETURN_STATUS");

				// Errors here go into ObjValue rather than Description; only the URL parse failure
				// below sets Description.
				if( resultStr == null || resultStr.equalsIgnoreCase(""))	{
					result.Result = false;
					result.ObjValue = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
				}
				else if(resultStr.equalsIgnoreCase("0"))	{
					String reString = this.mapResults.get("RETURN_SHAREURL");
					result.Result = true;
					result.ObjValue = reString;
					result.status = "0";
                } else if (resultStr.equalsIgnoreCase("1")) {
                    // Status "1" yields the local session-timeout text, while statuses "2" to "5"
                    // pass through RETURN_DESCR.
                    String resultInfo = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_SessionTimeout"));
                    result.Result = true;
                    result.ObjValue = resultInfo;
                    result.status = "1";
                } else if (resultStr.equalsIgnoreCase("2")) {
                    result.Result = true;
                    result.ObjValue = this.mapResults.get("RETURN_DESCR");
                    result.status = "2";
                } else if (resultStr.equalsIgnoreCase("3")) {
                    result.Result = true;
                    result.ObjValue = this.mapResults.get("RETURN_DESCR");
                    result.status = "3";
                } else if (resultStr.equalsIgnoreCase("4")) {
                    result.Result = true;
                    result.ObjValue = this.mapResults.get("RETURN_DESCR");
                    result.status = "4";
                } else if (resultStr.equalsIgnoreCase("5")) {
                    result.Result = true;
                    result.ObjValue = this.mapResults.get("RETURN_DESCR");
                    result.status = "5";
                } else{
					// Unlisted status codes leave status unset and Result false.
					result.Result = false;
					result.ObjValue = this.mapResults.get("RETURN_DESCR");
				}
			} else {
				result.Result = false;
				result.ObjValue = resultTemp.Description;
			}

        } catch (URISyntaxException e) {
            result.Result = false;
            result.Description = e.getMessage();
		} catch (Resources.NotFoundException e) {
			// A missing resource is only logged, and the result is returned as it stands.
			e.printStackTrace();
		}
		return result;
	}

}
