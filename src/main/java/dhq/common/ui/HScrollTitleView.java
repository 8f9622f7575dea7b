/*
 * Horizontally scrolling breadcrumb for a folder path: a FrameLayout whose only child is a
 * HorizontalScrollView, filled with one TextView per path segment. setFullPath splits the path
 * with PathUtil into names and cumulative paths and indexes both arrays in step. Tapping any
 * segment except the last passes that segment's full path to bindNewPath, long-pressing any
 * segment passes it to copyTouchedPath, and refreshPathView is called once the row is built.
 * setSpecificName replaces the row with a single plain label. Text style, size and colour come
 * from XML attributes read once in init.
 */
package dhq.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhq.cameraftpremoteviewer.R;
import dhq.common.util.PathUtil;

/**
 * 横向滚动效果的路径显示
 */
public class HScrollTitleView extends FrameLayout {
    //设置绑定路径的接口，需要回调处理路径信息
    NewFullPathSetCallBack bindPathCallBack = null;

    /**
     * These three values are read from XML in init and applied to every label; the size is used as
     * raw pixels.
     */
    int textStyle = Typeface.NORMAL;//字体类型
    float textSize = 15;//字体大小
    int textColor = 0;//字体颜色


    public HScrollTitleView(Context context) {
        super(context);
        init(context, null);
    }

    public HScrollTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HScrollTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 设计绑定路径的动作函数
     *
     * @param bindPathCallBack
     */
    public void setBindPathCallBack(NewFullPathSetCallBack bindPathCallBack) {
        this.bindPathCallBack = bindPathCallBack;
    }


    private void init(Context c, AttributeSet attrs) {
        try {
            // If reading the attributes throws, the catch block sets fixed fallback style, size
            // and colour values.
            TypedArray arr = c.obtainStyledAttributes(attrs, R.styleable.HScrollTitleView);
            //字体类型设置
            textStyle = arr.getInteger(R.styleable.HScrollTitleView_TextStyle, Typeface.NORMAL);
            //字体大小
            textSize = arr.getDimension(R.styleable.HScrollTitleView_TextSize, 15);
            //字体颜色
            textColor = arr.getColor(R.styleable.HScrollTitleView_TextColor, Color.BLACK);
        } catch (Exception ex) {
            textStyle = Typeface.NORMAL;
            textSize = 42;
            textColor = 0;
        }
        // The scroll view is the only child; setFullPath and setSpecificName look it up with
        // getChildAt(0), so nothing may be added ahead of it.
        HorizontalScrollView hsv = new HorizontalScrollView(c);
        hsv.setHorizontalScrollBarEnabled(false);
        hsv.setTag("HSV");

        // Clearing first guarantees the scroll view lands at index 0 even if children were already
        // present.
        this.removeAllViews();

        this.addView(hsv);
    }

    /**
     * 设置包含未知前缀的路径（此路径应该）
     *
     * @param fullPath
     */
    public void setFullPath(String fullPath) {
        // The names and the cumulative paths are read in parallel with the same index, so
        // fullPaths needs at least as many entries as paths.
        String[] paths = PathUtil.getFolderNamesInPath(fullPath);
        String[] fullPaths = PathUtil.getPathsInPath(fullPath);
        HorizontalScrollView hsv = (HorizontalScrollView) this.getChildAt(0);
        hsv.removeAllViews();
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int sp = paths.length;
        int index = -1;
        // A backslash unless the root segment is "lroot", which switches every later separator to
        // "/".
        String separator = "\\";
        for (String str : paths) {
            TextView tv = new TextView(this.getContext());
            tv.setClickable(true);
            tv.setTextColor(textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTypeface(Typeface.defaultFromStyle(textStyle));
            //6.0以上的版本配置选择点击的波浪效果
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //设置前景资源为波浪效果样式
                tv.setForeground(getResources().getDrawable(R.drawable.forgroundselect, null));
            }
            index++;
            // The first segment is a root marker: for example, paths {"lroot","a","b"} give the
            // labels "/", " a /" and " b ", and any other root name is shown as is.
            if (index == 0/*根*/) {
                switch (str) {
                    case "sroot":
                        str = "\\";
                        break;
                    case "lroot":
                        str = "/";
                        separator = "/";
                        break;
                    case "shared":
                        str = "\\\\";
                        break;
                }
            } else {
                // Non-root names get a space on each side, and every segment except the last also
                // gets the separator.
                str = " " + str + " ";
                if (index != sp - 1) {
                    str += separator;
                }
            }

            SpannableString spannableStr = new SpannableString(str);
            //显示下划线
            if (str.endsWith(separator) && index != 0) {
                int start = str.indexOf(paths[index]);
                int end = start + paths[index].length();
                UnderlineSpan span = new UnderlineSpan();
                spannableStr.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(spannableStr);

            // Final copy of this segment's cumulative path, captured by both listeners.
            final String path = fullPaths[index];
            //设置点击动作
            if (index != sp - 1) {
                tv.setOnClickListener(view -> {
                    if (bindPathCallBack != null)
                        bindPathCallBack.bindNewPath(path);
                });
            }

            //设置长按事件
            tv.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    bindPathCallBack.copyTouchedPath(path);
                    return true;
                }
            });

            layout.addView(tv);
        }
        hsv.addView(layout);
        //刷新路径视图
        bindPathCallBack.refreshPathView();
    }

    /**
     * 设置一个特殊名称，显示在HSX中
     *
     * @param name
     */
    public void setSpecificName(String name) {
        // Replaces the whole breadcrumb with one label that has no tap or long-press handlers.
        HorizontalScrollView hsv = (HorizontalScrollView) this.getChildAt(0);
        hsv.removeAllViews();
        TextView tv = new TextView(this.getContext());
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setTypeface(Typeface.defaultFromStyle(textStyle));
        tv.setText(name);
        hsv.addView(tv);
    }

    /**
     * 路径相关操作的回调
     */
    public interface NewFullPathSetCallBack {

        /**
         * Called at the end of each setFullPath, after the new row is in the scroll view.
         */
        public void refreshPathView();

        public void bindNewPath(String path);

        public void copyTouchedPath(String path);
    }
}
