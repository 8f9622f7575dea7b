package dhq.cameraftpremoteviewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

/**
 * Sign in with Apple in a web page: shows the provider's authorization page and, when it sends the
 * browser back to the service's return address, hands the identity token ("idToken") and the
 * e-mail ("email") to the caller as the result (RESULT_OK); back or a refusal gives RESULT_CANCELED.
 */
public class AuthViaThirdOrg extends ActivityBase {
    static final String AUTHORIZE_URL = "https://appleid.apple.com/auth/authorize";
    static final String CLIENT_ID = "YOUR_APPLE_CLIENT_ID";
    /** Path on the API host that the provider sends the browser back to. */
    static final String RETURN_PATH = "/api/Account/SSOReturn.aspx";

    private WebView webView;
    private String returnUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LocalResource.getInstance().GetLayoutID("auth_third"));

        TextView title = (TextView) findViewById(LocalResource.getInstance().GetIDID("tabtitle"));
        title.setText(LocalResource.getInstance().GetString("signIn_third_title"));
        findViewById(LocalResource.getInstance().GetIDID("backStr")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The returned address is matched by prefix in handleReturn, so it must be built the same
        // way as the redirect_uri sent below.
        returnUrl = ApplicationBase.getInstance().GetUrlBase() + RETURN_PATH;
        webView = (WebView) findViewById(LocalResource.getInstance().GetIDID("scurewebviewer"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Every navigation passes through handleReturn. Other addresses return false, so the
        // WebView loads them itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleReturn(url);
            }
        });

        // Both a code and an identity token are requested, and "fragment" makes the provider put
        // them after "#".
        String url = Uri.parse(AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", returnUrl)
                .appendQueryParameter("response_type", "code id_token")
                .appendQueryParameter("response_mode", "fragment")
                .build().toString();
        webView.loadUrl(url);
    }

    /** The provider's answer at the return address: parameters in the fragment or the query. */
    private boolean handleReturn(String url) {
        // The isFinishing check makes only the first matching navigation set the result.
        if (url == null || !url.startsWith(returnUrl) || isFinishing())
            return false;
        Uri uri = Uri.parse(url);
        // The fragment is preferred, and the query is used when there is no fragment.
        String params = uri.getEncodedFragment() != null ? uri.getEncodedFragment() : uri.getEncodedQuery();
        // The "?" prefix lets Uri parse the parameters as a query. For example,
        // "code=c&id_token=t" becomes "?code=c&id_token=t", and getQueryParameter("id_token") then
        // gives "t".
        Uri answer = Uri.parse("?" + (params == null ? "" : params));
        String idToken = answer.getQueryParameter("id_token");
        // An empty token counts as a refusal, just like a missing one.
        if (idToken != null && !idToken.equals("")) {
            Intent data = new Intent();
            data.putExtra("idToken", idToken);
            // The email extra is null when the answer has no email parameter.
            data.putExtra("email", answer.getQueryParameter("email"));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        // Returning true keeps the WebView from loading the return page.
        return true;
    }
}
