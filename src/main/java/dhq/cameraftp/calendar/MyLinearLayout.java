/*
 * Container for the calendar's day items that also holds one click callback. MyCalendar's day
 * listeners fetch it through getIcallBack and call onClickButton after a tap, so setonClick must
 * be called first.
 */
package dhq.cameraftp.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
    private ICallBack icallBack = null;

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyLinearLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet);
    }

    public ICallBack getIcallBack() {
        return icallBack;
    }

    public void setonClick(ICallBack icallBack){
        this.icallBack = icallBack;
    }

    public interface ICallBack {
        void onClickButton();
    }

}
