/*
 * Fetches metadata for one server file by posting its path, and maps the returned fields into an
 * ObjItem marked as a file. The path is form-encoded, with spaces rewritten as %20. A transport
 * failure, an empty status and a nonzero status each return Result false with a description. Only
 * status 0 fills ObjValue.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

//*对应function event：获取文件具体信息
public class APIFileDetail extends APIBase<ObjItem>
{
    /**
     * Expected non-null, because it is passed straight to URLEncoder.encode.
     */
    private String mfilePath;
    /**
     * 构造函数
     * @param filePath 强制参数/文件路径
     */
    public APIFileDetail(String filePath)
    {
        mfilePath = filePath;
    }
    /**
     * 开始请求
     *
     * @return FuncResult&lt;ObjItem&gt; object
     */
    @Override
    public FuncResult<ObjItem> StartRequest()
    {
    	FuncResult<ObjItem> result = new FuncResult<ObjItem>();
        String url = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_FileDetail")));
        try
        {
            URI uri = new URI(url);
            String postData = "";
            try
            {
                // Spaces become %20 instead of "+": "My File.jpg" is sent as "My%20File.jpg".
                postData = "filePath=" + URLEncoder.encode(mfilePath, "utf-8").replace("+","%20");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            FuncResult<String> timeOfServer = SendRequestToServer(uri, null, postData,null,null);
            if (!timeOfServer.Result)
            {
                result.Result = timeOfServer.Result;
                result.Description = timeOfServer.Description;
                return result;
            }

            // The status is read after the request has succeeded at transport level; an absent or
            // empty status is treated as a server error.
            String stus = mapResults.get("RETURN_STATUS");
            if (stus == null||stus.equalsIgnoreCase(""))
            {
                result.Result = false;
                result.Description =  ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
            }
            else if (stus.equalsIgnoreCase("0"))
            {
                result.Result = true;
                ObjItem obj = new ObjItem();

                // Numeric and date fields go through the StringUtil converters, so a missing key
                // reaches them as null; text fields are copied as they are and may be null.
                obj.ObjID = StringUtil.StrToLong(mapResults.get("RETURN_FILEID"));
                obj.ObjName = mapResults.get("RETURN_FILENAME");
                obj.ObjPath = mapResults.get("RETURN_FILEPATH");
                obj.ObjType = 1;//文件
                obj.ObjSize = StringUtil.StrToLong(mapResults.get("RETURN_FILESIZE"));
                obj.ModifyTime = StringUtil.StrToDate(mapResults.get("RETURN_MODIFYTIME"));
                obj.Permission = StringUtil.StrToInt(mapResults.get("RETURN_PERMISSION"));
                obj.Md5Code = mapResults.get("RETURN_MD5CODE");
                obj.CreatorID = StringUtil.StrToLong(mapResults.get("RETURN_CREATORID"));
                obj.CreateTime = StringUtil.StrToDate(mapResults.get("RETURN_CREATETIME"));
                // Caption and description come from separate response keys and fill separate
                // ObjItem fields.
                obj.caption = mapResults.get("RETURN_FILECAPTION");
                obj.Description = mapResults.get("RETURN_FILEDESCR");

                // ObjValue is set only on this status-0 path; every failure returns without an
                // item.
                result.ObjValue=obj;
            }
            else
            {
                result.Result = false;
                // A nonzero status reports the server's own description, which may be null if the
                // server sent none.
                result.Description = mapResults.get("RETURN_STATUSDESCR");
            }

        }
        catch (URISyntaxException e)
        {
            result.Result = false;
            result.Description = e.getMessage();
        }

        return result;
    }

}
