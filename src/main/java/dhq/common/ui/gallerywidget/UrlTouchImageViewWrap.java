/*
 * Shows one remote file as a zoomable image inside a relative layout, with a number progress bar
 * and a title view beside it. setUrl starts an ImageLoadTask, registered by URL in a static task
 * map. The task's background work first checks a static, URL-keyed cache of soft bitmap
 * references. On a miss it downloads the file into a temporary cache folder through a timestamped
 * part file, then decodes it scaled down to the screen. Progress from both download and decode
 * goes to the bar, and on completion the task hides the bar and shows the image view. When no
 * bitmap is produced, it shows an icon for the file's type instead.
 */
package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Iterator;

public class UrlTouchImageViewWrap extends RelativeLayout {

	protected Context mContext; 
	 protected TextView title;
	protected ImageView mImageView;
	protected NumberProgressBar mProgressBar;
	 protected String stringtitle;
	 protected int noUrlid = LocalResource.getInstance().GetDrawableID("no_photo");
	
	/**
	 * Shared by every instance and keyed by the full URL. Soft references let the garbage
	 * collector drop bitmaps under memory pressure, after which getBitmap loads them again. A
	 * failed load stores a file-type icon under the URL, so later requests get the icon until that
	 * reference is cleared.
	 */
	public static HashMap<String, SoftReference<Bitmap>> imageCache =new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * Holds the task per URL so clearTaskCache can reach it. A second setUrl with the same URL
	 * replaces the entry. Tasks remove themselves in onPostExecute or onCancelled.
	 */
	public static HashMap<String, ImageLoadTask> taskCache =new HashMap<String, ImageLoadTask>();

	public UrlTouchImageViewWrap(Context context) {
		super(context);
        mContext=context; 
		init();
	}

	public UrlTouchImageViewWrap(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext=context; 
		init();
	}

