/*
 * Fetches the child files and folders of one server folder path. On a non-forced refresh it serves
 * them from the local item cache when that cache has a list, and otherwise it asks the server.
 * Before either route, it rebuilds the favorite, share, publish and dropbox maps on
 * ApplicationBase from their database caches. The server reply comes back as numbered keys in
 * mapResults: no suffix for entry zero, then "_1", "_2" and so on. These keys become ObjItem rows
 * that replace the folder's cached children, and each child keeps the times of its previous cached
 * row. Finally the folder's own row is inserted or its refresh time is updated, and the children
 * are returned in the FuncResult.
 */
package dhq.common.api;

import android.content.Context;
import android.util.Log;

import dhq.common.data.DBXItemDBCache;
import dhq.common.data.DbxItem;
import dhq.common.data.FavoriteItem;
import dhq.common.data.FavoriteItemDBCache;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.PSDItemDBCache;
import dhq.common.data.PsdItem;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class APIGetFileFolderList extends APIBase<List<ObjItem>> {
    private final Context mContext;
    /**
     * When true, a non-fresh request with nothing cached returns at once with needRefreshStr as
     * its description instead of contacting the server.
     */
    boolean IsProvider = false;
    private final String mParentpath;
    private final long mParentID;
    private final long mShareID;
    private final boolean mIsFresh;
    /**
     * Description set on the provider early exit when the cache returns null for the path; the
     * result value is then null as well.
     */
    public final static String needRefreshStr = "ifneedRefresh=true";

    public APIGetFileFolderList(Context con, long hqID, long shareID, String parentpath, boolean isFresh) {
        // Normalizes the path: an empty path becomes the root backslash, and one trailing
        // backslash is dropped except for the one- and two-backslash forms; e.g. "\Docs\" becomes
        // "\Docs".
        if(parentpath.equalsIgnoreCase(""))
            parentpath = "\\";
        else if(parentpath.endsWith("\\") && !parentpath.equals("\\\\") && !parentpath.equals("\\") )
            parentpath = parentpath.substring(0, parentpath.length()-1);
        mParentpath = parentpath;
        mIsFresh = isFresh;
        mContext = con;

        // The folder ID is the hash of the normalized path, so "\Docs" and "\Docs\" give the same
        // ID; hqID is accepted but not stored.
        mParentID = parentpath.hashCode();
        mShareID = shareID;
    }

    /**
     * Same path normalization and ID derivation as the other constructor, plus the IsProvider
     * flag.
     */
    public APIGetFileFolderList(Context con, long hqID, long shareID, String parentpath, boolean isFresh, boolean IsProvider ) {
        if(parentpath.equalsIgnoreCase(""))
            parentpath = "\\";
        else if(parentpath.endsWith("\\") && !parentpath.equals("\\\\") && !parentpath.equals("\\") )
            parentpath = parentpath.substring(0, parentpath.length()-1);
        mParentpath = parentpath;
        mIsFresh = isFresh;
        mContext = con;

        mParentID = parentpath.hashCode();
        mShareID = shareID;
        this.IsProvider= IsProvider;
    }

    @Override
    public void putKeyValue(String key, String value){
        super.putKeyValue(key, value);
    }

    @Override
    public FuncResult<List<ObjItem>> StartRequest() {
        Log.e("API_Url","start_APIGetFileFolderList");
        FuncResult<List<ObjItem>> funcResult = new FuncResult<List<ObjItem>>();

        ObjItemDBCache dbCache = new ObjItemDBCache(mContext);

        PSDItemDBCache psdCache = new PSDItemDBCache(mContext);
        DBXItemDBCache dbCache1 = new DBXItemDBCache(mContext);
        FavoriteItemDBCache favoriteItemDBCache = new FavoriteItemDBCache(mContext);

        /* Reset the FavoriteMap, ShareMap , PublicMap and dropboxmap */
        ApplicationBase.favoriteList.clear();
        ApplicationBase.shareList.clear();
        ApplicationBase.publishList.clear();
        ApplicationBase.dropboxList.clear();

        // Favorites are keyed by path and map to their custom name.
        List<FavoriteItem> favoriteItems = favoriteItemDBCache.GetFavoritesItems();
        if(favoriteItems != null){
            for(FavoriteItem favoriteItem: favoriteItems){
                ApplicationBase.favoriteList.put(favoriteItem.path, favoriteItem.customName);
            }
        }
        List<PsdItem> psdItems = psdCache.GetCachedPsdItems();
        if(psdItems != null){
            for(PsdItem psdItem: psdItems){
                // PSD rows whose toUsers is "s" (any case) go into the share map, and all others
                // into the publish map; each is keyed by its object ID as text and mapped to its
                // shared ID.
                if(psdItem.toUsers.equalsIgnoreCase("s")){
                    ApplicationBase.shareList.put(String.valueOf(psdItem.ObjID), psdItem.sharedID);
                }else {
                    ApplicationBase.publishList.put(String.valueOf(psdItem.ObjID), psdItem.sharedID);
                }
            }
        }
        // Dropbox entries only mark membership: every object ID maps to the constant "d".
        List<DbxItem> dbxItems = dbCache1.GetCachedPsdItems();
        if(dbxItems != null){
            for(DbxItem dbxItem: dbxItems){
                ApplicationBase.dropboxList.put(String.valueOf(dbxItem.ObjID), "d");
            }
        }


        // Without a forced refresh, a non-null cached list is returned as is, even when empty. A
        // null list falls through to the server request unless IsProvider is set.
        if (!mIsFresh) {
            List<ObjItem> files = dbCache.GetCachedItems(mParentpath);
            if(files != null)
            {
                funcResult.Result = true;
                funcResult.ObjValue = files;
                funcResult.Description = "";
                // These early returns happen before the try block, so the cache is closed here;
                // the finally below does not cover them.
                dbCache.Close();
                return funcResult;
            }
            else
            {
                if(IsProvider){
                    funcResult.Result = true;
                    funcResult.ObjValue = files;
                    funcResult.Description = needRefreshStr;
                    dbCache.Close();
                    return funcResult;
                }
            }
        }

        String url = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetFileFolderList"));
        url = GetBaseUrlwithSession(url);

        try {
            // The normalized path is URL-encoded as UTF-8 and sent together with fetchMethod=2;
            // the parsed reply is then read from mapResults.
            FuncResult<String> sendResult=this.SendRequestToServer(
                    new URI(url), null,
                    "parentpath=" + URLEncoder.encode(mParentpath, "utf-8") + "&fetchMethod=2", null, null);

            if(!sendResult.Result){
                funcResult.Result = false;
                funcResult.Description = sendResult.Description;
                return funcResult;
            }

            String retutnStatus = mapResults.get("RETURN_STATUS");
            // Any status other than "0", including a missing one, is a failure. An empty
            // description becomes the localized session-timeout text for status "1" and a fixed
            // not-found message otherwise. If the reply has no description key, Description stays
            // unset.
            if (retutnStatus == null || !retutnStatus.equalsIgnoreCase("0")) { //failed
                funcResult.Result = false;
                funcResult.status = retutnStatus;
                if (mapResults.containsKey("RETURN_STATUSDESCR")) {
                    String description = mapResults.get("RETURN_STATUSDESCR");
                    if (description == null || description.equals(""))
                        if (retutnStatus.equals("1")) {
                            description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_SessionTimeout"));
                        } else
                            description = "Couldn't find this folder on server!";
                    funcResult.Description = description;
                }
                return funcResult;
            }

            // Count defaults to 1 when the reply lacks RETURN_OBJNAME_NUM. The loop below runs
            // from 0 to count inclusive, so a count of 3 reads the suffixes "", "_1", "_2" and
            // "_3".
            int count = 1;

            if (mapResults.containsKey("RETURN_OBJNAME_NUM"))
                count = StringUtil.StrToInt(mapResults.get("RETURN_OBJNAME_NUM"));

            List<ObjItem> retItems = new ArrayList<ObjItem>();
            // Old cached children are read before they are deleted and indexed by name, so each
            // new row can inherit its previous refresh and modify times.
            List<ObjItem> oldItems = dbCache.GetCachedItems(this.mParentpath);
            HashMap<String, ObjItem> map = new HashMap<String, ObjItem>();
            if(oldItems != null){
                for(ObjItem item: oldItems){
                    map.put(item.ObjName, item);
                }
            }
            // The folder's cached children are cleared before the rewrite, outside the transaction
            // that follows.
            dbCache.DeleteCachedItem(mParentID, mShareID, mParentpath);

            dbCache.BeginTransaction();
            // The folder's own row is looked up once. If it exists, the reply's entry for the
            // folder itself is skipped rather than rewritten.
            ObjItem thisItem = dbCache.GetSingleItemByPath(mParentpath);
            try {
                for (int i = 0; i <= count; i++) {

                    // Cancelling stops reading further entries, but the entries read so far are
                    // still returned as a success.
                    if (mIProgressHandler != null) {
                        if (mIProgressHandler.IfCancelled())
                            break;
                    }

                    String suffix = i == 0 ? "" : "_" + i;
                    String objpath = mapResults.get("RETURN_OBJPATH" + suffix);
                    boolean bthisFolder = false;
                    // An entry counts as the folder itself when its path is missing or empty, or
                    // when it equals the parent path with or without a trailing backslash,
                    // compared case-insensitively.
                    if (objpath == null || objpath.equalsIgnoreCase("") || (objpath.compareToIgnoreCase(mParentpath) == 0
                            || (objpath.compareToIgnoreCase(mParentpath.concat("\\")) == 0)))
                        bthisFolder = true;

                    // Self entries are skipped when the folder already has a cached row or the
                    // path is null, so a null path never reaches the string calls below.
                    if (bthisFolder)
                        if (thisItem != null || objpath == null)
                            continue;

                    if (objpath.endsWith("\\")) {
                        objpath = objpath.substring(0, objpath.length() - 1);
                    }

                    String objname = "" + mapResults.get("RETURN_OBJNAME" + suffix);

                    // When the path does not end with the reported name, the name is taken from
                    // the last path segment instead. This includes a missing name, which
                    // concatenation has turned into "null".
                    if(!objpath.endsWith(objname))
                        objname = PathUtil.GetThisName(objpath);

                    ObjItem item = new ObjItem();
                    String id = mapResults.get("RETURN_OBJID" + suffix);
                    item.ObjID =  StringUtil.StrToLong(id);
                    item.ObjName = objname;
                    item.ObjPath = objpath;
                    item.ObjType = StringUtil.StrToInt(mapResults
                            .get("RETURN_OBJTYPE" + suffix));
                    item.ObjSize = StringUtil.StrToLong(mapResults
                            .get("RETURN_OBJSIZE" + suffix));
                    item.SubFilesCount = StringUtil.StrToInt(mapResults
                            .get("RETURN_SUBFILESCOUNT" + suffix));
                    item.SubFoldersCount = StringUtil.StrToInt(mapResults
                            .get("RETURN_SUBFOLDERSCOUNT" + suffix));

                    /***
                     * keep the refresh time of the old cached item;
                     */
                    ObjItem oldItem = map.get(objname);
                    // The match is by name among the old children, so a renamed item carries no
                    // history and starts with refresh time epoch zero.
                    if(oldItem != null){
                        item.RefreshTime = oldItem.RefreshTime;
                    }
                    if(item.RefreshTime == null)
                        item.RefreshTime = new Date(0);

                    // When the server's modify time is later than the cached one, the refresh time
                    // is reset to epoch zero and the older cached modify time is kept in place of
                    // the server's.
                    item.ModifyTime = StringUtil.StrToDate(mapResults
                            .get("RETURN_MODIFYTIME" + suffix));
                    /***
                     *  if the server copy is newer, reset the refresh time and keep the old modify time.
                     */
                    if(oldItem != null && item.ModifyTime.after(oldItem.ModifyTime)){
                        item.RefreshTime = new Date(0);
                        item.ModifyTime = oldItem.ModifyTime;
                    }

                    item.ShareID = StringUtil.StrToLong(mapResults
                            .get("RETURN_SHAREID" + suffix));
                    item.Permission = StringUtil.StrToInt(mapResults
                            .get("RETURN_PERMISSIONID" + suffix));
                    // Concatenation turns a missing MD5 into the text "null" rather than null.
                    item.Md5Code = ""
                            + mapResults.get("RETURN_MD5CODE" + suffix);
                    item.CreatorID = StringUtil.StrToLong(mapResults
                            .get("RETURN_CREATEID" + suffix));
                    item.CreateTime = StringUtil.StrToDate(mapResults
                            .get("RETURN_CREATETIME" + suffix));

                    // Child entries are both returned and cached under this folder's ID. A self
                    // entry is only cached, under the hash of its own parent path, and never for
                    // the root.
                    if (!bthisFolder) {
                        retItems.add(item);
                        dbCache.InsertItem(item, mParentID);
                    } else {
                        if (!mParentpath.equals("\\")) {
                            // The parent path is everything before the last backslash; e.g.
                            // "\Docs\Sub" gives "\Docs". For "\Docs" the result is empty, becomes
                            // one backslash and then two backslashes, and the hash of that
                            // two-backslash form is used as the parent ID.
                            String tempparentpath = mParentpath;
                            if (mParentpath.contains("\\"))
                                tempparentpath = tempparentpath.substring(0,
                                        tempparentpath.lastIndexOf("\\"));
                            if (tempparentpath.equals(""))
                                tempparentpath = "\\";
                            if (tempparentpath.equals("\\"))
                                tempparentpath = "\\\\";

                            dbCache.InsertItem(item, tempparentpath.hashCode());
                        }
                    }
                }
            } finally {
                // The transaction is ended even if an insert throws; the outer catch then reports
                // the exception's message.
                dbCache.EndTransaction();
            }

            /* add this path into cache; */
            ObjItem item = dbCache.GetSingleItemByPath(mParentpath);
            // If the folder has no row yet, one is created with the path hash as its ID, parent ID
            // 0 and the current time for all three dates. Otherwise only its refresh time is
            // updated, and the global last-refresh setting is stamped with the current time.
            if (item == null) {
                item = new ObjItem();
                item.ObjName = PathUtil.GetThisName(mParentpath);
                item.ObjID = mParentID;
                item.ShareID = mShareID;
                item.ObjPath = mParentpath;
                item.CreateTime = new Date();
                item.ModifyTime = new Date();
                item.RefreshTime = new Date();
                dbCache.InsertItem(item, 0);
            } else {
                dbCache.UpdateLastRefreshTime(item, mShareID, new Date());
                SystemSettings.SetValueByKey("lastRefreshtimeofserverpath",
                        StringUtil.DateToStr(new Date()));
            }

            funcResult.Result = true;

            funcResult.ObjValue = retItems;
            // On success the description from the send result is passed through.
            funcResult.Description = sendResult.Description;
            return funcResult;

        } catch (URISyntaxException e) {
            // A malformed endpoint URL is reported as a connection failure.
            funcResult.Result = false;
            funcResult.Description = "Failed to connect DriveHQ";
            e.printStackTrace();
        } catch (Exception exception) {
            funcResult.Result = false;
            funcResult.Description = exception.getMessage();
        } finally {
            // Runs for every return inside the try, including the failure returns, and clears the
            // parsed reply values after each request.
            dbCache.Close();
            if (mapResults != null)
                mapResults.clear();
        }
        return funcResult;
    }
}
