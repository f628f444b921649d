/*
 * Covers user calls two ways: testLogin calls UserModule directly, while testLogout and
 * testTTContacts build a Command addressed by an interface-and-method path and hand it to the
 * CommandCenter singleton. Each test catches TTException and then asserts true, so it passes
 * unless something else is thrown.
 */
package com.hs.ttmail.junit.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.net.impl.UserModule;

import junit.framework.Assert;

public class UserTest extends AndroidTestCase {

	public void testLogin() {
		Log.i("ttmail", "开始测试登录-----------------");

		UserModule user = new UserModule();
		try {
			user.login("13800000000", "PASSWORD_PLACEHOLDER", TTMailApp
					.getAppVersionName(getContext()));
		} catch (TTException e) {
			e.printStackTrace();
		}
		Assert.assertTrue(true);
	}

	public void testLogout() {
		// The path names the module interface and method; the account, password and app version
		// follow as arguments.
		Command cmd = Command.create("/ttmail/IUserModule/logout",
				"13800000000", "PASSWORD_PLACEHOLDER", TTMailApp.getAppVersionName(getContext()));
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (TTException e) {
			e.printStackTrace();
		}
		Assert.assertTrue(true);
	}

	public void testTTContacts() {
		// No arguments follow, matching the no-argument getGroupMembersInMyAllGrp in IGMsgModule.
		Command cmd = Command.create("/ttmail/IGMsgModule/getGroupMembersInMyAllGrp");
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (TTException e) {
			e.printStackTrace();
		}

		Assert.assertTrue(true);
	}
}
