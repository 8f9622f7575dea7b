/*
 * Shows the comments of one published camera share, along with its description, like and view
 * counts, a share button, a like button and a pull-to-refresh grid of comments. Every network call
 * runs on a new worker thread. Fetched comments are merged into a map keyed by comment ID, and
 * that map is rebuilt into the sorted dataSource list under CommonParams.listLocker;
 * CommentAdapter renders rows from that list. All screen updates go through helper methods on the
 * host context, which must be a VCameraPlayerBase. After most operations, checkStatesAndNums
 * re-reads the camera's published info when the cached copy is missing or older than five minutes.
 */
package dhq.cameraftp.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.viewer.LoadingInfo;
import dhq.cameraftp.viewer.VCameraPlayerBase;
import dhq.common.data.CommentItem;
import dhq.common.data.DeviceProperties;
import dhq.common.data.FuncResult;
import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CommentView extends RelativeLayout {
	/**
	 * Cast to VCameraPlayerBase wherever the UI is touched, so any other Context type would throw
	 * ClassCastException on first use.
	 */
	Context mContext = null;
	long shareID = 0;
	long cusID = 0;
	long cameraID = 0;
	long creatorID = 0;
	/**
	 * Page size sent with every comment list request. getNextPage also divides by it to work out
	 * which page comes next.
	 */
	int mpageSize = 100;
	/**
	 * Page requested by a pull-up when getNextPage returns 0, meaning nothing is loaded yet.
	 */
	private final int pageNumInTotal = 1;
	private int nowPageNum = 0;
	boolean enableComment = true;
	/**
	 * Cached published-camera info. A null value forces checkStatesAndNums to fetch it again.
	 */
	DeviceProperties cameraNewestProperties = null;
	private LoadingInfo loadingEvevtsInfoV = null;
	/**
	 * Holds the most recent page returned by the server, not the accumulated list.
	 * checkStatesAndNums reads it to decide whether an empty-state view is needed.
	 */
	private List<CommentItem> commentDatas = null;
	/**
	 * When true, the first rendered row written by the current customer copies that row's icon and
	 * alias into the global Customer and the header image, then clears the flag.
	 */
	private boolean shouldRefreshTheIcon = false;
	private PullToRefreshGridView refreshGridView;
	private TextView commentSection;
	private TextView descView;
	private TextView totalNum;
	private TextView totalLikes;
	private TextView totalViews;
	/**
	 * Keyed by commentID, so a comment that appears on two fetched pages, or is merged again after
	 * a vote, replaces its earlier entry instead of being duplicated.
	 */
	HashMap<Long, CommentItem> map_Comment_all = new HashMap<>();
	/**
	 * Sorted snapshot of map_Comment_all that the adapter reads. Rebuilding or appending to it is
	 * done while holding CommonParams.listLocker.
	 */
	List<CommentItem> dataSource = new ArrayList<>();
	CommentAdapter adapter;
	int likeNum;
	int viewNum;
	private String Desc;
	private String cameraName;

	public CommentView(Context context, long shareId,String desc, int likeNum, int viewNum, long cusID, long cameraID,
			boolean isenableComment, String cameraName,long creatorID) {
		super(context);
		mContext = context;
		this.shareID = shareId;
		this.likeNum = likeNum;
		this.viewNum = viewNum;
		this.Desc = desc;
		this.cusID = cusID;
		this.cameraID = cameraID;
		this.creatorID = creatorID;
		this.enableComment = isenableComment;
		this.cameraName = cameraName;
		// The layout must be inflated before init runs, because init looks up all of its views
		// with findViewById.
		LayoutInflater.from(mContext).inflate(LocalResource.getInstance().GetLayoutID("comment"), this, true);
		init();
	}

	public CommentView(Context context, AttributeSet attrs) {
		// Unlike the full constructor, this one neither inflates the comment layout nor calls
		// init.
		super(context,attrs);
		mContext = context;
	}

	/**
	 * Like the two-argument constructor, this one neither inflates the layout nor calls init.
	 */
	public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context,attrs,defStyleAttr);
		mContext = context;
	}

	public void setCameraName(String cameraName){
		this.cameraName = cameraName;
	}
	protected void init() {
		// Every view is found through LocalResource name lookups instead of generated R constants.
		commentSection = (TextView) findViewById(LocalResource.getInstance().GetIDID("tv_comment_button"));
		descView = (TextView)findViewById(LocalResource.getInstance().GetIDID("desc"));
		totalNum = (TextView)findViewById(LocalResource.getInstance().GetIDID("totalNum"));
		totalLikes = (TextView)findViewById(LocalResource.getInstance().GetIDID("totalLikes"));
		totalViews = (TextView)findViewById(LocalResource.getInstance().GetIDID("totalViews"));
		ImageView headIMG = (ImageView)findViewById(LocalResource.getInstance().GetIDID("haedicon"));
		((VCameraPlayerBase) mContext).setTextOnUI(descView,this.Desc);
		((VCameraPlayerBase) mContext).setTextOnUI(totalLikes, this.likeNum+" likes");
		((VCameraPlayerBase) mContext).setTextOnUI(totalViews, this.viewNum+" views");
		refreshGridView = (PullToRefreshGridView) findViewById(LocalResource.getInstance().GetIDID("commentList_tag"));
		refreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		loadingEvevtsInfoV = (LoadingInfo) findViewById(LocalResource.getInstance().GetIDID("loadingInfoinV"));
		// This map is never filled or passed anywhere below.
		HashMap<String, Object> parasMap = new HashMap<>();
		((VCameraPlayerBase) mContext).runWithLoadingInfoOnUI(loadingEvevtsInfoV,
				"Getting comments", true);
		// Set before the first fetch so that the current customer's icon can be picked up from
		// their own comment row.
		shouldRefreshTheIcon = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Always asks for page 1, at mpageSize items per page.
				final FuncResult funcResult = ApplicationBase.getInstance().apiUtil.getPComentList(shareID,
						mpageSize, 1);
				if (funcResult.Result) {
					commentDatas = (List<CommentItem>) funcResult.ObjValue;
					if (commentDatas == null) {
						((VCameraPlayerBase) mContext).showToastrOnUI(funcResult.Description,
								3);
					} else if (commentDatas != null && commentDatas.size() == 0) {
						// An empty first page shows player_empty when comments are enabled and
						// player_diabled when they are not. The view to show is passed first to
						// setpdGridviewEmptyOnUI.
						LinearLayout gvEmpty = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("player_empty"));
						LinearLayout gvDiabled = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("player_diabled"));
						if(enableComment){
							((VCameraPlayerBase) mContext).setpdGridviewEmptyOnUI(refreshGridView, gvEmpty, gvDiabled);
						}else{
							((VCameraPlayerBase) mContext).setpdGridviewEmptyOnUI(refreshGridView, gvDiabled, gvEmpty);
						}

					} else {
						// A non-empty first page replaces the whole map. The total count is taken
						// from the first item's totalRecords, so each item is assumed to carry the
						// overall total.
						initData(commentDatas);
						((VCameraPlayerBase) mContext).setTextOnUI(totalNum,commentDatas.get(0).totalRecords+" comments");
					}
					// Called here, on the worker thread, because checkStatesAndNums may make a
					// blocking network request.
					checkStatesAndNums();
				} else {
					// Status "2" marks the share as gone. Recording its ID in
					// CommonParams.shouldRemoveByComment lets other code drop it, and a dialog
					// with a back action is shown.
					if (funcResult.status != null
							&& funcResult.status.equalsIgnoreCase("2")) {
						CommonParams.shouldRemoveByComment = shareID;
						((VCameraPlayerBase) mContext).showDialogWithBackOnUI("The published camera does not exist.");
					}
					((VCameraPlayerBase) mContext).showToastrOnUI(funcResult.Description,
							3);
				}
				// The header icon comes from the cached Customer if it has a non-empty headIcon.
				// Otherwise, for a logged-in customer (ID above zero) with a non-empty session,
				// customer info is fetched and the check is repeated.
				if(ApplicationBase.getInstance().Customer!=null&&ApplicationBase.getInstance().Customer.headIcon!=null&&!("".equalsIgnoreCase(ApplicationBase.getInstance().Customer.headIcon))){
					((VCameraPlayerBase) mContext).setImageViewOnUI(headIMG,ApplicationBase.getInstance().Customer.headIcon);
				}else if(ApplicationBase.getInstance().GetCustomID() > 0){
					if(ApplicationBase.getInstance().sessionID != null && !"".equalsIgnoreCase(ApplicationBase.getInstance().sessionID)){
						FuncResult FR = ApplicationBase.getInstance().apiUtil.GetCustomerInfo();
						if(FR.Result && ApplicationBase.getInstance().Customer!=null&&ApplicationBase.getInstance().Customer.headIcon!=null&&!("".equalsIgnoreCase(ApplicationBase.getInstance().Customer.headIcon)))((VCameraPlayerBase) mContext).setImageViewOnUI(headIMG,ApplicationBase.getInstance().Customer.headIcon);
					}
				}
				((VCameraPlayerBase) mContext).runWithLoadingInfoOnUI(loadingEvevtsInfoV,
						" ", false);
			}
		}).start();
		// Mode BOTH, set above, enables both callbacks. Each one re-arms the icon refresh before
		// loading.
		refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				shouldRefreshTheIcon = true;
				// A pull-down reloads page 1 but merges it into the existing map instead of
				// clearing it first.
				getDatasWithPage(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// For example, with 150 loaded comments getNextPage returns 2. With none loaded it
				// returns 0, and that is mapped to page 1.
				int pageNum = getNextPage();
				if (pageNum == 0)
					pageNum = pageNumInTotal;
				shouldRefreshTheIcon = true;
				getDatasWithPage(pageNum);
			}

		});
		LinearLayout shareouter = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("shareouter"));
		shareouter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With shareID 12, cameraID 34 and name Door, the path ends
				// "/shareID12/parentID34/isEmbeddedtrue/Door", added after the base URL and the
				// API_publishcameraurl string.
				String shareurl = ApplicationBase.getInstance().GetUrlBase()
						+ LocalResource.getInstance().GetString("API_publishcameraurl") + "/shareID" + shareID
						+ "/parentID" + cameraID + "/isEmbedded" + "true" + "/"+cameraName;
				// The network check runs after the URL is built but before the share chooser
				// opens, and returns early with a toast when there is no connection.
				if (!NetworkManager.GetInternetState()) {
					((VCameraPlayerBase) mContext).showToastrOnUI(LocalResource.getInstance().GetString("API_Descr_NetworkError"),
							3);
					return;
				}
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareurl);
				sendIntent.setType("text/plain");
				mContext.startActivity(Intent.createChooser(sendIntent, "Share To"));
			}

		});
		LinearLayout shark = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("likedOuter"));
		shark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						((VCameraPlayerBase) mContext).runWithLoadingInfoOnUI(loadingEvevtsInfoV,
								"", true);
						// A comment ID of 0 votes on the share itself instead of on a single
						// comment.
						final FuncResult result = ApplicationBase.getInstance().apiUtil.APIUpvote(shareID, 0);
						if (result.Result) {
							int intObjValue = (Integer) result.ObjValue;
							// Only -1 (like removed) and 1 (like added) are accepted. Any other
							// value counts as a failure, and the count is left unchanged.
							if (intObjValue != -1 && intObjValue != 1) {
								((VCameraPlayerBase) mContext).showToastrOnUI("Operation failed!",
										3);
							} else {
								// The local count is adjusted and clamped at zero, so 0 + (-1)
								// gives 0. The camera ID and the new count are stored in
								// CommonParams.shouldRefreshByComment for other screens to read.
								int newLikesNum = likeNum + intObjValue;
								if (newLikesNum < 0)
									newLikesNum = 0;
								likeNum = newLikesNum;
								CommonParams.shouldRefreshByComment[0] = cameraID;
								CommonParams.shouldRefreshByComment[1] = likeNum;
								((VCameraPlayerBase) mContext).setTextOnUI(totalLikes, newLikesNum + " likes");
							}
						} else {
							((VCameraPlayerBase) mContext).showToastrOnUI(result.Description,
									3);
						}
						checkStatesAndNums();
						((VCameraPlayerBase) mContext).runWithLoadingInfoOnUI(loadingEvevtsInfoV,
								" ", false);
					}
				}).start();
			}

		});
	}

	/**
	 * Fetches one page on a worker thread and merges it into the loaded comments. Every path ends
	 * with a notify call or mergeDatas, which is how the pull-to-refresh gesture gets completed.
	 */
	public void getDatasWithPage(final int pageNum) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final FuncResult funcResult = ApplicationBase.getInstance().apiUtil.getPComentList(shareID,
						mpageSize, pageNum);
				if (funcResult.Result) {
					commentDatas = (List<CommentItem>) funcResult.ObjValue;
					if (commentDatas == null) {
						((VCameraPlayerBase) mContext).showToastrOnUI(funcResult.Description,
								3);
						((VCameraPlayerBase) mContext).runNotifyDatasourceOnUI(refreshGridView, adapter,false);
					} else if (commentDatas.size() == 0) {
						// Only an empty page 1 means there are no comments at all. An empty later
						// page just means the end of the list, so only the grid is notified.
						if (pageNum == 1) {
							if(adapter==null)
								adapter = new CommentAdapter(mContext);
							((VCameraPlayerBase) mContext).runNotifyDatasourceOnUI(refreshGridView, adapter,false);
							// commentDatas is already known to be non-null and empty at this
							// point, so this check always passes.
							if (commentDatas != null && commentDatas.size() == 0) {
								LinearLayout gvEmpty = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("player_empty"));
								LinearLayout gvDiabled = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("player_diabled"));
								if(enableComment){
									((VCameraPlayerBase) mContext).setpdGridviewEmptyOnUI(refreshGridView, gvEmpty, gvDiabled);
								}else{
									((VCameraPlayerBase) mContext).setpdGridviewEmptyOnUI(refreshGridView, gvDiabled, gvEmpty);
								}
							}
						} else {
							((VCameraPlayerBase) mContext).runNotifyDatasourceOnUI(refreshGridView, adapter,false);
						}
					} else {
						// Merging, rather than replacing, lets later pages add to the comments
						// already loaded.
						mergeDatas(commentDatas);
						((VCameraPlayerBase) mContext).setTextOnUI(totalNum,commentDatas.get(0).totalRecords+" comments");
					}
				} else {
					if (funcResult.status != null
							&& funcResult.status.equalsIgnoreCase("2")) {
						CommonParams.shouldRemoveByComment = shareID;
						((VCameraPlayerBase) mContext).showDialogWithBackOnUI("The published camera does not exist.");
					}
					((VCameraPlayerBase) mContext).showToastrOnUI(funcResult.Description,
							3);
					((VCameraPlayerBase) mContext).runNotifyDatasourceOnUI(refreshGridView, adapter,false);
				}
				checkStatesAndNums();
			}
		}).start();
	}

	/**
	 * Replaces everything loaded so far with the given list and creates a fresh adapter. The final
	 * true argument is the one used whenever an adapter is freshly attached.
	 */
	private void initData(List<CommentItem> list) {
		map_Comment_all.clear();
		for (CommentItem item : list) {
				map_Comment_all.put(item.commentID, item);
		}
		this.toDataSource();
		adapter = new CommentAdapter(mContext);
		((VCameraPlayerBase) mContext).runNotifyDatasourceOnUI(refreshGridView, adapter, true);
	}

	/**
	 * Removes the comment locally after the server confirms deletion, then rebuilds the sorted
	 * list.
	 */
	private void deleteOne(long commentID){
		map_Comment_all.remove(commentID);
		this.toDataSource();
		((VCameraPlayerBase) mContext).runNotifyDatasourceOnUI(refreshGridView, adapter, false);
	}
	private void mergeDatas(List<CommentItem> list) {
		for (CommentItem item : list) {
			map_Comment_all.put(item.commentID, item);
		}
		toDataSource();
		// When no adapter exists yet or the list holds exactly one item, the adapter is created if
		// needed and passed with true, the same as initData does for a fresh adapter. Otherwise
		// the existing adapter is only notified.
		if (adapter == null || (dataSource.size()) == 1) {
			if(adapter==null)
				adapter = new CommentAdapter(mContext);
			((VCameraPlayerBase) mContext).runNotifyDatasourceOnUI(refreshGridView, adapter,true);
		} else {
			((VCameraPlayerBase) mContext).runNotifyDatasourceOnUI(refreshGridView, adapter,false);
			
		}
	}

	/**
	 * Stores the item and re-sorts dataSource but sends no adapter notification. The caller
	 * updates the visible text itself.
	 */
	private void mergeOneData(CommentItem entity) {
		if(entity != null)
			map_Comment_all.put(entity.commentID, entity);
		this.toDataSource();
	}

	/**
	 * Appends the new comment to the end of dataSource without re-sorting, so it appears last. The
	 * grid is then scrolled to that final position.
	 */
	private void mergeOneDataAndNotify(CommentItem entity) {
		if(entity != null)
			map_Comment_all.put(entity.commentID, entity);
		synchronized (CommonParams.listLocker) {
			dataSource.add(entity);
		}
		// A size of 1 means this is the first comment, so the adapter may not exist yet and is
		// attached with true.
		if ((dataSource.size()) == 1) {
			if(adapter==null)
				adapter = new CommentAdapter(mContext);
			((VCameraPlayerBase) mContext).runNotifyDatasourceOnUI(refreshGridView, adapter,true);
		} else {
			((VCameraPlayerBase) mContext).runNotifyDatasourceOnUI(refreshGridView, adapter,false);
			
		}
		((VCameraPlayerBase) mContext).scrolltobottomOnUI(refreshGridView, dataSource.size() - 1);
	}
	/**
	 * Rebuilds the list from the map's values in one locked step, so readers holding the same lock
	 * never see a half-built list.
	 */
	private void toDataSource(){
		synchronized (CommonParams.listLocker) {
			dataSource.clear();
			Iterator<CommentItem> iterator = map_Comment_all.values().iterator();
			while (iterator.hasNext()) {
				CommentItem item = iterator.next();
				dataSource.add(item);
			}
			// HashMap iteration order is arbitrary, so the sort alone fixes the display order.
			Collections.sort(dataSource,new Sort());
		}
	}
	// Next page to request, based on how many comments are already loaded.
	private int getNextPage() {
		// Worked examples with mpageSize 100: 0 loaded gives 0, 50 loaded gives 1, 100 gives 2,
		// and 250 gives 3. Once at least one full page is loaded, the second check always holds,
		// so the result is one more than the whole pages loaded.
		nowPageNum = map_Comment_all.size() / mpageSize;
		if (nowPageNum == 0) {
			if (map_Comment_all.size() == 0)
				nowPageNum = 0;
			else
				nowPageNum = 1;
		} else {
			if ((map_Comment_all.size()) >= (nowPageNum * mpageSize)) {
				nowPageNum = nowPageNum + 1;
			}
		}
		return nowPageNum;

	}

	/**
	 * Returns null instead of throwing for a position past the end, because the list can shrink on
	 * another thread between getCount and getView.
	 */
	private CommentItem ThreadSafeGetListItem_publish(int position) {
		synchronized (CommonParams.listLocker) {
			if (dataSource == null || position >= dataSource.size())
				return null;
			return dataSource.get(position);
		}
	}

	/**
	 * The loading indicator is shown on the calling thread before the worker starts. The post
	 * itself runs on the worker.
	 */
	public void sentComment(final String comment) {
		((VCameraPlayerBase) mContext).runWithLoadingInfoOnUI(loadingEvevtsInfoV, "Sending...", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				FuncResult rs = ApplicationBase.getInstance().apiUtil.APIPostComment(shareID, comment);
				if (rs.Result) {
					CommentItem entity = (CommentItem) rs.ObjValue;
					if (entity != null)
						mergeOneDataAndNotify(entity);
					// The count shown after posting is the number of loaded comments, not the
					// server's totalRecords.
					int num = map_Comment_all.size();
					((VCameraPlayerBase) mContext).setTextOnUI(totalNum,num+" comments");
					((VCameraPlayerBase) mContext).showToastrOnUI("Send comment successfully! ", 3);
				} else {
					// Posting uses status "4", not "2", to mean the share no longer exists. The
					// result is handled the same way as in the list fetches.
					if (rs.status != null && rs.status.equalsIgnoreCase("4")) {
						CommonParams.shouldRemoveByComment = shareID;
						((VCameraPlayerBase) mContext).showDialogWithBackOnUI("The published camera does not exist.");
					}
					((VCameraPlayerBase) mContext).showToastrOnUI(rs.Description, 3);
				}
				checkStatesAndNums();
				((VCameraPlayerBase) mContext).runWithLoadingInfoOnUI(loadingEvevtsInfoV, " ",
						false);
			}

		}).start();
	}

	// Reloads the published camera's info when none is cached or it is older than five minutes.
	public void checkStatesAndNums() {
		// 300000 ms is five minutes. The request runs on the calling thread, and every caller in
		// this class runs it from a worker thread.
		if (cameraNewestProperties == null || System.currentTimeMillis() - cameraNewestProperties.refreshTime > 300000L) {
			FuncResult rs = ApplicationBase.getInstance().apiUtil.CameraGetPublishedDeviceInfo(shareID,cameraID);
			if (rs.Result) {
				cameraNewestProperties = (DeviceProperties) rs.ObjValue;
				if (cameraNewestProperties != null) {
					if (cameraNewestProperties.description != null && !cameraNewestProperties.description.trim().equalsIgnoreCase(""))
					{
						((VCameraPlayerBase) mContext).setTextOnUI(descView, cameraNewestProperties.description);
					}
					((VCameraPlayerBase) mContext).setTextOnUI(totalLikes, cameraNewestProperties.likes + " likes");
					((VCameraPlayerBase) mContext).setTextOnUI(totalViews, cameraNewestProperties.views + " views");
					// The server's enableComments flag overrides the value passed to the
					// constructor and is also pushed to the host.
					this.enableComment = cameraNewestProperties.enableComments;
					((VCameraPlayerBase) mContext).setEnableComment(enableComment);
					// The empty-state view is chosen again because the enable flag may have
					// changed since the last empty page was shown.
					if (commentDatas != null && commentDatas.size() == 0) {
						LinearLayout gvEmpty = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("player_empty"));
						LinearLayout gvDiabled = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("player_diabled"));
						if(enableComment){
							((VCameraPlayerBase) mContext).setpdGridviewEmptyOnUI(refreshGridView, gvEmpty, gvDiabled);
						}else{
							((VCameraPlayerBase) mContext).setpdGridviewEmptyOnUI(refreshGridView, gvDiabled, gvEmpty);
						}

					}

				}
			}
		}

	}

	/**
	 * Inner class, so it reads the outer dataSource and enableComment directly instead of holding
	 * its own copy.
	 */
	public class CommentAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private DisplayImageOptions options;

		CommentAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			// Images are cached in memory and on disk and decoded as RGB_565. Separate drawables
			// are used while loading, for an empty URI and after a failure.
			this.options = new DisplayImageOptions.Builder()
					.showImageOnLoading(LocalResource.getInstance().GetDrawableID("thumbnailloading")).showImageForEmptyUri(LocalResource.getInstance().GetDrawableID("cameraimage"))
					.showImageOnFail(LocalResource.getInstance().GetDrawableID("cameraimage1")).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

		}

		@Override
		public int getCount() {
			// Reads the size without taking CommonParams.listLocker, unlike getItem.
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return ThreadSafeGetListItem_publish(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			if (view == null)
				view = inflater.inflate(LocalResource.getInstance().GetLayoutID("ncomment"), null);
			final CommentItem rowDataSource = ThreadSafeGetListItem_publish(position);
			// When the position has no item, the inflated or recycled view is returned as it is.
			if (rowDataSource == null)
				return view;
			ImageView headImg = (ImageView) view.findViewById(LocalResource.getInstance().GetIDID("headimg"));
			TextView nameBy = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("nameby"));
			TextView msgcontent = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("msgcontent"));
			TextView msgtime = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("msgtime"));
			IconTextView votebtn = (IconTextView) view.findViewById(LocalResource.getInstance().GetIDID("vote"));
			final TextView voteTV = (TextView) view.findViewById(LocalResource.getInstance().GetIDID("voteNum"));
			voteTV.setText(rowDataSource.voteNum+"");
			LinearLayout voteBtn = (LinearLayout) view.findViewById(LocalResource.getInstance().GetIDID("voteOuter"));
			// A new listener is set on every bind, so the closure always refers to the row
			// currently bound to this view.
			voteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The enable flag is checked when the button is clicked, not when the
							// row is bound, so a later server update is respected.
							if (enableComment) {
								((VCameraPlayerBase) mContext).runWithLoadingInfoOnUI(loadingEvevtsInfoV,
										"", true);
								final FuncResult funcResult = ApplicationBase.getInstance().apiUtil.APIUpvote(shareID,
										rowDataSource.commentID);
								if (funcResult.Result) {
									int intObjValue = (Integer) funcResult.ObjValue;
									if (intObjValue != -1 && intObjValue != 1) {
										((VCameraPlayerBase) mContext).showToastrOnUI("Operation failed!",
												3);
									} else {
										// Same rule as share likes: the server returns -1 or 1,
										// the new count is clamped at zero, and the item is
										// changed in place before being merged again.
										int newVoteNum = rowDataSource.voteNum + intObjValue;
										if (newVoteNum < 0)
											newVoteNum = 0;
										rowDataSource.voteNum = (newVoteNum);
										mergeOneData(rowDataSource);
										((VCameraPlayerBase) mContext).setTextOnUI(voteTV, newVoteNum + "");
									}
								} else {
									((VCameraPlayerBase) mContext).showToastrOnUI(funcResult.Description,
											3);
								}
								((VCameraPlayerBase) mContext).runWithLoadingInfoOnUI(loadingEvevtsInfoV,
										" ", false);
							} else {
								((VCameraPlayerBase) mContext).showToastrOnUI("The comment is disabled.",
										3);
							}
							checkStatesAndNums();
						}
					}).start();
				}
			});
			// ModifyTime is converted from UTC to a local Date before being formatted for display.
			Date acturlDate = StringUtil.UTCToLocalDate(rowDataSource.ModifyTime);
			msgtime.setText(StringUtil.timeDateTimeStringFromTimestamp(
					ApplicationBase.getInstance().getApplicationContext(), acturlDate.getTime(), false));
			nameBy.setText(rowDataSource.Alias);
			String msgshow = rowDataSource.comment;
			// headlength is the length of the plain comment and is used as the offset for the
			// spans below.
			int headlength = msgshow.length();
			// The comment's author and the camera's creator get a "(delete)" link.
			if(cusID == rowDataSource.cusID||cusID == creatorID){
				// The global Customer icon and alias are overwritten only once per refresh, by the
				// first bound row whose author matches cusID.
				if(cusID == rowDataSource.cusID&&shouldRefreshTheIcon){
					ApplicationBase.getInstance().Customer.headIcon=rowDataSource.iconUrl;
					ApplicationBase.getInstance().Customer.ALIASORDEFAULTALIAS = rowDataSource.Alias;
					ImageView iv = (ImageView)findViewById(LocalResource.getInstance().GetIDID("haedicon"));
					((VCameraPlayerBase) mContext).setImageViewOnUI(iv,ApplicationBase.getInstance().Customer.headIcon);
					shouldRefreshTheIcon = false;
				}
				msgshow+=" (delete)";
				SpannableString ss = new SpannableString(msgshow);
				MyClickableSpan ck = new MyClickableSpan(rowDataSource.commentID);
				// " (delete)" has nine characters. For comment "hi" (length 2), the text is 11
				// characters long. The click span covers 4 to 10, which is "delete", and the color
				// span covers 3 to 11, which is "(delete)".
				ss.setSpan(ck, headlength+2, msgshow.length()-1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan if3 = new ForegroundColorSpan(Color.parseColor("#4682b4"));
				ss.setSpan(if3, headlength+1, msgshow.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				// LinkMovementMethod is needed for ClickableSpan taps on a TextView to reach
				// onClick.
				msgcontent.setMovementMethod(LinkMovementMethod.getInstance());
				msgcontent.setHighlightColor(Color.parseColor("#36969696"));
				msgcontent.setText(ss);
			}else{
				msgcontent.setText(msgshow);
			}
			try {
				String url = rowDataSource.iconUrl;
				Log.e("CameraList", "" + url);
				// Any exception thrown while starting the load is printed and swallowed, so the
				// row is still returned.
				ImageLoader.getInstance().displayImage(url, headImg, this.options, new SimpleImageLoadingListener() {
					boolean cacheFound;

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Checks the memory cache first and falls back to the disk cache. When the
						// image is found in either, displayImage is called again for this view
						// with default options.
						cacheFound = !MemoryCacheUtils.findCacheKeysForImageUri(imageUri,
								ImageLoader.getInstance().getMemoryCache()).isEmpty();
						if (!cacheFound) {
							File _file = DiskCacheUtils.findInCache(imageUri,
									ImageLoader.getInstance().getDiskCache());
							if (_file != null)
								cacheFound = _file.exists();
						}
						if (cacheFound)
							ImageLoader.getInstance().displayImage(imageUri, (ImageView) view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	
	// Most votes first, then newest first.
	class Sort implements Comparator{      
        @Override 
        public int compare(Object o1, Object o2 ) { 
        	CommentItem rowDataSource1=(CommentItem)o1;
        	CommentItem rowDataSource2=(CommentItem)o2;
        	if(rowDataSource1.voteNum>rowDataSource2.voteNum) return -1; 
        	if(rowDataSource1.voteNum<rowDataSource2.voteNum) return 1; 
        	if(rowDataSource1.ModifyTime.getTime()>rowDataSource2.ModifyTime.getTime()) return -1;
            return 1; 
        }
    }
	
	/**
	 * Carries the ID of the comment to delete, so one span instance belongs to exactly one row.
	 */
	class MyClickableSpan extends ClickableSpan{
		private long commentID;
		public MyClickableSpan(long commentID) {
			this.commentID = commentID;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			// Keeps the underline but leaves the text color to the ForegroundColorSpan.
			ds.setUnderlineText(true);
		}
		@Override
		public void onClick(View widget) {
			((VCameraPlayerBase) mContext).runWithLoadingInfoOnUI(loadingEvevtsInfoV,"Deleting...",true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final FuncResult fr = ApplicationBase.getInstance().apiUtil.APIDeleteComment(commentID);
					if(fr.Result){
						// The new count is computed from the map before deleteOne removes the
						// item, hence the minus one, clamped at zero.
						int nowNum = map_Comment_all.size()-1;
						if(nowNum<0)nowNum=0;
						((VCameraPlayerBase) mContext).setTextOnUI(totalNum,nowNum+" comments");
						deleteOne(commentID);
						((VCameraPlayerBase) mContext).showToastrOnUI("Successfully!",3);
					}else{
						((VCameraPlayerBase) mContext).showToastrOnUI(fr.Description,3);
					}
					// Runs on this worker thread after the local removal, just like after a post
					// or a vote.
					checkStatesAndNums();
					((VCameraPlayerBase) mContext).runWithLoadingInfoOnUI(loadingEvevtsInfoV, " ",false);
				}
			}).start();
		}
	}
}
