package dhq.cameraftpremoteviewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import dhq.adapter.CamerasAdapter;
import dhq.cameraftp.customview.DataResetDialogFragment;
import dhq.cameraftp.customview.EmptyDialogFragment;
import dhq.cameraftp.customview.EmptyDialogFragmentWithoutAuth;
import dhq.cameraftp.customview.PublishOkDialog;
import dhq.cameraftp.customview.RemoteControlDialogFragment;
import dhq.cameraftp.customview.SegmentControl;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.data.DataRestIndicate;
import dhq.cameraftp.data.DataresetDones;
import dhq.cameraftp.data.MenuActionTypes;
import dhq.cameraftp.intface.DialogFragmentDataCallbackWithActions;
import dhq.cameraftp.intface.DialogFragmentDataResetCallback;
import dhq.cameraftp.utils.CommonUtils;
import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.cameraftp.viewer.Multi_playerBase;
import dhq.common.api.APIComparePWD;
import dhq.common.api.APIGetProgressByKey;
import dhq.common.data.CameraItem;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.PassWordType;
import dhq.common.data.ProgressDataItem;
import dhq.common.data.SystemSettings;
import dhq.common.ui.rate.RatingDialogFragment;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.util.Map;

/**
 * Abstract because it builds on fields and tasks from MainTabActionBase (lists, adapters, search
 * bar, loading tasks) and leaves the concrete screen to subclasses. It implements the dialog
 * callbacks so that dialogs can call back into the activity.
 */
