/*
 * Shows a guide page in a ProgressWebView, chosen from the static actionType: one of three bundled
 * asset pages or one remote page. The WebViewClient keeps pages that isAppPage accepts inside the
 * view, reloading them with cleared cache and a fresh session cookie. It hands other links to an
 * external viewer through openURL. A WebViewInterface registered as "Android" is given
 * myUIHandler, whose message codes close the activity, open fixed web pages, share text, download
 * and share, load the guide URL or compose an email.
 */
package dhq.cameraftpremoteviewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dhq.cameraftp.panel.ProgressWebView;
import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.cameraftp.webserver.WebViewInterface;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;

public class NoDataGuide extends ActivityBase {
    private ProgressWebView myWebView;
    private Context mContext;
    TextView titleView = null;
    TextView backStrView = null;
    Handler myUIHandler;
    private AlertDialog.Builder builder;
    /**
     * Read once in onCreate and compared ignoring case. Any value other than the three handled
     * names, including the default "p", shows the usesmart asset page, so it must be assigned
     * before the activity starts.
     */
    public static String actionType = "p";
    public static String path = "";
    /**
     * Holds the start URL so isAppPage treats links on the remote howPublish page's host as
     * in-app.
     */
    private String homeUrl = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webviewpsd);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        titleView = (TextView) findViewById(LocalResource.getInstance().GetIDID("tabtitle"));
        backStrView = (TextView) findViewById(LocalResource.getInstance().GetIDID("backStr"));
        myUIHandler = new UIHandler();

        // Appended to the WebView's default user agent: app name, version, "Android_" plus the
        // release, model and device name, joined by "; ".
        String uaName = ApplicationBase.getInstance().getApplicationName() + "; "
                + ApplicationBase.getInstance().GetAppVersion() + "; "
                + "Android_" + Build.VERSION.RELEASE + "; "
                + Build.MODEL + "; " + StringUtil.getDeviceName() + "' android";

        myWebView = (ProgressWebView) findViewById(LocalResource.getInstance().GetIDID("scurewebviewer"));
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after openURL stops the WebView from loading a non-app link
                // itself.
                if (!isAppPage(url)) {
                    openURL(url);
                    return true;
                }
                // For in-app links the settings are reapplied and history, form data, cache and
                // cookie are reset before the URL is loaded by hand, which is why true is returned
                // here too.
                WebSettings webSettings = myWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                String buf = webSettings.getUserAgentString();
                buf += " " + uaName;
                webSettings.setUserAgentString(buf);
                view.clearHistory();
                view.clearFormData();
                view.clearCache(true);
                removeCookie();
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        if (titleView != null) {
            titleView.setText("");
        }

        String url = "";

        if (actionType.equalsIgnoreCase("useRegular")) {
            backStrView.setText(R.string.list_none_use2);
            url = "file:///android_asset/localpages/useregular.html";
        } else if (actionType.equalsIgnoreCase("useWebcam")) {
            backStrView.setText(R.string.list_none_use3);
            url = "file:///android_asset/localpages/usewebcam.html";
        } else if (actionType.equalsIgnoreCase("howPublish")) {
            backStrView.setText("How to publish");
            url = "https://www.vendor-site.example/camera/knowledgebase/howtoPublishCamera.aspx#Regular_Publish_Camera";
        } else {
            backStrView.setText(R.string.list_none_use4);
            url = "file:///android_asset/localpages/usesmart.html";
        }

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        // The bridge gets myUIHandler, which was created in onCreate on the main thread, so its
        // messages are handled there.
        myWebView.addJavascriptInterface(new WebViewInterface(this, myUIHandler), "Android");

        String buf = webSettings.getUserAgentString();
        buf += " " + uaName;
        myWebView.getSettings().setUserAgentString(buf);
        myWebView.clearHistory();
        myWebView.clearFormData();
        myWebView.clearCache(true);
        removeCookie();
        homeUrl = url;
        myWebView.loadUrl(url);

        // mContext is assigned last, so sedEmail works only after onCreate has finished.
        mContext = this;
    }

    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // A file URL counts as an app page only under /android_asset/ and with no ".." in the
        // path; any other file path is treated as external.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            String p = uri.getPath();
            return p != null && p.startsWith("/android_asset/") && !p.contains("..");
        }
        String[] known = {homeUrl, ApplicationBase.getInstance().GetUrlBase(),
                ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_Guide"))};
        for (String k : known) {
            if (k == null || k.isEmpty()) {
                continue;
            }
            Uri base = Uri.parse(k);
            if (base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                    && base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the current session cookie for the web view.
     */
    private void removeCookie() {
        // createInstance must precede CookieSyncManager.getInstance, which otherwise throws
        // IllegalStateException. A null sessionID is concatenated as the text "null".
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = "ASP.NET_SessionId=" + ApplicationBase.getInstance().sessionID;
        cookieManager.setCookie(ApplicationBase.getInstance().GetUrlBase(), cookie);
        CookieSyncManager.getInstance().sync();
    }

    public void toSignup(View v) {
        finish();
    }

    public void IntroductionClicked(View v) {
        startActivity(MobileActivityBase.GetDestActiIntent("AboutUs"));
    }

    public void shareto(String data, final int shareStyle) {
        // Without a network connection only a toast is shown; a null text closes the activity
        // instead of sharing.
        if (!NetworkManager.GetInternetState()) {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }

        if(data == null) {
            finish();
            return;
        }
        Intent messageIntent = new Intent(Intent.ACTION_SEND);
        messageIntent.setType("text/plain");
        messageIntent.putExtra(Intent.EXTRA_TEXT, data);
        // Each line overrides only on its own match. shareStyle 2 gives "" then "" then "Vendor
        // Publish Link", which the last line keeps. Values outside 0–3 leave the subject and
        // chooser title empty.
        String title1 = shareStyle == 0 ? "Vendor ShareTo Link" : "";
        title1 = shareStyle == 1 ? "Vendor Publish Link" : title1;
        title1 = shareStyle == 2 ? "Vendor Publish Link" : title1;
        title1 = shareStyle == 3 ? "Vendor Dropbox Link" : title1;

        messageIntent.putExtra(Intent.EXTRA_SUBJECT, title1);
        startActivity(Intent.createChooser(messageIntent, title1));
    }

    public void cancel(View v) {

        // Closes only once the web view has been found in onCreate.
        if (myWebView != null) {
            finish();
        }
    }

    public void finish(View v) {
        finish();
    }

    public void ReloadPage(View v) {
        if (myWebView != null)
            myWebView.reload();
    }

    public void sedEmail(String title) {
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("plain/text");
        // The given string serves as both the recipient address and the subject, with a fixed
        // body.
        String[] targets = {title};
        email.putExtra(android.content.Intent.EXTRA_EMAIL, targets);
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        email.putExtra(android.content.Intent.EXTRA_TEXT, "Hi, I meet a error when open the Guide page.");

        mContext.startActivity(Intent.createChooser(email, "Send mail..."));
    }

    public void openURL(final String url) {
        Uri uri = Uri.parse(url);
        Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
        // If no app handles ACTION_VIEW for the URI, startActivity throws, and a no-browser toast
        // is posted on the UI thread instead.
        try {
            startActivity(mIntent);
        } catch (Exception e) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(NoDataGuide.this, R.string.nobrowser, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Codes: 1 closes, 2 shares msg.obj with msg.arg1 as the share style, 3 and 4 call
     * downloadAndShare with true and false, 8 and 9 open fixed pages, 101 loads the guide URL with
     * a fresh cookie, 102 emails msg.obj, and others are ignored.
     */
    class UIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    finish();
                    break;
                case 9:
                    openURL("https://www.vendor-site.example/vendor/software/Download_Virtual_Security_System.aspx");
                    break;
                case 2:
                    int posStr = msg.arg1;
                    // toString is called on msg.obj, so messages with codes 2 and 102 must carry a
                    // non-null object.
                    String url = msg.obj.toString();
                    shareto(url, posStr);
                    break;
                case 3:
                    downloadAndShare(true);
                    break;
                case 4:
                    downloadAndShare(false);
                    break;
                case 8:
                    openURL("https://www.vendor-site.example/vendor/Features/IPCameraCloudStorage.aspx#Configure_IP_cameras_to_upload_to_Cloud");
                    break;
                case 101:
                    if (myWebView != null) {
                        String guideUrl = ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_Guide"));
                        removeCookie();
                        myWebView.loadUrl(guideUrl);
                    }
                    break;
                case 102:
                    String mailTo = msg.obj.toString();
                    sedEmail(mailTo);
                    break;
                default:
                    break;

            }
        }
    }
}
