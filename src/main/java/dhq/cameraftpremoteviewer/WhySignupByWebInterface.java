/*
 * Shows a bundled sign-up explanation page in a ProgressWebView and reacts to messages from its
 * JavaScript interface. onCreate sets up the handler, the WebView client and settings, re-sets the
 * session cookie and loads the asset page. Links to the app's own pages are reloaded through the
 * same reset, while other links go to outside apps. UIHandler turns messages into sharing,
 * finishing, loading the guide URL or composing a mail. The back key is consumed here, so the page
 * is closed by its buttons or by paths that call finish.
 */
package dhq.cameraftpremoteviewer;

import android.content.ActivityNotFoundException;
import android.content.Context;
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

import androidx.appcompat.app.AlertDialog;

import dhq.cameraftp.panel.ProgressWebView;
import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.cameraftp.webserver.WebViewInterface;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;

public class WhySignupByWebInterface extends ActivityBase {
    public static String actionType="p";
    public static String path="";
    private AlertDialog.Builder builder;
    TextView titleView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webviewpsd);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        titleView = (TextView)this.findViewById(LocalResource.getInstance().GetIDID("tabtitle"));
        // UIHandler is created before the JavaScript interface below, which is given myUIHandler;
        // it is built in onCreate, so its cases run on the main thread.
        myUIHandler = new UIHandler();

        final String userAgent = ApplicationBase.getInstance().getApplicationName() + "; " + ApplicationBase.getInstance().GetAppVersion() + "; Android_" + android.os.Build.VERSION.RELEASE + "; " + android.os.Build.MODEL+ "; " + StringUtil.getDeviceName() + "' android";
        myWebView = (ProgressWebView) findViewById(LocalResource.getInstance().GetIDID("scurewebviewer"));


        myWebView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // Links that are not the app's own pages go to another app through
                        // ACTION_VIEW, a missing handler app is ignored, and returning true keeps
                        // them out of the WebView.
                        if (!isAppUrl(url)) {
                            try {
                                WhySignupByWebInterface.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                            }
                            return true;
                        }
                        // The app's own links are reloaded by hand after enabling JavaScript and
                        // DOM storage, clearing cache, history and form data, and re-setting the
                        // session cookie; returning true avoids a second load by the WebView.
                        WebSettings s = myWebView.getSettings();
                        s.setJavaScriptEnabled(true);
                        s.setDomStorageEnabled(true);
                        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        s.setUserAgentString(s.getUserAgentString() + " " + userAgent);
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

                        // Every load error falls back to the same local asset page, whatever URL
                        // failed.
                        view.loadUrl("file:///android_asset/localpages/whysignup.html");
                    }
                }
        );
        if (titleView!=null ){
            titleView.setText("");
        }
        // JavaScript and DOM storage are enabled before the interface named Android is added and
        // the first page is loaded.
        WebSettings s = myWebView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.addJavascriptInterface(new WebViewInterface(this, myUIHandler), "Android");
        String userAgentString = s.getUserAgentString();
        myWebView.getSettings().setUserAgentString(userAgentString + " " + userAgent);
        myWebView.clearHistory();
        myWebView.clearFormData();
        myWebView.clearCache(true);

        removeCookie();

        // The start page is a bundled asset, so it loads without the network; the cookie set above
        // applies to later requests to the API host.
        String url="file:///android_asset/localpages/whysignup.html";
       myWebView.loadUrl(url);
        mContext=this;
    }

    /**
     * Message codes: 3 is ignored, 2 shares msg.obj as text with msg.arg1 as the share type, 1
     * finishes, 101 loads the guide URL after re-setting the cookie, and 102 composes a mail
     * addressed to msg.obj. Cases 2 and 102 call toString on msg.obj, so they need a non-null obj.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            switch (what) {
                case 3:
                    break;
                case 2:
                    int arg1 = msg.arg1;
                    String arg2 = msg.obj.toString();
                    shareto(arg2, arg1);
                    break;
                case 1:
                    finish();
                    break;
                case 101:
                    if (myWebView!=null ){

                        // The guide URL is the API_Guide string resource used as it stands, with
                        // no base URL put in front of it.
                        String guideUrl= ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_Guide"));

                        removeCookie();

                        myWebView.loadUrl(guideUrl);

                    }

                    break;
                case 102:
                    sedEmail(msg.obj.toString());

                    break;
            }
        }
    }
    // Pages of the API host and local assets are shown in the WebView; other links open outside
    private boolean isAppUrl(String url) {
        // Asset file URLs and http or https URLs whose host matches the GetUrlBase host, ignoring
        // letter case, count as the app's own pages; a missing scheme or host gives false.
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
        // The session value is read fresh from ApplicationBase.sessionID on each call and synced
        // for the base URL.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(ApplicationBase.getInstance().GetUrlBase(), "ASP.NET_SessionId="+ApplicationBase.getInstance().sessionID);
        CookieSyncManager.getInstance().sync();
    }
    private ProgressWebView myWebView;
    Handler myUIHandler;

    public void toSignup(View v) {
        finish();
    }

    public void IntroductionClicked(View v) {
        // Opens the screen that MobileActivityBase maps to the name AboutUs.
        Intent intent = MobileActivityBase.GetDestActiIntent("AboutUs");
        startActivity(intent);
    }


    public void shareto(String shareContent, int shareType) {
        // Without internet a toast is shown and nothing is shared; null content finishes the
        // activity instead of sharing.
        if (!NetworkManager.GetInternetState()) {
            this.showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }
        if (shareContent == null) {
            finish();
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareContent);
        String subject = "";
        // Subject by share type: 0 gives the share-link subject, 1 and 2 the publish-link subject,
        // and 3 a third subject; any other value leaves it empty. For example, type 2 fails the
        // first two checks and is set by the third.
        if (shareType == 0) {
            subject = "DriveHQ ShareTo Link";
        }
        else if (shareType == 1) {
            subject = "DriveHQ Publish Link";
        }
        if (shareType == 2) {
            subject = "DriveHQ Publish Link";
        }
        if (shareType == 3) {
            subject = "DriveHQ Dropbox Link";
        }
        shareIntent.putExtra("android.intent.extra.SUBJECT", subject);
        // The subject also serves as the chooser title.
        startActivity(Intent.createChooser(shareIntent, subject));
    }

    public void cancel(View v) {
        // Finishes only when the WebView exists.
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

    private Context mContext;
    public void sedEmail(String email) {
        // Sends with ACTION_SEND and type plain/text; the email argument is both the single
        // recipient and the subject, and the body is a fixed error note.
        Intent it = new Intent(Intent.ACTION_SEND);
        String emailTxt="plain/text";

        it.setType(emailTxt);
        it.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

        it.putExtra(Intent.EXTRA_SUBJECT, email);
        it.putExtra(Intent.EXTRA_TEXT,"Hi, I meet a error when open the Guide page.");
        // mContext is set in onCreate, so this method depends on onCreate having run.
        mContext.startActivity(Intent.createChooser(it, "Send mail..."));
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
        }
        return result;
    }
}
