/*
 * Saves a camera's name, live-view host, hardware ID and stream URL to the server, together with a
 * string that identifies the client build and device model. The edit time is converted from local
 * time to UTC and sent as an encoded query parameter. The camera fields go in a form-encoded POST
 * body. RETURN_STATUS picks the outcome, and the Long ObjValue is never filled.
 */
package dhq.common.api;

import android.os.Build;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Date;

//*对应function event：保存/编辑cameraInfo
public class APIEditCameraInfo extends APIBase<Long> {
    String cameName;
    String LiveviewHost;
    String HardwareID;
    String LiveStreamingURL1;
    /**
     * Set when the object is built, so the time sent is the construction time, not the time
     * StartRequest runs.
     */
    Date mModifyTime=new Date();

    /**
     * 构造方法
     * @param camername 强制参数/Camera名称
     * @param liveviewhost 强制参数/Camera主机地址
     * @param harwareID 强制参数/Camera硬件ID
     * @param liveStreamingurl0 强制参数/Camera视频流地址
     */
    public APIEditCameraInfo(String camername, String liveviewhost, String harwareID, String liveStreamingurl0) {
        cameName = camername;
        LiveviewHost = liveviewhost;
        HardwareID = harwareID;
        LiveStreamingURL1 = liveStreamingurl0;
    }
    /**
     * 开始请求
     *
     * @return FuncResult&lt;Long&gt; object
     */
    @Override
    public FuncResult<Long> StartRequest() {
        FuncResult<Long> result = new FuncResult<Long>();
        String url = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_EditCam")));
        if (mModifyTime != null) {
            // The time is converted to UTC before it is formatted, and spaces in the formatted
            // text are sent as %20 rather than "+".
            Date getTimeStr = StringUtil.LocalDateToUTC(mModifyTime);
            try {
                url += "&time=" + URLEncoder.encode(StringUtil.DateToStr(getTimeStr), "utf-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        try {
            URI uri = new URI(url);
            // Joins a fixed prefix, the version, the version code and Build.MODEL; for example,
            // version 5.1, code 42 and model X end in "_5.1.42_X".
            String folderDescr = "CameraFTP_Android_" + PackageUtil.getVersion() + "." + PackageUtil.getVersionCode() + "_" + Build.MODEL;
            String postData = "";
            try {
                // All four camera fields must be non-null, because URLEncoder.encode throws
                // NullPointerException on null and only UnsupportedEncodingException is caught
                // here.
                postData = "CameraName=" + URLEncoder.encode(cameName, "utf-8") + "&LiveviewHost=" + URLEncoder.encode(LiveviewHost, "utf-8") + "&HardwareID=" + URLEncoder.encode(HardwareID, "utf-8") + "&LiveStreamingURL1=" + URLEncoder.encode(LiveStreamingURL1, "utf-8") + "&folderDescr=" + URLEncoder.encode(folderDescr, "utf-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            FuncResult<String> timeOfServer = SendRequestToServer(uri, null, postData, null, null);
            if (!timeOfServer.Result) {
                result.Result = timeOfServer.Result;
                result.Description = timeOfServer.Description;
                return result;
            }

            String stus = mapResults.get("RETURN_STATUS");
            if (stus == null||stus.equalsIgnoreCase("")) {
                result.Result = false;
                result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
            } else {
                String desc = mapResults.get("RETURN_STATUSDESCR");
                if (stus.equalsIgnoreCase("0")) {
                    result.Result = true;
                    result.Description=desc;
                    // Both status branches copy the request's status, but the transport-failure
                    // return above does not.
                    result.status=timeOfServer.status;
                } else {
                    result.Result = false;
                    result.Description = desc;
                    result.status=timeOfServer.status;
                }
            }
        } catch (URISyntaxException e) {
            // A malformed URL is reported as a failure carrying the exception message.
            result.Result = false;
            result.Description = e.getMessage();
        }
        return result;
    }
}
