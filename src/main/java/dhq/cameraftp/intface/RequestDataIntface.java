/*
 * Start/stop contract for a requester positioned by begin and last file IDs, configured with a
 * camera path, a string fast-play flag, a speed and an ObjItem to resume from.
 */
package dhq.cameraftp.intface;

import dhq.common.data.ObjItem;

public interface RequestDataIntface
{
	public void Start();
	
	public void Stop();
	
	public void setLastFileID(long lastFileID);
	
	public long getLastFileID();
	
	public void setBeginFileID(long beginFileID);
	
	public void setmCameraPath(String path);
	
	public void setmIsFastPlay(String isFastPlay);
	
	public void setSpeed(int speed);
	
	public int getSpeed();

	public void setmResumeNeededOBJ(ObjItem resumeNeededOBJ);
	
	public ObjItem getmResumeNeededOBJ();
}
