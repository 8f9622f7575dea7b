/*
 * Refreshes file-manager settings from the server and stores them in static FMSettings fields,
 * where other code can read them. The resource path with "?action=refresh" appended is passed to
 * GetBaseUrlwithNoSession, so no session is needed.
 */
package dhq.common.api;

import dhq.common.data.FMSettings;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URI;
import java.net.URISyntaxException;

public class APIGetFMSettings extends APIBase<Boolean>{

	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result=new FuncResult<Boolean>();
		String url ;
		url=this.GetBaseUrlwithNoSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_getFile_Settings"))+"?action=refresh");
		
		try {
			
			// Success needs a sent request and a reply status of "0".
			FuncResult<String> sent=this.SendRequestToServer(new URI(url), null, "", null,null);
			// mapResults is checked for null before the lookup, and "0".equals also treats a
			// missing status as failure.
			if(sent.Result&&mapResults!=null&&"0".equals(mapResults.get("RETURN_STATUS"))){
				result.Result=true;
				FMSettings.setRETURN_THUMBNAILAPI(mapResults.get("RETURN_VIDEOTHUMBNAILHOST"));
				FMSettings.setReturnConvertibleofficefileextensions(mapResults.get("RETURN_CONVERTIBLEOFFICEFILEEXTENSIONS"));
				FMSettings.setReturnEnableofficefilepreview(mapResults.get("RETURN_ENABLEOFFICEFILEPREVIEW"));
				FMSettings.setReturnMaxsizeofofficedoctopreview(mapResults.get("RETURN_MAXSIZEOFOFFICEDOCTOPREVIEW"));
				FMSettings.setReturnPreviewablefileextensions(mapResults.get("RETURN_PREVIEWABLEFILEEXTENSIONS"));
				FMSettings.setReturnSupportdropboxid(mapResults.get("RETURN_SUPPORTDROPBOXID"));
				// The session value from the reply is kept in FMSettings.signUp_session, not in
				// the application's sessionID.
				FMSettings.signUp_session = mapResults.get("RETURN_SESSIONID");
			}else{
				// This branch sets no Description, even when the send itself failed, so callers
				// get only the flag.
				result.Result=false;
			}
		}catch (URISyntaxException e) {
			// A malformed URL sets failure with the exception's message.
			result.Result=false;
			result.Description=e.getMessage();
		}
		return result;
	}
 

}
