/*
 * Represents a file on the device: it marks itself LocalStorage, decodes thumbnails straight from
 * its path while ignoring the session ID and the refresh flag, and uses that path as its full URL.
 */
package dhq.common.data;

import android.graphics.Bitmap;

import dhq.common.util.UIUtil;

public class ObjLocalItem extends ObjItem {
	private static final long serialVersionUID = 1L;
	public ObjLocalItem() {
		DataSource = DataSourceType.LocalStorage;
	}
	public String GetOriginal(){
		return getObjPath();
	}
	@Override
	public Bitmap GetThumbnail(String sid, int Thumb_max_width, int Thumb_max_height) {
		Bitmap bmp=null;
		try {
			// Decoding errors are swallowed and yield null.
			bmp =UIUtil.GetImageThumbnail(getObjPath(), Thumb_max_height, Thumb_max_width);
		} catch (Exception e) {

		}
		return bmp;
	}
	@Override
	public Bitmap GetThumbnail(String sid, int Thumb_max_width, int Thumb_max_height,boolean refreashCache) {
		return GetThumbnail(sid, Thumb_max_width, Thumb_max_height);
	}
	@Override
	public String GetFullURL() {
		return getObjPath();
	}
}
