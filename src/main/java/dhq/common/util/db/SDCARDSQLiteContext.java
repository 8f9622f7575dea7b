/*
 * Redirects SQLite database creation and lookup to one fixed file, location + separator + db,
 * whatever database name is requested. SDCARDSQLiteHelper wraps its context in this class so the
 * helper's database lives at that path.
 */
package dhq.common.util.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.File;

public class SDCARDSQLiteContext extends ContextWrapper {
    private String mDBPath;
    public SDCARDSQLiteContext(Context base,String location,String db) {
        super(base);
        // For example, location "/sdcard/app" and db "files.db" give "/sdcard/app/files.db".
        mDBPath=location+File.separator+db;
    }

    // The requested name is ignored; the database always lives at mDBPath
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name,
                                               int mode, SQLiteDatabase.CursorFactory factory,
                                               @Nullable DatabaseErrorHandler errorHandler) {
        return super.openOrCreateDatabase(mDBPath, mode, factory,errorHandler);
    }

    /**
     * The overload without an error handler is redirected too, so every open call here uses the
     * same file.
     */
    public SQLiteDatabase openOrCreateDatabase(String name,int mode, SQLiteDatabase.CursorFactory factory) {
        return super.openOrCreateDatabase(mDBPath,mode,factory);
    }

    @Override
    public File getDatabasePath(String name) {
        // Returning the same file here as in the open calls sends path lookups to that one
        // location too.
        return new File(mDBPath);
    }
}
