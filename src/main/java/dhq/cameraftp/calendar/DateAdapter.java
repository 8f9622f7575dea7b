/*
 * Builds the day labels for one month: a weekday name and a day number per day, plus which days
 * are lit. The constructor first maps each day of a 31-day span to a weekday, counting from the
 * month's first weekday (1 for Sun up to 7). It then trims the span to the last lit day and
 * derives the day and weekday arrays that MyCalendar reads for its strip. Separately, getOneWeek
 * loads a seven-day block and its weekday names for the rows that getView draws. The daysLight
 * array is kept by reference and written to, so the caller sees trailing unlit days turned into 2.
 */
package dhq.cameraftp.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dhq.common.util.LocalResource;

public class DateAdapter extends BaseAdapter {
    private String[] dayNumber = new String[7];
    private String[] weekStands = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sta"};
    private String[] weeks = new String[7];
    private String[] allweeks = new String[31];
    private int limtNum = 0;
    private Context context;
    private int totalDays;
    private int daystandOfWeek;
    private int showDay;
    private int[] daysLight;
    /**
     * Days shown in the strip, as decimal strings in ascending order, with their weekday names at
     * the same indexes in limtStands.
     */
    private String[] limtDays = null;
    private String[] limtStands = null;

    public DateAdapter(Context context, Resources rs, int totalDays, int daystandOfWeek, int nowWeekPosition, int showDay, int[] daysLight) {
        this.context = context;

        this.daystandOfWeek = daystandOfWeek;
        this.totalDays = totalDays;
        this.showDay = showDay;
        this.daysLight = daysLight;

        // Order matters here: allweeks must be filled before getLimtStands, limtNum sets the size
        // of the day array, and getLimtStands parses limtDays, so these steps cannot be swapped.
        setAllWeekStands(daystandOfWeek);

        limtNum = getLimtDaysNum();

        limtDays = getLimtDays();
        limtStands = getLimtStands();

    }

    public int getLimtNum() {
        return limtNum;
    }

    public String[] returnLimtDays() {
        return limtDays;
    }

    public String[] returnLimtDaysStand() {
        return limtStands;
    }

    public void setLimtDays(String[] limtDays) {
        this.limtDays = limtDays;
    }

    public void setLimtStands(String[] limtStand) {
        this.limtStands = limtStand;
    }

    // Marks trailing unlit days as 2 and returns the number of days up to the last lit one.
    private int getLimtDaysNum() {
        int limiNum = 0;

        // Needs at least 31 entries. Example: with days 1 to 28 lit and 29 to 31 at 0, those three
        // become 2 and the result is 28. With no lit day, every 0 becomes 2 and the result is 0.
        // Values other than 0 and 1 are passed over.
        for (int i = 30; i >= 0; i--) {
            switch (daysLight[i]) {
                case 0:
                    daysLight[i] = 2;
                    break;
                case 1:
                    limiNum = i + 1;
                    return limiNum;
            }
        }

        return limiNum;
    }

    private void setAllWeekStands(int daysOfWeek) {

        // Wraps the weekday counter back into 1 to 7. Example: starting at 3, days 1 to 4 get Tue
        // to Fri and day 5 gets weekStands[6]; then the counter hits 8, drops to 1, and day 6 gets
        // Sun.
        for (int i = 0; i < 31; i++) {
            if (daysOfWeek > 7) {
                daysOfWeek = daysOfWeek - 7;
            }
            allweeks[i] = weekStands[daysOfWeek - 1];
            ++daysOfWeek;
        }
    }

    public String[] getLimtDays() {
        String[] day = new String[limtNum];
        int k = 0;

        // Keeps each day still marked 0 or 1 and skips days turned into 2. When daysLight held
        // only 0 and 1, the result is every day from 1 to limtNum.
        for (int i = 0; i < 31; i++) {
            int x = daysLight[i];

            if (x != 1 && x != 0) {
                continue;
            }

            day[k++] = String.valueOf(i + 1);
        }

        return day;
    }

    public String[] getLimtStands() {
        String[] stands = new String[limtNum];

        for (int i = 0; i < limtNum; i++) {
            // Day numbers are 1-based, so day "6" looks up allweeks[5].
            int dayPosition = Integer.parseInt(limtDays[i]) - 1;
            stands[i] = allweeks[dayPosition];

        }

        return stands;

    }

