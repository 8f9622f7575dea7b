/*
 * Draws one hour as a horizontal axis of 60 one-minute cells. It has minute ticks, longer at every
 * tenth and thirtieth minute, and colored bars over the minutes flagged 1 in the clip, alarm and
 * remote arrays. The hour's start, half-past and end times are drawn as labels. Callers push new
 * flags and the displayed date through the update methods, each of which invalidates and re-lays
 * out the view. onSizeChanged stores the width and height that onDraw scales everything to and
 * passes them to an optional handler.
 */
package dhq.cameraftp.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class TimeAxis extends View
{
	 /**
	  * Per-minute flags indexed 0 to 59. onDraw reads the first 60 entries of each array and draws
	  * a bar where the value is 1, so arrays passed in must hold at least 60.
	  */
	 public int[] mClipHour = new int[60];
	 private int[] mAlarmHour = new int[60];
	 public int[] mRemoteHour = new int[60];
	 public int textSpanWidth = 30;
	 /**
	  * Static, so changing it scales label text in every TimeAxis.
	  */
	 public static float TEXT_SIZERate = 1.0f;
	 private final Context mContext;
	 private int nowWidth;
	 private int nowHeight;
	 private ITimeAxisSizChanged sizeChangedHandler=null;
	 Paint paint=null;
	 Paint paintAlarm=null;
	 Paint paintRemote=null;
	 private int time;
	 private Date date = new Date();

	 enum TimePos
	 {
		 start,
		 middle,
		 end
	 }
	 
	 /**
	  * Keeps the caller's array itself as the clip flags and stores the hour and date that drive
	  * the labels. Disabling the drawing cache drops any cached bitmap before the redraw, and
	  * onDraw turns it back on after drawing.
	  */
	 public void updateHours(int[] hours, int hour, Date date) 
	 { 
		 this.mClipHour = hours;
		 this.time=hour;
		 this.date=date;
	     super.setDrawingCacheEnabled(false);
	     super.invalidate();
	     super.requestLayout();
	 }
	 
	 public void updateAlarmHours(int[] hours, int hour, Date date) 
	 {
		 this.mAlarmHour = hours;
		 this.time=hour;
		 this.date=date;
		 super.setDrawingCacheEnabled(false);
	     super.invalidate();
	     super.requestLayout();
	 }
	 
	 private String token;
	 public void updateRemoteHours(int[] hours) 
	 {
		 Log.e("GetHourInfoFromServer-r",getToken()+"---"+Arrays.toString(hours));
		 this.mRemoteHour = hours;
	     super.setDrawingCacheEnabled(false);
	     super.invalidate();
	     super.requestLayout();
	 }
	 public int getHour()
	 {
		 return time;
	 }
	 public String getToken()
	 {
		 return this.token;
	 }
	 public void setToken(String tk)
	 {
		 this.token=tk;
	 }
	 public int[] getClips()
	 {
		 return mClipHour;
	 }
	 public int[] getRemoteClips()
	 {
		 return mRemoteHour;
	 }

	 public TimeAxis(Context context, AttributeSet attrs)
	 {
		 super(context, attrs);
		 this.mContext = context;
		 paint=new Paint();
		 paintAlarm=new Paint();	
		 paintRemote=new Paint();
		 date = new Date();
		 time = new Date().getHours();
	 }
	 
	/**
	 * Does not create the three Paint objects, so onDraw skips all drawing for a view built this
	 * way.
	 */
	public TimeAxis(Context context, AttributeSet attrs, int[] hours)
	{
		super(context, attrs);
		this.mClipHour = hours;
		date = new Date();
		time = new Date().getHours();
		this.mContext = context;
	}
	
	public void SetTimeAxisSizedChanged(ITimeAxisSizChanged handler)
	{
		this.sizeChangedHandler = handler;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		this.nowWidth = super.getWidth();
		this.nowHeight = super.getHeight();
		if (this.sizeChangedHandler != null)
		{
			this.sizeChangedHandler.onTimeAxisSizedChnaged(w, h);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(paint!=null&&paintAlarm!=null&&paintRemote!=null) 
		{
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6f);
			canvas.drawLine(0, nowHeight/2, nowWidth, nowHeight/2, paint);
			
			// Pixel width of one minute. With width 660 and textSpanWidth 30 it is (660 - 60) / 60
			// = 10, so minute i spans 30 + 10i to 40 + 10i.
			final float LEN_EACH_UNIT = ((float)(nowWidth - textSpanWidth * 2))/60;
			
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2f);
			Path d = new Path();
			// Runs to 60 inclusive so both hour boundaries get a tick. Ticks 0, 30 and 60 get the
			// tallest size, and 10, 20, 40 and 50 the middle size.
			for(int i = 0; i <=60; i++)
			{
				float startP = textSpanWidth + (i * LEN_EACH_UNIT);
				if(i%30==0)
				{
					d.moveTo(startP, nowHeight*0.15f);
					d.lineTo(startP, nowHeight*0.62f);
				}
				else if(i%10==0)
				{
					d.moveTo(startP, nowHeight*0.25f); 
					d.lineTo(startP, nowHeight*0.75f);
				}
				else
				{
					d.moveTo(startP, nowHeight*0.35f);
					d.lineTo(startP, nowHeight*0.65f);
				}
			}
			canvas.drawPath(d, paint);

			paint.setColor(Color.parseColor("#FF7800"));
			paint.setStrokeWidth(6f);
			for (int i = 0; i < 60; i++)
			{
				// Clip bars sit 6 px above the axis line, alarm bars on it and remote bars 7 px
				// below with a double stroke, so all three can show for the same minute.
				if(mClipHour[i] == 1)		
				{
					canvas.drawLine(textSpanWidth + (i * LEN_EACH_UNIT), nowHeight/2 - 6f, textSpanWidth + ((i + 1) * LEN_EACH_UNIT), nowHeight/2 -6f, paint);
				}

			}
			paintAlarm.setColor(Color.parseColor("#00cc00"));
			paintAlarm.setStrokeWidth(6f);
			for (int i = 0; i < 60; i++)
			{
				if (mAlarmHour[i] == 1)			
				{
					canvas.drawLine(textSpanWidth + (i * LEN_EACH_UNIT), nowHeight/2, textSpanWidth + ((i + 1) * LEN_EACH_UNIT), nowHeight/2, paintAlarm);
				}
			}
			paintRemote.setColor(Color.parseColor("#1077df"));
			paintRemote.setStrokeWidth(12f);
			for (int i = 0; i < 60; i++)
			{
				if(mRemoteHour[i] == 1)
				{
					canvas.drawLine(textSpanWidth + (i * LEN_EACH_UNIT), nowHeight/2+7, textSpanWidth + ((i + 1) * LEN_EACH_UNIT), nowHeight/2+7, paintRemote);
				}
			}
			paint.setTextSize(13.0f * TEXT_SIZERate);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(1f);
				
			// Puts the label baseline two thirds down plus a scaled offset: height 90 at rate 1
			// gives 60 + 9 = 69.
			double dTextY = (double)(nowHeight) * 2/3 * 1 + 9 *TEXT_SIZERate;
			float textY = (float)dTextY;
			String startS = GetFormattedTime(date, TimePos.start);
			String middleS = GetFormattedTime(date, TimePos.middle);
			String endS = GetFormattedTime(date, TimePos.end);
				
			canvas.drawText(startS, (float)(3.4), textY, paint);
	
			canvas.drawText(middleS, (float)nowWidth * 1 / 2 - 35 , textY, paint);
			float width = paint.measureText(endS);
				
			// Measures the end label so its right edge lands at nowWidth - textSpanWidth + 25.
			canvas.drawText(endS, nowWidth - textSpanWidth - width  + 25 , textY, paint);
			super.setDrawingCacheEnabled(true);
		}
	}
	

	
	/**
	 * Truncates the date to the full hour and formats it with the device's time format, so 12- or
	 * 24-hour display follows system settings. A date at 14:47 gives 14:00, 14:30 and 15:00 for
	 * start, middle and end.
	 */
	private String GetFormattedTime(Date date, TimePos pos)
	{
		Calendar dtCalendar = Calendar.getInstance();
		dtCalendar.setTime(date);
		dtCalendar.set(Calendar.MILLISECOND, 0);
		dtCalendar.set(Calendar.SECOND, 0);
		dtCalendar.set(Calendar.MINUTE, 0);
		long millis = dtCalendar.getTime().getTime();
		// middle is half an hour after the full hour, end is one hour after it
		if (pos == TimePos.middle)
			millis += 30 * 60 * 1000L;
		else if (pos == TimePos.end)
			millis += 60 * 60 * 1000L;
		
		return DateFormat.getTimeFormat(this.mContext).format(new Date(millis));
	}

	private String GetFormattedTime_AMPM(int hour, boolean half)
	{
		String a = (hour >= 12) ? "PM" : "AM";
		String h ="0"+ (((hour == 12) || (hour == 24)) ? 12 : hour % 12);
		h = h.substring(h.length()-2);
		if (half)
			return h + ":30" + a;
		else
			return h + ":00" + a;
	}

}
