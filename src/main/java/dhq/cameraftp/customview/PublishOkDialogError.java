/*
 * Displays a no-title dialog whose message line shows the URL given at construction, in blue, and
 * closes when any of three quit views is tapped. show() then sizes the window to 80% of one screen
 * dimension. shareUrl() sends the same URL as plain text through a system chooser, and showToast()
 * shows a centered long toast. The onClick handler casts the context to IDialogOnclickInterface2
 * and forwards the tap to its left or right callback by view id.
 */
package dhq.cameraftp.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;

/**
 * The constructor context doubles as the Activity for sharing and toasts and as the
 * IDialogOnclickInterface2 that onClick casts to.
 */
public class PublishOkDialogError extends Dialog implements View.OnClickListener {
    private Context context;
    private String Url;
    private TextView texturl;
    private IDialogOnclickInterface2 dialogOnclickInterface;

    /**
     * Callbacks the host context must implement for onClick to forward taps.
     */
    public interface IDialogOnclickInterface2 {
        void leftOnclick();

        void rightOnclick();
    }
    public PublishOkDialogError(Context cont, String url) {
        super(cont);
        context = cont;
        Url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and view ids are looked up by name through LocalResource, so those names must
        // exist in the layout resources.
        setContentView(LocalResource.getInstance().GetLayoutID("publish_layout_dialog_error"));
        texturl = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("sharequiterror"));
        texturl.setText(Url);
        texturl.setTextColor(Color.rgb(42, 115, 190));

        LinearLayout ll_sharequit = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("ll_sharequit"));
        IconTextView icontextview_sharequit = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("icontextview_sharequit"));
        TextView textview_sharequit = (TextView) findViewById(LocalResource.getInstance().GetIDID("textview_sharequit"));

        // The row, its icon and its label each get their own dismiss listener, so a tap anywhere
        // on the quit control closes the dialog.
        ll_sharequit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        icontextview_sharequit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        textview_sharequit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }

    public void shareUrl(){
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT,Url);
        sharingIntent.setType("text/plain");
        // Wrapping in a chooser lets the user pick the receiving app each time.
        context.startActivity(Intent.createChooser(sharingIntent, "Share To"));
    }
    public void showToast(String str) {
        // The toast is built with empty text and filled afterwards so the gravity is set before
        // the message appears.
        Toast toast = Toast.makeText(context,
                "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(str);
        toast.show();
    }
    
    @Override
    public void onClick(View v) {
        dialogOnclickInterface = (IDialogOnclickInterface2)context;
        // An id of 0 goes to rightOnclick; every other id, including any real view id, goes to
        // leftOnclick.
        switch (v.getId()) {
            case 0:
                dialogOnclickInterface.rightOnclick();
                break;
            default:
                dialogOnclickInterface.leftOnclick();
                break;
        }
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(), once the window has been created.
        super.show();
        WindowManager.LayoutParams wlParams = this.getWindow().getAttributes();

        int width;
        Configuration configuration = context.getResources().getConfiguration();
        // Portrait uses 80% of the width and landscape 80% of the height, the shorter side in both
        // cases: 1080 px wide in portrait gives 864 px.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = context.getResources().getDisplayMetrics().widthPixels;

            width = (int) (width * 0.8);
        }else{
            width = context.getResources().getDisplayMetrics().heightPixels;
            width = (int) (width * 0.8);
        }

        wlParams.width = width;
        wlParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(wlParams);
    }
}
