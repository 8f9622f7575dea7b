/*
 * Process-wide key-value store that keeps each value only through a WeakReference, so a value can
 * disappear once nothing else references it.
 */
package dhq.common.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DataHolder {
	public static String keyforAlbum_local = "localpath";
	
	private Map dataList = new HashMap();
	private static volatile DataHolder instance;

	/**
	 * Double-checked locking on the volatile field yields one instance even when threads race on
	 * first use.
	 */
	public static DataHolder getInstance() {
		if (instance == null) {
			synchronized (DataHolder.class) {
				if (instance == null)
					instance = new DataHolder();
			}
		}
		return (instance);
	}

	public void setData(String key, Object value) {
		WeakReference<Object> v = new WeakReference<Object>(value);
		dataList.put(key, v);
	}
	
	/**
	 * Returns null both for an unknown key and for a value that has already been collected.
	 */
	public Object getData(String key) {
		  WeakReference v = (WeakReference)dataList.get(key);
		  if(v != null) {
			  return v.get();
		  }
		  
		  return null;
	}
}
