/*
 * Hosts the two-factor verification page in a ProgressWebView and links it to app navigation.
 * onCreate builds the page URL from the base URL and the session ID, keeps in-view navigation to
 * the app's host or bundled assets, and registers WebInterfaceJsLocal as the page's Android
 * object. The bridge posts numbered messages to UIHandler, which, on the main thread, shows or
 * hides the loading dialog, shows an alert or reloads the page. The bridge also reads the static
 * fromTo to choose the next screen, and toLogon clears the session and returns to login.
 */
package dhq.common.twofa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import dhq.common.data.Customers;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;

import java.net.URLEncoder;

public class SmsSecureActivityByWebInterface extends ActivityBase {
	public static String userName = "";
	public static String passWord = "";
	public static String fromTo = "";

	private ProgressWebView myWebView;
	private Dialog verifyDialog;
	Handler myUIHandler;
	private String session = null;
	String seIdString = "";
	private Context mContext;

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(LocalResource.getInstance().GetLayoutID("webviewscureverify"));
		verifyDialog = createLoadingDialog(this);
		// It is created in onCreate, so it runs on the main thread and can touch views for
		// messages posted from bridge calls.
		myUIHandler = new UIHandler();

		final String userAgent = StringUtil.getUserAgent();

		myWebView = findViewById(LocalResource.getInstance().GetIDID("scurewebviewer"));

		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Other hosts and non-http schemes open in an external app through ACTION_VIEW; if
				// none can open them, the error is logged and the in-view load is still cancelled.
				if (!isAppUrl(url)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				// In-app links get the same settings as the first load and are loaded here;
				// returning true skips the WebView's default handling.
				WebSettings settings = myWebView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setDomStorageEnabled(true);
				settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				settings.setUserAgentString(userAgent);
				removeCookie();
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.loadUrl("file:///android_asset/localpages/errornotconnected.html");
			}
		});

		String url = constructURL();
		// The URL is empty only when building it threw; setup then stops, so nothing loads, no
		// bridge is added, mContext stays null and no click listener is attached.
		if (url.isEmpty()) {
			return;
		}

		try {
			WebSettings settings = myWebView.getSettings();
			settings.setJavaScriptEnabled(true);  
		    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);  
			myWebView.getSettings().setJavaScriptEnabled(true);
			myWebView.getSettings().setDomStorageEnabled(true);
			myWebView.addJavascriptInterface(new WebInterfaceJsLocal(this, myUIHandler), "Android");
			myWebView.getSettings().setUserAgentString(userAgent);
			if (seIdString != null && !"".equalsIgnoreCase(seIdString)) {
				removeCookie();
			}
			myWebView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContext = this;
		addClickAction();
	}

	/**
	 * Asset URLs pass unless they contain "..", which could climb out of the asset folder; any
	 * other URL needs an http or https scheme and a host equal, ignoring case, to the host of
	 * GetUrlBase. For example, the same host over ftp, or another host over https, returns false.
	 */
	private boolean isAppUrl(String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("file:///android_asset/")) {
			return !url.contains("..");
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(ApplicationBase.getInstance().GetUrlBase());
		String scheme = target.getScheme();
		String host = target.getHost();
		return host != null && host.equalsIgnoreCase(base.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	/**
	 * Joins the base URL, the API_smsverify path and a query carrying sesID, DeviceID, DeviceName,
	 * ClientType, t and useSSL=false, and stores the session ID through setSession. Device values
	 * are URL-encoded and sesID is not; t is the current time in milliseconds, so two calls give
	 * different URLs. Returns an empty string only if a step throws.
	 */
	private String constructURL() {
		String base = ApplicationBase.getInstance().GetUrlBase();
		String sesID = ApplicationBase.getInstance().sessionID;
		setSession(sesID);
		String tempData = "?sesID=" + sesID;
		String fullURL = "";
		try {
			fullURL = base
					+ ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_smsverify"))
					+ tempData + "&DeviceID=" + URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(), "utf-8")
					+ "&DeviceName=" + URLEncoder.encode(Build.MODEL, "utf-8") + "&ClientType="
					+ URLEncoder.encode("Android", "utf-8") + "&t=" + System.currentTimeMillis() + "&useSSL=false";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fullURL;
	}

	/**
	 * The user cannot cancel it, so only UIHandler codes 1 and 2 show or hide it.
	 */
	private Dialog createLoadingDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(LocalResource.getInstance().GetLayoutID("layout_loading_dialog"), null);
		LinearLayout layout = (LinearLayout) view.findViewById(LocalResource.getInstance().GetIDID("dialog_view"));

		Dialog loadingDialog = new Dialog(context, LocalResource.getInstance().GetStyleID("loading_dialog"));
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return loadingDialog;
	}

	/**
	 * Codes 1 and 2 show and dismiss the loading dialog, each checking visibility so a repeat does
	 * nothing; 3 shows an alert; 4 is ignored; 101 and 5 reload the verify page.
	 */
	class UIHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (verifyDialog != null && !verifyDialog.isShowing()) {
					verifyDialog.show();
				}
				break;
			case 2:
				if (verifyDialog != null && verifyDialog.isShowing()) {
					verifyDialog.dismiss();
				}
				break;
			case 3:
				// The alert text is always the login_needverifyagain string; msg.obj is not read.
				builder = new AlertDialog.Builder(mContext).setTitle("Tips")
						.setIcon(LocalResource.getInstance().GetDrawableID("icon"))
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				if (builder != null) {
					builder.setMessage(LocalResource.getInstance().GetString("login_needverifyagain"));
					builder.show();
				}
				break;
			case 4:
				break;
			// Rebuilding the URL picks up the current session ID and a fresh timestamp; an empty
			// URL leaves the page unchanged.
			case 101:
				if (myWebView != null) {
					String url = constructURL();
					if (url.isEmpty()) {
						return;
					}
					myWebView.loadUrl(url);
					removeCookie();
				}
				break;
			case 5:
				if (myWebView != null) {
					String url = constructURL();
					if (url.isEmpty()) {
						return;
					}
					WebSettings settings = myWebView.getSettings();
					settings.setJavaScriptEnabled(true);  
				    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);  
					myWebView.getSettings().setJavaScriptEnabled(true);
					myWebView.getSettings().setDomStorageEnabled(true);
					// Only a non-empty seIdString triggers this reload or the cookie step in
					// onCreate.
					if (seIdString != null && !"".equalsIgnoreCase(seIdString)) {
						myWebView.loadUrl(url);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private AlertDialog.Builder builder;

	public void ReloadPage(View v) {
		if (myWebView != null) {
			myWebView.reload();
		}
	}

	private void addClickAction() {
		findViewById(LocalResource.getInstance().GetIDID("backtologin")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogon();
			}
		});
		findViewById(LocalResource.getInstance().GetIDID("backtologin_TV")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogon();
			}
		});
		findViewById(LocalResource.getInstance().GetIDID("login_aboutus")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myWebView != null) {
					myWebView.reload();
				}
			}
		});
	}

	/**
	 * CanReLogon becomes true before the dialog shows, so it stays true if the user cancels. On OK
	 * the customer and session ID are cleared, TryLogOff runs, and Login starts in a new task with
	 * from=verify before this activity finishes.
	 */
	private void toLogon() {
		ApplicationBase.CanReLogon = true;
		new AlertDialog.Builder(mContext).setTitle("Tips").setIcon(LocalResource.getInstance().GetDrawableID("icon"))
				.setNegativeButton("Cancel", null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApplicationBase.getInstance().Customer = new Customers();
						ApplicationBase.getInstance().sessionID = "";

						Intent intent = GetDestActiIntent("Login");
						TryLogOff();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("from", "verify");
						startActivity(intent);
						finish();
					}
				}).setMessage(LocalResource.getInstance().GetString("cancel_login_2fa")).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}



	private void removeCookie() {

	}
}
