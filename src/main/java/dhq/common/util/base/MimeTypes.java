package dhq.common.util.base;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Looks up the MIME type of a file from its extension (framework MimeTypeMap).
 */
public class MimeTypes {

	private static MimeTypes instance;

	private MimeTypes() {
	}

	public static synchronized void initInstance(Context context) {
		if (instance == null)
			instance = new MimeTypes();
	}

	public static synchronized MimeTypes getInstance() {
		if (instance == null)
			instance = new MimeTypes();
		return instance;
	}

	/**
	 * The MIME type for a local or cloud ("\" separated) path; null when the extension is unknown.
	 */
	public String getMimeType(String path) {
		if (path == null)
			return null;
		// Both separators are checked, so "dir\a.txt" and "dir/a.txt" both give "a.txt". With
		// neither present, sep is -1 and the whole path is the name.
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		String name = path.substring(sep + 1);
		int dot = name.lastIndexOf('.');
		// No dot, or a trailing dot as in "file.", gives null instead of a lookup with an empty
		// extension.
		if (dot < 0 || dot == name.length() - 1)
			return null;
		// Locale.US makes "JPG" look up "jpg" the same way whatever the device language.
		String ext = name.substring(dot + 1).toLowerCase(Locale.US);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}
}
