/*
 * Activity base that maps custom menu item ids, resolved at runtime through LocalResource, to
 * actions. These open another activity by short class name, quit, log off or play a presentation
 * video. Intents are built from this package's name plus the short name, so each target class must
 * sit directly in that package.
 */
package dhq.cameraftp.viewer;

import android.content.Intent;
import android.content.SharedPreferences;

import dhq.common.ui.ActivityBase;
import dhq.common.ui.CustomMenuItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;

public class MobileActivityBase extends ActivityBase {

	public void MenuItemSelectedEvent(CustomMenuItem customItem) {
		int id = customItem.getId();
		Intent destintent = null;
		if( id== LocalResource.getInstance().GetIDID("sys_menu_aboutus")) {
			destintent = GetDestActiIntent("Introduction");
		} else if( id == LocalResource.getInstance().GetIDID("sys_menu_quit")) {
			QuitApp();
		} else if( id == LocalResource.getInstance().GetIDID("sys_menu_logoff")) {
			Logoff();
		} else if( id == LocalResource.getInstance().GetIDID("sys_menu_settings")) {
			
		} else if( id == LocalResource.getInstance().GetIDID("sys_menu_myaccount")) {
			destintent = GetDestActiIntent("MyAccount");
		} else if( id == LocalResource.getInstance().GetIDID("sys_menu_presentationvideo") ) {
			StartVideo();
		}
		
		if( destintent != null ) {
			startActivity(destintent);
		}

	}

	public static Intent GetDestActiIntent(String actiName) {
		Intent intent = new Intent();

		// Uses the application context, so intents can be built from static code; "Login" becomes
		// the package name followed by ".Login".
		intent.setClassName(ApplicationBase.getInstance().getApplicationContext(),GetFullActivityName(actiName));
		return intent;
	}
	
	public static String GetFullActivityName(String shortName)
	{
		String fullName = PackageUtil.GetThisPackageName() + "." + shortName;
		return fullName;
	}
	
	@Override
	protected void LogoffApp() { 
		SharedPreferences savedUserinfo = this.getSharedPreferences("CameraFTPViewer",
				MODE_PRIVATE);

		SharedPreferences.Editor edit = savedUserinfo.edit();
		// Clears only the stored password, keeping the other saved values, then opens Login.
		edit.putString("PASSWORD", "");
		edit.commit();
		
		Intent intent = GetDestActiIntent("Login");
		startActivity(intent);
	}
	
    protected void StartVideo()
    {
    	// The URL is the application's base URL plus a string resource path, passed to VideoPlayer
    	// under the "path" extra.
    	String url = ApplicationBase.getInstance().GetUrlBase()
  		+ getString
  		(LocalResource.getInstance().GetStringID("API_VidoePresentation")
  		);
    	Intent actiIntent = GetDestActiIntent("VideoPlayer");
    	actiIntent.putExtra("path", url);
     	
    	startActivity(actiIntent);
    }
}
