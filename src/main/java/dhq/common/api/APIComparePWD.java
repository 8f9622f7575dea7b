/*
 * Asks the server whether a password matches either the account password or the secure password.
 * StartRequest identifies the caller by session ID, or by the encoded device ID when there is no
 * session. It maps PassWordType to type 1 or 2 and sends a GET through SendRequestToServer.
 * RETURN_STATUS "0" becomes ObjValue true, and the raw status is copied into status.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.PassWordType;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;

import java.net.URI;
import java.net.URLEncoder;

public class APIComparePWD extends APIBase<Boolean>
{
    PassWordType mPWDType;
    String mPassword;
    public APIComparePWD(PassWordType pwdType,String password)
    {
        super();
        mPWDType = pwdType;
        mPassword = password;
    }

    @Override
    public FuncResult<Boolean> StartRequest()
    {
        FuncResult<Boolean> res = new FuncResult<Boolean>();

        try
        {
            String url = super.GetBaseUrlwithNoSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_comparepassword")));
            String sesID = ApplicationBase.getInstance().sessionID;
            // A base URL that already contains "?" gets "&sesID="; otherwise "?sesID=" starts the
            // query.
            if(url.indexOf("?")>0)
                url+="&sesID=";
            else
                url+="?sesID=";
            if(sesID != null && !"".equalsIgnoreCase(sesID)){
                url+=ApplicationBase.getInstance().sessionID;
            }else{
                url += URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(),"utf-8");
            }
            // Only AccountPwd and SecurePwd add the type and the encoded password; any other value
            // sends neither parameter.
            if(mPWDType == PassWordType.AccountPwd)
            {
                url +="&type=1&password="+URLEncoder.encode(mPassword,"utf-8");
            }else if(mPWDType == PassWordType.SecurePwd)
            {
                url +="&type=2&password="+URLEncoder.encode(mPassword,"utf-8");
            }
            url+="&bugfix=true";

            FuncResult<String> fres = this.SendRequestToServer(new URI(url), null, "", null, null);
            // The status is read before the request outcome is checked. On a failed request the
            // description is therefore this status, possibly null, rather than the transport
            // message.
            String resStatus = mapResults.get("RETURN_STATUS");

            boolean bStatus = resStatus!=null?resStatus.equals("0"):false;
            if(fres.Result == false)
            {
                res.Result = fres.Result;
                res.status = fres.status;
                res.Description = resStatus;
                res.ObjValue = false;
                return res;
            }
            else
            {

                res.Description = mapResults.get("RETURN_STATUSDESCR");
                res.ObjValue = bStatus;
                res.status = resStatus;
                res.Result = true;
                return res;
            }
        }
        catch(Exception e)
        {
            // On any exception the status is set to an empty string and the description to a fixed
            // message.
            res.Result = false;
            res.ObjValue = false;
            res.status = "";
            res.Description = "Operation failed!";
        }
        return res;

    }
}
