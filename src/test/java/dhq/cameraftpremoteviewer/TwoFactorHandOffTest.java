/*
 * Signs in to an account that the server marks for two-step verification, from Login through the
 * SMS verification page and back to MainTab. The server here is built by hand on a temp folder
 * whose accounts.txt holds a single account with the 2fa flag, then started on the app's fixed
 * port and stopped after the test. The page's script is stood for by calling WebInterfaceJsLocal
 * directly. The test checks that the page hands back to Login with from=2fa and that this second
 * Login goes on to MainTab.
 */
package dhq.cameraftpremoteviewer;

import static dhq.cameraftpremoteviewer.StartAndSignInTest.loginFromLauncher;
import static dhq.cameraftpremoteviewer.StartAndSignInTest.next;
import static dhq.cameraftpremoteviewer.StartAndSignInTest.screen;
import static dhq.cameraftpremoteviewer.StartAndSignInTest.signIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import dhq.common.twofa.SmsSecureActivityByWebInterface;
import dhq.common.twofa.WebInterfaceJsLocal;
import dhq.common.util.ApplicationBase;
import standin.server.StandInServer;
import standin.server.StandInServerRule;

/**
 * Sign-in of an account whose logon the stand-in server answers with status 69 (two-step verification,
 * "2fa" in accounts.txt) until the device is verified.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorHandOffTest {

    /**
     * A plain field rather than a rule, because the server needs a data folder prepared before it
     * starts.
     */
    StandInServer server;

    @Before
    public void setUp() throws IOException {
        // Reset in both setUp and tearDown, so this static stays true for the tests after this one
        // whatever the verification flow leaves it as.
        ApplicationBase.CanReLogon = true;
        File data = Files.createTempDirectory("standin-2fa").toFile();
        // A tab-separated line of user, password, e-mail and the 2fa flag.
        Files.writeString(new File(data, "accounts.txt").toPath(), "carol\tpw-carol\tcarol@example.com\t2fa\n");
        server = new StandInServer(data);
        // Waits while another run holds the fixed port.
        StandInServerRule.startOnTheAppsPort(server);
        new StandInServerRule().online();
    }

    @After
    public void tearDown() {
        server.stop();
        ApplicationBase.CanReLogon = true;
    }

    @Test
    public void status69OpensTheVerificationPageAndComesBackToTheMainScreen() throws Exception {
        Login login = loginFromLauncher();
        signIn(login, "carol", "pw-carol");
        Intent intent = next(login);
        assertEquals(SmsScureActivityByWeb.class.getName(), screen(intent));
        // fromTo is a static that records the screen the verification was started from.
        assertEquals("login", SmsSecureActivityByWebInterface.fromTo);

        // the page's script reports success: the app verifies the device with the server, then
        // the page hands back to Login with from=2fa, where the stored session finishes the logon
        SmsScureActivityByWeb page = Robolectric.buildActivity(SmsScureActivityByWeb.class, intent).setup().get();
        // Calls the JavaScript interface directly, as the page's script would on success, with an
        // empty argument; the handler posts onto the main looper.
        new WebInterfaceJsLocal(page, new Handler(Looper.getMainLooper())).PassedTFactAuthentication("");
        Intent back = next(page);
        assertEquals(Login.class.getName(), screen(back));
        // The from=2fa extra is what tells the second Login to finish with the stored session
        // instead of asking again.
        assertEquals("2fa", back.getStringExtra("from"));
        Login again = Robolectric.buildActivity(Login.class, back).setup().get();
        assertEquals("dhq.cameraftpremoteviewer.MainTab", screen(next(again)));
    }
}
