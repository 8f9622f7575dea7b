/*
 * Returns the camera list under a folder path, either from the local item cache or from the
 * server. The result is wrapped in a FuncResult. The path has three forms: one backslash is the
 * root, two backslashes ask for a recursive listing, and three backslashes select the public
 * camera list, which has its own search, sort and page settings. StartRequest tries the cache
 * first unless a refresh is forced. Otherwise it sends one request, reads numbered response keys
 * from the inherited mapResults, replaces the folder's cached children with the parsed items, and
 * makes sure the folder itself has a cache row.
 */
package dhq.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.util.Log;

import dhq.common.data.CameraItem;
import dhq.common.data.EnumObjItemSortDirection;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class APIGetCameraList extends APIBase<List<CameraItem>> {

    /**
     * Normalised path used for the cache lookup, the request and the cache writes; the
     * three-backslash value marks the public list in every later branch.
     */
    String mParentPath;
    /**
     * When true, the cache is skipped and the server is always queried.
     */
    boolean mIsFresh = false;
    /**
     * Page size and page number are only set by the seven-argument constructor and only sent for
     * the public list; the other constructor leaves both at 0.
     */
    int mPageSize;
    int mPageNum;
    long mShareID;
    /**
     * Cache key of the folder, taken from the path's String.hashCode(); the int is widened to
     * long, so it can be negative.
     */
    long mParentID;
    Context mContext;

    /**
     * Keeps the path exactly as given apart from mapping an empty path to the root; no trailing
     * backslash is removed here.
     */
    public APIGetCameraList(Context context, long userid, long shareID, String parentPath, boolean isFresh, int pageSize, int pageNum) {
        if (parentPath.equalsIgnoreCase("")) {
            parentPath = "\\";
        }
        mParentPath = parentPath;
        mIsFresh = isFresh;
        mContext = context;
        mParentID = parentPath.hashCode();
        mShareID = shareID;
        mPageSize = pageSize;
        mPageNum = pageNum;
    }

    /**
     * Removes up to two trailing backslashes so that cache keys and hash IDs match the plain
     * folder path, but leaves the two- and three-backslash special paths alone. Example: a path
     * ending in a folder name plus two backslashes loses one backslash per check and ends on the
     * folder name.
     */
    public APIGetCameraList(Context context, long userid, long shareID, String parentPath, boolean isFresh) {
        if (parentPath.equalsIgnoreCase("")) {
            parentPath = "\\";
        } else if (parentPath.endsWith("\\") && !parentPath.equals("\\")) {
            if (!parentPath.equals("\\\\") && !parentPath.equals("\\\\\\")) {
                parentPath = parentPath.substring(0, parentPath.length() - 1);
            }
            // Second pass, because the first trim can leave one more trailing backslash.
            if (parentPath.endsWith("\\") && !parentPath.equals("\\\\") && !parentPath.equals("\\\\\\")) {
                parentPath = parentPath.substring(0, parentPath.length() - 1);
            }
        }
        mParentPath = parentPath;
        mIsFresh = isFresh;
        mContext = context;
        mParentID = parentPath.hashCode();
        mShareID = shareID;
    }


    @Override
    public void putKeyValue(String Key, String Value) {
        super.putKeyValue(Key, Value);
    }

    @Override
    public FuncResult<List<CameraItem>> StartRequest() {
        FuncResult<List<CameraItem>> result = new FuncResult<List<CameraItem>>();
        // This one cache object is used for both reading and writing, and it is closed in the
        // finally block on every path that reaches the try.
        ObjItemDBCache cache = new ObjItemDBCache(mContext);
        String url = null;
        String Parms = "";
        if (!mIsFresh) {
            // A null or empty cache result always falls through to a server request.
            List<CameraItem> cachedItems = cache.GetCachedCameraItems(mParentPath);
            if (cachedItems != null && cachedItems.size() > 0) {
                // The public-list refresh stamp defaults to 0 when it has never been saved, which
                // makes the age check below fail.
                long lastRefreshTime = ApplicationBase.getInstance().getApplicationContext().getSharedPreferences("CameraFTP", Context.MODE_PRIVATE).getLong("lastrefreshtime_publish", 0);
                //the public camera list is served from cache only while it holds at least 400 items and is less than a day old
                if (!mParentPath.equals("\\\\\\") || cachedItems.size() >= 400 && System.currentTimeMillis() - lastRefreshTime < 24 * 60 * 60 * 1000) {
                    result.Result = true;
                    result.ObjValue = cachedItems;
                    cache.Close();
                    return result;
                }
            }
        }

        url = super.GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetCameras")));
        try {
            try {

                URI uri = new URI(url);
                if (mParentPath.equals("\\\\\\")) {
                    // The public list is always requested recursively from the root, whatever the
                    // folder path is.
                    Parms = "recursive=1&parentpath=" + URLEncoder.encode("\\", "utf-8") + "&fetchMethod=0&publish=true&page=" + mPageNum + "&pagesize=" + mPageSize + "&refresh=true";
                    String keyWords = SystemSettings.GetValueByKey("searchkey_public_cams");
                    // Putting "0" in front turns an empty setting into 0 and leaves numbers
                    // unchanged, e.g. "7" becomes "07", which parses to 7.
                    int category = Integer.valueOf("0" + (SystemSettings.GetValueByKey("category_public_cams")));
                    String sortBy = SystemSettings.GetValueByKey("sortByUpload_public_cams");
                    String sortDir = SystemSettings.GetValueByKey("SortDirect_public_cams");
                    // A missing sort direction defaults to descending and is saved, so later
                    // requests send the same value.
                    if (sortDir.equalsIgnoreCase("")) {
                        sortDir = EnumObjItemSortDirection.Desc.name();
                        SystemSettings.SetValueByKey("SortDirect_public_cams", sortDir);
                    }
                    String encodedKeyWords = (keyWords == null) ? null : URLEncoder.encode(keyWords, "utf-8");
                    // The server expects 0 for ascending; every other direction is sent as 1.
                    Parms = Parms + "&Search=" + encodedKeyWords + "&Sort=" + sortBy + "&Sortdir=" + ((EnumObjItemSortDirection.valueOf(sortDir) == EnumObjItemSortDirection.Asc) ? "0" : "1") + "&CatID=" + category;
                    mParentPath = "\\\\\\";
                } else {
                    if (mParentPath.equals("\\\\")) {
                        // The two-backslash path asks for a recursive listing; every other path
                        // lists only its direct children.
                        Parms = "recursive=1&parentpath=" + URLEncoder.encode(mParentPath, "utf-8") + "&fetchMethod=0";
                    } else {
                        Parms = "recursive=0&parentpath=" + URLEncoder.encode(mParentPath, "utf-8") + "&fetchMethod=0";
                    }

                }

                Log.i("MsgTypeName.getListOK", "Real request!!");
                FuncResult ret = SendRequestToServer(uri, null, Parms, null, null);
                // A transport failure returns at once with the sender's description; the finally
                // block still ends the transaction and closes the cache.
                if (ret.Result) {
                    String returnStatus = (mapResults.get("RETURN_STATUS"));
                    // Only status "0" counts as success; any other value, including a missing
                    // status, goes to the error branch.
                    if (returnStatus != null && returnStatus.equalsIgnoreCase("0")) {
                        Context context = ApplicationBase.getInstance().getApplicationContext();
                        if (context != null) {
                            SharedPreferences pref = ApplicationBase.getInstance().getApplicationContext().getSharedPreferences("CameraFTP", Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = pref.edit();
                            // The general refresh stamp is updated on every successful request,
                            // and the public stamp only for the public list, which resets its
                            // 24-hour cache window.
                            ed.putLong("lastrefreshtime", System.currentTimeMillis());//refresh last refresh time
                            if (mParentPath.equals("\\\\\\")) {
                                ed.putLong("lastrefreshtime_publish", System.currentTimeMillis());
                            }
                            ed.commit();
                        }
                        // The count defaults to 1, so with no count key the loop still reads the
                        // unsuffixed keys and the "_1" keys.
                        int totalObjects = 1;
                        if (mapResults.containsKey("RETURN_OBJNAME_NUM")) {
                            totalObjects = StringUtil.StrToInt(mapResults.get("RETURN_OBJNAME_NUM"));
                        }
                        List<CameraItem> datas = new ArrayList<>();
                        Date date = new Date();
                        long parentID = mParentID;
                        long shareID = mShareID;
                        String parentPath = mParentPath;
                        ObjItemDBCache dbcache = cache;
                        // Old children of this folder are deleted before the new items go in, so
                        // the cache holds only the latest response for the folder.
                        dbcache.DeleteCachedItem(parentID, shareID, parentPath);
                        dbcache.BeginTransaction();
                        // The loop runs from 0 to the count inclusive, because the first item has
                        // no key suffix. Example: a count of 2 reads the suffixes "", "_1" and
                        // "_2".
                        for (int i = 0; i <= totalObjects; i++) {
                            // Stopping on cancel keeps the items already inserted, and the
                            // transaction is still ended below.
                            if (mIProgressHandler != null && mIProgressHandler.IfCancelled()) {
                                break;
                            }
                            String num = (i == 0) ? "" : "_" + i;
                            String fullPath = mapResults.get("RETURN_OBJPATH" + num);
                            // Indexes with no path are skipped, and so is an entry that is the
                            // folder itself, with or without a trailing backslash, so the folder
                            // never lists itself.
                            if (fullPath == null || fullPath.equalsIgnoreCase("") || fullPath.compareToIgnoreCase(mParentPath) == 0 || fullPath.compareToIgnoreCase(mParentPath + "\\") == 0) {
                                //skip empty entries and the parent folder itself
                                continue;
                            }
                            if (fullPath.endsWith("\\")) {
                                fullPath = fullPath.substring(0, fullPath.length() - 1);
                            }
                            String name = "" + mapResults.get("RETURN_OBJNAME" + num);
                            // When the reported name is not the end of the path, the name is
                            // rebuilt from the path so that the two agree.
                            if (!fullPath.endsWith(name)) {
                                name = PathUtil.GetThisName(fullPath);
                            }

                            CameraItem item = new CameraItem();

                            item.ObjID = (StringUtil.StrToLong(mapResults.get("RETURN_OBJID" + num)));
                            item.ObjName = (name);
                            item.ObjPath = (fullPath);
                            item.ObjType = (StringUtil.StrToInt(mapResults.get("RETURN_OBJTYPE" + num)));
                            item.ObjSize = (StringUtil.StrToLong(mapResults.get("RETURN_OBJSIZE" + num)));
                            item.SubFilesCount = (StringUtil.StrToInt(mapResults.get("RETURN_SUBFILESCOUNT" + num)));
                            item.SubFoldersCount = (StringUtil.StrToInt(mapResults.get("RETURN_SUBFOLDERSCOUNT" + num)));
                            item.ModifyTime = (StringUtil.StrToDate(mapResults.get("RETURN_MODIFYTIME" + num)));
                            item.ShareID = (StringUtil.StrToLong(mapResults.get("RETURN_SHAREID" + num)));
                            item.Permission = (StringUtil.StrToInt(mapResults.get("RETURN_PERMISSIONID" + num)));
                            item.CreatorID = (StringUtil.StrToLong(mapResults.get("RETURN_CREATEID" + num)));
                            item.CreateTime = (StringUtil.StrToDate(mapResults.get("RETURN_CREATETIME" + num)));
                            item.SourceType = (mapResults.get("RETURN_FILEFORMAT" + num));
                            item.ExternalHost = (mapResults.get("RETURN_LIVEEXTERNALHOST" + num));
                            item.LiveViewUrl1 = (mapResults.get("RETURN_LIVEWIEWURL1" + num));
                            item.LiveViewUrl2 = (mapResults.get("RETURN_LIVEWIEWURL2" + num));
                            item.LiveViewUrl3 = (mapResults.get("RETURN_LIVEWIEWURL3" + num));
                            item.LiveViewUrl4 = (mapResults.get("RETURN_LIVEWIEWURL4" + num));
                            item.HardWareId = (mapResults.get("RETURN_HarewareID" + num));
                            item.Description = (mapResults.get("RETURN_DESCR" + num));
                            item.UpVote = (StringUtil.StrToInt(mapResults.get("RETURN_UPVOTE" + num)));
                            item.viewNum = (StringUtil.StrToInt(mapResults.get("RETURN_VIEWS" + num)));

                            // An empty remote-control flag means false, and a value that does not
                            // parse means true; only the value 1 means true otherwise.
                            try {
                                String supportRemoteControl = mapResults.get("RETURN_SUPPORTRTCINCAMLIST" + num);
                                if (TextUtils.isEmpty(supportRemoteControl)) {
                                    item.supportRemoteControl = false;
                                } else {
                                    item.supportRemoteControl = StringUtil.StrToInt(supportRemoteControl) == 1;
                                }
                            } catch (Exception e) {
                                item.supportRemoteControl = true;
                            }

                            String camRealstatus = mapResults.get("RETURN_CAMREALSTATUS" + num);
                            if (camRealstatus == null) {
                                camRealstatus = "0";
                            }
                            item.camStatus = (camRealstatus);

                            String camRealStatusShortInfo = mapResults.get("RETURN_CAMREALSTATUSSHORTDESCR" + num);
                            if (camRealStatusShortInfo == null) {
                                // Missing status fields get fixed defaults so that the signature
                                // built below never holds null.
                                camRealStatusShortInfo = "Test";
                            }
                            item.shortStatusDes = (camRealStatusShortInfo);

                            String camRealStatusDescription = mapResults.get("RETURN_CAMREALSTATUSDESCR" + num);
                            if (camRealStatusDescription == null) {
                                camRealStatusDescription = "";
                            }
                            item.statusDes = (camRealStatusDescription);

                            //whether the camera supports WebRTC live viewing
                            String supportWebRTC = mapResults.get("RETURN_CAMLIVEVIEWING" + num);//1 means enabled
                            if (supportWebRTC == null) {
                                supportWebRTC = "0";
                            }
                            item.supportWebRTC = supportWebRTC.equals("1");

                            String historyLive = mapResults.get("RETURN_ISLOCALFILEPLAYBACKSUPPORTED" + num);
                            if (historyLive == null) {
                                historyLive = "0";
                            }
                            item.supportHistoryLive = (historyLive.equals("1"));

                            // Joins the raw status, the WebRTC flag, the playback flag and the
                            // short status into one string, so a change in any of them gives a
                            // different value.
                            item.Md5Code = (camRealstatus + "_-_" + supportWebRTC + "_-_" + historyLive + "_-_" + camRealStatusShortInfo);

                            // WebRTC is turned off for public cameras after the signature is
                            // built, so the signature still holds the server's flag.
                            if (mParentPath.equals("\\\\\\")) {
                                item.supportWebRTC = false;
                            }
                            if (mParentPath.equals("\\\\\\")) {
                                // The comments flag is read only for the public list; for other
                                // paths the item keeps its default.
                                if (mapResults.get("RETURN_ENABLECOMMENTS" + num).equalsIgnoreCase("1")) {
                                    item.enableComment = true;
                                } else {

                                    item.enableComment = false;
                                }
                            }
                            item.RefreshTime = date;
                            datas.add(item);
                            // Each item is stored under this folder's hash ID as its parent, which
                            // is the key that DeleteCachedItem clears on the next refresh.
                            parentID = mParentID;
                            dbcache.InsertItem(item, parentID);
                            dbcache = cache;
                        }
                        dbcache.EndTransaction();
                        // The folder gets its own cache row if it has none, stored with parent 0;
                        // an existing row only has its refresh time updated.
                        ObjItem pathItem = cache.GetSingleItemByPath(mParentPath);
                        if (pathItem == null) {//insert a parent item if not existed
                            ObjItem folder = new ObjItem();
                            folder.ObjName = PathUtil.GetThisName(mParentPath);
                            folder.ObjID = mParentID;
                            folder.ShareID = mShareID;
                            folder.ObjPath = mParentPath;
                            folder.CreateTime = (new Date());
                            folder.ModifyTime = (new Date());
                            folder.RefreshTime = (new Date());
                            cache.InsertItem(folder, 0L);
                        } else {
                            cache.UpdateLastRefreshTime(pathItem, mShareID, new Date());
                        }
                        // On success, status holds the server's total count, not the return
                        // status.
                        result.status = (mapResults.get("RETURN_TOTAL"));
                        result.Result = true;
                        result.ObjValue = datas;
                    } else {
                        result.status = (mapResults.get("RETURN_TOTAL"));
                        result.Result = false;
                        // This overwrites the total set two lines above, so on failure status
                        // holds the server's return code.
                        result.status = returnStatus;
                        if (mapResults.containsKey("RETURN_STATUSDESCR")) {
                            String statusDescription = mapResults.get("RETURN_STATUSDESCR");
                            if (statusDescription == null || statusDescription.equals("")) {
                                // An empty description with status "1" is shown as a session
                                // timeout; any other code gets a generic folder-not-found message.
                                if (returnStatus.equals("1")) {
                                    statusDescription = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_SessionTimeout"));
                                } else {
                                    statusDescription = "Couldn't find this folder on server!";
                                }
                            }
                            result.Description = statusDescription;
                        }
                    }
                } else {
                    result.Result = false;
                    result.Description = ret.Description;
                    return result;
                }
            } catch (URISyntaxException e) {
                result.status = (mapResults.get("RETURN_TOTAL"));
                result.Result = false;
                result.Description = ("Failed to connect to CameraFTP.");
                e.printStackTrace();
            } catch (SQLException e) {
                // A database error leaves the result at its defaults and sets no description.
                e.printStackTrace();
            } catch (Exception e1) {
                result.status = (mapResults.get("RETURN_TOTAL"));
                result.Result = false;
                result.Description = (e1.getMessage());
            }
        } finally {
            try {
                // This is wrapped in its own try because the transaction may never have begun, for
                // example when the request fails or throws.
                cache.EndTransaction();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            cache.Close();
        }
        cache.Close();
        return result;

    }

}
