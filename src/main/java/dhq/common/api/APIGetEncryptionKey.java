/*
 * Fetches the account's key pair from the server and returns it as an EncInfo. The request uses
 * the session URL. A missing or empty status gives a localized server-error message, and any
 * status other than "0" returns RETURN_STATUSDESCR without an EncInfo.
 */
package dhq.common.api;

import dhq.common.data.Customers;
import dhq.common.data.EncInfo;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;

public class APIGetEncryptionKey extends APIBase<EncInfo> {

	@Override
	public FuncResult<EncInfo> StartRequest() {
		FuncResult<EncInfo> result=new FuncResult<EncInfo>();
		String url=this.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetEncryptionKey")));
		try {
			FuncResult<String> ret = this.SendRequestToServer(new URI(url), null, "", null,null);
			if(!ret.Result)
			{
				result.Result=ret.Result;
				result.Description=ret.Description;
				return result;
			}
			
			String returnStatus = mapResults.get("RETURN_STATUS");
			if(returnStatus==null || returnStatus.equalsIgnoreCase(""))
			{
				result.Result=false;
				result.Description=ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
				return result;
			}
			else
			{
				if(!returnStatus.equalsIgnoreCase("0"))
				{
					result.Result=false;
					result.Description=mapResults.get("RETURN_STATUSDESCR");
					return result;
				}
				else
				{
					// ObjValue is set only on this path; on every failure path it stays as
					// FuncResult created it.
					result.Result=true;
					Customers customer = ApplicationBase.getInstance().Customer;
					EncInfo enif=new EncInfo();
					// Both key strings are stored as received, without checking that the keys are
					// present.
					enif.PrivateKey=mapResults.get("RETURN_PRIVATEKEY");
					enif.PublicKey=mapResults.get("RETURN_PUUBLICKEY");
					result.ObjValue=enif;
				}
			}
				
		} catch (URISyntaxException e) {
			// A malformed URL reports the exception's own message.
			result.Result=false;
			result.Description=e.getMessage();
		}
		return result;
	}

}
