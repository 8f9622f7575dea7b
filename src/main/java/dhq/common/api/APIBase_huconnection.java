/*
 * Sends one HTTP request per call over HttpURLConnection and puts the outcome into a shared
 * FuncResult. SendRequestToServer first rewrites the sesID query value to the current session and
 * delegates to RealRequest. It then checks the RETURN_STATUS parsed into mapResults to log on
 * again and retry, open a two-factor or login screen, or copy certain statuses onto the result.
 * RealRequest uses GET when there is neither an upload stream nor a body, otherwise POST with a
 * hand-built multipart body or a url-encoded body. It then parses the reply into maps, hands back
 * the raw stream, or copies the body through InternalOutputStream into the caller's stream,
 * reporting progress to a UI Handler and an ITransferTaskManagerProgressHandler. Subclasses supply
 * StartRequest.
 */
package dhq.common.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dhq.common.data.Customers;
import dhq.common.data.FuncResult;
import dhq.common.data.ProgressInfo;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.twofa.SmsSecureActivityByWebInterface;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;

// 封装与服务器通信的HTTP请求，对文件上传/下载做了特殊处理。
public abstract class APIBase_huconnection<T1> extends APIBaseProcesser implements IHttp
{
	/**
	 * When true, RealRequest stops before copying data. A POST leaves the request output stream in
	 * uploadingStream, and a 200 or 206 reply leaves its input stream in downloadingStream. The
	 * finally block then skips disconnect so those streams stay usable.
	 */
	boolean getNetworkStream;
	/**
	 * Set at the start of every RealRequest, before the network check, so the stream getters pass
	 * this check even when no connection was made.
	 */
	private boolean isSendRequestCalled;
	/**
	 * Optional listener. It receives progressInfo through UpdateProgress and is polled with
	 * IfCancelled before connecting, after each upload chunk, after each download block and on
	 * each InternalOutputStream write.
	 */
	protected ITransferTaskManagerProgressHandler mIProgressHandler = null;
    public ITransferTaskManagerProgressHandler getmIProgressHandler() {
        return mIProgressHandler;
    }

    public void setmIProgressHandler(ITransferTaskManagerProgressHandler mIProgressHandler) {
        this.mIProgressHandler = mIProgressHandler;
    }

	/**
	 * When transferTask is set, InternalOutputStream reads the task row again through
	 * transferFileDBOperate on every write, so both fields must be set together.
	 */
	TransferTaskData transferTask = null;
	TransferTaskDBOperate transferFileDBOperate = null;
	/**
	 * Created again at the start of each upload body write and each streamed download.
	 * InternalOutputStream writes into it, so it must exist before that stream is used.
	 */
	private ProgressInfo progressInfo = null;
	private InputStream downloadingStream = null;
	private OutputStream uploadingStream = null;
	/**
	 * One result object per instance, reset and filled by RealRequest and also written by
	 * InternalOutputStream. SendRequestToServer returns this same object, so a later request on
	 * the instance overwrites what an earlier caller got back.
	 */
	final FuncResult<String> fRet = new FuncResult<String>();

	/**
	 * Copied from the RealRequest argument so InternalOutputStream, which cannot see that
	 * argument, can post progress messages.
	 */
	private Handler SendMessageToUI = null;
	String ProgressID = null;

	/**
	 * The connection of the latest request. It is held in a field so abort can disconnect it from
	 * another thread and the upload writer can disconnect it on cancel.
	 */
	private HttpURLConnection httpURLConnection = null;

	APIBase_huconnection()
	{
	}

	/**
	 * Replaces the sesID value with *** before a URL is logged. A null URL, or one without sesID=,
	 * comes back unchanged.
	 */
	private static String maskSessionId(String url)
	{
		if (url == null || !url.contains("sesID="))
			return url;
		return StringUtil.replaceAccessTokenReg(url, "sesID", "***");
	}

	private void UpdateProgress()
	{
		if (mIProgressHandler != null)
		{
			mIProgressHandler.Update(progressInfo);
		}
	}

	/**
	 * Returns the response stream saved by RealRequest in stream mode. It is assigned only on a
	 * 200 or 206 reply, so after a failed request it holds null or a stream from an earlier
	 * request; check the FuncResult first.
	 */
	InputStream GetDownloadingStream() throws Throwable
	{
		if (!getNetworkStream)
			throw new Exception(
					"if want to get downloading stream, please set getNetworkStream=true");
		if (!isSendRequestCalled)
			throw new Exception("Please call SendRequestToServer firstly.");

		return downloadingStream;
	}

	/**
	 * Returns the request output stream captured by the upload writer. That writer throws right
	 * after capturing it, so RealRequest reports status 14 with a "651::" description even though
	 * the stream was obtained.
	 */
	public OutputStream GetUploadingStream() throws Throwable
	{
		if (!getNetworkStream)
			throw new Exception(
					"if want to get uploading stream, please set getNetworkStream=true");
		if (!isSendRequestCalled)
			throw new Exception("Please call SendRequestToServer firstly.");

		return uploadingStream;
	}

	/**
	 * Same as the six-argument overload with an empty ProgressID.
	 */
	protected FuncResult<String> SendRequestToServer(URI uri,
			CustomFileStream uploadStream, String params,
			OutputStream outstream, Handler SendMessageToUI)
	{
		return this.SendRequestToServer(uri, uploadStream, params, outstream,
				"", SendMessageToUI);
	}

