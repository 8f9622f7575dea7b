package dhq.cameraftpremoteviewer;

import static dhq.cameraftpremoteviewer.MainTabTest.waitFor;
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
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import dhq.common.twofa.SmsSecureActivityByWebInterface;
import dhq.common.twofa.WebInterfaceJsLocal;
import dhq.common.util.ApplicationBase;
import dhq.common.util.PackageUtil;
import standin.server.StandInServer;
import standin.server.StandInServerRule;

/**
 * Sign-in of an account whose logon the server answers with status 69 (two-step verification).
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorHandOffTest {

    /** The stand-in server, except that logons of {@code user} get status 69 with their session. */
    static class TwoFactorServer extends StandInServer {
        final String user;

        TwoFactorServer(File data, String user) throws IOException {
            super(data);
            this.user = user;
        }

        @Override
        public Response serve(IHTTPSession session) {
            Response response = super.serve(session);
            List<String> names = session.getParameters().get("username");
            if (!session.getUri().equalsIgnoreCase("/api/Account/Logon.aspx") || names == null
                    || !user.equalsIgnoreCase(names.get(0)))
                return response;
            try (InputStream in = response.getData()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
                        body.toString(StandardCharsets.UTF_8).replace("RETURN_STATUS=0<", "RETURN_STATUS=69<"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    TwoFactorServer server;

    @Before
    public void setUp() throws IOException {
        ApplicationBase.CanReLogon = true;
        server = new TwoFactorServer(Files.createTempDirectory("standin-2fa").toFile(), "carol");
        StandInServerRule.startOnTheAppsPort(server);
        server.createAccount("carol", "pw-carol", "carol@example.com");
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
        assertEquals("login", SmsSecureActivityByWebInterface.fromTo);

        // the page's script reports success; the app then verifies the device with the server
        SmsScureActivityByWeb page = Robolectric.buildActivity(SmsScureActivityByWeb.class, intent).setup().get();
        new WebInterfaceJsLocal(page, new Handler(Looper.getMainLooper())).PassedTFactAuthentication("");
        String deviceId = PackageUtil.getUniqueID_nopermissionstate();
        waitFor(() -> server.devices("carol").containsKey(deviceId) && ApplicationBase.CanReLogon);

        // back on Login with from=2fa, the stored session finishes the logon
        Intent back = new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("from", "2fa");
        Login again = Robolectric.buildActivity(Login.class, back).setup().get();
        assertEquals("dhq.cameraftpremoteviewer.MainTab", screen(next(again)));
    }
}
