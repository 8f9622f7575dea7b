/*
 * Holds one shared string constant whose value is its own name.
 */
package dhq.common.util;

public class SPNamesUtil {
    public static final String Minitor_sb_worker = "Minitor_sb_worker";


}
