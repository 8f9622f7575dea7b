/*
 * Drives the sign-up screen, which is opened from the Login screen's "no account" link, against
 * the local test server. The tests cover creating an account, refusal of an empty e-mail or an
 * e-mail already in use, and the "why sign up" page loaded from the app's assets. They also cover
 * a Google identity with no account, which goes through a confirmation dialog, and an Apple
 * identity of an existing account, which goes through AuthViaThirdOrg and an activity result.
 * Before each test the device is put online and given a device ID, and after each test any offered
 * credential is cleared. Identity tokens are built by token() as unsigned JWT-shaped strings that
 * carry only an e-mail.
 */
package dhq.cameraftpremoteviewer;

import static dhq.cameraftpremoteviewer.MainTabTest.idle;
import static dhq.cameraftpremoteviewer.MainTabTest.waitFor;
import static dhq.cameraftpremoteviewer.MainTabTest.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.credentials.CredentialManager;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import dhq.cameraftp.customview.ConfirmThirdSignupDialogFragment;
import dhq.common.ui.EyeEditText;
import dhq.common.util.ApplicationBase;
import standin.server.StandInServerRule;

/** Signing up, the "why sign up" page and signing in with a Google or Apple identity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void online() {
        // Requests are sent only while the device reports a network, so every test starts online.
        server.online();
        // A device has an ID, which sign-up sends along.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3a9c27e1d04b68");
    }

    @After
    public void noIdentity() {
        // The offered credential is set statically by the Google test, so it is cleared after each
        // test to keep it from reaching the next one.
        CredentialManager.setAvailableCredential(null);
    }

    @Test
    public void signUp_createsTheAccountAndSignsIn() {
        Signup signup = openSignup();
        // The password and its confirmation match, so only the agree box stands between the form
        // and registration.
        fill(signup, "erin@example.com", "pw1234", "pw1234");

        EyeEditText password = signup.findViewById(R.id.signup_password);
        // Tapping the eye at the field's right end switches the password to plain text, which
        // shows up as HideReturnsTransformationMethod.
        tapRightEnd(password);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        ((CheckBox) signup.findViewById(R.id.agreeBox)).setChecked(true);
        // Registration runs against the server; the success dialog appears asynchronously, so it
        // is polled for by its message.
        signup.findViewById(R.id.signup_register).performClick();
        AlertDialog done = waitForDialog(signup.getString(R.string.signup_result_succ));
        // Confirming the success dialog is what moves on to MainTab.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertNotNull(waitForStarted(signup, "MainTab"));
        // A new account made by sign-up uses the e-mail address as its username.
        assertEquals("erin@example.com", ApplicationBase.getInstance().Customer.Username);
    }

    @Test
    public void signUp_refusedForAnEmptyFieldOrAUsedEmail() throws Exception {
        server.account("frank", "pw1");
        Signup signup = openSignup();
        fill(signup, "", "pw1234", "pw1234");
        ((CheckBox) signup.findViewById(R.id.agreeBox)).setChecked(true);
        // An empty e-mail is caught locally: the tip is set at once, with no waiting and no
        // request.
        signup.findViewById(R.id.signup_register).performClick();
        assertEquals(signup.getString(R.string.signup_req_email),
                ((TextView) signup.findViewById(R.id.login_tips)).getText().toString());

        // Refills the same activity; the agree box is still checked from before.
        fill(signup, "frank@example.com", "pw1234", "pw1234");
        signup.findViewById(R.id.signup_register).performClick();
        // The server's refusal arrives as a dialog whose message is matched exactly.
        waitForDialog("This e-mail address is already used by another account.");
        // A refused sign-up starts no activity.
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void whySignUp_loadsItsPage() {
        Signup signup = openSignup();
        signup.findViewById(R.id.why_signup).performClick();
        // The link starts WhySignupByWebInterface, whose WebView loads a bundled page rather than
        // a remote one.
        Intent intent = waitForStarted(signup, "WhySignupByWebInterface");
        WhySignupByWebInterface why = Robolectric.buildActivity(WhySignupByWebInterface.class, intent).setup().get();
        WebView page = why.findViewById(R.id.scurewebviewer);
        assertEquals("file:///android_asset/localpages/whysignup.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void googleIdentityWithoutAccount_confirmCreatesItAndSignsIn() {
        // The offered Google credential names an e-mail that has no account, which leads to the
        // confirmation dialog instead of a direct sign-in.
        CredentialManager.setAvailableCredential(new GoogleIdTokenCredential("gina@example.com", token("gina@example.com")));
        Signup signup = openSignup();
        signup.findViewById(R.id.login_google_outer).performClick();

        // The dialog fragment is added asynchronously, so the test polls the fragment manager for
        // its tag.
        waitFor(() -> signup.getFragmentManager().findFragmentByTag("ConfirmThirdSignupDialogFragment") != null);
        ConfirmThirdSignupDialogFragment confirm = (ConfirmThirdSignupDialogFragment)
                signup.getFragmentManager().findFragmentByTag("ConfirmThirdSignupDialogFragment");
        Dialog dialog = confirm.getDialog();
        // The dialog text names the identity's e-mail so the user can see which account will be
        // created.
        assertTrue(((TextView) dialog.findViewById(R.id.thirdcontent)).getText().toString().contains("gina@example.com"));
        dialog.findViewById(R.id.btnConfirm).performClick();

        assertNotNull(waitForStarted(signup, "MainTab"));
        // As in plain sign-up, the account created from the Google identity takes the e-mail as
        // its username.
        assertEquals("gina@example.com", ApplicationBase.getInstance().Customer.Username);
    }

    @Test
    public void appleIdentityOfAnAccount_signsIn() throws Exception {
        server.account("hank", "pw1");
        Signup signup = openSignup();
        signup.findViewById(R.id.login_apple_outer).performClick();
        // The Apple button starts an activity for a result, with request code
        // signInApple_continue, instead of a plain screen.
        ShadowActivity.IntentForResult auth = shadowOf(signup).getNextStartedActivityForResult();
        assertEquals(LoginBase.signInApple_continue, auth.requestCode);

        // The provider's page sends the browser back to the return address with the identity.
        AuthViaThirdOrg page = Robolectric.buildActivity(AuthViaThirdOrg.class, auth.intent).setup().get();
        WebView web = page.findViewById(R.id.scurewebviewer);
        // The return address is read from the redirect_uri query parameter of the URL the page
        // loaded.
        String back = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("redirect_uri");
        // Feeds the client a navigation to that address, with code, id_token and a URL-encoded
        // e-mail in the fragment, as the provider's page would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                back + "#code=c1&id_token=" + token("hank@example.com") + "&email=hank%40example.com");
        // On reaching the return address the page finishes with RESULT_OK.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Delivers the page's result intent to Signup as the answer to the request it started.
        shadowOf(signup).receiveResult(auth.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertNotNull(waitForStarted(signup, "MainTab"));
        // The identity is matched to the existing account by its e-mail, so the username is the
        // account's name and not the e-mail.
        assertEquals("hank", ApplicationBase.getInstance().Customer.Username);
    }

    // ------------------------------------------------------------------ helpers

    /** The app starts on the sign-in screen; its "no account" link opens sign-up. */
    private static Signup openSignup() {
        // Login is built first because sign-up is only reached through it, and the intent it
        // starts carries whatever Signup expects.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_NoAccount).performClick();
        Intent intent = waitForStarted(login, "Signup");
        return Robolectric.buildActivity(Signup.class, intent).setup().get();
    }

    /**
     * Sets all three fields each time, so an empty string clears a field left from an earlier
     * call.
     */
    private static void fill(Signup signup, String email, String password, String confirm) {
        ((EditText) signup.findViewById(R.id.signup_emailaddress)).setText(email);
        ((EditText) signup.findViewById(R.id.signup_password)).setText(password);
        ((EditText) signup.findViewById(R.id.signup_password_confirm)).setText(confirm);
    }

    /** A JWT-shaped token whose payload names the e-mail. */
    private static String token(String email) {
        // Uses URL-safe Base64 without padding, the encoding JWT segments use.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(("{\"email\":\"" + email + "\"}").getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    private static void tapRightEnd(EditText view) {
        // Idles first so the field has been laid out and getWidth() is not 0.
        idle();
        // Aims 2 pixels inside the right padding edge, at half the height, where the eye icon is
        // hit.
        float x = view.getWidth() - view.getPaddingRight() - 2, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, make up a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static AlertDialog waitForDialog(String message) {
        // Polls until the latest alert dialog is showing and its message equals the text exactly.
        // String.valueOf turns a null message into "null", so equals never receives null.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
