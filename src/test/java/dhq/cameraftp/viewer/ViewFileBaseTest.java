/*
 * Tests the viewer for saved clips. The @Before method saves two clips into one video folder, open
 * starts the viewer from an ObjItem as the saved-files list does, and the tests swipe the pager,
 * share a clip and delete one. The player reads each clip from a local server held in the static
 * VVideoPlayer.server, which the @After method stops and clears so the next test starts a new one.
 * open and playing are public and static because WebServerTest uses them too.
 */
package dhq.cameraftp.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import dhq.cameraftp.player.VVideoPlayer;
import dhq.cameraftpremoteviewer.AppBase;
import dhq.cameraftpremoteviewer.R;
import dhq.cameraftpremoteviewer.ViewFile;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.util.PathUtil;
import dhq.common.util.Utils;

/** Swiping through saved clips, sharing and deleting one (job F3). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class)
public class ViewFileBaseTest {

    /**
     * Both clip fields are set before each test in saveTwoClips.
     */
    private File clipA;
    private File clipB;

    @Before
    public void saveTwoClips() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String folder = PathUtil.getCFTPMediaPath() + "Saved_CameraFTP/tester/video_Cam1/";
        for (String name : new String[]{"clip_a.mp4", "clip_b.mp4"}) {
            // Each clip is first written to the cache folder as the text "recorded <name>". It is
            // then copied into the video folder under the same name, which the exists check
            // confirms.
            File recorded = new File(context.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(recorded)) {
                out.write(("recorded " + name).getBytes("UTF-8"));
            }
            Utils.saveVideoToGallery(context, recorded.getPath(), folder);
        }
        clipA = new File(folder, "clip_a.mp4");
        clipB = new File(folder, "clip_b.mp4");
        assertTrue(clipA.exists() && clipB.exists());
    }

    @After
    public void stopLocalServer() {
        // The server field is static and outlives the activity, so it is stopped and set to null
        // after each test.
        if (VVideoPlayer.server != null) {
            VVideoPlayer.server.stop();
            VVideoPlayer.server = null;
        }
    }

    /** Opens a saved clip in the viewer, as the saved files list does. */
    public static ViewFileBase open(File clip) {
        // Fills the ObjItem for a local clip: the data source is local storage and Md5Code holds
        // the media type "video". Position 0 makes the viewer start on the clip passed in.
        ObjItem item = new ObjItem();
        item.DataSource = DataSourceType.LocalStorage;
        item.ObjName = clip.getName();
        item.ObjPath = clip.getPath();
        item.ObjType = 1;
        item.Md5Code = "video";
        item.Permission = 7;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFile.class)
                .putExtra("objItem", item)
                .putExtra("position", 0);
        return Robolectric.buildActivity(ViewFile.class, intent).setup().get();
    }

    public static String playing(ViewFileBase screen) {
        // Returns the media player's data source. The tests look for the URL-encoded clip path
        // inside it, so the player plays from a URL that names the file.
        return screen.player.mMediaPlayer.getDataSource();
    }

    /** A finger dragged from right to left across the pager. */
    private static void swipeToNext(View pager) {
        // Drags at mid-height from 90% to 10% of the width. On a 480-pixel pager that is from 432
        // to 48.
        float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.9f, to = pager.getWidth() * 0.1f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Four moves, 10 ms apart, each covering a quarter of the way. For example, i=2 lands at
        // 432 + (48-432)*2/4 = 240.
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
        }
        // The finger lifts at 60 ms. Idling the looper then lets the page change and the next
        // clip's playback run.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipingToTheNextClipPlaysIt() {
        ViewFileBase screen = open(clipA);
        assertTrue(playing(screen).contains(URLEncoder.encode(clipA.getPath())));

        swipeToNext(screen.mViewPager);

        assertTrue(playing(screen).contains(URLEncoder.encode(clipB.getPath())));
        // " (2/2)" shows the second of the two clips in the folder.
        assertEquals(" (2/2)", ((TextView) screen.findViewById(R.id.viewfile2_position)).getText().toString());
    }

    @Test
    public void shareHandsTheShownClipToTheChooser() throws Exception {
        // Marks the active network as Wi-Fi with internet access before the viewer opens.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        ViewFileBase screen = open(clipA);
        swipeToNext(screen.mViewPager);

        screen.findViewById(R.id.viewfile2_shareto).performClick();

        // Share starts a chooser that wraps an ACTION_SEND intent with the video/mp4 type.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's own authority. Querying it gives the name
        // and size of clip_b.mp4, the clip shown after the swipe, not the one that was opened.
        assertEquals("dhq.cameraftpremoteviewer", stream.getAuthority());
        try (Cursor shared = screen.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals("clip_b.mp4", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(clipB.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void deletingTheShownClipRemovesItAndReopensOnTheRest() throws Exception {
        ViewFileBase screen = open(clipA);

        // Delete asks for confirmation first; the positive button confirms.
        screen.findViewById(R.id.viewfile2_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting finishes after the click, so the test checks up to 100 times, 20 ms apart,
        // idling the main looper each time.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(clipA.exists());
        assertTrue(clipB.exists());
        assertTrue(screen.isFinishing());
        // After the delete, the viewer finishes and starts itself again on the remaining clip,
        // clip_b.mp4.
        Intent reopened = shadowOf(screen).getNextStartedActivity();
        assertEquals(clipB.getPath(), ((ObjItem) reopened.getSerializableExtra("objItem")).ObjPath);
    }
}
