/*
 * Holds two fixed string constants: a query-parameter prefix and a short version prefix.
 */
package dhq.common.api;

public class APIVersionKeysManager {
	 public final  static String LiveURLUniqueKey="?uniquekeycftp=";
	    public final static String LiveURLENCodeVersion="01-";
}