    /**
     * Rotates weeks so that weeks[0] is weekStands[daysOfWeek - 1] and the rest follow in order.
     * One subtraction of 7 lets callers pass up to 14: for example, 9 becomes 2 and the row starts
     * at Mon. Values still outside 1 to 7 leave weeks unchanged.
     */
    private void setWeekStands(int daysOfWeek) {

        if (daysOfWeek > 7) {
            daysOfWeek = daysOfWeek - 7;

        }

        switch (daysOfWeek) {
            case 1:
                weeks[0] = weekStands[0];
                weeks[1] = weekStands[1];
                weeks[2] = weekStands[2];
                weeks[3] = weekStands[3];
                weeks[4] = weekStands[4];
                weeks[5] = weekStands[5];
                weeks[6] = weekStands[6];
                break;
            case 2:
                weeks[0] = weekStands[1];
                weeks[1] = weekStands[2];
                weeks[2] = weekStands[3];
                weeks[3] = weekStands[4];
                weeks[4] = weekStands[5];
                weeks[5] = weekStands[6];
                weeks[6] = weekStands[0];
                break;
            case 3:
                weeks[0] = weekStands[2];
                weeks[1] = weekStands[3];
                weeks[2] = weekStands[4];
                weeks[3] = weekStands[5];
                weeks[4] = weekStands[6];
                weeks[5] = weekStands[0];
                weeks[6] = weekStands[1];
                break;
            case 4:
                weeks[0] = weekStands[3];
                weeks[1] = weekStands[4];
                weeks[2] = weekStands[5];
                weeks[3] = weekStands[6];
                weeks[4] = weekStands[0];
                weeks[5] = weekStands[1];
                weeks[6] = weekStands[2];
                break;
            case 5:
                weeks[0] = weekStands[4];
                weeks[1] = weekStands[5];
                weeks[2] = weekStands[6];
                weeks[3] = weekStands[0];
                weeks[4] = weekStands[1];
                weeks[5] = weekStands[2];
                weeks[6] = weekStands[3];
                break;
            case 6:
                weeks[0] = weekStands[5];
                weeks[1] = weekStands[6];
                weeks[2] = weekStands[0];
                weeks[3] = weekStands[1];
                weeks[4] = weekStands[2];
                weeks[5] = weekStands[3];
                weeks[6] = weekStands[4];
                break;
            case 7:
                weeks[0] = weekStands[6];
                weeks[1] = weekStands[0];
                weeks[2] = weekStands[1];
                weeks[3] = weekStands[2];
                weeks[4] = weekStands[3];
                weeks[5] = weekStands[4];
                weeks[6] = weekStands[5];
                break;
        }
    }

    /**
     * 对于当前月份的第几周
     */
    public void getOneWeek(int weekOfMonth) {
        // Weeks 1 to 4 are fixed blocks starting 0, 7, 14 and 21 days after day 1, so each starts
        // on day 1's weekday. Week 5 shows the month's last seven days, starting on day totalDays
        // - 6, with the weekday shifted by totalDays - 28. For example, with 31 days and day 1 on
        // Tue (3), day 25 starts at 6, which is Fri. A 28-day month, or a week outside 1 to 5,
        // leaves the previous arrays in place.
        if (weekOfMonth == 1) {
            dayNumber = new String[]{"1", "2", "3", "4", "5", "6", "7"};
            setWeekStands(daystandOfWeek);
        }
        if (weekOfMonth == 2) {
            dayNumber = new String[]{"8", "9", "10", "11", "12", "13", "14"};
            setWeekStands(daystandOfWeek);
        }
        if (weekOfMonth == 3) {
            dayNumber = new String[]{"15", "16", "17", "18", "19", "20", "21"};
            setWeekStands(daystandOfWeek);
        }
        if (weekOfMonth == 4) {
            dayNumber = new String[]{"22", "23", "24", "25", "26", "27", "28"};
            setWeekStands(daystandOfWeek);
        }
        if (weekOfMonth == 5) {
            if (totalDays == 29) {
                dayNumber = new String[]{"23", "24", "25", "26", "27", "28", "29"};
                setWeekStands(daystandOfWeek + 1);
            }
            if (totalDays == 30) {
                dayNumber = new String[]{"24", "25", "26", "27", "28", "29", "30"};
                setWeekStands(daystandOfWeek + 2);
            }
            if (totalDays == 31) {
                dayNumber = new String[]{"25", "26", "27", "28", "29", "30", "31"};
                setWeekStands(daystandOfWeek + 3);
            }

        }
    }

    public String[] getDayNumbers() {
        return dayNumber;
    }

    @Override
    public int getCount() {
        // The count is seven once getOneWeek has run. getView parses each dayNumber entry, so a
        // week must be loaded before any rows are drawn.
        return dayNumber.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(LocalResource.getInstance().GetLayoutID("item_calendar"), null);

        TextView stands = (TextView) convertView.findViewById(LocalResource.getInstance().GetIDID("tv_calendar0"));

        TextView tvDays = (TextView) convertView.findViewById(LocalResource.getInstance().GetIDID("tv_calendar"));

        stands.setText(weeks[position]);
        tvDays.setText(dayNumber[position]);

        // The day number is looked up in daysLight, so only days marked 1 are drawn enabled. The
        // day equal to showDay also gets white text on the circle background.
        if (daysLight[Integer.parseInt(dayNumber[position]) - 1] == 1) {
            convertView.setEnabled(true);
            stands.setEnabled(true);
            tvDays.setEnabled(true);
            if (this.showDay == Integer.parseInt(dayNumber[position])) {
                tvDays.setEnabled(true);
                tvDays.setTextColor(Color.WHITE);
                stands.setTextColor(Color.BLACK);
                tvDays.setBackgroundResource(LocalResource.getInstance().GetDrawableID("circle_message"));

            } else {
                tvDays.setTextColor(Color.BLACK);
                stands.setTextColor(Color.BLACK);
                tvDays.setBackgroundColor(0);
            }
        } else {
            // The lit branch re-enables the views, so a recycled view is selectable again when it
            // is reused for a lit day.
            convertView.setEnabled(false);
            convertView.setClickable(false);

            tvDays.setEnabled(false);
            stands.setEnabled(false);

            tvDays.setClickable(false);
            stands.setClickable(false);

            tvDays.setBackgroundColor(0);
        }

        return convertView;
    }

    /**
     * The argument is compared with day numbers in getView, not with row positions. Nothing is
     * redrawn here; the change shows on the next getView.
     */
    public void setSeclection(int position) {
        showDay = position;
    }
}
