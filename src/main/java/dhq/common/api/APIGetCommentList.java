/*
 * Fetches one page of comments for a share and turns the server's flat, suffix-indexed reply
 * fields into a list of CommentItem objects. The constructor stores the share ID, page size and
 * page number, and StartRequest appends them as page, pagesize and shareID query parameters to the
 * session URL before sending. A status of "0" or "1" counts as success; any other status,
 * including a missing one, returns failure carrying the status and, when present,
 * RETURN_STATUSDESCR.
 */
package dhq.common.api;

import dhq.common.data.CommentItem;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.Base64;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class APIGetCommentList extends APIBase<List<CommentItem>>{
	long mShareID;
	int mPageSize;
	int mPageNum;
	/**
	 * The three values are stored exactly as given and only used later to build the query string.
	 */
	public APIGetCommentList( long shareID, int pageSize,int pagenum)
	{
		mShareID = shareID;
		mPageSize = pageSize;
		mPageNum = pagenum;
	}
	@Override
	public void putKeyValue(String key,String value)
	{
		super.putKeyValue(key, value);
	}
	@Override
	public FuncResult<List<CommentItem>> StartRequest() {
		FuncResult<List<CommentItem>> result=new FuncResult<List<CommentItem>>();
		String Url=this.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetComments")))+"&page="+mPageNum+ "&pagesize="+mPageSize+"&shareID="+mShareID;
		try {
			FuncResult<String> ret=this.SendRequestToServer(new URI(Url), null, "", null,null);
			if(!ret.Result)
			{
				result.Result=false;
				result.Description=ret.Description;
				return result;
			}
			String ReturnStatus=mapResults.get("RETURN_STATUS");
			
			if(ReturnStatus!=null && (ReturnStatus.equalsIgnoreCase("0") || ReturnStatus.equalsIgnoreCase("1")))
			{
				// The highest index comes from RETURN_ICONURL_NUM; if only an unsuffixed
				// RETURN_ICONURL exists, one item at index 0 is read, and with neither key the
				// loop never runs and an empty list is returned as success.
				int iMaxIndex=-1;
				if(mapResults.containsKey("RETURN_ICONURL_NUM"))
				{
					iMaxIndex=StringUtil.StrToInt(mapResults.get("RETURN_ICONURL_NUM"));
				}
				if(iMaxIndex==-1 && mapResults.containsKey("RETURN_ICONURL"))
				{
					iMaxIndex=0;
				}
				List<CommentItem>itemlist=new ArrayList<CommentItem>();
				Date dateTmp=new Date();
				// For an index of 2 this reads keys with the suffixes "", "_1" and "_2", giving
				// three items.
				for(Integer i=0;i<=iMaxIndex &&iMaxIndex!=-1;i++)
				{
					// A cancel from the progress handler stops reading early, and the items built
					// so far are still returned as a success.
					if(mIProgressHandler!=null && mIProgressHandler.IfCancelled())
					{
						break;
					}
					String sTemp="";
					// The first item's keys carry no suffix; later ones end in an underscore and
					// the index.
					if(i==0)
						sTemp="";
					else
						sTemp="_"+i;
					CommentItem item=new CommentItem();
					item.commentID=StringUtil.StrToLong(mapResults.get("RETURN_CMTID"+sTemp));
					item.shareID=mShareID;
					item.Description="";
					// The comment text arrives Base64-encoded and is decoded before being stored.
					item.comment=Base64.getFromBASE64(mapResults.get("RETURN_COMMENTS"+sTemp));
					item.Alias=mapResults.get("RETURN_ALIAS"+sTemp);
					item.iconUrl=mapResults.get("RETURN_ICONURL"+sTemp);
					// Page and record totals are read from each item's own suffixed keys, so every
					// item carries a copy of them.
					item.totalPages=StringUtil.StrToInt(mapResults.get("RETURN_TOTALPAGES"+sTemp));
					item.totalRecords=StringUtil.StrToInt(mapResults.get("RETURN_TOTALRECORDS"+sTemp));
					item.ModifyTime=StringUtil.StrToDate(mapResults.get("RETURN_POSTDATE"+sTemp));
					item.voteNum=StringUtil.StrToInt(mapResults.get("RETURN_UPVOTE"+sTemp));
					item.vistNum=StringUtil.StrToInt(mapResults.get("RETURN_UPVOTE"+sTemp));
					item.cusID=StringUtil.StrToLong(mapResults.get("RETURN_CUSTOMERID"+sTemp));
					itemlist.add(item);
				}
				result.Result=true;
				result.ObjValue=itemlist;
				
			}
			else
			{
				result.Result=false;
				result.status=ReturnStatus;
				if(mapResults.containsKey("RETURN_STATUSDESCR"))
				{
					result.Description=mapResults.get("RETURN_STATUSDESCR");
				}
				return result;
			}
		} catch (URISyntaxException e) {
			// A malformed URL gives a fixed connection message, while any other exception reports
			// its own message.
			result.Result=false;
			
			result.Description="Failed to connect DriveHQ";
			e.printStackTrace();
		}
		catch (Exception e2) {
			result.Result=false;
			result.Description=e2.getMessage();
		}
		return result;
		
	}

}
