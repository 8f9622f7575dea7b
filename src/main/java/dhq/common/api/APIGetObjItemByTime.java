/*
 * Fetches folder entries for a camera path and a time from the server and turns the indexed
 * key/value reply into ObjItem objects. The constructor only stores the query. StartRequest
 * encodes the time and camera path, then builds a parameter string with the folder id, existing
 * file id, search flag and count. It chooses a session or publish URL from additionStr and sends
 * the request. It then reads the status and the indexed RETURN_* entries from mapResults and
 * returns one ObjItem for each index that has a path.
 */
package dhq.common.api;

import android.util.Log;

import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class APIGetObjItemByTime extends APIBase<List<ObjItem>> {

	long ParentID = -1;
	String Time;
	String existFileID;
	String mCameraPath;
	String strSearch;
	int mSearchNum;
	/**
	 * A flag string that is searched only for the substrings "fixstart=true" and "ifpublish=true".
	 */
	String additionStr = "";
	
	public APIGetObjItemByTime(long ParentID,String cameraPath, String Time,String existFileID,String serach,int num,String additionStr) {
		this.ParentID = ParentID;
		this.Time = Time;
		this.existFileID = existFileID;
		mCameraPath = cameraPath;
		strSearch = serach;
		mSearchNum = num;
		this.additionStr = additionStr;
	}

	@Override
	public FuncResult<List<ObjItem>> StartRequest() {
		FuncResult<List<ObjItem>> fResult = new FuncResult<List<ObjItem>>();
		
		try {
			// With "fixstart=true" the count is capped at 5, so a requested 8 becomes 5 while 3
			// stays 3.
			if (additionStr != null && additionStr.contains("fixstart=true")) {
				if (mSearchNum > 5)
					mSearchNum = 5;
			}
			// URLEncoder turns spaces into '+', and the replace makes them "%20". These fields are
			// overwritten, so a second call on the same instance would encode the already encoded
			// values again.
			Time = URLEncoder.encode(Time,"utf-8").replace("+", "%20");
			mCameraPath = URLEncoder.encode(mCameraPath,"utf-8").replace("+", "%20");
			// existFileID and strSearch go in without encoding. The whole string is passed as the
			// third argument of SendRequestToServer, where the other requests here pass an empty
			// string.
			String postSetting = "&folderID=" + ParentID + "&CameraPath=" + mCameraPath 
					+ "&setTime=" + Time + "&ExistFileID=" + existFileID
					+"&isSearch="+strSearch+"&num="+mSearchNum;

			String urlString = ApplicationBase.getInstance().GetHTTPer()
					+ ApplicationBase.getInstance().GetHost()
					+ ApplicationBase
							.getInstance()
							.getResources()
							.getString(
									LocalResource.getInstance().GetStringID(
											"API_GetObjItemByTime"));
			// Publish requests carry the fixed query "occupied=0L" instead of the session id.
			if (additionStr != null && additionStr.contains("ifpublish=true")) {
				urlString = urlString + "?occupied=0L";
			} else {
				urlString = urlString + "?sesID="
						+ ApplicationBase.getInstance().sessionID;
			}
			URI requestUri = new URI(urlString);
			FuncResult<String> strResult = this.SendRequestToServer(
					requestUri, null, postSetting, null, null);
			if (!strResult.Result) {
				fResult.Result = false;
				fResult.Description = strResult.Description;
				return fResult;
			}

			String returnValue = mapResults.get("RETURN_STATUS");
			fResult.status = returnValue;
			// The raw status is kept in fResult.status. When the server gives no description,
			// status "1" maps to the session-timeout text, "2" to the camera message, and any
			// other value to a generic error.
			if (returnValue == null || !returnValue.equalsIgnoreCase("0")) {
				fResult.Result = false;
				String strDescription = mapResults.get("RETURN_STATUSDESCR");
				if (strDescription == null || strDescription.equals("")) {
					if (returnValue != null && returnValue.equals("1")) {
						strDescription = ApplicationBase
								.getInstance()
								.getResources()
								.getString(
										LocalResource
												.getInstance()
												.GetStringID(
														"API_Descr_SessionTimeout"));
					} else if (returnValue != null && returnValue.equals("2")) {
						strDescription = "Couldn't find this camera on server!";
					} else {
						strDescription = "Some errors occured on server!";
					}
				}
				fResult.Description = strDescription;
				return fResult;
			}

			
			// With no count key, totalNumber is 1. The loop runs from 0 to totalNumber inclusive,
			// with index 0 unsuffixed, so "2" reads RETURN_PATH, RETURN_PATH_1 and RETURN_PATH_2,
			// and skips any index without a path.
			int totalNumber = 1;
			if (mapResults.containsKey("RETURN_PATH_NUM"))
				totalNumber = StringUtil.StrToInt(mapResults
						.get("RETURN_PATH_NUM"));
			List<ObjItem> lstItems = new ArrayList<ObjItem>();
			Date d1 = new Date();
			for (int i = 0; i <= totalNumber;  i++) {
				String objKeyName = "";
				if (i == 0) {
					objKeyName = "";
				} else {
					objKeyName = "_" + i;
				}
				String deletedPath = mapResults.get("RETURN_PATH" + objKeyName);
				if (deletedPath == null)
					continue;

				// The trailing backslash is dropped so that the name is taken from the path
				// without its final separator.
				if (deletedPath.endsWith("\\")) {
					deletedPath = deletedPath.substring(0,
							deletedPath.length() - 1);
				}
				String curFolderName = PathUtil.GetThisName(deletedPath);

				ObjItem objItem = new ObjItem();
				objItem.ObjID = StringUtil.StrToLong(mapResults
						.get("RETURN_FILEID" + objKeyName));
				objItem.ObjName = curFolderName;
				objItem.ObjPath = deletedPath;
				objItem.ObjType = 1;
				objItem.ObjSize = StringUtil.StrToLong(mapResults
						.get("RETURN_FILESIZE" + objKeyName));
				objItem.SubFilesCount = StringUtil.StrToInt(mapResults
						.get("RETURN_SUBFILESCOUNT" + objKeyName));
				objItem.SubFoldersCount = StringUtil.StrToInt(mapResults
						.get("RETURN_SUBFOLDERSCOUNT" + objKeyName));
				objItem.Modify = mapResults.get("RETURN_MODIFYTIME"
						+ objKeyName);
				objItem.ModifyTime = StringUtil
						.StrToDate(mapResults.get("RETURN_MODIFYTIME"
								+ objKeyName));
				objItem.ShareID = StringUtil.StrToLong(mapResults
						.get("RETURN_SHAREID" + objKeyName));
				objItem.Permission = StringUtil.StrToInt(mapResults
						.get("RETURN_PERMISSIONID" + objKeyName));
				// Concatenating with "" turns a missing MD5 into the text "null" rather than a
				// null field.
				objItem.Md5Code = mapResults.get("RETURN_MD5CODE" + objKeyName)
						+ "";
				objItem.CreatorID = StringUtil.StrToLong(mapResults
						.get("RETURN_CREATEID" + objKeyName));
				objItem.CreateTime = StringUtil.StrToDate(mapResults
						.get("RETURN_CREATETIME" + objKeyName));
				// Every item ends with Permission 1, which replaces the value parsed a few lines
				// above.
				objItem.Permission = 1;
				
				// Both log lines show the item count and the milliseconds elapsed since the loop
				// began.
				String tempS = totalNumber+" / "+((new Date()).getTime()-d1.getTime())+"ms";
				
				Log.i("Parse from dictionary:", tempS);
								
				lstItems.add(objItem);
				
				Log.i("Insert into DB:", totalNumber+" / "+((new Date()).getTime()-d1.getTime())+"ms");
			}
			
			fResult.ObjValue = lstItems;
			fResult.Result = true;

		} catch (URISyntaxException e) {
			// A bad URI gets a fixed message. Any other exception, such as one from URLEncoder,
			// passes on its own message, and Result is never set to true in either case.
			fResult.Description = "Failed to connect DriveHQ";
			e.printStackTrace();
		} catch (Exception e) {
			fResult.Description = e.getMessage();
		}

		return fResult;
	}

}
