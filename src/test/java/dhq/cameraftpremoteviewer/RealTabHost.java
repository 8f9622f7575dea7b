package dhq.cameraftpremoteviewer;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and never puts their indicators into
 * the TabWidget, which the main screen colours one by one. These empty shadows replace it, so the
 * framework's TabHost and TabSpec run as they are. Use with
 * {@code @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})}.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Empty as well: no method is replaced, so the real TabSpec code runs.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
