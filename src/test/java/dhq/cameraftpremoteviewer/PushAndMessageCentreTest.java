/*
 * Tests push handling end to end under Robolectric. It covers registering the device token when
 * alice signs in, driving MyFirebaseMessagingService directly with built RemoteMessage data, and
 * calling the message centre page's JavaScript bridge by hand. In these tests a request to play an
 * event starts MainTab first. Each test feeds that intent back into main.onNewIntent and then
 * checks the resulting VCameraPlayer intent's event extras with assertPlayerAt. Before each test
 * the main screen's state is reset and the app's process is reported as in the foreground; after
 * it, AppBase.isInBackGround is set back to true.
 */
package dhq.cameraftpremoteviewer;

import static dhq.cameraftpremoteviewer.MainTabTest.idle;
import static dhq.cameraftpremoteviewer.MainTabTest.signIn;
import static dhq.cameraftpremoteviewer.MainTabTest.waitFor;
import static dhq.cameraftpremoteviewer.MainTabTest.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dhq.cameraftp.panel.ProgressWebView;
import dhq.cameraftp.webserver.WebViewInterface;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import standin.server.StandInServerRule;

/** Push registration, incoming pushes, the message centre and playing an event, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class PushAndMessageCentreTest {

    // Each test gets a fresh server, and every test adds its own accounts, recordings, events or
    // messages.
    @Rule
    public StandInServerRule server = new StandInServerRule();

    // One fixed event time is used by the pushes, the server events and the checked player extras,
    // so each comparison is exact string equality.
    private static final String EVENT_TIME = "12/01/2024 10:00:00";

    @Before
    public void resetScreenState() throws Exception {
        // Reuses MainTabTest's reset of the main screen's static state.
        new MainTabTest().resetScreenState();
        // Toasts show only while the app's process is in the foreground.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
        app.processName = RuntimeEnvironment.getApplication().getPackageName();
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Replaces Robolectric's process list with this app alone, at foreground importance.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(List.of(app));
    }

    @After
    public void background() {
        // Sets the static flag back to background, so a foreground state from one test does not
        // carry over into the next.
        AppBase.isInBackGround = true;
    }

    @Test
    public void pushTokens_areRegisteredWithTheServer() throws Exception {
        server.account("alice", "pw1");
        // A token that came before sign-in waits for it.
        prefs().edit().putString("DeviceToken", "tok-0_beRegister").commit();
        signIn("alice", "pw1");
        // After sign-in the token is registered without its suffix: the server holds tok-0, and
        // the preference is rewritten to tok-0.
        assertTrue(server.get().devices("alice").containsValue("tok-0"));
        assertEquals("tok-0", prefs().getString("DeviceToken", ""));
        // A successful registration also stores GCMSupported as yes.
        assertEquals("yes", prefs().getString("GCMSupported", ""));

        // A new token that arrives while signed in is stored and sent to the server straight away,
        // with no suffix step.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("tok-1");
        assertEquals("tok-1", prefs().getString("DeviceToken", ""));
        assertTrue(server.get().devices("alice").containsValue("tok-1"));
    }

    @Test
    public void push_inForegroundSetsTheBadge_inBackgroundPostsANotificationThatOpensTheEvent() throws Exception {
        server.account("alice", "pw1");
        MainTab main = signIn("alice", "pw1");
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);

        // Back from the player, whose onPause marks the app as in the background, to the main screen.
        AppBase.isInBackGround = true;
        // After this resume, the next push takes the foreground path: it sets the badge instead of
        // posting a notification.
        new Instrumentation().callActivityOnPause(main);
        new Instrumentation().callActivityOnResume(main);
        fcm.onMessageReceived(push("7", "Front", "3"));
        waitFor(() -> main.msgBadge.getVisibility() == View.VISIBLE);
        // The badge shows the push's badge value, 3.
        assertEquals("3", main.msgBadge.getText().toString());

        // Setting the flag again without a resume sends the next push down the background path.
        AppBase.isInBackGround = true;
        fcm.onMessageReceived(push("8", "Front", "4"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's ID is the push's MessageID, 8.
        waitFor(() -> shadowOf(nm).getNotification(8) != null);
        // The badge count from the background push is stored in SystemSettings under msgnumbyfcm.
        assertEquals("4", SystemSettings.GetValueByKey("msgnumbyfcm"));
        Notification n = shadowOf(nm).getNotification(8);
        // The tap intent opens Splash with the camera name and event time;
        // notificationTap_opensThePlayerAtTheEvent feeds the same extras back in.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
        assertEquals("GCM", tap.getStringExtra("playIntentFrom"));
        assertEquals("Front", tap.getStringExtra("camera_name"));
        assertEquals(EVENT_TIME, tap.getStringExtra("eventTime"));
    }

    @Test
    public void messageCentre_loadsThePage_bridgeSetsTheBadgeAndPlaysEvents() throws Exception {
        server.account("alice", "pw1");
        // An hour-old recording makes Front appear in alice's camera list, which the event play
        // needs.
        server.recording("alice", "Front", "a.jpg", System.currentTimeMillis() - 3600_000);
        server.get().postEvent("alice", "Front", EVENT_TIME);
        server.get().postMessage("alice", "Your balance is low.");
        MainTab main = signIn("alice", "pw1");
        waitFor(() -> main.adapter.getCount() == 1);

        ProgressWebView web = main.findViewById(R.id.webbrowser);
        // Sign-in loads the message centre into the web view, with the session ID as the first
        // query parameter.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/web/MsgCenter.aspx?sesID="
                + ApplicationBase.getInstance().sessionID + "&"));
        // Fetches the page over HTTP, because the test reads the script calls the page contains
        // rather than running them.
        String page = fetch(url);
        assertTrue(page, page.contains("Android.notifyTotalMsg('2','0')"));
        assertTrue(page, page.contains("Android.playWithShareID(decodeURIComponent('Front'),'" + EVENT_TIME + "',0,0)"));

        // Calls the object the web view registered as Android directly, as the page's script
        // would.
        WebViewInterface bridge = (WebViewInterface) shadowOf(web).getJavascriptInterface("Android");
        bridge.notifyTotalMsg("2", "0");
        idle();
        // idle lets the badge update posted by notifyTotalMsg run before it is checked.
        assertEquals("2", main.msgBadge.getText().toString());

        bridge.playWithShareID("Front", EVENT_TIME, 0, 0);
        // The bridge starts MainTab; passing that intent to onNewIntent lets the main screen go on
        // and start the player.
        main.onNewIntent(waitForStarted(main, "MainTab"));
        assertPlayerAt(waitForStarted(main, "VCameraPlayer"), "Front");

        // Play again looks the camera up in a fresh list first.
        bridge.playAgain("Front", EVENT_TIME);
        // Play again starts two MainTab intents, and both must be delivered before the player
        // intent appears.
        main.onNewIntent(waitForStarted(main, "MainTab"));
        main.onNewIntent(waitForStarted(main, "MainTab"));
        assertPlayerAt(waitForStarted(main, "VCameraPlayer"), "Front");
    }

    @Test
    public void notificationTap_opensThePlayerAtTheEvent() throws Exception {
        server.account("alice", "pw1");
        server.recording("alice", "Front", "a.jpg", System.currentTimeMillis() - 3600_000);
        // Creating Splash with the tap intent stores playIntentFrom as GCM, for the sign-in that
        // follows.
        Robolectric.buildActivity(Splash.class, tap("Front")).create();
        assertEquals("GCM", SystemSettings.GetValueByKeyWithNoUserID("playIntentFrom"));

        MainTab main = signIn("alice", "pw1");
        // The stored request makes MainTab start itself again, and that intent leads to the
        // player.
        main.onNewIntent(waitForStarted(main, "MainTab"));
        assertPlayerAt(waitForStarted(main, "VCameraPlayer"), "Front");
    }

    @Test
    public void pushForACameraTheAccountHasNot_tellsSoAndOpensNoPlayer() throws Exception {
        server.account("alice", "pw1");
        server.recording("alice", "Front", "a.jpg", System.currentTimeMillis() - 3600_000);
        // Attic is not among alice's cameras; only Front has a recording.
        Robolectric.buildActivity(Splash.class, tap("Attic")).create();

        MainTab main = signIn("alice", "pw1");
        // The only feedback is a toast that names the camera.
        waitFor(() -> "Camera Attic was not found.".equals(ShadowToast.getTextOfLatestToast()));
        Intent next;
        // Drains every intent that MainTab started and checks that none of them is the player.
        while ((next = shadowOf(main).getNextStartedActivity()) != null)
            assertTrue(!next.getComponent().getClassName().endsWith(".VCameraPlayer"));
        // The stored playIntentFrom is reset to empty after the failed lookup.
        assertEquals("", SystemSettings.GetValueByKeyWithNoUserID("playIntentFrom"));
    }

    // ------------------------------------------------------------------ helpers

    private static SharedPreferences prefs() {
        // The app's preference file, which holds the device token, GCMSupported and customid.
        return RuntimeEnvironment.getApplication().getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
    }

    /** A motion push of the signed-in customer, as the server sends it. */
    private static RemoteMessage push(String messageID, String camera, String badge) {
        Map<String, String> data = new HashMap<>();
        data.put("Type", "1");
        data.put("MessageID", messageID);
        // CustomerID comes from the stored customid, so the push targets the signed-in account; it
        // is 0 if nothing is stored.
        data.put("CustomerID", String.valueOf(prefs().getLong("customid", 0)));
        data.put("CameraName", camera);
        data.put("EventTime", EVENT_TIME);
        data.put("badge", badge);
        data.put("alert", "Motion detected");
        data.put("sound", "default");
        return new RemoteMessage("server", data, null);
    }

    /** The Splash intent of a motion notification's tap (MyNotifyWorker). */
    private static Intent tap(String camera) {
        // Carries the same extras that the notification's tap intent is checked for, plus a
        // message ID.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Splash.class);
        i.putExtra("playIntentFrom", "GCM");
        i.putExtra("camera_name", camera);
        i.putExtra("eventTime", EVENT_TIME);
        i.putExtra("msgId", "9");
        return i;
    }

    private static void assertPlayerAt(Intent player, String camera) {
        assertNotNull(player);
        // The camera path carries a leading backslash before the name, for example \Front.
        assertEquals("\\" + camera, player.getStringExtra("camerapath_gcm"));
        // The camera ID and the size must both be filled in from alice's camera list.
        assertTrue(player.getLongExtra("cameraid_gcm", 0) != 0);
        assertTrue(player.getLongExtra("size_gcm", 0) > 0);
        assertEquals(EVENT_TIME, player.getStringExtra("setTime_gcm"));
        String from = player.getStringExtra("from3_gcm");
        // from can be MSG_Center or GCM, depending on whether the play came from the message
        // centre or from a notification.
        assertTrue(from, "MSG_Center".equals(from) || "GCM".equals(from));
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response into memory as UTF-8; try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
