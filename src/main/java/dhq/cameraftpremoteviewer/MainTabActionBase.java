package dhq.cameraftpremoteviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import dhq.adapter.CamerasAdapter;
import dhq.adapter.SavedDataAdapter;
import dhq.cameraftp.customview.SegmentControl;
import dhq.cameraftp.customview.SetSecurePWDDialogFragment;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.data.MsgTypeName;
import dhq.cameraftp.player.VVideoPlayer;
import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.cameraftp.viewer.Multi_playerBase;
import dhq.common.api.APIUtil;
import dhq.common.data.CameraItem;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.ui.rate.RatingDialogFragment;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Wires the main screen: the camera grids and their adapters, the list tabs (my, shared, public),
 * the shared/clips segment, pull to refresh, the search bar, the bottom tabs, the account page
 * (refresh and sign out) and the settings page. MainTabAction builds the menus and dialogs on top.
 */
public abstract class MainTabActionBase extends MainTabDataBase {

	/** Where the settings page's back button returns: "0" the camera list, "1", "" or null the account page. */
	public String settingBackTag = null;
	/** Set when coming back from the biometric setup, so back leaves settings for the camera list. */
	public boolean backfrombioset = false;

	SavedDataAdapter savedDataAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new CamerasAdapter(this);
		adapter_shared = new CamerasAdapter(this);
		adapter_publish = new CamerasAdapter(this);
		adapter_saved_clips = new CamerasAdapter(this);
		// The adapters exist before changeGridViewModel, so it notifies all four.
		listCamera.setAdapter(adapter);
		listCamera_shared.setAdapter(adapter_shared);
		listCamera_published.setAdapter(adapter_publish);
		listCamera_saved_clips.setAdapter(adapter_saved_clips);
		changeGridViewModel();

		setGridListeners(listCamera, adapter);
		setGridListeners(listCamera_shared, adapter_shared);
		setGridListeners(listCamera_published, adapter_publish);
		setGridListeners(listCamera_saved_clips, adapter_saved_clips);

