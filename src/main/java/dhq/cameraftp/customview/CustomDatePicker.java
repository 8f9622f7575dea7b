/*
 * Shows an AlertDialog of NumberPicker wheels for year, month, day and optionally hour and minute,
 * limited to the bounds given to the constructor. Dates go in and out as strings in FORMAT;
 * unparseable input falls back to fixed times. show clamps the starting time into range, and OK
 * builds a Calendar from the wheels, corrects an invalid day, clamps it again and passes the
 * formatted time and the check box state to handleWith.
 */
package dhq.cameraftp.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog for picking a date and time ("yyyy-MM-dd HH:mm") between a start and an end time. The
 * check box chooses whether the time applies to the camera named by keyName only (onlyCurrent 1)
 * or to all cameras (0).
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);

        void handleWith(String time, int onlyCurrent);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final String keyName;
    private final Activity activity;
    private final ResultHandler handler;
    /**
     * Lower and upper bounds, set once in the constructor and used by show and the OK handler.
     */
    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar endCalendar = Calendar.getInstance();
    private boolean showTime = false;
    private boolean loop = false;

    public CustomDatePicker(String keyName, Activity activity, ResultHandler handler, String startDate, String endDate) {
        this.keyName = keyName;
        this.activity = activity;
        this.handler = handler;
        // A null or unparseable start becomes the epoch (Date(0)); a null or unparseable end
        // becomes the current time.
        startCalendar.setTime(parse(startDate, new Date(0)));
        endCalendar.setTime(parse(endDate, new Date()));
    }

    private static Date parse(String time, Date fallback) {
        try {
            // Locale.US keeps the digit format stable whatever the device language; the
            // NullPointerException catch covers a null time.
            return new SimpleDateFormat(FORMAT, Locale.US).parse(time);
        } catch (ParseException | NullPointerException e) {
            return fallback;
        }
    }

    /** true shows hour and minute as well as the date. */
    public void showSpecificTime(boolean show) {
        showTime = show;
    }

    /** true lets the wheels run round from the last value to the first. */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    private NumberPicker wheel(LinearLayout row, int min, int max, int value) {
        NumberPicker p = new NumberPicker(activity);
        p.setMinValue(min);
        p.setMaxValue(max);
        // The start value is clamped into the wheel's range before it is set.
        p.setValue(Math.max(min, Math.min(max, value)));
        p.setWrapSelectorWheel(loop);
        row.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    /** Opens the dialog at currentTime; a time outside start..end is moved into it. */
    public void show(String currentTime) {
        Calendar c = Calendar.getInstance();
        // A null or unparseable current time opens at the end bound.
        c.setTime(parse(currentTime, endCalendar.getTime()));
        if (c.before(startCalendar))
            c.setTime(startCalendar.getTime());
        if (c.after(endCalendar))
            c.setTime(endCalendar.getTime());

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(activity);
        content.addView(row);
        // The year wheel offers only the years from the start bound to the end bound.
        final NumberPicker year = wheel(row, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR), c.get(Calendar.YEAR));
        final NumberPicker month = wheel(row, 1, 12, c.get(Calendar.MONTH) + 1);
        // Every month offers days 1 to 31 here; the OK handler corrects days the month lacks.
        final NumberPicker day = wheel(row, 1, 31, c.get(Calendar.DAY_OF_MONTH));
        final NumberPicker hour = wheel(row, 0, 23, c.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minute = wheel(row, 0, 59, c.get(Calendar.MINUTE));
        // Hidden wheels are still created, but the OK handler uses 0 for them unless showTime is
        // set.
        hour.setVisibility(showTime ? View.VISIBLE : View.GONE);
        minute.setVisibility(showTime ? View.VISIBLE : View.GONE);
        final CheckBox onlyThis = new CheckBox(activity);
        onlyThis.setText(keyName);
        // Checked by default, which reports onlyCurrent 1.
        onlyThis.setChecked(true);
        content.addView(onlyThis);

        new AlertDialog.Builder(activity)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Calendar picked = Calendar.getInstance();
                    picked.clear();
                    // Example: year 2023, month 2, day 31; the Calendar is set to 1 February,
                    // getActualMaximum gives 28, so the day becomes 28.
                    picked.set(year.getValue(), month.getValue() - 1, 1,
                            showTime ? hour.getValue() : 0, showTime ? minute.getValue() : 0);
                    picked.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    // Each wheel is limited on its own, so a combination such as the start year
                    // with an earlier month can still fall outside the bounds and is clamped here.
                    if (picked.before(startCalendar))
                        picked.setTime(startCalendar.getTime());
                    if (picked.after(endCalendar))
                        picked.setTime(endCalendar.getTime());
                    String time = new SimpleDateFormat(FORMAT, Locale.US).format(picked.getTime());
                    handler.handleWith(time, onlyThis.isChecked() ? 1 : 0);
                })
                .show();
    }
}
