/*
 * Downloads one server file, named by its path, into an OutputStream the caller supplies, and
 * reports the outcome from the server's status. StartRequest builds the URL from the scheme and
 * host, the session ID, the encoded path, outputErrorInHeader=true and a raw extra query suffix.
 * It then streams the response through SendRequestToServer. Abort may be called from another
 * thread to stop a running transfer. The result carries no object value, only Result, Description
 * and the status copied from the request.
 */
package dhq.common.api;

import android.util.Log;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;

/**
 * 对应function event：下载服务器上指定的path文件
 */
public class APIDownSpecifiedPathFile extends APIBase<String> {
    private final String filePath;
    /**
     * Appended verbatim after the filePath parameter, so it needs a leading "&" and
     * already-encoded values; an empty string adds nothing.
     */
    private final String mAdditionQuery;
    /**
     * Supplied by the caller, who keeps ownership; this class writes to it, but the shown code
     * never closes it.
     */
    private final OutputStream outputStream;
    private HttpURLConnection urlConnection = null;

    /**
     * 构造函数
     *
     * @param filePath 文件路径
     * @param outputStream 输出流
     * @param mAdditionQuery 附加的查询参数
     */
    public APIDownSpecifiedPathFile(String filePath, OutputStream outputStream, String mAdditionQuery) {
        this.filePath = filePath;
        this.outputStream = outputStream;
        this.mAdditionQuery = mAdditionQuery;
    }


    /**
     * Can be called from another thread to cut off a running download; the connection field is
     * cleared either way, and the request's own connection is closed by abort.
     */
    public void Abort() {
        if (this.urlConnection != null)
            this.urlConnection.disconnect();
        this.urlConnection = null;
        abort();
    }

    /**
     * Yields scheme, host and download path with no query; StartRequest adds the session and path
     * parameters after it.
     */
    private String ConstructURL() {
        return ApplicationBase.getInstance().GetHTTPer() + ApplicationBase.getInstance().GetHost() + ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Download"));
    }

    /**
     * 开始请求
     *
     * @return FuncResult&lt;String&gt; object
     */
    @Override
    public FuncResult<String> StartRequest() {
        FuncResult<String> result = new FuncResult<String>();
        result.ObjValue = null;
        String serverURL = ConstructURL();
        try {
            // URLEncoder turns spaces into "+", so they are rewritten as %20. For example, "a
            // b\c.jpg" becomes "a+b%5Cc.jpg" and then "a%20b%5Cc.jpg".
            String urlAdditionQuery = URLEncoder.encode(filePath, "utf-8").replace("+", "%20");
            String url = serverURL + "?sesID=" + ApplicationBase.getInstance().sessionID + "&filePath=" + urlAdditionQuery;
            url += "&outputErrorInHeader="+ true;

            url = url + mAdditionQuery;

            Log.i("APIUtil",url);
            // This overload receives the output stream, so the response body is written there
            // rather than returned as text.
            FuncResult<String> downResult = SendRequestToServer(new URI(url), null, "", this.outputStream,"",null);
            // On failure, a RETURN_STATUS entry in mapResults takes priority, and its description
            // is reported; otherwise the request's own description is used.
            if (downResult != null && !downResult.Result) {
                if(mapResults != null && mapResults.containsKey("RETURN_STATUS")){
                    result.Result = false;
                    result.Description = mapResults.get("RETURN_STATUSDESCR");
                    result.status = downResult.status;
                    return result;
                } else {
                    result.Result = false;
                    result.Description = downResult.Description;
                    result.status = downResult.status;
                    return result;
                }
            }

            // Even after the transfer returns without failure, success needs RETURN_STATUS "0";
            // with no status entry the call counts as failed.
            if (mapResults != null && mapResults.containsKey("RETURN_STATUS")) {
                String stus = mapResults.get("RETURN_STATUS");
                if (stus.equalsIgnoreCase("0")) {
                    result.Result = true;
                    result.Description = "Successfully!";
                    result.status = downResult.status;
                } else {
                    result.Result = false;
                    result.Description = mapResults.get("RETURN_STATUSDESCR");
                    result.status = downResult.status;
                }
            } else {
                result.Result = false;
                result.Description = downResult.Description;
                result.status = downResult.status;
            }
        } catch (Exception e) {
            result.Result = false;
            result.Description = e.getMessage();
            e.printStackTrace();
        } catch (Throwable e) {
        	e.printStackTrace();
            result.Result = false;
            result.Description = e.getMessage();
        }
        return result;
    }
}