		mTabs.setItemChangeListener(new AnimTabsView.IAnimTabsItemViewChangeListener() {
			@Override
			public void onChange(AnimTabsView tabsView, int oldPosition, int currentPosition) {
				showCameraTab(currentPosition);
			}
		});
		mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
			@Override
			public void onSegmentControlClick(int index) {
				showSegment(index);
				loadCurrentList(false);
			}
		});

		initSearch();
		initAccount();
		initGuides();

		mTabHost.setOnTabChangedListener(tabId -> {
			int index = mTabHost.getCurrentTab();
			// Stored so that onNewIntent can return to this bottom tab.
			CommonParams.setTab_bottom_pos = index;
			for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
				mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(
						i == index ? Color.rgb(76, 148, 255) : Color.rgb(71, 122, 204));
			}
			showHeadIcons(index);
			// Tab 2 is the saved files and tab 4 the account; tab 1 holds the message centre.
			if (index == 2) {
				showSavedFiles();
			} else if (index == 4) {
				showAccount();
			}
		});
		// The tab-change listener fires only on a change, so the starting tab is applied here by
		// hand.
		showHeadIcons(mTabHost.getCurrentTab());
		if (mTabHost.getCurrentTab() == 2) {
			showSavedFiles();
		}

		showCameraTab(CommonParams.mTabsNowPosition);
		initMsgCenter();
		playFromEvent();
	}

	private void setGridListeners(final PullToRefreshGridView grid, final CamerasAdapter gridAdapter) {
		grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull asks the server again instead of the cached list; the public list starts
				// over at page 1.
				if (CommonParams.pathMode.equals("\\\\\\")) {
					CommonParams.pageNum = 1;
					CommonParams.listViewItemNum_published = 0;
					cameraList_publish_all.clear();
				}
				loadCurrentList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// For the public list a pull up loads the next page; GetCameraList_published works
				// out the page from the cameras already held.
				loadCurrentList(true);
			}
		});
		grid.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCameraClick(gridAdapter, view, position);
			}
		});
	}

	/**
	 * Opens the player for the clicked card (MainTabUIBase.mHandler message 10), or in multi-view
	 * selection toggles the card. The card's row may be filtered by the search, so the camera is
	 * found by its title.
	 */
	void onCameraClick(CamerasAdapter gridAdapter, View view, int position) {
		Map<String, Object> item = (Map<String, Object>) gridAdapter.getItem(position);
		if (item == null) {
			return;
		}
		String title = (String) item.get("title");
		CameraItem cItem = getIDByName(title);
		// A visible multi-view title means toMultiPlay's selection mode. The selection is keyed by
		// title and may hold a null camera; the play button looks it up again.
		if (multi_Screen_play_title.isShown()) {
			if (Multi_playerBase.camerasSelectedHashMap.containsKey(title)) {
				Multi_playerBase.camerasSelectedHashMap.remove(title);
			} else if (Multi_playerBase.camerasSelectedHashMap.size() < 9) {
				// the grid has at most 3x3 cells
				Multi_playerBase.camerasSelectedHashMap.put(title, cItem);
			}
			gridAdapter.notifyDataSetChangedAt(view, position, title);
			return;
		}
		if (cItem == null) {
			return;
		}
		Message msg = mHandler.obtainMessage();
		msg.what = 10;
		msg.arg1 = 3;
		msg.obj = cItem;
		mHandler.sendMessage(msg);
	}

	/** Shows list tab 0 (my cameras), 1 (shared with me / saved clips) or 2 (public) and loads it. */
	void showCameraTab(int position) {
		// Stored before loadCurrentList, which picks the task from mTabsNowPosition.
		CommonParams.mTabsNowPosition = position;
		mTabs.selectItem(position);
		cameraItemListouter.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		sharedItemListouter.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
		findViewById(LocalResource.getInstance().GetIDID("publishedItemListouter"))
				.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
		mSegmentControl.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
		segment_control_height.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
		cateTagOuter.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
		if (position == 1) {
			showSegment(mSegmentControl.getCurrentIndex());
		} else {
			clipsharetip.setVisibility(View.GONE);
		}
		if (position == 2) {
			// The public list starts again at page 1 each time its tab is shown.
			CommonParams.pageNum = 1;
			CommonParams.listViewItemNum_published = 0;
			cameraList_publish_all.clear();
		}
		loadCurrentList(false);
	}

	private void showSegment(int index) {
		// Set here as well as in loadCurrentList, so that currentAdapter and the search use the
		// shared lists as soon as the segment changes.
		CommonParams.pathMode = "\\\\";
		mSegmentControl.setCurrentIndex(index);
		listCamera_shared.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		listCamera_saved_clips.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
		clipsharetip.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Loads the list of the shown list tab; fromServer skips the cached list. The tasks set the
	 * path mode the adapters read, so it is set here before they run.
	 */
	void loadCurrentList(boolean fromServer) {
		CommonParams.refresh = fromServer;
		ShowProgressBar(getCamListInfo);
		// Tab 0 and any other position load my cameras.
		switch (CommonParams.mTabsNowPosition) {
			case 1:
				CommonParams.pathMode = "\\\\";
				if (mSegmentControl.getCurrentIndex() == 1) {
					new GetDataTask_saved_clips().execute();
				} else {
					new GetDataTask_shared().execute();
				}
				break;
			case 2:
				CommonParams.pathMode = "\\\\\\";
				new GetDataTask_publish().execute();
				break;
			default:
				CommonParams.pathMode = "\\";
				new GetDataTask().execute();
				break;
		}
	}

	CamerasAdapter currentAdapter() {
		// Chosen by pathMode, which loadCurrentList and showSegment set, not by the tab position.
		if (CommonParams.pathMode.equals("\\\\\\")) {
			return adapter_publish;
		} else if (CommonParams.pathMode.equals("\\\\")) {
			return mSegmentControl.getCurrentIndex() == 1 ? adapter_saved_clips : adapter_shared;
		}
		return adapter;
	}

	/** One or two columns on all four grids, from displayIfIsOnecolumn ("true" = one column). */
	public void changeGridViewModel() {
		// A null or other value gives two columns.
		int columns = "true".equalsIgnoreCase(displayIfIsOnecolumn) ? 1 : 2;
		PullToRefreshGridView[] grids = {listCamera, listCamera_shared, listCamera_published, listCamera_saved_clips};
		for (PullToRefreshGridView grid : grids) {
			grid.getRefreshableView().setNumColumns(columns);
		}
		CamerasAdapter[] adapters = {adapter, adapter_shared, adapter_publish, adapter_saved_clips};
		for (CamerasAdapter a : adapters) {
			if (a != null) {
				a.notifyDataSetChanged();
			}
		}
	}

	// ---------------------------------------------------------------- search

	private void initSearch() {
		toolbarSearch.setOnClickListener(v -> {
			if (mSearchBarLayout.isShown()) {
				closeSearch();
			} else {
				openSearch();
			}
		});
		cancelSearch.setOnClickListener(v -> closeSearch());
		// The public list is searched on the server: the key is stored where APIGetCameraList
		// reads it and the list is loaded again from page 1.
		searchBtn.setOnClickListener(v -> {
			SystemSettings.SetValueByKey("searchkey_public_cams", mSearchBarLayout.getEditor().getText().toString().trim());
			CommonParams.pageNum = 1;
			CommonParams.listViewItemNum_published = 0;
			cameraList_publish_all.clear();
			loadCurrentList(true);
		});
		mSearchBarLayout.getEditor().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (CommonParams.inSearchProcess) {
					filterList(s.toString().trim());
				}
			}
		});
	}

	private void openSearch() {
		CommonParams.inSearchProcess = true;
		// Filtering works from this snapshot of the current mode's list, taken when the search
		// opens. Widening the key brings back rows that a narrower key removed.
		list_search_temp.clear();
		if (CommonParams.pathMode.equals("\\")) {
			list_search_temp.addAll(list);
		} else if (CommonParams.pathMode.equals("\\\\")) {
			list_search_temp.addAll(mSegmentControl.getCurrentIndex() == 1 ? list_saved_clips : list_shared);
		} else {
			list_search_temp.addAll(list_published_all);
		}
		mTabs.setVisibility(View.GONE);
		mSegmentControl.setVisibility(View.GONE);
		mSearchBarLayout.setVisibility(View.VISIBLE);
		headerHR.setVisibility(View.VISIBLE);
		// Only the public list has a search button, because its search runs on the server; the
		// other lists filter as the user types.
		searchBtn.setVisibility(CommonParams.pathMode.equals("\\\\\\") ? View.VISIBLE : View.GONE);
		// With inSearchProcess already true, this fires filterList(""), which shows the whole
		// snapshot.
		mSearchBarLayout.getEditor().setText("");
		mSearchBarLayout.getEditor().requestFocus();
	}

	private void closeSearch() {
		// The text is cleared while inSearchProcess is still true, so afterTextChanged runs
		// filterList("") and puts every row of the search snapshot back before the flag goes off.
		// Clearing the flag first would leave the list filtered.
		mSearchBarLayout.getEditor().setText("");
		CommonParams.inSearchProcess = false;
		mSearchBarLayout.setVisibility(View.GONE);
		headerHR.setVisibility(View.GONE);
		searchBtn.setVisibility(View.GONE);
		mTabs.setVisibility(View.VISIBLE);
		HideKeyboard();
		if (CommonParams.pathMode.equals("\\\\\\")) {
			// A server search is undone by loading the public list without the key.
			String key = SystemSettings.GetValueByKey("searchkey_public_cams");
			// Reloads only when a key was actually sent. Closing an unused search leaves the list
			// alone.
			if (key != null && !key.equals("")) {
				SystemSettings.SetValueByKey("searchkey_public_cams", "");
				CommonParams.pageNum = 1;
				CommonParams.listViewItemNum_published = 0;
				cameraList_publish_all.clear();
				loadCurrentList(true);
			}
		} else {
			// The segment control belongs to the shared tab only.
			if (CommonParams.pathMode.equals("\\\\")) {
				mSegmentControl.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the rows of list_search_temp whose title holds the key (any case) in the list of the
	 * current mode; an empty key shows them all. The public list is filtered on the server.
	 */
	void filterList(String key) {
		if (CommonParams.pathMode.equals("\\\\\\")) {
			return;
		}
		// Locale.ROOT keeps the lowercasing the same whatever the device language is.
		String lower = key.toLowerCase(Locale.ROOT);
		List<Map<String, Object>> found = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
		// The list is rebuilt while holding CommonParams.listLocker, so code that takes that lock
		// never sees it half-filled.
		synchronized (CommonParams.listLocker) {
			for (Map<String, Object> row : list_search_temp) {
				Object title = row.get("title");
				if (lower.equals("") || (title != null && title.toString().toLowerCase(Locale.ROOT).contains(lower))) {
					found.add(row);
				}
			}
			// The item counts are kept equal to the size of the list shown.
			if (CommonParams.pathMode.equals("\\")) {
				list = found;
				CommonParams.listViewItemNum = found.size();
			} else if (mSegmentControl.getCurrentIndex() == 1) {
				list_saved_clips.clear();
				list_saved_clips.addAll(found);
				CommonParams.listViewItemNum_saved_clips = found.size();
			} else {
				list_shared.clear();
				list_shared.addAll(found);
				CommonParams.listViewItemNum_shared = found.size();
			}
		}
		currentAdapter().notifyDataSetChanged();
	}

	// ---------------------------------------------------------------- account

	private void initAccount() {
		btnRefresh.setOnClickListener(v -> refreshAccount());
		btnLogout.setOnClickListener(v -> TryLogOff());
		imagerefresh.setOnClickListener(v -> {
			if (mTabHost.getCurrentTab() == 4) {
				btnRefresh.performClick();
			} else if (mTabHost.getCurrentTab() == 1) {
				refreshMyWebView();
			}
		});
		multiimageViewrefresh.setOnClickListener(v -> loadCurrentList(true));
	}

	/**
	 * Reloads the account's balance, licences and expiry (the camera balance info, which fills every
	 * field RefreshUI reads) and the customer info from the server, then redraws the account page
	 * (message 7).
	 */
	void refreshAccount() {
		// Without a signed-in customer there is nothing to load.
		if (ApplicationBase.getInstance().Customer == null) {
			return;
		}
		loadingInfo.show();
		loadingInfo.updateText(getCamListInfo3);
		Thread t = new Thread(() -> {
			FuncResult<Boolean> balance = applicationBase.apiUtil.CameraGetCameraAccountBalanceForMobile(APIUtil.cameraType.video);
			FuncResult<Boolean> info = applicationBase.apiUtil.GetCustomerInfo();
			// On failure the error is shown (message 1), preferring the customer info's
			// description. The page is still redrawn from what is held.
			if (!balance.Result || !info.Result) {
				Message err = mHandler.obtainMessage();
				err.what = 1;
				err.obj = !info.Result ? info.Description : balance.Description;
				mHandler.sendMessage(err);
			}
			Message msg = mHandler.obtainMessage();
			msg.what = 7;
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
		});
		t.setName("RefreshAccount");
		t.start();
	}

	private void showAccount() {
		// The first visit with no balance loaded fetches it; later visits only redraw.
		if (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.acctBalance == null) {
			btnRefresh.performClick();
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = 7;
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * After sign-out (called from the sign-out thread) the saved password is dropped, so no screen
	 * signs in again by itself, the Login screen is opened and this one closed.
	 */
	@Override
	protected void LogoffApp() {
		// commit() writes synchronously. This runs on the sign-out thread, so the empty password
		// is stored before Login opens.
		getSharedPreferences("CameraFTPViewer", MODE_PRIVATE).edit().putString("PASSWORD", "").commit();
		runOnUiThread(() -> {
			DestroyProgressBar();
			Intent intent = MobileActivityBase.GetDestActiIntent("Login");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		});
	}

	// ---------------------------------------------------------------- guides and saved files

	private void initGuides() {
		setGuide("use_regular", "useRegular");
		setGuide("use_webcam", "useWebcam");
		setGuide("use_smartphone", "useSmartphone");
		howPublish.setOnClickListener(v -> openGuide("howPublish"));
	}

	private void setGuide(String viewName, final String actionType) {
		View v = findViewById(LocalResource.getInstance().GetIDID(viewName));
		// A guide view missing from the layout is skipped.
		if (v != null) {
			v.setOnClickListener(view -> openGuide(actionType));
		}
	}

	private void openGuide(String actionType) {
		NoDataGuide.actionType = actionType;
		startActivity(MobileActivityBase.GetDestActiIntent("NoDataGuide"));
	}

	/** Saved tab: the folders of saved snapshots and clips, or the empty view when there are none. */
	void showSavedFiles() {
		if (ApplicationBase.getInstance().Customer == null) {
			return;
		}
		// mData is replaced on every call. The click handler reads it at tap time, so it always
		// uses the current folders.
		mData = getSavedLocalData();
		if (savedDataAdapter == null) {
			savedDataAdapter = new SavedDataAdapter(this);
			rootList.setAdapter(savedDataAdapter);
			// A folder opens its file list, with the extras FileListUIBase reads.
			rootList.setOnItemClickListener((parent, view, position, id) -> {
				Map<String, Object> folder = mData.get(position);
				Intent intent = MobileActivityBase.GetDestActiIntent("FileListUI");
				intent.putExtra("data", (String) folder.get("path"));
				intent.putExtra("info", (String) folder.get("info"));
				intent.putExtra("title", (String) folder.get("title"));
				intent.putExtra("type", (String) folder.get("type"));
				startActivity(intent);
			});
		} else {
			savedDataAdapter.notifyDataSetChanged();
		}
		rootList.setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
		savedEmptyView.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
	}

	// ---------------------------------------------------------------- settings page

	/** Sets the settings switches from what is stored and stores what the user switches. */
	void addAppSecurity() {
		SharedPreferences sp = getSharedPreferences(CommonParams.appName_spKey, Context.MODE_PRIVATE);
		boolean pinOn = "yes".equalsIgnoreCase(SystemSettings.GetValueByKey(CommonParams.pinUIOpenedKey));
		setSwitch("pin_switch", pinOn, (b, checked) -> switchPin(checked));
		View resetPin = findViewById(LocalResource.getInstance().GetIDID("resetPin"));
		resetPin.setVisibility(pinOn ? View.VISIBLE : View.GONE);
		resetPin.setOnClickListener(v -> openPinLock("reset"));
		setSwitch("bio_switch", "yes".equalsIgnoreCase(SystemSettings.GetValueByKey(CommonParams.bioUIOpenedKey)),
				(b, checked) -> switchBio(checked));
		setSwitch("bindsecpwd_switch", !"".equals(SystemSettings.GetValueByKey(CommonParams.bindSecPwdKey)),
				(b, checked) -> {
					if (checked) {
						new SetSecurePWDDialogFragment().show(getSupportFragmentManager(), "SetSecurePWDDialogFragment");
					} else {
						SystemSettings.SetValueByKey(CommonParams.bindSecPwdKey, "");
					}
				});
		// Defaults to on when nothing is stored.
		supportHisDirect = setSwitch("HisDirect_switch", sp.getBoolean(CommonParams.isChecked_HisDirect, true),
				(b, checked) -> sp.edit().putBoolean(CommonParams.isChecked_HisDirect, checked).apply());
		// Notifications default to "yes" when nothing is stored.
		setSwitch("switchGcm", "yes".equalsIgnoreCase(sp.getString("isGcmUIOpened", "yes")),
				(b, checked) -> sp.edit().putString("isGcmUIOpened", checked ? "yes" : "no").apply());
	}

	/**
	 * PIN lock on: the lock screen asks for a new PIN (its "turn off" key undoes this). Off: the
	 * PIN is dropped, as the lock screen's own "turn off" does. One lock at a time, so the
	 * biometric one goes off.
	 */
	private void switchPin(boolean checked) {
		if (checked) {
			SystemSettings.SetValueByKey(CommonParams.bioUIOpenedKey, "no");
			SystemSettings.SetValueByKey(CommonParams.pinUIOpenedKey, "yes");
			openPinLock(null);
		} else {
			SystemSettings.SetValueByKey(CommonParams.pinUIOpenedKey, "no");
			SystemSettings.SetValueByKey("code", "");
		}
		// Re-reads the store so the reset-PIN row and the biometric switch match the change.
		addAppSecurity();
	}

	private void openPinLock(String purpose) {
		Intent intent = MobileActivityBase.GetDestActiIntent("numlockMainActivity");
		intent.putExtra("fromto", "MainTab");
		intent.putExtra("for", purpose);
		startActivity(intent);
	}

	/**
	 * Biometric lock on only where a biometric can be used; with none enrolled the system's
	 * security settings open. Turning it on turns the PIN lock off.
	 */
	private void switchBio(boolean checked) {
		if (!checked) {
			SystemSettings.SetValueByKey(CommonParams.bioUIOpenedKey, "no");
		} else {
			int canAuthenticate = checkBiometric();
			if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
				SystemSettings.SetValueByKey(CommonParams.pinUIOpenedKey, "no");
				SystemSettings.SetValueByKey("code", "");
				SystemSettings.SetValueByKey(CommonParams.bioUIOpenedKey, "yes");
			} else if (canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
				showToastInCenter(LocalResource.getInstance().GetString("bio_configfirst"));
				// Marks the return from the system settings; see backfrombioset.
				backfrombioset = true;
				startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
			} else {
				showToastInCenter(LocalResource.getInstance().GetString("bio_unableTitle"));
			}
		}
		addAppSecurity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the lock screen (PIN set or turned off there): show what is stored now.
		if (showTabSettingsView.getVisibility() == View.VISIBLE) {
			addAppSecurity();
		}
		// Saved files may have been deleted or added meanwhile (file list, viewer, player).
		if (mTabHost.getCurrentTab() == 2) {
			showSavedFiles();
		}
	}

	private SwitchCompat setSwitch(String name, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
		SwitchCompat sw = (SwitchCompat) findViewById(LocalResource.getInstance().GetIDID(name));
		if (sw != null) {
			// The listener is detached while the stored state is set. Otherwise setChecked would
			// run the handler: switchPin and switchBio call addAppSecurity again, and the pin
			// switch would reopen the lock screen.
			sw.setOnCheckedChangeListener(null);
			sw.setChecked(checked);
			sw.setOnCheckedChangeListener(listener);
		}
		return sw;
	}

	/** Shows the quiet-mode switch as the players have it ("yes" = sound off). */
	void refreshQuietModeUI() {
		SwitchCompat sw = (SwitchCompat) findViewById(LocalResource.getInstance().GetIDID("switchQuietMode"));
		if (sw != null) {
			sw.setOnCheckedChangeListener(null);
			sw.setChecked("yes".equalsIgnoreCase(VVideoPlayer.QuietModeValue));
			sw.setOnCheckedChangeListener((b, checked) -> VVideoPlayer.QuietModeValue = checked ? "yes" : "no");
		}
	}

	/** Leaves the settings page for the camera list. */
	public void showDeviceSettingBack(View v) {
		showTabSettingsView.setVisibility(View.GONE);
		accountScrollow.setVisibility(View.VISIBLE);
		showHeadIcons(mTabHost.getCurrentTab());
	}

	// ---------------------------------------------------------------- rating, multi-view

	/** Shows the rating dialog. */
	public void showRatingUI(boolean goInnerRate) {
		SharedPreferences settings = ApplicationBase.getInstance().getSharedPreferences(CommonParams.appName_spKey, Context.MODE_PRIVATE);
		RatingDialogFragment rateFragment = new RatingDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("appName", LocalResource.getInstance().GetString("app_name"));
		bundle.putString("mTaskTag", CommonParams.RateScheduleTaskTag);
		bundle.putString("hasShowedStr", settings.getString(CommonParams.RatingHasShowedStr, ""));
		bundle.putBoolean("goInnerRate", goInnerRate);
		rateFragment.setArguments(bundle);
		try {
			rateFragment.show(getSupportFragmentManager(), "RatingDialogFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Enters the multi-view selection: cards are picked by a tap and the play button opens them. */
	public void toMultiPlay() {
		// Loads the previous selection. It holds names only, which the play button resolves.
		Multi_playerBase.assembleFromSP();
		multi_Screen_play_title.setVisibility(View.VISIBLE);
		multi_Screen_play_button.setVisibility(View.VISIBLE);
		mTabs.setVisibility(View.GONE);
		mSegmentControl.setVisibility(View.GONE);
		mSearchBarLayout.setVisibility(View.GONE);
		searchOuter.setVisibility(View.GONE);
		clipsharetip.setVisibility(View.GONE);
		multi_Screen_play_button.setOnClickListener(v -> {
			// A selection read back from the preferences holds names only: each is looked up in
			// the current list (one no longer there is dropped), and a camera that has no time in
			// the grid yet starts from its latest recording.
			Iterator<Map.Entry<String, CameraItem>> it = Multi_playerBase.camerasSelectedHashMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, CameraItem> e = it.next();
				if (e.getValue() == null) {
					e.setValue(getIDByName(e.getKey()));
				}
				if (e.getValue() == null) {
					it.remove();
				} else if (Multi_playerBase.perTimeSet.get(e.getKey()) == null) {
					// A camera with no ModifyTime starts from now.
					Multi_playerBase.perTimeSet.put(e.getKey(), e.getValue().ModifyTime == null
							? new Date() : StringUtil.UTCToLocalDate(e.getValue().ModifyTime));
				}
			}
			// When none of the selected names is found, the selection mode stays open.
			if (Multi_playerBase.camerasSelectedHashMap.isEmpty()) {
				return;
			}
			Multi_playerBase.updateToSp();
			startActivity(MobileActivityBase.GetDestActiIntent("Multi_VCameraplayer"));
		});
		currentAdapter().notifyDataSetChanged();
	}

	// ---------------------------------------------------------------- message centre, pushes, events

	/** The unread count on the message-centre tab. */
	TextView msgBadge = null;

	/** A push while this screen is open (MyFirebaseMessagingService.refreshUi): new count, page reloaded. */
	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A push without arg2 counts as 0 and hides the badge.
			showBadge(String.valueOf(intent.getIntExtra("arg2", 0)));
			refreshMyWebView();
		}
	};

	/**
	 * The message-centre tab: its page, loaded for the session by the web view, whose script
	 * reports the unread count to refreshBadgeNum (message 11); until then the count stored from
	 * the last push.
	 */
	private void initMsgCenter() {
		// Runs on the main looper, so the web view's script can update the badge from any thread.
		refreshBadgeNum = new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == MsgTypeName.refreshBadgeByWebView && msg.obj != null) {
				showBadge(msg.obj.toString());
			}
			return true;
		});
		msgBadge = new TextView(this);
		msgBadge.setBackgroundResource(LocalResource.getInstance().GetDrawableID("msgnumbg"));
		msgBadge.setTextColor(Color.WHITE);
		msgBadge.setTextSize(10);
		msgBadge.setGravity(Gravity.CENTER);
		((ViewGroup) mTabHost.getTabWidget().getChildTabViewAt(1)).addView(msgBadge);
		showBadge(SystemSettings.GetValueByKey("msgnumbyfcm"));
		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
				new IntentFilter(MsgTypeName.refreshBadgeByFireBase));
		refreshMyWebView();
	}

	/** A count above 0 shows on the tab; anything else hides the badge. */
	void showBadge(String count) {
		// Only a digit string shorter than 10 is parsed, so it always fits an int (999999999 <
		// 2147483647). Anything else counts as 0 and hides the badge.
		int n = StringUtil.isNumeric(count) && count.length() < 10 ? Integer.parseInt(count) : 0;
		// For example, 150 unread shows "99+".
		msgBadge.setText(n > 99 ? "99+" : String.valueOf(n));
		msgBadge.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Plays an event left in SystemSettings by Splash (a notification's tap) or by the message
	 * centre (WebViewInterface): playIntentFrom "GCM" or "MSG_Center", camera_name, eventTime
	 * (UTC), fileID, shareID, and playAgain "true" when the camera is to be looked up in a fresh
	 * list. The keys are used once. A camera in the lists held opens the player at that time;
	 * otherwise the list is loaded (RunGetList_share_play for a shared camera, else
	 * RunGetList_play) and dataHandler 122/142 comes back here through WebViewInterface.playAgain2
	 * or tells that the camera was not found.
	 */
	void playFromEvent() {
		String from = SystemSettings.GetValueByKeyWithNoUserID("playIntentFrom");
		// Only a notification tap or the message centre leaves an event to play.
		if (!from.equals("GCM") && !from.equals("MSG_Center")) {
			return;
		}
		String again = SystemSettings.GetValueByKeyWithNoUserID("playAgain");
		String name = SystemSettings.GetValueByKeyWithNoUserID("camera_name").trim();
		String time = SystemSettings.GetValueByKeyWithNoUserID("eventTime");
		String fileID = SystemSettings.GetValueByKeyWithNoUserID("fileID");
		String shareID = SystemSettings.GetValueByKeyWithNoUserID("shareID");
		// playIntentFrom is cleared so a later onCreate or onNewIntent does not play the same
		// event again.
		for (String key : new String[]{"playIntentFrom", "playAgain", "fileID", "shareID"}) {
			SystemSettings.SetValueByKeyWithNoUserID(key, "");
		}
		// With playAgain "true" the held lists are skipped and the camera is looked up in a
		// freshly loaded list.
		CameraItem camera = "true".equals(again) ? null : findCamera(name);
		if (camera == null) {
			camNameForWait = name;
			cameraDateForWait = time;
			fileIDForWait = fileID;
			shareIDForWait = shareID;
			CommonParams.refresh = true;
			// A numeric shareID marks a shared camera.
			threadPool.execute(StringUtil.isNumeric(shareID) ? RunGetList_share_play : RunGetList_play);
		} else if (camera.ObjSize <= 0) {
			showError(getString(LocalResource.getInstance().GetStringID("player_nodata")), LocalResource.getInstance().GetDrawableID("ic_action_error"));
		} else {
			CommonParams.GlobalfolderID = camera.ObjID;
			Intent intent = MobileActivityBase.GetDestActiIntent("VCameraPlayer");
			intent.putExtra("from3_gcm", from);
			intent.putExtra("camerapath_gcm", camera.ObjPath);
			intent.putExtra("cameraid_gcm", camera.ObjID);
			intent.putExtra("camType_gcm", camera.SourceType);
			intent.putExtra("size_gcm", camera.ObjSize);
			intent.putExtra("shareid", camera.ShareID);
			intent.putExtra("setTime_gcm", time);
			if (StringUtil.isNumeric(fileID)) {
				intent.putExtra("fileid", Long.parseLong(fileID));
			}
			intent.putExtra("liveUrlInner", SystemSettings.GetValueByKey("LiveViewUrl1_" + camera.ObjID));
			intent.putExtra("liveUrlInner2", SystemSettings.GetValueByKey("LiveViewUrl2_" + camera.ObjID));
			intent.putExtra("liveUrlInner3", SystemSettings.GetValueByKey("LiveViewUrl3_" + camera.ObjID));
			intent.putExtra("liveUrlInner4", SystemSettings.GetValueByKey("LiveViewUrl4_" + camera.ObjID));
			intent.putExtra("liveUrlOuter", SystemSettings.GetValueByKey("ExternalHost_" + camera.ObjID));
			intent.putExtra("liveUrlMac", SystemSettings.GetValueByKey("HarewareID_" + camera.ObjID));
			startActivity(intent);
			// Returning here with no fromModelmore then shows the camera tab.
			CommonParams.setTab_bottom_pos = 0;
		}
	}

	/** The camera of that name in the own, then the shared list held, or null. */
	private CameraItem findCamera(String name) {
		for (List<CameraItem> cameras : new List[]{cameraList, cameraList_shared}) {
			if (cameras != null) {
				for (CameraItem camera : cameras) {
					// Names are compared trimmed, as the event's name is trimmed when read.
					if (camera.ObjName != null && camera.ObjName.trim().equals(name)) {
						return camera;
					}
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- activity

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest intent.
		setIntent(intent);
		String fromModelmore = intent.getStringExtra("fromModelmore");
		if ("changemodel".equals(fromModelmore)) {
			displayIfIsOnecolumn = SystemSettings.GetValue(this, "displayIfIsOnecolumn");
			changeGridViewModel();
		} else if ("sortmodel".equals(fromModelmore) || "showAll".equals(fromModelmore)) {
			innitshowall();
			loadCurrentList(false);
		} else if (fromModelmore == null) {
			// An ordinary return with no extra restores the stored bottom tab and list tab.
			mTabHost.setCurrentTab(CommonParams.setTab_bottom_pos);
			showCameraTab(CommonParams.mTabsNowPosition);
		}
		playFromEvent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always goes to QuitApp and is never passed on.
			QuitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		threadPool.shutdown();
		// Drops the receiver registered in initMsgCenter.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
		super.onDestroy();
	}
}
