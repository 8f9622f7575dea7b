package dhq.common.api;

import android.content.SharedPreferences;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;

/**
 * Serialises re-logon so concurrent token failures trigger at most one logon request.
 */
public class ReLogonManager {
	/**
	 * Once any API detect token is lost, then it should called this sync
	 * function to re-get one token to avoid duplicate re-logon request in
	 * situation that many APIs are triggered re-logon at the same time.
	 */
	synchronized public static FuncResult<Boolean> relogon(String user , String p)
	{
		// if more than 30 seconds passed after last logon. then execute real logon,
		// or else skip of logon as another request already re-gotten token
		final SharedPreferences pref = ApplicationBase.getInstance().getApplicationContext().getSharedPreferences("CameraFTPViewer", 0/* MODE_PRIVATE */); 
		// Default of 1 makes a missing timestamp look very old, so the first call always logs on.
		long l = pref.getLong("lastlogontime", 1);
		// 30 second window, 30000 ms.
		if (System.currentTimeMillis() - l > 1000*30)
		{
			APILogon api = new APILogon(user, p, true);
			api.StartRequest();
		}
		// Always returns null, even after a logon; callers must not dereference the result.
		return null;
	}
}
