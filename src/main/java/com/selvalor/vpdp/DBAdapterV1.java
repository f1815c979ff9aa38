/*
 * Opens the version 1 call database and its backup copy, moves its dialogue rows into the current
 * call table, and offers row-level insert, update, delete and query helpers plus file copy
 * utilities. The constructor stores the create statement and table name in static fields, so every
 * instance and the helper share whichever values were set last. One of the open methods must
 * succeed and set mDb before any table helper or close() is called; each returns null instead of
 * this when the database file cannot be opened. The static copy methods write the live V1 database
 * into SelvaLor+/Backup under the external app files, and open_backup and open_backup_v1 rely on
 * that copy when the backup is missing.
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

public class DBAdapterV1 {
	/**
	 * Static, so the most recent constructor call sets it and DatabaseHelper.onCreate reads it; it
	 * stays null until an instance is built.
	 */
	private static String SQL_TABLE_CREATE = null;
	/**
	 * Shared by every instance like SQL_TABLE_CREATE; all table helpers and onUpgrade act on
	 * whatever name the last constructor stored.
	 */
	private static String TABLE_NAME = null;

	public static final String DATABASE_NAME = ParameterID.DB_FILE_NAME;
	public static final String DATABASE_V1_NAME = ParameterID.DB_V1_FILE_NAME;
	public static final String DATABASE_BACKUP_NAME = ParameterID.DB_BACKUP_FILE_NAME;
	public static final String DATABASE_BACKUP_V1_NAME = ParameterID.DB_BACKUP_V1_FILE_NAME;
	/**
	 * Passed to SQLiteOpenHelper; a stored version lower than this makes the helper run onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;

	private final Context mCxt;
	private DatabaseHelper mHelper;
	private SQLiteDatabase mDb;
	private static final String TAG = "DBAdapterV1";

	/**
	 * Static nested helper, so it reads the outer static SQL and table name rather than
	 * per-instance values.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_V1_NAME, null, DATABASE_VERSION);
		}

		public DatabaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, dbName, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_TABLE_CREATE);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade keeps no data: it drops TABLE_NAME and reruns the create statement.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * Only stores the context and the shared SQL and table name; no database is opened until one
	 * of the open methods runs.
	 */
	public DBAdapterV1(Context cxt, String sql, String table_name) {
		mCxt = cxt;
		SQL_TABLE_CREATE = sql;
		TABLE_NAME = table_name;
	}

	/**
	 * Opens the existing V1 file read/write without creating it; a missing or unreadable file is
	 * caught and yields null, so callers must check the result before using the table helpers.
	 */
	public DBAdapterV1 open_favorites() throws SQLException {
		// close() calls mHelper.close(), so the helper must be set here even though the database
		// itself is opened directly by path.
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

		if (mDb == null) {
			return null;
		}

		return this;
	}

	/**
	 * Opens the V1 file like open_favorites, makes sure the dialogue table has keep_flag and its
	 * indexes, then copies every row into the current call table through DBAdapter before
	 * returning this.
	 */
	public DBAdapterV1 open() throws SQLException {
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

		if (mDb == null) {
			return null;
		}

		// The order here fixes the cursor indexes used below: 0 caption, 1 end time, 2 start time,
		// 4 direction, 5 name, 6 number.
		String[]columns = new String[8];
		columns[0] = "caption";
		columns[1] = "dateTimeEnd ";
		columns[2] = "dateTimeStart";
		columns[3] = "dialog_idx";
		columns[4] = "direction";
		columns[5] = "name";
		columns[6] = "phoneNumber";
		columns[7] = "keep_flag";

		/* add keep_flag If it doesn't exist */
		try
		{
			// The probe query throws when keep_flag is missing, and only that path adds the column
			// with default 0; on success the cursor is closed.
			Cursor cursor_tmp = rawQuery("select keep_flag from dialogue limit 1;");
			Log.d5(TAG, "dialogue -> keep_flag -> exist");
			cursor_tmp.close();
		}catch (Exception e)
		{
			String stm = "ALTER TABLE dialogue ADD COLUMN keep_flag INTEGER DEFAULT 0;";
			DBAdapterV1.this.execSQL(stm);
			Log.d5(TAG, "dialogue -> keep_flag -> make");
		}

		try
		{
			// IF NOT EXISTS lets these index statements run on every open; any failure, such as a
			// missing dialogue table, is swallowed so opening continues.
			DBAdapterV1.this.execSQL("CREATE INDEX IF NOT EXISTS h_dts_idx ON dialogue ('dateTimeStart');");
			Log.null_pointer(TAG, "dialogue -> CREATE INDEX IF NOT EXISTS h_dts_idx ON dialogue ('dateTimeStart') -> exist or create");
		}catch (Exception e) { /* nothing */ }

		try
		{
			mDb.execSQL("CREATE INDEX IF NOT EXISTS h_di_idx ON dialogue ('dialog_idx');");
			Log.null_pointer(TAG, "dialogue -> CREATE INDEX IF NOT EXISTS h_di_idx ON dialogue ('dialog_idx') -> exist or create");
		}catch (Exception e) { /* nothing */ }

		try
		{
			mDb.execSQL("CREATE INDEX IF NOT EXISTS h_kf_idx ON dialogue ('keep_flag');");
			Log.null_pointer(TAG, "dialogue -> CREATE INDEX IF NOT EXISTS h_kf_idx ON dialogue ('keep_flag') -> exist or create");
		}catch (Exception e) { /* nothing */ }

		// Sorted by start time ascending; the loop walks it backwards from moveToLast, so for
		// start times 10, 20 and 30 the rows are copied in the order 30, 20, 10.
		Cursor mCursor = selectTable(columns, null, null, null, null, "dateTimeStart asc");
		/* copy the old dialogue rows into the current call history table, newest first */
		DBAdapter mDB = new DBAdapter(MainActivity.instance(), null, "call");
		mDB.open();
		if (mCursor.getCount() > 0) {
			Log.cwd(TAG,"20210312 - DB: "+mCursor.getCount());
			if (mCursor.moveToLast()) {
				// Bounded by the row count and also stopped early when moveToPrevious fails at the
				// first row.
				for (int i = 0; i < mCursor.getCount(); i++) {
					String dbPhoneName = mCursor.getString(5);
					String dbPhoneNumber = mCursor.getString(6);
					// A null or empty name or number becomes "-", so the target never receives an
					// empty value for either.
					if (dbPhoneName == null) dbPhoneName = "-";
					if (dbPhoneNumber == null) dbPhoneNumber = "-";
					try {
						boolean isPhoneName = dbPhoneName.length() > 0 ? true : false;
						if(!isPhoneName) dbPhoneName = "-";
					} catch (Exception e) {
						e.printStackTrace();
						Log.exception(TAG,e.getMessage());
						dbPhoneName = "-";
					}
					try {
						boolean isPhoneNumber = dbPhoneNumber.length() > 0 ? true : false;
						if(!isPhoneNumber) dbPhoneNumber = "-";
					} catch (Exception e) {
						e.printStackTrace();
						Log.exception(TAG,e.getMessage());
						dbPhoneNumber = "-";
					}

					if (dbPhoneNumber == null) {
						Log.d(TAG, "cursor.getCount(): " + mCursor.getCount() + " i: " + i + " dbPhoneName: " + dbPhoneName + " dbPhoneNumber : " + dbPhoneNumber);
					} else {
						MainActivity mainActivity = MainActivity.instance();
						MyApplication mApp = (mainActivity !=null) ? (MyApplication) mainActivity.getApplicationContext() : null;
						// Rows are inserted only while a MainActivity instance exists; otherwise
						// that row is skipped and the walk continues.
						if((mApp !=null))
						{
							ContentValues cv = new ContentValues();
							// Direction maps to call type and columns 2 and 1 to start and end
							// times; keep flag, call index and the three extra flags start at zero
							// or empty, and the source keep_flag at index 7 is not carried over.
							cv.put("h_callType", mCursor.getInt(4));
							cv.put("h_callPhoneNumber", dbPhoneNumber);
							cv.put("h_callPhoneName", dbPhoneName);
							cv.put("h_callStartTime", mCursor.getLong(2));
							cv.put("h_callEndTime", mCursor.getLong(1));
							cv.put("h_caption", mCursor.getString(0));
							cv.put("h_keep_flag", 0);
							cv.put("h_callIndex", "");
							cv.put("h_flag1", 0);
							cv.put("h_flag2", 0);
							cv.put("h_flag3", "");
							mDB.insertTable(cv);
						}
					}
					if (!mCursor.moveToPrevious()) {
						break;
					}
				}
			}
		}
		return this;
	}

	/**
	 * Opens the V1 backup file under SelvaLor+/Backup, first creating it from the live database
	 * when it is absent; returns null when no MainActivity instance exists or the file cannot be
	 * opened.
	 */
	public DBAdapterV1 open_backup(Context context) throws SQLException {
		mHelper = new DatabaseHelper(mCxt);
		File external_file_path = context.getExternalFilesDir(null);
		File dbPath = new File(external_file_path.getAbsolutePath()+"/SelvaLor+");
		File dbDirectory = new File(dbPath + "/Backup");
		Log.tcp("DBAdapter Backup", "dbPath : " + dbDirectory.getAbsolutePath());
		String dbName = dbDirectory.getAbsolutePath() + "/" + DATABASE_BACKUP_V1_NAME;

		MainActivity mainActivity = MainActivity.instance();
		if(mainActivity == null)
		{
			return null;
		}

		// A missing directory means no backup yet; the second check covers a directory that exists
		// without the file. When copyDatabase finds no live database, both calls return without
		// writing anything.
		if(dbDirectory.isDirectory() == false)
		{
			copyDatabase(mainActivity);
		}
		if(new File(dbName).exists() == false)
		{
			copyDatabase(mainActivity);
		}

		mDb = null;
		try {
			// Opened read/write without create, so if no copy could be made the open throws and
			// the method returns null.
			mDb = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
			mDb = null;
		}

		if (mDb == null) {
			return null;
		}

		return this;
	}

	/**
	 * Follows the same steps and path as open_backup and opens the same V1 backup file.
	 */
	public DBAdapterV1 open_backup_v1(Context context) throws SQLException {
		mHelper = new DatabaseHelper(mCxt);
		File external_file_path = context.getExternalFilesDir(null);
		File dbPath = new File(external_file_path.getAbsolutePath()+"/SelvaLor+");
		File dbDirectory = new File(dbPath + "/Backup");
		Log.tcp("DBAdapter Backup", "dbPath : " + dbDirectory.getAbsolutePath());
		String dbName = dbDirectory.getAbsolutePath() + "/" + DATABASE_BACKUP_V1_NAME;

		MainActivity mainActivity = MainActivity.instance();
		if(mainActivity == null)
		{
			return null;
		}

		if(dbDirectory.isDirectory() == false)
		{
			copyDatabase(mainActivity);
		}
		if(new File(dbName).exists() == false)
		{
			copyDatabase(mainActivity);
		}

		mDb = null;
		try {
			mDb = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
			mDb = null;
		}

		if (mDb == null) {
			return null;
		}

		return this;
	}

	/**
	 * Requires a prior successful open, because both mDb and mHelper are dereferenced; since they
	 * are nulled afterwards, a second close() throws.
	 */
	public void close() {
		mDb.close();
		mDb = null;
		mHelper.close();
		mHelper = null;
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert, as SQLiteDatabase.insert
	 * reports.
	 */
	public long insertTable(ContentValues InitialValues) {
		long row_id = mDb.insert(TABLE_NAME, null, InitialValues);
		return row_id;
	}

	/**
	 * Removes only rows whose h_keep_flag is 0: ("h_id", 5) builds "h_keep_flag=0 and h_id=5", so
	 * kept rows survive; true when at least one row was deleted.
	 */
	public boolean deleteTable(String field_name, long idx) {
		return mDb.delete(TABLE_NAME, "h_keep_flag=0 and "+field_name + "=" + idx, null) > 0;
	}

	/**
	 * Same match without the keep flag condition, so kept rows are removed too.
	 */
	public boolean deleteTableNoKeepFlag(String field_name, long idx) {
		return mDb.delete(TABLE_NAME, field_name + "=" + idx, null) > 0;
	}

	public Cursor selectTable(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String sort_order) {
		return mDb.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, sort_order);
	}

	public Cursor rawQuery(String sql_select_query) {
		return mDb.rawQuery(sql_select_query, null);
	}

	/**
	 * idx is joined into the clause as a number, e.g. ("h_id", 7) matches h_id=7; true when at
	 * least one row changed.
	 */
	public boolean updateTable(ContentValues args, String field_name, long idx) {
		return mDb.update(TABLE_NAME, args, field_name + "=" + idx, null) > 0;
	}

	/**
	 * Passes the caller's clause and arguments straight through and returns the number of updated
	 * rows rather than a boolean.
	 */
	public int updateTable(ContentValues args, String whereClause, String[] whereArgs) {
		int count = mDb.update(TABLE_NAME, args, whereClause, whereArgs);
		return count;
	}

	/**
	 * Unlike the long overload, idx is bound as a ? argument, so it is compared as a bound text
	 * value and needs no quoting.
	 */
	public boolean updateTable(ContentValues args, String field_name, String idx) {
		return mDb.update(TABLE_NAME, args, field_name + "=?", new String[] { idx }) > 0;
	}

	/**
	 * Runs a statement that returns no rows on the open database; open() uses it for the ALTER
	 * TABLE and the first index.
	 */
	public void execSQL(String text) {
		mDb.execSQL(text);
	}

	/**
	 * Copies the live V1 database to <external files>/SelvaLor+/Backup under the V1 backup
	 * name. Returns without a toast when the source file does not exist.
	 */
	public static void copyDatabaseV1(Context context) {
		String in_filepath = context.getDatabasePath(DATABASE_V1_NAME).getPath();
		File inFile = new File(in_filepath);

		Log.null_pointer("testing", " testing db path " + in_filepath);

		Log.null_pointer("testing", " testing db exist " + inFile.exists());
		if(inFile.exists() == false)
		{
			return;
		}

		OutputStream myOutput = null;
		InputStream myInput = null;

		try {
			/* external application directory */
			File external_file_path = context.getExternalFilesDir(null);
			File current_path = new File(external_file_path.getAbsolutePath()+"/SelvaLor+");

			// mkdir creates a single level, so SelvaLor+ has to exist before its Backup child is
			// made.
			if(current_path.exists() == false)
			{
				current_path.mkdir();

				Log.null_pointer("testing", " directory " + current_path.getAbsolutePath());
			}
			else
			{
				Log.null_pointer("testing", " directory exist " + current_path.exists());
			}

			current_path = new File(current_path.getAbsolutePath() + "/Backup");
			if(current_path.exists() == false)
			{
				current_path.mkdir();

				Log.null_pointer("testing", " directory " + current_path.getAbsolutePath());
			}
			else
			{
				Log.null_pointer("testing", " directory exist " + current_path.exists());
			}

			String out_filepath = current_path.getAbsolutePath() + "/" + DATABASE_BACKUP_V1_NAME;
			// FileOutputStream truncates an existing backup, so each run replaces the previous
			// copy.
			myOutput = new FileOutputStream(out_filepath);
			myInput = new FileInputStream(in_filepath);

			byte[] buffer = new byte[1024];
			int length;

			// read returns -1 at end of file, which ends the loop; data moves 1024 bytes at a
			// time.
			while(true)
			{
				length = myInput.read(buffer);
				if(length > 0)
				{
					myOutput.write(buffer, 0, length);
				}
				else
				{
					break;
				}
			}
			myOutput.flush();
		}catch (Exception e)
		{
			// Toasts are posted through runOnUiThread so the method can be called off the main
			// thread; with no MainActivity instance no message is shown.
			MainActivity mainActivity = MainActivity.instance();
			if (mainActivity != null) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mainActivity.getApplicationContext(), "Backup is failed.", Toast.LENGTH_LONG).show();
					}
				});
			}
		} finally {
			// Each stream is closed only if it was opened, since the output stream can fail before
			// the input stream is created.
			try {
				if (myOutput != null)
				{
					myOutput.close();
				}
				if (myInput != null)
				{
					myInput.close();
				}
			} catch (Exception e1) {
				MainActivity mainActivity = MainActivity.instance();
				if (mainActivity != null) {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MainActivity mainActivity = MainActivity.instance();
							if (mainActivity != null) {
								mainActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mainActivity.getApplicationContext(), "Backup is failed.", Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					});
				}
			}

			MainActivity mainActivity = MainActivity.instance();
			if(mainActivity != null)
			{
				mainActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						MainActivity mainActivity = MainActivity.instance();
						if(mainActivity != null)
						{
							Toast.makeText(mainActivity.getApplicationContext(), "Backup is completed.", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}
	}

	/**
	 * Copies the live V1 database to the same backup file as copyDatabaseV1 with the same steps
	 * and toasts; open_backup and open_backup_v1 call it to create a missing backup.
	 */
	public static void copyDatabase(Context context) {
		String in_filepath = context.getDatabasePath(DATABASE_V1_NAME).getPath();
		File inFile = new File(in_filepath);

		Log.cwd(TAG,"20210312 - testing testing db path " + in_filepath);

		Log.cwd(TAG,"20210312 - testing testing db exist " + inFile.exists());
		if(inFile.exists() == false)
		{
			return;
		}

		OutputStream myOutput = null;
		InputStream myInput = null;

		try {
			/* external application directory */
			File external_file_path = context.getExternalFilesDir(null);
			File current_path = new File(external_file_path.getAbsolutePath()+"/SelvaLor+");

			if(current_path.exists() == false)
			{
				current_path.mkdir();

				Log.cwd(TAG,"20210312 - testing  directory " + current_path.getAbsolutePath());
			}
			else
			{
				Log.cwd(TAG,"20210312 - testing  directory exist " + current_path.exists());
			}

			current_path = new File(current_path.getAbsolutePath() + "/Backup");
			if(current_path.exists() == false)
			{
				current_path.mkdir();

				Log.cwd(TAG,"20210312 - testing  directory " + current_path.getAbsolutePath());
			}
			else
			{
				Log.cwd(TAG,"20210312 - testing  directory exist " + current_path.exists());
			}

			String out_filepath = current_path.getAbsolutePath() + "/" + DATABASE_BACKUP_V1_NAME;
			myOutput = new FileOutputStream(out_filepath);
			myInput = new FileInputStream(in_filepath);

			byte[] buffer = new byte[1024];
			int length;

			while(true)
			{
				length = myInput.read(buffer);
				if(length > 0)
				{
					myOutput.write(buffer, 0, length);
				}
				else
				{
					break;
				}
			}
			myOutput.flush();
		}catch (Exception e)
		{
			MainActivity mainActivity = MainActivity.instance();
			if (mainActivity != null) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mainActivity.getApplicationContext(), "Backup is failed.", Toast.LENGTH_LONG).show();
					}
				});
			}
		} finally {
			try {
				if (myOutput != null)
				{
					myOutput.close();
				}
				if (myInput != null)
				{
					myInput.close();
				}
			} catch (Exception e1) {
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

			MainActivity mainActivity = MainActivity.instance();
			if(mainActivity != null)
			{
				mainActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						MainActivity mainActivity = MainActivity.instance();
						if(mainActivity != null)
						{
							Toast.makeText(mainActivity.getApplicationContext(), "Backup is completed.", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}
	}

	/**
	 * Creates missing parent directories and the target file, then copies src over it in one
	 * channel transfer; exceptions from opening or copying reach the caller after the channels are
	 * closed.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		if (!dst.getParentFile().exists()) {
			dst.getParentFile().mkdirs();
		}
		if (!dst.exists()) {
			dst.createNewFile();
		}
		FileChannel in = null;
		FileChannel out = null;

		try {
			in = new FileInputStream(src).getChannel();
			out = new FileOutputStream(dst).getChannel();
			// Transfers from position 0 up to the source size into dst, which FileOutputStream has
			// already truncated.
			out.transferFrom(in, 0, in.size());
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}

	/**
	 * Channel copy where a missing source or an unwritable target throws before the try block, so
	 * those errors reach the caller.
	 */
	public static void copy(File source_file, File target_file) throws IOException {
		FileChannel srcChannel = new FileInputStream(source_file).getChannel();
		FileChannel dstChannel = new FileOutputStream(target_file).getChannel();
		try {
			// Transfer errors are printed and not rethrown; past this point the caller sees an
			// IOException only from closing a channel.
			srcChannel.transferTo(0, srcChannel.size(), dstChannel);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (srcChannel != null)
				srcChannel.close();
			if (dstChannel != null)
				dstChannel.close();
		}
	}
}
