/*
 * Bridges page JavaScript to native code. Each exposed method turns a call into a Message with a
 * fixed what code and posts it to the handler given at construction, and that handler decides the
 * action. The codes used here are 101, 102, 103, 104, 1 and 2.
 */
package dhq.cameraftp.webserver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import dhq.common.util.xlog.XLog;

public class WebInterfaceJsLocal {
    Context mContext;
    Handler handler;

    /**
     * Instantiate the interface and set the context
     */
    public WebInterfaceJsLocal(Context c, Handler h) {
        mContext = c;
        handler=h;
    }

    @JavascriptInterface // must be added for API 17 or higher
    public void ReloadPage() {
        Message msg = new Message();
        msg.what=101;
        handler.sendMessage(msg);
    }
    @JavascriptInterface
    public void SendEmail(String email,String content)
    {
        Message msg = new Message();
        msg.what=102;
        msg.obj=email;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void NativeCallback(String errCode,String errString, String strExtra)
    {
        XLog.logINFOToFile("WebInterfaceJsLocal","@@@@ NativeCallback @@@@");
        Message msg = new Message();
        // errCode must be non-null. "0" in any case means success and sends errString with code
        // 103.
        if(errCode.equalsIgnoreCase("0"))
        {
            msg.obj=errString;
            msg.what=103;
        }
        else
        {
            // A failure joins all three parts, so "5", "timeout" and "x" give "5::timeout::x" with
            // code 104.
            msg.obj=errCode+"::"+errString+"::"+strExtra;
            msg.what=104;
        }
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void LinkClicked(String link)
    {
        Message msg = new Message();
        msg.what=1;
        msg.obj=link;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void ShareQRCode()
    {
        Message msg = new Message();
        msg.what=2;
        handler.sendMessage(msg);
    }

}
