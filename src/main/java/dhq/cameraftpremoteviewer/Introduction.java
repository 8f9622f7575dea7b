/*
 * Extends IntroductionBase2 so that tapping the iv_watch layout, or calling playTutorial, opens
 * WatchTutorialByWebview, and hides the navigation bar.
 */
package dhq.cameraftpremoteviewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import dhq.cameraftp.viewer.IntroductionBase2;
import dhq.common.util.LocalResource;

public class Introduction extends IntroductionBase2 {
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        LinearLayout watchTrigger = (LinearLayout)findViewById(LocalResource.getInstance().
                GetIDID("iv_watch"));
        watchTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent().setClass(Introduction.this, WatchTutorialByWebview.class));
            }
        });

        View decorView = getWindow().getDecorView();
        // In immersive-sticky mode, a swipe reveals the hidden navigation bar only briefly, and it
        // then hides again on its own.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public void playTutorial (View view){
        startActivity(new Intent().setClass(this, WatchTutorialByWebview.class));
    }
}
