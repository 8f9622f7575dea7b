/*
 * Changes a server file's name, description and caption by posting them, together with the file
 * path, as form fields to the edit-file endpoint. The Boolean result reports only success;
 * ObjValue is never set. A nonzero RETURN_STATUS passes the server's description through.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

//*对应function event：文件编辑
public class APIEditFile extends APIBase<Boolean>
{
    String mfilePath;
    String mfileName;
    String mfileDescr;
    String mfileCaption;
    /**
     * All four arguments must be non-null, because URLEncoder.encode rejects null and only
     * UnsupportedEncodingException is caught in StartRequest.
     */
    public APIEditFile(String filePath,String fileName,String fileDescr,String fileCap)
    {
        mfilePath=filePath;
        mfileName=fileName;
        mfileDescr=fileDescr;
        mfileCaption=fileCap;
    }
    /**
     * 开始请求
     *
     * @return FuncResult&lpar;Boolean&rpar; object
     */
    @Override
    public FuncResult<Boolean> StartRequest()
    {
    	FuncResult<Boolean> result = new FuncResult<Boolean>();
        String url = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_EditFile")));
        try
        {
            URI uri = new URI(url);
            String postData = "";
            try
            {
                // Plain form encoding is used here, so spaces go out as "+", unlike the %20
                // rewrite in the file-detail request.
                postData = "filePath=" + URLEncoder.encode(mfilePath, "utf-8") + "&fileName=" + URLEncoder.encode(mfileName, "utf-8") + "&fileDescr=" + URLEncoder.encode(mfileDescr, "utf-8") + "&fileCaption=" + URLEncoder.encode(mfileCaption, "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // If the request fails, the method returns at once with the request's description, and
            // RETURN_STATUS is not read.
            FuncResult<String> timeOfServer = SendRequestToServer(uri, null, postData,null,null);
            if (!timeOfServer.Result)
            {
                result.Result = timeOfServer.Result;
                result.Description = timeOfServer.Description;
                return result;
            }

            String stus = mapResults.get("RETURN_STATUS");
            // An absent or empty status counts as a server error, reported with the localized
            // text.
            if (stus == null||stus.equalsIgnoreCase(""))
            {
                result.Result = false;
                result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
            }
            else if (stus.equalsIgnoreCase("0"))
            {
                result.Result = true;
            }
            else
            {
                result.Result = false;
                result.Description=mapResults.get("RETURN_STATUSDESCR");
            }

        }
        catch (URISyntaxException e)
        {
            // A malformed session URL becomes a failed result carrying the exception message.
            result.Result = false;
            result.Description = e.getMessage();
        }

        return result;
    }

}
