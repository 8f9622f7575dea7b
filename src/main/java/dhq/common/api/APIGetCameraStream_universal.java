/*
 * Opens an HTTP GET to the camera streaming API and returns the response body wrapped in a
 * buffered stream that waits for more data instead of ending early. StartRequest builds the base
 * address through ConstructURL, adds the query, connects, and then sorts the response. A 403 with
 * an invalid-session message triggers a relogon with saved credentials and a retry. A 404 with a
 * path message gives a failure text, and any other response with a body succeeds. The open
 * connection is kept in a field so Abort can disconnect it, and the static lock is shared by every
 * instance.
 */
package dhq.common.api;

import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.CookieManager;

import dhq.common.data.CameraftpSettings;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.ThreadHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class APIGetCameraStream_universal {
	private String cameraPath;
	private String startTime;
	private String isSearch;
	private String addtionalStr;
	private String lastFileID;
	private String mIsFastPlay;
	private String mFileID;
	protected long shareID;
	private long mStart;
	/**
	 * Shared by all instances, so relogons started by concurrent requests run one at a time.
	 */
	static Lock lock = new ReentrantLock();

	public APIGetCameraStream_universal(long shareID, String cameraPath,
			String startTime, String isSearch, String lastFileID,
			String IsFastPlay, String fileID, long startPosition) {
		this.shareID = shareID;
		this.cameraPath = cameraPath;
		this.startTime = startTime;
		this.isSearch = isSearch;
		this.lastFileID = lastFileID;
		mIsFastPlay = IsFastPlay;
		mFileID = fileID;
		mStart = startPosition;
		this.addtionalStr="";
	}
	/**
	 * addtionalStr is appended to the query text as is, right after the shareID number, so it must
	 * start with '&' and already be encoded.
	 */
	public APIGetCameraStream_universal(long shareID, String cameraPath,
			String startTime, String isSearch, String lastFileID,
			String IsFastPlay, String fileID, long startPosition, String addtionalStr) {
		this.shareID = shareID;
		this.cameraPath = cameraPath;
		this.startTime = startTime;
		this.isSearch = isSearch;
		this.lastFileID = lastFileID;
		mIsFastPlay = IsFastPlay;
		mFileID = fileID;
		mStart = startPosition;
		this.addtionalStr=addtionalStr;

	}
	
	/**
	 * Holds the connection of the latest StartRequest; each call overwrites it, so Abort only
	 * reaches the most recent one.
	 */
	private HttpURLConnection urlConnection = null;
	/**
	 * Disconnects and clears the field, so a second Abort, or one before any request, does
	 * nothing.
	 */
	public void Abort()
	{
		if(urlConnection!=null)
			urlConnection.disconnect();
		urlConnection = null;
	}
	public FuncResult<InputStream> StartRequest() {
		FuncResult<InputStream> result = new FuncResult<InputStream>();

		InputStream stream = null;
		String url = ConstructURL();
		try {
			// Only these pairs are form-encoded as UTF-8; shareID and addtionalStr are appended
			// raw after them.
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("ReturnThumb", mIsFastPlay));
			list.add(new BasicNameValuePair("StartTime", startTime));
			list.add(new BasicNameValuePair("isSearch", isSearch));
			list.add(new BasicNameValuePair("CameraPath", cameraPath));
			list.add(new BasicNameValuePair("LastFileID", lastFileID));
			list.add(new BasicNameValuePair("fileID", mFileID));
			list.add(new BasicNameValuePair("start", mStart + ""));
			String requestURL = url
					+ "&"
					+ URLEncodedUtils.format(list, "utf-8")
					+ "&shareID=" + shareID +addtionalStr;
			Log.i("APIUtil", requestURL);
			URL postUrl = new URL(requestURL);
			urlConnection = (HttpURLConnection) postUrl.openConnection();
			urlConnection.setRequestMethod("GET");
			try {
				// These defaults stay if connecting fails before a status is read, so a network
				// error skips the checks below and ends at the stream-null test.
				int responseCode = 200;
				String message = "";
				try {
					urlConnection.setConnectTimeout(30000);
					urlConnection.setReadTimeout(30000);

					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();

					urlConnection.setDoOutput(true);
					urlConnection.setDoInput(true);
					urlConnection.setRequestProperty("Charset", "utf-8");
					urlConnection.setUseCaches(false);

					urlConnection.connect();
					cookieManager.removeAllCookie();
					// Status and message are read before getInputStream, which throws for error
					// statuses such as 403 and 404; that is why the session and path checks below
					// still see them while the stream is null.
					responseCode = urlConnection.getResponseCode();
					message = urlConnection.getResponseMessage();

					stream = urlConnection.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A relogon needs both saved credentials; with either missing the call gives up
				// and returns null rather than a result.
				if (responseCode == 403 && message != null
						&& message.contains("Session is invalid")) {
					SharedPreferences sharedPreferences = ApplicationBase
							.getInstance().getSharedPreferences(
									"CameraFTPViewer",
									ApplicationBase.MODE_PRIVATE);
					String strUsername = sharedPreferences.getString(
							"USERNAME", "");
					String strPassword = sharedPreferences.getString(
							"PASSWORD", "");
					if ((strUsername.equals(""))
							|| (strPassword.equals("")))
						return null;
					// Logs on again at most once every 30 seconds. The retry's own result is
					// returned; otherwise this call returns null.
					if (System.currentTimeMillis()
							- ApplicationBase.lastLogonTime > 30 * 1000) {
						// The lock is always released, because exceptions from LoginRelogon are
						// caught before unlock runs.
						lock.lock();
						try {
							ApplicationBase.getInstance().apiUtil
									.LoginRelogon(strUsername, strPassword,
											true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						lock.unlock();
						return StartRequest();
					}
					return null;
				} else if (responseCode == 404 && message != null
						&& message.contains("Camera path is invalid.")) {
					result.Result = false;
					result.Description = "Camera path is invalid, please refresh the published camera list! ";
					return result;
				}
				// Reached when connecting or reading the body failed; the result goes back with no
				// field set by this method.
				if (stream == null)
					return result;
				// Wraps the body with a 256 KB buffer (1024 × 256 = 262144 bytes), whose reads
				// wait at end of stream as described in read.
				AbortableStream _stream = new AbortableStream(stream);
				if (responseCode == 404 && message != null
						&& message.contains("path is invalid")) {
					result.Result = false;
					result.Description = LocalResource.getInstance()
							.GetString("pathisinv")
							+ cameraPath.replace("\\", "")
							+ LocalResource.getInstance().GetString(
									"alreayexist");
					return result;
				} else if (responseCode == 403 && message != null
						&& message.contains("Session is invalid")) {
					SharedPreferences sharedPreferences = ApplicationBase
							.getInstance().getSharedPreferences(
									"CameraFTPViewer",
									ApplicationBase.MODE_PRIVATE);
					String strUsername = sharedPreferences.getString(
							"USERNAME", "");
					String strPassword = sharedPreferences.getString(
							"PASSWORD", "");
					if (((strUsername.equals(""))) || (strPassword.equals("")))
						;
					else {
						ApplicationBase
								.getInstance().apiUtil
								.LoginRelogon(strUsername, strPassword, false);
					}
					StartRequest();
					return null;
				} else {
					// On success the caller owns the wrapped stream and ends it with close, which
					// only marks it aborted.
					result.Result = true;

					result.ObjValue = _stream;
					return result;
				}

			} catch (final Exception ex) {
				result.Result = false;
				result.Description = ex.getMessage();
				ex.printStackTrace();
				return result;
			}

		} catch (Exception ex) {
			result.Result = false;
			result.Description = ex.getMessage();
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Joins the scheme prefix, the streaming API setting, the localized method path and the
	 * session ID; StartRequest then appends the rest of the query after '&'.
	 */
	private String ConstructURL() {
		String strUseHTTP = ApplicationBase.getInstance().GetHTTPer();
		String strPort = CameraftpSettings.getRETURN_STEAMINGAPI();
		String strExtendMethodName = ApplicationBase
				.getInstance()
				.getResources()
				.getString(
						LocalResource.getInstance().GetStringID(
								"API_GetCameraStream"));
		return strUseHTTP + "" + strPort + strExtendMethodName + "?sesID="
				+ ApplicationBase.getInstance().sessionID;
	}

	class AbortableStream extends BufferedInputStream {
		public AbortableStream(InputStream in) {
			super(in, 1024 * 256);
		}

		/**
		 * Set by close; it is checked before and during each read, so a waiting read stops after
		 * at most one 50 ms sleep.
		 */
		public boolean _aborted = false;

		// Keeps retrying at end of stream until data arrives, the stream is
		// aborted or about 30 seconds have passed.
		@Override
		public int read(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
			if (_aborted)
				throw new IOException("The stream has already been aborted.");
			// duration counts simulated milliseconds, growing by 50 per pass: end of stream is
			// retried until it exceeds 30000, on the 600th pass (1 + 600 × 50 = 30001) after 599
			// sleeps, about 30 seconds.
			int duration = 1;
			while (true) {
				duration += 50;
				int count = super.read(buffer, byteOffset, byteCount);
				// A count of 0, as for a byteCount of 0, is returned at once; only -1 starts the
				// wait.
				if (count != -1)
					return count;
				if (duration > 1000 * 30)
					break;

				if (_aborted)
					break;
				ThreadHelper.Sleep(50);
			}
			// Timeout and abort both end in this exception, so this method never returns -1 to its
			// caller.
			throw new IOException("The stream has already been aborted.");
		}

		@Override
		public void close() {
			// Only sets the flag; the superclass close is not called, so the wrapped stream is not
			// closed here.
			_aborted = true;
		}
	}
}
