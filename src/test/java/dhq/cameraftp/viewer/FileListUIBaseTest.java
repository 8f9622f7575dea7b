/*
 * Drives the saved-files list over one folder under the app's media path. Each test fills a
 * folder, opens the list with an intent that carries the folder path, two source labels and a
 * media type, and then checks the grid and the viewer intent that a tap starts. The helpers
 * savedFolder and open set the folder layout and the intent extras that all three tests share, so
 * a change to either one changes what every test sees.
 */
package dhq.cameraftp.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import dhq.cameraftpremoteviewer.AppBase;
import dhq.cameraftpremoteviewer.FileListUI;
import dhq.cameraftpremoteviewer.R;
import dhq.cameraftpremoteviewer.ViewFile;
import dhq.common.data.ObjItem;
import dhq.common.util.PathUtil;
import dhq.common.util.Utils;

/** Browsing one folder of saved snapshots (job F2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class)
public class FileListUIBaseTest {

    /**
     * Builds the path by joining strings: the media path, then Saved_CameraFTP/tester/, then the
     * given name, such as image_Cam1.
     */
    private static File savedFolder(String name) {
        return new File(PathUtil.getCFTPMediaPath() + "Saved_CameraFTP/tester/" + name);
    }

    private static FileListUI open(File folder, String type) {
        // "data" holds the folder path and "type" holds image or video. The subtitle checked
        // below, "Saved from Cam1, My Cameras", is built from "title" and "info".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListUI.class)
                .putExtra("data", folder.getPath())
                .putExtra("info", "My Cameras")
                .putExtra("title", "Cam1")
                .putExtra("type", type);
        // setup() runs create, start and resume before it returns the activity, so the grid is
        // already filled when a test reads it.
        return Robolectric.buildActivity(FileListUI.class, intent).setup().get();
    }

    @Test
    public void listsTheSavedPicturesAndOpensTheTappedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = savedFolder("image_Cam1");
        Utils.saveImageToGallery2(context, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), folder.getPath() + "/");
        // Short pause between the two saves, so the second picture is not made in the same
        // millisecond as the first.
        Thread.sleep(5);
        // The returned path is kept, so the tapped item can be matched against it below.
        String second = Utils.saveImageToGallery2(context, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), folder.getPath() + "/");
        // A file that is not a picture, in the same folder as the pictures; the count of 2 below
        // shows that the list leaves it out.
        assertTrue(new File(folder, "notes.txt").createNewFile());

        FileListUI list = open(folder, "image");

        assertEquals("Saved from Cam1, My Cameras", ((TextView) list.findViewById(R.id.titlesub)).getText().toString());
        GridView grid = list.findViewById(R.id.gview);
        assertEquals(2, grid.getAdapter().getCount());

        // Tapping position 1 opens the second saved picture. The intent carries that picture's
        // path in ObjItem.ObjPath and 1 as "position".
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewFile.class.getName(), started.getComponent().getClassName());
        assertEquals(second, ((ObjItem) started.getSerializableExtra("objItem")).ObjPath);
        assertEquals(1, started.getIntExtra("position", -1));
    }

    @Test
    public void thePlayButtonOfARecycledRowOpensItsOwnClipCountingFilesOnly() throws Exception {
        File folder = savedFolder("video_Cam1");
        // One subfolder and two clips. The grid counts 3 items, yet b.mp4 reaches the viewer with
        // position 1. So the subfolder takes a grid slot but is not counted in the position the
        // viewer gets.
        assertTrue(new File(folder, "older").mkdirs());
        assertTrue(new File(folder, "a.mp4").createNewFile());
        assertTrue(new File(folder, "b.mp4").createNewFile());

        FileListUI list = open(folder, "video");
        GridView grid = list.findViewById(R.id.gview);
        assertEquals(3, grid.getAdapter().getCount());
        // A row is built for position 1 and then passed back as the recycled view for position 2.
        // Its play button must then open b.mp4, not the clip the row first showed.
        View row = grid.getAdapter().getView(1, null, grid);
        grid.getAdapter().getView(2, row, grid).findViewById(R.id.flistplay).performClick();

        Intent started = shadowOf(list).getNextStartedActivity();
        ObjItem item = (ObjItem) started.getSerializableExtra("objItem");
        assertEquals(new File(folder, "b.mp4").getPath(), item.ObjPath);
        // For a video the list puts the media type "video" into Md5Code.
        assertEquals("video", item.Md5Code);
        assertEquals(1, started.getIntExtra("position", -1));
    }

    @Test
    public void anEmptySavedFolderClosesTheList() {
        File folder = savedFolder("image_Cam2");
        assertTrue(folder.mkdirs());

        // A folder with no files makes the list finish itself while it is being set up.
        assertTrue(open(folder, "image").isFinishing());
    }
}
