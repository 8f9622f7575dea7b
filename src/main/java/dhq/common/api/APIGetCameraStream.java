/*
 * Opens a camera video stream over HTTP and hands back the response body wrapped in a stream that
 * can be cut off. StartRequest builds the URL from the streaming host in CameraftpSettings and the
 * current session ID. It adds the camera path, start time, search, last-file and fast-play values
 * and runs the GET through the client from getHttpClient. The request is kept in httpget so that
 * Abort, called from another thread, can cancel it while the caller is still reading. A 403 reply
 * is turned into a failure, and an invalid session triggers one re-login and a repeat of the
 * request.
 */
package dhq.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

public class APIGetCameraStream extends APIBase<InputStream> {
	protected long shareID ;
	String cameraPath;
	String startTime;
	String isSearch;
	String lastFileID;
	String mIsFastPlay;

	public APIGetCameraStream(long shareID,String cameraPath, String startTime, String isSearch, String lastFileID,String IsFastPlay) {
		this.shareID = shareID;
		this.cameraPath = cameraPath;
		this.startTime = startTime;
		this.isSearch = isSearch;
		this.lastFileID = lastFileID;
		this.mIsFastPlay = IsFastPlay;
	}

	public APIGetCameraStream(String cameraPath, String startTime,
			String isSearch, String lastFileID,String isFastPlay) {
	}
	

	private HttpGet httpGet = null;
	private InputStream instream;
	private HttpURLConnection urlConnection = null;
	private HttpClient httpclient = null;
	private ClientConnectionManager clientConnectionManager = null;
	
	/**
	 * Does nothing until StartRequest has set httpget. After a session retry it cancels the
	 * repeated request, because the repeat overwrites the field.
	 */
	public void Abort(){
		if(httpget!=null){
			try {
				httpget.abort();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	HttpGet httpget=null;
	/**
	 * True only during the repeat after a re-login, so a second invalid-session reply inside that
	 * repeat fails instead of looping.
	 */
	private boolean relogonTried = false;

	@Override
	public FuncResult<InputStream> StartRequest() {
		FuncResult<InputStream> result = new FuncResult<InputStream>();

		String URL = ConstructURL();
		
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ReturnThumb", mIsFastPlay));
			params.add(new BasicNameValuePair("StartTime", startTime));
			params.add(new BasicNameValuePair("isSearch", isSearch));
			params.add(new BasicNameValuePair("CameraPath", cameraPath));
			params.add(new BasicNameValuePair("LastFileID", lastFileID));
			
			// The parameters are form-encoded in UTF-8. shareID is a number and is appended as it
			// is.
			URL+="&"+URLEncodedUtils.format(params, "utf-8")+"&shareID="+shareID;
			Log.i("APIUtil",URLEncodedUtils.format(params, "utf-8")+"&shareID="+shareID);
			URL address = new URL(URL);

			httpclient = this.getHttpClient();
			httpget = new HttpGet(URL);
			HttpResponse response=null;
			try{
				  response =httpclient
						.execute(httpget);
			}catch (Exception e) {	
				result.Result = false;
				result.Description = e.getMessage();
				e.printStackTrace();
				return result;
			}
			try {
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					instream = entity.getContent();
					 
					abortableStream stream = new abortableStream(instream,httpget);
					
					int code=response.getStatusLine().getStatusCode();
					// The error text joins two localized strings around the camera path, with its
					// backslashes removed.
					if(code==403&&response.getStatusLine().getReasonPhrase()!=null&&response.getStatusLine().getReasonPhrase().contains("path is invalid")){
						result.Result = false;
						result.Description = LocalResource.getInstance().GetString("pathisinv")+cameraPath.replace("\\", "")+LocalResource.getInstance().GetString("alreayexist");
						
					}else
					if(response.getStatusLine().getStatusCode()==403&&response.getStatusLine().getReasonPhrase()!=null&&response.getStatusLine().getReasonPhrase().contains("Session is invalid")){
						// On an invalid session, the app logs in again with the stored credentials
						// when both are non-empty, then repeats the request once and returns the
						// repeat's result. If the repeat also fails, the call reports a failure.
						SharedPreferences preferences = ApplicationBase.getInstance().getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
						String strTemp = preferences.getString("USERNAME", "");		
						String strTemppwd = preferences.getString("PASSWORD", "");							
						httpget.abort();
						// The repeat rebuilds the URL from the current sessionID. Clearing the
						// flag in finally lets later calls retry again, even if the repeat throws.
						if(!relogonTried)
						{
							if(strTemp!=null && !strTemp.equals("")  && strTemppwd!=null && !strTemppwd.equals(""))
							{
								ApplicationBase.getInstance().apiUtil.LoginRelogon(strTemp,strTemppwd,true);
							}
							relogonTried = true;
							try {
								return this.StartRequest();
							} finally {
								relogonTried = false;
							}
						}
						result.Result = false;
						result.Description = response.getStatusLine().getReasonPhrase();
					}else{

						// Any other status code, not only 200, returns the body as a successful
						// stream.
						result.Result = true;
						result.ObjValue = stream;
					}
				}
			} catch (Exception e) {
				result.Result = false;
				result.Description = e.getMessage();
				e.printStackTrace();
			}
		} catch (Exception e) {
			result.Result = false;
			result.Description = e.getMessage();
			e.printStackTrace();
		}
		return result;
	}

	private String ConstructURL() {

		return ApplicationBase.getInstance().GetHTTPer()+CameraftpSettings.getRETURN_STEAMINGAPI()+ApplicationBase.getInstance().getResources()
				.getString(LocalResource.getInstance().GetStringID("API_GetCameraStream"))
				+ "?sesID=" + ApplicationBase.getInstance().sessionID ;
	}

	class abortableStream extends BufferedInputStream
	{

		public boolean _aborted = false;
		public HttpGet _httpget=null;
		public abortableStream(InputStream in,HttpGet httpget)
		{
			// Reads are buffered in 256 KiB (262144-byte) blocks.
			super(in, 262144);
			_httpget=httpget;
			
		}
		
		// retries end-of-stream reads for up to about 30 seconds before giving up
		@Override
		public int read(byte[] buffer, int byteOffset,int maxlen) throws IOException {
			if (_aborted)
				throw new IOException("The stream has already been aborted.");
			// count grows by 50 on each pass and the loop stops once it passes 30000. That allows
			// about 600 empty reads with 50 ms sleeps between them, roughly 30 seconds.
			int count=1;
			while(true)
			{
				count+=50;
				int len=super.read(buffer, byteOffset, maxlen);
				if (len != -1)
					return len;
				// Once close has set _aborted, the next empty read ends the wait at once.
				if(_aborted)
					break;
				if(count>30000) 
					break;
				ThreadHelper.Sleep(50);
			}
			throw new IOException("The stream has already been aborted.");
		}
		


		@Override
		public void close() {
			// Only sets the flag, so any read after this throws an IOException.
			_aborted = true;

		}

	}

}
