/*
 * Deletes one comment on the server by its ID, through an authenticated GET. The result is true
 * only when RETURN_STATUS is "0". An empty status gives the localized server-error text, and a
 * non-zero status passes RETURN_STATUSDESCR through as the reason.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;

public class APIDeleteComment  extends APIBase<Boolean>
{
    private long cmtID;

    public APIDeleteComment(long cmtID)
    {
        this.cmtID = cmtID;
    }

    @Override
    public FuncResult<Boolean> StartRequest()
    {
        FuncResult<Boolean> res = new FuncResult<Boolean>();
        String url = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_DelComments")));
        // The comment ID is sent as a plain number, so it needs no encoding.
        url += "&CmtID="+this.cmtID;
        try
        {
            FuncResult<String> fres = this.SendRequestToServer(new URI(url), null, "", null, null);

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

                // A missing or empty status counts as an unreadable reply, not as a refusal from
                // the server.
                if(resStatus==null || resStatus.equalsIgnoreCase(""))
                {
                    res.Result = false;
                    res.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
                    return res;
                }
                if(resStatus.equalsIgnoreCase("0")){
                    res.Result = true;
                    // On success the description is taken from the transport result rather than
                    // from the reply fields.
                    res.Description = fres.Description;
                }else{
                    res.Result = false;
                    res.Description = descr;
                }

                return res;

            }
        }
        catch (URISyntaxException e)
        {
            // Only a malformed URI is caught, and the result is then returned without any field
            // set by this method.
            e.printStackTrace();
        }

        return res;
    }
}
