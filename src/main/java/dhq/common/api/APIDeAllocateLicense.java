/*
 * Releases a camera license on the server, identified by license key and camera name, through an
 * authenticated GET. The request succeeds only when RETURN_STATUS is "0". Otherwise the
 * description comes from RETURN_DESCR, or is "Unknown error" when that field is empty. Exceptions
 * leave Result unset by this method and supply a description.
 */
package dhq.common.api;

import android.text.TextUtils;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APIDeAllocateLicense extends APIBase<Boolean> {
    String mCameraLicenseKey;
    String mCameraName;

    public APIDeAllocateLicense(String CameraLicenseKey, String CameraName) {
        mCameraLicenseKey = CameraLicenseKey;
        mCameraName = CameraName;
    }

    @Override
    public FuncResult<Boolean> StartRequest() {
        FuncResult<Boolean> res = new FuncResult<Boolean>();
        try {
            String url = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_DeAllocateLicense")));
            String cmrLicensekey = mCameraLicenseKey;
            // The camera name is URL-encoded, but the license key is appended exactly as given.
            String cmrName = URLEncoder.encode(mCameraName, "utf-8");
            url += "&CameraLicenseKey=" + cmrLicensekey + "&CameraName=" + cmrName;
            // The current time in milliseconds makes every request URL distinct.
            url+="&time=" + System.currentTimeMillis();
            FuncResult<String> fres = this.SendRequestToServer(new URI(url), null, "", null, null);
            if (fres.Result == false) {
                res.Result = false;
                res.Description = fres.Description;
                return res;
            } else {
                String resStatus = mapResults.get("RETURN_STATUS");
                if (resStatus != null && resStatus.equalsIgnoreCase("0")) {
                    res.Result = true;
                    res.Description = fres.Description;

                } else {
                    res.Result = false;
                    // Uses RETURN_DESCR when present and non-empty, and a fixed text otherwise.
                    if (!TextUtils.isEmpty(mapResults.get("RETURN_DESCR"))) {
                        res.Description = mapResults.get("RETURN_DESCR");
                    } else {
                        res.Description = "Unknown error";
                    }
                }
            }
        } catch (URISyntaxException e) {
            // A malformed URL is reported with the localized failed-to-connect message.
            res.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_FailedToConnect"));
            e.printStackTrace();
        } catch (Exception e) {
            res.Description = "Unexpect error";
            e.printStackTrace();
        }
        return res;
    }
}
