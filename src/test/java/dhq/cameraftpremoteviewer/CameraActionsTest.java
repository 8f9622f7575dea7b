/*
 * Robolectric tests that drive the actions menu of a camera card on the main screen against a
 * local server rule. Each test sets up an account and recording files on the server, signs in
 * through Login, and builds MainTab from the intent Login started. It then opens the actions
 * dialog from the camera's card and checks the result on the server's files and in the app's
 * static state. resetState clears the screen state and ApplicationBase.publishList before every
 * test. signIn keeps the MainTab controller so a test can pause and resume the main screen.
 */
package dhq.cameraftpremoteviewer;

import static dhq.cameraftpremoteviewer.MainTabTest.idle;
import static dhq.cameraftpremoteviewer.MainTabTest.waitFor;
import static dhq.cameraftpremoteviewer.MainTabTest.waitForDialog;
import static dhq.cameraftpremoteviewer.MainTabTest.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dhq.cameraftp.customview.PublishOkDialog;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import standin.server.StandInServerRule;

/** The actions of a camera card (settings icon on the main screen), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class CameraActionsTest {

    // The rule keeps each account's cameras and recordings as files on disk. Tests can therefore
    // check deletions directly with File.exists.
    @Rule
    public StandInServerRule server = new StandInServerRule();

    // Recordings are dated one day back with this value.
    private static final long DAY = 24L * 3600 * 1000;
    // Set by signIn and used by the publish test to pause and resume MainTab.
    private ActivityController<MainTab> controller;

    @Before
    public void resetState() throws Exception {
        // publishList is static in ApplicationBase, so without clearing it a camera published in
        // one test would look published in the next. server.online() makes the server reachable
        // for the sign-in.
        new MainTabTest().resetScreenState();
        ApplicationBase.publishList.clear();
        server.online();
    }

    @Test
    public void actionsMenu_offersTheEntries_andPropertiesShowsTheCamera() throws Exception {
        server.account("alice", "pw1");
        server.recording("alice", "Front", "a.jpg", System.currentTimeMillis() - DAY);
        // Signs in with Remember me off.
        MainTab main = signIn("alice", "pw1", false);

        Dialog menu = openActions(main, "Front");
        // For a plain camera, properties, empty and delete are offered and remote control is
        // hidden.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.property_ll).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.camera_empty).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.camera_delete).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.remoteControl).getVisibility());
        assertEquals("Publish", ((TextView) menu.findViewById(R.id.publish_ll)).getText().toString());

        menu.findViewById(R.id.property_ll).performClick();
        Dialog props = waitForDialog(main, "PropertiesDialogFragment");
        assertEquals("Front", ((TextView) props.findViewById(R.id.txtViewNameValue)).getText().toString());
        // The path is the camera name with a leading backslash, the same form PublishCam sends
        // when it publishes.
        assertEquals("\\Front", ((TextView) props.findViewById(R.id.txtViewPathValue)).getText().toString());
    }

    @Test
    public void emptyRecordings_createsTheSecurePassword_andTheFilesGo() throws Exception {
        server.account("alice", "pw1");
        long now = System.currentTimeMillis();
        // Both files sit in a subfolder, so emptying has to reach below the camera's top folder.
        File a = server.recording("alice", "Front", "2024/a.jpg", now - DAY);
        File b = server.recording("alice", "Front", "2024/b.jpg", now - DAY);
        MainTab main = signIn("alice", "pw1", false);

        openActions(main, "Front").findViewById(R.id.camera_empty).performClick();
        Dialog empty = waitForDialog(main, "EmptyDialogFragment");
        // No secure password yet: the dialog asks to create one, then empties with it.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.verifysection3).getVisibility());
        ((EditText) empty.findViewById(R.id.editTextPassword2)).setText("sec-1");
        ((EditText) empty.findViewById(R.id.editTextPasswordconfirm)).setText("sec-1");
        // With both password fields filled, confirming creates the secure password and then
        // empties the camera.
        empty.findViewById(R.id.btnConfirm).performClick();

        // Polls until the server-side files are gone, since the empty runs off the UI thread.
        waitFor(() -> !a.exists() && !b.exists());
        // The camera folder itself stays; only its contents go. countFiles counts files in
        // subfolders too.
        assertTrue(server.camera("alice", "Front").isDirectory());
        assertEquals(0, countFiles(server.camera("alice", "Front")));
        // The passwords went in the request's body, not in its logged URL.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains("NewPassword")));
    }

    @Test
    public void closingRightAfterCreatingThePassword_emptiesNothing() throws Exception {
        server.account("alice", "pw1");
        File a = server.recording("alice", "Front", "a.jpg", System.currentTimeMillis() - DAY);
        MainTab main = signIn("alice", "pw1", false);

        openActions(main, "Front").findViewById(R.id.camera_empty).performClick();
        Dialog empty = waitForDialog(main, "EmptyDialogFragment");
        ((EditText) empty.findViewById(R.id.editTextPassword2)).setText("sec-1");
        ((EditText) empty.findViewById(R.id.editTextPasswordconfirm)).setText("sec-1");
        empty.findViewById(R.id.btnConfirm).performClick();
        // Waits until the secure password is stored, which marks the point just after creation and
        // before the dialog's own delayed Empty.
        waitFor(() -> "true".equals(SystemSettings.GetValueByKey("isSetUpAdmin")));
        // The header's back button, within the second before the dialog presses Empty itself.
        empty.findViewById(R.id.image_btn_empty_back).performClick();
        // Two seconds with the looper clock following pass beyond that delay. If the dialog still
        // emptied after the back press, a.jpg would be gone by now.
        VCameraPlayerTest.sleepIdle(2000);

        assertFalse(empty.isShowing());
        assertTrue(a.exists());
    }

    @Test
    public void deleteCamera_withTheSecurePassword_removesItsFolderAndCard() throws Exception {
        server.account("alice", "pw1");
        long now = System.currentTimeMillis();
        server.recording("alice", "Front", "a.jpg", now - DAY);
        server.recording("alice", "Back", "b.jpg", now - DAY);
        // The account already has a secure password, so the dialog asks for it in verifysection1
        // rather than offering to create one.
        server.get().securePassword("alice", "sec-2");
        // Signs in with Remember me on.
        MainTab main = signIn("alice", "pw1", true);

        openActions(main, "Front").findViewById(R.id.camera_delete).performClick();
        Dialog delete = waitForDialog(main, "EmptyDialogFragment");
        assertEquals(View.VISIBLE, delete.findViewById(R.id.verifysection1).getVisibility());
        ((EditText) delete.findViewById(R.id.editTextPassword)).setText("sec-2");
        delete.findViewById(R.id.btnEmpty).performClick();

        // The server keeps each camera as dataFolder/<account>/<camera>.
        File front = new File(new File(server.dataFolder(), "alice"), "Front");
        waitFor(() -> !front.exists());
        // The main list drops the deleted card, leaving only Back.
        waitFor(() -> titles(main).equals(List.of("Back")));
    }

    @Test
    public void wrongSecurePassword_isRefused_andTheFilesStay() throws Exception {
        server.account("alice", "pw1");
        File a = server.recording("alice", "Front", "a.jpg", System.currentTimeMillis() - DAY);
        server.get().securePassword("alice", "sec-3");
        MainTab main = signIn("alice", "pw1", true);

        openActions(main, "Front").findViewById(R.id.camera_empty).performClick();
        Dialog empty = waitForDialog(main, "EmptyDialogFragment");
        ((EditText) empty.findViewById(R.id.editTextPassword)).setText("not-it");
        empty.findViewById(R.id.btnEmpty).performClick();

        // The error text is searched in the dialog's whole view tree, since it is not tied to one
        // known view ID.
        View root = empty.getWindow().getDecorView();
        waitFor(() -> {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, "secure password is wrong", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        assertTrue(a.exists());
        // A wrong password leaves the dialog open and the files in place.
        assertTrue(empty.isShowing());
    }

    @Test
    public void publish_showsThePublishedUrl_andTheCameraShowsAsPublished() throws Exception {
        server.account("alice", "pw1");
        server.recording("alice", "Front", "a.jpg", System.currentTimeMillis() - DAY);
        MainTab main = signIn("alice", "pw1", false);
        // The account has one camera, so index 0 is Front. Its ObjID is the cameraId PublishCam
        // receives.
        long objID = main.cameraList.get(0).ObjID;

        openActions(main, "Front").findViewById(R.id.publish_ll).performClick();
        Intent intent = waitForStarted(main, "PublishCam");
        assertEquals("Front", intent.getStringExtra("cameraName"));
        // The activity is built from the captured intent and brought through setup. Starting it
        // from MainTab does not run it under Robolectric.
        PublishCam publish = Robolectric.buildActivity(PublishCam.class, intent).setup().get();
        Spinner categories = publish.findViewById(R.id.cateList);
        // Waits for PublishCam's background category load before choosing, so publish() sends a
        // real category ID.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        ((EditText) publish.findViewById(R.id.publishName)).setText("Our front door");
        ((EditText) publish.findViewById(R.id.publishDES)).setText("The street in front of the house");
        ((CheckBox) publish.findViewById(R.id.agreeBox)).setChecked(true);
        publish.findViewById(R.id.publishcamButton).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PublishOkDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog ok = ShadowDialog.getLatestDialog();
        String url = ((TextView) ok.findViewById(R.id.publishurl)).getText().toString();
        // Only the start and end of the URL are checked. The share ID in the middle is assigned by
        // the server.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/web/PublishedCamera/shareID"));
        assertTrue(url, url.endsWith("/parentID" + objID + "/isEmbeddedtrue/Front"));
        // Dismissing the dialog should finish PublishCam through its dismiss listener.
        ok.dismiss();
        idle();
        assertTrue(publish.isFinishing());

        // Back on the list, the card is marked published and the camera is in the public list.
        controller.pause().resume();
        idle();
        assertTrue(ApplicationBase.publishList.containsKey("" + objID));
        // Her one share is all there is: no blank share (camera ID 0) read from a second index.
        assertEquals(Map.of(), ApplicationBase.shareList);
        // The card view is built directly from the adapter to read its published badge.
        View card = main.adapter.getView(0, null, main.listCamera.getRefreshableView());
        assertEquals(View.VISIBLE, card.findViewById(R.id.publishedll).getVisibility());
        // The tab at index 2 lists the public cameras, which should now hold only Front.
        main.mTabs.getChildAt(2).performClick();
        waitFor(() -> main.cameraList_publish_all.size() == 1);
        assertEquals("Front", main.cameraList_publish_all.get(0).ObjName);
    }

    @Test
    public void quittingWhilePublishing_showsNoDialogOnTheClosedScreen() throws Exception {
        server.account("alice", "pw1");
        server.recording("alice", "Front", "a.jpg", System.currentTimeMillis() - DAY);
        MainTab main = signIn("alice", "pw1", false);
        long objID = main.cameraList.get(0).ObjID;

        openActions(main, "Front").findViewById(R.id.publish_ll).performClick();
        PublishCam publish = Robolectric.buildActivity(PublishCam.class, waitForStarted(main, "PublishCam")).setup().get();
        ((CheckBox) publish.findViewById(R.id.agreeBox)).setChecked(true);
        // Publishing and quitting happen back to back, so the worker is still running when the
        // screen finishes.
        publish.findViewById(R.id.publishcamButton).performClick();
        publish.findViewById(R.id.publishQuit).performClick();
        // The publishList entry shows the worker got past recording the share. The sleep then
        // gives its UI post time to run.
        waitFor(() -> ApplicationBase.publishList.containsKey("" + objID));
        VCameraPlayerTest.sleepIdle(2000);

        assertTrue(publish.isFinishing());
        // No PublishOkDialog appears, because the UI step returns when the activity is finishing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PublishOkDialog);
    }

    // ------------------------------------------------------------------ helpers

    private MainTab signIn(String user, String password, boolean rememberMe) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(user);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkBoxRememberMe)).setChecked(rememberMe);
        login.findViewById(R.id.btnLogin).performClick();
        Intent intent = waitForStarted(login, "MainTab");
        // The controller is kept in the field so tests can later call pause and resume on MainTab.
        controller = Robolectric.buildActivity(MainTab.class, intent).setup();
        MainTab main = controller.get();
        // Returns only once the camera list has loaded at least one card.
        waitFor(() -> !titles(main).isEmpty());
        return main;
    }

    /** Taps the settings icon of the named camera's card and returns the actions menu. */
    private Dialog openActions(MainTab main, String camera) {
        // The assertion fails fast when the camera has no card, rather than tapping a wrong index.
        int index = titles(main).indexOf(camera);
        assertTrue(index >= 0);
        View card = main.adapter.getView(index, null, main.listCamera.getRefreshableView());
        card.findViewById(R.id.settingview).performClick();
        return waitForDialog(main, "ActionsDialogFragment");
    }

    private static List<String> titles(MainTab main) {
        List<String> out = new ArrayList<>();
        // Before MainTab creates its adapter this returns an empty list, so waitFor keeps polling
        // instead of failing.
        if (main.adapter == null)
            return out;
        for (int i = 0; i < main.adapter.getCount(); i++) {
            // Each adapter item is a map whose "title" entry is the card's camera name. Null items
            // are skipped.
            Map<?, ?> item = (Map<?, ?>) main.adapter.getItem(i);
            if (item != null)
                out.add((String) item.get("title"));
        }
        return out;
    }

    private static int countFiles(File dir) {
        int n = 0;
        // listFiles returns null for a path that is not a readable folder, and that counts as 0.
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files)
                n += f.isDirectory() ? countFiles(f) : 1;
        return n;
    }
}
