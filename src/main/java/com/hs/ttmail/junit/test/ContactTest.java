/*
 * Exercises GMsgModule's contact queries against a live backend. Each test builds a fresh module,
 * makes one query and catches TTException by printing its stack trace, so a failed call never
 * fails the test.
 */
package com.hs.ttmail.junit.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.hs.tt.exception.TTException;
import com.hs.ttmail.net.impl.GMsgModule;
import com.hs.ttmail.vo.ContactVo;

import java.util.List;

public class ContactTest extends AndroidTestCase {

	public void testGetTTContacts() {
		GMsgModule groupMsg = new GMsgModule();
		try {
			groupMsg.getTTContacts(1, 0, 1, 1, 1, 0);
		} catch (TTException e) {
			e.printStackTrace();
		}
	}

	public void testGetContactVosByUtime() {
		GMsgModule groupMsg = new GMsgModule();
		try {
			// Asks for up to 10000 contacts, using the current time as the time point; -1 is
			// passed unchanged as t_lc.
			List<ContactVo> list = groupMsg.getContactVosByUtime(
					System.currentTimeMillis(), 10000, -1);
			Log.i("ttmail", "list == " + list);
			// Stops early on null or empty results, so size and nicknames are logged only when
			// there is data.
			if (list == null || list.isEmpty()) {
				return;
			}

			Log.i("ttmail", "size == " + list.size());
			for (int i = 0; i < list.size(); i++) {
				Log.i("ttmail", list.get(i).getNickName());
			}

		} catch (TTException e) {
			e.printStackTrace();
		}
	}

}
