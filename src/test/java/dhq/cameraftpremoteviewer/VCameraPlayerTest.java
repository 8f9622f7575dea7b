/*
 * Robolectric tests for the recording player, opened by clicking a camera on the main screen. Each
 * test writes timestamped JPEG recordings to the server, signs in through MainTabTest, clicks the
 * camera card, and opens VCameraPlayer from the intent it started. Progress is checked by waiting
 * for txtTime to show a recording's time. Playback runs on timers, so the waitFor and sleepIdle
 * helpers advance the main looper clock in 50 ms steps alongside real sleeps. setUp resets the
 * player's static state and creates the account; stopSignalR closes opened activities and ends the
 * SignalR session.
 */
package dhq.cameraftpremoteviewer;

import static dhq.cameraftpremoteviewer.MainTabTest.closeOpened;
import static dhq.cameraftpremoteviewer.MainTabTest.idle;
import static dhq.cameraftpremoteviewer.MainTabTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dhq.browserrtcbase.core.APPSuperBase;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.viewer.PlayerBase;
import dhq.common.data.SystemSettings;
import dhq.common.util.StringUtil;
import standin.server.StandInServerRule;

/** Watching a camera's recordings, opened from the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class VCameraPlayerTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    // One minute in milliseconds, used to space recordings.
    private static final long MIN = 60 * 1000L;

    @Before
    public void setUp() throws Exception {
        // Resets the static player state before the account is created for the test.
        resetPlayerState();
        server.account("alice", "pw1");
    }

    /** The screen state reset, an empty play queue, and the player on top (it asks when it resumes). */
    static void resetPlayerState() throws Exception {
        new MainTabTest().resetScreenState();
        // Sets CommonParams.finished to true and empties the static LocalFilesQueue, so nothing
        // from an earlier test is waiting to play.
        CommonParams.finished = true;
        PlayerBase.LocalFilesQueue.clear();
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, VCameraPlayer.class);
        // The shadowed ActivityManager then reports one task, whose top activity is VCameraPlayer.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    @After
    public void stopSignalR() {
        closeOpened();
        // The sign-in starts the process-wide SignalR session: it must not outlive the test.
        APPSuperBase.signalRSession.stopSignalRSession();
        // viewerID is put back to the string "null" after the session stops.
        APPSuperBase.signalRSession.viewerID = "null";
    }

    /** Minute start, two hours back, so that the recordings below fall in one past hour. */
    private static long baseTime() {
        // If it is 14:37 now, this gives 12:10:00.000. Recordings up to 40 minutes later end at
        // 12:50, still inside hour 12.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -2);
        c.set(Calendar.MINUTE, 10);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void opensACameraAndPlaysItsRecordingsInOrder() throws Exception {
        long t = baseTime();
        // Three recordings one minute apart. The test waits for each one's time in turn to prove
        // playback order.
        recordings("Front", t, t + MIN, t + 2 * MIN);

        VCameraPlayer player = openCamera("Front");

        TextView time = player.findViewById(R.id.txtTime);
        // timeText formats a time the same way the player does, so the strings compare exactly.
        waitFor(() -> time.getText().toString().equals(timeText(t)));
        // A frame counts as shown once the render view's background is a BitmapDrawable.
        waitFor(() -> player.player.getMRendView().getBackground() instanceof BitmapDrawable);
        assertEquals("Front", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        waitFor(() -> time.getText().toString().equals(timeText(t + MIN)));
        waitFor(() -> time.getText().toString().equals(timeText(t + 2 * MIN)));
    }

    @Test
    public void pauseSpeedAndSeekOnTheSeekBarAndTimeAxis() throws Exception {
        long t = baseTime();
        // Recordings at minutes 10, 11, 30 and 50 of the same hour.
        recordings("Front", t, t + MIN, t + 20 * MIN, t + 40 * MIN);
        VCameraPlayer player = openCamera("Front");
        TextView time = player.findViewById(R.id.txtTime);
        waitFor(() -> time.getText().toString().equals(timeText(t)));

        // Pause: the picture stays while the other recordings wait.
        Button play = player.findViewById(R.id.playbtn);
        play.performClick();
        // While paused, the button shows the start label.
        assertEquals(player.getString(R.string.player_start), play.getText().toString());
        // 2.5 seconds pass with the looper advancing. The unchanged time proves playback stopped.
        sleepIdle(2500);
        assertEquals(timeText(t), time.getText().toString());
        play.performClick();
        waitFor(() -> time.getText().toString().equals(timeText(t + MIN)));

        // Speed: 5 pictures a second, kept for this camera.
        player.findViewById(R.id.player_speed).performClick();
        AlertDialog speeds = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first entry of the speed list. It is stored as index "0" under PlayerSpeed_
        // plus the camera ID.
        shadowOf(speeds.getListView()).performItemClick(0);
        assertEquals("0", SystemSettings.GetValueByKey("PlayerSpeed_" + player.getIntent().getLongExtra("cameraid", 0)));
        assertEquals("5 pics/s", ((Button) player.findViewById(R.id.player_speed)).getText().toString());

        // Seek bar: minute 40 of the hour. After a network error on the overlay, the seek shows
        // it loading again.
        player.loadingInfo.showError("Network error");
        SeekBar bar = player.findViewById(R.id.seekBar);
        // Progress is in seconds into the hour: 40 × 60 = 2400 is minute 40, which with the base
        // at minute 10 lands on the minute-50 recording, t + 40 MIN.
        bar.setProgress(40 * 60);
        // setProgress alone does not end a drag, so the stop-tracking callback is called by hand
        // to trigger the seek.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(player.loadingInfo.isVisible());
        waitFor(() -> time.getText().toString().equals(timeText(t + 40 * MIN)));

        // Time axis: a tap at minute 20 plays the next recording from there (minute 30).
        View axis = player.findViewById(R.id.timeAxis);
        // x leaves 30 px at each end, maps 20 of 60 minutes across the rest, and adds 1 px past
        // the mark. For a 660 px axis that is 30 + 200 + 1 = 231.
        tap(axis, 30 + (axis.getWidth() - 60) * 20 / 60f + 1);
        waitFor(() -> time.getText().toString().equals(timeText(t + 20 * MIN)));
    }

    @Test
    public void browsesRecordingsByDateAndHour() throws Exception {
        long t = baseTime();
        Calendar earlier = Calendar.getInstance();
        earlier.setTimeInMillis(t);
        earlier.add(Calendar.DAY_OF_MONTH, -3);
        earlier.set(Calendar.HOUR_OF_DAY, 9);
        // Three days before the base time, at 09:10.
        long old = earlier.getTimeInMillis();
        recordings("Front", old, t);
        VCameraPlayer player = openCamera("Front");
        TextView time = player.findViewById(R.id.txtTime);
        waitFor(() -> time.getText().toString().equals(timeText(t)));

        // The date strip lists both days; the older one is picked.
        String oldDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(old));
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            player.pickerView.findViewsWithText(found, oldDay, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        found.get(0).performClick();
        idle();

        // Its hour 9 holds the recording; tapping it plays from there.
        GridView hours = player.pickerView.getHoursGridview();
        // An hour cell is enabled only when that hour holds a recording. Hour 9 has one and hour
        // 10 does not.
        waitFor(() -> hours.getAdapter().getView(9, null, hours).findViewById(R.id.item_day).isEnabled());
        View cell = hours.getAdapter().getView(9, null, hours);
        assertTrue(!hours.getAdapter().getView(10, null, hours).findViewById(R.id.item_day).isEnabled());
        cell.findViewById(R.id.item_image).performClick();
        waitFor(() -> time.getText().toString().equals(timeText(old)));
    }

    @Test
    public void snapshotOfThePictureOpensItFromThePopUp() throws Exception {
        long t = baseTime();
        recordings("Front", t);
        VCameraPlayer player = openCamera("Front");
        waitFor(() -> player.player.getMRendView().getBackground() instanceof BitmapDrawable);

        player.findViewById(R.id.takeOneBtn).performClick();
        idle();
        // The snapshot preview is shown in a popup window, read from the application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.img).performClick();
        // The popup's image starts ViewFileSingle, and this intent is captured instead of being
        // run.
        Intent viewer = shadowOf(player).getNextStartedActivity();
        assertEquals(ViewFileSingle.class.getName(), viewer.getComponent().getClassName());
        File saved = new File(viewer.getStringExtra("filePath"));
        assertTrue(saved.exists());
        // In the folder of the camera, which the saved tab lists under its name.
        assertTrue(saved.getPath(), saved.getParent().endsWith("/Saved_CameraFTP/alice/image_Front"));
    }

    @Test
    public void aCameraWithNoRecordingsWaitsForNewData() throws Exception {
        // Creates a camera folder with no recordings.
        server.camera("alice", "Empty");
        VCameraPlayer player = openCamera("Empty");
        TextView tip = player.findViewById(R.id.loadingInfo).findViewById(R.id.tipTextView);
        waitFor(() -> "Reach ended, waiting for new data...".equals(tip.getText().toString()));
        // Without recordings, no frame is ever drawn.
        assertTrue(!(player.player.getMRendView().getBackground() instanceof BitmapDrawable));
    }

    // ------------------------------------------------------------------ helpers

    private void recordings(String camera, long... times) throws Exception {
        for (long time : times)
            server.recording("alice", camera, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time)) + ".jpg", time);
    }

    private static String timeText(long time) {
        return StringUtil.timeDateTimeStringFromTimestamp(RuntimeEnvironment.getApplication(), time, false);
    }

    /** Signs in, clicks the camera in the main screen's list and opens the player it starts. */
    private VCameraPlayer openCamera(String camera) {
        MainTab main = MainTabTest.signIn("alice", "pw1");
        // Waits until the list holds exactly one card and it is this camera.
        waitFor(() -> main.adapter.getCount() == 1
                && main.adapter.getItem(0) != null
                && camera.equals(((Map<?, ?>) main.adapter.getItem(0)).get("title")));
        // Clicks list position 0, which the wait above proved is this camera.
        main.listCamera.getRefreshableView().performItemClick(null, 0, 0);
        Intent intent = MainTabTest.waitForStarted(main, "VCameraPlayer");
        // The player receives the camera path as a backslash plus the name.
        assertEquals("\\" + camera, intent.getStringExtra("camerapath"));
        return open(VCameraPlayer.class, intent);
    }

    private static void tap(View v, float x) {
        // Down and up at the same point and time make a tap rather than a drag. The y of 5 px
        // keeps it inside the axis's top edge.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Lets real time pass with the main looper's clock following it. */
    static void sleepIdle(long ms) throws InterruptedException {
        // Sleeps in 50 ms slices and idles the main looper by the same amount each time, so posted
        // timers fire as real time passes.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** MainTabTest's wait, with the main looper's clock following real time. */
    static void waitFor(BooleanSupplier done) {
        // Each poll first advances the looper by 50 ms, so timer-driven UI changes can happen
        // while MainTabTest's wait loops.
        MainTabTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }
}
