/*
 * Changes the account or secure password on the server and reports the outcome as a Boolean.
 * StartRequest builds the URL with a session ID, or an encoded device ID when no session exists,
 * plus a type code. It posts the encoded old and new passwords, then reads the status from the
 * inherited mapResults.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.PassWordType;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;

import java.net.URI;
import java.net.URLEncoder;

public class APISetUPPWD extends APIBase<Boolean>{
	PassWordType mPWDType;
	String mPassword_old;
	String mPassword_new;
	public APISetUPPWD(PassWordType pwdType,String oldPWD,String newPWD){
		this.mPWDType=pwdType;
		this.mPassword_old=oldPWD;
		this.mPassword_new=newPWD;
	}

	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result=new FuncResult<Boolean>();
		
		try
		{
			String url=super.GetBaseUrlwithNoSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_updatePWD").intValue()));
			String sessionID=ApplicationBase.getInstance().sessionID;
			// indexOf greater than zero means a query string already exists, so sesID is joined
			// with '&' rather than '?'.
			if(url.indexOf("?")>0)
				url=url + "&sesID=";
			else
				url=url +"?sesID=";
			if(sessionID!=null&&!"".equalsIgnoreCase(sessionID)){
				url= url+ApplicationBase.getInstance().sessionID;
			}
			else
			{
				url= url+URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(), "utf-8");
			}
			if(this.mPWDType==PassWordType.AccountPwd){
				url+="&type=1";
			}	
			if(this.mPWDType==PassWordType.SecurePwd){
				url+="&type=2";
			}		
			String postData="OldPassword="+URLEncoder.encode(this.mPassword_old, "utf-8")+"&NewPassword="+URLEncoder.encode(this.mPassword_new, "utf-8");
			
			url += "&bugfix=true";
			
			FuncResult<String> resultStr=SendRequestToServer(new URI(url),null,postData,null,null);
			
			String RETURN_STATUS=this.mapResults.get("RETURN_STATUS");
			String RETURN_DESCR=this.mapResults.get("RETURN_STATUSDESCR");
			// Only a status of exactly "0" counts as success; a null or any other status gives
			// false.
			boolean setpwdSuccess=(RETURN_STATUS==null||!RETURN_STATUS.equals("0"))?false:true;
			// On a failed request the server's status and description are still passed back.
			if(!resultStr.Result){
				result.Result=false;
				result.status=RETURN_STATUS;
				result.Description=RETURN_DESCR;
				result.ObjValue=false;
				return result;
			}
			result.Description=RETURN_DESCR;
			result.ObjValue=setpwdSuccess;	
			result.status=RETURN_STATUS;	
			// Result true means the request completed, while ObjValue says whether the password
			// actually changed.
			result.Result=true;
			
		}
		catch(Exception exp)
		{
			// Any exception, such as a bad URI, ends here with an empty status.
			result.Result=false;
			result.ObjValue=false;	
			result.status="";
			result.Description="Operation failed!";
		}	
		
		return result;
	}
}
