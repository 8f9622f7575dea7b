/*
 * Drives a ViewPager over a list of resource strings, each either a local path or an http link,
 * and keeps one shared set of header widgets in step with the page that becomes primary.
 * setPrimaryItem does the work. When the position changes it updates the counter and derives a
 * file name. It then switches the download and share widgets between enabled and disabled
 * depending on whether that name is a folder, and calls showOpenButton to pick the open button's
 * label from the file type. Subclasses fill the protected widget fields and create the page views,
 * while destroyItem here removes them. mCurrentPosition is the state that setPrimaryItem, the
 * getters and the item-change listener share.
 */
package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class BasePagerAdapterOld extends PagerAdapter {


    Button openBt;
    /**
     * Starts at -1, which matches no page index, so the first setPrimaryItem call always refreshes
     * the header; setting it back to -1 through setmCurrentPosition forces the next call to
     * refresh again.
     */
    int mCurrentPosition = -1;
    Button editBt = null;
    protected TextView title;
    protected TextView position;
    protected TextView sharebt;
    protected TextView downbt;
    /**
     * Stored by reference as passed in, so remove() and any change the caller makes to its list
     * alter getCount and the indexes used for titles.
     */
    protected final List<String> mResources;
    protected final Context mContext;
    private OnItemChangeListener mOnItemChangeListener;
    private GalleryViewPager galleryContainer = null;

    BasePagerAdapterOld(Context context, List<String> resources) {
        mResources = resources;
        mContext = context;
    }

    /**
     * Shifts every later entry down one index, so getCount drops by one and positions after it now
     * map to the next resource.
     */
    public void remove(int position){
        mResources.remove(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // ViewPager calls this again for the same page on each layout pass; returning early keeps
        // the header from being rewritten and the listener from firing until the position really
        // changes.
        if (mCurrentPosition == position) {
            return;
        }
        // Kept for getGalleryContainer; the cast throws ClassCastException if the adapter is
        // attached to any other ViewGroup.
        galleryContainer = (GalleryViewPager) container;
        mCurrentPosition = position;

        // One-based counter: the third of five entries (position 2) shows " (3/5)".
        this.position.setText(" (" + (mCurrentPosition + 1) + "/" + mResources.size() + ")");
        final String titles = mResources.get(position);
        String temp = "";  //文件名
        // A link carries the file name URL-encoded between the last "%2f" and "&fileID"; if
        // "&fileID" is missing, substring throws and the catch below keeps the earlier title.
        if (titles.startsWith("http")) {
            try {
                // 从链接中截取并解码文件名
                String mainTemp = titles.substring(titles.lastIndexOf("%2f") + 3, titles.indexOf("&fileID"));
                temp = URLDecoder.decode(mainTemp, "utf-8");
                title.setText(temp);
                // The same widgets serve every page, so each branch sets both the drawable and
                // clickability: folders get the disabled pair, files get the enabled pair back.
                if (StringUtil.IsFolder(temp)) {
                    downbt.setBackgroundResource(LocalResource.getInstance().GetDrawableID("downloadfiled")); //判断是文件还是文件夹
                    downbt.setClickable(false);
                    sharebt.setBackgroundResource(LocalResource.getInstance().GetDrawableID("sharenowd"));
                    sharebt.setClickable(false);
                } else {
                    downbt.setBackgroundResource(LocalResource.getInstance().GetDrawableID("downloadfile"));
                    downbt.setClickable(true);
                    sharebt.setBackgroundResource(LocalResource.getInstance().GetDrawableID("sharenow"));
                    sharebt.setClickable(true);
                }
            } catch (UnsupportedEncodingException | StringIndexOutOfBoundsException e) {

                e.printStackTrace();
            }

            // Read back from the view rather than from temp, so when parsing fails the open button
            // follows the name still on screen.
            final String titleText = title.getText().toString();
            showOpenButton(openBt, titleText);
        } else {
            // Local path: the name is what follows the last slash, e.g. "/sdcard/DCIM/a.jpg" gives
            // "a.jpg"; with no slash lastIndexOf is -1 and the whole string is kept.
            title.setText(titles.substring(titles.lastIndexOf("/") + 1));
            String titleText = title.getText().toString();
            if (StringUtil.IsFolder(titleText)) {
                // Same folder test as for links, but with the upload drawables.
                downbt.setBackgroundResource(LocalResource.getInstance().GetDrawableID("uploadfiled")); //判断是文件还是文件夹
                downbt.setClickable(false);
                sharebt.setBackgroundResource(LocalResource.getInstance().GetDrawableID("sharenowd"));
                sharebt.setClickable(false);
            } else {
                downbt.setBackgroundResource(LocalResource.getInstance().GetDrawableID("uploadfile"));
                downbt.setClickable(true);
                sharebt.setBackgroundResource(LocalResource.getInstance().GetDrawableID("sharenow"));
                sharebt.setClickable(true);
            }
            showOpenButton(openBt, titleText);
        }
        // The listener runs last, after every header widget already shows the new page.
        if (mOnItemChangeListener != null) {
            mOnItemChangeListener.onItemChange(mCurrentPosition);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object returned for a page is the page view itself, so it can be removed directly.
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The subclasses' instantiateItem returns the added view, so identity comparison is enough
        // to match a view to its page.
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so restoreState has nothing to restore and the pages come only from
        // the list given to the constructor.
        return null;
    }


    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public void startUpdate(ViewGroup arg0) {

    }


    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    public void finishUpdate(ViewGroup arg0) {
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }


    /**
     * 设置选中的Item改变监听
     *
     * @param listener onItemChangeListener
     */
    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mOnItemChangeListener = listener;
    }

    /**
     * 当前选中的ITem改变监听接口
     */
    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }

    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    public void setmCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }

    public GalleryViewPager getGalleryContainer() {
        return galleryContainer;
    }

    public void setGalleryContainer(GalleryViewPager galleryContainer) {
        this.galleryContainer = galleryContainer;
    }

    /**
     * @Title: showOpenButton
     * @Description: 根据扩展名判定是否出现Open按钮
     */
    protected void showOpenButton(Button b, String filePath) {
        // Without an open button nothing changes, not even the edit button.
        if (b == null) return;
        // Both buttons start hidden so nothing from the previous page stays visible; each check
        // below returns on its first match, in the order audio, movie, image, text, PDF-viewable,
        // APK.
        b.setVisibility(View.GONE);
        if (editBt != null)
            editBt.setVisibility(View.GONE);
        boolean bIsImage = StringUtil.IsAudio(filePath);
        if (bIsImage) {
            b.setVisibility(View.VISIBLE);
            b.setText(LocalResource.getInstance().GetStringID("viewfile_button_PlayMusic"));
            return;
        }

        bIsImage = StringUtil.IsMovie(filePath);
        if (bIsImage) {
            b.setVisibility(View.VISIBLE);
            b.setText(LocalResource.getInstance().GetStringID("viewfile_button_PlayMovie"));
            return;
        }

        bIsImage = StringUtil.IsImage(filePath);
        if (bIsImage) {
            // Images are matched before the text and PDF checks and keep the button hidden.
            b.setVisibility(View.GONE);
            return;
        }

        bIsImage = StringUtil.IsTextFile(filePath);
        if (bIsImage) {
            b.setVisibility(View.VISIBLE);
            b.setText(LocalResource.getInstance().GetStringID("viewfile_button_fileContent"));
            // Only text files show the edit button; the PDF branch below hides it explicitly.
            if (editBt != null)
                editBt.setVisibility(View.VISIBLE);
            return;
        }

        bIsImage = StringUtil.IsCanUseASPdf(filePath);
        if (bIsImage) {
            b.setVisibility(View.VISIBLE);
            b.setText(LocalResource.getInstance().GetStringID("viewfile_button_fileContent"));
            if (editBt != null)
                editBt.setVisibility(View.GONE);
            return;
        }

        bIsImage = StringUtil.IsApkFile(filePath);
        if (bIsImage) {
            b.setVisibility(View.VISIBLE);
            b.setText(LocalResource.getInstance().GetStringID("viewfile_button_install"));
            return;
        }

        // Any other type keeps the button hidden.
        b.setVisibility(View.GONE);
    }
}
