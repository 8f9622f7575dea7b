/*
 * Sends an email through the server. The subject, recipients and a removefooter flag go in the
 * session URL's query, while the message text goes URL-encoded in the request body as msgBody.
 * Success needs both a transport success and RETURN_STATUS '0'. A blank status gets a localized
 * server-error message, and any other status carries RETURN_STATUSDESCR.
 */
package dhq.common.api;

import android.content.res.Resources;

import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class APISendLogInfo extends APIBase<Boolean> {

	String clientType;
	String mailTo;
	String strsubject;
	String strbody;
	String removefooter;
	
	public APISendLogInfo(String mailto,String subject,String body){
		this.mailTo=mailto;
		this.strsubject=subject;
		this.strbody=body;
	}

	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result=new FuncResult<Boolean>();
		
		StringBuilder msgDetail= new StringBuilder();
		
		try
		{
			final int maxLengthCanPost=6000;
		
			if(strbody.length()>maxLengthCanPost)
			{
				// Copies the body in 6000-character slices. For 13000 characters times is 2,
				// giving [0,6000), [6000,12000) and then the tail from 12000, which together make
				// the whole body. At exactly 12000 characters the last slice is empty.
				int times=(strbody.length()/maxLengthCanPost);
				for(int i=0;i<=times;i++ )
				{
					if(i<times)
						msgDetail.append(strbody.substring(i*maxLengthCanPost,(i+1)*maxLengthCanPost));					
					else
					{
						msgDetail.append(strbody.substring(i*maxLengthCanPost));//get last characters.
					}
				}
			}
			else
			{
				msgDetail.append(strbody);
			}
			String body ="msgBody="+URLEncoder.encode( msgDetail.toString(), "utf-8");
			String url=super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_sendEmail").intValue()));		
			url+="&subject="+URLEncoder.encode(strsubject, "utf-8")+"&recipients="+URLEncoder.encode(mailTo, "utf-8")+"&removefooter="+URLEncoder.encode("true", "utf-8");
			
			FuncResult<String> resultStr=SendRequestToServer(new URI(url),null,body,null,null);
			
			if(!resultStr.Result)
			{
				result.Result=resultStr.Result;
				result.Description=resultStr.Description;
				return result;
			}
			
			String RETURN_STATUS= this.mapResults.get("RETURN_STATUS");	
			
			if(RETURN_STATUS==null||RETURN_STATUS.equalsIgnoreCase(""))
			{
				result.Result=false;
				result.Description=ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer").intValue());
				return result;
			}
			
			if(RETURN_STATUS.equalsIgnoreCase("0"))
			{
				result.Result=true;
			}
			else
			{
				result.Result=false;					
				result.Description=this.mapResults.get("RETURN_STATUSDESCR");	
			}
			
		} catch (URISyntaxException e)
		{
			result.Result=false;				
			result.Description=e.getMessage();	
		}catch (Resources.NotFoundException e)
		{
			// A missing resource or an encoding failure only prints the trace, leaving Result
			// unset by this method.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}	
	
}
