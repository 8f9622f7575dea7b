/*
 * Holds server settings as public static strings that the whole process shares. Each has a default
 * value and a static getter and setter, and a setter call changes the value for every later
 * reader.
 */
package dhq.common.data;

public class CameraftpSettings {
	
	/**
	 * The fields are public, so assigning one directly skips the empty-value checks in the
	 * setters.
	 */
	public static String RETURN_RENEWEXTENDDAYS = "1";
	/**
	 * Null or empty input is ignored, so the previous value stays; at first that value is "1".
	 */
	public static void setReturnRenewextenddays(String SRETURN_RENEWEXTENDDAYS){
		if(SRETURN_RENEWEXTENDDAYS==null || "".equalsIgnoreCase(SRETURN_RENEWEXTENDDAYS)) return;
		RETURN_RENEWEXTENDDAYS=SRETURN_RENEWEXTENDDAYS;
	}
	public static String getReturnRenewextenddays(){
		return RETURN_RENEWEXTENDDAYS;
	}
	public static String RETURN_ONLYSHOWSHARES = "false";
	public static String getRETURN_ONLYSHOWSHARES() {
		return RETURN_ONLYSHOWSHARES;
	}
	/**
	 * This setter has no guard, unlike the others here, so null or an empty string is stored as
	 * given.
	 */
	public static void setRETURN_ONLYSHOWSHARES(String oNLYSHOWSHARES) {
		RETURN_ONLYSHOWSHARES = oNLYSHOWSHARES;
	}
	public static String RETURN_FTPHOSTING = "files.vendorhost.example";
	public static String getRETURN_FTPHOSTING() {
		return RETURN_FTPHOSTING;
	}
	public static void setRETURN_FTPHOSTING(String rETURN_FTPHOSTING) {
		if(rETURN_FTPHOSTING!=null && !"".equals(rETURN_FTPHOSTING)) RETURN_FTPHOSTING = rETURN_FTPHOSTING;
	}
	public static String RETURN_STEAMINGAPI = "streams.vendorhost.example";
	public static String getRETURN_STEAMINGAPI() {
		return RETURN_STEAMINGAPI;
	}
	public static void setRETURN_STEAMINGAPI(String rETURN_STEAMINGAPI) {
		if(rETURN_STEAMINGAPI!=null && !"".equals(rETURN_STEAMINGAPI)) RETURN_STEAMINGAPI = rETURN_STEAMINGAPI;
	}
	public static String RETURN_THUMBNAILAPI = "streams.vendorhost.example";
	public static String getRETURN_THUMBNAILAPI() {
		return RETURN_THUMBNAILAPI;
	}
	public static void setRETURN_THUMBNAILAPI(String rETURN_THUMBNAILAPI) {
		if(rETURN_THUMBNAILAPI!=null && !"".equals(rETURN_THUMBNAILAPI)) RETURN_THUMBNAILAPI = rETURN_THUMBNAILAPI;
	}
	
	
}
