/*
 * Tests the multi-camera grid screen. Using MainTabTest's helpers, it signs in, picks two cameras
 * in the main screen's selection mode, then starts the grid screen. It checks the cells' layout,
 * times and pictures, a time change for one cell, and the long tap that opens the single player.
 * Before each test it reuses MainTabTest's reset and clears the grid's static selection, times and
 * local files; after each test closeOpened ends the grid screen started with open(). Cells are
 * found by view tags formed from the camera name and a suffix, such as "Front_time".
 */
package dhq.cameraftpremoteviewer;

import static dhq.cameraftpremoteviewer.MainTabTest.closeOpened;
import static dhq.cameraftpremoteviewer.MainTabTest.idle;
import static dhq.cameraftpremoteviewer.MainTabTest.open;
import static dhq.cameraftpremoteviewer.MainTabTest.waitFor;
import static dhq.cameraftpremoteviewer.MainTabTest.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import dhq.cameraftp.player.Multi_VVideoPlayer;
import dhq.cameraftp.viewer.LoadingInfo;
import dhq.cameraftp.viewer.Multi_playerBase;
import dhq.common.util.StringUtil;
import standin.server.StandInServerRule;

/** The multi-camera view, from the main screen's more-menu, fed by the stand-in server's stream. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MultiCameraViewTest {

    // Holds the account and recordings that the sign-in and the grid load.
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private static final long HOUR = 3600L * 1000;

    @Before
    public void resetState() throws Exception {
        // A new MainTabTest instance runs the same reset, which writes only static state.
        new MainTabTest().resetScreenState();
        // The grid keeps its selection, times and queues in statics.
        Multi_playerBase.clearSelectedCameras();
        Multi_playerBase.perTimeSet.clear();
        Multi_playerBase.multi_Screen_localFiles.clear();
    }

    @After
    public void closePlayer() {
        // Runs after every test, including a failed one, and ends the grid screen started through
        // open().
        closeOpened();
    }

    @Test
    public void selectedCamerasPlayInAGrid_aPickedTimeRestartsACell_andLongTapOpensThePlayer() throws Exception {
        server.account("alice", "pw1");
        // Rounded down to a whole second, so 12,345,678 ms becomes 12,345,000; the cells'
        // displayed times are compared with shown() of these values.
        long now = System.currentTimeMillis() / 1000 * 1000;
        // Front has two recordings, two hours and one hour back; its cell should start at the
        // later one.
        long first = now - 2 * HOUR, latest = now - HOUR;
        server.recording("alice", "Front", "1.jpg", first);
        server.recording("alice", "Front", "2.jpg", latest);
        // Empty has no recordings; Yard is a third camera that is not selected, which makes the
        // list 3.
        server.camera("alice", "Empty");
        server.recording("alice", "Yard", "y.jpg", latest);

        MainTab main = MainTabTest.signIn("alice", "pw1");
        waitFor(() -> main.adapter != null && main.adapter.getCount() == 3);
        main.showMoreMenu(main.findViewById(R.id.toolbar_cus));
        main.popW.getContentView().findViewById(R.id.multiplay_LL).performClick();
        idle();
        // The multi-play entry puts the main screen into selection mode and shows its selection
        // title.
        assertEquals(View.VISIBLE, main.multi_Screen_play_title.getVisibility());
        select(main, "Front");
        select(main, "Empty");
        // The counter reads "2 / " followed by the limit.
        assertTrue(main.multi_Screen_play_selectnum.getText().toString().startsWith("2 / "));
        main.multi_Screen_play_button.performClick();
        Intent intent = waitForStarted(main, "Multi_VCameraplayer");

        // open() keeps the controller, so closePlayer can end this screen.
        Multi_VCameraplayer multi = open(Multi_VCameraplayer.class, intent);
        View root = multi.getWindow().getDecorView();
        View front = root.findViewWithTag("Front"), empty = root.findViewWithTag("Empty");
        // two cells side by side in the grid
        assertTrue(front.getWidth() > 0 && empty.getWidth() > 0);
        // A different left edge and the same top edge place the two cells in one row.
        assertNotEquals(front.getLeft(), empty.getLeft());
        assertEquals(front.getTop(), empty.getTop());

        // The cell starts from the camera's latest recording, which arrives over the stream.
        TextView frontTime = root.findViewWithTag("Front_time");
        // The cell's time text is compared with the latest recording, formatted the same way.
        waitFor(() -> shown(latest).equals(frontTime.getText().toString()));
        Multi_VVideoPlayer frontPlayer = root.findViewWithTag("Front_videoView");
        // The picture is decoded on its own thread and may come after the time.
        waitFor(() -> frontPlayer.getMRendView().getBackground() instanceof BitmapDrawable);

        // The camera without recordings: no picture and no time, the loading sign.
        waitFor(() -> ((LoadingInfo) root.findViewWithTag("Empty_loadingInfo")).isVisible());
        // The time stays at the "--:--:--" placeholder while nothing has been received.
        assertEquals("--:--:--", ((TextView) root.findViewWithTag("Empty_time")).getText().toString());
        Multi_VVideoPlayer emptyPlayer = root.findViewWithTag("Empty_videoView");
        assertFalse(emptyPlayer.getMRendView().getBackground() instanceof BitmapDrawable);

        // An earlier date and time for this cell only: the cell plays again from there.
        root.findViewWithTag("Front_setdatetime").performClick();
        // The latest alert dialog is the date and time picker opened by the cell's button.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(first);
        // Calendar.MONTH is zero-based, so 1 is added. The values follow the order in which
        // collect finds the wheels: year, month, day, hour, minute.
        int[] values = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        for (int i = 0; i < values.length; i++)
            wheels.get(i).setValue(values[i]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only Front's cell is expected to move back to the earlier recording.
        waitFor(() -> shown(first).equals(frontTime.getText().toString()));

        // A long tap asks, then opens the single player at the cell's camera.
        front.performLongClick();
        // Confirms the question asked on the long tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent single = waitForStarted(multi, "VCameraPlayer");
        assertEquals("Front", single.getStringExtra("camera_name"));
        assertEquals("\\Front", single.getStringExtra("camerapath_multi"));
        // from3_multi tells the single player it was opened from the grid.
        assertEquals("multi_Center", single.getStringExtra("from3_multi"));
    }

    /** Taps the named camera's card while the main screen is selecting cameras. */
    private static void select(MainTab main, String title) {
        // The one-element array lets the lambda report the index; if a title appears twice, the
        // last match wins.
        int[] index = {-1};
        waitFor(() -> {
            for (int i = 0; i < main.adapter.getCount(); i++) {
                Map<?, ?> item = (Map<?, ?>) main.adapter.getItem(i);
                if (item != null && title.equals(item.get("title")))
                    index[0] = i;
            }
            return index[0] >= 0;
        });
        // The card view is built from the adapter so that the item click carries a real view.
        View card = main.adapter.getView(index[0], null, main.listCamera.getRefreshableView());
        main.listCamera.getRefreshableView().performItemClick(card, index[0], index[0]);
    }

    private static String shown(long time) {
        // Uses the app's own formatter and context, so expected and displayed strings share format
        // and locale.
        return StringUtil.timeDateTimeStringFromTimestamp(RuntimeEnvironment.getApplication(), time, false);
    }

    // Walks the views depth-first in child order, so the wheels are listed in layout order; the
    // children of a NumberPicker are not searched.
    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker)
            out.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
