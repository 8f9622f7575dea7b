/*
 * Lets the user pick a year and month from lists held in static fields of
 * VSelectRecordingHistoryBase, which must be filled before this activity starts. Both pickers
 * start on the shared MyCalendar's current year and month, matched by label prefix. Choosing a
 * year reloads the month picker from month_map. Confirming writes the picked year and month number
 * back into that shared calendar and returns RESULT_OK only if a picker was touched. Going back
 * finishes with no result set.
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

public class VPick_YM_Activity extends Activity {

	PickerView month_pv;
	PickerView year_pv;
	/**
	 * Set by either picker listener; onOkClick writes to the calendar only when it is true.
	 */
	private boolean ifChanged = false; 
	private String year = null;
	private String month = null;
	MyCalendar mc = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(LocalResource.getInstance().GetLayoutID("activity_picktime")); 
		month_pv = (PickerView)findViewById(LocalResource.getInstance().GetIDID("month_pv"));		
		year_pv = (PickerView)findViewById(LocalResource.getInstance().GetIDID("year_pv"));
		final ArrayList years = VSelectRecordingHistoryBase.list_year;
		final Map month_map = VSelectRecordingHistoryBase.month_map;
		mc = VSelectRecordingHistoryBase.mc;
		
		int current_year=mc.getCurrentYear();
		this.year=String.valueOf(current_year);
		int i = 0;
		for(;i<years.size();i++)
		{
			if(((String)(years.get(i))).startsWith(String.valueOf(current_year)))
				break;
		}
		// With no matching year, the last entry is selected. For years 2022 and 2023 with current
		// year 2024, i ends at 2 and becomes 1. The list must not be empty.
		if(i==years.size())
			i=i-1;
		final int pos_y=i;
		this.year=(String)years.get(pos_y);
		year_pv.setData(years);
		year_pv.setSelected(pos_y);
		
		year_pv.setOnSelectListener(new PickerView.onSelectListener(){

			@Override
			public void onSelect(String text) {
				ifChanged=true;
				int i = 0;
				for(;i<years.size();i++)
				{
					
					if(((String)years.get(i)).startsWith(String.valueOf(text)))
						break;
				}
				// The month list is keyed by the year label. The month picker restarts on its
				// first entry, so month is reset to that entry to stay in step.
				List month_list = (List)month_map.get(years.get(i));
				month_pv.setData(month_list);
				month=(String)month_list.get(0);
				year=text;
			}
			
		});
		String current_month="";
		// Treats getCurrentMonth as 1-based, so 1 maps to Jan. These labels must share the
		// prefixes checked in onOkClick.
		switch (mc.getCurrentMonth()-1) {
		case 0:
			current_month="Jan.";
			break;
		case 1:
			current_month="Feb.";
			break;
		case 2:
			current_month="Mar.";
			break;
		case 3:
			current_month="Apr.";
			break;
		case 4:
			current_month="May.";
			break;
		case 5:
			current_month="Jun.";
			break;
		case 6:
			current_month="Jul.";
			break;
		case 7:
			current_month="Aug.";
			break;
		case 8:
			current_month="Sep.";
			break;
		case 9:
			current_month="Oct.";
			break;
		case 10:
			current_month="Nov.";
			break;
		case 11:
			current_month="Dec.";
			break;
		}
		List list =(List)month_map.get(years.get(pos_y));
		int j=0;
		// Every entry is compared against the current month label.
		for(;j<list.size();j++)
		{
			if(((String)(list.get(j))).startsWith(current_month))
				break;
		}
		int pos_m = j;
		// With no match the last month is selected.
		if(pos_m==list.size())  
			pos_m=pos_m-1;
		month_pv.setData(list);
		month_pv.setSelected(pos_m);
		
		month_pv.setOnSelectListener(new PickerView.onSelectListener(){

			@Override
			public void onSelect(String text) {
				ifChanged=true;
				month=text;
			}
			
		});
	}
	
	public void onBackClick(View v) {
		finish();
	}
	
    public void onOkClick(View v) {
		if(ifChanged)
		{
			Intent intent = this.getIntent();
			
			// Year labels must parse as plain integers here.
			mc.setCurrentYear(Integer.parseInt(year));
			int new_month=0;
			// Maps the label prefix back to a 1-based month; a label matching none leaves 0. The
			// result Intent is the one that started this activity.
			if (month.startsWith("Dec.")) 
				new_month = 12;
			else if (month.startsWith("Nov.")) 
				new_month = 11;
			else if (month.startsWith("Oct.")) 
				new_month = 10;
			else if (month.startsWith("Sep.")) 
				new_month = 9;
			else if (month.startsWith("Aug.")) 
				new_month = 8;
			else if (month.startsWith("Jul.")) 
				new_month = 7;
			else if (month.startsWith("Jun.")) 
				new_month = 6;
			else if (month.startsWith("May.")) 
				new_month = 5;
			else if (month.startsWith("Apr.")) 
				new_month = 4;
			else	if (month.startsWith("Mar.")) 
				new_month = 3;
			else if (month.startsWith("Feb.")) 
				new_month = 2;
			else if (month.startsWith("Jan.")) 
				new_month = 1;
			mc.setCurrentMonth(new_month);
			this.setResult(RESULT_OK, intent);
		}
		finish();
	} 
	public void onfalseClick(View v) {
		
	}
}
