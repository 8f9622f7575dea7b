package dhq.common.api;

import android.content.Context;
import android.os.Handler;

import dhq.common.data.Clipboard;
import dhq.common.data.FuncResult;
import dhq.common.data.LockFileInfo;
import dhq.common.data.ObjItem;
import dhq.common.itface.ITransferTaskManagerProgressHandler;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Contract for the file operations the app performs through the server API. Most methods return a
 * FuncResult whose Result flag reports success and whose Description carries the failure text, so
 * callers check the flag before using the payload.
 */
public interface IFileAPI {

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>Get the Dropbox list.</dd>
	 * </dl>
	 */
	FuncResult<String> getDropboxList();

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>Get the PSD list.</dd>
	 * </dl>
	 */
	FuncResult<String> getPSDList();

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>1. Get Files/Folders List</dd>
	 * </dl>
	 * 
	 * @param relatePath
	 *            parent folder relative path.
	 * @return the files and folders just under the parent folder. Return
	 *         corresponding ResultCode
	 */
	FuncResult<List<ObjItem>> GetFileFolderList_Album(String relatePath);

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>1. Get Files/Folders List</dd>
	 * </dl>
	 * 
	 * @param strParentPath
	 *            parent folder path.
	 * @return the files and folders just under the parent folder. Return
	 *         corresponding ResultCode
	 */
	FuncResult<List<ObjItem>> GetFileFolderList(String strParentPath);
	
	/**
	 * Same inputs as GetFileFolderList2, but only the paths of the matching items come back. Set
	 * needGetFoldersAlso to also receive folders under the viewed node.
	 */
	FuncResult<List<String>> GetFileFolderListPaths(long viewingFolderNodeID,
			long viewingMediaNodeId, String fileFilterExts,
			boolean needGetFoldersAlso);

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>1. Get Files/Folders List</dd>
	 * </dl>
	 * 
	 * @param fileFilterExts
	 *            file ext filter.
	 * @return the files and folders just under the parent folder. Return
	 *         corresponding ResultCode
	 */
	FuncResult<List<ObjItem>> GetFileFolderList2(long viewingFolderNodeID,
			long viewingMediaNodeId, String fileFilterExts,
			boolean needGetFoldersAlso);

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>1. Get Files/Folders List</dd>
	 * </dl>
	 * 
	 * @param fileFilterExts
	 *            file ext filter.
	 * @return the files and folders just under the parent folder. Return
	 *         corresponding ResultCode
	 */
	FuncResult<List<ObjItem>> GetFileFolderList2(long viewingFolderNodeID,
			long viewingMediaNodeId, String fileFilterExts,
			boolean needGetFoldersAlso, boolean getExtendItemProperty);

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>1. Get Files/Folders List</dd>
	 * </dl>
	 * 
	 * @param mContext
	 *            Context object.
	 * @param strParentPath
	 *            parent folder path.
	 * @param includeVideoInSearch
	 *            Whether include videos in result or not.
	 * @param sortField
	 *            which column in MediaStore.Images.Media column name. For
	 *            example : MediaStore.Images.Media.TITLE;
	 * @param sortOrder
	 *            asc ? "asc" : "desc" 
	 * @return the files and folders just under the parent folder (just under
	 *         this level).
	 */
	FuncResult<List<ObjItem>> GetFileFolderList_photos(
			Context mContext, String strParentPath,
			boolean includeVideoInSearch, String sortField, String sortOrder);

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>1. Upload File</dd>
	 * </dl>
	 * 
	 * @param strParentFolderPath
	 *            Folder that contain the uploading file
	 * @param strFileFullPath
	 *            The uploading file.
	 * @return the status of this upload.
	 */
	FuncResult<Long> UploadFile(String strParentFolderPath,
			File strFileFullPath, long leaveUploadMessageRefLen,
			long startPosition, boolean startOver, String uploadFileName,
			Handler sendUIMessageHandler, long skipBytes,
			ITransferTaskManagerProgressHandler iTaskManagerCallbackfunction);

