/*
 * Wraps a HashMap as a cache keyed by string. Get returns null both for a missing key and for a
 * key stored with null, and Remove ignores a null key.
 */
package dhq.common.util;

import java.util.HashMap;

public class MemoryCache {
    private HashMap<String, Object> hhCache = null;
    public MemoryCache(){
    	hhCache = new HashMap<String, Object>();
    }
    
    public void Set( String sKey, Object oValue  ){
    	hhCache.put(sKey , oValue);
    }
    
    public Object Get( String sKey  ){
    	if ( hhCache.containsKey(sKey) )
    		return hhCache.get(sKey);
    	else{
    		return null;
    	}
    			
    }
    
    public void Remove( String sKey  ){
    	if ( sKey != null )
    		hhCache.remove(sKey);
    }
}
