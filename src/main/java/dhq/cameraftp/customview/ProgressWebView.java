/*
 * WebView that draws its own thin green progress bar and loads the page named by the API_smsverify
 * resource for the current session. The constructor adds the bar and installs the inner
 * WebChromeClient, which fills the bar during a load and hides it at 100. onScrollChanged keeps
 * the bar at the visible scroll position. reloadByNewSessionId stores the application's session
 * ID, builds the request URL and loads it only when that ID is non-empty.
 */
package dhq.cameraftp.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ProgressWebView extends WebView {

    private ProgressBar progressbar;
    private String session = null;
    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar is 8 pixels tall across the full width. The ClipDrawable reveals the green color
        // from the left in proportion to the progress.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 8);
        lp.gravity = Gravity.CENTER;
        progressbar.setLayoutParams(lp);
        Drawable drawable = new ClipDrawable(new ColorDrawable((Color.rgb(0x55, 0xa7, 0x1c))), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressbar.setProgressDrawable(drawable);
        // Adding the bar to this AbsoluteLayout-based view turns its FrameLayout params into
        // AbsoluteLayout params, which the cast in onScrollChanged relies on.
        addView(progressbar);
        setWebChromeClient(new WebChromeClient());
        // Starts the host-check task on a new thread each time a view is constructed.
        new Thread(CheckRemoteServer.getHostRunnable()).start();
    }

    public void reloadByNewSessionId(Context context, Handler nhandler) {
        String reqUrl = ApplicationBase.getInstance().GetUrlBase();
        String newsessionId = ApplicationBase.getInstance().sessionID;
        // The session is stored even when it is null or empty, though nothing is loaded in that
        // case.
        setSession(newsessionId);
        String sesqstr = "?sesID=" + newsessionId;
        String finalUrl = "";
        String DeviceID = null;
        try {
            DeviceID = URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(), "utf-8");
            String DeviceName = URLEncoder.encode(Build.MODEL, "utf-8");
            String ClientType = URLEncoder.encode("AndroidFM", "utf-8");

            // The query carries sesID, the URL-encoded device ID, model and the client type
            // AndroidFM. The millisecond timestamp in t makes every request URL distinct, which
            // together with LOAD_NO_CACHE avoids cached pages.
            finalUrl = reqUrl + ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_smsverify")) + sesqstr
                    + "&DeviceID=" + DeviceID + "&DeviceName=" + DeviceName + "&ClientType=" + ClientType + "&t=" + System.currentTimeMillis() + "&useSSL=false";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure, nothing is configured or loaded.
            return;
        }
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);

        if (newsessionId != null && !"".equalsIgnoreCase(newsessionId)) {
            this.loadUrl(finalUrl);
        }

    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is filled and then hidden. Any lower value makes it visible again, so
            // the next page load shows it.
            if (newProgress == 100) {
                ProgressWebView.this.getSettings().setJavaScriptEnabled(true);
                progressbar.setProgress(newProgress);//设置进度值
                progressbar.setVisibility(GONE);//隐藏进度条
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Moving the bar to the current scroll offset keeps it at the visible top-left instead of
        // scrolling away with the content.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
