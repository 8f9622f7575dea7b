/*
 * Exposes the device's own file system through the IFileAPI interface, using java.io.File together
 * with StorageUtil for deletes, renames, folder creation and writes. Listing methods turn each
 * File into an ObjItem through SetObjItem, and opening the storage root also stores the detected
 * storage paths under the "dhq_local_root" setting. Copy fills the shared Clipboard, and Paste
 * later reads its items and Action, so Copy (or another filler) must run first. Paste copies or
 * moves local items with copyDirectory and queues TransferData jobs for cloud uploads and
 * downloads. A Cut then clears the photos DB cache entries and resets the clipboard.
 */
package dhq.common.api;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.FuncResult;
import dhq.common.data.LockFileInfo;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache_photos;
import dhq.common.data.ObjLocalItem;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferData;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StorageUtil;
import dhq.common.util.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Paths may arrive with backslash separators, and most methods turn them into forward slashes
 * before building a File.
 */
public class APILocalFileUtil implements IFileAPI{

	// skips hidden files and dot-files
	FileFilter mFilter = new FileFilter()
	{
		 // Rejects any entry the platform marks hidden or whose name starts with a dot; only
		 // GetFileFolderList_sync uses this filter.
		 public boolean accept(File file) 
		 {
				return !file.isHidden() && !file.getName().startsWith(".");
		 }
	};
	
	
	/**
	 * Writes the whole stream into DestFolder under FileName, replacing any existing file of that
	 * name because FileOutputStream truncates. A null or missing folder, or any exception while
	 * writing, gives Result false with "Creation failed."; ObjValue is never set. The caller's
	 * stream is closed in every case once writing starts, so it cannot be reused afterwards.
	 */
	@Override
	public FuncResult<Long> SaveStreamWithGiveName(ObjItem DestFolder,InputStream stream,String FileName){
		FuncResult<Long> fr = new FuncResult<Long>();
		if (DestFolder==null){
			fr.Result = false;
			fr.Description = "Creation failed.";
			return fr;
		}
		
		if (!new File(DestFolder.ObjPath).exists()){
			fr.Result = false;
			fr.Description = "Creation failed.";
			return fr;
		}
		
		// For example, a folder "dir\sub" and the name "x.txt" become "dir/sub/x.txt".
		File fi = new File(DestFolder.ObjPath.replace("\\","/")+"/"+FileName);
        FileOutputStream fo = null;
        try { 
             fo = new FileOutputStream(fi);
             int readLength;
             byte[] readMarks = new byte[1024];
           //read the stream
            while ((readLength = stream.read(readMarks)) != -1){
            	fo.write(readMarks,0,readLength);
            }
            fo.flush();
        }
        catch(Exception e) { 
             e.printStackTrace();
             fr.Result = false;
  			 fr.Description = "Creation failed.";
  			 // Returning from the catch still runs the finally block, so both streams are closed
  			 // on failure too.
  			 return fr;
        }
        finally{
            try { 
                 if (fo != null)
                      fo.close(); 
                 if(stream!=null)
                 {
                	 stream.close();
                 }
                      
            }
            catch(Exception e) { 
                 e.printStackTrace();
            }
        }
        
		fr.Result = true;
		fr.Description  = "";
		return fr;
	}

	/**
	 * A local item is already on disk, so the result path is the item's own ObjPath with Result
	 * true; md5 and both handlers are not used.
	 */
	@Override
	public FuncResult<String> DownloadFileWithCache(ObjItem DestFileInfo, String md5,Handler handler,ITransferTaskManagerProgressHandler msgHandler){
		FuncResult<String> fr = new FuncResult<String>();
		fr.ObjValue = DestFileInfo.ObjPath;
		fr.Result = true;
		return fr;
	}

	
	/**
	 * A null or empty path gives Result false without touching storage; otherwise Result is
	 * whatever StorageUtil.deleteFile reports. ObjValue stays unset.
	 */
	public FuncResult<Boolean> DeleteLocalPath(String path){
		FuncResult<Boolean> fr = new FuncResult<Boolean>();
		
		if (path==null || path.equalsIgnoreCase("")){
			fr.Result = false;
			return fr;
		}

		fr.Result = StorageUtil.deleteFile(new File(path),ApplicationBase.getInstance().getBaseContext());
		return fr;
	}
	
