/*
 * Adds to LoginBase a playTutorial handler that opens WatchTutorialByWebview from this activity.
 */
package dhq.cameraftpremoteviewer;

import android.content.Intent;
import android.view.View;

public class Login extends LoginBase {

    public void playTutorial (View view){
        startActivity(new Intent().setClass(this, WatchTutorialByWebview.class));
    }
}
