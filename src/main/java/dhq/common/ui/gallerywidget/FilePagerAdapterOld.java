/*
 * Gives the same file pages as FilePagerAdapter, but built on BasePagerAdapterOld. Each page is a
 * FileTouchImageView loaded from its resource string. destroyItem releases the bitmaps and loads
 * held in UrlTouchImageView's static caches under that string. Unlike the other adapter, it also
 * tells the GalleryViewPager which image view is current each time a page becomes primary.
 */
package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class FilePagerAdapterOld extends BasePagerAdapterOld {

    /**
     * Leaves editBt null, so showOpenButton never shows or hides an edit button for this adapter.
     */
    public FilePagerAdapterOld(Context context,List<String> resources, TextView title, TextView position, Button openBt, Button downbt, Button sharebt) {
        super(context,resources);
        this.title=title;
        this.position=position;
        this.openBt = openBt;
        this.downbt = downbt;
        this.sharebt = sharebt;
    }
    public FilePagerAdapterOld(Context context,List<String> resources, TextView title, TextView position, Button openBt,Button editBt, Button downbt, Button sharebt) {
        super(context,resources);
        this.title=title;
        this.position=position;
        this.openBt = openBt;
        this.editBt=editBt;
        this.downbt = downbt;
        this.sharebt = sharebt;
    }
    @Override
    public void setPrimaryItem(ViewGroup container, int positon, Object object) {
        // The base returns early for an unchanged position, but the lines after it, including
        // handing the page's image view to the pager as mCurrentView, run on every call; they need
        // a GalleryViewPager container and a FileTouchImageView page.
        super.setPrimaryItem(container, positon, object);
        ((GalleryViewPager)container).mCurrentView = ((FileTouchImageView)object).getImageView();

        final String titles = mResources.get(positon);
        String temp = "";  //文件名
        // The open button is re-evaluated from the text after the last slash, replacing what the
        // base chose from the title text.
        temp = titles.substring(titles.lastIndexOf("/") + 1);
        showOpenButton(openBt, temp);//判断是否显示打开文件按钮
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FileTouchImageView img = new FileTouchImageView(mContext);
        String titles = mResources.get(position);
        String temp = "";  //文件名

        temp = titles.substring(titles.lastIndexOf("/") + 1);
        // With mCurrentPosition still at its initial -1 and five entries, this reads " (0/5)"
        // until setPrimaryItem writes the real counter.
        if (position == 0){
            this.position.setText(" (" + (mCurrentPosition + 1) + "/" + mResources.size() + ")");
        }
        showOpenButton(openBt, temp);//判断是否显示打开文件按钮
        img.setUrl(titles,temp);
        img.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        showOpenButton(openBt, temp);
        container.addView(img, 0);

        return img;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Teardown order: recycle the page's own bitmap, recycle the cached one, stop and forget
        // the load, drop the cache entry, then let the base remove the view.
        FileTouchImageView img = (FileTouchImageView)object;
        BitmapDrawable bd=(BitmapDrawable)img.getImageView().getDrawable();
        if (null!=bd) {
            Bitmap bitmap=bd.getBitmap();
            img.getImageView().setImageBitmap(null);
            if (null!=bitmap&&!bitmap.isRecycled())bitmap.recycle();
        }
        if(null!=UrlTouchImageView.imageCache.get(mResources.get(position))&&null!=UrlTouchImageView.imageCache.get(mResources.get(position)).get()){

            UrlTouchImageView.imageCache.get(mResources.get(position)).get().recycle();
        }
        if(null!=UrlTouchImageView.taskCache.get(mResources.get(position))){
            UrlTouchImageView.taskCache.get(mResources.get(position)).cancel(true);
            UrlTouchImageView.taskCache.get(mResources.get(position)).diconnected();
            UrlTouchImageView.taskCache.get(mResources.get(position)).SetCancelled(true);
            UrlTouchImageView.taskCache.remove(mResources.get(position));
        }
        UrlTouchImageView.imageCache.remove(mResources.get(position));
        super.destroyItem(container, position, object);
    }
}
