/*
 * Copies or moves a set of files and folders into one destination folder on the server. The
 * request is tracked by a progress ID. StartRequest encodes each path, joins the paths with "|"
 * into a parameter string, and passes that string to SendRequestToServer. A RETURN_STATUS of "0"
 * means success. After a successful move, each source path is removed from the ObjItemDBCache
 * database and from FileUtil's cached files. A copy leaves these caches untouched.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.ObjItemDBCache;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APICopy  extends APIBase<Boolean>
{
    String mDestFolderPaths;
    String[] mfolderPaths;
    String[] mfilePaths;
    String mProgressID;
    boolean mIsCopy;

    public APICopy(boolean isCopy,String destFolderPath,String[] filePaths,String[] folderPaths,String progressID){
        mIsCopy = isCopy;
        mDestFolderPaths = destFolderPath;
        mfolderPaths = folderPaths;
        mfilePaths = filePaths;
        mProgressID = progressID;
    }

    @Override
    public FuncResult<Boolean> StartRequest()
    {
        FuncResult<Boolean> res = new FuncResult<Boolean>();
        // The host comes straight from ApplicationBase. The session ID and progress ID are
        // appended without encoding.
        String url = super.GetHttp()+ApplicationBase.getInstance().GetHost() + ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Copy"))+"?sesID="+ApplicationBase.getInstance().sessionID+"&progressID="+mProgressID;

        try
        {
            URI uri = new URI(url);

            // If encoding fails, urlParam is reset to "", so destFolderPath is dropped and the
            // parameter string then begins with "&".
            String urlParam="destFolderPath=";
            try {
                urlParam+= URLEncoder.encode(mDestFolderPaths,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                urlParam = "";
            }
            String folderpaths = "";
            if(mfolderPaths!=null){
                for(int i=0;i<mfolderPaths.length;i++)
                {
                    try {
                        // Each path is encoded separately and then joined with "|". URLEncoder
                        // turns a literal "|" into "%7C", so a path cannot be mistaken for a
                        // separator. For example, {"/a b","/c"} becomes "%2Fa+b|%2Fc".
                        folderpaths+= URLEncoder.encode(mfolderPaths[i],"utf-8") + "|";
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Removes the trailing pipe. A null or empty array leaves an empty folderpath
                // value.
                if(folderpaths.endsWith("|"))
                    folderpaths = folderpaths.substring(0,folderpaths.length()-1);
            }

            urlParam+="&folderpath="+folderpaths;

            // The same variable is reused to build the file list.
            folderpaths = "";
            if(mfilePaths!=null){
                for(int i=0;i< mfilePaths.length;i++)
                {
                    try {
                        folderpaths+= URLEncoder.encode(mfilePaths[i],"utf-8") + "|";
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if(folderpaths.endsWith("|"))
                    folderpaths = folderpaths.substring(0,folderpaths.length()-1);
            }

            urlParam+="&filepath="+folderpaths;
            // Tells the server which separator splits the folderpath and filepath lists.
            urlParam+="&separator=|";
            if(mIsCopy)
            {
                urlParam+="&action=" + "copy";
            }else{
                urlParam+="&action=" + "move";
            }
            FuncResult<String> fres = this.SendRequestToServer(uri, null, urlParam, null, null);

            if(!fres.Result)
            {
                res.Result = fres.Result;
                res.Description = fres.Description;
                return res;
            }
            else
            {
                String resStatus = mapResults.get("RETURN_STATUS");
                String descr =  mapResults.get("RETURN_STATUSDESCR");

                // A missing or empty status is reported with the localized server-error text.
                if(resStatus==null || resStatus.equalsIgnoreCase(""))
                {
                    res.Result = false;
                    res.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
                    return res;
                }

              if(resStatus.equalsIgnoreCase("0")){
                  // Only a move clears the caches, because after a move the source paths no longer
                  // hold the items. After a copy the source paths are still valid.
                  if(!mIsCopy){//删除原有的文件缓存
                      ObjItemDBCache objItemDBCache = new ObjItemDBCache(ApplicationBase.getInstance().getApplicationContext());
                      if(mfolderPaths!=null){
                          for(int i=0;i<mfolderPaths.length;i++)
                          {
                              objItemDBCache.DeleteCachedByPath(mfolderPaths[i]);
                              FileUtil.DeleteCachedFile(mfolderPaths[i],"");
                          }
                      }
                      if(mfilePaths!=null){
                          for(int i=0;i<mfilePaths.length;i++)
                          {
                              objItemDBCache.DeleteCachedByPath(mfilePaths[i]);
                              FileUtil.DeleteCachedFile(mfilePaths[i],"");
                          }
                      }
                      // The cache is closed once, after both folders and files have been handled.
                      objItemDBCache.Close();
                  }
                  res.Result = true;
              }else{
                  res.Result = false;
                  res.Description = descr;
              }
                return res;
            }
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
        return res;
    }
}
