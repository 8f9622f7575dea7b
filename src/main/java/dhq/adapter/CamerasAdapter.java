/*
 * Fills the rows of a camera list view, choosing the data by the static CommonParams.pathMode,
 * which is one, two or three backslashes, and, in two-backslash mode, by the activity's segment
 * index. Each mode reads a different list on the activity through a ThreadSafeGetListItem variant
 * that locks CommonParams.listLocker. getView fills a recycled row through ViewHolder, wires its
 * action buttons and builds a cache key and thumbnail URL. Universal Image Loader then fetches the
 * image, and a copy of each result is kept in a thumbnailCache folder to serve as the next
 * placeholder. For modes other than one backslash, getView also queues a loadThumbnail_* call on
 * the activity's thread pool, which calls the API off the UI thread and then updates the row's
 * time text, found by tag, on the UI thread. Selection masks and counters come from
 * Multi_playerBase.camerasSelectedHashMap, keyed by title, and notifyDataSetChangedAt refreshes
 * them for one row without binding it again.
 */
package dhq.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.Utils;

import dhq.cameraftp.customview.ActionsDialogFragment;
import dhq.cameraftp.customview.PublishOkDialog;
import dhq.cameraftp.customview.SquareImageView;
import dhq.cameraftp.customview.tagview.TagView;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.viewer.Multi_playerBase;
import dhq.cameraftpremoteviewer.AppBase;
import dhq.cameraftpremoteviewer.MainTabActionBase;
import dhq.cameraftpremoteviewer.R;
import dhq.common.data.CameraftpSettings;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.SystemSettings;
import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class CamerasAdapter extends BaseAdapter {

    /**
     * The owning activity, cast once in the constructor; every bind reads its lists, views,
     * segment control and thread pool directly.
     */
    private final MainTabActionBase mActivity;
    private final LayoutInflater inflater;
    /**
     * One options builder shared by all rows. getView changes its loading and failure images
     * before each build(), and build() captures the state at that moment, so each display call
     * gets the placeholders set just before it.
     */
    private final DisplayImageOptions.Builder builder;
    /**
     * Static, so every adapter instance shares the value set by the latest constructor call; it is
     * appended as "ticks" to every thumbnail URL outside three-backslash mode.
     */
    public static String ticksValue = "";

    /**
     * Turns a URL into the file name getFile uses when the URL has no usable "&path=" part.
     */
    FileNameGenerator fileNameGenerator = new AppBase.MyMd5FileNameGenerator();


    /**
     * Holds the child views looked up once when a row is inflated. It is stored as the row's tag
     * so a recycled row skips the findViewById calls.
     */
    public static class ViewHolder {
        ImageView imageViewThumbnail;
        TextView textViewTitle;
        TextView textViewByWho;
        TextView textViewtxtSize;
        TextView textViewtxtTime;
        RelativeLayout settingView;
        IconTextView settingview_inner;
        LinearLayout publishedLL;
        LinearLayout noActivityLL;
        ImageView onlineImg;
        TagView statusDes;
        View divider;
        TagView publishedllimg;
        TextView maskmultiselectclip;
        IconTextView maskmultiselectclipover;
    }

    /**
     * Throws ClassCastException if the activity is not a MainTabActionBase, because the adapter
     * depends on that type's fields.
     */
    public CamerasAdapter(android.app.Activity activity) {
        mActivity = (MainTabActionBase) activity;
        inflater = LayoutInflater.from(mActivity);

        // Empty URIs show the "cameraimage" drawable, images are cached in memory and on disk, and
        // EXIF orientation is applied. RGB_565 uses two bytes per pixel instead of four. A
        // recycled ImageView is cleared before a new load, so an old thumbnail does not linger.
        builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(
                        LocalResource.getInstance().GetDrawableID("cameraimage")
                )
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true);

        // Read without a user ID, so the value is device-wide rather than per account.
        String result = SystemSettings.GetValueByKeyWithNoUserID("ticksValue");

        // An empty stored value falls back to the current time in milliseconds, so ticksValue is
        // never empty after construction.
        if (result.equalsIgnoreCase("")) {
            result = String.valueOf(System.currentTimeMillis());
        }

        ticksValue = result;
    }

    /**
     * Row count per mode: one backslash uses listViewItemNum, and three backslashes use the size
     * of cameraList_publish_all, or 0 while it is null. Two backslashes use listViewItemNum_shared
     * for segment 0 and listViewItemNum_saved_clips otherwise. The count can exceed the list's
     * size, so getItem and getView must handle a null item.
     */
    @Override
    public int getCount() {
        if (CommonParams.pathMode.equals("\\"))
            return CommonParams.listViewItemNum;
        else if (CommonParams.pathMode.equals("\\\\\\")) {
            if (mActivity.cameraList_publish_all == null)
                return 0;

            return mActivity.cameraList_publish_all.size();
        } else if (mActivity.mSegmentControl.getCurrentIndex() == 0) {
            return CommonParams.listViewItemNum_shared;
        } else {
            return CommonParams.listViewItemNum_saved_clips;
        }
    }

    /**
     * Uses the same mode choice as getView. It returns null when the chosen list is null or the
     * index is past its end.
     */
    @Override
    public Object getItem(int i) {
        Map<String, Object> item = null;
        if (CommonParams.pathMode.equals("\\"))
            item = ThreadSafeGetListItem(i);
        else if (CommonParams.pathMode.equals("\\\\\\")) {
            item = ThreadSafeGetListItem_publish(i);
        } else if (mActivity.mSegmentControl.getCurrentIndex() == 0) {
            item = ThreadSafeGetListItem_share(i);
        } else {
            item = ThreadSafeGetListItem_publish_clips(i);
        }

        // Logs only whether an item was found, not its contents.
        Log.i("Camera List", "Get Item, Index::" + i + " value::" + (item == null ? "false" : "true"));
        return item;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Order of work: reuse or inflate the row, rebind its click listeners, fetch the item and set
     * visibility per mode. Then it loads the thumbnail, fills text and tags, queues the background
     * timestamp load, and updates the selection mask and counters. A null or empty item returns
     * right after the listeners are set, so the row keeps whatever a recycled view last showed.
     */
    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {

        final View rowView;
        final ViewHolder viewHolder;

        // Inflating with a null parent means the root's XML layout parameters are not turned into
        // list-item parameters.
        if (view == null) {
            // 获得view
            rowView = inflater.inflate(LocalResource.getInstance().GetLayoutID("nmap"), null);

            // configure view holder
            viewHolder = new ViewHolder();
            // The thumbnail view is cast to SquareImageView but stored as a plain ImageView, which
            // is all the image loader needs.
            viewHolder.imageViewThumbnail = (SquareImageView) rowView.findViewById(LocalResource.getInstance().GetIDID("img1"));
            viewHolder.textViewTitle = (TextView) rowView.findViewById(LocalResource.getInstance().GetIDID("title"));
            viewHolder.textViewByWho = (TextView) rowView.findViewById(LocalResource.getInstance().GetIDID("bywho"));
            viewHolder.textViewtxtSize = (TextView) rowView.findViewById(LocalResource.getInstance().GetIDID("txtSize"));
            viewHolder.textViewtxtTime = (TextView) rowView.findViewById(LocalResource.getInstance().GetIDID("txtTime"));
            viewHolder.settingView = (RelativeLayout) rowView.findViewById(LocalResource.getInstance().GetIDID("settingview"));
            viewHolder.settingview_inner = (IconTextView) rowView.findViewById(LocalResource.getInstance().GetIDID("settingview_inner"));
            viewHolder.publishedLL = (LinearLayout) rowView.findViewById(LocalResource.getInstance().GetIDID("publishedll"));
            viewHolder.noActivityLL = (LinearLayout) rowView.findViewById(LocalResource.getInstance().GetIDID("noActivityll"));
            viewHolder.onlineImg = (ImageView) rowView.findViewById(LocalResource.getInstance().GetIDID("onlineImg"));
            viewHolder.statusDes = (TagView) rowView.findViewById(LocalResource.getInstance().GetIDID("camerastatusDes"));
            viewHolder.divider = rowView.findViewById(LocalResource.getInstance().GetIDID("divider"));
            viewHolder.publishedllimg = (TagView) rowView.findViewById(LocalResource.getInstance().GetIDID("publishedllimg"));
            viewHolder.maskmultiselectclip = (TextView) rowView.findViewById(LocalResource.getInstance().GetIDID("maskmultiselectclip"));
            viewHolder.maskmultiselectclipover = (IconTextView) rowView.findViewById(LocalResource.getInstance().GetIDID("maskmultiselectclipover"));

            // set the view holder
            rowView.setTag(viewHolder);

        } else {
            rowView = view;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Listeners are set again on every bind because a recycled row may now show another index,
        // and each lambda captures this call's index. The link is built from mActivity.cameraList,
        // not from the mode's own list, and the share id is looked up in
        // ApplicationBase.publishList by the object id as a string. For example, share 7, object
        // 12 and name Front give ".../shareID7/parentID12/isEmbeddedtrue/Front".
        viewHolder.publishedLL.setOnClickListener((View v) -> {
            Long sharedID = ApplicationBase.publishList.get("" + mActivity.cameraList.get(index).ObjID);
            String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_publishcameraurl") +
                    "/shareID" + sharedID +
                    "/parentID" + mActivity.cameraList.get(index).ObjID +
                    "/isEmbeddedtrue" +
                    "/" + mActivity.cameraList
                            .get(index).ObjName;
            PublishOkDialog dialog = new PublishOkDialog(mActivity, url, 2);
            dialog.show();
        });

        // Gives the tag view the same type-2 link dialog as the published badge.
        viewHolder.publishedllimg.setOnClickListener((View v) -> {
            Long sharedID = ApplicationBase.publishList.get("" + mActivity.cameraList.get(index).ObjID);
            String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_publishcameraurl") +
                    "/shareID" + sharedID +
                    "/parentID" + mActivity.cameraList.get(index).ObjID +
                    "/isEmbeddedtrue" +
                    "/" + mActivity.cameraList
                            .get(index).ObjName;
            PublishOkDialog dialog = new PublishOkDialog(mActivity, url, 2);
            dialog.show();
        });
        // Shared by settingView and its inner icon. The saved-clips segment opens a type-1 link
        // dialog from the ShareID in cameraList_clips. Three-backslash mode opens a type-2 camera
        // link from cameraList_publish_all. Both return before the camera-action path below.
        View.OnClickListener onClickListener = (View v) -> {
            if (CommonParams.pathMode.equals("\\\\") && mActivity.mSegmentControl != null && mActivity.mSegmentControl.getCurrentIndex() == 1) {
                String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_publishclipsurl") + "?shareID=" +
                        mActivity.cameraList_clips.get(index).ShareID;
                PublishOkDialog dialog = new PublishOkDialog(mActivity, url, 1);
                dialog.show();
                return;
            } else if (CommonParams.pathMode.equals("\\\\\\")) {
                String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_publishcameraurl") +
                        "/shareID" + mActivity.cameraList_publish_all.get(index).ShareID +
                        "/parentID" + mActivity.cameraList_publish_all.get(index).ObjID +
                        "/isEmbeddedtrue" +
                        "/" + mActivity.cameraList_publish_all
                                .get(index).ObjName;
                PublishOkDialog dialog = new PublishOkDialog(mActivity, url, 2);
                dialog.show();
                return;
            }
            // A missing list, or a missing entry at this index, means the data is out of step with
            // the rows, so a pull refresh starts instead of a dialog.
            if (mActivity.cameraList == null) {
                if (mActivity.listCamera != null) {
                    mActivity.listCamera.setRefreshing();
                }
                return;
            }
            if (mActivity.cameraList.get(index) == null) {
                if (mActivity.listCamera != null) {
                    mActivity.listCamera.setRefreshing();
                }
                return;
            }
            // The fragment gets everything through its arguments bundle. isPublished is true when
            // publishList has the object id as a key, and position lets the fragment refer back to
            // this row.
            ActionsDialogFragment mActionDialogFragment = new ActionsDialogFragment();
            Bundle args = new Bundle();
            args.putLong("cameraID", mActivity.cameraList.get(index).ObjID);
            args.putBoolean("isPublished", ApplicationBase.publishList.containsKey("" + mActivity.cameraList.get(index).ObjID));
            args.putInt("position", index);
            args.putString("cameraStatus", mActivity.cameraList.get(index).camStatus);
            args.putBoolean("supportRemoteControl", mActivity.cameraList.get(index).supportRemoteControl);
            mActionDialogFragment.setArguments(args);

            // Uses the platform fragment manager, matching the platform ActionsDialogFragment
            // type.
            mActionDialogFragment.show(mActivity.getFragmentManager(), "ActionsDialogFragment");

        };
        viewHolder.settingView.setOnClickListener(onClickListener);
        viewHolder.settingview_inner.setOnClickListener(onClickListener);

        // Resolved with the same mode rules as getItem, so the clicked row and the shown data come
        // from the same list.
        final Map item;

        if (CommonParams.pathMode.equals("\\"))
            item = ThreadSafeGetListItem(index);
        else if (CommonParams.pathMode.equals("\\\\\\")) {
            item = ThreadSafeGetListItem_publish(index);
        } else if (mActivity.mSegmentControl.getCurrentIndex() == 0) {
            item = ThreadSafeGetListItem_share(index);
        } else {
            item = ThreadSafeGetListItem_publish_clips(index);
        }

        // An empty map is treated like a missing one.
        if (item == null || item.isEmpty()) {
            Log.i("CameraList", "Get View Item is empty; Index:: " + index);
            return rowView;
        }

        // The no-activity badge is cleared and hidden first because the row may be recycled. It
        // reappears only when txtTime does not start with "No activity" and timeMill is at least
        // one whole day old.
        if (CommonParams.pathMode.equals("\\")) {
            try {
                TextView txtNoactivity = ((TextView) viewHolder.noActivityLL.getChildAt(0));
                txtNoactivity.setText("");
                viewHolder.noActivityLL.setVisibility(View.GONE);
                if (!((String) item.get("txtTime")).startsWith("No activity")) {
                    long time = System.currentTimeMillis();
                    // A missing or non-Long timeMill fails the cast or unboxing and leaves time at
                    // now, which gives day 0, so no badge shows.
                    try {
                        time = (long) item.get("timeMill");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Whole days elapsed, rounded down. For example, 3.5 days ago gives 3 and "No
                    // footage for 3 days", and one to two days gives "No footage for 1 day"; the
                    // check keeps day between 1 and 19448.
                    int day = (int) ((System.currentTimeMillis() - time) / 1000 / 60 / 60 / 24);
                    if (day > 0 && day < 19449) {
                        viewHolder.noActivityLL.setVisibility(View.VISIBLE);

                        String result = "No footage for 1 day";

                        if (day > 1)
                            result = "No footage for " + day + " days";

                        txtNoactivity.setText(result);
                    }
                }

                // Sits inside the try, so the status icon and description are refreshed only when
                // the badge code did not throw.
                refreshCamStatus((String) item.get("camStatus"), (String) item.get("camStatusDes"), viewHolder);
            } catch (Exception e) {
                // Any exception above, such as a null txtTime, only hides the badge; the status
                // refresh is skipped.
                viewHolder.noActivityLL.setVisibility(View.GONE);
            }

            // While multi_Screen_play_title is shown, the settings and published controls are
            // hidden. Otherwise settings shows the "actionmore" label.
            if (mActivity.multi_Screen_play_title.isShown()) {
                viewHolder.settingView.setVisibility(View.GONE);
                viewHolder.publishedLL.setVisibility(View.GONE);
            } else {
                viewHolder.settingView.setVisibility(View.VISIBLE);
                ((IconTextView) viewHolder.settingView.getChildAt(0)).setText(LocalResource.getInstance().GetString("actionmore"));

                // The published badge follows publishList. When objID is null, the badge keeps the
                // visibility of the recycled row.
                if (item.get("objID") != null) {
                    if (ApplicationBase.publishList.containsKey(item.get("objID").toString())) {
                        viewHolder.publishedLL.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.publishedLL.setVisibility(View.GONE);
                    }
                }
            }

        } else if (CommonParams.pathMode.equals("\\\\\\")) {
            // Three-backslash rows show no status icon, no-activity badge or published badge.
            viewHolder.onlineImg.setVisibility(View.GONE);
            viewHolder.noActivityLL.setVisibility(View.GONE);
            viewHolder.publishedLL.setVisibility(View.GONE);

            // The settings control and its icon are hidden together while multi_Screen_play_title
            // is shown; otherwise the control is shown with the "urllink" label.
            if (mActivity.multi_Screen_play_title.isShown()) {
                viewHolder.settingView.setVisibility(View.GONE);
                viewHolder.settingView.getChildAt(0).setVisibility(View.GONE);
            } else {
                viewHolder.settingView.setVisibility(View.VISIBLE);
                viewHolder.settingView.getChildAt(0).setVisibility(View.VISIBLE);
                ((IconTextView) viewHolder.settingView.getChildAt(0)).setText(LocalResource.getInstance().GetString("urllink"));
            }


        } else if (CommonParams.pathMode.equals("\\\\") && mActivity.mSegmentControl.getCurrentIndex() == 1) {
            // Saved-clips rows hide both badges and relabel settings with "urllink". This branch
            // neither refreshes the status icon nor changes settingView's visibility.
            viewHolder.publishedLL.setVisibility(View.GONE);
            viewHolder.noActivityLL.setVisibility(View.GONE);
            ((IconTextView) viewHolder.settingView.getChildAt(0)).setText(LocalResource.getInstance().GetString("urllink"));
        } else {
            // Two-backslash segment 0 rows hide the badges and the whole settings control but
            // still show camera status.
            viewHolder.onlineImg.setVisibility(View.GONE);
            viewHolder.noActivityLL.setVisibility(View.GONE);
            viewHolder.publishedLL.setVisibility(View.GONE);
            viewHolder.settingView.setVisibility(View.GONE);
            refreshCamStatus((String) item.get("camStatus"), (String) item.get("camStatusDes"), viewHolder);
        }


        // Stays 0 when ApplicationBase has no Customer. It feeds both the cache key and the URL's
        // customID.
        long currentCustomID = 0;

        if (ApplicationBase.getInstance().Customer != null)
            currentCustomID = ApplicationBase.getInstance().Customer.CustomerID;

        // A minute-resolution stamp: year-month-day-hour-minute, with a 1-based month and no zero
        // padding. Sent as "t", it changes the URL once a minute, and because the loader's caches
        // are keyed by URL, a fresh thumbnail is requested each minute.
        Calendar cal = Calendar.getInstance();
        String now = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + "-" + cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.MINUTE);

        // Key for the kept copy, with no minute stamp so it outlives the changing URL. For
        // example, title Front with customer 42 gives "Front_thumb_cusID42" in one-backslash mode.
        // The two-backslash segments give "Front_share_thumb_cusID42" or
        // "Front_publish_clips_thumb_cusID42", and three backslashes give "Front_publish".
        String cacheKey = String.valueOf(item.get("title"));

        if (CommonParams.pathMode.equals("\\\\")) {
            if (mActivity.mSegmentControl.getCurrentIndex() == 1)
                cacheKey = cacheKey + "_publish_clips_thumb_cusID" + currentCustomID;
            else
                cacheKey = cacheKey + "_share_thumb_cusID" + currentCustomID;
        }

        if (CommonParams.pathMode.equals("\\\\\\")) {
            cacheKey = cacheKey + "_publish";
        }

        if (CommonParams.pathMode.equals("\\")) {
            cacheKey = cacheKey + "_thumb_cusID" + currentCustomID;
        }

        // Both are also captured by the background task queued below.
        Long shareId = (Long) item.get("shareId");
        String objPath = (String) item.get("objPath");
        final String title = (String) item.get("title");
        try {
            String thumbnailUrl = "";
            // Outside three-backslash mode, the URL carries the UTF-8-encoded objPath, customer
            // id, ticks and session id. Both forms ask for 640 by 480 with loaddefault=false.
            if (!CommonParams.pathMode.equals("\\\\\\")) {
                thumbnailUrl = ApplicationBase.getInstance().GetHTTPer() +
                        CameraftpSettings.getRETURN_THUMBNAILAPI() +
                        ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetCameraThumbnail")) +
                        "?objPath=" + URLEncoder.encode(objPath, "utf-8") +
                        "&height=640&width=480&loaddefault=false&shareID=" + shareId +
                        "&generateNameType=camera&customID=" + currentCustomID + "&t=" + now +
                        "&ticks=" + ticksValue + "&sesID=" + ApplicationBase.getInstance().sessionID;
            } else {
                // The three-backslash URL identifies the camera by shareID alone, with no path,
                // customer, ticks or session.
                thumbnailUrl = ApplicationBase.getInstance().GetHTTPer() +
                        CameraftpSettings.getRETURN_THUMBNAILAPI() +
                        ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetCameraThumbnail")) +
                        "?height=640&width=480&loaddefault=false&shareID=" + shareId +
                        "&generateNameType=camera&t=" + now;
            }

            Log.e("CameraList", thumbnailUrl);

            // True when the memory cache holds any key for this URL or the disk cache has an
            // existing file for it. Only a miss attaches the listener that keeps the saved copy
            // current.
            boolean alreadyinmem = !MemoryCacheUtils.findCacheKeysForImageUri(thumbnailUrl, ImageLoader.getInstance().getMemoryCache()).isEmpty();

            if (!alreadyinmem) {
                File f = DiskCacheUtils.findInCache(thumbnailUrl, ImageLoader.getInstance().getDiskCache());
                if (f != null) {
                    alreadyinmem = f.exists();
                }
            }

            File file = null;

            // Makes the thumbnailCache folder if needed. file stays null when the folder path is
            // null or the folder still does not exist, and then the default placeholders are used.
            String thumbnailCachePath = PathUtil.GetTemporaryFolder("thumbnailCache");

            if (thumbnailCachePath != null) {
                File thumbNailCache = new File(thumbnailCachePath);
                if (!thumbNailCache.exists()) {
                    thumbNailCache.mkdirs();
                }

                try {
                    if (thumbNailCache.exists()) {
                        file = new File(thumbnailCachePath, cacheKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A saved copy becomes both the loading and failure image, so the previous thumbnail
            // stays visible while the new one loads. If it cannot be decoded, the builder keeps
            // the images set during the previous bind.
            if (file != null && file.exists()) {
                Drawable drawable = null;

                try {
                    String string = Uri.parse(file.getAbsolutePath()).getPath();

                    drawable = Drawable.createFromPath(string);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (drawable != null) {
                    builder.showImageOnLoading(drawable);
                    builder.showImageOnFail(drawable);
                }

            } else {
                // With no saved copy, the thumbnailloading drawable shows during the load and
                // cameraimage1 shows on failure.
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.thumbnailloading);
                builder.showImageOnLoading(drawable);

                drawable = mActivity.getResources().getDrawable(R.drawable.cameraimage1);
                builder.showImageOnFail(drawable);
            }

            // A cache hit displays directly; the saved copy was already updated when that image
            // first arrived.
            if (alreadyinmem) {
                ImageLoader.getInstance().displayImage(thumbnailUrl, viewHolder.imageViewThumbnail, builder.build());
            } else {
                // Effectively final copies, because cacheKey and thumbnailUrl are assigned more
                // than once above and so cannot be captured by the anonymous listener.
                String finalCacheKey1 = cacheKey;
                String finalThumbnailUrl = thumbnailUrl;
                ImageLoader.getInstance().displayImage(thumbnailUrl, viewHolder.imageViewThumbnail, builder.build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }

                    // On failure the saved copy is replaced by the cameraimage1 drawable, so later
                    // binds use that image as their placeholder until a load succeeds.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        String thumbnailCachePath = PathUtil.GetTemporaryFolder("thumbnailCache");
                        File thumbNailCache = new File(thumbnailCachePath);
                        if (!thumbNailCache.exists()) {
                            thumbNailCache.mkdirs();
                        }

                        try {
                            if (thumbNailCache.exists()) {
                                File file = new File(thumbnailCachePath, finalCacheKey1);

                                FileUtil.delete(file);
                                FileUtil.copy(mActivity.getResources().getDrawable(R.drawable.cameraimage1), file.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        super.onLoadingFailed(imageUri, view, failReason);

                    }

                    // On success, the loader's disk-cache file for this URL is moved into the
                    // saved copy. The old copy is deleted, the cache file copied over it, and the
                    // cache file deleted, which leaves the URL only in the memory cache.
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        super.onLoadingComplete(imageUri, view, bitmap);

                        // Looks up finalThumbnailUrl, not imageUri, so the file matches the exact
                        // URL built for this row.
                        File f = DiskCacheUtils.findInCache(finalThumbnailUrl, ImageLoader.getInstance().getDiskCache());
                        if (f != null && f.exists()) {
                            String thumbnailCachePath = PathUtil.GetTemporaryFolder("thumbnailCache");
                            File thumbNailCache = new File(thumbnailCachePath);
                            if (!thumbNailCache.exists()) {
                                thumbNailCache.mkdirs();
                            }

                            try {
                                if (thumbNailCache.exists()) {
                                    File file = new File(thumbnailCachePath, finalCacheKey1);

                                    FileUtil.delete(file);
                                    FileUtil.copy(f.getAbsolutePath(), file.getAbsolutePath(), true);

                                    FileUtil.delete(f);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                    }
                });
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While the search bar is shown, the trimmed search text is highlighted inside the title.
        if (mActivity.mSearchBarLayout != null && mActivity.mSearchBarLayout.isShown()) {
            String text = mActivity.mSearchBarLayout.getEditor().getText().toString().trim();
            viewHolder.textViewTitle.setText(StringUtil.highlight((String) item.get("title"), text));
        } else {
            viewHolder.textViewTitle.setText((CharSequence) item.get("title"));
        }
        // Paths starting with two backslashes begin with an owner segment: "\\owner\cam" gives
        // ownerPath "owner\cam" and the text " by owner". The saved-clips segment hides that text
        // again.
        if (objPath != null && objPath.startsWith("\\\\")) {
            String ownerPath = objPath.substring(2);
            String name = ownerPath.substring(0, ownerPath.indexOf("\\"));
            viewHolder.textViewByWho.setVisibility(View.VISIBLE);
            viewHolder.textViewByWho.setText(" by " + name);

            if (CommonParams.pathMode.equals("\\\\") && mActivity.mSegmentControl.getCurrentIndex() == 1)
                viewHolder.textViewByWho.setVisibility(View.GONE);
        }
        viewHolder.textViewtxtSize.setText((CharSequence) item.get("txtSize"));
        long time = System.currentTimeMillis();
        try {
            time = (long) item.get("timeMill");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date date = new Date(time);
        // Date.getYear counts from 1900, so 72 or less means 1972 or earlier, which is shown as
        // "noactivity". A missing timeMill leaves now, so the time text shows as recent.
        if (date.getYear() <= 72) {
            viewHolder.textViewtxtTime.setText(LocalResource.getInstance().GetString("noactivity"));
        } else if (((String) item.get("txtSize")).startsWith("0") || ((String) item.get("txtSize")).startsWith("-")) {
            if (CommonParams.pathMode.equals("\\\\") && mActivity.mSegmentControl.getCurrentIndex() == 1) {
                viewHolder.textViewtxtTime.setText((CharSequence) item.get("txtTime"));
                viewHolder.textViewtxtTime.setText("Publish time: " + (CharSequence) item.get("txtTime"));
            } else
                viewHolder.textViewtxtTime.setText(LocalResource.getInstance().GetString("noactivity"));
        } else {
            viewHolder.textViewtxtTime.setText((CharSequence) item.get("txtTime"));

            if (CommonParams.pathMode.equals("\\\\") && mActivity.mSegmentControl.getCurrentIndex() == 1) {
                viewHolder.textViewtxtTime.setText("Publish time: " + (CharSequence) item.get("txtTime"));
            }
        }

        // The row's camera_name_id tag is objPath in three-backslash mode and title in every other
        // mode.
        if (CommonParams.pathMode.equals("\\\\\\"))
            rowView.setTag(R.id.camera_name_id, (CharSequence) item.get("objPath"));
        else
            rowView.setTag(R.id.camera_name_id, (CharSequence) item.get("title"));

        // The time and size views are tagged with the same key plus "tm" or "sz", so title Front
        // gives "Fronttm" and "Frontsz". The loadThumbnail_* methods find the time view by this
        // tag after their API call, so it must match the tags passed to them below.
        if (CommonParams.pathMode.equals("\\\\\\")) {
            String tag = item.get("objPath") + "tm";
            String tag2 = item.get("objPath") + "sz";

            viewHolder.textViewtxtTime.setTag(tag);
            viewHolder.textViewtxtSize.setTag(tag2);
        } else {
            String tag = item.get("title") + "tm";
            String tag2 = item.get("title") + "sz";

            viewHolder.textViewtxtTime.setTag(tag);
            viewHolder.textViewtxtSize.setTag(tag2);
        }


        // Captured for the background task; toString requires both objPath and title to be present
        // in the item.
        final String pathPre = item.get("objPath").toString();
        final String namePre = item.get("title").toString();

        // Runs on the activity's thread pool so the loader's API call happens off the UI thread.
        // One-backslash mode queues a task that does nothing. Three-backslash and saved-clips
        // loaders get objPath with one extra leading backslash, and shared rows get it unchanged.
        mActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!CommonParams.pathMode.equals("\\")) {
                    if (CommonParams.pathMode.equals("\\\\\\")) {
                        String tag = pathPre + "tm";
                        String tag2 = pathPre + "sz";
                        loadThumbnail_publish(shareId, index, "\\" + objPath, viewHolder.imageViewThumbnail, "", tag, tag2);
                    } else {
                        String tag = namePre + "tm";
                        String tag2 = namePre + "sz";
                        if (mActivity.mSegmentControl.getCurrentIndex() == 0)
                            loadThumbnail_share(shareId, index, objPath, viewHolder.imageViewThumbnail, "", tag, tag2);
                        else
                            loadThumbnail_publish_clips(shareId, index, "\\" + objPath, viewHolder.imageViewThumbnail, "", tag, tag2);
                    }
                }
            }
        });


        // The mask shows when the title is a key in camerasSelectedHashMap, the same key
        // notifyDataSetChangedAt checks.
        if (Multi_playerBase.camerasSelectedHashMap.containsKey(title)) {
            viewHolder.maskmultiselectclip.setVisibility(View.VISIBLE);
            viewHolder.maskmultiselectclipover.setVisibility(View.VISIBLE);
        } else {
            viewHolder.maskmultiselectclip.setVisibility(View.GONE);
            viewHolder.maskmultiselectclipover.setVisibility(View.GONE);
        }

        // Counters show the selected count over the mode's row total and are rewritten on every
        // row bind. Three-backslash mode uses listViewItemNum_published and updates only
        // multi_Screen_play_selectnum.
        if (CommonParams.pathMode.equals("\\")) {
            mActivity.Multi_screen_select_id.setText("(" + Multi_playerBase.camerasSelectedHashMap.size() + " / " + CommonParams.listViewItemNum + ")");
            mActivity.multi_Screen_play_selectnum.setText(Multi_playerBase.camerasSelectedHashMap.size() + " / " + CommonParams.listViewItemNum);
        } else if (CommonParams.pathMode.equals("\\\\")) {
            mActivity.Multi_screen_select_id.setText("(" + Multi_playerBase.camerasSelectedHashMap.size() + " / " + CommonParams.listViewItemNum_shared + ")");
            mActivity.multi_Screen_play_selectnum.setText(Multi_playerBase.camerasSelectedHashMap.size() + " / " + CommonParams.listViewItemNum_shared);
        } else {
            mActivity.multi_Screen_play_selectnum.setText(Multi_playerBase.camerasSelectedHashMap.size() + " / " + CommonParams.listViewItemNum_published);
        }


        // An unset display flag is set to "false" on the activity itself.
        if (mActivity.displayIfIsOnecolumn == null || mActivity.displayIfIsOnecolumn.equalsIgnoreCase("")) {
            mActivity.displayIfIsOnecolumn = "false";
        }


        // "false" hides time and owner. Any other value shows the time and, in two- and
        // three-backslash modes, the owner.
        if (mActivity.displayIfIsOnecolumn.equalsIgnoreCase("false")) {
            viewHolder.textViewtxtTime.setVisibility(View.GONE);
            viewHolder.textViewByWho.setVisibility(View.GONE);
        } else {
            viewHolder.textViewtxtTime.setVisibility(View.VISIBLE);

            if (CommonParams.pathMode.equals("\\\\\\") || CommonParams.pathMode.equals("\\\\"))
                viewHolder.textViewByWho.setVisibility(View.VISIBLE);
        }


        return rowView;
    }

    /**
     * Updates a row that is already bound after its selection changes, without calling getView.
     * title must be the same key getView used for the mask.
     */
    public void notifyDataSetChangedAt(View rowView, final int index, String title) {

        TextView maskmultiselectclip = (TextView) rowView.findViewById(LocalResource.getInstance().GetIDID("maskmultiselectclip"));
        IconTextView maskmultiselectclipover = (IconTextView) rowView.findViewById(LocalResource.getInstance().GetIDID("maskmultiselectclipover"));

        // Same mask and counter rules as getView, so a selected row looks the same either way.
        if (Multi_playerBase.camerasSelectedHashMap.containsKey(title)) {
            maskmultiselectclip.setVisibility(View.VISIBLE);
            maskmultiselectclipover.setVisibility(View.VISIBLE);
        } else {
            maskmultiselectclip.setVisibility(View.GONE);
            maskmultiselectclipover.setVisibility(View.GONE);
        }

        if (CommonParams.pathMode.equals("\\")) {
            mActivity.Multi_screen_select_id.setText("(" + Multi_playerBase.camerasSelectedHashMap.size() + " / " + CommonParams.listViewItemNum + ")");
            mActivity.multi_Screen_play_selectnum.setText(Multi_playerBase.camerasSelectedHashMap.size() + " / " + CommonParams.listViewItemNum);
        } else if (CommonParams.pathMode.equals("\\\\")) {
            mActivity.Multi_screen_select_id.setText("(" + Multi_playerBase.camerasSelectedHashMap.size() + " / " + CommonParams.listViewItemNum_shared + ")");
            mActivity.multi_Screen_play_selectnum.setText(Multi_playerBase.camerasSelectedHashMap.size() + " / " + CommonParams.listViewItemNum_shared);
        } else {
            mActivity.multi_Screen_play_selectnum.setText(Multi_playerBase.camerasSelectedHashMap.size() + " / " + CommonParams.listViewItemNum_published);
        }


        // The play button's background is free_try_btnselect_orange while at least one camera is
        // selected and btnselect when none are.
        if (Multi_playerBase.camerasSelectedHashMap.size() > 0) {
            mActivity.multi_Screen_play_button.setBackgroundResource(LocalResource.getInstance().GetDrawableID("free_try_btnselect_orange"));

        } else {
            mActivity.multi_Screen_play_button.setBackgroundResource(LocalResource.getInstance().GetDrawableID("btnselect"));

        }
    }

    /**
     * Background loader for one-backslash rows. It returns at once while mActivity.list is null,
     * and it touches the UI only when the API result reports success.
     */
    public void loadThumbnail(final long shareId, final int index, final String objPath, final ImageView viewById, String thumbnailCachePath, final String timeTag, final String sizeTag) {
        if (mActivity.list == null) {
            return;
        }

        CommonParams.refresh = false;
        // Per-path throttle stored in ApplicationBase's Cache. For example, with a last request at
        // time T, a call at T+30 s sends refresh false, while a call at T+90 s sends refresh true
        // and stores T+90 s. A stored value of 0 always counts as stale.
        String key = "LastRequest" + objPath;

        long lastRequest = StringUtil.StrToLong(ApplicationBase.getInstance().Cache.Get(key));
        if (lastRequest != 0 && Calendar.getInstance().getTimeInMillis() - lastRequest < 60000)
            CommonParams.refresh = false;
        else {
            CommonParams.refresh = true;
            ApplicationBase.getInstance().Cache.Set(key, Calendar.getInstance().getTimeInMillis());
        }

        Log.e("APIGetCameraThumbnail", "DownLoad " + objPath);
        // Asks for a 100 by 100 thumbnail with share id 0; result.Description is later parsed as
        // the date.
        final FuncResult result = ApplicationBase.getInstance().apiUtil.GetCameraThumbnail(0, objPath, 100, 100, CommonParams.refresh);
        if (result.Result) {
            // Runs on the UI thread and looks the item up again by index, because the list may
            // have changed during the request; a null item ends the update.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //view display

                    final Map item = ThreadSafeGetListItem(index);
                    if (item == null) {
                        return;
                    }

                    // The time view is found by the "tm" tag set in getView. If that row is no
                    // longer on screen, nothing is updated or stored.
                    TextView textView = (TextView) mActivity.listCamera.findViewWithTag(timeTag);
                    if (textView != null && result.Description != null) {
                        Date date = StringUtil.StringToDate2(result.Description);
                        if (date.getYear() <= 72) {
                            textView.setText(LocalResource.getInstance().GetString("noactivity"));
                        } else {
                            textView.setText(StringUtil.timeDateTimeStringFromTimestamp(mActivity, date.getTime(), false));
                        }
                        // The formatted text and the millis are stored in the item so later binds
                        // show them without another request.
                        item.put("txtTime", StringUtil.timeDateTimeStringFromTimestamp(mActivity, date.getTime(), false));
                        item.put("timeMill", date.getTime());
                        // Persists the date against objID and shareId; a missing or non-numeric id
                        // is printed and skipped.
                        ObjItemDBCache itemDBCache = new ObjItemDBCache(mActivity);
                        try {
                            itemDBCache.UpdateLastUploadTime(Long.parseLong(item.get("objID").toString()), Long.parseLong(item.get("shareId").toString()), date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

        }
    }

    /**
     * Same flow as loadThumbnail, but reads list_shared and searches listCamera_shared for the
     * time view.
     */
    public void loadThumbnail_share(final long shareId, final int index, final String objPath, final ImageView viewById, String thumbnailCachePath, final String timeTag, final String sizeTag) {
        if (mActivity.list_shared == null) {
            return;
        }

        CommonParams.refresh = false;


        // Uses its own throttle prefix, so the same path is throttled separately in each mode.
        String key = "LastRequest_share_" + objPath;

        long lastRequest = StringUtil.StrToLong(ApplicationBase.getInstance().Cache.Get(key));
        if (lastRequest != 0 && Calendar.getInstance().getTimeInMillis() - lastRequest < 60000)
            CommonParams.refresh = false;
        else {
            CommonParams.refresh = true;
            ApplicationBase.getInstance().Cache.Set(key, Calendar.getInstance().getTimeInMillis());
        }

        final FuncResult result = ApplicationBase.getInstance().apiUtil.GetCameraThumbnail(0, objPath, 100, 100, CommonParams.refresh);
        if (result.Result) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //view display

                    final Map item = ThreadSafeGetListItem_share(index);
                    if (item == null) {
                        return;
                    }

                    TextView textView = (TextView) mActivity.listCamera_shared.findViewWithTag(timeTag);
                    if (textView != null && result.Description != null) {
                        Date date = StringUtil.StringToDate2(result.Description);
                        if (date.getYear() <= 72) {
                            textView.setText(LocalResource.getInstance().GetString("noactivity"));
                        } else {
                            textView.setText(StringUtil.timeDateTimeStringFromTimestamp(mActivity, date.getTime(), false));
                        }
                        item.put("txtTime", StringUtil.timeDateTimeStringFromTimestamp(mActivity, date.getTime(), false));
                        item.put("timeMill", date.getTime());
                        ObjItemDBCache itemDBCache = new ObjItemDBCache(mActivity);
                        try {
                            itemDBCache.UpdateLastUploadTime(Long.valueOf(item.get("objID").toString()), Long.valueOf(item.get("shareId").toString()), date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            });

        }
    }

    /**
     * Same flow as loadThumbnail, but reads list_saved_clips and searches listCamera_saved_clips
     * for the time view.
     */
    public void loadThumbnail_publish_clips(final long shareId, final int index, final String objPath, final ImageView viewById, String thumbnailCachePath, final String timeTag, final String sizeTag) {
        if (mActivity.list_saved_clips == null) {
            return;
        }


        CommonParams.refresh = false;


        // Its throttle key is separate from the one loadThumbnail_publish builds from
        // "LastRequest_publish".
        String key = "LastRequest_publish_clips_" + objPath;

        long lastRequest = StringUtil.StrToLong(ApplicationBase.getInstance().Cache.Get(key));
        if (lastRequest != 0 && Calendar.getInstance().getTimeInMillis() - lastRequest < 60000)
            CommonParams.refresh = false;
        else {
            CommonParams.refresh = true;
            ApplicationBase.getInstance().Cache.Set(key, Calendar.getInstance().getTimeInMillis());
        }

        final FuncResult result = ApplicationBase.getInstance().apiUtil.GetCameraThumbnail(0, objPath, 100, 100, CommonParams.refresh);
        if (result.Result) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //view display

                    final Map item = ThreadSafeGetListItem_publish_clips(index);
                    if (item == null) {
                        return;
                    }

                    TextView textView = (TextView) mActivity.listCamera_saved_clips.findViewWithTag(timeTag);
                    if (textView != null && result.Description != null) {
                        Date date = StringUtil.StringToDate2(result.Description);
                        if (date.getYear() <= 72) {
                            textView.setText(LocalResource.getInstance().GetString("noactivity"));
                        } else {
                            textView.setText(StringUtil.timeDateTimeStringFromTimestamp(mActivity, date.getTime(), false));
                        }
                        item.put("txtTime", StringUtil.timeDateTimeStringFromTimestamp(mActivity, date.getTime(), false));
                        item.put("timeMill", date.getTime());
                        ObjItemDBCache itemDBCache = new ObjItemDBCache(mActivity);
                        try {
                            itemDBCache.UpdateLastUploadTime(Long.valueOf(item.get("objID").toString()), Long.valueOf(item.get("shareId").toString()), date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            });

        }
    }

    /**
     * Passes the real shareId to the API, unlike the other loaders, and also requires ObjValue to
     * be non-null. It writes into list_published_all by index, under the same lock and bounds
     * check the other loaders use.
     */
    public void loadThumbnail_publish(final long shareId, final int index, final String objPath, final ImageView viewById, String thumbnailCachePath, final String timeTag, final String sizeTag) {

        if (mActivity.list_published_all == null) {
            return;
        }

        CommonParams.refresh = false;


        // No separator follows "LastRequest_publish", so the path is appended straight after it.
        String key = "LastRequest_publish" + objPath;

        long lastRequest = StringUtil.StrToLong(ApplicationBase.getInstance().Cache.Get(key));
        if (lastRequest != 0 && Calendar.getInstance().getTimeInMillis() - lastRequest < 60000)
            CommonParams.refresh = false;
        else {
            CommonParams.refresh = true;
            ApplicationBase.getInstance().Cache.Set(key, Calendar.getInstance().getTimeInMillis());
        }

        // A successful result without ObjValue is ignored here, unlike the other loaders.
        final FuncResult result = ApplicationBase.getInstance().apiUtil.GetCameraThumbnail(shareId, objPath, 100, 100, CommonParams.refresh);
        if (result.Result && result.ObjValue != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //view display

                    TextView textView = (TextView) mActivity.listCamera_published.findViewWithTag(timeTag);
                    if (textView != null && result.Description != null) {
                        Date date = StringUtil.StringToDate2(result.Description);
                        textView.setText(StringUtil.timeDateTimeStringFromTimestamp(mActivity, date.getTime(), false));
                        final Map<String, Object> item = ThreadSafeGetListItem_publish(index);
                        if (item != null)
                            item.put("txtTime", StringUtil.timeDateTimeStringFromTimestamp(mActivity, date.getTime(), false));
                    }

                }
            });

        }
    }

    /**
     * Holds CommonParams.listLocker for the null check, size check and read, so all three see the
     * same list. The returned map is used after the lock is released. It returns null for a null
     * list or an index at or past the end.
     */
    public Map<String, Object> ThreadSafeGetListItem(int index) {

        synchronized (CommonParams.listLocker) {
            if (mActivity.list == null)
                return null;

            if (index < mActivity.list.size())
                return mActivity.list.get(index);

            return null;
        }
    }

    /**
     * Same locked lookup over list_shared.
     */
    public Map<String, Object> ThreadSafeGetListItem_share(int index) {

        synchronized (CommonParams.listLocker) {
            if (mActivity.list_shared == null)
                return null;

            if (index < mActivity.list_shared.size())
                return mActivity.list_shared.get(index);

            return null;
        }
    }

    /**
     * Same locked lookup over list_published_all.
     */
    public Map<String, Object> ThreadSafeGetListItem_publish(int index) {
        synchronized (CommonParams.listLocker) {
            if (mActivity.list_published_all == null)
                return null;

            if (index < mActivity.list_published_all.size())
                return mActivity.list_published_all.get(index);

            return null;
        }
    }

    /**
     * Same locked lookup over list_saved_clips.
     */
    public Map<String, Object> ThreadSafeGetListItem_publish_clips(int index) {
        synchronized (CommonParams.listLocker) {
            if (mActivity.list_saved_clips == null)
                return null;

            if (index < mActivity.list_saved_clips.size())
                return mActivity.list_saved_clips.get(index);

            return null;
        }
    }

    /**
     * Returns where a cached file for url belongs and creates its folder. By default this is the
     * generated name inside the thumbnailCache folder.
     */
    protected File getFile(String url) {
        String thumbnailCachePath = PathUtil.GetTemporaryFolder("thumbnailCache");
        File thumbNailCache = new File(thumbnailCachePath);
        if (!thumbNailCache.exists()) {
            thumbNailCache.mkdirs();
        }

        // Computed before the path check and kept when the URL has no "&path=" part.
        String fileName = fileNameGenerator.generate(url);

        // Only URLs with "&path=" and none of the th or pv size markers are redirected to a
        // per-customer FileCache folder; the customer id comes from the app's shared preferences
        // and defaults to 0.
        if (mActivity != null) {
            //try to find local file if possible
            if (url != null && !url.contains("size=th") && !url.contains("size=pv") && !url.contains("fileSize=th") && !url.contains("fileSize=pv") && url.contains("&path=")) {
                SharedPreferences settings = mActivity.getSharedPreferences("CameraFTPViewer", 0);
                Long mCustomId = settings.getLong("customid", 0l);
                // Takes everything after "&path=" and turns backslashes into slashes. A leading
                // "//" becomes "/share" and anything else gets "/cloud". For example,
                // "\\owner\cam\a.jpg" becomes "/share/owner/cam/a.jpg", giving file "a.jpg" in
                // FileCache/<customer id>/share/owner/cam.
                String newUrl = url.substring(url.indexOf("&path=") + 6, url.length()).replace("\\", "/");
                if (newUrl.startsWith("//")) {
                    newUrl = "/share" + newUrl.substring(1);
                } else {
                    newUrl = "/cloud" + newUrl;
                }
                String justFileName = newUrl.substring(newUrl.lastIndexOf("/") + 1);
                fileName = justFileName;

                String justPathName = newUrl.substring(0, newUrl.lastIndexOf("/"));
                justPathName = Utils.GetAppPrivatePath(mActivity) + "FileCache/" + mCustomId + justPathName;
                thumbNailCache = new File(justPathName);
                if (!thumbNailCache.exists()) {
                    thumbNailCache.mkdirs();
                }
            }
        }

        return new File(thumbNailCache, fileName);
    }

    /**
     * Status icon from a code and a live flag. An empty code hides the icon, and "0" shows the
     * unknown icon. Codes 1 to 5 pick the live or live-disabled variant by enableLive, codes 6 to
     * 8 have one icon each, and any other code hides the icon.
     */
    protected void refreshCamStatus(String camStatus, boolean enableLive, ViewHolder viewHolder) {
        if (TextUtils.isEmpty(camStatus))
            viewHolder.onlineImg.setVisibility(View.GONE);
        else {
            viewHolder.onlineImg.setVisibility(View.VISIBLE);

            if (camStatus.equalsIgnoreCase("0") || TextUtils.isEmpty(camStatus))
                viewHolder.onlineImg.setImageResource(R.drawable.unknown);
            else if (camStatus.equalsIgnoreCase("1")) { //Power ON
                if (enableLive) {
                    viewHolder.onlineImg.setImageResource(R.drawable.live_poweron);
                } else {
                    viewHolder.onlineImg.setImageResource(R.drawable.poweron_livedisabled);
                }
            } else if (camStatus.equalsIgnoreCase("2")) { //Power off

                if (enableLive) {
                    viewHolder.onlineImg.setImageResource(R.drawable.history_direct);
                } else {
                    viewHolder.onlineImg.setImageResource(R.drawable.poweroff);
                }
            } else if (camStatus.equalsIgnoreCase("3")) { //Recording

                if (enableLive) {
                    viewHolder.onlineImg.setImageResource(R.drawable.live_recording);
                } else {
                    viewHolder.onlineImg.setImageResource(R.drawable.recording_livedisabled);
                }
            } else if (camStatus.equalsIgnoreCase("4")) {//Scheduled off

                if (enableLive) {
                    viewHolder.onlineImg.setImageResource(R.drawable.live_scheduled_off);
                } else {
                    viewHolder.onlineImg.setImageResource(R.drawable.scheduled_off_livedisabled);
                }
            } else if (camStatus.equalsIgnoreCase("5")) { //Local recording

                if (enableLive) {
                    viewHolder.onlineImg.setImageResource(R.drawable.live_local_recording);
                } else {
                    viewHolder.onlineImg.setImageResource(R.drawable.local_recording_livedisabled);
                }
            } else if (camStatus.equalsIgnoreCase("6")) { //Deleted
                viewHolder.onlineImg.setImageResource(R.drawable.cam_deleted);
            } else if (camStatus.equalsIgnoreCase("7")) { //Error
                viewHolder.onlineImg.setImageResource(R.drawable.cam_error);
            } else if (camStatus.equalsIgnoreCase("8")) { //App is off
                viewHolder.onlineImg.setImageResource(R.drawable.app_is_off);
            } else { //Unmatch
                viewHolder.onlineImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Status icon plus description tag. An empty code hides the icon, the description and the
     * divider. Otherwise all three are shown and then narrowed by the description and code checks
     * below.
     */
    protected void refreshCamStatus(String camStatus, String camStatusDes, ViewHolder viewHolder) {
        if (TextUtils.isEmpty(camStatus)) {
            viewHolder.onlineImg.setVisibility(View.GONE);
            viewHolder.statusDes.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.onlineImg.setVisibility(View.VISIBLE);
            viewHolder.statusDes.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.VISIBLE);
            // An empty description hides the tag and divider but keeps the icon.
            if (TextUtils.isEmpty(camStatusDes)) {
                viewHolder.statusDes.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.GONE);
            }

            // A "Test" description, matched without case, becomes INVISIBLE, so it keeps its space
            // in the layout while the divider stays visible.
            if (camStatusDes != null && camStatusDes.equalsIgnoreCase("Test"))
                viewHolder.statusDes.setVisibility(View.INVISIBLE);

            viewHolder.statusDes.setText(camStatusDes);

            // Codes 0 and unmatched values hide all three views. Codes 1 to 12 each set one icon,
            // and 9 to 12 reuse the live-disabled drawables.
            if (camStatus.equalsIgnoreCase("0")) { //OFFLine
                viewHolder.onlineImg.setVisibility(View.GONE);
                viewHolder.statusDes.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.GONE);
            } else if (camStatus.equalsIgnoreCase("1")) { //Power ON
                viewHolder.onlineImg.setImageResource(R.drawable.live_poweron);
            } else if (camStatus.equalsIgnoreCase("2")) { //Power off
                viewHolder.onlineImg.setImageResource(R.drawable.poweroff);
            } else if (camStatus.equalsIgnoreCase("3")) { //Recording
                viewHolder.onlineImg.setImageResource(R.drawable.live_recording);
            } else if (camStatus.equalsIgnoreCase("4")) {//Scheduled off
                viewHolder.onlineImg.setImageResource(R.drawable.live_scheduled_off);
            } else if (camStatus.equalsIgnoreCase("5")) { //Local recording
                viewHolder.onlineImg.setImageResource(R.drawable.live_local_recording);
            } else if (camStatus.equalsIgnoreCase("6")) { //Deleted
                viewHolder.onlineImg.setImageResource(R.drawable.cam_deleted);
            } else if (camStatus.equalsIgnoreCase("7")) { //Error
                viewHolder.onlineImg.setImageResource(R.drawable.cam_error);
            } else if (camStatus.equalsIgnoreCase("8")) { //App is off
                viewHolder.onlineImg.setImageResource(R.drawable.app_is_off);
            } else if (camStatus.equalsIgnoreCase("9")) {
                viewHolder.onlineImg.setImageResource(R.drawable.poweron_livedisabled);
            } else if (camStatus.equalsIgnoreCase("10")) {
                viewHolder.onlineImg.setImageResource(R.drawable.recording_livedisabled);
            } else if (camStatus.equalsIgnoreCase("11")) {
                viewHolder.onlineImg.setImageResource(R.drawable.scheduled_off_livedisabled);
            } else if (camStatus.equalsIgnoreCase("12")) {
                viewHolder.onlineImg.setImageResource(R.drawable.local_recording_livedisabled);
            } else { //Unmatch
                viewHolder.onlineImg.setVisibility(View.GONE);
                viewHolder.statusDes.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.GONE);
            }

            // The tag colour is set for every non-empty code, even when the code hid the tag.
            viewHolder.statusDes.setTagColor(getColorIDByStatus(camStatus));
        }
    }

    /**
     * Colour groups: 3 and 10 use descr_live; 1, 2, 4, 5, 9, 11 and 12 use descr_local; every
     * other code, including 0 and 6 to 8, uses descr_other. status must be non-null, and the
     * caller shown only passes non-empty codes.
     */
    protected int getColorIDByStatus(String status) {
        if (status.equals("3") ||
                status.equals("10")) {
            return ContextCompat.getColor(mActivity, LocalResource.getInstance().GetColorID("descr_live"));
        } else if (status.equals("1") ||
                status.equals("2") ||
                status.equals("4") ||
                status.equals("5") ||
                status.equals("9") ||
                status.equals("11") ||
                status.equals("12")) {
            return ContextCompat.getColor(mActivity, LocalResource.getInstance().GetColorID("descr_local"));
        } else {
            return ContextCompat.getColor(mActivity, LocalResource.getInstance().GetColorID("descr_other"));
        }
    }
}
