/*
 * Shows a camera's recording history as a 24-tile hour grid for one day and returns the hour the
 * user picks to the calling activity. Startup runs on a worker thread: it fetches the camera's
 * first and last clip dates, builds per-year month lists for the calendar, then signals iniDataOk
 * on the UI thread, which binds a fresh ImageButtonAdapter. That adapter's single-thread pool
 * fetches the day's hour states into the shared mlightHours array and then loads each tile's
 * thumbnail. Every UI change from those workers is posted back through a Handler. Choosing another
 * day or month re-queries the server and rebuilds the adapter.
 */
package dhq.cameraftp.viewer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhq.cameraftp.calendar.MyCalendar;
import dhq.cameraftp.calendar.MyLinearLayout;
import dhq.cameraftp.calendar.MySpinner;
import dhq.common.data.CameraftpSettings;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CustomHander;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;
import dhq.common.util.ThreadHelper;
import dhq.common.util.Utils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VSelectRecordingHistoryBase extends ActivityBase {
	/**
	 * Set from the incoming datetime in onCreate and only read afterwards; the static mFromYear it
	 * starts from is already initialised when the class loads.
	 */
	private int mDefYear = mFromYear;
	private int mDefMonth = 0;
	final Calendar calInstance = Calendar.getInstance();
	LoadingInfo loadingInfo = null;
	ImageButtonAdapter iBAdapter = null;
	MySpinner mSp = null;
	MyLinearLayout getmGallery = null;
	/**
	 * Plain handler used only to post thumbnail results from the adapter's pool thread onto the UI
	 * thread.
	 */
	Handler getThumbnailok = new CustomHander();
	/**
	 * Runs on the UI thread once month or day data is ready: it rebinds the grid and enables the
	 * year-month selector row. It attaches the gallery callback only on the first run, because
	 * getmGallery stays non-null after that and the guard skips it.
	 */
	Handler iniDataOk = new CustomHander() {

		@Override
		public void UIMessage(Message msg) {

			showImageData();
			setYm.setClickable(true);
			setYM_button.setClickable(false);
			if (getmGallery == null) {

				getmGallery = mc.getmGallery();
				getmGallery.setonClick(new MyLinearLayout.ICallBack() {

					@Override
					public void onClickButton() {

						updateHoursArea(mc.getCurrentYear(),
								mc.getCurrentMonth(), mc.getCurrentDay(), 0);
					}
				});

			}

		}
	};
	/**
	 * Runs after updateHoursArea has replaced mlightHours. It resets every existing tile to the
	 * loading image and zeroes the adapter's position-0 counter, then rebuilds the adapter so the
	 * tiles reload for the new day.
	 */
	Handler UpDateDataOk = new CustomHander() {

		@Override
		public void UIMessage(Message msg) {
			if (iBAdapter != null) {
				int[] loadingImages = new int[24];
				for (int i = 0; i < 24; i++)
					loadingImages[i] = LocalResource.getInstance().GetDrawableID(
							"loading2");

				iBAdapter.setmCount(0);
				for (int i = 0; i < 24; i++) {
					ImageView loadImagview = (ImageView) mGridview
							.findViewWithTag("iv" + i);
					if (loadImagview != null)
						loadImagview.setImageResource(loadingImages[i]);
				}

			}
			showImageData();
		}
	};

	/**
	 * One slot per hour of the selected day; a value of 1 means the server reported recordings in
	 * that hour. Worker threads replace the whole array, and UI runnables read it later.
	 */
	int[] mlightHours = new int[24];
	/**
	 * Makes sure only the first position-0 task fetches the hour states for an adapter pass; it is
	 * cleared in onResume and onPause so they are fetched again.
	 */
	boolean getCurrentHourstate = false;
	View viewNow = null;
	LinearLayout setYm = null;
	ImageView setYM_button = null;

	/**
	 * Window features must be requested before setContentView adds content, so the full-screen
	 * setup comes first. The caller must pass a "bundle" extra holding datetime (a millisecond
	 * count as a string), cameraID, campath and shareID. The header shows it as year-month, e.g.
	 * month 3 becomes "2016-03".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(LocalResource.getInstance().GetLayoutID(
				"vrecord_history"));
		if (desc_text == null)
			desc_text = (TextView) findViewById(LocalResource.getInstance().GetIDID(
					"desc_text"));
		mGridview = (GridView) findViewById(LocalResource.getInstance().GetIDID(
				"gridView"));
		loadingInfo = (LoadingInfo) findViewById(LocalResource.getInstance().GetIDID(
				"loadingInfo"));
		intent = this.getIntent();
		Bundle ex = intent.getExtras();
		Bundle ex1 = ex.getBundle("bundle");
		String datetime = ex1.getString("datetime");
		mCameraID = ex1.getString("cameraID");
		campath = ex1.getString("campath");
		shareID = ex1.getLong("shareID");
		Date dt = new Date(StringUtil.StrToLong(datetime));

		calInstance.setTime(dt);
		mDefYear = calInstance.get(Calendar.YEAR);
		mDefMonth = calInstance.get(Calendar.MONTH) + 1;
		mc = (MyCalendar) findViewById(LocalResource.getInstance().GetIDID("mycalendar"));
		String month = mDefMonth < 10 ? "0" + mDefMonth : mDefMonth + "";
		desc_text.setText(mDefYear + "-" + month);
		getCameraStartAndDate(campath, dt);
		if (loadingInfo != null) {

			loadingInfo.updateText(getString(LocalResource.getInstance().GetStringID(
					"player_history_loading")));
		}
		setYm = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("setYM"));
		// Kept unclickable until iniDataOk runs, so the picker can't open before the month data
		// exists.
		setYm.setClickable(false);
		setYM_button = (ImageView) findViewById(LocalResource.getInstance().GetIDID("setYM_button"));
		setYM_button.setClickable(false);
		if (!NetworkManager.GetInternetState()) {
			loadingInfo.show();
			loadingInfo.updateText(LocalResource.getInstance().GetString(
					"API_Descr_NetworkError"));
		}

	}

	//设置适配器并设置图像
	private void showImageData() {
		// Every call creates a new adapter, and with it a new executor and a fresh position-0
		// counter, which is what restarts the thumbnail loads.
		try {
			iBAdapter = new ImageButtonAdapter(
					VSelectRecordingHistoryBase.this, campath, mc);
			mGridview.setAdapter(iBAdapter);

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		loadingInfo.hide();
	}

	/**
	 * 加载封面图像
	 */
	public void loadThumbnail(String urlTemp, final String tag,
			final View view, int year, int month, int day) {
		// Called on the adapter's pool thread, so the network fetch blocks that thread rather than
		// the UI. The tag carries the hour, e.g. "iv7" gives position 7. The local time
		// year/month/day 07:00 is converted to UTC, formatted, URL-encoded and appended to
		// urlTemp, which must end in "&CameraDate=". If encoding fails, an empty date is sent.
		final int position = Integer.parseInt(tag.substring(2, tag.length()));
		Calendar calendarNow = Calendar.getInstance();
		calendarNow.set(year, month, day, position, 0, 0);
		Date dt = StringUtil.LocalDateToUTC(calendarNow.getTime());
		String date = null;
		try {
			date = URLEncoder.encode(StringUtil.DateToStr(dt), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			date = "";
		}
		final String path = urlTemp + date;

		// There are three outcomes. If the hour has recordings and the bitmap loads, the tile
		// shows it. If it has recordings but no bitmap came back, a placeholder image is shown
		// that still responds to clicks. If the hour has no recordings, a "nodata" image is shown
		// with clicks removed and the label greyed out.
		if (mlightHours[position] == 1) {
			final Bitmap bmp = getHttpBitmap(path);
			if (bmp != null) {
				getThumbnailok.post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < 24; i++) {
						}
						final ImageView cover_img = (ImageView) view
								.findViewWithTag(tag);
						TextView cover_text = (TextView) mGridview
								.findViewWithTag("tv" + position);
						if (cover_img != null) {
							cover_img.setImageBitmap(bmp);

							// mlightHours is checked again here because the runnable runs later,
							// and another worker may have replaced the array in the meantime.
							if (mlightHours[position] == 1 && cover_text != null) {
								cover_text.setTextColor(Color.BLACK);
								cover_text.getPaint().setFakeBoldText(true);
								cover_text.setEnabled(true);
								OnClickListener imgLis = new OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										bundle.putString("year", mc
												.getCurrentYear()
												+ "");
										// The month is passed zero-based (getCurrentMonth() - 1),
										// matching how this class feeds months into Calendar.set.
										bundle.putString("month", (mc
												.getCurrentMonth() - 1)
												+ "");
										bundle.putString("day", mc
												.getCurrentDay()
												+ "");
										String tag = (String) v.getTag();
										
										// The hour is recovered from the clicked view's own tag
										// ("iv12" gives 12), not from position. The result reuses
										// the launching intent, whose "bundle" extra is
										// overwritten.
										int hour = Integer.parseInt(tag.replace("iv", ""));
										bundle.putString("hour", hour + "");
										intent.putExtra("bundle", bundle);
										VSelectRecordingHistoryBase.this.setResult(
												RESULT_OK, intent);
										VSelectRecordingHistoryBase.this.finish();
									}
								};
								cover_img.setOnClickListener(imgLis);
								OnClickListener texLis = new OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										bundle.putString("year", mc
												.getCurrentYear()
												+ "");
										bundle.putString("month", (mc
												.getCurrentMonth() - 1)
												+ "");
										bundle.putString("day", mc
												.getCurrentDay()
												+ "");

										String tag = (String) v.getTag();
										int hour = Integer.parseInt(tag.replace("tv", ""));
										bundle.putString("hour", hour + "");
										intent.putExtra("bundle", bundle);
										VSelectRecordingHistoryBase.this.setResult(
												RESULT_OK, intent);
										VSelectRecordingHistoryBase.this.finish();
									}
								};
								cover_text.setOnClickListener(texLis);
							} else {
								if (cover_text != null) {
									cover_text.setTextColor(Color
											.parseColor("#cccccc"));
									cover_text.getPaint().setFakeBoldText(false);
									cover_text.setEnabled(false);
								}
							}
						}
						loadingInfo.hide();
					}
				});
			} else {

				getThumbnailok.post(new Runnable() {
					@Override
					public void run() {

						final ImageView cover_img = (ImageView) view
								.findViewWithTag(tag);
						TextView cover_text = (TextView) mGridview
								.findViewWithTag("tv" + position);
						if (cover_img != null) {
							cover_img.setImageResource(LocalResource.getInstance()
									.GetDrawableID("cameraimage1"));
							OnClickListener imgLis = new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putString("year", mc
											.getCurrentYear()
											+ "");
									bundle.putString("month", (mc
											.getCurrentMonth() - 1)
											+ "");
									bundle.putString("day", mc
											.getCurrentDay()
											+ "");
									String tag = (String) v.getTag();
									int hour = Integer.parseInt(tag.replace("iv", ""));
									bundle.putString("hour", hour + "");
									intent.putExtra("bundle", bundle);
									VSelectRecordingHistoryBase.this.setResult(
											RESULT_OK, intent);
									VSelectRecordingHistoryBase.this.finish();
								}
							};
							cover_img.setOnClickListener(imgLis);

							if (mlightHours[position] == 1
									&& cover_text != null) {
								cover_text.setTextColor(Color.BLACK);
								cover_text.getPaint().setFakeBoldText(true);
								cover_text.setEnabled(true);

								OnClickListener texLis = new OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										bundle.putString("year", mc
												.getCurrentYear()
												+ "");
										bundle.putString("month", (mc
												.getCurrentMonth() - 1)
												+ "");
										bundle.putString("day", mc
												.getCurrentDay()
												+ "");

										String tag = (String) v.getTag();
										int hour = Integer.parseInt(tag.replace("tv", ""));
										bundle.putString("hour", hour + "");
										intent.putExtra("bundle", bundle);
										VSelectRecordingHistoryBase.this.setResult(
												RESULT_OK, intent);
										VSelectRecordingHistoryBase.this.finish();
									}
								};
								cover_text.setOnClickListener(texLis);
							} else {
								if (cover_text != null) {
									cover_text.setTextColor(Color
											.parseColor("#cccccc"));
									cover_text.getPaint().setFakeBoldText(false);
									cover_text.setEnabled(false);
								}
							}
						}
						loadingInfo.hide();
					}
				});
			}
		} else {

			getThumbnailok.post(new Runnable() {
				@Override
				public void run() {
					final ImageView cover_img = (ImageView) view
							.findViewWithTag(tag);

					TextView cover_text = (TextView) mGridview
							.findViewWithTag("tv" + position);
					if (cover_img != null) {
						cover_img.setImageResource(LocalResource.getInstance()
								.GetDrawableID("nodata"));
						cover_img.setOnClickListener(null);
						cover_img.setClickable(false);
					}
					if (cover_text != null) {
						cover_text.setTextColor(Color.parseColor("#cccccc"));
						cover_text.getPaint().setFakeBoldText(false);
						cover_text.setEnabled(false);
					}
					loadingInfo.hide();
				}
			});
		}
	}

	/**
	 * 设置封面所在的时间
	 * 
	 * @param mYear
	 * @param mMonth
	 * @param day
	 * @param hour
	 */
	public void updateHoursArea(final int mYear, final int mMonth,
			final int day, int hour) {

		// The hour argument is not read. The fetch runs on a new thread and writes mlightHours
		// before posting to UpDateDataOk, so the rebuilt adapter sees the new states. mMonth is
		// one-based here and is converted for Calendar.
		loadingInfo.updateText(getString(LocalResource.getInstance().GetStringID(
				"player_history_loading")));
		Runnable task = new Runnable() {
			@Override
			public void run() {

				mlightHours = getHoursStateInfoFromServer(mCameraID, mYear,
						mMonth - 1, day);
				Message msg = UpDateDataOk.obtainMessage();
				UpDateDataOk.sendMessage(msg);
			}
		};
		ThreadHelper.StartNewTask(task);
	}

	/**
	 * Expects the server to return exactly two dates, the first and the last clip;
	 * getCameraStartAndDate treats any other length as no data.
	 */
	private Date[] getCameraInfoFromServer(String rootPath, String mCameraID) {
		return apiUtil.getClipsFromServer(rootPath,
				StringUtil.StrToLong(mCameraID));
	}

	@Override
	protected void onResume() {
		super.onResume();
		getCurrentHourstate = false;
	}

	/**
	 * 防止出现手机快速双击
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A rapid repeat press is reported as not handled before the key code is even checked.
		if (Utils.isFastDoubleClick()) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(
					LocalResource.getInstance().GetAnimationID("in_from_left"),
					LocalResource.getInstance().GetAnimationID("out_to_left"));

			return true;

		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		loadingInfo.hide();
		getCurrentHourstate = false;
	}

	public void onBackClick(View v) {
		finish();
	}

	public void onSetYMClick(View v) {

		// Request code 0; onActivityResult reacts only to RESULT_OK and does not check the request
		// code.
		startActivityForResult(MobileActivityBase.GetDestActiIntent("VPick_YM_Activity"), 0);
		overridePendingTransition(
				LocalResource.getInstance().GetAnimationID("i_slide_in_right"),
				LocalResource.getInstance().GetAnimationID("out"));
	}

	/**
	 * 获取网络上的bitmap
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getHttpBitmap(String url) {
		// Returns null on any failure, including timeout, HTTP error or undecodable data, and
		// callers use that null to show the placeholder. Connecting times out after 3 seconds.
		// RGB_565 and inSampleSize 2 halve each dimension, so a 200x200 image decodes to 100x100
		// at 2 bytes per pixel.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setConnectTimeout(3000);
			conn.setDoInput(true);
			conn.setUseCaches(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 获取月份在每个小时中的显示状态
	 * 
	 * @param cameraID
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	private int[] getHoursStateInfoFromServer(String cameraID, int year,
			int month, int day) {
		// The query covers one day from local midnight: 86400 seconds split into 24 "60mins"
		// slots, so each index of the result is an hour of that day.
		Calendar cStart = Calendar.getInstance();
		cStart.set(year, month, day, 0, 0, 0);
		Date cStartDate = cStart.getTime();
		//获取当前小时的状态
		return apiUtil.getClipsFromServer(campath,StringUtil.StrToLong(cameraID), cStartDate,86400L, "60mins",24);
	}

	/**
	 * 获取月份在每日的显示的状态
	 * 
	 * @param cameraID
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	private int[] getDaysStateInfoFromServer(String cameraID, int year,
			int month, int day) {
		Calendar cStart = Calendar.getInstance();
		// Moves to the first day of the month for any month length. With day 31 and March, day 32
		// rolls to April 1, and going back 31 days lands on March 1. With April, it rolls to May
		// 2, and going back gives April 1. The span is (31+1)*86400 seconds, split into 31 "1day"
		// slots.
		cStart.set(year, month, day + 1, 0, 0, 0);
		cStart.add(Calendar.DAY_OF_YEAR, -day);
		Date cStartDate = cStart.getTime();
		return apiUtil.getClipsFromServer(campath,StringUtil.StrToLong(cameraID), cStartDate,
				(day + 1) * 86400, "1day",31);
	}

	/**
	 * 获取月份的显示的状态
	 * 
	 * @param cameraID
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	private int[] getMonthsStateFromServer(String cameraID, int year,
			int month, int day) {
		Calendar cStart = Calendar.getInstance();
		// Day 0 of January rolls back to December 31 of the previous year. From there, 31622400
		// seconds (366 days) are split into 12 "1month" slots.
		cStart.set(year, 0, 0, 0, 0, 0);
		Date cStartDate = cStart.getTime();
		return apiUtil.getClipsFromServer(campath,StringUtil.StrToLong(cameraID), cStartDate,
				31622400L, "1month",12);
	}

	/**
	 * Sets the calendar to the incoming date on the calling thread, then does every server call on
	 * a worker thread. It signals iniDataOk only if the clip range came back with two dates.
	 */
	private void getCameraStartAndDate(final String path, Date date) {
		mc.setDate(date);
		Runnable task = new Runnable() {

			@Override
			public void run() {

				// The clip range is expected to hold the first and last dates. Without them
				// nothing is loaded.
				cameraStartEndDate = getCameraInfoFromServer(path, mCameraID);
				if (cameraStartEndDate == null
						|| cameraStartEndDate.length != 2)
					return;
				getDaysStateInfoFromServer(mCameraID, mc.getCurrentYear(),
						mc.getCurrentMonth() - 1, 31);
				Calendar startTime = Calendar.getInstance();
				Calendar endTime = Calendar.getInstance();
				startTime.setTime(cameraStartEndDate[0]);
				endTime.setTime(cameraStartEndDate[1]);

				// list_year and month_map are static and shared by every instance. The year list
				// is cleared here, while month_map entries are only overwritten year by year.
				list_year.clear();
				int default_year = mDefYear;
				// Walks backwards from the last clip year, newest first. With a start of June 2015
				// and an end of March 2017, it adds 2017 and 2016, then 2015 because the years
				// match even though March 2015 is not after June 2015. It stops at 2014.
				while (endTime.after(startTime)
						|| startTime.get(Calendar.YEAR) == endTime
								.get(Calendar.YEAR)) {
					int d_year = endTime.get(Calendar.YEAR);
					list_year.add(d_year + "");
					endTime.add(Calendar.YEAR, -1);
				}

				for (int j = 0; j < list_year.size(); j++) {

					int year = Integer.parseInt(list_year.get(j));

					monthState = getMonthsStateFromServer(mCameraID, year, 0, 0);

					list_month = new ArrayList<String>();
					list_month.clear();
					// Counting down from 11 lists the months newest first, and only months flagged
					// 1 by the server are added. A null monthState leaves that year with an empty
					// list.
					for (int i = 11; i >= 0; i--) {

						if (monthState != null && monthState[i] == 1) {

							switch (i) {
							case 0:
								list_month.add("Jan.");
								break;
							case 1:
								list_month.add("Feb.");
								break;
							case 2:
								list_month.add("Mar.");
								break;
							case 3:
								list_month.add("Apr.");
								break;
							case 4:
								list_month.add("May.");
								break;
							case 5:
								list_month.add("Jun.");
								break;
							case 6:
								list_month.add("Jul.");
								break;
							case 7:
								list_month.add("Aug.");
								break;
							case 8:
								list_month.add("Sep.");
								break;
							case 9:
								list_month.add("Oct.");
								break;
							case 10:
								list_month.add("Nov.");
								break;
							case 11:
								list_month.add("Dec.");
								break;
							}

						}

					}
					month_map.put(String.valueOf(year), list_month);

				}
				mc.setMonth_map(month_map);

				if (cameraStartEndDate == null
						|| cameraStartEndDate.length != 2)
					return;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						iniDataOk.sendEmptyMessage(0);

					}
				});

			}
		};
		ThreadHelper.StartNewTask(task);

	}

	/**
	 * Used after the year-month picker returns: it loads day states for mc's current month and
	 * moves the calendar to the last day that has recordings.
	 */
	private void getCameraStartAndDate() {

		loadingInfo.updateText(getString(LocalResource.getInstance().GetStringID(
				"player_history_loading")));

		Runnable task = new Runnable() {

			@Override
			public void run() {
				int[] mlightHoursR = null;

				mlightHoursR = getDaysStateInfoFromServer(mCameraID,
						mc.getCurrentYear(), mc.getCurrentMonth() - 1, 31);
				if (mlightHoursR == null)
					return;

				// last day of the month that has recordings
				int i;
				// If no day is flagged, the loop ends with i at -1 and day becomes 0. The lenient
				// Calendar then rolls that to the last day of the previous month.
				for (i = mlightHoursR.length - 1; i >= 0; i--) {
					if (mlightHoursR[i] == 1) {
						break;
					}
				}

				int day = i + 1;
				Calendar calendar = Calendar.getInstance();
				calendar.set(mc.getCurrentYear(), mc
						.getCurrentMonth() - 1, day, 0, 0, 0);
				Date date = calendar.getTime();
				mc.setDate(date);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						iniDataOk.sendEmptyMessage(0);
					}
				});
			}
		};

		ThreadHelper.StartNewTask(task);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The header is rebuilt from mc's current year and month, zero-padded as in onCreate,
		// before the month reload starts.
		if (resultCode == RESULT_OK) {
			int Days = mc.getCurrentMonth();
			String month = Days < 10 ? "0" + Days : Days + "";
			desc_text.setText(mc.getCurrentYear() + "-" + month);
			getCameraStartAndDate();

		}
	}

	public void canceJust(View view) {
	}

	/**
	 * Feeds the 24 hour tiles. Each bound tile queues one job on a single-thread executor, so jobs
	 * run one at a time in the order the tiles were bound.
	 */
	private class ImageButtonAdapter extends BaseAdapter {

		private String[] mButtonText = new String[24];
		private int[] imageID = new int[24];
		private Context mContext;
		private MyCalendar mc;
		private String urlBase;
		private int mWidth = 105;
		private int mHeight = 105;
		int mCount = 0;
		private int mScreenWidth;
		private int mScreenHeight;

		ExecutorService threadPool = Executors.newSingleThreadExecutor();

		public ImageButtonAdapter(Context context, String camPath, MyCalendar mc)
				throws Resources.NotFoundException, UnsupportedEncodingException {

			mContext = context;

			this.mc = mc;

			for (int i = 0; i < 24; i++) {
				// Labels run from "00:00" to "23:00"; single-digit hours get a leading zero, e.g.
				// 5 becomes "05:00".
				mButtonText[i] = "" + (i < 10 ? "0" : "") + i + ":00";
			}
			for (int i = 0; i < 24; i++) {
				imageID[i] = LocalResource.getInstance().GetDrawableID("loading2");
				
			}

			Display display = getWindowManager().getDefaultDisplay();
			mScreenHeight = display.getHeight();
			mScreenWidth = display.getWidth();

			// The first character of the camera path is dropped. The thumbnail URL combines the
			// session, shareID and cameraID, and getView adds the tile size and date.
			String temp = camPath.substring(1, camPath.length());
			urlBase = ApplicationBase.getInstance().GetHTTPer()
					+ CameraftpSettings.getRETURN_THUMBNAILAPI()
					+ ApplicationBase.getInstance().getResources().getString(
							LocalResource.getInstance().GetStringID("API_GetCameraThumbnail"))
					+ "?sesID="
					+ ApplicationBase.getInstance().sessionID
					+ "&loaddefault=false&search=true&shareID=" + shareID+"&cameraID="+mCameraID;

		}

		@Override
		public int getCount() {
			return mButtonText.length;
		}

		public void setmCount(int count) {
			mCount = count;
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
			// The counter tracks consecutive binds of position 0. From the second consecutive one,
			// the existing view is returned as is, with no rebinding and no new load. Any other
			// position resets the counter to 0.
			if (position == 0) {
				mCount++;
			} else
				mCount = 0;
			if (mCount > 1) {
				return convertView;
			}
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();

				convertView = inflater.inflate(LocalResource.getInstance()
						.GetLayoutID("imagebuttonitem"), null);

			}
			TextView textView = (TextView) convertView.findViewById(LocalResource.getInstance().GetIDID("item_day"));
			final ImageView iv = (ImageView) convertView
					.findViewById(LocalResource.getInstance().GetIDID("item_image"));
			textView.setText(mButtonText[position]);
			textView.setTag("tv" + position);

			iv.setBackgroundResource(imageID[position]);
			iv.setTag("iv" + position);
			ViewGroup.LayoutParams param = iv.getLayoutParams();
			// Tile size comes from the screen: a quarter of its height by one sixth of the width
			// after 30 pixels are taken off. For a 1080-pixel-wide screen that is (1080-30)/6 =
			// 175.
			param.height = (mScreenHeight) / 4;
			param.width = (mScreenWidth - 30) / 6;
			// Each getView call builds its own query from urlBase. The string passed to
			// loadThumbnail must end in "&CameraDate=" because the encoded date is appended
			// directly after it.
			final String itemUrl = urlBase + "&height=" + param.height + "&width=" + param.width
					+ "&CameraDate=";
			iv.setLayoutParams(param);

			if (!NetworkManager.GetInternetState()) {
				loadingInfo.show();
				loadingInfo
						.updateText(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
			} else {
				loadingInfo.hide();
				final View itemView = convertView;
				// The job for tile "iv0" fetches the day's hour states first, if they haven't been
				// fetched yet. Because the executor has a single thread, that fetch finishes
				// before the jobs queued behind it run loadThumbnail.
				threadPool.execute(new Runnable() {
					@Override
					public void run() {

						if (iv.getTag() != null && iv.getTag().equals("iv0")
								&& getCurrentHourstate == false) {
							mlightHours = getHoursStateInfoFromServer(mCameraID,
									mc.getCurrentYear(),
									mc.getCurrentMonth() - 1, mc.getCurrentDay());
							getCurrentHourstate = true;
						}
						try {

							loadThumbnail(itemUrl, (String) iv.getTag(), itemView,
									mc.getCurrentYear(), mc.getCurrentMonth() - 1,
									mc.getCurrentDay());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			}
			return convertView;
		}

		public void setAllToInit() {

		}

	}


	private static int mFromYear = 2013;

	private List<String> list_month = new ArrayList<String>();
	/**
	 * Maps a year string to its month labels, newest first. It is handed to the calendar through
	 * setMonth_map.
	 */
	public static Map<String, List<String>> month_map = new HashMap<String, List<String>>();
	public static ArrayList<String> list_year = new ArrayList<String>();
	private int[] monthState;
	private Date[] cameraStartEndDate;
	private String mCameraID;
	private GridView mGridview;
	private Intent intent;
	private TextView desc_text;
	private String campath;
	private long shareID;
	/**
	 * Static calendar view whose current year, month and day drive every query. getCurrentMonth is
	 * treated as one-based throughout this class.
	 */
	public static MyCalendar mc;

}
