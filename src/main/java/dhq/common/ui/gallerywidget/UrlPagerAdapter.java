/*
 * Supplies ViewPager pages that each hold a UrlTouchImageView for one URL from the resource list.
 * The display name is the URL-decoded text between the last "%2f" and "&fileID"; it is passed to
 * showOpenButton and used as the page title. destroyItem frees the page's bitmap and clears its
 * entries in UrlTouchImageView's static image and task caches, which are keyed by the raw URL
 * string.
 */
package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dhq.common.ui.IconTextView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {

    public UrlPagerAdapter(Context context, List<String> resources, TextView title, TextView position, Button openButton, IconTextView downButton, IconTextView shareButton) {
        super(context, resources);
        this.title = title;
        this.position = position;
        this.openBt = openButton;
        this.downbt = downButton;
        this.sharebt = shareButton;
    }

    /**
     * Same as the other constructor but also keeps an edit button.
     */
    public UrlPagerAdapter(Context context, List<String> resources, TextView title, TextView position, Button openButton, Button editButton, IconTextView downButton, IconTextView shareButton) {
        super(context, resources);
        this.title = title;
        this.position = position;
        this.openBt = openButton;
        this.editBt = editButton;
        this.downbt = downButton;
        this.sharebt = shareButton;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Example: "...%2fDocs%2fmy%20pic.jpg&fileID=7" yields "my%20pic.jpg", decoded to "my
        // pic.jpg". Only lowercase "%2f" matches. Without "&fileID", substring throws, the
        // exception is caught, and the open button is not updated.
        String url = mResources.get(position);
        try {
            url = URLDecoder.decode(url.substring(url.lastIndexOf("%2f") + 3,
                    url.indexOf("&fileID")), "utf-8");
            showOpenButton(openBt, url);
        } catch (UnsupportedEncodingException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UrlTouchImageView tiv = new UrlTouchImageView(mContext,(IconTextView) downbt, (IconTextView) sharebt);
        String url = mResources.get(position);
        try {
            url = URLDecoder.decode(url.substring(url.lastIndexOf("%2f") + 3,
                    url.indexOf("&fileID")), "utf-8");
            showOpenButton(openBt, url);

            // The raw URL is what loads; the decoded name becomes the title. If extraction throws,
            // setUrl is skipped and the page stays empty.
            tiv.setUrl(mResources.get(position), url);
            Log.i("FlipImage", "instantiateItem(): "+mResources.get(position) + " " + url);
        } catch (UnsupportedEncodingException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Only page 0 writes the counter, using the base adapter's mCurrentPosition. With position
        // 0 and 5 resources it shows " (1/5)".
        if(position == 0){
            this.position.setText(" (" + (mCurrentPosition+1) + "/" + mResources.size()+ ")");
        }

        tiv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(tiv, 0);
        return tiv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        UrlTouchImageView tiv = (UrlTouchImageView) object;
        // Assumes the drawable is a BitmapDrawable; any other drawable type makes this cast throw.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) tiv.getImageView().getDrawable();
        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // The view is detached from the bitmap before recycling, so it never draws a recycled
            // bitmap.
            tiv.getImageView().setImageBitmap(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // Frees any cached bitmap this page's URL still holds, then drops the cache entry.
        SoftReference<Bitmap> tempBmp = UrlTouchImageView.imageCache.get(mResources.get(position));
        if (tempBmp != null) {
            if(tempBmp.get() != null){
                tempBmp.get().recycle();
            }
            tempBmp.clear();
        }
        UrlTouchImageView.imageCache.remove(mResources.get(position));
        // A running download for this URL is cancelled, disconnected and flagged as cancelled
        // before its cache entry is removed.
        if (UrlTouchImageView.taskCache.get(mResources.get(position)) != null) {
            UrlTouchImageView.taskCache.get(mResources.get(position)).cancel(true);
            UrlTouchImageView.taskCache.get(mResources.get(position)).diconnected();
            UrlTouchImageView.taskCache.get(mResources.get(position)).SetCancelled(true);
            UrlTouchImageView.taskCache.remove(mResources.get(position));
        }
        super.destroyItem(container, position,  object);
    }

}
