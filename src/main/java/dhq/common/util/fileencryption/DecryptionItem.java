/*
 * Holds what is needed to decrypt and show one file: its uri, name and path, the image options,
 * the target view and the item type.
 */
package dhq.common.util.fileencryption;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import dhq.common.ui.gallerywidget.TouchImageView_server_local;

public class DecryptionItem {
	public String uriPath;
	public String fileName;
	public String filePath;
	public DisplayImageOptions opt;
	public TouchImageView_server_local  tiv;
	public DecryptionItemType itemType;

}
