/*
 * Renews the account with a verification code and turns the server's RETURN_STATUS into a
 * FuncResult. A redirect request runs first, and if it fails its result is returned unchanged. The
 * request URL is the session base URL plus VerifyCode and a timestamp. SendRequestToServer fills
 * the inherited mapResults, which are read afterwards. Status 0 succeeds, 1 to 3 give specific
 * failures and any other value gives a generic message.
 */
package dhq.common.api;

import android.content.Context;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;

public class APIAccountRenew extends APIBase<Boolean>
{
	Context mContext = null;
	String mtoken;
	
	
	public APIAccountRenew(String _token)
	{
		mtoken = _token;
	}
	
	public FuncResult<Boolean> StartRequest()
	{
		FuncResult<Boolean> result = new FuncResult<Boolean>();
		try 
		{
			APIRedirect ar = new APIRedirect();
			// On success the redirect's result object is the one that gets filled and returned.
			result = ar.StartRequest();
			if(result.Result == false)
				return result;
			
			String baseUrl = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_AccountRenew")));
			baseUrl += "&VerifyCode=" + mtoken;
			// The current time makes each request URL distinct.
			baseUrl += "&t=" + System.currentTimeMillis();
			FuncResult<String> resultstring = SendRequestToServer(new URI(baseUrl), null,"", null, null);
			if(!resultstring.Result)
			{
				result.Result = resultstring.Result;
				result.Description = resultstring.Description;
				// A transport failure with no description gets a default retry message.
				if(result.Description == null)
					result.Description = "Renew failed, please retry or check your network.";
				return result;
			}

			String status = mapResults.get("RETURN_STATUS");
			if(status != null && status.equalsIgnoreCase("0"))
			{
				result.Result = true;
				result.status = status;
				result.Description = mapResults.get("RETURN_DESCR");
			}
			else if(status != null && status.equalsIgnoreCase("1"))
			{
				result.Result = false;
				result.status = status;
				result.Description = mapResults.get("RETURN_DESCR");
				if(result.Description == null)
					result.Description = "You are not logon.";
			}
			else if(status != null && status.equalsIgnoreCase("2"))
			{
				result.Result = false;
				result.status = status;
				// Status 2 always uses this fixed text instead of RETURN_DESCR.
				result.Description = "Verification code is chaged, you shoud tap to refresh it.";
				if(result.Description == null)
					result.Description = "Verification code is required.";
			}
			else if(status != null && status.equalsIgnoreCase("3"))
			{
				result.Result = false;
				result.status = status;
				result.Description = mapResults.get("RETURN_DESCR");
				if(result.Description == null)
					result.Description = "Verification code does not match.";
			}
			else
			{
				result.status = status;
				result.Result = false;
				// The generic message is looked up as a string resource by name.
				result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("Something wrong occurred."));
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
