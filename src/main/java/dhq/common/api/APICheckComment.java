/*
 * Asks the server whether store comments apply to this client and reports the answer as a Boolean.
 * StartRequest builds a GET URL that carries either the current session ID or the encoded device
 * ID, plus the client version. It sends the URL through SendRequestToServer and then reads
 * RETURN_STATUS from mapResults, where "0" means true.
 */
package dhq.common.api;

import android.text.TextUtils;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;

import java.net.URI;
import java.net.URLEncoder;

public class APICheckComment  extends APIBase<Boolean>
{
    String version;
    public APICheckComment(String clientVersion)
    {
        super();
        version = clientVersion;
    }

    @Override
    public FuncResult<Boolean> StartRequest()
    {
        FuncResult<Boolean> res = new FuncResult<Boolean>();
        try
        {
            String url = super.GetBaseUrlwithNoSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_CheckStoreComments")));
            String sesID = ApplicationBase.getInstance().sessionID;
            // If the base URL already has a query, such as ".../x?a=1", the session parameter is
            // joined with "&"; otherwise it starts the query with "?".
            if(url.indexOf("?")>0)
                url+="&sesID=";
            else
                url+="?sesID=";
            if(!TextUtils.isEmpty(sesID)){
                url+=ApplicationBase.getInstance().sessionID;
            }else{
                // When there is no session, the device's unique ID fills the sesID slot,
                // URL-encoded as UTF-8.
                url += URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(),"utf-8");
            }
            url+="&ClientVersion=" + version;

            FuncResult<String> fres = this.SendRequestToServer(new URI(url), null, "", null, null);
            if(fres.Result == false)
            {
                res.Result = false;
                res.Description = fres.Description;
                res.ObjValue = false;
                return res;
            }
            else
            {

                String resStatus = mapResults.get("RETURN_STATUS");
                // A missing status counts as false rather than as an error, and Result stays true
                // because the request itself got through.
                boolean bStatus = resStatus!=null?resStatus.equals("0"):false;
                res.Description = mapResults.get("RETURN_STATUSDESCR");
                res.ObjValue = bStatus;
                res.Result = true;
                return res;
            }
        }
        catch(Exception e)
        {
            // Any exception, including a bad URI or an encoding failure, gives Result false,
            // ObjValue false and a fixed message.
            res.Result = false;
            res.ObjValue = false;
            res.Description = "Operation failed!";
        }
        return res;
    }
}
