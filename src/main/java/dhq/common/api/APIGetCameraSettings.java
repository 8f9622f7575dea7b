/*
 * Loads camera service settings from the server and saves them in the static CameraftpSettings and
 * SystemSettings stores. Success is judged only by whether mapResults holds any values after the
 * request, not by the value SendRequestToServer returns. APIGetCameraStream reads back the
 * streaming host saved here when it builds its stream URL.
 */
package dhq.common.api;

import android.util.Log;

import dhq.common.data.CameraftpSettings;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;

public class APIGetCameraSettings extends APIBase<Boolean> {
	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result = new FuncResult<Boolean>();
		String URL = GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetCameraSettings"))+"?action=refresh");

		try {
			Log.e("CameraList",URL + "");
			SendRequestToServer(new URI(URL), null, "",
					null, null);
			if(mapResults != null && mapResults.size() > 0){
				result.Result = true;

				CameraftpSettings.setRETURN_FTPHOSTING(mapResults.get("RETURN_FTPHOSTING"));
				CameraftpSettings.setRETURN_STEAMINGAPI(mapResults.get("RETURN_STEAMINGAPI"));
				CameraftpSettings.setRETURN_THUMBNAILAPI(mapResults.get("RETURN_THUMBNAILAPI"));

				String onlyShowShares=mapResults.get("RETURN_ONLYSHOWSHARES");

				// When this value is missing or empty, the setter is not called, so the stored
				// setting keeps its earlier value.
				if(onlyShowShares!=null&&!"".equalsIgnoreCase(onlyShowShares))
				{
					CameraftpSettings.setRETURN_ONLYSHOWSHARES(mapResults.get("RETURN_ONLYSHOWSHARES"));
				}
				
				//RTC support
				try{
				// The peer-to-peer and relay live durations for paid and free users, and the relay
				// server details, are saved under RTC_ keys. Any failure here is ignored, so the
				// renew-days setting below is still saved.
				SystemSettings.SetValueByKey("RTC_Paid_FreeTry_time_p2p", mapResults.get("RETURN_PAIDUSERP2PLIVEDURATION"));
				SystemSettings.SetValueByKey("RTC_Free_time_p2p", mapResults.get("RETURN_FREEUSERP2PLIVEDURATION"));
				SystemSettings.SetValueByKey("RTC_Paid_FreeTry_time_relay", mapResults.get("RETURN_PAIDUSERLIVEDURATION"));
				SystemSettings.SetValueByKey("RTC_Free_time_relay", mapResults.get("RETURN_FREEUSERLIVEDURATION"));
			
				
				SystemSettings.SetValueByKey("RTC_relay_IP", mapResults.get("RETURN_TURNSERVERIPADDRESS"));
				SystemSettings.SetValueByKey("RTC_relay_Server", mapResults.get("RETURN_RELAYSERVER"));
				}
				catch(Exception ex){
					
				}
				
				CameraftpSettings.setReturnRenewextenddays(mapResults.get("RETURN_RENEWEXTENDDAYS"));
			} else {
				result.Result = false;
			}
		} catch (URISyntaxException e) {
			result.Result = false;
			result.Description = e.getMessage();
		}
		return result;
	}
}
