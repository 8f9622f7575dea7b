/*
 * WebView that overlays its own thin horizontal ProgressBar and drives it from page-load progress.
 * The inner WebChromeClient shows and advances the bar while a page loads and hides it at 100.
 * onScrollChanged keeps the bar pinned to the visible top-left as the content scrolls. The
 * constructor builds the bar, adds it as a child, installs the client and starts the
 * CheckRemoteServer runnable on a background thread.
 */
package dhq.common.twofa;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import dhq.common.util.CheckRemoteServer;

public class ProgressWebView extends WebView {

    private final ProgressBar progressbar;

    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the load is done, so JavaScript is enabled and the bar is filled and hidden
            // until a later load reports progress below 100.
            if (newProgress == 100) {
                getSettings().setJavaScriptEnabled(true);
                progressbar.setProgress(newProgress);
                progressbar.setVisibility(GONE);

            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Full width and 8 pixels tall; WebView is an AbsoluteLayout, so addView turns these into
        // absolute params, which onScrollChanged casts to.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 8);
        progressbar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        layoutParams.gravity = Gravity.CENTER;
        progressbar.setLayoutParams(layoutParams);
        // A solid colour clipped from the left, so the filled width grows with the progress level.
        Drawable drawable = new ClipDrawable(new ColorDrawable(
                Color.rgb(0x55,0xa7,0x1c)), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        progressbar.setProgressDrawable(drawable);
        addView(progressbar);
        setWebChromeClient(new WebChromeClient());
        new Thread(CheckRemoteServer.getHostRunnable()).start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Moving the bar to the scroll offset keeps it at the top of the visible area instead of
        // letting it scroll away with the page.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar
                .getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
