/*
 * Fetches camera lists from the server API for three views and turns each camera into a row map
 * for a list adapter: my cameras (path mode "\\"), shared cameras with a saved-clips segment
 * ("\\\\"), and published cameras, which are paged ("\\\\\\"). Background Runnables and AsyncTasks
 * call the synchronized GetCamera* methods, then post a numbered message to dataHandler, which
 * refreshes the matching adapter on the main thread. State is shared through static CommonParams
 * fields (pathMode, pageNum, item counts, pending-edit flags), and each fetch sets pathMode before
 * sorting and search refresh read it. onResume applies edits that other screens leave in
 * CommonParams. The class also lists locally saved media folders, loads device info, sets up the
 * notification switches and builds a category map.
 */
package dhq.cameraftpremoteviewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import dhq.adapter.CamerasAdapter;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.utils.CommonUtils;
import dhq.cameraftp.utils.IpScanner;
import dhq.cameraftp.viewer.FileListUIBase;
import dhq.cameraftp.viewer.Multi_playerBase;
import dhq.cameraftp.viewmodel.PlayerVM;
import dhq.cameraftp.webserver.WebViewInterface;
import dhq.common.data.CameraItem;
import dhq.common.data.CameraItemComparator;
import dhq.common.data.EnumObjItemComparator;
import dhq.common.data.EnumObjItemSortDirection;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.PCategoryListDBCache;
import dhq.common.data.PSDItemDBCache;
import dhq.common.data.PcategolyItem;
import dhq.common.data.PsdItem;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainTabDataBase extends MainTabUIBase {

    /**
     * Raw CameraItem results per view. The adapters show the parallel map lists, and these lists
     * back name lookups in getIDByName and the resume-playback search in dataHandler.
     */
    public List<CameraItem> cameraList;
    public List<CameraItem> cameraList_clips;
    public List<CameraItem> cameraList_publish;
    public List<CameraItem> cameraList_shared;

    /**
     * Rows for locally saved media folders. getSavedLocalData clears and refills this list on
     * every call and returns this same instance.
     */
    public List<Map<String, Object>> listRoot = new ArrayList<Map<String, Object>>();

    /**
     * Rows for "my cameras". GetCameraList replaces this reference with a freshly built list under
     * CommonParams.listLocker rather than filling it in place.
     */
    public List<Map<String, Object>> list = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    public List<Map<String, Object>> list_shared = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /**
     * list_published holds only the page just fetched. list_published_all collects every page so
     * far, in the same order as cameraList_publish_all.
     */
    public List<Map<String, Object>> list_published = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    public List<Map<String, Object>> list_published_all = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    public List<Map<String, Object>> list_saved_clips = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /**
     * Rebuilt from the list for the current path mode whenever new data arrives during a search,
     * so the search works on fresh rows.
     */
    public List<Map<String, Object>> list_search_temp = Collections.synchronizedList(new ArrayList<Map<String, Object>>());


    public List<Map<String, Object>> mData;

    /**
     * Index-aligned with list_published_all. onResume edits or removes the entry at the same index
     * in both lists, so they must keep the same order and length.
     */
    public List<CameraItem> cameraList_publish_all = Collections.synchronizedList(new ArrayList<CameraItem>());


    /**
     * These stay null until assigned. Messages 12, 14 and 13 call notifyDataSetChanged on adapter,
     * adapter_shared and adapter_saved_clips without a null check, so each must be set before its
     * message is handled.
     */
    CamerasAdapter adapter = null;
    CamerasAdapter adapter_shared = null;
    CamerasAdapter adapter_publish = null;
    CamerasAdapter adapter_saved_clips = null;

    /**
     * Loads "my cameras" and, on success, posts message 12 so the handler refreshes the adapter.
     * The synchronized run locks this Runnable, and GetCameraList also locks the activity.
     */
    public Runnable RunGetList_inTimer = new Runnable() {

        @Override
        public synchronized void run() {
            if (GetCameraList()) {
                Message msg_getlist = dataHandler.obtainMessage();
                msg_getlist.what = 12;
                dataHandler.sendMessage(msg_getlist);
            }
        }
    };

    /**
     * Same work as RunGetList_inTimer. Because it is a separate instance, its synchronized run
     * takes a different monitor from the timer variant.
     */
    public Runnable RunGetList = new Runnable() {

        @Override
        public synchronized void run() {
            if (GetCameraList()) {
                Message msg_getlist = dataHandler.obtainMessage();
                msg_getlist.what = 12;
                dataHandler.sendMessage(msg_getlist);
            }
        }
    };

    /**
     * Stamped by every refresh task's onPostExecute.
     */
    private Date lastUpdate = null;
    /**
     * Each refresh task sets this back to 2 one second after it finishes.
     */
    int PullToRefreshDirection = 2;

    /**
     * Loads the shared list and posts message 14 only on success. On failure, GetCamreaList_shared
     * has already reported the error through mHandler.
     */
    public Runnable RunGetList_share = new Runnable() {

        @Override
        public synchronized void run() {
            if (GetCamreaList_shared()) {
                Message msg_getlist = dataHandler.obtainMessage();
                msg_getlist.what = 14;
                dataHandler.sendMessage(msg_getlist);
            }
        }
    };


    /**
     * Fetches "my cameras" with the fixed path "\\" whatever the current pathMode is, so that a
     * pending playback can resume (message 122). Sorting still follows CommonParams.pathMode, and
     * no row maps are built here; only cameraList is replaced.
     */
    public Runnable RunGetList_play = new Runnable() {

        @Override
        public synchronized void run() {
            FuncResult res = applicationBase.apiUtil.GetCamerasIfAll(0, 0, "\\",
                    CommonParams.refresh, CommonParams.pageSize, CommonParams.pageNum, ifShowAll);
            // A null API result empties the visible rows and zeroes the count, and no message is
            // posted, so the pending playback stays queued.
            if (res == null) {
                CommonParams.listViewItemNum = 0;
                list.clear();
                return;
            }
            cameraList = (List<CameraItem>) res.ObjValue;
            if (cameraList == null) {
                return;
            }
            //排序
            sortCameras(cameraList);

            getCamListOk = true;
            Message msg_getlist = dataHandler.obtainMessage();
            msg_getlist.what = 122;
            dataHandler.sendMessage(msg_getlist);

        }
    };
    /**
     * Shared-list counterpart of RunGetList_play. It fetches with path "\\\\" and posts message
     * 142 so the handler can resume the waiting camera from cameraList_shared.
     */
    public Runnable RunGetList_share_play = new Runnable() {

        @Override
        public synchronized void run() {
            alreadyRun = true;
            FuncResult res = applicationBase.apiUtil.GetCamerasIfAll(0, 0, "\\\\",
                    CommonParams.refresh, CommonParams.pageSize, CommonParams.pageNum, ifShowAll);
            if (res == null) {
                CommonParams.listViewItemNum_shared = 0;
                list_shared.clear();
                return;
            }
            cameraList_shared = (List<CameraItem>) res.ObjValue;
            if (cameraList_shared == null) {
                return;
            }

            sortCameras(cameraList_shared);
            getCamListOk = true;
            Message msg_getlist = dataHandler.obtainMessage();

            msg_getlist.what = 142;
            dataHandler.sendMessage(msg_getlist);

        }
    };

    /**
     * Always posts message 15. arg1 is 0 when the page loaded and 3 otherwise, and the handler
     * uses arg1 to choose between refreshing the list and showing the empty view.
     */
    public Runnable RunGetList_publish = new Runnable() {

        @Override
        public synchronized void run() {
            if (GetCameraList_published()) {
                Message msg_getlist = dataHandler.obtainMessage();
                msg_getlist.what = 15;
                msg_getlist.arg1 = 0;
                dataHandler.sendMessage(msg_getlist);
            } else {
                Message msg_getlist = dataHandler.obtainMessage();
                msg_getlist.what = 15;
                msg_getlist.arg1 = 3;
                dataHandler.sendMessage(msg_getlist);
            }
        }
    };

    /**
     * Loads the saved-clips list and posts message 13 on success.
     */
    public Runnable RunGetList_savedClips = new Runnable() {

        @Override
        public synchronized void run() {
            if (GetCamreaList_saved_clips()) {
                Message msg_getlist = dataHandler.obtainMessage();
                msg_getlist.what = 13;
                dataHandler.sendMessage(msg_getlist);
            }
        }
    };

    /**
     * Set to true by every fetch method as soon as it starts. It is volatile so that other threads
     * reading it see the write.
     */
    protected volatile boolean alreadyRun = false;
    /**
     * Server-reported total count of published cameras, parsed from FuncResult.status. It is kept
     * from the previous call when status is empty.
     */
    int totalPublish = 0;

    /**
     * Clears the shared multi-player selection, then loads the public category list on a
     * background thread so getCateList and message 15 can later read it from the DB cache.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Multi_playerBase.camerasSelectedHashMap.clear();

        // Started as a plain thread because the API call blocks. Nothing here waits for it or uses
        // its result.
        new Thread(new Runnable() {
            @Override
            public void run() {
               ApplicationBase.getInstance().apiUtil.getPCategoryListList();
            }
        }).start();

    }

    /**
     * Rebuilds the share and publish maps from the cached PSD items, starts a fresh IP scan, then
     * applies changes that other screens left in CommonParams fields while this screen was in the
     * background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Both maps are cleared before they are refilled, so items that are no longer cached drop
        // out. GetDataTask repeats this after refreshing the PSD list.
        PSDItemDBCache PsdItemData = new PSDItemDBCache(mContext);
        ApplicationBase.shareList.clear();
        ApplicationBase.publishList.clear();

        // Resetting the timestamp to 0 before the scan presumably lets PlayerVM treat its MAC/IP
        // data as stale. The scan runs without a listener.
        PlayerVM.lastUpdateMacIPTime = 0;
        IpScanner ips = new IpScanner();
        ips.setOnScanListener(null);
        ips.startScan();

        List<PsdItem> list = PsdItemData.GetCachedPsdItems();
        if (list != null) {
            for (PsdItem item : list) {
                // Items whose toUsers is "s" (case-insensitive) are filed as shares and all others
                // as publishes, each keyed by the ObjID string and mapped to its sharedID.
                if (item.toUsers.equalsIgnoreCase("s")) {
                    ApplicationBase.shareList.put(String.valueOf(item.ObjID), item.sharedID);
                } else {
                    ApplicationBase.publishList.put(String.valueOf(item.ObjID), item.sharedID);
                }
            }
        }

        // When the flag is set and "my cameras" is showing, the adapter is redrawn on the UI
        // thread. The flag is cleared either way, so the redraw happens at most once per flag.
        if (CommonParams.shouldRefreshBypublish) {
            if (adapter != null && listCamera != null && CommonParams.pathMode.equals("\\")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            CommonParams.shouldRefreshBypublish = false;
        }
        // The flag holds a pair: index 0 is the ObjID to find (0 means nothing pending) and index
        // 1 is the new UpVote count. Both are reset after the search.
        if (CommonParams.shouldRefreshByComment[0] != 0) {
            if (cameraList_publish_all != null) {
                int i = 0;

                for (CameraItem item : cameraList_publish_all) {
                    if (item.ObjID == CommonParams.shouldRefreshByComment[0]) {
                        // The counter i follows the loop, so get(i) is the same item being
                        // visited. For example, a match on the third item sets
                        // cameraList_publish_all.get(2).UpVote.
                        cameraList_publish_all.get(i).UpVote = (int) CommonParams.shouldRefreshByComment[1];
                        break;
                    }
                    i++;
                }
                CommonParams.shouldRefreshByComment[0] = 0;
                CommonParams.shouldRefreshByComment[1] = 0;
            }
        }
        // Removes the published camera whose ShareID matches, but only while the published view is
        // active and its adapter exists. The pending ID is cleared either way.
        if (CommonParams.shouldRemoveByComment != 0) {
            if (cameraList_publish_all != null) {
                int i = 0;
                for (CameraItem item : cameraList_publish_all) {
                    if (item.ShareID == CommonParams.shouldRemoveByComment) {
                        if (adapter_publish != null && CommonParams.pathMode.equals("\\\\\\")) {
                            // The same index is removed from both lists to keep them aligned, and
                            // the displayed count is lowered by one.
                            cameraList_publish_all.remove(i);
                            list_published_all.remove(i);
                            CommonParams.listViewItemNum_published--;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listCamera_published.setVisibility(View.VISIBLE);
                                    adapter_publish.notifyDataSetChanged();
                                }
                            });
                        }
                        // The loop stops right after the removal, so its iterator is not advanced
                        // over the changed list.
                        break;
                    }
                    i++;
                }
                CommonParams.shouldRemoveByComment = 0;
            }
        }
        // Fixes the path and name of one published camera. Data slot 0 is the new ObjPath and slot
        // 1 the new ObjName, applied both to the CameraItem and to its row map ("objPath" and
        // "title").
        if (CommonParams.sholdRestByWrongPathInPublished != 0) {

            if (cameraList_publish_all != null) {
                int i = 0;

                for (CameraItem item : cameraList_publish_all) {
                    if (item.ShareID == CommonParams.sholdRestByWrongPathInPublished) {
                        if (adapter_publish != null && CommonParams.pathMode.equals("\\\\\\")) {

                            cameraList_publish_all.get(i).ObjPath = CommonParams.sholdRestByWrongPathInPublishedDatas[0];
                            cameraList_publish_all.get(i).ObjName = CommonParams.sholdRestByWrongPathInPublishedDatas[1];
                            list_published_all.get(i).put("objPath", CommonParams.sholdRestByWrongPathInPublishedDatas[0]);
                            list_published_all.get(i).put("title", CommonParams.sholdRestByWrongPathInPublishedDatas[1]);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listCamera_published.setVisibility(View.VISIBLE);
                                    adapter_publish.notifyDataSetChanged();
                                }
                            });
                        }

                        break;
                    }
                    i++;
                }

                // The pending data is reset even when no camera matched or the published view was
                // not active.
                CommonParams.sholdRestByWrongPathInPublishedDatas[0] = "";
                CommonParams.sholdRestByWrongPathInPublishedDatas[1] = "";
                CommonParams.sholdRestByWrongPathInPublished = 0;
            }
        }


    }

    /**
     * Created during activity construction, so it is bound to the main thread's looper, and every
     * case below runs on the UI thread. The codes match the posting side: 12 my cameras, 14
     * shared, 13 saved clips, 15 published, and 122/142 resume playback from my/shared.
     */
    Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 12:

                    // The refresh flag is passed to GetCamerasIfAll, so clearing it after a
                    // successful load means later fetches in the same session send false.
                    CommonParams.refresh = false;

                    Log.e("MsgTypeName.getListOK", list.size() + "");
                    adapter.notifyDataSetChanged();

                    listCamera.setClickable(true);
                    getCamListOk = true;
                    // During a search, the editor's trimmed text is written back so the search is
                    // re-applied to list_search_temp, which the fetch method has just rebuilt.
                    if (CommonParams.inSearchProcess) {
                        // 数据更新，刷新列表
                        mSearchBarLayout.getEditor().setText(mSearchBarLayout.getEditor().getText().toString().trim());
                    }
                    // Re-syncs the notification switches with the stored GCM preference after each
                    // list load, then removes the progress indicators.
                    resetGCM();
                    cancelProgress();
                    DestroyProgressBar();
                    listCamera.setClickable(true);
                    break;
                // Shared-list loaded. The steps are the same as case 12, but they target
                // adapter_shared and listCamera_shared.
                case 14:
                    int value = msg.what;
                    CommonParams.refresh = false;
                    /**
                     * 更新列表
                     */
                    adapter_shared.notifyDataSetChanged();
                    listCamera_shared.setClickable(true);
                    getCamListOk = true;
                    if (CommonParams.inSearchProcess) {
                        // 数据更新，刷新列表
                        mSearchBarLayout.getEditor().setText(mSearchBarLayout.getEditor().getText().toString().trim());
                    }
                    resetGCM();
                    cancelProgress();
                    DestroyProgressBar();
                    listCamera_shared.setClickable(true);
                    break;
                // Resumes a playback that was waiting for the shared list. The lookup runs only
                // when both the pending camera name and date are set.
                case 142:
                    if (camNameForWait == null || cameraDateForWait == null) {
                        // 如果camNameForWait 和 cameraDateForWait是空值，不做处理。

                    } else {
                        CameraItem cameraForResume = null;
                        // The loop does not break, so if several cameras share the trimmed name,
                        // the last one in sorted order is used.
                        if (cameraList_shared == null || cameraList_shared.isEmpty()) {
                        } else {
                            for (CameraItem camera : cameraList_shared) {
                                if (camera.ObjName.trim().equals(camNameForWait)) {
                                    cameraForResume = camera;
                                }
                            }
                        }

                        if (cameraForResume != null) {
                            // A camera with ObjSize 0 or less has no data, so an error is shown
                            // instead of starting playback.
                            if (cameraForResume.ObjSize <= 0) {
                                showError(getString(LocalResource.getInstance().GetStringID("player_nodata")), LocalResource.getInstance().GetDrawableID("ic_action_error"));
                            } else {
                                new WebViewInterface(MainTabDataBase.this, refreshBadgeNum).playAgain2(camNameForWait, cameraDateForWait, fileIDForWait, shareIDForWait);
                            }
                            // 找到Camera参数，可以继续播放。

                        } else {

                            showToast(getString(LocalResource.getInstance().GetStringID("canNotFindcamName"), camNameForWait));
                        }

                        // The pending name and date are cleared whether or not the camera was
                        // found, so a later list refresh will not try to play it again.
                        camNameForWait = null;
                        cameraDateForWait = null;
                    }
                    break;
                // Same resume logic as case 142, but it searches cameraList (my cameras), filled
                // by RunGetList_play.
                case 122:
                    if (camNameForWait == null || cameraDateForWait == null) {
                        // 如果camNameForWait 和 cameraDateForWait是空值，不做处理。

                    } else {
                        CameraItem cameraForResume = null;
                        if (cameraList == null || cameraList.isEmpty()) {
                        } else {
                            for (CameraItem camera : cameraList) {
                                if (camera.ObjName.trim().equals(camNameForWait)) {
                                    cameraForResume = camera;
                                }
                            }
                        }

                        if (cameraForResume != null) {
                            if (cameraForResume.ObjSize <= 0) {
                                showError(getString(LocalResource.getInstance().GetStringID("player_nodata")), LocalResource.getInstance().GetDrawableID("ic_action_error"));
                            } else {
                                new WebViewInterface(MainTabDataBase.this, refreshBadgeNum).playAgain2(camNameForWait, cameraDateForWait, fileIDForWait, shareIDForWait);
                            }
                            // 找到Camera参数，可以继续播放。

                        } else {

                            showToast(getString(LocalResource.getInstance().GetStringID("canNotFindcamName"), camNameForWait));
                        }

                        camNameForWait = null;
                        cameraDateForWait = null;
                    }
                    break;
                // Saved-clips list loaded. The shared list view is hidden first because both
                // segments are in the shared tab, then adapter_saved_clips is refreshed.
                case 13:
                    value = msg.what;
                    listCamera_shared.setVisibility(View.GONE);
                    CommonParams.refresh = false;
                    /**
                     * 更新列表
                     */
                    adapter_saved_clips.notifyDataSetChanged();
                    listCamera_saved_clips.setClickable(true);
                    getCamListOk = true;
                    if (CommonParams.inSearchProcess) {
                        // 数据更新，刷新列表
                        mSearchBarLayout.getEditor().setText(mSearchBarLayout.getEditor().getText().toString().trim());
                    }
                    resetGCM();
                    cancelProgress();
                    DestroyProgressBar();
                    listCamera_saved_clips.setClickable(true);
                    break;
                // Published list result: arg1 0 refreshes the adapter and finishes progress. arg1
                // 3 or 4 attaches the empty-state view instead, and the category tag below is
                // updated in both cases.
                case 15:
                    if (msg.arg1 == 0) {
                        CommonParams.refresh = false;
                        if (CommonParams.listViewItemNum_published <= 10) {
                            if (adapter_publish != null) {
                                adapter_publish.notifyDataSetChanged();
                            }

                            listCamera_published.getRefreshableView().setVisibility(View.VISIBLE);
                        } else {

                            if (adapter_publish != null) {
                                adapter_publish.notifyDataSetChanged();
                            }
                            listCamera_published.getRefreshableView().setVisibility(View.VISIBLE);
                        }
                        getCamListOk = true;
                        resetGCM();
                        cancelProgress();
                        DestroyProgressBar();
                    } else if (msg.arg1 == 3 || msg.arg1 == 4) {
                        listCamera_published.setEmptyView(findViewById(LocalResource.getInstance().GetIDID("search_publish_list_none")));
                        cancelProgress();
                        DestroyProgressBar();
                    }

                    listCamera_published.getRefreshableView().setVisibility(View.VISIBLE);

                    //选择的分类

                    long cateId = Long.parseLong("0" + SystemSettings.GetValueByKey("category_public_cams"));

                    if (cateId == 0) {

                        cateTag.setText("All Cameras");
                        cateTagOuter.setVisibility(View.VISIBLE);
                    } else {
                        // The category name is looked up in the cached list. If no entry has this
                        // ID, the tag keeps its previous text and visibility.
                        PCategoryListDBCache cacheDb = new PCategoryListDBCache(MainTabDataBase.this.mContext);
                        List<PcategolyItem> list = cacheDb.GetCachedPcategolyItems();
                        if (list != null) {
                            for (PcategolyItem PU_item : list) {
                                if (PU_item != null && cateId == PU_item.categoryID) {
                                    cateTagOuter.setVisibility(View.VISIBLE);
                                    String cateName = PU_item.categoryName;
                                    cateTag.setText(cateName);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
            // Returning false also passes the message to the Handler's own handleMessage, which is
            // not overridden here.
            return false;
        }
    });

    /**
     * Gate used by getCateList. Nothing in this class sets it to true.
     */
    boolean checked = false;
    /**
     * Category name to ID-string map, created lazily and reused across getCateList calls.
     */
    Map<String, String> dataList = null;


    /**
     * Loads the next page of published cameras and merges it into the accumulated lists. It
     * returns true when rows are ready to show and false on network or server failure, after
     * reporting the failure through mHandler (message 2) or a toast.
     */
    synchronized boolean GetCameraList_published() {
        // pathMode is set first because sortCameras, the search refresh and onResume's
        // published-list edits all depend on it.
        CommonParams.pathMode = "\\\\\\";
        alreadyRun = true;
        // The page to request is derived from how many items are already held. For example, with
        // pageSize 20 and 45 items loaded, 45/20+1 gives page 3. An empty list starts at page 1.
        if (cameraList_publish_all.size() == 0) {
            CommonParams.pageNum = 1;
        } else {
            CommonParams.pageNum = cameraList_publish_all.size() / CommonParams.pageSize + 1;
        }

        FuncResult res = applicationBase.apiUtil.GetCamerasIfAll(0, 0, CommonParams.pathMode,
                CommonParams.refresh, CommonParams.pageSize, CommonParams.pageNum, false);
        // A connectivity failure shows a centred toast on the UI thread and returns before any
        // list is cleared, so the rows already shown stay visible.
        if (res != null && res.Description != null && res.Description.startsWith("Failed to connect to the Internet")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastInCenter("Failed to connect to the Internet. Please check your network and pull to refresh.");
                }
            });
            return false;
        }

        // A missing result or payload returns false without changing the lists or pageNum.
        // RunGetList_publish and GetDataTask_publish then post arg1 3.
        if (res == null || res.ObjValue == null) {

            return false;
        }

        // status carries the total number of published cameras. An empty status keeps the previous
        // totalPublish.
        if (res.status != null && !"".equalsIgnoreCase(res.status))
            totalPublish = Integer.parseInt(res.status);

        // This is ceiling division giving the number of pages. For example, 47 items with pageSize
        // 20 gives (47+19)/20 = 3.
        int totalNum = (totalPublish + CommonParams.pageSize - 1) / CommonParams.pageSize;
        cameraList_publish = (List<CameraItem>) res.ObjValue;
        // On success the current page list is always cleared. ThreadSafeClearList_publish also
        // clears both accumulated lists when pageNum is 1.
        if (res.Result) {

            ThreadSafeClearList_publish();
            Log.i("CameraList", "Clear Camera Lst");

            // An empty first or later page sends mHandler message 6, and the method still returns
            // true at the end.
            if (((List<CameraItem>) res.ObjValue).isEmpty()) {

                Message msg_CameraListEmpty = mHandler.obtainMessage();
                msg_CameraListEmpty.what = 6;

                mHandler.sendMessage(msg_CameraListEmpty);
            } else {
                // Each row map stores the camera's ID, path, share ID, trimmed name, formatted
                // size and display time, and the adapter reads them by these keys.
                int pageItemnum = ((List<CameraItem>) res.ObjValue).size();
                for (CameraItem item : ((List<CameraItem>) res.ObjValue)) {
                    Map<String, Object> map = new HashMap<String, Object>();

                    if (StringUtil.IsMovie(item.SourceType)) {

                        map.put("img1", LocalResource.getInstance().GetDrawableID("thumbnailloading"));
                    } else {

                        map.put("img1", LocalResource.getInstance().GetDrawableID("thumbnailloading"));
                    }
                    map.put("objID", item.ObjID);
                    map.put("objPath", item.ObjPath);
                    map.put("shareId", item.ShareID);
                    map.put("title", item.ObjName.trim());//去掉多余的空白
                    Date date = StringUtil.UTCToLocalDate(item.ModifyTime);
                    map.put("txtSize", StringUtil.FormatStorage(item.ObjSize));

                    // Date.getYear counts from 1900, so 72 or less means 1972 or earlier. A 1970
                    // time gives 70 and shows "No activity" without a "timeMill" entry.
                    if (date.getYear() <= 72) {

                        map.put("txtTime", "No activity");
                    } else {
                        map.put("txtTime",
                                StringUtil.timeDateTimeStringFromTimestamp(this, date.getTime(), false));
                        map.put("timeMill", date.getTime());
                    }
                    map.put("img", LocalResource.getInstance().GetDrawableID("listarrow"));

                    list_published.add(map);
                    Log.i("CameraList", "Add item to list " + item.ObjName);
                }

                // Page 1 replaces both accumulated lists with this page, and the displayed count
                // becomes the page size.
                if (CommonParams.pageNum == 1) {
                    CommonParams.listViewItemNum_published = pageItemnum;
                    list_published_all.clear();
                    list_published_all.addAll(list_published);

                    cameraList_publish_all.clear();
                    cameraList_publish_all.addAll(cameraList_publish);
                    return true;

                } else {
                    if (pageItemnum > 0) {
                        // Later pages merge only when the items reached so far cover the current
                        // count. For example, page 3, pageSize 20 and 7 new items gives 2*20+7 =
                        // 47; if that is at least 40, the page merges.
                        if (CommonParams.pageNum > 1 && (CommonParams.pageNum - 1) * CommonParams.pageSize + pageItemnum >= CommonParams.listViewItemNum_published) {
                            for (int i = 0; i < pageItemnum; i++) {
                                Map<String, Object> map = list_published.get(i);
                                CameraItem item = cameraList_publish.get(i);
                                if (item != null) {
                                    // Both lists are deduplicated by non-empty path, so a camera
                                    // that moved between pages during paging is not listed twice.
                                    boolean finded = scanPublishedlist(item);
                                    if (!finded) {
                                        cameraList_publish_all.add(item);
                                    }
                                }

                                // The CameraItem list and the row-map list are checked separately.
                                // With matching paths, both add or both skip, which keeps their
                                // indexes aligned.
                                if (map != null) {
                                    boolean finded = scanPublished(map);
                                    if (!finded) {
                                        list_published_all.add(map);
                                    }
                                }
                            }
                        }

                        // The count follows the accumulated list, not the page, so the next call
                        // computes the following page from it.
                        CommonParams.listViewItemNum_published = cameraList_publish_all.size();

                        // On the last page, pageNum steps back by one (but not below 1) before
                        // returning. For example, with totalNum 3 a fetch of page 3 leaves pageNum
                        // at 2.
                        if (totalNum == CommonParams.pageNum) {
                            if (CommonParams.pageNum == 1) {
                                CommonParams.pageNum = 1;
                            } else {
                                CommonParams.pageNum--;
                            }
                            return true;
                        }
                    }
                }
            }
            // This is reached for an empty page, and for a non-final page after merging. The
            // search copy is then rebuilt from whichever list matches the current pathMode.
            CommonParams.listViewItemNum_published = cameraList_publish_all.size();
            if (CommonParams.inSearchProcess) {
                // 数据更新，刷新列表
                list_search_temp.clear();
                if (CommonParams.pathMode.equals("\\")) {
                    list_search_temp.addAll(list);
                } else if (CommonParams.pathMode.equals("\\\\")) {
                    // 刷新共享相机
                    if (mSegmentControl.getCurrentIndex() == 0) {
                        list_search_temp.addAll(list_shared);
                    } else {
                        list_search_temp.addAll(list_saved_clips);
                    }
                } else if (CommonParams.pathMode.equals("\\\\\\")) {
                    // 刷新发布相机
                    list_search_temp.addAll(list_published_all);
                }
            }
        } else {

            // A server-side failure rolls pageNum back to the number of full pages held. For
            // example, 40 items with pageSize 20 gives 2.
            CommonParams.pageNum = cameraList_publish_all.size() / CommonParams.pageSize;
            CommonParams.listViewItemNum_published = cameraList_publish_all.size();

            // With the internet up, a generic "may have timed out" text is shown, because the
            // server gave no usable answer. Without the internet, the API's own description is
            // shown.
            if (NetworkManager.GetInternetState()) {

                Message msg_getlist = new Message();
                msg_getlist.obj = LocalResource.getInstance().GetString("notclearmaytimeout");
                msg_getlist.what = 2;
                mHandler.sendMessage(msg_getlist);
            } else {
                Message msg_error = new Message();
                msg_error.obj = res.Description;
                msg_error.what = 2;
                mHandler.sendMessage(msg_error);
            }
            return false;
        }
        return true;
    }

    /**
     * These helpers clear one list while holding CommonParams.listLocker, the same lock
     * GetCameraList takes to swap in a new list.
     */
    protected void ThreadSafeClearList() {
        synchronized (CommonParams.listLocker) {
            list.clear();
        }
    }

    protected void ThreadSafeClearList_publish_clips() {
        synchronized (CommonParams.listLocker) {
            list_saved_clips.clear();
        }
    }

    protected void ThreadSafeClearList_share() {
        synchronized (CommonParams.listLocker) {
            list_shared.clear();
        }
    }

    /**
     * Always empties the current page. The accumulated lists are reset only when a fresh first
     * page is being loaded, so later pages append instead.
     */
    protected void ThreadSafeClearList_publish() {
        synchronized (CommonParams.listLocker) {
            list_published.clear();
            if (CommonParams.pageNum == 1) {
                list_published_all.clear();

                cameraList_publish_all.clear();

            }
        }
    }

    /**
     * Loads "my cameras" into cameraList and rebuilds list. It returns false without any network
     * call unless pathMode is "\\", so callers must set that mode first.
     */
    synchronized boolean GetCameraList() {
        if (!CommonParams.pathMode.equalsIgnoreCase("\\")) {
            return false;
        }
        alreadyRun = true;
        FuncResult res = applicationBase.apiUtil.GetCamerasIfAll(0, 0, CommonParams.pathMode,
                CommonParams.refresh, CommonParams.pageSize, CommonParams.pageNum, ifShowAll);
        // A null API result empties the rows, zeroes the count and returns false with no user
        // message.
        if (res == null) {
            XLog.logINFOToFile("test Get cams", "CameraList == null 1");

            CommonParams.listViewItemNum = 0;
            list.clear();
            return false;
        }
        cameraList = (List<CameraItem>) res.ObjValue;

        if (cameraList == null) {
            XLog.logINFOToFile("test Get cams", "cameraList==null 2");
            return false;
        }

        //排序
        sortCameras(cameraList);

        // sortCameras has already sorted cameraList, which is the same object as res.ObjValue, so
        // the rows below are built in sorted order.
        if (res.Result) {
            Log.i("CameraList", "Clear Camera Lst");
            XLog.logINFOToFile("test Get cams", "cameraList==!!  2 " + ((List<CameraItem>) res.ObjValue).size());
            if (((List<CameraItem>) res.ObjValue).isEmpty()) {

                CommonParams.listViewItemNum = 0;
                list.clear();
                Message msg_CameraListEmpty = mHandler.obtainMessage();
                msg_CameraListEmpty.what = 6;

                mHandler.sendMessage(msg_CameraListEmpty);
            } else {
                CommonParams.listViewItemNum = ((List<CameraItem>) res.ObjValue).size();

                // Rows go into a new list that is swapped in whole, so readers holding listLocker
                // never see a half-filled list.
                List<Map<String, Object>> tmpList = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

                for (CameraItem item : ((List<CameraItem>) res.ObjValue)) {
                    Map<String, Object> map = new HashMap<String, Object>();

                    if (StringUtil.IsMovie(item.SourceType)) {

                        map.put("img1", LocalResource.getInstance().GetDrawableID("thumbnailloading"));
                    } else {
                        map.put("img1", LocalResource.getInstance().GetDrawableID("thumbnailloading"));
                    }
                    map.put("objID", item.ObjID);
                    map.put("objPath", item.ObjPath);
                    map.put("shareId", item.ShareID);
                    map.put("title", item.ObjName.trim());
                    Date date = StringUtil.UTCToLocalDate(item.ModifyTime);
                    map.put("txtSize", StringUtil.FormatStorage(item.ObjSize));

                    // Only cameras with camStatus "0" show a time. Any other status leaves
                    // "txtTime" empty, and the adapter can use "camStatus" and "camStatusDes"
                    // instead.
                    if (item.camStatus.equalsIgnoreCase("0")) {
                        if (date.getYear() <= 72) {

                            map.put("txtTime", "No activity");
                        } else {
                            map.put("txtTime",
                                    StringUtil.timeDateTimeStringFromTimestamp(this, date.getTime(), false));
                            map.put("timeMill", date.getTime());
                        }
                    } else {
                        map.put("txtTime", "");

                    }

                    map.put("img", LocalResource.getInstance().GetDrawableID("listarrow"));
                    map.put("camStatus", item.camStatus);
                    map.put("RTCStatus", item.supportWebRTC);
                    map.put("camStatusDes", item.shortStatusDes);
                    tmpList.add(map);
                    Log.i("CameraList", "Add item to list " + item.ObjName);
                }
                // This swaps only the field's reference. An adapter built on the old list instance
                // keeps seeing the old rows.
                synchronized (CommonParams.listLocker) {
                    list = tmpList;
                }
                CommonParams.listViewItemNum = list.size();

                if (CommonParams.inSearchProcess) {
                    // 数据更新，刷新列表
                    list_search_temp.clear();
                    if (CommonParams.pathMode.equals("\\")) {
                        list_search_temp.addAll(list);
                    } else if (CommonParams.pathMode.equals("\\\\")) {
                        // 刷新共享相机
                        if (mSegmentControl.getCurrentIndex() == 0) {
                            list_search_temp.addAll(list_shared);
                        } else {
                            list_search_temp.addAll(list_saved_clips);
                        }
                    } else if (CommonParams.pathMode.equals("\\\\\\")) {
                        // 刷新发布相机
                        list_search_temp.addAll(list_published_all);
                    }
                }
            }
        } else {
            // A server-side failure reports through mHandler message 2 and leaves the rows from
            // the previous load in place.
            if (NetworkManager.GetInternetState()) {

                Message msg_getlist = new Message();
                msg_getlist.obj = LocalResource.getInstance().GetString("notclearmaytimeout");
                msg_getlist.what = 2;
                mHandler.sendMessage(msg_getlist);
            } else {
                Message msg_error = new Message();
                msg_error.obj = res.Description;
                msg_error.what = 2;
                mHandler.sendMessage(msg_error);
            }
            return false;
        }

        return true;
    }

    /**
     * Asks the server for one camera folder under the current path mode. On a non-empty folder it
     * stores the folder ID in CommonParams.GlobalfolderID and returns true.
     */
    synchronized boolean GetOneCamreaDetail(String camName) {
        FuncResult res = null;
        if (CommonParams.pathMode.equals("\\"))
            res = ApplicationBase.getInstance().apiUtil.GetFolderDetail("\\" + camName);

        if (CommonParams.pathMode.equals("\\\\"))
            res = ApplicationBase.getInstance().apiUtil.GetFolderDetail("\\\\" + camName);

        // In the published mode neither branch runs, so res stays null and the method returns
        // false. A folder whose ObjSize is 0 or less is also treated as absent.
        if (res == null || res.ObjValue == null || ((ObjItem) res.ObjValue).ObjSize <= 0) {
            return false;
        } else {
            CommonParams.GlobalfolderID = (((ObjItem) res.ObjValue).ObjID);
            return true;
        }
    }

    /**
     * Loads the shared cameras into cameraList_shared and rebuilds list_shared in place. pathMode
     * is set to "\\\\" first, so sorting picks the shared or clips settings from the segment
     * control.
     */
    synchronized boolean GetCamreaList_shared() {
        CommonParams.pathMode = "\\\\";
        alreadyRun = true;

        FuncResult res = applicationBase.apiUtil.GetCamerasIfAll(0, 0, CommonParams.pathMode,
                CommonParams.refresh, CommonParams.pageSize, CommonParams.pageNum, ifShowAll);
        if (res == null) {

            CommonParams.listViewItemNum_shared = 0;
            list_shared.clear();
            return false;
        }
        cameraList_shared = (List<CameraItem>) res.ObjValue;

        //排序
        sortCameras(cameraList_shared);

        if (res.Result) {

            // On a successful response the visible rows are cleared before rebuilding. A failed
            // response leaves them unchanged.
            ThreadSafeClearList_share();
            Log.i("CameraList", "Clear Camera Lst");
            // ObjValue is checked for null only here, after sorting. An empty or missing list
            // zeroes the count and sends mHandler message 6.
            if (res.ObjValue == null || ((List<CameraItem>) res.ObjValue).isEmpty()) {

                CommonParams.listViewItemNum_shared = 0;
                list_shared.clear();
                Message msg_CameraListEmpty = mHandler.obtainMessage();
                msg_CameraListEmpty.what = 6;

                mHandler.sendMessage(msg_CameraListEmpty);
            } else {
                CommonParams.listViewItemNum_shared = ((List<CameraItem>) res.ObjValue).size();
                for (CameraItem item : ((List<CameraItem>) res.ObjValue)) {
                    Map<String, Object> map = new HashMap<String, Object>();

                    if (StringUtil.IsMovie(item.SourceType)) {

                        map.put("img1", LocalResource.getInstance().GetDrawableID("thumbnailloading"));
                    } else {
                        map.put("img1", LocalResource.getInstance().GetDrawableID("thumbnailloading"));
                    }
                    map.put("objID", item.ObjID);
                    map.put("objPath", item.ObjPath);
                    map.put("shareId", item.ShareID);
                    map.put("title", item.ObjName.trim());
                    Date date = StringUtil.UTCToLocalDate(item.ModifyTime);
                    map.put("txtSize", StringUtil.FormatStorage(item.ObjSize));

                    if (item.camStatus.equalsIgnoreCase("0")) {
                        if (date.getYear() <= 72) {

                            map.put("txtTime", "No activity");
                        } else {
                            map.put("txtTime",
                                    StringUtil.timeDateTimeStringFromTimestamp(this, date.getTime(), false));
                            map.put("timeMill", date.getTime());
                        }
                    } else {
                        map.put("txtTime", "");
                    }
                    map.put("img", LocalResource.getInstance().GetDrawableID("listarrow"));
                    map.put("camStatus", item.camStatus);
                    map.put("RTCStatus", item.supportWebRTC);
                    map.put("camStatusDes", item.shortStatusDes);
                    list_shared.add(map);
                    Log.i("CameraList", "Add item to list " + item.ObjName);
                }
                // The count is taken again from the rebuilt list, and it matches the API list size
                // set above.
                CommonParams.listViewItemNum_shared = list_shared.size();

                if (CommonParams.inSearchProcess) {
                    // 数据更新，刷新列表
                    list_search_temp.clear();
                    if (CommonParams.pathMode.equals("\\")) {
                        list_search_temp.addAll(list);
                    } else if (CommonParams.pathMode.equals("\\\\")) {
                        // 刷新共享相机
                        if (mSegmentControl.getCurrentIndex() == 0) {
                            list_search_temp.addAll(list_shared);
                        } else {
                            list_search_temp.addAll(list_saved_clips);
                        }
                    } else if (CommonParams.pathMode.equals("\\\\\\")) {
                        // 刷新发布相机.
                        list_search_temp.addAll(list_published_all);
                    }
                }
            }
        } else {
            // Failure messages follow the same rule as GetCameraList: a generic timeout text when
            // online, and the API description when offline.
            if (NetworkManager.GetInternetState()) {

                Message msg_getlist = new Message();
                msg_getlist.obj = LocalResource.getInstance().GetString("notclearmaytimeout");
                msg_getlist.what = 2;
                mHandler.sendMessage(msg_getlist);
            } else {
                Message msg_error = new Message();
                msg_error.obj = res.Description;
                msg_error.what = 2;
                mHandler.sendMessage(msg_error);
            }
            return false;
        }

        return true;
    }


    /**
     * Loads saved clips with GetCameras_clips on the root path "\\" while pathMode is set to the
     * shared mode "\\\\", because the clips segment sits inside the shared tab.
     */
    synchronized boolean GetCamreaList_saved_clips() {

        CommonParams.pathMode = "\\\\";
        alreadyRun = true;

        // The last argument is fixed to true here, whereas the other fetches pass ifShowAll.
        FuncResult res = applicationBase.apiUtil.GetCameras_clips(0, 0, "\\",
                CommonParams.refresh, CommonParams.pageSize, CommonParams.pageNum, true);
        if (res == null) {

            CommonParams.listViewItemNum_saved_clips = 0;
            list_saved_clips.clear();
            return false;
        }
        cameraList_clips = (List<CameraItem>) res.ObjValue;

        //排序
        sortCameras(cameraList_clips);

        if (res.Result) {
            // Rows are cleared under listLocker only after a successful response.
            ThreadSafeClearList_publish_clips();
            Log.i("CameraList", "Clear Camera Lst");
            if (res.ObjValue == null || ((List<CameraItem>) res.ObjValue).isEmpty()) {

                CommonParams.listViewItemNum_saved_clips = 0;
                list_saved_clips.clear();
                Message msg_CameraListEmpty = mHandler.obtainMessage();
                msg_CameraListEmpty.what = 6;

                mHandler.sendMessage(msg_CameraListEmpty);
            } else {
                CommonParams.listViewItemNum_saved_clips = ((List<CameraItem>) res.ObjValue).size();
                for (CameraItem item : ((List<CameraItem>) res.ObjValue)) {
                    Map<String, Object> map = new HashMap<String, Object>();

                    if (StringUtil.IsMovie(item.SourceType)) {

                        map.put("img1", LocalResource.getInstance().GetDrawableID("thumbnailloading"));
                    } else {
                        map.put("img1", LocalResource.getInstance().GetDrawableID("thumbnailloading"));
                    }
                    map.put("objID", item.ObjID);
                    map.put("objPath", item.ObjPath);
                    map.put("shareId", item.ShareID);
                    map.put("title", item.ObjName.trim());
                    Date date = StringUtil.UTCToLocalDate(item.ModifyTime);
                    map.put("txtSize", StringUtil.FormatStorage(item.ObjSize));

                    if (item.camStatus.equalsIgnoreCase("0")) {
                        if (date.getYear() <= 72) {

                            map.put("txtTime", "No activity");
                        } else {
                            map.put("txtTime",
                                    StringUtil.timeDateTimeStringFromTimestamp(this, date.getTime(), false));
                            map.put("timeMill", date.getTime());
                        }
                    } else {
                        map.put("txtTime", "");
                    }
                    map.put("img", LocalResource.getInstance().GetDrawableID("listarrow"));
                    list_saved_clips.add(map);
                    Log.i("CameraList", "Add item to list " + item.ObjName);
                }

                CommonParams.listViewItemNum_saved_clips = list_saved_clips.size();
                if (CommonParams.inSearchProcess) {
                    // 数据更新，刷新列表
                    list_search_temp.clear();
                    if (CommonParams.pathMode.equals("\\")) {
                        list_search_temp.addAll(list);
                    } else if (CommonParams.pathMode.equals("\\\\")) {
                        // 刷新共享相机
                        if (mSegmentControl.getCurrentIndex() == 0) {
                            list_search_temp.addAll(list_shared);
                        } else {
                            list_search_temp.addAll(list_saved_clips);
                        }
                    } else if (CommonParams.pathMode.equals("\\\\\\")) {
                        // 刷新发布相机.
                        list_search_temp.addAll(list_published_all);
                    }
                }
            }
        } else {
            // Failure handling differs from the other fetches: offline shows the API description
            // (message 2), and online sends message 6 with no text.
            if (!NetworkManager.GetInternetState()) {

                Message msg_getlist = new Message();
                msg_getlist.obj = res.Description;
                msg_getlist.what = 2;
                mHandler.sendMessage(msg_getlist);
            } else {
                Message msg_CameraListEmpty = mHandler.obtainMessage();
                msg_CameraListEmpty.what = 6;

                mHandler.sendMessage(msg_CameraListEmpty);
            }
            return false;
        }

        return true;
    }

    /**
     * Builds rows for media saved on the device. It scans one folder per camera under the current
     * user's directory and then under "publish". A folder is listed only when it holds at least
     * one movie or image file.
     */
    protected List<Map<String, Object>> getSavedLocalData() {


        // Root of the thumbnail cache. Cache file names below are appended directly to it.
        String TMPimageCachePATHROOT = PathUtil.GetTemporaryFolder("thumbnailCache");
        // The shared listRoot is reused, so callers that keep the returned list see it change on
        // the next call.
        listRoot.clear();
        // 我的相机
        String Saved_CameraFTP = PathUtil.getCFTPMediaPath() + "Saved_CameraFTP/" + ApplicationBase.getInstance().Customer.Username + "/";
        ArrayList<String> fileList = Utils.getFileDir(Saved_CameraFTP);

        String imgPath = "";

        // The per-user folder is scanned only when a user name is set. The publish folder below is
        // scanned in every case.
        if (ApplicationBase.getInstance().Customer.Username != null
                && !"".equalsIgnoreCase(ApplicationBase.getInstance().Customer.Username)) {
            for (String fileName : fileList) {
                if (fileName == null)
                    continue;
                // Entries whose names contain a backslash are skipped.
                if (fileName.contains("\\"))
                    continue;
                Map<String, Object> listItem = new HashMap<String, Object>();
                listItem.put("path", Saved_CameraFTP + fileName);
                File[] file_ = new File(Saved_CameraFTP + fileName).listFiles();
                // Empty folders, and paths that are not directories (listFiles returns null), are
                // skipped.
                if (file_ == null || file_.length == 0)// 该文件夹为空，什么也没保存
                    continue;
                // The label lets the loop stop at the first media file. One media file is enough
                // to add the folder as a single row.
                m1:
                for (File camdetail : file_) {
                    // 找到第一个视频或图片文件后才加入列表
                    if (StringUtil.IsMovie(camdetail.getName())
                            || StringUtil.IsImage(camdetail.getName())) {

                        String type = "image";
                        // The folder prefix decides the row type. The count text uses every file
                        // in the folder, including non-media files.
                        if (fileName.startsWith("video_")) {
                            type = "video";
                            listItem.put("type", "video");
                            listItem.put("info2", "Saved video clips' num: " + file_.length);
                        } else {
                            type = "image";
                            listItem.put("type", "image");
                            listItem.put("info2", "Saved pictures' num: " + file_.length);
                        }

                        // Drops the first six characters, the length of "video_". For example,
                        // "video_Front" gives "Front".
                        String camname_ = fileName.substring(6);

                        String storeName;

                        // Names tagged "_published_" or "_shared_" split into camera and owner.
                        // For example, "Front_shared_owner" gives title "Front" and info "Shared
                        // to me by owner".
                        if (camname_.contains("_published_")) {
                            String[] keys = camname_.split("_published_");
                            String publisher = keys[1];
                            listItem.put("info", "Published by " + publisher);
                            camname_ = keys[0];
                            // The cache name includes the owner and a mode suffix, so the same
                            // camera name from different sources gets separate thumbnail files.
                            storeName = TMPimageCachePATHROOT+ "_" + publisher + "_" + camname_ + "publish.png~";
                        } else if (camname_.contains("_shared_")) {
                            String[] keys = camname_.split("_shared_");
                            String publisher = keys[1];
                            listItem.put("info", "Shared to me by " + publisher);
                            camname_ = keys[0];
                            storeName = TMPimageCachePATHROOT+ "_" + publisher + "_" + camname_ + "share.png~";
                        } else {
                            listItem.put("info", "My Cameras");
                            storeName = TMPimageCachePATHROOT+ "_" + camname_ + ".png~";
                        }

                        imgPath = Saved_CameraFTP + fileName;

                        // Builds the row thumbnail from the folder contents, in video or image
                        // mode to match the row type.
                        listItem.put("img", (type.equalsIgnoreCase("video") ? FileListUIBase.getLoacalBitmap(imgPath, storeName, "video", mContext) : FileListUIBase.getLoacalBitmap(imgPath, storeName, "image", mContext)));


                        listItem.put("title", camname_);
                        listRoot.add(listItem);
                        break m1;
                    }
                }


            }
        }


        //发布
        Saved_CameraFTP = PathUtil.getCFTPMediaPath() + "Saved_CameraFTP/publish/";
        // Same scan repeated for the publish folder, which is not under the user's name. Its rows
        // are appended after the user's rows.
        fileList = Utils.getFileDir(Saved_CameraFTP);
        for (String fileName : fileList) {
            if (fileName == null)
                continue;
            if (fileName.contains("\\"))
                continue;
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("path", Saved_CameraFTP + fileName);
            File[] file_ = new File(Saved_CameraFTP + fileName).listFiles();
            if (file_ == null || file_.length == 0)// 该文件夹为空，什么也没保存
                continue;
            m1:
            for (File camdetail : file_) {
                // 找到第一个视频或图片文件后才加入列表
                if (StringUtil.IsMovie(camdetail.getName())
                        || StringUtil.IsImage(camdetail.getName())) {

                    String type = "image";
                    if (fileName.startsWith("video_")) {
                        type = "video";
                        listItem.put("type", "video");
                        listItem.put("info2", "Saved video clips' num: " + file_.length);
                    } else {
                        type = "image";
                        listItem.put("type", "image");
                        listItem.put("info2", "Saved pictures' num: " + file_.length);
                    }

                    // The same six-character prefix rule applies to the publish folders.
                    String camname_ = fileName.substring(6);

                    String storeName;

                    if (camname_.contains("_published_")) {
                        String[] keys = camname_.split("_published_");
                        String publisher = keys[1];
                        listItem.put("info", "Published by " + publisher);
                        camname_ = keys[0];
                        storeName = TMPimageCachePATHROOT + "_" + publisher + "_" + camname_ + "publish.png~";
                    } else if (camname_.contains("_shared_")) {
                        String[] keys = camname_.split("_shared_");
                        String publisher = keys[1];
                        listItem.put("info", "Shared to me by " + publisher);
                        camname_ = keys[0];
                        storeName = TMPimageCachePATHROOT + "_" + publisher + "_" + camname_ + "share.png~";
                    } else {
                        listItem.put("info", "My Cameras");
                        storeName = TMPimageCachePATHROOT + "_" + camname_ + ".png~";
                    }

                    imgPath = Saved_CameraFTP + fileName;

                    listItem.put("img", (type.equalsIgnoreCase("video") ? FileListUIBase.getLoacalBitmap(imgPath, storeName, "video", mContext) : FileListUIBase.getLoacalBitmap(imgPath, storeName, "image", mContext)));


                    listItem.put("title", camname_);
                    listRoot.add(listItem);
                    break m1;
                }
            }


        }


        // Returns listRoot itself, not a copy.
        return listRoot;
    }

    /*扫描是否已在已发布列表中*/
    private boolean scanPublished(Map<String, Object> newObj) {
        // Reports whether a row with the same non-empty "objPath" is already in the accumulated
        // published rows. Rows with an empty or missing path never count as duplicates.
        if (list_published_all == null || list_published_all.size() == 0) return false;
        boolean result = false;
        for (Map<String, Object> outObj : list_published_all) {//list item
            String objPath = (String) outObj.get("objPath");
            if (objPath != null && !objPath.equalsIgnoreCase("") && objPath.equals(newObj.get("objPath"))) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean scanPublishedlist(CameraItem newObj) {//cameralist
        // Path-based duplicate check on the accumulated CameraItem list. It mirrors scanPublished
        // so both lists make the same add or skip decision.
        if (cameraList_publish_all == null || cameraList_publish_all.size() == 0) return false;
        boolean result = false;
        for (CameraItem outObj : cameraList_publish_all) {//list item
            String objPath = outObj.ObjPath;
            if (objPath != null && !objPath.equalsIgnoreCase("") && objPath.equals(newObj.ObjPath)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Finds the CameraItem shown under a name in the current view, or returns null. Any exception
     * during the search is printed and also gives null.
     */
    public CameraItem getIDByName(String camName) {
        try {
            // The longest prefix is tested first, because "\\\\\\" also starts with "\\\\" and
            // "\\", so a different order would send the published mode to the wrong list.
            if (CommonParams.pathMode.startsWith("\\\\\\")) {// 发布

                if (cameraList_publish_all == null || cameraList_publish_all.isEmpty()) {
                    Log.d("login__success ####", "cameralist_publish_all==null||cameralist_publish_all.isEmpty()");
                    return null;
                }

                for (CameraItem camera : cameraList_publish_all) {
                    if (camera.ObjName.equals(camName)) {
                        return camera;
                    }
                }
            } else if (CommonParams.pathMode.startsWith("\\\\")) {// 共享

                // In the clips segment, the clips list is searched first; if no clip matches, the
                // search falls through to the shared list.
                if (mSegmentControl.getCurrentIndex() == 1) {//clips
                    for (CameraItem camera : cameraList_clips) {
                        if (camera.ObjName.equals(camName)) {
                            return camera;
                        }
                    }
                }
                if (cameraList_shared == null || cameraList_shared.isEmpty()) {
                    Log.d("login__success ####", "cameralist_shared==null||cameralist_shared.isEmpty()");
                    return null;
                }

                for (CameraItem camera : cameraList_shared) {
                    if (camera.ObjName.equals(camName)) {
                        return camera;
                    }
                }
            }
            else if (CommonParams.pathMode.startsWith("\\")) {
                // Only "my cameras" compares trimmed names on both sides. The shared and published
                // lookups require an exact match.
                if (cameraList == null || cameraList.isEmpty()) {
                    Log.d("login__success ####", "cameralist==null||cameralist.isEmpty()");
                    return null;
                }

                for (CameraItem camera : cameraList) {
                    if (camera.ObjName.trim().equals(camName.trim())) {
                        return camera;
                    }
                }

            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed here, so the caller sees only a null result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 排序
     */
    private void sortCameras(List<CameraItem> cameras) {

        // Sorts the list in place by the field and direction stored for the current path mode
        // (and, for the shared mode, for the current segment). Any missing setting is filled with
        // a default and saved so later sorts use the same value.
        String sortby = "";
        String sortdirect = "";
        if (CommonParams.pathMode.equals("\\")) {
            sortby = SystemSettings.GetValue(MainTabDataBase.this, "sortBy_my_new");
            if (sortby == null || sortby.equalsIgnoreCase("")) {
                sortby = EnumObjItemComparator.ByName.name();
                SystemSettings.SetValueByKey("sortBy_my_new", sortby);
            }
            sortdirect = SystemSettings.GetValue(MainTabDataBase.this, "SortDirect_my_new");
            if (sortdirect == null || sortdirect.equalsIgnoreCase("")) {
                sortdirect = EnumObjItemSortDirection.Asc.name();
                SystemSettings.SetValueByKey("SortDirect_my_new", sortdirect);
            }
        } else if (CommonParams.pathMode.equals("\\\\")) {
            // Segment 1 is the clips view: it defaults to newest created first, while the shared
            // cameras default to name ascending.
            if (mSegmentControl.getCurrentIndex() == 1) {
                sortby = SystemSettings.GetValue(MainTabDataBase.this, "sortBy_my_clips");
                if (sortby == null || sortby.equalsIgnoreCase("")) {
                    sortby = EnumObjItemComparator.ByCreateTime.name();
                    SystemSettings.SetValueByKey("sortBy_my_clips", sortby);
                }
                sortdirect = SystemSettings.GetValue(MainTabDataBase.this, "SortDirect_my_clips");
                if (sortdirect == null || sortdirect.equalsIgnoreCase("")) {
                    sortdirect = EnumObjItemSortDirection.Desc.name();
                    SystemSettings.SetValueByKey("SortDirect_my_clips", sortdirect);
                }
            } else {
                sortby = SystemSettings.GetValue(MainTabDataBase.this, "sortBy_shared_new");
                if (sortby == null || sortby.equalsIgnoreCase("")) {
                    sortby = EnumObjItemComparator.ByName.name();
                    SystemSettings.SetValueByKey("sortBy_shared_new", sortby);
                }
                sortdirect = SystemSettings.GetValue(MainTabDataBase.this, "SortDirect_shared_new");
                if (sortdirect == null || sortdirect.equalsIgnoreCase("")) {
                    sortdirect = EnumObjItemSortDirection.Asc.name();
                    SystemSettings.SetValueByKey("SortDirect_shared_new", sortdirect);
                }
            }

        } else {
            // Any other path mode, which means published, defaults to most recently modified
            // first.
            sortby = SystemSettings.GetValue(MainTabDataBase.this, "sortByUpload_public_cams");
            if (sortby == null || sortby.equalsIgnoreCase("")) {
                sortby = EnumObjItemComparator.ByModifyTime.name();
                SystemSettings.SetValueByKey("sortByUpload_public_cams", sortby);
            }
            sortdirect = SystemSettings.GetValue(MainTabDataBase.this, "SortDirect_public_cams");
            if (sortdirect == null || sortdirect.equalsIgnoreCase("")) {
                sortdirect = EnumObjItemSortDirection.Desc.name();
                SystemSettings.SetValueByKey("SortDirect_public_cams", sortdirect);
            }
        }


        EnumObjItemComparator sortbyEnum;
        // An unknown stored field name falls back to ByName instead of failing.
        try {
            sortbyEnum = EnumObjItemComparator.valueOf(sortby);
        } catch (Exception e) {
            e.printStackTrace();
            sortbyEnum = EnumObjItemComparator.ByName;
        }

        // The direction is parsed without a fallback, so the stored value must be a valid
        // direction name.
        EnumObjItemSortDirection sortDirectionEnum = EnumObjItemSortDirection.valueOf(sortdirect);
        CameraItemComparator sortCondition = new CameraItemComparator(sortbyEnum, sortDirectionEnum);
        try {
            // Hands the comparator to StringUtil.GroupSortCameras together with ByCreateNoUp. A
            // failure is only logged, and the caller goes on with the list as it then stands.
            StringUtil.GroupSortCameras(cameras, EnumObjItemComparator.ByCreateNoUp, sortCondition);
        } catch (Exception e) {
            XLog.logINFOToFile("MainTabDatabase", e.toString());
        }
    }

    /**
     * Shows a loading dialog, then loads device info for the camera at index in cameraList on a
     * worker thread. index must be a valid position in cameraList.
     */
    void setShowProperties(final int index) {
        String showProperties = LocalResource.getInstance().GetString("getDevicePropertyInfo");
        this.loadingInfo.show();
        this.loadingInfo.updateText(showProperties);

       // Without a session ID in memory, the stored "sesid" preference is restored into both
       // CommonParams and ApplicationBase before the API call.
       if (ApplicationBase.getInstance().sessionID == null) {
            sp_sesid = getSharedPreferences("CameraFTPViewer", 0);
            CommonParams.sesID = sp_sesid.getString("sesid", "");
            ApplicationBase.getInstance().sessionID = CommonParams.sesID;
        }

        Thread t=new Thread()
        {
            public void run()
            {
                // Without a customer or balance, message 19 with arg1 1 is sent and no request is
                // made. Success sends 19 with arg1 0.
                if (ApplicationBase.getInstance().Customer == null || ApplicationBase.getInstance().Customer.acctBalance == null) {
                    Message msg_getlist = mHandler.obtainMessage();
                    msg_getlist.what = 19;
                    msg_getlist.arg1 = 1;
                    msg_getlist.obj = 1;
                    mHandler.sendMessage(msg_getlist);
                    return;
                }
                // A null cameraList or null entry ends the thread quietly, so the loading dialog
                // shown above is not dismissed by this method.
                if (cameraList == null || cameraList.get(index) == null)
                    return;
                FuncResult res = applicationBase.apiUtil.CameraGetCameraDeviceInfo(cameraList.get(index).ObjPath);

                // A failed request sends message 131 with text. When offline, the text is the API
                // description; otherwise it is a fixed retry hint.
                if (res.Result) {

                    if (ApplicationBase.getInstance().Customer == null)
                        return;

                    Message msg_getlist = mHandler.obtainMessage();
                    msg_getlist.what = 19;
                    msg_getlist.arg1 = 0;
                    msg_getlist.obj=1;

                    mHandler.sendMessage(msg_getlist);

                } else {
                    if (!NetworkManager.GetInternetState()) {
                        Message msg_getlist = new Message();
                        msg_getlist.obj = res.Description;
                        msg_getlist.what = 131;
                        mHandler.sendMessage(msg_getlist);
                    } else {
                        Message msg_getlist = new Message();
                        msg_getlist.obj = "Failed to load camera info, please retry or check your network.";
                        msg_getlist.what = 131;
                        mHandler.sendMessage(msg_getlist);
                    }
                }
            }
        };
        // Named so the worker can be told apart in thread dumps.
        t.setName("GetDeviceInfo1");
        t.start();

    }

    /**
     * Syncs the notification switches with the "CameraFTPViewer" preferences. An unsupported state
     * shows a notice and the alternate switch. A supported state stores "yes" and checks the main
     * switch from "isGcmUIOpened".
     */
    private void resetGCM() {
        SharedPreferences sh_Pass_gcm = getSharedPreferences("CameraFTPViewer", 0);
        // A missing key counts as supported ("yes").
        String gcm = sh_Pass_gcm.getString("GCMSupported", "yes");
        if (!gcm.equalsIgnoreCase("yes")) {

            sh_Pass_gcm = getSharedPreferences("CameraFTPViewer", 0);
            SharedPreferences.Editor editor = sh_Pass_gcm.edit();
            editor.putString("GCMSupported", "no");// 不支持

            // The UI-opened flag is stored as "yes" or "no" from CommonUtils.NotifyModeAfter13, so
            // the rest of the app reads a consistent value even when push is unsupported.
            if (CommonUtils.NotifyModeAfter13()) {
                editor.putString("isGcmUIOpened", "yes");
            } else {
                editor.putString("isGcmUIOpened", "no");
            }

            editor.commit();

            // These views are looked up by ID at call time, so they must exist in the current
            // layout whenever a list message triggers this method.
            TextView aboutGCM = (TextView) findViewById(LocalResource.getInstance().GetIDID("aboutGCM"));
            aboutGCM.setVisibility(View.VISIBLE);
            aboutGCM.setText(LocalResource.getInstance().GetStringID("notsupportgcm"));
            aboutGCM.setTextColor(Color.rgb(96, 96, 96));

            SwitchCompat sWGcm = (SwitchCompat) findViewById(LocalResource.getInstance().GetIDID("switchGcm"));
            SwitchCompat sWGcm12 = (SwitchCompat) findViewById(LocalResource.getInstance().GetIDID("switchGcm12"));
            sWGcm.setVisibility(View.GONE);
            sWGcm12.setVisibility(View.VISIBLE);
            sWGcm.setChecked(false);

        } else {
            sh_Pass_gcm = getSharedPreferences("CameraFTPViewer", 0);
            String  isGCMOpen = sh_Pass_gcm.getString("isGcmUIOpened", "yes");
            SharedPreferences.Editor editor = sh_Pass_gcm.edit();

            editor.putString("GCMSupported", "yes");
            editor.commit();

            // Under the NotifyModeAfter13 mode, the UI-opened flag is forced to "yes" and the
            // local copy is updated, so the switch below shows as checked.
            if (CommonUtils.NotifyModeAfter13() && !"yes".equals(isGCMOpen)) {
                SharedPreferences.Editor edit = sh_Pass_gcm.edit();
                edit.putString("isGcmUIOpened", "yes").commit();
                isGCMOpen = "yes";
            }
            SwitchCompat sWGcm = (SwitchCompat) findViewById(LocalResource.getInstance().GetIDID("switchGcm"));
            // The switch starts unchecked and is then set from the stored flag, so its final state
            // follows the preference and not its previous UI state.
            sWGcm.setChecked(false);// 默认是not check

            SwitchCompat sWGcm12 = (SwitchCompat) findViewById(LocalResource.getInstance().GetIDID("switchGcm12"));
            // Both outcomes show the main switch and hide switchGcm12; only the checked state
            // differs.
            if (isGCMOpen.equalsIgnoreCase("yes")) {

                sWGcm.setVisibility(View.VISIBLE);
                sWGcm12.setVisibility(View.GONE);

                sWGcm.setChecked(true);

            } else {

                sWGcm.setVisibility(View.VISIBLE);
                sWGcm12.setVisibility(View.GONE);

                sWGcm.setChecked(false);
            }

        }
    }

    /**
     * Returns a map from category name to ID string, built from the cached public categories plus
     * an "All Cameras" entry with ID 0. Categories with duplicate names collapse to the last one
     * listed.
     */
    public Map<String, String> getCateList(Context cx) {
        if (dataList == null)
            dataList = new HashMap<String, String>();

        PCategoryListDBCache cacheDb = new PCategoryListDBCache(cx);
        List<PcategolyItem> list = cacheDb.GetCachedPcategolyItems();
        // With no cached list, or an empty one while checked is false, the previous map (empty on
        // the first call) is returned unchanged.
        if (list == null || (list.size() == 0) && !checked) {
        } else {
            if (list == null)
                return dataList;

            checked = false;
            // The "All Cameras" entry is appended to the list returned by the cache, then the map
            // is rebuilt from scratch from that list.
            PcategolyItem i = new PcategolyItem();
            i.categoryName = "All Cameras";
            i.categoryID = 0;
            list.add(i);

            dataList.clear();
            for (PcategolyItem PU_item : list) {
                dataList.put(PU_item.categoryName, PU_item.categoryID + "");
            }
        }

        return dataList;
    }

    /**
     * Pull-to-refresh task for saved clips. It fetches in the background, posts message 13 on
     * success, and on the UI thread ends the refresh animation and progress bar.
     */
    class GetDataTask_saved_clips extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (GetCamreaList_saved_clips()) {
                Message msg_getlist = dataHandler.obtainMessage();
                msg_getlist.what = 13;
                dataHandler.sendMessage(msg_getlist);
            }
            return null;
        }

        /**
         * Completes the refresh whether or not the load succeeded, resets PullToRefreshDirection
         * to 2 after one second and records the finish time.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (lastUpdate != null) {
                String date = StringUtil.DateToHM(lastUpdate);
            } else {
                listCamera_saved_clips.onRefreshComplete();
                DestroyProgressBar();
            }
            listCamera_saved_clips.onRefreshComplete();
            DestroyProgressBar();
            dataHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int type = PullToRefreshDirection;
                    PullToRefreshDirection = 2;
                }
            }, 1000);
            // lastUpdate is shared by all four refresh tasks, so it holds the time of whichever
            // task finished last.
            lastUpdate = new Date(System.currentTimeMillis());
        }
    }

    /**
     * Pull-to-refresh task for published cameras. Like RunGetList_publish, it always posts message
     * 15 with arg1 0 on success and 3 on failure.
     */
    class GetDataTask_publish extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (GetCameraList_published()) {
                Message msg_getlist = dataHandler.obtainMessage();
                msg_getlist.what = 15;
                msg_getlist.arg1 = 0;
                dataHandler.sendMessage(msg_getlist);
            } else {
                Message msg_getlist = dataHandler.obtainMessage();
                msg_getlist.what = 15;
                msg_getlist.arg1 = 3;
                dataHandler.sendMessage(msg_getlist);
            }
            return null;
        }

        /**
         * Ends the published list's refresh animation and records the time. Unlike the other
         * tasks, it does not remove the progress bar here; message 15 does that.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (lastUpdate != null) {
                String date = StringUtil.DateToHM(lastUpdate);
            } else {
                listCamera_published.onRefreshComplete();
            }
            listCamera_published.onRefreshComplete();
            dataHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);
            lastUpdate = new Date(System.currentTimeMillis());
        }
    }

    /**
     * Pull-to-refresh task for shared cameras. It posts message 14 only when GetCamreaList_shared
     * succeeds.
     */
    class GetDataTask_shared extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (GetCamreaList_shared()) {
                Message msg_getlist = dataHandler.obtainMessage();
                msg_getlist.what = 14;
                dataHandler.sendMessage(msg_getlist);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (lastUpdate != null) {
                String date = StringUtil.DateToHM(lastUpdate);

            } else {
                listCamera_shared.onRefreshComplete();
                DestroyProgressBar();
            }
            listCamera_shared.onRefreshComplete();
            DestroyProgressBar();
            dataHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int type = PullToRefreshDirection;
                    PullToRefreshDirection = 2;
                }
            }, 1000);
            lastUpdate = new Date(System.currentTimeMillis());
        }
    }

    /**
     * Pull-to-refresh task for "my cameras". After a successful load it also refreshes the PSD
     * list so the share and publish maps match the new camera list.
     */
    class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (GetCameraList()) {
                // The maps are rebuilt from the cache, the same way onResume does it, but only
                // when the PSD request succeeded. Otherwise the old maps stay.
                if (ApplicationBase.getInstance().apiUtil.getPSDList().Result) {
                    PSDItemDBCache PsdItemData = new PSDItemDBCache(MainTabDataBase.this.mContext);
                    ApplicationBase.shareList.clear();
                    ApplicationBase.publishList.clear();

                    List<PsdItem> list = PsdItemData.GetCachedPsdItems();
                    if (list != null) {
                        for (PsdItem item : list) {
                            if (item.toUsers.equalsIgnoreCase("s")) {
                                ApplicationBase.shareList.put(String.valueOf(item.ObjID), item.sharedID);
                            } else {
                                ApplicationBase.publishList.put(String.valueOf(item.ObjID), item.sharedID);
                            }
                        }
                    }

                }
                // Message 12 is posted after the maps are rebuilt, so when the adapter redraws it
                // already sees the updated share and publish state.
                Message msg_getlist = dataHandler.obtainMessage();
                msg_getlist.what = 12;
                dataHandler.sendMessage(msg_getlist);
            }
            return null;
        }

        /**
         * Ends the refresh animation and progress bar, resets PullToRefreshDirection after one
         * second and stamps lastUpdate.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (lastUpdate != null) {
                String date = StringUtil.DateToHM(lastUpdate);
            } else {
                listCamera.onRefreshComplete();
                DestroyProgressBar();
            }
            listCamera.onRefreshComplete();
            DestroyProgressBar();
            dataHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int type = PullToRefreshDirection;
                    PullToRefreshDirection = 2;
                }
            }, 1000);
            lastUpdate = new Date(System.currentTimeMillis());
        }
    }
}
