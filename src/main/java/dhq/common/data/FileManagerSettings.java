/*
 * Fixed string names tied to last-refresh tracking, a refresh marker string, and refresh intervals
 * in milliseconds.
 */
package dhq.common.data;

public class FileManagerSettings {
   
	public static final String rootLastRefreshName="rootlastRefresh";
	public static final String shareRootLastRefreshName="sharerootlastRefresh";
	public static final String lastRefreshTimeOfServerPath="lastRefreshtimeofserverpath";
	public static final String  shareNameLastRefreshName="shareNamelastRefresh";
	
	/**
	 * 5*60*1000 = 300000 ms; the constants below give 180000, 60000 and 30000 ms.
	 */
	public static final long  serverRootRefreshInterval =5*60*1000;
	public static final long  serverRootRefreshInterval_3M =3*60*1000;
	public static final long  serverRootRefreshInterval_1M =1*60*1000;
	public static final long serverRefreshInterval_30S=30*1000;
	
	public static final String needRefreshStr="ifneedRefresh=true";
	
}
