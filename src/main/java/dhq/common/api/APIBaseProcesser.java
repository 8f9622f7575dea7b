/*
 * Base class for API calls. It builds request URLs with the session ID and app version attached
 * and hands out HTTP clients that share one static pooled connection manager. It parses server
 * replies made of "<p>key=value</p>" sections into the shared mapResults map, either from a whole
 * string or by streaming bytes. Parse methods must run before putKeyValue or putKeyValue2, since
 * they create or clear mapResults. Gzip, query-string and temp-file helpers sit alongside.
 */
package dhq.common.api;

import android.util.Log;

import dhq.common.util.ApplicationBase;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class APIBaseProcesser {

	/**
	 * Holds the key/value pairs from the last parse. It is null until a parse method runs, so
	 * putKeyValue and putKeyValue2 need a prior parse. The stream parsers clear it in place, so a
	 * reference held elsewhere sees the new content; parseResult replaces it.
	 */
	protected Map<String, String> mapResults = null;
	/**
	 * Phases of the byte parser: look for "<p>", collect key bytes up to '=', collect value bytes
	 * until "</p>", then eat an optional CRLF.
	 */
	enum ReadState { ReadingStart, ReadingKey, ReadingValue, ReadingSectionEnd }

	/**
	 * These byte constants are both the characters matched and the values of the int sub-state,
	 * which names the byte expected next.
	 */
	private final byte tag_s = (byte) '<';
	private final byte tag_e = (byte) '>';
	private final byte tag_e2 = (byte) '/';
	private final byte tag_m = (byte) '=';
	private final byte tag_p = (byte) 'p';
	private final byte tag_P = (byte) 'P';
	private final byte tag_r = (byte) '\r';
	private final byte tag_n = (byte) '\n';
	final String tag = "gL6Ij5KM7gL6gL6ae0Ef1cH2Ij5KM7";
	final String twoHyphens = "--";
	final String lineEnd = "\r\n";
	final int readFrequent = 2;

	public APIBaseProcesser() {
	}

	/**
	 * Splits "a=1&b=2" into {a=1, b=2}; a later duplicate key overwrites an earlier one. Every
	 * pair needs an '=' or sa[1] throws, and in "a=1=2" only "1" is kept.
	 */
	protected Map<String, String> parseString(String data) {
		String[] arrayMaps = data.split("&");
		int mapSize = arrayMaps.length;
		Map<String, String> map = new HashMap<String, String>(mapSize);

		for (String s : arrayMaps) {
			String[] sa = s.split("=");
			map.put(sa[0], sa[1]);
		}


		return map;
	}

	/**
	 * Searches an upper-cased copy so "<p>" and "<P>" both match, then cuts key and value from the
	 * original text. Only sections that split into exactly two parts are kept, so "<p>a=</p>" is
	 * skipped. Keys are trimmed but values are not.
	 */
	Map<String, String> parseResult(String xml) {
		mapResults = new ConcurrentHashMap<String, String>();
		String xmlUpper = xml.toUpperCase();
		int offset = 0;
		int start = -1, end = -1;

		while (true) {
			start = xmlUpper.indexOf("<P>", offset);
			if (start >= 0) {
				end = xmlUpper.indexOf("</P>", start);

				if (end > start) {
					start += 3;
					// The next search starts at this section's close, so each "<P>" is read once.
					offset = end;

					String[] sa = xml.substring(start, end).split("=");
					if (sa != null && sa.length == 2) {
						sa[0] = sa[0].trim();
						// A repeated key is numbered the same way as in putKeyValue.
						if (mapResults.containsKey(sa[0])) {
							int index = 1;
							String firstKey = sa[0] + "_NUM";
							if (mapResults.containsKey(firstKey)) {
								String firstValue = mapResults.get(firstKey);
								index = Integer.parseInt(firstValue) + 1;
							}
							String key = sa[0] + "_" + index;
							mapResults.put(key, sa[1]);
							mapResults.put(firstKey, "" + index);
						} else {
							mapResults.put(sa[0], sa[1]);
						}
					}
				} else {
					break;
				}
			} else {
				break;
			}
		}
		return mapResults;
	}

	/**
	 * Stores a value without losing earlier ones for the same key. Adding "id" three times with a,
	 * b, c gives id=a, id_1=b, id_2=c, with id_NUM=2 holding the highest suffix used. Callers can
	 * read id_NUM to learn how many extras exist.
	 */
	public void putKeyValue(String keyName, String value) {
		if(mapResults.containsKey(keyName)){
			int index1 = 1;
			String firstKey = keyName + "_NUM";
			if(mapResults.containsKey(firstKey)){
				String firstValue = mapResults.get(firstKey);
				index1 = Integer.parseInt(firstValue) + 1;
			}
			String key1 = keyName + "_" + index1;
			mapResults.put(key1, value);
			mapResults.put(firstKey, "" + index1);
		}
		else {
			mapResults.put(keyName, value);
		}
	}

	/**
	 * Like putKeyValue, but the suffix comes first: the second and third "id" become 1_id and
	 * 2_id. The counter is still kept under id_NUM.
	 */
	public void putKeyValue2(String keyName, String value) {
		if(mapResults.containsKey(keyName)){
			int index1 = 1;
			String firstKey = keyName + "_NUM";
			if(mapResults.containsKey(firstKey)){
				String firstValue = mapResults.get(firstKey);
				index1 = Integer.parseInt(firstValue) + 1;
			}
			String key1 = index1 + "_" + keyName;
			mapResults.put(key1, value);
			mapResults.put(firstKey, "" + index1);
		}
		else {
			mapResults.put(keyName, value);
		}
	}

	/**
	 * One pool shared by every client from getHttpClient, so connections are reused across
	 * requests and classes.
	 */
	static ClientConnectionManager manager;
	static HttpParams httpParams = new BasicHttpParams();
	static {
		// All parameters must be set before the manager is built at the end of this block, because
		// the manager takes httpParams. Up to 20 connections per host are allowed. Connect and
		// read each time out after 30 s.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
		HttpConnectionParams.setConnectionTimeout(httpParams, 30*1000);
        HttpConnectionParams.setSoTimeout(httpParams, 30*1000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 256*1024);
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		// Maps URL schemes to socket factories and default ports, 80 for plain and 443 for TLS.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
	}

	/**
	 * Each call returns a new client object, but all of them draw connections from the static
	 * manager and use the same params.
	 */
	protected static synchronized DefaultHttpClient getHttpClient(){
		DefaultHttpClient httpClient = new DefaultHttpClient(manager, httpParams);
        return httpClient;
    }

	/**
	 * Streams the reply body through a byte state machine instead of loading it whole. The state
	 * survives across read() chunks, so a tag split between two chunks still matches. Key and
	 * value share one 10240-byte buffer, so a longer key or value overflows it. The stream is not
	 * closed here.
	 */
	protected void parseResponseIntoMaps( HttpResponse httpResponse )
			throws IllegalStateException, IOException {
		InputStream is = httpResponse.getEntity().getContent();
		byte[] buffer = new byte[ 10240 ];

		if (mapResults != null) {
			mapResults.clear();
		}
		else {
			mapResults = new ConcurrentHashMap<String, String>();
		}

		ReadState readState = ReadState.ReadingStart;

		ByteBuffer keyBuffer = ByteBuffer.allocate(10240);
		String keyStr = "";
		int state = tag_s;

		while(true){
			int i, readLen = is.read(buffer, 0, buffer.length);
			if (readLen <= 0)
				break;

			// For "<p>size=42</p>\r\n" the path is: "<p>" starts a key, "size" is collected until
			// '=', then "42</p" is buffered, and '>' ends the value.
			for(i=0; i<readLen; i++){
				if(readState==ReadState.ReadingStart){
					if (state==tag_s&&buffer[i]==tag_s){
						state=tag_p;
					}else if (state==tag_p&&(buffer[i]==tag_p||buffer[i]==tag_P)){
						state=tag_e;
					}
					else if (state==tag_e&&buffer[i]==tag_e){
						// Clearing here is required because the '>' that closed the previous value
						// was appended to the buffer.
						keyBuffer.clear();
						if(keyBuffer.position() > 0) {
							keyBuffer.position(0);
						}
						readState=ReadState.ReadingKey;
						state=tag_m;
					}
					else
						state=tag_s;
				}
				else if(readState==ReadState.ReadingKey){
					if(state==tag_m&&buffer[i]==tag_m){
						int keyLength = keyBuffer.position();
						byte[] keyTemp = new byte[keyLength];
 						keyBuffer.position(0);
 						keyBuffer.get(keyTemp, 0, keyLength);
 						// Bytes are decoded with the platform default charset once the whole key
 						// is buffered, so multi-byte characters split across reads survive.
 						keyStr = new String(keyTemp);
 						keyBuffer.clear();
					
						readState=ReadState.ReadingValue;
						state=tag_s;
					}
					else
						keyBuffer.put(buffer[i]);
				}
				else if(readState==ReadState.ReadingValue){
					// Any byte that breaks the "</p>" sequence resets matching to '<'. Such a byte
					// stays in the value.
					if (state==tag_s&&buffer[i]==tag_s){
						state=tag_e2;
					}
					else if (state==tag_e2&&buffer[i]==tag_e2){
						state=tag_p;
					}
					else if (state==tag_p&&(buffer[i]==tag_p||buffer[i]==tag_P)){
						state=tag_e;
					}
					else if (state==tag_e&&buffer[i]==tag_e){
						int valueLength = keyBuffer.position();
						byte[] keyTemp = new byte[valueLength];
 						keyBuffer.position(0);
 						keyBuffer.get(keyTemp, 0, valueLength);
 						String valueStr = new String(keyTemp);
						keyBuffer.clear();

						// The buffer ends with the "</p" just matched, so three bytes are dropped:
						// "42</p" becomes "42".
						if(valueStr.length() >= 3)
							valueStr = valueStr.substring( 0, valueStr.length() - 3);

						putKeyValue(keyStr.trim(), valueStr.trim());

						keyStr="";
						readState=ReadState.ReadingSectionEnd;
						state = tag_r;
					}
					else
						state=tag_s;
					// Runs for every value byte, including the closing '>'. That '>' is cleared
					// when the next "<p>" is found.
					keyBuffer.put(buffer[i]);
				}
				else if(readState==ReadState.ReadingSectionEnd){
					// A CRLF after "</p>" is consumed. Without one, a '<' here is treated as the
					// start of the next "<p>", so "</p><p>" back to back still parses.
					if(state==tag_r&&buffer[i]==tag_r){
						state=tag_n;
					}
					else if(state==tag_n&&buffer[i]==tag_n){
						readState=ReadState.ReadingStart;
						state=tag_s;
						continue;
					}
					else {
						readState=ReadState.ReadingStart;
						if (buffer[i] == tag_s)
							state = tag_p;
						else
							state = tag_s;
						continue;
					}
				}
			}
		}

	}

	/**
	 * Same state machine as parseResponseIntoMaps, reading from a stream the caller supplies and
	 * does not get closed here.
	 */
	void parseResponseIntoMaps_huc(InputStream is)
			throws IllegalStateException, IOException {

		byte[] buffer = new byte[ 10240 ];

		if (mapResults != null) {
			mapResults.clear();
		}
		else {
			mapResults = new ConcurrentHashMap<String, String>();
		}

		ReadState readState = ReadState.ReadingStart;

		ByteBuffer keyBuffer = ByteBuffer.allocate(10240);
		String keyStr = "";
		int state = tag_s;

		while(true){
			int i, readLen = is.read(buffer, 0, buffer.length);
			if (readLen <= 0)
				break;

			for(i=0; i<readLen; i++){
				if(readState==ReadState.ReadingStart){
					if (state==tag_s&&buffer[i]==tag_s){
						state=tag_p;
					}else if (state==tag_p&&(buffer[i]==tag_p||buffer[i]==tag_P)){
						state=tag_e;
					}
					else if (state==tag_e&&buffer[i]==tag_e){
						keyBuffer.clear();
						if(keyBuffer.position() > 0) {
							keyBuffer.position(0);
						}
						readState=ReadState.ReadingKey;
						state=tag_m;
					}
					else
						state=tag_s;
				}
				else if(readState==ReadState.ReadingKey){
					if(state==tag_m&&buffer[i]==tag_m){
						int keyLength = keyBuffer.position();
						byte[] keyTemp = new byte[keyLength];
						keyBuffer.position(0);
						keyBuffer.get(keyTemp, 0, keyLength);
						keyStr = new String(keyTemp);
						keyBuffer.clear();

						readState=ReadState.ReadingValue;
						state=tag_s;
					}
					else
						keyBuffer.put(buffer[i]);
				}
				else if(readState==ReadState.ReadingValue){
					if (state==tag_s&&buffer[i]==tag_s){
						state=tag_e2;
					}
					else if (state==tag_e2&&buffer[i]==tag_e2){
						state=tag_p;
					}
					else if (state==tag_p&&(buffer[i]==tag_p||buffer[i]==tag_P)){
						state=tag_e;
					}
					else if (state==tag_e&&buffer[i]==tag_e){
						int valueLength = keyBuffer.position();
						byte[] keyTemp = new byte[valueLength];
						keyBuffer.position(0);
						keyBuffer.get(keyTemp, 0, valueLength);
						String valueStr = new String(keyTemp);
						keyBuffer.clear();

						if(valueStr.length() >= 3)
							valueStr = valueStr.substring( 0, valueStr.length() - 3);

						putKeyValue(keyStr.trim(), valueStr.trim());

						keyStr="";
						readState=ReadState.ReadingSectionEnd;
						state = tag_r;
					}
					else
						state=tag_s;
					keyBuffer.put(buffer[i]);
				}
				else if(readState==ReadState.ReadingSectionEnd){
					if(state==tag_r&&buffer[i]==tag_r){
						state=tag_n;
					}
					else if(state==tag_n&&buffer[i]==tag_n){
						readState=ReadState.ReadingStart;
						state=tag_s;
						continue;
					}
					else {
						readState=ReadState.ReadingStart;
						if (buffer[i] == tag_s)
							state = tag_p;
						else
							state = tag_s;
						continue;
					}
				}
			}
		}

	}

	/**
	 * Same parser again, but repeated keys go through putKeyValue2, giving names like "1_key".
	 */
	void parseResponseIntoMaps_huc2(InputStream is)
			throws IllegalStateException, IOException {

		byte[] buffer = new byte[ 10240 ];

		if (mapResults != null) {
			mapResults.clear();
		}
		else {
			mapResults = new ConcurrentHashMap<String, String>();
		}

		ReadState readState = ReadState.ReadingStart;

		ByteBuffer keyBuffer = ByteBuffer.allocate(10240);
		String keyStr = "";
		int state = tag_s;

		while(true){
			int i, readLen = is.read(buffer, 0, buffer.length);
			if (readLen <= 0)
				break;

			for(i=0; i<readLen; i++){
				if(readState==ReadState.ReadingStart){
					if (state==tag_s&&buffer[i]==tag_s){
						state=tag_p;
					}else if (state==tag_p&&(buffer[i]==tag_p||buffer[i]==tag_P)){
						state=tag_e;
					}
					else if (state==tag_e&&buffer[i]==tag_e){
						keyBuffer.clear();
						if(keyBuffer.position() > 0) {
							keyBuffer.position(0);
						}
						readState=ReadState.ReadingKey;
						state=tag_m;
					}
					else
						state=tag_s;
				}
				else if(readState==ReadState.ReadingKey){
					if(state==tag_m&&buffer[i]==tag_m){
						int keyLength = keyBuffer.position();
						byte[] keyTemp = new byte[keyLength];
						keyBuffer.position(0);
						keyBuffer.get(keyTemp, 0, keyLength);
						keyStr = new String(keyTemp);
						keyBuffer.clear();

						readState=ReadState.ReadingValue;
						state=tag_s;
					}
					else
						keyBuffer.put(buffer[i]);
				}
				else if(readState==ReadState.ReadingValue){
					if (state==tag_s&&buffer[i]==tag_s){
						state=tag_e2;
					}
					else if (state==tag_e2&&buffer[i]==tag_e2){
						state=tag_p;
					}
					else if (state==tag_p&&(buffer[i]==tag_p||buffer[i]==tag_P)){
						state=tag_e;
					}
					else if (state==tag_e&&buffer[i]==tag_e){
						int valueLength = keyBuffer.position();
						byte[] keyTemp = new byte[valueLength];
						keyBuffer.position(0);
						keyBuffer.get(keyTemp, 0, valueLength);
						String valueStr = new String(keyTemp);
						keyBuffer.clear();

						if(valueStr.length() >= 3)
							valueStr = valueStr.substring( 0, valueStr.length() - 3);

						putKeyValue2(keyStr.trim(), valueStr.trim());

						keyStr="";
						readState=ReadState.ReadingSectionEnd;
						state = tag_r;
					}
					else
						state=tag_s;
					keyBuffer.put(buffer[i]);
				}
				else if(readState==ReadState.ReadingSectionEnd){
					if(state==tag_r&&buffer[i]==tag_r){
						state=tag_n;
					}
					else if(state==tag_n&&buffer[i]==tag_n){
						readState=ReadState.ReadingStart;
						state=tag_s;
						continue;
					}
					else {
						readState=ReadState.ReadingStart;
						if (buffer[i] == tag_s)
							state = tag_p;
						else
							state = tag_s;
						continue;
					}
				}
			}
		}

	}

	/**
	 * Non-download variant; it passes false for forOtaDownload.
	 */
	protected String GetBaseUrlwithSession(String api) {
		return GetBaseUrlwithSession(false, api);
	}

	/**
	 * Plain http for a local host, https otherwise.
	 */
	protected String GetHttp() {
		if(Utils.isLocalHost())
			return "http://";
		else
			return "https://";
	}

	protected String GetBaseUrlwithSession(boolean forOtaDownload, String api) {
		String httpPhrase;
		if(forOtaDownload) {
			if(!Utils.isLocalHost())
				httpPhrase = "https://";
			else
				httpPhrase = "http://";
		}
		else {
			if(!Utils.isLocalHost())
				httpPhrase = "https://";
			else
				httpPhrase = "http://";
		}
		if(NetworkManager.IsWiFiActive()){
			if(Utils.isLocalHost())
				httpPhrase = "http://";
			else
				httpPhrase = "https://";
		}

		String url = httpPhrase + ApplicationBase.getInstance().GetHost() + api;
		// The index is never 0 because the URL starts with the scheme, so a positive index means
		// the api path already has a query. For example, "/x?a=1" gets "&sesID=…", while "/x" gets
		// "?sesID=…".
		if (url.indexOf("?")> 0){
			url += "&sesID=" + ApplicationBase.getInstance().sessionID;
		}else{
			url += "?sesID=" + ApplicationBase.getInstance().sessionID;
		}

		try {
			// A '?' is always present by now, so '&' is correct here. If UTF-8 were unsupported,
			// appVersion would be left off and the URL still returned.
			url += "&appVersion=" + URLEncoder.encode(ApplicationBase.getInstance().GetAppVersionNeat(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Copies the whole stream into "Response.txt" in the "http" temp folder, overwriting any
	 * earlier copy. The file name is appended directly, so the folder string must end with a path
	 * separator.
	 */
	void ResponseIntoTempFile_huc(InputStream is)
			throws IOException {

		byte[] buffer = new byte[ 128 * 1024 ];
		String tempSaveFolder = PathUtil.GetTemporaryFolder("http");
		String responseFileName = "Response.txt";
		String tempSaveFullFilename = tempSaveFolder + responseFileName;

		FileOutputStream saveFileWriter = new FileOutputStream(tempSaveFullFilename);

		int readLen = 0;
		while(true) {
			readLen = is.read(buffer);
			if(readLen <= 0)
				break;

			saveFileWriter.write(buffer, 0, readLen);
		}

		saveFileWriter.close();

		Log.e("test87", "download in file!!");

	}

	/**
	 * Same scheme choice as GetBaseUrlwithSession, but with no session ID.
	 */
	public String GetBaseUrlwithNoSession(String api) {
		String httpPhrase = "";
		if(!Utils.isLocalHost())
			httpPhrase = "https://";
		else
			httpPhrase = "http://";
		
		if(NetworkManager.IsWiFiActive()){
			if(Utils.isLocalHost())
				httpPhrase = "http://";
			else
				httpPhrase = "https://";
		}
		String urlString = httpPhrase + ApplicationBase.getInstance().GetHost() + api;
		// Makes sure a query string exists, so later "&name=value" additions form a valid URL.
		if (urlString.indexOf("?") <= 0){
			urlString += "?text=123.0";
		}
		return urlString;
	}

	/**
	 * The condition reduces to uploadSpeedRateFlag > 300. A rate of 450 or 1500 gets a 512 KB
	 * buffer, while 300 or less gets 256 KB.
	 */
	byte[] getBufferLevelII(){
		return new byte[(APIUpload.uploadSpeedRateFlag > 300 && 300 < APIUpload.uploadSpeedRateFlag && APIUpload.uploadSpeedRateFlag <= 600 || (600 < APIUpload.uploadSpeedRateFlag && APIUpload.uploadSpeedRateFlag <= 1200) || APIUpload.uploadSpeedRateFlag > 1200) ? 512 * 1024 : 256 * 1024];
	}
	
	/**
	 * Returns the text after the last '?': "a?b=1" gives "b=1". It returns null when there is no
	 * '?' or the trimmed URL is one character or less.
	 */
	private String TruncateUrlPage(String strURL){   
        String strAllParam=null;
        strURL = strURL.trim();   
        String[] arrSplit=null;
        arrSplit=strURL.split("[?]");
        if(strURL.length()>1){
            if(arrSplit.length>1){   
                    for (int i=1;i<arrSplit.length;i++){   
                        strAllParam=arrSplit[i];   
                    }
            }
        }   
        return strAllParam;

    }
	
    /**
     * Turns "p?a=1&b&c=2" into {a=1, b="", c=2}. It returns an empty map when there is no query. A
     * later duplicate key overwrites an earlier one, and for "a=1=2" only "1" is kept.
     */
    public Map<String,String> urlSplit(String url){
         Map<String,String> mapRequest = new HashMap<String,String>();   
         String[] arrSplit=null;

         String strUrlParam=TruncateUrlPage(url);

         if(strUrlParam==null)   
         {   
                 return mapRequest;   
         }

         arrSplit=strUrlParam.split("[&]");   
         for(String strSplit:arrSplit){   
                 String[] arrSplitEqual=null;   
                 arrSplitEqual=strSplit.split("[=]");   
               //解析出键值   
                if(arrSplitEqual.length>1){   
                 //正确解析   
					 mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);  
					   
                }   
                else{
	                if(arrSplitEqual[0]!=""){
		                 mapRequest.put(arrSplitEqual[0], "");
	                }
                }   
         }   
         return mapRequest;  
   }

/**
 * Gunzips a byte array, returning null for null or empty input. If the data is not gzip or is cut
 * short, the error is printed and only the bytes decompressed so far are returned, which may be an
 * empty array.
 */
public static byte[] uncompress(byte[] bytes) {
	if (bytes == null || bytes.length == 0) {
		return null;
	}
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	ByteArrayInputStream in = new ByteArrayInputStream(bytes);
	try {
		GZIPInputStream ungzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int n;
		while ((n = ungzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}

	return out.toByteArray();
}

/**
 * Reads the whole network stream into memory first, then gunzips it. The read buffer and the
 * output stream are reused for the second pass. On bad gzip data it returns whatever was
 * decompressed before the error. The source stream is not closed here.
 */
byte[] unpressAfterFromNetworkSaved(InputStream webResponseStream) throws IOException {
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	byte[] bufferResponse = new byte[10*1024];

	while (true) {
		int readLenResponse = webResponseStream.read(bufferResponse, 0, bufferResponse.length);
		if (readLenResponse == -1)
			break;
		bos.write(bufferResponse, 0, readLenResponse);
	}
	bos.flush();
	byte[] bs = bos.toByteArray();
	// Reset so the compressed bytes are not mixed into the decompressed output written next.
	bos.reset();

	ByteArrayInputStream in = new ByteArrayInputStream(bs);

	try {
		GZIPInputStream ungzip = new GZIPInputStream(in);
		int n;
		while ((n = ungzip.read(bufferResponse)) >= 0) {
			bos.write(bufferResponse, 0, n);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}

	bos.flush();
	byte[] bs_ = bos.toByteArray();
	in.close();
	bos.close();
	return bs_;
}

/**
 * EntityTemplate that reports a fixed content length given at construction instead of an unknown
 * length. The producer must write exactly that many bytes. As an inner class, it needs an
 * enclosing APIBaseProcesser instance to be created.
 */
public class CustomTemplate extends EntityTemplate {

    private long _length;

    public CustomTemplate(final ContentProducer contentproducer, long length) {
        super(contentproducer);
        _length = length;
    }

    @Override
    public long getContentLength() {
        return _length;
    }

}

}
