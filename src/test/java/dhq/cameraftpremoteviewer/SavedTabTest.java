/*
 * Checks the saved tab of the main screen against the local test server. Real files are written
 * under the user's Saved_CameraFTP folder: a snapshot in image_Front, a clip in video_Back and an
 * empty image_Gone. The test then signs in, opens tab 2 and reads the rows. It deletes the Back
 * row through its confirmation dialog and opens the Front folder through FileListUI into ViewFile.
 * Last, it deletes the picture outside the app and checks that a pause and resume leave the tab
 * empty.
 */
package dhq.cameraftpremoteviewer;

import static dhq.cameraftpremoteviewer.MainTabTest.signIn;
import static dhq.cameraftpremoteviewer.MainTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.player.VVideoPlayer;
import dhq.common.ui.gallerywidget.FileTouchImageView;
import dhq.common.util.PathUtil;
import dhq.common.util.Utils;
import standin.server.StandInServerRule;

/** The saved tab of the main screen: folders of saved snapshots and clips per camera (job F1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class SavedTabTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void listsTheSavedFoldersAndDeletesOne() throws Exception {
        server.account("alice", "pw1");
        Context context = RuntimeEnvironment.getApplication();
        // Saved media sit under a per-user root, with one subfolder per camera named
        // image_<camera> or video_<camera>. The trailing slash lets subfolder names be appended
        // directly.
        String saved = PathUtil.getCFTPMediaPath() + "Saved_CameraFTP/alice/";
        // Saves a 40x30 bitmap. The returned path is kept so the picture can be deleted near the
        // end, and the width of 40 is checked again in the viewer.
        String photo = Utils.saveImageToGallery2(context, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), saved + "image_Front/");
        // A clip is saved from the player's cache file.
        File recorded = new File(context.getCacheDir(), "clip.mp4.cache");
        // Writes one byte so the cache file exists with content before saveVideoToGallery copies
        // it into video_Back.
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(1);
        }
        Utils.saveVideoToGallery(context, recorded.getPath(), saved + "video_Back/");
        // An empty camera folder: the tab still shows only two rows below, so a folder with
        // nothing in it gets no row.
        assertTrue(new File(saved + "image_Gone").mkdirs());
        // The field is static, so a value left by another test in the same JVM would carry over;
        // it is set before MainTab is built.
        CommonParams.setTab_bottom_pos = 0;
        // Must come before signIn, since the app checks the network before each request.
        server.online();

        MainTab main = signIn("alice", "pw1");
        // Tab index 2 is the saved tab.
        main.mTabHost.setCurrentTab(2);

        // The same adapter instance is checked again after the delete and after the resume, so it
        // must be updated in place rather than replaced.
        ListAdapter rows = main.rootList.getAdapter();
        // Three folders on disk give two rows, Front and Back, because image_Gone is empty; Back
        // is row 1.
        assertEquals(2, rows.getCount());
        View back = rows.getView(1, null, main.rootList);
        assertEquals("Back", ((TextView) back.findViewById(R.id.title)).getText().toString());
        assertEquals("My Cameras", ((TextView) back.findViewById(R.id.info)).getText().toString());
        // One clip was saved into video_Back, hence a count of 1.
        assertEquals("Saved video clips' num: 1", ((TextView) back.findViewById(R.id.info2)).getText().toString());

        // Deleting asks first; nothing is removed until the dialog's positive button is pressed.
        back.findViewById(R.id.deleteshots).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the confirmation, so the folder removal and
        // the list refresh have finished before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // The whole camera folder is removed, not just its files, and the row count drops from 2
        // to 1.
        assertFalse(new File(saved + "video_Back").exists());
        assertEquals(1, rows.getCount());
        assertEquals("Front", ((TextView) rows.getView(0, null, main.rootList).findViewById(R.id.title)).getText().toString());

        // Clicking row 0 (Front) starts FileListUI, passing the folder path without its trailing
        // slash in the "data" extra.
        main.rootList.performItemClick(null, 0, 0);
        Intent list = shadowOf(main).getNextStartedActivity();
        assertTrue(list.getComponent().getClassName().endsWith(".FileListUI"));
        assertEquals(saved + "image_Front", list.getStringExtra("data"));

        // Its list opens the viewer, which shows the saved picture.
        FileListUI files = Robolectric.buildActivity(FileListUI.class, list).setup().get();
        GridView grid = files.findViewById(R.id.gview);
        // The grid's first cell is the saved snapshot; clicking it starts ViewFile.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ViewFile viewer = Robolectric.buildActivity(ViewFile.class, shadowOf(files).getNextStartedActivity()).setup().get();
        ImageView page = ((FileTouchImageView) ((ViewGroup) viewer.findViewById(R.id.fileGallery)).getChildAt(0)).getImageView();
        // The image is loaded asynchronously, so the test polls until the page holds a
        // BitmapDrawable.
        waitFor(() -> page.getDrawable() instanceof BitmapDrawable);
        // A width of 40 shows that the viewer decoded the bitmap saved at the start.
        assertEquals(40, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        // VVideoPlayer.server is static; it is stopped and set to null so it does not carry over
        // into later tests in the same JVM.
        VVideoPlayer.server.stop();
        VVideoPlayer.server = null;

        // A picture deleted elsewhere is gone from the tab when it shows again.
        assertTrue(new File(photo).delete());
        // Pausing and then resuming MainTab makes the tab list the folders again.
        new Instrumentation().callActivityOnPause(main);
        new Instrumentation().callActivityOnResume(main);
        // Both image folders are now empty, so the count falls from 1 to 0 and the empty view is
        // shown.
        assertEquals(0, rows.getCount());
        assertEquals(View.VISIBLE, main.savedEmptyView.getVisibility());
    }
}
