/*
 * Shows a remote file as a zoomable picture, with a loading placeholder in the centre, a progress
 * bar under it and a title. setUrl decodes the "filepath" query parameter to find a cached
 * thumbnail on disk for the placeholder, then starts an ImageLoadTask. That task downloads the
 * full file into a timestamped ".part" file and renames it to a cache path when the byte count
 * matches the content length. It then decodes the file scaled to the screen and swaps it into
 * mImageView. Bitmaps and tasks are kept in static maps keyed by URL and shared by every instance;
 * non-image or failed loads fall back to a large type icon from showOtherImage.
 */
package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dhq.common.api.APIFileDetail;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PackageUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.numprogress.NumberProgressBar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlTouchImageView extends RelativeLayout
{

	/**
	 * Shared by all instances and keyed by the full URL. Soft references let the collector clear
	 * bitmaps under memory pressure; getBitmap reloads an entry whose referent is gone.
	 */
	public static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * setUrl registers each task here before running it, so clearTaskCache can reach it. Calling
	 * setUrl again with the same URL replaces the map entry without cancelling the earlier task.
	 */
	public static HashMap<String, ImageLoadTask> taskCache = new HashMap<String, ImageLoadTask>();
	protected ZoomImageView		mImageView;
	protected ImageView			loadingImageView;
	protected int				noUrlid			= LocalResource.getInstance().GetDrawableID("no_photo");
	protected NumberProgressBar			mProgressBar;
	protected TextView			title;
	protected Context			mContext;
	/**
	 * shareBt and downBt are set only by the three-argument constructor and stay null otherwise.
	 */
	public IconTextView			shareBt;
	public IconTextView			downBt;
	protected String			stringtitle;

	public UrlTouchImageView(Context context, IconTextView down,
			IconTextView share)
	{
		super(context);
		this.mContext = context;
		this.downBt = down;
		this.shareBt = share;
		init();
	}

	public UrlTouchImageView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public UrlTouchImageView(Context context, AttributeSet set)
	{
		super(context, set);
		this.mContext = context;
		init();
	}

	public ZoomImageView getmImageView()
	{
		return mImageView;
	}

	public void setmImageView(ZoomImageView mImageView)
	{
		this.mImageView = mImageView;
	}

	public ZoomImageView getImageView()
	{
		return mImageView;
	}

	/**
	 * Called once from each constructor. mImageView starts hidden and the loading image visible;
	 * onPostExecute swaps them.
	 */
	protected void init()
	{
		mImageView = new ZoomImageView(mContext);
		loadingImageView = new ImageView(mContext);
		LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		LayoutParams params2 = new RelativeLayout.LayoutParams(200, 200);
		mImageView.setLayoutParams(params);
		addView(mImageView);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The progress bar is placed BELOW this id, so the two must stay in step.
		loadingImageView.setId(1);
		loadingImageView.setLayoutParams(params2);
		addView(loadingImageView);
		loadingImageView.setScaleType(ScaleType.FIT_XY);
		mImageView.setVisibility(View.GONE);
		loadingImageView.setVisibility(View.VISIBLE);

		mProgressBar = new NumberProgressBar(mContext);
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margins are in raw pixels, not density-scaled.
		params.setMargins(50, 50, 50, 0);

		params.addRule(RelativeLayout.BELOW, 1);
		mProgressBar.setLayoutParams(params);
		mProgressBar.setMax(100);

		addView(mProgressBar);

		title = new TextView(mContext);
		addView(title);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * name must be non-null, because it is lower-cased at once. The thumbnail path is the "th"
	 * temp folder, then the decoded filepath with '/' separators, then "~/th", the lower-case name
	 * and ".cache". For example, filepath "\Photos\a.jpg" with name "A.JPG" gives <th
	 * folder>/Photos/a.jpg~/tha.jpg.cache.
	 */
	public void setUrl(String fileurl, String name/*** 文件名 */
	)
	{
		stringtitle = name;
		stringtitle = stringtitle.toLowerCase();
		Map<String, String> dic = StringUtil.URLRequest(fileurl);
		String decodeUrl;
		String abfile = "";
		try {
			decodeUrl = dic.get("filepath");
			decodeUrl = decodeUrl == null ? "" : URLDecoder.decode(decodeUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			decodeUrl = "";
		}
		abfile = PathUtil.GetTemporaryFolder("th");
		String thumbBase = abfile;
		String decodeStr = "th";
		// A leading "//" is mapped under SharedToMe before separators are normalised. For example,
		// "//x/y.jpg" becomes "/SharedToMe/x/y.jpg".
		if (decodeUrl.startsWith("//")) {
			decodeUrl = "\\SharedToMe\\" + decodeUrl.substring(2);
		}
		decodeUrl=decodeUrl.replace("\\", "/");
		abfile = abfile + decodeUrl;
		abfile = abfile + "~";
		abfile = abfile.concat("/");
		abfile = abfile.concat(decodeStr);
		abfile = abfile + stringtitle+".cache";
		
		Bitmap toonailBitmap=null;
		File abfilef=new File(abfile);
		// Only a non-empty file whose canonical path stays inside the thumbnail folder is decoded,
		// so a filepath holding ".." cannot make it read elsewhere.
		if (isWithinFolder(thumbBase, abfile) && abfilef.exists()&&abfilef.length() != 0)
		{ 

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1; 
			toonailBitmap = BitmapFactory.decodeFile(abfile, opts);
		}
		if (toonailBitmap != null)
		{
			// A found thumbnail fills the 200x200 box. Otherwise the loading drawable is set as
			// the background, not as the image.
			loadingImageView.setScaleType(ScaleType.CENTER_CROP);
			loadingImageView.setImageBitmap(toonailBitmap);
		} else
		{
			loadingImageView.setScaleType(ScaleType.CENTER_INSIDE);
			loadingImageView.setBackgroundResource(LocalResource.getInstance().GetDrawableID("imgloading2"));
		}

		// The task is put in taskCache before execute so that clearTaskCache can reach it even
		// while it is still queued.
		ImageLoadTask task = new ImageLoadTask();
		taskCache.put(fileurl, task);
		task.execute(fileurl, stringtitle);// 异步加载图片
	}

	public void setTitle(String titles)
	{
		this.title.setText(titles);
	}

	public void setScaleType(ImageView.ScaleType scaleType)
	{
		mImageView.setScaleType(scaleType);
	}

	/**
	 * AsyncTask.cancel(true) does not set the task's own cancelled flag, which is what IfCancelled
	 * reads. diconnected closes the wrapper that a running read is using.
	 */
	public static void clearTaskCache()
	{
		for (ImageLoadTask task : taskCache.values())
		{
			task.cancel(true);
			task.diconnected();
		}
	}

	/**
	 * A null name is ignored, and a missing file is left alone.
	 */
	public void clearPartFile(String fileName) {
		if (fileName == null) {
			return;
		}
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Runs with two parameters, the URL and the lower-case file name. Connection and stream fields
	 * are kept on the task so that closeResource and diconnected can close them.
	 */
	public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap>
	{
		String			url					= null;
		String			title				= null;
		HttpURLConnection	conn				= null;
		Bitmap			bm					= null;

		/**
		 * Set by getSoftMapFromReal to the full-size cache file path. onPostExecute deletes that
		 * file when the result is null.
		 */
		String		filePath			= "";
		BufferedOutputStream	fOut				= null;
		FileOutputStream		fostream			= null;
		InputStream			is					= null;
		InputStreamWrapper bis=null;
		FileInputStream		fis					= null;
		public boolean localreadflag=true;
		private boolean cancelled = false;

		@Override
		protected Bitmap doInBackground(String... params)
		{

			url = params[0];
			title = params[1];
			// Naming the worker thread after the file makes it identifiable in thread dumps.
			Thread.currentThread().setName("DoInBackground------------ImageLoadTask-------------"+ title);
			if (IfCancelled())
				return null;
			return getBitmap(url, title);
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			// The network toast is shown before the cancellation check, and only for http URLs.
			if (!NetworkManager.GetInternetState())
			{

				if (this.url!=null&&this.url.startsWith("http"))
				{
					showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				}
			}
			if (IfCancelled()) {
				return;
			}
			mImageView.setVisibility(View.VISIBLE);
			loadingImageView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			// A null result shows the type icon unscaled. It also deletes the cache file so that
			// the next attempt downloads again.
			if (result == null) {
				mImageView.setScaleType(ScaleType.CENTER);
				Bitmap img = BitmapFactory.decodeResource(getResources(),showOtherImage(title));
				File tempFile = new File(this.filePath);
				if (tempFile.exists()) {
					tempFile.delete();
				}
				mImageView.setImageBitmap(img);
			} else {
				mImageView.setScaleType(ScaleType.MATRIX);
				mImageView.setImageBitmap(result);
			}
			mImageView.setVisibility(View.VISIBLE);
			loadingImageView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			if (IfCancelled())
				return;
			// A report of 100 is shown as 99; the bar is hidden in onPostExecute rather than
			// filled.
			if (progress[0]==100) {
				progress[0]=new Integer(99);
			}
			mProgressBar.setProgress(progress[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Returns a live cached bitmap if there is one. If the entry is missing or cleared, it
		 * loads through getSoftMapFromReal and caches what it returns. That reference can wrap a
		 * null bitmap when decoding failed, and a later call then retries. If loading returns
		 * null, the type icon is cached under the URL instead, so further calls show the icon
		 * while it stays reachable.
		 */
		public Bitmap getBitmap(String url, String title)
		{
			SoftReference<Bitmap> reference = null;
			reference = imageCache.get(url);
			if (reference != null)
			{
				Bitmap b = reference.get();
				if (b != null)
				{
					return reference.get();
				}
				else {
					reference=getSoftMapFromReal(url, title);
					if (reference!=null) {
						imageCache.put(url, reference);
						return reference.get();
					}else
					{	
						Bitmap img = BitmapFactory.decodeResource(
								getResources(), showOtherImage(title));
						reference = new SoftReference<Bitmap>(img);
						imageCache.put(url, reference);
						return reference.get();
					}
					
				}
			}
			else
			{
				reference=getSoftMapFromReal(url, title);
				if (reference!=null) {
					imageCache.put(url, reference);
					return reference.get();
				}
			}
			// Only the miss path checks cancellation before the fallback; the cleared-entry path
			// above caches the icon unconditionally.
			if (IfCancelled())
				return null;
			Bitmap img = BitmapFactory.decodeResource(getResources(), showOtherImage(title));
			reference = new SoftReference<Bitmap>(img);
			imageCache.put(url, reference);
			return reference.get();
		}

		/**
		 * Toasts need the UI thread; this is called from onPostExecute.
		 */
		public void showToast(final String msg) {
			Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setText(msg);
			toast.show();
		}

		/**
		 * Gives null for titles that StringUtil.IsImage rejects. For the cameraftpremoteviewer
		 * package, movie titles get the "touming" drawable instead of a download.
		 */
		public SoftReference<Bitmap> getSoftMapFromReal(String url,String filetitle)
		{
			if (!StringUtil.IsImage(filetitle))
				return null;
			if (PackageUtil.GetThisPackageName().indexOf("cameraftpremoteviewer")>=0) {
				if (StringUtil.IsMovie(filetitle)) {

					bm = BitmapFactory.decodeResource(
							getResources(),LocalResource.getInstance().GetDrawableID("touming"));
					if (bm != null)
					{
						SoftReference<Bitmap> reference = new SoftReference<Bitmap>(bm);
						return reference;
					}
				}
			}
			
			try {
				// The full-size cache path is the temp folder, then "real", then the decoded
				// filepath and ".cache". For example, "/Photos/a.jpg" gives
				// <temp>real/Photos/a.jpg.cache. Unlike setUrl, backslashes are not converted
				// here. With no filepath it falls back to "/" + title + ".cache".
				String abfile = PathUtil.GetTemporaryFolder();
				abfile = abfile + "real";

				String decodeUrl = "";
				try {
					Map<String, String> dic = StringUtil.URLRequest(url);
					decodeUrl = dic.get("filepath");
					decodeUrl = decodeUrl == null ? "" : URLDecoder.decode(decodeUrl, "utf-8")+".cache";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					decodeUrl = "";
				}
				if (!decodeUrl.equalsIgnoreCase("")) {
					filePath = abfile+decodeUrl;
				}else {
					filePath = abfile + "/"+filetitle+".cache";
				}
				// The canonical path must stay under the "real" folder, otherwise nothing is read
				// or written.
				if (!isWithinFolder(abfile, filePath)) {
					filePath = "";
					return null;
				}
				

				// Everything up to and including the last '/' is the directory, which is created
				// if it does not exist.
				int lastSep = filePath.lastIndexOf("/");
				String dir = filePath.substring(0, lastSep + 1);
				File tempdir = new File(dir);

				if (!tempdir.exists()) {
					tempdir.mkdirs();
				}
				// Removes leftover parts from earlier attempts at this same file. Their names
				// extend filePath, as in a.jpg.cache.123.part, so a substring match finds them.
				File[] parttTempFiles = tempdir.listFiles();
				if (parttTempFiles != null && parttTempFiles.length > 0) {
					for (File file : parttTempFiles) {
						if (file.getAbsolutePath().toLowerCase().endsWith(".part")) {
							if (file.getAbsolutePath().toLowerCase().contains(filePath.toLowerCase())) {
								file.delete();
							}
						}
					}
				}
				// The millisecond suffix gives each attempt its own part file name.
				String partStr=(System.currentTimeMillis()+"");
				partStr="."+partStr+".part";
				File tempFile = new File(filePath+partStr);//.真实文件名.毫秒时间戳.part
				if (tempFile.exists()) {
					tempFile.delete();
				}

				File outputFile = new File(filePath);
				// The file is downloaded only when the cache file is missing or empty; otherwise
				// the existing file is decoded directly.
				if (!outputFile.exists() || outputFile.length()==0) {
					mProgressBar.setTypeStile("Downloading ");
					conn = (HttpURLConnection) (new URL(url)).openConnection();
					conn.setRequestMethod("GET");
					conn.connect();
					is = conn.getInputStream();
					int length = conn.getContentLength();

					if (!outputFile.exists()) {
						outputFile.delete();
					}

					try {
						tempFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fostream = new FileOutputStream(tempFile);
						fOut = new BufferedOutputStream(fostream);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// The read loop below throws the buffer away, so bytes reach tempFile only
					// through the fOut handed to this wrapper. Its progress callbacks drive the
					// bar.
					bis = new InputStreamWrapper(is, 512, length, fOut,filePath);
					bis.setProgressListener(new InputStreamWrapper.InputStreamProgressListener() {

						@Override
						public void onProgress(float progressRate, long fineshLength,
								long contentLength) {
							//    重写 InputStreamProgressListener 的onProgress(float progressRate, long fineshLength, long contentLength)方法就能取得进度等信息
							publishProgress((int) (progressRate * 100));
						}

						@Override
						public void clearPart()
						{  

						}
					});
					// Read errors are swallowed here; the size check after the loop decides
					// whether the download counts.
					byte[] buffer = new byte[8192];
					try {
						while (bis.read(buffer, 0, buffer.length) != -1) {	 }
					} catch (IOException e) {

					}
					/*** 校验实际筛除的包大小是否和http服务器给的大小不一致 */
					if (tempFile.length() == length) {
						/*** 若大小一致就改名 */
						StringUtil.renameFile(filePath + partStr, filePath);
						File realfile = new File(filePath);
						Log.i("FlipImage", "finished(): threadID:"+ Thread.currentThread().getId() + ", realsize:"+ realfile.length() + " path:"+ realfile.getName());
					}
					// After a successful rename the part file is gone. If the sizes differed,
					// including when getContentLength returned -1 because the length was unknown,
					// the part file is deleted here. outputFile then stays missing, and the check
					// below returns null.
					if(tempFile.exists()) {
						tempFile.delete();
					}
					closeResource();
				}

				if (!outputFile.exists() || outputFile.length()==0) {
					return null;
				}
				mProgressBar.setTypeStile("Opening ");

				fis = new FileInputStream(outputFile);
				// This first pass reads only the image dimensions (inJustDecodeBounds) so the
				// sample size can be chosen.
				bis=new InputStreamWrapper(fis, 512, outputFile.length(),null,"");
				BitmapFactory.Options options = new BitmapFactory.Options();

				Resources resources = mContext.getApplicationContext()
						.getResources();
				DisplayMetrics dm = resources.getDisplayMetrics();

				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(bis, null, options);

				// inSampleSize is the larger integer ratio of image to screen. For example, a
				// 4000x3000 image on a 1080x1920 screen gives 4000/1080=3 and 3000/1920=1, so 3. A
				// 1200x800 image on the same screen gives 1, because integer division rounds down.
				if (options.outHeight <= screenHeight && options.outWidth <= screenWidth) {
					options.inSampleSize=1;
				}
				else {
					int widthRatio = options.outWidth / screenWidth;
					int heightRatio = options.outHeight / screenHeight;
					if (widthRatio > heightRatio) {
						options.inSampleSize = widthRatio;
					} else {
						options.inSampleSize = heightRatio;
					}
				}

				options.inJustDecodeBounds = false;
				// RGB_565 uses two bytes per pixel instead of four and drops alpha.
				options.inPreferredConfig =Bitmap.Config.RGB_565;  
				options.inPurgeable = true; //同时设置才会有效
				options.inInputShareable = true; //当系统内存不够时候图片自动被回收

				// Each OutOfMemoryError retries with the sample size multiplied by the attempt
				// number, which compounds. Starting from 1 the sizes are 1, 2, then 6. After three
				// failures bm stays as it was, possibly null.
				int decodeAttemptLimit=3;
				int decodeAttemptNumber=1;
				while (decodeAttemptNumber<=decodeAttemptLimit) {

					try {
						if (decodeAttemptNumber>1) {
							options.inSampleSize=options.inSampleSize*decodeAttemptNumber;
						}

						// Each attempt reopens the file, because the bounds pass and any failed
						// attempt have consumed the earlier stream.
						fis = new FileInputStream(outputFile);
						bis=new InputStreamWrapper(fis, 512, outputFile.length(),null,"");
						bis.setProgressListener(new InputStreamWrapper.InputStreamProgressListener() {

							@Override
							public void onProgress(float progressRate, long fineshLength,
									long contentLength) {
								//    重写 InputStreamProgressListener 的onProgress(float progressRate, long fineshLength, long contentLength)方法就能取得进度等信息
								publishProgress((int) (progressRate * 100));
								 
							}

							@Override
							public void clearPart()
							{                           
							}
						});
						// The loop ends after any completed decode, even one that returns null.
						bm = BitmapFactory.decodeStream(bis, null, options);
						break;
					}catch (OutOfMemoryError e) {
						System.gc();
						if (bm!=null) {
							bm.recycle();
						}
						decodeAttemptNumber++;
					}catch (IOException e) {
						System.gc();	
						if (bm!=null) {
							bm.recycle();
						}
						break;
					}
				}
				closeResource();
				
				// A task cancelled through SetCancelled during decoding recycles its bitmap and
				// returns null.
				if (IfCancelled()) {
					if (bm!=null) {
						bm.recycle();
					}
					return null;
				}
				SoftReference<Bitmap> reference = new SoftReference<Bitmap>(bm);
				return reference;
			} catch (Exception e) {
				e.printStackTrace();
				if (bm!=null) {
					bm.recycle();
				}
				bm = null;
			} finally
			{
				closeResource();

			}
			return null;
		}

		/**
		 * Each resource is closed in its own try block, so one failure does not skip the rest.
		 * Fields are set to null after closing so repeated calls do nothing.
		 */
		private void closeResource() {
			if (fOut != null)
			{
				try {
					fOut.close();
					fOut = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fostream != null)
			{
				try {
					fostream.close();
					fostream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null)
			{
				try {
					bis.close();
					bis = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null)
			{
				try {
					is.close();
					is = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null)
			{
				try {
					fis.close();
					fis=null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null)
			{
				try {
					conn.disconnect();
					conn = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Meant to be called from another thread, as clearTaskCache does, so that the current
		 * wrapper is closed under a blocked read. Any failure is only printed.
		 */
		public void diconnected(){
			try {
				if (bis != null)
				{
					bis.closeNoneDo();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reflects only SetCancelled, not AsyncTask's own cancel state.
		 */
		public boolean IfCancelled() {
			return cancelled;
		}

		public void SetCancelled(boolean clicked) { 
			cancelled = clicked;
		}
	}
	
	/**
	 * The checks run in order and the first match wins. Both final branches give the unknown icon.
	 */
	protected int showOtherImage(String title)
	{
		if (StringUtil.IsAudio(title))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_music");
		} else if (StringUtil.IsMovie(title))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_video");
		} else if (StringUtil.IsImage(title))
		{
			return LocalResource.getInstance().GetDrawableID("no_photo");
		} else if (StringUtil.IsTextFile(title))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_editable");
		} else if (StringUtil.IsApkFile(title))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_apk");
		} else if (StringUtil.IsDoc(title))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_word");
		} else if (StringUtil.IsExe(title))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_exe");
		} else if (StringUtil.IsHtml(title))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_html");
		} else if (StringUtil.IsPdf(title))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_pdf");
		} else if (StringUtil.IsPpt(title))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_ppt");
		} else if (StringUtil.IsXls(title))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_xls");
		} else if (StringUtil.IsZip(title))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_zip");
		} else if (StringUtil.IsFolder(title))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_folder");
		}  else if (StringUtil.IsValidName(title))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_unknown");
		} else
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_unknown");
		}

	}

	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The separator suffix stops
	 * a sibling such as "/cache/th2" passing for base "/cache/th". An IOException counts as
	 * outside.
	 */
	private static boolean isWithinFolder(String base, String target) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(target).getCanonicalPath();
			return targetPath.equals(basePath)
					|| targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Builds an APIFileDetail for orign and returns the result of its StartRequest.
	 */
	public FuncResult<ObjItem>GetFileDetail(String orign){
		APIFileDetail api=new APIFileDetail(orign);
		return api.StartRequest();
	}
}
