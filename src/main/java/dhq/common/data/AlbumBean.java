/*
 * Holds one media item shown in an album: its path, names, thumbnail path, parent folder position,
 * times, file ID and size, with plain getters and setters. clone makes a shallow copy, so the Date
 * fields are shared between copies. isPreviewCached rebuilds the preview download URL from the
 * item's fields and asks the image loader's disk cache whether a file exists for that exact URL.
 */
package dhq.common.data;

import com.nostra13.universalimageloader.core.ImageLoader;

import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class AlbumBean implements Serializable, Cloneable{

    public String getLayerPath() {
        return layerPath;
    }

    void setLayerPath(String layerPath) {
        this.layerPath = layerPath;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public long getFolderID() {
        return folderID;
    }

    public void setFolderID(long folderID) {
        this.folderID = folderID;
    }

    public int getParentPos() {
        return parentPos;
    }

    public void setParentPos(int parentPos) {
        this.parentPos = parentPos;
    }

    private String layerPath;
	private String parentPath;
	private long shareID = 0;
    private String filePath = null;
    private String name = null;
    private String title = null;
    private String ThumbPath = null;
    /**
     * Stays -1 until a parent folder index is set.
     */
    private int parentFolderIndex = -1;
    private String parentFolderName = "";
    private long createTime = 0,folderID;
    private String mimeType = null;
    private String time ="";
    private boolean isNewTime = false;
    private int totalSize = 0,parentPos = 0;
    private int relativePos = 0;
    private Date ModifyDate;
    private Date CreateDate;
    private long fileID,fileSize;


    
    /**
     * setIsNewTime and setIsNewTimeOrName write the same flag, and both isNewTime and
     * getIsNewTimeOrName read it.
     */
    public void setIsNewTime(boolean isNewTime)
    {
    	this.isNewTime=isNewTime;
    }

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public String getParentFolderName() {
		return parentFolderName;
	}

	public void setParentFolderName(String parentFolderName) {
		this.parentFolderName = parentFolderName;
	}


	public Date getModifyDate() {
		return ModifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		ModifyDate = modifyDate;
	}

	public Date getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(Date createDate) {
		CreateDate = createDate;
	}

public String getFilePath() {
	return filePath;
}

public void setFilePath(String filePath) {
	this.filePath = filePath;
}

public String getThumbPath() {
	return ThumbPath;
}

public void setThumbPath(String thumbsPath) {
	this.ThumbPath = thumbsPath;
}

public int getParentFolderIndex() {
	return parentFolderIndex;
}

public void setParentFolderIndex(int parentFolderIndex) {
	this.parentFolderIndex = parentFolderIndex;
}

public long getCreateTime() {
	return createTime;
}

public void setCreateTime(long createTime) {
	this.createTime = createTime;
}

public String getMimeType() {
	return mimeType;
}

public void setMimeType(String mimeType) {
	this.mimeType = mimeType;
}

public String getName() {
	return name;
}

public void setName(String name) {
	this.name = name;
}

public String getTitle() {
	return title;
}

public boolean isNewTime()
{
	return this.isNewTime;
}

public void setTitle(String title) {
	this.title = title;
}

public String getTime() {
	return time;
}

public void setTime(String time) {
	this.time = time;
}

public boolean getIsNewTimeOrName() {
	return isNewTime;
}

public void setIsNewTimeOrName(boolean isNewTimeOrName) {
	this.isNewTime=isNewTimeOrName;
}

public int getRelativePos() {
	return relativePos;
}

public void setRelativePos(int relativePos) {
	this.relativePos = relativePos;
}

public long getFileID() {
	return fileID;
}

public void setFileID(long fileID) {
	this.fileID = fileID;
}

@Override
public Object clone() {
	// Object.clone copies each field shallowly, and because the class implements Cloneable the
	// catch branch does not run.
	AlbumBean o = null; try{ o = (AlbumBean)super.clone(); }
	catch(CloneNotSupportedException e) { e.printStackTrace(); } return o;
}

public long getFileSize()
{
	return fileSize;
}

public void setFileSize(long fileSize)
{
	this.fileSize=fileSize;
}

// Checks whether the preview image for this item is already in the image loader's disk cache.
public boolean isPreviewCached() {
    // An item whose name is not an image returns false without the cache being checked.
    if (StringUtil.IsImage(name)) {
        String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_Download");
        // A fileID of 0 means the item is addressed by its URL-encoded path instead of its ID.
        if (fileID == 0) {
            try {
                url += "?filepath=" + URLEncoder.encode(filePath, "utf-8") + "&forcedDownload=true&outputErrorInHeader=true";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            url += "?fileID=" + fileID + "&forcedDownload=true&outputErrorInHeader=true";
        }
        // Share parameters are added only for a positive shareID, and shareID starts at 0.
        if (shareID > 0) url += "&share=true&shareID=" + shareID;
        url += "&size=pv";
        String imageSize = "pv";
        // The cache key is the whole string, so the parameters and their order must match those
        // used when the preview was stored. For example, fileID 42, fileSize 1000 and shareID 0
        // give
        // ?fileID=42&forcedDownload=true&outputErrorInHeader=true&size=pv&startByte=0&numBytes=1000&fileSize=pv&compress=false.
        // The fileSize parameter carries the size name pv, while numBytes carries the byte count.
        url += "&startByte=0&numBytes=" + fileSize + "&fileSize=" + imageSize + "&compress=false";
        return ImageLoader.getInstance().getDiskCache().get(url).exists();
    }else return false;
}
	 
}
