package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * FileTouchImageView that can be placed in a layout file; it shows one local file given by
 * setUrl(path, title).
 */
public class FileTouchImageViewAll extends FileTouchImageView {

    public FileTouchImageViewAll(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor; it is needed to declare the view in
     * XML.
     */
    public FileTouchImageViewAll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
