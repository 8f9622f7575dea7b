/*
 * Builds a full-width dialog anchored to the bottom, with a back control and a sentence whose
 * "Join now" and "Logon" words are colored, underlined links. onCreateDialog wires the views and
 * spans. Each MyClickableSpan starts the signup or login screen and then dismisses the fragment.
 * onAttach rejects any host activity that does not implement DialogFragmentDataCallback.
 */
package dhq.cameraftp.customview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import dhq.cameraftp.intface.DialogFragmentDataCallback;
import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.cameraftp.viewer.R;
import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;

public class GudieToLogonDialogFragment extends DialogFragment {
    Context mCotext;

    @Override
    public void onAttach(Context context) {
        //检查主Activity是否正确实现了这个回调接口
        if (!(getActivity() instanceof DialogFragmentDataCallback)) {
            // Thrown before super.onAttach, so attachment fails for a host without the callback
            // interface.
            throw new IllegalStateException("DialogFragment of activity implements DialogFragmentDataCallback");
        }
        mCotext = context;
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog mDialog = new Dialog(getActivity(), R.style.BottomDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(LocalResource.getInstance().GetLayoutID("dialog_fragment_tolodon_layout"));
        mDialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Bottom gravity with MATCH_PARENT width makes the dialog span the screen width at the
            // bottom edge.
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
        IconTextView btn_back = (IconTextView) mDialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_comment_back"));

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GudieToLogonDialogFragment.this.dismiss();
            }
        });
        TextView tv = (TextView) mDialog.findViewById(LocalResource.getInstance().GetIDID("toSignOrLogon"));
        String before = "Join now , or Logon if you are already a member.";
        SpannableString ss = new SpannableString(before);
        // The offsets come from the comma in the fixed text. The comma is at index 9, so the range
        // 0..8 covers "Join now" and the range 14..19 covers "Logon". Changing the sentence
        // without adjusting these offsets moves the links.
        ss.setSpan(new MyClickableSpan("signup"), 0, before.indexOf(',')-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new MyClickableSpan("login"), before.indexOf(',')+5, before.indexOf(',')+10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4682b4")), 0, before.indexOf(',')-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4682b4")), before.indexOf(',')+5, before.indexOf(',')+10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links do not
        // respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // A translucent grey shown behind a link while it is pressed.
        tv.setHighlightColor(Color.parseColor("#36969696"));
        tv.setText(ss);
        return mDialog;
    }

    /**
     * Both lifecycle callbacks only delegate to the base class.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * A link that opens the login screen for "login" and the signup screen for "signup" or any
     * other value. It passes from=contentView and then closes the dialog.
     */
    class MyClickableSpan extends ClickableSpan {
        private String towhere;

        MyClickableSpan(String value) {
            this.towhere = value;
        }

        /**
         * Only turns on the underline; the link color comes from the ForegroundColorSpan set on
         * the same range.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            if (towhere.equalsIgnoreCase("login")) {
                Intent intent = MobileActivityBase.GetDestActiIntent("Login");
                intent.putExtra("from","contentView");
                startActivity(intent);
                dismiss();

            } else if (towhere.equalsIgnoreCase("signup")) {
                Intent intent = MobileActivityBase.GetDestActiIntent("Signup");
                intent.putExtra("from", "contentView");
                startActivity(intent);
                dismiss();
            }else {
                Intent intent = MobileActivityBase.GetDestActiIntent("Signup");
                intent.putExtra("from", "contentView");
                startActivity(intent);
                dismiss();
            }

        }
    }

}
