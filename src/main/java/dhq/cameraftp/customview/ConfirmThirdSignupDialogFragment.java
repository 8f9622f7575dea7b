/*
 * Builds a bottom-aligned dialog that shows the identity from the arguments inside a localized
 * message. The back button and the outer view close it; the confirm button calls the host
 * activity's doAction and then closes it. onAttach rejects a host that lacks the callback
 * interface, and the confirm handler relies on that check when it casts the activity.
 */
package dhq.cameraftp.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import dhq.cameraftp.data.MenuActionTypes;
import dhq.cameraftp.intface.DialogFragmentDataCallbackWithActions;
import dhq.cameraftp.viewer.R;
import dhq.common.util.LocalResource;

/**
 * Bottom sheet shown when a Google or Apple identity (argument "userInfo", its e-mail) has no
 * account yet: confirming asks the host to create one with it (doAction confirmCreate), back just
 * closes. The host activity must implement DialogFragmentDataCallbackWithActions.
 */
public class ConfirmThirdSignupDialogFragment extends DialogFragment {

	Context mContext;

	@Override
	public void onAttach(Context context) {
		// The check guarantees that the later cast in the confirm handler succeeds.
		if (getActivity() instanceof DialogFragmentDataCallbackWithActions) {
			mContext = context;
		} else {
			throw new IllegalStateException("DialogFragment of activity implements DialogFragmentDataCallbackWithActions");
		}
		super.onAttach(context);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LocalResource.getInstance().GetLayoutID("dialog_fragment_confirmsignup_layout"));
		// Only back or the button close it, not taps outside.
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		if (window != null) {
			LayoutParams params = window.getAttributes();
			params.gravity = Gravity.BOTTOM;
			params.width = LayoutParams.MATCH_PARENT;
			window.setAttributes(params);
		}

		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		dialog.findViewById(LocalResource.getInstance().GetIDID("third_confirm_back")).setOnClickListener(back);
		dialog.findViewById(LocalResource.getInstance().GetIDID("third_confirm_outer")).setOnClickListener(back);

		String userInfo = "";
		Bundle bundle = getArguments();
		// A missing bundle or key leaves an empty string, so the message is formatted with nothing
		// in its place.
		if (bundle != null && bundle.getString("userInfo") != null) {
			userInfo = bundle.getString("userInfo");
		}
		TextView content = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("thirdcontent"));
		content.setText(String.format(LocalResource.getInstance().GetString("signIn_third_signup_confirm_content"), userInfo));

		Button btnConfirm = (Button) dialog.findViewById(LocalResource.getInstance().GetIDID("btnConfirm"));
		// doAction runs before dismiss, with position 0 and an empty extra, since only the action
		// matters to the host here.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DialogFragmentDataCallbackWithActions) getActivity()).doAction(MenuActionTypes.confirmCreate, 0, "");
				dismiss();
			}
		});
		return dialog;
	}
}
