/*
 * Provides shared request plumbing. It parses server replies made of <P>key=value</P> sections
 * into mapResults, lazily builds one shared HTTP client, and builds URLs with an http or https
 * scheme, with or without the session ID. parseResult works on a whole string, while
 * parseResponseIntoMaps streams response bytes through a small state machine. Both replace
 * mapResults and store repeated keys as key_1, key_2 and so on, tracked by a key_NUM counter.
 * Subclasses read mapResults after a parse, so each new parse discards the earlier results.
 */
package dhq.common.api;

import dhq.common.util.ApplicationBase;
import dhq.common.util.NetworkManager;
import dhq.common.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class BaseProcesserOld {
	/**
	 * Holds the latest parse results and stays null until a parse runs, so putKeyValue throws
	 * NullPointerException if called before then.
	 */
	protected Map<String, String> mapResults = null;

	/**
	 * These bytes serve as both the markers matched and the values of the status variable, which
	 * means "the byte expected next".
	 */
	private final byte tag_s = (byte) '<';
	private final byte tag_e = (byte) '>';
	private final byte tag_e2 = (byte) '/';
	private final byte tag_m = (byte) '=';
	private final byte tag_p = (byte) 'p';
	private final byte tag_P = (byte) 'P';
	private final byte tag_r = (byte) '\r';
	private final byte tag_n = (byte) '\n';

	/**
	 * Splits on '&' and then '=', and does not touch mapResults. For example, "a=1&b=2" gives
	 * {a=1, b=2}. A pair without '=' makes pairs[1] throw ArrayIndexOutOfBoundsException, text
	 * after a second '=' is dropped, and a repeated key keeps its last value.
	 */
	protected Map<String, String> parseString(String result) {

		String[] pair = result.split("&");
		Map<String, String> map = new HashMap<String, String>(pair.length);
		String[] pairs;
		for (String string : pair) {
			pairs = string.split("=");
			map.put(pairs[0], pairs[1]);
		}
		return map;
	}

	protected Map<String, String> parseResult(String result) {
		mapResults = new HashMap<String, String>();
		// Tags are searched case-insensitively, content keeps its original case
		String upperResult = result.toUpperCase();
		String startTag = "<P>";
		String endTag = "</P>";

		int startIndex = 0;
		int startTagIndex, endTagIndex;
		while ((startTagIndex = upperResult.indexOf(startTag, startIndex)) >= 0) {
			// If no end tag follows, the search resumes just past this start tag.
			if ((endTagIndex = upperResult.indexOf(endTag, startTagIndex)) > startTagIndex) {
				String sContent = result.substring(
						startTagIndex + startTag.length(), endTagIndex);

				// Only contents that split into exactly two parts are stored. "MSG=a=b" gives
				// three parts and "key=" gives one, because split drops trailing empty strings, so
				// both are skipped. The key is trimmed but the value is not.
				String[] pairs = sContent.split("=");
				if (pairs != null && pairs.length == 2) {

					pairs[0] = pairs[0].trim();
					// For repeated keys, the first <P>ID=a</P> stores ID=a. A second ID stores
					// ID_1=b and ID_NUM=1, and a third stores ID_2=c and ID_NUM=2. The plain key
					// keeps its first value.
					if (mapResults.containsKey(pairs[0])) {

						int nIndex = 1;

						String sIndexCountKey = pairs[0] + "_NUM";

						if (mapResults.containsKey(sIndexCountKey)) {
							nIndex = Integer.parseInt(mapResults
									.get(sIndexCountKey)) + 1;
						}
						String keyIndex = pairs[0] + "_" + nIndex;

						mapResults.put(keyIndex, pairs[1]);
						mapResults.put(sIndexCountKey, "" + nIndex);

					} else {
						mapResults.put(pairs[0], pairs[1]);

					}

				}
				startIndex = endTagIndex + endTag.length();
			} else {
				startIndex = startTagIndex + startTag.length();
			}

		}

		return mapResults;
	}

	/**
	 * Applies the same duplicate-key numbering as parseResult, writing into the current
	 * mapResults.
	 */
	public void putKeyValue(String key, String value) {

		if (mapResults.containsKey(key)) {

			int nIndex = 1;

			String sIndexCountKey = key + "_NUM";

			if (mapResults.containsKey(sIndexCountKey)) {
				nIndex = Integer.parseInt(mapResults.get(sIndexCountKey)) + 1;
			}
			String keyIndex = key + "_" + nIndex;

			mapResults.put(keyIndex, value);
			mapResults.put(sIndexCountKey, "" + nIndex);

		} else {
			mapResults.put(key, value);

		}

	}

	/**
	 * One client is shared by every instance and thread, and it is created on first use.
	 */
	public static DefaultHttpClient httpClient2;

	/**
	 * The method is synchronized so that concurrent first calls build only one client. The
	 * thread-safe connection manager lets threads share it, and connect and read timeouts are both
	 * 60 seconds.
	 */
	protected static synchronized DefaultHttpClient getHttpClient2() {

		if (httpClient2 == null) {
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
			HttpConnectionParams.setSoTimeout(params, 60 * 1000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");// 设置响应编码为utf-8
			HttpProtocolParams.setUseExpectContinue(params, true);
			// With stale checking off, pooled connections are reused without a liveness check
			// before each request.
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			HttpConnectionParams.setTcpNoDelay(params, true);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https",
					SSLSocketFactory.getSocketFactory(), 443));

			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);

			httpClient2 = new DefaultHttpClient(cm, params);

		}
		return httpClient2;
	}

	enum ReadState {
		ReadingStart, ReadingKey, ReadingValue, ReadingSectionEnd
	}

	/**
	 * Parses the stream byte by byte. ReadState says which part of a section is being read, and
	 * the status holds the byte expected next. Trace "<P>cir=1</P>": '<' then 'P' then '>' start a
	 * key, and "cir" is buffered until '='. Then '1', '<', '/' and 'P' are all buffered while the
	 * status steps through '/', 'p' and '>'. The final '>' yields "1</P", which is cut to "1".
	 * Both buffers hold 10240 bytes, so a key or value longer than that throws
	 * BufferOverflowException.
	 */
	protected void parseResponseIntoMaps(HttpResponse response)
			throws IllegalStateException, IOException {

		final InputStream content = response.getEntity().getContent();
		final byte[] byteBuff = new byte[10240];
		int lengthRead = 0;

		ReadState ParseResponseReadState;
		int ParseResponseReadStatus = tag_s;

		mapResults = new HashMap<String, String>();
		ParseResponseReadState = ReadState.ReadingStart;

		ByteBuffer bb = ByteBuffer.allocate(10240);
		String sKey = "";
		// State persists between reads, so a section split across two chunks still parses.
		while ((lengthRead = content.read(byteBuff, 0, byteBuff.length)) > 0) {

			for (int i = 0; i < lengthRead; i++) {
				// "<P>obuid=00289c3e783cbc122081ddd3a1397</P>"
				// "<P>ofid=0</P>"
				// "<P>cir=1</P>"
				// "<P>MSG=err5 OU_UN is invalid</P>"
				if (ParseResponseReadState == ReadState.ReadingStart) {
					if (ParseResponseReadStatus == tag_s
							&& byteBuff[i] == tag_s) {
						ParseResponseReadStatus = tag_p;
						continue;
					} else if (ParseResponseReadStatus == tag_p
							&& (byteBuff[i] == tag_p || byteBuff[i] == tag_P)) {

						ParseResponseReadStatus = tag_e;
						continue;

					} else if (ParseResponseReadStatus == tag_e
							&& byteBuff[i] == tag_e) {
						bb.clear();
						if (bb.position() > 0)
							bb.position(0);

						ParseResponseReadState = ReadState.ReadingKey;
						ParseResponseReadStatus = tag_m;

						continue;
					} else {
						// A byte that breaks the "<P>" sequence is consumed, so matching restarts
						// at the next byte. A doubled "<<P>" is therefore not recognised.
						ParseResponseReadStatus = tag_s;
						continue;
					}

				} else if (ParseResponseReadState == ReadState.ReadingKey) {
					if (ParseResponseReadStatus == tag_m && byteBuff[i] == tag_m) {

						int length = bb.position();
						byte[] buff = new byte[length];

						bb.position(0);
						bb.get(buff, 0, length);
						// Bytes are decoded with the platform default charset.
						sKey = new String(buff);

						bb.clear();
						ParseResponseReadState = ReadState.ReadingValue;
						ParseResponseReadStatus = tag_s;
						continue;
					} else {
						bb.put(byteBuff[i]);
						continue;
					}

				} else if (ParseResponseReadState == ReadState.ReadingValue) {

					if (ParseResponseReadStatus == tag_s
							&& byteBuff[i] == tag_s) {
						ParseResponseReadStatus = tag_e2;
					} else if (ParseResponseReadStatus == tag_e2
							&& byteBuff[i] == tag_e2) {
						ParseResponseReadStatus = tag_p;
					} else if (ParseResponseReadStatus == tag_p
							&& (byteBuff[i] == tag_p || byteBuff[i] == tag_P)) {

						ParseResponseReadStatus = tag_e;

					} else if (ParseResponseReadStatus == tag_e
							&& byteBuff[i] == tag_e) {

						int length = bb.position();
						byte[] buff = new byte[length];

						bb.position(0);
						bb.get(buff, 0, length);
						String sValue = new String(buff);

						bb.clear();
						// Drop the "</P" collected before the closing '>'
						if (sValue.length() >= 3)
							sValue = sValue.substring(0, sValue.length() - 3);
						putKeyValue(sKey.trim(), sValue.trim());
						ParseResponseReadState = ReadState.ReadingSectionEnd;
						ParseResponseReadStatus = tag_r;
						continue;

					} else {
						// A byte that breaks the "</P>" sequence resets matching, but it is still
						// buffered as part of the value.
						ParseResponseReadStatus = tag_s;
					}
					bb.put(byteBuff[i]);
					continue;
				} else if (ParseResponseReadState == ReadState.ReadingSectionEnd) {
					// "<sk=vv>\r\n<"
					if (ParseResponseReadStatus == tag_r
							&& byteBuff[i] == tag_r) {
						ParseResponseReadStatus = tag_n;
						continue;
					} else if (ParseResponseReadStatus == tag_n
							&& byteBuff[i] == tag_n) {
						ParseResponseReadState = ReadState.ReadingStart;
						ParseResponseReadStatus = tag_s;
						continue;
					}
					// When no "\r\n" follows, control drops to the check below. That lets a '<'
					// right after "</P>" open the next section.
					ParseResponseReadState = ReadState.ReadingStart;
					ParseResponseReadStatus = tag_s;

				}

				if (ParseResponseReadStatus == tag_s && byteBuff[i] == tag_s) {
					ParseResponseReadStatus = tag_p;
				} else {
					ParseResponseReadStatus = tag_s;
				}

			}

		}

	}

	protected String GetBaseUrlwithSession(String url) {
		return GetBaseUrlwithSession(false, url);
	}

	/**
	 * Returns https unless Utils.isLocalHost() is true.
	 */
	protected String GetHttp() {
		if (!dhq.common.util.Utils.isLocalHost()) {
			return "https://";
		}
		return "http://";
	}

	/**
	 * Every branch picks https unless Utils.isLocalHost() is true, so useWAN and the Wi-Fi state
	 * leave the scheme unchanged.
	 */
	protected String GetBaseUrlwithSession(boolean useWAN, String url) {

		String sHttp = "https://";

		if (useWAN) {
			if (!dhq.common.util.Utils.isLocalHost()) {
				sHttp = "https://";

			} else {
				sHttp = "http://";
			}
		} else if (!dhq.common.util.Utils.isLocalHost()) {
			sHttp = "https://";

		} else {
			sHttp = "http://";
		}

		if (!NetworkManager.IsWiFiActive()) {

			if (!dhq.common.util.Utils.isLocalHost()) {
				sHttp = "https://";

			} else {
				sHttp = "http://";
			}
		}

		String sFullUrl = sHttp + ApplicationBase.getInstance().GetHost()
				+ url;

		if (sFullUrl.indexOf("?") > 0)
			sFullUrl = sFullUrl + "&sesID="
					+ ApplicationBase.getInstance().sessionID;
		else
			sFullUrl = sFullUrl + "?sesID="
					+ ApplicationBase.getInstance().sessionID;

		return sFullUrl;
	}

	/**
	 * Uses the same scheme rule as above. It appends "?text=123.0" when the URL has no '?', so
	 * callers can always add parameters with '&'.
	 */
	protected String GetBaseUrlwithNoSession(String url) {

		String sHttp = "https://";

		if (!dhq.common.util.Utils.isLocalHost()) {
			sHttp = "https://";

		} else {
			sHttp = "http://";
		}

		if (!NetworkManager.IsWiFiActive()) {

			if (!dhq.common.util.Utils.isLocalHost()) {
				sHttp = "https://";

			} else {
				sHttp = "http://";
			}
		}
		String sFullUrl = sHttp + ApplicationBase.getInstance().GetHost()
				+ url;

		if (sFullUrl.indexOf("?") > 0)
			sFullUrl = sFullUrl;
		else
			sFullUrl = sFullUrl + "?text=123.0";

		return sFullUrl;

	}
}
