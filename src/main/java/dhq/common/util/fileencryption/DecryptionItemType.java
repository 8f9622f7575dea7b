/*
 * Item kinds, separating server from local sources and media from document types.
 */
package dhq.common.util.fileencryption;

public enum DecryptionItemType {
	ServerImage, LocalImage, LocalVideo, ServerVideo,ForShare,LocalTxT, LocalPDF, LocalAudio
	, LocalAPK,ServerOffice,LocalOffice ,TypeOthers,
}
