/*
 * Owns the app's local SQLite schema and the queries on it, working on the one SQLiteDatabase
 * given to the constructor. The constants name five tables and their columns. The assembler
 * classes use the same column constants to build the ContentValues that the add and update methods
 * write, and to read the Cursors the get methods return. onCreate builds the tables the other
 * methods need, and onUpgrade recreates the config and banner tables. Cursors from the get methods
 * belong to the caller to close, while the count and directory checks close their own.
 */
package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.lanlemex.viewer.utils.StringUtilities;

@SuppressWarnings("WeakerAccess")
class LanlemexDB {

  /**
   * Table names are private, so other classes reach the tables only through the methods below. The
   * column names stay package-visible for the assemblers.
   */
  private static final String TABLE_JOURNAL = "journal";
  private static final String TABLE_SERIES = "series";
  private static final String TABLE_BANNER_EVENTS = "banner_events";
  private static final String TABLE_BANNERS = "banners";
  private static final String TABLE_SERVER_CONFIG = "server_configuration";

  /**
   * Column names are shared by the create statements, the assemblers and the query methods.
   * Changing a value renames the column only in tables created afterwards; nothing here rebuilds
   * the journal table, so existing databases would keep the old name.
   */
  static final String SAVE_DIRECTORY = "saveAddress";
  static final String _ID = "_id";
  static final String FILENAME = "filename";
  static final String USERNAME = "username";
  static final String DOWNLOAD_URL = "downloadurl";
  static final String SKU_NAME = "skyname";
  static final String ARCHIVE_NAME = "archiveName";
  static final String CAPTION = "caption";
  static final String PUBLISHED_DATE = "pdate";
  static final String APPROVED_DATE = "adate";
  static final String SUBMITTED_DATE = "sdate";
  static final String PUBLISHED_STATUS = "publishedStatus";
  static final String FILE_SIZE = "filesize";
  static final String DOWNLOAD_STATUS = "downloadStatus";
  static final String BYTES = "bytes";
  static final String DOWNLOADED_BYTES = "downlbytes";
  static final String PURCHASE_STATUS = "purhasestatus";
  static final String PREVIEW = "previewurl";
  static final String VERSION = "verjournal";
  static final String POSITION = "position";
  static final String SERIES = "series";
  static final String SERIES_ID = "series_id";
  static final String SERIES_NAME = "series_name";
  static final String BANNER_EVENT_URL = "banner_event_url";
  static final String BANNER_BANNER_ID = "banner_banner_id";
  static final String BANNER_EVENT_TYPE = "banner_event_type";
  static final String BANNER_ELEMENT_TYPE = "banner_element_type";
  static final String BANNER_ELEMENT_GUID = "banner_element_guid";
  static final String BANNER_EVENT_TIME = "banner_event_time";
  static final String BANNER_DEVICE_ID = "banner_device_id";
  static final String BANNER_ELEMENT_DATA = "banner_event_element_data";

  static final String BANNER_ID = "banner_id";
  static final String BANNER_URL = "banner_url";
  static final String BANNER_EVENTS_URL = "banner_events_url";

  /**
   * COUNTER is declared further down. The qualified name LanlemexDB.COUNTER makes this forward
   * reference legal, and because COUNTER is a compile-time constant, its value rather than null is
   * inlined into the query.
   */
  private static final String QUERY_COUNT = "SELECT COUNT("
          + LanlemexDB._ID
          + ") AS "
          + LanlemexDB.COUNTER
          + " FROM "
          + TABLE_JOURNAL;

  private static final String QUERY_COUNT_SERIES = "SELECT COUNT("
          + LanlemexDB._ID
          + ") AS "
          + LanlemexDB.COUNTER
          + " FROM "
          + TABLE_SERIES;

  /**
   * Journals are ordered newest first, by published date for the full list and by submitted date
   * for one user's list. Dates are compared as stored, so text dates order correctly only if their
   * format sorts lexically.
   */
  private static final String SORTING_BASE = LanlemexDB.PUBLISHED_DATE + " DESC";
  private static final String SORTING_VIEWER = LanlemexDB.SUBMITTED_DATE + " DESC";
  private static final String COUNTER = "counter";
  private static final String SORTING_BASE_SERIES = LanlemexDB.SERIES_ID + " DESC";

