/*
 * Fetches the details of one camera, named by its path, and fills the shared
 * pickedDeviceProperties object used elsewhere through ApplicationBase. StartRequest sends a
 * session URL carrying the encoded path, then applies the same status rule as the other camera
 * calls: an empty status is a server error, a nonzero one passes on the server's description. On
 * success it first blanks the live-view fields and then fills the description, the device name
 * taken from the path, and the last upload time converted to local time. It also sets fixed FTP
 * settings and puts placeholder text where values are missing. The live-view URLs and the status
 * flags are written last.
 */
package dhq.common.api;

import android.content.res.Resources;

import dhq.common.data.DeviceProperties;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.Base64;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;
import dhq.common.util.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APICameraGetCameraDeviceInfo extends APIBase<Boolean>
{
	/**
	 * Path whose first character is skipped when the device name is derived from it.
	 */
	String cameraPath;
	
	public APICameraGetCameraDeviceInfo(String CameraPath)
	{
		this.cameraPath = CameraPath;
	}

	@Override
	public FuncResult<Boolean> StartRequest() 
	{
		FuncResult<Boolean> result = new FuncResult<Boolean>();

		try
		{
	        String cmdString = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetDeviceInfo")));
	        cmdString += "&Camerapath=" + URLEncoder.encode(this.cameraPath, "utf-8");
	        URI accountLoginUri = new URI(cmdString);
	        
	        FuncResult<String> accountPagerResult = SendRequestToServer(accountLoginUri, null, "", null, null);
	        if (!accountPagerResult.Result)
	        {
	        	result.Result = accountPagerResult.Result;
				result.Description = accountPagerResult.Description; 
				return result;
	        }
	        
	        String returnStatus = mapResults.get("RETURN_STATUS");
	        
	        if (returnStatus == null || returnStatus.equalsIgnoreCase(""))
			{
				result.Result = false;
				result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
				return result;
			}
	        else if (!returnStatus.equalsIgnoreCase("0"))
	        {
	        	result.Result = false;
				result.Description = mapResults.get("RETURN_STATUSDESCR");
				return result;
	        }
	        else
	        {
	        	result.Result = true;
	        	DeviceProperties deviceProperties = ApplicationBase.getInstance().pickedDeviceProperties; 
	        	// The live-view fields are blanked at the start of the success branch and set
	        	// again from the response at its end.
	        	deviceProperties.setLiveurl1("");
	        	deviceProperties.setLiveurl2("");
	        	deviceProperties.setLiveurl3("");
	        	deviceProperties.setLiveurl4("");
	        	deviceProperties.setLiveurlOuter("");
	        	deviceProperties.setLiveMACAdress("");
	        	deviceProperties.devicePath = this.cameraPath;
	        	// The description comes Base64-encoded, and a null or blank result is shown as "No
	        	// description".
	        	deviceProperties.description = Base64.getFromBASE64(mapResults.get("RETURN_CAMERADESCR"));
	        	if (deviceProperties.description == null || deviceProperties.description.trim().equalsIgnoreCase(""))
	        	{
	        		deviceProperties.description = "No description";
	        	}
	        	
	        	// device name is the first path segment after the leading backslash
	        	if (cameraPath.indexOf("\\", 2) == -1)
	        	{
	        		deviceProperties.deviceName = cameraPath.substring(1, cameraPath.length());
	        	}
	        	else
	        	{
	        	    deviceProperties.deviceName = cameraPath.substring(1, cameraPath.indexOf("\\", 2));
	        	}
	        	deviceProperties.ipAddress = mapResults.get("RETURN_LIVEHOST");
	        	deviceProperties.resolution = mapResults.get("RETURN_RESOLUTION");
	        	deviceProperties.retention = mapResults.get("RETURN_RETENSION");
	        	deviceProperties.lastUploadTimeString = mapResults.get("RETURN_LASTUPLOADTIME");
	        	// Only a time containing a dot is changed: the part from the last dot on is cut
	        	// off, and the rest is parsed, shifted from UTC to local time and formatted again.
	        	// Values without a dot are kept as the server sent them.
	        	if (deviceProperties.lastUploadTimeString != null && !"".equalsIgnoreCase(deviceProperties.lastUploadTimeString)  && deviceProperties.lastUploadTimeString.contains("."))
	        	{
	        		deviceProperties.lastUploadTimeString = deviceProperties.lastUploadTimeString.substring(0, deviceProperties.lastUploadTimeString.lastIndexOf("."));
		        	deviceProperties.lastUploadTimeString= StringUtil.DateToStr(StringUtil.UTCToLocalDate(StringUtil.StrToDate(deviceProperties.lastUploadTimeString)));
	        	}
	        	
	        	deviceProperties.frameRate = mapResults.get("RETURN_FRAMERATE");
	        	// The FTP host, passive mode and port 21 are fixed, while the FTP user and
	        	// password come from the response.
	        	deviceProperties.ftpAddresString = "ftp.northpeak.example";
	        	deviceProperties.ftpModel = "Passive";
	        	deviceProperties.ftpPassWordString = mapResults.get("RETURN_CAMERAPWS");
	        	deviceProperties.ftpPort = "21";
	        	deviceProperties.ftpUser = mapResults.get("RETURN_CAMERAUSER");
	        	
	        	if (deviceProperties.ipAddress == null || deviceProperties.ipAddress.equalsIgnoreCase(""))
	        	{
	        		deviceProperties.ipAddress = "N/A";
	        	}
	        	// A password starting with this prefix is replaced by hint text instead of being
	        	// shown as received.
	        	if (deviceProperties.ftpPassWordString != null && deviceProperties.ftpPassWordString.startsWith("Northpeak"))
	        	{
	        		deviceProperties.ftpPassWordString = "Northpeak logon password.";
	        	}
	        	if(deviceProperties.lastUploadTimeString == null || deviceProperties.lastUploadTimeString.equalsIgnoreCase(""))
	        	{
	        		deviceProperties.lastUploadTimeString = "N/A";
	        	}
	        	
	        	// The outer live URL repeats RETURN_LIVEHOST, read before it may have been
	        	// replaced by "N/A" on ipAddress.
	        	deviceProperties.setLiveurl1(mapResults.get("RETURN_LIVEWIEWURL1"));
	        	deviceProperties.setLiveurl2(mapResults.get("RETURN_LIVEWIEWURL2"));
	        	deviceProperties.setLiveurl3(mapResults.get("RETURN_LIVEWIEWURL3"));
	        	deviceProperties.setLiveurl4(mapResults.get("RETURN_LIVEWIEWURL4"));
	        	deviceProperties.setLiveurlOuter(mapResults.get("RETURN_LIVEHOST"));
	        	deviceProperties.setLiveMACAdress(mapResults.get("RETURN_HarewareID"));
	        	// Missing status keys default to "0". The WebRTC and history-playback flags are
	        	// true only when the value is exactly "1".
	        	deviceProperties.camStatus = mapResults.get("RETURN_CAMREALSTATUS") == null ? "0" : mapResults.get("RETURN_CAMREALSTATUS");
				deviceProperties.supportWebRTC = (mapResults.get("RETURN_CAMLIVEVIEWING") == null ? "0" : mapResults.get("RETURN_CAMLIVEVIEWING")).equals("1");
				deviceProperties.supportHistoryLive = (mapResults.get("RETURN_ISLOCALFILEPLAYBACKSUPPORTED") == null ? "0" : mapResults.get("RETURN_ISLOCALFILEPLAYBACKSUPPORTED")).equals("1");
				String resString = mapResults.get("RETURN_CAMREALSTATUSSHORTDESCR");
				deviceProperties.shortStatusDes = resString == null ? "" : resString;
				resString = mapResults.get("RETURN_CAMREALSTATUSDESCR");
				deviceProperties.statusDes = resString == null ? "" : resString;
	        	// An empty short status description is shown as "Test".
	        	if (TextUtils.isEmpty(deviceProperties.shortStatusDes)){
	        		deviceProperties.shortStatusDes = "Test";
	        	}
	        }
		}
		catch(URISyntaxException e)
        {
			result.Result = false;
			result.Description = e.getMessage();
        } 
		catch (Resources.NotFoundException e) 
		{
			// Resource and encoding errors are only printed, so the result goes back without being
			// set here.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
		
			e.printStackTrace();
		}
		
		return result;
	}
}
