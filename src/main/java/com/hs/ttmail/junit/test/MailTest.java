/*
 * Exercises MailModule and UpdateModule one call per test, each on a freshly built module. Most
 * tests catch TTException and only print it, so a failed call does not fail them. testAddTrash and
 * testGetMailsByTimePoint declare the exception instead, so a TTException from those calls fails
 * the test. Results are discarded or only logged.
 */
package com.hs.ttmail.junit.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.hs.tt.exception.TTException;
import com.hs.ttmail.net.impl.MailModule;
import com.hs.ttmail.net.impl.UpdateModule;
import com.hs.ttmail.vo.MailExtVo;

import java.util.List;

public class MailTest extends AndroidTestCase {

	public void testSendMail() {
		// Only constructs the module; no mail is sent.
		new MailModule();
	}

	public void testgetMailsByPage() {
		MailModule mailImpl = new MailModule();
		try {
			// Requests the first page of the given type: offset 0, at most 10 mails.
			mailImpl.getMailsByPage("4f56c21462ed6bb9ccaeb52f", 0, 10);
		} catch (TTException e) {
			e.printStackTrace();
		}

	}

	public void testgetMailNewCountByTag() {
		MailModule mailModuleImpl = new MailModule();
		try {
			mailModuleImpl.getMailNewCountByTag();
		} catch (TTException e) {
			e.printStackTrace();
		}
	}

	public void testGetTags() {
		MailModule mailModuleImpl = new MailModule();
		try {
			mailModuleImpl.getTags(0, 0);
		} catch (TTException e) {
			e.printStackTrace();
		}
	}

	public void testGetDelMailsByPmids() {
		MailModule mailModuleImpl = new MailModule();
		String[] pmids = { "4ecdc69f62ed80cb6a21104c", "4ecda98d62ed80cb6a210ffc" };
		try {
			// Passes an empty user id with two pmids; the returned list is logged.
			List<String> list = mailModuleImpl.getDelMailsByPmids("", pmids);
			Log.i("ttmail", "测试  获取已经删除的邮件列表 返回结果： " + list);
		} catch (TTException e) {
			e.printStackTrace();
		}
	}

	public void testAddTrash() throws TTException {
		String mailId = "4ee16bd762edf6bab4ac5f7b";
		MailModule mailModuleImpl = new MailModule();
		mailModuleImpl.addTrash(mailId);
	}

	public void testGetUnreadMailsCount() {
		MailModule mailModuleImpl = new MailModule();
		try {
			mailModuleImpl.getUnreadMailsCount();
		} catch (TTException e) {
			e.printStackTrace();
		}
	}

	public void testRefreshRtime() {
		MailModule mail = new MailModule();
		String pmid = "4ec0dae162ed8480d124100f";

		try {
			mail.refreshRtime(pmid);
		} catch (TTException e) {
			e.printStackTrace();
		}
	}

	public void testUpdate() {
		UpdateModule update = new UpdateModule();
		String version = "0.1.0";
		try {
			update.getAppUpInfo(version);
		} catch (TTException e) {
			e.printStackTrace();
		}
	}

	public void getFllower() {
		MailModule fllower = new MailModule();

		try {
			fllower.getFollowers("4ec0dae162ed8480d124100f");
		} catch (TTException e) {
			e.printStackTrace();
		}
	}

	public void testGetMailsByTimePoint() throws TTException {
		MailModule mailImpl = new MailModule();
		// Asks for 10 mails before the current time, in reverse order, since IMailModule defines
		// -1 as reverse. Each mail is then written to both stdout and the Android log.
		List<MailExtVo> mails = mailImpl.getMailsByTimePoint(System
				.currentTimeMillis(), 10, -1);
		for (int i = 0; i < mails.size(); i++) {
			System.out.println(i + "== " + mails.get(i));
			Log.i("ttmail", i + "==" + mails.get(i));
		}
	}

	public void testGetDetailByTimePoint() {
	}
}
