/*
 * Shows a settings dialog where the user picks how a data list is sorted, filtered, searched and
 * laid out, then returns that choice to the hosting activity. onCreateDialog finds the views,
 * wires their listeners and switches which controls are visible based on CommonParams.pathMode and
 * the host's segment index. It then calls initIndicate, which builds dataIndicate from stored
 * SystemSettings, and initialState, which checks the matching radio buttons. When OK is pressed, a
 * new DataRestIndicate is read from the controls and passed, together with the one from opening
 * time, to the host's resetDataAndDisplay. In public cameras mode a category spinner is filled
 * from a cached list, which is fetched once on a background thread if the cache is empty.
 */
package dhq.cameraftp.customview;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.data.DataRestIndicate;
import dhq.cameraftp.intface.DialogFragmentDataResetCallback;
import dhq.cameraftp.viewer.LoadingInfo;
import dhq.cameraftp.viewer.R;
import dhq.common.data.EnumObjItemComparator;
import dhq.common.data.EnumObjItemSortDirection;
import dhq.common.data.PCategoryListDBCache;
import dhq.common.data.PcategolyItem;
import dhq.common.data.SystemSettings;
import dhq.common.ui.IconTextView;
import dhq.common.ui.SearchBarLayout;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host activity is cast to DialogFragmentDataResetCallback for navigation, segment lookups and
 * the result call, so it must implement that interface.
 */
public class DataResetDialogFragment extends DialogFragment {

