/*
 * Wraps one SQLite database file and one table name behind insert, delete, query and update
 * helpers, and also makes file copies of the database for backup. A DBAdapter is built with a
 * table-creation script and a table name. One of the open methods then points mDb at a database
 * file: the live one, a V1 one, a path the caller gives, or a copy under the app's external files
 * directory. close releases it. The open methods catch failures and return null, so callers must
 * check the result before using the table methods, which all go through mDb. The creation script
 * and table name are also kept in static fields that the static helper class reads, so the most
 * recently constructed adapter decides what that helper creates or drops; the static copy methods
 * report their outcome with Toasts on MainActivity's UI thread.
 */
package com.selvalor.vpdp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class DBAdapter
{
    public static final String DATABASE_NAME = ParameterID.DB_FILE_NAME;
    public static final String DATABASE_V1_NAME = ParameterID.DB_V1_FILE_NAME;
    public static final String DATABASE_BACKUP_NAME = ParameterID.DB_BACKUP_FILE_NAME;
    public static final String DATABASE_BACKUP_V1_NAME = ParameterID.DB_BACKUP_V1_FILE_NAME;

    /**
     * Instance table name used by every insert, delete, select and update method here; the
     * constructor copies the same value into TABLE_NAME_STATIC.
     */
    public String TABLE_NAME;
    /**
     * Static copy of the table name, so that the static DatabaseHelper can name the table in
     * onUpgrade without an adapter instance. Each new DBAdapter overwrites it.
     */
    private static String TABLE_NAME_STATIC;
    private static final int DATABASE_VERSION = 1;
    /**
     * Table-creation script run by DatabaseHelper.onCreate. It is static for the same reason, and
     * each constructor likewise overwrites it.
     */
    private static String SQL_TABLE_CREATE;

    private static final String TAG = "DBAdapter";

    private final Context mCxt;
    private DatabaseHelper mHelper;
    private SQLiteDatabase mDb;

    public DBAdapter(Context ctx, String script_create_table, String tableName)
    {
        mCxt = ctx;
        SQL_TABLE_CREATE = script_create_table;
        TABLE_NAME = tableName;
        TABLE_NAME_STATIC = tableName;
    }

    /**
     * SQLiteOpenHelper's onCreate and onUpgrade run only when a database is requested through the
     * helper itself. The open methods below open files directly with SQLiteDatabase.openDatabase,
     * so here the helper is only created and later closed.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper(Context cxt)    { super(cxt, DATABASE_NAME, null, DATABASE_VERSION);  }
        public DatabaseHelper(Context cxt, String dbName,
                       SQLiteDatabase.CursorFactory factory,
                       int version)          { super(cxt, dbName, factory, version);                }

        @Override
        public void onCreate(SQLiteDatabase db) { db.execSQL(SQL_TABLE_CREATE); }

        @Override
        public void onOpen(SQLiteDatabase db) { super.onOpen(db); }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer)
        {
            // Upgrade drops only the configured table and rebuilds it from the creation script, so
            // its rows are lost; other tables in the file are left as they are.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_STATIC);
            onCreate(db);
        }
    }

    public DBAdapter open() throws SQLException
    {
        // The helper is created so that close() has something to release; the database itself is
        // opened directly below.
        mHelper = new DatabaseHelper(mCxt);
        String db_path = mCxt.getDatabasePath(DATABASE_NAME).getAbsolutePath();
        mDb = null;
        try
        {
            // OPEN_READWRITE without CREATE_IF_NECESSARY does not create a missing file, so a
            // missing or unopenable database ends in the catch and a null return.
            mDb = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mDb = null;
        }

        // On failure callers get null instead of an exception, and they must check it before
        // calling any method that uses mDb.
        if(mDb == null) return null;
        return this;
    }

    public DBAdapter open(String db_path) throws SQLException
    {
        mHelper = new DatabaseHelper(mCxt);
        mDb = null;
        try
        {
            // Same flow as open(), but on a path the caller supplies, which must already exist.
            mDb = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mDb = null;
        }

        if(mDb == null) return null;
        return this;
    }

    public DBAdapter openV1() throws SQLException
    {
        mHelper = new DatabaseHelper(mCxt);
        // Same flow as open(), on the V1 database file in the app's databases directory.
        String db_path = mCxt.getDatabasePath(DATABASE_V1_NAME).getAbsolutePath();
        mDb = null;
        try
        {
            mDb = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mDb = null;
        }

        if(mDb == null) return null;
        return this;
    }

    /**
     * This opens the copy under the external files directory at SelvaLor+/Backup, copying the
     * live database there first if needed. It returns null when no MainActivity instance exists or
     * the open fails.
     */
    public DBAdapter open_backup(Context context) throws SQLException {
        mHelper = new DatabaseHelper(mCxt);

        // The backup folder is <external files dir>/SelvaLor+/Backup, the same place copyDatabase
        // writes to.
        String path = context.getExternalFilesDir(null).getAbsolutePath();
        File storageDir = new File(path+"/SelvaLor+");
        File dbPath = new File(storageDir+"/Backup");

        Log.tcp("DBAdapter Backup","dbPath : "+dbPath.getAbsolutePath());

        String db_path = dbPath.getAbsolutePath()+"/"+DATABASE_BACKUP_NAME;
        MainActivity mainActivity = MainActivity.instance();

        // Without an activity no copy can be made, so the method returns before touching mDb.
        if(mainActivity == null) return null;

        // A missing folder means no backup exists yet, and copyDatabase creates the folders and
        // the file. The file check below copies again only if the file is still absent, for
        // example when the live database does not exist; in that case copyDatabase writes nothing
        // and the open below fails.
        if(!dbPath.isDirectory()) {
            copyDatabase(mainActivity);
        }
        if(!new File(db_path).exists()){
            copyDatabase(mainActivity);
        }

        mDb = null;
        try
        {
            // Opens the backup copy, not the live file, so writes through this adapter change only
            // the copy.
            mDb = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mDb = null;
        }

        if(mDb == null) return null;
        return this;
    }

    public DBAdapter open_backup_v1(Context context) throws SQLException {
        mHelper = new DatabaseHelper(mCxt);

        String path = context.getExternalFilesDir(null).getAbsolutePath();
        File storageDir = new File(path+"/SelvaLor+");
        File dbPath = new File(storageDir+"/Backup");

        Log.tcp("DBAdapter Backup","dbPath : "+dbPath.getAbsolutePath());

        // Same flow as open_backup, with the V1 backup name and copyDatabaseV1.
        String db_path = dbPath.getAbsolutePath()+"/"+DATABASE_BACKUP_V1_NAME;
        MainActivity mainActivity = MainActivity.instance();

        if(mainActivity == null) return null;

        if(!dbPath.isDirectory()) {
            copyDatabaseV1(mainActivity);
        }
        if(!new File(db_path).exists()){
            copyDatabaseV1(mainActivity);
        }

        mDb = null;
        try
        {
            mDb = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mDb = null;
        }

        if(mDb == null) return null;
        return this;
    }

    public void close()
    {
        // Precondition: a successful open since the last close, because both fields are used here
        // and then set to null.
        mDb.close();
        mDb = null;
        mHelper.close();
        mHelper = null;
    }

    //---insert into Table---
    public long insertTable(ContentValues cv)
    {
        // The free-space check runs only on Android N (API 24) and later; older versions insert
        // without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            long freem = mCxt.getExternalFilesDir(null).getUsableSpace();
            // The threshold is 10 * 1024 * 1024 = 10,485,760 bytes of usable space in the external
            // files directory. With 8 MiB free, for example, the Toast is shown and 0 is returned
            // without inserting. Otherwise SQLiteDatabase.insert returns the new row id, or -1 on
            // error.
            if (freem < (1024*1024*10)) { // 10mb
                Toast.makeText(mCxt, "Disk is full",
                        Toast.LENGTH_LONG).show();
                Log.cwd(TAG, "20210715 : Disk : " + freem);
                return 0;
            }
        }
        return mDb.insert(TABLE_NAME, null, cv);
    }

    //---deletes matching rows of the Table---
    public boolean deleteTable(String strColumn, long rowId)
    {
        // Rows whose h_keep_flag is not 0 are not deleted here. Column and id are joined into the
        // clause text: strColumn "id" and rowId 5 give "h_keep_flag=0 and id=5". The result is
        // true when at least one row was removed.
        return(mDb.delete(TABLE_NAME, "h_keep_flag=0 and "+strColumn + "=" + rowId, null) > 0);
    }

    public boolean deleteTableNoKeepFlag(String strColumn, long rowId)
    {
        // Same as deleteTable without the h_keep_flag condition, so kept rows are removed too.
        return(mDb.delete(TABLE_NAME, strColumn + "=" + rowId, null) > 0);
    }

    //---retrieves rows of the Table---
    public Cursor selectTable(String[] cols, String where, String[] selectionArgs, String grpBy, String having, String odrBy)
    {
        // Pass-through to SQLiteDatabase.query on this adapter's table, where null arguments mean
        // no filter, grouping or ordering. The caller must close the returned Cursor.
        return mDb.query(TABLE_NAME, cols, where, selectionArgs, grpBy, having, odrBy);
    }

    public Cursor rawQuery(String sql)
    {
        // The SQL runs exactly as given, with no bound arguments, and the caller closes the
        // returned Cursor.
        return mDb.rawQuery(sql, null);
    }

    //---updates a Table---
    public boolean updateTable(ContentValues cv, String strColumn, long rowId)
    {
        // Matches strColumn = rowId as literal text in the clause, and returns true if at least
        // one row changed.
        return(mDb.update(TABLE_NAME, cv, strColumn + "=" + rowId, null) > 0);
    }

    public int updateTable(ContentValues cv, String whereColumn, String where[])
    {
        // whereColumn is the whole WHERE clause, and its ? placeholders are filled from where in
        // order. Returns the number of rows changed.
        return mDb.update(TABLE_NAME, cv, whereColumn, where);
    }

    public boolean updateTable(ContentValues cv, String strColumn, String strName)
    {
        // The name is passed as a bound argument, so text values need no quoting in the clause.
        return(mDb.update(TABLE_NAME, cv, strColumn + "=?", new String[]{ String.valueOf(strName) }) > 0);
    }

    //----public functions-----------------------------------------------------------------
    public void execSQL(String strSQL)
    {
        // Runs a single statement that returns no rows; SQLiteDatabase.execSQL throws SQLException
        // on invalid SQL.
        mDb.execSQL(strSQL);
    }

    public String getTableName()
    {
        return TABLE_NAME;
    }

    public static void copyDatabaseV1(Context context){
        // The source is the V1 file in the app's databases directory; the target is
        // DATABASE_BACKUP_V1_NAME under SelvaLor+/Backup.
        String dbPath = context.getDatabasePath(DATABASE_V1_NAME).getPath();
        File f1 = new File(dbPath);

        Log.null_pointer("testing"," testing db path "+dbPath);
        Log.null_pointer("testing"," testing db exist "+f1.exists());

        // When the source file is missing, nothing is copied and no Toast is shown.
        if(f1.exists()) {
            OutputStream myOutput = null;
            InputStream myInput = null;
            // copied becomes true only after the whole file is written and flushed. It is reset if
            // closing a stream fails, so the success Toast needs both steps to succeed.
            boolean copied = false;
            try {

                String path = context.getExternalFilesDir(null).getAbsolutePath();
                File storageDir = new File(path + "/SelvaLor+");
                // mkdir creates one level only, so SelvaLor+ must exist before Backup is made
                // beneath it.
                if (!storageDir.exists()) {
                    storageDir.mkdir();
                    Log.null_pointer("testing"," directory "+storageDir.getAbsolutePath());
                } else {
                    Log.null_pointer("testing"," directory exist "+storageDir.exists());
                }
                File dbPath2 = new File(storageDir.getAbsolutePath()+"/Backup");
                if (!dbPath2.exists()) {
                    dbPath2.mkdir();
                    Log.null_pointer("testing"," directory "+dbPath2.getAbsolutePath());
                } else {
                    Log.null_pointer("testing"," directory exist "+dbPath2.exists());
                }

                // FileOutputStream truncates an existing backup, so each call replaces the
                // previous copy.
                myOutput = new FileOutputStream(dbPath2.getAbsolutePath()+"/"+DATABASE_BACKUP_V1_NAME);
                myInput = new FileInputStream(dbPath);
                int size = 1024;
                byte[] buffer = new byte[size];
                int length;
                // Copies in 1024-byte chunks until read returns -1 at end of file.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
                copied = true;

            } catch (Exception e2) {
                final MainActivity mainActivity = MainActivity.instance();
                if (mainActivity != null) {
                    // Toasts are posted through runOnUiThread, so they show on the UI thread
                    // whichever thread runs the copy.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mainActivity.getApplicationContext(), "Backup is failed.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } finally {
                //Close the streams
                try {
                    if (myOutput != null) {
                        myOutput.close();
                    }
                    if (myInput != null) {
                        myInput.close();
                    }
                } catch (Exception ex) {
                    copied = false;
                    MainActivity mainActivity = MainActivity.instance();
                    if (mainActivity != null) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                MainActivity mainActivity = MainActivity.instance();
                                if (mainActivity != null) {
                                    Toast.makeText(mainActivity.getApplicationContext(), "Backup is failed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
                // The success Toast is decided here, after both streams have been closed.
                MainActivity mainActivity = MainActivity.instance();
                if (copied && mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity mainActivity = MainActivity.instance();
                            if (mainActivity != null) {
                                Toast.makeText(mainActivity.getApplicationContext(), "Backup is completed.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * This copies the live database file to SelvaLor+/Backup under the external files
     * directory, using DATABASE_BACKUP_NAME. Nothing is copied when the source file is missing.
     */
    public static void copyDatabase(Context context)
    {
        // Same copy as copyDatabaseV1, from the live database file to DATABASE_BACKUP_NAME.
        String dbPath = context.getDatabasePath(DATABASE_NAME).getPath();
        File f1 = new File(dbPath);

        Log.cwd(TAG,"20210312 - testing testing db path "+dbPath);
        Log.cwd(TAG,"20210312 - testing testing db exist "+f1.exists());

        if(f1.exists()) {
            OutputStream myOutput = null;
            InputStream myInput = null;
            boolean copied = false;
            try{

                String path = context.getExternalFilesDir(null).getAbsolutePath();
                File storageDir = new File(path+"/SelvaLor+");
                // Folders are made one level at a time, parent first, as in copyDatabaseV1.
                if(!storageDir.exists()) {
                    storageDir.mkdir();
                    Log.cwd(TAG,"20210312 - testing  directory "+storageDir.getAbsolutePath());
                } else {
                    Log.cwd(TAG,"20210312 - testing  directory exist "+storageDir.exists());
                }
                File dbPath2 = new File(storageDir.getAbsolutePath()+"/Backup");
                if(!dbPath2.exists()) {
                    dbPath2.mkdir();
                    Log.cwd(TAG,"20210312 - testing  directory "+dbPath2.getAbsolutePath());
                } else {
                    Log.cwd(TAG,"20210312 - testing  directory exist "+dbPath2.exists());
                }

                // Overwrites any earlier backup with the same name.
                myOutput = new FileOutputStream(dbPath2.getAbsolutePath()+"/"+DATABASE_BACKUP_NAME);
                myInput = new FileInputStream(dbPath);
                int size = 1024;
                byte[] buffer = new byte[size];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
                copied = true;

            } catch (Exception e2) {
                final MainActivity mainActivity = MainActivity.instance();
                if(mainActivity != null){
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mainActivity.getApplicationContext(), "Backup is failed.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } finally {
                //Close the streams
                try {
                    if (myOutput != null) {
                        myOutput.close();
                    }
                    if (myInput != null) {
                        myInput.close();
                    }
                } catch (Exception ex) {
                    // A failed close cancels the success Toast even if all bytes were written.
                    copied = false;
                    MainActivity mainActivity = MainActivity.instance();
                    if(mainActivity != null){
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity mainActivity = MainActivity.instance();
                                if(mainActivity != null) {
                                    Toast.makeText(mainActivity.getApplicationContext(), "Backup is failed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
                MainActivity mainActivity = MainActivity.instance();
                if(copied && mainActivity != null){
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity mainActivity = MainActivity.instance();
                            if(mainActivity != null) {
                                Toast.makeText(mainActivity.getApplicationContext(), "Backup is completed.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        }
    }

    public static void copyFile(File sourceFile, File destFile) throws IOException
    {
        // Creates every missing parent folder, unlike the single-level mkdir calls in the backup
        // methods.
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // A single transferFrom call copies from position 0 up to the source size measured at
            // this point.
            destination.transferFrom(source, 0, source.size());
        } finally {
            // Both channels are closed whether or not the transfer succeeds.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    public static void copy(File src, File dst) throws IOException {
        // Both channels are opened before the try, so a failure to open either one propagates
        // straight to the caller.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            try {
                // Copies the whole source from offset 0; any failure is printed and rethrown
                // unchanged.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } finally {
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
    }
}
