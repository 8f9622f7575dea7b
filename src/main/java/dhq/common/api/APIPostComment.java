/*
 * Posts a comment on a share and returns it as a CommentItem. The share ID goes in the query and
 * the text in the POST body. On status 0 the item is filled from the server's comment ID, view
 * count and upvote count. It also takes the current Customer's ID, icon and alias, and is stamped
 * with the current time in UTC.
 */
package dhq.common.api;

import dhq.common.data.CommentItem;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Date;

public class APIPostComment extends APIBase<CommentItem> {

	private long shareID;
	private String comment;

	public APIPostComment(long shareID, String comment) {
		this.shareID = shareID;
		this.comment = comment;
	}

	@Override
	public FuncResult<CommentItem> StartRequest() {
		FuncResult<CommentItem> result = new FuncResult<CommentItem>();
		String url = "";
		url = super.GetBaseUrlwithSession(ApplicationBase
				.getInstance()
				.getResources()
				.getString(
						LocalResource.getInstance()
								.GetStringID("API_PostComments")
								.intValue()));
		url += "&ShareID=" + shareID;
		String postData = "";
		try {
			// A null comment makes URLEncoder throw. The catch leaves postData empty, and the
			// request is still sent.
			postData = "Comment=" + URLEncoder.encode(comment, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			FuncResult<String> Result1 = SendRequestToServer(new URI(url),
					null, postData, null, null);
			if (Result1.Result == false) {
				result.Result = Result1.Result;
				result.Description = Result1.Description;
				return result;
			}

			String status = mapResults.get("RETURN_STATUS");
			String statusDescr = mapResults.get("RETURN_STATUSDESCR");
			String views = mapResults.get("RETURN_VIEWS");
			String upvoteStrNum = mapResults.get("RETURN_UPVOTE");
			// Missing or empty counts default to 0. They are parsed before the status check, so
			// they are read even when the post failed.
			int visitorCount = 0;
			if (views != null && !"".equalsIgnoreCase(views)) {
				visitorCount = Integer.parseInt(views);
			}
			int upvoteNum = 0;
			if (upvoteStrNum != null && !"".equalsIgnoreCase(upvoteStrNum)) {
				upvoteNum = Integer.parseInt(upvoteStrNum);
			}
			if (status == null || status.equalsIgnoreCase("")) {
				result.Result = false;
				result.Description = ApplicationBase
						.getInstance()
						.getResources()
						.getString(
								LocalResource
										.getInstance()
										.GetStringID("API_Descr_ErrorOnServer")
										.intValue());
				return result;
			}
			if (status.equalsIgnoreCase("0")) {
				result.Result = true;
				result.Description = Result1.Description;
				// On success RETURN_COMMENTID has to be present and numeric, or Long.parseLong
				// throws.
				long commentID = Long.parseLong(mapResults
						.get("RETURN_COMMENTID"));
				CommentItem comInfo = new CommentItem();
				comInfo.voteNum = upvoteNum;
				comInfo.vistNum = visitorCount;
				comInfo.comment = comment;
				comInfo.ModifyTime = StringUtil.LocalDateToUTC(new Date());
				comInfo.shareID = shareID;
				comInfo.commentID = commentID;
				// ApplicationBase's Customer has to be set here, since its fields are read
				// directly.
				comInfo.cusID = ApplicationBase.getInstance().Customer.CustomerID;
				comInfo.iconUrl = ApplicationBase.getInstance().Customer.headIcon;
				comInfo.Alias = ApplicationBase.getInstance().Customer.ALIASORDEFAULTALIAS;
				result.ObjValue = comInfo;
			} else {
				result.Result = false;
				result.Description = statusDescr;
				result.status = status;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}

}