	Activity mActivity; 
	/**
	 * Only the value 3 is tested; it opens the dialog with the search bar visible and prefilled
	 * with searchWord.
	 */
	private int mode = 2;
	private String searchWord = "";
	/**
	 * Both values are read only while the dialog is being built: mode by onCreateDialog, and
	 * searchWord by onCreateDialog and initIndicate. Calling this after the dialog exists changes
	 * nothing on screen.
	 */
	public void setMode(int mode,String serachword){
		this.mode = mode;
		this.searchWord = serachword;
		
	}
	@Override
	public void onAttach(Activity activity) {
		// Kept as a fallback for getActivityWithNull when getActivity() returns null.
		mActivity = activity;
		super.onAttach(activity);
	}
	/**
	 * Static, so it is shared by every instance. It is set true when a background category fetch
	 * starts and false once iniCateList builds a list, which stops a second fetch while the cache
	 * is still empty.
	 */
	static boolean ifchecked = false;
	/**
	 * Maps a category ID, as a string, to its name; iniCateList uses it to turn the stored
	 * category code back into a name.
	 */
	HashMap<String, String> cateGoryCachedMap = new HashMap<String, String>()  ;
	/**
	 * Maps a category name to its ID string; the OK handler uses it to turn the selected spinner
	 * text into categoryCode. If two categories share a name, the later one wins.
	 */
	HashMap<String, String> cateGoryCachedMap_value2code = new HashMap<String, String>()  ;
	/**
	 * Maps a category name to its index in dataList, so a stored code can be turned into a spinner
	 * position.
	 */
	HashMap<String, Integer> cateGoryCachedMapIDS = new HashMap<String, Integer>()  ;
	/**
	 * Spinner entries in display order; positions here match the spinner positions read by the OK
	 * handler.
	 */
	List<String> dataList = new ArrayList<String>();
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The context comes from getActivityWithNull, so the dialog can still be built if
		// getActivity() has become null.
		Dialog dialog = new Dialog(getActivityWithNull(), R.style.BottomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LocalResource.getInstance().GetLayoutID(
				"dialog_fragment_dataset_layout"));
		// Dismissing by an outside tap does not call the host, so any edits made in the dialog are
		// dropped.
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// Anchors the dialog to the top of the screen at full width, with height fitted to its
		// content.
		if (window != null) {
			// 设置位置、大小等属性
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.TOP;

			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(wl);
		
		}
		// Kept in a field so the background category fetch in iniCateList can update and hide it
		// later.
		info = (LoadingInfo)dialog.getWindow().findViewById(
				LocalResource.getInstance().GetIDID("loadingInfo"));
		final CustomSpinnerSelection niceSpinner  = (CustomSpinnerSelection)dialog.getWindow().findViewById(
				LocalResource.getInstance().GetIDID("cateList"));
		final SearchBarLayout searchBarlayout = (SearchBarLayout) dialog.getWindow().findViewById(
				LocalResource.getInstance().GetIDID("searchBarlayout"));
		IconTextView toolbarSearch = (IconTextView) dialog.getWindow().findViewById(
				LocalResource.getInstance().GetIDID("toolbarSearch"));
		// Toggles the search bar. Its text is read only when OK is pressed.
		toolbarSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(searchBarlayout.isShown()){
					searchBarlayout.setVisibility(View.GONE);
				}else{
					searchBarlayout.setVisibility(View.VISIBLE);
				}
			}
		});
		IconTextView toolbarmore = (IconTextView) dialog.getWindow().findViewById(
				LocalResource.getInstance().GetIDID("toolbarmore"));
		
		// Closes the dialog without a result, the same as headcancel.
		toolbarmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		
				searchBarlayout.setVisibility(View.GONE);
				dismiss();
			}
		});
		Button headcancel = (Button) dialog.getWindow().findViewById(
				LocalResource.getInstance().GetIDID("headcancel"));
		headcancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					searchBarlayout.setVisibility(View.GONE);
					dismiss();
			}
		});
				
		RelativeLayout likedOuter = (RelativeLayout) window
				.findViewById(LocalResource.getInstance().GetIDID("likedOuter"));
		// Hands off to the host's multi-camera view. The entry is hidden in public cameras mode.
		likedOuter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((DialogFragmentDataResetCallback) getActivityWithNull()).multiCamView();
				dismiss();
			}
		});
		// The string holds three backslashes, which is the public cameras value of pathMode listed
		// below; a case-insensitive compare acts the same as equals here.
		if(CommonParams.pathMode.equalsIgnoreCase("\\\\\\")){
			likedOuter.setVisibility(View.GONE);
		}
		LinearLayout settingouter = (LinearLayout) window
				.findViewById(LocalResource.getInstance().GetIDID("settingouter"));
		settingouter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((DialogFragmentDataResetCallback) getActivityWithNull()).gotoSettings();
				dismiss();
			}
		});
		
		final RadioGroup sortBy = (RadioGroup) window
				.findViewById(LocalResource.getInstance().GetIDID("sortby"));
		final RadioGroup sortBy_public = (RadioGroup) window
				.findViewById(LocalResource.getInstance().GetIDID("sortby_public"));
		final RadioGroup sortDirectionRG = (RadioGroup) window
				.findViewById(LocalResource.getInstance().GetIDID("sortDirection"));
		final RadioGroup viewColumnRG = (RadioGroup) window
				.findViewById(LocalResource.getInstance().GetIDID("viewColumn"));
		final RadioGroup showallorpart = (RadioGroup) dialog.getWindow().findViewById(
				LocalResource.getInstance().GetIDID("showallorpart"));
		final TextView showallorpartxt = (TextView) dialog.getWindow().findViewById(
				LocalResource.getInstance().GetIDID("showallorpartxt"));

		
		Button headok = (Button) dialog.getWindow().findViewById(
				LocalResource.getInstance().GetIDID("headok"));
		// Builds a new DataRestIndicate from the controls instead of editing the field. The host
		// therefore receives both the state the dialog opened with and the newly chosen state.
		headok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBarlayout.setVisibility(View.GONE);
				String editString = searchBarlayout.getEditor().getText().toString();
				DataRestIndicate dataIndicate = new DataRestIndicate();
				dataIndicate.searchKey = editString;
				
				// In public cameras mode the sort field is a server field name taken from
				// sortBy_public. If no known button is checked (for example when the checked ID is
				// -1), it falls back to "Rate".
				if (CommonParams.pathMode.equals("\\\\\\")) {
					if(sortBy_public.getCheckedRadioButtonId() == 
							LocalResource.getInstance().GetIDID("byvistime")){
						dataIndicate.filed_public = "VisitTime";
					}else{
						if(sortBy_public.getCheckedRadioButtonId() == 
								LocalResource.getInstance().GetIDID("bylikes")){
							dataIndicate.filed_public = "Rate";
						}else{
							if(sortBy_public.getCheckedRadioButtonId() == 
									LocalResource.getInstance().GetIDID("bycreation")){
								dataIndicate.filed_public = "CreateTime";
							}else{
								if(sortBy_public.getCheckedRadioButtonId() == 
										LocalResource.getInstance().GetIDID("bypublishname")){
									dataIndicate.filed_public = "ObjName";
								}else{
									dataIndicate.filed_public = "Rate";
								}
							}
						}
					}
					// Clamps a position past the end of dataList. For example, with 3 entries,
					// position 5 becomes 2; with 0 entries it becomes -1 and then 0.
					int itemPos = niceSpinner.getSelectedItemPosition();
					if(itemPos + 1 > dataList.size()){
						itemPos  = dataList.size() - 1;
						if(itemPos < 0){
							itemPos = 0;
						}
					}
					// With no categories loaded, the stored category resets to "0" and
					// categoryCode keeps its default.
					if(dataList.size() == 0){
						SystemSettings.SetValueByKey("category_public_cams", "0");

					}else{
						// The selected name is mapped back to its ID and saved under
						// category_public_cams, so iniCateList reselects it next time.
						String lastselected = dataList.get(itemPos);
						dataIndicate.categoryCode = Integer.parseInt(cateGoryCachedMap_value2code.get(lastselected));
						SystemSettings.SetValueByKey("category_public_cams", dataIndicate.categoryCode + "");

					}
				} else {
					// Outside public cameras mode only filed is set. If no known button is
					// checked, it defaults to ByModifyTime, the same default initIndicate uses.
					if(sortBy.getCheckedRadioButtonId() == 
							LocalResource.getInstance().GetIDID("byUpload")){
						dataIndicate.filed = EnumObjItemComparator.ByModifyTime;
					}else{
						if(sortBy.getCheckedRadioButtonId() == 
								LocalResource.getInstance().GetIDID("bycreate")){
							dataIndicate.filed = EnumObjItemComparator.ByCreateTime;
						}else{
							if(sortBy.getCheckedRadioButtonId() == 
									LocalResource.getInstance().GetIDID("byname")){
								dataIndicate.filed = EnumObjItemComparator.ByName;
							}else{
								dataIndicate.filed = EnumObjItemComparator.ByModifyTime;
							}
						}
					}
				}
				// Any state other than sortup, including nothing checked, gives Desc.
				if(sortDirectionRG.getCheckedRadioButtonId() == 
						LocalResource.getInstance().GetIDID("sortup")){
								dataIndicate.direction = EnumObjItemSortDirection.Asc;	
				}else{
					dataIndicate.direction = EnumObjItemSortDirection.Desc;
				}
				// 0 means one column and 1 means otherwise, matching initIndicate, where a stored
				// true for displayIfIsOnecolumn gives 0.
				if(viewColumnRG.getCheckedRadioButtonId() == 
						LocalResource.getInstance().GetIDID("oneColumn")){
					dataIndicate.column = 0;
				}else{
					dataIndicate.column = 1;
				}
				
				// showllAll is 1 only when "showall" is checked. In public cameras mode this group
				// is hidden but still read.
				if(showallorpart.getCheckedRadioButtonId() == 
						LocalResource.getInstance().GetIDID("showall")){
									dataIndicate.showllAll = 1;	
				}else{
					dataIndicate.showllAll = 0;
				}

				// Dismisses and clears the search text before calling the host with the
				// opening-time indicator and the new one.
				dismiss();
				searchBarlayout.getEditor().setText("");
				((DialogFragmentDataResetCallback)getActivityWithNull()).resetDataAndDisplay(
						DataResetDialogFragment.this.dataIndicate, dataIndicate);
			
				
			}
		});
		// Only mode 3 starts with the search bar open and prefilled; in any other mode it starts
		// hidden.
		if(mode == 3){
			searchBarlayout.setVisibility(View.VISIBLE);
			searchBarlayout.getEditor().setText(searchWord );
		}else{
			searchBarlayout.setVisibility(View.GONE);
		}
		
		LinearLayout cateListouter = (LinearLayout) dialog.getWindow().findViewById(
				LocalResource.getInstance().GetIDID("cateListouter")); 
		// Public cameras mode shows the category spinner and public sort options, and hides the
		// show-all choice and the normal sort group; the other modes do the reverse.
		if(CommonParams.pathMode.equals("\\\\\\")){
			iniCateList(niceSpinner);
			cateListouter.setVisibility(View.VISIBLE);
			showallorpart.setVisibility(View.GONE );
			showallorpartxt.setVisibility(View.GONE );
			sortBy.setVisibility(View.GONE );
			sortBy_public.setVisibility(View.VISIBLE );
		}else{
			
			cateListouter.setVisibility(View.GONE);
			showallorpart.setVisibility(View.VISIBLE );
			showallorpartxt.setVisibility(View.VISIBLE );
			sortBy.setVisibility(View.VISIBLE );
			sortBy_public.setVisibility(View.GONE );
		
		}
		
		// "\" my data, "\\" shared data, "\\\" public cameras
		if(CommonParams.pathMode.equals("\\")){
			// In my data with segment 1 selected, the show-all choice and byUpload are hidden and
			// bycreate is relabelled. initialState then checks bycreate where it would otherwise
			// check byUpload.
			if(((DialogFragmentDataResetCallback) 
					getActivityWithNull()).getSegment().getCurrentIndex() == 1){
				showallorpart.setVisibility(View.GONE );
				showallorpartxt.setVisibility(View.GONE );
				RadioButton byUpload = (RadioButton) window
						.findViewById(LocalResource.getInstance().GetIDID("byUpload"));
				byUpload.setVisibility(View.GONE);
				RadioButton bycreate = (RadioButton) window
						.findViewById(LocalResource.getInstance().GetIDID("bycreate"));
				bycreate.setText("Published time");
			}
		}
		
		// In shared data with segment 1 selected, only the label of bycreate changes.
		if(CommonParams.pathMode.equals("\\\\")){
			if(((DialogFragmentDataResetCallback) 
					getActivityWithNull()).getSegment().getCurrentIndex() == 1){
				RadioButton bycreate = (RadioButton) window
						.findViewById(LocalResource.getInstance().GetIDID("bycreate"));
				bycreate.setText("Shared time");
			}
		}
		
		// initIndicate must run before initialState, because initialState checks buttons from
		// dataIndicate.
		initIndicate();
		
		initialState(window);

		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.0f;
		window.setAttributes(wl);
	}
	/**
	 * If the cache is empty and no fetch is in progress, this starts a fetch thread, shows
	 * "Initializing..." and returns. When the fetch reports success, it calls itself again on the
	 * UI thread to re-read the cache. If the fetch fails, nothing runs and the loading text stays.
	 */
	private void iniCateList(final CustomSpinnerSelection niceSpinner){
		PCategoryListDBCache category_cache = new PCategoryListDBCache(getActivityWithNull());
		List<PcategolyItem> categoylist = category_cache.GetCachedPcategolyItems();
		if(categoylist == null || categoylist.size() == 0 ){
			
			if(ifchecked == false){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if (ApplicationBase.getInstance().apiUtil.getPCategoryListList().Result) {
							// The Thread object here is used only as a Runnable, so its run method
							// executes on the UI thread and no new thread is started.
							getActivityWithNull().runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									iniCateList(niceSpinner);
									info.hide();
								}
							}));
							
						}
					}
					
				},"getPublishCateList").start();
				info.updateText("Initializing...");
				ifchecked = true;
				return;
			}
		}
		
		// Reached with a null list while a fetch is in progress; the spinner is left empty. An
		// empty list continues and shows only "All Cameras".
		if(categoylist == null){
			return;
		}
		ifchecked = false;
		// Appended last with ID 0, so a stored code of 0 selects it and it is also the fallback
		// position. This adds to the list returned by the cache.
		PcategolyItem allItems = new PcategolyItem();
		allItems.categoryName = "All Cameras";
		allItems.categoryID = 0 ;
		categoylist.add(allItems);
		
		dataList.clear();
		int ii = 0;
		cateGoryCachedMapIDS.clear();
		cateGoryCachedMap.clear();
		cateGoryCachedMap_value2code.clear();
		// ii records each name's spinner position. For example, with categories A and B plus "All
		// Cameras", the positions are 0, 1 and 2.
		for(PcategolyItem item :  categoylist){
			cateGoryCachedMap.put(item.categoryID + "", item.categoryName);
			cateGoryCachedMap_value2code.put(  item.categoryName,item.categoryID + ""  );
			dataList.add(item.categoryName);
			cateGoryCachedMapIDS.put(item.categoryName, ii);
			ii++;
		}
		// Prefixing "0" makes an empty or null setting parse as 0 instead of failing, and leaves
		// "12" as 12 ("012"). A stored code missing from the list selects the last entry,
		// "All Cameras".
		int selectedit = Integer.valueOf("0" + SystemSettings.GetValueByKey("category_public_cams"));
		String selectedName = cateGoryCachedMap.get(selectedit + "");
		Integer selectedPos = cateGoryCachedMapIDS.get(selectedName);
		int position = selectedPos == null ? dataList.size() - 1 : selectedPos;
		
		// The adapter wraps dataList itself, so dataList must not be changed while the spinner
		// shows it.
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(getActivityWithNull(), LocalResource.getInstance().GetLayoutID("custom_spiner_text_item") ,dataList);  
		adapter.setDropDownViewResource(LocalResource.getInstance().GetLayoutID("custom_spinner_dropdown_item"));
		niceSpinner.setAdapter(adapter);//绑定数据到
		niceSpinner.setSelection(position);	
		// Posted to the UI thread's queue, so the scroll reset runs after the current setup work
		// finishes.
		getActivityWithNull().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	niceSpinner.scrollTo(0, 0);
		    }
		});
		//添加事件Spinner事件监听     
		niceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) { 
			}     
			@Override
			public void onNothingSelected(AdapterView<?> parent) { 
			}
		});

	
		
	}
	 /**
	  * Shared between onCreateDialog and the fetch callback in iniCateList.
	  */
	 LoadingInfo info = null;
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	/**
	 * Holds the settings as they were when the dialog opened; this is the first argument passed to
	 * resetDataAndDisplay.
	 */
	DataRestIndicate dataIndicate = new DataRestIndicate();
	/**
	 * Fills dataIndicate from stored settings. Missing or empty sort keys get defaults
	 * (ByModifyTime or Rate, with Desc), and those defaults are written back. Boolean.valueOf
	 * treats anything but a case-insensitive "true" as false, so a stored "yes" gives showllAll 0.
	 * A missing value gives 1 for both showllAll and column.
	 */
	private void initIndicate(){
		
		dataIndicate.searchKey = searchWord;
		String temp =  SystemSettings.GetValue(getActivityWithNull(), "ifShowAll");
		if(temp != null && !"".equalsIgnoreCase(temp)){
			if (Boolean.valueOf(temp) ) {
				dataIndicate.showllAll = 1;	
			} else {
				dataIndicate.showllAll = 0;
			}
		}else{		
			dataIndicate.showllAll = 1;
		}
		String displayIfIsOnecolumn = 
				SystemSettings.GetValue(getActivityWithNull(), "displayIfIsOnecolumn");
		if(displayIfIsOnecolumn != null && !"".equalsIgnoreCase(displayIfIsOnecolumn)){
			if (Boolean.valueOf(displayIfIsOnecolumn) ) {
				dataIndicate.column = 0;	
			} else {
				dataIndicate.column = 1;
			}
		}else{		
			dataIndicate.column = 1;
		}
		
		String direction;
		// My data uses separate keys for segment 0 and for other segments. A stored value that is
		// not an EnumObjItemComparator constant name makes valueOf throw IllegalArgumentException.
		if (CommonParams.pathMode.equals("\\")) {
			String filed = "";
			if(((DialogFragmentDataResetCallback) 
					getActivityWithNull()).getSegment().getCurrentIndex() == 0){
				filed = SystemSettings.GetValue(getActivityWithNull(), "sortBy_my_new");
				if(filed == null || filed.equalsIgnoreCase("")){
					filed = EnumObjItemComparator.ByModifyTime.name();
					SystemSettings.SetValueByKey("sortBy_my_new", filed);
				}
				direction = SystemSettings.GetValue(getActivityWithNull(), "SortDirect_my_new");
				if(direction == null || direction.equalsIgnoreCase("")){
					direction = EnumObjItemSortDirection.Desc.name();
					SystemSettings.SetValueByKey("SortDirect_my_new", direction);
				}
			}else{
				filed = SystemSettings.GetValue(getActivityWithNull(), "sortBy_my_clips");
				if(filed == null || filed.equalsIgnoreCase("")){
					filed = EnumObjItemComparator.ByModifyTime.name();
					SystemSettings.SetValueByKey("sortBy_my_clips", filed);
				}
				direction = SystemSettings.GetValue(getActivityWithNull(), "SortDirect_my_clips");
				if(direction == null || direction.equalsIgnoreCase("")){
					direction = EnumObjItemSortDirection.Desc.name();
					SystemSettings.SetValueByKey("SortDirect_my_clips", direction);
				}
				
			}
			dataIndicate.filed = EnumObjItemComparator.valueOf(filed);
		}else if(CommonParams.pathMode.equals("\\\\")){
			String filed = SystemSettings.GetValue(getActivityWithNull(), "sortBy_shared_new");
			if(filed == null || filed.equalsIgnoreCase("")){
				filed = EnumObjItemComparator.ByModifyTime.name();
				SystemSettings.SetValueByKey("sortBy_shared_new", filed);
			}
			direction = SystemSettings.GetValue(getActivityWithNull(), "SortDirect_shared_new");
			if(direction == null || direction.equalsIgnoreCase("")){
				direction = EnumObjItemSortDirection.Desc.name();
				SystemSettings.SetValueByKey("SortDirect_shared_new", direction);
			}
			dataIndicate.filed = EnumObjItemComparator.valueOf(filed);
		}else{
			//for public sort by
			int code = Integer.valueOf("0" + SystemSettings.GetValueByKey("category_public_cams"));
			dataIndicate.categoryCode = code;
			String settingFiled = SystemSettings.GetValue(getActivityWithNull(), "sortByUpload_public_cams");
			if(settingFiled == null || settingFiled.equalsIgnoreCase("")){
				settingFiled = "Rate";
				SystemSettings.SetValueByKey("sortByUpload_public_cams", settingFiled);
			}
			direction = SystemSettings.GetValue(getActivityWithNull(), "SortDirect_public_cams");
			if(direction == null || direction.equalsIgnoreCase("")){
				direction = EnumObjItemSortDirection.Desc.name();
				SystemSettings.SetValueByKey("SortDirect_public_cams", direction);
			}
			dataIndicate.filed_public = settingFiled;

		}
		
		// Every branch sets direction, so this line covers all three modes. A stored text that is
		// not Asc or Desc makes valueOf throw.
		dataIndicate.direction = EnumObjItemSortDirection.valueOf(direction);
	}
	
	/**
	 * Checks the radio buttons to match dataIndicate. Any unmatched value falls back to bylikes,
	 * byUpload or sortdown.
	 */
	void initialState(Window window){
		if (CommonParams.pathMode.equals("\\\\\\")){
			final RadioGroup sortBy_public = (RadioGroup) window
					.findViewById(LocalResource.getInstance().GetIDID("sortby_public"));
			if(dataIndicate.filed_public.equalsIgnoreCase("VisitTime")){
				sortBy_public.check(LocalResource.getInstance().GetIDID("byvistime"));
						
				}else{
					if(dataIndicate.filed_public.equalsIgnoreCase("Rate")){
						sortBy_public.check(LocalResource.getInstance().GetIDID("bylikes"));	
					}else{
						if(dataIndicate.filed_public.equalsIgnoreCase("CreateTime")){
							sortBy_public.check(LocalResource.getInstance().GetIDID("bycreation"));
						}else{
							if(dataIndicate.filed_public.equalsIgnoreCase("ObjName")){
								sortBy_public.check(LocalResource.getInstance().GetIDID("bypublishname"));
							}else{
								sortBy_public.check(LocalResource.getInstance().GetIDID("bylikes"));
							}
						}
					}
				}
		}else {
			final RadioGroup sortBy = (RadioGroup) window
					.findViewById(LocalResource.getInstance().GetIDID("sortby"));
			if (dataIndicate.filed == EnumObjItemComparator.ByModifyTime) {
				sortBy.check(LocalResource.getInstance().GetIDID("byUpload"));	
				// In my data segment 1 byUpload is hidden, so ByModifyTime is shown by checking
				// bycreate instead.
				if (CommonParams.pathMode.equals("\\")) {
					if(((DialogFragmentDataResetCallback) 
								getActivityWithNull()).getSegment().getCurrentIndex() == 1){
						sortBy.check(LocalResource.getInstance().GetIDID("bycreate"));
					}
				}
			}else{
				if(dataIndicate.filed == EnumObjItemComparator.ByCreateTime){
					sortBy.check(LocalResource.getInstance().GetIDID("bycreate"));	
				}else{
					
					if(dataIndicate.filed == EnumObjItemComparator.ByName){
						sortBy.check(LocalResource.getInstance().GetIDID("byname"));
					}else{
						sortBy.check(LocalResource.getInstance().GetIDID("byUpload"));
					}
				}
			}
		}
		
		RadioGroup sortDirection = (RadioGroup) window
				.findViewById(LocalResource.getInstance().GetIDID("sortDirection"));
		// A null direction also ends up as sortdown.
		if (dataIndicate.direction == EnumObjItemSortDirection.Asc) {
			sortDirection.check(LocalResource.getInstance().GetIDID("sortup"));
		}else{
			if (dataIndicate.direction == EnumObjItemSortDirection.Desc) {
				sortDirection.check(LocalResource.getInstance().GetIDID("sortdown"));
			}else{
				sortDirection.check(LocalResource.getInstance().GetIDID("sortdown"));
			}
		}
		
		RadioGroup viewColumn = (RadioGroup) window
				.findViewById(LocalResource.getInstance().GetIDID("viewColumn"));
		// Column value 1 checks twoColumn; any other value, including 0, checks oneColumn.
		if (dataIndicate.column == 1) {
			viewColumn.check(LocalResource.getInstance().GetIDID("twoColumn"));
		}else{
			viewColumn.check(LocalResource.getInstance().GetIDID("oneColumn"));
		}
		RadioGroup showallorpart = (RadioGroup) window
				.findViewById(LocalResource.getInstance().GetIDID("showallorpart"));
		if (dataIndicate.showllAll == 1) {
			showallorpart.check(LocalResource.getInstance().GetIDID("showall"));
		}else{
			showallorpart.check(LocalResource.getInstance().GetIDID("showpart"));
				
		}
		
	}
	/**
	 * Prefers the current activity, then the one saved in onAttach. It returns null only if
	 * neither is available.
	 */
	private Activity getActivityWithNull() {

		Activity activity = getActivity();
		if (activity != null) {
			return activity;
		} else {
			return mActivity;
		}

	}
	
}
