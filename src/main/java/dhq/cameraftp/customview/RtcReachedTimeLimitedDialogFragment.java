/*
 * Shows a bottom dialog once live camera playback hits its time limit, offering to continue or to
 * upgrade. It can only attach to an Activity implementing DialogFragmentDataCallbackWithActions,
 * because Continue calls continueRTCPlay() on it. The arguments "userFreeType" and "limitminutes"
 * choose between hiding the upgrade button and showing a title with the minute limit. onResume
 * resizes the window to the shorter screen side, and onPause dismisses it, so it never survives
 * leaving the screen.
 */
package dhq.cameraftp.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import dhq.cameraftp.intface.DialogFragmentDataCallbackWithActions;
import dhq.cameraftp.viewer.LoadingInfo;
import dhq.cameraftp.viewer.R;
import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.Utils;

import java.net.URLEncoder;

public class RtcReachedTimeLimitedDialogFragment extends DialogFragment {

	Context mContext;

	/**
	 * Both default to empty strings, so with no arguments the type is not "0": the upgrade button
	 * stays and the title is formatted with an empty minute value.
	 */
	String userFreeType = "";
	String minuteStr ="";

	@Override
	public void onAttach(Context context) {
		// The host is checked here rather than at click time, so a wrong host fails as soon as the
		// fragment attaches.
		if (getActivity() instanceof DialogFragmentDataCallbackWithActions) {
			mContext = context;
		} else {
			throw new IllegalStateException("DialogFragment of activity implements DialogFragmentDataCallback");
		}
		super.onAttach(context);
	}

	@Override
	public void onResume() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int deviceWidth = metrics.widthPixels;
		int deviceHeight = metrics.heightPixels;
		LayoutParams params = getDialog().getWindow().getAttributes();
		// Replaces the MATCH_PARENT width set in onCreateDialog with the shorter screen side:
		// 1080x2340 and 2340x1080 both give 1080 px, so the width stays the same in either
		// orientation.
		params.width = Math.min(deviceHeight, deviceWidth);
		params.height = LayoutParams.WRAP_CONTENT;
		getDialog().getWindow().setAttributes(params);
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing on pause means the limit prompt is gone whenever the user leaves and returns.
		this.dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LocalResource.getInstance().GetLayoutID("dialog_fragment_rtc_limited_layout"));
		// Outside taps must not close it; only the back controls, the buttons or the back key do.
		dialog.setCanceledOnTouchOutside(false);
		// set params
		Window window = dialog.getWindow();
		if (window != null) {
			LayoutParams params = window.getAttributes();
			params.gravity = Gravity.BOTTOM;
			params.width = LayoutParams.MATCH_PARENT;
			window.setAttributes(params);
		}

		LinearLayout image_btn_back_outer = (LinearLayout) dialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_back_outer"));
		IconTextView image_btn_back = (IconTextView) dialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_back"));

		image_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		image_btn_back_outer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		TextView tv = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("helpMSG"));

		TextView title = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("title"));
		LoadingInfo confirm_loading = (LoadingInfo) dialog.findViewById(LocalResource.getInstance().GetIDID("confirm_loading"));

		Button btnContinue = (Button) dialog.findViewById(LocalResource.getInstance().GetIDID("btnContinue"));
		Button btnUpgrade = (Button) dialog.findViewById(LocalResource.getInstance().GetIDID("btnUpgrade"));

		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DialogFragmentDataCallbackWithActions)getActivity()).continueRTCPlay();
				// The host resumes playback before the dialog goes away.
				dismiss();
			}
		});

		btnUpgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Builds base + auto-logon path + "?sesID=<id>&gotoURL=" followed by the encoded
				// subscribe URL, which carries its own "?sesID=<id>"; the encoding keeps its '?'
				// and '=' from being read as part of the outer query.
				String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_AutoLogon");
				String bUrl = ApplicationBase.getInstance().GetUrlBase();
				String sessionStr = "?sesID="	+ ApplicationBase.getInstance().sessionID;
				int subscribe = LocalResource.getInstance().GetStringID("API_Subscribe");
				String Substr = bUrl + ApplicationBase.getInstance().getString(subscribe) + sessionStr;
				url = url + sessionStr + "&gotoURL=";
				String fullUrl = url + URLEncoder.encode(Substr);
				Intent intent = new Intent();
				// Opens the URL through the ACTION_VIEW intent so the upgrade page loads outside
				// the app.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(fullUrl);
				intent.setData(content_url);
				startActivity(intent);
				dismiss();
			}
		});

		Bundle bundle = getArguments();
		if (bundle != null) {
			userFreeType = bundle.getString("userFreeType");
			minuteStr = bundle.getString("limitminutes");
		}

		// A type of "0" hides the upgrade option and keeps the layout's title text; any other
		// value fills the minute limit into the free-user title string.
		if (userFreeType.equalsIgnoreCase("0")) {
			btnUpgrade.setVisibility(View.GONE);
		} else {
			title.setText(String.format(LocalResource.getInstance().GetString("rtc_limittime_content_free"), minuteStr));
		}


		
		// While the loading view is showing, a back-key press is consumed so the dialog cannot be
		// closed mid-load; otherwise the key is passed on.
		if (confirm_loading != null) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// back = 4
					// return true means the system won't deal with this key
					if (keyCode == 4 && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (confirm_loading.isShown()) {
							return true;
						}
					}
					return false;
				}
			});
		}
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}


	/**
	 * A clickable link span that underlines its text; only the target "contact" does anything,
	 * opening a mail to support that includes the username saved under "USERNAME" in the
	 * "CameraFTPViewer" preferences, or an empty name if none is stored.
	 */
	class MyClickableSpan extends ClickableSpan {
		private String towhere;
		public MyClickableSpan(String where) {
			this.towhere = where;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(true);
		}
		@Override
		public void onClick(View widget) {
			if (this.towhere.equalsIgnoreCase("contact")) {
				SharedPreferences lastUserSetting = getActivity().getSharedPreferences("CameraFTPViewer", 0);
				String user = lastUserSetting.getString("USERNAME", "");
				String to = "support@vendor.example";
				Utils.mailContact(getActivity(), to, "", "I forgot my Secure (Camera Admin) Password.", "Please help reset my Secure (Camera Admin) Password to my current account password.\n"
				+"My username is: "+user+".");
				return;
			}
		}
	}
}
