/*
 * Asks the server for a verification code for this device and reports whether the request was
 * accepted. The request URL is the session base URL for API_GetCode with the device's unique ID
 * and model name appended as URL-encoded parameters. After the APIBase request, RETURN_STATUS from
 * mapResults decides the outcome, and known failure statuses are mapped to localized messages.
 */
package dhq.common.api;

import android.content.res.Resources;
import android.os.Build;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class GetSmsCodeByUniqueId extends APIBase<Boolean> {
    public FuncResult<Boolean> StartRequest() {
        FuncResult<Boolean> FRet = new FuncResult<Boolean>();
        try {
            URI url = null;
            url = new URI(this.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().
                    getString(LocalResource.getInstance().GetStringID("API_GetCode")))
                    + "&DeviceID=" + URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(), "utf-8")
                    + "&DeviceName=" + URLEncoder.encode(Build.MODEL, "utf-8"));
           // No extra body is sent; all parameters travel in the URL.
           FuncResult<String> result_list = SendRequestToServer(url, null,
                    "", null, null);
            // A transport-level failure passes through its own description unchanged.
            if(result_list.Result==false){
                FRet.Result = result_list.Result;
                FRet.Description = result_list.Description;
            }else {
                String status = mapResults.get("RETURN_STATUS");
                // Status "1" means a device ID is needed and "3" means a verification session is
                // needed. Any other non-empty status counts as success with the server's
                // description, and a missing or empty status is treated as a server error.
                if (status != null && !status.equalsIgnoreCase("")) {
                    if (status != null && status.equalsIgnoreCase("1")) {
                        FRet.Result = false;
                        FRet.Description = ApplicationBase.getInstance().getResources().
                                getString(LocalResource.getInstance().GetStringID("login_need_deviceId"));
                    } else if(status != null && status.equalsIgnoreCase("3")){
                        FRet.Result = false;
                        FRet.Description = ApplicationBase.getInstance().getResources().
                                getString(LocalResource.getInstance().GetStringID("verifysessionneed"));
                    }else {
                        FRet.Result = result_list.Result;
                        FRet.Description = mapResults.get("RETURN_STATUSDESCR");
                    }
                } else {
                    FRet.Result = false;
                    FRet.Description = ApplicationBase.getInstance().getResources().
                            getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
                }
            }

        } catch (URISyntaxException e) {
            FRet.Result = false;
            FRet.Description = e.getMessage();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return FRet;
    }
}
