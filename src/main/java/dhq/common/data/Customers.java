/*
 * Holds one account's profile and login fields. IsLogon also expires the stored session in shared
 * preferences, and GetUserType turns the type code into a display label.
 */
package dhq.common.data;

import android.content.SharedPreferences;

import dhq.common.util.ApplicationBase;

public class Customers {
	public long CustomerID;
	public String Username;
	public String Password;
	
	public String getUsername() {
		return Username;
	}
	public void setUsername(String username) {
		Username = username;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public long ParentID;
	public long Site;
	public String CountryID;
	public String FirstName;
	public String LastName;
	public String AddressLine1;
	public String AddressLine2;
	public String City;
	public String Stated;
	
	public String Zip;
	public String EmailAddress;
	public String CellPhoneNumber;
	public String HomePhoneNumber;
	
	public String UserType;
	public String ReferalID;
	public String headIcon="";
	public AcctBalance acctBalance;
	public String ALIASORDEFAULTALIAS="";
	
	public boolean IsLogon()
	{
		ApplicationBase appBase=ApplicationBase.getInstance();
		SharedPreferences spInfo=	
				 appBase.getSharedPreferences("CameraFTPViewer", 0); 
		// A missing timestamp reads as 0, so a device that never logged on always counts as
		// expired.
		long lastlogon=spInfo.getLong("lastlogontime", 0);
		// the stored session is cleared once the last logon is older than 8 hours
		if((System.currentTimeMillis()-lastlogon)>8*3600*1000)
		{
			// commit writes synchronously, and the in-memory sessionID is cleared as well so both
			// copies agree.
			spInfo.edit().putString("sessionid", "").commit();
			ApplicationBase.getInstance().sessionID="";
			
		}
		// The result depends only on CustomerID, whether or not the session was just cleared.
		return (CustomerID>0);
	}
	public String GetUserType() {

		if (UserType == null || UserType.equalsIgnoreCase("")) {
			return "";
		} else if (UserType.equalsIgnoreCase("P")
				|| UserType.equalsIgnoreCase("I")
				|| UserType.equalsIgnoreCase("L")) {
			return "Paid User";
		} else if (UserType.equals("V")) {
			return "Vendor User";
		} else {
			return "Free User";
		}

	}
	
}
