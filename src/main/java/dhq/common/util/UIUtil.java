package dhq.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dhq.common.data.ObjItem;

/**
 * Screen-size conversions and thumbnail bitmaps for the file and camera lists.
 */
public class UIUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The +0.5 rounds to nearest: 3 dp at density 1.5 is 4.5, which becomes 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The largest power of two by which a w x h image can be shrunk and still cover reqW x reqH.
	 */
	private static int sampleSize(int w, int h, int reqW, int reqH) {
		int sample = 1;
		// A size of zero or less requests no shrinking: the image decodes at full size.
		if (reqW <= 0 || reqH <= 0)
			return sample;
		// Example: 4000x3000 for 500x500. Halving twice gives 1000x750; a third halving would make
		// the height 375, below 500. So sample is 4.
		while (w / (sample * 2) >= reqW && h / (sample * 2) >= reqH)
			sample *= 2;
		return sample;
	}

	/**
	 * Decodes the image file shrunk to about width x height; null when it cannot be decoded.
	 */
	public static Bitmap GetImageThumbnail(String imagePath, int width, int height) {
		if (imagePath == null || !new File(imagePath).isFile())
			return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the header to get the size and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			// Unreadable or non-image files yield no size, so null is returned.
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(imagePath, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * A frame of the video file as a width x height thumbnail; null when none can be made.
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		try {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
			if (bitmap == null)
				return null;
			// extractThumbnail centre-crops to exactly width x height. OPTIONS_RECYCLE_INPUT frees
			// the full-size frame afterwards.
			return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Downloads the item's file from the server and decodes it shrunk to about width x height;
	 * null on any failure.
	 */
	public static Bitmap GetImageBitmapFromWeb(ObjItem item, String sessionID, int width, int height) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			String url = ApplicationBase.getInstance().GetUrlBase() + "/file/df.aspx?sesID=" + sessionID
					+ "&fileID=" + item.ObjID;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 gives null before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			in = conn.getInputStream();
			// The whole body is kept in memory because it is decoded twice: once for the size,
			// then shrunk.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[16 * 1024];
			int n;
			while ((n = in.read(buf)) > 0)
				bos.write(buf, 0, n);
			byte[] data = bos.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Writes the bitmap as a JPEG to path, creating its folder.
	 */
	public static void saveMyBitmap3(String path, Bitmap bitmap) {
		if (path == null || bitmap == null)
			return;
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			// A partly written file is removed when writing fails.
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
