/*
 * Signs a user in and publishes the session for the whole process. StartRequest runs under a
 * static lock, so only one logon proceeds at a time. It first honours the global CanReLogon switch
 * and any existing session ID, then runs APIRedirect, then posts the credentials along with the
 * device ID and model. The RETURN_* values in mapResults decide the outcome. On success or a
 * two-factor demand, the session ID, customer ID and parent ID go into ApplicationBase, its
 * Customer object and a private SharedPreferences file. Every other status becomes a failed result
 * with a message.
 */
package dhq.common.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import dhq.common.data.AcctBalance;
import dhq.common.data.Customers;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.twofa.SmsSecureActivityByWebInterface;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;
import dhq.common.util.xlog.XLog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APILogon extends APIBase<Boolean> {
    String mUsername, mPassword;
    boolean reLogon = false;
    Context mContext = null;
    /**
     * When true, a successful logon updates an existing Customer object in place instead of
     * replacing it, and a two-factor reply opens the verification screen directly.
     */
    boolean sessidWith = false;
    /**
     * Set by every constructor except the sessidWith one. It clears the global session ID before
     * the early-return check, which forces a fresh server logon.
     */
    boolean deleteSessionFirstly = false;

    /**
     * Leaves reLogon and deleteSessionFirstly false. A call made while ApplicationBase already
     * holds a session ID therefore returns success without contacting the server.
     */
    public APILogon(boolean sessidWith, String username, String password) {
        mUsername = username;
        mPassword = password;
        this.sessidWith = sessidWith;
        Log.e("ApiBase", "Moniter logon -- init:: 2");
    }

    public APILogon(String username, String password) {
        mUsername = username;
        mPassword = password;
        reLogon = false;
        deleteSessionFirstly = true;
        Log.e("ApiBase", "Moniter logon -- init:: 1");
    }

    /**
     * reLogon survives only when a session ID already exists, and that ID is then copied into
     * tempSessionID. Example: an empty sessionID with reLogon true still sends relogon=false in
     * the URL.
     */
    public APILogon(String username, String password, boolean reLogon) {
        mUsername = username;
        mPassword = password;
        this.reLogon = reLogon;
        if (TextUtils.isEmpty(ApplicationBase.getInstance().sessionID)) {
            this.reLogon = false;
        } else if (this.reLogon) {
            tempSessionID = ApplicationBase.getInstance().sessionID;
        }
        deleteSessionFirstly = true;
        Log.e("ApiBase", "Moniter logon -- init:: 3");
    }

    /**
     * Field initializers run before any constructor body, whatever their position in the class, so
     * the value set in the three-argument constructor is not overwritten by this empty string.
     */
    String tempSessionID = "";

    public APILogon(String username, String password, Context mContext) {
        mUsername = username;
        mPassword = password;
        reLogon = false;
        deleteSessionFirstly = true;
        this.mContext = mContext;
        Log.e("ApiBase", "Moniter logon -- init:: 4");
    }

    /**
     * Static, so logons from all instances are serialized on this one lock.
     */
    private static final Object lock_APILogon = new Object();

    @Override
    public FuncResult<Boolean> StartRequest() {
        FuncResult<Boolean> result = new FuncResult<>();
        // Fast exit without taking the lock. The reply pairs status "0" with Result false, so
        // callers have to test Result rather than status.
        if (!ApplicationBase.CanReLogon) {
            result.status = "0";
            result.Result = false;
            return result;
        }
        try {
            //只要是登出了，都不继续往下面进行.
            synchronized (lock_APILogon) {
                // Checked again inside the lock because a logon that finished while this thread
                // waited may have disabled relogon, as the two-factor branch does.
                if (!ApplicationBase.CanReLogon) {
                    result.status = "0";
                    result.Result = false;
                    return result;
                }
                if (deleteSessionFirstly) {
                    ApplicationBase.getInstance().sessionID = null;
                }
                // Another thread's logon may have set a session while this one waited. With
                // deleteSessionFirstly false that session is reused and success is returned
                // without any request.
                if (!TextUtils.isEmpty(ApplicationBase.getInstance().sessionID)) {
                    result.status = "0";
                    result.Result = true;
                    return result;
                }
                // APIRedirect runs before the logon URL is built, and when it fails its result is
                // passed back unchanged.
                APIRedirect apiRedirect = new APIRedirect();
                result = apiRedirect.StartRequest();
                if (!result.Result)
                    return result;
                String url_step1 = super.GetBaseUrlwithNoSession(ApplicationBase
                        .getInstance()
                        .getResources()
                        .getString(
                                LocalResource.getInstance()
                                        .GetStringID("API_Logon").intValue()));
                // The boolean concatenates as the text true or false. Example: username "a b"
                // gives "&username=a+b&relogon=false".
                url_step1 += "&username=" + URLEncoder.encode(mUsername, "utf-8") + "&relogon=" + reLogon;
                String deviceid = URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(), "utf-8");
                url_step1 += "&DeviceID=" + deviceid;
                String devicename = URLEncoder.encode(Build.MODEL, "utf-8");
                url_step1 += "&DeviceName=" + devicename;
                // The credentials travel in the POST body, while the username also appears in the
                // query string.
                String postdata = "";
                try {
                    postdata = "username="
                            + URLEncoder.encode(mUsername, "utf-8") + "&password=" + URLEncoder.encode(mPassword, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // without post data the password goes in the URL
                if (postdata.equals("")) {
                    url_step1 += "&password=" + URLEncoder.encode(mPassword, "utf-8");
                }
                FuncResult<String> Result1 = SendRequestToServer(new URI(
                        url_step1), null, postdata, null, null);
                Log.e("ApiBase", "Moniter logon -- begin:: - sessionId --" + ApplicationBase.getInstance().sessionID + "");
                // Only a transport-level failure is handled here; the server's answer is judged by
                // RETURN_STATUS below.
                if (Result1.Result == false) {
                    result.Result = Result1.Result;
                    result.Description = Result1.Description;
                    // A null or empty description is replaced with a generic English message, so
                    // the caller has text to show.
                    if (result.Description == null || "".equalsIgnoreCase(result.Description))
                        result.Description = "Login failed, please check your login information.";
                    return result;
                }
                // A missing RETURN_STATUS leaves status null. The resulting NullPointerException
                // is caught by the generic catch below and reported as "Unexpect error".
                String status = mapResults.get("RETURN_STATUS");
                Log.d("2", status);
                if (status.equalsIgnoreCase("0")) {
                    String SESSIONID = mapResults.get("RETURN_SESSIONID");
                    long CUSTOMERID = StringUtil.StrToLong(mapResults
                            .get("RETURN_CUSTOMERID"));
                    long parentID = StringUtil.StrToLong(mapResults
                            .get("RETURN_PARENTID"));
                    ApplicationBase.getInstance().sessionID = SESSIONID;
                    // The in-memory session above is set regardless, but the preferences file is
                    // written only when an application context exists. commit writes
                    // synchronously, so the values are stored before the result returns.
                    if (ApplicationBase.getInstance().getApplicationContext() != null) {
                        SharedPreferences settings = ApplicationBase.getInstance().getApplicationContext()
                                .getSharedPreferences(
                                        "CameraFTPViewer", 0);
                        SharedPreferences.Editor ed = settings.edit();
                        ed.putString("sessionid", SESSIONID);
                        ed.putLong("lastlogontime", System.currentTimeMillis());
                        ed.putLong("lastactivetime", System.currentTimeMillis());
                        ed.putString("ipouter", Utils.getIPAddress(ApplicationBase.getInstance().getApplicationContext()));
                        ed.putLong("recentcustomid", CUSTOMERID);
                        ed.putLong("customid", CUSTOMERID);
                        ed.putLong("parentID", parentID);
                        ed.commit();
                    }
                    // With sessidWith and an existing Customer, that object is updated in place
                    // and keeps its other fields. Otherwise a fresh Customers object replaces it.
                    if (!sessidWith || ApplicationBase.getInstance().Customer == null)
                        ApplicationBase.getInstance().Customer = new Customers();
                    SystemSettings.SetValueByKeyWithNoUserID("CustomIDNotZeroWithNewest", CUSTOMERID + "");
                    ApplicationBase.getInstance().Customer.CustomerID = CUSTOMERID;
                    ApplicationBase.getInstance().Customer.Username = mUsername;
                    ApplicationBase.getInstance().Customer.Password = mPassword;
                    ApplicationBase.getInstance().Customer.ParentID = parentID;
                    ApplicationBase.lastLogonTime = System.currentTimeMillis();

                    result.status = status;
                    result.Result = true;
                } else if (status.equalsIgnoreCase("1")) {
                    result.Result = false;
                    result.status = status;
                    result.Description = mapResults.get("RETURN_STATUSDESCR");
                    if (result.Description == null || "".equalsIgnoreCase(result.Description))
                        result.Description = "Login failed, please check your login information.";
                } else if (status.equalsIgnoreCase("21"))//账号未激活
                {
                    result.Result = false;
                    result.status = status;
                    result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("login_notActived").intValue());
                } else if (status.equalsIgnoreCase("69"))//需要2步验证登录
                {
                    // Disabling relogon makes every later StartRequest return Result false at
                    // once, until CanReLogon is set true again.
                    ApplicationBase.CanReLogon = false;
                    String SESSIONID = mapResults.get("RETURN_SESSIONID");
                    long CUSTOMERID = StringUtil.StrToLong(mapResults
                            .get("RETURN_CUSTOMERID"));
                    long parentID = StringUtil.StrToLong(mapResults
                            .get("RETURN_PARENTID"));
                    ApplicationBase.getInstance().sessionID = SESSIONID;

                    // Writes the same preferences as status 0, except that recentcustomid is not
                    // written.
                    if (ApplicationBase.getInstance().getApplicationContext() != null) {
                        SharedPreferences settings = ApplicationBase.getInstance().getApplicationContext()
                                .getSharedPreferences(
                                        "CameraFTPViewer", 0);
                        SharedPreferences.Editor ed = settings.edit();
                        ed.putString("sessionid", SESSIONID);
                        ed.putLong("lastlogontime", System.currentTimeMillis());
                        ed.putLong("lastactivetime", System.currentTimeMillis());
                        ed.putLong("customid", CUSTOMERID);
                        ed.putLong("parentID", parentID);

                        ed.putString("ipouter", Utils.getIPAddress(ApplicationBase.getInstance().getApplicationContext()));

                        ed.commit();
                    }
                    // Customer is always replaced here. The cached account balance is carried over
                    // only when the previous Customer had one and the customer ID is unchanged.
                    AcctBalance acctBalance = null;
                    if (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.acctBalance != null && ApplicationBase.getInstance().Customer.CustomerID == CUSTOMERID)
                        acctBalance = ApplicationBase.getInstance().Customer.acctBalance;
                    ApplicationBase.getInstance().Customer = new Customers();
                    SystemSettings.SetValueByKeyWithNoUserID("CustomIDNotZeroWithNewest", CUSTOMERID + "");
                    ApplicationBase.getInstance().Customer.CustomerID = CUSTOMERID;
                    ApplicationBase.getInstance().Customer.acctBalance = acctBalance;
                    ApplicationBase.getInstance().Customer.Username = mUsername;
                    ApplicationBase.getInstance().Customer.Password = mPassword;
                    ApplicationBase.getInstance().Customer.ParentID = parentID;
                    ApplicationBase.lastLogonTime = System.currentTimeMillis();
                    // Result is true even though verification is still pending. Status "69" and
                    // the two-factor description tell the caller to finish it.
                    result.status = status;
                    result.Result = true;
                    result.Description = LocalResource.getInstance().GetString("login_need_two_factor");
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than from an Activity.
                    if (sessidWith) {
                        SmsSecureActivityByWebInterface.fromTo = "APIBase";
                        ApplicationBase.CanReLogon = false;
                        Intent intent_SmsScureActivityByWeb = ApplicationBase.GetDestActiIntent("SmsScureActivityByWeb");
                        intent_SmsScureActivityByWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ApplicationBase.getInstance().getApplicationContext().startActivity(intent_SmsScureActivityByWeb);
                    }
                } else if (status.equalsIgnoreCase("70"))//需要设备ID
                {
                    result.status = status;
                    result.Result = false;
                    result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("login_need_deviceId").intValue());
                } else if (status.equalsIgnoreCase("71"))//需要设备开启短信勾选
                {
                    result.status = status;
                    result.Result = false;
                    result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("login_need_enablefirst").intValue());
                } else if (status.equalsIgnoreCase("63"))//设备其他不符合信息
                {
                    result.status = status;
                    result.Result = false;
                    result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("login_invalidinfo").intValue());
                } else {
                    result.status = status;
                    result.Result = false;
                    result.Description = "";
                }
            }
        } catch (URISyntaxException e) {
            result.Result = false;
            result.Description = ApplicationBase
                    .getInstance()
                    .getResources()
                    .getString(
                            LocalResource.getInstance()
                                    .GetStringID("API_Descr_FailedToConnect")
                                    .intValue());
            e.printStackTrace();
        } catch (Exception e) {
            result.Result = false;
            result.Description = "Unexpect error";
            e.printStackTrace();
            XLog.logINFOToFile("APILogon", String.valueOf(e.getMessage()));
        }
        return result;
    }
}
