/*
 * Screen with no layout that picks the PIN screen's mode. It reads the PIN saved for the most
 * recent customer id, then opens numlock with type 0 when none exists or the for extra is "reset",
 * and type 1 otherwise. It forwards fromto and for unchanged and finishes itself.
 */
package dhq.cameraftp.numlock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.common.data.SystemSettings;

public class numlockMainActivityBase extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences settings = getSharedPreferences(CommonParams.appName_spKey, 0);
		// When no recent id has been stored, the lookup uses id 0.
		long custID = settings.getLong("recentcustomid", 0l);
		SystemSettings clsSS = new SystemSettings(this);
		String code = clsSS.GetValue("code", custID);
		
		//如果没有数据，那么就先保存
		if (code == null || "".equals(code)) {
			gotoActivity(0);
		} else {
			if ("reset".equals(getIntent().getStringExtra("for"))) {
				gotoActivity(0);
			} else {
				gotoActivity(1);
			}
		}
	}
	
	//拦截返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			//不做任何操作，即点击返回键无效
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void gotoActivity( int type) {
		Intent intent = MobileActivityBase.GetDestActiIntent("numlock");
		intent.putExtra("type", type);
		//添加此来源是为了可以总退出回到相应的tab
		intent.putExtra("fromto", getIntent().getStringExtra("fromto"));
		intent.putExtra("for", getIntent().getStringExtra("for"));
		// Finishing here takes this screen off the back stack, so leaving numlock never returns to
		// it.
		finish();
		startActivity(intent);
	}
	
}
