/*
 * Status panel that swaps between a loading layout and an error layout, both inflated by resource
 * name through LocalResource and each starting the same animation on its image. changeLayout
 * rebuilds the content only when the mode changes and then hides the view, so show and showError
 * set visibility after switching. updateText stores the message and reveals the view when it is
 * invisible. Only the two-argument constructor builds the loading layout; with the one-argument
 * constructor there is no content and no tipTextView until show or showError runs.
 */
package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dhq.common.util.LocalResource;

public class LoadingInfo extends RelativeLayout {
    private TextView tipTextView = null;
    /**
     * -1 means no layout has been built yet, so the first changeLayout call always inflates one.
     */
    int currentMode = -1;
    String message = "";
    Context context=null;

    /**
     * Constructor
     *
     * @param context
     */
    public LoadingInfo(Context context) {
        super(context);
        this.context=context;
    }

    public LoadingInfo(Context context, AttributeSet attr) {
        super(context, attr);
        this.context=context;
        changeLayout(0);
    }

    public String getMessage() {
            return message;
    }

    /**
     * display layout change
     * @param mode 0:Loading Mode，1:Loading Failure
     */
    private void changeLayout(int mode)
    {
        // Asking for the current mode returns before the hide at the end, so calling show while
        // loading keeps the view visible and doesn't restart the animation.
        if(currentMode==mode) return;//如果相同类型就什么都是不用做的
        this.removeAllViews();//清空界面

        if(mode==0)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(LocalResource.getInstance().GetLayoutID("playerdialog"), null);
            LinearLayout layout = (LinearLayout) view.findViewById(LocalResource.getInstance().GetIDID("dialog_view"));
            ImageView spaceshipImage = (ImageView) view.findViewById(LocalResource.getInstance().GetIDID("img"));
            tipTextView = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("tipTextView"));
            // The stored message starts as whatever text the inflated layout already contains.
            message = (String) tipTextView.getText();
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, LocalResource.getInstance().GetAnimationID("playerinfo_anim"));
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
            this.addView(layout);

            //使用layout的代码方式没法设置背景，因此在此进行设置
            layout.setBackgroundResource(0);

        }else {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(LocalResource.getInstance().GetLayoutID("playerdialog_error"), null);
            LinearLayout layout = (LinearLayout) view.findViewById(LocalResource.getInstance().GetIDID("dialog_view_error"));
            ImageView spaceshipImage = (ImageView) view.findViewById(LocalResource.getInstance().GetIDID("img_error"));//界面上设计为这个图片的默认图案展示时失败的状态图片
            spaceshipImage.setImageResource(LocalResource.getInstance().GetDrawableID("playerinfoloading1"));
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, LocalResource.getInstance().GetAnimationID("playerinfo_anim"));
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
            tipTextView = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("tipTextView_error"));
            message = (String) tipTextView.getText();
            this.addView(layout);
        }
        currentMode=mode;

        // Each real layout switch leaves the view invisible until a caller sets it visible.
        this.hide();
    }

    public void show() {
        // A message equal to "hide()", in any case, blocks showing: updateText("hide()") on an
        // invisible panel calls show, which returns at once, so the text changes but the panel
        // stays hidden.
        if (this.message.equalsIgnoreCase("hide()")) return;

        // Showing always returns to the loading layout, so calling show after showError replaces
        // the failure layout; the switch hides the view, so it comes before the visibility.
        changeLayout(0);
        this.setVisibility(View.VISIBLE);
    }

    public boolean isVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both return false.
        return this.getVisibility() == View.VISIBLE ? true : false;

    }


    public void updateText(String message) {
        this.message = message;
        // Only INVISIBLE brings the panel back, and since show returns to the loading layout,
        // calling updateText while the error layout is hidden switches back to loading.
        if (this.getVisibility() == View.INVISIBLE)
            show();
        tipTextView.setText(message);

    }

    public void hide() {

        this.setVisibility(View.INVISIBLE);
    }


    public void showError(String message) {
        // The error layout is made visible before updateText, so updateText doesn't call show,
        // which would switch back to the loading layout.
        changeLayout(1);
        this.setVisibility(VISIBLE);
        this.updateText(message);
    }
}