public abstract class MainTabAction extends MainTabActionBase implements
		DialogFragmentDataCallbackWithActions,
		DialogFragmentDataResetCallback,
        RatingDialogFragment.DialogFragmentRateCallbackWithActions {
	
	/**
	 * Overflow menu popup created anew by each showMoreMenu call; every item handler dismisses it
	 * after acting, so it only refers to the most recently shown menu.
	 */
	PopupWindow popW = null;

    /**
     * Called when the user finishes the rating dialog. It first stores flags so the rating UI is
     * not offered again, then shows one of two thank-you dialogs. A rating of 3 or more (for
     * example 4.0) gets a store-review button and a tutorial button, while anything lower (for
     * example 2.5) gets only an OK button. goInnerRate is passed unchanged to
     * PackageUtil.openGooglePlayReview.
     */
    @Override
    public void showMsgToUser(float rating,String ratingShown,boolean goInnerRate)
    {
        // Each edit() opens its own editor and commit() writes synchronously, so both values are
        // saved before a dialog appears.
        SharedPreferences sp=ApplicationBase.getInstance().getSharedPreferences(CommonParams.appName_spKey, MODE_PRIVATE);
        sp.edit().putBoolean(CommonParams.ShowRatingUI_spKey, false).commit();
        sp.edit().putString(CommonParams.RatingHasShowedStr,ratingShown).commit();
        // The threshold is inclusive: exactly 3.0 takes the review branch.
        if(rating>=3)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Thank you for your feedback!");
            alertDialog.setMessage(LocalResource.getInstance().GetString("rateBack_Up3"));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Rate on Google Play", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PackageUtil.openGooglePlayReview(MainTabAction.this, "dhq.CameraFTPRemoteViewer",goInnerRate);
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Tutorial Video", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent intemt = new Intent();
                    intemt.setClass(MainTabAction.this,WatchTutorialByWebview.class);
                    startActivity(intemt);

                }
            });
            alertDialog.show();
        }
        else
        {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Thank you for your feedback!");
            alertDialog.setMessage(LocalResource.getInstance().GetString("rateBack_Under3"));
            // The OK listener is empty on purpose; AlertDialog closes itself when a button is
            // clicked, so no extra work is needed.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }

    }
	
    /**
     * Resets the public view to all users' shared cameras and reloads it from the first page. The
     * trimmed search text is read before the reload starts and written back to
     * "searchkey_public_cams" afterward.
     */
    public void toAllCameras(View v){
    	//显示所有用户的（PUBLISHED）CAMERAS相关操作
        SystemSettings.SetValueByKey("category_public_cams", "0");//强制去加载全部用户分享的数据
        String tempkey=mSearchBarLayout.getEditor().getText().toString().trim();
		CommonParams.refresh = true;
		CommonParams.listViewItemNum_published = 0;
		CommonParams.pageNum = 1;
		cameraList_publish_all.clear();
        
        // 获取页面所有的cameras信息
        ShowProgressBar("Loading...");
        new GetDataTask_publish().execute();

        SystemSettings.SetValueByKey("searchkey_public_cams", tempkey);//恢复搜索的KEY
    }
    
    /**
     * Inflates R.layout.nvother into a focusable, outside-touchable popup anchored below v, so a
     * tap outside the popup dismisses it. Item visibility depends on CommonParams.pathMode and on
     * the logon state, which are checked each time the menu is built.
     */
    public void showMoreMenu(View v){
    	Resources resource = getResources();
		View myView=LayoutInflater.from(getBaseContext()).inflate(R.layout.nvother, null, false);
		popW=new PopupWindow(myView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popW.setContentView(myView);
		
		// A background drawable is set so the outside-touch dismissal takes effect together with
		// setOutsideTouchable.
		popW.setBackgroundDrawable(resource.getDrawable(R.drawable.shadow, getTheme()));
		popW.setFocusable(true);
		popW.setOutsideTouchable(true);
		popW.update();
		popW.setAnimationStyle(R.style.popwindow_anim_style);
		popW.showAsDropDown(v);

		popW.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popW.dismiss();
			}
		});
		
		// Opens the data-reset dialog in mode 3 with the current search text while the search bar
		// is visible, otherwise in mode 2 with an empty key. The popup is dismissed first so it
		// does not stay over the dialog.
		myView.findViewById(R.id.options_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popW.dismiss();
				DataResetDialogFragment dataResetDialog=new DataResetDialogFragment();
				if (mSearchBarLayout.isShown()){
					dataResetDialog.setMode(3, mSearchBarLayout.getEditor().getText().toString());
				}else {
					dataResetDialog.setMode(2, "");
				}
				dataResetDialog.show(getFragmentManager(), "GudieToLogonDialogFragment");
			}
		});
		
		myView.findViewById(R.id.settings_LL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSettings();
				popW.dismiss();
			}
		});
		
		// Hides multi-camera play in the "\\\\\\" mode. multiCamView also returns early in that
		// mode, so the feature stays blocked even if it is called from elsewhere.
		if (CommonParams.pathMode.equalsIgnoreCase("\\\\\\")){
			myView.findViewById(R.id.multiplay_LL).setVisibility(View.GONE);
		}else {
			myView.findViewById(R.id.multiplay_LL).setVisibility(View.VISIBLE);
		}
		myView.findViewById(R.id.multiplay_LL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				multiCamView();
				popW.dismiss();
			}
		});
		
		
		myView.findViewById(R.id.watch_tutorial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intemt=new Intent();
				intemt.setClass(MainTabAction.this,WatchTutorialByWebview.class);
				startActivity(intemt);
				popW.dismiss();
			}
		});
		
		myView.findViewById(R.id.send_logs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intemt=new Intent();
				intemt.setClass(MainTabAction.this,SendMSG.class);
				startActivity(intemt);
				popW.dismiss();
			}
		});
		
		myView.findViewById(R.id.rating).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showRatingUI(false);
				popW.dismiss();
			}
		});

		myView.findViewById(R.id.about_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			Intent intemt=new Intent();
			intemt.setClass(MainTabAction.this,AboutUs.class);
			startActivity(intemt);
			popW.dismiss();
			}
		});
		
		// The sign-out entry works only when logged on, and it delegates to btnLogout's own click
		// handler so the logout logic lives in one place. The null check allows for a screen where
		// that button was never bound.
		if (CommonUtils.isLogOn()){
			myView.findViewById(R.id.signout_outer).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (btnLogout!=null) btnLogout.performClick();
					popW.dismiss();
				}
			});
		}else {
			myView.findViewById(R.id.signout_outer).setVisibility(View.GONE);
		}
    }
    
    /**
     * Reuses the toolbar search button's click handler to close the search bar; does nothing if
     * that button is absent.
     */
    public void cancelSearchBar(View v){
    	if (toolbarSearch!=null) toolbarSearch.performClick();
    }
	public void goAbout(View v)
	{	
		// The target activity is resolved by name through MobileActivityBase.GetDestActiIntent
		// rather than by class reference.
		Intent moreintent = MobileActivityBase.GetDestActiIntent("AboutUs");
		startActivity(moreintent);
	}
	
	
	public void IntroductionClicked(View v)
	{
		Intent moreintent = MobileActivityBase.GetDestActiIntent("Introduction");
		startActivity(moreintent); 
	}
	
	public void goWebsite(View v){
		
			//启动浏览器登录网站
			String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_AutoLogon");
			// The session ID is appended as a query parameter so the website can log the user in
			// automatically. For example, with session ID "abc" the URI becomes base + API path +
			// "?sesID=abc".
			String url1="?sesID="+ApplicationBase.getInstance().sessionID;
			Uri uri = Uri.parse(url+url1);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// startActivity throws when no app can handle ACTION_VIEW for the URI. That case is
			// caught and reported with a toast instead of crashing the activity.
			try {
				startActivity(intent);
			} catch (Exception e) {
				// Click handlers already run on the UI thread, and runOnUiThread runs the toast
				// immediately in that case.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainTabAction.this, R.string.nobrowser, Toast.LENGTH_SHORT).show();
					}
				});
			}
	}
	
	// tab settings点击回退或者返回按钮
	public void btnaboutback(View v){
		
		// Reads the push-notification state. The defaults mean that missing keys count as opened
		// and supported with no device token, which leads to the red error text.
		SharedPreferences sp = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
		String isGcmUIOpened=sp.getString("isGcmUIOpened", "yes");
		String GCMSupported=sp.getString("GCMSupported", "yes");
		String PNSRegisterID = sp.getString("DeviceToken", "");
		
		TextView txtaboutGCM=(TextView) findViewById(LocalResource.getInstance().GetIDID("aboutGCM"));
		// There are three cases. If the notification UI is opened and supported, an empty token
		// shows red error text and a token shows the supported text. If it is not opened but is
		// supported, the supported text is shown. Anything else shows the not-supported text. For
		// example, "no"/"yes" shows supportgcm2 in black.
		if(isGcmUIOpened!=null && isGcmUIOpened.equalsIgnoreCase("yes") &&GCMSupported!=null && GCMSupported.equalsIgnoreCase("yes"))
		{
			if("".equalsIgnoreCase(PNSRegisterID))
			{
				txtaboutGCM.setText(LocalResource.getInstance().GetStringID("cannotgetGcmError"));
				txtaboutGCM.setTextColor(Color.RED);
			}
			else
			{
				txtaboutGCM.setText(LocalResource.getInstance().GetStringID("supportgcm2"));
				txtaboutGCM.setTextColor(Color.BLACK);
			}
			
		}else if(isGcmUIOpened!=null && !isGcmUIOpened.equalsIgnoreCase("yes") && GCMSupported!=null && GCMSupported.equalsIgnoreCase("yes"))
		{
			txtaboutGCM.setText(LocalResource.getInstance().GetStringID("supportgcm2"));
			txtaboutGCM.setTextColor(Color.BLACK);
			
		}else{
			txtaboutGCM.setText(LocalResource.getInstance().GetStringID("notsupportgcm"));
			txtaboutGCM.setTextColor(Color.BLACK);
		}
		
		refreshQuietModeUI();
		//SETTINGS
		showTabSettingsView.setVisibility(View.VISIBLE);
		// Swaps back from account info to the settings panel, shows the back arrow, and hides
		// refresh. This is the reverse of the first branch of btSettingBack.
		accountScrollow.setVisibility(View.GONE);
		tabtitle.setText(LocalResource.getInstance().GetStringID("btsettings"));
		tabtitle.setVisibility(View.VISIBLE);
		imagetabsetting.setVisibility(View.GONE);
		imagetabsettingBack.setVisibility(View.GONE);
		imagetabsettingBack.setVisibility(View.VISIBLE);
		imagerefresh.setVisibility(View.GONE);
	}
	
	//账号退出
	public void btnlogout(View v){
		if (btnLogout!=null) btnLogout.performClick();
	}
	
	//点击tab settings
	public void btnsetting(View v)
	{	
    	// Nothing opens until checkLogon passes; the tag is recorded only after that check.
    	if (!checkLogon()) return;
		// The view's tag records where the back button should return. gotoSettings passes "0",
		// meaning return to device settings, while other callers may pass "1" or no tag. A tag
		// that is not a String would throw ClassCastException here.
		settingBackTag = (String) v.getTag();
		SharedPreferences sp = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
		String isGcmUIOpened=sp.getString("isGcmUIOpened", "yes");
		String GCMSupported=sp.getString("GCMSupported", "yes");
		String PNSRegisterID = sp.getString("DeviceToken", "");
		
		TextView txtaboutGCM=(TextView) findViewById(LocalResource.getInstance().GetIDID("aboutGCM"));
		// This is the same three-case notification status logic as in btnaboutback; a change to
		// one should be mirrored in the other.
		if(isGcmUIOpened!=null && isGcmUIOpened.equalsIgnoreCase("yes") &&GCMSupported!=null && GCMSupported.equalsIgnoreCase("yes"))
		{
			if("".equalsIgnoreCase(PNSRegisterID))
			{
				txtaboutGCM.setText(LocalResource.getInstance().GetStringID("cannotgetGcmError"));
				txtaboutGCM.setTextColor(Color.RED);
			}
			else
			{
				txtaboutGCM.setText(LocalResource.getInstance().GetStringID("supportgcm2"));
				txtaboutGCM.setTextColor(Color.BLACK);
			}
			
		}else if(isGcmUIOpened!=null && !isGcmUIOpened.equalsIgnoreCase("yes") && GCMSupported!=null && GCMSupported.equalsIgnoreCase("yes"))
		{
			txtaboutGCM.setText(LocalResource.getInstance().GetStringID("supportgcm2"));
			txtaboutGCM.setTextColor(Color.BLACK);
			
		}else{
			txtaboutGCM.setText(LocalResource.getInstance().GetStringID("notsupportgcm"));
			txtaboutGCM.setTextColor(Color.BLACK);
		}
		
		refreshQuietModeUI();
		
		// Hides the toolbar, the camera lists and the empty view, then shows the settings panel
		// and the "account" container. The order only matters for which views are visible once the
		// method returns.
		toolbar_cus.setVisibility(View.GONE);
		tabtitle.setText(LocalResource.getInstance().GetStringID("btsettings"));
		imagetabsetting.setVisibility(View.GONE);
		imagerefresh.setVisibility(View.GONE);
		
		//TAB1
		threeContent.setVisibility(View.GONE);
		//层级列表
		rootList.setVisibility(View.GONE);
		//EmptyView
		savedEmptyView.setVisibility(View.GONE);
		
		//ACCOUNT
		tabtitle.setVisibility(View.VISIBLE);
		imagetabsettingBack.setVisibility(View.VISIBLE);
		showTabSettingsView.setVisibility(View.VISIBLE);
		View parentView = findViewById(LocalResource.getInstance().GetIDID("account"));
		parentView.setVisibility(View.VISIBLE);
		
		addAppSecurity();
	}

    //tab settings-》安全设置的返回按钮
	public void btSettingBack(View v)
	{
		// The backfrombioset flag takes priority over the stored tag. It returns to device
		// settings once and is then cleared, so the next back press follows settingBackTag.
		if(backfrombioset)
		{
			showDeviceSettingBack(null);
			View parentView = findViewById(LocalResource.getInstance().GetIDID("account"));
			parentView.setVisibility(View.GONE);
			backfrombioset = false;
		}else{
			// A null, empty or "1" tag returns to the account info view, and "0" returns to device
			// settings. Any other tag value leaves the screen unchanged.
			if (settingBackTag==null || settingBackTag.equalsIgnoreCase("1") || settingBackTag.equalsIgnoreCase(""))
			{
				showTabSettingsView.setVisibility(View.GONE);
				accountScrollow.setVisibility(View.VISIBLE);
				
				tabtitle.setText(LocalResource.getInstance().GetStringID("accoutinfo"));
				tabtitle.setVisibility(View.VISIBLE);
				imagetabsetting.setVisibility(View.GONE);
				imagetabsettingBack.setVisibility(View.GONE);
				imagerefresh.setVisibility(View.VISIBLE);
			}else if (settingBackTag.equalsIgnoreCase("0")) {
				showDeviceSettingBack(null);
				View parentView = findViewById(LocalResource.getInstance().GetIDID("account"));
				parentView.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Leaves multi-screen selection mode: it hides the selection title and play button, restores
     * the tabs and search controls, and clears the selected cameras.
     */
    public void multiCancel(View v){
        multi_Screen_play_title.setVisibility(View.GONE);
        multi_Screen_play_button.setVisibility(View.GONE);

        clipsharetip.setVisibility(View.VISIBLE);

        segment_control_height.setVisibility(View.VISIBLE);
        mTabs.setVisibility(View.VISIBLE);
        mSearchBarLayout.setVisibility(View.VISIBLE);
        searchOuter.setVisibility(View.VISIBLE);

        mTabs.setVisibility(View.VISIBLE);
        searchOuter.setVisibility(View.VISIBLE);
        searchBtn.setVisibility(View.VISIBLE);
        cancelSearch.setVisibility(View.VISIBLE);

        // The selection is cleared before the adapter refresh below so that redrawn rows no longer
        // show as selected.
        Multi_playerBase.clearSelectedCameras();
        multi_Screen_play_cb.setChecked(false);

        // Only the adapter for the current mode is refreshed: "\\" uses adapter, "\\\\" uses
        // adapter_shared, and any other mode uses adapter_publish.
        if (CommonParams.pathMode.equalsIgnoreCase("\\")){
            adapter.notifyDataSetChanged();
        } else if (CommonParams.pathMode.equalsIgnoreCase("\\\\")) {
            adapter_shared.notifyDataSetChanged();
        } else {
            adapter_publish.notifyDataSetChanged() ;
        }
    }

    /**
     * Dispatches a camera menu action. position indexes cameraList and must be valid for every
     * branch except the switch refresh and refreshStatusAtPos, which instead matches DeviceName by
     * camera name.
     */
    @Override
    public void doAction(MenuActionTypes Type, final int position, String DeviceName) {

        // The bind-secure-password switch is checked exactly when a non-empty value is stored
        // under CommonParams.bindSecPwdKey.
        if (Type == MenuActionTypes.refreshbindswich_secpwd) {
            ((SwitchCompat) findViewById(LocalResource.getInstance().GetIDID("bindsecpwd_switch"))).
                    setChecked(!SystemSettings.GetValueByKey(CommonParams.bindSecPwdKey).equals(""));
        } else if (Type == MenuActionTypes.property) {
            setShowProperties(position);
        } else if (Type == MenuActionTypes.remoteControl) {
            showRemoteControl(position);
        } else if (Type == MenuActionTypes.getPublishedUrl) {
            // The published URL joins the share ID from ApplicationBase.publishList (keyed by the
            // camera ID as a string), the camera ID and the camera name. For camera ID 42 named
            // "Door", it ends in "/parentID42/isEmbeddedtrue/Door".
            String DistUrl = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_publishcameraurl") + "/shareID"
                    + String.valueOf(ApplicationBase.publishList.get("" + cameraList.get(position).ObjID)) + "/parentID" + cameraList.get(position).ObjID + "/isEmbeddedtrue/"
                    + cameraList.get(position).ObjName;

            new PublishOkDialog(mContext, DistUrl, 2).show();
        }  else if (Type == MenuActionTypes.publish) {
            //SHARE操作

            Intent intemt = new Intent();
            intemt.putExtra("cameraName", cameraList.get(position).ObjName);
            intemt.putExtra("cameraId", cameraList.get(position).ObjID);
            // The publish screen is started by class name with the camera's name and ID as extras.
            intemt.setClassName(mContext, "dhq.cameraftpremoteviewer.PublishCam");
            startActivity(intemt);
        } else if (Type == MenuActionTypes.empty || Type == MenuActionTypes.deleteCam) {
            //判断是不是重复操作，重复操作不让进行
            String doAction = "empty";
            // Maps the menu type to the action string that the dialogs and later deleteEmptyAction
            // receive: "empty" or "delete".
            if (Type == MenuActionTypes.empty) {
                doAction = "empty";
            } else {
                doAction = "delete";
            }

            loadingInfo.updateText("Checking...");
            // The progress key joins the camera ID and the hash code of its name as text. For
            // example, ID 42 with a name hash of -123 gives "42-123"; a negative hash keeps its
            // minus sign.
            final String progressKey = String.valueOf(cameraList.get(position).ObjID) + cameraList.get(position).ObjName.hashCode();
            final String finalAction = doAction;
            // The progress lookup and the password check are network calls, so they run on worker
            // threads. Every dialog they lead to is shown through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    FuncResult fr = new APIGetProgressByKey(progressKey).StartRequest();
                    // A status of "Doing" (any letter case) means an operation is already running
                    // for this camera, so the dialog without password authentication is shown. A
                    // null result, a null value, or any other status falls through to the normal
                    // flow.
                    if (fr != null
                            && fr.ObjValue != null
                            && !StringUtil.strIs_Zero_NUll_Empty(((ProgressDataItem) fr.ObjValue).progressstatus)
                            && ((ProgressDataItem) fr.ObjValue).progressstatus.equalsIgnoreCase("Doing")) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingInfo.hide();

                                EmptyDialogFragmentWithoutAuth dialog = new EmptyDialogFragmentWithoutAuth(finalAction);
                                Bundle b = new Bundle();
                                b.putLong("cameraID", cameraList.get(position).ObjID);
                                b.putString("cameraname", cameraList.get(position).ObjName);
                                b.putInt("position", position);
                                dialog.setArguments(b);
                                try {
                                    // The cast to MainTabUIBase sits inside the try block, so a
                                    // failed cast or a failed show is only printed and no dialog
                                    // appears.
                                    dialog.show(((MainTabUIBase) mContext).getFragmentManager(), "EmptyDialogFragment_withoutAuth");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingInfo.hide();

                                String SaveUserPWD = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD");
                                String isSetUpAdmin = SystemSettings.GetValueByKey("isSetUpAdmin");

                                // The password comparison runs only when the user's password is
                                // kept and admin setup is not yet recorded as "true". Otherwise
                                // the dialog opens at once with needCreatePWD set to false.
                                if (SaveUserPWD.equals("true") && !isSetUpAdmin.equals("true")) {
                                    loadingInfo.updateText("Checking...");
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean needCreatePWD = false;
                                            SharedPreferences sp = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
                                            String password = sp.getString("PASSWORD", "");

                                            if (TextUtils.isEmpty(password)) {
                                                password = "123";
                                            }
                                            FuncResult fr = new APIComparePWD(PassWordType.SecurePwd, password).StartRequest();
                                            // A status of "3" from the comparison means a secure
                                            // password still has to be created. The result is then
                                            // saved, so after any other status "isSetUpAdmin"
                                            // becomes "true" and later requests skip this network
                                            // check.
                                            if (fr != null && fr.status.equals("3")) {
                                                needCreatePWD = true;
                                            }
                                            SystemSettings.SetValueByKey("isSetUpAdmin", String.valueOf(!needCreatePWD));

                                            // A final copy is required to use the flag inside the
                                            // anonymous Runnable.
                                            final boolean needCreatePWD1 = needCreatePWD;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingInfo.hide();

                                                    EmptyDialogFragment dialog = new EmptyDialogFragment(finalAction, needCreatePWD1);
                                                    Bundle b = new Bundle();
                                                    b.putLong("cameraID", cameraList.get(position).ObjID);
                                                    b.putString("cameraname", cameraList.get(position).ObjName);
                                                    b.putInt("position", position);
                                                    dialog.setArguments(b);
                                                    try {
                                                        dialog.show(getSupportFragmentManager(), "EmptyDialogFragment");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }).start();
                                } else {
                                    loadingInfo.hide();

                                    EmptyDialogFragment dialog = new EmptyDialogFragment(finalAction, false);
                                    Bundle b = new Bundle();
                                    b.putLong("cameraID", cameraList.get(position).ObjID);
                                    b.putString("cameraname", cameraList.get(position).ObjName);
                                    b.putInt("position", position);
                                    dialog.setArguments(b);
                                    try {
                                        dialog.show(getSupportFragmentManager(), "EmptyDialogFragment");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                    }
                }
            }).start();

        } else if (Type == MenuActionTypes.refreshStatusAtPos) {
            //刷新指定位置camera的视图效果
            try {

                // Copies the status fields of ApplicationBase.pickedDeviceProperties into the
                // first camera whose name matches DeviceName, ignoring case. Only the first match
                // is updated.
                for (CameraItem ob : cameraList) {
                    if (ob.ObjName.equalsIgnoreCase(DeviceName)) {
                        ob.camStatus = ApplicationBase.getInstance().pickedDeviceProperties.camStatus;
                        ob.shortStatusDes = ApplicationBase.getInstance().pickedDeviceProperties.shortStatusDes;
                        ob.statusDes = ApplicationBase.getInstance().pickedDeviceProperties.statusDes;
                        break;
                    }
                }

                // The display maps for the list view are updated separately from cameraList,
                // because the adapter reads "camStatus", "RTCStatus" and "camStatusDes" from them.
                // A map without a "title" causes a NullPointerException, which the catch below
                // logs.
                for (Map<String, Object> ob : list) {
                    if (((String) ob.get("title")).equalsIgnoreCase(DeviceName)) {
                        ob.put("camStatus", ApplicationBase.getInstance().pickedDeviceProperties.camStatus);
                        ob.put("RTCStatus", ApplicationBase.getInstance().pickedDeviceProperties.supportWebRTC);
                        ob.put("camStatusDes", ApplicationBase.getInstance().pickedDeviceProperties.shortStatusDes);
                        break;
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the "\\" mode adapter is notified, regardless of the current
                        // pathMode.
                        adapter.notifyDataSetChanged();
                    }
                });

            } catch (Exception e) {
                // Failures are written to the log file instead of propagating to the caller.
                XLog.logINFOToFile("Types.refreshStatusAtPos", e.getMessage());
            }
        }
    }

    @Override
    public void deleteEmptyAction(final String name, final String cameraId, final String toastMsg, final String type) {

        // A name of "toast" is a marker that only shows toastMsg. Otherwise name is the camera
        // name and type selects the follow-up work.
        if(name.equalsIgnoreCase("toast"))
        {
            showToastInBottom(toastMsg);
        }
        else
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A delete removes the camera's cached items and reloads the "\\" list. Any
                    // other type is treated as an empty, which resets the camera's thumbnail.
                    if (type.equalsIgnoreCase("delete")) {
                        ObjItemDBCache cache = new ObjItemDBCache(mContext);
                        cache.DeleteCachedItemByCameraID(cameraId);
                        new GetDataTask().execute();
                    } else {
                        // The thumbnail file name is unique per camera and customer. For example,
                        // camera "Door" and customer 7 give "Door_thumb_cusID7" in the
                        // "thumbnailCache" folder.
                        String ThumbFileName = name + "_thumb" + "_cusID" + ApplicationBase.getInstance().Customer.CustomerID;
                        String ImageFolder = PathUtil.GetTemporaryFolder("thumbnailCache");
                        File folder = new File(ImageFolder);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        try {
                            // mkdirs can fail, so the folder is checked again; if it is still
                            // missing, the thumbnail reset is skipped.
                            if (folder.exists()) {
                                File cameraImageFile = new File(ImageFolder, ThumbFileName);
                                FileUtil.delete(cameraImageFile);

                                // The old thumbnail is replaced with the default camera image. A
                                // new tick value, kept in both the static field and the settings,
                                // is also stored when the copy succeeds.
                                FileUtil.copy(getResources().getDrawable(R.drawable.cameraimage1), cameraImageFile.getAbsolutePath());
                                CamerasAdapter.ticksValue = String.valueOf(System.currentTimeMillis());
                                SystemSettings.SetValueByKeyWithNoUserID("ticksValue", CamerasAdapter.ticksValue);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // listCamera may be null; when it exists, setRefreshing is called on it.
                        if (listCamera != null) {
                            listCamera.setRefreshing();
                        }
                    }
                }
            });
        }

    }
    
    @Override
    public void multiCamView() {
    	// Multi-camera play is unavailable in the "\\\\\\" mode.
    	if (CommonParams.pathMode.equalsIgnoreCase("\\\\\\")) return;
    	toMultiPlay();
    }
    
    @Override
    public void gotoSettings() {
    	// A throwaway view tagged "0" makes btnsetting record device settings as the back-button
    	// target.
    	View v = new View(mContext);
    	v.setTag("0");
    	btnsetting(v);
    }
    
    @Override
    public SegmentControl getSegment() {
    	return mSegmentControl;
    }

    @Override
    public void resetDataAndDisplay(DataRestIndicate DataRestIndicateBefore, DataRestIndicate DataRestIndicateAfter) {
        DataresetDones mdones = new DataresetDones();
        // In the "\\\\\\" mode the "before" key is replaced with the last applied public search,
        // so a change is measured against the search actually in effect rather than the dialog's
        // starting text.
        if (CommonParams.pathMode.equals("\\\\\\"))
        {
            DataRestIndicateBefore.searchKey = SystemSettings.GetValueByKey("searchkey_public_cams");
        }
        if (!DataRestIndicateBefore.searchKey.equalsIgnoreCase(DataRestIndicateAfter.searchKey)
                && mSearchBarLayout !=null) {
            //如果搜索条是展开的，则不关心但是隐藏时则关心(需要处理将再次显示出来)
            CommonParams.inSearchProcess = true;
			// The current list is copied into list_search_temp only while the tabs are visible,
			// that is, before the search bar replaces them. The copy comes from the list of the
			// active mode, and in "\\\\" from the active segment.
			if (mTabs.isShown()){
                list_search_temp.clear();
                if (CommonParams.pathMode.equals("\\")) list_search_temp.addAll(list);
                if (CommonParams.pathMode.equals("\\\\")){
                    if (mSegmentControl.getCurrentIndex()==1)
                        list_search_temp.addAll(list_saved_clips);
                    else
                        list_search_temp.addAll(list_shared);
                }
                if (CommonParams.pathMode.equals("\\\\\\")) list_search_temp.addAll(list_published_all);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mTabs.setVisibility(View.GONE);
                    mSegmentControl.setVisibility(View.GONE);
                    mSearchBarLayout.setVisibility(View.VISIBLE);
                    headerHR.setVisibility(View.VISIBLE);
                    mSearchBarLayout.getEditor().setText(DataRestIndicateAfter.searchKey);
                    if (CommonParams.pathMode.equals("\\\\\\")) {
                        searchBtn.setVisibility(View.VISIBLE);
                    }else
                    {
                        searchBtn.setVisibility(View.GONE);
                    }
                }
            });
            // Only the "\\\\\\" mode turns a changed key into a server search. Other modes clear
            // the stored public search key.
            if (CommonParams.pathMode.equals("\\\\\\")) {
                if (!DataRestIndicateBefore.searchKey.equalsIgnoreCase(DataRestIndicateAfter.searchKey)) {
                    mdones.ifSearch = true;
                    mdones.searchKey = DataRestIndicateAfter.searchKey;
                    SystemSettings.SetValueByKey("searchkey_public_cams", mdones.searchKey);
                }
            }else
            {
                SystemSettings.SetValueByKey("searchkey_public_cams", "");
            }
        }

        if (DataRestIndicateBefore.categoryCode != DataRestIndicateAfter.categoryCode){
            mdones.ifFilterByCate = true;
        }

        if (DataRestIndicateBefore.filed != DataRestIndicateAfter.filed){
            mdones.ifSort = true;
            mdones.sortFiled = DataRestIndicateAfter.filed;
            // The sort field is saved under a key chosen by mode and segment: "\\" and "\\\\\\"
            // use "sortBy_my_new", "\\\\" segment 0 uses "sortBy_shared_new", and segment 1 uses
            // "sortBy_my_clips".
            if (CommonParams.pathMode.equals("\\")) SystemSettings.SetValueByKey("sortBy_my_new", DataRestIndicateAfter.filed.name());
            else if (CommonParams.pathMode.equals("\\\\")){
                if (mSegmentControl.getCurrentIndex()==0) SystemSettings.SetValueByKey("sortBy_shared_new", DataRestIndicateAfter.filed.name());
                else SystemSettings.SetValueByKey("sortBy_my_clips", DataRestIndicateAfter.filed.name());
            }else SystemSettings.SetValueByKey("sortBy_my_new", DataRestIndicateAfter.filed.name());

        }
        // The public sort field is a string compared without regard to case, so both values must
        // be non-null.
        if (!DataRestIndicateBefore.filed_public.equalsIgnoreCase(DataRestIndicateAfter.filed_public)){
            mdones.ifSort = true;
            mdones.sortFiled_public = DataRestIndicateAfter.filed_public;
            SystemSettings.SetValueByKey("sortByUpload_public_cams", DataRestIndicateAfter.filed_public);
        }

        if (DataRestIndicateBefore.direction != DataRestIndicateAfter.direction){
            mdones.ifChangeOlder = true;
            mdones.direction = DataRestIndicateAfter.direction;
            // The direction keys follow the same mode and segment split as the sort keys, except
            // that "\\\\\\" saves to "SortDirect_public_cams".
            if (CommonParams.pathMode.equals("\\")) SystemSettings.SetValueByKey("SortDirect_my_new", DataRestIndicateAfter.direction.name());
            else if (CommonParams.pathMode.equals("\\\\")){
                if (mSegmentControl.getCurrentIndex()==0) SystemSettings.SetValueByKey("SortDirect_shared_new", DataRestIndicateAfter.direction.name());
                else SystemSettings.SetValueByKey("SortDirect_my_clips", DataRestIndicateAfter.direction.name());
            }
            else SystemSettings.SetValueByKey("SortDirect_public_cams", DataRestIndicateAfter.direction.name());
        }
        
        if (DataRestIndicateBefore.column != DataRestIndicateAfter.column){
     	   mdones.ifChangeColumn = true;
     	   mdones.changeColumnState = DataRestIndicateAfter.column;
     	   // The stored flag is true when the column count is not 1. For example, 2 columns store
     	   // "true" and 1 column stores "false"; the field displayIfIsOnecolumn is kept in step.
     	   boolean isone = (DataRestIndicateAfter.column!=1);
     	   SystemSettings.SetValueByKey("displayIfIsOnecolumn", ""+isone);
     	  displayIfIsOnecolumn=""+isone;
        }
        
        if (DataRestIndicateBefore.showllAll != DataRestIndicateAfter.showllAll){
       	   mdones.ifChangeShowAllOrPart = true;
       	   mdones.changeAllOrPartState = DataRestIndicateAfter.showllAll;
         	  // Stored as "true" only when showllAll equals 1.
         	  SystemSettings.SetValueByKey("ifShowAll", ""+(DataRestIndicateAfter.showllAll==1));
        }

        todoDones(mdones);
    }
    

    /**
     * 根据最新的选项来整理之后的刷新规例
     * @param mdones
     */
    public void todoDones(DataresetDones mdones){
        // Because && binds tighter than ||, this reads as: search, or category change, or (the
        // "\\\\\\" mode and a sort or direction change). Each of these reloads the published data
        // from the server, starting at page 1.
        if (mdones.ifSearch || mdones.ifFilterByCate || CommonParams.pathMode.equals("\\\\\\") && (mdones.ifSort||mdones.ifChangeOlder)){
        	//公共模式下排序的更改也要重新去请求服务器数据来依赖,其他模式则是在本地根据模式再次显示出来
            CommonParams.refresh = true;
            CommonParams.listViewItemNum_published = 0;
            CommonParams.pageNum = 1;
            cameraList_publish_all.clear();

            // 获取页面所有的cameras信息
            ShowProgressBar("Loading...");
            new GetDataTask_publish().execute();

        }else if (mdones.ifSort||mdones.ifChangeOlder||mdones.ifChangeShowAllOrPart) {
        	//按正常流程来
        	innitshowall();
            if (CommonParams.pathMode.equals("\\\\")){
                if (mSegmentControl.getCurrentIndex()==0){
                	// The loading task is chosen by mode and segment. For example, in the "\\\\"
                	// mode with segment 1 and a direction change, GetDataTask_saved_clips runs,
                	// with refresh set to false.
                	CommonParams.refresh = false; ShowProgressBar("Loading..."); new GetDataTask_shared().execute();
                }
                else{
                	CommonParams.refresh = false; ShowProgressBar("Loading...");  new GetDataTask_saved_clips().execute();
                }
            }else if (CommonParams.pathMode.equals("\\")){
            	CommonParams.refresh = false; ShowProgressBar("Loading...");  new GetDataTask().execute();
            }
        }

        // A column change is handled independently of the reload decision above, and the grid
        // switch is posted to the UI thread.
        if (mdones.ifChangeColumn) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					changeGridViewModel();
				}
			});
		}
    }
    
    /**
     * Passes the selected camera's ID, name, path, status and position to the remote-control
     * dialog; index must be valid in cameraList. Any failure to show the dialog is printed and
     * ignored.
     */
    void showRemoteControl(int index){
    	RemoteControlDialogFragment dialog = new RemoteControlDialogFragment("doAction",false);
    	Bundle b = new Bundle();
    	b.putLong("cameraID", cameraList.get(index).ObjID);
    	b.putString("cameraname", cameraList.get(index).ObjName);
    	b.putString("camerapath", cameraList.get(index).ObjPath);
    	
    	b.putString("status", cameraList.get(index).camStatus);
    	b.putString("statusDes", cameraList.get(index).shortStatusDes);
    	b.putInt("position", index);
    	dialog.setArguments(b);
    	try {
    		dialog.show(getSupportFragmentManager(), "RemoteControlDialogFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * The body is empty, so the call has no effect here.
	 */
	@Override
	public void continueRTCPlay() {

	}
}
