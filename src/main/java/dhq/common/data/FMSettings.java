/*
 * Holds process-wide settings for office-document previews and thumbnails as mutable static
 * strings, plus a few fixed name constants. A setter replaces its value only when given a
 * non-empty string, so null or "" keeps the current default. The predicates read these strings at
 * call time. ifSuppportGetPreviewAndThumb_office needs three things to pass: the preview flag must
 * be "true", the extension must occur in the convertible list, and the file size must fit the
 * megabyte limit.
 */
package dhq.common.data;

public class FMSettings {
	public static final String saveback_Up_hyphen="dhq_up";
	public static final String saveback_hyphen="dh_q";
    public static String uploadResetName=":resetname:";
    public static String RETURN_SUPPORTDROPBOXID="264635693";
    public static String getReturnSupportdropboxid() {
		return RETURN_SUPPORTDROPBOXID;
	}

	public static void setReturnSupportdropboxid(String rETURN_SUPPORTDROPBOXID) {
		// Null or empty input is ignored and the previous value stays; every setter below uses the
		// same guard.
		if(rETURN_SUPPORTDROPBOXID!=null && !"".equals(rETURN_SUPPORTDROPBOXID))
		   RETURN_SUPPORTDROPBOXID = rETURN_SUPPORTDROPBOXID;
	}

	
	public static String RETURN_THUMBNAILAPI="thumbapi.example";
	public static String getRETURN_THUMBNAILAPI() {
		return RETURN_THUMBNAILAPI;
	}

	public static void setRETURN_THUMBNAILAPI(String rETURN_THUMBNAILAPI) {
		if(rETURN_THUMBNAILAPI !=null && !"".equals(rETURN_THUMBNAILAPI))
		   RETURN_THUMBNAILAPI = rETURN_THUMBNAILAPI;
	}

	public static void setReturnEnableofficefilepreview(
			String rETURN_ENABLEOFFICEFILEPREVIEW) {
		if(rETURN_ENABLEOFFICEFILEPREVIEW !=null && !"".equalsIgnoreCase(rETURN_ENABLEOFFICEFILEPREVIEW))
		   RETURN_ENABLEOFFICEFILEPREVIEW = rETURN_ENABLEOFFICEFILEPREVIEW;
	}

	public static void setReturnMaxsizeofofficedoctopreview(
			String rETURN_MAXSIZEOFOFFICEDOCTOPREVIEW) {
		if(rETURN_MAXSIZEOFOFFICEDOCTOPREVIEW !=null && !"".equalsIgnoreCase(rETURN_MAXSIZEOFOFFICEDOCTOPREVIEW))
		   RETURN_MAXSIZEOFOFFICEDOCTOPREVIEW = rETURN_MAXSIZEOFOFFICEDOCTOPREVIEW;
	}

	public static void setReturnConvertibleofficefileextensions(
			String rETURN_CONVERTIBLEOFFICEFILEEXTENSIONS) {
		if(rETURN_CONVERTIBLEOFFICEFILEEXTENSIONS !=null && !"".equalsIgnoreCase(rETURN_CONVERTIBLEOFFICEFILEEXTENSIONS))
			 RETURN_CONVERTIBLEOFFICEFILEEXTENSIONS = rETURN_CONVERTIBLEOFFICEFILEEXTENSIONS;
	}

	public static void setReturnPreviewablefileextensions(
			String rETURN_PREVIEWABLEFILEEXTENSIONS) {
		if(rETURN_PREVIEWABLEFILEEXTENSIONS !=null && !"".equalsIgnoreCase(rETURN_PREVIEWABLEFILEEXTENSIONS))
		RETURN_PREVIEWABLEFILEEXTENSIONS = rETURN_PREVIEWABLEFILEEXTENSIONS;
	}

	public static String getReturnPreviewablefileextensions() {
		// Appends ",." to the stored list, so the default value comes back ending in
		// ".psd,.pdf,.".
		return RETURN_PREVIEWABLEFILEEXTENSIONS+",.";
	}

	
	public static String RETURN_ENABLEOFFICEFILEPREVIEW ="true";   
    /**
     * Limit in megabytes, kept as text; ifSuppportPreview_sizeCheck_office parses it and converts
     * it to bytes.
     */
    public static String RETURN_MAXSIZEOFOFFICEDOCTOPREVIEW = "5";
    public static String RETURN_CONVERTIBLEOFFICEFILEEXTENSIONS = ".doc,.docx,.xls,.xlsx,.ppt,.pptx,.odt,.wps,.wpd,.xlsb,.ods,.odp,.odf,.odg,.otg";
    public static String RETURN_CONVERTIBLEOFFICEFILEEXTENSIONS_MIN = ".doc,.docx,.xls,.xlsx,.ppt,.pptx";
    public static String RETURN_PREVIEWABLEFILEEXTENSIONS = ".doc,.docx,.xls,.xlsx,.ppt,.pptx,.odt,.wps,.wpd,.xlsb,.ods,.odp,.odf,.odg,.otg,.psd,.pdf";
    
    
    public static boolean ifSupportOfficeExtension_min(String extension)
    {
    	// Plain substring test against the comma-separated list, so ".pptx" is found and the match
    	// is case-sensitive: ".DOC" is not.
    	if(RETURN_CONVERTIBLEOFFICEFILEEXTENSIONS_MIN.contains(extension)) 
    		return true;
    	else
    		return false;
    }
    
    public static boolean ifSupportOfficeExtension(String extension)
    {
    	// A null or empty extension is rejected before the substring test.
    	if(extension == null || "".equalsIgnoreCase(extension)) 
    		return false;
    	String CONVERTIBLEOFFICEFILEEXTENSIONS =RETURN_CONVERTIBLEOFFICEFILEEXTENSIONS;
    			
    	return (CONVERTIBLEOFFICEFILEEXTENSIONS!=null && CONVERTIBLEOFFICEFILEEXTENSIONS.contains(extension));
    }
    
    public static boolean ifSupportGetThumb_office(String extension)
    {
    	String enableofficefilepreview=RETURN_ENABLEOFFICEFILEPREVIEW;
    	// The flag is compared ignoring case, so "TRUE" enables previews and any other text
    	// disables them.
    	return  (enableofficefilepreview !=null && "true".equalsIgnoreCase(enableofficefilepreview))
    			&& ifSupportOfficeExtension(extension);
    }
    
    public static boolean ifSuppportPreview_sizeCheck_office(long fileSize)
    {
    	long maxSize =0;
    	String maxSize_str = RETURN_MAXSIZEOFOFFICEDOCTOPREVIEW;
    	if(maxSize_str==null)
    		return false;
    	// If the limit is not a number, maxSize stays 0 and only a zero-byte file passes; a
    	// negative size never passes.
    	try{
    		maxSize = Long.parseLong(maxSize_str);
    		// Megabytes to bytes: the default "5" gives 5*1024*1024 = 5242880, so a 5242880-byte
    		// file passes and a 5242881-byte file does not.
    		maxSize = maxSize*1024*1024;
    	}catch(Exception e){}
        return (fileSize<=maxSize && fileSize >=0);
        
    }
    
    public static boolean ifSuppportGetPreviewAndThumb_office(String extension, long fileSize)
    {
    	// An empty extension returns false here; null is passed on and rejected by
    	// ifSupportOfficeExtension.
    	if(extension!=null&&extension.equalsIgnoreCase(""))
    		return false;
    	return (ifSupportGetThumb_office(extension) && ifSuppportPreview_sizeCheck_office(fileSize));
    }
    
    public static String signUp_session="";

}
