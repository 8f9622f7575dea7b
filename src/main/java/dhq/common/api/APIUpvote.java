/*
 * Upvotes a comment on a shared camera and returns the server's RETURN_RATED value as ObjValue.
 * The request is identified by the session ID when one is set, and otherwise by the URL-encoded
 * device unique ID.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;

import java.net.URI;
import java.net.URLEncoder;

public class APIUpvote extends APIBase<Integer> {
	long mShareID;
	long mCommentID;
	public APIUpvote(long shareID, long commentID){
		this.mShareID = shareID;
		this.mCommentID = commentID;
	}
	
	@Override
	public FuncResult<Integer> StartRequest() {
		FuncResult<Integer> result=new FuncResult<Integer>();
		try
		{
			String url=super.GetBaseUrlwithNoSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_UpvoteCamera").intValue()));
			String sessionID=ApplicationBase.getInstance().sessionID;
			// Picks '?' or '&' depending on whether the endpoint already has a query string.
			if(url.indexOf("?")>0)
				url=url + "&sesID=";
			else
				url=url +"?sesID=";
			if(sessionID!=null&&!"".equalsIgnoreCase(sessionID)){
				url= url+ApplicationBase.getInstance().sessionID;
			}
			else
			{
				url= url+URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(), "utf-8");
			}
			url+="&ShareID="+mShareID+"&CommentID="+mCommentID;
			FuncResult<String> resultStr=SendRequestToServer(new URI(url),null,"",null,null);
			if(!resultStr.Result)
			{
				result.Result=resultStr.Result;
				result.Description=resultStr.Description;
				result.ObjValue=0;
				
				return result;
			}
			
			String RETURN_TOTALRATE=this.mapResults.get("RETURN_TOTALRATE");
			// A blank or missing count reads as 0. A non-numeric value throws
			// NumberFormatException and falls to the catch, which yields 'Operation failed!'.
			int totalRates =(RETURN_TOTALRATE==null||RETURN_TOTALRATE.equals(""))? 0:Integer.parseInt(RETURN_TOTALRATE);
			
			
			String Rated=this.mapResults.get("RETURN_RATED");
			int upvoted =(Rated==null||Rated.equals(""))? 0:Integer.parseInt(Rated);
			
			
			result.Description=resultStr.Description;
			result.ObjValue=upvoted;	
			result.Result=true;
			
		}
		catch(Exception exp)
		{			
			// Every exception, including encoding and URI errors, becomes the same generic
			// failure.
			result.Result=false;
			result.Description="Operation failed!";
		}
		
		return result;
	}

}
