/*
 * Spinner that stores one ICallBack_sp for others to fetch with getIcallBack. Its
 * setOnItemSelectedListener takes that interface, so it overloads the platform method of the same
 * name rather than replacing the standard item-selection listener.
 */
package dhq.cameraftp.calendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class MySpinner extends AppCompatSpinner{
    private ICallBack_sp icallBack = null;

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MySpinner(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public ICallBack_sp getIcallBack() {
        return icallBack;
    }

    public void setOnItemSelectedListener(ICallBack_sp icallBack){
        this.icallBack = icallBack;
    }

    public interface ICallBack_sp {
        void onClickButton();
    }

}
