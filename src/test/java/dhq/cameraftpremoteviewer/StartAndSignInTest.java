/*
 * Covers the app's start through Splash and signing in on Login against the local test server. The
 * helpers are static and shared with other tests. prefs() reads the app's preferences, and next()
 * waits for and consumes the next started intent. loginFromLauncher() marks the introduction as
 * seen and follows Splash to Login, and signIn() fills the form and presses the button. The tests
 * cover the introduction on first run, logon from saved credentials, remember-me, the server's
 * message for a wrong password and local refusal of an empty password.
 */
package dhq.cameraftpremoteviewer;

import static dhq.cameraftpremoteviewer.MainTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import dhq.common.util.ApplicationBase;
import standin.server.StandInServerRule;

/**
 * The app's start and signing in, from the launcher, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() {
        // static, so a two-factor test elsewhere in this JVM cannot block the logons here
        ApplicationBase.CanReLogon = true;
        // Puts the device online before each test, since the app sends nothing otherwise.
        server.online();
    }

    static SharedPreferences prefs() {
        // The app's preference file, opened in private mode (0); the tests both seed it and read
        // back what the app wrote.
        return RuntimeEnvironment.getApplication().getSharedPreferences("CameraFTPViewer", 0);
    }

    /** The next screen the activity starts. */
    static Intent next(Activity activity) throws InterruptedException {
        // peek does not consume, so the wait can poll; get then consumes the intent, so the next
        // call sees the following screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Launcher on a run after the introduction was seen: no credentials, so Login. */
    static Login loginFromLauncher() throws InterruptedException {
        // commit() writes synchronously, so Splash reads "no" and skips the introduction.
        prefs().edit().putString("isfirst", "no").commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent intent = next(splash);
        assertEquals(Login.class.getName(), screen(intent));
        // Splash finishes itself after handing off.
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(Login.class, intent).setup().get();
    }

    static void signIn(Login login, String user, String password) {
        ((TextView) login.findViewById(R.id.editTextUsername)).setText(user);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText(password);
        // Pressing the button may answer asynchronously, so callers wait on next() or on the tip
        // text.
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void firstRunOpensTheIntroductionWhoseStartGoesOnToLogin() throws Exception {
        // The controller is kept so that the same Splash can be paused and resumed after the
        // introduction.
        ActivityController<Splash> launcher = Robolectric.buildActivity(Splash.class).setup();
        Intent intent = next(launcher.get());
        assertEquals(Introduction.class.getName(), screen(intent));

        Introduction intro = Robolectric.buildActivity(Introduction.class, intent).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewpager);
        // Four pages; item 3 is the last.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        LinearLayout dots = intro.findViewById(R.id.ll);
        // The dot of the current page is disabled and the others stay enabled, so dot 3 is off and
        // dot 0 is on.
        assertFalse(dots.getChildAt(3).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        // Start stores isfirst = "no" and closes the introduction.
        intro.findViewById(R.id.iv_start).performClick();
        assertEquals("no", prefs().getString("isfirst", ""));
        assertTrue(intro.isFinishing());

        // Resuming Splash after the introduction sends it on to Login, since the preference is now
        // set.
        launcher.pause().resume();
        assertEquals(Login.class.getName(), screen(next(launcher.get())));
    }

    @Test
    public void savedCredentialsLogOnAndOpenTheMainScreen() throws Exception {
        server.account("alice", "pw-alice");
        // Stored USERNAME and PASSWORD let Splash log on without showing Login.
        prefs().edit().putString("isfirst", "no").putString("USERNAME", "alice")
                .putString("PASSWORD", "pw-alice").commit();

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("dhq.cameraftpremoteviewer.MainTab", screen(next(splash)));
        // A successful logon leaves a non-empty sessionid in the preferences.
        assertTrue(prefs().getString("sessionid", "").length() > 0);
    }

    @Test
    public void signInWithAccountAndPasswordOpensTheMainScreen() throws Exception {
        server.account("bob", "pw-bob");
        Login login = loginFromLauncher();
        ((CheckBox) login.findViewById(R.id.checkBoxRememberMe)).setChecked(true);
        signIn(login, "bob", "pw-bob");
        assertEquals("dhq.cameraftpremoteviewer.MainTab", screen(next(login)));
        // remembered: the next start logs on by itself
        assertEquals("bob", prefs().getString("USERNAME", ""));
        assertEquals("pw-bob", prefs().getString("PASSWORD", ""));
        assertEquals("bob", ApplicationBase.getInstance().Customer.Username);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        server.account("bob", "pw-bob");
        Login login = loginFromLauncher();
        TextView tips = login.findViewById(R.id.login_tips);
        signIn(login, "bob", "wrong");
        // The server's answer arrives asynchronously, so the test polls until the tip has text.
        waitFor(() -> tips.getText().length() > 0);
        assertEquals("Incorrect username or password.", tips.getText().toString());
        // A failed logon starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // "Forgot password?" opens the service's password page
        login.findViewById(R.id.login_forgetpassword).performClick();
        // The page address uses the same host and port as the local server.
        assertEquals("http://127.0.0.1:18080/web/ForgetPassword.aspx", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEmptyPasswordIsRefused() throws Exception {
        // No account is created: the empty password is refused before any request, with a fixed
        // local message.
        Login login = loginFromLauncher();
        signIn(login, "bob", "");
        TextView tips = login.findViewById(R.id.login_tips);
        assertEquals("Please enter username and password.", tips.getText().toString());
    }
}
