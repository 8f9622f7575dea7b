/*
 * Signs a user in through a third-party identity provider. It first runs APIRedirect to fix the
 * server host. It then sends the provider name, provider token, a client-specific referral ID and
 * the confirm flag to the login endpoint without a session. On status '0' it installs the returned
 * session ID and a new Customers object on ApplicationBase, and saves the returned username and
 * password to settings and client-specific shared preferences. Statuses 1, 2, 3 and any others
 * become failures with a status and description.
 */
package dhq.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import dhq.common.data.Customers;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APISSOSignIn extends APIBase<Boolean>
{
	/**
	 * The constant's lowercase name is sent as the source parameter, so Google becomes 'google'.
	 */
	public enum SupplyType
	{
		Google,
		Twitter,
		Facebook,
		Others,
		Apple;
	}
	
	public enum TogoSign
	{
		ToSignIn,
		ToSignUp;
	}
	
	/**
	 * Selects the referral ID and which preferences store the returned credentials.
	 */
	public enum ClientName
	{
		msc,
		viewer,
		fm;		
	}
	
	SupplyType mProvider=SupplyType.Google; 
	String mToken;
	ClientName clientName;
	String confirmStr;
	
	public APISSOSignIn(SupplyType provider,
			String token, ClientName clientName, boolean confirm )
	{
		this.mProvider=provider;
		this.mToken=token;
		this.clientName = clientName;
		confirmStr=confirm? "true":"false";		
	}
	
	@Override
	public FuncResult<Boolean> StartRequest()
	{
		FuncResult<Boolean> result = new FuncResult<Boolean> ();
		
		try
		{
			result=new APIRedirect().StartRequest();
			// Without a resolved host the login request is not attempted, and the redirect's
			// result is returned as is.
			if(!result.Result)return result;
			
			String url=super.GetBaseUrlwithNoSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_logViaThirdApp").intValue()));
			// The referral ID defaults to the msc value, so a null clientName still sends one.
			String referralId = "33857343";
			if(clientName==ClientName.msc)
				referralId = "33857343";
			
			if(clientName == ClientName.viewer)
			{
				referralId = "33857462";
			}
			
			if(clientName == ClientName.fm)
				referralId = "26661770";
			
			
			String clientIDstr = "";
			// Only the fm client signing in with Apple adds a clientID parameter.
			if(clientName==ClientName.fm&&mProvider==SupplyType.Apple)
			{
				clientIDstr = "&clientID=YOUR_APPLE_CLIENT_ID";
			}
			
			
			url+="&source="+URLEncoder.encode(this.mProvider.name().toLowerCase(), "utf-8")+"&credential="+URLEncoder.encode(this.mToken, "utf-8")
					+"&referralID="+referralId+"&confirm="+confirmStr;
			url += clientIDstr;
			
			//send path to server
			FuncResult<String> fr=SendRequestToServer(new URI(url),null,"",null,null);
			if (!fr.Result)
			{
				result.Result=fr.Result;
				result.Description=fr.Description;
				
				// A null transport description gets a fallback message naming the provider.
				if(result.Description==null)
				{
					result.Description="Login failed, please check network or your " +mProvider.name()+" account.";
				}
				
				return result;
			}
			
			//get resutl 
			String return_status=this.mapResults.get("RETURN_STATUS");
			
			if(return_status!=null&&return_status.equalsIgnoreCase("0"))
			{
				//get session id etc
				String resultID=this.mapResults.get("RETURN_SESSIONID");
				long customerID = StringUtil.StrToLong( this.mapResults.get("RETURN_CUSTOMERID"));
				ApplicationBase.getInstance().sessionID=resultID;
				ApplicationBase.getInstance().Customer=new Customers();
				
				// The customer ID is also saved to settings that are not tied to a user.
				SystemSettings.SetValueByKeyWithNoUserID("CustomIDNotZeroWithNewest", ""+customerID);
				ApplicationBase.getInstance().Customer.CustomerID=customerID;
				ApplicationBase.getInstance().Customer.Username=this.mapResults.get("RETURN_USER");
				ApplicationBase.getInstance().Customer.Password=this.mapResults.get("RETURN_PWD");
				ApplicationBase.lastLogonTime=System.currentTimeMillis();
				
				SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER_PWD", "true");
				
				if (clientName == ClientName.msc)
				{
					SystemSettings.SetValueByKey("KEEP_USER",ApplicationBase.getInstance().Customer.Username);
					// The msc client keeps the username and password joined by '|' under
					// KEEP_USER_PWD, and mirrors them into the webcamsettings preferences.
					SystemSettings.SetValueByKey("KEEP_USER_PWD",ApplicationBase.getInstance().Customer.Username+"|"+ApplicationBase.getInstance().Customer.Password);
					SystemSettings.SetValueByKey("KEEP_INFO","1");
					SharedPreferences sharedPre= ApplicationBase.getInstance().getSharedPreferences("webcamsettings", Context.MODE_PRIVATE);
					SharedPreferences.Editor editPre= sharedPre.edit();
					editPre.putString("ftp_login", ApplicationBase.getInstance().Customer.Username);
					editPre.putString("ftp_password", ApplicationBase.getInstance().Customer.Password);					
					// commit writes synchronously, so the credentials are stored before the result
					// returns.
					editPre.commit();  
				}
				
				if(clientName == ClientName.viewer)
				{
					SharedPreferences sharedPre= ApplicationBase.getInstance().getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
					SharedPreferences.Editor editPre= sharedPre.edit();
					editPre.putString("isChecked", "yes");
					editPre.putString("USERNAME", ApplicationBase.getInstance().Customer.Username);
					editPre.putString("PASSWORD", ApplicationBase.getInstance().Customer.Password);					
					// The viewer client also records the logon time in its own preferences.
					editPre.putLong("lastlogontime", System.currentTimeMillis());
					editPre.commit();  
				}			

				result.status=return_status;
				result.Result=true;
			}
			else if(return_status != null && (return_status.equalsIgnoreCase("1")||return_status.equalsIgnoreCase("2")))
			{			
				result.Result=false;
				result.status=return_status;
				result.Description=this.mapResults.get("RETURN_STATUSDESCR");
				
				if(result.Description==null)
				{
					result.Description="Login failed, please check network or your " +mProvider.name()+" account.";
				}
			}
			else if(return_status != null && return_status.equalsIgnoreCase("3"))
			{
				// Status 3 is a failure with no fallback text, so Description may be null.
				result.status=return_status;
				result.Result=false;
				result.Description=this.mapResults.get("RETURN_STATUSDESCR");
			}
			else
			{				
				// A null status also lands here, giving a null status with the generic message.
				result.status=return_status;
				result.Result=false;
				result.Description="Something wrong occurred.";
			}
		}catch (URISyntaxException e) 
		{
			result.Result=false;
			result.Description=ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_FailedToConnect").intValue());
			e.printStackTrace();
		}catch (Exception e) 
		{
			// Any other exception, including one from APIRedirect or URL encoding, is reported as
			// 'Unexpected error!'.
			result.Result=false;
			result.Description="Unexpected error!";
			e.printStackTrace();
		}
		
		return result;		
	}
}