	/**
	 * Both arrays are treated as plain file-system paths. An exception on one entry is logged and
	 * the loop moves on to the next entry. Result is true no matter what deleteFile returned, and
	 * the handler is not used.
	 */
	@Override
	public FuncResult<Boolean> Delete(String[] FileNameIDs, String[] PathIDs,Handler handler){
		if (FileNameIDs!=null){
		for (int i=0;i<FileNameIDs.length;i++){
			try{
				String filename = FileNameIDs[i].replace("\\", "/");
				StorageUtil.deleteFile(new File(filename),ApplicationBase.getInstance().getBaseContext());
			}
		    catch(Exception ex){
		       	ex.printStackTrace();
		    }
		  }
		}
		if (PathIDs!=null){
		for (int i=0;i<PathIDs.length;i++){
			try{
			   String filename = PathIDs[i].replace("\\", "/");
			   StorageUtil.deleteFile(new File(filename),ApplicationBase.getInstance().getBaseContext());
			}
		    catch(Exception ex){
		       	ex.printStackTrace();
		    }
		 }
		}
		FuncResult<Boolean> fr = new FuncResult<Boolean>();
		fr.Result = true;
		return fr;
	}
	
	  /**
	   * Removes a tree depth first, logging each step and each failed file delete.
	   */
	  void DeleteRecursive(File fileOrDirectory) 
	  {
		  Log.d("DeleteRecursive", "DELETEPREVIOUS TOP" + fileOrDirectory.getPath());
		  

		  if (fileOrDirectory.isDirectory())
		  {
			  String[] children = fileOrDirectory.list();
			
			  for (int i = 0; i < children.length; i++) 
			  {
				  File temp = new File(fileOrDirectory, children[i]);
					
				  if (temp.isDirectory())
				  {
					   Log.d("DeleteRecursive", "Recursive Call" + temp.getPath());
					   DeleteRecursive(temp);
				  }
				  else
				  {
					  Log.d("DeleteRecursive", "Delete File" + temp.getPath());
					  boolean b = temp.delete();
					  if (b == false)
					  {
						  Log.d("DeleteRecursive", "DELETE FAIL");
					  }
				  }	
			  }
			  // The directory is deleted only after its contents, because java.io.File.delete
			  // cannot remove a directory that still has entries.
			  fileOrDirectory.delete();
		  }
		  else
		  {
			  
			  fileOrDirectory.delete();
		  }
	  }

	/**
	 * Works in two modes. An empty NewName means path itself is a folder to create. Otherwise path
	 * is renamed to NewName inside the parent folder that PathUtil.GetParentsFolder gives for it.
	 * If the target already exists, neither mode runs: ObjValue is set to 201 and Description to
	 * the localized "fflist_rename_existsame" string. EditFile relies on this method for its
	 * rename.
	 */
	@Override
	public FuncResult<Long> NewEditFolder(String path,String NewName){
		FuncResult<Long> fr = new FuncResult<Long>();
		fr.Result = false;
		fr.ObjValue = (long)0;
		String filename = path.replace("\\", "/");
		boolean CreateNewFloder =false;
		String parentName = "";
		if(NewName.equals(""))
		{
			parentName = filename;
			CreateNewFloder = true;
		}
		else
		{
			String ParentsFolder = PathUtil.GetParentsFolder(filename);
			parentName = ParentsFolder+"/"+NewName;
		}
		File ovf = new File(parentName);
		if (ovf.exists()){
			fr.ObjValue = (long)201;
			fr.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("fflist_rename_existsame"));
			fr.Result = false;
			return fr;
		}
			
		if(!CreateNewFloder)
		{
			// Only a successful rename returns here. A failed rename and every mkdir outcome fall
			// through to the Description assignment below, so callers should go by Result.
			fr.Result = StorageUtil.renameFolder(new File(filename), ovf,ApplicationBase.getInstance().getApplicationContext());
			if (fr.Result)
				return fr;
		}
		else
		{
			fr.Result = StorageUtil.mkdir(ovf,ApplicationBase.getInstance().getApplicationContext());
		}
		
