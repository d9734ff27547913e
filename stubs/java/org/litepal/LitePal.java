// Stands in for LitePal's org.litepal.LitePal: opens the app's SQLite database for DataSupport.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LitePal {
    private static SQLiteDatabase database;

    public static void initialize(Context context) {
        // The name is fixed and litepal.xml is never read.
        database = context.openOrCreateDatabase("mall.db", Context.MODE_PRIVATE, null);
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }
}
