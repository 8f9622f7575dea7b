/*
 * Sends an SMS-style verification code to the server together with this device's unique ID and
 * model name, asking it to remember the device. The query values are URL-encoded and appended to a
 * session URL for the API_VerifyCode resource, and the RETURN_STATUS that the base class parses
 * into mapResults is turned into a FuncResult. An empty status and statuses 2 and 3 fail with
 * local resource text, status 4 fails with the server's description, and any other status
 * succeeds.
 */
package dhq.common.api;

import android.content.res.Resources;
import android.os.Build;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class VerifySmsCodeByUniqueId extends APIBase<Boolean> {
	private String SecureCode;
	
	public VerifySmsCodeByUniqueId(String _secureCode) {
		SecureCode = _secureCode;
	}
	
	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> fResult = new FuncResult<Boolean>();
		String _urlStr = null;
		try {
			
			_urlStr = super.GetBaseUrlwithSession(ApplicationBase.getInstance()
					.getResources()
					.getString(LocalResource.getInstance().GetStringID("API_VerifyCode")));
			
			_urlStr += "&DeviceID=" + URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(), "utf-8");
			_urlStr += "&DeviceName=" + URLEncoder.encode(Build.MODEL, "utf-8");
			// A null SecureCode throws NullPointerException from encode, which leaves
			// StartRequest, because only three exception types are caught.
			_urlStr += "&SecureCode=" + URLEncoder.encode(SecureCode, "utf-8");
			// Remember is always sent as true, so the device is asked to be remembered on every
			// call.
			_urlStr += "&Remember=" + URLEncoder.encode("true", "utf-8");

			URI uri = new URI(_urlStr); 
			FuncResult<String> f2 = super.SendRequestToServer(uri, null, "", null, null);
			if (!f2.Result) {
				fResult.Result = f2.Result;
				fResult.Description = f2.Description;
				return fResult;
			}
			// Read only after a successful send; null or empty maps to the generic server-error
			// text.
			String status = mapResults.get("RETURN_STATUS");
			if (status == null || status.equalsIgnoreCase("")) {
				fResult.Result = false;
				fResult.Description = ApplicationBase
						.getInstance()
						.getResources()
						.getString(LocalResource.getInstance()
								.GetStringID("API_Descr_ErrorOnServer"));
				return fResult;
			}
			if (status != null && status.equalsIgnoreCase("2")) {
				fResult.Result = false;
				fResult.Description = ApplicationBase
						.getInstance()
						.getResources()
						.getString(LocalResource.getInstance()
								.GetStringID("login_need_deviceId"));
				return fResult;
			} else if (status != null && status.equalsIgnoreCase("3")) {
				fResult.Result = false;
				fResult.Description = ApplicationBase
						.getInstance()
						.getResources()
						.getString(LocalResource.getInstance()
								.GetStringID("verifysessionneed"));
				return fResult;
			} else if (status != null && status.equalsIgnoreCase("4")) {
				fResult.Result = false;
				fResult.Description = mapResults
						.get("RETURN_STATUSDESCR");
				return fResult;
			}

			// For example, status 0 reaches this line and returns true with the server's
			// description.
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
