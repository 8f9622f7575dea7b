/*
 * Sends one HTTP request per call and turns the reply into either parsed key/value results or a
 * file written to a caller's stream. The request is a GET, a form-encoded POST or a multipart
 * file-upload POST. SendRequestToServer wraps RealRequest. If a non-logon reply carries
 * RETURN_STATUS 1, it logs on again, swaps the sesID in the URI and repeats the request once; if
 * that logon fails, it stops transfers and opens the login screen. RealRequest fills the shared
 * fRet result and streams upload bytes through an anonymous content producer and download bytes
 * through InternalOutputStream, which both report progress to a UI Handler and the progress
 * handler. With getNetworkStream set, the raw connection streams are stored for GetUploadingStream
 * and GetDownloadingStream instead of being copied.
 */
package dhq.common.api;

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
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;
import dhq.common.util.fileencryption.EncryManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Generic base for request classes, where T is the result type of StartRequest. Every field below
 * holds the state of the latest RealRequest call and is overwritten by the next one.
 */
public abstract class APIBaseHttpclient<T> extends APIBaseProcesser implements IHttp {

    protected String m_protocol = "";
    /**
     * Receives ProgressInfo updates and is polled through IfCancelled before sending and after
     * each upload or download chunk; when null, no progress is reported and no cancellation is
     * seen.
     */
    protected ITransferTaskManagerProgressHandler mIProgressHandler = null;
    /**
     * When set, InternalOutputStream looks up this task's row on every chunk through
     * transferFileDBOperate and adds the chunk size to its transferred size, so
     * transferFileDBOperate must then be non-null too.
     */
    TransferTaskData transferTask = null;
    TransferTaskDBOperate transferFileDBOperate = null;
    /**
     * When true, RealRequest does not copy bodies itself: the upload producer keeps the
     * connection's output stream and the download path returns the response input stream unread
     * and open.
     */
    public boolean getNetworkStream;
    /**
     * Set to true at the start of every RealRequest, even one that returns early, and never set
     * back to false here; it only gates the two stream getters.
     */
    private boolean isSendRequestCalled;
    /**
     * Recreated at the start of each upload loop and each download, and written by
     * InternalOutputStream, so it must exist before the first chunk is written.
     */
    private ProgressInfo progressInfo = null;
    private InputStream downloadingStream = null;
    private OutputStream uploadingStream = null;
    BufferedOutputStream fbfOutStream = null;
    /**
     * The one result object that RealRequest resets, fills and returns; a caller holding an
     * earlier result sees its fields change when this instance runs another request.
     * InternalOutputStream also writes failure details into it.
     */
    final FuncResult<String> fRet = new FuncResult<String>();

    /**
     * Copies of RealRequest's Handler and progress id, kept in fields so InternalOutputStream can
     * read them while the download runs.
     */
    Handler SendMessageToUI = null;
    String ProgressID = null;
    /**
     * The request built by the latest RealRequest, kept so abort() and the upload producer can
     * cancel it.
     */
    HttpRequestBase httpRequestBase = null;


    public ITransferTaskManagerProgressHandler getmIProgressHandler() {
        return this.mIProgressHandler;
    }

    public void setmIProgressHandler(ITransferTaskManagerProgressHandler pHandler) {
        this.mIProgressHandler = pHandler;
    }

    /**
     * Pushes the shared progressInfo to the handler; does nothing when no handler is set.
     */
    private void UpdateProgress() {
        if (mIProgressHandler != null) {
            mIProgressHandler.Update(progressInfo);
        }
    }

    /**
     * Usable only after a request made with getNetworkStream set; the value is the response body
     * stream RealRequest stored on a 200 or 206 reply with a download target, and stays null if
     * the request failed before that point.
     */
    public InputStream GetDownloadingStream() throws Throwable {

        if (!getNetworkStream) {
            throw new Exception("if want to get downloading stream, please set getNetworkStream=true");
        }
        if (!isSendRequestCalled) {
            throw new Exception("Please call SendRequestToServer firstly.");
        }

        return downloadingStream;
    }

    /**
     * The stream is stored only when the producer's writeTo runs with getNetworkStream set, that
     * is while the POST body is being sent, so it is null for GET requests or before sending.
     */
    public OutputStream GetUploadingStream() throws Throwable {
        if (!getNetworkStream) {
            throw new Exception("if want to get uploading stream, please set getNetworkStream=true");
        }
        if (!isSendRequestCalled) {
            throw new Exception("Please call SendRequestToServer firstly.");
        }
        return uploadingStream;
    }

    /**
     * Same as the six-argument form with an empty progress id.
     */
    protected FuncResult<String> SendRequestToServer(URI uri, CustomFileStream uploadfile,
                                                     String postData, OutputStream downloadFullName, Handler sendMessageToUI) {
        return SendRequestToServer(uri, uploadfile, postData, downloadFullName, "", sendMessageToUI);

    }

