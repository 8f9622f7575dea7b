/*
 * Opens the single-file viewer on one snapshot saved with Utils.saveImageToGallery2, then waits
 * until the image view holds a decoded bitmap. It then deletes the snapshot through the confirm
 * dialog and checks that the file is gone and the screen is finishing. Loading and deleting finish
 * after the call that starts them, so each wait checks up to 100 times, 20 ms apart, and runs the
 * main looper between checks.
 */
package dhq.cameraftp.viewer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import dhq.cameraftpremoteviewer.AppBase;
import dhq.cameraftpremoteviewer.R;
import dhq.cameraftpremoteviewer.ViewFileSingle;
import dhq.common.ui.gallerywidget.FileTouchImageViewAll;
import dhq.common.util.PathUtil;
import dhq.common.util.Utils;

/** Showing one saved snapshot, as the snapshot pop-up opens it, and deleting it (job F4). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class)
public class ViewFileBaseSingleTest {

    @Test
    public void showsTheSavedSnapshotAndDeletesIt() throws Exception {
        String saved = Utils.saveImageToGallery2(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888),
                PathUtil.getCFTPMediaPath() + "Saved_CameraFTP/tester/image_Cam1/");
        // The full path returned by the save goes to the viewer as "filePath".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFileSingle.class).putExtra("filePath", saved);
        ViewFileSingle screen = Robolectric.buildActivity(ViewFileSingle.class, intent).setup().get();

        FileTouchImageViewAll page = screen.findViewById(R.id.fiv);
        // Waits up to about 2 s. The drawable is set only once the main looper runs, so the looper
        // is idled on each pass.
        for (int i = 0; i < 100 && page.getImageView().getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The cast assumes the view was given a BitmapDrawable; any other drawable type fails the
        // test here.
        assertNotNull(((BitmapDrawable) page.getImageView().getDrawable()).getBitmap());

        screen.findViewById(R.id.viewfile2_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Same polling as above: the screen finishes only after the delete completes.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(new File(saved).exists());
        assertTrue(screen.isFinishing());
    }
}
