/*
 * Shows a tutorial video page from the API host in a ProgressWebView and, when loading fails, lets
 * the user mail a report that includes reachability probes. onCreate builds the handler, starts
 * the three probes, sets up the WebView client and settings, re-sets the session cookie and loads
 * the video URL. Links to the app's own pages are reloaded through the same reset, and other links
 * are handed to outside apps. Messages on myUIHandler, which the JavaScript interface is given,
 * close the page, reload the video page or send the report. The probe fields and the last error
 * text are shared state that sendEmail reads at whatever moment it runs.
 */
package dhq.cameraftpremoteviewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import dhq.cameraftp.customview.ProgressWebView;
import dhq.cameraftp.webserver.WebInterfaceJsLocal;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkUtil;
import dhq.common.util.StringUtil;

public class WatchTutorialByWebview extends ActivityBase {
    TextView titleView = null;
    Handler myUIHandler;
    /**
     * Each probe state starts as CheckBefore, becomes CheckIn when checkHostReachable runs and
     * ends as CheckedOK or CheckedFailed when its thread returns; sendEmail reports the name of
     * whatever state is current, so a report sent while a probe is still running shows CheckIn.
     */
    public NetworkUtil.CheckHostState CameraFTP_check_process = NetworkUtil.CheckHostState.CheckBefore;
    public NetworkUtil.CheckHostState CameraFTP_ip_check_process = NetworkUtil.CheckHostState.CheckBefore;
    public NetworkUtil.CheckHostState Youtube_check_process = NetworkUtil.CheckHostState.CheckBefore;
    /**
     * Text of the latest load error, empty until onReceivedError first runs; each new error
     * replaces the previous one.
     */
    private String onReceivedError = "";

