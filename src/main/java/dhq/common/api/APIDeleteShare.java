/*
 * Deletes one share on the server by its numeric ID. On success it also removes the matching entry
 * from the local PSDItemDBCache. The ShareID goes in the query string with an empty post body, and
 * RETURN_STATUS alone decides the Boolean result. ObjValue is never set.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.PSDItemDBCache;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;

//*对应function event：delete one share
public class APIDeleteShare extends APIBase<Boolean>
{
    private long shareID;

    /**
     * 构造函数
     *
     * @param sID 强制参数/分享id号
     */
    public APIDeleteShare(long sID)
    {
        shareID = sID;
    }

    /**
     * 开始请求
     *
     * @return FuncResult&lt;Boolean&gt; object
     */
    @Override
    public FuncResult<Boolean> StartRequest() {
        FuncResult<Boolean> result = new FuncResult<Boolean>();
        String url = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_DeleteShare"))) + "&ShareID=" + shareID;

        try
        {
            FuncResult<String> timeOfServer = SendRequestToServer(new URI(url), null, "",null,null);
            if (!timeOfServer.Result)
            {
                result.Result = timeOfServer.Result;
                result.Description = timeOfServer.Description;
                return result;
            }
            String stus = mapResults.get("RETURN_STATUS");
            String desc = mapResults.get("RETURN_STATUSDESCR");
            if (stus == null||stus.equalsIgnoreCase(""))
            {
                result.Result = false;
                result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
            }
            else if (stus.equalsIgnoreCase("0"))
            {
                result.Result = true;
                // The local cache is opened and closed only inside the status-0 branch, so a
                // refused or failed delete leaves the cached entry in place.
                PSDItemDBCache cache = new PSDItemDBCache(ApplicationBase.getInstance().getApplicationContext());
                cache.DeleteOneCachedPsdItemByShareID(shareID);
                cache.Close();
            }
            else
            {
                result.Result = false;
                // A nonzero status passes the server's RETURN_STATUSDESCR through unchanged.
                result.Description = desc;
            }
        }
        catch (URISyntaxException e)
        {
            // A malformed URI is only logged, and the result is returned as it stands.
            e.printStackTrace();
        }
        return result;
    }
}
