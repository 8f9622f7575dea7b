/*
 * Feeds a grid of clickable thumbnail buttons, one per clip time label taken from the player
 * activity, for the hour held in the activity's current date. The constructor builds the thumbnail
 * request URL and fixes the year, month, day and hour. Each getView call sizes the cell, queues a
 * task on a single worker thread to turn the cell's minute into an encoded UTC time, then posts
 * the image load back through the activity's handler. A click stops current playback, seeks the
 * player to that minute and redraws so the clicked label turns green.
 */
package dhq.cameraftp.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.viewer.PlayerBase;
import dhq.cameraftp.viewer.VCameraPlayerBase;
import dhq.common.data.CameraftpSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageButtonAdapter3 extends BaseAdapter {
	VCameraPlayerBase mActivity = null;
	private final String mButtonText[];
	private String urlBase;
	private final int imageID[];
	DisplayImageOptions options;
	/**
	 * One worker thread, so thumbnail time calculations run one at a time in the order getView
	 * queued them.
	 */
	ExecutorService threadPool;

	public ImageButtonAdapter3(int count, Context context, String cameraID)
			throws Resources.NotFoundException {
		// The context must be a VCameraPlayerBase, and count must not exceed the activity's label
		// array, or these lines throw.
		mActivity = (VCameraPlayerBase) context;
		threadPool = Executors.newSingleThreadExecutor();
		mButtonText = new String[count];
		imageID = new int[count];
		for (int i = 0; i < count; i++) {
			mButtonText[i] = mActivity.clipsTime_publish_clips[i];
		}
		for (int i = 0; i < count; i++) {
			imageID[i] = LocalResource.getInstance().GetDrawableID("loading2");
		}
		// Built once with the session ID current at construction; getView rewrites the sesID value
		// when the session ID later changes.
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
		// Every cell's time reuses this year, month, day and hour, so only the minute differs
		// between buttons.
		Calendar calendarStart = Calendar.getInstance();
		calendarStart.setTime(mActivity.currentDate);
		yearnow3 = calendarStart.get(Calendar.YEAR);
		daynow3 = calendarStart.get(Calendar.DATE);
		monthnow3 = calendarStart.get(Calendar.MONTH);
		hournow3 = calendarStart.get(Calendar.HOUR_OF_DAY);
	}

	private final int yearnow3;
	private final int daynow3;
	/**
	 * Zero-based month, as Calendar.MONTH returns it, which is the form Calendar.set expects in
	 * the click and thumbnail code.
	 */
	private final int monthnow3;
	private final int hournow3;
	/**
	 * -1 highlights no label until the first click.
	 */
	private int lastPosition = -1;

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
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					LocalResource.getInstance().GetLayoutID("imagebuttonitem"),
					null);
		}

		TextView text = (TextView) convertView
				.findViewById(LocalResource.getInstance().GetIDID("item_day"));
		final ImageView iv = (ImageView) convertView
				.findViewById(LocalResource.getInstance().GetIDID("item_image"));
		text.setText(mButtonText[position]);
		text.setTag("tv" + position);
		iv.setBackgroundResource(imageID[position]);
		// The thumbnail task reads this tag back, so a recycled view gets the time of the position
		// it was last bound to.
		iv.setTag("iv" + position);
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		Display currDisplay = mActivity.getWindowManager().getDefaultDisplay();
		int dw1 = currDisplay.getWidth();
		int dh1 = currDisplay.getHeight();
		int temp;
		// Swaps the values so dw1 is always the shorter screen side and dh1 the longer, whatever
		// the rotation.
		if (dw1 > dh1) {
			temp = dw1;
			dw1 = dh1;
			dh1 = temp;
		}
		// Portrait fits four cells across the short side; landscape uses 40% of the long side
		// split four ways, e.g. 1920 gives 1920/100=19, 19*40/4=190 pixels.
		if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mActivity.perCipSize = dw1 / 4;
		} else {
			mActivity.perCipSize = dh1 / 100 * 40 / 4;
		}
		lp.height = mActivity.perCipSize;
		lp.width = mActivity.perCipSize;
		iv.setLayoutParams(lp);

		// 设置按钮文字加粗
		text.getPaint().setFakeBoldText(true);
		text.setEnabled(true);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar calendarStart = Calendar.getInstance();
				// Seconds are zeroed, so the seek lands on the start of the clip's minute.
				calendarStart.set(yearnow3, monthnow3, daynow3, hournow3,
						mActivity.positionClips_publish_clips[position], 0);
				Date datetime = calendarStart.getTime();
				// Stops the running request and clears queued local files before the player is
				// reset, so no old data is played after the seek.
				if (mActivity.sRequest != null) {
					mActivity.sRequest.Stop();
					mActivity.sRequest.setLastFileID(0);
				}
				if (null != PlayerBase.LocalFilesQueue)
					PlayerBase.LocalFilesQueue.clear();
				mActivity.player.Pause();
				mActivity.player.Reset();
				if (mActivity.run != null) {
					mActivity.mHandler.removeCallbacks(mActivity.run);
					CommonParams.finished = true;
				}
				CommonParams.finished = true;
				// currentDate is set before the timeline update and seek.
				mActivity.currentDate = datetime;
				mActivity.UpdateTimeLine(datetime);
				mActivity.Seek(datetime);
				lastPosition = position;
				// Redraws every cell so the new lastPosition turns green and the previous one
				// reverts to black.
				notifyDataSetChanged();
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
		// The CameraDate value is appended per cell; height and width ask for a square thumbnail
		// of the cell size.
		final String urlBase1 = urlBase + "&" + "height=" + mActivity.perCipSize
				+ "&" + "width=" + mActivity.perCipSize + "&" + "CameraDate=";
		// With no connection, no thumbnail is requested and the activity's loading view shows the
		// network error text instead.
		if (!NetworkManager.GetInternetState()) {
			mActivity.pickerView.getLoadingEventsInfoV().show();
			mActivity.pickerView
					.getLoadingEventsInfoV()
					.updateText(
							LocalResource.getInstance().GetString(
									"API_Descr_NetworkError"));
		} else {
			mActivity.pickerView.getLoadingEventsInfoV().hide();
			threadPool.execute(new Runnable() {
				public void run() {
					try {
						String tag = (String) iv.getTag();
						int position1 = Integer.parseInt(tag.substring(2, tag
								.length()));

						Calendar calendarStart = Calendar.getInstance();
						calendarStart.set(yearnow3, monthnow3, daynow3, hournow3,
								mActivity.positionClips_publish_clips[position1], 0);
						final Date datetime = calendarStart.getTime();
						// The local time is converted to UTC and URL-encoded before it is appended
						// as CameraDate.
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
		// The last clicked cell gets a green bold label; all others are reset to black, since
		// views are recycled.
		if (position == lastPosition) {
			text.setTextColor(Color.rgb(50, 205, 50));
			text.getPaint().setFakeBoldText(true);
			text.setEnabled(true);
		} else {
			text.setTextColor(Color.rgb(0, 0, 0));
			text.getPaint().setFakeBoldText(false);
			text.setEnabled(true);
		}
		return convertView;
	}
}