		fr.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("fflist_rename_existsame"));
		return fr;
	}
	
	/**
	 * Creates the folder tree for path if it is missing, then refuses to overwrite an existing
	 * NewName. Otherwise it writes txtContent as bytes in the platform default charset. Write
	 * errors give Result false with no Description, and ObjValue is never set.
	 */
	@Override
	public FuncResult<Long> NewFile(String path,String NewName,String txtContent){
		String filename = path.replace("\\", "/");
		FuncResult<Long> fr = new FuncResult<Long>();
		
		File fo = new File(filename);
		if (!fo.exists())
			fo.mkdirs();
		
    	fr.Result = true;
		String newpathname = filename+"/"+NewName;
		File nf = new File(newpathname);
		if (nf.exists()){
			fr.Result = false;
			fr.Description = "Same file exists in same folder";
			return fr;
		}
    	try {
    		OutputStream out = new FileOutputStream(nf);
    		byte[] by=txtContent.getBytes();
    		out.write(by, 0, by.length);
    		out.close();
    	
    	} catch (FileNotFoundException e) {
    		 e.printStackTrace();
    		 fr.Result = false;
        	 
		}
		catch (IOException e) {
			 e.printStackTrace();
			 fr.Result = false;
        	 
		}
		return fr;
		
	}
	/**
	 * Delegates to NewEditFolder, so this renames path to NewName, or creates a folder when
	 * NewName is empty. txtContent and extend are not used. Only Result is copied over, so the 201
	 * code and the Description are lost.
	 */
	@Override
	public FuncResult<Boolean> EditFile(String path,String NewName,String txtContent,String extend){
		FuncResult<Long> fr = NewEditFolder(path,NewName);
		FuncResult<Boolean> frResult = new FuncResult<Boolean>();
		frResult.Result=fr.Result; 
		return frResult;
	}
	
	
	
	/**
	 * Lists the folder in the order returned by FileUtil.getFilesorderByDate. A null array from it
	 * gives an empty list with Result true. No separator conversion is done here.
	 */
	@Override
	public FuncResult<List<ObjItem>> GetFileFolderList(String path){
		FuncResult<List<ObjItem>> fr = new FuncResult<List<ObjItem>>();
		List<ObjItem> tl = new ArrayList<ObjItem>();
		File ufo = new File(path);
		// sort the files
		File[] files = FileUtil.getFilesorderByDate(ufo);
		
		if (files!=null) {
			for (File file : files) {
				tl.add(SetObjItem(file)); 
			}
		}

		fr.Result = true;
		fr.ObjValue = tl;
		return fr;
	}
	
	/**
	 * From API level 29 (Android 10) this returns Result true with a null ObjValue, so callers
	 * must handle a missing list. Older levels use the plain listing above.
	 */
	@Override
	public FuncResult<List<ObjItem>> GetFileFolderList_Album(String path){
		if( Build.VERSION.SDK_INT< 29)
		{
			return GetFileFolderList(path);
		}
		FuncResult<List<ObjItem>> fr = new FuncResult<List<ObjItem>>();
		fr.Result = true;
		fr.ObjValue = null;
		return fr;
	}
	
	
  /**
   * pFrom, pTo and includeHidden are not read, and dot-files are included. A path equal to
   * "/sdcard", ignoring case, returns a built list of storage roots instead of a real directory
   * listing.
   */
  public FuncResult<List<ObjItem>> GetFileFolderList(long pFrom, long pTo,String path,boolean includeHidden){
		String filename = path.replace("\\", "/");
		
		List<ObjItem> tl = new ArrayList<ObjItem>();
		
		if (filename.equalsIgnoreCase("/sdcard"))
		{
			String sdcardRoot = PathUtil.GetSDCardRoot();
			File sdrf = new File(sdcardRoot);
			ObjItem oi = SetObjItem(sdrf);
			tl.add(oi);
			// Builds the setting value as the root path, then "/##@##", then the optional second
			// storage path. For example, "/storage/emulated/0" and "/storage/X" give
			// "/storage/emulated/0/##@##/storage/X".
			String path1 = sdcardRoot + "/##@##";
			String[] sdcard = StorageUtil.getExtSDCardPath(ApplicationBase.getInstance());
			{
				// Only index 1 of the array from getExtSDCardPath is used, and only when that
				// entry is non-empty.
				if(sdcard!=null && sdcard.length>=2)
				{
					if(sdcard[1]!=null && !"".equalsIgnoreCase(sdcard[1]))
					{
						File fr = new File(sdcard[1]);
						tl.add(SetObjItem(fr));
						path1 = path1 + sdcard[1];
					}
				}
			}
			SystemSettings.SetValueByKey("dhq_local_root", path1);
			
			// SetObjItem always returns an object, so this really tests whether the root path is
			// non-empty. If it is, the DCIM, Downloads, Pictures and Music public folders come
			// from Environment. Otherwise lowercase subfolders of item 0's path are used. Either
			// way the list holds 5 or 6 items: the root, an optional second card, then the four
			// folders.
			if( tl.get(0)!=null && tl.get(0).ObjPath !=null && !"".equalsIgnoreCase(tl.get(0).ObjPath) )
			{
				tl.add(SetObjItem(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath())));
				tl.add(SetObjItem(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath())));
				tl.add(SetObjItem(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath())));
				tl.add(SetObjItem(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath())));

			}
			else
			{
				tl.add(SetObjItem(new File(tl.get(0).ObjPath+"/dcim")));
				tl.add(SetObjItem(new File(tl.get(0).ObjPath+"/download")));
				tl.add(SetObjItem(new File(tl.get(0).ObjPath+"/pictures")));
				tl.add(SetObjItem(new File(tl.get(0).ObjPath+"/music")));
			}
			
			FuncResult<List<ObjItem>> fr = new FuncResult<List<ObjItem>>();
			fr.Result = true;
			fr.ObjValue = tl;
			// The "LocalRoot" status marks this built list; an ordinary folder listing leaves
			// status unset.
			fr.status = "LocalRoot";
			return fr;
			
		}
		
		
		// Lists without sorting or filtering. A missing path or a non-directory makes listFiles
		// return null, which gives an empty list.
		File f= new File(filename);
		File[] files = f.listFiles();
		if (files!=null){
		for(int i=0,j=files.length;i<j;i++){
			tl.add(SetObjItem(files[i])); 
		}
		}
		FuncResult<List<ObjItem>> fr = new FuncResult<List<ObjItem>>();
		fr.Result = true;
		fr.ObjValue = tl;
		return fr;
	}
  
  	@Override
	public FuncResult<List<ObjItem>> GetFileFolderList2(long pFrom, long pTo,String path,boolean includeHidden){
		return  GetFileFolderList(pFrom,  pTo, path, includeHidden);
	}
	
   /**
    * Unlike the other listings, this turns "//" into "/" rather than converting backslashes:
    * "a//b" becomes "a/b", but "a\b" stays as is. "root" is accepted as well as "/sdcard". That
    * root case lists only the primary storage and an optional second card, with no media folders
    * and no status. Any other path is filtered through mFilter.
    */
   public FuncResult<List<ObjItem>> GetFileFolderList_sync(long pFrom, long pTo,String path,boolean includeHidden){
		
		String filename = path.replace("//", "/");
		
		List<ObjItem> tl = new ArrayList<ObjItem>();
		if (filename.equalsIgnoreCase("/sdcard") || filename.equalsIgnoreCase("root"))
		{
			File f = Environment.getExternalStorageDirectory();
			String filepath = f.getAbsolutePath();
			ObjItem oi = SetObjItem(new File(filepath));
			tl.add(oi);
			
			// calculate the root folder for local sd cards
			String path1 = filepath + "/##@##";
			String[] sdcard = StorageUtil.getExtSDCardPath(ApplicationBase.getInstance());
			{
				if(sdcard!=null && sdcard.length>=2)
				{
					if(sdcard[1]!=null && !"".equalsIgnoreCase(sdcard[1]))
					{
						File fr = new File(sdcard[1]);
						tl.add(SetObjItem(fr));
						path1 = path1 + sdcard[1];
					}
				}
			}
			SystemSettings.SetValueByKey("dhq_local_root", path1);
		}
		else
		{
			File f= new File(filename);
			File[] files = f.listFiles(mFilter);
			if (files!=null){
				for(int i=0,j=files.length;i<j;i++){
					
					{
						tl.add(SetObjItem(files[i])); 
					}
					
				}
			}
		}
		FuncResult<List<ObjItem>> fr = new FuncResult<List<ObjItem>>();
		fr.Result = true;
		fr.ObjValue = tl;
		return fr;
	}
	
	
	/**
	 * Returns absolute path strings in listFiles order, including dot-files. The paging and hidden
	 * arguments are ignored, and a missing folder gives an empty list.
	 */
	@Override
	public FuncResult<List<String>> GetFileFolderListPaths(long pFrom, long pTo,String path,boolean includeHidden){
		String filename = path.replace("\\", "/");
		File f= new File(filename);
		
		List<String> tl = new ArrayList<String>();
		
		File[] files = f.listFiles();
		if (files!=null){
		for(int i=0,j=files.length;i<j;i++){
			tl.add(files[i].getAbsolutePath()); 
		}
		}

		FuncResult<List<String>> fr = new FuncResult<List<String>>();
		fr.Result = true;
		fr.ObjValue = tl;
		return fr;
	}
	
	/**
	 * java.io.File hashes its path string, so ObjID stays the same for one path but is not unique
	 * across different paths. Both times come from lastModified because File exposes no creation
	 * time. A missing file gets size 0, epoch times and type 1, since isDirectory is false.
	 * Permission is 7 when writable and 3 otherwise.
	 */
	private ObjItem SetObjItem(File file){
		ObjItem oi = new ObjLocalItem();
		oi.ObjName = file.getName(); 
		oi.ObjID = file.hashCode();
		oi.CreateTime = new Date(file.lastModified());
		oi.ModifyTime = new Date(file.lastModified());
		oi.ObjPath = file.getPath();
		oi.ObjSize = file.length();
		oi.Permission = file.canWrite()?7:3;
		if (file.isDirectory()){
			oi.ObjType = 0;
		}
		else{
			oi.ObjType = 1;
		}
		return oi;
	}
	
	/**
	 * Counts only regular files directly inside the folder, not subfolders and not recursively. A
	 * missing or unreadable folder makes listFiles return null; the resulting exception is
	 * swallowed, leaving 0 with Result true.
	 */
	@Override
	public FuncResult<Integer> GetSubFilesNum(String path){
		FuncResult<Integer> fr = new FuncResult<Integer>();
		fr.Result =true;
		fr.ObjValue =0;
		try {
			String filename = path.replace("\\", "/");
			
		
			File f= new File(filename);
			FileFilter filter = new FileFilter() { 
			    @Override 
			    public boolean accept(File pathname) { 
			        if (pathname.isFile()) { 
			            return true; 
			        } else { 
			            return false; 
			        } 
			    } 
			}; 
			File[] files = f.listFiles(filter);
			fr.ObjValue =files.length;
		}catch (Exception e) {
		}
		return fr;
	}
	
	
	
	/**
	 * Finds the position of the first file whose full path ends with fileName among the folder's
	 * files, or only its images when imageOnly is set, as judged by StringUtil.IsImage. When
	 * nothing matches, the result stays 0, the same as a match at the first position.
	 * GetFileByIndex applies the same filter, so an index maps back to a file only while listFiles
	 * keeps the same order, which java.io.File does not specify.
	 */
	@Override
	public FuncResult<Integer> GetIndexOfFiles(String fileName,String floderPath,final boolean imageOnly){
		FuncResult<Integer> fr = new FuncResult<Integer>();
		fr.Result =true;
		fr.ObjValue =0;
		try {
			String filename = floderPath.replace("\\", "/");
			
		
			File f= new File(filename);
			FileFilter filter = new FileFilter() { 
			    @Override 
			    public boolean accept(File pathname) { 
			        if (pathname.isFile()) { 
			        	if(imageOnly)
				        	{
				        		if(StringUtil.IsImage(pathname.getName())) 
				        			return true;   
					            return false;
				        	}
				            return true; 
			        } else { 
			            return false; 
			        } 
			    } 
			}; 
			File[] files = f.listFiles(filter);
			int length = files.length;
			for(int index =0;index<length;index ++)
			{
				String path = files[index].getPath();
				if(path.endsWith(fileName))
				{
					fr.ObjValue = index;
					break;
				}
			}
		}catch (Exception e) {
		}
		return fr;
	}

	/**
	 * An index out of range, or a folder that cannot be listed, gives a null ObjValue with Result
	 * true. For example, with three images and index 3, nothing is returned.
	 */
	@Override
	public FuncResult<ObjItem> GetFileByIndex(String floderPath, int index,final boolean imageOnly) {
		String filename = floderPath.replace("\\", "/");

		File f = new File(filename);
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isFile()) 
				{
					if (imageOnly) 
					{
						if (StringUtil.IsImage(pathname.getName()))
							return true;
						return false;
					}
					return true;
				} 
				else
					return false;
			}
		};
		File[] files = f.listFiles(filter);
		ObjItem oi = null;
		if (index>=0 && files != null && index<files.length)
			oi = SetObjItem(files[index]);
		FuncResult<ObjItem> fr = new FuncResult<ObjItem>();
		fr.Result = true;
		fr.ObjValue = oi;
		return fr;
	}
	
	/**
	 * The clipboard is reset first, so earlier contents are dropped. Each item's ObjSize is
	 * overwritten with FileUtil.getTotalSize of its local path before the item is added. cb.Action
	 * is left unchanged, and Paste later decides between copy and move from it.
	 */
	@Override
		public FuncResult<Boolean> Copy(ObjItem[] sql,Clipboard cb)
	{
		cb.Reset();
		for (int i=0;i<sql.length;i++){
			sql[i].ObjSize = FileUtil.getTotalSize(new File(sql[i].ObjPath));
			cb.AddItem(sql[i]);
		}
		FuncResult<Boolean> fr = new FuncResult<Boolean>();
		fr.Result = true;
		return fr;
		
	}

	/**
	 * Handles each clipboard item by where its source and destination live. Local to local is
	 * copied directly. Cloud to local is queued as a download, and local to cloud as an upload.
	 * Any other pair is skipped. ObjValue reflects the last item handled: true for a local copy,
	 * false for a queued transfer. Result is always true. Transfers start once, after the loop,
	 * only if any were queued.
	 */
	@Override
	public FuncResult<Boolean> Paste(Clipboard cb,ObjItem destFolder,Handler	handler) {
		boolean transfer = false;
		
		FuncResult<Boolean> fr = new FuncResult<Boolean>();
		List <ObjItem> ss = cb.GetItems();
		if (ss!=null && ss.size()>0){
			ObjItem fo = ss.get(0);
					
			if (destFolder.DataSource == DataSourceType.LocalStorage)
			{
				// Only local destination paths get their separators converted; cloud paths are
				// used as given.
				destFolder.ObjPath = destFolder.ObjPath.replace("\\", "/");
			}
			for (int i=0;i<ss.size();i++){
				if (ss.get(i).DataSource == DataSourceType.LocalStorage && destFolder.DataSource == DataSourceType.LocalStorage){
					File sf = new File(ss.get(i).ObjPath);
					File nf = new File(destFolder.ObjPath);
					// A Cut passes iscopy false, so copyDirectory deletes each source after
					// copying it.
					copyDirectory(sf,nf,cb.Action==Clipboard.OperationAction.Copy);
					fr.ObjValue = true;
				}
				else if (ss.get(i).DataSource == DataSourceType.CloudStorage && destFolder.DataSource == DataSourceType.LocalStorage){
					
						TransferData td = new TransferData();
						td.CallbackHandler = handler;
					
						td.DestObjItem  = destFolder;
						td.SourceObjItem = ss.get(i);
						td.Direction = TransferData.TransferDirection.Download; 
					
						// For a Cut, the transfer is flagged to delete its source. A folder
						// records its own path as the root folder, while a file records an empty
						// string.
						if (cb.Action==Clipboard.OperationAction.Cut)
						{
							td.setShoulDelete(true);
							if (td.SourceObjItem.ObjType==0){
								td.setRootFolder(td.SourceObjItem.ObjPath);
							}
							else{
								td.setRootFolder("");
							}
						}
						else
							td.setShoulDelete(false);
					
						ApplicationBase.getInstance().transTskManager.AddTransfer(td);
						
					
						fr.ObjValue = false;
					// After a cut download is queued, the source folder's details are fetched
					// through apiUtil. A reported size of zero or less deletes the recorded root
					// folder right away instead of leaving it to the queued transfer.
					FuncResult<ObjItem> frObj = ApplicationBase.getInstance().apiUtil.GetFolderDetail(ss.get(i).ObjPath);
					if(frObj!=null && frObj.ObjValue!= null)
					{
						ObjItem objI = frObj.ObjValue;
						if(objI.ObjSize <=0 && cb.Action==Clipboard.OperationAction.Cut)
						{
							ApplicationBase.getInstance().apiUtil.Delete(new String[]{td.getRootFolder()}, null, null);
						}
					}
					transfer = true;
				}
				else if (ss.get(i).DataSource == DataSourceType.LocalStorage && destFolder.DataSource == DataSourceType.CloudStorage){
					
						TransferData td = new TransferData();
						td.CallbackHandler = handler;
					
						td.DestObjItem  = destFolder;
						td.SourceObjItem = ss.get(i);
						td.Direction = TransferData.TransferDirection.Upload; 
					
						if (cb.Action==Clipboard.OperationAction.Cut){
							td.setShoulDelete(true);
							if (td.SourceObjItem.ObjType==0){
								td.setRootFolder(td.SourceObjItem.ObjPath);
					
							}
							else{
								td.setRootFolder("");
							}
						}
						else
							td.setShoulDelete(false);
					
						ApplicationBase.getInstance().transTskManager.AddTransfer(td);
					
						fr.ObjValue = false;
					transfer = true;
				}
			}

			if(transfer){
				ApplicationBase.getInstance().StartTransferTasks(); 
				}
			}
		
		// remove the cut items from the photos db cache and reset clipboard
		if (cb.Action == Clipboard.OperationAction.Cut)
		{
			ObjItemDBCache_photos db = new ObjItemDBCache_photos(ApplicationBase.getInstance());
			Iterator<ObjItem> sss = cb.GetItems().iterator();
			while (sss.hasNext())
			{
				try
				{
					ObjItem re = sss.next();
					db.deleteFilebyPath(re.getObjPath());
					sss.remove();
				}
				catch(Exception ex){
				    ex.printStackTrace();
				}
			}
			cb.Reset();
		}
		
		fr.Result = true;
		return fr;
	}
	
	/**
	 * Copies a file or a whole tree, and deletes each source afterwards when iscopy is false. Any
	 * exception stops the current item and is only logged, so the caller learns nothing of the
	 * failure and a tree can be left partly copied.
	 */
	private void copyDirectory(File sourceLocation ,File targetLocation,boolean iscopy)
    {

        try
        {
            if (!sourceLocation.isDirectory())
            {
    			String destPath = targetLocation.getPath();
    			// An existing directory as the target means the file goes inside it under its own
    			// name; otherwise the target is the file path itself.
    			if(targetLocation.isDirectory())
    			{
                	destPath = targetLocation.getPath() + "/" + sourceLocation.getName();
    			}
                File tf =new File(destPath);
                // don't copy a file onto itself
                if(sourceLocation.getAbsolutePath().equalsIgnoreCase(tf.getAbsolutePath()))
                	return;
               
            	InputStream is = new FileInputStream(sourceLocation);
                OutputStream output = StorageUtil.getOutputStream(tf,ApplicationBase.getInstance().getBaseContext());
                byte[] buffer = new byte[1024*10];
                int length;
                while ((length = is.read(buffer)) > 0) {
                output.write(buffer, 0, length);
                }
                is.close();
                output.close();

            }
            else
            {
                File tarf = targetLocation;
                
                // A folder whose name differs from the target's, ignoring case, goes inside the
                // target. For example, "/a/photos" to "/b" becomes "/b/photos", but "/a/photos" to
                // "/b/photos" reuses "/b/photos" itself.
                if (sourceLocation.getName().compareToIgnoreCase(targetLocation.getName())!=0)
                    tarf = new File(targetLocation, sourceLocation.getName());
                
            	if (!tarf.exists())
            		StorageUtil.mkdir(tarf,ApplicationBase.getInstance().getBaseContext());
            	
                String[] children = sourceLocation.list();
                for (int i = 0; i < children.length; i++)
                {
                    // The child target carries the child's own name, so the equal-name rule reuses
                    // it instead of nesting again. A file child's target does not exist yet, so it
                    // is treated as the file path.
                    copyDirectory(new File(sourceLocation, children[i]), new File(tarf, children[i]),iscopy);
                }
            }
            //move folder, delete sfile
            if(!iscopy){
            	StorageUtil.deleteFile(sourceLocation,ApplicationBase.getInstance().getBaseContext());
            }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
    }
	
	
	
	/**
	 * Stores the file locally by moving it into the path folder: copyDirectory runs with iscopy
	 * false, so uploadfile is deleted afterwards. The folder is created if missing, and an
	 * existing name is refused. fmID, coverIfExists, remoteName and the handler are not used.
	 * Result is true once the name check passes, because copyDirectory reports no errors back.
	 */
	@Override
	 public FuncResult<Long> UploadFile(String path,File uploadfile,long fmID,boolean coverIfExists,String remoteName,Handler	handler){
		String filename = path.replace("\\", "/");
		FuncResult<Long> fr = new FuncResult<Long>();
		
		File fo = new File(filename);
		if (!fo.exists())
			fo.mkdirs();
		
    	fr.Result = true;
		String newpathname = filename+"/"+uploadfile.getName();
		File nf = new File(newpathname);
		if (nf.exists()){
			fr.Result = false;
			fr.Description = "Same file exists in same folder";
			return fr;
		}
    	
		copyDirectory(uploadfile, nf,false);
		
        fr.Result = true;
        
		return fr;
	}

	/**
	 * Does no existence check; a missing path still yields an item, with size 0, epoch times and
	 * type 1.
	 */
	@Override
	public ObjItem GetObjItemByPath(String path){
		String filename = path.replace("\\", "/");
		
		return SetObjItem(new File(filename));
	}


	@Override
	public FuncResult<Boolean> DownloadFile(long fmID,long FileSize, String destMD5,
			OutputStream stream, long SourceID, Handler handler,
			String remoteNode) {
		return null;
	}


	@Override
	public FuncResult<String> getDropboxList() {
		return null;
	}


	@Override
	public FuncResult<String> getPSDList() {
		return null;
	}


	@Override
	public FuncResult<String> getSomeFilesPublishedURL(String[] paths) {
		return null;
	}


	@Override
	public FuncResult<Boolean> FileLockProcess(String remotePath, APILockUnLockFile.LockAction lockOrUnLock, 
			APILockUnLockFile.LockType lockType, APILockUnLockFile.LockScope scopeOfPath, boolean recursiveLock, String lockedPath) {
		return null;
	}


	@Override
	public FuncResult<Boolean> DownloadFile(long fmID, long FileSize, String destMD5,
			OutputStream stream, long SourceID,
			ITransferTaskManagerProgressHandler msgHandler) {
		return null;
	}


	@Override
	public FuncResult<HashMap<String, LockFileInfo>> getLockedList(Context context, String folder,
			boolean shouldGetPublishPhotos, String remoteNode) {
		return null;
	}


	@Override
	public FuncResult<Boolean> PasteJustOnserver(Clipboard cb, ObjItem destFolder,
			Handler handler) {
		
		return null;
	}


	@Override
	public FuncResult<Long> UploadFile(String path, File uploadfile,
			long fmID, boolean coverIfExists, long uploadSize,
			ITransferTaskManagerProgressHandler msgHandler) {
		
		return null;
	}
	
	@Override
	public FuncResult<Long> UploadFile(String path, File file,
			long folderid, long orgsize, boolean coverIfExists, String remoteName, Handler progressHandler, long uploadSize, ITransferTaskManagerProgressHandler msgHandler) {
		return null;
	}

	@Override
	public FuncResult<Long> UploadFile(String path, File file,
			long folderid, boolean coverIfExists, String remoteName, Handler progressHandler, long uploadSize, ITransferTaskManagerProgressHandler msgHandler) {
		return null;
	}
	
	@Override
	public FuncResult<Long> UploadStreamWithGivenName(long folderid,String folder,InputStream stream, String FileName, long filesize,
			long starttime,boolean coverIfExists, String remoteName, Handler progressHandler){
		return null;
	}


	@Override
	public FuncResult<Boolean> DownloadFile(long fmID, long FileSize, String destMD5,
			OutputStream stream, String remoteNode, Handler handler) {
		return null;
	}


	@Override
	public FuncResult<ObjItem> GetFileDetail(String objPath) {
		return null;
	}


	@Override
	public FuncResult<ObjItem> GetFileByIndex(String floderPath, int index,
			boolean imageOnly, Handler handler) {
		return null;
	}


	@Override
	public FuncResult<Boolean> DownloadFile(long fmID, long orgsize,
			String destMD5, OutputStream stream, long SourceID,
			String deviceName, Handler progressHandler, long downloadSize,
			ITransferTaskManagerProgressHandler msgHandler) {
		return null;
	}
	
	@Override
	public FuncResult<Boolean> DownloadFile(long fmID, long orgsize,
			String destMD5, OutputStream stream,
			String deviceName, Handler progressHandler, long downloadSize,
			ITransferTaskManagerProgressHandler msgHandler,String thumbdownloadPath) {
		return null;
	}


	@Override
	public FuncResult<List<ObjItem>> GetFileFolderList2(long pFrom, long pTo,
			String path, boolean includeHidden, boolean picfileonly)
	{
		return null;
	}


	/**
	 * Returns null. Paste's call through apiUtil checks frObj against null before reading it.
	 */
	@Override
	public FuncResult<ObjItem> GetFolderDetail(String path) {
		return null;
	}


	@Override
	public FuncResult<Boolean> DownloadFile(long fmID, long orgsize,
			String destMD5, OutputStream stream, String deviceName, Handler progressHandler,
			long downloadSize, ITransferTaskManagerProgressHandler msgHandler) {
		return null;
	}


	@Override
	public FuncResult<List<ObjItem>> GetFileFolderList_photos(Context context,
			String stPath, boolean sync, String dateAsc, String dateDesc) {
		return null;
	}
}
