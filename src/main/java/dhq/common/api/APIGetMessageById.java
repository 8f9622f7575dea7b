/*
 * Sends a read-message request for one message id and reports the outcome as a Boolean FuncResult.
 * The URL is the session base URL for the "API_ReadMessage" resource plus the id. After the send,
 * the status is read from mapResults. A zero status also lowers the "msgnumbyfcm" counter in
 * SystemSettings by one, never below zero.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;

public class APIGetMessageById extends APIBase<Boolean> {

	
	private String mId;
	
	public APIGetMessageById(String id){
		mId = id;
	}
	
	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> fResult = new FuncResult<Boolean>();
		
		String baseUrl = super.GetBaseUrlwithSession(ApplicationBase.getInstance()
				.getResources()
				.getString(
						LocalResource.getInstance().GetStringID(
								"API_ReadMessage")));

		// The id is appended as given, so characters that are invalid in a URI make the URI
		// constructor throw, which is handled in the catch below.
		String finalRequestStr = baseUrl+"&messageID="+mId;
		try {
			URI requestUri = new URI(finalRequestStr);
			FuncResult<String> strResult = this.SendRequestToServer(requestUri, null, "", null, null);
			if (!strResult.Result) {
				fResult.Result = strResult.Result;
				fResult.Description = strResult.Description;
				return fResult;
			} 
			
			// get result of marking the message as read
			String returnValue = mapResults.get("RETURN_STATUS");

			// A missing or empty status gets the local server-error text, while any non-"0" status
			// passes on the server's own description.
			if (returnValue == null || returnValue.equalsIgnoreCase("")) {
				fResult.Result = false;
				fResult.Description = ApplicationBase.getInstance()
						.getResources()
						.getString(
								LocalResource.getInstance().GetStringID(
										"API_Descr_ErrorOnServer"));
			} else if (!returnValue.equalsIgnoreCase("0")) {
				fResult.Result = false;
				fResult.Description = mapResults.get("RETURN_STATUSDESCR");
			} else {
				fResult.Result = true;
				String tempStr = SystemSettings.GetValueByKey("msgnumbyfcm");
				int msgnumbyfcm = 0;
				// A missing or empty counter, or the literal text "null", counts as 0. For
				// example, a stored "3" is saved back as "2", and a stored "0" drops to -1 and is
				// clamped back to "0".
				if (tempStr==null || tempStr.equalsIgnoreCase("") || tempStr.equalsIgnoreCase("null")) {
					msgnumbyfcm = 0;
				} else {
					msgnumbyfcm = Integer.parseInt(tempStr);
				}
				msgnumbyfcm--;
				if(msgnumbyfcm<0)
				{
					msgnumbyfcm = 0;
				}
				SystemSettings.SetValueByKey("msgnumbyfcm", msgnumbyfcm+"");			
			}
		} catch (URISyntaxException e) {
			fResult.Result = false;
			fResult.Description = e.getMessage();
		}

		return fResult;
	}

}
