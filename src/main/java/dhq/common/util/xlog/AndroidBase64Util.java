/*
 * Turns a string into base-64 text of its UTF-8 bytes, for callers that need those bytes as plain
 * text.
 */
package dhq.common.util.xlog;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 工具
 */
public class AndroidBase64Util {

    /**
     * UTF-8 字符串编码为一行 Base64（不换行，可放入 JSON）
     */
    public static String encodeStringToBase64(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
