/*
 * Creates a new account. It posts the username, password, email, the device time-zone name and any
 * extra pre-encoded parameters as the request body to the signup endpoint. The session ID is
 * FMSettings.signUp_session rather than a logged-in session. On RETURN_STATUS '0', Result is true
 * and ObjValue tells whether the account is usable without confirmation: it is true only when
 * RETURN_NEEDCONFIRM is 'false'.
 */
package dhq.common.api;

import dhq.common.data.FMSettings;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APISignup extends APIBase<Boolean> {
	String mUsername;
	String mPassword;
	String mEmailAddress;
	String maddiPost;

	public APISignup(String mUsername, String mPassword, String mEmailAddress, String addipost){
		this.mUsername = mUsername;
		this.mPassword = mPassword;
		this.mEmailAddress = mEmailAddress;
		this.maddiPost=addipost;
	}
	
	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result = new FuncResult<Boolean>();
		String url=GetHttp()+ApplicationBase.getInstance().GetHost()+ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Signup").intValue());
		url += "&sesID=" +FMSettings.signUp_session;
		try {
			URI uri=new URI(url);
			
			String timezone= Utils.getTimezoneName();
					
			String msg="";
			try
			{
				msg="username="+URLEncoder.encode(this.mUsername, "utf-8")+"&password="+URLEncoder.encode(this.mPassword, "utf-8")
						+"&email="+URLEncoder.encode(this.mEmailAddress, "utf-8")+"&timezone="+URLEncoder.encode(timezone, "utf-8")
						;
				// maddiPost must be non-null and already in key=value form, because it is appended
				// without encoding.
				if(!maddiPost.equals("")){
					msg+="&"+maddiPost;
				}
				
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			FuncResult<String> resultStr=SendRequestToServer(uri,null,msg,null,null);
			if(!resultStr.Result)
			{
				result.Result=resultStr.Result;
				result.Description=resultStr.Description;
				// Unlike the other failure paths, this one also passes the transport status code
				// through.
				result.status = resultStr.status;
				return result;
			}
			
			String RETURN_STATUS= this.mapResults.get("RETURN_STATUS");	
			String RETURN_STATUSDESCR= this.mapResults.get("RETURN_STATUSDESCR");	
			String needConfirm= this.mapResults.get("RETURN_NEEDCONFIRM");	
			
			if(RETURN_STATUS==null||RETURN_STATUS.equalsIgnoreCase(""))
			{
				result.Result=false;
				result.Description=ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer").intValue());
				return result;
			}
			
			if(!RETURN_STATUS.equalsIgnoreCase("0"))
			{
				result.Result=false;					
				result.Description=RETURN_STATUSDESCR;					
				return result;
			}
			
			// Any value other than 'false', compared case-insensitively, counts as needing
			// confirmation. A missing field throws and is reported by the generic catch below.
			if(!needConfirm.equalsIgnoreCase("false")){
				result.Result=true;	
				result.ObjValue=false;
			}
			else
			{
				result.Result=true;
				result.ObjValue=true;		
			}			
			

		} catch (URISyntaxException e) {
			e.printStackTrace();
			result.Result=false;
			result.Description=e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			result.Result=false;
			// The generic catch prefixes the message so it reads as a connection error.
			result.Description="Connect to remote server error: "+e.getMessage();
		}
		return result;
	}

}
