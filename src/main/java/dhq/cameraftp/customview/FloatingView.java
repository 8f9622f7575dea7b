/*
 * Shows an image preview in a transparent popup at offset 50,50. The popup hides after a
 * countdown, and a tap on it opens a viewer activity for the last file path given. Each show
 * overload fills one inflated view, then createPopup either re-shows the existing window or builds
 * it, and restarts the shared TimeCount. The click handler, dismiss listener, stop() and onFinish
 * all share the popup and timer fields.
 */
package dhq.cameraftp.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import dhq.cameraftp.viewer.R;
import dhq.common.util.LocalResource;

public class FloatingView {
    private PopupWindow popup;
    private ImageView imageBmp;
    Bitmap bitmap = null;
    /**
     * Set only by show(String), so after the Bitmap or resource overloads a tap still opens the
     * earlier path. An empty value skips opening the viewer.
     */
    String pathStr = "";
    private ViewGroup viewGroup;
    private Context mContext;

    /**
     * Seconds the popup stays visible. It is read only when the timer is first created, so it must
     * be set before the first show.
     */
    private int icon_staty;

    public void setIcon_staty(int icon_staty) {
        this.icon_staty = icon_staty;
    }

    private TimeCount timeCount;

    public FloatingView(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(LocalResource.getInstance().GetLayoutID("capture_pop"), null);
        imageBmp = (ImageView) viewGroup.findViewById(LocalResource.getInstance().GetIDID("img"));

    }

    public void show(String pathStr) {
        this.pathStr = pathStr;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions. The sample size then scales the width to
            // about 150 pixels: a 3000-pixel-wide photo gives 3000/150 = 20, and anything under
            // 150 wide gives 0, which is raised to 1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathStr,options);
            int imageHeight = options.outHeight;
            options.inSampleSize = options.outWidth /150;
            if(options.inSampleSize == 0) options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(pathStr,options);
        }catch (Exception e){
            e.printStackTrace();
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pathStr,options);
                int imageHeight = options.outHeight;
                // The retry doubles the sample size, so the same 3000-pixel photo is decoded at
                // 1/40 of its width.
                options.inSampleSize = options.outWidth /150*2;
                if(options.inSampleSize == 0) options.inSampleSize = 1;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(pathStr,options);

            }catch (Exception e2){
                e2.printStackTrace();
            }
        }
        // If both attempts throw, bitmap keeps its previous value, which is null on the first
        // call.
        imageBmp.setImageBitmap(bitmap);

        createPopup(viewGroup);

    }

    private void createPopup(View contentView) {
        // An existing popup is dismissed and shown again below; the dismiss also fires the
        // listener, which cancels the timer.
        if (popup != null) {
            popup.dismiss();
        } else {
            popup = new PopupWindow(contentView);
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);
            // 这个颜色控制背景色的！
            ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
            popup.setBackgroundDrawable(dw);
            popup.setAnimationStyle(R.style.my_popwindow);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    timeCount.cancel();
                }
            });
        }

        if (timeCount != null) {
            timeCount.cancel();
        } else {
            // With icon_staty still 0, the countdown finishes as soon as it starts and onFinish
            // hides the popup.
            timeCount = new TimeCount(1000 * icon_staty, 1000);
        }
        try {
            popup.showAtLocation(contentView, Gravity.NO_GRAVITY, 50, 50);
        } catch (Exception e) {
            e.printStackTrace();
            // If the window cannot be shown, the click listener and timer are not set up for this
            // call.
            return;
        }

        contentView.findViewById(LocalResource.getInstance().GetIDID("img")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) {
                    popup.dismiss();
                    // Clearing popup makes the next show build a fresh window.
                    popup = null;
                    timeCount.cancel();
                    if(!"".equalsIgnoreCase(pathStr)){
                        Intent intent = new Intent();
                        intent.setClassName(mContext,
                                "dhq.cameraftpremoteviewer.ViewFileSingle");
                        intent.putExtra("filePath", pathStr);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        // Restarting counts the full duration again, so repeated shows extend the visible time.
        timeCount.start();
        popup.update();
    }

    public void stop() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
            if (timeCount != null)
                timeCount.cancel();
        }
    }

    public void show(Bitmap bit) {
        imageBmp.setImageBitmap(bit);

        createPopup(viewGroup);
    }

    public void show(int resid) {
        imageBmp.setImageResource(resid);
        createPopup(viewGroup);
    }


    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Only dismisses; popup stays non-null, so the next show reuses this window.
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
                if(timeCount != null)
                timeCount.cancel();
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
