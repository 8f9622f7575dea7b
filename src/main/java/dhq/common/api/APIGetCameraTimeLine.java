/*
 * Queries the timeline API for one camera's recording intervals between two times and turns the
 * reply into either a slot array or a list of days. Both request methods encode the times and path
 * into the query, send it through the base class and check RETURN_STATUS. They then walk the
 * numbered RETURN_START and RETURN_END pairs, parsing each as month/day/year text and converting
 * it with StringUtil.UTCToLocalDate. StartRequest marks slots in an int array sized by
 * resultLength, or for length 2 records the first interval. StartRequestForAllDays collects
 * distinct day strings when the length is 3650.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

public class APIGetCameraTimeLine extends APIBase<int[]> {

	/**
	 * Selects the output: 60, 30, 31, 24, 12 or 2 for StartRequest and 3650 for
	 * StartRequestForAllDays; other values leave the array zeroed or the list empty, and a
	 * negative value makes StartRequest throw when creating the array.
	 */
	int resultLen;
	String mcameraID;
	String mstartTime;
	String mendTime;
	String munit;
	String mPath;

	public APIGetCameraTimeLine(String cameraPath, String cameraID,
			String startTime, String endTime, String unit, int resultLength) {
		mcameraID = cameraID;
		mstartTime = startTime;
		mendTime = endTime;
		munit = unit;
		mPath = cameraPath;
		resultLen = resultLength;
	}

	@Override
	public FuncResult<int[]> StartRequest() {
		try {
			// The fields are overwritten with their encoded form, so a second call on the same
			// instance encodes them again ('%20' becomes '%2520'); URLEncoder turns spaces into
			// '+', which is replaced by '%20'.
			mstartTime = URLEncoder.encode(mstartTime, "utf-8").replace("+",
					"%20");
			mendTime = URLEncoder.encode(mendTime, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		int[] times = new int[resultLen];

		String postURL = super.GetBaseUrlwithSession(ApplicationBase
				.getInstance().getResources()
				.getString(
						LocalResource.getInstance()
								.GetStringID("API_GetTimeLine")));

		try {
			// cameraID and unit go into the query unencoded; only the times and camera path are
			// encoded.
			postURL += "&cameraID=" + mcameraID + "&starttime=" + mstartTime
					+ "&endtime=" + mendTime + "&unit=" + munit + "&camerapath="
					+ URLEncoder.encode(mPath, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		FuncResult<int[]> result = new FuncResult<int[]>();

		FuncResult<String> r=null;
		try {
			System.out.println(postURL);
			// The reply's values are then read from the inherited mapResults, not from r.
			r = this.SendRequestToServer(new URI(
					postURL), null, "", null,null);
			if (!r.Result) {
				result.Result = false;
				result.Description = r.Description;
				return result;
			}

			// A missing or empty status is reported with the localized server-error text.
			String strStatus = mapResults.get("RETURN_STATUS");
			if (strStatus == null || strStatus.equalsIgnoreCase("")) {
				result.Result = false;
				result.Description = ApplicationBase.getInstance()
						.getResources()
						.getString(LocalResource.getInstance()
								.GetStringID("API_Descr_ErrorOnServer"));
				return result;
			}
			// workflow succeeded
			if (strStatus.equalsIgnoreCase("0")) {
				result.Result = true;
				// xi runs from 0 to xlen inclusive, reading the unsuffixed keys first and _xi
				// after: for xlen 2 it reads RETURN_START, RETURN_START_1 and RETURN_START_2.
				int xlen = StringUtil.StrToInt(mapResults.get("RETURN_START_NUM"));
				java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
				for(int xi=0;xi<=xlen;xi++)
				{
					mapResults.get("RETURN_START"+(xi==0?"":"_i"));
					String start = mapResults.get("RETURN_START"+(xi==0?"":("_"+xi)));
					String end = mapResults.get("RETURN_END"+(xi==0?"":("_"+xi)));
					try {
						// Only parse errors are caught per interval; any other exception leaves
						// the loop and fails the whole call through the outer catch.
						Date startDate = StringUtil.UTCToLocalDate(format.parse(start));
						Date endDate = StringUtil.UTCToLocalDate(format.parse(end));
						// Each slot of the array is marked from local time: minute for 60 or 30 (a
						// minute of 30 or more is skipped for a 30-slot array), day-1 for 31, hour
						// for 24, month for 12. A length of 2 keeps only the first interval's
						// dates.
						if (resultLen == 60 || resultLen == 30) {
							// Examples: a start at minute 7 sets times[7], an end on the 15th sets
							// times[14], and a start in March with an end in May sets times[2] and
							// times[4] but not times[3]. The Date getters read fields in the
							// default time zone.
							if (startDate.getMinutes() < resultLen) times[startDate.getMinutes()] = 1;
						} else if (resultLen == 31) {
							times[endDate.getDate()-1] = 1; //date:range from 1-31
						} else if (resultLen == 24) {
							times[startDate.getHours()] = 1; //hour of the day
						} else if (resultLen == 12) {
							times[endDate.getMonth()] = 1; //month:range from 0-11
							times[startDate.getMonth()] = 1;
						} else if (resultLen == 2) {
							// Stops after the first interval, so the array stays all zero for this
							// length.
							RecordingStartDate = startDate;
							RecordingEndDate = endDate;
							break;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					}
				}

				result.ObjValue = times;
				return result;
			}
			// workflow failed
			else {
				result.Result = false;
				// On a non-zero status the server's description is passed through and may be null.
				result.Description = mapResults.get("RETURN_STATUSDESCR");
				return result;
			}

		} catch (Exception e) {
			result.Result = false;
			result.Description = e.getMessage();
			return result;
		}

	}
	/**
	 * Set only by StartRequest with a result length of 2; otherwise they keep any earlier values.
	 */
	public Date RecordingStartDate;
	public Date RecordingEndDate;

	/**
	 * Sends the same request with the same status handling as StartRequest. For a length of 3650
	 * it collects the local start and end day of each interval as zero-padded year-month-day text,
	 * without the days strictly between them. The TreeSet drops duplicates and sorts the strings,
	 * which for four-digit years is date order.
	 */
	public FuncResult<ArrayList<String>> StartRequestForAllDays() {
		try {
			mstartTime = URLEncoder.encode(mstartTime, "utf-8").replace("+",
					"%20");
			mendTime = URLEncoder.encode(mendTime, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		ArrayList<String> times=new ArrayList<String>();
		TreeSet<String> treeset=new TreeSet<String>();

		String postURL = super.GetBaseUrlwithSession(ApplicationBase
				.getInstance().getResources()
				.getString(
						LocalResource.getInstance()
								.GetStringID("API_GetTimeLine")));

		try {
			postURL += "&cameraID=" + mcameraID + "&starttime=" + mstartTime
					+ "&endtime=" + mendTime + "&unit=" + munit + "&camerapath="
					+ URLEncoder.encode(mPath, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		FuncResult<ArrayList<String>> result = new FuncResult<ArrayList<String>>();

		FuncResult<String> r=null;
		try {
			System.out.println(postURL);
			r = this.SendRequestToServer(new URI(
					postURL), null, "", null,null);
			if (!r.Result) {
				// r.Result is false here, so this reports the same failure as StartRequest.
				result.Result = r.Result;
				result.Description = r.Description;
				return result;
			}

			String strStatus = mapResults.get("RETURN_STATUS");
			if (strStatus == null || strStatus.equalsIgnoreCase("")) {
				result.Result = false;
				result.Description = ApplicationBase.getInstance()
						.getResources()
						.getString(LocalResource.getInstance()
								.GetStringID("API_Descr_ErrorOnServer"));
				return result;
			}
			// workflow succeeded
			if (strStatus.equalsIgnoreCase("0")) {
				result.Result = true;
				int xlen = StringUtil.StrToInt(mapResults.get("RETURN_START_NUM"));
				java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
				for(int xi=0;xi<=xlen;xi++)
				{
					mapResults.get("RETURN_START"+(xi==0?"":"_i"));
					String start = mapResults.get("RETURN_START"+(xi==0?"":("_"+xi)));
					String end = mapResults.get("RETURN_END"+(xi==0?"":("_"+xi)));
					try {
						Date startDate = StringUtil.UTCToLocalDate(format.parse(start));
						Date endDate = StringUtil.UTCToLocalDate(format.parse(end));
						if (resultLen == 3650 ) {
							Calendar cal = Calendar.getInstance();
							cal.setTime(startDate);
							// Calendar.MONTH counts from 0, hence the + 1; month index 2 and day 5
							// become 03 and 05 after padding.
							int day = cal.get(Calendar.DATE);
							int month = cal.get(Calendar.MONTH) + 1;
							String sday=null,smonth=null;
							if(day<10)
									sday="0"+day;
								else
									sday=day+"";
							if(month<10)
								smonth="0"+month;
							else
								smonth=month+"";
							String tdatetext = cal.get(Calendar.YEAR)
									+ "-" + smonth + "-"
									+ sday;

							treeset.add(tdatetext);

							Calendar cale = Calendar.getInstance();
							cale.setTime(endDate);
							int dayx = cale.get(Calendar.DATE);
							int monthx = cale.get(Calendar.MONTH) + 1;
							if(dayx<10)
								sday="0"+dayx;
							else
								sday=dayx+"";
							if(monthx<10)
								smonth="0"+monthx;
							else
								smonth=monthx+"";
							String tdatetext2 = cale.get(Calendar.YEAR)
									+ "-" + smonth + "-"
									+ sday;

							treeset.add(tdatetext2);

						} else if (resultLen == 60 || resultLen == 30||resultLen == 31||resultLen == 24 || resultLen == 12) {

						}else if (resultLen == 2) {
							// Length 2 stops after the first interval without adding it.
							break;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					}
				}

				// Copies the set in sorted order; with no matching intervals the list is empty but
				// Result is still true.
				if(treeset.size()>0) {
					for (String tas : treeset) {
						times.add(tas);
					}
				}

				result.ObjValue = times;
				return result;
			}
			// workflow failed
			else {
				result.Result = false;
				result.Description = mapResults.get("RETURN_STATUSDESCR");
				return result;
			}

		} catch (Exception e) {
			result.Result = false;
			result.Description = e.getMessage();
			return result;
		}

	}
}
