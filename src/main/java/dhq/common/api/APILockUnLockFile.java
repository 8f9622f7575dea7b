/*
 * Locks or unlocks one file on the server for the current session and turns the numeric reply
 * status into a success flag and a readable message. The constructor stores the enum choices as
 * their names and the share flag as "true" or "false". StartRequest puts these into the query
 * along with the URL-encoded path, the permission and the current time. Each request and its reply
 * status are also written to a log file through LogUtil. The raw status is copied to
 * FuncResult.status, so callers can check the exact code as well as Result.
 */
package dhq.common.api;

import android.content.res.Resources;
import android.text.TextUtils;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APILockUnLockFile extends APIBase<Boolean> {

	String mFilePath;
	String mLockAction;
	String mLockType;
	String mLockScope;
	String shareStr;
	String mPermission;

	/**
	 * The enums are stored by name, so lock with W and E puts action=lock, lockType=W and
	 * lockScope=E in the query.
	 */
	public APILockUnLockFile(String filePath, LockAction lockAction, LockType lockType, LockScope lockScope,
			boolean isShare, String permission) {
		mFilePath = filePath;
		mLockAction = lockAction.name();
		mLockType = lockType.name();
		mLockScope = lockScope.name();
		shareStr = String.valueOf(isShare);
		this.mPermission = permission;
	}

	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> resultFun = new FuncResult<Boolean>();
		try {
			Resources resources = ApplicationBase.getInstance().getResources();
			int apiID = LocalResource.getInstance().GetStringID("API_LockUnlockFile");
			String url = super.GetBaseUrlwithSession(resources.getString(apiID));
			// Only the path is encoded; the permission string is appended as given.
			url += "&objPath=" + URLEncoder.encode(mFilePath, "utf-8");
			url += "&action=" + mLockAction;
			url += "&lockType=" + mLockType;
			url += "&lockScope=" + mLockScope;
			url += "&share=" + shareStr;
			url += "&perm=" + mPermission;
			// The current time in milliseconds makes each request URL different, even for the same
			// file and action.
			url += "&time=" + System.currentTimeMillis();

			URI urlRequest = new URI(url);
			// Debug test in-out file:
			LogUtil.logLockProcessInfoToFile(mLockAction + " -> " + mFilePath + "---------");
			FuncResult<String> strResult = SendRequestToServer(urlRequest, null, "", null, null);

			if (strResult.Result) {
				String returnStatus = mapResults.get("RETURN_STATUS");
				if (returnStatus != null) {
					String returnDesc = "";
					if(!TextUtils.isEmpty(mapResults.get("RETURN_DESCR")))
						returnDesc = mapResults.get("RETURN_DESCR");
					LogUtil.logLockProcessInfoToFile("status--> " + returnStatus + " : Des--> " + returnDesc);
					resultFun.status = returnStatus;
					// Statuses 27, 28 and 29 also count as success: the file is already locked by
					// this user, is locked by the user named in RETURN_OBJLOCKEDBY, or is not
					// locked.
					if (returnStatus.equalsIgnoreCase("0")) {
						resultFun.Result = true;
						if (mLockAction.equalsIgnoreCase("lock"))
							resultFun.Description = "File locked successfully!";
						else
							resultFun.Description = "File unlocked successfully!";
					} else if (returnStatus.equalsIgnoreCase("1")) {
						resultFun.Result = false;
						resultFun.Description = "App not logged in!";
					} else if (returnStatus.equalsIgnoreCase("2")) {
						resultFun.Result = false;
						resultFun.Description = "File is not exist!";
					} else if (returnStatus.equalsIgnoreCase("18")) {
						resultFun.Result = false;
						resultFun.Description = "Your account is overdue!";
					} else if (returnStatus.equalsIgnoreCase("21")) {
						resultFun.Result = false;
						resultFun.Description = "The file path is invalid!";
					} else if (returnStatus.equalsIgnoreCase("25")) {
						resultFun.Result = false;
						resultFun.Description = "Failed to lock the file!";
					} else if (returnStatus.equalsIgnoreCase("27")) {
						resultFun.Result = true;
						resultFun.Description = "The file is already locked by you!";
					} else if (returnStatus.equalsIgnoreCase("28")) {
						resultFun.Result = true;
						resultFun.Description = "The file is locked by " + mapResults.get("RETURN_OBJLOCKEDBY") + "!";
					} else if (returnStatus.equalsIgnoreCase("29")) {
						resultFun.Result = true;
						resultFun.Description = "The file is not locked!";
					} else if (returnStatus.equalsIgnoreCase("30")) {
						resultFun.Result = false;
						resultFun.Description = "Failed to unlock the file!";
					} else if (returnStatus.equalsIgnoreCase("31")) {
						resultFun.Result = false;
						resultFun.Description = "Unlock by info";
						if(!TextUtils.isEmpty(mapResults.get("RETURN_DESCR")))
							resultFun.Description = mapResults.get("RETURN_DESCR");
					}else{
						// An unknown code fails, and RETURN_DESCR replaces the generic message
						// when the server sent one.
						resultFun.Result = false;
						resultFun.Description = "Unhandled status :: " + returnStatus;
						if(!TextUtils.isEmpty(mapResults.get("RETURN_DESCR")))
							resultFun.Description = mapResults.get("RETURN_DESCR");
					}

				} else {
					// A reply with no status fails the same way and also prefers the server's
					// description.
					resultFun.Result = false;
					resultFun.Description = "Unknown error";
					if(!TextUtils.isEmpty(mapResults.get("RETURN_DESCR")))
						resultFun.Description = mapResults.get("RETURN_DESCR");
				}

			} else {
				resultFun.Result = false;
				resultFun.Description = strResult.Description;
			}

		} catch (URISyntaxException e) {
			// A malformed URL reports the localized failed-to-connect text; other exceptions, such
			// as an encoding error, give a fixed message.
			resultFun.Result = false;
			resultFun.Description = ApplicationBase.getInstance().getResources()
					.getString(LocalResource.getInstance().GetStringID("API_Descr_FailedToConnect"));
			e.printStackTrace();
		} catch (Exception e) {
			resultFun.Result = false;
			resultFun.Description = "UnExpect error";
			e.printStackTrace();
		}

		return resultFun;
	}

	/**
	 * Lock type and lock scope each have a single value, so every request sends the same type and
	 * scope.
	 */
	public enum LockType {
		W
	}

	public enum LockScope {
		E 
	}
	
	public enum LockAction {
		lock, unlock
	}
}
