/*
 * Builds lookup tables from the public static fields of resource classes: each class becomes a map
 * from field name to an Integer id or an int[]. Setup or SetupII must run before the Get*ID
 * methods, and Initlize must run before GetString. The shared instance comes from getInstance.
 */
package dhq.common.util;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.HashMap;

public class LocalResource {
	/**
	 * Outer key is the class simple name, such as "string" or "layout"; the inner map goes from
	 * field name to an Integer or int[].
	 */
	private HashMap<String, HashMap<String, Object>> resHashMap = new HashMap<String, HashMap<String, Object>>();
	private Resources _res = null;
	
	public void Initlize( Resources res ){
		_res = res;
	}
	
	/**
	 * 这种方式支持获取出所有类型的子值
	 * */
	public void SetupII( Class[] clazzList ){
		// Reads fields with get(null), so only static fields give values.
		for ( Class clazz : clazzList ){
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			Field[] fields = clazz.getFields();
			
			for ( Field f : fields ){
				try {
					// Array values are stored as int[], and other values are parsed from their
					// text. A non-numeric value prints its NumberFormatException and that field is
					// left out.
					if ( f.get(null).getClass().isArray() ){
						map.put(f.getName(), (int[])f.get(null) );
					}else{
						map.put(f.getName(), Integer.parseInt( f.get(null).toString() ));
					}
					
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			// A later class with the same simple name replaces the earlier map.
			resHashMap.put(clazz.getSimpleName(), map);
		}
	}
	
	
	/**
	 * Throws NullPointerException if no "styleable" group was set up. An unknown name returns
	 * null. The same holds for each Get*ID lookup below.
	 */
	public Integer GetStyleableID( String refName ){
		return (Integer) resHashMap.get("styleable").get(refName);
	}
	
	public int[] GetStyleableIDSet( String refName ){
		return  (int[])resHashMap.get("styleable").get(refName);
	}
	
	public Integer GetColorID( String refName ){
		return (Integer) resHashMap.get("color").get(refName);
	}
	
	public Integer GetLayoutID( String refName ){
		return (Integer) resHashMap.get("layout").get(refName);
	}
	
	public Integer GetStringID( String refName ){
		return (Integer) resHashMap.get("string").get(refName);
	}
	public Integer GetAttrID( String refName ){
		return (Integer) resHashMap.get("attr").get(refName);
	}
	public Integer GetDimenID( String refName ){
		return (Integer) resHashMap.get("dimen").get(refName);
	}
	
	public String GetString( String refName ){
		try {
			// Any failure, such as an unknown name unboxing null or no Resources set, yields "".
			return _res.getString(  (Integer)resHashMap.get("string").get(refName) );
		} catch (Exception e) {
			return "";
		}
		
	}
	
	public Integer GetDrawableID( String refName ){
		return (Integer) resHashMap.get("drawable").get(refName);
	}
	
	public Integer GetMipmapID( String refName ){
		return (Integer) resHashMap.get("mipmap").get(refName);
	}
	
	
	public Integer GetIDID( String refName ){
		return (Integer) resHashMap.get("id").get(refName);
	}
	
	public Integer GetStyleID( String refName ){
		return (Integer) resHashMap.get("style").get(refName);
	}
	
	public Integer GetAnimationID( String refName ){
		return (Integer) resHashMap.get("anim").get(refName);
	}
	
	public void Setup(Object[] clazzList){
		for(int i=0; i< clazzList.length; i++)
		{
			// Takes instances and reads the fields of their runtime class, so Class objects belong
			// in SetupII instead.
			Class c = clazzList[i].getClass();
					
	        HashMap<String, Object> map = new HashMap<String,Object>();
	       
	        Field[] fileds = c.getFields();
	        
	        for( int k=0;k<fileds.length;k++){
	        	
	        	try {
					if ( fileds[k].get(null).getClass().isArray() ){
						 map.put(fileds[k].getName(), (int[])fileds[k].get(null) );
					}else{
						map.put(fileds[k].getName(), Integer.parseInt( fileds[k].get(null).toString() ));
					}
	        	} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
	        }
	        
	        resHashMap.put(c.getSimpleName(), map);
		}
	}

	static LocalResource _instance = null;
	
	/**
	 * Created lazily on first call, and the same instance is returned afterwards.
	 */
	public static LocalResource getInstance() {
		if (_instance == null ){
			_instance = new LocalResource();
		}
		return _instance;
	}
}
