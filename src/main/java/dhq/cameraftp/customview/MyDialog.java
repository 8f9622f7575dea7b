/*
 * Dialog with two clickable text labels whose texts are passed to the constructor. A tap on either
 * label is forwarded to the Context the dialog was created with, which must implement
 * IDialogOnclickInterface.
 */
package dhq.cameraftp.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dhq.common.util.LocalResource;

/**
 * 自定义Dialog
 */
public class MyDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private String start = "Start";
    private String end = "End";

    private TextView leftTextView, rightTextView;

    /**
     * Resolved once at construction and compared with the clicked view's id in onClick.
     */
    private final int textview_one = LocalResource.getInstance().GetIDID("textview_one");
    final int textview_two = LocalResource.getInstance().GetIDID("textview_two");

    public MyDialog(Context context, String start, String end) {
        super(context);
        this.context = context;
        this.start = start;
        this.end = end;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LocalResource.getInstance().GetLayoutID("layout_dialog"));
        leftTextView = (TextView) findViewById(LocalResource.getInstance().GetIDID("textview_one"));
        leftTextView.setText(start);
        rightTextView = (TextView) findViewById(LocalResource.getInstance().GetIDID("textview_two"));
        rightTextView.setText(end);
        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
    }

    private IDialogOnclickInterface dialogOnclickInterface;

    @Override
    public void onClick(View v) {
        // The cast runs on every click. A Context that does not implement the interface fails with
        // a ClassCastException on the first tap, not at construction.
        dialogOnclickInterface = (IDialogOnclickInterface) context;
        if (v.getId() == textview_one) {
            dialogOnclickInterface.leftOnclick();
        } else if (v.getId() == textview_two) {
            dialogOnclickInterface.rightOnclick();
        }
    }

    /**
     * Implemented by the host Context to receive taps on the left (textview_one) and right
     * (textview_two) labels.
     */
    public interface IDialogOnclickInterface {
        void leftOnclick();

        void rightOnclick();
    }
}
