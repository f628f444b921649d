/*
 * Checks the rules beneath the mailbox screens by calling the mail module commands and the cache
 * directly, and by recording the list requests the screens send. A CommandObserver is added in
 * setUp and removed in tearDown. It keeps each getMails or getMailList request as a name taken
 * from its uri plus its arguments, in the same form request builds for comparison. Results travel
 * as "title@utime" strings, so the time points for the next page can be read back out.
 */
package com.hs.ttmail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandObserver;
import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.db.TTMailDbAdapter;
import com.hs.ttmail.db.service.DBService;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.MailExtVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The rules the mailbox jobs rest on: paging by time point, each folder's own request, the cache read back. */
@RunWith(RobolectricTestRunner.class)
public class MailboxRulesTest {
	/**
	 * Long.MAX_VALUE as the time point asks for the newest mail.
	 */
	private static final long NEWEST = Long.MAX_VALUE;
	private DBService db;
	private String alice;
	private String bob;
	/**
	 * Synchronized because requests may be recorded off the test thread while the test reads the
	 * list.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final CommandObserver recorder = new CommandObserver() {
		public void onRequest(String uri, Object[] parameters) {
			// Only list requests are kept, each as a name cut from the uri followed by
			// Arrays.toString of its arguments.
			if (uri.contains("/getMails") || uri.contains("/getMailList")) {
				String name = uri.substring(0, uri.lastIndexOf('/'));
				requests.add(name.substring(name.lastIndexOf('/') + 1) + Arrays.toString(parameters));
			}
		}

		public void onResponse(String uri, Object result) {
		}
	};

	@Before
	public void setUp() throws Exception {
		Host.boot();
		db = Mailbox.dbService();
		Mailbox.clearCache(db);
		alice = Mailbox.account("Alice");
		bob = Mailbox.account("Bob");
		CommandCenter.getInstance().addCommandObserver(recorder);
	}

	@After
	public void tearDown() {
		CommandCenter.getInstance().removeCommandObserver(recorder);
		Mailbox.clearCache(db);
	}

	@SuppressWarnings("unchecked")
	private static List<String> titles(String uri, Object... args) throws Exception {
		List<String> out = new ArrayList<String>();
		for (MailExtVo vo : (List<MailExtVo>) CommandCenter.getInstance().executeCommand(uri, args)) {
			// Each entry pairs the title with its update time, so time can recover the point for
			// the next page.
			out.add(vo.getMail().getTitle() + "@" + vo.getUtime());
		}
		return out;
	}

	private static long time(String titleAtTime) {
		// Takes the number after "@", so "M4@1700" gives 1700.
		return Long.parseLong(titleAtTime.substring(titleAtTime.indexOf('@') + 1));
	}

	private static List<String> names(List<String> titlesAtTimes) {
		List<String> out = new ArrayList<String>();
		for (String shown : titlesAtTimes) {
			out.add(shown.substring(0, shown.indexOf('@')));
		}
		return out;
	}

	@Test
	public void pagingGoesByTimePointAndDirection() throws Exception {
		String tag = Host.server().addTag(bob, "Work");
		// Five mails, M1 to M5, with the odd ones tagged Work, so the tag holds M5, M3 and M1.
		for (int i = 1; i <= 5; i++) {
			String pmid = Mailbox.send(alice, bob, "M" + i, bob);
			if (i % 2 == 1) {
				Host.server().tagMail(bob, pmid, tag);
			}
		}
		String all = "/ttmail/IMailModule/getMailsByTimePoint";
		List<String> newest = titles(all, NEWEST, 2, -1);
		assertEquals(Arrays.asList("M5", "M4"), names(newest));
		// After the call Constants.MAIL_COUNT must equal the mailbox total, 5, not the page size
		// of 2.
		assertEquals(5, Constants.MAIL_COUNT);
		// One below M4's time continues older, giving M3 and M2.
		List<String> older = titles(all, time(newest.get(1)) - 1, 2, -1);
		assertEquals(Arrays.asList("M3", "M2"), names(older));
		// Direction 1 with no limit returns everything newer than the point. From just below M2
		// that gives M5 down to M2, still newest first.
		assertEquals(Arrays.asList("M5", "M4", "M3", "M2"), names(titles(all, time(older.get(1)) - 1, Integer.MAX_VALUE, 1)));

		String byTag = "/ttmail/IMailModule/getMailListByTagAndTime";
		List<String> tagged = titles(byTag, tag, NEWEST, 2, -1);
		assertEquals(Arrays.asList("M5", "M3"), names(tagged));
		// Tag paging skips untagged mail, so after M5 and M3 the next page holds only M1.
		assertEquals(Arrays.asList("M1"), names(titles(byTag, tag, time(tagged.get(1)) - 1, 2, -1)));
		// Going newer from exactly M3's time still returns M3, so that point is included.
		assertEquals(Arrays.asList("M5", "M3"), names(titles(byTag, tag, time(tagged.get(1)), 15, 1)));

		// the cache gives them back newest first, whatever order they were kept in
		@SuppressWarnings("unchecked")
		List<MailExtVo> oldestFirst = (List<MailExtVo>) CommandCenter.getInstance().executeCommand(all, NEWEST, 5, -1);
		Collections.reverse(oldestFirst);
		TTMailDbAdapter cache = new TTMailDbAdapter(RuntimeEnvironment.getApplication());
		cache.open();
		cache.insertMailExtvo(oldestFirst);
		List<String> cached = new ArrayList<String>();
		for (MailExtVo vo : cache.fetchAllCacheMailExtVo("UTIME")) {
			cached.add(vo.getMail().getTitle());
		}
		assertEquals(Arrays.asList("M5", "M4", "M3", "M2", "M1"), cached);
	}

	private String request(String folderId, long point, int count, int direction) {
		// The all-mail folder is asked through getMailsByTimePoint with no folder id; any other
		// folder passes its id first.
		return "all".equals(folderId) ? "getMailsByTimePoint[" + point + ", " + count + ", " + direction + "]"
				: "getMailListByTagAndTime[" + folderId + ", " + point + ", " + count + ", " + direction + "]";
	}

	private void awaitRequests(final int count) {
		Mailbox.await(new Callable<Boolean>() {
			public Boolean call() {
				return requests.size() >= count;
			}
		});
		// After the count is reached, a further 300 ms lets the load finish before the next call
		// is made.
		Host.settle(300);
	}

	@Test
	public void eachFolderAsksForItsOwnMailOnFirstLoadRefreshPullAndLoadMore() throws Exception {
		String work = Host.server().addTag(bob, "Work");
		String starred = Mailbox.send(alice, bob, "Starred", bob);
		String trashed = Mailbox.send(alice, bob, "Trashed", bob);
		Host.server().tagMail(bob, Mailbox.send(alice, bob, "Tagged", bob), work);
		Mailbox.send(alice, bob, "Plain", bob);
		Mailbox.as(bob, bob, "/ttmail/IMailModule/addStar", starred);
		Mailbox.as(bob, bob, "/ttmail/IMailModule/addTrash", trashed);

		TTMailActivityGroup group = Mailbox.open(bob);
		// Each row gives the folder id its requests carry, then its titles: "all" for all mail, 2
		// starred, 1 trash and the tag's id.
		String[][] folders = { { "all", "Plain", "Tagged", "Starred" }, { "2", "Starred" }, { "1", "Trashed" },
				{ work, "Tagged" } };
		for (int i = 0; i < folders.length; i++) {
			String id = folders[i][0];
			List<String> own = Arrays.asList(folders[i]).subList(1, folders[i].length);
			if (i > 0) {
				Mailbox.main(group).findViewById(R.id.btn_left).performClick();
				Mailbox.frames(group, 400);
				ListView menu = (ListView) group.findViewById(R.id.menu_listview);
				// The tag is chosen at position 4 rather than 3, since position 3 opens settings.
				int position = i == 3 ? 4 : i;
				menu.performItemClick(menu.getChildAt(position), position, position);
			}
			TTMailMainActivity main = Mailbox.main(group);
			Mailbox.awaitMails(main, own.size());
			// Each folder's first load asks for the newest 15 going older.
			assertEquals(request(id, NEWEST, 15, -1), requests.get(requests.size() - 1));
			// The point used below is one less than the oldest shown mail's time, and both refresh
			// and loadMore get it.
			long oldest = main.mailExtVos.get(own.size() - 1).getUtime() - 1;
			int before = requests.size();
			// The three calls must yield these requests in order. refresh asks for everything
			// newer than the point, with Integer.MAX_VALUE and 1. pullToRefresh asks for the
			// newest 15, and loadMore for 15 older than the point. Afterwards the list must still
			// show only the folder's own mail.
			main.refresh(oldest, 1);
			awaitRequests(before + 1);
			main.pullToRefresh(NEWEST, -1);
			awaitRequests(before + 2);
			main.loadMore(oldest, 15, -1);
			awaitRequests(before + 3);
			assertEquals(Arrays.asList(request(id, oldest, Integer.MAX_VALUE, 1), request(id, NEWEST, 15, -1),
					request(id, oldest, 15, -1)), requests.subList(before, before + 3));
			assertEquals(own, Mailbox.titles(main));
		}
	}

	@Test
	public void cacheKeepsTheFirstTwentyMailsAndContactsAndReadsThemBack() throws Exception {
		// With 22 mails, the first page of 15 is cached whole. After scrolling loads the rest, the
		// cache must keep just the newest 20, matching the list's first 20 rows in every field
		// cached compares.
		for (int i = 1; i <= 22; i++) {
			Mailbox.send(alice, bob, "M" + i, bob);
		}
		TTMailMainActivity main = Mailbox.main(Mailbox.open(bob));
		Mailbox.awaitMails(main, 15);
		Mailbox.deliverServices(db);
		assertEquals(cached(main.mailExtVos), cached(db.db.fetchAllCacheMailExtVo("UTIME")));

		ListView list = (ListView) main.findViewById(R.id.mail_listview);
		list.setSelection(list.getCount() - 1);
		Mailbox.awaitMails(main, 22);
		Mailbox.deliverServices(db);
		List<String> stored = cached(db.db.fetchAllCacheMailExtVo("UTIME"));
		assertEquals(20, stored.size());
		assertEquals(cached(main.mailExtVos.subList(0, 20)), stored);

		@SuppressWarnings("unchecked")
		ArrayList<ContactVo> contacts = new ArrayList<ContactVo>((List<ContactVo>) CommandCenter.getInstance()
				.executeCommand("/ttmail/IMailModule/getGroupContactAndMailContact", 3, 0, 1, 0, 0));
		Intent insert = new Intent("com.hs.ttmail.insert_contacts").setClass(main, DBService.class);
		insert.putParcelableArrayListExtra("com.hs.ttmail.vo.ContactVo", contacts);
		main.startService(insert);
		Mailbox.deliverServices(db);
		List<String> people = new ArrayList<String>();
		for (ContactVo contact : db.db.fetchAllCacheContacts("PHONENUM", false)) {
			people.add(contact.getNickName() + " " + contact.getPhoneNum());
		}
		// Sorted because the order contacts are fetched in is not part of the check.
		Collections.sort(people);
		assertEquals(Arrays.asList("Alice " + alice, "Bob " + bob), people);
	}

	/** What a cached row keeps for the list to show. */
	private static List<String> cached(List<MailExtVo> mails) {
		List<String> out = new ArrayList<String>();
		for (MailExtVo vo : mails) {
			// Joins every field a list row draws from, so a mismatch in any of them fails the
			// comparison.
			out.add(vo.getMail().getPmid() + " " + vo.getMail().getTitle() + " " + vo.getMail().getContent() + " "
					+ vo.getMail().getAuthor().getNickName() + " " + vo.getUtime() + " " + vo.getNewMc() + " "
					+ vo.getMcount() + " " + vo.isExistAttachment());
		}
		return out;
	}
}
