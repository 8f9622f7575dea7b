/*
 * Callback that reports a MenuActionTypes action with a position and extra text, deletes an empty
 * camera, or resumes RTC play.
 */
package dhq.cameraftp.intface;

import dhq.cameraftp.data.MenuActionTypes;

public interface DialogFragmentDataCallbackWithActions
{
	public void doAction(MenuActionTypes action, int position, String extraString);
	
	//only for empty camera
	public void deleteEmptyAction(String camName, String curPath, String storageType, String abandonInfo);
	
	public void continueRTCPlay();
}
