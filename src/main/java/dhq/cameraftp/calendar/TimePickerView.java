/*
 * A date picker laid out as two views: a horizontal strip of day buttons, and a month view made of
 * a month button strip above pages of day grids. setAllDays takes a list of day strings and groups
 * them into a sorted map keyed by each day's first seven characters. It gives the buttons of both
 * strips IDs from fixed ranges, builds the buttons, and builds one grid page per month, with a
 * blank page before and after. Picking a day, a month or a grid cell updates the shared
 * selectedDate, slides an underline image and scrolls the strips. The view reports changes and
 * taps to outside code by sending numbered messages to the Handler set through setHandler, which
 * must be set before setAllDays because the clicks it triggers use that handler.
 */
package dhq.cameraftp.calendar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dhq.cameraftp.viewer.LoadingInfo;
import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;
import dhq.common.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class TimePickerView extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Declared static, so every instance of this view shares one map.
	 */
	public static Map<String, int[]> hourStateClipsMap = new HashMap<String, int[]>();

	/**
	 * setSelectTitleBar treats "h" in any case as landscape, while the grid sizing code treats
	 * anything other than "v" as landscape.
	 */
	private String nowOrientationState = "v";

	/**
	 * Day button i gets ID 22000+i and month button i gets 44000+i. Each group gets its base minus
	 * one, which is how onCheckedChanged tells the two groups apart.
	 */
	private final int mRadioGroupFirstIDBase = 22000;
	private final int mRadioGroupSecondIDBase = 44000;

	private HorizontalScrollView mHorizontalScrollViewFirst;
	private RelativeLayout selectTitle;
	private RadioGroup mRadioGroupFirst, mRadioGroupSecond;

	private GridView mHoursGridview;

	private ImageView bottomSelectorImg;

	/**
	 * Left offsets in pixels of the checked buttons, used as start points for the underline slide
	 * animations.
	 */
	private float mCurrentCheckedRadioLeftFirst, mCurrentCheckedRadioLeftSecond;

	private Handler mHandler = null;

	/**
	 * Expected day button IDs, rebuilt by saveIDFirst; getCurrentCheckedRadioLeft checks each
	 * child against them.
	 */
	private int[] iDsFirst;

	/**
	 * Expected month button IDs, rebuilt by saveIDSecond and compared in onCheckedChanged and
	 * onPageSelected.
	 */
	private int[] iDs;

	private ArrayList<String> allDays;
	/**
	 * Month keys in TreeMap order: index i is month button i, adapter i and pager page i+1.
	 */
	ArrayList<String> keySetSecond;
	private TreeMap<String, ArrayList<String>> allDaysOtherType;

	private final Context mContext;

	ArrayList<Month_Days_Adapter> adaptersSecond = null;
	/**
	 * Month count; the default of 5 is replaced by the map size in setAllDays.
	 */
	private int PagerCount = 5;

	private RadioButton toFirstHistory, toOtherHistory, toRefreshHistory;

	public LoadingInfo loadingEventsInfoV = null;

	private String selectedDate = null;
	/**
	 * Index of the checked month button; onItemClick reads it to find which month a tapped cell
	 * belongs to.
	 */
	private int currentPage = 0;

	boolean justForFirstScrollBar = true;

	private boolean getCurrentHourState = false;

	/**
	 * ID of the day button to select; subtracting 22000 gives its child index.
	 */
	private int now_position_first = mRadioGroupFirstIDBase;

	private ImageView mImageViewSecond;

	public LinearLayout selectRefreshOuter;
	LinearLayout selectDate, selectBackOuter;
	IconTextView selectRefresh, selectMore, selectBack;
	TextView selectDateTxt;

	private HorizontalScrollView mHorizontalScrollViewSecond;
	private ViewPager mViewPagerSecond;
	private ArrayList<View> mViewsSecond;

	/**
	 * Only this constructor inflates the layout and runs init.
	 */
	public TimePickerView(Context context) {
		super(context);

		mContext = context;
		LayoutInflater.from(context).inflate(LocalResource.getInstance().GetLayoutID("timepicker"), this);
		init();
	}

	/**
	 * Inflates nothing, so every view field stays null and the other methods are not usable on
	 * this instance.
	 */
	public TimePickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/*---------------------- 初始化RadioGroup--------------------*/
	private void init() {
		mHorizontalScrollViewFirst = (HorizontalScrollView) findViewById(LocalResource.getInstance().GetIDID("horizontalScrollViewFirst"));
		selectTitle = (RelativeLayout) findViewById(LocalResource.getInstance().GetIDID("selectTitle"));

		mRadioGroupFirst = (RadioGroup) findViewById(LocalResource.getInstance().GetIDID("radioGroupFirst"));
		// The group's ID is replaced with 21999 so onCheckedChanged can recognize it.
		mRadioGroupFirst.setId(mRadioGroupFirstIDBase - 1);
		mRadioGroupFirst.setOnCheckedChangeListener(this);

		bottomSelectorImg = (ImageView) findViewById(LocalResource.getInstance().GetIDID("imgselector"));

		mRadioGroupSecond = (RadioGroup) findViewById(LocalResource.getInstance().GetIDID("radioGroupSecond"));

		mHoursGridview = (GridView) findViewById(LocalResource.getInstance().GetIDID("gridView"));

		loadingEventsInfoV = (LoadingInfo) findViewById(LocalResource.getInstance().GetIDID("loadingInfoinV"));

		toFirstHistory = (RadioButton) findViewById(LocalResource.getInstance().GetIDID("toFirstHistory"));
		toOtherHistory = (RadioButton) findViewById(LocalResource.getInstance().GetIDID("toOtherHistory"));
		toRefreshHistory = (RadioButton) findViewById(LocalResource.getInstance().GetIDID("torefreshHistory"));

		// Clearing the button drawable hides the radio circle, leaving only the text and
		// background.
		toFirstHistory.setButtonDrawable(null);
		toOtherHistory.setButtonDrawable(null);
		toRefreshHistory.setButtonDrawable(null);

		selectRefreshOuter = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("selectrefreshouter"));
		selectRefresh = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("selectrefresh"));

		selectDate = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("selectDate"));
		selectMore = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("seletmore"));
		selectDateTxt = (TextView) findViewById(LocalResource.getInstance().GetIDID("selectDateTxt"));

		selectBackOuter = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("selectbackouter"));
		selectBack = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("selectback"));

		setViewClickListener();

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// 第一行日期选择
		if (group.getId() == mRadioGroupFirstIDBase - 1) {

			AnimationSet animationSet = new AnimationSet(true);

			justForFirstScrollBar = true;

			getCurrentHourState = false;

			// Message 6 goes out before the selection changes and message 7 after selectedDate is
			// updated, so code handling 7 through getSelectedDate sees the new day.
			Message msg = mHandler.obtainMessage();
			msg.what = 6;
			mHandler.sendMessage(msg);

			now_position_first = checkedId;

			mCurrentCheckedRadioLeftFirst = getCurrentCheckedRadioLeftFirst(checkedId - mRadioGroupFirstIDBase);

			// Slides from the previous left edge to index*110 dip, which is the width each day
			// button is given; for example, index 3 ends at 330 dip.
			TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeftFirst,
					UIUtil.dip2px(mContext, (checkedId - mRadioGroupFirstIDBase) * 110), 0, 0);

			animationSet.addAnimation(translateAnimation);
			animationSet.setFillAfter(true);
			animationSet.setDuration(300);
			bottomSelectorImg.startAnimation(animationSet);

			selectedDate = allDays.get((now_position_first - mRadioGroupFirstIDBase));
			 
			selectDateTxt.setText(selectedDate);

			Message msg1 = mHandler.obtainMessage();
			msg1.what = 7;
			mHandler.sendMessage(msg1);

		} else if (group.getId() == mRadioGroupSecondIDBase - 1) {
			AnimationSet animationSet = new AnimationSet(true);

			for (int i = 0; i < PagerCount; i++) {
				System.out.println("checkedId:"+checkedId+"--iDs[i]:"+iDs[i]+"PagerCount:"+PagerCount);
				if (checkedId == iDs[i]) {
					
					// The ID minus 44000 equals the loop index i.
					currentPage=(checkedId - mRadioGroupSecondIDBase);
					
					TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeftSecond,
							UIUtil.dip2px(mContext, i * 110), 0, 0);
					animationSet.addAnimation(translateAnimation);
					animationSet.setFillAfter(true);
					animationSet.setDuration(300);
					mImageViewSecond.startAnimation(animationSet);
					
					
					// Page i+1, because page 0 is blank. The onPageSelected call this triggers
					// clicks the button that is already checked, so no second check change
					// follows.
					mViewPagerSecond.setCurrentItem(i+1);
				}
			}

			mCurrentCheckedRadioLeftSecond = getCurrentCheckedRadioLeft(mRadioGroupSecond);
			
			// Absolute scroll that leaves the checked button about 100 px from the left edge; for
			// example, a left of 440 scrolls to 340.
			mHorizontalScrollViewSecond.smoothScrollTo(((int)mCurrentCheckedRadioLeftSecond)-2*50, 0);
 
		}
	}

	public void setSelectTitleBar(String nowOrientationState) {
		this.nowOrientationState = nowOrientationState;

		if (nowOrientationState.equalsIgnoreCase("h")) {
			mHorizontalScrollViewFirst.setVisibility(View.GONE);
			selectTitle.setVisibility(View.VISIBLE);
		} else {
			mHorizontalScrollViewFirst.setVisibility(View.VISIBLE);
			selectTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * The order is required. Grouping sets PagerCount, which sizes the ID arrays. The ID arrays
	 * must exist before the controller setup reads them, iniControllerSecond finds the pager that
	 * iniListener needs, and the pages and scollToSecond read keySetSecond.
	 */
	public void setAllDays(ArrayList<String> allDays) {
		this.allDays = allDays;

		allDaysOtherType = new TreeMap<String, ArrayList<String>>();

		changeAllDaysToOtherType();

		PagerCount = allDaysOtherType.size();

		saveIDFirst();
		saveIDSecond();

		iniControllerFirst();
		iniControllerSecond();
		iniListener();

		initMonth_Days();

		scollToSecond();
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public GridView getHoursGridview() {
		return mHoursGridview;
	}

	public RadioButton getToFirstHistory() {
		return toFirstHistory;
	}

	public LoadingInfo getLoadingEventsInfoV() {
		return loadingEventsInfoV;
	}

	public String getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(String selectedDate) {
		this.selectedDate = selectedDate;
	}

	public boolean isJustForFirstScrollBar() {
		return justForFirstScrollBar;
	}

	public void setJustForFirstScrollBar(boolean justForFirstScrollBar) {
		this.justForFirstScrollBar = justForFirstScrollBar;
	}

	public boolean isGetCurrentHourState() {
		return getCurrentHourState;
	}

	public void setGetCurrentHourState(boolean getCurrentHourState) {
		this.getCurrentHourState = getCurrentHourState;
	}

	private void saveIDSecond() {
		// For three months this gives 44000, 44001 and 44002.
		iDs = new int[PagerCount];
		for (int i = 0; i < PagerCount; i++) {
			iDs[i] = mRadioGroupSecondIDBase;
			iDs[i] += i;
		}
	}

	private void saveIDFirst() {
		iDsFirst = new int[allDays.size()];
		for (int i = 0; i < allDays.size(); i++) {
			iDsFirst[i] = mRadioGroupFirstIDBase;
			iDsFirst[i] += i;
		}
	}

	/**
	 * Rebuilds the day buttons from allDays, then clicks the one matching selectedDate, or the one
	 * at now_position_first if none matches.
	 */
	public void iniControllerFirst() {

		if (allDays == null) {
			return;
		}

		RadioButton rb;

		mRadioGroupFirst.removeAllViews();
		int id = mRadioGroupFirstIDBase;
		for (String items : allDays) {

			// Stops at the first null or empty entry, so the entries after it get no button.
			if (items == null || "".equalsIgnoreCase(items)) {
				break;
			} else {
				rb = (RadioButton) View.inflate(mContext, LocalResource.getInstance().GetLayoutID("radio_button"), null);
				rb.setId(id);
				
				if(items.equalsIgnoreCase(selectedDate)){
					now_position_first=id;
				}

				rb.setText(items);
				rb.setTextColor(Color.rgb(0, 0, 0));
				rb.setWidth(UIUtil.dip2px(mContext, 110));

				rb.setButtonDrawable(null);
				mRadioGroupFirst.addView(rb);

				id++;
			}
		}
		
		// If no text matched, now_position_first keeps its earlier value, which starts as the
		// first button.
		View firstChild = mRadioGroupFirst.getChildAt(now_position_first - mRadioGroupFirstIDBase);
		if (firstChild != null) {
			firstChild.performClick();
		}
		scollTo();
	}

	private void iniControllerSecond() {
		keySetSecond = new ArrayList<String>();
		// The second group gets ID 43999 here, so onCheckedChanged can recognize it.
		mRadioGroupSecond.setId(mRadioGroupSecondIDBase - 1);

		Set<Entry<String, ArrayList<String>>> entrySet = allDaysOtherType.entrySet();

		Iterator<Entry<String, ArrayList<String>>> iterator = entrySet.iterator();

		RadioButton rb;

		mRadioGroupSecond.removeAllViews();
		int id = 0;
		while (iterator.hasNext()) {

			Entry<String, ArrayList<String>> next = iterator.next();
			rb = (RadioButton) View.inflate(mContext, LocalResource.getInstance().GetLayoutID("radio_button"), null);
			rb.setId(mRadioGroupSecondIDBase + id);
			rb.setText(String.valueOf(next.getKey()));
			rb.setTextColor(Color.rgb(0, 0, 0));
			keySetSecond.add(String.valueOf(next.getKey()));
			rb.setWidth(UIUtil.dip2px(mContext, 110));
			rb.setButtonDrawable(null);
			mRadioGroupSecond.addView(rb);

			id++;
		}

		mImageViewSecond = (ImageView) findViewById(LocalResource.getInstance().GetIDID("img1Second"));

		mHorizontalScrollViewSecond = (HorizontalScrollView) findViewById(LocalResource.getInstance().GetIDID("horizontalScrollViewSecond"));

		mViewPagerSecond = (ViewPager) findViewById(LocalResource.getInstance().GetIDID("pager"));
	}
	
	/**
	 * Reselects selectedDate in the day strip after a grid cell is tapped. If the day is not in
	 * the list, now_position_first keeps its previous value.
	 */
	private void iniControllerFirstForBack(ArrayList<String> ListAllDays) {

		// scollTo scrolls by a relative amount, so resetting to 0 first makes that amount land at
		// an absolute position.
		mHorizontalScrollViewFirst.scrollTo(0, 0);

		int id = mRadioGroupFirstIDBase;
		for (String items : ListAllDays) {
			if(items.equalsIgnoreCase(selectedDate)){
				now_position_first=id;
				break;
			}
			id++;
		}

		mRadioGroupFirst.getChildAt(now_position_first - mRadioGroupFirstIDBase).performClick();
		scollTo();
	}

	private void iniListener() {
		mRadioGroupSecond.setOnCheckedChangeListener(this);
		mViewPagerSecond.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	/**
	 * Splits each day string into a map key made of its first seven characters and a value made of
	 * its last two characters. A run of days sharing a prefix goes into one list, and a new prefix
	 * starts a new list. Nothing happens for a null or empty list, which leaves the map empty.
	 */
	private void changeAllDaysToOtherType() {

		if (allDays == null || allDays.size() == 0) {
			return;
		}

		int i = 0;

		allDaysOtherType.clear();

		String firstDay = allDays.get(0);
		String currentYearAndMonth = firstDay.substring(i, i + 7);
		allDaysOtherType.put(currentYearAndMonth, new ArrayList<String>());

		String rest;
		String nowYearAndMonth;
		for (String days : allDays) {
			if (days.startsWith(currentYearAndMonth)) {
				i = days.length() - 2;
				rest = days.substring(i, days.length());
				allDaysOtherType.get(currentYearAndMonth).add(rest);
			} else {
				i = 0;
				nowYearAndMonth = days.substring(i, i + 7);

				currentYearAndMonth = nowYearAndMonth;

				allDaysOtherType.put(currentYearAndMonth, new ArrayList<String>());

				i = days.length() - 2;
				rest = days.substring(i, days.length());

				allDaysOtherType.get(currentYearAndMonth).add(rest);
			}
		}
	}

	/**
	 * Scrolls the day strip by the checked button's left offset minus 100 px, 100 ms later on the
	 * handler's thread. It uses the handler, so setHandler must come first.
	 */
	public void scollTo() {

		mCurrentCheckedRadioLeftFirst = getCurrentCheckedRadioLeft(mRadioGroupFirst);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHorizontalScrollViewFirst.smoothScrollBy((int) mCurrentCheckedRadioLeftFirst - 2 * 50, 0);
			}
		}, 100);
	}

	/**
	 * Finds the index of the selectedDate month among the keys. With no match, i ends at the key
	 * count, which points to the trailing blank page that onPageSelected sends back to the last
	 * month. selectedDate must not be null here.
	 */
	public void scollToSecond() {
		int i = 0;

		String sMatchString = selectedDate.substring(0, 7);

		Iterator<String> iterator = keySetSecond.iterator();

		String next;

		while (iterator.hasNext()) {
			next = iterator.next();

			if (next.equalsIgnoreCase(sMatchString)) {
				break;
			}

			i++;
		}

		mViewPagerSecond.setCurrentItem(i + 1);

		mCurrentCheckedRadioLeftSecond = getCurrentCheckedRadioLeft(mRadioGroupSecond);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHorizontalScrollViewSecond.smoothScrollBy((int) mCurrentCheckedRadioLeftSecond - 2 * 50, 0);
			}
		}, 100);
	}

	/* 获取RadioButton的左边缘位置 */
	private float getCurrentCheckedRadioLeft(RadioGroup mRadioGroup) {
		// Returns i*110 dip for the checked child whose ID matches its expected entry, or 0 when
		// no child is checked.
		int width = mRadioGroup.getChildCount();
		RadioButton rb;
		for (int i = 0; i < width; i++) {
			if (mRadioGroup.getId() == mRadioGroupFirstIDBase - 1) {
				rb = (RadioButton) mRadioGroup.getChildAt(i);
				if (rb.getId() == iDsFirst[i]) {
					if (rb.isChecked()) {
						return UIUtil.dip2px(mContext, i * 110);
					}
				}
			}
			if (mRadioGroup.getId() == mRadioGroupSecondIDBase - 1) {
				rb = (RadioButton) mRadioGroup.getChildAt(i);
				if (rb.getId() == iDs[i]) {
					if (rb.isChecked()) {
						return UIUtil.dip2px(mContext, i * 110);
					}
				}
			}

		}
		return 0;
	}

	float getCurrentCheckedRadioLeftFirst(int pos) {

		float f = UIUtil.dip2px(mContext, pos * 110);
		return f;
	}

	int perCellWidth = 60;

	/**
	 * Portrait uses the shorter screen side minus 60, divided into 7 columns above 1080 and 6
	 * otherwise. For example, 1080x1920 gives (1080-60)/6 = 170.
	 */
	public void setPerCellWidth() {

		int orginal;
		DisplayMetrics dm;

		dm = getResources().getDisplayMetrics();
		orginal = dm.widthPixels;

		int height = dm.heightPixels;

		int max = orginal;
		int min = height;
		if (height >= orginal) {
			max = height;
			min = orginal;
		}

		if (nowOrientationState.equalsIgnoreCase("v")) {
			if (min > 1080) {
				perCellWidth = (min - 60) / 7;
			} else {
				perCellWidth = (min - 60) / 6;
			}

		} else {
			// Landscape uses 40% of the longer side with integer division first. For example,
			// 1920/100*40-60 = 700, and 700/6 = 116.
			if ((max / 100 * 40 - 60) > 1080) {
				perCellWidth = (max / 100 * 40 - 60) / 7;
			} else {
				perCellWidth = (max / 100 * 40 - 60) / 6;
			}
		}
	}

	/**
	 * Builds the pager pages in the layout blank, one grid per month, blank. With three months the
	 * pager has five pages, and month i is page i+1.
	 */
	public void initMonth_Days() {

		mViewsSecond = new ArrayList<View>();

		View view;

		// blank leading page; selecting it bounces back to the first month
		view = LayoutInflater.from(mContext).inflate(LocalResource.getInstance().GetLayoutID("layout_0"), null);

		mViewsSecond.add(view);

		adaptersSecond = new ArrayList<Month_Days_Adapter>();

		for (int i = 0; i < PagerCount; i++) {

			view = LayoutInflater.from(mContext).inflate(LocalResource.getInstance().GetLayoutID("child_list"), null);

			GridView lv_day1 = (GridView) view.findViewById(LocalResource.getInstance().GetIDID("dl_selfpunish_illegal_child_list_lv"));

			lv_day1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
					// Uses currentPage rather than this page's own index, so it depends on the
					// month button group staying in step with the visible page.
					String currentmonth = keySetSecond.get(currentPage);
					ArrayList<String> thisDayList = allDaysOtherType.get(currentmonth);
					String currentday = thisDayList.get(position);
					// Pads a one-character day to two characters so selectedDate keeps the
					// key-dash-day form that other code splits by fixed offsets.
					if (currentday.length() == 1) {
						currentday = "0" + currentday;
					}
					
					selectedDate = currentmonth + "-" + currentday;

					setSelectTitleBar(nowOrientationState);

					selectDateTxt.setText(selectedDate);
					// Hides the month view, shows the hours grid and moves the day strip to the
					// new date.
					mHorizontalScrollViewSecond.setVisibility(View.GONE);
					mHoursGridview.setVisibility(View.VISIBLE);
					mViewPagerSecond.setVisibility(View.GONE);
					iniControllerFirstForBack(allDays);
				}
			});

			int orginal;
			DisplayMetrics dm;

			dm = getResources().getDisplayMetrics();
			orginal = dm.widthPixels;

			int height = dm.heightPixels;

			int max = orginal;
			int min = height;
			if (height >= orginal) {
				max = height;
				min = orginal;
			}

			// Uses the same thresholds as setPerCellWidth, so the column count matches the cell
			// width.
			if (nowOrientationState.equalsIgnoreCase("v")) {
				if (min > 1080) {
					lv_day1.setNumColumns(7);
				} else {
					lv_day1.setNumColumns(6);
				}

			} else {
				if ((max / 100 * 40 - 60) > 1080) {
					lv_day1.setNumColumns(7);
				} else {
					lv_day1.setNumColumns(6);
				}
			}

			// Adapter i reads keySetSecond.get(i), so keySetSecond must already be built.
			Month_Days_Adapter month_Days_Adapter = new Month_Days_Adapter(i);
			lv_day1.setAdapter(month_Days_Adapter);
			adaptersSecond.add(month_Days_Adapter);
			mViewsSecond.add(view);
		}

		// blank trailing page; selecting it bounces back to the last month
		view = LayoutInflater.from(mContext).inflate(LocalResource.getInstance().GetLayoutID("layout_0"), null);

		mViewsSecond.add(view);

		mViewPagerSecond.setAdapter(new MyPagerAdapter());
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViewsSecond.size();
		}

		/**
		 * Adds the prebuilt page view to the pager and returns that same view as the page key,
		 * which isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewsSecond.get(position));
			return mViewsSecond.get(position);
		}

		/**
		 * Removes only the view; the page stays in mViewsSecond and is added again when the pager
		 * comes back to it.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewsSecond.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}

	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

			// The blank pages redirect: page 0 goes to 1 and page PagerCount+1 goes to PagerCount.
			// Month page p matches iDs[i]-43999 = i+1, so it clicks month button p-1.
			for (int i = 0; i < PagerCount; i++) {
				if (position == 0) {
					mViewPagerSecond.setCurrentItem(1);
				} else if (position == PagerCount + 1) {
					mViewPagerSecond.setCurrentItem(PagerCount);
				} else if (position == iDs[i] - (mRadioGroupSecondIDBase - 1)) {
					// The click runs onCheckedChanged, which asks for page p again. The pager is
					// already on that page, so this ends the round trip.
					mRadioGroupSecond.getChildAt(position - 1).performClick();
					// Redraws that month's grid so the highlighted cell follows selectedDate.
					adaptersSecond.get(position-1).notifyDataSetChanged();
					System.out.println("position1:"+position+"--iDs length:"+iDs.length);
					for(int j=0;j<iDs.length;j++){
						
						System.out.println("iDs"+j+":"+iDs[j]);
						
					}
				}
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	private class Month_Days_Adapter extends BaseAdapter {

		private final String currentMonth;
		private final ArrayList<String> currentData;

		Month_Days_Adapter(int position) {
			// Looks up its month key and that month's day list once, by the index given at
			// construction.
			this.currentMonth = keySetSecond.get(position);
			this.currentData = allDaysOtherType.get(currentMonth);
		}

		@Override
		public int getCount() {
			return currentData.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ViewGroup.inflate(mContext, LocalResource.getInstance().GetLayoutID("childlist_item"), null);
			}

			// All but the last three characters of selectedDate must equal this month's key, and
			// its last two characters must equal the cell's day text, for the cell to be
			// highlighted.
			String leavepar = selectedDate.substring(0, selectedDate.length() - 3);
			String rightpart = selectedDate.substring(selectedDate.length() - 2, selectedDate.length());

			TextView mTextView = (TextView) convertView.findViewById(LocalResource.getInstance().GetIDID("tv1"));

			if (leavepar.equalsIgnoreCase(currentMonth) && rightpart.equalsIgnoreCase(currentData.get(position))) {
				mTextView.setTextColor(Color.rgb(50, 205, 50));
				mTextView.setBackgroundResource(LocalResource.getInstance().GetDrawableID("textbgreen"));
			} else {
				mTextView.setTextColor(Color.rgb(0, 0, 0));
				mTextView.setBackgroundResource(LocalResource.getInstance().GetDrawableID("textbg"));
			}

			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) mTextView.getLayoutParams();
			// Cells are two-thirds as tall as wide; for example, a width of 170 gives a height of
			// 113.
			para.height = perCellWidth * 2 / 3;
			para.width = perCellWidth;
			mTextView.setLayoutParams(para);

			mTextView.setText(currentData.get(position));

			return convertView;
		}
	}

	/**
	 * Switches to the month view and selects the month of selectedDate.
	 */
	private void toSecondPage() {
		if (mHorizontalScrollViewFirst == null || mHorizontalScrollViewSecond == null) {
			return;
		}
		mHorizontalScrollViewFirst.setVisibility(View.GONE);
		selectTitle.setVisibility(View.GONE);

		mHorizontalScrollViewSecond.setVisibility(View.VISIBLE);
		mHoursGridview.setVisibility(View.GONE);
		mViewPagerSecond.setVisibility(View.VISIBLE);

		/* 移动到指定位置 */

		Set<Entry<String, ArrayList<String>>> entrySet = allDaysOtherType.entrySet();

		Iterator<Entry<String, ArrayList<String>>> iterator = entrySet.iterator();

		Entry<String, ArrayList<String>> next;

		String sMatchString = selectedDate.substring(0, 7);

		// id ends one past the matching key's index. With no match it equals the key count, which
		// selects the last month.
		int id = 0;
		while (iterator.hasNext()) {

			next = iterator.next();

			if (sMatchString.equalsIgnoreCase(String.valueOf(next.getKey()))) {
				id++;
				break;

			}

			id++;
		}

		// Unchecking first makes the next performClick a real check change, so onCheckedChanged
		// runs and moves the pager and underline even if that month was already checked.
		mRadioGroupSecond.clearCheck();
		mRadioGroupSecond.getChildAt(id-1).performClick();
		
		adaptersSecond.get(id-1).notifyDataSetChanged();

	}

	/**
	 * Wires the fixed buttons. Refresh controls send message 8, back controls send message 9, and
	 * the date controls open the month view.
	 */
	private void setViewClickListener() {

		toFirstHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectTitleBar(nowOrientationState);
				if (mHorizontalScrollViewSecond == null) {
					return;
				}
				mHorizontalScrollViewSecond.setVisibility(View.GONE);
				mHoursGridview.setVisibility(View.VISIBLE);
				mViewPagerSecond.setVisibility(View.GONE);
			}
		});

		toOtherHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toSecondPage();
			}
		});

		toRefreshHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Message msg = mHandler.obtainMessage();
				msg.what = 8;
				mHandler.sendMessage(msg);

			}
		});

		selectRefreshOuter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Message msg = mHandler.obtainMessage();
				msg.what = 8;
				mHandler.sendMessage(msg);

			}
		});
		selectRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Message msg = mHandler.obtainMessage();
				msg.what = 8;
				mHandler.sendMessage(msg);

			}
		});

		selectDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				toSecondPage();

			}
		});

		selectDateTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				toSecondPage();

			}
		});

		selectMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				toSecondPage();

			}
		});

		selectBackOuter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Message msg = mHandler.obtainMessage();
				msg.what = 9;
				mHandler.sendMessage(msg);

			}
		});

		selectBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Message msg = mHandler.obtainMessage();
				msg.what = 9;
				mHandler.sendMessage(msg);

			}
		});

		// The minute back controls are looked up here, not in init, and send message 9 like the
		// other back controls.
		final LinearLayout selectBackOuterMinute = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("selectbackouterminute"));
		IconTextView selectBackMinute = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("selectbackminute"));
		selectBackOuterMinute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = 9;
				mHandler.sendMessage(msg);
			}

		});
		
		selectBackMinute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = 9;
				mHandler.sendMessage(msg);
			}

		});

	}

}
