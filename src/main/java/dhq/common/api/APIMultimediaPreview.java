/*
 * Downloads a file's preview by POST to a session URL and writes it over a local file, posting
 * progress to a UI Handler. StartRequest builds the URL with ConstructURL. It skips the transfer
 * when the local file already has the reported Content-Length, and otherwise copies the body in
 * 512 KB buffers. Setting the static copyfileID to 0 aborts any running copy, which then returns a
 * failed result.
 */
package dhq.common.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APIMultimediaPreview extends APIBase<Boolean> {
	private BufferedInputStream bin;
	Long mFileID;
	String madditQuery;
	Long mShareID;
	File mFile;
	Handler mSendMessageToUI;
	OutputStream moutputStream;
	// set to 0 from outside to stop the download
	public static long copyfileID = -1;

	public APIMultimediaPreview(long shareID, long fileID, String additQuery,
			File file, Handler sendMessageToUI) {
		mShareID = shareID;
		mFileID = fileID;
		// Each new instance resets the shared stop flag to its own file ID, so a stop requested
		// earlier does not cancel this download.
		APIMultimediaPreview.copyfileID = fileID;
		mFile = file;
		mSendMessageToUI = sendMessageToUI;
		madditQuery = additQuery;
	}

	/**
	 * Example: fileID 42, shareID 0 and additQuery "a=1" give the base URL plus
	 * "&fileID=42&forcedDownload=true&a=1". additQuery is appended without encoding.
	 */
	private String ConstructURL() {
		String url_step1 = super.GetBaseUrlwithSession(
				true,
				ApplicationBase
						.getInstance()
						.getResources()
						.getString(
								LocalResource
										.getInstance()
										.GetStringID("API_getMultimediaPreview")
										.intValue()));
		url_step1 += "&fileID=" + mFileID + "&forcedDownload=true";
		if (mShareID > 0)
			url_step1 += "&share=true&shareID=" + mShareID;
		if (madditQuery != null && !madditQuery.equalsIgnoreCase(""))
			url_step1 += "&" + madditQuery;
		return url_step1;
	}

	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result = new FuncResult<Boolean>();
		try {
			String url_step1 = ConstructURL();
			HttpURLConnection conn = (HttpURLConnection) new URL(url_step1)
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.connect();
			long totallen = conn.getContentLength();
			int returncode = conn.getResponseCode();
			if (returncode != HttpURLConnection.HTTP_OK) {
				result.Result = false;
				result.Description = conn.getResponseMessage();
				result.status = conn.getResponseCode() + "";
				return result;
			}
			// A missing file has length 0, so a response with Content-Length 0 counts as already
			// downloaded. An unknown length (-1) never matches.
			if (totallen == mFile.length()) {
				result.Result = true;
				result.Description = "";
				return result;
			}
			
			try {
				// Append mode is off, so any earlier partial copy is truncated.
				moutputStream = new FileOutputStream(mFile, false);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result.Result = false;
				result.Description = e.getMessage();
				return result;
			}
			bin = new BufferedInputStream(conn.getInputStream());
			int i = 0;
			// The loop is bounded by Content-Length. When the server sends no length, totallen is
			// -1 and the loop runs until the stream ends.
			while (totallen < 0 || i < totallen) {
				int onceLoad = 512*1024;
				byte[] bytes = new byte[onceLoad];
				int len = 0;
				int pos = 0;
				// counter throttles progress: a message with what 100 goes out on every tenth
				// read, carrying TotalSize, Loaded and the inherited ProgressID.
				int counter = 0;
				// fill the buffer until it is full or the stream ends
				while (len >= 0) {
					if (copyfileID == 0) {
						// The outer catch handles this exception, so a stop returns Result false.
						// The bytes already written stay in the file.
						throw new NullPointerException("stoped");
					}
					len = bin.read(bytes, pos, onceLoad - pos);
					counter++;
					// read returns 0 once the buffer is full, because the requested length is then
					// 0, and returns -1 at end of stream. Either value ends this fill.
					if (len <= 0)
						break;

					pos += len;
					i += len;
					if (counter < 10)
						continue;
					counter = 0;
					Message msg = mSendMessageToUI.obtainMessage();
					msg.what = 100;
					Bundle b = new Bundle();
					b.putLong("TotalSize", totallen);
					b.putLong("Loaded", i);
					b.putString("ProgressID", ProgressID);
					msg.setData(b);
					mSendMessageToUI.sendMessage(msg);
				}
				try {
					moutputStream.write(bytes, 0, pos);
				} catch (Exception ec) {
					result.Result = false;
					result.Description = "";
					return result;
				}
				// At end of stream, a known length that was not reached means the transfer was cut
				// short. Example: totallen 1000 with i at 800 fails.
				if (len < 0) {
					if (totallen >= 0 && i < totallen) {
						result.Result = false;
						result.Description = "";
						return result;
					}
					break;
				}
			}
			result.Result = true;
			result.Description = "";
			return result;
		} catch (Exception e) {
			result.Result = false;
			result.Description = "";
			return result;
		} finally {
			try {
				if (bin != null)
					bin.close();
			} catch (Exception e1) {
			}
			try {
				moutputStream.close();
			} catch (Exception ex) {
			}
		}
	}
}
