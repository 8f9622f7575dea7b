/*
 * Covers the settings switches and the two screen locks, starting from a signed-in main screen.
 * Helpers from StartAndSignInTest follow each intent that gets started. setUp resets screen state
 * and static flags and registers an account. tearDown puts the biometric result back to "none
 * enrolled", because that setting is static and would leak into later tests. Each PIN step passes
 * through numlockMainActivity, which finishes and hands on to numlock; digits are typed by
 * clicking keypad buttons.
 */
package dhq.cameraftpremoteviewer;

import static dhq.cameraftpremoteviewer.MainTabTest.waitFor;
import static dhq.cameraftpremoteviewer.StartAndSignInTest.loginFromLauncher;
import static dhq.cameraftpremoteviewer.StartAndSignInTest.next;
import static dhq.cameraftpremoteviewer.StartAndSignInTest.prefs;
import static dhq.cameraftpremoteviewer.StartAndSignInTest.screen;
import static dhq.cameraftpremoteviewer.StartAndSignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.player.VVideoPlayer;
import dhq.cameraftp.viewer.SecureParamsBase;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import standin.server.StandInServerRule;

/** Settings switches, the PIN lock and the biometric lock, from signing in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class AppSecurityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() throws Exception {
        // Reuses MainTabTest's reset, so state left by earlier screens does not leak into this
        // test.
        new MainTabTest().resetScreenState();
        // Static flags persist across tests in the same process, so they are set to known values
        // here.
        ApplicationBase.CanReLogon = true;
        SecureParamsBase.LoginShowPartly = false;
        server.online();
        server.account("alice", "pw1");
    }

    @After
    public void deviceWithoutBiometrics() {
        BiometricManager.setCanAuthenticateResult(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
    }

    // Signs in from the launcher and builds MainTab from the intent that Login starts, after
    // checking that it targets MainTab.
    private ActivityController<MainTab> signedIn() throws InterruptedException {
        Login login = loginFromLauncher();
        // remembered, so a later start of the app finds the saved session
        ((CheckBox) login.findViewById(R.id.checkBoxRememberMe)).setChecked(true);
        signIn(login, "alice", "pw1");
        Intent intent = next(login);
        assertEquals(MainTab.class.getName(), screen(intent));
        return Robolectric.buildActivity(MainTab.class, intent).setup();
    }

    private static MainTab openSettings(MainTab main) {
        // Opens the settings pane by calling the button handler directly with a throwaway view.
        main.btnsetting(new View(main));
        return main;
    }

    private static void toggle(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The app goes to the background for 4 minutes and comes back to the main screen. */
    private static void backFromBackground(ActivityController<MainTab> main) {
        main.pause();
        // Sets the background timestamp to 240000 ms ago. The fake task list makes MainTab the top
        // activity, so on resume the app counts four minutes spent in the background with itself
        // in front.
        SecureParamsBase.BOnBgTime = System.currentTimeMillis() - 240000;
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(main.get(), MainTab.class);
        shadowOf((ActivityManager) main.get().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
        main.resume();
    }

    /** The lock router opens, and hands on to the PIN screen. */
    private static numlock pinScreen(Intent toRouter) throws InterruptedException {
        assertEquals(numlockMainActivity.class.getName(), screen(toRouter));
        numlockMainActivity router = Robolectric.buildActivity(numlockMainActivity.class, toRouter).setup().get();
        // The router must finish once it has started the PIN screen; that PIN screen is built from
        // the intent the router started.
        Intent intent = next(router);
        assertTrue(router.isFinishing());
        return Robolectric.buildActivity(numlock.class, intent).setup().get();
    }

    private static void type(numlock lock, String digits) {
        View pad = lock.findViewById(R.id.nk);
        for (char c : digits.toCharArray())
            pad.findViewById(R.id.button_0 + (c - '0')).performClick();
    }

    private static String info(numlock lock) {
        return ((TextView) lock.findViewById(R.id.tv_info)).getText().toString();
    }

    @Test
    public void settingsSwitchesStoreWhatTheAppReads() throws Exception {
        MainTab main = openSettings(signedIn().get());

        toggle(main, R.id.HisDirect_switch);
        // The default passed here is true, so reading false proves the switch wrote false.
        assertFalse(prefs().getBoolean(CommonParams.isChecked_HisDirect, true));
        toggle(main, R.id.switchGcm);
        assertEquals("no", prefs().getString("isGcmUIOpened", ""));
        // Quiet mode is set to "yes" and settings are reopened so the switch shows it; the toggle
        // must then change it to "no".
        VVideoPlayer.QuietModeValue = "yes";
        openSettings(main);
        toggle(main, R.id.switchQuietMode);
        assertEquals("no", VVideoPlayer.QuietModeValue);

        toggle(main, R.id.bindsecpwd_switch);
        // The secure-password switch opens a dialog fragment, found by its tag.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SetSecurePWDDialogFragment") != null);

        // no biometric enrolled: not stored, the system settings open instead
        toggle(main, R.id.bio_switch);
        assertEquals("", SystemSettings.GetValueByKey(CommonParams.bioUIOpenedKey));
        assertFalse(((SwitchCompat) main.findViewById(R.id.bio_switch)).isChecked());
        assertEquals(android.provider.Settings.ACTION_SECURITY_SETTINGS, next(main).getAction());

        // With a fingerprint reported as enrolled, the same switch stores "yes".
        BiometricManager.setCanAuthenticateResult(BiometricManager.BIOMETRIC_SUCCESS);
        toggle(main, R.id.bio_switch);
        assertEquals("yes", SystemSettings.GetValueByKey(CommonParams.bioUIOpenedKey));

        // one lock at a time: the PIN lock turns the biometric one off and asks for a PIN
        toggle(main, R.id.pin_switch);
        assertEquals("yes", SystemSettings.GetValueByKey(CommonParams.pinUIOpenedKey));
        assertEquals("no", SystemSettings.GetValueByKey(CommonParams.bioUIOpenedKey));
        assertFalse(((SwitchCompat) main.findViewById(R.id.bio_switch)).isChecked());
        assertEquals(numlockMainActivity.class.getName(), screen(next(main)));
    }

    @Test
    public void pinIsSetInSettingsAndUnlocksOnReturnFromTheBackground() throws Exception {
        ActivityController<MainTab> main = signedIn();
        toggle(openSettings(main.get()), R.id.pin_switch);

        // The PIN is typed twice. After the first entry the screen asks for it again; after the
        // second the screen finishes and the PIN is stored under "code".
        numlock set = pinScreen(next(main.get()));
        type(set, "1234");
        assertEquals("Enter the passcode again", info(set));
        type(set, "1234");
        assertTrue(set.isFinishing());
        assertEquals("1234", SystemSettings.GetValueByKey("code"));

        backFromBackground(main);
        // With the PIN on, coming back from the background starts the lock router with "fromto"
        // set to "SecureParamsBase".
        Intent toLock = next(main.get());
        assertEquals("SecureParamsBase", toLock.getStringExtra("fromto"));
        numlock unlock = pinScreen(toLock);
        assertEquals("Enter your passcode", info(unlock));
        type(unlock, "1234");
        assertTrue(unlock.isFinishing());
        // The correct PIN closes the lock without starting any other screen.
        assertNull(shadowOf(unlock).getNextStartedActivity());
    }

    @Test
    public void wrongPinIsRefused_andTheFifthOpensLogin() throws Exception {
        signedIn();
        SystemSettings.SetValueByKey(CommonParams.pinUIOpenedKey, "yes");
        SystemSettings.SetValueByKey("code", "1234");

        // the app started again with the session still valid: the PIN screen comes first
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        numlock lock = pinScreen(next(splash));
        // Counts down: the first wrong PIN shows 4 tries left and the fourth shows 1. Through all
        // of these the lock stays open and starts nothing.
        for (int left = 4; left >= 1; left--) {
            type(lock, "1235");
            assertEquals("Wrong passcode. " + left + " tries left.", info(lock));
            assertFalse(lock.isFinishing());
            assertNull(shadowOf(lock).getNextStartedActivity());
        }
        // The fifth wrong PIN opens Login, with "from" set to "locker".
        type(lock, "1235");
        Intent login = next(lock);
        assertEquals(Login.class.getName(), screen(login));
        assertEquals("locker", login.getStringExtra("from"));
    }

    @Test
    public void biometricUnlockOnTheAppsStart() throws Exception {
        BiometricManager.setCanAuthenticateResult(BiometricManager.BIOMETRIC_SUCCESS);
        toggle(openSettings(signedIn().get()), R.id.bio_switch);
        assertEquals("yes", SystemSettings.GetValueByKey(CommonParams.bioUIOpenedKey));

        // A new start of the app with the biometric lock on goes to BioLock. With the result set
        // to success, BioLock hands on to MainTab.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent toLock = next(splash);
        assertEquals(BioLock.class.getName(), screen(toLock));
        BioLock lock = Robolectric.buildActivity(BioLock.class, toLock).setup().get();
        assertEquals(MainTab.class.getName(), screen(next(lock)));
    }
}
