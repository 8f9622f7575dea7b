/*
 * Shows one local image file, named by the "filePath" intent extra, in a zoomable image view, and
 * lets the user delete or share it. onCreate reads the path, looks it up through APILocalFileUtil,
 * and passes it to the touch image view. Deleting asks for confirmation, shows a progress bar, and
 * runs the delete through AsyncRun. The delete task then posts back through uiHandler to remove
 * the bar and close the activity. Sharing sends the file through the system chooser. Both onPause
 * and the back button clear UrlTouchImageView's static task cache.
 */
package dhq.cameraftp.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import dhq.common.api.APILocalFileUtil;
import dhq.common.ui.gallerywidget.FilePagerAdapterOld;
import dhq.common.ui.gallerywidget.FileTouchImageViewAll;
import dhq.common.ui.gallerywidget.UrlTouchImageView;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;

import java.io.File;

public class ViewFileBaseSingle extends SecureParamsBase
{
    private ProgressDialog mDownloadProgressBar = null;

    private SendMessageToUI mUIHandler = null;

    private APILocalFileUtil fileAPI = null;

    FilePagerAdapterOld pagerAdapter = null;

    FileTouchImageViewAll touchImageView;

    String filePath = "";
    
    Handler uiHandler = new Handler();

    boolean fromCreate =false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Android requires window features to be requested before content is set, so this must
        // precede setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LocalResource.getInstance().GetLayoutID("viewfile3"));

        int currentOrientation = getResources().getConfiguration().orientation;

        // Full screen is chosen once, from the orientation at creation time.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        this.mContext = this;

        Intent nowIntent = this.getIntent();
        filePath = nowIntent.getStringExtra("filePath");

        touchImageView = (FileTouchImageViewAll) findViewById(LocalResource.getInstance().GetIDID("fiv"));

        fileAPI = new APILocalFileUtil();
        // A path that APILocalFileUtil cannot resolve to an item makes the activity finish.
        if (fileAPI.GetObjItemByPath(filePath) == null)
        {
            finish();
        }

        //加载本地图片
        touchImageView.setUrl(filePath, filePath.substring(filePath.lastIndexOf("/")));

        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // UI thread.
        mUIHandler = new SendMessageToUI();
    }

    @Override
    public void showToast(String msg)
    {
        // The toast is centred on screen and shown for the long duration.
        Toast msgToast = Toast.makeText(this.mContext, "", Toast.LENGTH_LONG);
        msgToast.setGravity(Gravity.CENTER, 0, 0);
        msgToast.setText(msg);
        msgToast.show();
    }

    /**
     * Builds a yes/cancel confirmation dialog. Only "yes" starts the deletion; cancel just
     * dismisses the dialog.
     */
    private void Delete()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LocalResource.getInstance().GetStringID("fflist_delete_title"));
        builder.setMessage(LocalResource.getInstance().GetStringID("fflist_delete_Message"));
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The progress bar is shown first on the UI thread. The delete work is then handed
                // to AsyncRun.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String pMessage = getString(LocalResource.getInstance().GetStringID("fflist_delete_PopMessage"));
                        ShowProgressBar(pMessage);

                        AsyncRun("", new Runnable() {
                            @Override
                            public void run() {
                                boolean dResult = fileAPI.DeleteLocalPath(filePath).Result;

                                // Whatever DeleteLocalPath reports, the progress bar is removed
                                // and the activity finishes. Both steps are posted back through
                                // uiHandler.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DestroyProgressBar();
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
        builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Clears the image task cache the same way onPause does, then closes the activity.
     */
    public void onBackClick(View v)
    {
        UrlTouchImageView.clearTaskCache();
        UrlTouchImageView.taskCache.clear();
        finish();
    }


    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    // 删除下载进度条
    public void DestorymDownloadProgressBar()
    {
        if (mDownloadProgressBar != null)
        {
            mDownloadProgressBar.dismiss();
        }
    }

    /**
     * Maps message codes to UI actions. Codes 0 and 102 toast msg.obj, and 102 skips a null obj.
     * Code 100 updates the download bar, 101 dismisses it, 104 calls DestroyProgressBar, and 1
     * puts a decoded bitmap into a gallery cell.
     */
    protected class SendMessageToUI extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:

                    showToast(msg.obj.toString());
                    break;

                case 100:

                    int precent = 0;
                    Bundle b = msg.getData();
                    long TotalSize = b.getLong("TotalSize");
                    long Loaded = b.getLong("Loaded");
                    // A zero total leaves the percentage at 0, which avoids dividing by zero. For
                    // example, Loaded 512 of TotalSize 2048 gives 25.
                    if (TotalSize > 0)
                    {
                        precent = (int) (Loaded / (double) TotalSize * 100);
                    }

                    Log.i("Data", precent + "---" + Loaded + "/" + TotalSize + " --- " + Loaded / (double) TotalSize * 1.0 * 100);

                    if (mDownloadProgressBar != null)
                    {
                        // A computed 0 is shown as 1, so the bar moves as soon as progress
                        // arrives.
                        if (precent == 0)
                        {
                            precent = 1;
                        }

                        mDownloadProgressBar.setProgress(precent);
                    }

                    break;

                case 101:

                    DestorymDownloadProgressBar();

                    break;

                case 102:

                    if (msg.obj != null)
                    {
                        showToast(msg.obj.toString());
                    }

                    break;

                case 104:

                    DestroyProgressBar();

                    break;

                case 1:
                    // 加载本地图片之后的通知

                    Gallery fGallery = (Gallery) findViewById(LocalResource.getInstance().GetIDID("fileGallery"));

                    if (fGallery != null)
                    {
                        // Gallery cells are found by tag. For example, arg1 3 looks up the view
                        // tagged "pv3", and a missing cell is ignored.
                        ImageView pv = (ImageView) fGallery.findViewWithTag("pv" + msg.arg1);
                        if (pv != null)
                        {
                            Bitmap bmp = (Bitmap) msg.obj;
                            pv.setImageBitmap(bmp);
                            // The minimum size is raised to the bitmap's own size so the cell does
                            // not shrink it.
                            pv.setMinimumHeight(bmp.getHeight());
                            pv.setMinimumWidth(bmp.getWidth());
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean existSDcard()
    {
        boolean rc = false;

        // Only a fully mounted state counts. A read-only mount yields false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            rc = true;
        }

        return rc;
    }

    /**
     * Resets fromCreate and drops cached image tasks whenever the activity leaves the foreground.
     */
    protected void onPause()
    {
        super.onPause();

        fromCreate =false;

        UrlTouchImageView.clearTaskCache();
        UrlTouchImageView.taskCache.clear();
    }

    /**
     * Refuses to share without an internet connection and shows the network error text instead.
     * Otherwise it builds an ACTION_SEND intent for the file at filePath.
     */
    public void SharePhoto(String path, Activity c)
    {
        if (!NetworkManager.GetInternetState())
        {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));

            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(c, "dhq.cameraftpremoteviewer", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        else
        {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        // The wildcard type lets any app accept the file. The chooser is titled with the file
        // path.
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, filePath));
    }

    /**
     * Recreates the file helper and looks the current path up again before showing the delete
     * confirmation.
     */
    public void deleteNowPosition(View v)
    {
        fileAPI = new APILocalFileUtil();
        fileAPI.GetObjItemByPath(filePath);
        Delete();
    }

    /**
     * Connectivity is checked here before calling SharePhoto, which checks it again.
     */
    public void viewfile2shareto(View v)
    {
        if (!NetworkManager.GetInternetState())
        {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }
        else
        {
            SharePhoto(filePath, this);
        }
    }
}
