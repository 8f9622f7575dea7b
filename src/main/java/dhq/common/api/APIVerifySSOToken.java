/*
 * Checks a single-sign-on token with the server and, on success, installs the returned session as
 * the app's logged-in session. It first runs a redirect request and reuses that result object as
 * its own. It then builds a URL without a session that carries the provider, token and secret,
 * sends it through the base class, and reads the parsed fields from mapResults. A status of "0"
 * saves the session, customer and parent IDs to shared preferences and the application's Customer.
 * A status of "1" or "2" reports the server's description, and any other status reports a generic
 * error.
 */
package dhq.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import dhq.common.data.Customers;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APIVerifySSOToken extends APIBase<Boolean> {
	Context mContext=null;
	String mprovider;
	String mtoken;
	String secret;
	 
	/**
	 * None of the three values is checked here. URLEncoder.encode throws on a null argument, and
	 * the generic catch turns that into "Unexpect error".
	 */
	public APIVerifySSOToken(String provider, String token, String secret) {
		this.mprovider= provider;
		this.mtoken= token;
		this.secret= secret;
	}

	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> funcResult = new FuncResult<Boolean>();
 
		try {
			
			// The redirect result is reused as the result of this request
			funcResult=new APIRedirect().StartRequest();
			if (!funcResult.Result) {
				return funcResult;
			}
			
			
			
			String url = GetBaseUrlwithNoSession(ApplicationBase.getInstance()
					.getResources().getString(LocalResource.getInstance()
							.GetStringID("API_VerifySSOToken").intValue()));
			 // Each value is UTF-8 URL-encoded so that a token holding '&' or '=' cannot split
			 // into extra parameters. The URL can start with '&' because GetBaseUrlwithNoSession
			 // always leaves a '?' in it.
			 url = url+"&provider="+URLEncoder.encode(mprovider,"utf-8")+"&tokenID="+URLEncoder.encode(mtoken,"utf-8")+"&TokenSecret="+URLEncoder.encode(secret,"utf-8");
			 
			FuncResult<String> fun = super.SendRequestToServer(new URI(url),
					 null, "", null, null);
			if (!fun.Result) {
				funcResult.Result = fun.Result;
				funcResult.Description = fun.Description;
				// The status tested below is the one carried over from the redirect result,
				// because fun's status is not copied.
				if (funcResult.Description == null) {
					funcResult.Description = "Login failed, please check network or login information.";
					if (funcResult.status != null && funcResult.status.equals("1")) {
						funcResult.Description = "Login failed, please check your login information.";

					}
				}
 
				return funcResult;
			} else {
				String str_Status;
				 {
					// The status is assigned inside the test so the else-if branches can reuse it.
					// A missing RETURN_STATUS leaves it null and falls to the last branch.
					if ((str_Status = mapResults.get("RETURN_STATUS")) != null
							&& str_Status.equalsIgnoreCase("0")) {
						
						String sesID=mapResults.get("RETURN_SESID");
						long customer = StringUtil.StrToLong(mapResults.get("RETURN_CUSTOMERID"));
						long ParentID = StringUtil.StrToLong(mapResults.get("RETURN_PARENTID"));
						// The session is set on the application first, because the preference
						// write below reads it back from there.
						ApplicationBase.getInstance().sessionID = sesID;
						// Preferences are written only when a context exists, but the in-memory
						// Customer update below runs either way.
						if (ApplicationBase.getInstance().getApplicationContext() != null) {
							SharedPreferences sp = ApplicationBase.getInstance()
									.getApplicationContext()
									.getSharedPreferences("CameraFTPViewer",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor spe = sp.edit();
							spe.putString("sessionid",
									ApplicationBase.getInstance().sessionID);
							spe.putLong("lastlogontime",
									System.currentTimeMillis());
							spe.putLong("lastactivetime",
									System.currentTimeMillis());
							spe.putString(
									"ipouter",
									Utils.getIPAddress(ApplicationBase
											.getInstance()
											.getApplicationContext()));
							spe.putLong("customid", customer);
							spe.putLong("parentID", ParentID);

							spe.commit();
						}
						// A new Customers object replaces any earlier one, so fields not set here
						// keep their defaults.
						ApplicationBase.getInstance().Customer = new Customers();
						SystemSettings.SetValueByKeyWithNoUserID(
								"CustomIDNotZeroWithNewest", ""
										+ customer);
						ApplicationBase.getInstance().Customer.CustomerID = customer;
						ApplicationBase.getInstance().Customer.Username = mapResults
								.get("RETURN_USERNAME");
						ApplicationBase.getInstance().Customer.ParentID = ParentID;
						ApplicationBase.lastLogonTime = System
								.currentTimeMillis();

						funcResult.status = str_Status;
						funcResult.Result = true;
					} else if (str_Status != null
							&& (str_Status.equalsIgnoreCase("1") || str_Status
									.equalsIgnoreCase("2"))) {
						// Statuses "1" and "2" are login rejections. The server's description is
						// used, with a fallback message that names the provider.
						funcResult.Result = false;
						funcResult.status = str_Status;
						funcResult.Description = mapResults
								.get("RETURN_STATUSDESCR");
						if (funcResult.Description == null) {
							funcResult.Description = "Login failed, please check network or your "+mprovider+" account.";

						}
 
					} else {
						// Any other status, including null, gets the localized generic error.
						funcResult.status = str_Status;
						funcResult.Result = false;
						funcResult.Description = ApplicationBase.getInstance()
								.getResources()
								.getString(LocalResource.getInstance().GetStringID("Something wrong occurred.").intValue());
					}
				}

			}
		} catch (URISyntaxException e) {
			// An invalid URL is reported as a connection failure.
			funcResult.Result = false;
			funcResult.Description = ApplicationBase.getInstance().getResources()
					.getString(LocalResource.getInstance()
							.GetStringID("API_Descr_FailedToConnect").intValue());
			e.printStackTrace();
		} 
		catch (Exception e) {
			// A failure here marks the request as failed, whatever the redirect step returned.
			funcResult.Result = false;
			funcResult.Description = "Unexpect error";
			e.printStackTrace();
		}

		
		
		return funcResult;
	}

}
