package dhq.cameraftp.panel;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import dhq.cameraftp.webserver.WebViewInterface;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The message centre's web view (main screen, tab 2): the progress bar of the customview one, but
 * it loads the account's message page, whose script talks to the app through WebViewInterface
 * ("Android"), which reports to the given handler.
 */
public class ProgressWebView extends dhq.cameraftp.customview.ProgressWebView {

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the message page for the current session, with the bridge reporting to nhandler.
     * Nothing is loaded without a session.
     */
    @Override
    public void reloadByNewSessionId(Context context, Handler nhandler) {
        String newsessionId = ApplicationBase.getInstance().sessionID;
        // The session is stored even when empty, before the check below.
        setSession(newsessionId);
        if (newsessionId == null || "".equals(newsessionId)) {
            return;
        }
        String finalUrl;
        try {
            // Every value is URL-encoded, so a model name with spaces or "&" cannot break the
            // query. The "t" timestamp makes each URL distinct, which together with LOAD_NO_CACHE
            // keeps a stale page from showing.
            finalUrl = ApplicationBase.getInstance().GetUrlBase()
                    + ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_MsgCenter"))
                    + "?sesID=" + URLEncoder.encode(newsessionId, "utf-8")
                    + "&DeviceID=" + URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(), "utf-8")
                    + "&DeviceName=" + URLEncoder.encode(Build.MODEL, "utf-8")
                    + "&t=" + System.currentTimeMillis();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this path is not expected to run.
            e.printStackTrace();
            return;
        }
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        // The bridge is removed first, so repeated reloads bind "Android" only to the newest
        // handler. An added interface is seen only by pages loaded afterwards, which is why
        // loadUrl comes last.
        removeJavascriptInterface("Android");
        addJavascriptInterface(new WebViewInterface(context, nhandler), "Android");
        loadUrl(finalUrl);
    }
}
