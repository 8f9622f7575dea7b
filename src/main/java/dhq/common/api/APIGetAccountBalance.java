/*
 * Refreshes the account's balance and quota figures from the server and stores them on the
 * application's Customer. The action=refresh query is added to the resource path before
 * GetBaseUrlwithSession adds the session. The reply is then judged by the RETURN_STATUS value in
 * mapResults.
 */
package dhq.common.api;

import dhq.common.data.AcctBalance;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class APIGetAccountBalance extends APIBase<Boolean> {

	public APIGetAccountBalance(String ProductID){

	}

	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result=new FuncResult<Boolean>();

		String URL = GetBaseUrlwithSession(ApplicationBase.getInstance().getResources()
				.getString(LocalResource.getInstance().GetStringID("API_AccountBalance"))+"?action=refresh");

		try {
			FuncResult fResult = SendRequestToServer(new URI(URL), null, "", null, null);
			if(!fResult.Result)
			{
				result.Result=fResult.Result;
				result.Description=fResult.Description;
				return result;
			}
			String status = mapResults.get("RETURN_STATUS");
			// A missing or empty status is reported with the localized server-error text. Any
			// non-zero status passes on the server's own RETURN_STATUSDESCR text.
			if (status == null || status.equalsIgnoreCase("")) {
				result.Result=false;
				result.Description=ApplicationBase.getInstance().getResources()
						.getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
				return result;
			} else if (!status.equalsIgnoreCase("0")) {
				result.Result=false;
				result.Description=mapResults.get("RETURN_STATUSDESCR");
				return result;
			} else {

				result.Result=true;

				// Each figure goes through a StringUtil converter: the cash balance becomes a
				// double, the four space and download byte counts become longs, and retention
				// becomes an int.
				AcctBalance ab=new AcctBalance();
				ab.CashBalance=StringUtil.StrToDouble(mapResults.get("RETURN_CASHBALANCE"));
				ab.MaxSpace=StringUtil.StrToLong(mapResults.get("RETURN_MAXSPACE"));
				ab.UsedSpace=StringUtil.StrToLong(mapResults.get("RETURN_FILESPACEUSED"));
				ab.MaxDownloadBytes=StringUtil.StrToLong(mapResults.get("RETURN_MAXDOWNLOADBYTES"));
				ab.UsedMaxDownloadBytes=StringUtil.StrToLong(mapResults.get("RETURN_USEDDOWNLOADBYTES"));
				ab.Retention=StringUtil.StrToInt(mapResults.get("RETURN_RETENTION"));
				
				// The whole balance object is replaced rather than its fields being updated one by
				// one.
				ApplicationBase.getInstance().Customer.acctBalance=ab;

				return result;
			}
		} catch (URISyntaxException e) {
			result.Result=false;
			result.Description=e.getMessage();
		}
		return result;
	}
}
