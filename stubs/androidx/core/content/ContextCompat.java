// Stand-in for androidx.core.content.ContextCompat (AndroidX core, an AAR): hands on to the Context.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.concurrent.Executor;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission must be non-null");
        }
        return context.checkSelfPermission(permission);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    /**
     * Needs API 28 here; the AndroidX call also works on older releases.
     */
    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }
}
