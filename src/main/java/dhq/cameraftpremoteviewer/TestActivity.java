/*
 * Reuses the vplayer layout but hides its header, footer and history panel. It adds a WebView to
 * the player surface container, turns on JavaScript, and loads a fixed viewer page whose query
 * string carries a session ID and a camera ID. The web page then plays the stream in place of the
 * native player views.
 */
package dhq.cameraftpremoteviewer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import dhq.common.ui.ActivityBase;
import dhq.common.util.LocalResource;

public class TestActivity extends ActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.vplayer);
        findViewById(R.id.playerHeader).setVisibility(View.GONE);
        findViewById(R.id.playerFooterout).setVisibility(View.GONE);
        findViewById(R.id.player_history_container).setVisibility(View.GONE);
        // The container is found by resource name through LocalResource rather than by a generated
        // R id.
        RelativeLayout parentLayout = (RelativeLayout)findViewById(LocalResource.getInstance().GetIDID("player_surface_ui"));
        WebView webView = new WebView(this);
        // Settings are applied before the WebView is attached and before loadUrl runs, so the
        // first page load already has JavaScript on.
        setUpWebViewDefaults(webView);

        parentLayout.addView(webView);

        webView.loadUrl("https://www.camservice.example/js/viewer/webrtc/viewer.html?sesID=SESSION_ID_PLACEHOLDER&cameraID=CAMERA_ID_PLACEHOLDER");


    }

    private  void setUpWebViewDefaults(WebView webView){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

            LinearLayout containerLayout = (LinearLayout)findViewById(R.id.player_history_container);

    }
}