	/**
	 * Builds the children in a fixed order: hidden image view, progress bar, title. The image
	 * view's size rules come from the orientation read here only.
	 */
	protected void init() {
		mImageView = new ZoomImageView(mContext);
        
        DisplayMetrics dm=mContext.getApplicationContext().getResources().getDisplayMetrics();
        int width=dm.widthPixels;
        int height=dm.heightPixels;
        
		android.widget.RelativeLayout.LayoutParams params = null;
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		// Landscape fills the height, capped at screen height; portrait fills the width, capped at
		// screen width. Any other orientation value leaves params null.
		if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			params = new android.widget.RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			mImageView.setMaxHeight(height);
		} else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			params = new android.widget.RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			mImageView.setMaxWidth(width);
		} 
		mImageView.setLayoutParams(params);
		
		// Without this, setMaxWidth and setMaxHeight have no effect, and the view would not keep
		// the bitmap's aspect ratio when fitted.
		mImageView.setAdjustViewBounds(true);
		
		
		addView(mImageView);
		
		// Stays hidden until the task posts its result, so only the progress bar shows meanwhile.
		mImageView.setVisibility(View.GONE);

	    
		mProgressBar=new NumberProgressBar(mContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, not density-scaled.
		layoutParams.setMargins(50, 50, 50, 0);
	    layoutParams.addRule(RelativeLayout.BELOW, 1);
		mProgressBar.setLayoutParams(layoutParams);
		// Matches the percent values the task publishes, which are the progress fraction times
		// 100.
		mProgressBar.setMax(100);
		addView(mProgressBar);
		
		title = new TextView(mContext);
		addView(title);
	}



  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
      super.onVisibilityChanged(changedView, visibility);
  }

	/**
	 * The lowercased file name becomes the task's title. The title drives file-type checks, the
	 * fallback cache name and the placeholder icon. The task is registered before execute so
	 * clearTaskCache can cancel it straight away.
	 */
	public void setUrl(final String url, String file) {
		stringtitle=file.toLowerCase();
  
		try 
		{
			Map<String, String> map= StringUtil.URLRequest(url);
			String filepath = map.get("filepath");
			if (filepath != null) URLDecoder.decode(filepath,"utf-8");
	
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		final ImageLoadTask task = new ImageLoadTask();
		taskCache.put(url, task);
		task.execute(url, stringtitle);
	}

	public void setTitle(String url) {
		title.setText(url);
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		mImageView.setScaleType(scaleType);
	}

    /**
     * Cancels every registered task and closes its stream without emptying the map; each task
     * removes its own entry when it finishes or is cancelled.
     */
    public  static  void clearTaskCache() {
        		
			ImageLoadTask task = null;
			for (Iterator<ImageLoadTask> it = taskCache.values().iterator(); it
					.hasNext();) {
				task = it.next();
				// cancel(true) makes AsyncTask call onCancelled rather than onPostExecute, and
				// that callback removes the entry. It does not set the task's own cancelled flag,
				// which only SetCancelled changes.
				task.cancel(true);
				task.diconnected();
				
			}

		

		
	}

	/**
	 * A null path is ignored; a missing file is left alone.
	 */
	public void clearPartFile(String sourceFilePath) {
		if(sourceFilePath==null) return;
		File f=new File(sourceFilePath);
		if(f.exists()) f.delete();		
		
	}
	
	/**
	 * Tests types in the order written, so the first match wins; for example, an audio name gets
	 * the music icon even if a later test would also match. Image names map to the no-photo
	 * drawable. Valid names that match no type, and invalid names, both get the unknown icon.
	 */
	protected int showOtherImage(String mp3file){
    	if(StringUtil.IsAudio(mp3file))
    	{
    		return LocalResource.getInstance().GetDrawableID("icon_large_music");
    	}
    	else if(StringUtil.IsMovie(mp3file))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_video");
		}
    	else if(StringUtil.IsImage(mp3file))
		{
			return LocalResource.getInstance().GetDrawableID("no_photo");
		}
    	else if(StringUtil.IsTextFile(mp3file))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_editable");
		}
    	else if(StringUtil.IsApkFile(mp3file))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_apk");
		}
    	else if(StringUtil.IsDoc(mp3file))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_word");
		}
    	else if(StringUtil.IsExe(mp3file))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_exe");
		}
		else if(StringUtil.IsHtml(mp3file))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_html");
		}
    	else if(StringUtil.IsPdf(mp3file))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_pdf");
		}
    	else if(StringUtil.IsPpt(mp3file))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_ppt");
		}
    	else if(StringUtil.IsXls(mp3file))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_xls");
		}
    	else if(StringUtil.IsZip(mp3file))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_zip");
		}
		else if(StringUtil.IsFolder(mp3file))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_folder");
		}
		else if(StringUtil.IsValidName(mp3file))
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_unknown");
		}
		else
		{
			return LocalResource.getInstance().GetDrawableID("icon_large_unknown");
		}
		
    }

    public IconTextView downBt;
    public IconTextView shareBt;
	/**
	 * Loads one URL into this view's image view. doInBackground resolves a bitmap through
	 * getBitmap, progress updates feed the bar, and onPostExecute shows the result. Stream and
	 * connection fields live on the task so closeResource and diconnected can release them.
	 */
	public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
		String url=null;
		String title = null;
		HttpURLConnection conn=null;
		Bitmap bm = null;
		String filePath="";
		BufferedOutputStream fOut = null ;
		FileOutputStream fostream =null ;
		InputStream is=null;
		InputStreamWrapper bis=null;
		FileInputStream fis=null;
		public boolean localreadflag=true;
		/**
		 * Separate from AsyncTask's own cancelled state: cancel(true) leaves it false.
		 */
		private boolean cancelled=false;
		@Override
		protected Bitmap doInBackground(String... params) {
			// Parameters arrive in the order setUrl passes them: URL, then the lowercased file
			// name.
			this.url = params[0];
			title = params[1];
			Thread.currentThread().setName(
					"DoInBackground------------ImageLoadTask-------------"
							+ title);
	        if(this.IfCancelled()) return null;
	       
			Bitmap bm = getBitmap(url, title);
			return bm;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Removes this task from the shared map before any early return, whatever the outcome.
			taskCache.values().remove(this);
						
			 // The offline warning is shown even when the task is flagged cancelled.
			 if(!NetworkManager.GetInternetState()&&url!=null&&url.startsWith("http")) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
			 }
			if(this.IfCancelled()) return;
			
			mImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			// A null result means no bitmap was decoded. The type icon is shown, and the cached
			// file at filePath is deleted so a later load downloads it afresh instead of rereading
			// it.
			if(result == null) 
			{
				result = BitmapFactory.decodeResource(
						getResources(),
				showOtherImage(title));
				
				File f1=new File(this.filePath);
				if(f1.exists()) f1.delete();
				
				mImageView.setImageBitmap(result);
			}
			else
			{
				mImageView.setImageBitmap(result);
			}
			mImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
	
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
			if(this.IfCancelled()) return;
			// Holds the bar at 99 until onPostExecute hides it, so a finished download does not
			// read as complete while decoding is still to come.
			if(values[0]==100) {
				values[0]=new Integer(99);
				
			}
			mProgressBar.setProgress(values[0]);

		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Runs instead of onPostExecute after cancel, so the task leaves the map on either
			// path.
			taskCache.values().remove(this);
		}
		
		/**
		 * A live cached bitmap is returned at once. Otherwise getSoftMapFromReal reads or
		 * downloads the file and its reference is cached. If that gives null, the type icon is
		 * decoded and cached under the URL instead. A reference whose bitmap was cleared is
		 * treated as a miss, but the cancelled check runs only on a true miss.
		 */
		public Bitmap getBitmap(String url, String title) {
			
			SoftReference<Bitmap> bitmapCache = imageCache.get(url);

			if (bitmapCache!= null) {
				if(bitmapCache.get()!=null)
		        			return bitmapCache.get();
			     else 
			     {
			    	 bitmapCache=this.getSoftMapFromReal(url, title);
			    	 
						// A non-null reference can still hold null when decoding failed. That
						// reference is cached and null is returned, so onPostExecute shows the
						// icon, and the next call sees a cleared reference.
						if(bitmapCache!=null) 
						{
							imageCache.put(url, bitmapCache);
		        				return bitmapCache.get();
		      			}
		        			
					
					Bitmap bm2 = BitmapFactory
							.decodeResource(getResources(),
							showOtherImage(title));
					bitmapCache= new SoftReference<Bitmap> (bm2);
					imageCache.put(url, bitmapCache);
					
					return bitmapCache.get();
			     }
				
			} else { 
				bitmapCache=this.getSoftMapFromReal(url, title);
				if(bitmapCache!=null) 
				{
					imageCache.put(url, bitmapCache);
						return bitmapCache.get();
				}
				
				if(this.IfCancelled()) return null;
				else{
					Bitmap bm2 = BitmapFactory
							.decodeResource(getResources(), 
							 showOtherImage(title));
					 bitmapCache= new SoftReference<Bitmap> (bm2);
					imageCache.put(url, bitmapCache);
					
					return bitmapCache.get();

				}
			
			}
		}
		
		 /**
		  * The toast is built empty, then given its text and centred. It needs the UI thread,
		  * which is where onPostExecute runs.
		  */
		 public void showToast(String content)
			{
				Toast toast = Toast.makeText(mContext, "",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setText(content);
				toast.show();
								
			}

		
		/**
		 * Returns null at once for non-image names, so those never reach the network. Otherwise it
		 * builds a cache path under the temporary folder and downloads the file if the cached copy
		 * is missing or empty. It then decodes the file downsampled to the screen. The finally
		 * block closes streams on every exit.
		 */
		public SoftReference<Bitmap> getSoftMapFromReal( String url, String title) 
		{
			if(!StringUtil.IsImage(title)) return null;
			// When the package name contains this substring, movie names get a transparent
			// drawable instead.
			if(PackageUtil.GetThisPackageName().indexOf("cameraftpremoteviewer")>=0)
			{

					if(StringUtil.IsMovie(title))
					{
						bm=BitmapFactory
								.decodeResource(getResources(),
										LocalResource.getInstance().GetDrawableID("touming"));
						if(bm!=null) return new SoftReference<Bitmap>(bm);
					}
				
			}
		  try{
		   	     
		   	     
		   	     String dpath=PathUtil.GetTemporaryFolder()	+ "real"; 
				String filename="";
		   	        try 
		   	     {
		   	        	// The cache name is the decoded filepath parameter plus .cache; for
		   	        	// example, filepath=%2Fa%2Fb.jpg gives /a/b.jpg.cache. No separator is
		   	        	// inserted before it, so the decoded value is expected to start with a
		   	        	// slash.
		   	        	Map<String, String> map= StringUtil.URLRequest(url);
		   	        	if(map.get("filepath")!=null)
		   	        		filename=URLDecoder.decode(map.get("filepath"),"utf-8")+".cache";
		   	     } catch (UnsupportedEncodingException e) {
		   				e.printStackTrace();
		   			}
		   	     
		   	    

		   	    String cachePath;
		   	    if(!filename.equalsIgnoreCase(""))
		   	    {
					cachePath =  dpath + filename;
		   	    }
		   	    else
		   	    {
					// Without a filepath parameter, the lowercased file name is used directly
					// under the folder.
					cachePath =  dpath +"/"+title+".cache";
		   	   }
		   	    // Rejects paths that resolve outside the cache folder, such as a filepath with ../
		   	    // segments. The method then returns null and the icon is used.
		   	    if(!isInsideFolder(dpath, cachePath)) return null;
		   	    filePath = cachePath;
		   
      
			String fpath=filePath;
	  	   	// Keeps the trailing slash; the directory is created if missing.
	  	   	String dirPath = fpath.substring(0,fpath.lastIndexOf("/")+1);
	  	   	File f = new File(dirPath);
	  	   	if(!f.exists()) f.mkdirs(); 
	                
	                
	  	   	// remove leftover partial downloads of this file
	  	   	File[] fileArray = f.listFiles();
	  	   	if(fileArray!=null && fileArray.length > 0){
	                int max = fileArray .length ;
	                for (int i = 0; i < max; i++) {
	                        File sFile = fileArray[i];
	                        // Case-insensitive match on ".part" ending and on containing the cache
	                        // path, so only parts left by earlier attempts at this same file are
	                        // removed.
	                        if(sFile.getAbsolutePath().toLowerCase().endsWith(".part")
	                        		&&
	                        	sFile.getAbsolutePath().toLowerCase().contains((fpath).toLowerCase()))
	                           sFile.delete();
	                 }
	       }
	                
	  	   	
	          // The millisecond timestamp gives each attempt its own part file, named <cache
	          // path>.<millis>.part.
	          String timeStr =  "" + System.currentTimeMillis();
	          File  tf = new File(fpath + "." + timeStr+".part");
	          if(tf.exists()) tf.delete();
	        
	          
	          
	          f = new File(fpath);
	                 // A zero-length cached file counts as missing and is downloaded again.
	                 if(!f.exists()||f.length()==0)
	                 {
	                     mProgressBar.setTypeStile("Downloading ");

	                     URL url1 = new URL(url);
	             	     conn = (HttpURLConnection) url1.openConnection();
	              		conn.setRequestMethod("GET");
	              		conn.connect();
	              	     is = conn.getInputStream();
	              	     // Compared with the part file's length after the read loop to decide
	              	     // whether the download completed.
	              	     long size = conn.getContentLength();
	              	   if(!f.exists()) f.delete();
	                         
	              	     try {
	              				tf.createNewFile();
	              			} catch (IOException e) {
	              				e.printStackTrace();
	              			}
	                         
	              	     try {
	              				fostream = new FileOutputStream(tf);
	              				 fOut = new BufferedOutputStream(fostream);
	              				
	              			} catch (FileNotFoundException e1) {
	              			
	              				e1.printStackTrace();
	              			}
	                         
	                     // The wrapper is given the part file's stream and the expected size. The
	                     // listener turns its progress fraction into a percent for the bar.
	                     int maxLength=512; 
	                     bis =new InputStreamWrapper(is,maxLength,size,fOut,filePath);
	                         	            InputStreamWrapper.InputStreamProgressListener listener = new InputStreamWrapper.InputStreamProgressListener() {
	                         	            		public void onProgress(float progress, long bytesread,
	                         							long totalbytes) {

	                         						publishProgress((int) (progress * 100f));
	                         						
	                         					}
	                         	            		public void clearPart() {}
	                         	            	};
	                         	            bis.setProgressListener(listener);

	                         int BUFFER_SIZE = 8 * 1024; // 8k
	                         byte[] buf = new byte[BUFFER_SIZE];
	                         // the wrapper writes the data to the part file while it is read
	                         try {
	                             // The body is empty because the wrapper copies as it reads. An
	                             // IOException ends the loop early and leaves a short part file,
	                             // which then fails the size check.
	                             while (bis.read(buf, 0, BUFFER_SIZE) != -1) {
	             					  
	             			}
	                         } catch (IOException e) {
	                         
	                         }
	                         
	                         // Only a part file exactly as long as the reported content length
	                         // becomes the cache file. Any other part file is deleted just below.
	                         if (tf.length() == size) {
			                                 StringUtil.renameFile(filePath+"."+timeStr+".part",filePath);
			                                   File temp = new File(filePath);
			                                   Log.i("FlipImage","finished(): threadID:" + Thread.currentThread().getId()
			                		        		                + ", realsize:" + temp.length()+" path:"+temp.getName());
							}
	                         if(tf.exists()) tf.delete();

	                         // Releases the connection and file streams before the same fields are
	                         // reused for decoding.
	                         this.closeResource();

	         
							}
	             
	                 
	                 
	                 // Runs both for a fresh download and for an existing cached copy.
	                 if(f.exists()&& f.length() != 0 )
						{
	                     mProgressBar.setTypeStile("Opening ");

						  BitmapFactory.Options opt=null;
				          fis = new FileInputStream(f);
								
				        	bis = new InputStreamWrapper(fis,512,f.length(),null,"");
								    opt = new BitmapFactory.Options();

									
								    DisplayMetrics dm=mContext.getApplicationContext().getResources().getDisplayMetrics();
								    int maxWidth=dm.widthPixels;
								    int maxHeight=dm.heightPixels;
							   // This first pass reads only the header, getting the raw size
							   // without allocating pixels.
							   opt.inJustDecodeBounds = true;
				         	   BitmapFactory.decodeStream(bis,null,opt);
									
									// raw height
									int hh = opt.outHeight;
									// raw width
									int ww = opt.outWidth;
									// Uses the larger integer ratio of image size to screen size.
									// For a 4000x3000 image on a 1080x1920 screen, 3000>1920,
									// sx=4000/1080=3 and sy=3000/1920=1, so sizeLevel is 3.
									int sizeLevel = 1; 
									if(hh>maxHeight||ww>maxWidth)
									{
												  int   sx =ww/maxWidth;
												  int   sy =hh/maxHeight;
												  if(sx>sy) sizeLevel=sx; else sizeLevel=sy;
										
									}
				        	opt.inSampleSize = sizeLevel;
				        	bm=null;
							int rest=1;
				        	// on out of memory retry with a larger sample size
				        	while(rest<=3)
				        	{
				        		 // Each retry after an out-of-memory error multiplies the current
				        		 // size, so 3 stays 3, then becomes 6, then 18. After the third
				        		 // failure the loop ends with bm null.
				        		 opt.inSampleSize *= rest;
				        		
								 opt.inJustDecodeBounds = false;
								 // RGB_565 takes two bytes per pixel instead of four, halving the
								 // decoded bitmap's memory but dropping alpha.
								 opt.inPreferredConfig = Bitmap.Config.RGB_565;
								 opt.inPurgeable = true;
								 opt.inInputShareable = true;
								
								try{
						
									// A fresh stream is needed each attempt, because the bounds
									// pass and any failed decode have consumed the previous one.
									fis = new FileInputStream(f);
									bis = new InputStreamWrapper(fis,512,f.length(),null,"");
									InputStreamWrapper.InputStreamProgressListener listener = new InputStreamWrapper.InputStreamProgressListener() {
										
			                 			public void onProgress(float progress, long bytesread,
												long totalbytes) {

											publishProgress((int) (progress * 100f));
											
										}
			                 			public void clearPart() {}
			                 		};
			                         bis.setProgressListener(listener);

			                      	
									bm=BitmapFactory.decodeStream(bis,null,opt);
									
									break;
								}catch(OutOfMemoryError e){
									rest=rest+1;
									 System.gc();
									 if (bm!=null) bm.recycle();
								
								}catch(IOException e){
									  System.gc();
									 if (bm!=null) bm.recycle();
									 break;
								}
				        	}
							this.closeResource();
	   				         
	   				         // A cancelled task recycles the bitmap and returns null. Otherwise
	   				         // the reference is returned even when bm is null.
	   				         if(!this.IfCancelled()) { 
	   				        return new SoftReference<Bitmap>(bm); 
	   				         }
	   				       else 
	   				         {
	   				        	 if(bm!=null) bm.recycle();
	   				        	 return null;
	   				         }
							 
						}
	                 return null;
		   	   
		  }catch (Exception ee)
		  {
			  ee.printStackTrace();
			  if(bm!=null) bm.recycle();
			  bm=null;
			  return null;
		  }finally{
		  
			  
			  closeResource();
			  
		  }

  		    
          
	    }
	
	
		 /**
		  * Canonical paths resolve . and .. segments and symbolic links before comparing. The
		  * appended separator stops a sibling such as real2/x from passing as inside real.
		  */
		 private boolean isInsideFolder(String folder, String path) throws IOException {
			 String base = new File(folder).getCanonicalPath();
			 String target = new File(path).getCanonicalPath();
			 if (!base.endsWith(File.separator)) base += File.separator;
			 return target.startsWith(base);
		 }

		 /**
		  * Closes each stream and the connection if set, nulling the field only when closing
		  * succeeds. The finally block can call it again after the explicit calls because closed
		  * fields are already null.
		  */
		 private void closeResource() {
			         
			                 if(fOut!=null) try {
			                         fOut.close();
			   			fOut = null;
			                 } catch (IOException e) {
			   			e.printStackTrace();
			   		}
			                 
			                 if(fostream!=null) try {
			                        fostream.close();
			   			fostream = null;
			                 } catch (IOException e) {
			   			e.printStackTrace();
			   		}
			                 
			                 if(bis!=null) try {
			                         bis.close();
			   			bis = null;
			                 } catch (IOException e) {
			   			e.printStackTrace();
			   		}
			                 if(is!=null) try {
			                       is.close();
			   			is = null;
			                 } catch (IOException e) {
			   			e.printStackTrace();
			   		}
			                 if(fis!=null) try {
			                       fis.close();
			   			fis = null;
			                 } catch (IOException e) {
			   			e.printStackTrace();
			   		}
			                 if(conn!=null) try {
			   			conn.disconnect();
			   			conn = null;
			   		} catch (Exception e) {
			   		
			   			e.printStackTrace();
			   		}
			   			
			         }
	     

	 
		 
		 /**
		  * Called by clearTaskCache on whatever thread runs it. It asks the current wrapper
		  * stream, if any, to close through closeNoneDo, and prints any error.
		  */
		 public void diconnected()
			{
				
				  try{ 

					  if (this.bis != null) bis.closeNoneDo();

				  } catch (Exception e2) {
			           e2.printStackTrace();
			    }

			}
	
		 public boolean IfCancelled()
			{
			return cancelled;
			}
		public void SetCancelled(boolean flag)
		{
			this.cancelled=flag;
		}
	}


		/**
		 * Runs an APIFileDetail request for the path on the calling thread and returns its result
		 * unchanged; the view is not touched.
		 */
		public FuncResult<ObjItem> GetFileDetail(String filepath)
		{
			APIFileDetail fd = new APIFileDetail(filepath);
			return fd.StartRequest();
		}
	

}
