package dhq.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Local file helpers: delete, copy, create, list and zip, plus the local cache copies of cloud
 * files (located through PathUtil.GetCachedFilePath).
 */
public class FileUtil {

	/**
	 * False covers a null file, a missing file and a failed delete alike, so a caller cannot tell
	 * "already gone" from "could not delete".
	 */
	public static boolean delete(File file) {
		if (file == null || !file.exists())
			return false;
		return file.delete();
	}

	public static boolean delete(String path) {
		if (path == null || path.length() == 0)
			return false;
		return delete(new File(path));
	}

	/**
	 * Deletes a folder with everything in it (or a single file).
	 */
	public static boolean deleteFolder(File folder) {
		if (folder == null)
			return false;
		return StorageUtil.deleteFile(folder, true);
	}

	/**
	 * Copies src to dst, creating dst's folder. An existing dst is kept unless overwrite is true.
	 */
	public static boolean copy(String srcPath, String dstPath, boolean overwrite) {
		if (srcPath == null || dstPath == null || srcPath.length() == 0 || dstPath.length() == 0)
			return false;
		File src = new File(srcPath);
		File dst = new File(dstPath);
		if (!src.isFile())
			return false;
		if (dst.exists()) {
			if (!overwrite)
				return false;
			dst.delete();
		}
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[64 * 1024];
			int n;
			// Copies in 64 KB chunks until read reports end of stream (-1).
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			// A partly written target is removed so no truncated file stays at dstPath. With
			// overwrite, the earlier dst was already deleted before the copy began.
			dst.delete();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Writes a drawable to dstPath as a PNG file.
	 */
	public static boolean copy(Drawable drawable, String dstPath) {
		if (drawable == null || dstPath == null)
			return false;
		Bitmap bitmap;
		// A BitmapDrawable that has a bitmap is written as is. Any other drawable is first drawn
		// onto a new ARGB_8888 bitmap.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables without a size of their own report an intrinsic size of -1. Both sides are
			// clamped to at least 1 so createBitmap gets a valid size.
			int w = Math.max(1, drawable.getIntrinsicWidth());
			int h = Math.max(1, drawable.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		File dst = new File(dstPath);
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			// PNG is lossless, so the quality value is ignored.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean CreateDirectoryRecursive(String path) {
		if (path == null || path.length() == 0)
			return false;
		return StorageUtil.mkdir(new File(path));
	}

	public static boolean CreateDirectory(String path) {
		if (path == null || path.length() == 0)
			return false;
		File dir = new File(path);
		// An existing path counts as success only when it is a folder. An existing file of that
		// name gives false.
		if (dir.exists())
			return dir.isDirectory();
		// mkdir creates only the last level and fails when the parent is missing, unlike
		// CreateDirectoryRecursive.
		return dir.mkdir();
	}

	/**
	 * Deletes the local cache copy of a cloud file or folder (both the copy at its mirrored path
	 * and the "~" folder that holds its identified versions). An empty cloud path wipes all cached
	 * cloud copies: the "cloud" and "share" folders that PathUtil.GetCachedFilePath maps into.
	 */
	public static void DeleteCachedFile(String cloudPath, String identifier) {
		if (cloudPath == null || cloudPath.length() == 0) {
			String cacheRoot = PathUtil.GetTemporaryFolder();
			if (cacheRoot == null || cacheRoot.length() == 0)
				return;
			// Adds a separator when the root has no trailing slash, so the folder names are not
			// glued onto its last segment.
			if (!cacheRoot.endsWith("/"))
				cacheRoot += "/";
			deleteFolder(new File(cacheRoot + "cloud"));
			deleteFolder(new File(cacheRoot + "share"));
			return;
		}
		String cachedPath = PathUtil.GetCachedFilePath(cloudPath, identifier);
		if (cachedPath == null || cachedPath.length() == 0)
			return;
		deleteFolder(new File(cachedPath));
		// The "~" folder of identified versions is removed only for the plain copy. With an
		// identifier, only that version's copy is deleted.
		if (identifier == null || identifier.length() == 0)
			deleteFolder(new File(cachedPath + "~"));
	}

	/**
	 * Renames the local cache folder of a cloud folder after the folder was renamed in the cloud.
	 */
	public static boolean RenameDirecotry(String folderPath, String newName) {
		if (folderPath == null || newName == null || folderPath.length() == 0 || newName.length() == 0)
			return false;
		// An empty identifier gives the path of the plain cached folder, not of a version.
		String cachedPath = PathUtil.GetCachedFilePath(folderPath, "");
		if (cachedPath == null || cachedPath.length() == 0)
			return false;
		File folder = new File(cachedPath);
		if (!folder.exists())
			return false;
		// The renamed folder stays in the same parent; only the last segment changes.
		File renamed = new File(folder.getParentFile(), newName);
		return StorageUtil.renameFolder(folder, renamed, ApplicationBase.getInstance().getApplicationContext());
	}

	/**
	 * Creates the file (and its parent folders) if it does not exist yet.
	 */
	public static boolean create(String path) {
		if (path == null || path.length() == 0)
			return false;
		File file = new File(path);
		// An existing file counts as success. An existing folder at that path is a failure.
		if (file.exists())
			return file.isFile();
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		try {
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The entries of dir, newest first; null when dir cannot be listed.
	 */
	public static File[] getFilesorderByDate(File dir) {
		if (dir == null)
			return null;
		File[] files = dir.listFiles();
		if (files == null)
			return null;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// Compares by sign instead of casting the long difference to int, so large time
				// gaps cannot overflow into the wrong order.
				long diff = f1.lastModified() - f2.lastModified();
				if (diff > 0)
					return -1;
				if (diff < 0)
					return 1;
				return 0;
			}
		});
		return files;
	}

	public static long getTotalSize(File file) {
		if (file == null)
			return 0;
		return StorageUtil.calculateDirectorySize(file);
	}

	/**
	 * The last segment of a "/" or "\" separated path.
	 */
	public static String getName(String path) {
		if (path == null)
			return "";
		// Both separators are checked. With neither present, idx is -1 and the whole path is
		// returned.
		int idx = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(idx + 1);
	}

	/**
	 * The path before the last "/" or "\" separator; the separator itself when it is the first
	 * character, and null when the path has none.
	 */
	public static String getParent(String path) {
		if (path == null)
			return null;
		int idx = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		if (idx < 0)
			return null;
		// A path directly under the root, e.g. "/a", gives "/" rather than "".
		if (idx == 0)
			return path.substring(0, 1);
		return path.substring(0, idx);
	}

	public static boolean exists(String path) {
		if (path == null || path.length() == 0)
			return false;
		return new File(path).exists();
	}

	/**
	 * Zips the files under each source folder into destDir/zipName; entries are named
	 * "folderName/relative/path". Missing source folders are skipped.
	 */
	public static boolean compressToZip(String[] srcDirs, String destDir, String zipName) {
		if (srcDirs == null || destDir == null || zipName == null)
			return false;
		File destFolder = new File(destDir);
		if (!destFolder.exists())
			destFolder.mkdirs();
		File zipFile = new File(destFolder, zipName);
		if (zipFile.exists())
			zipFile.delete();
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(zipFile));
			for (String srcDir : srcDirs) {
				if (srcDir == null)
					continue;
				File src = new File(srcDir);
				if (!src.exists())
					continue;
				// Each source folder's own name becomes the top folder in the archive. Two sources
				// with the same name produce duplicate entry names; ZipOutputStream then throws,
				// and the method returns false.
				addToZip(zos, src, src.getName(), zipFile);
			}
			// finish writes the zip's central directory. Without it the archive cannot be read.
			zos.finish();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(zos);
		}
	}

	private static void addToZip(ZipOutputStream zos, File file, String entryName, File zipFile) throws IOException {
		// Skips the archive itself when destDir lies inside a source folder, so it is never zipped
		// into itself.
		if (file.getAbsolutePath().equals(zipFile.getAbsolutePath()))
			return;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// An empty or unlistable folder gets a "name/" entry so that it still appears on
			// extraction.
			if (children == null || children.length == 0) {
				zos.putNextEntry(new ZipEntry(entryName + "/"));
				zos.closeEntry();
				return;
			}
			for (File child : children) {
				addToZip(zos, child, entryName + "/" + child.getName(), zipFile);
			}
			return;
		}
		zos.putNextEntry(new ZipEntry(entryName));
		// If the file cannot be opened, the exception ends the whole zip and compressToZip returns
		// false.
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[64 * 1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				zos.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		zos.closeEntry();
	}

	/**
	 * Close errors are ignored: by then the data was flushed, or the operation had already failed.
	 */
	private static void close(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
