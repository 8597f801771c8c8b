/*
 * Opens and maintains the app's SQLite database "DB" through SQLiteOpenHelper. A fresh install
 * runs onCreate, which builds fourteen tables from DbSchema column arrays and then seven indexes.
 * An older file runs onUpgrade instead, which applies each missing version step in ascending
 * order. All DDL is assembled by string concatenation from DbColumn names and types, so those
 * names must be valid SQL identifiers. Several upgrade steps also reach outside the database: they
 * clear sync-account data through AccountManager and rewrite the stored registration URL.
 */
package com.dravivio.horizonqms.qmsmobile.data.db;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.dravivio.horizonqms.qmsmobile.managers.ApplicationController;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationSingleton;
import com.dravivio.horizonqms.qmsmobile.sync.SyncAdapter;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number must go together with a new onUpgradeToN step and its branch in
     * onUpgrade, or existing installs never receive the schema change.
     */
    private static final int VERSION = 7;
    private static final String NAME = "DB";
    private final Context context;
    private static final String TAG = "DbHelper";

    public DbHelper(Context context){
        super(context, NAME, null, VERSION);
        this.context=context;
        // Write-ahead logging lets readers proceed while another connection writes.
        setWriteAheadLoggingEnabled(true);
        Log.d(TAG, "DbHelper: new dbHelper instantiated");
    }


    public int getTablesCount(){
        int rc=0;
        final String sql="SELECT count(*) as records_count FROM sqlite_master WHERE type='table'";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return 0;
            }
            if (cursor.moveToNext()){
                rc = cursor.getInt(cursor.getColumnIndex("records_count"));
            }
            // Example: if sqlite_master lists 16 tables, this returns 14 application tables.
            return rc-2; // tables android_metadata and sqlite_sequence are system tables and should be ignored
        }
        finally {
            if (cursor!=null) cursor.close();
        }
    }

    /**
     * Appends "name type," for each column and trims the final comma, so a DbColumnPK _ID plus a
     * DbColumnText Name yields CREATE TABLE T (_ID INTEGER PRIMARY KEY AUTOINCREMENT,Name TEXT).
     * With no columns, the trim removes the opening parenthesis instead and the statement fails.
     * There is no IF NOT EXISTS, so creating a table that already exists throws.
     */
    public void createTable(SQLiteDatabase db, String TableName, DbColumn[] columns){
        String sql = "CREATE TABLE " + TableName + " (";
        for(DbColumn column: columns){
            sql += column.getColumnName() + " " + column.getColumnType() + ",";
        }
        sql = sql.substring(0, sql.length() - 1) + ")";
        db.execSQL(sql);
    }

    public void dropTable(SQLiteDatabase db, String TableName){
        String sql = "DROP TABLE IF EXISTS " + TableName;
        db.execSQL(sql);
    }

    /**
     * Adds one column to an existing table; existing rows get NULL in it, and adding a name that
     * is already present throws.
     */
    public void createColumn(SQLiteDatabase db, String TableName, DbColumn column){
        String sql = "ALTER TABLE " + TableName + " ADD ";
        sql += column.getColumnName() + " " + column.getColumnType();
        Log.i(TAG, "createColumn: executing sql " + sql);
        db.execSQL(sql);
    }

    public void dropColumn(SQLiteDatabase db, String TableName, DbColumn column){
        String sql = "ALTER TABLE " + TableName + " DROP COLUMN " + column.getColumnName();
        Log.i(TAG, "dropColumn: executing sql " + sql);
        db.execSQL(sql);
    }

    /**
     * Rebuilds a table under a new column list in a fixed order: renaming first frees the name for
     * createTable, the old rows are optionally copied across, and the renamed copy is dropped
     * last. SQLiteOpenHelper runs onCreate and onUpgrade inside a transaction, so when this is
     * called from there, a failure in any step rolls back the whole sequence.
     */
    public void recreateTable(SQLiteDatabase db, String TableName, DbColumn[] columns, boolean preserveData){
        String tmpTableName = "temp_" + TableName;
        // rename table
        String sql = "ALTER TABLE " + TableName + " RENAME TO " + tmpTableName;
        db.execSQL(sql);
        // recreate
        this.createTable(db, TableName, columns);
        // copy data
        if (preserveData) {
            // The copy uses SELECT *, so the old table must have the same number of columns, in
            // the same order, as the new list; otherwise the insert fails or puts values in the
            // wrong columns.
            this.InsertIntoSelect(db, TableName, columns, tmpTableName);
        }
        // drop temp table
        this.dropTable(db, tmpTableName);
    }

    /**
     * Builds the index name from the trimmed table name and the column names joined by "_": table
     * Jobs with column JobID gives CREATE INDEX IXX_Jobs_JobID ON Jobs (JobID). There is no IF NOT
     * EXISTS, so an index that already exists makes this throw.
     */
    public void createIndex(SQLiteDatabase db, String TableName, DbColumn[] columns){
        TableName = TableName.trim();
        String sql = "CREATE INDEX " + "IXX_" + TableName + "_" + getColumnNames(columns, "_") + " ON " + TableName;
        sql += " (" + getColumnNames(columns, ",") + ")";
        Log.i(TAG, "createIndex: executing sql " + sql);
        db.execSQL(sql);
    }

    public void dropIndex(SQLiteDatabase db, String TableName, DbColumn[] columns){
        // Rebuilds the same name that createIndex used, but without trimming, so the table name
        // must be passed without surrounding spaces to match.
        String sql = "DROP INDEX " + "IXX_" + TableName + "_" + getColumnNames(columns, "_");
        Log.i(TAG, "dropIndex: executing sql " + sql);
        db.execSQL(sql);
    }

    /**
     * Each value is inserted verbatim, so callers pass ready-made SQL literals, e.g. {"1",
     * "'Lobby'"}, in the same count and order as the columns.
     */
    public void InsertIntoTable(SQLiteDatabase db, String TableName, DbColumn[] columns, String[] columnsValues) {
        String sql = "INSERT INTO " + TableName + "(";
        for (DbColumn column : columns) {
            sql += column.getColumnName() + ",";
        }
        sql = sql.substring(0, sql.length() - 1);
        sql += ") VALUES (";
        for (String vslue : columnsValues) {
            sql += vslue + ",";
        }
        sql = sql.substring(0, sql.length() - 1) + ")";
        db.execSQL(sql);
    }

    public void InsertIntoSelect(SQLiteDatabase db, String TableName, DbColumn[] columns, String tmpTableName) {
        String sql = "INSERT INTO " + TableName + "(";
        for (DbColumn column : columns) {
            sql += column.getColumnName() + ",";
        }
        sql = sql.substring(0, sql.length() - 1);
        sql += ") SELECT * FROM " + tmpTableName;
        db.execSQL(sql);
    }

    public static String getColumnNames(DbColumn[] columns)
    {
        return getColumnNames(columns, ",");
    }

    /**
     * Joins the column names with the separator, falling back to a comma when it is null or the
     * empty literal, then drops the last character. That trim removes a one-character separator
     * exactly: A and B with "_" give A_B, while a longer separator leaves part of itself at the
     * end. An empty array makes the substring end index negative and throws
     * StringIndexOutOfBoundsException.
     */
    public static String getColumnNames(DbColumn[] columns, String separator){
        String names = "";
        if (separator==null || separator == "") {
            separator = ",";
        }
        for (DbColumn column : columns) {
            names += column.getColumnName() + separator;
        }
        return names.substring(0, names.length() - 1);
    }

    @TargetApi(11)
    public static void logQuery(SQLiteQueryBuilder builder, String[] projection, String selection, String sortOrder, String groupBy, String having){
    }

    public static void logQueryDeprecated(SQLiteQueryBuilder builder, String[] projection, String selection, String sortOrder ){
    }

    /**
     * Tables come first because every createIndex below needs its table and columns to exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        this.createTable(db, "Locations", DbSchema.Locations.COLUMNS);
        this.createTable(db, "JobTypes", DbSchema.JobTypes.COLUMNS);
        this.createTable(db, "Agents", DbSchema.Agents.COLUMNS);
        this.createTable(db, "JobStateChangeReasons", DbSchema.JobStateChangeReasons.COLUMNS);
        this.createTable(db, "Guests", DbSchema.Guests.COLUMNS);
        this.createTable(db, "Jobs", DbSchema.Jobs.COLUMNS);

        this.createTable(db, "AppNotification", DbSchema.AppNotification.COLUMNS);
        this.createTable(db, "JobNotes", DbSchema.JobNotes.COLUMNS);
        this.createTable(db, "Properties", DbSchema.Properties.COLUMNS);
        this.createTable(db, "JobDocuments", DbSchema.JobDocuments.COLUMNS);

        this.createTable(db, "TaskSheetTypes", DbSchema.TaskSheetTypes.COLUMNS);
        this.createTable(db, "TaskSheets", DbSchema.TaskSheets.COLUMNS);
        this.createTable(db, "TaskSheetTasks", DbSchema.TaskSheetTasks.COLUMNS);
        this.createTable(db, "MinibarItems", DbSchema.MinibarItems.COLUMNS);

        this.createIndex(db, "Jobs", new DbColumn[] { new DbColumn("JobID")});
        this.createIndex(db, "Jobs", new DbColumn[] { new DbColumn("JobStateCode")});
        this.createIndex(db, "Jobs", new DbColumn[] { new DbColumn("PropertyCode")});
        this.createIndex(db, "Jobs", new DbColumn[] { new DbColumn("JobStateDate")});

        this.createIndex(db, "Guests", new DbColumn[] { new DbColumn("GuestID")});
        this.createIndex(db, "Guests", new DbColumn[] { new DbColumn("LocationName")});
        this.createIndex(db, "Guests", new DbColumn[] { new DbColumn("GuestStateCode")});

        InitTablesData(db);
    }

    private void InitTablesData(SQLiteDatabase db) {
    }

    /**
     * Each step runs when the stored version is below that step's target, so a database at version
     * 3 runs steps 4, 5, 6 and 7 in that order; newVersion is only logged. The steps are not
     * idempotent, since they create tables, columns and indexes without checking whether they
     * exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade: started for oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        if (oldVersion < 2) onUpgradeTo2 (db);
        if (oldVersion < 3) onUpgradeTo3 (db);
        if (oldVersion < 4) onUpgradeTo4 (db);
        if (oldVersion < 5) onUpgradeTo5 (db);
        if (oldVersion < 6) onUpgradeTo6 (db);
        if (oldVersion < 7) onUpgradeTo7 (db);
    }


    // UPGRADE STEPS BETWEEN DATABASE VERSIONS
    private void onUpgradeTo2(SQLiteDatabase db) {
    }

    private void onUpgradeTo3(SQLiteDatabase db) {
    }

    /**
     * Brings a database older than version 4 up to the Jobs layout that onCreate builds.
     * Properties is created, and the two new Jobs columns are added before the index on
     * PropertyCode, which needs that column to exist.
     */
    private void onUpgradeTo4(SQLiteDatabase db) {
        Log.i(TAG, "onUpgradeTo4: started.");
        this.createTable(db, "Properties", DbSchema.Properties.COLUMNS);
        this.createColumn(db, "Jobs", new DbColumnText("LocationCategoryCode"));
        this.createColumn(db, "Jobs", new DbColumnText("PropertyCode"));
        this.createIndex(db, "Jobs", new DbColumn[] { new DbColumn("JobID")});
        this.createIndex(db, "Jobs", new DbColumn[] { new DbColumn("JobStateCode")});
        this.createIndex(db, "Jobs", new DbColumn[] { new DbColumn("PropertyCode")});
        this.createIndex(db, "Jobs", new DbColumn[] { new DbColumn("JobStateDate")});
        // This step reads syncAccount from ApplicationSingleton and gets an AccountManager from
        // SyncAdapter, so both must be available whenever the database is opened for an upgrade.
        AccountManager am = SyncAdapter.getSyncAccountManager(context.getApplicationContext());
        // reset the stored user key and authentication feedback
        am.setUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey", null);
        am = SyncAdapter.getSyncAccountManager(context);
        am.setUserData(ApplicationSingleton.getInstance().syncAccount, "Authentication_Feedback", "");

        // remove online.svc from the registration URL
        this.removeOnlineSvcFromRegistrationUrl();
        Log.i(TAG, "onUpgradeTo4: done.");
    }

    private void onUpgradeTo5(SQLiteDatabase db) {
        Log.i(TAG, "onUpgradeTo5: started.");
        // Gives databases created before version 5 the same three Guests indexes that onCreate
        // builds for new installs.
        this.createIndex(db, "Guests", new DbColumn[] { new DbColumn("GuestID")});
        this.createIndex(db, "Guests", new DbColumn[] { new DbColumn("LocationName")});
        this.createIndex(db, "Guests", new DbColumn[] { new DbColumn("GuestStateCode")});
        Log.i(TAG, "onUpgradeTo5: done.");
    }

    private void onUpgradeTo6(SQLiteDatabase db) {
        Log.i(TAG, "onUpgradeTo6: started.");
        this.createColumn(db, "Locations", new DbColumnText("HousekeepingStatus"));
        this.createColumn(db, "Locations", new DbColumnText("GuestServiceStatus"));

        // These five tables are also created in onCreate, so this step can only run on a database
        // that has none of them yet.
        this.createTable(db, "JobDocuments", DbSchema.JobDocuments.COLUMNS);
        this.createTable(db, "TaskSheetTypes", DbSchema.TaskSheetTypes.COLUMNS);
        this.createTable(db, "TaskSheets", DbSchema.TaskSheets.COLUMNS);
        this.createTable(db, "TaskSheetTasks", DbSchema.TaskSheetTasks.COLUMNS);
        this.createTable(db, "MinibarItems", DbSchema.MinibarItems.COLUMNS);

        // Rebuilt with its data kept, which relies on the old AppNotification columns lining up
        // one for one with the new COLUMNS array.
        this.recreateTable(db, "AppNotification", DbSchema.AppNotification.COLUMNS, true);

        AccountManager am = SyncAdapter.getSyncAccountManager(context.getApplicationContext());
        // reset the stored user key and authentication feedback
        am.setUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey", null);
        am = SyncAdapter.getSyncAccountManager(context);
        am.setUserData(ApplicationSingleton.getInstance().syncAccount, "Authentication_Feedback", "");

        // remove online.svc from the registration URL
        this.removeOnlineSvcFromRegistrationUrl();
        // Started last, after JobDocuments exists in this database.
        ApplicationController controller = new ApplicationController();
        controller.startDocTransferService(ApplicationSingleton.getInstance().syncAccount);
        Log.i(TAG, "onUpgradeTo6: done.");
    }

    private void onUpgradeTo7(SQLiteDatabase db) {
        Log.i(TAG, "onUpgradeTo7: started.");
        this.createColumn(db, "TaskSheets", new DbColumnText("PropertyCode"));
        // TaskSheetTaskCursorParser reads DateCanceled, so databases older than version 7 lack
        // that column until this step adds it.
        this.createColumn(db, "TaskSheetTasks", new DbColumnText("DateCanceled"));
        this.createColumn(db, "TaskSheetTasks", new DbColumnText("NewTaskSheetID"));

        AccountManager am = SyncAdapter.getSyncAccountManager(context.getApplicationContext());
        // reset the stored user key and authentication feedback
        am.setUserData(ApplicationSingleton.getInstance().syncAccount, "UserKey", null);
        am = SyncAdapter.getSyncAccountManager(context);
        am.setUserData(ApplicationSingleton.getInstance().syncAccount, "Authentication_Feedback", "");

        Log.i(TAG, "onUpgradeTo7: done.");
    }

    /**
     * Reads RegistrationURL from the sync account, lowercases it and strips every "online.svc";
     * the value is written back only when something was removed. Example: a value ending in
     * Online.svc is saved lowercased with that suffix gone, while a value without it keeps its
     * original case. A missing value, read as null, leaves the account untouched.
     */
    private void removeOnlineSvcFromRegistrationUrl(){
        AccountManager am = null;
        am = SyncAdapter.getSyncAccountManager(context.getApplicationContext());
        String ServerUrl = am.getUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationURL");
        if (ServerUrl!=null) {
            ServerUrl = ServerUrl.toLowerCase();
            Log.i(TAG, "removeOnlineSvcFromRegistrationUrl: ServerUrl=" + ServerUrl);
            String newServerUrl = ServerUrl.replace("online.svc", "");
            if (!newServerUrl.equals(ServerUrl)) {
                am = SyncAdapter.getSyncAccountManager(context.getApplicationContext());
                am.setUserData(ApplicationSingleton.getInstance().syncAccount, "RegistrationURL", newServerUrl);
                Log.i(TAG, "removeOnlineSvcFromRegistrationUrl: new ServerUrl=" + newServerUrl);
            }
        }
    }

}
