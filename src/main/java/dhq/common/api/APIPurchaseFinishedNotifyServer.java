/*
 * Tells the server that an in-app purchase has completed, sending package name, product ID and
 * purchase token as query parameters on the session URL. A failed request passes its Result and
 * Description through. Otherwise RETURN_STATUS decides, with '0' meaning success and any other
 * value reported as failure. In both cases the status and the server's RETURN_STATUSDESCR are
 * copied into the result.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;

public class APIPurchaseFinishedNotifyServer extends APIBase<Boolean> {
	private String mPackageName;
	private String mProductID;
	private String mToken;
	public  APIPurchaseFinishedNotifyServer(String packageName, String productID, String token)
	{
		this.mPackageName=packageName;
		this.mProductID=productID;
		this.mToken=token;
	}
	
	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result = new FuncResult<Boolean>();		
		String url=super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_PurchaseFinishedNotifyServer").intValue()));
		// The three values are appended without URL encoding, so they must already be query-safe.
		url=url+"&packageName="+this.mPackageName+"&productID="+this.mProductID+"&token="+this.mToken;
		
		try {
			FuncResult<String> fr=this.SendRequestToServer(new URI(url), null,"",null,null);
			if (!fr.Result) {
				result.Result=fr.Result;
				result.Description=fr.Description;
				return result;
			}
			
			String return_status=this.mapResults.get("RETURN_STATUS");
			
			if(return_status==null||return_status.equalsIgnoreCase("")){
				result.Result=false;
				result.Description=ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer").intValue());
				return result;
			}
			
			if(return_status.equalsIgnoreCase("0"))
			{
				result.Result=true;
				result.status="0";
				result.Description=this.mapResults.get("RETURN_STATUSDESCR");	
			}
			else
			{
				result.Result=false;
				result.status=return_status;
				result.Description=this.mapResults.get("RETURN_STATUSDESCR");
			}
			
		} catch (URISyntaxException e) {			
			// A malformed URL is reported through the exception message instead of being thrown.
			result.Result=false;
			result.Description=e.getMessage();
		}	
	
		return result;
	}

}
