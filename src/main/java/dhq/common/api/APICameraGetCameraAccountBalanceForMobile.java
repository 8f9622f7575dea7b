/*
 * Asks the server for the account balance of one camera type, image or video, and copies the
 * answer into the shared customer record and into system settings. A constructor picks the
 * CameraType query value, and StartRequest builds a session URL from a localized resource string
 * and sends it through SendRequestToServer. It then reads RETURN_* keys from the inherited
 * mapResults. A missing or empty status is reported as a server error, and a nonzero status passes
 * on the server's own description. Only status "0" writes into ApplicationBase's
 * Customer.acctBalance.
 */
package dhq.common.api;

import android.content.res.Resources;
import android.util.Log;

import dhq.common.data.AcctBalance_CFTP;
import dhq.common.data.Customers;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APICameraGetCameraAccountBalanceForMobile extends APIBase<Boolean>
{
	/**
	 * Starts as "video", so a type that is neither image nor video keeps requesting the video
	 * balance.
	 */
	private String cameraTypeString = "video";
	/**
	 * Stays true with the one-argument constructor; the two-argument constructor sets it to false.
	 */
	boolean accessRecord = true; 
	/**
	 * @param type camera type whose balance is requested
	 */
	APICameraGetCameraAccountBalanceForMobile(APIUtil.cameraType type)
	{
		if (APIUtil.cameraType.image == type)
		{
			cameraTypeString = "image";
		}
		else if (APIUtil.cameraType.video == type)
		{
			cameraTypeString = "video";
		}
	}
	
	/**
	 * Picks the camera type the same way as the other constructor and then clears accessRecord.
	 */
	APICameraGetCameraAccountBalanceForMobile(APIUtil.cameraType type, boolean noRecord)
	{
		if (APIUtil.cameraType.image == type)
		{
			cameraTypeString = "image";
		}
		else if (APIUtil.cameraType.video == type)
		{
			cameraTypeString = "video";
		}
		accessRecord = false;
	}
	
	@Override
	public FuncResult<Boolean> StartRequest() 
	{
		FuncResult<Boolean> result = new FuncResult<Boolean>();
		
		try 
		{
	        // The API command name is looked up as a localized string resource, and
	        // GetBaseUrlwithSession adds the session to the URL.
	        String cmdString = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_CameraBalanceInfo")));
	        cmdString += "&CameraType=" + URLEncoder.encode(cameraTypeString, "utf-8");
	        URI accountLoginUri = new URI(cmdString);
	        
	        // A transport failure is returned at once with the server call's description, before
	        // mapResults is looked at.
	        FuncResult<String> accountPagerResult = SendRequestToServer(accountLoginUri, null, "", null, null);
	        if (!accountPagerResult.Result)
	        {
	        	result.Result = accountPagerResult.Result;
				result.Description = accountPagerResult.Description; 
				return result;
	        }
	        
	        String returnStatus = mapResults.get("RETURN_STATUS");
	        
	        // Status rule: null or empty means a generic localized server error, any value other
	        // than "0" uses RETURN_STATUSDESCR, and "0" means success.
	        if (returnStatus == null || returnStatus.equalsIgnoreCase(""))
			{
				result.Result = false;
                result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
				return result;
			}
	        else if (!returnStatus.equalsIgnoreCase("0"))
	        {
	        	result.Result = false;
				result.Description = mapResults.get("RETURN_STATUSDESCR");
				return result;
	        }
	        else
	        {
	        	result.Result = true;
	        	// The balance object is shared through ApplicationBase and is created only when it
	        	// does not exist yet, so earlier fields of the other camera type are kept.
	        	Customers userInfo = ApplicationBase.getInstance().Customer;
				if (userInfo.acctBalance == null)
					 userInfo.acctBalance = new AcctBalance_CFTP();
				
				userInfo.acctBalance.CashBalance = StringUtil.StrToDouble(mapResults.get("RETURN_CASHBALANCE"));
				userInfo.acctBalance.MaximumCameraLicenses = mapResults.get("RETURN_MAXINUMCAMERALICENCES");
				userInfo.acctBalance.UsedCameraLicenses = mapResults.get("RETURN_USEDCAMERALICENSES");
				userInfo.acctBalance.userTypeWithTrial = mapResults.get("RETURN_USERTYPEWITHTRIAL");
				// The trial user type is kept both on the balance and under the
				// "userTypeFromBalance" setting, so readers of either see the same value.
				SystemSettings.SetValueByKey("userTypeFromBalance",mapResults.get("RETURN_USERTYPEWITHTRIAL"));
				
				userInfo.acctBalance.videoUploadFrequency = StringUtil.StrToInt(mapResults.get("RETURN_VIDEOUPLOADFREQUENCY"));
				userInfo.acctBalance.Resolution = mapResults.get("RETURN_RESOLUTION");
				userInfo.acctBalance.Retention = StringUtil.StrToInt(mapResults.get("RETURN_RETENTION"));
				
				// The same RETURN_FREQUENCY key fills Frequency for video and FrequencyII for
				// image, and the motion and free-plan flags go to separate fields for each type.
				if (cameraTypeString.equalsIgnoreCase("video"))
				{
					userInfo.acctBalance.Frequency = StringUtil.StrToInt(mapResults.get("RETURN_FREQUENCY"));
					((AcctBalance_CFTP)userInfo.acctBalance).isMotionDetected_video = mapResults.get("RETURN_ISMOTIONDETECTION");
					((AcctBalance_CFTP)userInfo.acctBalance).isFreePlan_video = mapResults.get("RETURN_ISFREEPLAN");					
				}
				else
				{
					// For example, a parsed 150 is replaced by 1000 below, while 200 is kept.
					userInfo.acctBalance.FrequencyII = StringUtil.StrToInt(mapResults.get("RETURN_FREQUENCY"));
					Log.e("FrequencyII", ""+userInfo.acctBalance.FrequencyII);
					// values below 200 fall back to 1000
					if (userInfo.acctBalance.FrequencyII < 200)
					{
						userInfo.acctBalance.FrequencyII = 1000;
					}
					((AcctBalance_CFTP)userInfo.acctBalance).isMotionDetected_image = mapResults.get("RETURN_ISMOTIONDETECTION");
					((AcctBalance_CFTP)userInfo.acctBalance).isFreePlan_image = mapResults.get("RETURN_ISFREEPLAN");
				}
				
				userInfo.acctBalance.ExpirationDate = mapResults.get("RETURN_EXPIRATIONDATE");
				// The local full-recording retention, in hours, is stored as a setting rather than
				// on the balance object.
				SystemSettings.SetValueByKey("RTC_local_keepTime", mapResults.get("RETURN_LOCAL_FULLREC_RETENTION_HOURS"));
	        }
		}
		 catch (URISyntaxException e) 
		 {
			result.Result = false;
			result.Description = e.getMessage();
		 } 
		 catch (Resources.NotFoundException e) 
		 {
			// Resource and encoding errors are only printed, so the result goes back without
			// Result or Description being set here.
			e.printStackTrace();
		 } catch (UnsupportedEncodingException e) {
		
			e.printStackTrace();
		}
		return result;
	}

}
