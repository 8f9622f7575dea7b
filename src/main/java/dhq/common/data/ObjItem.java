/*
 * Holds the metadata of one cloud-storage file or folder and works out where its content can be
 * found: a remote download URL, a full copy in the local cache, a ".pv.pdf" partial preview beside
 * it, or a preview image in the image loader's disk cache. PathUtil.GetCachedFilePath(ObjPath,
 * ...) gives the base local path. The cache checks, the file getters and the rename all derive
 * from it, so they agree only while ObjPath and ObjName match what was cached. Items sort by
 * ModifyTime in the direction set globally in CommonParams.
 */
package dhq.common.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StorageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.TextUtils;
import dhq.common.util.UIUtil;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class ObjItem implements Serializable, Comparable<ObjItem> {
	private static final long serialVersionUID = 1L;
	public long ObjID;
	public String ObjName;
	public String ObjPath;
	public int ObjType;
	public long ObjSize;
	public int SubFilesCount;
	public int SubFoldersCount;
	public String Modify;
	public Date ModifyTime;
	public Date CreateTime;
	public int Permission;
	public String Md5Code;
	public long ShareID;
	public long CreatorID;
	public Date RefreshTime;
	public String Description = "";
	public String caption = "";
	/**
	 * Defaults to CloudStorage; ObjLocalItem's constructor switches it to LocalStorage.
	 */
	public DataSourceType DataSource = DataSourceType.CloudStorage;
	
	public long getObjID() {
		return ObjID;
	}
	public void setObjID(long objID) {
		ObjID = objID;
	}
	public String getObjName() {
		return ObjName;
	}
	public void setObjName(String objName) {
		ObjName = objName;
	}
	public String getObjPath() {
		return ObjPath;
	}
	public void setObjPath(String objPath) {
		ObjPath = objPath;
	}
	public int getObjType() {
		return ObjType;
	}
	public void setObjType(int objType) {
		ObjType = objType;
	}
	public long getObjSize() {
		return ObjSize;
	}
	public void setObjSize(long objSize) {
		ObjSize = objSize;
	}
	public int getSubFilesCount() {
		return SubFilesCount;
	}
	public void setSubFilesCount(int subFilesCount) {
		SubFilesCount = subFilesCount;
	}
	public int getSubFoldersCount() {
		return SubFoldersCount;
	}
	public void setSubFoldersCount(int subFoldersCount) {
		SubFoldersCount = subFoldersCount;
	}
	public String getModify() {
		return Modify;
	}
	public void setModify(String modify) {
		Modify = modify;
	}
	public Date getModifyTime() {
		return ModifyTime;
	}
	public void setModifyTime(Date modifyTime) {
		ModifyTime = modifyTime;
	}
	public Date getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(Date createTime) {
		CreateTime = createTime;
	}
	public int getPermission() {
		return Permission;
	}
	public void setPermission(int permission) {
		Permission = permission;
	}
	public String getMd5Code() {
		return Md5Code;
	}
	public void setMd5Code(String md5Code) {
		Md5Code = md5Code;
	}
	public long getShareID() {
		return ShareID;
	}
	public void setShareID(long shareID) {
		ShareID = shareID;
	}
	public long getCreatorID() {
		return CreatorID;
	}
	public void setCreatorID(long creatorID) {
		CreatorID = creatorID;
	}
	public Date getRefreshTime() {
		return RefreshTime;
	}
	public void setRefreshTime(Date refreshTime) {
		RefreshTime = refreshTime;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public DataSourceType getDataSource() {
		return DataSource;
	}
	public void setDataSource(DataSourceType dataSource) {
		DataSource = dataSource;
	}	
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public Bitmap GetThumbnail(String sessionID, int Thumb_max_width, int Thumb_max_height){
		return GetThumbnail(sessionID, Thumb_max_width, Thumb_max_height,false);
	}
	/**
	 * With refreashCache true, the thumbnail is decoded only from the locally cached file for
	 * ObjPath, and an empty cached path yields null. With false, it is fetched from the web
	 * through UIUtil using this item and sessionID.
	 */
	public Bitmap GetThumbnail(String sessionID, int Thumb_max_width, int Thumb_max_height,boolean refreashCache){
		Bitmap bmp = null;
		if (refreashCache){
			String cachedFilePath = PathUtil.GetCachedFilePath(ObjPath, sessionID);
			if (!cachedFilePath.equals(""))
				bmp = UIUtil.GetImageThumbnail(cachedFilePath, Thumb_max_width, Thumb_max_height);
		}else{			

			bmp = UIUtil.GetImageBitmapFromWeb(this,sessionID, Thumb_max_width, Thumb_max_height);
		}
		return bmp;
	}
	public String GetFullURL(){
        // The server-host check runs on its own thread and is not awaited, so the URL is built
        // from whatever GetUrlBase returns at this moment; for ObjID 42 it ends with
        // "/file/df.aspx?sesID=<session>&fileID=42".
        new Thread(CheckRemoteServer.getHostRunnable()).start();

		return ApplicationBase.getInstance().GetUrlBase() + "/file/df.aspx?sesID=" + ApplicationBase.getInstance().sessionID + "&fileID=" +ObjID;
	}
		@Override
		public int compareTo(ObjItem another) {

			// When the global direction is "desc" in any letter case, newer ModifyTime sorts
			// first; any other value sorts oldest first. Both items need a non-null ModifyTime.
			if(CommonParams.Album_server_sort_direction.equalsIgnoreCase("desc"))
			{
			if (ModifyTime.before(another.ModifyTime))
				return 1;
			else if (ModifyTime.after(another.ModifyTime))
				return -1;
			else
				return 0;} else {
			if (ModifyTime.before(another.ModifyTime))
					return -1;
				else if (ModifyTime.after(another.ModifyTime))
					return 1;
				else
					return 0;
			}
		}
		public boolean isCached(){
			String cachedPath = PathUtil.GetCachedFilePath(ObjPath, "");
			String cachedPdfPath = cachedPath + ".pv.pdf";
			// An empty cached path counts as not cached even when the preview image is in the disk
			// cache, because the emptiness check is evaluated first.
			return !TextUtils.isEmpty(cachedPath) && (StorageUtil.FileExist(cachedPath) || StorageUtil.FileExist(cachedPdfPath) || isPreviewCached());//文件已经下载过了，或者是局部下载的pdf已经下载过了 ,或者是预览图已经下载过了直接打开

		}
		public boolean isMasterCached(){
			String cachedPath = PathUtil.GetCachedFilePath(ObjPath, "");
			return !TextUtils.isEmpty(cachedPath) && StorageUtil.FileExist(cachedPath);

		}
	/***
	 * 判断pdf需要的预览图是否已经准备好
	 */
	public boolean isPdfPVCached(){
		String cachedPath = PathUtil.GetCachedFilePath(ObjPath, "");
		String cachedPdfPath = cachedPath + ".pv.pdf";
		return !TextUtils.isEmpty(cachedPath) && StorageUtil.FileExist(cachedPdfPath) ;
	}

	public boolean isPreviewCached(){//预览图是否已在图片磁盘缓存中
		boolean bResult = false;
		if(StringUtil.IsImage(getObjName())) {//如果是图片
			String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_Download");
			// With ObjID 0 the file is addressed by its URL-encoded path instead of its ID; an
			// encoding failure is only printed and that query part is left off.
			if (ObjID == 0) {
				try {
					url += "?filepath=" + URLEncoder.encode(ObjPath, "utf-8") + "&forcedDownload=true&outputErrorInHeader=true";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else
				url += "?fileID=" + ObjID + "&forcedDownload=true&outputErrorInHeader=true";

			if (ShareID > 0) {
				url += "&share=true&shareID=" + ShareID;
			}
			url += "&size=pv";
			// The finished URL is the key looked up in the image loader's disk cache, so it has to
			// match, character for character, the URL the preview was downloaded with; ObjSize is
			// sent as the byte count.
			url += "&startByte=0&numBytes=" + ObjSize + "&fileSize=pv&compress=false&path=" + ObjPath;
			File 	file = ImageLoader.getInstance().getDiskCache().get(url);
			bResult =   file.exists();
		}
		return bResult;
	}
	/**
	 * Builds the preview-image download URL the same way as isPreviewCached, but without the
	 * trailing path parameter, and returns the disk-cache file for that key without checking that
	 * it exists.
	 */
	public File getImgPVFile(){
		String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_Download");
		if (ObjID == 0){
			try {
				url += "?filepath=" + URLEncoder.encode(ObjPath, "utf-8") + "&forcedDownload=true&outputErrorInHeader=true";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else
			url += "?fileID=" + ObjID + "&forcedDownload=true&outputErrorInHeader=true";

		if (ShareID > 0) {
			url += "&share=true&shareID=" + ShareID;
		}
		url += "&size=pv";
		url+= "&startByte=0&numBytes=" + ObjSize + "&fileSize=pv&compress=false";
		return  ImageLoader.getInstance().getDiskCache().get(url);
	}
	public File getPvCachedFile(){
		String cachedPath = PathUtil.GetCachedFilePath(ObjPath, "");
		// The partial preview sits beside the full copy with ".pv.pdf" appended, so
		// ".../report.doc" becomes ".../report.doc.pv.pdf"; the File is returned whether or not it
		// exists.
		cachedPath = cachedPath + ".pv.pdf";
		return new File(cachedPath);
	}
	public File getMasterCachedFile(){
		String cachedPath = PathUtil.GetCachedFilePath(ObjPath, "");
		if (StorageUtil.FileExist(cachedPath))
			return new File(cachedPath);
		else
			return null;
	}

	/**
	 * Prefers the full download and falls back to the ".pv.pdf" partial preview, returning null
	 * when neither exists.
	 */
	public File getCachedFile(){
		String cachedPath = PathUtil.GetCachedFilePath(ObjPath, "");
		if (StorageUtil.FileExist(cachedPath))
			return new File(cachedPath);
		else{
			cachedPath = cachedPath + ".pv.pdf";
			if(StorageUtil.FileExist(cachedPath)){
				return new File(cachedPath);
			}
		}
		return null;
	}

/**
 * Renames the cached full file and the ".pv.pdf" file to a new name, so it must run while ObjName
 * still holds the old name. String.replace swaps every occurrence of the old name in the absolute
 * path: with "b.txt", ".../a.txt" becomes ".../b.txt" and ".../a.txt.pv.pdf" becomes
 * ".../b.txt.pv.pdf". A file already at the target path is deleted first, and errors are only
 * printed.
 */
public void updateFileCaches(String newFileName){
	File file = getMasterCachedFile();
	if(file!=null&&file.exists()) {
		Log.e("updateFileCaches--", file.getAbsolutePath());
		try {
			String oldPath = file.getAbsolutePath();
			if(oldPath.contains(getObjName())){
				String newPath = oldPath.replace(getObjName(), newFileName);
				File newFile = new File(newPath);
				if(newFile.exists())
					newFile.delete();
				file.renameTo(newFile);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	File pvfile = getPvCachedFile();
	if(pvfile!=null&&pvfile.exists()){
		Log.e("updateFileCaches--", pvfile.getAbsolutePath());
		try {
			String oldPath = pvfile.getAbsolutePath();
			if(oldPath.contains(getObjName())){
				String newPath = oldPath.replace(getObjName(), newFileName);
				File newFile = new File(newPath);
				if(newFile.exists())
					newFile.delete();
				pvfile.renameTo(newFile);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
