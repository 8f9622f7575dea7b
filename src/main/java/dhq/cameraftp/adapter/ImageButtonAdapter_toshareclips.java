/*
 * Lists, for one hour of the player activity's current date, the minutes that have clips so the
 * user can pick clips to share, and marks a window of up to five neighbouring clips around the
 * current minute. The constructor reads the cached per-minute flags for that hour and turns each
 * flagged minute into a label and a minute value. It then computes startEnd and stores the year,
 * month, day and hour in the activity's fields. getView sizes each cell, loads its thumbnail
 * through a single worker thread and the activity's handler, sends clicks to the activity's
 * selectedClips and shows the mask views for cells inside startEnd.
 */
package dhq.cameraftp.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import dhq.cameraftp.viewer.VCameraPlayerBase;
import dhq.common.data.CameraftpSettings;
import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageButtonAdapter_toshareclips extends BaseAdapter {
	private VCameraPlayerBase mActivity = null;
	private String[] mButtonText;
	private String urlBase;
	private int[] imageID;
	/**
	 * Parallel arrays: label "h:mm" and minute value for each flagged minute, in increasing minute
	 * order.
	 */
	public String[] clipsTime = null;
	public int[] positionClips = null;
	/**
	 * Inclusive range of minutes whose cells show the mask views; -1 when the constructor returns
	 * early.
	 */
	public int[] startEnd= new int [2];
	private DisplayImageOptions options;
	private ExecutorService threadPool;

	public ImageButtonAdapter_toshareclips(Context context)
			throws Resources.NotFoundException {
		startEnd[0]=-1;
		startEnd[1]=-1;
		mActivity = (VCameraPlayerBase) context;
		// Cache key joins Date's getYear, getMonth, getDate and getHours with "--", so the lookup
		// returns that hour's flags.
		String value = mActivity.currentDate.getYear() + "--"
				+ mActivity.currentDate.getMonth() + "--"
				+ mActivity.currentDate.getDate() + "--"
				+ mActivity.currentDate.getHours();
		// Indexed by minute; a value of 1 marks a minute with a clip.
		int[] clips = mActivity.clipCaches.get(value);
		// With no cached clips, or none set to 1, the arrays stay null and getCount returns 0.
		if (clips == null)
			return;
		int count = 0;
		for (int clip : clips) {
			if (clip == 1)
				count++;
		}
		if (count == 0)
			return;
		clipsTime = new String[count];
		positionClips = new int[count];
		int j = 0;
		int h = mActivity.currentDate.getHours();
		int m = 0;
		// m counts every array slot, so the minute is the index; e.g. hour 14 with clips[5]==1
		// gives label "14:05" and minute 5.
		for (int clip : clips) {
			if (clip == 1) {
				if (m >= 0 && m <= 9) {
					clipsTime[j] = h + ":0" + m;
				} else {
					clipsTime[j] = h + ":" + m;
				}
				positionClips[j] = m;
				j++;
			}
			m++;
		}
		threadPool = Executors.newSingleThreadExecutor();
		mButtonText = new String[count];
		imageID = new int[count];
		for (int i = 0; i < count; i++) {
			mButtonText[i] = clipsTime[i];
		}
		for (int i = 0; i < count; i++) {
			imageID[i] = LocalResource.getInstance().GetDrawableID("loading2");
		}
		urlBase = ApplicationBase.getInstance().GetHTTPer()
				+ (CameraftpSettings.getRETURN_THUMBNAILAPI() + ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetCameraThumbnail")) + "?sesID="
						+ ApplicationBase.getInstance().sessionID
						+ "&loaddefault=false&search=true&shareID="
						+ mActivity.shareID + "&cameraID=" + mActivity.mCameraID);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						LocalResource.getInstance().GetDrawableID("loading2")) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(
						LocalResource.getInstance().GetDrawableID("nodata2"))// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(
						LocalResource.getInstance().GetDrawableID("cameraimage1")) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.resetViewBeforeLoading(true).build();
		Calendar calendarStart = Calendar.getInstance();
		calendarStart.setTime(mActivity.currentDate);
		int minute = calendarStart.get(Calendar.MINUTE);
		// These activity fields are later read by the thumbnail task in getView to rebuild each
		// cell's time.
		mActivity.yearnow = calendarStart.get(Calendar.YEAR);
		mActivity.daynow = calendarStart.get(Calendar.DATE);
		mActivity.monthnow = calendarStart.get(Calendar.MONTH);
		mActivity.hournow = calendarStart.get(Calendar.HOUR_OF_DAY);
		startEnd[0]=minute;
		startEnd[1]=minute;
		// With five or fewer clips the window covers them all, from the first minute to the last.
		if(positionClips.length<=5){
			startEnd[0]=positionClips[0];
			startEnd[1]=positionClips[positionClips.length-1];
		}else{
			int i=positionClips.length-1;
			int position=0;
			// position ends at the index of the current minute, or at the array length when the
			// minute has no clip; then the check below fails and the window stays on the current
			// minute alone.
			for (int m1:positionClips){
				if(minute==m1)
					break;
				position++;
			}
			if(position<=i){
				// clips found after the current one
				int number=0;
				int pos=position+1;
				if(pos<=i){
					startEnd[1]=positionClips[pos];
					number++;
				}
				pos=position+2;
				if(pos<=i){
					startEnd[1]=positionClips[pos];
					number++;
				}
				// clips found before the current one
				int numberBefore=0;
				pos=position-1;
				if(pos<=i&&pos>=0){
					startEnd[0]=positionClips[pos];
					numberBefore++;
				}
				pos=position-2;
				if(pos<=i&&pos>=0){
					startEnd[0]=positionClips[pos];
					numberBefore++;
				}
				// If fewer than two clips follow, the start is pushed further back to keep five
				// clips in all; e.g. minutes [0,5,10,15,20,25,30] with current minute 30 find none
				// after and two before, so the start moves back to 10 and the window spans 10 to
				// 30.
				if(number<2){
					if(number==0){
						pos=position-3;
						if(pos<=i&&pos>=0){
							startEnd[0]=positionClips[pos];
							number++;
						}
						pos=position-4;
						if(pos<=i&&pos>=0){
							startEnd[0]=positionClips[pos];
							number++;
						}
					}
					if(number==1){
						pos=position-3;
						if(pos<=i&&pos>=0){
							startEnd[0]=positionClips[pos];
						}
					}
				}
				// Likewise, with fewer than two clips before, the end is pushed further forward.
				if(numberBefore<2){
					if(numberBefore==0){
						pos=position+3;
						if(pos<=i){
							startEnd[1]=positionClips[pos];
							numberBefore++;
						}
						pos=position+4;
						if(pos<=i){
							startEnd[1]=positionClips[pos];
							numberBefore++;
						}
					}
					if(numberBefore==1){
						pos=position+3;
						if(pos<=i){
							startEnd[1]=positionClips[pos];
						}
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		// mButtonText stays null when the constructor returned early, giving an empty grid.
		if (null == mButtonText)
			return 0;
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
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(LocalResource
					.getInstance().GetLayoutID("imagebuttonitemtoshareclips"), null);
		}
		TextView text = (TextView) convertView
				.findViewById(LocalResource.getInstance().GetIDID("item_day"));
		final ImageView iv = (ImageView) convertView.findViewById(LocalResource
				.getInstance().GetIDID("item_image"));
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		Display currDisplay = mActivity.getWindowManager().getDefaultDisplay();
		int dw1 = currDisplay.getWidth();
		int dh1 = currDisplay.getHeight();
		int temp;
		if (dw1 > dh1) {
			temp = dw1;
			dw1 = dh1;
			dh1 = temp;
		}
		// Portrait fits six cells across the short side; landscape uses a ninth of the long side,
		// e.g. 1080 by 1920 gives 180 or 213 pixels.
		if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mActivity.perCipSize = dw1 / 6;
		} else {
			mActivity.perCipSize = dh1 / 9;
		}
		lp.height = mActivity.perCipSize;
		lp.width = mActivity.perCipSize;
		iv.setLayoutParams(lp);
		text.setText(mButtonText[position]);
		text.setTag("tv" + position);
		iv.setBackgroundResource(imageID[position]);
		// The thumbnail task reads this tag back to get the position, so a recycled view uses the
		// position it was last bound to.
		iv.setTag("iv" + position);
		text.getPaint().setFakeBoldText(true);
		text.setEnabled(true);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selection is left to the activity, which gets the clicked view and position.
				mActivity.selectedClips(v,position);
			}
		});
		if (urlBase != null
				&& !"".equalsIgnoreCase(urlBase)
				&& ApplicationBase.getInstance().sessionID != null
				&& !"".equalsIgnoreCase(ApplicationBase.getInstance().sessionID)) {
			// Only rewrites when the URL has a sesID parameter that no longer holds the current
			// session ID.
			if (urlBase.contains("sesID=")
					&& !urlBase.contains(ApplicationBase.getInstance().sessionID)) {
				urlBase = StringUtil.replaceAccessTokenReg(urlBase, "sesID",
						ApplicationBase.getInstance().sessionID);				
			}
		}
		final String urlBase1 = urlBase + "&" + "height=" + mActivity.perCipSize + "&"
				+ "width=" + mActivity.perCipSize + "&" + "CameraDate=";
		// With no connection, no thumbnail is requested and the activity's loading view shows the
		// network error text.
		if(!NetworkManager.GetInternetState()){
			mActivity.pickerView.getLoadingEventsInfoV().show();
			mActivity.pickerView.getLoadingEventsInfoV().updateText(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
		}else{
			mActivity.pickerView.getLoadingEventsInfoV().hide();
			threadPool.execute(new Runnable() {
				public void run() {
					try {
						String tag = (String) iv.getTag();
						int position1 = Integer.parseInt(tag.substring(2,
								tag.length()));
						Calendar calendarStart = Calendar.getInstance();
						// Seconds are zeroed; the time is then converted to UTC and URL-encoded
						// for the CameraDate parameter.
						calendarStart.set(mActivity.yearnow,mActivity.monthnow,mActivity.daynow,mActivity.hournow,
								positionClips[position1], 0);
						final Date datetime = calendarStart.getTime();
						final String time = URLEncoder.encode(
								StringUtil.DateToStr(StringUtil
										.LocalDateToUTC(datetime)), "utf-8");
						// 通知主线程更新图片
						mActivity.mHandler.post(new Runnable() {
							@Override
							public void run() {
								ImageLoader
										.getInstance()
										.displayImage(
												urlBase1 + time,
												iv,
												options,
												new SimpleImageLoadingListener() {
													@Override
													public void onLoadingStarted(
															String imageUri,
															View view) {
														super.onLoadingStarted(
																imageUri, view);
													}

													@Override
													public void onLoadingFailed(
															String imageUri,
															View view,
															FailReason failReason) {
														super.onLoadingFailed(
																imageUri, view,
																failReason);
													}

													@Override
													public void onLoadingComplete(
															String imageUri,
															View view,
															Bitmap loadedImage) {
														super.onLoadingComplete(
																imageUri, view,
																loadedImage);
													}

													@Override
													public void onLoadingCancelled(
															String imageUri,
															View view) {
														super.onLoadingCancelled(
																imageUri, view);
													}
												});
								mActivity.pickerView.getLoadingEventsInfoV().hide();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// Both mask views are set on each call because views are recycled; the inclusive check
		// also covers the single-minute window when the current minute has no clip.
		if(startEnd[0]<=positionClips[position]&&startEnd[1]>=positionClips[position]){
			((TextView) convertView.findViewById(LocalResource
					.getInstance().GetIDID("maskclip"))).setVisibility(View.VISIBLE);
			((IconTextView) convertView.findViewById(LocalResource
					.getInstance().GetIDID("maskclipover"))).setVisibility(View.VISIBLE);
		}else{
			((TextView) convertView.findViewById(LocalResource
					.getInstance().GetIDID("maskclip"))).setVisibility(View.GONE);
			((IconTextView) convertView.findViewById(LocalResource
					.getInstance().GetIDID("maskclipover"))).setVisibility(View.GONE);
		}
		return convertView;
	}
}
