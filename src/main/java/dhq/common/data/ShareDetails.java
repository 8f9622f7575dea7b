/*
 * Describes one share: its name, description, password, visit count, member list, category IDs,
 * price, and flags for search, change notification and comments, plus the shared folder's ID and
 * path, a permission ID, the published URL and the share ID. Fields are public, with plain getters
 * and setters that read or write them directly. Text fields default to empty strings, while
 * CreateTime defaults to null.
 */
package dhq.common.data;

import java.util.Date;

/**
 * 分享的详细信息
 */
public class ShareDetails {

	public Date CreateTime = null;// 创建时间
	public String shareName = "";// 分享名称
	public String description = "";// 描述
	public String sharePWD = "";// 分享密码
	public int vistNum = 0;// 访问次数
	public String users = "";// 分享给了哪些成员
	public int cateID = 0;// 分享信息的类ID
	public int subCateID = 0;// 分子类ID
	/**
	 * Price is kept as text here, unlike the numeric price in PsdItem.
	 */
	public String pricePerFile = "";// 每个文件价格
	public boolean Searchable = false;// 是否可搜索到
	public long folderID = 0L;// 文件夹的ID
	public String folderPath = "";// 文件/件夹的路径
	public int permissionID = 0;// 权限ID
	/**
	 * Reached through isShareToallMember and setShareToallMember rather than through accessors
	 * named after the field.
	 */
	public boolean isInclude = false;// 是否包含文件夹内所有数据
	public boolean shareCHGNotification = false;// 是否启用分享更改通知
	public boolean enableComment = false;// 是否启用评论
	/**
	 * publishShareURL and shareID have no getters or setters and are read and written directly.
	 */
	public String publishShareURL = "";// 发布的分享文件的URI
	public long shareID = 0L;// 分享ID
	
	public Date getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(Date createTime) {
		CreateTime = createTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getVistNum() {
		return vistNum;
	}

	public void setVistNum(int vistNum) {
		this.vistNum = vistNum;
	}

	public String getShareName() {
		return shareName;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}

	public String getSharePWD() {
		return sharePWD;
	}

	public void setSharePWD(String sharePWD) {
		this.sharePWD = sharePWD;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public int getCateID() {
		return cateID;
	}

	public void setCateID(int cateID) {
		this.cateID = cateID;
	}

	public int getSubCateID() {
		return subCateID;
	}

	public void setSubCateID(int subCateID) {
		this.subCateID = subCateID;
	}

	public String getPricePerFile() {
		return pricePerFile;
	}

	public void setPricePerFile(String pricePerFile) {
		this.pricePerFile = pricePerFile;
	}

	public boolean isSearchable() {
		return Searchable;
	}

	public void setSearchable(boolean searchable) {
		Searchable = searchable;
	}

	public long getFolderID() {
		return folderID;
	}

	public void setFolderID(long folderID) {
		this.folderID = folderID;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public int getPermissionID() {
		return permissionID;
	}

	public void setPermissionID(int permissionID) {
		this.permissionID = permissionID;
	}

	/**
	 * Returns isInclude under the name isShareToallMember; the matching setter writes the same
	 * field.
	 */
	public boolean isShareToallMember() {
		return isInclude;
	}

	public void setShareToallMember(boolean isInclude) {
		this.isInclude = isInclude;
	}

	public boolean isShareCHGNotification() {
		return shareCHGNotification;
	}

	public void setShareCHGNotification(boolean shareCHGNotification) {
		this.shareCHGNotification = shareCHGNotification;
	}

	public boolean isEnableComment() {
		return enableComment;
	}

	public void setEnableComment(boolean enableComment) {
		this.enableComment = enableComment;
	}
}
