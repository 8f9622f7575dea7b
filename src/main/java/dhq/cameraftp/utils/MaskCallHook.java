/*
 * Implements the mask callbacks by managing one NetWorkMaskDialog found through a fixed fragment
 * tag. maskOn and maskOnByGPRS show that dialog or refresh the texts of the one already attached,
 * and maskOff dismisses it on the UI thread. setMaskCallHook must run first, to supply the
 * activity and fragment manager and to adopt a dialog left attached earlier. checkByMySelf repeats
 * the receiver's network test on demand and uses the cached dialogFragment to decide whether to
 * refresh the mobile-data mask.
 */
package dhq.cameraftp.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.viewer.NetWorkMaskDialog;
import dhq.common.util.LocalResource;
import dhq.common.util.xlog.XLog;

public class MaskCallHook implements BroadCastInternetState.ShowMaskCallBack
{
	private Activity activity = null;
	private FragmentManager fragmentManager = null;
	/**
	 * Every lookup uses this tag, so each call finds the dialog an earlier call added.
	 */
	private final String dialogTag = "NetWorkMaskDialog";
	/**
	 * Cached dialog; null means none is known to be showing, and maskOff clears it after
	 * dismissing.
	 */
	private NetWorkMaskDialog dialogFragment = null;

	public void maskOn()
	{
		// Shares the lock with maskOnByGPRS, so their lookup-then-show steps do not interleave.
		synchronized (this)
		{
			try
			{
				NetWorkMaskDialog findFragment = (NetWorkMaskDialog) fragmentManager
						.findFragmentByTag(dialogTag);

				// Reusing an attached dialog keeps a single mask and only swaps its texts.
				if (findFragment == null)
				{
					dialogFragment = NetWorkMaskDialog.newInstance(
							LocalResource.getInstance().GetString(
									"NetworkError"),
							LocalResource.getInstance().GetString("retry_160"));

					dialogFragment.show(fragmentManager, dialogTag);
				}
				else
				{
					dialogFragment = findFragment;
					dialogFragment
							.refreshText(LocalResource.getInstance()
									.GetString("NetworkError"),
									LocalResource.getInstance().GetString(
											"retry_160"));
				}
			}
			catch(Exception e)
			{
				// Any failure, such as a null fragment manager before setMaskCallHook, is printed
				// and no mask is shown.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void maskOnByGPRS()
	{
		synchronized (this)
		{
			try
			{
				NetWorkMaskDialog findFragment = (NetWorkMaskDialog) fragmentManager
						.findFragmentByTag(dialogTag);

				if (findFragment == null)
				{
					dialogFragment = NetWorkMaskDialog.newInstance(
							LocalResource.getInstance().GetString(
									"GPRSNetwork"),
							LocalResource.getInstance().GetString("GPRSNetwork_continue"));

					dialogFragment.show(fragmentManager, dialogTag);
				}
				else
				{
					dialogFragment = findFragment;
					dialogFragment.refreshText(LocalResource.getInstance()
									.GetString("GPRSNetwork"),
							LocalResource.getInstance().GetString("GPRSNetwork_continue"));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void maskOff()
	{
		if(activity == null)
			return;

		try
		{
			// Adopts a dialog attached under the tag when none is cached, so a mask shown before
			// this hook was set up can still be dismissed.
			if (dialogFragment == null && fragmentManager != null)
			{
				NetWorkMaskDialog findFragment = (NetWorkMaskDialog) fragmentManager
						.findFragmentByTag(dialogTag);
				if(findFragment != null)
				{
					dialogFragment = findFragment;
				}
			}

			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Log.e("MaskCallHook-maskOff", "NetWorkMaskDialog finish!");

					if (dialogFragment != null)
					{
						try
						{
							// Dismisses even after the activity has saved its state, where a plain
							// dismiss would throw.
							dialogFragment.dismissAllowingStateLoss();
							dialogFragment = null;
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			});

		}
		catch (Exception e)
		{
			XLog.logINFOToFile(dialogTag, e.getMessage());
		}
	}

	@Override
	public void maskOffQuit()
	{

	}

	@Override
	public void checkByMySelf()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if(connectivityManager == null)
			return;

		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Returns early when either network type is absent, so devices without mobile networking
		// are never checked here.
		if (mobileInfo == null || wifiInfo == null)
			return;

		NetworkInfo.State stateWifi = wifiInfo.getState();
		NetworkInfo.State stateMoblie = mobileInfo.getState();
		if(stateWifi != null && NetworkInfo.State.CONNECTED != stateWifi
				&& NetworkInfo.State.CONNECTED == stateMoblie)
		{
			if (!CommonParams.canUseGPRS)
			{
				// Unlike the receiver, a cached dialog also passes this test, so an existing mask
				// has its texts refreshed within the hour.
				if(System.currentTimeMillis() - CommonParams.lastCheckGprsTime >= 60 * 60 * 1000
						|| dialogFragment != null)
					maskOnByGPRS();
			}
			else
			{
				maskOff();
			}
			Toast.makeText(activity,
					LocalResource.getInstance().GetString("gprs_network"),
					Toast.LENGTH_SHORT).show();
		}
		else if(stateMoblie != null && NetworkInfo.State.CONNECTED == stateWifi
				&& NetworkInfo.State.CONNECTED != stateMoblie)
		{
			maskOff();
		}
		else if(stateWifi != null && stateMoblie != null
				&& NetworkInfo.State.CONNECTED != stateWifi)
		{
			maskOn();
			Toast.makeText(activity,
					LocalResource.getInstance().GetString("No_network"),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setMaskCallHook(Activity activity, FragmentManager fragmentManager, View view)
	{
		this.activity = activity;
		this.fragmentManager = fragmentManager;

		if (fragmentManager != null)
		{
			NetWorkMaskDialog findFragment = (NetWorkMaskDialog) fragmentManager.findFragmentByTag(dialogTag);
			if(findFragment != null)
			{
				dialogFragment = findFragment;
			}
		}
	}
}