  static final String SERVER_CONFIG_NEW_ISSUE_BAND_TEXT = "server_config_new_issue_band_text";
  static final String SERVER_CONFIG_NEW_ISSUE_BAND_POSITION = "server_config_new_issue_band_position";
  static final String SERVER_CONFIG_MESSAGE = "server_config_message";
  static final String SERVER_CONFIG_MAGAZINE_DESIGN_LANDSCAPE = "server_config_magazine_design_landscape";
  static final String SERVER_CONFIG_MAGAZINE_DESIGN_TYPE = "server_config_magazine_design_type";
  static final String SERVER_CONFIG_MAGAZINE_PREVIEW_TYPE = "server_config_magazine_preview_type";
  static final String SERVER_CONFIG_PHONE_LINK = "server_config_phone_link";
  static final String SERVER_CONFIG_MAIL_LINK = "server_config_mail_link";
  static final String SERVER_CONFIG_WEB_LINK = "server_config_web_link";
  static final String SERVER_CONFIG_HTML = "server_config_html";
  static final String SERVER_CONFIG_TEXT = "server_config_text";
  static final String SERVER_CONFIG_INFOBLOCK = "server_config_infoblock";
  static final String SERVER_CONFIG_MAP = "server_config_map";
  static final String SERVER_CONFIG_SLIDESHOW = "server_config_slideshow";
  static final String SERVER_CONFIG_AUDIO = "server_config_audio";
  static final String SERVER_CONFIG_VIDEO = "server_config_video";
  static final String SERVER_CONFIG_SHOW_BANNERS = "server_config_show_banners";
  static final String SERVER_CONFIG_ALLOW_PAYMENTS = "server_config_allow_payments";
  static final String SERVER_CONFIG_ALLOW_COUPONS = "server_config_allow_coupons";
  static final String SERVER_CONFIG_ALLOW_LOGIN = "server_config_allow_login";

  static final int SERVER_CONFIG_PARAMS_COUNT = 18;
  /**
   * Prefix shared by every server config column; the create statement below also uses it to build
   * two columns that have no constant of their own.
   */
  static final String SERVER_CONFIG_PREFIX = "server_config_";

  /**
   * Journal columns after _id have no declared type, so SQLite keeps each value in the type it was
   * inserted with: the 1 or 0 flags stay integers and dates stay text.
   */
  private static final String CREATE_TABLE_JOURNAL =
          "create table "
                  + TABLE_JOURNAL
                  + " ( "
                  + LanlemexDB._ID
                  + " integer primary key autoincrement, "
                  + LanlemexDB.FILENAME
                  + ", "
                  + LanlemexDB.USERNAME
                  + ", "
                  + LanlemexDB.DOWNLOAD_URL
                  + ", "
                  + LanlemexDB.SKU_NAME
                  + ", "
                  + LanlemexDB.SAVE_DIRECTORY
                  + ", "
                  + LanlemexDB.ARCHIVE_NAME
                  + ", "
                  + LanlemexDB.CAPTION
                  + ", "
                  + LanlemexDB.PUBLISHED_DATE
                  + ", "
                  + LanlemexDB.SUBMITTED_DATE
                  + ", "
                  + LanlemexDB.APPROVED_DATE
                  + ", "
                  + LanlemexDB.FILE_SIZE
                  + ", "
                  + LanlemexDB.BYTES
                  + ", "
                  + LanlemexDB.DOWNLOADED_BYTES
                  + ", "
                  + LanlemexDB.DOWNLOAD_STATUS
                  + ", "
                  + LanlemexDB.PUBLISHED_STATUS
                  + ","
                  + LanlemexDB.PREVIEW
                  + ", "
                  + LanlemexDB.PURCHASE_STATUS
                  + ", "
                  + LanlemexDB.VERSION
                  + ", "
                  + LanlemexDB.POSITION
                  + ", "
                  + LanlemexDB.SERIES
                  + ");";

  private static final String CREATE_TABLE_SERIES =
          "create table "
                  + TABLE_SERIES
                  + " ( "
                  + LanlemexDB._ID
                  + " integer primary key autoincrement, "
                  + LanlemexDB.SERIES_ID
                  + ", "
                  + LanlemexDB.SERIES_NAME
                  + ");";

