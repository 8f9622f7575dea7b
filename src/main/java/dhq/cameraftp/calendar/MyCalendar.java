/*
 * Shows a month as a horizontally scrolling strip of day items, with the chosen date in a header
 * above it. setDate parses the date into year, month and day, and passes values from sc to a new
 * DateAdapter as its totalDays and daystandOfWeek. The layout is inflated once, and the adapter's
 * trimmed day and weekday arrays drive addGridView. Tapping a lit day moves the underline marker,
 * updates currentDay and the header, then calls the callback stored on the gallery. daysLight must
 * be set before setDate, since the adapter reads it and writes 2 into its trailing unlit entries.
 */
package dhq.cameraftp.calendar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dhq.common.util.LocalResource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyCalendar extends RelativeLayout {

    private View view;
    private TextView tvDate;
    private HorizontalScrollView horzon = null;
    private MyLinearLayout mGallery;
    private String currentDate = "";
    private int daysOfMonth = 0;
    private int dayOfWeek = 0;
    private SpecialCalendar sc = null;
    Context context;
    private boolean isLeapyear = false;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private DateAdapter dateAdapter;
    private LayoutInflater mInflater;
    private String mtitle;
    private Date mDate;

    /**
     * One entry per possible day of the month, 31 in all, where 1 makes a day tappable.
     * DateAdapter receives this same array and overwrites trailing 0 entries with 2.
     */
    private int[] daysLight = {1, 1,
            1, 1, 1,
            1, 1, 1,
            1, 1, 1,
            1, 1, 1,
            1, 1, 1,
            1, 1, 1,
            1, 1, 1,
            1, 1, 1,
            1, 1, 1,
            1, 1};

    private int nowWeekPosition = 1;

    private List<String> list_month = null, list_year = null;
    private Map<String, List<String>> month_map = null;
    private ArrayAdapter<String> adapter_month, adapter_year;

    public void setMonth_map(Map<String, List<String>> month_map) {
        this.month_map = month_map;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public void setCurrentYear(int currentYear) {
        this.currentYear = currentYear;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public int getCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(int currentMonth) {
        this.currentMonth = currentMonth;
    }

    public int getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }

    public void setDate(Date date) {
        this.mDate = date;
        // Recomputes the year, month and day fields, then inflates the layout and rebuilds the
        // strip, on the UI thread when called from a worker.
        initFirst();
        if (Looper.myLooper() == Looper.getMainLooper())
            initLayoutInflater();
        else
            post(this::initLayoutInflater);
    }

    public Date getDate(int hours) {
        // Only year through minute are set, so the seconds and milliseconds of the moment of the
        // call remain in the result.
        Calendar c = Calendar.getInstance();
        // currentMonth is 1-based from the formatted date but Calendar months are 0-based, so it
        // is shifted down by one.
        c.set(currentYear, currentMonth - 1, currentDay, hours, 0);
        return c.getTime();
    }

    public void setDaysLight(int[] daysLight) {
        this.daysLight = daysLight;
    }

    private void initLayoutInflater() {
        LayoutInflater mInflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view only once, so repeated setDate calls reuse the
        // same views and only rebuild the strip.
        if (view == null)
            view =  mInflater.inflate(LocalResource.getInstance().GetLayoutID("calendar"), this);
        initView();

    }

    public void setTile(String title) {
        this.mtitle = title;
    }

    private void initFirst() {
        // The unpadded pattern "yyyy-M-d" yields plain numbers, which are split on '-' into year,
        // 1-based month and day. The default locale and time zone apply.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(mDate);
        currentYear = Integer.parseInt(currentDate.split("-")[0]);
        currentMonth = Integer.parseInt(currentDate.split("-")[1]);
        currentDay = Integer.parseInt(currentDate.split("-")[2]);

        if (sc == null)
            sc = new SpecialCalendar();
        isLeapyear = sc.isLeapYear(currentYear); // 是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, currentMonth); // 某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(currentYear, currentMonth); // 某月第一天为星期几

    }

    private void initView() {
        if (mInflater == null)
            mInflater = LayoutInflater.from(this.context);
        if (tvDate == null)
            tvDate = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("tv_date"));
        if (horzon == null)
            horzon = (HorizontalScrollView) findViewById(LocalResource.getInstance().GetIDID("horizon"));
        if (mGallery == null)
            mGallery = (MyLinearLayout) findViewById(LocalResource.getInstance().GetIDID("id_gallery"));

        String month, day;
        // Pads month and day to two digits for the header; for example, month 3 and day 5 give
        // "03" and "05".
        if (currentMonth < 10) {
            month = "0" + currentMonth;
        } else {
            month = "" + currentMonth;
        }
        if (currentDay < 10) {
            day = "0" + currentDay;
        } else {
            day = "" + currentDay;
        }
        tvDate.setText(currentYear + "-" + month + "-" + day + " ");

        // A new adapter is built on every call, so the strip always reflects the current month
        // values and the daysLight array.
        dateAdapter = new DateAdapter(context, this.getResources(), daysOfMonth,
                dayOfWeek, nowWeekPosition, currentDay, daysLight);

        addGridView();
    }

    public MyCalendar(Context context) {
        super(context);
        // Takes the context from the view itself, while the other constructors store the one
        // passed in. initView uses this context to build its inflater.
        this.context = getContext();
    }

    public MyCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyCalendar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    View viewNow = null;

    int smoothPosition = 0;

    public View getViewNow() {
        return viewNow;
    }

    public void addGridView() {

        // Clears the previous items, then inflates one item per day from 1 to getLimtNum; stands
        // and days share the same indexes.
        mGallery.removeAllViewsInLayout();
        int num = dateAdapter.getLimtNum();
        String[] stands = dateAdapter.getLimtStands();
        final String[] days = dateAdapter.getLimtDays();
        for (int i = 0; i < num; i++) {
            final RelativeLayout view = (RelativeLayout) mInflater.inflate(LocalResource.getInstance().
                            GetLayoutID("activity_index_gallery_item"),
                    mGallery, false);

            TextView limt_stands = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("limt_stands"));
            limt_stands.setText(stands[i]);

            TextView limt_days = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("limt_days"));
            limt_days.setText(days[i]);

            final View bottom = (View) view.findViewById(LocalResource.getInstance().GetIDID("bottom"));

            // The item for currentDay shows its bottom marker and is remembered in viewNow and
            // smoothPosition. All other items hide their marker but keep its space, as INVISIBLE
            // does.
            if (currentDay == Integer.parseInt(days[i])) {
                viewNow = bottom;
                viewNow.setVisibility(View.VISIBLE);
                smoothPosition = i;
            } else {
                bottom.setVisibility(View.INVISIBLE);
            }
            // Only days marked 1 get a listener. The others stay inert and are drawn in a
            // translucent blue-grey (alpha 122).
            if (daysLight[i] == 1) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the old marker and shows this item's, then reads the day back from
                        // the item's text so that currentDay and the header follow the tap.
                        if (viewNow != null) {
                            viewNow.setVisibility(View.INVISIBLE);
                            View bottom = (View) view.findViewById(LocalResource.getInstance().GetIDID("bottom"));
                            TextView limt_days = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("limt_days"));
                            viewNow = bottom;
                            viewNow.setVisibility(VISIBLE);

                            currentDay = Integer.parseInt(limt_days.getText().toString());

                            String month, day;
                            if (currentMonth < 10) {
                                month = "0" + currentMonth;
                            } else {
                                month = "" + currentMonth;
                            }
                            if (currentDay < 10) {
                                day = "0" + currentDay;
                            } else {
                                day = "" + currentDay;
                            }
                            tvDate.setText(currentYear + "-" + month + "-" + day + " ");


                        }
                        // Runs after the header is updated, so the listener set through
                        // MyLinearLayout.setonClick can read getCurrentDay or getDate for the
                        // newly tapped day.
                        mGallery.getIcallBack().onClickButton();

                    }
                });
            } else {
                limt_stands.setTextColor(Color.argb(122, 122, 163, 204));
                limt_days.setTextColor(Color.argb(122, 122, 163, 204));
            }


            mGallery.addView(view);

        }

        horzon.setSmoothScrollingEnabled(true);
        scroll(currentDay);

    }

    public MyLinearLayout getmGallery() {
        return mGallery;
    }

    // 定位到currentDay
    private void scroll(int day) {

        // The Handler uses the calling thread's looper, so the scroll runs on a later pass, after
        // the new items are added. It scrolls by 120 dp for each day before currentDay, relative
        // to the current scroll position. For example, day 5 at density 2 moves 4 × 120 = 480 dp,
        // which is 960 px.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    horzon.smoothScrollBy(dip2px(context, (currentDay - 1) * 120), 0);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values; for
        // example, 10 dp at density 1.25 is 12.5 + 0.5 = 13 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 13 px at density 1.25 is 10.4 + 0.5, which casts to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

}
