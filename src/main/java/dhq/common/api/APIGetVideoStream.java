/*
 * Opens an HTTP GET download of one file and returns its body as a stream. StartRequest builds the
 * URL from the host, session ID, file ID, optional share ID and extra query text. It then sets
 * headers and 30-second timeouts and checks the status code before reading the body. The open
 * connection is kept in a field so that Abort can disconnect it while the stream is in use. The
 * returned stream is wrapped so that reads wait for data instead of returning end-of-stream, and
 * closing it only raises an abort flag.
 */
package dhq.common.api;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;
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

public class APIGetVideoStream {

	protected long mFileID;
	private long mShareID;
	private long mFileSize ;
	private String mAdditQuery;
	static Lock lock = new ReentrantLock();
	private Handler mSendMsgHandler ; 
	private HttpURLConnection urlConnection = null;

	public APIGetVideoStream(long fileID, long shareID,long fileSize, String additQuery, Handler sendMsgHandler) {		
		mFileID = fileID;
		mShareID = shareID;
		mSendMsgHandler  = sendMsgHandler;
		mAdditQuery = additQuery;
		mFileSize = fileSize;
	}
	
	/**
	 * Disconnects the current connection if one exists and clears the field; a second call, or a
	 * call before StartRequest, does nothing more.
	 */
	public void Abort()
	{
		if(urlConnection!=null)
		{
			urlConnection.disconnect();
		}
		urlConnection = null;
	}
	
	/**
	 * Returns only the scheme, host and download path; StartRequest appends the query parameters.
	 */
	private String ConstructURL()
	{
		String url = "";
		url = ApplicationBase.getInstance().GetHTTPer() + ApplicationBase.getInstance().GetHost() + ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Download"));
		return url;
	}

	public FuncResult<InputStream> StartRequest() {
		FuncResult<InputStream> ret = new FuncResult<InputStream>();
		
		String tempurl = ConstructURL();
		try {
			tempurl += "?sesID=" + ApplicationBase.getInstance().sessionID;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("fileID", "" + mFileID));
			params.add(new BasicNameValuePair("forcedDownload", "true"));
			// URLEncodedUtils percent-encodes the pairs, giving fileID=123&forcedDownload=true for
			// file 123.
			tempurl += "&" + URLEncodedUtils.format(params, "utf-8");
			if (mShareID > 0)
				tempurl += "&share=true&shareID=" + mShareID;
			
			// Extra query text is appended as given, without encoding, so it has to be a
			// ready-made query fragment.
			if(mAdditQuery != null && !mAdditQuery.equalsIgnoreCase(""))
			{
				tempurl +="&" + mAdditQuery;
			}
			
			// The download always starts at byte 0 without compression, using the size passed to
			// the constructor.
			tempurl += "&startByte=0&fileSize=" + mFileSize + "&compress=false";				
			Log.i("APIUtil",tempurl);
			InputStream stream = null;
			

			URL aURL = new URL(tempurl);

			urlConnection = (HttpURLConnection) aURL.openConnection();
			urlConnection.setRequestMethod("GET");
			try {
				String osVersion = Build.VERSION.RELEASE;
				String agent = ApplicationBase.getInstance().getApplicationName() + "; "
						+ ApplicationBase.getInstance().GetAppVersion();
				agent += "; Android_" + osVersion;
				agent += "; " + Build.MODEL;
				agent += "; " + StringUtil.getDeviceName() + "' android";
				urlConnection.setRequestProperty("User-Agent", agent);
				urlConnection.setRequestProperty("Keep-Alive", "300");
				urlConnection.setRequestProperty("Connection", "keep-alive");

				urlConnection.setRequestProperty("Cookie", "");

				urlConnection.setConnectTimeout(30 * 1000);
				urlConnection.setReadTimeout(30 * 1000);

				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);

				urlConnection.setRequestProperty("Charset", "utf-8");

				urlConnection.setUseCaches(false);

				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				int status = urlConnection.getResponseCode();

				String statusMessage = urlConnection.getResponseMessage();

				// getInputStream throws IOException on HTTP error codes, so the 404 and 403 checks
				// are made before it is called.
				if (status == 403 && statusMessage != null && statusMessage.contains("Session is invalid")) {
					// A session rejection returns null instead of a FuncResult, so callers must
					// test for null before reading Result.
					return null;
				}

				// A 404 with a message is reported as an invalid path without opening the body.
				if (status == 404 && statusMessage != null) {
					ret.Result = false;
					ret.Description = "Video path is invalid. ";
					return ret;
				}

				stream = urlConnection.getInputStream();


				if (stream != null) {
					AbortableStream as = new AbortableStream(stream);

					boolean bCancelStreamByServer = false;
					if (status == 404 && statusMessage != null) {
						bCancelStreamByServer = true;
					} else {
						if (status == 403 && statusMessage != null) {
							if (statusMessage.contains("Session is invalid")) {
								return null;
							}
						}
					}

					if (bCancelStreamByServer) {
						ret.Result = false;
						ret.Description = "Video path is invalid";
					} else {
						ret.Result = true;
						ret.ObjValue = as;
					}

				}

			} catch (IOException e) {
				// Network failures during the exchange are tagged with status "3"; other
				// exceptions, such as a malformed URL, reach the outer handler, which uses the
				// exception message.
				e.printStackTrace();
				ret.Result = false;
				ret.status = "3";
				ret.Description = "Exception, the request has been cancelled.! ";

			}

		} catch (Exception e1) {
			ret.Result = false;
			ret.Description = e1.getMessage();
			e1.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Wraps the body in a 256 KB buffer and turns an empty read into a wait.
	 */
	class AbortableStream extends BufferedInputStream {

		public boolean _aborted = false;

		public AbortableStream(InputStream in) {
			super(in, 256 * 1024);
		}

		@Override
		public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
			if (_aborted)
				throw new IOException("The stream has already been aborted.");

			// Each -1 from the underlying read adds 50 to counter and sleeps 50 ms. After about
			// 600 empty reads, roughly 30 seconds, the method throws. This method never returns -1
			// to its caller.
			long counter = 1;
			int read = -1;
			while ((read = super.read(buffer, byteOffset, byteCount)) == -1) {
				counter += 50;
				if (_aborted || counter > 30 * 1000) {
					throw new IOException("The stream has already been aborted.");
				}
				ThreadHelper.Sleep(50);
			}

			return read;
		}

		/**
		 * Does not close the wrapped stream; it only sets the flag that read checks, so the next
		 * read throws and a pending wait loop ends within about 50 ms.
		 */
		@Override
		public void close() {
			_aborted = true;
		}
	}

}
