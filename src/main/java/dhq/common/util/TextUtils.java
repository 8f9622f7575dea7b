/*
 * Treats a string as empty only when it is null or has zero length; whitespace counts as content.
 */
package dhq.common.util;

public class TextUtils {

    public static boolean isEmpty(String data)
    {
        return data == null || "".equalsIgnoreCase(data);
    }
}
