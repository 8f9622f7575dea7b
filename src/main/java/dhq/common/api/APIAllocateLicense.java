/*
 * Asks the server to assign a camera license key to a named camera. RETURN_STATUS "0" means
 * success. Any other status fails with RETURN_DESCR, or with "Unknown error" when that is empty.
 * URI and other exceptions only set a description.
 */
package dhq.common.api;

import android.text.TextUtils;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APIAllocateLicense extends APIBase<Boolean>
{
	String mCameraLicenseKey;
	String mCameraName;
	public APIAllocateLicense(String _CameraLicenseKey,String _CameraName)
	{
		mCameraLicenseKey = _CameraLicenseKey;
		mCameraName = _CameraName;
	}
	
	public FuncResult<Boolean> StartRequest()
	{
		FuncResult<Boolean> result = new FuncResult<Boolean>();
		try 
		{
			String baseUrl = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_AllocateLicense")));
			baseUrl += "&CameraLicenseKey=" + mCameraLicenseKey;
			// The name is URL-encoded as UTF-8, so "Front Door" becomes "Front+Door". The key is
			// appended as is.
			baseUrl += "&CameraName=" + URLEncoder.encode(mCameraName,"utf-8");
			FuncResult<String> resultstring = SendRequestToServer(new URI(baseUrl), null,"", null, null);
			if(!resultstring.Result)
			{
				result.Result = false;
				result.Description = resultstring.Description;
				return result;
			}
			
			String status = mapResults.get("RETURN_STATUS");
			if(status != null && status.equalsIgnoreCase("0"))
			{
				result.Result = true;
				// On success the transport description is kept rather than RETURN_DESCR.
				result.Description = resultstring.Description;
			}
			else
			{
				result.Result = false;
				if(!TextUtils.isEmpty(mapResults.get("RETURN_DESCR")))
					result.Description = mapResults.get("RETURN_DESCR");
				else
					result.Description = "Unknown error";
			}
		} catch (URISyntaxException e) {
			result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_FailedToConnect"));
			e.printStackTrace();
		} catch (Exception e) {
			result.Description = "Unexpect error";
			e.printStackTrace();
		}
		
		return result;
	}
}
