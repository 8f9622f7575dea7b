/*
 * Dialog built through the nested Builder, which collects a title, message or content view, two
 * button labels and their listeners. create() inflates a layout looked up by name, applies the
 * named dialog style, and fills it from those fields. A null label hides its button. The button
 * listeners get the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and the dialog is not dismissed
 * for them. create() returns the dialog without showing it.
 */
package dhq.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhq.common.util.LocalResource;

public class CustomShowDialog extends Dialog {
	public CustomShowDialog(Context context) {
		super(context);
	}

	public CustomShowDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Every field starts null; create() treats a null label as "no button" and a null listener as
	 * "no click handling".
	 */
	public static class Builder {
		private Context context;
		private String message;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// getText returns a CharSequence, so this cast throws ClassCastException if the string
			// resource holds styled text.
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Sets a label but no listener, so create() shows the button and gives it no click
		 * handler.
		 */
		public Builder setPositiveButtonText(String text) {
			this.positiveButtonText = text;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * The title TextView is set even when no title was given, so it then shows no text.
		 */
		public CustomShowDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomShowDialog dialog = new CustomShowDialog(context,
					LocalResource.getInstance().GetStyleID("Dialog"));
			View layout = inflater.inflate(LocalResource.getInstance().GetIDID("dialog_normal_layout"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// set the dialog title

			((TextView) layout.findViewById(LocalResource.getInstance().GetIDID("title"))).setText(title);
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(LocalResource.getInstance().GetIDID("positiveButton"))).setText(positiveButtonText);
				// With a label but no listener, the button is shown but does nothing when tapped.
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(LocalResource.getInstance().GetIDID("positiveButton")))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The listener must dismiss the dialog itself if that is
									// wanted.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(LocalResource.getInstance().GetIDID("positiveButton")).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(LocalResource.getInstance().GetIDID("negativeButton"))).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(LocalResource.getInstance().GetIDID("negativeButton")))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Same contract as the positive button, with BUTTON_NEGATIVE
									// as the button code.
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(LocalResource.getInstance().GetIDID("negativeButton")).setVisibility(
						View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(LocalResource.getInstance().GetIDID("message"))).setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				View messageView = layout.findViewById(LocalResource.getInstance().GetIDID("message"));
				ViewGroup messageParent = (ViewGroup) messageView.getParent();
				// The old index keeps the content view at the same place among its siblings as the
				// message view it takes over from.
				int messageIndex = messageParent.indexOfChild(messageView);
				messageParent.removeView(messageView);
				messageParent.addView(
						contentView, messageIndex, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// The message takes priority; a content view is used only when no message is set, and
			// both use the "message" view, which the content view takes the place of in its
			// parent.
			dialog.setContentView(layout);
			// The dialog is returned unshown; callers call show() on it.
			return dialog;
		}
	}
}