    /**
     * Runs the request once through RealRequest and inspects the parsed RETURN_STATUS. A value of
     * 1 triggers a logon retry; 11, 13 and 21 are copied into FR.status; any other value leaves FR
     * as RealRequest returned it.
     */
    protected FuncResult<String> SendRequestToServer(URI uri, CustomFileStream uploadfile,
                                                     String postData, OutputStream downloadFullName, String progressID,
                                                     Handler sendMessageToUI) {

        // Parsed results are only examined when the first attempt succeeded and filled mapResults;
        // failures are returned without a relogon attempt.
        FuncResult<String> FR = RealRequest(uri, uploadfile, postData, downloadFullName, progressID, sendMessageToUI);
        if (FR.Result && mapResults != null && mapResults.size() > 0) {
            if (mapResults.containsKey("RETURN_STATUS")) {

                // The relogon logic is skipped when the path contains the localized API_Logon
                // path, so the logon request itself never starts another logon.
                if (uri.getPath().indexOf(
                        ApplicationBase.getInstance().getResources()
                                .getString(LocalResource.getInstance().GetStringID("API_Logon").intValue())) < 0) {
                    String status_value = mapResults.get("RETURN_STATUS");
                    if (status_value.equals("1")) { // session过期，RETURN_STATUS_VALUE=1，重新登录后再请求

                        // A relogon is tried only with a stored non-empty username and password;
                        // without them, FR is returned unchanged, with status 1 left only in
                        // mapResults.
                        if (ApplicationBase.getInstance().Customer != null
                                && ApplicationBase.getInstance().Customer.Username != null
                                && !ApplicationBase.getInstance().Customer.Username.equals("")
                                && ApplicationBase.getInstance().Customer.Password != null
                                && !ApplicationBase.getInstance().Customer.Password.equals("")) {
                            // Read before LoginRelogon so the old session id can still be found in
                            // the URI text after the logon stores the new one.
                            String expiredSesID = ApplicationBase.getInstance().sessionID;
                            FuncResult<Boolean> tmpRet = ApplicationBase
                                    .getInstance().apiUtil.LoginRelogon(
                                            ApplicationBase.getInstance().Customer.Username,
                                            ApplicationBase.getInstance().Customer.Password, true);
                            if (tmpRet.Result) {
                                // Emptied so the status 1 from the first reply does not stay in
                                // the map for the retried request.
                                mapResults.clear();

                                // uri替换sessionID
                                String temSesID = "sesID=" + expiredSesID;
                                // Plain text replacement, e.g. "...?sesID=abc&p=1" becomes
                                // "...?sesID=xyz&p=1"; a URI without the exact text "sesID=<old
                                // id>" stays unchanged.
                                String origSesID = "sesID=" + ApplicationBase.getInstance().sessionID;
                                String strNew = uri.toASCIIString().replace(temSesID, origSesID);
                                URI tmpUrl = uri;
                                try {
                                    // On a syntax error, tmpUrl keeps the original uri, so the
                                    // retry goes out with the old session id.
                                    tmpUrl = new URI(strNew);
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }

                                // The logon went through but the account needs two-factor
                                // verification or must enable it first. All transfers are stopped,
                                // auto-login data is cleared and the login screen opens. The first
                                // attempt's FR is returned with Result still true and an empty
                                // Description.
                                if (tmpRet.Description != null
                                        && (tmpRet.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("login_need_two_factor")) || tmpRet.Description
                                        .equalsIgnoreCase(LocalResource.getInstance().GetString("login_need_enablefirst")))) {
                                    // 需要两步验证时，清除自动登录相关设置，留在登录页面

                                    // 注销登录直接停止所有任务
                                    if (ApplicationBase.getInstance().transTskManager != null) {
                                        ApplicationBase.getInstance().transTskManager.clear_transferTaskNeedStart(null);
                                        ApplicationBase.getInstance().transTskManager.pausedAll();
                                        ApplicationBase.getInstance().transTskManager.setLoggedOff(true);
                                    }
                                    if (ActivityBase.ilogoff != null) {
                                        LogUtil.log("cancelAllTask 26");
                                        ActivityBase.ilogoff.cancelAllTask();
                                    }

                                    SystemSettings mySystemSettings = new SystemSettings(ApplicationBase.getInstance().getApplicationContext());
                                    // ISLOGIN 0 and the removed KEEP_USER_PWD stop the next start
                                    // from logging on automatically.
                                    mySystemSettings.UpdateKey("ISLOGIN", "0", 0);
                                    mySystemSettings.GetValue("KEEP_INFO", 0);
                                    mySystemSettings.DeleteValue("KEEP_USER_PWD", 0);
                                    mySystemSettings.Close();
                                    ApplicationBase.getInstance().Customer = new Customers();

                                    // 退出到登录界面
                                    Intent intent = ApplicationBase.GetDestActiIntent("Login").addFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("from", "APIBase");
                                    ApplicationBase.getInstance().getApplicationContext().startActivity(intent);
                                    FR.Description = "";
                                    return FR;
                                }

                                // Single retry with the rewritten URI; its result replaces FR and
                                // its RETURN_STATUS is not checked again, so statuses 11, 13 and
                                // 21 are not copied for it.
                                FR = RealRequest(tmpUrl, uploadfile, postData, downloadFullName, progressID, sendMessageToUI);
                            } else {

                                // The relogon failed. Because && binds tighter than ||, this
                                // branch covers status 63, 69 or 71 alone, or status 1 with a
                                // description other than "Incorrect username or password.". An
                                // incorrect password with status 1 goes to the else branch.
                                if (tmpRet.status != null
                                        && (tmpRet.status.equals("63") || tmpRet.status.equals("69") || tmpRet.status
                                        .equals("71")
                                        || tmpRet.status.equals("1")
                                        && tmpRet.Description != null
                                        && !tmpRet.Description
                                        .equalsIgnoreCase("Incorrect username or password."))) {


                                    // 注销登录直接停止所有任务
                                    if (ApplicationBase.getInstance().transTskManager != null) {
                                        ApplicationBase.getInstance().transTskManager.clear_transferTaskNeedStart(null);
                                        ApplicationBase.getInstance().transTskManager.pausedAll();
                                        ApplicationBase.getInstance().transTskManager.setLoggedOff(true);
                                    }


                                    SystemSettings mySystemSettings = new SystemSettings(ApplicationBase.getInstance().getApplicationContext());
                                    mySystemSettings.UpdateKey("ISLOGIN", "0", 0);
                                    mySystemSettings.GetValue("KEEP_INFO", 0);
                                    mySystemSettings.DeleteValue("KEEP_USER_PWD", 0);
                                    mySystemSettings.Close();

                                    if (ActivityBase.ilogoff != null) {
                                        LogUtil.log("cancelAllTask 27");
                                        ActivityBase.ilogoff.cancelAllTask();
                                    }
                                    ApplicationBase.getInstance().Customer = new Customers();
                                    // Besides the logoff steps shared with the other branches,
                                    // this one also clears the in-memory session id and the saved
                                    // "sessionid" preference.
                                    ApplicationBase.getInstance().sessionID = "";
                                    SharedPreferences myspShare = ApplicationBase.getInstance().getSharedPreferences("CameraFTPViewer", 0);
                                    SharedPreferences.Editor myShareEditor = myspShare.edit();
                                    myShareEditor.putString("sessionid", "").commit();

                                    // 退出到登录界面
                                    Intent intent = ApplicationBase.GetDestActiIntent("Login").addFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("from", "APIBase");
                                    ApplicationBase.getInstance().getApplicationContext().startActivity(intent);
                                    FR.Description = "";
                                    return FR;
                                } else {

                                    // 注销登录直接停止所有任务
                                    if (ApplicationBase.getInstance().transTskManager != null) {
                                        ApplicationBase.getInstance().transTskManager.clear_transferTaskNeedStart(null);
                                        ApplicationBase.getInstance().transTskManager.pausedAll();
                                        ApplicationBase.getInstance().transTskManager.setLoggedOff(true);
                                    }

                                    SystemSettings mySystemSettings = new SystemSettings(ApplicationBase.getInstance().getApplicationContext());
                                    mySystemSettings.UpdateKey("ISLOGIN", "0", 0);
                                    mySystemSettings.GetValue("KEEP_INFO", 0);
                                    mySystemSettings.DeleteValue("KEEP_USER_PWD", 0);
                                    mySystemSettings.Close();

                                    if (ActivityBase.ilogoff != null) {
                                        LogUtil.log("cancelAllTask 28");
                                        ActivityBase.ilogoff.cancelAllTask();
                                    }
                                    ApplicationBase.getInstance().Customer = new Customers();
                                    ApplicationBase.getInstance().sessionID = "";
                                    // 退出到登录界面
                                    Intent intent = ApplicationBase.GetDestActiIntent("Login").addFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ApplicationBase.getInstance().getApplicationContext().startActivity(intent);
                                    FR.Description = "";
                                    return FR;
                                }
                            }
                        }
                    } else if (status_value.equals("11")) {
                        FR.status = "11";
                    } else if (status_value.equals("13")) {
                        FR.status = "13";
                    } else if (status_value.equals("21")) {
                        FR.status = "21";
                    }
                }
            }
        }
        return FR;
    }

    /**
     * Builds and executes one request and returns the shared fRet. Result is true only for a 200
     * or 206 reply whose body was fully downloaded or parsed, and whose upload, if any, sent every
     * file byte. Failures carry a description and sometimes a status: "3" when cancelled, the HTTP
     * code for other replies, or 10001 to 10004 for download problems.
     */
    private FuncResult<String> RealRequest(URI uri, CustomFileStream uploadfile,
                                           String postData, OutputStream downloadFullName, String ProgressID,
                                           Handler sendMessageToUI) {

        // The result object is reused, so every field is reset before anything can return early.
        fRet.Result = false;
        fRet.ObjValue = "";
        fRet.status = "";
        fRet.Description = "";

        String urlsString = uri.toString();
        this.SendMessageToUI = sendMessageToUI;
        this.ProgressID = ProgressID;

        // Rebuilds the URI from its own text; on a syntax error the original uri is kept.
        try {
            uri = new URI(urlsString);
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        // Set before the network and cancel checks, so the stream getters stop throwing even when
        // this call returns without sending.
        isSendRequestCalled = true;

        // Without an internet connection, the call returns the localized network error and never
        // builds a request.
        if (!NetworkManager.GetInternetState()) {
            fRet.Result = false;
            fRet.Description = ApplicationBase.getInstance().getResources()
                    .getString(LocalResource.getInstance().GetStringID("API_Descr_NetworkError").intValue());
            return fRet;
        }
        // A task cancelled before sending fails with status "3".
        if (mIProgressHandler != null && mIProgressHandler.IfCancelled()) {
            fRet.Result = false;
            fRet.status = "3";
            fRet.Description = "The request has been cancelled.";
            return fRet;
        }

        Log.i("In Real Request", uri.getPath());
        ContentProduce produce = null;

        // Cleared so abort() only ever sees the request built by this call.
        httpRequestBase = null;
        HttpClient httpClient = getHttpClient();

        // A GET is used only with no file and an empty postData; postData must be non-null even
        // for a GET, since equals is called on it.
        if (uploadfile == null && postData.equals("")) {
            httpRequestBase = new HttpGet(uri);
        } else {
            HttpPost httpPost = new HttpPost(uri);

            long contentLength = 0;
            final byte[] header;
            final String footer;
            // A file upload is sent as a single multipart part named "Filedata", with the file
            // bytes between the header and the closing boundary.
            if (uploadfile != null) {
                // 当为上传文件时，采用multipart/form-data构造数据
                httpPost.addHeader(
                        "Content-Type",
                        "multipart/form-data; boundary=gL6Ij5KM7gL6gL6ae0Ef1cH2Ij5KM7");
                StringBuffer str = new StringBuffer(
                        "--gL6Ij5KM7gL6gL6ae0Ef1cH2Ij5KM7\r\n");
                str.append("Content-Disposition: form-data; name=\"Filedata\"; filename=\"")
                        .append(uploadfile.getName()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream")
                        .append("\r\n\r\n");

                // Converted with the platform default charset, so the header byte count, not its
                // character count, enters the declared length.
                header = str.toString().getBytes();

                footer = "\r\n--gL6Ij5KM7gL6gL6ae0Ef1cH2Ij5KM7--\r\n";


                // The 2 + 36 equals the footer's byte length: "\r\n" (2), "--" (2), the
                // 30-character boundary and "--\r\n" (4) make 38. For example, a 150-byte header
                // and a 1000-byte file declare 1188 bytes.
                contentLength = header.length + 2 + 36 + uploadfile.length();
            } else {
                httpPost.addHeader("Content-Type",
                        "application/x-www-form-urlencoded");
                // The declared length is the character count of postData, which equals the UTF-8
                // bytes written below only for ASCII text, such as URL-encoded form data.
                contentLength = postData.length();
                header = null;
                footer = "";
            }

            // Writes the request body when the entity sends itself. It either hands the stream to
            // the caller, writes the multipart upload with progress, or writes the form text.
            produce = new ContentProduce() {
                public void writeTo(OutputStream out) throws IOException {
                    // In stream mode the caller writes the body through GetUploadingStream, so the
                    // stream is kept open and nothing is written here.
                    if (getNetworkStream) {
                        uploadingStream = out;
                        return;
                    }
                    // A task cancelled before the body starts closes the stream and aborts the
                    // request instead of sending data.
                    if (mIProgressHandler != null && mIProgressHandler.IfCancelled()) {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        httpRequestBase.abort();
                        return;
                    }
                    if (uploadfile != null) {
                        // Stays false unless every file byte is read and written; RealRequest
                        // reads it afterward through getReadBlockFinish to fail an incomplete
                        // upload even on a 200 reply.
                        readBlockFinish = false;
                        InputStream file = null;
                        try {
                            file = uploadfile.GetInputStream();
                            // 1.写入multipart头
                            out.write(header);
                            // Counts header plus file bytes, and is used only in the log line.
                            long startcount = header.length;
                            out.flush();

                            // 2.写入文件内容
                            byte[] data = getBufferLevelII();

                            long uploaded = 0;
                            int currentreaded = 0;
                            // Summed per-chunk speeds in KB/s, computed with integer division.
                            long speedSum = 0;// 此为KB/S，需乘以1000，除以1024
                            progressInfo = new ProgressInfo();

                            // Copies the file chunk by chunk, flushing after each write so the
                            // timing and progress reflect bytes handed to the connection.
                            while ((currentreaded = file.read(data)) != -1) {
                                uploaded += currentreaded;
                                startcount += currentreaded;
                                Date start = new Date();
                                out.write(data, 0, currentreaded);
                                out.flush();
                                Date end = new Date();
                                long timeGap = (end.getTime() - start.getTime());
                                // Forced to 1 ms so a chunk written within the same millisecond
                                // does not divide by zero.
                                if (timeGap == 0) {
                                    timeGap = 1;// 防止除数为0错误
                                }
                                // Integer math per chunk. For example, 65536 bytes in 20 ms gives
                                // 65536 / 20 = 3276 bytes per ms, then 3276 * 1000 / 1024 = 3199
                                // KB/s added to the sum.
                                speedSum += (currentreaded / timeGap) * 1000 / 1024;// KB/S
                                Log.d("SendRequestToServer", "ReadLenth = "
                                        + currentreaded + " timeGap:"
                                        + timeGap + " bufferLen:" + currentreaded
                                        + " speed:" + (currentreaded / timeGap)
                                        * 1.0 * 1000.0 + "B/s");

                                // Message 100 tells the UI the file size and the cumulative file
                                // bytes sent, tagged with the progress id.
                                if (sendMessageToUI != null) {
                                    Message msg = sendMessageToUI
                                            .obtainMessage();
                                    msg.what = 100;

                                    Bundle b = new Bundle();// 存放数据

                                    b.putLong("TotalSize",
                                            uploadfile.length());
                                    b.putLong("Loaded", uploaded);
                                    b.putString("ProgressID", ProgressID);

                                    msg.setData(b);
                                    sendMessageToUI.sendMessage(msg);
                                    Log.d("APIBase",
                                            "Upload_BASE::Start="
                                                    + startcount
                                                    + " fileSize="
                                                    + uploadfile.length());
                                }

                                // The handler gets cumulative bytes and is checked for
                                // cancellation after every chunk. Breaking out still writes the
                                // footer, closes the streams and then aborts the request below.
                                if (mIProgressHandler != null) {
                                    progressInfo.taskID = StringUtil
                                            .StrToLong(ProgressID);
                                    progressInfo.doneSize = uploaded;
                                    progressInfo.totalSize = uploadfile.length();
                                    UpdateProgress();
                                    if (mIProgressHandler.IfCancelled()) {
                                        break;
                                    }
                                }
                            }
                            // A cancelled or short read leaves uploaded below the file length, so
                            // the upload counts as incomplete.
                            if (uploaded == uploadfile.length()) {
                                // 最后一次读完所有数据
                                readBlockFinish = true;
                            } else {
                                // 中途断开
                                readBlockFinish = false;
                            }
                            // The summed chunk speeds are halved and published in APIUpload's
                            // shared uploadSpeedRateFlag.
                            APIUpload.uploadSpeedRateFlag = speedSum / 2;
                        } catch (Exception e) {
                            Log.e("API_UploadFile", e.getMessage());
                            e.printStackTrace();
                            readBlockFinish = false;
                        }
                        // The closing boundary is written even after a partial upload so the
                        // multipart body ends properly; a failure here or on close also marks the
                        // upload incomplete.
                        if (out != null) {
                            try {
                                // 3.写入整个POST流的结束边界
                                out.write(footer.getBytes());
                                out.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                                readBlockFinish = false;
                            }

                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                readBlockFinish = false;
                            }
                        }
                        if (file != null) {
                            try {
                                file.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // An upload cancelled mid-file is aborted after its streams are closed.
                        if (mIProgressHandler != null) {
                            if (mIProgressHandler.IfCancelled()) {
                                httpRequestBase.abort();
                            }
                        }
                    } else {
                        // Form data is written as UTF-8 and the stream is closed once done.
                        OutputStreamWriter w = new OutputStreamWriter(out,
                                "UTF-8");
                        w.write(postData);

                        Log.i("API_Post", "length:" + postData.length());
                        w.flush();
                        w.close();
                    }
                }

                ;
            };
            Log.i("length:", "" + contentLength);

            // The declared contentLength goes with the producer, so the bytes written must match
            // it.
            httpPost.setEntity(new CustomTemplate(produce, contentLength));
            httpRequestBase = httpPost;
        }

        String aName = ApplicationBase.getInstance().getApplicationName();
        String aVersion = ApplicationBase.getInstance().GetAppVersion();

        // Gives the form "name; version; Android_<release>; <model>; <device name>' android".
        String userAgent = aName + "; " + aVersion;
        userAgent += "; Android_" + android.os.Build.VERSION.RELEASE;
        userAgent += "; " + android.os.Build.MODEL;
        userAgent += "; " + StringUtil.getDeviceName() + "' android";

        httpRequestBase.setHeader("User-Agent", userAgent);
        httpRequestBase.setHeader("Keep-Alive", "300");
        httpRequestBase.setHeader("Connection", "keep-alive");
        // Requests go out without a Cookie header; the session travels in the URI's sesID
        // parameter.
        httpRequestBase.removeHeaders("Cookie"); // 去除Cookie Header
        try {
            // The POST body is produced during this call, so upload progress and cancellation
            // happen inside it.
            HttpResponse response = httpClient.execute(httpRequestBase);

            final StatusLine statusLine = response.getStatusLine();
            int status = statusLine.getStatusCode();
            // Only 200 and 206 count as success; 206 is the partial reply to a ranged download.
            if (status == HttpStatus.SC_OK || status == HttpStatus.SC_PARTIAL_CONTENT) {

                // A non-null target stream selects the download path; otherwise the body is parsed
                // into mapResults.
                if (downloadFullName != null) {
                    // ====下载====
                    progressInfo = new ProgressInfo();
                    try {
                        InputStream inputStream = response.getEntity().getContent();

                        // The value is -1 when the server sends no length. The copy loop then does
                        // not run, and the call reports success with ObjValue "-1".
                        long lenAll = response.getEntity().getContentLength();
                        // Stream mode returns the unread response stream, with the length in
                        // ObjValue, and leaves it open for the caller.
                        if (getNetworkStream) {
                            downloadingStream = inputStream;
                            fRet.Result = true;
                            fRet.Description = "Get network stream successfully.";
                            fRet.ObjValue = String.valueOf(lenAll);
                            return fRet;
                        }

                        // Wraps the caller's stream. The wrapper checks that the first chunk is
                        // file data rather than an error reply, updates the transfer task row and
                        // reports progress.
                        InternalOutputStream fbfOutStream = new InternalOutputStream(downloadFullName, lenAll, urlsString);

                        String[] temp, temp1;
                        // Decryption depends on the last query parameter's value. For example,
                        // "a=1&path=\My+Documents\My+Encrypted+Data\x.jpg" yields
                        // "\My+Documents\My+Encrypted+Data\x.jpg", which matches the prefix
                        // case-insensitively. A URI without a query throws here and ends as
                        // "Download file error!".
                        temp = uri.getQuery().split("&");
                        temp1 = temp[temp.length - 1].split("=");
                        String qustring = temp1[temp1.length - 1];

                        Boolean isencry = false;
                        String encryrootstring = "\\My+Documents\\My+Encrypted+Data";
                        if (qustring.toLowerCase().startsWith(
                                encryrootstring.toLowerCase())) {
                            isencry = true;
                        }
                        if (isencry) {

                            SystemSettings pSystemSettings = new SystemSettings(ApplicationBase.getInstance().getApplicationContext());
                            pSystemSettings.GetValue(
                                    "DecryptPwd",
                                    ApplicationBase.getInstance().Customer.CustomerID);
                            pSystemSettings.Close();

                            try {
                                // Decrypts straight from the network stream into the wrapper. A
                                // return value of 2 means a wrong password, reported as status
                                // 10002 and also fed to parseResult as a reply string.
                                int ret = EncryManager.DecryBuffer(inputStream,
                                        fbfOutStream, (int) lenAll, null, null);
                                if (ret == 2) {
                                    // 转换为错误码格式
                                    fRet.status = "10002";
                                    parseResult("<P>RETURN_STATUS=10002</P>");
                                    fRet.Result = false;
                                    fRet.Description = "The encryption password is incorrect.";
                                    return fRet;
                                }
                            } catch (Exception e) {
                                fRet.Result = false;
                                fRet.Description = e.getMessage();
                                return fRet;
                            }
                        } else {
                            // A 512 KB buffer is written to the wrapper once per outer pass.
                            byte b[] = new byte[512 * 1024];// 512K缓冲区
                            int len = 0;

                            // The outer loop runs until len reaches the declared length, and each
                            // pass fills the buffer as far as the stream allows.
                            while (len < lenAll) {
                                Date start = new Date();
                                int readLen = 0;

                                int startReadPos = 0;
                                // 网络不稳定时分多次读取，直到缓冲区满或流结束
                                while (readLen >= 0) {
                                    readLen = inputStream.read(b, startReadPos, b.length - startReadPos);
                                    if (readLen > 0) {
                                        // 继续读取
                                        len += readLen;
                                        startReadPos += readLen;
                                        if (mIProgressHandler != null) {
                                            if (mIProgressHandler.IfCancelled()) {
                                                break;
                                            }
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                Date startWrite = new Date();
                                try {
                                    // The wrapper signals errors by throwing. Its message is
                                    // mapped to a status: 10003 for a cancelled task and 10004 for
                                    // a missing part file. An error reply already gets status
                                    // 10001 inside write.
                                    fbfOutStream.write(b, 0, startReadPos, "");
                                } catch (Exception e) {
                                    fRet.Result = false;
                                    fRet.Description = e.getMessage();

                                    if (fRet.Description.startsWith("The file has been damaged!")) {
                                        fRet.status = "10001";
                                    }
                                    if (fRet.Description.contains("Download task is canceled.")) {
                                        fRet.status = "10003";
                                    }
                                    if (fRet.Description
                                            .contains("Download part file is not exists!")) {
                                        fRet.status = "10004";
                                    }
                                    inputStream.close();
                                    return fRet;
                                } finally {
                                    fbfOutStream.close();
                                }
                                // A negative readLen means the stream ended; ending before the
                                // declared length is a failed download.
                                if (readLen < 0 && len < lenAll) {
                                    fRet.Result = false;
                                    fRet.Description = "Download file error!";
                                    inputStream.close();
                                    return fRet;
                                }
                                Date endTime = new Date();
                                // The timings feed only the debug log.
                                long allTime = (endTime.getTime() - start.getTime());
                                long readTime = (startWrite.getTime() - start.getTime());
                                long writeTime = (endTime.getTime() - startWrite.getTime());
                                if (allTime > 0) {
                                    Log.d("flag download Content-", "ReadLenth = "
                                            + startReadPos + " Read Time: " + readTime
                                            + " Write Time: " + writeTime
                                            + " all timeGap: " + allTime + " speed:"
                                            + (startReadPos / allTime) * 1.0 * 1000.0
                                            + "B/s");
                                }
                                // A cancellation after a chunk ends the download with status "3".
                                if (mIProgressHandler != null) {
                                    if (mIProgressHandler.IfCancelled()) {
                                        fRet.Result = false;
                                        fRet.status = "3";
                                        fRet.Description = "The request has been cancelled.";
                                        inputStream.close();
                                        return fRet;
                                    }
                                }
                            }
                        }
                        inputStream.close();

                        if (sendMessageToUI != null) {
                            Message msg = new Message();
                            msg.what = 101;
                        }
                        // A full download returns the declared length as text in ObjValue.
                        fRet.Result = true;
                        fRet.ObjValue = String.valueOf(lenAll);
                    } catch (Exception ex) {
                        fRet.Result = false;
                        fRet.Description = "Download file error!";
                    }
                } else {
                    // ==== 获取内容 ====
                    parseResponseIntoMaps(response);
                    fRet.Result = true;
                    // An upload that did not send every file byte fails even though the server
                    // answered 200 or 206.
                    if (uploadfile != null && produce != null && !produce.getReadBlockFinish() && produce != null) {
                        fRet.Result = false;
                    }

                    // Each successful non-download reply stores the current time as
                    // "lastactivetime" in shared preferences.
                    if (ApplicationBase.getInstance().getApplicationContext() != null) {

                        SharedPreferences spShare = ApplicationBase.getInstance().getApplicationContext().getSharedPreferences("CameraFTPViewer", 0);
                        SharedPreferences.Editor shareEditor = spShare.edit();
                        shareEditor.putLong("lastactivetime", System.currentTimeMillis()).commit();
                    }
                }
            } else {
                // For other HTTP codes, Result stays false from the reset, and status and
                // description carry the code and reason phrase.
                if (uploadfile != null && produce != null && !produce.getReadBlockFinish() && produce != null) {
                    fRet.Result = false;
                }
                fRet.status = status + "";
                fRet.Description = statusLine.getReasonPhrase();
            }
        } catch (ClientProtocolException e) {
            fRet.Description = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            fRet.Description = ApplicationBase.getInstance().getResources()
                    .getString(LocalResource.getInstance().GetStringID("API_Descr_FailedToConnect").intValue());
            e.printStackTrace();
        } catch (Exception ex) {
            fRet.Description = ex.getMessage();
            ex.printStackTrace();
        }
        System.gc();
        return fRet;
    }

    /**
     * 下载流内部类
     */
    class InternalOutputStream extends OutputStream {

        /**
         * Buffered wrapper around the caller's stream, flushed after every chunk so data reaches
         * the target as it arrives.
         */
        BufferedOutputStream internalOutStream = null;
        /**
         * Bytes passed in so far; while it is 0, the next chunk is the first one and is checked
         * for an error reply.
         */
        long totalLoaded = 0;
        long contentLength;
        String urlsString;

        public InternalOutputStream(OutputStream os, long contentLength, String urlString) {
            this.internalOutStream = new BufferedOutputStream(os);
            this.contentLength = contentLength;
            this.urlsString = urlString;
        }

        /**
         * Single-byte writes are dropped; RealRequest only passes data through the four-argument
         * write.
         */
        @Override
        public void write(int oneByte) throws IOException {

        }

        /**
         * Writes one chunk. The first chunk is checked for a RETURN_STATUS error reply, and each
         * chunk then updates the transfer task row and reports progress. Failures are thrown as
         * exceptions whose message RealRequest maps to a status code.
         */
        public void write(byte[] buffer, int offset, int count, String faketarget) throws Exception {
            if (totalLoaded == 0) {
                // 验证下载的内容
                if (count > 0) {
                    // The whole buffer, not just count bytes, is decoded with the default charset.
                    // A match at index 0 is not caught, since the check needs an index above 0;
                    // for example, "<P>RETURN_STATUS=..." matches at index 3.
                    String check = new String(buffer);
                    if (check.indexOf("RETURN_STATUS") > 0) {
                        // 返回了错误信息
                        parseResult(check);
                        fRet.Result = false;
                        fRet.status = "10001";
                        fRet.Description = "Download file error!";
                    } else {
                        fRet.Result = true;
                    }
                } else {
                    // An empty first chunk is also treated as a failed download.
                    fRet.Result = false;
                    fRet.Description = "Download file error!";
                }
                if (!fRet.Result) {
                    // 发生错误时抛出Exception，调用方停止读取
                    throw new Exception(
                            "The file has been damaged or can not be found on server!");
                }
            }

            totalLoaded += count;
            try {
                internalOutStream.write(buffer, offset, count);
                internalOutStream.flush();
                // A task whose row is gone from the database counts as cancelled.
                if (transferTask != null) {
                    TransferTaskData transferTaskData = transferFileDBOperate.getTransferTaskWithTaskID(transferTask.getTaskID());
                    if (transferTaskData == null) {
                        // 被取消
                        throw new Exception("Download task is canceled.");
                    }
                    if (transferTaskData != null && this.totalLoaded != transferTaskData.getFileSize()) {
                        // The part file is the text after the last backslash of the task path,
                        // plus ".part", inside the destination folder. For example,
                        // "\Photos\a.jpg" with folder "/sdcard/D" gives "/sdcard/D/a.jpg.part".
                        // The check is skipped once totalLoaded equals the recorded file size.
                        String fileName = transferTaskData.getFilePath().substring(transferTask.getFilePath().lastIndexOf("\\") + 1);
                        String downLoadingFile = transferTaskData.getDestFolderPath() + "/" + fileName + ".part";
                        File downloadFile = new File(downLoadingFile);
                        if (!downloadFile.exists()) {
                            // 被删除了
                            fRet.Result = false;
                            fRet.status = "10004";
                            fRet.Description = "Download part file is not exists!";
                            throw new Exception("Download part file is not exists!");
                        }
                    }
                    // The stored transferred size grows by this chunk and is saved after each
                    // write.
                    transferTask.setTransferredSize(transferTaskData.getTransferredSize()
                            + count);
                    transferFileDBOperate.update(transferTask);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                throw e1;
            }
            if (SendMessageToUI != null) {

                Message msg = null;
                msg = SendMessageToUI.obtainMessage();

                msg.what = 100;

                Bundle b = new Bundle();// 存放数据

                // The UI values come from the lowercased URL's filesize and startbyte parameters,
                // not from bytes counted here, so both must be present and numeric or parseLong
                // throws. Loaded stays at the request's startbyte.
                Map<String, String> mapParams = parseString(urlsString.toLowerCase());
                long lenAll = Long.parseLong(mapParams.get("filesize"));
                long totalLoaded = Long.parseLong(mapParams.get("startbyte"));

                b.putLong("TotalSize", lenAll);
                b.putLong("Loaded", totalLoaded);
                b.putString("ProgressID", ProgressID);

                msg.setData(b);
                SendMessageToUI.sendMessage(msg);
            }
            // The handler gets this chunk's byte count and the declared length. The cancellation
            // exception is caught on the spot, so the write carries on and RealRequest's own
            // checks stop the loop.
            if (mIProgressHandler != null) {
                progressInfo.taskID = StringUtil.StrToLong(ProgressID);
                progressInfo.doneSize = count;
                progressInfo.totalSize = contentLength;
                UpdateProgress();
                if (mIProgressHandler.IfCancelled()) {
                    try {
                        throw new Exception("The upload task has been cancelled");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Aborts the request built by the latest RealRequest; does nothing if no request has been
     * built yet.
     */
    @Override
    public void abort() {
        if (httpRequestBase != null) {
            httpRequestBase.abort();
            Log.d("SHOW", "APIBase. abort : isAborted=" + httpRequestBase.isAborted());
        }
    }

    /**
     * 执行请求，由子类实现
     */
    public abstract FuncResult<T> StartRequest();
}
