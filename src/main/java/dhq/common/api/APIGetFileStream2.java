/*
 * Opens a ranged download from the server and returns the response body as an InputStream.
 * StartRequest builds the download URL from the application's protocol, host and the API_Download
 * resource string. It adds either a session parameter or a publish marker, then the caller's extra
 * query and the byte range. It sends the request through the base class with getNetworkStream set
 * and, on success, returns GetDownloadingStream. AbortableStream is a buffered wrapper whose reads
 * wait out a temporary end of stream until closed or timed out.
 */
package dhq.common.api;

import android.util.Log;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.ThreadHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

public class APIGetFileStream2 extends APIBase<InputStream> {
	 private  HttpURLConnection urlConnection = null;
	 private final String mAdditionQuery;
	 /**
	  * Range start; the request sends numBytes as mEnd minus mStart, so a range of 1000 to 5000
	  * asks for 4000 bytes starting at byte 1000.
	  */
	 private final long mStart;
	 private final long mEnd;

	    public APIGetFileStream2(long start,long end, String additionQuery) {
	    	mAdditionQuery = additionQuery;
			mStart = start;
			mEnd = end;
	    }
	    public void Abort() {
	        if (urlConnection != null) {
	        	urlConnection.disconnect();
	        }
	        urlConnection = null;
	    }

	 private String ConstructURL()
		{
			String url;
			url = ApplicationBase.getInstance().GetHTTPer() + ApplicationBase.getInstance().GetHost() + ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Download"));

			return url;
		}


	@Override
	public FuncResult<InputStream> StartRequest() {
		FuncResult<InputStream> inputstream = new FuncResult<InputStream>();
		inputstream.ObjValue = null;
		String url = this.ConstructURL();
		FuncResult<String> result;
		try {
			String query = url;
		
			 // Publish requests, whose extra query contains ifpublish=true or publish_clips=true,
			 // get an occupied marker instead of the session ID; every other request carries
			 // sesID.
			 query = query + (mAdditionQuery != null && (mAdditionQuery.contains("ifpublish=true") || mAdditionQuery.contains("publish_clips=true") )?"?occupied=0L":"?sesID=" + ApplicationBase.getInstance().sessionID);
			// The extra query is appended verbatim with no separator added, so any separator must
			// come from the caller.
			query +=  this.mAdditionQuery;
			query += "&startByte=" + this.mStart + "&numBytes=" + (this.mEnd - this.mStart);
			
			// the full query carries the session ID, so only the base URL is logged
			Log.i("APIUtil", url);
			   java.net.URI oUrl = new URI(query);
			this.getNetworkStream = true;
			result = this.SendRequestToServer(oUrl, null, "", null, "",null);

			// A null result is treated as success too; the stream itself is fetched from the base
			// class after the send.
			if (result == null || result.Result) {
				inputstream.Result = true;

				inputstream.ObjValue = this.GetDownloadingStream();
			}
			else {
				// The server's own status description is used when the response was parsed into
				// mapResults with a status; otherwise the transport-level description is used.
				if(mapResults!=null && mapResults.containsKey("RETURN_STATUS")) {
					inputstream.Result = false;

					inputstream.Description = mapResults.get("RETURN_STATUSDESCR");

					inputstream.status = result.status;
				}else
				{
					inputstream.Result=false;
					inputstream.Description = result.Description;
					inputstream.status = result.status;
				}
				
				
			}
		} catch (Exception e) {
			inputstream.Result = false;
			inputstream.Description = e.getMessage();
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
			inputstream.Result = false;
			inputstream.Description = e.getMessage();
		}

		return inputstream;
	}
	static class AbortableStream extends BufferedInputStream {
        public boolean _aborted = false;

        public AbortableStream(InputStream in) {
            super(in,1024*256);
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            if (_aborted)
                throw new IOException("The stream has already been aborted.");
            // keep retrying on end of stream until aborted or about 30 seconds have passed
            int sleep = 1;
            do {
            	// The counter starts at 1 and grows by 50 per attempt, so it passes 30000 on the
            	// 600th attempt (1 + 600*50 = 30001), after about 599 sleeps of 50 ms.
            	sleep+=50;
                int read = super.read(buffer,byteOffset,byteCount);
                if (read != -1)
                    return read;
                if (_aborted)
                    break;
                if(sleep>30000)
                {
                	break;
                }
                ThreadHelper.Sleep(50);
            }
            while (true);
           
            // Reached on abort and on timeout alike, so both surface as the same IOException
            // message.
            throw new IOException("The stream has already been aborted.");
        }

        @Override
        public void close() {
            // Only marks the stream aborted, so the next read, or a read waiting in the retry
            // loop, throws; super.close is not called here.
            _aborted = true;
        }
    }
}
