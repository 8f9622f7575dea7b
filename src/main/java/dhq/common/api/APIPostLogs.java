/*
 * Uploads a log string to the server. It builds the session URL for the log endpoint, appends the
 * URL-encoded logs as a query parameter, and sends a request with an empty body. Only Result and
 * Description are copied from the reply into its own result.
 */
package dhq.common.api;

import android.util.Log;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APIPostLogs extends APIBase<String>{

	private String logs;
	
	public APIPostLogs(String logs) {
		this.logs=logs;
	}
	
	@Override
	public FuncResult<String> StartRequest() {
		FuncResult<String> result = new FuncResult<String>();
				
		String url=super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_logToServer").intValue()));
		try
		{
			
			// URLEncoder with utf-8 turns spaces into '+' and escapes '&' and '=', so the log text
			// cannot break the query string.
			String logs_str="logs="+URLEncoder.encode(logs, "utf-8");
			url+= "&"+logs_str;
			Log.e("APIPostLogs -- ", logs_str);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			FuncResult<String> resultSet= SendRequestToServer(new URI(url), null,"",null,null);

			result.Result=resultSet.Result;
			result.Description=resultSet.Description;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return result;
	}

}
