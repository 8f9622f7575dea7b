/*
 * An activity that shows a local folder of saved images or videos as a grid and lets the user step
 * into subfolders or open a file. onCreate reads the folder, title, source text and media type
 * from the intent. viewFiles then loads the folder through getFiles into dataList, the same list
 * the inner adapter reads, so refreshing that list updates the grid. Tapping a cell, or its play
 * button in video folders, either descends into a directory or builds an ObjItem and starts the
 * ViewFile activity through Goto, with position_now carrying the tapped index. The back key
 * handler compares the parent folder with pathFlag to decide whether to show that parent or
 * finish.
 */
package dhq.cameraftp.viewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.ui.gallerywidget.UrlTouchImageView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.UIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileListUIBase extends SecureParamsBase {

	/**
	 * Starting folder from the intent's "data" extra; onKeyDown reassigns it to the parent it
	 * moves to, so its length bounds how far back-navigation is handled here.
	 */
	private String dir = "";
    private String from = "";
    private String title = "";
    /**
     * Media kind from the "type" extra, compared case-insensitively with "video" to choose play
     * buttons and thumbnails, and passed on in ObjItem.Md5Code.
     */
    private String type = "image";
	/**
	 * Shared by reference with the adapter; viewFiles replaces its contents in place rather than
	 * swapping the object.
	 */
	private ArrayList<FileInfo> dataList = new ArrayList<FileInfo>();
	/**
	 * Folder now shown; getView prefixes each entry name with it to build the file path.
	 */
	private String currentPath = dir;
	private ListViewAdapter adapter;
	Context ctx;
    /**
     * Parent of the starting folder, set once in onCreate and used by onKeyDown as the point at
     * which to finish.
     */
    private String pathFlag;

	GridView gview = null;
	DisplayImageOptions options = null;

	@Override
	protected void onResume() {
        // Reloads the current folder on each resume, so files added or removed while another
        // activity was in front show up; adapter is null only before onCreate has built it.
        if (adapter != null) {
            viewFiles(currentPath);

            adapter.notifyDataSetInvalidated();

            if (gview != null)
                gview.invalidate();
        }

		super.onResume();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(LocalResource.getInstance().GetLayoutID("viewfile"));
        
        // The extras are read without defaults; dir must be non-null and contain a '/' for the
        // substring below.
        this.dir = getIntent().getStringExtra("data");
        this.from = getIntent().getStringExtra("info");
        this.title = getIntent().getStringExtra("title");
        this.type = getIntent().getStringExtra("type");

        ((TextView)this.findViewById(LocalResource.getInstance().GetIDID("viewfile_title"))).setText(title);
        ((TextView)this.findViewById(LocalResource.getInstance().GetIDID("titlesub"))).setText("Saved from " + title + ", " + this.from);
        

        currentPath = dir;
        // dir with its last segment removed, e.g. "/sdcard/saved/cam1" gives "/sdcard/saved".
        pathFlag = dir.substring(0, dir.lastIndexOf("/"));

        gview = (GridView) findViewById(LocalResource.getInstance().GetIDID("gview"));
        gview.setOnItemClickListener(onItemClickListener);
        
        Button btn_open = (Button)findViewById(LocalResource.getInstance().GetIDID("viewfile2_open"));
        
        
        this.ctx = this;
        
        gview.setVerticalSpacing(3);
        gview.setHorizontalSpacing(3);
        

        // The adapter gets dataList itself, not a copy, which is why viewFiles can update the grid
        // with notifyDataSetChanged alone.
        adapter = new ListViewAdapter(getBaseContext(), dataList);

        gview.setAdapter(adapter);
        gview.setBackgroundColor(Color.rgb(255,255,255));

        this.viewFiles(dir); 
        
        
        // Image cells load through ImageLoader with these options: no memory cache, EXIF
        // orientation honoured, RGB_565 bitmaps, and the cameraimage drawable on failure.
        options = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(LocalResource.getInstance().GetDrawableID("cameraimage"))
		.resetViewBeforeLoading(false)  // default
		.build();

	}

    public void onBackClick(View v) {  
    	// Both UrlTouchImageView task caches are emptied before the activity closes.
    	UrlTouchImageView.clearTaskCache();
    	UrlTouchImageView.taskCache.clear();
        finish();
    }
    
    private void viewFiles(String path) {
        // A null result means getFiles found nothing and has already called finish, so the old
        // list and path are kept.
        ArrayList<FileInfo> lstData = getFiles(path);  
        if (lstData != null) {
            dataList.clear();
            dataList.addAll(lstData);
            lstData.clear();  
            currentPath = path;
            adapter.notifyDataSetChanged();
        }
    }

    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Goto reads position_now, so it is set before branching.
            position_now = position;
            if(dataList.get(position).IsDirectory) viewFiles(dataList.get(position).Path);
            else {
            	//模拟ObjItem数据
            	ObjItem cobj = new ObjItem();
            	cobj.DataSource = DataSourceType.LocalStorage;
            	cobj.ObjName = dataList.get(position).Name;
            	cobj.ObjPath = dataList.get(position).Path;
            	cobj.ObjType = 1;
            	cobj.Md5Code = type;
            	cobj.Permission = 7;
            	
            	Goto(cobj);
            }
		}
    };
	private void Goto(ObjItem objitem) {
		// Makes the grid visible again if it is not shown.
		if (gview != null && gview.isShown() == false) {
            gview.setVisibility(View.VISIBLE);
        }
		
		Intent intent = MobileActivityBase.GetDestActiIntent("ViewFile");
		intent.putExtra("objItem", objitem);
		// The viewer lists files only, so subfolders listed before the entry are not counted.
		int filePosition = position_now;
		for (int i = 0; i < position_now; i++)
			if (dataList.get(i).IsDirectory) filePosition--;
		intent.putExtra("position", filePosition);
		startActivity(intent);
	}
	
    /**
     * Index of the last tapped entry, written by both click paths and read by Goto.
     */
    int position_now = 0;

    public static Intent GetDestActiIntent(String activityname) {
    	return MobileActivityBase.GetDestActiIntent(activityname);
	}
    public static String GetFullActivityName(String activityname) {
        // For example "ViewFile" becomes the app's package name followed by ".ViewFile".
        return PackageUtil.GetThisPackageName() + "." + activityname;
	}
    
   @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Trace with dir "/a/b/c" and pathFlag "/a/b": at "/a/b/c" the parent equals pathFlag
            // and the activity finishes; at "/a/b/c/d" the parent "/a/b/c" is no longer than dir,
            // so that folder is shown; at "/a/b/c/d/e" the parent is longer than dir and the key
            // goes to the default handler.
            File file = new File(currentPath);
            String parent = file.getParent();
            if (parent != null && parent.length() <= dir.length()) {
                if (parent.endsWith("/")) {
                    parent = parent.substring(0, parent.length());
                }
                // Accepts pathFlag with or without a trailing slash.
                if (parent.equalsIgnoreCase(pathFlag) || parent.equalsIgnoreCase(pathFlag + "/")) {
                	
                    finish();
                    return true;
                } else {
                    // dir follows the shown parent so the length check above applies from the new
                    // level.
                    dir = parent;
                    // move up to the parent directory
                    currentPath = parent;  
                    viewFiles(parent);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, msg);
    }

   public static Bitmap getLoacalBitmap(String url) {
	    try {
	        // Returns null when the file cannot be opened; decoding itself is left to
	        // BitmapFactory.
	        FileInputStream fis = new FileInputStream(url);
	        return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片        

	      } catch (FileNotFoundException e) {
	        e.printStackTrace();
	        return null;
	      }
   }
   
	public static Bitmap getLoacalBitmap(String videodir, String videoname, String videotype, Context ctx) {
		File videofile = new File(videodir);
		// Returns the first thumbnail any movie or image file in the folder yields, in listFiles
		// order, 320x240 in both cases: a video thumbnail when videotype is "video", an image
		// thumbnail otherwise.
		if(videofile.exists()&&videofile.isDirectory()) {
			File files[] = videofile.listFiles();
			if(files!=null&&files.length>0) {
				Bitmap time = null;
				for(File f:files) {
						if(StringUtil.IsMovie(f.getName())||StringUtil.IsImage(f.getName())) {
							if(videotype.equalsIgnoreCase("video")) time = UIUtil.getVideoThumbnail(f.getAbsolutePath(), 320, 240, MediaStore.Images.Thumbnails.MINI_KIND);
							else time = UIUtil.GetImageThumbnail(f.getAbsolutePath(), 320, 240);
						}
						if(time!=null) return time;						
				}
			}
		}
 		// A missing folder, an empty one, or no usable thumbnail falls back to the bundled
 		// cameravideo or cameraimage drawable.
 		if(videotype.equalsIgnoreCase("video")) return BitmapFactory.decodeResource(ctx.getResources(),LocalResource.getInstance().GetDrawableID("cameravideo"));
		else return BitmapFactory.decodeResource(ctx.getResources(),LocalResource.getInstance().GetDrawableID("cameraimage"));
	}
    
	/**
	 * Grid adapter over the list it is given; positions index straight into that list, and item
	 * IDs equal positions.
	 */
	private class ListViewAdapter extends BaseAdapter {

		ArrayList<FileInfo> list;
		LayoutInflater mInflater;

		public ListViewAdapter(Context context, ArrayList<FileInfo> list) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New cells inflate file_item and attach a ViewHolder; recycled cells reuse theirs, so
			// the button listener is set once per cell view and finds its entry through the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(LocalResource.getInstance().GetLayoutID("file_item"), null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(LocalResource.getInstance().GetIDID("file_icon"));
				holder.btn = (Button) convertView.findViewById(LocalResource.getInstance().GetIDID("flistplay"));
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
			            // The tag is refreshed on every getView, so it names the entry this
			            // recycled cell shows now.
			            final int position = (Integer) v.getTag();
			            position_now = position;
			            if(dataList.get(position).IsDirectory) viewFiles(dataList.get(position).Path);
			            else {
			            	//模拟ObjItem数据
			            	ObjItem cobj = new ObjItem();
			            	cobj.DataSource = DataSourceType.LocalStorage;
			            	cobj.ObjName = dataList.get(position).Name;
			            	cobj.ObjPath = dataList.get(position).Path;
			            	cobj.ObjType = 1;
			            	cobj.Md5Code = type;
			            	cobj.Permission = 7;
			            	
			            	Goto(cobj);
			            }
					}
					
				});
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Images load asynchronously from a file URI; a video thumbnail is built on the
			// calling thread on each bind, falling back to the cameravideo drawable; any other
			// entry gets cameravideo too.
			if(StringUtil.IsImage(list.get(position).Name)) {
		          ImageLoader.getInstance().displayImage("file://" + currentPath+"/"+list.get(position).Name, holder.icon, options);
		          
		    } else if(StringUtil.IsMovie(list.get(position).Name)) {
				Bitmap time = UIUtil.getVideoThumbnail(currentPath + "/" + list.get(position).Name, 320, 240, MediaStore.Images.Thumbnails.MINI_KIND); 
				if(time==null) time = BitmapFactory.decodeResource(ApplicationBase.getInstance().getResources(),LocalResource.getInstance().GetDrawableID("cameravideo"));
				holder.icon.setImageBitmap(time);
			} else {
		          Bitmap time = BitmapFactory.decodeResource(ApplicationBase.getInstance().getResources(),LocalResource.getInstance().GetDrawableID("cameravideo"));
		          holder.icon.setImageBitmap(time);
			}
			
			holder.btn.setTag(position);
			// The play button shows only when the folder's type is "video".
			if(type.equalsIgnoreCase("video")) holder.btn.setVisibility(View.VISIBLE);
			else holder.btn.setVisibility(View.GONE);
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			Button btn;
		}

	}
	
	public int getMIMEType(FileInfo f) {
		int type = 0;
		String fName = f.Name;
		// The extension is the text after the last dot, lowercased; a name with no dot yields the
		// whole name. E.g. "Clip.MP4" gives "mp4" and the cameravideo ID; anything outside the
		// five video extensions gets cameraimage.
		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		if (end.equals("mp4") || end.equals("avi") || end.equals("3gp") || end.equals("rmvb") || end.equals("mkv")) {
			type = LocalResource.getInstance().GetDrawableID("cameravideo");
		} else {
			type = LocalResource.getInstance().GetDrawableID("cameraimage");;
		}
		return type;
	}

	public ArrayList<FileInfo> getFiles(String path) {
		ArrayList<FileInfo> list = null;

		File mFile = new File(path);
		// listFiles gives null when path is not a readable directory; that and an empty folder
		// both finish the activity and return null.
		File[] files = mFile.listFiles();
        if(files!=null&&files.length!=0) {
        	list = new ArrayList<FileInfo>();       	
        } else { finish(); return null; }

		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			FileInfo fileInfo = new FileInfo();
			fileInfo.Name = f.getName();
			fileInfo.IsDirectory = f.isDirectory();
			fileInfo.Path = f.getPath();
            // Only directories and entries whose names pass IsMovie or IsImage are kept.
            if (fileInfo.IsDirectory || StringUtil.IsMovie(fileInfo.Name) || StringUtil.IsImage(fileInfo.Name)) {
                	list.add(fileInfo);
			} 

		}

        // Also finishes when every entry in the folder fails the filter.
        if(list.size()<1) { finish(); return null; }
        
		// Folders come first, then names in order, which Goto's position count relies on.
		Collections.sort(list, new FileInfo.FileComparator());
		return list;
	}
	
	public static class FileInfo {
        public static class FileComparator implements Comparator<FileInfo> {
			public int compare(FileInfo file1, FileInfo file2) {
				// Collections.sort uses only the sign, so ±1000 just places directories first.
				// Names compare with String.compareTo, which is case-sensitive: "Zoo" sorts before
				// "apple".
				if (file1.IsDirectory && !file2.IsDirectory) {
					// Directory before non-directory
					return -1000;
				} else if (!file1.IsDirectory && file2.IsDirectory) {
					// Non-directory after directory
					return 1000;

				} else {
					// Alphabetic order otherwise
					return file1.Name.compareTo(file2.Name);
				}
			}
        }

		public String Name;
        public String Path;
		/**
		 * Set by getFiles from File.isDirectory.
		 */
		public boolean IsDirectory = false;
	}


}
