package dhq.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps from the app's assets.
 */
public class BitmapUtil {

	/**
	 * Decodes an image from the assets folder; null when it is missing or not an image.
	 */
	public static Bitmap getAssetBitmap(Context context, String assetPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			// decodeStream returns null rather than throwing for data that is not an image, so
			// null can come from either path.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			// The asset stream is closed on every path, including a failed decode.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
