/*
 * Asks the server to publish a set of files and returns the resulting access URL. StartRequest
 * joins the file IDs into one comma-separated list. It posts that list, with sharing to all
 * members and a fixed permission ID, to the API_getEditSharePublish endpoint, then maps the
 * returned status fields into a FuncResult.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;

public class APIGetFilesPublishedURL extends APIBase<String> {
    String[] mFileIDS;
    /**
     * Rebuilt at each StartRequest only when mFileIDS is non-empty; otherwise it keeps its current
     * value, which starts as an empty string.
     */
    String idsString  = "";
    public APIGetFilesPublishedURL( String[] fileIDS)
    {
        this.mFileIDS = fileIDS;
    }
    @Override
    public FuncResult<String> StartRequest() {
        FuncResult<String> result = new FuncResult<String>();
        if(mFileIDS!=null&&mFileIDS.length!=0)
        {
            idsString = "";  int i = 0;
            // Joins the IDs with commas and no trailing separator, e.g. 12, 34 and 56 become
            // 12,34,56.
            for(String pID:mFileIDS)
            {
                if(i==0)idsString+=pID;
                else idsString+=","+pID;
                i++;
            }
        }
        String url;
        url = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_getEditSharePublish")));

        try {
            URI uri = new URI(url);
            String body = "";
            try{
                body=  "fileIDs=" + idsString +"&isShareToAllMembers=Y&permissionID=5";
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            FuncResult<String> r = SendRequestToServer(uri,null, body, null,null);

            String status = this.mapResults.get("RETURN_STATUS");
            String desc = this.mapResults.get("RETURN_STATUSDESCR");
            String accessURL = this.mapResults.get("RETURN_ACCESSURL");

            // On transport failure the result keeps the transport description, while ObjValue
            // holds whatever status description was parsed.
            if(r.Result==false)
            {
                result.Result =r.Result;
                result.ObjValue= desc;
                result.Description=r.Description;
            }
            else if(status!=null&&!status.equalsIgnoreCase(""))
            {
                // Status 0 is success and ObjValue becomes RETURN_ACCESSURL; any other non-empty
                // status puts the server description in both ObjValue and Description.
                if(status.equalsIgnoreCase("0"))
                {

                    result.Result =true;
                    result.ObjValue= accessURL;
                    result.Description= desc;
                }
                else
                {
                    result.Result =false;
                    result.ObjValue= desc;
                    result.Description=desc;
                }
            }
            else
            {
                // A missing or empty status is reported with the generic server-error resource
                // string.
                result.Result =false;
                result.ObjValue= desc;
                result.Description=ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
            }
        } catch (URISyntaxException e) {
            result.Result =false;
            result.ObjValue= e.getMessage();
            result.Description=e.getMessage();
        }
        return result;
    }
}
