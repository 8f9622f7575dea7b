/*
 * Requests the account's private key data from the API_GetPrivateKey endpoint with an empty body.
 * When the status is 0, the whole parsed response map is returned as ObjValue, so callers read the
 * individual fields from its entries.
 */
package dhq.common.api;

import dhq.common.data.Customers;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class APIGetGetPrivateKey extends APIBase<Map<String, String>> {

	@Override
	public FuncResult<Map<String, String>> StartRequest() {
		FuncResult<Map<String, String>> result = new FuncResult<Map<String, String>>();
		java.net.URI url;
		String urlString;
		urlString = super
				.GetBaseUrlwithSession(ApplicationBase
						.getInstance()
						.getResources()
						.getString(
								LocalResource.getInstance().GetStringID(
										"API_GetPrivateKey")));

		try {
			url = new URI(urlString);

			FuncResult<String> r = this.SendRequestToServer(url, null, "", null,null);
			if (r.Result == false) {
				result.Result = r.Result;

				result.Description = r.Description;
			} else {
				String status = this.mapResults.get("RETURN_STATUS");
				// An absent or empty status counts as a server error, and a non-zero status
				// carries the server's RETURN_STATUSDESCR text.
				if (status == null || status.equalsIgnoreCase("")) {
					result.Result = false;
					result.Description = ApplicationBase
							.getInstance()
							.getResources()
							.getString(
									LocalResource.getInstance().GetStringID(
											"API_Descr_ErrorOnServer"));
				} else if (!status.equalsIgnoreCase("0")) {
					result.Result = false;
					result.Description = this.mapResults
							.get("RETURN_STATUSDESCR");
				} else {
					result.Result = true;

					Customers loginCustomer = ApplicationBase.getInstance().Customer;


					// The map handed out is the mapResults field itself; no copy is made here.
					result.ObjValue = this.mapResults;
				}
			}
		} catch (URISyntaxException e) {

			result.Result = false;
			result.Description = e.getMessage();

		}
		return result;
	}

}
