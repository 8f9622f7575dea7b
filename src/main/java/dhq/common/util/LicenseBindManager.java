/*
 * Keeps license state in static fields that the whole process shares: unbound licenses are queued
 * per key in freeLicense, and bound licenses are held by key in boundLicense. removeFromFreeSet
 * and putBackToFreeSet move licenses out of and into the free queues. getFromAll looks in the free
 * queues before the bound map. getLicenses flattens the selected license, the free queues and the
 * bound map into the parallel entries and entryValues arrays, so it must be called again after the
 * maps change.
 */
package dhq.common.util;

import dhq.common.data.LicenseObj;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LicenseBindManager {
	public static Map<String , LicenseObj> boundLicense = new ConcurrentHashMap<String, LicenseObj>();
	/**
	 * Several licenses can share one key, so each key maps to a FIFO queue of interchangeable
	 * unbound licenses.
	 */
	public static Map<String , ConcurrentLinkedQueue<LicenseObj>> freeLicense = new ConcurrentHashMap<String, ConcurrentLinkedQueue<LicenseObj>>();
	
	//当前选择的license键值：可能是有效未绑定的license，也可能是已经绑定的license
	public static LicenseObj selectedLicense = null;
	public static String lastSelectedLicenseKey = "";
	/**
	 * With two or more queued, only the head is dropped, for example 3 to 2. With one, the whole
	 * key is removed, so a queue is never left empty by this method. A missing key is a no-op.
	 */
	public static void removeFromFreeSet(String key){
		ConcurrentLinkedQueue<LicenseObj> queue =  freeLicense.get(key);
		if ( queue != null && queue.size()>1 ){
			queue.poll();
		}else{
			freeLicense.remove(key);
		}
	}
	/**
	 * Assigns each listed field onto an existing object instead of replacing it, so code already
	 * holding destination sees the new values.
	 */
	public static void DeepCopyToOther(LicenseObj temp , LicenseObj destination){
		destination.mType = temp.mType;
		destination.bindCameraName = temp.bindCameraName;
		destination.cameraID = temp.cameraID;
		destination.enabled = temp.enabled;
		destination.licenseKeyID = temp.licenseKeyID;
		destination.licenseKey = temp.licenseKey;
		destination.orderID = temp.orderID;
		destination.createTime = temp.createTime;
		destination.modifyTime = temp.modifyTime;
		destination.hardwareID = temp.hardwareID;
		destination.mFTPName = temp.mFTPName;
		destination.mFTPPwd = temp.mFTPPwd;
		
		destination.mStoreType = temp.mStoreType;
		destination.clipDuration = temp.clipDuration;
		destination.retention = temp.retention;
		destination.uploadFrequency = temp.uploadFrequency;
		
		destination.resolution_img = temp.resolution_img;
		destination.frameRate_img = temp.frameRate_img;
		destination.isMotionOn_img = temp.isMotionOn_img;
		destination.isFreePlan_img = temp.isFreePlan_img;
		
		
		destination.resolution_video = temp.resolution_video;
		destination.frameRate_video = temp.frameRate_video;
		destination.isMotionOn_video = temp.isMotionOn_video;
		destination.isFreePlan_video = temp.isFreePlan_video;
		
		
		destination.isTempPlan_all = temp.isTempPlan_all;
		destination.isFreePlan_all = temp.isFreePlan_all;
		
		destination.hasBound = temp.hasBound;
		
	}
	/**
	 * Appends to the tail, so the head that getFromAll and removeFromFreeSet use stays the oldest
	 * free license.
	 */
	public static void putBackToFreeSet(LicenseObj license){
		ConcurrentLinkedQueue<LicenseObj> queue =  freeLicense.get(license.getKey());
		if (queue != null){
			queue.offer(license);
		}else{
			queue = new ConcurrentLinkedQueue<LicenseObj>();
			queue.offer(license);
			freeLicense.put(license.getKey(),queue);
		}
	}
	
	/**
	 * Free licenses win when a key is in both collections. The head is only peeked, not removed.
	 * Returns null when the key is in neither.
	 */
	public static LicenseObj getFromAll(String keyID){
		LicenseObj licenseObj = null;
		ConcurrentLinkedQueue<LicenseObj> queue = LicenseBindManager.freeLicense.get(keyID);
		if ( queue == null ){//在已经绑定的集合中
			licenseObj = LicenseBindManager.boundLicense.get(keyID);
		}else{//在未绑定的集合中
			licenseObj = (LicenseObj) queue.peek();
		}
		return licenseObj;
	}
	static ArrayList<String> ketStrS = new ArrayList<String>();//用来保存license key的数组
	static ArrayList<String> vatStrS = new ArrayList<String>();//用来保存与license key对应的值（license key或camera name）的数组
	
	/**
	 * Parallel arrays: entries[i] is the display label and entryValues[i] is the value stored for
	 * that choice.
	 */
	public static String[] entries;
	public static String[] entryValues;
	
	/**
	 * Builds entries in a fixed order: the selected license first, then one entry per free key,
	 * then the bound licenses.
	 */
	public static void getLicenses(){
		ketStrS.clear();
		vatStrS.clear();
		
		if ( LicenseBindManager.selectedLicense != null ){//添加当前选定的license
			ketStrS.add( selectedLicense.getKey() );
			vatStrS.add( selectedLicense.getKey() );
		}

		/**
		 * 查找当前可用于绑定的license
		 * */
		for ( String key : LicenseBindManager.freeLicense.keySet() ){
			ConcurrentLinkedQueue<LicenseObj> queue = LicenseBindManager.freeLicense.get(key);
			if ( queue == null ){
				continue;
			}
			LicenseObj obj = (LicenseObj) queue.peek();
			// A key with 3 queued licenses "K" gets the label "K [3 licenses]" but the value "K",
			// so the count never reaches the stored value.
			if ( queue.size() >1 ){
				ketStrS.add(obj.getKey() + " [" + queue.size() + " licenses]");			
			}else{
				ketStrS.add(obj.getKey() );
			}
			vatStrS.add(obj.getKey());
		}
		
		
		for ( String key : LicenseBindManager.boundLicense.keySet() ){
			LicenseObj obj = LicenseBindManager.boundLicense.get(key);
			// Skips a bound license when its camera name already appears among the labels
			// collected so far. Otherwise the label is the key and the value is the camera name.
			if ( ketStrS.contains(obj.bindCameraName) ){
				continue;
			}else{
				ketStrS.add(obj.getKey());
				vatStrS.add( obj.bindCameraName );
			}
		}
		
		entries = ketStrS.toArray(new String[ketStrS.size()]);
		entryValues = vatStrS.toArray( new String[vatStrS.size()]);
	}
	
	/**
	 * With mType "1" the video motion flag decides, and any other type uses the image flag. The
	 * result is true when that flag is off and false when nothing is selected. mType must be
	 * non-null.
	 */
	public static boolean isContinuous(){
		if ( selectedLicense == null )
			return false;
		if ( ( !selectedLicense.isMotionOn_img && !selectedLicense.mType.equalsIgnoreCase("1") ) || ( !selectedLicense.isMotionOn_video && selectedLicense.mType.equalsIgnoreCase("1") ) ){
			return true;
		}
		return false;
	}
}
