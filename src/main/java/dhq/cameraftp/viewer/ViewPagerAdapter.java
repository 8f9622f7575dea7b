/*
 * Feeds a ViewPager from a fixed list of page views. Each page is a RelativeLayout whose first
 * child is an ImageView. The first four pages get bitmaps decoded from the drawables "in1" to
 * "in4". The constructor reads only the bounds of "in1" and derives a sample size and density
 * scaling that fit it to the screen. That single options object is then reused for all four
 * decodes, so every image is scaled as if it had in1's dimensions. instantiateItem adds a page to
 * the pager and destroyItem removes it; isViewFromObject matches them by identity.
 */
package dhq.cameraftp.viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dhq.common.util.LocalResource;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter
{
    // 界面列表
    private List<View> views;

    private Activity activity;

    BitmapFactory.Options options = new BitmapFactory.Options();

    public ViewPagerAdapter(List<View> views, Activity activity)
    {
        this.views = views;
        this.activity = activity;

        // 设置BitmapFactory.Options的inJustDecodeBounds参数为true
        options.inJustDecodeBounds = true;

        // 解析此InputStream，只读取图片尺寸
        BitmapFactory.decodeStream(activity.getResources().openRawResource(LocalResource.getInstance().GetDrawableID("in1")), null, options);

        // Source and target density start equal. The fit scale is applied later through inDensity.
        int mScreenDensity = activity.getResources().getDisplayMetrics().densityDpi;
        int mDensity = mScreenDensity;

        // 取得屏幕的详细参数DisplayMetrics对象mDisplayMetrics
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // 取得屏幕的宽和高
        int screenWidth = mDisplayMetrics.widthPixels;
        int screenHeight = mDisplayMetrics.heightPixels;

        // 计算缩放比
        options.inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight);

        // 调整密度
        double mScale = 1.0;

        // 如果宽的比例大于高的比例则图片以宽来做等比缩放，否则高作等比缩放
        if ((double) options.outWidth / (double) screenWidth > (double) options.outHeight / (double) screenHeight)
        {
            // 以宽作为标准进行缩放
            mScale = (double) options.outWidth / (double) screenWidth;
        }
        else
        {
            // 以高作为标准进行缩放
            mScale = (double) options.outHeight / (double) screenHeight;
        }

        // Setting inDensity to density × mScale against an unchanged target shrinks the decode by
        // mScale. For example, a 2160×3840 image on a 1080×1920 screen at 480 dpi has width and
        // height ratios of 2. The height branch gives mScale 2 and inDensity 960, so the image is
        // halved.
        options.inPreferredConfig = Bitmap.Config.RGB_565;// 推荐使用占内存较小的配置
        options.inScaled = true;
        options.inDensity = (int) (mDensity * mScale);
        options.inTargetDensity = mDensity;
        // Turning bounds-only mode off is what makes the later decodes in instantiateItem return
        // pixels rather than null.
        options.inJustDecodeBounds = false;
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2)
    {
        // A null page object is ignored.
        View view = (View) arg2;
        if (view == null)
        {
            return;
        }
        ((ViewPager) arg0).removeView(view);
    }

    @Override
    public void finishUpdate(View arg0)
    {

    }

    @Override
    public int getCount()
    {
        // A null list counts as zero pages.
        if (views != null)
        {
            return views.size();
        }

        return 0;
    }

    @Override
    public Object instantiateItem(View view, int position)
    {
        // Positions above 3 get no bitmap and show whatever their ImageView already holds.
        RelativeLayout pager = (RelativeLayout) views.get(position);
        // Holds the ImageView of the page instantiated most recently.
        iv = (ImageView) pager.getChildAt(0);

        if (position == 0)
        {
            Bitmap bm = BitmapFactory.decodeStream(activity.getResources().openRawResource(LocalResource.getInstance().GetDrawableID("in1")), null, options);
            iv.setImageBitmap(bm);
        }

        if (position == 1)
        {
            Bitmap bm = BitmapFactory.decodeStream(activity.getResources().openRawResource(LocalResource.getInstance().GetDrawableID("in2")), null, options);
            iv.setImageBitmap(bm);
        }
        if (position == 2)
        {
            Bitmap bm = BitmapFactory.decodeStream(activity.getResources().openRawResource(LocalResource.getInstance().GetDrawableID("in3")), null, options);
            iv.setImageBitmap(bm);
        }
        if (position == 3)
        {
            Bitmap bm = BitmapFactory.decodeStream(activity.getResources().openRawResource(LocalResource.getInstance().GetDrawableID("in4")), null, options);
            iv.setImageBitmap(bm);
        }

        ((ViewPager) view).addView(pager);

        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        // The page view itself is the key returned by instantiateItem, so identity decides the
        // match.
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1)
    {

    }

    @Override
    public Parcelable saveState()
    {
        // Returning null means the adapter saves no state, matching the empty restoreState.
        return null;
    }

    @Override
    public void startUpdate(View arg0)
    {

    }

    private ImageView iv = null;

    @SuppressWarnings("deprecation")
    private void releaseImageViewResourse(ImageView imageView)
    {
        if (imageView == null)
        {
            return;
        }

        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable)
        {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bmpDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }

        imageView.setImageResource(0);
    }

    /**
     * Returns a power-of-two divisor, starting from 1. It doubles while both half-dimensions
     * divided by it still exceed the target. For example, 4000×3000 against 1000×750 gives half
     * sizes 2000×1500. That yields 2, since 1000 is not greater than 1000.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that already fits in both dimensions keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth)
        {
            // 取实际宽高的一半
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // 宽和高的一半都大于目标宽高时，inSampleSize加倍
            while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth)
            {
                inSampleSize *= 2;
            }

        }

        return inSampleSize;
    }
}
