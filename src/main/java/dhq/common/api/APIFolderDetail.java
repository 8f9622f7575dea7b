/*
 * Fetches metadata for one server folder and returns it as an ObjItem of type 0. A root path,
 * given as one or two backslashes, is answered locally without contacting the server. That local
 * answer has the current time as its modify time and no ID or name. For any other path, the path
 * is posted, and status 0 yields size, file and folder counts, creator and times from the
 * response. The item keeps the caller's path rather than any path from the server.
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
import java.util.Date;

//*对应function event：获取文件夹具体信息
public class APIFolderDetail extends APIBase<ObjItem>
{
	String mfolderPath;
    /**
     * 构造函数
     * @param folderPath 强制参数/文件夹路径
     */
	public APIFolderDetail(String folderPath)
    {
		mfolderPath=folderPath;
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
        String url=super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_FolderDetail")));
        try {
        	// Only a path that is exactly one backslash or exactly two backslashes counts as the
        	// root; "\Photos" still goes to the server, and a null path would throw here.
        	if(mfolderPath.equalsIgnoreCase("\\")||mfolderPath.equalsIgnoreCase("\\\\"))
        	{//根目录
        		result.Result=true;
        		ObjItem obDir = new ObjItem();
        		
        		obDir.ObjPath =mfolderPath;
        		obDir.ObjType = 0;//文件或文件夹的类型（0表示文件夹，1表示文件）
 				obDir.ModifyTime = new Date();
 				obDir.Permission =0;
 				obDir.Md5Code="";
 				result.ObjValue=obDir;
        		return result;
        	}
			URI uri = new URI(url);
			String postData = "";
			try {
				// Unlike the file-detail request, spaces here go out as "+" from plain form
				// encoding.
				postData = "folderPath=" + URLEncoder.encode(mfolderPath, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			FuncResult<String> timeOfServer = SendRequestToServer(uri, null, postData,null,null);
			if (!timeOfServer.Result) {
				result.Result = timeOfServer.Result;
				result.Description = timeOfServer.Description;
				return result;
			}

			String stus = mapResults.get("RETURN_STATUS");
			if (stus == null||stus.equalsIgnoreCase(""))
			{
                result.Result=false;
                result.Description= ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
			}
			else if(stus.equalsIgnoreCase("0"))
			{
				
		        result.Result=true;
		 		ObjItem obDir = new ObjItem();
 				
		 		// Numeric and date fields go through the StringUtil converters, so a key missing
		 		// from the response reaches them as null.
		 		obDir.ObjID = StringUtil.StrToLong(mapResults.get("RETURN_FOLDERID"));
		 		obDir.ObjName =mapResults.get("RETURN_FOLDERNAME");
		 		obDir.ObjPath =mfolderPath;
 				obDir.ObjType = 0;//文件或文件夹的类型（0表示文件夹，1表示文件）
                obDir.ObjSize=StringUtil.StrToLong(mapResults.get("RETURN_FOLDERSIZE"));
				obDir.SubFilesCount = StringUtil.StrToInt(mapResults.get("RETURN_SUBFILESCOUNT"));
				obDir.SubFoldersCount = StringUtil.StrToInt(mapResults.get("RETURN_SUBFOLDERSCOUNT"));
 				obDir.ModifyTime = StringUtil.StrToDate(mapResults.get("RETURN_MODIFYTIME"));
 				// Permission is fixed at 0 and Md5Code at empty for folders, as in the root case;
 				// no server value is read for either.
 				obDir.Permission =0;
 				obDir.Md5Code="";
 				obDir.CreatorID =  StringUtil.StrToLong(mapResults.get("RETURN_CREATORID"));
 				obDir.CreateTime =  StringUtil.StrToDate(mapResults.get("RETURN_CREATETIME"));
 				// On success, Description carries the request's own description, while the
 				// file-detail request leaves it unset.
 				result.Description = timeOfServer.Description;
 				result.ObjValue=obDir;
			}
			else
			{
                result.Result=false;
                // A nonzero status reports the server's description, and ObjValue stays unset.
                result.Description= mapResults.get("RETURN_STATUSDESCR");
			}

		} catch (URISyntaxException e) {
			result.Result=false;
			result.Description= e.getMessage();
		}

        return result;
    }

}
