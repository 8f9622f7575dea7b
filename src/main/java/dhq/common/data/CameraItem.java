/*
 * A cached entry extended with camera fields: live-view URLs, host, hardware ID, status text, vote
 * and view counts, and feature flags.
 */
package dhq.common.data;

public class CameraItem extends ObjItem
{
	public int UpVote = 0;
	public int viewNum = 0;
	public boolean enableComment = true;
	public String LiveViewUrl1;
	public String LiveViewUrl2;
	public String LiveViewUrl3;
	public String LiveViewUrl4;
	public String ExternalHost;
	public String HardWareId;
	public String SourceType;
	public boolean supportWebRTC = false;
	public boolean supportRemoteControl = true;
	public boolean supportHistoryLive = false;
	public String camStatus = "0";
	public String shortStatusDes = "";
	public String statusDes = "";
}
