/*
 * Full-screen, title-less dialog fragment shown over the screen with a message and a button, both
 * texts carried in the fragment arguments. newInstance and refreshText store them there;
 * onViewCreated reads them when the view is built. refreshText also pushes them into a live view
 * on the UI thread. An "ok" button records GPRS permission in CommonParams, any click asks
 * BroadCastInternetState.maskCall to recheck, and the back button opens MainTab.
 */
package dhq.cameraftp.viewer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.utils.BroadCastInternetState;
import dhq.common.util.LocalResource;

public class NetWorkMaskDialog extends DialogFragment {

	private BroadCastInternetState networkChangeReceiver;

	// 创建实例，传递参数
	public static NetWorkMaskDialog newInstance(String message, String buttonText) {
		// Texts go in the arguments bundle, so they survive the system recreating the fragment.
		NetWorkMaskDialog fragment = new NetWorkMaskDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putString("buttonText", buttonText);
		fragment.setArguments(args);
		return fragment;
	}

	public void refreshText(String message, String buttonText) {
		try {
			Bundle args = new Bundle();
			args.putString("message", message);
			args.putString("buttonText", buttonText);
			// Replacing the arguments means a view created later also shows the new texts.
			setArguments(args);
			// getActivity() is null when the fragment is detached and ends up in the catch; getView()
			// is null before the view exists, so the update is skipped and onViewCreated uses the arguments.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View view = getView();
					if (view == null) {
						return;
					}
					TextView textView = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("masktv"));
					Button button = (Button) view.findViewById(LocalResource.getInstance().GetIDID("maskbtn"));
					String msg = getArguments().getString("message");
					String str = getArguments().getString("buttonText");
					if (getArguments() != null) {
						textView.setText(msg); // 设置文本
						button.setText(str); // 设置按钮文本
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sizes the dialog window to fill the screen each time the fragment starts.
		if (getDialog() != null && getDialog().getWindow() != null) {
			Window window = getDialog().getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 全屏宽度
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT; // 全屏高度
			window.setAttributes(layoutParams);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 设置为无标题对话框（需要在getDialog()返回的Dialog上设置）
		requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载布局
		View view = inflater.inflate(LocalResource.getInstance().GetLayoutID("network_mask"), container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 获取布局中的文本视图
		TextView textView = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("masktv"));
		Button button = (Button) view.findViewById(LocalResource.getInstance().GetIDID("maskbtn"));
		String message = getArguments().getString("message");
		String buttonText = getArguments().getString("buttonText");
		if (getArguments() != null) {
			textView.setText(message); // 设置文本
			button.setText(buttonText); // 设置按钮文本
		}
		button.setOnClickListener(v -> {
			// The label is compared case-insensitively. Only an "ok" label grants GPRS use and
			// stamps the grant time; any label then triggers the recheck.
			if (button.getText().toString().equalsIgnoreCase("ok")) {
				CommonParams.lastCheckGprsTime = System.currentTimeMillis();
				CommonParams.canUseGPRS = true;
			}

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BroadCastInternetState.maskCall.checkByMySelf();
				}
			});
		});
		Button backbtn = (Button) view.findViewById(LocalResource.getInstance().GetIDID("backbtn"));
		backbtn.setOnClickListener((v) -> {
			// Opens MainTab without dismissing this dialog.
			Intent intent = MobileActivityBase.GetDestActiIntent("MainTab");
			startActivity(intent);
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The transparent background lets only the layout's own drawing show. The key listener
		// below returns true for a BACK key-up, consuming it so back does not cancel the dialog;
		// other keys pass through.
		if (dialog.getWindow() != null) {
			// 设置窗口背景为透明
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		// 设置对话框的禁用返回键
		dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);

		// 获取 Dialog 的 Window 对象
		Window window = dialog.getWindow();
		if (window != null) {
			// 获取 LayoutParams 对象
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// 设置宽度和高度为全屏
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			// 应用修改后的 LayoutParams
			window.setAttributes(layoutParams);
			// 设置为居中
			window.setGravity(Gravity.CENTER);
		}
		return dialog;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

}