  /**
   * Banner event columns are declared TEXT, so SQLite stores any number written to them as text.
   */
  private static final String CREATE_TABLE_BANNER_EVENTS =
          "create table "
                  + TABLE_BANNER_EVENTS
                  + " ( "
                  + LanlemexDB._ID
                  + " integer primary key autoincrement, "
                  + LanlemexDB.BANNER_EVENT_URL
                  + " TEXT , "
                  + LanlemexDB.BANNER_BANNER_ID
                  + " TEXT, "
                  + LanlemexDB.BANNER_EVENT_TYPE
                  + " TEXT, "
                  + LanlemexDB.BANNER_ELEMENT_TYPE
                  + " TEXT, "
                  + LanlemexDB.BANNER_ELEMENT_GUID
                  + " TEXT, "
                  + LanlemexDB.BANNER_EVENT_TIME
                  + " TEXT, "
                  + LanlemexDB.BANNER_DEVICE_ID
                  + " TEXT, "
                  + LanlemexDB.BANNER_ELEMENT_DATA
                  + " TEXT"
                  + ");";

  private static final String CREATE_TABLE_BANNERS =
          "create table "
                  + TABLE_BANNERS
                  + " ( "
                  + LanlemexDB._ID
                  + " integer primary key autoincrement, "
                  + LanlemexDB.BANNER_ID
                  + " TEXT , "
                  + LanlemexDB.BANNER_URL
                  + " TEXT, "
                  + LanlemexDB.BANNER_EVENTS_URL
                  + " TEXT"
                  + ");";

  /**
   * Every key passed to addServerConfig must name one of these columns, or SQLite rejects the
   * insert. The last two columns come from SERVER_CONFIG_PREFIX joined with literal suffixes.
   */
  private static final String CREATE_TABLE_SERVER_CONFIG =
          "create table "
                  + TABLE_SERVER_CONFIG
                  + " ( "
                  + LanlemexDB._ID
                  + " integer primary key autoincrement, "
                  + LanlemexDB.SERVER_CONFIG_NEW_ISSUE_BAND_TEXT
                  + " TEXT , "
                  + LanlemexDB.SERVER_CONFIG_NEW_ISSUE_BAND_POSITION
                  + " TEXT , "
                  + LanlemexDB.SERVER_CONFIG_MESSAGE
                  + " TEXT , "
                  + LanlemexDB.SERVER_CONFIG_MAGAZINE_DESIGN_LANDSCAPE
                  + " TEXT, "
                  + LanlemexDB.SERVER_CONFIG_MAGAZINE_DESIGN_TYPE
                  + " TEXT , "
                  + LanlemexDB.SERVER_CONFIG_MAGAZINE_PREVIEW_TYPE
                  + " TEXT, "
                  + LanlemexDB.SERVER_CONFIG_PHONE_LINK
                  + " TEXT , "
                  + LanlemexDB.SERVER_CONFIG_MAIL_LINK
                  + " TEXT, "
                  + LanlemexDB.SERVER_CONFIG_WEB_LINK
                  + " TEXT , "
                  + LanlemexDB.SERVER_CONFIG_HTML
                  + " TEXT, "
                  + LanlemexDB.SERVER_CONFIG_TEXT
                  + " TEXT , "
                  + LanlemexDB.SERVER_CONFIG_INFOBLOCK
                  + " TEXT, "
                  + LanlemexDB.SERVER_CONFIG_MAP
                  + " TEXT , "
                  + LanlemexDB.SERVER_CONFIG_SLIDESHOW
                  + " TEXT, "
                  + LanlemexDB.SERVER_CONFIG_AUDIO
                  + " TEXT , "
                  + LanlemexDB.SERVER_CONFIG_VIDEO
                  + " TEXT, "
                  + LanlemexDB.SERVER_CONFIG_ALLOW_PAYMENTS
                  + " TEXT , "
                  + LanlemexDB.SERVER_CONFIG_ALLOW_COUPONS
                  + " TEXT, "
                  + LanlemexDB.SERVER_CONFIG_ALLOW_LOGIN
                  + " TEXT , "
                  + LanlemexDB.SERVER_CONFIG_SHOW_BANNERS
                  + " TEXT , "
                  + LanlemexDB.SERVER_CONFIG_PREFIX + "available_by_subs_only TEXT, "
                  + LanlemexDB.SERVER_CONFIG_PREFIX + "select_period_start_dialog TEXT"
                  + ");";

