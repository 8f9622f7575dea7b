/*
 * Submits a user rating, sending alias, website and the publish flag in the query string and the
 * comment text as the request body. A transport failure is passed through as is. Otherwise
 * RETURN_STATUS decides: '0' means accepted, and any other value carries the server's description
 * and status code back. ObjValue mirrors Result on every path that reaches the status check.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APIPostRating extends APIBase<Boolean> {
	private final float rateNum;
	private final String mWebSiteURL;
	private final String mAlias;
	private final String ifPublished;
	private final String comment;
	
	public APIPostRating(float rate, String mAlias, String mWebSiteURL, String ifPublished, String mComment){
		this.rateNum = rate;
		this.mAlias = mAlias;
		this.mWebSiteURL = mWebSiteURL;
		this.ifPublished = ifPublished;
		this.comment = mComment;
	}
	
	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result = new FuncResult<Boolean>();
		try
		{
			String url=super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_postcomments").intValue()));
			url=url+"&Rating="+this.rateNum+"&Alias="+ URLEncoder.encode(mAlias, "utf-8")+"&WebsiteURL="+URLEncoder.encode(mWebSiteURL, "utf-8")+"&Publish="+ifPublished;
			
			// If encoding the comment fails, the body stays empty and the rating is still sent.
			String body="";
			try
			{
				body="comments="+ URLEncoder.encode(comment, "utf-8");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			FuncResult<String> fr=SendRequestToServer(new URI(url),null,body,null,null);
			if(!fr.Result){
				result.Result=fr.Result;
				result.Description=fr.Description;
				return result;
			}
			
			String RETURN_STATUS=this.mapResults.get("RETURN_STATUS");
			String RETURN_DESCR=this.mapResults.get("RETURN_STATUSDESCR");
			
			// A missing or blank status is treated as a server error, with a localized message
			// rather than server text.
			if(RETURN_STATUS==null||RETURN_STATUS.equalsIgnoreCase("")){
				result.Result=false;
				result.ObjValue=false;
				result.Description=ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer").intValue());	
				
				return result;
			}
			
			if(RETURN_STATUS.equalsIgnoreCase("0")){
				result.Result=true;
				result.Description=fr.Description;
				result.ObjValue=true;
			}
			else
			{
				result.Result=false;
				result.ObjValue=false;
				result.Description=RETURN_DESCR;
				result.status=RETURN_STATUS;
			}
		}
		catch (URISyntaxException e)
		{
			// On a bad URI, or an encoding failure for alias or website, the result is returned
			// with no fields set here.
			e.printStackTrace();			
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
