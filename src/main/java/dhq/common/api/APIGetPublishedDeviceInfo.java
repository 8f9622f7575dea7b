/*
 * Fetches the details of one camera published under a share and writes them into the application's
 * shared pickedDeviceProperties object instead of creating a new one. The request is built without
 * a session, with ShareID and CameraID added to the base URL. Reply fields are read from
 * mapResults once SendRequestToServer reports success. RETURN_STATUS decides the outcome: a
 * missing or empty value means a server error, "0" fills the device fields and stamps refreshTime,
 * and any other value passes RETURN_STATUSDESCR back as the description.
 */
package dhq.common.api;

import android.content.res.Resources;

import dhq.common.data.DeviceProperties;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.Base64;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

public class APIGetPublishedDeviceInfo extends APIBase<DeviceProperties> {

	private long shareID;
	private long cameraID;

	public APIGetPublishedDeviceInfo(long shareID, long cameraID) {
		super();
		this.shareID = shareID;
		this.cameraID = cameraID;
	}

	public FuncResult<DeviceProperties> StartRequest() {
		FuncResult<DeviceProperties> result = new FuncResult<DeviceProperties>();
		try {
			Resources resources = ApplicationBase.getInstance().getResources();
			int apiID = LocalResource.getInstance().GetStringID("API_GetDeviceInfo");
			String url = super.GetBaseUrlwithNoSession(resources.getString(apiID));
			// The IDs are appended as plain decimal numbers, so they need no encoding; for shareID
			// 12 and cameraID 5 the suffix is &ShareID=12&CameraID=5.
			url += "&ShareID=" + shareID + "&CameraID=" + cameraID;
			FuncResult<String> strResult = SendRequestToServer(new URI(url), null, "", null, null);

			if (strResult.Result) {
				String s = mapResults.get("RETURN_STATUS");
				if (s == null || s.equalsIgnoreCase("")) {
					result.Result = false;
					result.Description = ApplicationBase.getInstance().getResources().getString(
							LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
					result.ObjValue = null;
				} else {

					if (s.equalsIgnoreCase("0")) {
						result.Result = true;

						// The object is updated in place, so every holder of
						// pickedDeviceProperties sees the new name, path, counts and flags, and
						// ObjValue refers to that same instance.
						DeviceProperties deviceProperties = ApplicationBase.getInstance().pickedDeviceProperties;
						deviceProperties.deviceName = mapResults.get("RETURN_CAMERANAME");
						deviceProperties.devicePath = mapResults.get("RETURN_CAMERAPATH");
						deviceProperties.likes = Integer.parseInt(mapResults.get("RETURN_UPVOTE"));
						deviceProperties.views = Integer.parseInt(mapResults.get("RETURN_VIEWS"));
						
						if(mapResults.get("RETURN_DESCR")!=null)
							deviceProperties.description = Base64.getFromBASE64(mapResults.get("RETURN_CAMERADESCR"));

						// Comments are on only when the value is "1", compared case-insensitively.
						if (mapResults.get("RETURN_ENABLECOMMENTS").equalsIgnoreCase("1"))
							deviceProperties.enableComments = true;
						else
							deviceProperties.enableComments = false;

						// Stores the time of this successful refresh in milliseconds since the
						// epoch.
						deviceProperties.refreshTime = (new Date()).getTime();

						result.ObjValue = deviceProperties;

					} else {
						result.Result = false;
						result.Description = mapResults.get("RETURN_STATUSDESCR");
						result.ObjValue = null;
					}
				}
			} else {
				result.Result = false;
				result.ObjValue = null;
				result.Description = strResult.Description;
			}

		} catch (URISyntaxException e) {
			result.Result = false;
			result.ObjValue = null;
			result.Description = e.getMessage();

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

}
