/*
 * Shows one day as 24 hour slots, each with a thumbnail and a label, inside the player activity's
 * picker, and turns a tap on a lit hour into playback from that hour. The constructor parses the
 * date, builds the thumbnail URL base and starts DataLoadingTask, whose result marks the hours
 * held on the server. When history living is allowed, that task then asks the camera for its hour
 * flags; camera flags come in separately through setLightHours_local. getView draws each slot from
 * both flag arrays. Server hours load a remote thumbnail, while camera-only hours load a cached
 * file or ask the camera, and postDisplayThumbByTag later puts that file into the slot whose tag
 * matches.
 */
package dhq.cameraftp.adapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ijkviewbase.Settings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import dhq.cameraftp.data.CommonParams;
import dhq.browserrtcbase.utils.Utils;
import dhq.cameraftp.viewer.PlayMode;
import dhq.cameraftp.viewer.PlayerBase;
import dhq.cameraftp.viewer.VCameraPlayerBase;
import dhq.common.data.CameraftpSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ImageButtonAdapter extends BaseAdapter {

    /**
     * Slot labels "00:00" to "23:00", indexed by hour; its length of 24 is what getCount reports.
     */
    private final String[] mButtonText = new String[24];
    /**
     * Placeholder drawable per slot, set before any thumbnail loads.
     */
    private final int[] imageID = new int[24];
    private final VCameraPlayerBase mActivity;
    private int mScreenHeight;
    private int mScreenWidth;

    /**
     * Server flags per hour, where 1 means the hour has recordings on the server; replaced when
     * DataLoadingTask finishes.
     */
    private int[] mLightHours = new int[24];

    /**
     * Camera-side flags per hour, where 1 means the camera holds that hour; replaced through
     * setLightHours_local.
     */
    public int[] mLightHours_local = new int[24];

    /**
     * Day shown, with a 1-based month; Calendar calls subtract 1 from the month.
     */
    public int nowYear = 0;
    public int nowMonth = 0;
    public int nowDay = 0;

    /**
     * Thumbnail request URL up to its query parameters; getView swaps the sesID value in place
     * when the session ID changes.
     */
    private String urlBase;

    private final DisplayImageOptions options;

    /**
     * Date tag that the camera flags in mLightHours_local belong to; the camera icon is only
     * updated when it equals getTag().
     */
    private String mTag = "";

    /**
     * Camera ID used as the prefix of cached thumbnail file names.
     */
    private String camID = "0";

    public ImageButtonAdapter(Context context, String currentDate, String cameID) throws Resources.NotFoundException
    {
        mActivity = (VCameraPlayerBase) context;
        // currentDate is expected as year-month-day with "-" separators; a leading zero is
        // stripped, so a month of "03" becomes 3.
        String[] date= currentDate.split("-");
        nowYear = Integer.parseInt(date[0]);
        nowMonth = Integer.parseInt(date[1].startsWith("0") ? date[1].substring(1,2) : date[1]);
        nowDay = Integer.parseInt(date[2].startsWith("0") ? date[2].substring(1,2) : date[2]);
        for (int i = 0; i < 24; i++) {
            mButtonText[i] = (i < 10 ? "0" : "") + i + ":00";
        }
        for(int i=0; i<24 ;i++){
           imageID[i] = LocalResource.getInstance().GetDrawableID("loading2");
        }

        // Width and height are swapped when needed so that mScreenWidth is always the shorter
        // side, whatever the current orientation.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        mScreenHeight = display.getHeight();
        mScreenWidth = display.getWidth();
        // keep the width as the shorter side
        if(mScreenHeight < mScreenWidth){
            int tmp = mScreenWidth;
            mScreenWidth = mScreenHeight;
            mScreenHeight = tmp;
        }
        // Query already carries sesID, shareID and cameraID; getView appends height, width and
        // CameraDate for each slot.
        urlBase = ApplicationBase.getInstance().GetHTTPer()+ CameraftpSettings.getRETURN_THUMBNAILAPI()+  ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetCameraThumbnail").intValue()) + "?sesID=" + ApplicationBase.getInstance().sessionID + "&loaddefault=false&search=true&shareID="+mActivity.shareID+"&cameraID="+mActivity.mCameraID;

        // One option set is used for every thumbnail: a loading image, an empty-URI image (used
        // for hours without data) and a failure image, with memory and disk caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(LocalResource.getInstance().GetDrawableID("loading2"))
                .showImageForEmptyUri(LocalResource.getInstance().GetDrawableID("nodata2"))
                .showImageOnFail(LocalResource.getInstance().GetDrawableID("cameraimage1"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        // Starts the asynchronous hour-flag query; the slots show placeholders until it finishes
        // and notifies the list.
        getHoursData();
        camID = cameID;
    }

    /**
     * Rebuilds the shown day as a zero-padded year-month-day string, so month 3 and day 7 give
     * "03" and "07"; cache file names and tag matching depend on this exact form.
     */
    public String getTag(){
        String m = nowMonth+"";
        String d = nowDay+"";
        m = nowMonth < 10 ? "0" + nowMonth : m;
        d = nowDay < 10 ? "0" + nowDay : d;

        return nowYear + "-"+m+"-"+d;
    }

    /**
     * mTag is stored even when local is null, but the flags and the redraw only change for a
     * non-null array; the redraw is posted through the activity handler, so callers may be off the
     * main thread.
     */
    public void setLightHours_local(String tag , int[] local){
        mTag = tag;
        if(local==null) return;
        mLightHours_local =local;
        mActivity.mHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageButtonAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each call starts a new AsyncTask, and an AsyncTask instance can only be executed once.
     */
    public void getHoursData(){
        new DataLoadingTask().execute();
    }
    @Override
    public int getCount() {
        return mButtonText.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when there is one and otherwise inflates the item layout
        // without a parent.
        View view = convertView == null ? mActivity.getLayoutInflater()
                .inflate(LocalResource.getInstance().GetLayoutID("imagebuttonitem"), null) : convertView;

        if(position==2){
            Utils.webRTCLog( "onPostExecute --getted" + position);
        }

        final TextView itemDay = ((TextView) view.findViewById(LocalResource.getInstance().GetIDID("item_day")));
        final ImageView image = ((ImageView) view.findViewById(LocalResource.getInstance().GetIDID("item_image")));

        final ImageView cd = view.findViewById(LocalResource.getInstance().GetIDID("camdirect"));
        // The camera icon is only toggled when the camera flags belong to the shown day; otherwise
        // it keeps whatever visibility the recycled view had.
        if(mTag.equalsIgnoreCase(getTag())) {
            cd.setVisibility(mLightHours_local[position] == 1 ? View.VISIBLE : View.GONE);
        }

        itemDay.setText(mButtonText[position]);
        itemDay.setTag("tv" + position);
        image.setImageResource(imageID[position]);
        image.setTag("iv" + position);
        ViewGroup.LayoutParams params = image.getLayoutParams();

        // Sizes come from the short and long screen sides. On a 1080x1920 screen, portrait gives
        // height 1920*40/100/4 = 192 and width 1080/6 = 180, while sensor landscape gives height
        // (1080-100)/6 = 163 and width 192.
        if(mActivity.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        {
            params.height = ((mScreenWidth - 100) / 6 ) ;
            params.width = (mScreenHeight * 40 / 100 / 4) ;
        }
        else
        {
            params.height = (mScreenHeight * 40 / 100 / 4) ;
            params.width = ( mScreenWidth / 6 );
        }
        // If the session ID has changed since urlBase was built, only the sesID value is replaced,
        // so later slots request with the current session.
        if (urlBase!=null&& !"".equalsIgnoreCase(urlBase) && null != ApplicationBase.getInstance().sessionID && !"".equalsIgnoreCase(ApplicationBase.getInstance().sessionID))
        {
            if(urlBase.contains("sesID=")&&!urlBase.contains(ApplicationBase.getInstance().sessionID))
                urlBase = StringUtil.replaceAccessTokenReg(urlBase,"sesID",ApplicationBase.getInstance().sessionID);
        }


        final String url = urlBase;
        // The measured size goes into the request, so the server returns thumbnails scaled to this
        // slot.
        final String tag = "&height=" + params.height + "&width=" + params.width + "&CameraDate=";
        image.setLayoutParams(params);


        // Offline, no thumbnail is requested and the picker's info view shows a network error
        // instead.
        if (!NetworkManager.GetInternetState()) {

            mActivity.pickerView.getLoadingEventsInfoV().show();
            mActivity.pickerView.getLoadingEventsInfoV().updateText(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
        }else{
            mActivity.pickerView.getLoadingEventsInfoV().hide();
            try {
                // The slot tag "iv" plus the hour identifies the slot for click handling and for
                // matching camera thumbnails.
                final String tagID = (String) image.getTag();
                //加上ImageLoader

                Calendar cal = Calendar.getInstance();
                // Seconds are set, but milliseconds keep the current time's value; the hour start
                // is then converted to UTC for the CameraDate parameter.
                cal.set(nowYear, nowMonth - 1, nowDay, position, 0, 0);
                Date d = cal.getTime();
                d = StringUtil.LocalDateToUTC(d);

                // Hours with neither a server nor a camera flag get a null URI, which shows the
                // empty-URI image, plus a grey disabled label and no click listener.
                if (mLightHours[position] != 1&&mLightHours_local[position] != 1) {
                    ImageLoader.getInstance().displayImage(null, image, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                        }
                    });
                    itemDay.setTextColor(Color.parseColor("#969696"));
                    itemDay.getPaint().setFakeBoldText(false);
                    itemDay.setEnabled(false);
                    image.setOnClickListener(null);
                    image.setClickable(false);
                    mActivity.pickerView.getLoadingEventsInfoV().hide();
                } else {
                    // CameraDate is the UTC hour start, URL-encoded as UTF-8.
                    final String imgURLString = tag + URLEncoder.encode(StringUtil.DateToStr(d), "utf-8");
                    // Server recordings take priority: when both flags are set, the remote
                    // thumbnail is used and the camera is not asked.
                    if (mLightHours[position] == 1) {
                        ImageLoader.getInstance().displayImage(url +imgURLString, image, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                super.onLoadingCancelled(imageUri, view);
                            }
                        });

                        mActivity.pickerView.getLoadingEventsInfoV().hide();
                    } else if(mLightHours_local[position] == 1) {
                        //加载本地缩略图
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The key is the day tag and the slot tag joined by "<--:-->", the
                                // same form postDisplayThumbByTag splits; the cached file is named
                                // camID + "_" + key + ".jpg".
                                String t = getTag()+"<--:-->"+(String) image.getTag();
                                String callbackPic = camID+"_"+t+".jpg";
                                File tdir = new File(PathUtil.GetTempFileFolder("remoteThumb"));
                                File tpic = new File(tdir,callbackPic);
                                // The file lookup runs on a worker thread; a cached file is shown
                                // at once, otherwise the camera is asked for a 320x240 thumbnail
                                // for this hour, only when history living is allowed.
                                if(tpic.exists()){
                                    postDisplayThumbByTag(t,tpic.getAbsolutePath());
                                }else{
                                    if (mActivity.playerVM.canGoHistoryLiving()) {
                                        mActivity.getThumbFromCamera(getTag(), nowYear, nowMonth -1, nowDay, position, 0, "320", "240" , (String) image.getTag());
                                    }
                                }
                            }
                        }).start();
                    }
                    // A lit hour gets a bold, enabled label and click listeners on both the image
                    // and the label; the selected hour is green unless the picker is still in its
                    // first-scroll state.
                    if (mLightHours[position] == 1 || mLightHours_local[position] == 1) {
                        if (position == mActivity.selectedUpdate&&!mActivity.pickerView.isJustForFirstScrollBar()) {
                            itemDay.setTextColor(Color.rgb(50, 205, 50));
                        } else {
                            itemDay.setTextColor(Color.BLACK);
                        }
                        itemDay.getPaint().setFakeBoldText(true);
                        itemDay.setEnabled(true);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View clicked) {
                                ImageButtonAdapter.this.onItemClick(clicked, position, tagID);
                            }
                        });
                        itemDay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View clicked) {
                                ImageButtonAdapter.this.onItemClick(clicked, position, tagID);
                            }
                        });
                    } else {
                        // Unlit hours get a fully transparent grey label and stay disabled.
                        itemDay.setTextColor(Color.parseColor("#00969696"));
                        itemDay.getPaint().setFakeBoldText(false);
                        itemDay.setEnabled(false);
                    }
                }
            }catch (Exception e){
                Utils.webRTCLog( "onPostExecute --getted e:: "+ e.getMessage());
                e.printStackTrace();
            }
        }
        // This colour is set last, so it decides the final label colour for every slot: green for
        // the selected hour outside the first-scroll state, black for all others.
        if (position == mActivity.selectedUpdate&&!mActivity.pickerView.isJustForFirstScrollBar()) {
            itemDay.setTextColor(Color.rgb(50, 205, 50));
        } else {
            itemDay.setTextColor(Color.rgb(0, 0, 0));
        }
        return view;
    }

    /**
     * Switches the player to normal mode, stops any current streaming and local file queue, and
     * then plays the chosen hour.
     */
    private void onItemClick(View clicked, int position, String tagString) {
        Settings.startWithLive = false;
        mActivity.selectedUpdate = position;
        mActivity.pickerView.setJustForFirstScrollBar(false);

        // The hour comes from the slot tag, so "iv5" gives 5.
        int hour = Integer.parseInt(tagString.replace("iv", ""));
        Calendar cal = Calendar.getInstance();
        cal.set(nowYear, nowMonth - 1, nowDay, hour, 0, 0);
        Date d = cal.getTime();
        // Leaving a non-normal play mode resets the speed to 1000, hides the mode controls and
        // shows the take-one and live buttons.
        if (mActivity.mPlayModel != PlayMode.normal) {
            if (mActivity.sRequest != null)
                mActivity.sRequest.setSpeed(1000);
            mActivity.playModelStax.setVisibility(View.GONE);
            mActivity.takeOneBtn.setVisibility(View.VISIBLE);
            mActivity.setLiveBtnDrawable("player_livebtn");
        }
        mActivity.mPlayModel = PlayMode.normal;
        // Stops the current request and resets its last file ID to 0, so the new hour is not
        // continued from an older file position.
        if (mActivity.sRequest != null) {
            mActivity.sRequest.Stop();
            if (PlayerBase.LocalFilesQueue != null)
                PlayerBase.LocalFilesQueue.clear();
            mActivity.sRequest.setLastFileID(0L);
        }
        if (PlayerBase.LocalFilesQueue != null)
            PlayerBase.LocalFilesQueue.clear();
        // The player is paused and reset only when not on WebRTC.
        if (mActivity.player != null && !mActivity.isOnWebRTC()) {
            mActivity.player.Pause();
            mActivity.player.Reset();
        }
        // Removes the activity's scheduled runnable and sets the shared finished flag before new
        // playback starts.
        if (mActivity.run != null) {
            mActivity.mHandler.removeCallbacks(mActivity.run);
            CommonParams.finished = true;
        }
        CommonParams.finished = true;

        mActivity.currentDate = d;
        // If the chosen time falls within the hours already being played and history living is
        // allowed, playback continues from there; otherwise the timeline is redrawn and playback
        // seeks to the chosen time.
        if (mActivity.newTimeInPlayingHours(d, getTag()) && mActivity.playerVM.canGoHistoryLiving()) {
            // 新的时间仍然在播放之前的小时内，继续播放
            mActivity.livingInPlayingMinutes(null);
        } else {
            mActivity.UpdateTimeLine(d);
            mActivity.Seek(d);
        }
    }

    /**
     * Loads server hour flags off the main thread and applies them on the main thread.
     */
    private class DataLoadingTask extends AsyncTask<Void, Void, int[]> {
        @Override
        protected int[] doInBackground(Void... params) {
            // Starts as 24 zeros, which is what the task returns when the picker already has its
            // current-hour state, so no hour is lit from the server in that case.
            int[] hoursData = new int[24];
            // The picker flag is set after the first query, so later runs of this task do not
            // query the server again.
            if (!mActivity.pickerView.isGetCurrentHourState())
            {
                hoursData = mActivity.getHoursStateInfoFromServer(mActivity.mCameraID, nowYear, nowMonth-1, nowDay);
                mActivity.pickerView.setGetCurrentHourState(true);
            }

            return hoursData;
        }

        @Override
        protected void onPostExecute(int[] result) {
            super.onPostExecute(result);
            // A null result from the server query leaves the old flags in place and skips the
            // camera query.
            if (result != null) {
                Utils.webRTCLog( "onPostExecute --getted" + Arrays.toString(result));
                mLightHours = result;
                ImageButtonAdapter.this.notifyDataSetChanged();

                // The camera query runs on its own thread, only when history living is allowed,
                // and uses the day tag so its answer can be matched to this day.
                if (mActivity.playerVM.canGoHistoryLiving()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.getHoursStateInfoFromCamera(getTag(), nowYear, nowMonth -1, nowDay);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Shows a cached thumbnail in the picker item matching the tag.
     * @param tag date and item tag, joined by "<--:-->"
     * @param Path local thumbnail file
     */
    public void postDisplayThumbByTag(String tag ,final String Path){
        // The thumbnail is dropped when its day tag differs from the day now shown, or when no
        // view in the picker carries the slot tag.
        try {
            String[] mesg = tag.split("<--:-->");
            if(getTag().equalsIgnoreCase(mesg[0])) {
                // The slot is found by its tag (for example "iv5") among the picker's views, so it
                // only works while that slot is on screen.
                final  ImageView iv = (ImageView) mActivity.pickerView.findViewWithTag(mesg[1]);
                if (iv != null) {
                    // Loading is started on the UI thread, since this method can be called from a
                    // worker thread, as getView does.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ImageLoader.getInstance().displayImage("file://" + Path, iv, options, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        Utils.webRTCLog(failReason.toString());
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    });

                }
            }
        }catch (Exception e){
            e.getMessage();
        }
    }

}
