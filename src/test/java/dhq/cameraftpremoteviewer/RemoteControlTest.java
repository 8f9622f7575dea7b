/*
 * Tests remote control and live view through the SignalR hub under Robolectric. setUp switches the
 * server to online and gives alice a day-old recording so that Front shows in her list; each test
 * then adds a hub camera object whose fields it sets and reads. signIn goes through the Login
 * screen and waits until the session is connected and holds a viewer ID. openRemoteControl taps
 * the camera card's settings icon, then the actions menu entry, and returns the remote control
 * dialog. After each test the opened activities are closed, the static SignalR session is stopped
 * and its viewer ID is reset.
 */
package dhq.cameraftpremoteviewer;

import static dhq.cameraftpremoteviewer.MainTabTest.closeOpened;
import static dhq.cameraftpremoteviewer.MainTabTest.open;
import static dhq.cameraftpremoteviewer.MainTabTest.waitFor;
import static dhq.cameraftpremoteviewer.MainTabTest.waitForDialog;
import static dhq.cameraftpremoteviewer.MainTabTest.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import dhq.browserrtcbase.core.APPSuperBase;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.viewer.PlayerBase;
import standin.server.StandInCamera;
import standin.server.StandInServerRule;

/** Remote control and live view of a camera through the SignalR hub, from the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class RemoteControlTest {

    // Each test gets a fresh server with its own hub, to which the tests add cameras.
    @Rule
    public StandInServerRule server = new StandInServerRule();

    // One day in milliseconds, used to date the seeded recording a day back.
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void setUp() throws Exception {
        new MainTabTest().resetScreenState();
        // Resets two statics that the player uses: the finished flag and the local file queue.
        CommonParams.finished = true;
        PlayerBase.LocalFilesQueue.clear();
        server.online();
        server.account("alice", "pw1");
        // The day-old recording puts Front in alice's camera list, which signIn waits for as its
        // single item.
        server.recording("alice", "Front", "a.jpg", System.currentTimeMillis() - DAY);
    }

    @After
    public void stopSignalR() {
        closeOpened();
        // The session is process-wide (a static): its connection and timers must not outlive the test.
        APPSuperBase.signalRSession.stopSignalRSession();
        // signIn waits for a viewer ID that starts with viewer-, so resetting it to "null" stops a
        // stale ID from satisfying the next test's wait.
        APPSuperBase.signalRSession.viewerID = "null";
    }

    @Test
    public void remoteControl_showsTheCamerasProperties_andARecordCommandChangesThem() throws Exception {
        // Front is registered on the hub before sign-in; as the first asserts show, by default it
        // is online and not recording.
        StandInCamera camera = server.get().hub.addCamera("alice", "Front");
        MainTab main = signIn();

        Dialog d = openRemoteControl(main);
        // The content panel becomes visible once the camera's properties have arrived.
        waitFor(() -> d.findViewById(R.id.panel_content).getVisibility() == View.VISIBLE);
        assertEquals("on", text(d, R.id.status_cameraState));
        assertEquals("off", text(d, R.id.status_Record));
        Spinner cams = d.findViewById(R.id.myCheckbox_camselect);
        // The spinner has two entries, and the second is the Front camera.
        assertEquals(2, cams.getAdapter().getCount());
        assertEquals("Front camera", cams.getAdapter().getItem(1));

        // Clicking Record sends a command: the status turns on, the hub camera's recordState
        // becomes 1, and one confirmation message is listed.
        d.findViewById(R.id.myCheckbox_Record).performClick();
        waitFor(() -> "on".equals(text(d, R.id.status_Record)));
        assertEquals(1, camera.recordState);
        assertEquals(List.of("Recording started."), messages(d));
        // The dialog then reads the camera's status again: now recording.
        waitFor(() -> "Recording".equals(text(d, R.id.camerastatusDes)));
    }

    @Test
    public void offlineCamera_showsTheAppIsOffMessage_andSendsNothing() throws Exception {
        StandInCamera camera = server.get().hub.addCamera("alice", "Front");
        camera.online = false;
        MainTab main = signIn();

        Dialog d = openRemoteControl(main);
        waitFor(() -> !messages(d).isEmpty());
        assertEquals(List.of(RuntimeEnvironment.getApplication().getString(R.string.status8_AppIsOff)), messages(d));
        // The overlay covers the controls while the camera is offline.
        assertEquals(View.VISIBLE, d.findViewById(R.id.disabled_overlay).getVisibility());
        // received stays empty, which shows that no command reached the camera.
        assertTrue(camera.received.isEmpty());
    }

    @Test
    public void liveView_loadsTheLocalPageWithTheViewerID_andAsksTheCameraForItsTimeline() throws Exception {
        StandInCamera camera = server.get().hub.addCamera("alice", "Front");
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, VCameraPlayer.class);
        // Reports VCameraPlayer as the top activity of the only running task.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        MainTab main = signIn();

        main.listCamera.getRefreshableView().performItemClick(null, 0, 0);
        VCameraPlayer player = open(VCameraPlayer.class, waitForStarted(main, "VCameraPlayer"));
        WebView[] page = new WebView[1];
        // The web view appears later, so the search is repeated inside waitFor until one exists
        // with the local viewer page loaded; the array carries it out of the lambda.
        waitFor(() -> (page[0] = findWebView(player.getWindow().getDecorView())) != null
                && String.valueOf(page[0].getUrl()).startsWith("file:///android_asset/localpages/webrtc/viewer.html?"));
        String url = page[0].getUrl();
        // The camera ID and the viewer ID are each checked between & separators, so an ID that is
        // only a prefix of a longer value does not match.
        assertTrue(url, url.contains("&cameraID=" + camera.id + "&"));
        assertTrue(url, url.contains("&viewerID=" + APPSuperBase.signalRSession.viewerID + "&"));
        // History from the camera's own storage goes through the hub as GetTimeLine messages.
        waitFor(() -> {
            // The list is iterated while holding its own lock.
            synchronized (camera.received) {
                for (String m : camera.received)
                    if (m.contains("\"type\":\"GetTimeLine\""))
                        return true;
            }
            return false;
        });
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in; the sign-in also connects the SignalR session, which gets a viewer ID from the hub. */
    private MainTab signIn() {
        // setup takes the Login activity through create, start and resume.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUsername)).setText("alice");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("pw1");
        ((CheckBox) login.findViewById(R.id.checkBoxRememberMe)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        // Builds the main screen from the MainTab intent that Login started.
        MainTab main = Robolectric.buildActivity(MainTab.class, waitForStarted(login, "MainTab")).setup().get();
        waitFor(() -> main.adapter != null && main.adapter.getCount() == 1);
        // Both conditions are needed: the connection must be up and the hub must have handed out a
        // viewer ID.
        waitFor(() -> APPSuperBase.signalRSession.signalRConnected
                && APPSuperBase.signalRSession.viewerID.startsWith("viewer-"));
        return main;
    }

    /** The settings icon of the camera card, then "remote control" in the actions menu. */
    private static Dialog openRemoteControl(MainTab main) {
        // Builds the first card straight from the adapter and checks that it is Front before
        // tapping its settings icon.
        View card = main.adapter.getView(0, null, main.listCamera.getRefreshableView());
        assertEquals("Front", ((Map<?, ?>) main.adapter.getItem(0)).get("title"));
        card.findViewById(R.id.settingview).performClick();
        Dialog menu = waitForDialog(main, "ActionsDialogFragment");
        // The actions menu must offer the remote control entry for this camera.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.remoteControl).getVisibility());
        menu.findViewById(R.id.remoteControl).performClick();
        return waitForDialog(main, "RemoteControlDialogFragment");
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static List<String> messages(Dialog d) {
        // Each child row of the message container holds one messageText, and the rows are read in
        // display order.
        LinearLayout box = d.findViewById(R.id.messageContainer);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++)
            out.add(((TextView) box.getChildAt(i).findViewById(R.id.messageText)).getText().toString());
        return out;
    }

    // Depth-first search that returns the first WebView found, or null while none exists yet.
    private static WebView findWebView(View v) {
        if (v instanceof WebView)
            return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null)
                    return w;
            }
        return null;
    }
}
