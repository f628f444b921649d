package com.hs.ttmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.hs.ttmail.util.JSONUtil;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.MailExtVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database access for the cached contacts and mail extension objects, which
 * are stored as JSON strings.
 */
public class TTMailDbAdapter extends AbstractDbAdapter implements
		TTMailBaseColumns {

	/**
	 * "CONTACTS" is written literally because TTMailBaseColumns has no constant for that column.
	 */
	public static String[] contact_colums = new String[] { ID, UTIME, "CONTACTS" };
	public static String[] maiExtVo_colums = new String[] { ID, UTIME, CONTENTS };
	/**
	 * Static, and set only when fetchAllCacheContacts finds rows. An empty table leaves the
	 * previous value in place.
	 */
	public static int cacheCantactCount = 0;

	/**
	 * These names must match the tables created in AbstractDbAdapter.
	 */
	public static String TABLE_NAME_OF_CONTACT = "CONTACTS";
	public static String TABLE_NAME_OF_MAILEXTVO = "MAILEXTVO";

	public TTMailDbAdapter(Context ctx) {
		super(ctx);

	}

	/**
	 * Update the contact detail
	 * 
	 * @param model
	 *            contact view object which need be updated
	 * @return true if the contact was successfully updated, false otherwise
	 */
	public boolean updateContactByContactUserId(ContactVo model) {
		// A null model returns false without touching the database.
		if (model == null)
			return false;
		ContentValues initialValues = new ContentValues();
		initialValues.put(CONTACTID, model.getContactId());
		initialValues.put(ISONLINE, model.getIsOnline());
		initialValues.put(ISREGUSER, model.getIsRegUser());
		initialValues.put(CONTACTTYPE, model.getContactType());
		initialValues.put(CONTACTUSERID, model.getContactUserId());
		initialValues.put(NICKNAME, model.getNickName());
		initialValues.put(ICON, model.getIcon());
		initialValues.put(EMAIL, model.getEmail());
		initialValues.put(PHONENUM, model.getPhoneNum());
		initialValues.put(INITIALSNAME, model.getInitialsName());
		initialValues.put(SPELLINGNAME, model.getSpellingName());
		initialValues.put(UTIME, model.getUtime());
		initialValues.put(RELATION, model.getRelation());
		initialValues.put(UNICKNAME, model.getuNickName());
        initialValues.put(DISTANCE, model.getDistance());
        initialValues.put(DTIME, model.getDtime());
        initialValues.put(JTIME, model.getJtime());
        initialValues.put(STATUS, model.getStatus());
		// Rows are matched by CONTACTUSERID. Every matching row is updated, and the method returns
		// true if at least one changed.
		return mDb.update(TABLE_NAME_OF_CONTACT, initialValues, CONTACTUSERID + "=?", new String[]{model.getContactUserId()}) > 0;
	}
	
	public boolean deleteContactByContactUserId(String contactUserId) {
		return mDb.delete(TABLE_NAME_OF_CONTACT, CONTACTUSERID + "=?", new String[]{contactUserId}) > 0;
	}

	/**
	 * Insert the given contacts as JSON rows in one transaction.
	 * 
	 * @param list
	 *            contacts to insert
	 * @return 1 on success, -1 if the list is null or empty
	 */
	public long insertContact(List<ContactVo> list) {
		if (list == null || list.isEmpty())
			return -1;

		// All rows go into one transaction. A contact whose JSON conversion fails is skipped and
		// the others still commit. The result is 1 no matter how many rows were written.
		mDb.beginTransaction();
		for (final ContactVo model : list) {
			try {
				String sqlString = "INSERT INTO " + TABLE_NAME_OF_CONTACT
						+ " (" + UTIME + ", " + "CONTACTS" + ") VALUES (?,?)";
				SQLiteStatement sqLiteStatement = mDb
						.compileStatement(sqlString);
				// UTIME is stored as text, for example 1400000000 becomes "1400000000". Lookups by
				// UTIME must use the same String.valueOf form.
				sqLiteStatement.bindString(1, String.valueOf(model.getUtime()));
				JSONObject jsobj = JSONUtil.contactVO2Json(model);
				sqLiteStatement.bindString(2, jsobj.toString());
				sqLiteStatement.executeInsert();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Without setTransactionSuccessful, endTransaction rolls back every insert.
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		return 1;
	}

	/**
	 * Return all cached contacts
	 * 
	 * @return list of cached contacts, or null if there are none
	 */
	public List<ContactVo> fetchAllCacheContacts(String orderType, boolean order) {
		StringBuilder orderBy = new StringBuilder(orderType);
		if (!order) {
			orderBy.append(" DESC");
		}

		Cursor mCursor = mDb.query(TABLE_NAME_OF_CONTACT, contact_colums, null,
				null, null, null, null);
		// An empty table returns null, not an empty list, so callers must check for null.
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				// This counts every row in the table, including rows whose JSON fails to parse, so
				// it can exceed the size of the returned list.
				cacheCantactCount = mCursor.getCount();
				List<ContactVo> mContactVoList = new ArrayList<ContactVo>();
				do {
					JSONObject jsonObject = null;
					try {
						// A row with unparsable JSON is skipped and the rest are still read.
						jsonObject = new JSONObject(mCursor.getString(mCursor
								.getColumnIndex("CONTACTS")));
						if (jsonObject != null) {
							ContactVo item = JSONUtil
									.json2ContactVo(jsonObject);
							mContactVoList.add(item);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} while (mCursor.moveToNext());
				mCursor.close();
				return mContactVoList;
			}
		}
		return null;
	}

	/**
	 * Update the cached mail extension object whose UTIME matches the model's
	 * 
	 * @param model
	 *            mail extension object to store
	 * @return true if a row was updated, false otherwise
	 */
	public boolean updateMailExtVoByTime(MailExtVo model) throws JSONException {
		if (model == null)
			return false;
		ContentValues initialValues = new ContentValues();
		initialValues.put(UTIME, model.getUtime());
		JSONObject jsObj = JSONUtil.mailExtVo2Json(model);
		initialValues.put(CONTENTS, jsObj.toString());

		// Matched on the text form of UTIME written by insertMailExtvo. All rows that share that
		// UTIME are overwritten.
		return mDb.update(TABLE_NAME_OF_MAILEXTVO, initialValues, UTIME + "=?", new String[]{String.valueOf(model.getUtime())}) > 0;
	}

	/**
	 * Deletes cached mail extension objects with the given UTIME
	 * 
	 * @param time
	 *            UTIME of the rows to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteMailExtVoByUtime(long time) {

		// Removes every row whose stored UTIME text equals String.valueOf(time).
		return mDb.delete(TABLE_NAME_OF_MAILEXTVO, UTIME + "=?", new String[]{String.valueOf(time)}) > 0;
	}

	/**
	 * Insert the given mail extension objects as JSON rows in one transaction.
	 * 
	 * @param list
	 *            mail extension objects to insert
	 * @return 1 on success, -1 if the list is null or empty
	 * @throws JSONException 
	 */
	public long insertMailExtvo(List<MailExtVo> list) throws JSONException {
		if(list == null || list.isEmpty()){
			return -1;
		}
		// Unlike insertContact, a JSONException is not caught per item. It propagates to the
		// caller before setTransactionSuccessful, so the batch is rolled back.
		mDb.beginTransaction();
		try {
		for (final MailExtVo model : list) {
			String sqlString = "INSERT INTO " + TABLE_NAME_OF_MAILEXTVO
					+ " (" + UTIME + ", " + CONTENTS + ") VALUES (?,?)";
			SQLiteStatement sqLiteStatement = mDb.compileStatement(sqlString);
			sqLiteStatement.bindString(1, String.valueOf(model.getUtime()));
			JSONObject jsobj = JSONUtil.mailExtVo2Json(model);
			sqLiteStatement.bindString(2, jsobj.toString());
			sqLiteStatement.executeInsert();
		}
		mDb.setTransactionSuccessful();
		} finally {
		mDb.endTransaction();
		}
		return 1;
	}

	/**
	 * Return all cached mail extension objects
	 * 
	 * @return list of cached mail extension objects, or null if there are none
	 */
	public List<MailExtVo> fetchAllCacheMailExtVo(String orderType) {
		StringBuilder orderBy = new StringBuilder(orderType);
		orderBy.append(" DESC");

		Cursor mCursor = mDb.query(TABLE_NAME_OF_MAILEXTVO, maiExtVo_colums,
				null, null, null, null, orderBy.toString());
		// An empty table returns null, not an empty list.
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				List<MailExtVo> mailExtVoList = new ArrayList<MailExtVo>();
				do {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(mCursor.getString(mCursor
								.getColumnIndex(CONTENTS)));
						if (jsonObject != null) {
							MailExtVo item = JSONUtil
									.json2MailExtVo(jsonObject);
							mailExtVoList.add(item);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} while (mCursor.moveToNext());
				mCursor.close();
				return mailExtVoList;
			}
		}
		return null;
	}
	
	
	/**
	 * get cache mail count of current user
	 */
	public int fetchAllCacheMailCount() {
		
		int mailCount = 0;
		
		Cursor mCursor = mDb.query(TABLE_NAME_OF_MAILEXTVO, maiExtVo_colums,
				null, null, null, null, null);
		
		if(mCursor != null) {
			
			// This counts all rows without parsing them.
			mailCount = mCursor.getCount();
			mCursor.close();
		}
		
		return mailCount;
	}

	/**
	 * delete data of id in the designate table
	 * 
	 * @param table
	 *            table name
	 * @param columnID
	 *            id value
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteData(String table, long columnID) {
		// columnID is a long, so the clause contains only digits. For example, 42 gives ID='42'.
		// The result is true only if a row was removed.
		return mDb.delete(table, ID + "='" + columnID + "'", null) > 0;
	}

	/**
	 * clear data of the designate table
	 * 
	 * @param table
	 *            table name
	 * @return true if any rows were deleted, false otherwise
	 */
	public boolean clearData(String table) {
		// A null where clause deletes every row. The result is false when the table was already
		// empty.
		return mDb.delete(table, null, null) > 0;
	}

}