	/**
	 * Forces a local logout after a failed re-logon. It drops queued transfers, pauses and marks
	 * the manager logged off, and clears the login flag and kept password. Depending on the app
	 * name resource, it stops the backup service or wipes the viewer's stored session. It then
	 * resets customer and session and opens Login as a new task. Any exception is only logged, so
	 * steps after the failing one are skipped.
	 */
	private void handleReLogonResult(FuncResult<Boolean> fRet)
	{
		try {

			// 清除已排队的任务列表
			if (ApplicationBase.getInstance().transTskManager !=null){
				ApplicationBase.getInstance().transTskManager.clear_transferTaskNeedStart(null);
				ApplicationBase.getInstance().transTskManager.pausedAll();
				ApplicationBase.getInstance().transTskManager.setLoggedOff(true);
			}
			if (ActivityBase.ilogoff != null)
			{
				XLog.logINFOToFile("ApiBase", "cancelAllTask-->islogoff");
				ActivityBase.ilogoff.cancelAllTask();

			}

			SystemSettings settings = new SystemSettings(ApplicationBase
					.getInstance().getApplicationContext());
			// Marks the app as not logged in and removes the kept password setting. The settings
			// object is closed after both writes.
			settings.UpdateKey("ISLOGIN", "0", 0);
			XLog.logINFOToFile("ApiBase", "Moniter logoff :: pos_29 %% "
					+ fRet.status);
			settings.DeleteValue("KEEP_USER_PWD", 0);
			settings.Close();
			if (ApplicationBase.getInstance().getApplicationContext() != null
					&& LocalResource.getInstance()
							.GetString("agent_app_Name").equals("FileManager"))
			{
				Intent intent = ActivityBase.GetDestActiIntent("BackupService");
				intent.setPackage(PackageUtil.GetThisPackageName());
				// On API 26 and above the service is stopped through the application object. Below
				// that, the intent also gets an action and is stopped through the application
				// context.
				if (Build.VERSION.SDK_INT >= 26)
				{
					ApplicationBase.getInstance().stopService(intent);
				}
				else
				{
					intent.setAction("android.intent.action.RESPOND_VIA_MESSAGE");
					ApplicationBase.getInstance().getApplicationContext()
							.stopService(intent);
				}

			}
			if (ApplicationBase.getInstance().getApplicationContext() != null
					&& LocalResource.getInstance()
							.GetString("agent_app_Name")
							.equals("CameraFTP Viewer"))
			{
				// Empties the session, password and both ids in the viewer's preference file.
				// commit writes them synchronously, before the Login screen is started.
				SharedPreferences share = ApplicationBase.getInstance()
						.getSharedPreferences("CameraFTPViewer",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				editor.putString("sessionid", "");
				editor.putString("PASSWORD", "");
				editor.putLong("customid", 0);
				editor.putLong("parentID", 0);
				editor.commit();
			}

			ApplicationBase.getInstance().Customer = new Customers();
			ApplicationBase.getInstance().sessionID = "";
			Intent intent = ApplicationBase.GetDestActiIntent("Login")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only when the failed re-logon carried status 71 does Login receive from=APIBase as
			// an extra.
			if (fRet.status.equals("71"))
				intent.putExtra("from", "APIBase");
			ApplicationBase.getInstance().getApplicationContext()
					.startActivity(intent);
		} catch (Exception ex)
		{
			XLog.logINFOToFile("handleReLogonResult", ex.getMessage());
		}
	}

	/**
	 * Runs the request once. If the reply carries RETURN_STATUS 1 or 8 and the path is not the
	 * logon API, it logs on again with the stored username and password. A successful re-logon
	 * patches sesID and repeats the request once, unless a two-factor description needs a screen.
	 * A failed one either starts a two-factor or logout flow and returns, or retries logon every
	 * 60 seconds up to ten times on the calling thread. Statuses 11, 13, 21 and 6 are copied onto
	 * the result.
	 */
	protected FuncResult<String> SendRequestToServer(URI uri,
													 CustomFileStream uploadStream, String params,
													 OutputStream outstream, String ProgressID,
													 Handler SendMessageToUI)
	{

		String originalURL = uri.toASCIIString();
		// The rewrite needs a non-empty URL and session, a sesID= parameter, and a URL that does
		// not already contain the current session string. If the rewritten string is not a valid
		// URI, the original uri is kept and only a stack trace is printed.
		if (originalURL != null
				&& !"".equalsIgnoreCase(originalURL)
				&& ApplicationBase.getInstance().sessionID != null
				&& !"".equalsIgnoreCase(ApplicationBase.getInstance().sessionID)
				&& originalURL.contains("sesID=")
				&& !originalURL.contains(ApplicationBase.getInstance().sessionID))
		{
			String url = StringUtil.replaceAccessTokenReg(originalURL, "sesID",
					ApplicationBase.getInstance().sessionID);
			try
			{
				uri = new URI(url);
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		FuncResult<String> fRet;
		XLog.logINFOToFile("ApiBase",
				"before SendRequestToServer --> upload RealRequest");
		// RealRequest returns the shared fRet field, so this local and the field are the same
		// object.
		fRet = RealRequest(uri, uploadStream, params, outstream, ProgressID,
				SendMessageToUI);

		Log.e("SendRequestToServer----", maskSessionId(uri.toString()));
		XLog.logINFOToFile("ApiBase", maskSessionId(uri.toString()));

		try
		{
			XLog.logINFOToFile("ApiBase",
					"after SendRequestToServer --> upload RealRequest:: ["
							+ fRet.Result + " : " + fRet.status + " : "
							+ fRet.Description + "]");
		}
		catch (Exception ex)
		{
			XLog.logINFOToFile("ApiBase error", ex.getMessage());
		}

		// 请求后返回值，判断是否需要重登陆
		if (fRet.Result && mapResults != null && mapResults.size() > 0
				&& mapResults.containsKey("RETURN_STATUS")
				&& !uri.getPath()
						.contains(
								ApplicationBase
										.getInstance()
										.getResources()
										.getString(
												LocalResource
														.getInstance()
														.GetStringID("API_Logon")
														.intValue())))
		{
			// Reached only when the transport succeeded, mapResults holds RETURN_STATUS, and the
			// path does not contain the logon API path from the string resources.
			XLog.logINFOToFile("ApiBase",
					"not logon_API, check the results to do...");
			String status = mapResults.get("RETURN_STATUS");
			if (null != status)
			{
				XLog.logINFOToFile("not logon_API, status = ", status);
			}
			// Only status 1 or 8 leads to re-logon. It is tried only when the stored customer has
			// both a non-empty username and password; otherwise the first result is returned as
			// is.
			if (null != status && (status.equals("1") || status.equals("8")))
			{
				// 可以在此监控是否被踢下线
				Log.e("ApiBase",
						"Moniter logon :: time out-- " + status);
				XLog.logINFOToFile("ApiBase",
						"Moniter logoff :: time out-- " + status);

				if (null != ApplicationBase.getInstance().Customer
						&& ApplicationBase.getInstance().Customer.Username != null 
						&& !ApplicationBase.getInstance().Customer.Username.equals("")
						&& ApplicationBase.getInstance().Customer.Password != null 
						&& !ApplicationBase.getInstance().Customer.Password.equals(""))
				{
					// LoginRelogon runs synchronously on this thread. The success branch below
					// then reads ApplicationBase.sessionID to patch sesID.
					FuncResult<Boolean> re = ApplicationBase.getInstance().apiUtil
							.LoginRelogon(
									ApplicationBase.getInstance().Customer.Username,
									ApplicationBase.getInstance().Customer.Password,
									true);

					if (!re.Result)
					{

						// Statuses 63, 69 and 71 end the request here, as does status 1 with a
						// non-null description other than the incorrect-credentials text. 63 and
						// 71 force a logout; 69 and that status-1 case open the web two-factor
						// screen with re-logon disabled. Wrong credentials and any other status go
						// to the retry loop instead.
						if (re.status != null
								&& (re.status.equals("63")
										|| re.status.equals("69")
										|| re.status.equals("71") || (re.status
										.equals("1")
										&& re.Description != null && !re.Description
										.equalsIgnoreCase("Incorrect username or password."))))
						{

							if (re.status.equals("63")
									|| re.status.equals("71"))
							{
								handleReLogonResult(re);
							}
							else
							{
								SmsSecureActivityByWebInterface.fromTo = "APIBase";
								ApplicationBase.CanReLogon = false;
								Intent intent = ApplicationBase.GetDestActiIntent("SmsScureActivityByWeb");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ApplicationBase.getInstance()
										.getApplicationContext()
										.startActivity(intent);
							}

							// The description is blanked, but Result and status keep the values
							// from the first call.
							fRet.Description = "";
							return fRet;
						}
						else
						{
							// Up to ten attempts, each after a 60 second sleep, so the caller can
							// be blocked for about ten minutes. Only Result true with status 0
							// breaks out, leaving logonTimes at 1 or more. After ten failures the
							// decrement reaches 0 and the check below treats that as failure. An
							// interrupted sleep is only printed and the attempt still runs.
							int logonTimes = 10;
							do
							{
								try
								{
									Thread.sleep(60 * 1000);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}

								FuncResult<Boolean> reLogon = ApplicationBase.getInstance().apiUtil
										.LoginRelogon(
												ApplicationBase.getInstance().Customer.Username,
												ApplicationBase.getInstance().Customer.Password, true);
								if (reLogon.Result
										&& reLogon.status != null
										&& reLogon.status.equals("0"))
								{
									/*
									 * 重登陆成功后清空mapResults,然后再传给服务端logon
									 * API返回的sessionid，否则用户仍无法看到文件列表
									 */
									mapResults.clear();
									// sesID is rewritten with the new session before the retry. If
									// the result is not a valid URI, the old uri is used.
									String url = StringUtil
											.replaceAccessTokenReg(
													uri.toASCIIString(), "sesID",
													ApplicationBase.getInstance().sessionID);
									try
									{
										uri = new URI(url);
									}
									catch (URISyntaxException e)
									{
										e.printStackTrace();
									}
									break;
								}
								else
								{
									XLog.logINFOToFile("ApiBase", "Moniter logoff :: pos_35 %% "+reLogon.status);
								}
							} while (--logonTimes > 0);

							// Reaches 0 only when every attempt failed, because a successful
							// attempt breaks before the decrement.
							if (logonTimes <= 0)
							{
								// Passes re, the first failed attempt, so the status-71 check in
								// handleReLogonResult sees that first status.
								handleReLogonResult(re);
								fRet.Description = "";
								return fRet;
							}
							// The request is repeated once with the patched uri. Its result
							// replaces fRet and is returned without another re-logon check.
							fRet = RealRequest(uri, uploadStream, params,
									outstream, ProgressID, SendMessageToUI);
						}
					}
					else
					{
						/*
						 * 重登陆成功后清空mapResults,然后再传给服务端logon
						 * API返回的sessionid，否则用户仍无法看到文件列表
						 */
						mapResults.clear();
						String url = StringUtil.replaceAccessTokenReg(
								uri.toASCIIString(), "sesID", ApplicationBase
										.getInstance().sessionID);
						try
						{
							uri = new URI(url);
						}
						catch (URISyntaxException e)
						{
							e.printStackTrace();
						}
						// Even after a successful re-logon, a description matching either
						// two-factor resource string stops the retry. The enable-first text forces
						// a logout; the need-two-factor text opens the web two-factor screen.
						boolean needTwoFactor = re.Description != null
								&& re.Description
										.equalsIgnoreCase(LocalResource
												.getInstance().GetString(
														"login_need_two_factor"));
						boolean requiredFactorFristTime = re.Description != null
								&& re.Description
										.equalsIgnoreCase(LocalResource
												.getInstance().GetString(
														"login_need_enablefirst"));

						if (requiredFactorFristTime || needTwoFactor)
						{
							// re.Description is non-null here, because both flags require it.
							if (re.Description
									.equalsIgnoreCase(LocalResource
											.getInstance().GetString(
													"login_need_enablefirst")))
							{
								handleReLogonResult(re);
							}
							else
							{
								SmsSecureActivityByWebInterface.fromTo = "APIBase";
								ApplicationBase.CanReLogon = false;
								Intent intent = ApplicationBase.GetDestActiIntent("SmsScureActivityByWeb");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ApplicationBase.getInstance()
										.getApplicationContext()
										.startActivity(intent);
							}

							fRet.Description = "";
							return fRet;
						}
						else
						{
							// Only without a two-factor description is the request repeated once
							// with the new session.
							fRet = RealRequest(uri, uploadStream, params,
									outstream, ProgressID, SendMessageToUI);
						}

						Log.e("SendRequestToServer--re", maskSessionId(uri.toString()));
					}

				}
			}
			else if (null != status && status.equals("11"))
			{
				// Statuses 11, 13 and 21 are copied to fRet.status without touching Result. Status
				// 6 also sets Result false and takes the description from RETURN_STATUSDESCR.
				fRet.status = "11";
			}
			else if (null != status && status.equals("13"))
			{
				fRet.status = "13";
			}
			else if (null != status && status.equals("21"))
			{
				fRet.status = "21";
			}
			else if (null != status && status.equals("6"))
			{
				fRet.status = "6";
				fRet.Result = false;
				try
				{
					fRet.Description = mapResults.get("RETURN_STATUSDESCR");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return fRet;
	}

	/**
	 * 
	 * @param uri
	 * @param uploadStream
	 *            可以没有，没有时不上传文件
	 * @param requestBody
	 * @param stream
	 *            可以没有，没有时直接解析服务器返回的数据
	 * @param SendMessageToUI
	 *            可以没有，用于传递当前进度状态
	 */
	private FuncResult<String> RealRequest(URI uri,
			CustomFileStream uploadStream, final String requestBody,
			OutputStream stream, String ProgressID, Handler SendMessageToUI)
	{
		// Every call starts by resetting the shared fRet, so earlier results on this instance are
		// lost.
		fRet.Result = false;
		fRet.ObjValue = "";
		fRet.status = "";
		fRet.Description = "";

		// Captured for InternalOutputStream, which later reads the filesize and startbyte
		// parameters from it.
		final String uriString = uri.toString();
		this.SendMessageToUI = SendMessageToUI;
		this.ProgressID = ProgressID;
		isSendRequestCalled = true;

		// 请求前检查网络是否存在，不怎么管这里请求后是否真的请求到了网络
		if (!NetworkManager.GetInternetState())
		{
			// Without network, Result is false and status stays empty; only the description, from
			// a string resource, is set.
			fRet.Result = false;
			fRet.Description = ApplicationBase.getInstance().getResources()
					.getString(
							LocalResource.getInstance()
									.GetStringID("API_Descr_NetworkError")
									.intValue());
			return fRet;
		}

		if (null != mIProgressHandler && mIProgressHandler.IfCancelled())
		{
			fRet.Result = false;
			// Status 3 marks cancellation here and in the download loop.
			fRet.status = "" + 3;
			fRet.Description = "The request has been cancelled.";
			XLog.logINFOToFile("ApiBase", "The request has been cancelled.");
			return fRet;
		}
		// 配置HttpURLConnection
		try
		{
			Log.i("In Real Request", maskSessionId(uri.toString()));
			XLog.logINFOToFile("ApiBase",
					"In Real Request::" + maskSessionId(uri.toString()));
			URL url = null;
			try
			{
				// Status 14 marks every failure before the reply is read: a bad URL,
				// openConnection, the request method, connect, or writing the body.
				url = uri.toURL();
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				fRet.Result = false;
				fRet.status = "14";
				fRet.Description = "Malformed URLException, the request has been cancelled.";
				XLog.logINFOToFile("ApiBase",
						"Malformed URLException, the request has been cancelled.");
				return fRet;
			}
			try
			{
				httpURLConnection = (HttpURLConnection) url.openConnection();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				fRet.Result = false;
				fRet.status = "14";
				fRet.Description = "IOException(openConnection), the request has been cancelled.";
				XLog.logINFOToFile("ApiBase",
						"IOException(openConnection), the request has been cancelled.");
				return fRet;
			}

			String USER_AGENT_TEXT = StringUtil.getUserAgent();
			httpURLConnection.setRequestProperty("User-Agent", USER_AGENT_TEXT);// 设置User-Agent
			httpURLConnection.setRequestProperty("Keep-Alive", "300");// 维持长连接
			httpURLConnection.setRequestProperty("Connection", "keep-alive");
			httpURLConnection.setRequestProperty("Cookie", "");
			// Both timeouts are 30 seconds. A longer stall ends in SocketTimeoutException, caught
			// below with Result still false.
			httpURLConnection.setConnectTimeout(30 * 1000);// 设置连接超时
			httpURLConnection.setReadTimeout(30 * 1000);// 设置读取超时
			httpURLConnection.setRequestProperty("Charset", "utf-8");// 设置接收数据编码格式
			// Without this header the connection may decompress a gzip body itself and report no
			// length. Asking for identity keeps the raw bytes, which the gzip branch below
			// decodes.
			if (uri != null && uri.getQuery() != null
					&& uri.getQuery().contains("drivehqzip=true"))
				httpURLConnection.setRequestProperty("Accept-Encoding",
						"identity");// 忽略编码，避免后面getContentLength解码后unknow

			httpURLConnection.setUseCaches(false);// 是否用缓存

			ContentProduce contentProcessor = null;

			// requestBody must not be null, or equals throws. The outer catch then reports that
			// with Result false and no status.
			if (uploadStream == null && requestBody.equals(""))// 不需要上传文件或者参数
			{
				try
				{
					httpURLConnection.setRequestMethod("GET");
				}
				catch (ProtocolException e)
				{
					e.printStackTrace();
					fRet.Result = false;
					fRet.status = "14";
					XLog.logINFOToFile("ApiBase",
							"ProtocolException, the request has been cancelled.");
					fRet.Description = "ProtocolException, the request has been cancelled.";
					return fRet;
				}
				httpURLConnection.setDoInput(true);

				try
				{
					httpURLConnection.connect();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					fRet.Result = false;
					fRet.status = "14";
					fRet.Description = "Failed to connect to the Internet. Please check your mobile or Wi-Fi connection, and make sure the app has permission to use it.";
					XLog.logINFOToFile(
							"ApiBase",
							"IOException(connect), the request has been cancelled. -- "
									+ e.getMessage());
					return fRet;
				}

			}
			else
			// 需要上传文件或者参数
			{
				try
				{
					httpURLConnection.setRequestMethod("POST");
				}
				catch (ProtocolException e)
				{
					e.printStackTrace();
					fRet.Result = false;
					fRet.status = "14";
					fRet.Description = "ProtocolException, the request has been cancelled.";
					XLog.logINFOToFile("ApiBase",
							"ProtocolException, the request has been cancelled.");
					return fRet;
				}
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setUseCaches(false);
				byte[] contentFileBought = null;
				String contentLast = "";
				long totalSendLen = 0;

				if (uploadStream != null)
				{
					XLog.logINFOToFile("ApiBase", "before real upload");
					// The multipart body is framed by hand: boundary line and part headers, the
					// raw file bytes, then the closing boundary. The length declared below must
					// equal exactly what writeTo sends. For example, a 150-byte header, a
					// 1000-byte file and a 38-byte trailer give 1188.
					httpURLConnection.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=gL6Ij5KM7gL6gL6ae0Ef1cH2Ij5KM7");

					String filename = uploadStream.getName();
					Map<String, String> map = urlSplit(url.toString());
					// An uploadresetname parameter, URL-decoded as UTF-8, replaces the file's own
					// name in Content-Disposition. If decoding fails, the still-encoded value is
					// used.
					if (map != null && map.containsKey("uploadresetname"))
					{
						filename = map.get("uploadresetname");
						try
						{
							filename = URLDecoder.decode(filename, "UTF-8");
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
					StringBuilder sb = new StringBuilder();
					sb.append("--gL6Ij5KM7gL6gL6ae0Ef1cH2Ij5KM7").append("\r\n");
					sb.append(
							"Content-Disposition: form-data; name=\"Filedata\"; filename=\"")
							.append(filename).append("\"").append("\r\n");
					sb.append("Content-Type: application/octet-stream").append(
							"\r\n\r\n");
					// getBytes uses the platform default charset, which on Android is UTF-8, so a
					// non-ASCII file name counts as several bytes.
					contentFileBought = sb.toString().getBytes();

					contentLast = "\r\n--gL6Ij5KM7gL6gL6ae0Ef1cH2Ij5KM7--\r\n";

					long contentLength = contentFileBought.length
							+ contentLast.getBytes().length;
					// A negative file length is not added, so the declared length then covers only
					// the header and trailer.
					if (uploadStream.length() >= 0)
					{
						contentLength += uploadStream.length();
					}

					httpURLConnection.setRequestProperty("Content-Length",
							"" + contentLength);
					// Streams the body without buffering it in memory. The connection refuses a
					// body whose size differs from contentLength.
					httpURLConnection.setFixedLengthStreamingMode(contentLength);
					totalSendLen = contentLength;
				}
				else
				{
					httpURLConnection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					// For form posts this is a character count, and it is used only in the log
					// line below.
					totalSendLen = requestBody.length();
				}
				final byte[] contentProBought = contentFileBought;
				final String contentProLast = contentLast;
				// writeTo writes the body into the connection's output stream and closes it.
				// readBlockFinish records whether every file byte was sent, and getReadBlockFinish
				// reports it when the reply arrives.
				contentProcessor = new ContentProduce()
				{
					@Override
					public void writeTo(OutputStream outstream) throws IOException
					{

						// In stream mode the output stream is only captured. The IOException then
						// makes RealRequest return status 14 before the reply is read.
						if (getNetworkStream)
						{
							uploadingStream = outstream;
							XLog.logINFOToFile("ApiBase",
									"Get NetworkStream, not need to write.");
							throw new IOException(
									"Get NetworkStream, not need to write.");
						}

						// If cancelled before any byte is written, the stream is closed, the
						// connection dropped and an IOException raised, which RealRequest reports
						// as status 14.
						if (null != mIProgressHandler
								&& mIProgressHandler.IfCancelled())
						{
							if (outstream != null)
							{
								try
								{
									outstream.close();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
							httpURLConnection.disconnect();
							XLog.logINFOToFile("ApiBase",
									"Operation is cancelled by user.");
							XLog.logINFOToFile("ApiBase",
									"Operation is cancelled by user.");
							throw new IOException(
									"Operation is cancelled by user.");
						}
						XLog.logINFOToFile("ApiBase", "in contentProcessor.");
						if (uploadStream != null)
						{
							InputStream ins = null;
							// Reset first so that a failure part-way leaves the upload marked
							// incomplete.
							readBlockFinish = false;
							try
							{
								ins = uploadStream.GetInputStream();
								long sumLen = 0;
								long interval = 0;
								byte[] sendbt = contentProBought;
								sumLen += sendbt.length;
								outstream.write(sendbt);
								outstream.flush();

								byte[] bufferLevelII = getBufferLevelII();

								progressInfo = new ProgressInfo();
								int totalReadLen = 0;
								int readlen = 0;
								long avgSpeed = 0;
								while ((readlen = ins.read(bufferLevelII)) != -1)
								{
									totalReadLen = totalReadLen + readlen;
									sumLen += readlen;
									Date now = new Date();
									outstream.write(bufferLevelII, 0, readlen);
									outstream.flush();
									interval = new Date().getTime() - now.getTime();
									// Zero elapsed milliseconds is raised to 1 so the division
									// below cannot fail.
									if (interval == 0)
									{
										interval = 1;
									}

									// Integer arithmetic in KB/s per chunk, summed over all
									// chunks. For example, 8192 bytes written in 2 ms add
									// 8192/2*1000/1024 = 4000.
									avgSpeed += readlen / interval * 1000 / 1024;

									Log.d("SendRequestToServer", "ReadLenth = "
											+ readlen + " timeGap:" + (interval)
											+ " bufferLen:" + readlen + " speed:"
											+ (readlen / interval * 1.0 * 1000.0)
											+ "B/s");

									if (SendMessageToUI != null)
									{
										Message msg = SendMessageToUI
												.obtainMessage();
										// Message 100 carries the file size and the file bytes
										// sent so far, excluding the multipart header, plus
										// ProgressID.
										msg.what = 100;
										Bundle data = new Bundle();
										data.putLong("TotalSize",
												uploadStream.length());
										data.putLong("Loaded", totalReadLen);
										data.putString("ProgressID", ProgressID);
										msg.setData(data);
										SendMessageToUI.sendMessage(msg);
										Log.d("APIBase", "Upload_BASE::Start="
												+ sumLen + " fileSize="
												+ uploadStream.length());
									}

									if (mIProgressHandler != null)
									{
										// outSizeOnce is this chunk and doneSize the running
										// total. A cancel seen here breaks the loop before the
										// rest of the file is sent.
										progressInfo.outSizeOnce = readlen;
										progressInfo.taskID = StringUtil
												.StrToLong(ProgressID);
										progressInfo.doneSize = totalReadLen;
										progressInfo.totalSize = uploadStream
												.length();
										UpdateProgress();
										if (mIProgressHandler.IfCancelled())
										{
											break;
										}
									}
								}

								// sumLen minus the header length equals the file bytes sent.
								// readBlockFinish is therefore true only when the whole file went
								// out or totalFileSize is 0.
								if (sumLen - sendbt.length == uploadStream.length()
										|| uploadStream.totalFileSize == 0)
								{
									readBlockFinish = true;
								}

								// The summed per-chunk figure is halved before it is published to
								// APIUpload.
								APIUpload.uploadSpeedRateFlag = avgSpeed / 2;
								XLog.logINFOToFile("ApiBase", "Upload speed\uff1a\uff1a"
										+ APIUpload.uploadSpeedRateFlag);
							}
							catch (Exception ex)
							{
								if (ex.getMessage() != null)
								{
									Log.e("API_UploadFile", ex.getMessage());
								}

								ex.printStackTrace();
								readBlockFinish = false;
								XLog.logINFOToFile("ApiBase", "579\uff1a\uff1a"
										+ ex.getMessage());
								// Any failure while sending the file is rethrown as an IOException
								// prefixed 579::. RealRequest turns it into status 14 with a 651::
								// description.
								throw new IOException("579\uff1a\uff1a" + ex.getMessage());
							}

							try
							{
								// The closing boundary must follow the file bytes for the body to
								// reach the declared fixed length.
								outstream.write(contentProLast.getBytes());
								outstream.flush();
							}
							catch (IOException ex)
							{
								ex.printStackTrace();
								readBlockFinish = false;
								XLog.logINFOToFile("ApiBase", "591\uff1a\uff1a"
										+ ex.getMessage());
								throw new IOException("591\uff1a\uff1a" + ex.getMessage());
							}
							try
							{
								ins.close();
							}
							catch (IOException ex1)
							{
								XLog.logINFOToFile("ApiBase", "606\uff1a\uff1a"
										+ ex1.getMessage());
								ex1.printStackTrace();
							}

							try
							{
								outstream.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
								readBlockFinish = false;
								XLog.logINFOToFile("ApiBase", "600\uff1a\uff1a"
										+ e.getMessage());
								throw new IOException("600\uff1a\uff1a" + e.toString());
							}

							// A cancel seen during the send also drops the connection, so the
							// reply read that follows fails.
							if (null != mIProgressHandler
									&& mIProgressHandler.IfCancelled())
							{
								// 断开连接
								httpURLConnection.disconnect();
							}
						}
						else
						{
							// Form bodies are written as UTF-8, so a non-ASCII body sends more
							// bytes than requestBody.length().
							OutputStreamWriter out = new OutputStreamWriter(
									outstream, "UTF-8");// 编码格式为UTF-8
							out.write(requestBody);
							Log.i("API_Post", "length: " + requestBody.length());
							out.flush();
							out.close();
						}
					}
				};

				Log.i("length:", totalSendLen + "");
				XLog.logINFOToFile("ApiBase",
						"write to out stream in contentProcessor");

				try
				{
					// connect must come before getOutputStream hands the stream to writeTo.
					httpURLConnection.connect();
					contentProcessor.writeTo(httpURLConnection.getOutputStream());
				}
				catch (IOException e)
				{
					e.printStackTrace();
					fRet.Result = false;
					fRet.status = "14";
					XLog.logINFOToFile("ApiBase", "651::" + e.toString());
					fRet.Description = "651::" + e.toString();
					return fRet;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					fRet.Result = false;
					fRet.status = "14";
					XLog.logINFOToFile("ApiBase", "657::" + e.toString());
					fRet.Description = "657" + e.toString();
					return fRet;
				}

			}

			// 接收
			try
			{
				// Result is still false from the reset. A non-200/206 code only sets status to the
				// code, for example 404, and the description to the reason phrase.
				int status = httpURLConnection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK
						&& status != HttpURLConnection.HTTP_PARTIAL)
				{
					if (null != uploadStream && !contentProcessor.getReadBlockFinish())
					{
						fRet.Result = false;
					}
					fRet.status = status + "";
					fRet.Description = httpURLConnection.getResponseMessage();
				}
				else
				{
					long totalLen = 0;
					InputStream in = null;

					// A caller stream or stream mode means a file download; otherwise the body is
					// parsed into maps.
					if (stream != null || getNetworkStream)
					{
						progressInfo = new ProgressInfo();

						try
						{
							in = httpURLConnection.getInputStream();
							totalLen = httpURLConnection
									.getContentLength();// 获取内容长度

							// A missing or zero Content-Length is read as a status reply. If
							// RETURN_STATUSDESCR contains both Permission and denied, the call
							// returns Result true with status 1. Otherwise the copy loop is
							// skipped: with totalLen -1, totalReadLen 0 is not less than it, so
							// Result ends true.
							if (totalLen <= 0)
							{
								parseResponseIntoMaps_huc(in);

								if (mapResults != null && mapResults.size() > 0)
								{
									String RETURN_STATUSDESCR = mapResults
											.get("RETURN_STATUSDESCR");
									if (RETURN_STATUSDESCR != null
											&& RETURN_STATUSDESCR
													.contains("Permission")
											&& RETURN_STATUSDESCR.contains("denied"))
									{
										fRet.Result = true;
										fRet.status = "" + 1;
										fRet.Description = "Permission denied!";

										XLog.logINFOToFile("ApiBase",
												"682 Permission denied!");
										return fRet;
									}
								}
							}

							// In stream mode the call returns with the input stream open, and
							// ObjValue holds the content length as text.
							if (getNetworkStream)
							{
								downloadingStream = in;
								fRet.Result = true;
								fRet.Description = "Get network stream successfully.";

								fRet.ObjValue = "" + totalLen;
								return fRet;
							}

							byte[] bufferLevelIII = new byte[1024 * 512];

							int totalReadLen = 0;
							int readlen = 0;

							InternalOutputStream ios = new InternalOutputStream(
									stream, totalLen, uriString);

							// Each pass fills the 512 KiB buffer with as many reads as needed,
							// then hands the block to InternalOutputStream. It stops at end of
							// stream, at a full buffer (a zero-length read returns 0) or on
							// cancel. For example, a 1200 KiB body gives blocks of 512, 512 and
							// 176 KiB.
							while (totalReadLen < totalLen)
							{
								Date dtmStart = new Date();
								int curLen = 0;
								do
								{
									if ((readlen = in.read(bufferLevelIII, curLen,
											bufferLevelIII.length - curLen)) <= 0)
									{
										break;
									}

									curLen += readlen;
									totalReadLen += readlen;

									if (null != mIProgressHandler
											&& mIProgressHandler.IfCancelled())
									{
										break;
									}
								}
								while (readlen != -1);
								Date readDone = new Date();
								try
								{

									// On a write failure the description becomes the exception
									// message. Known texts select status 10003 (task row gone) or
									// 10004 (part file missing); an error reply has already set
									// 10001 inside InternalOutputStream.
									ios.write(bufferLevelIII, 0, curLen, "");
								}
								catch (Exception e)
								{
									fRet.Result = false;
									fRet.Description = e.getMessage();
									XLog.logINFOToFile("ApiBase", "759::"
											+ e.getMessage());
									if (fRet.Description
											.startsWith("The file has been damaged!"))
									{
										fRet.status = "10001";

									}
									if (fRet.Description
											.contains("Download task is canceled."))
									{
										fRet.status = "10003";
									}
									if (fRet.Description
											.contains("Download part file is not exists!"))
									{
										fRet.status = "10004";
									}
									in.close();
									return fRet;
								}
								finally
								{
									// InternalOutputStream does not override close, so this leaves
									// the caller's stream open and the same ios keeps working for
									// the next block.
									ios.close();
								}
								// The stream ended before Content-Length bytes arrived, so Result
								// is false.
								if (readlen == -1 && totalReadLen < totalLen)
								{
									fRet.Result = false;
									fRet.Description = "Download file error!";
									in.close();
									return fRet;
								}

								Date curDT = new Date();
								long allGap = (curDT.getTime() - dtmStart
										.getTime());
								long readGap = readDone.getTime()
										- dtmStart.getTime();
								long writeGap = curDT.getTime()
										- readDone.getTime();
								if (allGap > 0)
									Log.d("flag download Content-", "ReadLenth = "
											+ curLen + " Read Time: " + readGap
											+ " Write Time: " + writeGap + " all"
											+ " timeGap: " + (allGap) + " speed:"
											+ (curLen / allGap * 1.0 * 1000.0)
											+ "B/s"); // 输出读取的内容
								if (null != mIProgressHandler
										&& mIProgressHandler.IfCancelled())
								{
									fRet.Result = false;
									fRet.status = ""+ 3;
									fRet.Description = "The request has been cancelled.";
									in.close();
									return fRet;
								}

							}
							in.close();

							if (SendMessageToUI != null)
							{
								Message msg = new Message();
								msg.what = 101;
							}

							// On success, the description comes from any earlier parsed maps, and
							// ObjValue holds the content length, for example "1048576".
							fRet.Result = true;

							if (mapResults != null)
							{
								fRet.Description = mapResults
										.get("RETURN_STATUSDESCR");
							}
							fRet.ObjValue = "" + totalLen;

						}
						catch (Exception e)
						{
							// Any exception in the download path gives Result false with a fixed
							// description.
							fRet.Result = false;
							XLog.logINFOToFile("ApiBase",
									"Download file error!");
							fRet.Description = "Download file error!";
						}

					}
					else
					{
						Log.e("test87", "get response, then parse data");
						if (uri != null && uri.getQuery() != null
								&& uri.getQuery().contains("drivehqzip=true"))// 指定使用gzip编码
						{
							InputStream gzipSource = null;
							try
							{
								// If the body is not gzip, the GZIPInputStream constructor throws
								// and the body is parsed again as plain text. That
								// rewinds the buffered stream to its marked start.
								gzipSource = new BufferedInputStream(
										httpURLConnection.getInputStream());
								gzipSource.mark(1024);
								parseResponseIntoMaps_huc(new GZIPInputStream(
										gzipSource));// 解码gzip
							}
							catch (IOException ex)// 数据不是gzip格式时直接解析
							{
								// If the response stream could not even be opened, there is
								// nothing to rewind, and the exception goes to the catches below.
								if (gzipSource == null)
									throw ex;
								gzipSource.reset();
								parseResponseIntoMaps_huc(gzipSource);
							}
						}
						else
						{
							parseResponseIntoMaps_huc(httpURLConnection
									.getInputStream());
						}

						// Result is true unless an upload did not send every byte. lastactivetime
						// in the viewer preference file is then stamped with the current time.
						fRet.Result = (uploadStream == null || contentProcessor
								.getReadBlockFinish());
						if (ApplicationBase.getInstance().getApplicationContext() != null)
						{
							SharedPreferences share = ApplicationBase.getInstance()
									.getApplicationContext()
									.getSharedPreferences("CameraFTPViewer",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor edtr = share.edit();
							edtr.putLong("lastactivetime",
									System.currentTimeMillis());
							edtr.commit();
						}

					}
				}
			}
			catch (ClientProtocolException e)
			{
				// These catches set only the description; Result and status keep whatever value
				// they had when the exception was thrown.
				XLog.logINFOToFile("ApiBase", "847::" + e.getMessage());
				fRet.Description = e.getMessage();
				e.printStackTrace();

			}
			catch (SocketTimeoutException e2)
			{
				XLog.logINFOToFile("ApiBase", "851::" + e2.getMessage());
				fRet.Description = e2.toString();
				e2.printStackTrace();
			}
			catch (IOException e2)
			{
				XLog.logINFOToFile("ApiBase", "857::" + e2.getMessage());
				fRet.Description = e2.getMessage();
				e2.printStackTrace();
			}
			catch (Exception e3)
			{
				XLog.logINFOToFile("ApiBase", "861::" + e3.getMessage());
				fRet.Description = e3.toString();
				e3.printStackTrace();
			}
			finally
			{
				XLog.logINFOToFile("ApiBase", "865:: finally inner");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			XLog.logINFOToFile("ApiBase", "869::" + ex.getMessage());
			XLog.logINFOToFile("ApiBase", "catch outer 1");
			fRet.Description = ex.toString();
		}
		finally
		{
			// In stream mode the connection stays open so the returned streams remain usable, and
			// the caller owns closing it, for example through abort.
			if (null != httpURLConnection && !getNetworkStream)
				httpURLConnection.disconnect();
		}

		System.gc();
		return fRet;
	}

	/**
	 * 在新线程中断开当前的http连接。
	 * */
	@Override
	public void abort()
	{
		// Disconnects on a new thread. A read or write blocked on the request thread can then fail
		// with an IOException, which RealRequest reports as a failure.
		if (httpURLConnection != null)
		{
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					httpURLConnection.disconnect();
				}
			}).start();
			XLog.logINFOToFile("ApiBase",
					"APIBase. abort : isAborted=");
		}

	}

	/**
	 * Implemented by each subclass to build and run its request; T1 is the type of its result
	 * value.
	 */
	public abstract FuncResult<T1> StartRequest();

	/**
	 * Copies downloaded blocks into the caller's stream through a BufferedOutputStream. It rejects
	 * an error reply in the first block, updates the transfer task row, and reports progress.
	 * RealRequest calls only the four-argument write.
	 */
	class InternalOutputStream extends OutputStream
	{
		BufferedOutputStream internalOutStream = null;
		/**
		 * Bytes written so far. Zero marks the first block, the only one checked for an error
		 * reply.
		 */
		long totalLoaded = 0;
		long contentLength;
		String urlsString;

		InternalOutputStream(OutputStream out, long contentLen, String urls)
		{

			internalOutStream = new BufferedOutputStream(out);
			contentLength = contentLen;
			urlsString = urls;

		}

		@Override
		public void write(int oneByte) throws IOException
		{

		}

		public void write(byte[] buffer, int offset, int count, String encode)
				throws Exception
		{
			// In the first block, text containing RETURN_STATUS after position 0 is taken as a
			// server error reply, parsed, and turned into an exception with status 10001. An empty
			// first block fails too.
			if (totalLoaded == 0)
			{
				if (count > 0)
				{
					String rez = new String(buffer);
					if (rez.indexOf("RETURN_STATUS") > 0)
					{
						parseResult(rez);
						fRet.Result = false;
						fRet.status = "" + 10001;
						fRet.Description = "Download file error!";
						XLog.logINFOToFile("ApiBase",
								"917:: Download file error!");
					}
					else
					{
						fRet.Result = true;
					}
				}
				else
				{
					fRet.Result = false;
					fRet.Description = "Download file error!";
					XLog.logINFOToFile("ApiBase",
							"927:: Download file error!");
				}

				if (fRet.Result == false)
				{
					XLog.logINFOToFile(
							"ApiBase",
							"The file has been damaged or can not be found on server!");
					throw new Exception(
							"The file has been damaged or can not be found on server!");
				}

			}
			totalLoaded += count;

			try
			{
				internalOutStream.write(buffer, offset, count);
				internalOutStream.flush();

				// update transferFile progress
				if (transferTask != null)
				{
					// The task row is read again on every block, and a missing row ends the
					// download as cancelled.
					TransferTaskData tsk = transferFileDBOperate
							.getTransferTaskWithTaskID(transferTask.getTaskID());
					if (tsk == null)
						throw new Exception("Download task is canceled.");

					// Until totalLoaded equals the stored file size, the .part file in the
					// destination folder must exist. Its name is taken from the path text after
					// the last backslash.
					if (totalLoaded != tsk.getFileSize())
					{
						String fileNameString = tsk.getFilePath().substring(
								transferTask.getFilePath().lastIndexOf("\\") + 1);
						String partFileName = tsk.getDestFolderPath() + "/"
								+ fileNameString + ".part";
						File file = new File(partFileName);
						if (!file.exists())
						{
							// file maybe has been canceled or does not exist
							// status:10004----> indicate
							// task has been canceled or failed
							fRet.Result = false;
							fRet.status = "10004";
							fRet.Description = "Download part file is not exists!";
							throw new Exception(
									"Download part file is not exists!");
						}

					}

					// Stores the saved transferred size plus this block; for example, a stored
					// 1000 and a 512-byte block give 1512.
					transferTask.setTransferredSize(tsk.getTransferredSize()
							+ count);
					transferFileDBOperate.update(transferTask);
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
				XLog.logINFOToFile("ApiBase", e.getMessage());
				throw e;
			}

			// 通知界面
			if (SendMessageToUI != null)
			{
				Message msg = SendMessageToUI.obtainMessage();
				msg.what = 100;
				Bundle data = new Bundle();
				// UI progress comes from the lowercased URL's filesize and startbyte parameters,
				// so Loaded is the request's start offset. parseLong throws NumberFormatException
				// if either is missing, and RealRequest's write catch reports that as a failure.
				Map<String, String> urls = parseString(urlsString.toLowerCase());
				long fileSize = Long.parseLong(urls.get("filesize"));
				long start = Long.parseLong(urls.get("startbyte"));
				data.putLong("TotalSize", fileSize);
				data.putLong("Loaded", start);
				data.putString("ProgressID", ProgressID);
				msg.setData(data);
				SendMessageToUI.sendMessage(msg);
			}

			if (mIProgressHandler != null)
			{
				progressInfo.taskID = StringUtil.StrToLong(ProgressID);
				// doneSize is this block's size and totalSize the content length. A cancel seen
				// here is only logged; the download loop stops after the write returns.
				progressInfo.doneSize = count;
				progressInfo.totalSize = contentLength;
				UpdateProgress();
				if (mIProgressHandler.IfCancelled())
				{
					try
					{
						throw new Exception("The download task has been cancelled");
					}
					catch (Exception e)
					{
						e.printStackTrace();
						XLog.logINFOToFile("ApiBase", e.getMessage());
					}
				}
			}

		}
	}
}
