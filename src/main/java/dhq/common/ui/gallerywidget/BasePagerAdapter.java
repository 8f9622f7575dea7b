package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.view.ViewGroup;

import dhq.common.ui.IconTextView;

import java.util.List;

/**
 * The pager adapter of FilePagerAdapter and UrlPagerAdapter. Its download and share buttons are
 * IconTextViews; BasePagerAdapterOld does all the work with them.
 */
public class BasePagerAdapter extends BasePagerAdapterOld {

    protected IconTextView downbt;
    protected IconTextView sharebt;

    /** Leaves the list and context unset (FilePagerAdapter's plain-Button constructor). */
    public BasePagerAdapter() {
        super(null, null);
    }

    public BasePagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.downbt = downbt;
        super.sharebt = sharebt;
        super.setPrimaryItem(container, position, object);
    }
}
