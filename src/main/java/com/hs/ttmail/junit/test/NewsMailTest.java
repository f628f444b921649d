/*
 * Calls NewsMail.getNewsMail with a fixed user id and object id; a TTException is printed rather
 * than failing the test.
 */
package com.hs.ttmail.junit.test;

import android.test.AndroidTestCase;

import com.hs.tt.exception.TTException;
import com.hs.ttmail.net.impl.NewsMail;

public class NewsMailTest extends AndroidTestCase {

	public void testNewsMail() {
		NewsMail mail = new NewsMail();
		String usetId = "Ass37dfe";
		String ObjectId = "10149523042783";
		try {
			mail.getNewsMail(usetId, ObjectId);
		} catch (TTException e) {
			e.printStackTrace();
		}
	}

}
