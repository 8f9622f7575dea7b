/*
 * Shows the images and videos of one local folder in a swipeable pager and plays the selected
 * entry in an embedded player. onCreate reads the tapped item and its start position from the
 * launching intent, lists the item's parent folder, keeps the image and movie entries in the
 * static listItems, sorts them and builds the matching items path list for the pager adapter. Page
 * changes and the replay button both go through playprocess, which looks up the entry by index in
 * listItems, so listItems and items must keep the same order. Delete and resume rebuild the screen
 * by relaunching it with a new objItem and position instead of editing the adapter in place.
 */
package dhq.cameraftp.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import dhq.cameraftp.player.VVideoPlayer;
import dhq.cameraftp.webserver.WebServer;
import dhq.common.api.APILocalFileUtil;
import dhq.common.api.IFileAPI;
import dhq.common.data.DataSourceType;
import dhq.common.data.EnumObjItemComparator;
import dhq.common.data.EnumObjItemSortDirection;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemComparator;
import dhq.common.data.SystemSettings;
import dhq.common.ui.gallerywidget.BasePagerAdapterOld;
import dhq.common.ui.gallerywidget.FilePagerAdapterOld;
import dhq.common.ui.gallerywidget.GalleryViewPager;
import dhq.common.ui.gallerywidget.UrlTouchImageView;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.base.MimeTypes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ViewFileBase extends SecureParamsBase {
    /**
     * Static, so it is shared by every instance; onCreate resets it to false each time it runs.
     */
    public static Boolean isOpenPlay = false;
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;
    /**
     * Holds one path per entry, in the same order as listItems, built as parent folder plus "//"
     * plus the lower-cased name; this is the list the pager adapter shows.
     */
    public List<String> items;    //存放当前目录下的文件列表名称
    private ObjItem item = null;
    private final ProgressDialog mDownloadProgressBar = null;

    private SendMessageToUI mUIHandler = null;
    private Button video_open = null;
    /**
     * Port for the WebServer kept in the static VVideoPlayer.server, which is built at most once
     * while that field stays non-null.
     */
    final int port = 8081;

    /**
     * Static list of the displayed entries, replaced on each local-storage onCreate; delete,
     * share, resume and playprocess all index it by pager position.
     */
    static List<ObjItem> listItems;    //存放当前目录下的文件列表的item
    private IFileAPI fileAPI = null;
    public Context mContext = null;
    private String reSumePathString = null;
    /**
     * Last page index reported by the adapter's change listener; the replay button plays this
     * index.
     */
    private int currentp = 0;

    GalleryViewPager mViewPager;
    FilePagerAdapterOld pagerAdapter = null;


    Button bt = null, btshare = null;
    VVideoPlayer player = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        this.setContentView(LocalResource.getInstance().GetLayoutID("viewfile2"));
        mContext = this;

        player = (VVideoPlayer) findViewById(LocalResource.getInstance().GetIDID("viewplay"));
        // The server is shared through a static field, so later instances of this screen reuse it;
        // if construction throws IOException a second attempt is made, and if that also fails the
        // field stays null.
        if (VVideoPlayer.server == null) {
            try {
                VVideoPlayer.server = new WebServer(port);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    VVideoPlayer.server = new WebServer(port);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        Intent src = getIntent();
        item = (ObjItem) src.getSerializableExtra("objItem");

        mViewPager = (GalleryViewPager) findViewById(LocalResource.getInstance().GetIDID("fileGallery"));
        final TextView mTextView;
        final TextView mTextView_postion;
        // Index of the tapped entry within the filtered and sorted list; it is 0 when the extra is
        // absent.
        final int position = src.getIntExtra("position", 0);

        bt = ((Button) this.findViewById(LocalResource.getInstance().GetIDID("filedownup")));
        video_open = ((Button) this.findViewById(LocalResource.getInstance().GetIDID("video_open")));
        btshare = (Button) findViewById(LocalResource.getInstance().GetIDID("viewfile2_shareto"));

        reSumePathString = item.ObjPath;

        isOpenPlay = false;

        String itemNameString = item.ObjName.toLowerCase();
        mTextView = ((TextView) this.findViewById(LocalResource.getInstance().GetIDID("viewfile2_title")));
        mTextView.setSingleLine();
        mTextView.setText(itemNameString);
        mTextView_postion = ((TextView) this.findViewById(LocalResource.getInstance().GetIDID("viewfile2_position")));

        String parentsPath = item.ObjPath;

        // The parent lookup is skipped when the path is already a root form of one or two
        // backslashes; an empty parent result is mapped to the single-backslash root so the
        // listing and title always get a folder.
        if (!parentsPath.equals("\\") && !parentsPath.equals("\\\\")) {
            parentsPath = PathUtil.GetParentsFolder(item.ObjPath);
            if (parentsPath.equals(""))
                parentsPath = "\\";
        }
        setTitle(parentsPath);
        // The parent folder, not the item path, is what onResume later uses for its GetFileByIndex
        // check.
        reSumePathString = parentsPath;

        items = new ArrayList<String>();

        if (item.DataSource == DataSourceType.LocalStorage) {

            bt.setBackgroundResource(LocalResource.getInstance().GetDrawableID("uploadfile"));

            FuncResult gp = new APILocalFileUtil().GetFileFolderList(0, 0, parentsPath, false);

            // finish() only schedules the close, so onCreate returns at once; if the listing
            // failed, ObjValue may not be a list and the loop would throw.
            if (!gp.Result) {
                if (!NetworkManager.GetInternetState())
                    showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                finish();
                return;
            }

            listItems = new ArrayList<ObjItem>();
            listItems.clear();
            for (ObjItem af : (List<ObjItem>) gp.ObjValue) {
                // Only names that count as images or movies are kept, so folders and other files
                // get no page and the indices match the pager.
                if (StringUtil.IsImage(af.ObjName) || StringUtil.IsMovie(af.ObjName))
                    listItems.add(af);
            }

            //排序相关
            String SortFlag = SystemSettings.GetValue(this, "");
            if (SortFlag.equalsIgnoreCase(""))
                SortFlag = "0";

            String DirFlag = SystemSettings.GetValue(this, "");
            if (DirFlag.equalsIgnoreCase(""))
                DirFlag = "1";

            EnumObjItemComparator ct = EnumObjItemComparator.values()[StringUtil.StrToInt(SortFlag)];
            EnumObjItemSortDirection cm = EnumObjItemSortDirection.values()[StringUtil.StrToInt(DirFlag)];
            ObjItemComparator comparat = new ObjItemComparator(ct, cm);
            StringUtil.SortFileFolder(listItems, comparat);
            /*保存当前点击的md5*/
            int listItemidx = 0;
            for (ObjItem af : listItems) {
                if (this.item != null) {
                    af.Md5Code = this.item.Md5Code;
                }
                // Inserting at listItemidx appends, keeping the same order as listItems; for
                // example parent "\photos" and name "A.JPG" give "\photos//a.jpg", while listItems
                // keeps the original-case ObjPath.
                items.add(listItemidx, parentsPath + "//" + af.ObjName.toLowerCase());
                listItemidx++;
            }

            // The adapter is only created for local storage; for any other source it stays null
            // and the screen closes.
            pagerAdapter = new FilePagerAdapterOld(ViewFileBase.this, items, mTextView, mTextView_postion, null, bt, btshare);
        } else {
            finish();
            return;
        }

        // Finishing playback brings the replay button back; playprocess hides it again when a new
        // play starts.
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                video_open.setVisibility(View.VISIBLE);
            }

        });

        video_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playprocess(currentp);

            }
        });

        // Each page change records the new index and starts that entry at once.
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapterOld.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                currentp = currentPosition;
                playprocess(currentp);

            }
        });


        // Set before onResume runs, so the first onResume after creation skips the relaunch
        // branch; onPause clears it.
        fromCreate = true;

        // The adapter gets the start position before it is attached to the pager.
        pagerAdapter.setmCurrentPosition(position);
        mViewPager.setOffscreenPageLimit(0);

        mViewPager.setAdapter(pagerAdapter);
        // The pager starts at page 0, so it is only moved when the start is later; for position 2
        // of 5 entries the label reads " (3/5)".
        if (position > 0) {
            mTextView_postion.setText(" (" + (position + 1) + "/" + items.size() + ")");
            mViewPager.setCurrentItem(position);
        }

        mUIHandler = new SendMessageToUI();

        Button btnView = (Button) this.findViewById(LocalResource.getInstance().GetIDID("viewfile_property2"));
        btnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });

        // When the copied Md5Code is "image" the player and replay button are removed from the
        // layout with GONE.
        if (this.item.Md5Code != null) {
            if (this.item.Md5Code.equalsIgnoreCase("image")) {
                player.setVisibility(View.GONE);
                video_open.setVisibility(View.GONE);
            }
        }
        // Starts the entry at the launch position right away; the MimeTypes instance set up next
        // is what SharePhoto reads later.
        playprocess(position);
        MimeTypes.initInstance(this);

    }

    private void playprocess(int position) {
        // position must be from 0 to listItems.size() - 1, otherwise get throws
        // IndexOutOfBoundsException; INVISIBLE keeps the replay button's layout space, unlike GONE
        // above.
        ObjItem item = listItems.get(position);

        player.startII(item);
        video_open.setVisibility(View.INVISIBLE);
    }

    Handler uiHandler = new Handler();

    @Override
    public void showToast(String msg) {
        int duration = Toast.LENGTH_LONG;
        // The toast is created with empty text and filled afterwards, then centered on screen.
        Toast toast = Toast.makeText(mContext, "", duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(msg);
        toast.show();
    }

    /**
     * Asks for confirmation, then shows a progress bar on the UI thread and hands the deletion to
     * AsyncRun; results come back through uiHandler posts, with failures sent to mUIHandler as
     * message 102.
     */
    private void DeleteObjItems(final ObjItem objItems[], final int now_position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(LocalResource.getInstance().GetStringID("fflist_delete_title"));
        builder.setMessage(LocalResource.getInstance().GetStringID("fflist_delete_Message"));

        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                String Message = getString(LocalResource.getInstance().GetStringID("fflist_delete_PopMessage"));
                                ShowProgressBar(Message);

                                AsyncRun("", new Runnable() {

                                    @Override
                                    public void run() {
                                        for (int i = 0; i < objItems.length; i++) {
                                            ObjItem selItem = objItems[i];
                                            final String[] folders, files;
                                            // ObjType 1 is sent as a file path and any other type
                                            // as a folder path, with the other array left null.
                                            if (selItem.ObjType == 1) {
                                                folders = null;
                                                files = new String[]{selItem.ObjPath};
                                            } else {
                                                folders = new String[]{selItem.ObjPath};
                                                files = null;
                                            }

                                            // fileAPI is only assigned in onResume, so this call
                                            // depends on onResume having run for a local-storage
                                            // item.
                                            final FuncResult delResult = fileAPI.Delete(folders, files, uiHandler);
                                            if (!delResult.Result) {
                                                //popup error delete
                                                uiHandler.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        final Message msg = new Message();
                                                        msg.what = 102;
                                                        msg.obj = delResult.Description;
                                                        mUIHandler.sendMessage(msg);
                                                    }
                                                });
                                                // The first failed delete stops the loop; the
                                                // progress bar is still dismissed by the post after
                                                // the loop.
                                                break;
                                            } else {
                                                uiHandler.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // Removes the entry at now_position, the index
                                                        // passed by deleteNowPosition, for the single item
                                                        // it deletes.
                                                        listItems.remove(now_position);

                                                        if (listItems.size() == 0) {
                                                            ViewFileBase.this.finish();
                                                        } else {
                                                            Intent creatIntent = getIntent();
                                                            // The next entry to open wraps to 0 near the end:
                                                            // with 5 entries, deleting position 3 leaves 4 and 3
                                                            // + 1 >= 4 gives index 0, while deleting position 1
                                                            // keeps index 1, now holding the entry that followed
                                                            // the deleted one.
                                                            int index = now_position;
                                                            if (index + 1 >= listItems.size())
                                                                index = 0;
                                                            creatIntent.putExtra("objItem", listItems.get(index));
                                                            creatIntent.putExtra("position", index);

                                                            // The image task caches are emptied before
                                                            // relaunching so the rebuilt pager does not reuse
                                                            // state from the old list.
                                                            UrlTouchImageView.clearTaskCache();
                                                            UrlTouchImageView.taskCache.clear();
                                                            ViewFileBase.this.finish();
                                                            // The screen's own intent is reused with updated
                                                            // objItem and position extras and started after
                                                            // finish, so the new instance rebuilds its list from
                                                            // the folder.
                                                            ViewFileBase.this.startActivity(creatIntent);
                                                        }
                                                    }
                                                });
                                            }

                                        }

                                        // Posted once after the loop on both the success and
                                        // failure paths, so the progress bar shown before the
                                        // deletion is always dismissed.
                                        uiHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                DestroyProgressBar();
                                            }

                                        });
                                    }

                                });
                            }

                        });
                    }
                });

        builder.setNegativeButton(
                LocalResource.getInstance().GetStringID("button_cancel"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Clears the image caches and stops playback before closing, the same cleanup onPause does.
     */
    public void onBackClick(View view) {
        UrlTouchImageView.clearTaskCache();
        UrlTouchImageView.taskCache.clear();
        player.stopPlayback();
        this.finish();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // fileAPI is only assigned for local-storage items.
        if (item != null && item.DataSource == DataSourceType.LocalStorage)
            fileAPI = new APILocalFileUtil();

        if (item != null && reSumePathString != null) {
            // The parent folder is looked up by index 0; a null ObjValue passes the folder to
            // bindData with the cloud source.
            FuncResult gp = (FuncResult) fileAPI.GetFileByIndex(reSumePathString, 0, false);
            if (gp.ObjValue == null)
                bindData(reSumePathString, false, DataSourceType.CloudStorage);
        }
        // On a resume that follows a pause (fromCreate false), the screen relaunches the
        // "ViewFile" destination at the current page and finishes, so returning rebuilds the view
        // from listItems.
        if (pagerAdapter != null && !fromCreate) {
            int currentPos = pagerAdapter.getCurrentPosition();
            if (currentPos >= 0) {
                Intent creatIntent = MobileActivityBase.GetDestActiIntent("ViewFile");
                creatIntent.putExtra("objItem", listItems.get(currentPos));
                creatIntent.putExtra("position", currentPos);
                startActivity(creatIntent);
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void bindData(String path, boolean fromPano, DataSourceType dataSource) {

    }

    public void DestorymDownloadProgressBar() {
        if (mDownloadProgressBar != null)
            mDownloadProgressBar.dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Created on the main thread in onCreate, so messages run on the UI thread: 0 toasts obj, 1
     * puts a bitmap into the view tagged "pv" plus arg1, 100 updates download progress, 101
     * dismisses it, 102 toasts an error, 103 and 104 show and hide the progress bar.
     */
    protected class SendMessageToUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast(msg.obj.toString());
                    break;
                case 1:
                    Gallery g = (Gallery) findViewById(LocalResource.getInstance().GetIDID("fileGallery"));
                    if (g != null) {
                        ImageView imageView1 = (ImageView) g.findViewWithTag("pv" + msg.arg1);
                        if (imageView1 != null) {
                            Bitmap addition = (Bitmap) msg.obj;
                            imageView1.setImageBitmap(addition);
                            imageView1.setMinimumHeight(addition.getHeight());
                            imageView1.setMinimumWidth(addition.getWidth());
                        }
                    }
                    break;
                case 100: {
                    Bundle data = msg.getData();
                    long TotalSize = data.getLong("TotalSize");
                    long Loaded = data.getLong("Loaded");
                    int nprogress = 0;
                    // Percent loaded, left at 0 when the total is unknown; 512 of 2048 bytes gives
                    // 25.
                    if (TotalSize > 0)
                        nprogress = (int) ((double) Loaded / TotalSize * 100);

                    Log.i("Data", nprogress + "---" + Loaded + "/" + TotalSize + " --- " + ((TotalSize > 0 ? Loaded / TotalSize : 0) * 1.0 * 100));
                    if (mDownloadProgressBar != null) {
                        // A computed 0 is shown as 1 so some progress is always visible.
                        if (nprogress == 0)
                            nprogress = 1;
                        mDownloadProgressBar.setProgress(nprogress);
                    }
                }
                break;
                case 101:
                    DestorymDownloadProgressBar();
                    break;
                case 102:
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                        break;
                    }
                case 103:
                    ShowProgressBar(LocalResource.getInstance().GetString("fflist_list_gettingremotefiles"));
                    break;
                case 104:
                    DestroyProgressBar();
                    break;
            }
        }
    }

    //选择SD卡状态
    @Override
    public boolean existSDcard() {
        // Only MEDIA_MOUNTED counts; a card mounted read-only reports a different state and gives
        // false.
        String SDCard = Environment.getExternalStorageState();
        if (SDCard.equals(Environment.MEDIA_MOUNTED))// 有SD卡
            return true;
        else
            return false;
    }

    /**
     * True from the end of onCreate until the next onPause; onResume uses it to tell a first
     * resume from a return to the screen.
     */
    boolean fromCreate = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here makes the next onResume relaunch the screen at the current page;
        // playback stops and image caches are dropped while hidden.
        fromCreate = false;
        UrlTouchImageView.clearTaskCache();
        UrlTouchImageView.taskCache.clear();
        player.stopPlayback();
    }

    public void SharePhoto(String url, Activity activity) {
        if (!NetworkManager.GetInternetState()) {
            String message = LocalResource.getInstance().GetString("API_Descr_NetworkError");
            showToast(message);
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        String filePath = listItems.get(mViewPager.getCurrentItem()).ObjPath;
        File shareFile = new File(filePath);

        String tp = null;
        tp = MimeTypes.getInstance().getMimeType(listItems.get(mViewPager.getCurrentItem()).ObjPath);
        if (tp == null || "".equalsIgnoreCase(tp)) {
            tp = "*/*";
        }

        if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(activity, "dhq.cameraftpremoteviewer", shareFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            //添加Flag临时授权
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
        }
        shareIntent.setType(tp);
        // The chooser title is the shared file's full path.
        startActivity(Intent.createChooser(shareIntent, listItems.get(mViewPager.getCurrentItem()).ObjPath));
    }


    public void deleteNowPosition(View view) {
        // The network check only applies to cloud items; local items go straight to the delete
        // dialog.
        if (this.item.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState()) {
            String message = LocalResource.getInstance().GetString("API_Descr_NetworkError");
            showToast(message);
        } else {
            // Wraps the current page's entry in a one-element array and passes the same page index
            // for the list removal.
            ObjItem objItems[] = new ObjItem[1];
            objItems[0] = listItems.get(mViewPager.getCurrentItem());

            DeleteObjItems(objItems, mViewPager.getCurrentItem());
        }

    }

    public void viewfile2shareto(View view) {
        if (!NetworkManager.GetInternetState()) {
            String message = LocalResource.getInstance().GetString("API_Descr_NetworkError");
            showToast(message);
            return;
        } else {
            if (btshare != null) {
                // Returns without sharing while btshare is not clickable; the button is handed to
                // the pager adapter in onCreate.
                if (!btshare.isClickable()) {
                    return;
                }
            }
            // The path from items is passed, but SharePhoto reads the file path from listItems at
            // the same pager index.
            SharePhoto(items.get(mViewPager.getCurrentItem()), ViewFileBase.this);
        }
    }

    public void viewfile2updown(View view) {

    }
}
