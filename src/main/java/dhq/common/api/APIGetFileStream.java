/*
 * Downloads one file, or a byte range of it, over an HTTP GET and returns the response body
 * wrapped in AbortableStream. The query carries the session ID, the file ID, share parameters when
 * the share ID is positive, any extra query, and start, size and optional end bytes. A 403 whose
 * message contains "Session is invalid" yields null instead of a result, so the caller can start a
 * new session. Abort disconnects the connection kept in a field, while closing the returned stream
 * only marks it aborted.
 */
package dhq.common.api;

import android.os.Build;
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

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class APIGetFileStream {
	 private HttpURLConnection urlConnection = null;
	 protected long mFileID;
	 private final long mShareID;
	 private final String mAdditQuery;
	 private final long mStart;
	 private final long mEnd;
	 private final long mFileSize;
	
	 public APIGetFileStream( long fileID, long shareID, long fileSize, long start, String additQuery) {	
		 mFileID = fileID;
		 mShareID = shareID;
		 mAdditQuery = additQuery;
		 mFileSize = fileSize;
		 mStart = start;
		 // An end of 0 means no endByte parameter is sent, because it is only added when positive.
		 mEnd = 0;
	 }
	 
	 public APIGetFileStream( long fileID, long shareID, long fileSize, long start, long end, String additQuery) {	
		 mFileID = fileID;
		 mShareID = shareID;
		 mAdditQuery = additQuery;
		 mFileSize = fileSize;
		 mStart = start;
		 mEnd = end;
	 }
	 
	 /**
	  * Clearing the field makes a second call do nothing.
	  */
	 public void Abort(){
		 if (urlConnection!=null)
			 urlConnection.disconnect();
		 urlConnection = null;
	 }
	 
	 /**
	  * Joins scheme, host and the "API_Download" resource path, with no query.
	  */
	 private String ConstructURL() {
		String downloadurl = ApplicationBase.getInstance().GetHTTPer()+ ApplicationBase
				 .getInstance().GetHost() + ApplicationBase
				 .getInstance()
				 .getResources()
				 .getString(LocalResource.getInstance().GetStringID("API_Download").intValue());

		return downloadurl;
	 }

	 public  FuncResult<InputStream> StartRequest( ) { 
		 
		FuncResult<InputStream> retObj = new FuncResult<InputStream>();

		 String downloadurl = ConstructURL(); 
		 String urlString, urlString0;
		try {
			urlString0 = downloadurl;
			
		    // The session ID is appended as is, while fileID and forcedDownload are form-encoded;
		    // the extra query is also appended unencoded. For file 42, share 7 and start 100 the
		    // query ends
		    // "...&fileID=42&forcedDownload=true&share=true&shareID=7&startByte=100&fileSize=...&compress=false".
		    urlString = urlString0+"?sesID="+ApplicationBase.getInstance().sessionID;
		   	 
		   	 List<NameValuePair> nv = new ArrayList<NameValuePair>();
		   	 nv.add(new BasicNameValuePair("fileID",""+ mFileID));
		   	 nv.add(new BasicNameValuePair("forcedDownload", "true"));
		     String parameters = URLEncodedUtils.format(nv, "utf-8");
	       
	         urlString = urlString + "&"+ parameters;
	         
	         // for sharing objects, we need &share=true&shareID=shareid for retrieving/uploading/downloading files under a shared folder
	         if ( mShareID > 0)
	         {
	        	 urlString = urlString + "&share=true&shareID=" + mShareID;
	         }
	        	 if (mAdditQuery!=null && !mAdditQuery.equalsIgnoreCase(""))
	        	 {
	        		 urlString += "&" + mAdditQuery;
	        	 }
	        	 //for resume download;
	        	 urlString += "&startByte="+mStart+"&fileSize="+ mFileSize+"&compress=false";

	        	 if (mEnd > 0) {
	        		 urlString = urlString + "&endByte=" + mEnd;
	        	 }
	 
	        	// keep the session id out of the log
	        	String sessionID = ApplicationBase.getInstance().sessionID;
	         	// The empty-ID check matters because replacing an empty string would insert the
	         	// mask between every character.
	         	Log.i("APIUtil", sessionID == null || sessionID.isEmpty() ? urlString : urlString.replace(sessionID, "***"));
	            URL url = new URL(urlString);
	            urlConnection = (HttpURLConnection) url.openConnection();
	            //设置为GET请求方法
	            urlConnection.setRequestMethod("GET");
	            
	            try {
//	            	http header............................start	   
		    	  StringBuilder userAgent = new StringBuilder();
		    	  userAgent.append(ApplicationBase.getInstance().getApplicationName())
		    	  .append("; ")
		    	  .append(ApplicationBase.getInstance().GetAppVersion())
		    	  .append("; ")
		    	  .append("Android_")
		    	  .append(android.os.Build.VERSION.RELEASE) 
		    	  .append("; ")
		    	  .append(android.os.Build.MODEL) 
		    	  .append("; ")
		    	  .append(StringUtil.getDeviceName())
		    	  .append("' android");
		    	  urlConnection.setRequestProperty("User-Agent",userAgent.toString());
		    	  urlConnection.setRequestProperty("Keep-Alive", "300");//
		    	  urlConnection.setRequestProperty("Connection", "keep-alive" );//长连接
		    	  urlConnection.setRequestProperty("Cookie", ""); 
//		    	  http header............................end   
		            //设置连接、读取超时
		            urlConnection.setConnectTimeout(30000);
		            // Both connecting and each read wait at most 30 seconds.
		            urlConnection.setReadTimeout(30000);
		             //设置可写出
		            urlConnection.setDoOutput(true);
	                //设置可输入
		            urlConnection.setDoInput(true);
		            
		            urlConnection.setRequestProperty("Charset", "utf-8");
		            
		            //设置不用缓存
		            urlConnection.setUseCaches(false );
		            
		            //设置请求类型。
		            urlConnection.setRequestMethod("GET");
		    
	                //连接
		            urlConnection.connect();
		            
	    		    int responseCode = urlConnection.getResponseCode();
	    		    
		    		String responseMsg = urlConnection.getResponseMessage();
		    		// Checked before getInputStream, which would throw for this status.
		    		if (responseCode == 403 && responseMsg != null && responseMsg.contains("Session is invalid")) {
		    			return null; // null means we might need to re-start session
		    		}
		    		// getInputStream throws IOException for error codes such as 404, so
		    		// those cases normally end in the IOException handler with status "3".
		    		InputStream in = urlConnection.getInputStream();
		    		if (responseCode == 404 && responseMsg != null) {
		    			retObj.Result = false;
		    			retObj.Description = "Video path is invalid. ";
		    			return retObj;
		    		}
		    		
		    		if ( in != null ) {
		    				// The 256 KB buffered wrapper is what the caller reads; its close does
		    				// not disconnect, so Abort is needed to release the connection.
		    				InputStream abortable = new AbortableStream(in);

		    				if (responseCode == 404 && responseMsg != null) {
		    				  retObj.Result = false;
		    				  retObj.Description ="Video path is invalid";
		    		    	}else if (responseCode == 403 && responseMsg != null && responseMsg.contains("Session is invalid")) {//session timeout, re-start login. 
		    		    			retObj = null; // null means we might need to re-start session
		    		    	} else {
		    				  retObj.Result = true;
		    				  retObj.ObjValue = abortable;
		    				}
		    		        return retObj;
		    		}
		    		
		    	} catch (IOException e) {
					// Status "3" marks an I/O failure, including the cancellation caused by Abort
					// disconnecting during connect.
					e.printStackTrace();
					retObj.Result  = false;
					retObj.status = "3";
					retObj.Description = "Exception, the request has been cancelled.! ";
					return retObj;
				}    
	              
		   } catch (Exception e) {
			 retObj.Result = false;
			 retObj.Description = e.getMessage();
			e.printStackTrace();
		}
		
		// Reached when the input stream is null or after a non-I/O exception.
		return retObj;
	 }
	
    static class AbortableStream extends BufferedInputStream {
        public AbortableStream(InputStream in) {
            super(in, 256 * 1024);
         }

        public boolean _aborted = false;

        @Override
        public int read(byte[] bytes, int offset, int length)
                throws IOException {
            if (_aborted) {
                throw new IOException("The stream has already been aborted.");
            }
            // i counts the waited time in milliseconds
            int i = 1;
            // End of stream (-1) is never returned; each -1 is retried after a 50 ms sleep. The
            // counter starts at 1 and gains 50 per try, so it passes 30000 on the 600th try after
            // 599 sleeps, about 30 seconds, and then an IOException is thrown instead.
            while (true) {
              i += 50;
              int readLength = super.read(bytes, offset, length);
              if( readLength != -1 ) {
            	  return readLength;
              }
              if (_aborted || i > 30000) { //aborted or waiting too long
                  break;
              }
              ThreadHelper.Sleep(50); // wait for more data to arrive
            }
            throw new IOException("The stream has already been aborted.");
        }

        @Override
        public void close() {
            // Only sets the flag, so the next read throws; the wrapped stream stays open.
            this._aborted = true;
        }
    }
	 

}
