/*
 * Provides one lazily built SQLiteOpenHelper for the whole process, using the application context,
 * a database name read from string resources, and schema version 11. Schema creation and version
 * upgrades are passed to a LanlemexDB wrapped around the database that SQLiteOpenHelper hands in.
 */
package net.lanlemex.viewer.data.sources.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.utils.Log;

class LanlemexDbHelper extends SQLiteOpenHelper {
      private static LanlemexDbHelper instance = null;

    public static final int DB_VERSION = 11;

    /**
     * Evaluates to 12; the helper itself opens the database with DB_VERSION.
     */
    public static final int DB_VERSION_SERVER_SIDE_PARAMS_NEW_ISSUE_ADDED = DB_VERSION + 1;

    /**
     * The first call builds the helper, and every later call returns that same instance.
     */
    static LanlemexDbHelper getInstance() {
        if(instance == null)
            instance = new LanlemexDbHelper();
        return instance;
    }

    private LanlemexDbHelper() {
        super(MagazineApplication.getInstance().getApplicationContext(),
                MagazineApplication.getInstance().getResources().getString(R.string.databaseName), null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d("DBCreate", "Database OnCreate");
        new LanlemexDB(database).onCreate();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(getClass().getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        new LanlemexDB(database).onUpgrade(oldVersion, newVersion);
    }
}
