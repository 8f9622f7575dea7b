package dhq.common.util.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /** Several caches share DHQ_FileFolders; the second helper's table must exist too. */
    @Test
    public void helpersSharingOneFileEachGetTheirTable() {
        SQLiteDatabase first = new DatabaseHelper(RuntimeEnvironment.getApplication(), "DHQ_FileFolders",
                "create table if not exists T1 (a TEXT)", null, 1).getReadableDatabase();
        SQLiteDatabase second = new DatabaseHelper(RuntimeEnvironment.getApplication(), "T2", "DHQ_FileFolders",
                "create table if not exists T2 (b TEXT)",
                new String[]{"CREATE INDEX If not exists B_INDEX ON T2(b);"}, 1).getReadableDatabase();

        second.execSQL("insert into T2 (b) values ('" + DatabaseHelper.ToSecureString("it's") + "')");
        Cursor c = first.rawQuery("select b from T2", null);
        c.moveToFirst();
        assertEquals("it's", c.getString(0));
        c.close();
    }
}
