package dhq.common.ui.gallerywidget;

import android.content.Context;

import java.util.List;

/**
 * The pager adapter of FilePagerAdapter and UrlPagerAdapter, whose download and share buttons are
 * IconTextViews; BasePagerAdapterOld does all the work with them.
 */
public class BasePagerAdapter extends BasePagerAdapterOld {

    /** Leaves the list and context unset (FilePagerAdapter's plain-Button constructor). */
    public BasePagerAdapter() {
        super(null, null);
    }

    /**
     * Hands context and resources to BasePagerAdapterOld unchanged.
     */
    public BasePagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }
}
