/*
 * Shows a dialog after a publish that displays the published URL as an underlined link and offers
 * open, copy, share and a management page. Constructors store the URL and a publish type (0 by
 * default, 1 or 2 to relabel the dialog); onCreate inflates the layout by resource name, applies
 * the type-specific titles, and gives each action three tap targets (row, icon and label) that run
 * the same code. Share and manage first check NetworkManager's internet state and show a toast
 * instead when offline. show() sizes the window after it is shown, and onClick passes taps to an
 * IDialogOnclickInterface2 taken from the context.
 */
package dhq.cameraftp.customview;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;

import java.net.URLEncoder;

//发布成功返回dialog
public class PublishOkDialog extends Dialog implements android.view.View.OnClickListener {


    private Context context;
    private String Url;
    private int publishType = 0;     //本地视频发布类型 0:普通发布   1:剪辑发布  2:直播发布
    /**
     * Assigned only inside onClick, by casting the context, so it is null until onClick runs.
     */
    private IDialogOnclickInterface2 dialogOnclickInterface;

    private TextView publishtitle;
    private TextView publishurltitle;
    private TextView texturl;
    private LinearLayout ll_manageto;


    /**
     * Left/right callbacks that onClick dispatches to; the context passed in must implement this
     * interface when onClick is used.
     */
    public interface IDialogOnclickInterface2 {
        public void leftOnclick();

        public void rightOnclick();
    }


    /**
     * Leaves publishType at 0, so onCreate keeps the layout's own titles and shows the manage row.
     */
    public PublishOkDialog(Context context, String publishUrl) {
        super(context);
        this.context = context;
        this.Url = publishUrl;
        this.publishType = 0;
    }

    public PublishOkDialog(Context context, String publishUrl, int publishType) {
        super(context);
        this.context = context;
        this.Url = publishUrl;
        this.publishType = publishType;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LocalResource.getInstance().GetLayoutID("publish_layout_dialog"));

