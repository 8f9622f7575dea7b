/*
 * Account figures plus string flags for motion detection and free plans.
 */
package dhq.common.data;

public class AcctBalance_CFTP extends AcctBalance{
	public String isMotionDetected_video ="";
	public String isMotionDetected_image ="";
	public String isFreePlan_image = "false";
	public String isFreePlan_video = "false";
	
}
