/*
 * Returns a camera thumbnail from a local PNG cache when allowed, and otherwise asks the thumbnail
 * API only for the image's Last-Modified header. StartRequest derives a cache file name from the
 * leading backslashes of the object path. It decodes that file when refresh is off and the file
 * exists; otherwise it builds the request URL and reports the header in Description. saveFile
 * writes a bitmap as PNG under a given cache file name, which is how the cache StartRequest reads
 * gets filled.
 */
package dhq.common.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dhq.common.data.CameraftpSettings;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class APIGetCameraThumbnail extends APIBase<Bitmap> {

	String mObjPath;
	int mHeight;
	int mWidth;
	Boolean mRefresh;

	/**
	 * Cache file names are this folder path with the converted object path appended directly.
	 */
	private final String ThumbnailCache = PathUtil
			.GetTemporaryFolder("thumbnailCache");

	public APIGetCameraThumbnail(long shareId, String objPath, int height,
			int width, Boolean refresh) {
		mObjPath = objPath;
		mHeight = height;
		mWidth = width;
		mRefresh = refresh;
		mShareId=shareId;
	}

	/**
	 * True when the network path must run, either forced by refresh or caused by a cache miss.
	 */
	Boolean isRequest = false;
	byte[] data;
	long mShareId=0;

	@Override
	public FuncResult<Bitmap> StartRequest() {
		FuncResult<Bitmap> result = new FuncResult<Bitmap>();

		if (mRefresh) {
			isRequest = true;
		} else {
			String fileName = "";
			// Three backslashes are tested before two and one because such a path also starts with
			// fewer. For objPath \\\A\B the result is ThumbnailCache + _A_Bpublish.png~, two give
			// a share.png~ suffix, one gives _A_B.png~, and any other path leaves the name empty.
			if (mObjPath.startsWith("\\\\\\")) {
				fileName = (ThumbnailCache + mObjPath.replace("\\\\\\", "_")
						+ "publish.png~").replace("\\", "_");
			} else if (mObjPath.startsWith("\\\\")) {
				fileName = (ThumbnailCache + mObjPath.replace("\\\\", "_")
						+ "share.png~").replace("\\", "_");
			} else if (mObjPath.startsWith("\\")) {
				fileName = ThumbnailCache + mObjPath.replace("\\", "_")
						+ ".png~";
			}
			// An empty name gives a File that does not exist, so paths without a leading backslash
			// always go to the request.
			File file = new File(fileName);
			if (file.exists()) {
				result.Result = true;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 1 decodes at full resolution; a file that fails to decode still
				// gives Result true, with a null bitmap from decodeFile.
				opts.inSampleSize = 1;
				Bitmap tBitMap = BitmapFactory.decodeFile(fileName,
						opts);
				result.ObjValue = tBitMap;
				isRequest = false;
				return result;
			}
			isRequest = true;
		}
		if (isRequest == true) {
			try {
				String _picurl = "";
				// Publish paths send no objPath, only size, loaddefault=false and shareID; the
				// other paths send objPath URL-encoded as UTF-8.
				if (mObjPath.startsWith("\\\\\\")) {
					_picurl =
							ApplicationBase.getInstance().GetHTTPer()
							+ CameraftpSettings.getRETURN_THUMBNAILAPI()+""
							+ ApplicationBase
									.getInstance()
									.getResources()
									.getString(
											LocalResource
													.getInstance()
													.GetStringID(
															"API_GetCameraThumbnail"))
							+ "?sesID="
							+ ApplicationBase.getInstance().sessionID
							+ "&height=" + mHeight + "&width=" + mWidth
							+ "&loaddefault=" + false
					+ "&shareID=" + mShareId 
							;
				} else {
					_picurl = ApplicationBase
							.getInstance().GetHTTPer()
							+ CameraftpSettings.getRETURN_THUMBNAILAPI()
							+ ApplicationBase
									.getInstance()
									.getResources()
									.getString(
											LocalResource
													.getInstance()
													.GetStringID(
															"API_GetCameraThumbnail"))
							+ "?sesID="
							+ ApplicationBase.getInstance().sessionID
							+ "&objPath="
							+ URLEncoder.encode(mObjPath, "utf-8")
							+ "&height=" + mHeight + "&width=" + mWidth
							+ "&loaddefault=" + false
							+ "&shareID=" + mShareId ;
				}

				URL picurl = new URL(_picurl);

				String lastModifed = null;
				try {
					// Only the header is read, the image is not downloaded
					URLConnection conn = picurl.openConnection();
					lastModifed = conn.getHeaderField("Last-Modified");

				} catch (Exception e) {
					e.printStackTrace();
				}
				String fileName = "";
				if (mObjPath.startsWith("\\\\\\")) {
					fileName = (ThumbnailCache + mObjPath.replace("\\\\\\", "_")
							+ "publish.png~").replace("\\", "_");
				} else if (mObjPath.startsWith("\\\\")) {
					fileName = (ThumbnailCache + mObjPath.replace("\\\\", "_")
							+ "share.png~").replace("\\", "_");
				} else if (mObjPath.startsWith("\\")) {
					fileName = ThumbnailCache + mObjPath.replace("\\", "_")
							+ ".png~";
				}

				// Result tells whether a Last-Modified value came back, whether the header was
				// absent or the connection failed; ObjValue stays null on this path and
				// Description carries the header text.
				if (lastModifed != null) {
					result.Result = true;
					result.ObjValue = null;
					result.Description = lastModifed;

				}
				else {
					result.Result = false;
					result.ObjValue = null;
					result.Description = lastModifed;
				}
			} catch (Exception e) {
				// Errors building the URL are only printed, and the result goes back with its
				// fields unset by this method.
				e.printStackTrace();

			}
		}
		return result;
	}

	/**
	 * Replaces any existing file at fileName and creates the cache folder first if it is missing;
	 * a null bitmap writes nothing.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		if (bm == null) {
			return;
		}

		File tempFolder = new File(ThumbnailCache);
		if (!tempFolder.exists()) {
			FileUtil.CreateDirectory(ThumbnailCache);
		}
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));

		bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		bos.flush();
		bos.close();
	}

}