	/**
	 * Upload overload that takes startOver before startPosition. That parameter order is the
	 * reverse of the fuller overload, so check positional arguments against the exact signature.
	 */
	FuncResult<Long> UploadFile(String strParentFolderPath,
			File strFileFullPath, long leaveUploadMessageRefLen,
			boolean startOver, long startPosition,
			ITransferTaskManagerProgressHandler iTaskManagerCallbackfunction);

	/**
	 * Upload overload that reports through a plain Handler and sends the file under
	 * uploadFileName. It takes no resume position and no task-manager callback.
	 */
	FuncResult<Long> UploadFile(String strParentFolderPath,
			File strFileFullPath, long leaveUploadMessageRefLen,
			boolean startOver, String uploadFileName, Handler callBack);

	/**
	 * Upload overload that skips skipBytesWhenFileExists bytes when the target exists. The resume
	 * offset is given as a byte count, not a start position.
	 */
	FuncResult<Long> UploadFile(String strParentFolderPath,
			File strFileFullPath, long leaveUploadMessageRefLen,
			boolean startOver, String uploadFileName, Handler sendUIMsgHandler,
			long skipBytesWhenFileExists,
			ITransferTaskManagerProgressHandler iFileUniqueMessageHandler);

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>1. upload stream</dd>
	 * </dl>
	 */
	FuncResult<Long> UploadStreamWithGivenName(long notUsedDID,
			String remoteFullFileName, InputStream fileStream,
			String oldfileFullPath, long fileLength, long startPosit,
			boolean startOver, String GUID_str, Handler msgSender);

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>1. Download single File</dd>
	 * </dl>
	 * 
	 * @param downloadDestStream
	 *            Destination Stream of this file to fullfill.
	 * @return return status of this file downloading
	 */
	FuncResult<Boolean> DownloadFile(long folderID, long fileID,
			String fileName, OutputStream downloadDestStream, String GUID,
			Handler msgSender);

	/**
	 * Download overload that takes a skipBytes count and a progressID, with no guid. This
	 * skipBytes long sits where other overloads put the guid string, so a call with the wrong
	 * argument types picks a different overload.
	 */
	FuncResult<Boolean> DownloadFile(long folderID, long fileID,
			String fileName, OutputStream downloadDestStream, long skipBytes,
			Handler packetBufferHandler,
			String progressID);

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>1. Download single File</dd>
	 * </dl>
	 * 
	 * @param downloadDestStream
	 *            Destination Stream of this file to fullfill.
	 * @return return status of this file downloading
	 */
	FuncResult<Boolean> DownloadFile(long folderID, long fileID,
			String fileName, OutputStream downloadDestStream, String guid,
			Handler packetBufferHandler, long fileLength,
			ITransferTaskManagerProgressHandler IProgressHandler,
			String progressID);

	/**
	 * Download overload that resumes by skipBytes and has no fileLength. The two long parameters
	 * of the neighbouring overloads are easy to confuse here.
	 */
	FuncResult<Boolean> DownloadFile(long folderID, long fileID,
			String fileName, OutputStream downloadDestStream, String guid,
			Handler packetBufferHandler, long skipBytes,
			ITransferTaskManagerProgressHandler IProgressHandler);
	
	/**
	 * Download overload with both skipBytesWhenFileExists and fileLength. The skip count comes
	 * before guid in this signature.
	 */
	FuncResult<Boolean> DownloadFile(long folderID, long fileID,
			String fileName, OutputStream downloadDestStream,
			long skipBytesWhenFileExists, String guid, Handler packetBufferHandler,
			long fileLength,
			ITransferTaskManagerProgressHandler IProgressHandler);

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>1. create or rename Folder</dd>
	 * </dl>
	 * 
	 * @param folderID
	 *            folder
	 * @param folderName
	 *            folder name
	 * @return return state
	 */
	FuncResult<Long> NewEditFolder(String folderID, String folderName);

