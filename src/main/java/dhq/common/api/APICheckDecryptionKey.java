/*
 * Fetches up to the first 128 bytes of a file's download stream, optionally through a share, and
 * returns them in a FuncResult. ConstructURL builds an authenticated download URL. getHeadBytes
 * opens a GET connection on that URL and branches on the response code. Status 1 triggers a fresh
 * logon with stored credentials and a recursive retry. 404 and 500 become failed results carrying
 * the server's message and code, and any other code reads the stream. Exceptions, and a status 1
 * that cannot log on again, give null instead of a FuncResult.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APICheckDecryptionKey  extends APIBaseProcesser{

    private Long mShareID;
    private Long mFileID;
    private String madditQuery;
    public APICheckDecryptionKey(long shareID,long fileID,String additQuery)
    {
        super();
        mShareID = shareID;
        mFileID=fileID;
        madditQuery = additQuery;
    }

    private String ConstructURL()
    {
        String url = super.GetBaseUrlwithSession(true,ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Download")));
        // forcedDownload and outputErrorInHeader go on every request. Caller-supplied extra query
        // text is appended as given, so it must already be URL-encoded.
        url +="&fileID="+mFileID+"&forcedDownload=true&outputErrorInHeader=true";
        // A share ID of 0 or less means plain file access with no share parameters.
        if(mShareID>0)
        {
            url += "&share=true&shareID=" + mShareID;
        }
        if(madditQuery!=null && !madditQuery.equalsIgnoreCase(""))
            url+="&"+madditQuery;
        return url;
    }
    public FuncResult<byte[]> getHeadBytes(){
        FuncResult<byte[]> fres = new FuncResult<>();

        String url = this.ConstructURL();

        // The buffer is always 128 bytes long. If the stream ends early the tail stays zero: a
        // 40-byte file gives bytes 40 to 127 as zero and still Result true, so the array length
        // says nothing about the file size.
        byte[] bytes = new byte[128];
        HttpURLConnection conn = null;
        InputStream in=null;
        try
        {   URL _url = new URL(url);
            conn = (HttpURLConnection) _url.openConnection();
            conn.setRequestMethod("GET");//设置请求方式
            conn.setConnectTimeout(30000);//设置连接超时时间
            conn.setReadTimeout(30000);//读入内容超时时间
            conn.setDoOutput(true);// 是否可输入内容
            conn.setDoInput(true);//是否返回结果
            conn.setRequestProperty("Charset", "utf-8"); //设置字符集
            conn.setUseCaches(false);//这个参数用来控制是否使用缓存。
            conn.connect();

            int code = conn.getResponseCode();
            if(code == 1)
            {
                // status 1: log on again with the stored credentials and retry
                String stringUserPWD = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD");
                // The stored value has the form "user|password". The pipe is escaped because split
                // takes a regex. A value without a pipe makes index 1 throw, which the outer catch
                // turns into null.
                String[] userPWDSplit = stringUserPWD.split("\\|");
                String userName = userPWDSplit[0];
                String userPWD = userPWDSplit[1];
                // Logon is attempted only when both parts are non-empty and more than 30000 ms
                // have passed since the last logon. If it was, say, 10 s ago, nothing is retried
                // and control falls through to the final return null.
                if(userName!=null&&!userName.equals("")&&userPWD!=null&&!userPWD.equals("")&&System.currentTimeMillis() - ApplicationBase.lastLogonTime > 30000) {
                    try {
                        ApplicationBase.getInstance().apiUtil.LoginRelogon(userName, userPWD, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The retry runs before this call's finally block, so the current connection
                    // stays open until the recursive call returns.
                    return getHeadBytes();
                }
            }
            else  if (code == HttpURLConnection.HTTP_NOT_FOUND
                   || code == HttpURLConnection.HTTP_INTERNAL_ERROR)
            {
                fres.Result = false;
                fres.ObjValue = null;
                fres.Description = conn.getResponseMessage();
                fres.status = code + "";
                return fres;
            }
            else
            {
                in = conn.getInputStream();
                if (in == null)
                {
                    return null;
                }
                int totalRead = 0;
                // read may deliver fewer bytes than asked, so the loop continues until 128 bytes
                // are read or read returns -1 at end of stream.
                while(totalRead<128)
                {
                    int bytesRead = in.read(bytes,totalRead,128 - totalRead);
                    if(bytesRead<0)
                        break;
                    totalRead+=bytesRead;
                }
                fres.Result = true;
                fres.ObjValue = bytes;
                return fres;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Failures here return null rather than a failed FuncResult, so callers must check for
            // both.
            return null;
        }
        finally
        {
            // Cleanup runs on every exit path, including the failure results and the recursive
            // retry.
            try
            {  if(in!=null)
               {
                   in.close();
               }
               if (conn != null)
               {
                   conn.disconnect();
               }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Reached only when status 1 did not lead to a retry.
        return  null;
    }
}
