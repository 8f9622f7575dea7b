/*
 * Callback that exposes the host's SegmentControl and takes my and public DataRestIndicate
 * settings to reapply, plus multi-camera and settings navigation.
 */
package dhq.cameraftp.intface;

import dhq.cameraftp.customview.SegmentControl;
import dhq.cameraftp.data.DataRestIndicate;

public interface DialogFragmentDataResetCallback
{
	public SegmentControl getSegment();
	
	public void multiCamView();
	
	public void resetDataAndDisplay(DataRestIndicate myIndicate, DataRestIndicate publicIndicate);
	
	public void gotoSettings();
}
