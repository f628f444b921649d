/*
 * Runs TTMailDbAdapter operations against the test context's database. Each test opens the adapter
 * first and closes it last, so every call in between works on an open connection.
 */
package com.hs.ttmail.junit.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.hs.ttmail.db.TTMailDbAdapter;
import com.hs.ttmail.vo.ContactVo;

public class DBTest extends AndroidTestCase {

	public void testDeleteContactByContactUserId() {
		TTMailDbAdapter dbAdapter = new TTMailDbAdapter(getContext());
		dbAdapter.open();
		String contaceUserId = "176156389";
		// The returned boolean is only logged; nothing asserts on it.
		boolean result = dbAdapter.deleteContactByContactUserId(contaceUserId);
		Log.i("ttmail", "   " + result);
		dbAdapter.close();
	}

	public void testUpdateContactByContactUserId() {
		TTMailDbAdapter dbAdapter = new TTMailDbAdapter(getContext());
		dbAdapter.open();
		ContactVo contactVo = new ContactVo();
		contactVo.setContactUserId("15427876118389");
		contactVo.setContactId("dddfdfdfdf");

		// Only contactUserId and contactId are set on the value object; the row is matched by the
		// user id, and the result is logged without an assertion.
		boolean result = dbAdapter.updateContactByContactUserId(contactVo);
		Log.i("ttmail", "测试更新 ：" + result);
		dbAdapter.close();
	}

	public void testFetchAllCacheContacts() {
		TTMailDbAdapter dbAdapter = new TTMailDbAdapter(getContext());
		dbAdapter.open();

		// Nothing runs between open and close here.
		dbAdapter.close();
	}

}
