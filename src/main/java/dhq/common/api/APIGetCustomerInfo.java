/*
 * Requests the signed-in customer's profile and copies the reply fields onto the shared Customers
 * object held by ApplicationBase. On status "0" it also stores a non-empty user type in
 * SystemSettings, overwrites the application's sessionID with RETURN_SESID, and saves that value
 * as a long under "recentcustomid" in the private "CameraFTPViewer" preferences. A missing or
 * empty status gives a localized server-error message. Any other status passes back
 * RETURN_STATUSDESCR.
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

import java.net.URI;
import java.net.URISyntaxException;

public class APIGetCustomerInfo extends APIBase<Boolean>{

	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result=new FuncResult<Boolean>();
		String url=this.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_CustomerInfo")));
		try {
			FuncResult<String> ret = this.SendRequestToServer(new URI(url), null, "", null,null);
			if(!ret.Result)
			{
				result.Result=ret.Result;
				result.Description=ret.Description;
				// A null description from the failed send is turned into an empty string before
				// the early return.
				if(result.Description==null || "".equalsIgnoreCase(result.Description))
				{
					result.Description="";
				}
				return result;
			}
			
			String returnStatus = mapResults.get("RETURN_STATUS");
			if(returnStatus==null || returnStatus.equalsIgnoreCase(""))
			{
				result.Result=false;
				result.Description=ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
				return result;
			}
			else
			{
				if(!returnStatus.equalsIgnoreCase("0"))
				{
					result.Result=false;
					result.Description=mapResults.get("RETURN_STATUSDESCR");
					return result;
				}
				else
				{
					result.Result=true;
					// The existing shared instance is changed in place, not replaced, so every
					// holder of ApplicationBase's Customer reference sees the new values.
					Customers customer = ApplicationBase.getInstance().Customer;
				 

					String reqTime = mapResults.get("RETURN_SESID");
					// Numeric fields go through the StringUtil converters; text fields are stored
					// as received.
					customer.CustomerID=StringUtil.StrToLong(mapResults.get("RETURN_CUSTOMERID")) ;
					customer.EmailAddress=mapResults.get("RETURN_EMAIL");
					customer.ParentID=StringUtil.StrToLong( mapResults.get("RETURN_PARENTID"));
					customer.AddressLine1=mapResults.get("RETURN_ADDRESSLINE1");
					customer.AddressLine2=mapResults.get("RETURN_ADDRESSLINE2");
					customer.CellPhoneNumber=mapResults.get("RETURN_CELLPHONENUMBER");
					customer.City=mapResults.get("RETURN_CITY");
					customer.CountryID=mapResults.get("RETURN_COUNTRYID");
					customer.FirstName=mapResults.get("RETURN_FIRSTNAME") ;
					customer.LastName=mapResults.get("RETURN_LASTNAME");
					customer.HomePhoneNumber=mapResults.get("RETURN_HOMEPHONENUMBER");
					customer.ReferalID=mapResults.get("RETURN_REFERALID") ;
					customer.Site=StringUtil.StrToLong(mapResults.get("RETURN_SITE"));
					customer.Username=mapResults.get("RETURN_USERNAME");
					customer.UserType=mapResults.get("RETURN_USERTYPE");
					// The user type is persisted only when non-empty, so an empty reply keeps
					// whatever setting was saved before.
					if(mapResults.get("RETURN_USERTYPE")!=null && !"".equalsIgnoreCase(mapResults.get("RETURN_USERTYPE")))
					{
						SystemSettings.SetValueByKey("RETURN_USERTYPE", mapResults.get("RETURN_USERTYPE"));
					}
					customer.Stated=mapResults.get("RETURN_STATED");
					customer.Zip=mapResults.get("RETURN_ZIP");
					customer.headIcon=mapResults.get("RETURN_USERICON");
					customer.ALIASORDEFAULTALIAS=mapResults.get("RETURN_ALIASORDEFAULTALIAS");
					customer.acctBalance=ApplicationBase.getInstance().Customer.acctBalance;
					// ApplicationBase's sessionID is overwritten with the RETURN_SESID value read
					// above.
					ApplicationBase.getInstance().sessionID=reqTime;
					SharedPreferences shared=ApplicationBase.getInstance().getApplicationContext().getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
			        SharedPreferences.Editor editor = shared.edit();
			        // A RETURN_SESID that is not a whole number makes parseLong throw; this is
			        // only logged, and the edit is still applied, leaving recentcustomid
			        // unchanged.
			        try
			        {
			        	editor.putLong("recentcustomid", Long.parseLong(reqTime));
			        }
			        catch(Exception ex)
			        {
			        	ex.printStackTrace();
			        }
		            // apply() updates the preferences in memory at once and writes them to disk in
		            // the background.
		            editor.apply();  	 
			        result.Result=true;
				}
			}
				
		} catch (URISyntaxException e) {
			result.Result=false;
			result.Description=e.getMessage();
		}
		
		// Paths that reach this point, success or URL errors, leave with a non-null Description.
		if(result.Description==null || "".equalsIgnoreCase(result.Description))
		{
			result.Description="";
		}
		
		return result;
	}
 

}
