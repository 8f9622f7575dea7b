/*
 * Shows each entry as a FileTouchImageView page whose image is loaded from the resource string,
 * and keeps the open button matched to the primary page's file name. The widgets given to the
 * constructors go into fields inherited from BasePagerAdapter. Pages are built in instantiateItem
 * and torn down in destroyItem, which frees their bitmaps and stops their loads through
 * UrlTouchImageView's static caches, keyed by that same resource string.
 */
package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dhq.common.ui.IconTextView;

import java.util.List;

public class FilePagerAdapter extends BasePagerAdapter {

    public FilePagerAdapter(Context context, List<String> resources, TextView title, TextView position, Button openBt, IconTextView downbt, IconTextView sharebt) {
        super(context, resources);
        this.title = title;
        this.position = position;
        this.openBt = openBt;
        this.downbt = downbt;
        this.sharebt = sharebt;
    }

    public FilePagerAdapter(Context context, List<String> resources, TextView title, TextView position, Button openBt, Button editBt, IconTextView downbt, IconTextView sharebt) {
        super(context, resources);
        this.title = title;
        this.position = position;
        this.openBt = openBt;
        this.editBt = editBt;
        this.downbt = downbt;
        this.sharebt = sharebt;
    }

    public FilePagerAdapter(Context context, List<String> resources, TextView title, TextView position, Button openBt, Button downbt, Button sharebt) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        // The base work runs first; the open button is then set again from the last path segment
        // of the primary entry.
        super.setPrimaryItem(container, position, object);

        final String titles = mResources.get(position);
        String temp = "";  //文件名
        temp = titles.substring(titles.lastIndexOf("/") + 1);
        showOpenButton(openBt, temp);//判断是否显示打开文件按钮
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FileTouchImageView img = new FileTouchImageView(mContext);
        String titles = mResources.get(position);
        String temp = "";  //文件名

        temp = titles.substring(titles.lastIndexOf("/") + 1);
        // Only the first page writes the counter, using whatever mCurrentPosition holds at that
        // moment.
        if (position == 0) {
            this.position.setText(" (" + (mCurrentPosition + 1) + "/" + mResources.size() + ")");
        }
        showOpenButton(openBt, temp);//判断是否显示打开文件按钮
        // The full resource string is the load key: setUrl registers the task under it in
        // taskCache, and destroyItem later looks it up with the same string.
        img.setUrl(titles, temp);
        img.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        showOpenButton(openBt, temp);
        // Index 0 inserts the new page first among the container's children; the view itself is
        // returned as the page object.
        container.addView(img, 0);

        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FileTouchImageView img = (FileTouchImageView) object;
        // The page's bitmap is detached from its image view before it is recycled, so the view
        // never holds a recycled bitmap; a drawable that is not a BitmapDrawable makes this cast
        // throw.
        BitmapDrawable bd = (BitmapDrawable) img.getImageView().getDrawable();
        if (null != bd) {
            Bitmap bitmap = bd.getBitmap();
            img.getImageView().setImageBitmap(null);
            if (null != bitmap && !bitmap.isRecycled()) bitmap.recycle();
        }
        // Then the cached bitmap for this resource is recycled, if the reference still holds one.
        if (null != UrlTouchImageView.imageCache.get(mResources.get(position)) && null != UrlTouchImageView.imageCache.get(mResources.get(position)).get()) {

            UrlTouchImageView.imageCache.get(mResources.get(position)).get().recycle();
        }
        // A load still registered for this resource is cancelled, disconnected and marked
        // cancelled, then dropped from taskCache.
        if (null != UrlTouchImageView.taskCache.get(mResources.get(position))) {
            UrlTouchImageView.taskCache.get(mResources.get(position)).cancel(true);
            UrlTouchImageView.taskCache.get(mResources.get(position)).diconnected();
            UrlTouchImageView.taskCache.get(mResources.get(position)).SetCancelled(true);
            UrlTouchImageView.taskCache.remove(mResources.get(position));
        }
        // The cache entry is dropped even when it held nothing, and super then removes the view
        // from the container.
        UrlTouchImageView.imageCache.remove(mResources.get(position));
        super.destroyItem(container, position, object);
    }
}
