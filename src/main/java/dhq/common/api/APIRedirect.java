/*
 * Asks the server which web-application host to use and stores it as the application host, so
 * later requests go there. APISSOSignIn runs this before signing in.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;

public class APIRedirect extends APIBase<Boolean> {
	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result = new FuncResult<Boolean>();
		try
		{
			String url=super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Redirect").intValue()));
			FuncResult<String> fr =  SendRequestToServer(new URI(url), null,"",null,null);
			if (!fr.Result)
			{
				result.Result=fr.Result;
				result.Description=fr.Description;
				
				// A 'not found' transport error is replaced with a login-failure message for
				// display.
				if(result.Description!=null&&result.Description.toLowerCase().contains("not found")){
					result.Description="Login failed. Failed to connect to Server.";
				}

				return result;
			}
			
			String url_host=this.mapResults.get("RETURN_WEBAPPURL");
			
			if(url_host.equals(""))return result;
			
			url_host=url_host.substring(url_host.indexOf("//")+2);
			ApplicationBase.getInstance().SetHost(url_host);

			result.Result=true;
			
			return result;
		}catch(Exception exp)
		{
		}
		return result;
	}
}
