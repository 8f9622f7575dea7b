/*
 * Serializable record of a cached remote object that pairs its server and local modify times and
 * sizes, and builds its download URL from its ID.
 */
package dhq.common.data;

import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;

import java.io.Serializable;
import java.util.Date;

public class CacheObjItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public long ObjID;
	public String ObjPath;
	public String ObjName;
	public Date Time;
	public long ModifyTime_server;
	public long ModifyTime_local;
	
	public long ObjSize_server;
	public long ObjSize_local;
	
	public String TempStr1;
	public String TempStr2;
	

	public String Md5Code;
	
	
	public long ShareID;
	
	public String GetFullURL()
	{
		// Starts a background thread that runs the host check and does not wait for it, so the URL
		// uses whatever base is current.
		new Thread(CheckRemoteServer.getHostRunnable()).start();
		
		String str = ApplicationBase.getInstance().GetUrlBase() + "/file/df.aspx";
		String str2 = str + "?sesID="+ApplicationBase.getInstance().sessionID+"&fileID=" + ObjID;

		
		return str2;
	}
}
