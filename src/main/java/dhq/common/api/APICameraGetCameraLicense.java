/*
 * Fetches the account's camera licenses from the server and rebuilds the shared static license
 * state in LicenseBindManager from the reply. StartRequest sends one request and reads the
 * numbered RETURN_* fields from mapResults. It sorts each activated license with store type "0"
 * into selectedLicense (bound to mCameraName), boundLicense (bound to another camera name) or
 * freeLicense (unbound, queued per key). It may then add a copy with the other recording type and
 * two placeholder trial licenses. If no license matches this camera, it picks a free one and asks
 * the server through APIAllocateLicense to bind it to mCameraName. Callers read the licenses from
 * LicenseBindManager; the returned FuncResult only carries Result and Description.
 */
package dhq.common.api;

import android.content.res.Resources;
import android.text.TextUtils;

import dhq.common.data.FuncResult;
import dhq.common.data.LicenseObj;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LicenseBindManager;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class APICameraGetCameraLicense extends APIBase<Boolean> {
	private final String mUserType;
	private final String mCameraName;
	private final String mLoginStr;
	private final String mCameraPWD;
	/**
	 * Requested free-trial recording type: null, empty or "video" leads to recording type "1" and
	 * to preferring video-recording keys, while any other value leads to "0" and image-recording
	 * keys.
	 */
	private final String tempFreeUsedType;
	/**
	 * Sent unchanged as the returnType query parameter.
	 */
	private String returnTypeString;
	/**
	 * Scratch reference: a fresh queue is created here each time a new key is added to
	 * freeLicense, so no two keys share one queue.
	 */
	private ConcurrentLinkedQueue<LicenseObj> queue;

	public APICameraGetCameraLicense(String returnTypeString, String userType, String tempFreeUsedType, String cameraName, String cameraPWD, String loginStr)
	{
		this.returnTypeString = returnTypeString;
		this.mUserType = userType;
		this.mCameraName = cameraName;
		this.mLoginStr = loginStr;
		this.mCameraPWD = cameraPWD;
		this.tempFreeUsedType = tempFreeUsedType;
	}


	@Override
	public FuncResult<Boolean> StartRequest() {
		FuncResult<Boolean> result = new FuncResult<Boolean>();
        try {
			FuncResult<String> resultTemp;
			URI u;
			// The endpoint comes from a string resource and is prefixed with the session-carrying
			// base URL before returnType is appended with "&".
			String apiURL = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_getCameraLicenses"));
			apiURL = super.GetBaseUrlwithSession(apiURL);
			String urlParameter = "&returnType=" + returnTypeString;
			apiURL += urlParameter;

			u = new URI(apiURL);
			resultTemp = super.SendRequestToServer(u, null, "", null, null);
			if (resultTemp.Result) {

				// SendRequestToServer fills mapResults: a missing or empty RETURN_STATUS counts as
				// a server error, "0" as success, and any other value returns the server's
				// RETURN_STATUSDESCR.
				String resultStr = this.mapResults.get("RETURN_STATUS");

				if( resultStr == null || resultStr.equalsIgnoreCase(""))	{
					result.Result = false;
					result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_ErrorOnServer"));
					return result;
				} else {
					if(resultStr.equalsIgnoreCase("0"))	{
						result.Result = true;
						String isHaveLicenseStr = "1";
						// Without RETURN_TOTAL, exactly one license is assumed, so the unsuffixed
						// fields are still read.
						if (this.mapResults.containsKey("RETURN_TOTAL")) {
							isHaveLicenseStr = this.mapResults.get("RETURN_TOTAL");
						}

						int isHaveLicense = StringUtil.StrToInt(isHaveLicenseStr);

						//清空当前绑定的前端信息
						LicenseBindManager.boundLicense.clear();
						LicenseBindManager.freeLicense.clear();

						// The key of the previous selection is kept in lastSelectedLicenseKey
						// before selectedLicense is reset.
						if(LicenseBindManager.selectedLicense != null)	{
							LicenseBindManager.lastSelectedLicenseKey = LicenseBindManager.selectedLicense.getKey();
						}

                        LicenseBindManager.selectedLicense = null;
						String newSelectedLicenseKey = "";

						for (int i = 0; i < isHaveLicense; i++) {

							// Field suffixes: license 0 uses the bare names, license 1 uses "_1"
							// and license 2 uses "_2". For example, the third license reads
							// RETURN_CAMERANAME_2 but RETURN_STATUS_3.
							String index = i == 0 ? "" : "_" + i;
							LicenseObj tempInfo = new LicenseObj();

							tempInfo.bindCameraName = this.mapResults.get("RETURN_CAMERANAME" + index);
							tempInfo.cameraID = StringUtil.StrToLong(this.mapResults.get("RETURN_CAMERAID" + index));
							// the per-license status keys are numbered from 1
							String status_id = "RETURN_STATUS_" + (i + 1);
							// Only a status of "Actived" (any case) enables the license; disabled
							// licenses are built but never stored.
							tempInfo.enabled = this.mapResults.get(status_id).equalsIgnoreCase("Actived");
							if(tempInfo.enabled) {
							tempInfo.licenseKeyID = this.mapResults.get("RETURN_LICENSEKEYID" + index);
							tempInfo.licenseKey = this.mapResults.get("RETURN_CAMERALICENSEKEY" + index);
							tempInfo.orderID = StringUtil.StrToLong(this.mapResults.get("RETURN_CAMERAORDERID" + index));
							tempInfo.createTime = this.mapResults.get("RETURN_CREATETIME" + index);
							tempInfo.modifyTime = this.mapResults.get("RETURN_MODIFYTIME" + index);
							tempInfo.hardwareID = StringUtil.StrToLong(this.mapResults.get("RETURN_HARDWAREID" + index));
							tempInfo.mFTPName = this.mapResults.get("RETURN_CAMERAUSER" + index);
							tempInfo.mFTPPwd = this.mapResults.get("RETURN_CAMERAPWS" + index);

							tempInfo.mType = this.mapResults.get("RETURN_TYPE" + index);
							tempInfo.mStoreType = this.mapResults.get("RETURN_STORETYPE" + index);
							tempInfo.clipDuration = StringUtil.StrToInt(this.mapResults.get("RETURN_VIDEO_CLIPDURATION" + index));
							tempInfo.retention = StringUtil.StrToInt(this.mapResults.get("RETURN_RETENTION" + index));
							tempInfo.uploadFrequency = StringUtil.StrToInt(this.mapResults.get("RETURN_UPLOADFREQUENCY" + index));

							tempInfo.resolution_img = this.mapResults.get("RETURN_IMG_RESOLUTION" + index);
							tempInfo.frameRate_img = StringUtil.StrToInt(this.mapResults.get("RETURN_IMG_FREQUENCY" + index));
							// Motion detection counts as on for "1" or "true", whereas the
							// free-plan flags accept only "1".
							tempInfo.isMotionOn_img = this.mapResults.get("RETURN_IMG_ISMOTIONDETECTION" + index).equalsIgnoreCase("1") || this.mapResults.get("RETURN_IMG_ISMOTIONDETECTION" + index).equalsIgnoreCase("true");
							tempInfo.isFreePlan_img = this.mapResults.get("RETURN_IMG_ISFREEPLAN" + index).equalsIgnoreCase("1");

							tempInfo.resolution_video = this.mapResults.get("RETURN_VIDEO_RESOLUTION" + index);
							tempInfo.frameRate_video = StringUtil.StrToInt(this.mapResults.get("RETURN_VIDEO_FREQUENCY" + index));
							tempInfo.isMotionOn_video = this.mapResults.get("RETURN_VIDEO_ISMOTIONDETECTION" + index).equalsIgnoreCase("1") || this.mapResults.get("RETURN_VIDEO_ISMOTIONDETECTION" + index).equalsIgnoreCase("true");
							tempInfo.isFreePlan_video = this.mapResults.get("RETURN_VIDEO_ISFREEPLAN" + index).equalsIgnoreCase("1");
							// Every license is treated as a free plan whenever the user type is
							// anything but "0".
							tempInfo.isFreePlan_all = !mUserType.equalsIgnoreCase("0");
							tempInfo.hasBound = !TextUtils.isEmpty(tempInfo.bindCameraName);
								if (tempInfo.enabled) {
									// Only store type "0" licenses are sorted into the shared
									// maps.
									if (tempInfo.mStoreType.equalsIgnoreCase("0")) {
										if(tempInfo.hasBound) {
											// newSelectedLicenseKey ends up holding the value from
											// the last license stored by this loop, and that value
											// later chooses the queue to copy from.
											newSelectedLicenseKey = tempInfo.getKey();
											if (tempInfo.bindCameraName.equalsIgnoreCase(mCameraName) ) {
												//绑定的摄像头名称相等
												LicenseBindManager.selectedLicense = tempInfo;
												// For free plans the recording type follows
												// tempFreeUsedType and overrides RETURN_TYPE: null,
												// empty or "video" gives "1", and any other value
												// gives "0".
												if (tempInfo.isFreePlan_all) {
													if (tempFreeUsedType != null && !tempFreeUsedType.equalsIgnoreCase("") && !tempFreeUsedType.equalsIgnoreCase("video")) {
														tempInfo.mType = "0";
													} else {
														tempInfo.mType = "1";
													}
												}
											} else {
												// Licenses bound to another camera are stored under
												// that camera's name, and the name also becomes
												// newSelectedLicenseKey.
												newSelectedLicenseKey =tempInfo.bindCameraName;
												LicenseBindManager.boundLicense.put(tempInfo.bindCameraName, tempInfo);
											}
										} else if(!tempInfo.hasBound) {
											newSelectedLicenseKey = tempInfo.getKey();
											// Unbound licenses with equal keys share one queue,
											// oldest first.
											if (LicenseBindManager.freeLicense.containsKey(newSelectedLicenseKey)) {
												LicenseBindManager.freeLicense.get(newSelectedLicenseKey).offer(tempInfo);
											} else {
												queue = new ConcurrentLinkedQueue<LicenseObj>();
												queue.offer(tempInfo);
												LicenseBindManager.freeLicense.put(newSelectedLicenseKey, queue);
											}
										}
									}
								}
							}
						}

						// For users other than "0", a copy of a reference license with the other
						// recording type is added in three cases: exactly one free key exists, no
						// other camera is bound while this camera has its license, or exactly one
						// other camera is bound while this one has none.
						if (!mUserType.equalsIgnoreCase("0")) {
							int count = LicenseBindManager.freeLicense.size();
							boolean hasAddFreeTrial = count == 1 || ((LicenseBindManager.boundLicense.size() == 0 && LicenseBindManager.selectedLicense != null) || (LicenseBindManager.boundLicense.size() == 1 && LicenseBindManager.selectedLicense == null));
							if (hasAddFreeTrial) {
								if (!TextUtils.isEmpty(newSelectedLicenseKey)) {
									// The copy's source is the head of the queue under
									// newSelectedLicenseKey, falling back to selectedLicense and
									// then to the bound license stored under that key. A missing
									// queue throws on peek; the exception is caught, leaving
									// freelicense null for the fallbacks.
									ConcurrentLinkedQueue<LicenseObj> q1 = LicenseBindManager.freeLicense.get(newSelectedLicenseKey);
									LicenseObj freelicense = null;
									try {
										freelicense = q1.peek();
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (freelicense == null)
										freelicense = LicenseBindManager.selectedLicense;
									if (freelicense == null)
										freelicense = LicenseBindManager.boundLicense.get(newSelectedLicenseKey);

									// offer the same license with the other recording type as well
									LicenseObj freelicenseOther = new LicenseObj();
									LicenseBindManager.DeepCopyToOther(freelicense, freelicenseOther);
									// The recording type toggles: "1" becomes (1+1)%2 = 0 and "0"
									// becomes 1. The copy is stored under its own key in a new
									// queue.
									int videoValue = Integer.parseInt(freelicense.mType);
									videoValue = (videoValue + 1) % 2;
									freelicenseOther.mType = videoValue + "";
									queue = new ConcurrentLinkedQueue<LicenseObj>();
									queue.offer(freelicenseOther);
									LicenseBindManager.freeLicense.put(freelicenseOther.getKey(), queue);
								}
							}
						}
						// With exactly one free key, that key is read so it can be tested for the
						// "Free trial:" prefix.
						int totalSize = LicenseBindManager.freeLicense.size();
						String licenseKeyFreeTrial = "";
						if(totalSize == 1) {
							try {
								licenseKeyFreeTrial = (String) LicenseBindManager.freeLicense.keySet().toArray()[0];
							} catch (Exception e) {
								licenseKeyFreeTrial = "";
							}
						}

						// The placeholders are added when this camera has no license and there is
						// either no free license or only one key starting with "Free trial:". Two
						// licenses with isTempPlan_all set are created, using the login and camera
						// password as FTP credentials plus fixed defaults: clipDuration 60,
						// retention 7, uploadFrequency 60 and 640x480.
						if ((LicenseBindManager.selectedLicense == null) && (LicenseBindManager.freeLicense.size() < 1 || licenseKeyFreeTrial.startsWith("Free trial:"))) {
							//添加一个免费试用的license信息
							LicenseObj tempInfo = new LicenseObj();

							tempInfo.mFTPName = mLoginStr;
							tempInfo.mFTPPwd = mCameraPWD;
							tempInfo.mType = "1";

							tempInfo.clipDuration = 60;
							tempInfo.retention = 7;
							tempInfo.uploadFrequency = 60;

							tempInfo.resolution_img = "640x480";
							tempInfo.frameRate_img = 1000;
							tempInfo.isMotionOn_img = true;
							tempInfo.isFreePlan_img = true;

							tempInfo.resolution_video = "640x480";
							tempInfo.frameRate_video = 200;
							tempInfo.isMotionOn_video = true;
							tempInfo.isFreePlan_video = true;

							tempInfo.isTempPlan_all = true;

							queue = new ConcurrentLinkedQueue<LicenseObj>();
							queue.offer(tempInfo);
							LicenseBindManager.freeLicense.put(tempInfo.getKey(), queue);

							// Same defaults as the first placeholder, but with mType "0".
							LicenseObj tempInfoOther = new LicenseObj();

							tempInfoOther.mFTPName = mLoginStr;
							tempInfoOther.mFTPPwd = mCameraPWD;
							tempInfoOther.mType = "0";
							tempInfoOther.clipDuration = 60;
							tempInfoOther.retention = 7;
							tempInfoOther.uploadFrequency = 60;

							tempInfoOther.resolution_img = "640x480";
							tempInfoOther.frameRate_img = 1000;
							tempInfoOther.isMotionOn_img = true;
							tempInfoOther.isFreePlan_img = true;

							tempInfoOther.resolution_video = "640x480";
							tempInfoOther.frameRate_video = 200;
							tempInfoOther.isMotionOn_video = true;
							tempInfoOther.isFreePlan_video = true;
							tempInfoOther.isTempPlan_all = true;
							queue = new ConcurrentLinkedQueue<LicenseObj>();
							queue.offer(tempInfoOther);
							LicenseBindManager.freeLicense.put(tempInfoOther.getKey(), queue);
						}
						// Fallback selection when no license is bound to mCameraName. When
						// tempFreeUsedType is empty or "video", the first unbound free license
						// whose key contains "video recording" is taken. Otherwise, or if none is
						// found, the first unbound one whose key contains "image recording" is
						// taken.
						if (LicenseBindManager.selectedLicense == null) {
							String selectLiceneseKeyTemp = "";
							if (TextUtils.isEmpty(tempFreeUsedType) || tempFreeUsedType.equalsIgnoreCase("video")) {
								for (String licenseKey : LicenseBindManager.freeLicense.keySet()) {
									LicenseObj freelicense = LicenseBindManager.freeLicense.get(licenseKey).peek();
									if (licenseKey.contains("video recording")) {
										if (freelicense != null) {
											if (!freelicense.hasBound) {
												LicenseBindManager.selectedLicense = freelicense;
												selectLiceneseKeyTemp = licenseKey;
												break;
											}
										}
									}
								}
							}
							if (LicenseBindManager.selectedLicense == null) {
								for (String licenseKey : LicenseBindManager.freeLicense.keySet()) {
									LicenseObj freelicense = LicenseBindManager.freeLicense.get(licenseKey).peek();
									if (licenseKey.contains("image recording")) {
										if (freelicense != null) {
											if (!freelicense.hasBound) {
												LicenseBindManager.selectedLicense = freelicense;
												selectLiceneseKeyTemp = licenseKey;
												break;
											}
										}
									}
								}
							}
							// The chosen key is passed to removeFromFreeSet; if nothing was
							// chosen, it is still the empty string.
							LicenseBindManager.removeFromFreeSet(selectLiceneseKeyTemp);
							// Licenses under a "Temp trial:" key are not sent to the server. Any
							// other unbound choice is allocated to mCameraName via
							// APIAllocateLicense, and bindCameraName is updated only when that
							// request succeeds.
							if(!selectLiceneseKeyTemp.contains("Temp trial:")) {

								//为当前未绑定摄像头名称的台号自动绑定当前设定的摄像头名称

								if(!LicenseBindManager.selectedLicense.hasBound) {
									APIAllocateLicense mApi = new APIAllocateLicense(LicenseBindManager.selectedLicense.licenseKey, mCameraName);
									if(mApi.StartRequest().Result) {
										LicenseBindManager.selectedLicense.bindCameraName = mCameraName;
									}
								}
							}
						}

					} else {
						// Non-zero status: the server's description is returned with Result false.
						result.Result = false;
						result.Description = this.mapResults.get("RETURN_STATUSDESCR");
						return result;
					}
				}
			} else {
				// Failure from SendRequestToServer: its description is passed through.
				result.Result = false;
				result.Description = resultTemp.Description;
				return result;
			}

		} catch	(Resources.NotFoundException e) {
			// A missing string resource is only logged, and the result is returned as it stands.
			e.printStackTrace();
		} catch (URISyntaxException e) {
			// An invalid URL reports its parse message.
			result.Result = false;
			result.Description = e.getMessage();
		}

		return result;
	}

}
