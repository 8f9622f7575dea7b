/*
 * Adds to the shared about screen a click handler that opens the tutorial web view.
 */
package dhq.cameraftpremoteviewer;

import android.content.Intent;
import android.view.View;

import dhq.cameraftp.viewer.AboutUsBase;

public class AboutUs extends AboutUsBase {

	public void playTutorial(View v)
	{
		startActivity(new Intent().setClass(this, WatchTutorialByWebview.class));
	}
}
