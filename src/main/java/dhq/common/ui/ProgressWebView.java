/*
 * WebView with a thin horizontal ProgressBar drawn on top of its content. setContext installs the
 * inner WebChromeClient, which shows the activity's progress dialog on the first progress event,
 * removes it at 100, and moves the bar along as the page loads. onScrollChanged keeps the bar
 * pinned to the top of the visible area, and session is just a stored string.
 */
package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 带有进度条的webview
 */
public class ProgressWebView extends WebView
{
	private ProgressBar progressbar;
	ActivityBase ctx;
	private String session =null;

	public ProgressWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		try
		{
			progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			// The WebView lays its children out with absolute parameters, so this bar is 4 px high
			// at the top-left corner.
			progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 4, 0, 0));
			addView(progressbar);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	/**
	 * Progress reporting only starts after this call, because it is what installs the chrome
	 * client.
	 */
	public void setContext(ActivityBase context)
	{
		this.ctx = context;
		setWebChromeClient(new WebChromeClient(context));
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// Moving the bar to the scroll offset keeps it at the top of the visible area instead of
		// the top of the page.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public class WebChromeClient extends android.webkit.WebChromeClient
	{
		ActivityBase ctx;
		int flag = 0;
		WebChromeClient(ActivityBase ctx)
		{
			this.ctx = ctx;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// flag makes the dialog appear only once per client, so later page loads update the
			// bar without showing the dialog again.
			if (flag == 0)
			{
				ctx.ShowProgressBar("Loading data...");
				flag = 1;
			}
			if (newProgress >= 100)
			{
				ctx.DestroyProgressBar();
			}
			// At exactly 100 JavaScript is switched on and the bar is hidden; any lower value
			// shows the bar again if it was hidden.
			if (newProgress == 100)
			{
				ProgressWebView.this.getSettings().setJavaScriptEnabled(true);
				progressbar.setProgress(newProgress);
				progressbar.setVisibility(GONE);
			}
			else
			{
				if (progressbar.getVisibility() == GONE)
					progressbar.setVisibility(VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