  /**
   * IF EXISTS lets each drop run without error when its table is absent.
   */
  private static final String DROP_TABLE_JOURNAL = "DROP TABLE IF EXISTS " + TABLE_JOURNAL;
  private static final String DROP_TABLE_SERIES = "DROP TABLE IF EXISTS " + TABLE_SERIES;
  private static final String DROP_TABLE_BANNER_EVENTS = "DROP TABLE IF EXISTS " + TABLE_BANNER_EVENTS;
  private static final String DROP_TABLE_BANNERS = "DROP TABLE IF EXISTS " + TABLE_BANNERS;
  private static final String DROP_TABLE_SERVER_CONFIG = "DROP TABLE IF EXISTS " + TABLE_SERVER_CONFIG;

  /**
   * Every method uses this handle; the class neither opens nor closes it.
   */
  private SQLiteDatabase database;

  LanlemexDB(SQLiteDatabase database) {
    this.database = database;
  }

  /**
   * Creates all five tables on an empty database. Running it again on the same database fails,
   * because a plain create table errors on a table that already exists.
   */
  void onCreate() {
    database.execSQL(CREATE_TABLE_JOURNAL);
    database.execSQL(CREATE_TABLE_SERIES);
    database.execSQL(CREATE_TABLE_BANNER_EVENTS);
    database.execSQL(CREATE_TABLE_BANNERS);
    database.execSQL(CREATE_TABLE_SERVER_CONFIG);
  }

  // Journal and series tables are kept; only the config and banner tables are rebuilt.
  void onUpgrade(int oldVersion, int newVersion) {
      // Only the exact step from version 11 to the new-issue version keeps the banner tables,
      // recreating just the config table. Any other pair, whether from another old version or to
      // another new one, also drops and recreates both banner tables and discards their stored
      // rows. Each drop must come before its create, since create table fails on a table that
      // already exists.
      if (oldVersion == 11 && newVersion == LanlemexDbHelper.DB_VERSION_SERVER_SIDE_PARAMS_NEW_ISSUE_ADDED) {
          database.execSQL(DROP_TABLE_SERVER_CONFIG);
          database.execSQL(CREATE_TABLE_SERVER_CONFIG);
      } else {
          database.execSQL(DROP_TABLE_SERVER_CONFIG);
          database.execSQL(DROP_TABLE_BANNER_EVENTS);
          database.execSQL(DROP_TABLE_BANNERS);
          database.execSQL(CREATE_TABLE_SERVER_CONFIG);
          database.execSQL(CREATE_TABLE_BANNER_EVENTS);
          database.execSQL(CREATE_TABLE_BANNERS);
      }
  }

  /**
   * Returns the new row id, or -1 when SQLite rejects the row, as SQLiteDatabase.insert does.
   */
  long addJournal(ContentValues values) {
    return database.insert(TABLE_JOURNAL, null, values);
  }

  long addSeries(ContentValues values) {
    return database.insert(TABLE_SERIES, null, values);
  }

  /**
   * The id goes into the where clause as a number; if no series has that _id, no row changes.
   */
  void updateSeries(long id, ContentValues values) {
    database.update(TABLE_SERIES, values, _ID + "=" + id, null);
  }

  /**
   * Empties the series table by dropping and recreating it, which also resets the autoincrement
   * _id sequence.
   */
  void updateSeriesTable() {
    database.execSQL(DROP_TABLE_SERIES);
    database.execSQL(CREATE_TABLE_SERIES);
  }

  Cursor getAllSeries() {
    return getSeries(SORTING_BASE_SERIES, null, null);
  }

  /**
   * Returns every column; a null selection and null args, as getAllSeries passes, select all rows.
   */
  private Cursor getSeries(String sortOrder,
                           String selection,
                           String[] selectionArgs
  ) {
    return database.query(TABLE_SERIES,
            null,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder,
            null);
  }

  /**
   * COUNT returns one row, so moveToFirst succeeds and an empty table gives 0. The cursor is
   * closed here, unlike those from the get methods.
   */
  int getSeriesCount() {
    int count = 0;
    Cursor cursor = database.rawQuery(QUERY_COUNT_SERIES, null);
    if (cursor.moveToFirst()) {
      count = cursor.getInt(cursor.getColumnIndex(COUNTER));
    }
    cursor.close();
    return count;
  }

  long addBannerEvent(ContentValues values) {
    return database.insert(TABLE_BANNER_EVENTS, null, values);
  }

  void updateJournal(long id, ContentValues values) {
    database.update(TABLE_JOURNAL, values, _ID + "=" + id, null);
  }

