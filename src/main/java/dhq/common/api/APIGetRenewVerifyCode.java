/*
 * Asks the server, within the current session, for a renewed verify code. It reports only whether
 * the transport call succeeded; no reply fields are read, so RETURN_STATUS has no effect on the
 * result.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;

public class APIGetRenewVerifyCode extends APIBase<Boolean> {

	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result = new FuncResult<Boolean>();

		String url = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetVerifyCode")));
		
		FuncResult<String> strResult;
		try {
			strResult = SendRequestToServer(new URI(url), null, "", null, null);
			if (strResult.Result)
				result.Result = true;			
			else
				result.Result = false;
			
		} catch (URISyntaxException e) {
			// A malformed URL gives false, with the parser's message as the description.
			result.Result = false;
			result.Description = e.getMessage();
		}

		return result;
	}
	
}