	/**
	 * Parameters here are named loosely: notused and string. Pass values that follow the
	 * implementation, not these names.
	 */
	FuncResult<Boolean> EditFile(String nodePath, String filePath,
			String string, String notused);

	FuncResult<ObjItem> GetFileDetail(String fullPath);

	/**
	 * Files and folders are passed in separate arrays. Progress or completion goes to
	 * deleteFileFolderHandler.
	 */
	FuncResult<Boolean> Delete(String[] fileList, String[] folderList,
			Handler deleteFileFolderHandler);

	FuncResult<Boolean> Copy(ObjItem[] srcItems, Clipboard clipBoard);

	FuncResult<Integer> GetSubFilesNum(String strParentPath);

	FuncResult<Long> NewFile(String parentPath, String fileName, String fileType);

	FuncResult<ObjItem> GetFolderDetail(String parentPath);

	/**
	 * Download selected by viewing node IDs and an extension filter rather than by a file ID.
	 */
	FuncResult<Boolean> DownloadFile(long viewingFolderNodeID,
			long viewingMediaNodeId, String fileFilterExts,
			OutputStream downloadDestStream, long skipBytes,
			ITransferTaskManagerProgressHandler iTaskManagerCallbackfunction);

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>Lock or unlock one file or folder.</dd>
	 * </dl>
	 * 
	 * @param nodePath
	 *            This file path or folder path.
	 * @param lockAction
	 * @param lockType
	 * @param lockScope
	 * @param byPassShare
	 * @return return the operate result of this API
	 */
	FuncResult<Boolean> FileLockProcess(String nodePath,
			APILockUnLockFile.LockAction lockAction,
			APILockUnLockFile.LockType lockType,
			APILockUnLockFile.LockScope lockScope,
			boolean byPassShare, String strNotUsed);

	/**
	 * <dl>
	 * <dt><b>FileAPI</b></dt>
	 * <dd>1. Get locked files</dd>
	 * </dl>
	 * 
	 * @param nodePath
	 *            This request parent node path.
	 */
	FuncResult<HashMap<String, LockFileInfo>> getLockedList(Context mContext,
			String nodePath, boolean strIncludeSubFolder,
			String strPublishedLockedOnly);

	/**
	 * Paste places the clipboard items under destinationNode. PasteJustOnserver is the variant
	 * restricted to the server side.
	 */
	FuncResult<Boolean> Paste(Clipboard clipboard, ObjItem destinationNode,
			Handler msgHandler);

	FuncResult<Boolean> PasteJustOnserver(Clipboard clipboard,
			ObjItem destinationNode, Handler msgHandler);

	/**
	 * Two overloads share this name. Here the int is an index into filePath; in the other overload
	 * it is a totalCount paired with a progress handler.
	 */
	FuncResult<ObjItem> GetFileByIndex(String filePath, int nIndex,
			boolean isFilterFilesWithoutPreviewer);

	FuncResult<ObjItem> GetFileByIndex(String startPath, int totalCount,
			boolean isFilterFilesWithoutPreviewer, Handler progressHandler);

	/**
	 * Reverse of GetFileByIndex: finds the position of fileName within strDirName. Use the same
	 * isFilterFilesWithoutPreviewer flag so that indexes match.
	 */
	FuncResult<Integer> GetIndexOfFiles(String strDirName, String fileName,
			boolean isFilterFilesWithoutPreviewer);

	FuncResult<String> getSomeFilesPublishedURL(String[] strFilePaths);

	/**
	 * Returns the ObjItem directly rather than wrapped in a FuncResult, so there is no failure
	 * description.
	 */
	ObjItem GetObjItemByPath(String strPath);

	FuncResult<Long> SaveStreamWithGiveName(
			ObjItem parentLocalDirNode, InputStream fileStream,
			String fileFullPath);

	/**
	 * Success payload is a String.
	 */
	FuncResult<String> DownloadFileWithCache(ObjItem sourcePath,
			String localtempPath, Handler progressHandler,
			ITransferTaskManagerProgressHandler iFileUniqueMessageHandler);

}