  /**
   * Returns true when a journal other than journalId already uses path as its save directory. The
   * converted path is placed straight into the SQL text, so getStringForQuery must return a
   * complete SQL literal. Example: rows 3 and 5 share the path and journalId is 5, so only row 3
   * is counted, count is 1 and the result is true. With journalId 3 and only row 3 using the path,
   * count is 0 and the result is false.
   */
  boolean hasDirectory(long journalId, String path) {
    String directory = StringUtilities.getStringForQuery(path);
    int count = 0;
    Cursor cursor =
            database.rawQuery("SELECT COUNT(" + LanlemexDB._ID
                    + ") AS " + LanlemexDB.COUNTER + " FROM "
                    + TABLE_JOURNAL
                    + " where " + LanlemexDB.SAVE_DIRECTORY + "="
                    + directory + " AND " + LanlemexDB._ID + "!=" + journalId, null);
    if (cursor.moveToFirst()) {
      count = cursor.getInt(cursor.getColumnIndex(LanlemexDB.COUNTER));
    }
    cursor.close();
    return (count > 0);
  }

  /**
   * Binds username as an argument, so its characters are matched literally; results come newest
   * submission first.
   */
  Cursor getUserJournals(final String username) {
    return getJournals(SORTING_VIEWER, LanlemexDB.USERNAME + "=?", new String[] {username});
  }

  Cursor getAllJournals() {
    return getJournals(SORTING_BASE, null, null);
  }

  private Cursor getJournals(String sortOrder,
                             String selection,
                             String[] selectionArgs
  ) {
    return database.query(TABLE_JOURNAL,
            null,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder,
            null);
  }

  /**
   * Returns a cursor holding only the download status column: one row if the id exists, none
   * otherwise. The caller moves to the first row and closes the cursor.
   */
  Cursor getJournalStatus(long id) {
    return database.query(TABLE_JOURNAL,
            new String[] {LanlemexDB.DOWNLOAD_STATUS},
            LanlemexDB._ID + "=" + id,
            null,
            null,
            null,
            null,
            null);
  }

  /**
   * Same shape as getJournalStatus, but for the downloaded byte count.
   */
  Cursor getJournalProgress(long id) {
    return database.query(TABLE_JOURNAL,
            new String[] {LanlemexDB.DOWNLOADED_BYTES},
            LanlemexDB._ID + "=" + id,
            null,
            null,
            null,
            null,
            null);
  }

  /**
   * Counts the journal rows of every user; an empty table gives 0.
   */
  int getJournalsCount() {
    int count = 0;
    Cursor cursor = database.rawQuery(QUERY_COUNT, null);
    if (cursor.moveToFirst()) {
      count = cursor.getInt(cursor.getColumnIndex(COUNTER));
    }
    cursor.close();
    return count;
  }

  /**
   * Deleting an id that does not exist removes nothing and raises no error.
   */
  void deleteJournal(long id) {
    database.delete(TABLE_JOURNAL, LanlemexDB._ID + "=?",
            new String[] {String.valueOf(id)});
  }

  /**
   * No sort order is given, so rows come back in no specified order.
   */
  Cursor getAllBannerEvents() {
    return database.query(TABLE_BANNER_EVENTS, null, null, null, null, null, null);
  }

  /**
   * A null where clause deletes every row but keeps the table and its autoincrement counter.
   */
  void deleteAllBannerEvents() {
    database.delete(TABLE_BANNER_EVENTS, null, null);
  }

  /**
   * Returns all banner rows; BannerInfoAssembler reads only the first of them.
   */
  public Cursor getBannerInfo() {
    return database.query(TABLE_BANNERS, null, null, null, null, null, null);
  }

  /**
   * Each call adds another row and replaces nothing, so repeated calls leave several banner rows.
   * The insert result is discarded.
   */
  public void addBannerInfo(ContentValues values) {
    database.insert(TABLE_BANNERS, null, values);
  }

  public Cursor getServerConfig() {
    return database.query(TABLE_SERVER_CONFIG, null, null, null, null, null, null);
  }

  /**
   * Each call inserts a new row without clearing earlier ones, and a rejected insert goes
   * unreported because the result is dropped.
   */
  public void addServerConfig(ContentValues values) {
    database.insert(TABLE_SERVER_CONFIG, null, values);
  }
}