    // Probes the service host, its IP and YouTube in background threads; results go into the report mail
    private void checkHostReachable(){
        // Every state is set to CheckIn first, then each thread overwrites its own field with the
        // outcome of its probe.
        CameraFTP_check_process = NetworkUtil.CheckHostState.CheckIn;
        CameraFTP_ip_check_process = NetworkUtil.CheckHostState.CheckIn;
        Youtube_check_process = NetworkUtil.CheckHostState.CheckIn;

        // The three probes run on separate threads that nothing joins, so they can finish in any
        // order and onCreate does not wait for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CameraFTP_check_process = NetworkUtil.isUrlAccessible("https://www.vendor.example") ? NetworkUtil.CheckHostState.CheckedOK : NetworkUtil.CheckHostState.CheckedFailed;
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                CameraFTP_ip_check_process = NetworkUtil.isUrlAccessible("https://203.0.113.10") ? NetworkUtil.CheckHostState.CheckedOK : NetworkUtil.CheckHostState.CheckedFailed;
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Youtube_check_process = NetworkUtil.isUrlAccessible("https://www.youtube.com") ? NetworkUtil.CheckHostState.CheckedOK : NetworkUtil.CheckHostState.CheckedFailed;
            }
        }).start();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(LocalResource.getInstance().GetLayoutID("webviewtutorial"));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        titleView = (TextView)this.findViewById(LocalResource.getInstance().GetIDID("tabtitle"));
        // The handler has to exist before the JavaScript interface is built further down, because
        // that object is given myUIHandler when it is created.
        initHandler();

        checkHostReachable();

        // Identifier appended to the WebView's default user agent: application name, version,
        // Android release, model and device name, separated by semicolons.
        final String userAgent = ApplicationBase.getInstance().getApplicationName() + "; " + ApplicationBase.getInstance().GetAppVersion() + "; Android_" + android.os.Build.VERSION.RELEASE + "; " + android.os.Build.MODEL+ "; " + StringUtil.getDeviceName() + "' android";
        myWebView = (ProgressWebView) findViewById(LocalResource.getInstance().GetIDID("scurewebviewer"));

        String videoUrl=ApplicationBase.getInstance().GetUrlBase()+ ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_videoforuser"));

        myWebView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links that are not asset files, http or https URLs on the API host are
                        // handed to another app with ACTION_VIEW; if no app can handle one, the
                        // exception is swallowed, and returning true keeps the WebView from
                        // loading it.
                        if (!isAppUrl(url)) {
                            try {
                                WatchTutorialByWebview.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                            }
                            return true;
                        }
                        // The app's own links are loaded by hand so that cache, history and form
                        // data are cleared and the session cookie is re-set before each load;
                        // returning true stops the WebView from loading the URL a second time.
                        WebSettings s = myWebView.getSettings();
                        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        s.setUserAgentString(s.getUserAgentString() + " " + userAgent);
                        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        view.clearHistory();
                        view.clearFormData();
                        view.clearCache(true);

                        removeCookie();
                        view.loadUrl(url);
                        return true;
                    }
                    @Override
                    public void onReceivedError(
                            WebView view,
                            int errorCode,
                            String description,
                            String failingUrl){
                        String detailError = errorCode + "\n" + description + "\n" + failingUrl + "\n";
                        onReceivedError = detailError;
                        if(detailError.contains("intent://")){
                            WebSettings s = myWebView.getSettings();
                            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
                            s.setUserAgentString(s.getUserAgentString() + " " + userAgent);
                            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            view.clearHistory();
                            view.clearFormData();
                            view.clearCache(true);
                            view.loadUrl(videoUrl);
                        }
                        else {
                            view.loadUrl("file:///android_asset/localpages/errornotavaliable2.html");
                        }
                    }
                }
        );
        if (titleView!=null ){
            titleView.setText("Watch tutorial");
        }
        // Initial settings are JavaScript on with the interface named Android, no cache, the
        // extended user agent and software layer rendering; navigating to the app's own pages
        // later switches the layer to hardware.
        WebSettings s = myWebView.getSettings();

        myWebView.addJavascriptInterface(new WebInterfaceJsLocal(this, myUIHandler), "Android");
        s.setJavaScriptEnabled(true);
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setUserAgentString(s.getUserAgentString() + " " + userAgent);
        myWebView.clearHistory();
        myWebView.clearFormData();
        myWebView.clearCache(true);
        myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The cookie is set before the first loadUrl so that the first request to the API host
        // carries the current sessionID.
        removeCookie();

        myWebView.loadUrl(videoUrl);
        // sendEmail starts its chooser through mContext, so it depends on this assignment having
        // run.
        mContext=this;
        addClickAction();
    }

    // Pages of the API host and local assets are shown in the WebView; other links open outside
    private boolean isAppUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme))
            return url.startsWith("file:///android_asset/");
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
            return false;
        String host = uri.getHost();
        String baseHost = Uri.parse(ApplicationBase.getInstance().GetUrlBase()).getHost();
        return host != null && host.equalsIgnoreCase(baseHost);
    }

    // Sets the current session cookie for the API host
    private void removeCookie(){
        // Each call takes the session value fresh from ApplicationBase.sessionID and syncs it, so
        // a changed session is used on the next load.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(ApplicationBase.getInstance().GetUrlBase(), "ASP.NET_SessionId="+ApplicationBase.getInstance().sessionID);
        CookieSyncManager.getInstance().sync();
    }
    /**
     * Pauses the WebView and closes the activity; does nothing when myWebView is null.
     */
    private void docancel(){
        if (this.myWebView != null)
        {
            this.myWebView.onPause();
            finish();
        }
    }

    private ProgressWebView myWebView;

    /**
     * Re-runs the reachability probes so that a report sent after a reload reflects the current
     * network, then reloads the WebView's current page.
     */
    public void ReloadPage(View v) {
        checkHostReachable();
        if (this.myWebView != null)
            this.myWebView.reload();
    }

    private void addClickAction(){
        // Both the cancel button and the close control end the page through docancel.
        findViewById(LocalResource.getInstance().GetIDID("buttonCancle")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                docancel();
            }
        });
        findViewById(LocalResource.getInstance().GetIDID("close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                docancel();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.myWebView.onPause();
            finish();
            result = true;
        }
        return result;
    }



    private void initHandler() {
        // Handles messages posted to myUIHandler: 1 closes the page, 101 re-sets the cookie and
        // reloads the tutorial URL, and 102 sends the report with msg.obj as its subject.
        // Returning false lets Handler.handleMessage run as well.
        myUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        finish();
                        break;
                    case 101:
                        if (myWebView != null) {
                            String guideUrl= ApplicationBase.getInstance().GetUrlBase()+ ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_videoforuser"));
                            removeCookie();
                            myWebView.loadUrl(guideUrl);
                        }
                        break;
                    case 102:
                        sendEmail(msg.obj.toString());
                }
                return false;
            }
        });
    }

    public void sendEmail(String email) {
        // The report body lists each probe state by enum name, then the last error text, and is
        // then passed through collectErrorInfo, whose return value replaces it.
        String commentBody = "Hi, I meet an error when open the tutorial page of CameraFTPViewer.\n\nhost Reachable: " + CameraFTP_check_process.name() + "(CameraFTP), " +
                CameraFTP_ip_check_process.name() + "(IP), " +
                Youtube_check_process.name() + "(Youtube).";
        commentBody += "\n\n Detail:" + onReceivedError + "\n";
        commentBody = collectErrorInfo(this,commentBody);

        // Subject and body are encoded with Uri.encode so that newlines and ampersands in them do
        // not break the mailto query.
        Uri uri = Uri.parse("mailto:support@vendor.example" +
                "?subject=" + Uri.encode(email) + "&body=" + Uri.encode(commentBody));
        Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
        mContext.startActivity(Intent.createChooser(intent,"Send mail..."));
    }
}
