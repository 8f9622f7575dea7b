/*
 * Registers or removes this device for push messages on the server, sending its ID, name, token,
 * type, version and the requested action as query parameters. It first runs APIRedirect and reuses
 * that FuncResult as its own, so a redirect failure is returned unchanged. It then needs a
 * non-empty session ID from ApplicationBase before it builds the session URL and sends the
 * request. The RETURN_STATUS value read from mapResults after the request becomes the Boolean
 * result.
 */
package dhq.common.api;

import android.util.Log;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.xlog.XLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APIGCMRegisterOrRemoveDevice extends APIBase<Boolean> {
	
	String DeviceID;
	String DeviceName;
	String Token;
	String DeviceType;
	String Version;
	String Action;
	
	public APIGCMRegisterOrRemoveDevice(String DeviceID,String DeviceName,String Token ,String DeviceType,String Version,String Action){
		this.DeviceID=DeviceID;
		this.DeviceName=DeviceName;
		this.Token=Token;
		this.DeviceType=DeviceType;
		this.Version=Version;
		this.Action=Action;
	}

	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result=new FuncResult<Boolean>();
		try {

			FuncResult fResult = new APIRedirect().StartRequest();
			// the redirect result is carried on as this request's result
			result=fResult;
			if(!result.Result)
			{
				return result;
			}
			if(ApplicationBase.getInstance().sessionID==null||"".equals(ApplicationBase.getInstance().sessionID))
			{
				result.Result=false;
				result.Description="Session ID is null.";
				return result;
			}
			String URL = GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GcmDevice")));
			
			// Each value is UTF-8 encoded. A null argument makes URLEncoder throw, which ends in
			// the generic catch with the text "Unexpect error".
			URL += "&DeviceID=" + URLEncoder.encode(DeviceID, "utf-8")
					+ "&DeviceName=" + URLEncoder.encode(DeviceName, "utf-8")
					+ "&Token=" + URLEncoder.encode(Token, "utf-8")
					+ "&DeviceType=" + URLEncoder.encode(DeviceType, "utf-8")
					+ "&Version=" + URLEncoder.encode(Version, "utf-8")
					+ "&Action=" + URLEncoder.encode(Action, "utf-8");
			Log.d("1", URL);

			fResult = SendRequestToServer(new URI(URL), null, "", null, null);
			if(!fResult.Result)
			{
				XLog.logINFOToFile("Register/remove device from server","fRet.Result = false, " + fResult.Description);
				result.Result=fResult.Result;
				result.Description=fResult.Description;
				return result;
			}
			String Status = mapResults.get("RETURN_STATUS");
			XLog.logINFOToFile("Register/remove device from server", Status != null ? Status : "status ==null");
			// Status "0" gives true, and "1" or "2" give false. Any other value, or no status at
			// all, leaves Result as the redirect set it, which is true at this point.
			if (Status != null && Status.equalsIgnoreCase("0"))
				result.Result = true;
			else if (Status != null && Status.equalsIgnoreCase("1"))
				result.Result = false;
			else if (Status != null && Status.equalsIgnoreCase("2"))
				result.Result = false;
		} catch (URISyntaxException e) {
			// A malformed URL is reported with the localized connect-failure text, not the
			// exception message.
			result.Result=false;
			result.Description = ApplicationBase.getInstance().getResources()
					.getString(LocalResource.getInstance().GetStringID("API_Descr_FailedToConnect"));
			e.printStackTrace();
		}catch (Exception e) {
			result.Result=false;
			result.Description = "Unexpect error";
			e.printStackTrace();
		}
		return result;
	}


}
