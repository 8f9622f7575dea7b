/*
 * Stores small typed key-value settings as one JSON object in a file in the app's private files
 * directory. Every put reads the whole file, changes one key and writes the whole object back.
 * Every get reads and parses the file again, with no cache. Each call runs under one lock per
 * instance, so two instances on the same file do not exclude each other. Writes go to a temporary
 * file that is then renamed over the real one.
 */
package dhq.common.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleFileDB{

    private static final String TAG = "FileKeyValueStore";
    private static final String DEFAULT_FILENAME = "app_config.json";
    /**
     * Kept as the application context so the store does not hold on to an Activity.
     */
    private final Context mContext;
    private final String mFileName;
    private final Object mLock = new Object();

    /**
     * 使用默认文件名 "app_config.json" 初始化存储库。
     * @param context 应用上下文。
     */
    public SimpleFileDB(Context context) {
        this(context, DEFAULT_FILENAME);
    }

    /**
     * 使用自定义文件名初始化存储库。
     *
     * @param context  应用上下文。
     * @param fileName 用于存储数据的文件名。
     */
    public SimpleFileDB(Context context, String fileName) {

        this.mContext = context.getApplicationContext();
        this.mFileName = fileName;
    }

    // --- Put Methods ---

    public void putString(String key, String value) {
        // The lock spans both the read and the write, so two puts from this instance cannot each
        // read the old file and drop the other's key.
        synchronized (mLock) {
            JSONObject json = readJsonFromFile();
            try {
                json.put(key, value);
                writeJsonToFile(json);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to put string for key: " + key, e);
            }
        }
    }

    public void putBoolean(String key, boolean value) {
        synchronized (mLock) {
            JSONObject json = readJsonFromFile();
            try {
                json.put(key, value);
                writeJsonToFile(json);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to put boolean for key: " + key, e);
            }
        }
    }

    public void putInt(String key, int value) {
        synchronized (mLock) {
            JSONObject json = readJsonFromFile();
            try {
                json.put(key, value);
                writeJsonToFile(json);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to put int for key: " + key, e);
            }
        }
    }

    public void putLong(String key, long value) {
        synchronized (mLock) {
            JSONObject json = readJsonFromFile();
            try {
                json.put(key, value);
                writeJsonToFile(json);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to put long for key: " + key, e);
            }
        }
    }


    // --- Get Methods ---

    /**
     * 获取一个字符串值。
     * @param key 键。
     * @param defaultValue 如果键不存在时返回的默认值。
     * @return 存储的字符串或默认值。
     */
    public String getString(String key, String defaultValue) {
        synchronized (mLock) {
            JSONObject json = readJsonFromFile();
            return json.optString(key, defaultValue);
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        synchronized (mLock) {
            JSONObject json = readJsonFromFile();
            return json.optBoolean(key, defaultValue);
        }
    }

    public int getInt(String key, int defaultValue) {
        synchronized (mLock) {
            JSONObject json = readJsonFromFile();
            // Returns the default when the key is missing. The opt methods also convert stored
            // values, so a stored "7" read with getInt gives 7.
            return json.optInt(key, defaultValue);
        }
    }
    public long getLong(String key, long defaultValue) {
        synchronized (mLock) {
            JSONObject json = readJsonFromFile();
            return json.optLong(key, defaultValue);
        }
    }

    // --- Private Helper Methods ---

    private JSONObject readJsonFromFile() {
        File configFile = new File(mContext.getFilesDir(), mFileName);
        // A missing file counts as an empty store, so the first put creates it.
        if (!configFile.exists()) {
            return new JSONObject();
        }

        StringBuilder stringBuilder = new StringBuilder();
        try (FileInputStream fis = new FileInputStream(configFile);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without newlines, which JSON parsing ignores between tokens.
                stringBuilder.append(line);
            }
            return new JSONObject(stringBuilder.toString());
        } catch (Exception e) {
            // An unreadable or unparsable file is treated as empty, so the next put writes a file
            // holding only the key it sets.
            Log.e(TAG, "Failed to read config file: " + configFile.getAbsolutePath(), e);
            return new JSONObject();
        }
    }

    private void writeJsonToFile(JSONObject json) {
        File configDir = mContext.getFilesDir();
        File configFile = new File(configDir, mFileName);
        // Writing to a side file and then renaming it keeps readers from seeing a half-written
        // file. If anything fails, the old file stays as it was.
        File tempFile = new File(configDir, mFileName + ".tmp");

        try (FileOutputStream fos = new FileOutputStream(tempFile)) {
            String contentToWrite = json.toString(2); // 使用缩进格式化，方便阅读
            fos.write(contentToWrite.getBytes(StandardCharsets.UTF_8));
            fos.flush();

            // renameTo signals failure only by returning false, so that case is turned into an
            // exception to reach the cleanup below.
            if (!tempFile.renameTo(configFile)) {
                throw new IOException("Failed to rename temp file to " + configFile.getName());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to write config file", e);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }
}
