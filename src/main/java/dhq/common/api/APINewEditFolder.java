/*
 * Creates or renames a folder on the server and mirrors the change locally. StartRequest posts
 * folderPath, newFolderName and a description built from the app version, version code and device
 * model. It can also add a UTC modify time to the query. On status 0 it returns the new folder ID
 * and saves it under the folderID setting. It then replaces the cached entry in ObjItemDBCache
 * under the parent path, using the parent's ShareID, and renames the local directory when a new
 * name was given.
 */
package dhq.common.api;

import android.os.Build;

import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Date;

public class APINewEditFolder extends APIBase<Long> {
	String mFolderPath;
	String newFolderName;
	Date mModifyTime;

	/**
	 * create or rename a directory
	 */
	public APINewEditFolder(String folderPath, String newPath) {
		// An empty newPath keeps the name derived from folderPath and skips the local directory
		// rename.
		mFolderPath = folderPath;
		newFolderName = newPath;
	}

	/**
	 * modifyTime is local time; StartRequest converts it to UTC before sending.
	 */
	public APINewEditFolder(String folderPath, String newPath, Date modifyTime) {
		mFolderPath = folderPath;
		newFolderName = newPath;
		mModifyTime = modifyTime;
	}

	/**
	 * create or rename a directory
	 */
	@Override
	public FuncResult<Long> StartRequest() {
		FuncResult<Long> result = new FuncResult<Long>();
		String url_Str = "";
		url_Str = super.GetBaseUrlwithSession(ApplicationBase
				.getInstance()
				.getResources()
				.getString(
						LocalResource.getInstance()
								.GetStringID("API_NewEditFolder").intValue()));

		//本地utc时间
		if (mModifyTime != null) {
			final Date utcModifyDate = StringUtil.LocalDateToUTC(mModifyTime);
			try {
				// URLEncoder turns spaces into +, so they are swapped for %20 here. If encoding
				// fails, no modifytime is appended.
				url_Str += "&modifytime=" + URLEncoder.encode(StringUtil.DateToStr(utcModifyDate), "utf-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		URI uri;
		try {
			uri = new URI(url_Str);
			String _des = "CameraFTP_Android_" + PackageUtil.getVersion() + "."
					+ PackageUtil.getVersionCode() + "_"
					+ String.valueOf(Build.MODEL);
			String data = "";
			try {
				data = "folderPath=" + URLEncoder.encode(mFolderPath, "utf-8")
						+ "&newFolderName="
						+ URLEncoder.encode(newFolderName, "utf-8")
						+ "&folderDescr=" + URLEncoder.encode(_des, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			FuncResult<String> Result1 = SendRequestToServer(uri, null, data,
					null, null);
			if (Result1.Result == false) {
				result.Result = Result1.Result;
				result.Description = Result1.Description;
				return result;
			}
			String status = mapResults.get("RETURN_STATUS");
			// A missing or empty status is reported with the server-error string.
			if (status == null || status.equalsIgnoreCase("")) {
				result.Result = false;
				result.Description = ApplicationBase
						.getInstance()
						.getResources()
						.getString(
								LocalResource
										.getInstance()
										.GetStringID("API_Descr_ErrorOnServer")
										.intValue());
				return result;
			}
			String statusDescr = mapResults.get("RETURN_STATUSDESCR");

			if (status != null && status.equalsIgnoreCase("0")) {
				result.Result = true;
				String folderId = mapResults.get("RETURN_FOLDERID");
				// A missing or non-numeric RETURN_FOLDERID throws NumberFormatException out of
				// this method, since only URISyntaxException is caught.
				result.ObjValue = Long.parseLong(folderId);
				SystemSettings.SetValueByKey("folderID", "" + result.ObjValue);
				String parentFolder = "";
				// Paths use backslashes. Example: \Photos\2020 gives lastPos 7 and parent \Photos,
				// while a top-level \Photos gives lastPos 0 and an empty parent.
				int lastPos = mFolderPath.lastIndexOf("\\");
				if (lastPos > 0) {
					parentFolder = mFolderPath.substring(0, lastPos);
				}
				// 直接更新缓存文件cache
				ObjItemDBCache objDBCache = new ObjItemDBCache(
						ApplicationBase.getInstance().getApplicationContext());
				ObjItem des = objDBCache.GetSingleItemByPath(parentFolder);
				// The new item inherits the parent's ShareID, or 0 when the parent is not cached.
				Long parentShare = 0l;
				if (des != null) {
					parentShare = des.ShareID;
				}
				objDBCache.GetSingleItemByPath(mFolderPath);
				if (des != null) {
					objDBCache.DeleteCachedByPath(mFolderPath);
				}
				// Example: renaming \Photos\2020 to 2021 gives ObjPath \Photos\2021. With an empty
				// new name, the name comes from PathUtil.GetThisName(mFolderPath).
				String folderName = newFolderName;
				if (folderName.equals(""))
					folderName = PathUtil.GetThisName(mFolderPath);
				ObjItem newItem = new ObjItem();
				newItem.CreatorID = ApplicationBase.getInstance().GetCustomID();
				newItem.CreateTime = StringUtil.LocalDateToUTC(new Date());
				newItem.ModifyTime = StringUtil.LocalDateToUTC(new Date());
				newItem.ObjID = result.ObjValue;
				newItem.ObjName = folderName;
				newItem.ObjPath = parentFolder + "\\" + folderName;
				newItem.ObjSize = 0l;
				newItem.ObjType = 0;
				newItem.Permission = 7;
				newItem.RefreshTime = new Date(0L);
				newItem.ShareID = parentShare;
				newItem.SubFilesCount = 0;
				newItem.SubFoldersCount = 0;
				objDBCache.InsertItemLocally(newItem, parentFolder);
				objDBCache.Close();
				if (!newFolderName.equalsIgnoreCase(""))
					FileUtil.RenameDirecotry(mFolderPath, newFolderName);
			} else {
				result.Result = false;
				result.Description = statusDescr;
				// This status comes from the transport result, not from the RETURN_STATUS value.
				result.status = Result1.status;
			}
		} catch (URISyntaxException e) {
			result.Result = false;
			result.Description = e.getMessage();
		}
		return result;
	}

}
