/*
 * Starts the app by hand on a data folder named by the start.data system property, and skips
 * itself when that property is absent or empty. The server is started on the app's fixed port over
 * that folder, and the device is put online. From Splash, each screen's next started intent is
 * replayed into the activity it names. This stops when a screen starts nothing within 5 seconds or
 * names a class that is not on the classpath. The class of the last screen is printed, followed by
 * the visible text of its view tree.
 */
package dhq.cameraftpremoteviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.server.StandInServer;
import standin.server.StandInServerRule;

/**
 * The start command of the README: runs only with -Dstart.data=FOLDER. Starts the stand-in server
 * on that folder, launches the app (the Application, then the launcher activity), follows the
 * screens it opens and prints the activity in front with its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String data = System.getProperty("start.data");
        // A failed assumption marks the test as skipped rather than failed, so ordinary test runs
        // pass over it.
        Assume.assumeTrue("run with -Dstart.data=FOLDER", data != null && !data.isEmpty());
        // The folder is used as it is rather than copied to a temp folder, and it is not deleted
        // afterwards.
        StandInServer server = new StandInServer(new File(data));
        StandInServerRule.startOnTheAppsPort(server);
        // A throwaway rule is created only for online(), which changes the device's network state
        // and does not touch the rule's own server.
        new StandInServerRule().online();
        try {
            Activity front = Robolectric.buildActivity(Splash.class).setup().get();
            while (true) {
                // Each intent started by the screen in front is replayed into the next screen, so
                // extras pass along the way they would on a device.
                Intent next = waitForNext(front);
                if (next == null)
                    break;
                Class<? extends Activity> screen;
                try {
                    // The intent's component is loaded by name; a screen that is not on the
                    // classpath ends the walk with a message instead of failing.
                    screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    System.out.println("The app opens " + next.getComponent().getClassName() + ", which is not built.");
                    break;
                }
                front = Robolectric.buildActivity(screen, next).setup().get();
            }
            System.out.println("Activity in front: " + front.getClass().getName());
            print(front.getWindow().getDecorView());
        } finally {
            // Stops the server even when a screen throws, freeing the fixed port for the next run.
            server.stop();
        }
    }

    /** The next screen the activity opens within a few seconds, or null. */
    private static Intent waitForNext(Activity activity) throws InterruptedException {
        // Allows 5000 ms in all, checking every 20 ms. The main looper is idled each round so
        // posted work, such as Splash's hand-off, can run and start the next screen.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(20);
        }
        // Reaching the deadline means the screen stays put; the caller treats this null as the end
        // of the walk.
        return null;
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree, so children of a GONE or INVISIBLE parent are not
        // printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead, so inputs still print something.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i));
        }
    }
}
