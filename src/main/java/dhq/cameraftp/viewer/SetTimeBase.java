/*
 * Lets the user pick a date and a 24-hour time, keeps two text labels in step with the pickers,
 * and on confirmation returns a UTC timestamp string to the caller. Both picker listeners and
 * onCreate call setDataTime, so the labels always show the current picker values. The OK handler
 * copies the picker values into the static dateTime1, formats them with parseToString, parses the
 * result back to a local Date with StringUtil, and converts it to UTC. Only a time earlier than
 * now is accepted: it is stored in the caller's "bundle" extra under "datetime", with
 * "isTimeChanged" set to true. Any other time shows a toast instead.
 */
package dhq.cameraftp.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class SetTimeBase extends Activity {

	android.widget.TimePicker timePicker;
	DatePicker datePicker;
	/**
	 * Static, so the last confirmed values outlive this activity instance and are shared by every
	 * instance.
	 */
	public static datetime dateTime1 = new datetime();
	public TextView textView1, textViewDate;
	public datetime dateTimeCurrent = new datetime();
	long currentTime = 0;
	Bundle bundle;
	private Intent intent;
	Toast toast_forfuturetime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LocalResource.getInstance().GetLayoutID("setdatetime").intValue());
		Button btnOK = (Button) findViewById(LocalResource.getInstance().GetIDID("btnOK"));
		Button btnCancel = (Button) findViewById(LocalResource.getInstance().GetIDID("btnCancel"));
		timePicker = (android.widget.TimePicker) findViewById(LocalResource.getInstance().GetIDID("timePicker1"));
		datePicker = (DatePicker) findViewById(LocalResource.getInstance().GetIDID("datePicker1"));
		textView1 = (TextView) findViewById(LocalResource.getInstance().GetIDID("textViewTime"));
		textViewDate = (TextView) findViewById(LocalResource.getInstance().GetIDID("textViewDate"));
		timePicker.setIs24HourView(true);
		intent = this.getIntent();
		// The launching intent must carry a "bundle" extra, because the OK handler writes into
		// this object without a null check.
		bundle = intent.getBundleExtra("bundle");
		// Re-initialising with the picker's own current values leaves the shown date unchanged and
		// only attaches the change listener.
		datePicker.init(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), new onDateChangedListenerImpl());
		timePicker.setOnTimeChangedListener(new onTimeChangedListenerImpl());

		setDataTime();
		btnOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dateTime1.year = datePicker.getYear();
				// DatePicker months are zero-based, so a picker month of 2 is stored as 3.
				dateTime1.month = datePicker.getMonth() + 1;
				dateTime1.day = datePicker.getDayOfMonth();
				dateTime1.hour = timePicker.getCurrentHour();
				dateTime1.minute = timePicker.getCurrentMinute();
				dateTime1.golbalDateTime = dateTime1.year + "-"
						+ plus0(String.valueOf(dateTime1.month)) + "-"
						+ plus0(String.valueOf(dateTime1.day)) + " "
						+ plus0(String.valueOf(dateTime1.hour)) + ":"
						+ plus0(String.valueOf(dateTime1.minute)) + ":00:"
						+ "000";
				// parseToString rebuilds the text as year-MM-dd HH:mm:00.000 from the fields set
				// just above, which also replaces the static golbalDateTime.
				Date localDateTime = StringUtil.StrToDate1(dateTime1
						.parseToString()) ;
				Date utcTime = StringUtil.LocalDateToUTC(localDateTime);
				currentTime = Calendar.getInstance().getTimeInMillis();
				// Both sides are epoch milliseconds, and the check uses the local Date; the UTC
				// Date is only what gets returned. A selection equal to or later than the current
				// instant takes the toast branch.
				if (localDateTime
								.getTime() < currentTime) {
					String datetimeStr = StringUtil.DateToStr1(utcTime);
					bundle.putString("datetime", datetimeStr);
					bundle.putBoolean("isTimeChanged", true);
					intent.putExtra("bundle", bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					toast_forfuturetime = Toast.makeText(
							SetTimeBase.this, "", Toast.LENGTH_LONG);
					toast_forfuturetime.setGravity(Gravity.CENTER, 0, 0);
					toast_forfuturetime.setText(SetTimeBase.this.getString(LocalResource.getInstance().GetStringID("time_future").intValue()));
					toast_forfuturetime.show();
				}

			}

		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// RESULT_FIRST_USER lets the caller tell this button apart from the back key,
				// which finishes without setting a result and so reports RESULT_CANCELED.
				setResult(RESULT_FIRST_USER, intent);
				finish();
			}
		});
	}

	private class onTimeChangedListenerImpl implements
			android.widget.TimePicker.OnTimeChangedListener {

		public void onTimeChanged(android.widget.TimePicker view,
				int hourOfDay, int minute) {
			setDataTime();
		}

	}

	private class onDateChangedListenerImpl implements DatePicker.OnDateChangedListener {

		public void onDateChanged(DatePicker datePicker, int year,
				int monthOfYear, int dayOfMonth) {
			setDataTime();
		}

	}

	/**
	 * The time is zero-padded but the date is not: hour 9 and minute 5 show as 09:05, while the
	 * month shows as the picker month plus one with no padding.
	 */
	public void setDataTime() {
		String t = plus0(timePicker.getCurrentHour().toString()) + ":"
				+ plus0(timePicker.getCurrentMinute().toString());
		textView1.setText(t);
		textViewDate.setText(datePicker.getYear() + "-"
				+ (datePicker.getMonth() + 1) + "-"
				+ datePicker.getDayOfMonth() + " ");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Pads only strings of exactly one character: "7" becomes "07", while "12" and "" come back
	 * unchanged. A null argument throws.
	 */
	public static String plus0(String str) {

		if (str.length() == 1)
			return "0" + str;
		return str;

	}

	/**
	 * Holds the picked fields, with month stored one-based by the OK handler. golbalDateTime is
	 * static, so each formatting call on any instance overwrites the same string.
	 */
	public static class datetime {
		public static String golbalDateTime;
		public String parseToString() {
			golbalDateTime = year + "-" + plus0(String.valueOf(month)) + "-"
					+ plus0(String.valueOf(day)) + " "
					+ plus0(String.valueOf(hour)) + ":"
					+ plus0(String.valueOf(minute)) + ":" + "00" + "."+"000";
			return golbalDateTime;
		}
		public String parseToStringYMD() {
			golbalDateTime = year + "-" + plus0(String.valueOf(month)) + "-"
					+ plus0(String.valueOf(day)) + " ";
			return golbalDateTime;
		}
		
		int year;
		int month;
		int day;
		int hour;
		int minute;
		int second;
	}

}
