package com.hs.ttmail.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Base database access helper. Holds the shared SQLiteOpenHelper instance
 * which creates the CONTACTS and MAILEXTVO cache tables.
 */
public abstract class AbstractDbAdapter {

	protected static final String TAG = "TrainOseDbAdapter";
	protected DatabaseHelper mDbHelper;
	protected SQLiteDatabase mDb;

	/**
	 * Database creation sql statement
	 */
	protected static final String TABLE_CREATE_CONTACTS = "create table CONTACTS ( ID integer primary key autoincrement, UTIME text, CONTACTS text);";
	
	/**
	 * Database creation sql statement
	 */
	protected static final String TABLE_CREATE_MAILEXTVO = "create table MAILEXTVO ( ID integer primary key autoincrement, UTIME text, CONTENTS text);";
	
	
	/**
	 * There is one helper per process, built from the Context passed on the first call. Contexts
	 * passed later are ignored.
	 */
	private static DatabaseHelper mInstance = null;
	protected static final String DATABASE_NAME = "ttmail.db";
	/**
	 * Raising this number triggers onUpgrade, which drops both tables and every cached row in
	 * them.
	 */
	protected static final int DATABASE_VERSION = 3;
	private boolean isOpened = false;

	protected final Context mCtx;

	protected static class DatabaseHelper extends SQLiteOpenHelper {

		private DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_CREATE_CONTACTS);
			db.execSQL(TABLE_CREATE_MAILEXTVO);
		}

		/**
		 * Data is not migrated. Both tables are dropped and recreated empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + "CONTACTS");
			db.execSQL("DROP TABLE IF EXISTS " + "MAILEXTVO");
			onCreate(db);
		}
	}

	public AbstractDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}
	
	/**
	 * Open the database through the shared helper, creating it if needed.
	 * 
	 * @return the writable database
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public SQLiteDatabase open() throws SQLException {
		// open() must run before any query, because mDb stays null until then.
		mDbHelper = getInstance(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return  mDb;
	}
	
	
	/**
	 * Synchronized so that concurrent first calls still create only one helper.
	 */
	public static synchronized DatabaseHelper getInstance(Context context){
		if(mInstance == null){
			mInstance = new DatabaseHelper(context);
		}
		return mInstance;
	}
	
	/**
	 * This closes the shared helper, which closes the database for every adapter that uses it.
	 */
	public void close(){
		isOpened = false;

		mDbHelper.close();
	}
	
}
