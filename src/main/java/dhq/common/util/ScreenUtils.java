/*
 * Reads the screen's pixel width and height from the context's display metrics and converts pixels
 * to dp using the display density.
 */
package dhq.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and pixel-to-dp conversion.
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int pxToDp(Context context, int px) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest dp for non-negative px: 100 px at
		// density 1.5 gives 66.67 + 0.5, which truncates to 67.
		return (int) (px / density + 0.5f);
	}
}
