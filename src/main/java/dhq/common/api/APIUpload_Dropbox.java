package dhq.common.api;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

/**
 * Uploads a file (the zipped logs of the send-logs screen) into a named folder of the support
 * drop box. The third argument says whether a file of the same name there is replaced.
 */
public class APIUpload_Dropbox extends APIBase<Boolean> {

	private final String folderName;
	private final File file;
	private final boolean overwrite;

	public APIUpload_Dropbox(String folderName, File file, boolean overwrite) {
		this.folderName = folderName;
		this.file = file;
		this.overwrite = overwrite;
	}

	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result = new FuncResult<Boolean>();
		try {
			String url = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(
					LocalResource.getInstance().GetStringID("API_UpToDropBox").intValue()));
			// Folder and file name are URL-encoded as UTF-8 so spaces and reserved characters
			// survive the query string. overwrite is sent as "true" or "false".
			url += "&folder=" + URLEncoder.encode(folderName, "utf-8")
					+ "&fileName=" + URLEncoder.encode(file.getName(), "utf-8")
					+ "&overwrite=" + overwrite;

			FuncResult<String> sent = SendRequestToServer(new URI(url), new CustomFileStream(file), "", null, null);
			if (!sent.Result) {
				result.Result = false;
				result.Description = sent.Description;
				return result;
			}
			// A successful transport is not enough. Only a RETURN_STATUS of "0" counts as
			// uploaded; any other value, or none, is a failure carrying RETURN_STATUSDESCR.
			String status = this.mapResults.get("RETURN_STATUS");
			result.Result = "0".equals(status);
			if (!result.Result) {
				result.Description = this.mapResults.get("RETURN_STATUSDESCR");
			}
		} catch (Exception e) {
			result.Result = false;
			result.Description = e.getMessage();
		}
		return result;
	}
}
