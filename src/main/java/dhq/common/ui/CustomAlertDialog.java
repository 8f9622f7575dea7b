/*
 * Wraps an AlertDialog whose whole window shows a layout looked up by name through LocalResource.
 * The constructor inflates that layout once and keeps the button bar and content scroll view. Each
 * setter finds its title, message or button view in that same inflated tree and makes it visible.
 * The setters can run before or after show(), since they work on dialogView directly. show() is
 * what puts the layout on screen.
 */
package dhq.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dhq.common.util.LocalResource;

public class CustomAlertDialog {
	private Context context;
	private AlertDialog dialog;
	private LinearLayout titleLay;
	private ScrollView contentLay;
	private TextView title;
	private TextView contentMsg;
	private LinearLayout bottomLay;
	private Button leftBtn;
	private Button midBtn;
	private Button rightBtn;

	private View dialogView;
	private LayoutInflater inflater;

	public CustomAlertDialog(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the view only appears once show() attaches it to the dialog
		// window.
		dialogView = inflater.inflate(LocalResource.getInstance().GetLayoutID("dialog"), null);
		bottomLay = (LinearLayout) dialogView.findViewById(LocalResource.getInstance().GetIDID("dialog_btns"));
		contentLay = (ScrollView) dialogView.findViewById(LocalResource.getInstance().GetIDID("dialog_content_lay"));
		// Created empty; the builder adds no title, message or buttons, since all content comes
		// from dialogView.
		dialog = new AlertDialog.Builder(context).create();
	}

	public void show() {
		dialog.show();
		// The view must be set after show(), because AlertDialog builds its own window content
		// while it is first shown and would replace anything set earlier.
		dialog.getWindow().setContentView(dialogView);
	}

	public void dismiss() {
		// Dismissing a dialog that is not showing does nothing, so calling this more than once is
		// harmless.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		if (dialog != null) {
			return dialog.isShowing();
		} else {
			return false;
		}
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setContentView(View newView) {
		// A ScrollView holds only one child, so the old one is removed before the new view is
		// added.
		contentLay.removeAllViews();
		contentLay.addView(newView);
	}

	public void setMessage(String msg) {
		contentMsg = (TextView) dialogView.findViewById(LocalResource.getInstance().GetIDID("dialog_content"));
		contentMsg.setText(msg);
		contentMsg.setVisibility(View.VISIBLE);
	}

	public void setTitle(String str) {
		titleLay = (LinearLayout) dialogView.findViewById(LocalResource.getInstance().GetIDID("dialog_title_lay"));
		title = (TextView) dialogView.findViewById(LocalResource.getInstance().GetIDID("dialog_title"));
		titleLay.setVisibility(View.VISIBLE);
		title.setText(str);
	}

	/**
	 * The positive action uses the left button, the negative action the right button and the
	 * neutral action the middle one; each setter also shows the button bar.
	 */
	public void setOnPositiveButton(String str, View.OnClickListener listener) {
		bottomLay.setVisibility(View.VISIBLE);
		leftBtn = (Button) dialogView.findViewById(LocalResource.getInstance().GetIDID("dialog_left_btn"));
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(str);
		leftBtn.setOnClickListener(listener);
	}

	public void setOnNegativeButton(String str, View.OnClickListener listener) {
		bottomLay.setVisibility(View.VISIBLE);
		rightBtn = (Button) dialogView.findViewById(LocalResource.getInstance().GetIDID("dialog_right_btn"));
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(str);
		rightBtn.setOnClickListener(listener);
	}

	public void setOnNeutralButton(String str, View.OnClickListener listener) {
		bottomLay.setVisibility(View.VISIBLE);
		midBtn = (Button) dialogView.findViewById(LocalResource.getInstance().GetIDID("dialog_mid_btn"));
		midBtn.setVisibility(View.VISIBLE);
		midBtn.setText(str);
		midBtn.setOnClickListener(listener);
	}

	/**
	 * Only relabels the left button; it does not show the button or bar and does not change the
	 * click listener.
	 */
	public void setOnPositiveButtonText(String str) {
		leftBtn = (Button) dialogView.findViewById(LocalResource.getInstance().GetIDID("dialog_left_btn"));
		leftBtn.setText(str);
	}

}
