/*
 * Activity base that shows the network mask layout, watches network changes only while in the
 * foreground, and sends the user to MainTab on quit or back.
 */
package dhq.cameraftp.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import dhq.common.util.LocalResource;

/** 网络掩层Activity Base类
 */
public class NetworkMaskBsae extends SecureParamsBase{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LocalResource.getInstance().GetLayoutID("network_mask").intValue());
	}

	public void quitPlay(View v){
		Intent intent  = MobileActivityBase.GetDestActiIntent("MainTab");
		startActivity(intent);
	}
	


	@Override
	protected void onResume() {
		super.onResume();	
		// Paired with the unregister in onPause, so the listener lives only between resume and
		// pause.
		registerNetWorkChange(this, findViewById(LocalResource.getInstance().GetIDID("maskview")));
	}

	@Override
	protected void onPause() {
		super.onPause();
		UnRegisterNetworkChange();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent  = MobileActivityBase.GetDestActiIntent("MainTab");
			startActivity(intent);
		}
		// Back still reaches the superclass after MainTab starts, so default back handling also
		// runs.
		return super.onKeyDown(keyCode, event);
	}

}
