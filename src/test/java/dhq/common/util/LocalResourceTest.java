/*
 * Resolves layout, view ID and string resources by name through LocalResource, using the app's R
 * classes, and checks that the ID found for layout_loading_dialog inflates to a LinearLayout whose
 * root ID and the app_name string match.
 */
package dhq.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dhq.cameraftpremoteviewer.R;

@RunWith(RobolectricTestRunner.class)
public class LocalResourceTest {

    @Test
    public void layoutIdFromTheAppsRClassInflates() {
        LocalResource res = new LocalResource();
        // Initlize takes the Resources used to read values; SetupII then registers the R classes
        // searched by name, and both are called before any lookup.
        res.Initlize(RuntimeEnvironment.getApplication().getResources());
        // Only layout, id and string are registered, which covers the three lookups below.
        res.SetupII(new Class[]{R.layout.class, R.id.class, R.string.class});

        int layout = res.GetLayoutID("layout_loading_dialog");
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);

        assertTrue(root instanceof LinearLayout);
        // The root's ID matches the one looked up by name, showing that both lookups agree with
        // the layout.
        assertEquals((int) res.GetIDID("dialog_view"), root.getId());
        assertEquals("Cam Viewer", res.GetString("app_name"));
    }
}
