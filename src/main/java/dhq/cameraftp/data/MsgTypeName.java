/*
 * Integer message codes, plus one string name, for telling messages apart; the class extends
 * MsgNameCode so these names sit beside that class's members. Values are not unique across the
 * class: many numbers repeat under different names, so the int alone does not show which name a
 * sender used.
 */
package dhq.cameraftp.data;

import dhq.browserrtcbase.data.MsgNameCode;

public class MsgTypeName extends MsgNameCode
{
	public static final int hideOrShowDownloadSpeed = 0;
	public static final int showErrorMSG = 1;
	public static final int noNewActivities = 2;
	public static final int RefreshZoomUI_IN = 3;
	public static final int RefreshZoomUI_OUT = 4;
	public static final int show_minute_clips = 5;
	public static final int showNoCameraUI = 6;
	public static final int showImageData = 7;
	/**
	 * Same value as showImageData. A switch can list only one of the two as a case label, because
	 * Java rejects duplicate case constants.
	 */
	public static final int getAccountok = 7;
	
	/**
	 * resetHourDateOrSelect is 6, like showNoCameraUI, and getAllPickViewDaysOK and
	 * GetOneCamreaDetailOK below are both 10.
	 */
	public static final int resetHourDateOrSelect=6;	
	public static final int hideSelectTime=9;
	
	public static final int getAllPickViewDaysOK= 10;
	public static final int GetOneCamreaDetailOK= 10;
	
	public static final int getPublishUrlHandler = 11;
	/**
	 * These reuse 4 and 5, the values of RefreshZoomUI_OUT and show_minute_clips.
	 */
	public static final int buyNotifyServerOK = 4;
	public static final int buyNotifyServerFailed = 5;
	
	public static final int getCameraStartAndDate = 8;
	
	/**
	 * quitFastPlay and getListOK are both 12; refreshBadgeByWebView and getPublishUrlHandler share
	 * 11, notify_IBTN and getListOK_shared share 14.
	 */
	public static final int quitFastPlay = 12;
	
	public static final int getListOK = 12;
	public static final int getListOK_clips = 13;
	public static final int getListOK_shared = 14;
	public static final int getListOK_publish = 15;
	
	public static final int refreshBadgeByWebView = 11;
	public static final int notify_IBTN = 14;
	public static final int showImage = 13;
	
	public static final int doNoThing = 15;
	
	public static final int liveViewing = 16;
	
	public static final int getDeviceInfoOk = 19;
	public static final int noThisCamera = 22;
	
	public static final int CancelProgress = 131;
	/**
	 * ShowMsgAndCancelProgress values 1 and 2 equal showErrorMSG and noNewActivities.
	 */
	public static final int ShowMsgAndCancelProgress = 1;
	public static final int ShowMsgAndCancelProgress_loading_dialog = 2;
	
	public static final int getListOK_Timer = 121;
	public static final int getListOK_play = 122;
	public static final int getListOK_shared_play = 142;
	
	
	/**
	 * From here to syncWithPlayingVideoTimestamp the codes run from 241 to 293, out of order, and
	 * none of them repeat.
	 */
	public static final int callOnAndroidWithPermission = 243;
	public static final int scrollVerticalMoveInWebView = 241;
	public static final int scrollVerticalEndInWebView = 242;
	public static final int fullSize = 244;
	public static final int factorSize = 255;
	public static final int realSize = 266; 
	public static final int debugInfo = 267;
	public static final int notSupportRTC = 268;
	public static final int permission_denied_RTC = 269;
	public static final int videoAudio_on = 270;
	public static final int videoAudio_off = 271;
	public static final int showLoadingMsg = 272;
	public static final int refreshSession = 274;
	public static final int showHideRTCCallBtn = 275;
	
	public static final int reachedMaxConLimited = 276;
	public static final int reachedPlayTimeLimited = 277;
	public static final int sendMsgToCamera = 279;
	public static final int reportConnection = 280;
	public static final int goToLiveDirectly = 289;
	public static final int RTCPlayModeChanged = 291;
	public static final int RTCPlayNeedNewViewerID = 292;
	
	public static final int RequestSetListOK = 293;
	
	public static final int syncWithPlayingVideoTimestamp = 286;
	
	/**
	 * This is the only String member, so it cannot be used as an int case label and must be
	 * matched as text, for example with equals.
	 */
	public static final String refreshBadgeByFireBase = "com.msgname.refreshfromFB";
}
