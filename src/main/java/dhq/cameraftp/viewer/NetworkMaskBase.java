/*
 * Activity form of the network mask: a full-screen, title-less screen with its action bar hidden.
 * It listens for network changes only while resumed, and it ignores the back key.
 */
package dhq.cameraftp.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import dhq.common.util.LocalResource;

public class NetworkMaskBase extends SecureParamsBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LocalResource.getInstance().GetLayoutID("network_mask"));
		Window window = getWindow();
		if(window != null)
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT ,WindowManager.LayoutParams.MATCH_PARENT);
		if(getSupportActionBar()!=null)
			getSupportActionBar().hide();
	}
	/**
	 * Public with a View parameter, the shape a layout onClick handler takes; opens MainTab.
	 */
	public void quitPlay(View v) {
		Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so the listener is attached only
		// while in the foreground; it receives the "maskview" view.
		registerNetWorkChange(this, null, this.findViewById(LocalResource.getInstance().GetIDID("maskview")));
	}
	@Override
	protected void onPause() {
		super.onPause();

		UnRegisterNetworkChange();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Returning true consumes back, so the default handling never finishes this activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
