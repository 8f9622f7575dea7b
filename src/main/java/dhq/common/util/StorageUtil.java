/*
 * Static helpers for device storage and app memory. They measure free and total space with StatFs,
 * check heap headroom, and test read or write access by opening, creating or appending to real
 * files. They also create, delete and rename files and copy provider content or assets into local
 * folders. Several Context-taking methods try plain java.io first and, on API 22 and above, fall
 * back to a DocumentFile tree reached through getDocumentFile, using a tree URI saved in default
 * SharedPreferences under "URI". No state is kept between calls beyond those preferences and the
 * settings it reads.
 */
package dhq.common.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import dhq.common.data.SystemSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings({"deprecation", "unused"})
public class StorageUtil {
	private static final int ERROR = -1;

	/**
	 * Returns all available SD-Cards in the system (include emulated)
	 *
	 * Warning: Hack! Calls the hidden StorageManager.getVolumePaths via reflection,
	 * because there is no standart way to get it.
	 *
	 * @return paths to all available SD-Cards in the system (include emulated)
	 */
	public static String[] getExtSDCardPath(Context context) {
		StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
		String[] paths = null;
		try {
			// The hidden getVolumePaths method is looked up by name at runtime. Any of the four
			// reflective failures is printed and falls through to the final return, so callers
			// must handle a null result as well as an array.
			Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
			getVolumePathsMethod.setAccessible(true);
			paths = (String[]) getVolumePathsMethod.invoke(storageManager);
			return paths;
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return null;
	}
    /**
     * 打印出当前运行程序的内存信息
     *
     * @param context
     */
    public static void getMemoryInfo(Context context) {
        // 获取ActivityManager对象
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 创建MemoryInfo对象
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 给MemoryInfo对象赋值
        am.getMemoryInfo(mi);
        // 获取可用内存大小
        long availMem = mi.availMem;
        // 获取总内存大小
        long totalMem = mi.totalMem;
        // 打印
        Log.i("getMemoryInfo", availMem / 1024 / 1024 + " / " + totalMem / 1024 / 1024);

        // 第二种方式
        Runtime runtime = Runtime.getRuntime();

        // maxMemory is the heap ceiling the VM will try to grow to, totalMemory is what is
        // reserved now, and freeMemory is the unused part of that reserve. Each value is printed
        // in whole MiB because integer division drops the remainder.
        long maxMemory = runtime.maxMemory();
        Log.d("getMemoryInfo", "java虚拟机从操纵系统那里挖到的最大的内存   maxMemory : "
                + maxMemory / (1024 * 1024) + "M");

        Log.d("getMemoryInfo", "java虚拟机已经从操作系统那里挖过来的内存   totalMemory : "
                + runtime.totalMemory() / (1024 * 1024) + "M");

        Log.d("getMemoryInfo", "java虚拟机从操纵系统挖过来还没用上的内存   freeMemory : "
                + runtime.freeMemory() / (1024 * 1024) + "M");
    }

    /**
     * 关于内存缓存设计: APP使用的内存最大不能超过系统为APP分配的最大内存,超过这个最大内存会有OOM异常。
     * 缓存一般都是放在内存中,所以我们的缓存不会无限大,最大也不能超过系统为APP分配的最大内存的大小.
     * 即: 已经分配的内存小于系统最大的内存并且要预留出一部分空间给APP后期扩展才行。保险起见，设置警戒线为
     * (系统最大内存的30%)。
     *
     * @return 还有剩余可分配的内存是否大于系统最大内存的30%
     */
    public static boolean hasCachedMemorySpace() {
        // Headroom here is maxMemory minus totalMemory, the heap not yet reserved; it leaves out
        // free space inside the reserved heap. Example: max 256 MiB and total 160 MiB give 96 MiB,
        // and 30% of 256 is 76.8 MiB, so the result is true. Multiplying by 30 before dividing by
        // 100 keeps precision in long arithmetic.
        Runtime runtime = Runtime.getRuntime();
        // 1.APP最大可用内存
        long maxMemory = runtime.maxMemory();
        // 2.APP已经分配的内存
        long totalMemory = runtime.totalMemory();
        // 3.APP剩余可分配内存的
        long freeMemory = maxMemory - totalMemory;
        Log.e("hasCachedMemorySpace---",(freeMemory > (maxMemory * 30 / 100)) + "");
        // 4.返回APP剩余可分配内存是否大于APP最大可用内存的30%
        return freeMemory > (maxMemory * 30 / 100);
    }

    /**
     * 1.判断外部内存是否可用
     *
     * @return 外部内存可以用则返回true
     */
    public static boolean externalMemoryAvailable() {
        // Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only is reported as
        // unavailable.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 2.获取内部内存可用的空间大小,即剩余可用内存大小
     *
     * @return 返回内部内存可用大小
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableInternalMemorySize() {
        // 内部存储目录路径
        File path = android.os.Environment.getDataDirectory();
        // 创建StatFs
        StatFs stat = new StatFs(path.getPath());
        // 内存块大小
        long blockSize = stat.getBlockSize();
        // 可用内存块数量
        long availableBlocks = stat.getAvailableBlocks();
        // 可用内存大小
        return availableBlocks * blockSize;
    }

    /**
     * 获取总的内部内存的大小
     *
     * @return 返回内部内存总空间大小
     */
    @SuppressWarnings("deprecation")
    public static long getTotalInternalMemorySize() {
        // 内部存储目录路径
        File path = android.os.Environment.getDataDirectory();
        // 创建StatFs
        StatFs stat = new StatFs(path.getPath());
        // 内存块大小
        long blockSize = stat.getBlockSize();
        // 内存块总数
        long availableBlocks = stat.getBlockCount();
        // 总内存大小
        return availableBlocks * blockSize;
    }

    /**
     * 获取外部内存可用的空间大小，即剩余可用内存大小
     *
     * @return 返回外部内存可用大小
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableExternalMemorySize() {
        // When external storage is not mounted this returns -1 rather than 0, so "unknown" can be
        // told apart from "full"; shouldDeleteExternalMemory relies on that sentinel.
        if (externalMemoryAvailable()) {
            // 外部存储目录
            File path = android.os.Environment.getExternalStorageDirectory();
            // 创建StatFs
            StatFs stat = new StatFs(path.getPath());
            // 内存块大小
            long blockSize = stat.getBlockSize();
            // 可用内存块数量
            long availableBlocks = stat.getAvailableBlocks();
            // 可用内存大小
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 获取总的外部内存的大小
     *
     * @return 返回外部内存总空间大小
     */
    @SuppressWarnings("deprecation")
    private static long getTotalExternalMemorySize() {
        // This uses the same -1 sentinel as the free-space method, with the block count in place
        // of the available blocks.
        if (externalMemoryAvailable()) {
            // 外部存储目录
            File path = android.os.Environment.getExternalStorageDirectory();
            // 创建StatFs
            StatFs stat = new StatFs(path.getPath());
            // 内存块大小
            long blockSize = stat.getBlockSize();
            // 内存块总数
            long availableBlocks = stat.getBlockCount();
            // 总内存大小
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    // The method is true only when both sizes are known and free space is under 2% of the total.
    // The double casts avoid integer division, which would give 0 for any free space smaller than
    // the total. Example: 1 GiB free of 64 GiB is 0.0156, so the result is true.
    public static boolean shouldDeleteExternalMemory(){
        long TotalExternalMemorySize = getTotalExternalMemorySize();
        long AvailableExternalMemorySize = getAvailableExternalMemorySize();
        return AvailableExternalMemorySize!= -1 && TotalExternalMemorySize!= -1 && (double)AvailableExternalMemorySize/(double)TotalExternalMemorySize < 0.02 ;

    }

    // new File(null) throws NullPointerException, which the catch turns into false, so a null path
    // reads as "does not exist".
    public static boolean FileExist(String SavePath) {

		try {
			File f = new File(SavePath);
			return f.exists();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	// An empty string is returned for a missing file. For an existing one the name is the last
	// path segment, with no directories.
	public static String getFileName(String SavePath) {
		if (FileExist(SavePath)) {
			File f = new File(SavePath);
			return f.getName();
		} else
			return "";
	}

	// Copies provider content into the "fm" temp folder as text, one line at a time. Every line,
	// the last one included, is ended with the platform line separator, and the data passes
	// through the default charset. The byte-for-byte version is saveProviderFileToCacheDirectly.
	public static String saveProviderFileToCache(Context context,
			String filePath, String fileName) {
		// The folder string is joined straight to fileName. If it did not already end in a
		// separator, the result would be a sibling such as ".../fmname", and isInsideFolder would
		// reject it.
		String cacheFolder = PathUtil.GetTempFileFolder("fm");
		String new_file_name = cacheFolder + fileName;
		ContentResolver contentResolver = context.getContentResolver();
		BufferedWriter bw = null;
		BufferedReader br = null;
		try {
			// This stops a fileName whose ".." segments resolve outside the cache folder, and
			// returns before anything is created or opened.
			if (!isInsideFolder(cacheFolder, new_file_name)) {
				return null;
			}
			// mkfile creates any missing parent directories and an empty file. If the file already
			// exists, the FileWriter below truncates it.
			mkfile(new File(new_file_name));
			// filePath is parsed as a URI and opened for reading. A FileNotFoundException is
			// caught by the first catch, and the method then returns null.
			ParcelFileDescriptor parcelFileDescriptor = contentResolver
					.openFileDescriptor(Uri.parse(filePath), "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor
					.getFileDescriptor();
			br = new BufferedReader(new FileReader(fileDescriptor));
			bw = new BufferedWriter(new FileWriter(new_file_name));
			String line = null;
			while ((line = br.readLine()) != null) {
				bw.write(line);
				// 换行
				bw.newLine();
			}
			// The finally block still runs after this return, so the writer is closed and its
			// buffer flushed before the caller gets the path.
			return new_file_name;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Each stream is closed in its own try block, so a failure closing one does not skip
			// closing the other. Close failures are only printed.
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException ie) {
				ie.printStackTrace();
			} catch (Exception ie) {
				ie.printStackTrace();
			}
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ie) {
				ie.printStackTrace();
			} catch (Exception ie) {
				ie.printStackTrace();
			}

		}
		return null;
	}

	// Same flow as saveProviderFileToCache, except that it takes a Uri and copies raw bytes
	// through an 8 KiB buffer, so binary content stays intact.
	public static String saveProviderFileToCacheDirectly(Context context,
			Uri filePath, String fileName) {
		String cacheFolder = PathUtil.GetTempFileFolder("fm");
		String new_file_name = cacheFolder + fileName;
		ContentResolver contentResolver = context.getContentResolver();
		FileOutputStream bw = null;
		FileInputStream br = null;
		try {
			if (!isInsideFolder(cacheFolder, new_file_name)) {
				return null;
			}
			mkfile(new File(new_file_name));
			ParcelFileDescriptor parcelFileDescriptor = contentResolver
					.openFileDescriptor(filePath, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor
					.getFileDescriptor();
			br = new FileInputStream(fileDescriptor);
			bw = new FileOutputStream(new File(new_file_name));
			byte[] data = new byte[1024 * 8];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len=br.read(data))>0) {
            	bw.write(data, 0, len);
			}
			return new_file_name;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (bw != null) {
					bw.flush();
					bw.close();
				}
			} catch (IOException ie) {
				ie.printStackTrace();
			} catch (Exception ie) {
				ie.printStackTrace();
			}
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ie) {
				ie.printStackTrace();
			} catch (Exception ie) {
				ie.printStackTrace();
			}

		}
		return null;
	}
	

	// Canonical paths resolve ".." and symbolic links before the comparison. Appending a separator
	// keeps a sibling such as "/a/fm2" from matching "/a/fm". Example: folder "/a/fm" and path
	// "/a/fm/../x" give "/a/x", which fails the test. A path equal to the folder itself also
	// fails. An IOException from canonicalisation goes to the caller's catch.
	private static boolean isInsideFolder(String folder, String path)
			throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.startsWith(prefix);
	}

	// This is an instance method. It compares the bytes available on primary external storage with
	// spaceNeed, and equality counts as enough. Example: 1000 available blocks of 4096 bytes is
	// 4,096,000, so a request of exactly that size returns true.
	public boolean isEnoughForDownload(long spaceNeed) {// spaceNeed in bytes
		// get SD directory
		File root = Environment.getExternalStorageDirectory();
		// construct StatFs object
		StatFs stat = new StatFs(root.getAbsolutePath());
		// get block
		long count = stat.getBlockCount();
		// get block size
		long size = stat.getBlockSize();
		long avaialableSPace = (long) stat.getAvailableBlocks() * size;
		if (avaialableSPace >= spaceNeed) {
			return true;
		} else {
			return false;
		}
	}

	// A directory counts as readable when listFiles returns a non-null array, since it returns
	// null when the directory cannot be listed. For anything else, a missing path is false and an
	// existing file is tested by opening it.
	public static Boolean canRead(File folder) {
		Boolean catchless = false;
		if (folder.isDirectory()) {
			try {
				File[] children = folder.listFiles();
				if (children != null && children.length >= 0)
					catchless = true;
			} catch (Exception ex) {

			}
		} else {
			if (!folder.exists())
				return false;
			else
				return checkRead(folder);
		}
		return catchless;
	}

	// Opening a FileReader is the test. A permission failure throws FileNotFoundException, which
	// is an IOException, so it returns false. The finally block closes the reader when it was
	// opened.
	private static boolean checkRead(File folder)// 检查文件是否有可读权限
	{
		FileReader fileReader = null;
		boolean canReadFlag = true;
		try {
			fileReader = new FileReader(folder);
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (fileReader != null) {
					fileReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return canReadFlag;
	}

	// The hidden getVolumeState(String) is called by reflection on the StorageManager of
	// ApplicationBase's application context. Every failure, including a null state that makes
	// equals throw, leaves the result false.
	public static boolean isSDMounted(String path) {

		boolean isMounted = false;
		StorageManager sm = (StorageManager) ApplicationBase.getInstance()
				.getApplicationContext()
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			Method cmd = sm.getClass().getMethod("getVolumeState", String.class);
			String vs = (String) cmd.invoke(sm, path);

			if (vs.equals(Environment.MEDIA_MOUNTED)) {
                isMounted = true;
            }
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isMounted;

	}

	// Appends "test" to the given file, which creates the file if it is absent. Only a file this
	// call created is deleted afterwards, so an existing file keeps the four extra characters. A
	// failed cleanup still returns true.
	private static boolean checkWrite(File folder)// 检查文件是否有可写权限
	{
		FileWriter fileWriter = null;
		// Existence has to be recorded before FileWriter runs, because opening it creates the file
		// and the two cases could no longer be told apart.
		boolean isFileNewCreate = (folder.exists() == false);
		try {
			fileWriter = new FileWriter(folder, true);
			fileWriter.write("test");
			fileWriter.flush();
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (isFileNewCreate) {
			deleteFile(folder);
		}
		return true;
	}

	// 文件夹是否有写权限
	public static Boolean canWriteInFolder(File folder) {
		// For a directory, a fixed-name probe file is used. If it exists, it is append-tested and
		// then removed; otherwise it is created and removed. When deletion fails, deleteOnExit is
		// scheduled. Any exception leaves the result false. A path that is not a directory goes to
		// checkWrite, which creates it if it is missing and then removes it.
		Boolean catchless = false;
		if (folder.isDirectory()) {
			try {
				File lockFile = new File(folder,
						"canWriteTestDeleteOnExit.temp");
				if (lockFile.exists()) {
					catchless = checkWrite(lockFile);
					if (!deleteFile(lockFile)) {
						lockFile.deleteOnExit();
					}
				} else {
					// createNewFile returns false when the file appeared in the meantime, and the
					// result then stays false.
					if (lockFile.createNewFile()) {
						if (!deleteFile(lockFile)) {
							lockFile.deleteOnExit();
						}
						catchless = true;
					}
				}
			} catch (Exception ex) {

			}
		} else {
			return checkWrite(folder);
		}

		return catchless;
	}

	// 判断目录是否具有写的权限
	public static Boolean canWriteWithnormal(File f) {
		// The path must be an existing directory. The probe name carries currentTimeMillis, as in
		// "canWriteTestDeleteOnExit<millis>.txt", so it is unlikely to clash with a real file.
		// checkWrite creates the probe and removes it again.
		if (f == null)
			return false;
		if (!f.exists()) {
			return false;
		} else if (!f.isDirectory()) {
			return false;
		} else {
			long now = System.currentTimeMillis();
			String ff = "canWriteTestDeleteOnExit" + now + ".txt";
			File tempFile = new File(f, ff);
			return checkWrite(tempFile) ? true : false;
		}

	}

	/**
	 * 判断目录是否具有写的权限,通过DocumentFile检查
	 * 
	 * @param f
	 * @return 是否有写权限
	 */
	public static Boolean canWriteWithASF(File f) {
		// Resolves a timestamped child through getDocumentFile, which creates any missing path
		// segments in the saved tree. It then reads canWrite and removes the probe with
		// deleteFile(File, Context). It returns false when no tree URI is saved or no document
		// results.
		if (f == null)
			return false;
		{
			long now = System.currentTimeMillis();
			String ff = "canWriteTestDeleteOnExit" + now + ".txt";
			File tempFile = new File(f, ff);
			DocumentFile docFile = StorageUtil.getDocumentFile(tempFile, false,
					ApplicationBase.getInstance().getApplicationContext());
			if (docFile == null) {
				return false;
			} else {
				boolean b = docFile.canWrite();
				StorageUtil.deleteFile(tempFile, ApplicationBase.getInstance()
						.getApplicationContext());
				return b;
			}
		}

	}

	// 根据保存的树URI逐级查找DocumentFile，不存在的部分会被创建
	private static DocumentFile getDocumentFile(final File file,
			final boolean isDirectory, Context context) {
		// Maps a java.io path onto the DocumentFile tree. The root comes from the "current_sdcard"
		// setting, narrowed to a configured root from "dhq_local_root", whose entries are split on
		// "##@##". With one entry it replaces the first default; with two, only the second
		// replaces the external default.
		String sdCardPath = 	SystemSettings.GetValueByKey("current_sdcard");

		String sdcard0Path = "sdcard0";
		String extSdCardPath = "sdcard1";
		String sdCardPaths[] = SystemSettings.GetValueByKey("dhq_local_root").split("##@##");
		if (sdCardPaths.length == 1) {
			sdcard0Path = sdCardPaths[0];
		}
		if (sdCardPaths.length == 2) {
			extSdCardPath = sdCardPaths[1];
		}

		if (sdCardPath.toLowerCase().contains(sdcard0Path)) {
			sdCardPath = sdcard0Path;
		}

		if (sdCardPath.toLowerCase().contains(extSdCardPath)) {
			sdCardPath = extSdCardPath;
		}

		String relativePath = null;
		boolean is_root = false;
		try {
			String fullPath = file.getCanonicalPath();
			if (!sdCardPath.equals(fullPath)) {

				// The root and one separator are cut off the canonical path. Example: root
				// "/storage/X" and file "/storage/X/DCIM/a.jpg" give "DCIM/a.jpg". A path too
				// short for that makes substring throw, and the generic catch then treats the file
				// as the tree root.
				relativePath = fullPath.substring(sdCardPath.length() + 1);
			} else {
				is_root = true;
			}

		} catch (IOException e) {
			return null;
		} catch (Exception f) {
			is_root = true;
		}

		// The tree URI is read from default SharedPreferences under "URI". When it is absent, the
		// method returns null before any document access.
		String treeUriStr = PreferenceManager.getDefaultSharedPreferences(
				context).getString("URI", null);

		Uri treeUri = null;
		if (treeUriStr != null) {
			treeUri = Uri.parse(treeUriStr);
		}
		if (treeUri == null) {
			return null;
		}

		// start with root of SD card and then parse through document tree.
		DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
		// The root maps to the tree document itself, with no walk.
		if (is_root)
			return document;
		// Each "/" segment is looked up, and a missing one is created. Intermediate segments, and
		// the last one when isDirectory is true, become directories; a final file segment is
		// created with MIME "image". So even lookups made for deletion or probing can create
		// entries.
		String[] parts = relativePath.split("\\/");
		for (int i = 0; i < parts.length; i++) {
			DocumentFile nextDocument = document.findFile(parts[i]);
			if (nextDocument == null) {
				if ((i < parts.length - 1) || isDirectory) {
					nextDocument = document.createDirectory(parts[i]);
				} else {
					nextDocument = document.createFile("image", parts[i]);
				}
			}
			document = nextDocument;
		}

		return document;
	}

	// Shorthand for a full delete, with recursively set to true.
	private static boolean deleteFile(File file) {
		return deleteFile(file, true);
	}

	// A missing file counts as deleted, and a plain file is deleted directly. For a directory, the
	// children go first and the walk stops at the first failure. With recursively set to false,
	// the same flag reaches subdirectories: every file in the tree is removed but all directories
	// remain. Example: with false, "d/sub/f" loses f, and d and sub stay.
	public static boolean deleteFile(File file, boolean recursively) {
		if (!file.exists())
			return true;
		if (file.isFile()) {
			return file.delete();
		}
		File[] files = file.listFiles();// 获取目录下的文件
		boolean ret = true;
		for (int i = 0; i < files.length; i++) {
			ret = deleteFile(files[i], recursively);
			if (!ret) {
				return false;
			}
		}

		return recursively ? file.delete() : ret;
	}

	/**
	 * 删除文件或文件夹及其下的所有文件
	 */
	public static boolean deleteFilesInFolder(File file) {
		// Deletes depth first and ignores each child's result. The return reflects only the final
		// delete of this entry, so a directory that still holds an undeletable child returns
		// false. A null file is false.
		if (file == null)
			return false;
		if (file.isDirectory()) {
			File[] files = file.listFiles();// 获取目录下的文件
			for (File f : files) {
				deleteFilesInFolder(f);
			}
			if (!file.delete()) {
				return false;
			} else {
				return true;
			}
		} else {
			if (!file.delete()) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * 删除文件或文件夹及其下的所有文件
	 */
	public static final boolean deleteFilesInFolder(File file, Context context) {
		// This has the same java.io logic as the one-argument version. The context is only passed
		// down the recursion; no DocumentFile fallback happens here.
		if (file == null)
			return false;
		if (file.isDirectory()) {
			File[] files = file.listFiles();// 获取目录下的文件
			for (File f : files) {
				deleteFilesInFolder(f, context);
			}

			if (!file.delete()) {
				return false;
			} else {
				return true;
			}
		} else {
			if (!file.delete()) {
				return false;
			} else {
				return true;
			}
		}
	}

	// A null file counts as deleted. When the tree delete succeeds, the second file.delete()
	// returns false because the file is already gone, but deleted is true, so the result is true.
	// Only when both fail does API 22+ try the DocumentFile delete; earlier versions report
	// whether the file is gone.
	public static boolean deleteFile(File file, Context context) {
		if (file == null)
			return true;
		boolean deleted = deleteFilesInFolder(file, context);
		if (!file.delete() && !deleted) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				DocumentFile documentFile = getDocumentFile(file, false, context);
				if (documentFile == null) {
					return false;
				} else {
					return documentFile.delete();
				}

			} else
				return !file.exists();
		} else
			return true;
	}

	/**
	 * 新建文件夹
	 */

	public static boolean mkdir(File file) {
		// An existing directory gives true and an existing non-directory gives false. Otherwise
		// mkdirs creates the directory together with any missing parents.
		if (file == null)
			return false;
		if (file.exists()) {
			return file.isDirectory() ? true : false;
		} else {
			if (file.mkdirs()) {
				return true;
			}
		}
		return false;

	}

	/**
	 * 新建文件夹
	 * 
	 * @param file
	 * @param context
	 * @return 是否创建文件夹成功
	 */
	public static boolean mkdir(File file, Context context) {
		// When mkdirs fails on API 22+, getDocumentFile is called with isDirectory true, which
		// creates every missing segment as a directory in the saved tree. Success is then judged
		// by exists() on the resulting document.
		if (file == null)
			return false;
		if (file.exists()) {
			return file.isDirectory() ? true : false;
		} else {
			if (file.mkdirs()) {
				return true;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				DocumentFile documentFile = getDocumentFile(file, true, context);
				if (documentFile == null)
					return false;
				else
					return documentFile.exists();

			}
		}
		return false;
	}

	// An existing regular file gives true and an existing directory gives false. The result of
	// creating the parents is ignored; if it failed, createNewFile throws, the exception is
	// printed, and false is returned. createNewFile also returns false if the file appeared in the
	// meantime.
	public static boolean mkfile(File file) throws IOException {
		if (file == null)
			return false;
		if (file.exists()) {
			return file.isDirectory() ? false : true;
		} else {
			try {
				File parentFile = file.getParentFile();
				if (parentFile != null && !parentFile.exists()) {
					parentFile.mkdirs();
				}
				if (file.createNewFile()) {
					return true;
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		return false;

	}

	// Unlike mkfile(File), no parent directories are created before createNewFile. On failure, API
	// 22+ resolves the path through getDocumentFile, which creates missing directories and the
	// file itself, and the result is true whenever a document comes back.
	public static boolean mkfile(File file, Context context) throws IOException {
		if (file == null)
			return false;
		if (file.exists()) {
			return file.isDirectory() ? false : true;
		} else {
			try {
				if (file.createNewFile()) {
					return true;
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				File parentFile = file.getParentFile();
				DocumentFile tmpFile = getDocumentFile(file, false,
						context);
				return tmpFile != null;
			}
		}
		return false;

	}

	// Writability is judged by a checkWrite probe named "testcanwrite.tmp" in the parent, which is
	// removed if this call created it. If that works, the file is opened for appending. Otherwise,
	// on API 22+, the DocumentFile is opened through the ContentResolver. Errors are logged, and
	// null is returned, as it also is below API 22 when the probe fails; the caller must check for
	// null and close the stream.
	public static OutputStream getOutputStream(File file, Context context)
			throws Exception {
		OutputStream out = null;
		try {
			if (StorageUtil.checkWrite(new File(
					file.getParent() + "/testcanwrite.tmp"))) {
				out = new FileOutputStream(file, true);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				DocumentFile documentFile = getDocumentFile(file, false,
						context);
				out = context.getContentResolver().openOutputStream(
						documentFile.getUri());
			}
		} catch (Exception e) {
			Log.e("AmazeFileUtils", "Error when copying file from "
					+ file.getAbsolutePath(), e);

		}

		return out;
	}

	// An existing target is deleted first, through the Context-aware deleteFile. If java.io
	// renameTo fails, the DocumentFile fallback is used only when both paths share a parent,
	// because DocumentFile.renameTo changes just the name. Example: "/x/a" to "/x/b" can fall
	// back, but "/x/a" to "/y/a" returns false.
	public static final boolean renameFolder(File file, File newFile,
			Context context) {
		if (newFile.exists()) {
			deleteFile(newFile, context);
		}
		if (file.renameTo(newFile)) {
			return true;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			String parentFile1 = file.getParent();
			String parentFile2 = newFile.getParent();
			if (parentFile1.equals(parentFile2)) {
				DocumentFile mainDocFile = getDocumentFile(file,
						file.isDirectory(), context);
				if (mainDocFile != null)
					return mainDocFile.renameTo(newFile.getName());
			}
		}

		return false;
	}

    /**
     * 清除本应用所有数据库(/data/data/com.xxx.xxx/databases)
     * * @param context
     */
    public static void cleanDatabases(Context context) {
        // The package name is built into a fixed "/data/data/" path. Only top-level entries are
        // removed, so a subdirectory that still has contents remains.
        deleteFilesByDirectory(new File("/data/data/"
                + context.getPackageName() + "/databases"));
    }
    /**
     * 清除本应用SharedPreference(/data/data/com.xxx.xxx/shared_prefs)
     * * @param context
     */
    public static void cleanSharedPreference(Context context) {
        // This has the same top-level-only removal as cleanDatabases, applied to the shared_prefs
        // directory.
        deleteFilesByDirectory(new File("/data/data/"
                + context.getPackageName() + "/shared_prefs"));
    }
    /**
     * 按名字清除本应用数据库
     * * @param context
     *
     * @param dbName
     */
    public static void cleanDatabaseByName(Context context, String dbName) {
        // The boolean returned by deleteDatabase is ignored.
        context.deleteDatabase(dbName);
    }
    /**
     * 清除/data/data/com.xxx.xxx/files下的内容
     * * @param context
     */
    public static void cleanFiles(Context context) {
        // Only the direct children of getFilesDir are deleted; a subdirectory that is not empty
        // survives.
        deleteFilesByDirectory(context.getFilesDir());
    }
    /**
     * 清除外部cache下的内容(/mnt/sdcard/android/data/com.xxx.xxx/cache)
     * * @param context
     */
    public static void cleanExternalCache(Context context) {
        // External cache is touched only when storage is fully mounted. A null getExternalCacheDir
        // is tolerated by the null check in deleteFilesByDirectory.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }
    /**
     * 清除自定义路径下的文件，使用需小心，请不要误删。而且只支持目录下的文件删除
     * * @param filePath
     */
    public static void cleanCustomCache(String filePath) {
        // Any path is accepted; only entries directly inside it are removed.
        deleteFilesByDirectory(new File(filePath));
    }
    /**
     * 清除本应用所有的数据
     * * @param context
     *
     * @param filepath
     */
    public static void cleanApplicationData(Context context, String... filepath) {
        // The order is external cache, databases, preferences, internal files, then each custom
        // path. An empty varargs list skips the last step.
        cleanExternalCache(context);
        cleanDatabases(context);
        cleanSharedPreference(context);
        cleanFiles(context);
        for (String filePath : filepath) {
            cleanCustomCache(filePath);
        }
    }
    /**
     * 删除方法 这里只会删除某个文件夹下的文件，如果传入的directory是个文件，将不做处理
     *
     * @param directory
     */
    private static void deleteFilesByDirectory(File directory) {
        // The removal is not recursive, and each delete result is ignored, so a non-empty
        // subdirectory is left in place. Every entry is logged at error level.
        Log.e("TAG", "deleteFilesByDirectory: " );

        if (directory != null && directory.exists() && directory.isDirectory()) {
            Log.e("TAG", "deleteFilesByDirectory:  exit" );

            for (File item : directory.listFiles()) {
                Log.e("TAG", "deleteFilesByDirectory:  delete " +item.getAbsolutePath() );

                item.delete();
            }
        }
    }
    // timeOut is an absolute cutoff in epoch milliseconds, not a duration; entries last modified
    // before it are deleted. Subdirectories are emptied first so that a directory cleared of old
    // files can then be removed itself. The count includes directories.
    public static int clearCacheFolder(File dir, long timeOut) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                File[] arrFiles = dir.listFiles();
                for (File file : arrFiles) {
                    if (file.isDirectory()) {// 先删除子目录的文件
                        deletedFiles += clearCacheFolder(file, timeOut);
                    }
                    // 再删子目录自己
                    if (file.lastModified() < timeOut) {
                        if (file.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    // Here timeOut is an age in milliseconds measured from the current time, and sizeOut is in
    // bytes; either condition deletes the entry. Example: with timeOut 86,400,000 and sizeOut
    // 10,485,760, a file two days old or 20 MiB in size is removed. The clock is read again for
    // each entry.
    public static int clearCacheFolderWithTimeAndSize(final File dir,final long timeOut,final long sizeOut){
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                File[] arrFiles = dir.listFiles();
                for (File file : arrFiles) {
                    if (file.isDirectory()) {// 先删除子目录的文件
                        deletedFiles += clearCacheFolderWithTimeAndSize(file, timeOut,sizeOut);
                    }
                    // 再删子目录自己
                    long CurrentTime = System.currentTimeMillis();
                    if ((CurrentTime - file.lastModified()) > timeOut || file.length() >sizeOut) {
                        if (file.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * 外部存储剩余空间不足256M时清理临时文件夹，仍不足则删除缓存文件
     *
     * @param timeOut
     * @param sizeOut
     */
    public static void checkAndClearCache(final long timeOut,final long sizeOut) {

        // Free space is measured in whole MiB. Below 256 MiB, the temporary folder from PathUtil
        // is pruned first, space is measured again, and FileUtil.DeleteCachedFile is called only
        // if space is still short.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Example: 60,000 available blocks of 4096 bytes is 245,760,000 bytes, or 234 MiB, which
        // triggers the cleanup.
        long mAvailableSpace = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks()) / (1024 * 1024);
        if (mAvailableSpace < 256) {
            String tmppath = PathUtil.GetDeleteTemporaryFolder();

            // With no temporary folder configured, nothing is cleared, including the later
            // cached-file step.
            if (tmppath.equalsIgnoreCase("")) return;

            File dir = new File(tmppath);
            {
                clearCacheFolderWithTimeAndSize(dir, timeOut,sizeOut);
            }
            stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            mAvailableSpace = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks()) / (1024 * 1024);
            if (mAvailableSpace < 256) {
                FileUtil.DeleteCachedFile("", "");
            }
        }
    }

    /**
     * 从assets目录下拷贝文件至目标路径
     *
     * @param context    上下文
     * @param targetPath 目标路径
     * @param targetFile 目标文件名
     * @param sourceFile assets下的原文件名
     * @return 目标文件已存在或拷贝成功时返回true
     */
    public static boolean copyFileFromAssets(Context context, String targetPath, String targetFile, String sourceFile) {
        // An existing target is treated as success without comparing contents. Only the last
        // directory level is created, through mkdir, so a missing grandparent makes
        // FileOutputStream fail and the method returns false. Any error while copying also returns
        // false.
        boolean bSuccess = false;
        String fileName = targetPath + "/" + targetFile;
        try {
            File f = new File(fileName);
            if (!f.exists()) {
                File d = new File(targetPath);
                if (!d.exists()) {
                    d.mkdir();
                }
                try {
                    InputStream is = context.getAssets().open(sourceFile);
                    String f_name = targetPath + "/" + targetFile;
                    FileOutputStream fos = new FileOutputStream(f_name);

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }

                    fos.flush();
                    fos.close();
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return bSuccess;
                }
            }
            bSuccess = true;
        } catch (Exception ex) {
            Log.d("fcj", ex.toString());
        }
        return bSuccess;
    }

    /**
     * 计算目录的大小(不包含文件夹本身)
     *
     * @param f
     * @return 目录下所有文件的总大小
     */
    public static long calculateDirectorySize(File f) {
        // The method sums file lengths recursively, and directories themselves add nothing. A null
        // listing is treated as empty, a regular file returns its own length, and a missing path
        // returns 0. Example: a.txt of 100 bytes plus sub/b.bin of 250 bytes gives 350.
        long totalSize = 0;
        if (f.isDirectory()) {
            File[] folders = f.listFiles();
            if (folders != null) {
                for (File file : folders) {
                    if (file.isFile()) {
                        totalSize += file.length();
                    } else if (file.isDirectory()) {
                        totalSize += calculateDirectorySize(file);
                    }
                }
            }
        } else if (f.isFile()) {
            totalSize += f.length();
        }
        return totalSize;
    }
}
