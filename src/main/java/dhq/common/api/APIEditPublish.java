/*
 * Updates an existing file or folder share: its name, description, category, whether it can be
 * found by search, and whether comments are allowed. The constructor turns the two booleans into
 * the Y/N and 1/0 flags the form expects. StartRequest derives the permission ID from the comment
 * flag and posts the full share form. On status 0 it returns the share ID the server reports and
 * clears cached files for the shared path. On a transport failure or an empty status, ObjValue
 * keeps the original share ID, but a server refusal sets it to 0.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

//*对应function event：编辑一个文件/文件夹分享
public class APIEditPublish extends APIBase<Long>
{
    String folderPath;
    String shareName;
    String shareDescr;
    int catID;
    int perID = 3;
    long shareID;
    long folderID;
    /**
     * Both defaults are always replaced in the constructor: includeIN becomes "Y" or "N", and
     * Enablecomment becomes "1" or "0".
     */
    String includeIN="y";
    String Enablecomment="1";
    /**
     * 构造函数
     *
     * @param fpath     强制参数/分享文件的路径
     * @param sname     强制参数/分享文件名称
     * @param sdes      强制参数/分享文件描述信息
     * @param includeIn 强制参数/如果该分享可以被搜索，填入true；否则填入false
     * @param cid       强制参数/分享目录id号
     * @param sid       强制参数/分享id号
     * @param fid       强制参数/文件夹id号
     * @param isEnableCom 强制参数/评论是否可用
     */
    public APIEditPublish(String fpath, String sname, String sdes, boolean includeIn, int cid,long sid,long fid,boolean isEnableCom)
    {
        shareID=sid;
        folderID=fid;
        folderPath=fpath;
        shareName=sname;
        shareDescr=sdes;
        catID=cid;
        if(includeIn)
        {
            includeIN = "Y";
        }
        else
        {
            includeIN = "N";
        }
        if(isEnableCom)
        {
            Enablecomment = "1";
        }
        else
        {
            Enablecomment = "0";
        }
    }

    /**
     * 开始请求
     *
     * @return FuncResult&lpar;Long&rpar; object
     */
    @Override
    public FuncResult<Long> StartRequest()
    {
    	FuncResult<Long> result = new FuncResult<Long>();

        String url = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetSharePublish")));
        try
        {
            URI uri = new URI(url);
            String postData = "";
            try
            {
            	int perID_new;
            	if(Enablecomment.equalsIgnoreCase("0"))
            	{//如果评论关闭时，权限改成只查看4
            		perID_new = 4;
            	}
            	else
            	{//如果评论开启时，权限改成查看，评论5
            		perID_new = 5;
            	}
                // Several fields are fixed: the share goes to all members, with no password, no
                // user list, no filters, zero price and no change notification. With comments on
                // and searchable set, the tail reads
                // "searchable=Y&users=&pricePerFile=0.000&permissionID=5&SendChgNotification=false&filters=&Enablecomment=1&rand="
                // followed by the current milliseconds.
                postData = "folderPath=" + URLEncoder.encode(folderPath, "utf-8") + "&shareName=" + URLEncoder.encode(shareName, "utf-8") + "&shareDescr=" + URLEncoder.encode(shareDescr, "utf-8") + "&folderID=" + folderID + "&shareID=" + shareID + "&catID=" + catID + "&isShareToAllMembers=Y&subCatID=-1&sharepassword=&searchable=" + includeIN + "&users=&pricePerFile=0.000&permissionID=" + perID_new + "&SendChgNotification=false&filters=&Enablecomment=" + Enablecomment+"&rand="+System.currentTimeMillis();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            FuncResult<String> timeOfServer = SendRequestToServer(uri, null, postData,null,null);
            if (!timeOfServer.Result)
            {
                result.Result = timeOfServer.Result;
                result.ObjValue=shareID;
                result.Description = timeOfServer.Description;
                return result;
            }

            String stus = mapResults.get("RETURN_STATUS");
            if (stus == null||stus.equalsIgnoreCase(""))
            {
                result.Result = false;
                result.ObjValue=shareID;
                result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
            }
            else if (stus.equalsIgnoreCase("0"))
            {
                result.Result = true;
                // The server's share ID replaces the one passed in; Long.parseLong throws if
                // RETURN_SHAREID is missing or not numeric, and that is not caught here.
                result.ObjValue=Long.parseLong(mapResults.get("RETURN_SHAREID"));
                //清理该路径的缓存文件
                FileUtil.DeleteCachedFile(folderPath, "");
            }
            else
            {
                result.Result = false;
                String desc=mapResults.get("RETURN_STATUSDESCR");
                // Unlike the other failure paths, a server refusal sets ObjValue to 0 instead of
                // the original share ID.
                result.ObjValue=0L;
                result.Description = desc;
            }

        }
        catch (URISyntaxException e)
        {
            result.Result = false;
            result.ObjValue=shareID;
            result.Description = e.getMessage();
        }

        return result;
    }

}
