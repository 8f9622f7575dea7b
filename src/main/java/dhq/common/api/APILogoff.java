/*
 * Ends the current session on the server by calling the logon endpoint with logoff=true. Only a
 * RETURN_STATUS of "0" clears local state, replacing the customer with a new empty Customers and
 * blanking the session ID. Any other reply leaves the session in place and fails with a generic
 * message.
 */
package dhq.common.api;

import android.content.res.Resources;

import dhq.common.data.Customers;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;

public class APILogoff extends APIBase<Boolean> {

	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result = new FuncResult<Boolean>();
		try {
			Resources resources = ApplicationBase.getInstance().getResources();
			int apiID = LocalResource.getInstance().GetStringID("API_Logon");
			String url = super.GetBaseUrlwithSession(resources.getString(apiID));
			url += "&logoff=true";
			FuncResult<String> strResult = SendRequestToServer(new URI(url), null, "", null, null);

			if (strResult.Result) {

				String returnStatus = mapResults.get("RETURN_STATUS");

				if (returnStatus != null && returnStatus.equalsIgnoreCase("0")) {
					ApplicationBase.getInstance().Customer = new Customers();
					ApplicationBase.getInstance().sessionID = "";
					result.Result = true;
				} else {
					result.Result = false;
					result.Description = "Unknown error";
				}
			} else {
				// A transport failure is copied through unchanged.
				result.Result = strResult.Result;
				result.Description = strResult.Description;
			}

		} catch (URISyntaxException e) {
			// Exception paths set only Description, so Result keeps the value a new FuncResult
			// starts with.
			result.Description = ApplicationBase.getInstance().getResources()
					.getString(LocalResource.getInstance().GetStringID("API_Descr_FailedToConnect"));
			e.printStackTrace();
		} catch (Exception e) {
			result.Description = "Unexpect error";
			e.printStackTrace();
		}

		return result;
	}
}
