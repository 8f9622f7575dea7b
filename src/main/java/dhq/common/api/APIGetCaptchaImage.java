/*
 * Downloads a sign-up captcha image and returns it as a Drawable. The URL joins the scheme prefix,
 * host, localized captcha path, the sign-up session ID from FMSettings, the requested size and
 * mShareId. A failure to open or decode the stream leaves Result false with a null value.
 */
package dhq.common.api;

import android.graphics.drawable.Drawable;

import dhq.common.data.FMSettings;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.net.URL;

public class APIGetCaptchaImage extends APIBase<Drawable> {

	int mHeight;
	int mWidth;
	Boolean mRefresh;
	/**
	 * The constructor does not set this, so it is sent as 0 unless other code assigns it.
	 */
	long mShareId=0;
	public APIGetCaptchaImage(int height, int width, Boolean refresh) {
		mHeight = height;
		mWidth = width;
		mRefresh = refresh;
	}

	@Override
	public FuncResult<Drawable> StartRequest() {
		FuncResult<Drawable> result = new FuncResult<Drawable>();
		// 图形Drawable
		Drawable drawable = null;
		// 连接字符串
		String imgUrl = "";
		try {
			imgUrl = ApplicationBase.getInstance().GetHTTPer() + ApplicationBase.getInstance().GetHost()
					+ ApplicationBase
					.getInstance()
					.getResources()
					.getString(
							LocalResource
									.getInstance()
									.GetStringID(
											"API_getCaptcha"))
					+ "?sesID="
					+ FMSettings.signUp_session + "&height="+ mHeight+"&width="+mWidth + "&shareID=" + mShareId ;
			URL url = null;
			url = new URL(imgUrl);
			 
			try{
				
				// createFromStream gives null for data it cannot decode, which the check below
				// treats as failure like an exception.
				drawable = Drawable.createFromStream(url.openStream(), "image.jpg");
			}catch (Exception ex){
				ex.printStackTrace();
				
			}

			if(drawable != null){
				result.Result = true;
				result.ObjValue = drawable;
			}
			else
			{
				result.Result = false;											
				result.ObjValue = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.Result = false;
			result.ObjValue = null;
		}
		
		return result;
	}

}
