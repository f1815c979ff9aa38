/*
 * Opens an SQLite file from the app's database directory or from a backup copy on external
 * storage, and wraps insert, delete, select, update and raw SQL calls on one table. The table name
 * and create statement are static fields set by the constructor, so the last constructed instance
 * decides them for every instance and for the helper. open() prepares the dialogue table in the v1
 * file and copies its rows into a DBAdapter bound to "call". The static copy methods write the v1
 * file into SelvaLor+/Backup under the external files directory, which the backup open methods
 * then read. An open method must return non-null before any table method or close() is called,
 * since those all use mDb directly.
 */
package com.selvalor.vpdp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class DBAdapterV1_favorites {

	private static final String TAG = "DBAdapterV1_favorites";
	
	/**
	 * File names come from ParameterID; within this class only DATABASE_V1_NAME (the live file and
	 * the helper's name) and DATABASE_BACKUP_V1_NAME (the copy under SelvaLor+/Backup) are read.
	 */
	public static final String DATABASE_NAME = ParameterID.DB_FILE_NAME;
	public static final String DATABASE_V1_NAME = ParameterID.DB_V1_FILE_NAME;
	public static final String DATABASE_BACKUP_NAME = ParameterID.DB_BACKUP_FILE_NAME;
	public static final String DATABASE_BACKUP_V1_NAME = ParameterID.DB_BACKUP_V1_FILE_NAME;
	/**
	 * Passed to the helper; SQLiteOpenHelper runs onUpgrade only when a stored version is lower
	 * than this.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Static, so each new instance overwrites it and every existing instance then targets the new
	 * table.
	 */
	private static String TABLE_NAME;

	/**
	 * Run by DatabaseHelper.onCreate, which is static and so sees the most recent constructor's
	 * value.
	 */
	private static String SQL_TABLE_CREATE;
			
	
	/**
	 * Opens nothing; it only records the context and replaces the shared table name and create
	 * SQL.
	 */
	public DBAdapterV1_favorites(Context context, String create, String tableName) {
		mCxt = context;
		SQL_TABLE_CREATE = create;
		TABLE_NAME = tableName;
	}
	
    /**
     * Opens the v1 file directly with openDatabase rather than through the helper, so onCreate
     * never runs and a missing file is not created. Any open failure is caught and reported as a
     * null return, so callers must null-check before using the adapter.
     */
    public  DBAdapterV1_favorites open_favorites() throws SQLException {
        mHelper = new DatabaseHelper(mCxt);

        String dbPath = mCxt.getDatabasePath(DATABASE_V1_NAME).getAbsolutePath();
        Log.cwd(TAG, "20210525 20210312 - DBAdapter dbPath : " + dbPath);
        mDb = null;
        try {
            mDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            e.printStackTrace();
            mDb = null;
        }
        if (mDb == null) return null;

        return this;
    }
    
    // Opens the v1 database and copies its dialogue rows, newest first, into the call table.
	public  DBAdapterV1_favorites open() throws SQLException {
        mHelper = new DatabaseHelper(mCxt);

			String dbPath = mCxt.getDatabasePath(DATABASE_V1_NAME).getAbsolutePath();
			Log.cwd(TAG, "20210312 - DBAdapter dbPath : " + dbPath);
			mDb = null;
			try {
				mDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
				e.printStackTrace(); 
				mDb = null;
			}
			if (mDb == null) return null;

        String[] cols = new String[] { "caption", "dateTimeEnd ", "dateTimeStart", "dialog_idx", "direction", "name", "phoneNumber", "keep_flag" };

        try {
            // Probing the column is how its absence is detected: selecting a missing column
            // throws, and the catch adds it with DEFAULT 0 so existing rows read 0.
            Cursor dbc = rawQuery("select keep_flag from dialogue limit 1;");
            Log.d5(TAG, "dialogue -> keep_flag -> exist");
            dbc.close();
        } catch (Exception ex) {
            execSQL("ALTER TABLE dialogue ADD COLUMN keep_flag INTEGER DEFAULT 0;");
            Log.d5(TAG, "dialogue -> keep_flag -> make");
        }

        try {
            // Each index step swallows its own failure so one bad statement does not stop the
            // others; IF NOT EXISTS makes repeat opens no-ops. The dateTimeStart index serves the
            // ordering used below.
            execSQL("CREATE INDEX IF NOT EXISTS h_dts_idx ON dialogue ('dateTimeStart');");
            Log.null_pointer(TAG, "dialogue -> CREATE INDEX IF NOT EXISTS h_dts_idx ON dialogue ('dateTimeStart') -> exist or create");
        } catch (Exception ex) {
        }
        try {
            mDb.execSQL("CREATE INDEX IF NOT EXISTS h_di_idx ON dialogue ('dialog_idx');");
            Log.null_pointer(TAG, "dialogue -> CREATE INDEX IF NOT EXISTS h_di_idx ON dialogue ('dialog_idx') -> exist or create");
        } catch (Exception ex) {
        }
        try {
            mDb.execSQL("CREATE INDEX IF NOT EXISTS h_kf_idx ON dialogue ('keep_flag');");
            Log.null_pointer(TAG, "dialogue -> CREATE INDEX IF NOT EXISTS h_kf_idx ON dialogue ('keep_flag') -> exist or create");
        } catch (Exception ex) {
        }

        // The order of cols fixes the indexes read below: 0 caption, 1 dateTimeEnd, 2
        // dateTimeStart, 4 direction, 5 name, 6 phoneNumber.
        Cursor callList = selectTable(cols, null, null, null, null, "dateTimeStart asc");
        // Rows are written into this second adapter for the "call" table, which opens its own
        // database; this adapter's mDb is only read from here on.
        DBAdapter dba = new DBAdapter(MainActivity.instance(), null, "call");
        dba.open();

        int callCnt = callList.getCount();
        if(callCnt > 0) {
            Log.cwd(TAG, "20210312 - DB: " + String.valueOf(callCnt));
        } else {
            return this;
        }

        // Walking an ascending result from the last row backwards inserts the newest first: start
        // times 100, 200, 300 are inserted as 300, 200, 100.
        if (!callList.moveToLast()) {
            return this;
        }

        // The loop is bounded by the row count and also ends early when moveToPrevious fails at
        // the first row.
        for (int i = 0; i < callList.getCount(); i++) {
            ContentValues callvlaues = null;

            // Null or empty names and numbers become "-", so the target always receives non-empty
            // text for both.
            String dbPhoneName = callList.getString(5);
            String dbPhoneNumber = callList.getString(6);

            if(null == dbPhoneName)
                dbPhoneName = "-";
            if(null == dbPhoneNumber)
                dbPhoneNumber = "-";

            try {
                if (dbPhoneName.length() <= 0) {
                    dbPhoneName = "-";
                }
            } catch(Exception e) {
                e.printStackTrace();

                Log.exception(TAG, e.getMessage());
                dbPhoneName = "-";
            }
            try {
                if (dbPhoneNumber.length() <= 0) {
                    dbPhoneNumber = "-";
                }
            }catch(Exception e) {
                e.printStackTrace();

                Log.exception(TAG, e.getMessage());
            }

            if (dbPhoneNumber==null) {
                Log.d(TAG, "cursor.getCount(): " + callList.getCount() + " i: " + i + " dbPhoneName: " + dbPhoneName + " dbPhoneNumber : " + dbPhoneNumber);
            } else {
                // Each row is inserted only while MainActivity has a live instance; otherwise that
                // row is skipped and the loop moves on.
                MyApplication myApp = (MyApplication) (MainActivity.instance() != null ? MainActivity.instance().getApplicationContext() : null);
                if(myApp != null) {
                    callvlaues = new ContentValues();
                    // The source keep_flag is not carried over: every copied row gets h_keep_flag
                    // 0, an empty h_callIndex and zeroed flags.
                    callvlaues.put("h_callType", callList.getInt(4));
                    callvlaues.put("h_callPhoneNumber", dbPhoneNumber);
                    callvlaues.put("h_callPhoneName", dbPhoneName);
                    callvlaues.put("h_callStartTime", callList.getLong(2));
                    callvlaues.put("h_callEndTime", callList.getLong(1));
                    callvlaues.put("h_caption", callList.getString(0));
                    callvlaues.put("h_keep_flag", 0);	//keep_flag
                    callvlaues.put("h_callIndex", "");
                    callvlaues.put("h_flag1", 0);
                    callvlaues.put("h_flag2", 0);
                    callvlaues.put("h_flag3", "");

                    dba.insertTable(callvlaues);
                }
            }

            if (!callList.moveToPrevious()) {
                break;
            }
        }

        return this;
    }
    
    /**
     * Builds <external files>/SelvaLor+/Backup/<backup v1 name>. If the folder or file is absent
     * it first runs copyDatabase, which fills it from the live v1 file. Returns null when
     * MainActivity has no instance or the file cannot be opened read-write.
     */
    public DBAdapterV1_favorites open_backup(Context context) throws SQLException {
        mHelper = new DatabaseHelper(mCxt);

        String dbPath = context.getExternalFilesDir(null).getAbsolutePath();
        File dbPathfile = new File(dbPath + "/SelvaLor+");
        File dbPathfolder = new File(dbPathfile + "/Backup");

        Log.tcp("DBAdapter Backup", "dbPath : " + dbPathfolder.getAbsolutePath());

        dbPath = dbPathfolder.getAbsolutePath() + "/" + DATABASE_BACKUP_V1_NAME;
        MainActivity ma = MainActivity.instance();
        if(ma == null) return null;

        if(dbPathfolder.isDirectory() == false) {
            copyDatabase(ma);
        }
        File dbFileV1 = new File(dbPath);
        if(dbFileV1.exists() == false) {
            copyDatabase(ma);
        }

        mDb = null;
        try {
            mDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            e.printStackTrace();
            mDb = null;
        }

        if (mDb == null) return null;

        return this;
    }

    /**
     * Follows the same steps and path as open_backup.
     */
    public DBAdapterV1_favorites open_backup_v1(Context context) throws SQLException {
        mHelper = new DatabaseHelper(mCxt);

        String dbPath = context.getExternalFilesDir(null).getAbsolutePath();
        File dbPathfile = new File(dbPath + "/SelvaLor+");
        File dbPathfolder = new File(dbPathfile + "/Backup");

        Log.tcp("DBAdapter Backup", "dbPath : " + dbPathfolder.getAbsolutePath());

        dbPath = dbPathfolder.getAbsolutePath() + "/" + DATABASE_BACKUP_V1_NAME;
        MainActivity ma = MainActivity.instance();
        if(ma == null) return null;

        if(dbPathfolder.isDirectory() == false) {
            copyDatabase(ma);
        }
        File dbFileV1 = new File(dbPath);
        if(dbFileV1.exists() == false) {
            copyDatabase(ma);
        }

        mDb = null;
        try {
            mDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            e.printStackTrace();
            mDb = null;
        }

        if (mDb == null) return null;

        return this;
    }

    /**
     * Requires a successful open, since mDb and mHelper are used directly; both are then set to
     * null, so another open call is needed before further use.
     */
    public void close() {
        mDb.close();
        mDb = null;
    	
        mHelper.close();
        mHelper = null;
    }
    
    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure.
     */
    public long insertTable(ContentValues values) {
        return mDb.insert(TABLE_NAME, null, values);
    }

    /**
     * Only rows with h_keep_flag 0 are removed, so kept rows survive. The id is joined into the
     * clause, e.g. colName "_id" and rowId 5 give "h_keep_flag=0 and _id=5"; true means at least
     * one row went.
     */
    public boolean deleteTable(String colName, long rowId) {
        return mDb.delete(TABLE_NAME, "h_keep_flag=0 and " + colName + "=" + rowId, null) > 0;
    }

    /**
     * Deletes the matching row whatever its keep flag.
     */
    public boolean deleteTableNoKeepFlag(String colName, long rowId) {
        return mDb.delete(TABLE_NAME, colName + "=" + rowId, null) > 0;
    }

    /**
     * Passes straight to query on the current TABLE_NAME; null arguments mean no filter, grouping
     * or ordering.
     */
    public Cursor selectTable(String[] colNames,
    		String selection,
    		String[] selectionArgs,
    		String groupBy,
    		String having,
    		String orderBy)
    {
        return mDb.query(TABLE_NAME, colNames, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Runs against the whole open database, not just TABLE_NAME, with no bound arguments.
     */
    public Cursor rawQuery(String query) {
        return mDb.rawQuery(query, null);
    }
    
    /**
     * The numeric id is joined into the clause; true means at least one row changed.
     */
    public boolean updateTable(ContentValues values, String colName, long rowId) {
        return mDb.update(TABLE_NAME, values, colName + "="
                + rowId, null) > 0;
    }

    /**
     * Returns the changed row count rather than a boolean.
     */
    public int updateTable(ContentValues values, String whereClause, String[] whereArgs) {
        return mDb.update(TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * The string id is bound as a ? argument instead of joined into the SQL.
     */
    public boolean updateTable(ContentValues values, String colName, String rowId) {
        return mDb.update(TABLE_NAME, values, colName + "=?", new String[] { rowId }) > 0;
    }

    /**
     * For statements that return no rows; SQLiteDatabase.execSQL throws SQLException on invalid
     * SQL.
     */
    public void execSQL(String query) {
        mDb.execSQL(query);
    }

    private final Context mCxt;
    private SQLiteDatabase mDb;
    private DatabaseHelper mHelper;

    /**
     * Named after the v1 file. Within this class it is only constructed and closed, so its
     * callbacks run only if something calls getWritableDatabase or getReadableDatabase on it.
     * onUpgrade drops the table and recreates it, discarding its rows.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_V1_NAME, null, DATABASE_VERSION);
        }
        /**
         * Lets a caller choose the file name, cursor factory and version.
         */
        public DatabaseHelper(Context context, String dbPath, SQLiteDatabase.CursorFactory cfactory, int version) {
            super(context, dbPath, cfactory, version);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_TABLE_CREATE);
        }
        @Override
        public void onOpen(SQLiteDatabase db){
        	super.onOpen(db);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
    
    /**
     * Does nothing when the live v1 file is absent. SelvaLor+ and Backup are each made with mkdir,
     * which creates one level, so the parent must be made first as here. The copy overwrites any
     * earlier backup file of the same name.
     */
    public static void copyDatabaseV1(Context context) {
        String dbPath = context.getDatabasePath(DATABASE_V1_NAME).getPath();

        File dbFile = new File(dbPath);
        Log.null_pointer("testing", " testing db path " + dbPath);
        Log.null_pointer("testing", " testing db exist " + dbFile.exists());
        
        if(dbFile.exists()) {
        	MainActivity ma = null;
        	InputStream in = null;
            OutputStream out = null;
            try {
            	String outFileName = context.getExternalFilesDir(null).getAbsolutePath();
				File file = new File(outFileName + "/SelvaLor+" );
				if(!file.exists()) {
					file.mkdir();
					Log.null_pointer("testing", " directory " + file.getAbsolutePath());
				} else {
					Log.null_pointer("testing", " directory exist " + file.exists());
				}

				File file1 = new File(file.getAbsolutePath() + "/Backup");
				if(!file1.exists()) {
					file1.mkdir();
					Log.null_pointer("testing", " directory " + file1.getAbsolutePath());
				} else {
					Log.null_pointer("testing", " directory exist " + file1.exists());
				}

            	out = new FileOutputStream(file1.getAbsolutePath() + "/" + DATABASE_BACKUP_V1_NAME);
            	in = new FileInputStream(dbPath);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; chunks are at most 1024
                // bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (Exception e) {
            	// A toast must be shown on the UI thread, so it is posted through runOnUiThread.
            	// The activity is looked up again inside run() because it may be gone by the time
            	// the post runs.
            	ma = MainActivity.instance();
				if(ma != null) {
					ma.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MainActivity ma1 = MainActivity.instance();
							if(ma1 != null)
								Toast.makeText(ma1.getApplicationContext(), "Backup is failed.", Toast.LENGTH_LONG).show();
						}
                    });
				}
            } finally {
            	// Both streams are closed here whether the copy succeeded or threw; a close
            	// failure posts the failure toast.
            	try {
                    if (out != null) { 
                    	out.close();
                    }
                    if (in != null) {
                    	in.close();
                    }
                } catch (Exception e) {
                	ma = MainActivity.instance();
        			if(ma != null) {
        				ma.runOnUiThread(new Runnable() {

        					@Override
        					public void run() {
        						MainActivity ma1 = MainActivity.instance();
        						if(ma1 != null)
        							Toast.makeText(ma1.getApplicationContext(), "Backup is failed.", Toast.LENGTH_LONG).show();
        					}
                        });
        			}
                }
            	ma = MainActivity.instance();
    			if(ma != null) {
    				ma.runOnUiThread(new Runnable() {

    					@Override
    					public void run() {
    						MainActivity ma1 = MainActivity.instance();
    						if(ma1 != null)
    							Toast.makeText(ma1.getApplicationContext(), "Backup is completed.", Toast.LENGTH_LONG).show();
    					}
                    });
    			}
			}
        	
        }
    }

    /**
     * Same copy as copyDatabaseV1 to the same backup path; open_backup and open_backup_v1 call
     * this one to create a missing backup.
     */
    public static void copyDatabase(Context context) {
		String dbPath = context.getDatabasePath(DATABASE_V1_NAME).getPath();

		File dbFile = new File(dbPath);
        Log.cwd(TAG, "20210312 - testing testing db path " + dbPath);
        Log.cwd(TAG, "20210312 - testing testing db exist " + dbFile.exists());

        if(dbFile.exists()) {
			MainActivity ma = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				String outFileName = context.getExternalFilesDir(null).getAbsolutePath();
				File file = new File(outFileName + "/SelvaLor+" );
				if(!file.exists()) {
					file.mkdir();
					Log.cwd(TAG, "20210312 - testing  directory " + file.getAbsolutePath());
				} else {
					Log.cwd(TAG, "20210312 - testing  directory exist " + file.exists());
				}

				File file1 = new File(file.getAbsolutePath() + "/Backup");
				if(!file1.exists()) {
					file1.mkdir();
					Log.cwd(TAG, "20210312 - testing  directory " + file1.getAbsolutePath());
				} else {
					Log.cwd(TAG, "20210312 - testing  directory exist " + file1.exists());
				}

				out = new FileOutputStream(file1.getAbsolutePath() + "/" + DATABASE_BACKUP_V1_NAME);
				in = new FileInputStream(dbPath);
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.flush();
			} catch (Exception e) {
				ma = MainActivity.instance();
				if(ma != null) {
					ma.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MainActivity ma1 = MainActivity.instance();
							if(ma1 != null)
								Toast.makeText(ma1.getApplicationContext(), "Backup is failed.", Toast.LENGTH_LONG).show();
						}
					});
				}
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					ma = MainActivity.instance();
					if(ma != null) {
						ma.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								MainActivity ma1 = MainActivity.instance();
								if(ma1 != null)
									Toast.makeText(ma1.getApplicationContext(), "Backup is failed.", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				ma = MainActivity.instance();
				if(ma != null) {
					ma.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MainActivity ma1 = MainActivity.instance();
							if(ma1 != null)
								Toast.makeText(ma1.getApplicationContext(), "Backup is completed.", Toast.LENGTH_LONG).show();
						}
					});
				}
			}

		}
    }
    /**
     * Creates missing parent directories and an empty destination, then copies the whole source
     * size with transferFrom. FileOutputStream truncates any existing destination first. Both
     * channels are closed in finally, even if opening the output throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
    	if(!dst.getParentFile().exists())
	  	    dst.getParentFile().mkdirs();
    	if(!dst.exists())
    	    dst.createNewFile();
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try
        {
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
        finally
        {
            if (inChannel != null)
               inChannel.close();
            if (outChannel != null)
               outChannel.close();
        }
    }
    
    /**
     * Unlike copyFile it makes no directories, so the destination's parent must exist. Failures
     * while opening either file propagate as IOException, while failures during the transfer are
     * printed and swallowed.
     */
    public static void copy(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try
        {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
        	e.printStackTrace();
        	
        }finally
        {
            if (inChannel != null)
            	inChannel.close();
            if (outChannel != null)
            	outChannel.close();
        }
    }
}
