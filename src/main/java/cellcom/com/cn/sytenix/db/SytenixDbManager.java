/*
 * Stores door-opening records in a local SQLite table and hands them back as JSON. Every method
 * goes through db(), which reuses the cached handle while it is open, or else opens the file,
 * creates the table if needed and caches the new handle. addOpenDoorLog writes one row,
 * getOpenDoorLogs reads every row into a JSON array, and deleteAllOpenDoorLog empties the table.
 */
package cellcom.com.cn.sytenix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Door openings not yet reported (kept while offline), uploaded together through dl_dooropenlist. */
public class SytenixDbManager {
    /**
     * The order matters: getOpenDoorLogs reads cursor column i under the key COLUMNS[i], so the
     * JSON keys follow this list.
     */
    private static final String[] COLUMNS = {"pid", "state", "msg", "opentime", "mode", "rssi"};

    private static SQLiteDatabase sDb;

    /**
     * Synchronized so two threads cannot both open the file and overwrite sDb. The application
     * context keeps the cached handle from holding on to an activity.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (sDb != null && sDb.isOpen()) {
            return sDb;
        }
        SQLiteDatabase db = context.getApplicationContext().openOrCreateDatabase("sytenix.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS opendoorlog (pid TEXT, state TEXT, msg TEXT, opentime TEXT, mode TEXT, rssi TEXT)");
        sDb = db;
        return db;
    }

    /**
     * Numbers go in as text to match the all-TEXT table, so state 0 is stored as "0". Rows have no
     * id, so a record added twice stays as two rows.
     */
    public static void addOpenDoorLog(Context context, String pid, int state, String msg, String opentime, int mode, int rssi) {
        ContentValues v = new ContentValues();
        v.put("pid", pid);
        v.put("state", state + "");
        v.put("msg", msg);
        v.put("opentime", opentime);
        v.put("mode", mode + "");
        v.put("rssi", rssi + "");
        db(context).insert("opendoorlog", null, v);
    }

    /** The kept openings as a JSON array of objects (the keys of dl_dooropennotify), or null when none. */
    public static String getOpenDoorLogs(Context context) {
        JsonArray list = new JsonArray();
        try (Cursor c = db(context).query("opendoorlog", COLUMNS, null, null, null, null, null)) {
            while (c.moveToNext()) {
                JsonObject o = new JsonObject();
                for (int i = 0; i < COLUMNS.length; i++) {
                    o.addProperty(COLUMNS[i], c.getString(i));
                }
                list.add(o);
            }
        }
        // An empty table gives null rather than "[]", so a caller can test for null and skip the
        // upload.
        return list.size() == 0 ? null : list.toString();
    }

    public static void deleteAllOpenDoorLog(Context context) {
        db(context).delete("opendoorlog", null, null);
    }
}
