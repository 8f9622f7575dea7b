/*
 * Shared image sizes, preference names, virtual folder paths and app identifiers, some final and
 * some reassignable at run time.
 */
package dhq.common.data;

public class CommonParams {
	public static final int ThumbnailImageWidth=640;
	public static final int ThumbnailImageHeight=480;
	public static final int DetailImageWidth=320;
	public static final int DetailImageHeight=240;
	/**
	 * These preference names are not final. Customers.IsLogon uses the "CameraFTPViewer" literal
	 * directly, not VIEW_SP_NAME.
	 */
	public static String CAMERA_SP_NAME = "CloudCamera";
	public static String VIEW_SP_NAME = "CameraFTPViewer";
	/**
	 * Copies VIEW_SP_NAME's value when the class initialises, so a later reassignment of
	 * VIEW_SP_NAME does not reach DHQ_SP_NAME.
	 */
	public static String DHQ_SP_NAME = VIEW_SP_NAME;
	public static final String WaterMark_format_default="System Default";
	
	public static String DHQ_Encrypted_folder="\\My Documents\\My Encrypted Data";
	
	public static final int DHQ_saveback_monitor_Num=10;
	
	public static String Album_server_sort_direction="DESC";
	
	/**
	 * The virtual paths begin with a backslash separator, as DHQ_Encrypted_folder does.
	 */
	public static final String myVirtualMobileDevicesPath = "\\_mymobiledevices_photos_";
	public static final String myVirtualOneDevicePath = "\\_mymobiledevices_photos_onedevice_sec";
	public static final String myVirtualUnderOneDevicePath = "\\_mymobiledevices_photos_onedevice_third";
	public static final String myVirtualUnderOneDevicePath_all = "\\_mymobiledevices_photos_onedevice_third_all";
	

	public static final String ComponentName = "dhq.filemanagerforandroid.ChangeDefaultOpen";
	public static final String PakgeName="DHQ.FileManagerForAndroid";
	
	public static final String LinksURL="LinksURL";
	public static final String TutorialURL="TutorialURL";
}
