/*
 * Sends one request that either deletes a camera or empties its footage, depending on the action
 * string, and turns the server's RETURN_STATUS code into a FuncResult with a readable description.
 * The URL is the session base URL plus the encoded camera name and secure password and the action.
 * When a progress key was given, ProgressID and async are appended as well. Every return path
 * leaves ObjValue null, so callers read only Result and Description.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.ProgressDataItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

//*对应function event：删除、清空camera
public class APIDeleteEmptyCamera extends APIBase<ProgressDataItem>
{
    final private String action;
    final private String name;
    final private String password;
    /**
     * The sentinel "-no-key-" means no progress tracking: the three-argument constructor keeps it,
     * and StartRequest then leaves ProgressID and async out of the URL.
     */
    private  String progressKey="-no-key-";
    /**
     * Sent to the server only when a progress key is set; the three-argument constructor keeps the
     * default true.
     */
    private boolean async=true;

    public APIDeleteEmptyCamera(String cameraName,String cameraPassword,String act)
    {
        action = act;
        name = cameraName;
        password = cameraPassword;
    }

    /**
     * Passing "-no-key-" in any letter case as progressKey behaves like the three-argument
     * constructor, because StartRequest compares it ignoring case.
     */
    public APIDeleteEmptyCamera(String cameraName,String cameraPassword,String act,String  progressKey,boolean async)
    {
        action = act;
        name = cameraName;
        password = cameraPassword;
        this.progressKey=progressKey;
        this.async=async;
    }

    /**
     * 开始请求
     *
     * @return FuncResult&lt;ProgressDataItem&gt; object
     */
    @Override
    public FuncResult<ProgressDataItem> StartRequest() {
    	FuncResult<ProgressDataItem> result = new FuncResult<ProgressDataItem>();

        try
        {
            // Name and password are URL-encoded ("Front Door" becomes "Front+Door"), but action
            // and progressKey are appended as given, so they must already be URL-safe.
            String url = progressKey.equalsIgnoreCase("-no-key-") ?
                    (super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Camera_Empty_delete"))) +
                    "&CameraName=" + URLEncoder.encode(name,"utf-8") + "&SecurePassword=" + URLEncoder.encode(password,"utf-8") + "&Action=" + this.action) :
                    (super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Camera_Empty_delete"))) +
                            "&CameraName=" + URLEncoder.encode(name,"utf-8") + "&SecurePassword=" + URLEncoder.encode(password,"utf-8") + "&Action=" + this.action+
                            "&ProgressID=" + this.progressKey+
                            "&async=" + this.async);

            FuncResult<String> timeOfServer = SendRequestToServer(new URI(url), null, "",null,null);
            // A transport-level failure is passed through with the request's own description,
            // before any status is read.
            if (!timeOfServer.Result)
            {
                result.Result = timeOfServer.Result;
                result.Description = timeOfServer.Description;
                result.ObjValue = null;
                return result;
            }

            String stus = mapResults.get("RETURN_STATUS");
            String desc = mapResults.get("RETURN_STATUSDESCR");
            // A missing or empty status is reported with the localized server-error text instead
            // of an empty description.
            if (stus == null||stus.equalsIgnoreCase(""))
            {
                result.Result = false;
                result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
                result.ObjValue = null;
                return result;
            }

            if (stus.equalsIgnoreCase("0"))
            {
                result.Result = true;
                result.ObjValue = null;
                result.Description = "Callback successful!";
            }
            else
            {
                result.Result = false;
                // Codes 1 to 5 map to fixed messages, and for 5 the wording depends on whether
                // action equals "empty" in any case, so a null action reports a delete failure;
                // any other nonzero code uses RETURN_STATUSDESCR.
                if (stus.equalsIgnoreCase("1")) {
                    result.Description = "You need logon firstly.";
                } else if (stus.equalsIgnoreCase("2")) {
                    result.Description = "Secure password is required.";
                } else if (stus.equalsIgnoreCase("3")) {
                    result.Description = LocalResource.getInstance().GetString("securepwdiswrong");
                } else if (stus.equalsIgnoreCase("4")) {
                    result.Description = "Camera does not exist.";
                } else if (stus.equalsIgnoreCase("5")) {
                    if (action!=null&&action.equalsIgnoreCase("empty")) {
                        result.Description = "Failed to empty the camera footage.";
                    } else {
                        result.Description = "Failed to delete the camera.";
                    }
                } else {
                    result.Description=desc;
                }
            }
        }
        catch (URISyntaxException e)
        {
            // Encoding and URI errors are only logged, and control falls through to the shared
            // return below.
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        result.ObjValue = null;
        return result;
    }
}
