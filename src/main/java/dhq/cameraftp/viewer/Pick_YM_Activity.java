/*
 * Lets the user pick a year and a month from two PickerView wheels and writes the choice back into
 * a shared MyCalendar. The year list, the per-year month lists and the calendar come from static
 * fields of SelectRecordingHistoryBase, so that class must fill them before this activity starts.
 * onCreate preselects the entries that match the calendar's current year and month. The two
 * listeners track new choices and set ifChanged, and onOkClick turns the chosen month text back
 * into a number from 1 to 12 before finishing with a result.
 */
package dhq.cameraftp.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import dhq.cameraftp.calendar.MyCalendar;
import dhq.cameraftp.calendar.PickerView;
import dhq.common.util.LocalResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Pick_YM_Activity extends Activity {
    PickerView month_pv;
    PickerView year_pv;
    /**
     * Set by either wheel listener; onOkClick writes to the calendar only when this is true.
     */
    private boolean ifChanged = false;
    private String year = null;
    private String month = null;
    MyCalendar mc = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, so the window features and flags
        // are set before the layout is loaded.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(LocalResource.getInstance().GetLayoutID("activity_picktime"));
        month_pv = (PickerView) findViewById(LocalResource.getInstance().GetIDID("month_pv"));
        year_pv =(PickerView)findViewById(LocalResource.getInstance().GetIDID("year_pv"));
        final ArrayList<String> years =           SelectRecordingHistoryBase.list_year;
        final Map<String,List<String>> map = SelectRecordingHistoryBase.month_map;
        mc = SelectRecordingHistoryBase.mc;
        int current_year    = mc.getCurrentYear   ();
        year = String.valueOf(current_year);
        int m_index = 0;
        // Picks the first year entry that starts with the current year. For example, with current
        // year 2024 and entries 2023 and 2024, the loop stops at index 1.
        for(m_index = 0;m_index<years.size();m_index++)
        {
            if(years.get(m_index).startsWith(String.valueOf(current_year)))
            {
                break;
            }
        }
        // When no entry matches, the loop ends at years.size(), and the index is moved back to the
        // last entry.
        if(m_index==years.size())
            m_index--;
        year = years.get(m_index);
        year_pv.setData(years);
        year_pv.setSelected(m_index);


        year_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                ifChanged = true;
                int m_index = 0;
                // Uses the same prefix search as onCreate, with the selected text, to find the key
                // for the month map.
                for(m_index = 0;m_index<years.size();m_index++)
                {
                    if(years.get(m_index).startsWith(String.valueOf(text)))
                    {
                        break;
                    }
                }
                List<String> list = map.get(years.get(m_index));
                // Changing the year replaces the contents of the month wheel and resets the chosen
                // month to that year's first entry.
                month_pv.setData(list);
                month = list.get(0);
                year = text;
            }
        });

        String current_month = "";
        // The calendar month is taken as 1-based. A value of 3 gives case 2 and the prefix Mar.,
        // which the month entries are then matched against.
        switch(mc.getCurrentMonth()-1)
        {

            case 0:
                current_month = "Jan.";break;
            case 1:
                current_month = "Feb.";break;
            case 2:
                current_month = "Mar.";break;
            case 3:
                current_month = "Apr.";break;
            case 4:
                current_month = "May.";break;
            case 5:
                current_month = "Jun.";break;
            case 6:
                current_month = "Jul.";break;
            case 7:
                current_month = "Aug.";break;
            case 8:
                current_month = "Sep.";break;
            case 9:
                current_month = "Oct.";break;
            case 10:
                current_month = "Nov.";break;
            case 11:
                current_month = "Dec.";break;

        }
        int cur_index = 0;
        List<String> lsts = map.get(years.get(m_index));
        // Every entry is checked for the month name
        for(cur_index = 0;cur_index<lsts.size();cur_index++)
        {
            if(lsts.get(cur_index).startsWith((current_month)))
            {
                break;
            }
        }
        // If no month entry starts with the prefix, the last month in the list is selected.
        if(cur_index==lsts.size())
            cur_index = cur_index-1;
        month_pv.setData(lsts);
        month_pv.setSelected((cur_index));


        month_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                ifChanged = true;
                month = text;
            }
        });
    }
    public void onBackClick(View view)
    {
        finish();
    }
    public void onOkClick(View view)
    {
        if(ifChanged)
        {
            // Returns the intent that started this activity, so the result goes back carrying the
            // caller's own extras.
            Intent intent = getIntent();
            // Integer.parseInt needs year to hold only digits. It holds either the list entry
            // chosen in onCreate or the text from the year wheel.
            mc.setCurrentYear(Integer.parseInt(year));
            int cc = 0;

            // Turns the month label back into a number from 1 to 12 by its prefix; cc stays 0 if
            // no label matches.
            if(month.startsWith("Dec."))
                cc = 12;
            else if(month.startsWith("Nov."))
                cc = 11;
            else if(month.startsWith("Oct."))
                cc = 10;
            else if(month.startsWith("Sep."))
                cc = 9;
            else if(month.startsWith("Aug."))
                cc = 8;
            else if(month.startsWith("Jul."))
                cc = 7;
            else if(month.startsWith("Jun."))
                cc = 6;
            else if(month.startsWith("May."))
                cc = 5;
            else if(month.startsWith("Apr."))
                cc = 4;
            else if(month.startsWith("Mar."))
                cc = 3;
            else if(month.startsWith("Feb."))
                cc = 2;
            else if(month.startsWith("Jan."))
                cc = 1;

            mc.setCurrentMonth(cc);
            // The caller gets result code 2015 only when a wheel was moved. Otherwise finish runs
            // with no result set, which Android reports as RESULT_CANCELED.
            setResult(2015, intent);


        }
        finish();

    }
    public void onfalseClick(View v) {

    }
}
