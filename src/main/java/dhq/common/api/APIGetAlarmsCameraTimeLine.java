/*
 * Fetches the alarm times for one camera ID and share ID between two times and turns them into a
 * 60-slot minute map. StartRequest URL-encodes the stored start and end times in place and builds
 * the session URL. On a "0" status it reads RETURN_ALARMTIME_NUM and the numbered alarm-time keys
 * from mapResults. Each time is parsed as UTC, moved to local time, and its minute sets that slot
 * to 1.
 */
package dhq.common.api;

import android.net.ParseException;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class APIGetAlarmsCameraTimeLine extends APIBase<int[]> {

	int resultLen = 0;
	String mcameraID = "";
	String mSharedID="";
	public Date RecordingStartDate;
	public Date RecordingEndDate;
	String mstartTime;
	String mendTime;

	public APIGetAlarmsCameraTimeLine(String cameraID,String mSharedID,String startTime,String endTime) {
		this.mcameraID = cameraID;
		this.mSharedID=mSharedID;
		this.mstartTime = startTime;
		this.mendTime = endTime;
	}

	@Override
	public FuncResult<int[]> StartRequest() {

		try {
			// URLEncoder turns spaces into "+", so they are rewritten as %20 for the query string.
			mstartTime = URLEncoder.encode(mstartTime, "utf-8").replace("+", "%20");
			mendTime = URLEncoder.encode(mendTime, "utf-8").replace("+", "%20");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Holds one slot per minute, 0 to 59; slots with no alarm stay 0.
		int[] reuslt = new int[60];
		String URL = GetBaseUrlwithSession(ApplicationBase.getInstance()
				.getResources().getString(LocalResource.getInstance().GetStringID("API_APIGetAlarmsCameraTimeLine")))
				+ "&cameraID=" + mcameraID
				+ "&shareID=" + mSharedID
				+ "&startdate="+ mstartTime 
				+ "&enddate=" + mendTime;

		FuncResult<int[]> result = new FuncResult<int[]>();

		try {

			System.out.println(URL);

			
			FuncResult res = SendRequestToServer(new URI(URL), null, "", null, null);
			if(!res.Result)
			{
				result.Result=res.Result;
				result.Description=res.Description;
				return result;
			}
			String status = mapResults.get("RETURN_STATUS");
			if (status == null || status.equalsIgnoreCase("")) {
				result.Result=false;
				result.Description=ApplicationBase.getInstance().getResources().getString( LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
				return result;
			} else if (!status.equalsIgnoreCase("0")) {
				result.Result=false;
				result.Description=mapResults.get("RETURN_STATUSDESCR");
				return result;
			} else {
				result.Result=true;

				int alarmtime_num = StringUtil
						.StrToInt(mapResults.get("RETURN_ALARMTIME_NUM"));

				SimpleDateFormat df = new SimpleDateFormat(
						"MM/dd/yyyy HH:mm:ss", java.util.Locale.US);
				Date d=null;
				// mark each minute of the hour that has an alarm
				for (int k = 0; k <= alarmtime_num; k++) {
					String key = "RETURN_ALARMTIME";
					if (k != 0)
						key += "_" + k;

					String sTime = mapResults.get(key);
					try {						
						
						d=df.parse(sTime);
						d = StringUtil.UTCToLocalDate(d);
						// Only the minute is used, so a local time of 10:07:30 sets slot 7, and
						// alarms in different hours with the same minute share one slot. A time
						// that fails to parse is skipped.
						reuslt[d.getMinutes()] = 1;
					} catch (ParseException e) {
						e.printStackTrace();
					}catch (java.text.ParseException e) {
						e.printStackTrace();
					}
				}
				
				result.ObjValue = reuslt;

				return result;
			}
		} catch (Exception e) {
			result.Result=false;
			result.Description=  e.getMessage();
		}
		return result;
	}


}
