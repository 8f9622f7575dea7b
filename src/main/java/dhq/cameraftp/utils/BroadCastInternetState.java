/*
 * Turns connectivity broadcasts into mask actions. onReceive reads the Wi-Fi and mobile network
 * states, picks one of five cases and forwards it to the static maskCall callback, which shows,
 * swaps or hides a blocking network dialog. Most cases also show a localized toast. maskCall is
 * shared across the process and is assigned elsewhere; while it is null, the receiver only shows
 * toasts. The hour-long gate on the mobile-data mask reads CommonParams values that other code
 * keeps up to date.
 */
package dhq.cameraftp.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import dhq.cameraftp.data.CommonParams;
import dhq.common.util.LocalResource;

public class BroadCastInternetState extends BroadcastReceiver
{
	/**
	 * Single target for every receiver instance; each call on it below is skipped while it is
	 * null.
	 */
	public static ShowMaskCallBack maskCall = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// A missing Wi-Fi or mobile network yields a
		// null state that the later branches test for.
		NetworkInfo.State stateWifi = (wifiInfo != null) ? wifiInfo.getState() : null;
		NetworkInfo.State stateMoblie = (mobileInfo != null) ? mobileInfo.getState() : null;
		// Wi-Fi down and mobile up. A device with no Wi-Fi entry matches no branch here, because
		// each one needs a non-null Wi-Fi state or compares it to CONNECTED. When both networks
		// are connected, no branch matches and the mask is left as it is.
		if(stateWifi != null && NetworkInfo.State.CONNECTED != stateWifi
				&& NetworkInfo.State.CONNECTED == stateMoblie)
		{
			if (!CommonParams.canUseGPRS)
			{
				if (maskCall != null)
				{
					// 60 * 60 * 1000 is one hour in milliseconds: if the last check was 30 minutes
					// ago, the gap is 1,800,000, below 3,600,000, so no mask appears, though the
					// toast below still shows.
					if(System.currentTimeMillis() - CommonParams.lastCheckGprsTime >= 60 * 60 * 1000 )
						maskCall.maskOnByGPRS();
				}
			}
			else
			{
				if (maskCall != null)
					maskCall.maskOff();
			}
			Toast.makeText(context,
					LocalResource.getInstance().GetString("gprs_network"),
					Toast.LENGTH_SHORT).show();
		}
		else if(stateMoblie != null && NetworkInfo.State.CONNECTED == stateWifi
				&& NetworkInfo.State.CONNECTED != stateMoblie)
		{
			if (maskCall != null)
				maskCall.maskOff();
		}
		else if(stateWifi != null && stateMoblie != null
				&& NetworkInfo.State.CONNECTED != stateWifi
				&& NetworkInfo.State.CONNECTED != stateMoblie)
		{
			if (maskCall != null)
				maskCall.maskOn();
			Toast.makeText(context,
					LocalResource.getInstance().GetString("No_network"),
					Toast.LENGTH_SHORT).show();
		}
		else if(stateWifi != null && stateMoblie == null
				&& NetworkInfo.State.CONNECTED != stateWifi)
		{
			if(maskCall != null)
			{
				maskCall.maskOn();
			}
			Toast.makeText(context,
					LocalResource.getInstance().GetString("No_network"),
					Toast.LENGTH_SHORT).show();

		}
		else if(stateMoblie == null && NetworkInfo.State.CONNECTED == stateWifi)
		{
			if(maskCall != null)
			{
				maskCall.maskOff();
			}
			Toast.makeText(context,
					LocalResource.getInstance().GetString("wifi_network"),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * MaskCallHook implements this; setMaskCallHook has to supply the activity and fragment
	 * manager before the mask methods can show anything.
	 */
	public interface ShowMaskCallBack
	{
		public void maskOn();
		public void maskOnByGPRS();
		public void maskOff();
		public void checkByMySelf();
		public void maskOffQuit();
		public void setMaskCallHook(Activity activity, FragmentManager fragmentManager, View view);
	}
}