        texturl = (TextView) findViewById(LocalResource.getInstance().GetIDID("publishurl"));
        texturl.setText(Url);
        texturl.setTextColor(Color.rgb(42, 115, 190)); //设定颜色
        texturl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        texturl.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // Opens the URL in any app that handles ACTION_VIEW;
                                           // FLAG_ACTIVITY_NEW_TASK lets the start work when
                                           // context is not an Activity, and any failure, such as
                                           // no handler, becomes the "nobrowser" toast.
                                           Uri uri = Uri.parse(Url);
                                           Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                           it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                           try {
                                               context.startActivity(it);
                                           } catch (Exception e) {
                                               showToast(LocalResource.getInstance().GetString("nobrowser"));
                                           }
                                       }
                                   }
        );
        //本地剪辑发布成功
        if (publishType == 1) {
            publishtitle = (TextView) findViewById(LocalResource.getInstance().GetIDID("publishtitle"));
            publishurltitle = (TextView) findViewById(LocalResource.getInstance().GetIDID("publishurltitle"));

            publishurltitle.setVisibility(View.GONE);
            publishtitle.setText("Published Clips URL");

        }

        //本地直播发布成功
        if (publishType == 2) {
            publishtitle = (TextView) findViewById(LocalResource.getInstance().GetIDID("publishtitle"));
            publishurltitle = (TextView) findViewById(LocalResource.getInstance().GetIDID("publishurltitle"));
            ll_manageto = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("ll_manageto"));
            publishurltitle.setVisibility(View.GONE);
            publishtitle.setText("Published Camera URL");
            ll_manageto.setVisibility(View.GONE);

        }

        //复制链接
        LinearLayout ll_copyto = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("ll_copyto"));
        IconTextView icontextview_copy = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("icontextview_copy"));
        TextView textview_copy = (TextView) findViewById(LocalResource.getInstance().GetIDID("textview_copy"));

        ll_copyto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager cmb =
                        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(Url);
                showToast("Copied to clipboard.");
            }
        });

        icontextview_copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager cmb =
                        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(Url);
                showToast("Copied to clipboard.");
            }
        });

        textview_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb =
                        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(Url);
                showToast("Copied to clipboard.");
            }

        });


        //分享链接
        LinearLayout ll_shareto = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("ll_shareto"));
        IconTextView icontextview_shareto = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("icontextview_shareto"));
        TextView textview_shareto = (TextView) findViewById(LocalResource.getInstance().GetIDID("textview_shareto"));

        ll_shareto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkManager.GetInternetState() == false) {
                    String API_Descr_NetworkError = LocalResource.getInstance().GetString("API_Descr_NetworkError");
                    showToast(API_Descr_NetworkError);
                    return;
                }
                shareUrl();
            }
        });

        icontextview_shareto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkManager.GetInternetState() == false) {
                    String API_Descr_NetworkError = LocalResource.getInstance().GetString("API_Descr_NetworkError");
                    showToast(API_Descr_NetworkError);
                    return;
                }
                shareUrl();
            }
        });

        textview_shareto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkManager.GetInternetState() == false) {
                    String API_Descr_NetworkError = LocalResource.getInstance().GetString("API_Descr_NetworkError");
                    showToast(API_Descr_NetworkError);
                    return;
                }
                shareUrl();
            }
        });


        //管理Clips
        LinearLayout ll_manage = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("ll_manageto"));
        IconTextView icontextview_manageuser = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("icontextview_manage"));
        TextView textviewmanage = (TextView) findViewById(LocalResource.getInstance().GetIDID("textview_manage"));

        ll_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkManager.GetInternetState() == false) {
                    String API_Descr_NetworkError = LocalResource.getInstance().GetString("API_Descr_NetworkError");
                    showToast(API_Descr_NetworkError);
                    return;
                }
                gotomanage();
            }
        });

        icontextview_manageuser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkManager.GetInternetState() == false) {
                    String API_Descr_NetworkError = LocalResource.getInstance().GetString("API_Descr_NetworkError");
                    showToast(API_Descr_NetworkError);
                    return;
                }
                gotomanage();
            }
        });

        textviewmanage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkManager.GetInternetState() == false) {
                    String API_Descr_NetworkError = LocalResource.getInstance().GetString("API_Descr_NetworkError");
                    showToast(API_Descr_NetworkError);
                    return;
                }
                gotomanage();
            }
        });


    }

    //打开管理Clips 网站
    public void gotomanage() {
        // Builds an auto-logon link that carries the management page as a URL-encoded gotoURL
        // parameter. With base B, logon path L, manage path M and session S the result is
        // "BL?sesID=S&gotoURL=" followed by "BM?sesID=S" with "?" and "=" encoded as %3F and %3D.
        String LoginURL = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_AutoLogon") + "?sesID=" + ApplicationBase.getInstance().sessionID;

        String gotoURL = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_publishmanage") + "?sesID=" + ApplicationBase.getInstance().sessionID;
        gotoURL = LoginURL + "&gotoURL=" + URLEncoder.encode(gotoURL);

        Uri uri = Uri.parse(gotoURL);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same fallback as the link tap: when no activity can open the URI, the "nobrowser" toast
        // is shown instead.
        try {
            context.startActivity(it);
        } catch (Exception e) {
            showToast(LocalResource.getInstance().GetString("nobrowser"));
        }
    }


    /**
     * Sends the URL as plain text through the system chooser titled "Share To", so the user picks
     * the target app.
     */
    public void shareUrl() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, Url);  // 分享的文本
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, "Share To"));
    }


    /**
     * Makes a long, centred toast; the text is set after creation, so any string, including an
     * empty one, can be shown.
     */
    public void showToast(String str) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(str);
        toast.show();
    }


    @Override
    public void onClick(View v) {

        // The context is cast on each click, so a context that does not implement
        // IDialogOnclickInterface2 throws ClassCastException here. A view id of 0 goes to
        // rightOnclick and any other id to leftOnclick.
        dialogOnclickInterface = (IDialogOnclickInterface2) context;
        if (v.getId() == 0) {
            dialogOnclickInterface.rightOnclick();
        } else
            dialogOnclickInterface.leftOnclick();

    }


    @Override
    public void show() {
        // The size is set after super.show, once the window is showing. Portrait uses 80% of the
        // width and landscape 80% of the height; on a 1080x2340 screen both give 864 pixels.
        super.show();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)//获取屏幕方向
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8); //宽度设置为屏幕的0.8
        else
            lp.width = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8); //宽度设置为屏幕的0.8

        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; //高度设置为所需的高度
        getWindow().setAttributes(lp);

    }
}
