/*
 * Asks the server to verify this device. It builds a session URL for the API_VerifyDevice resource
 * with the device's unique ID as DeviceID, sends it, and maps the RETURN_STATUS the base class
 * holds in mapResults into a FuncResult. A failed send passes through its own Description; an
 * empty status and statuses 1, 2 and 3 each fail with their own message.
 */
package dhq.common.api;

import android.content.res.Resources;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class VerifyDeviceByUniqueId extends APIBase<Boolean> {
	private String SecureCode;

	public VerifyDeviceByUniqueId(String _secureCode)
	{
		SecureCode = _secureCode;
	}
	
	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> fResult = new FuncResult<Boolean>();
		String _urlStr = null;
		try {
			_urlStr = super
					.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().
									GetStringID("API_VerifyDevice")));
			// The ID is URL-encoded so characters such as & or = cannot break the query string.
			_urlStr += "&DeviceID=" + URLEncoder.encode( PackageUtil.getUniqueID_nopermissionstate(), "utf-8");

			URI uri = new URI(_urlStr);
			FuncResult<String> f2 = super.SendRequestToServer(uri, null, "", null, null);
			if (!f2.Result) {
				fResult.Result = f2.Result;
				fResult.Description = f2.Description;
				return fResult;
			}
			// mapResults is read only after the send succeeded; a missing or empty status counts
			// as a server error.
			String status = mapResults.get("RETURN_STATUS");
			if (status == null || status.equalsIgnoreCase("")) {
				fResult.Result = false;
				fResult.Description = LocalResource.getInstance().GetString("API_Descr_ErrorOnServer");
				return fResult;
			}
			if (status != null && status.equalsIgnoreCase("2")) {
				fResult.Result = false;
				fResult.Description = LocalResource.getInstance().GetString("verifyfailed");
				return fResult;
			} else if (status != null && status.equalsIgnoreCase("1")) {
				fResult.Result = false;
				fResult.Description = LocalResource.getInstance().GetString("verifysessionneed");
				return fResult;
			}
			else if (status != null && status.equalsIgnoreCase("3")) {
				fResult.Result = false;
				fResult.Description = mapResults.get("RETURN_STATUSDESCR");
				return fResult;
			}
			
			// Any other status, such as 0, succeeds: f2.Result is true at this point, and the
			// server's description is returned.
			fResult.Result = f2.Result;
			fResult.Description = mapResults.get("RETURN_STATUSDESCR");
		} catch (URISyntaxException e) {
			fResult.Result = false;
			fResult.Description = e.getMessage();
		} 
		catch (Resources.NotFoundException e) {
			 
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			 
			e.printStackTrace();
		}
		return fResult;
	}
}
