/*
 * End-to-end checks of the mailbox screens. Each test registers Alice and Bob, sets up mail
 * through module commands or Host.server(), then opens Bob's mailbox from the launcher. It drives
 * the screens by clicks, touches, back keys and stepped animation frames. The DBService cache is
 * emptied before and after every test, because its tables outlive a single test. Folder menu
 * positions used here are 1 starred, 2 trash, 3 settings and 4 the first tag.
 */
package com.hs.ttmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.ttmail.db.service.DBService;
import com.hs.ttmail.ui.style.MobileLoginActivity;
import com.hs.ttmail.ui.style.NewMailActivity;
import com.hs.ttmail.ui.style.TTMailDetailActivity;
import com.hs.ttmail.vo.ContactVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The mailbox jobs, each from the launcher, logged in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MailboxJobsTest {
	/**
	 * alice and bob hold the ids Mailbox.account returned, which the app also shows as contacts'
	 * phone numbers.
	 */
	private DBService db;
	private String alice;
	private String bob;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		db = Mailbox.dbService();
		// The cache is cleared before any mail is sent, so nothing kept from an earlier test is
		// shown first.
		Mailbox.clearCache(db);
		alice = Mailbox.account("Alice");
		bob = Mailbox.account("Bob");
	}

	@After
	public void tearDown() {
		// The cache is emptied again afterwards, because its tables outlive this test.
		Mailbox.clearCache(db);
	}

	private void chooseMenu(TTMailActivityGroup group, int position) {
		ListView menu = (ListView) group.findViewById(R.id.menu_listview);
		// The row view is passed along with its position and the same number as id, as a tap on
		// that row would. The 400 ms of frames let the bar's close animation finish.
		menu.performItemClick(menu.getChildAt(position), position, position);
		Mailbox.frames(group, 400);
	}

	private void openSlideBar(TTMailActivityGroup group) {
		// btn_left on the current list opens the bar, and 400 ms of frames let it slide fully
		// open.
		Mailbox.main(group).findViewById(R.id.btn_left).performClick();
		Mailbox.frames(group, 400);
	}

	@Test
	public void slideBarListsFoldersTagsAndTheUserThenOpensTheChosenFolder() throws Exception {
		// An 80 by 80 PNG is uploaded and set as Bob's icon, so the bar has an avatar to show.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "png", png);
		String rid = (String) Mailbox.as(bob, bob, "/ttmail/IResourceModule/uploadIcon", "member",
				new ByteArrayInputStream(png.toByteArray()), "me.png");
		Mailbox.as(bob, bob, "/ttmail/IUserModule/updateUserIcon", rid);
		// Plan is tagged Work and Party is not, so the tag folder must show exactly one mail.
		String work = Host.server().addTag(bob, "Work");
		Host.server().tagMail(bob, Mailbox.send(alice, bob, "Plan", bob), work);
		Mailbox.send(alice, bob, "Party", bob);

		TTMailActivityGroup group = Mailbox.open(bob);
		openSlideBar(group);
		assertTrue(group.getLayout().isPushed);
		// Host.screen renders the view tree as text lines like "TextView: Work", which the loop
		// matches whole.
		String bar = Host.screen(group);
		for (String shown : new String[] { "Bob", "全部邮件", "加星邮件", "垃圾箱", "设置", "Work" }) {
			assertTrue(shown + " in\n" + bar, bar.contains("TextView: " + shown + "\n"));
		}
		BitmapDrawable avatar = (BitmapDrawable) group.findViewById(R.id.user_header_img).getBackground();
		// The avatar must be shown 50 pixels wide, although the uploaded image was 80.
		assertEquals(50, avatar.getBitmap().getWidth());

		// Choosing position 4 must close the bar and hide container2. The list then loads only the
		// tag's mail, titled with the tag name.
		chooseMenu(group, 4);
		assertFalse(group.getLayout().isPushed);
		assertEquals(View.GONE, group.findViewById(R.id.container2).getVisibility());
		TTMailMainActivity tagged = Mailbox.main(group);
		Mailbox.awaitMails(tagged, 1);
		assertEquals("Work", ((TextView) tagged.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("Plan"), Mailbox.titles(tagged));
	}

	@Test
	public void mailListShowsEachThreadNewestFirstWithItsMarks() throws Exception {
		// Three threads, each with one distinguishing trait. Plain gets Bob's reply, the
		// blank-titled one is starred, and Files carries Alice's uploaded attachment with an empty
		// body.
		String plain = Mailbox.send(alice, bob, "Plain", bob);
		Mailbox.as(bob, bob, "/ttmail/IMailModule/addReply", plain, null, "Fine", null);
		String starred = Mailbox.send(alice, bob, "   ", bob);
		Mailbox.as(bob, bob, "/ttmail/IMailModule/addStar", starred);
		String rid = (String) Mailbox.as(alice, bob, "/ttmail/IResourceModule/uploadResource",
				new ByteArrayInputStream("notes".getBytes("UTF-8")), "notes.txt");
		Mailbox.as(alice, bob, "/ttmail/IMailModule/sendMail", "Files", "", "[\"" + rid + "\"]",
				new String[] { bob }, null, 0);

		TTMailMainActivity main = Mailbox.main(Mailbox.open(bob));
		Mailbox.awaitMails(main, 3);
		// Clock times such as 9:05 or 14:30 between bars become "time", so the check holds at any
		// hour.
		String rows = Mailbox.rows(main).toString().replaceAll("\\| \\d{1,2}:\\d{2} \\|", "| time |");
		// The list is newest first, with the blank title shown as 无主题 and an attachment previewed
		// as an upload count. Plain, which Bob replied to, shows a count of 2, previews his reply
		// and carries no unread mark.
		assertEquals("[Alice | Files | (1) | time | 上传了1个附件 unread attachment, "
				+ "Alice | 无主题 | (1) | time | body unread star, "
				+ "Alice | Plain | (2) | time | Bob 回复：Fine]", rows);

		// a time just after midnight today reads as hours 0, its leading zero dropped as for 9:05
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 16);
		// The first mail's time is changed in place, and invalidating the views makes the adapter
		// redraw that row without a new load.
		main.mailExtVos.get(0).setUtime(midnight.getTimeInMillis());
		((ListView) main.findViewById(R.id.mail_listview)).invalidateViews();
		Host.idle();
		assertTrue(Mailbox.rows(main).get(0), Mailbox.rows(main).get(0).contains("| 0:16 |"));
	}

	@Test
	public void pullToRefreshBringsNewMailAndScrollingToTheEndLoadsOlderPages() throws Exception {
		// Sixteen mails against a page of 15, so the first load shows M16 down to M02 and leaves
		// M01 for the next page.
		for (int i = 1; i <= 16; i++) {
			Mailbox.send(alice, bob, String.format("M%02d", i), bob);
		}
		TTMailMainActivity main = Mailbox.main(Mailbox.open(bob));
		Mailbox.awaitMails(main, 15);
		ListView list = (ListView) main.findViewById(R.id.mail_listview);
		// The footer shows while older pages remain, and it must be gone once the final page is
		// in.
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("M02", Mailbox.titles(main).get(14));

		Mailbox.send(alice, bob, "Fresh", bob);
		// A 300-pixel pull reloads the newest page. Fresh joins at the top while the list still
		// holds 15 mails, not 16.
		Mailbox.pull(main, 300);
		Mailbox.await(titleAt(main, 0, "Fresh"));
		assertEquals(15, main.mailExtVos.size());
		assertTrue(Mailbox.rows(main).get(0).contains("| Fresh |"));

		// Selecting the last row scrolls to the end, which loads the page before the oldest shown.
		// After the refresh that is M03, so M02 and M01 arrive and the list reaches 17.
		list.setSelection(list.getCount() - 1);
		Mailbox.awaitMails(main, 17);
		assertEquals(Arrays.asList("M02", "M01"), Mailbox.titles(main).subList(15, 17));
		assertEquals(0, list.getFooterViewsCount());
	}

	private static Callable<Boolean> titleAt(final TTMailMainActivity main, final int index, final String title) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The size is checked first, so an index past the end reads as not yet rather than
				// throwing.
				return main.mailExtVos.size() > index && title.equals(main.mailExtVos.get(index).getMail().getTitle());
			}
		};
	}

	@Test
	public void returningFromAThreadOrASentMailRefreshesTheList() throws Exception {
		Mailbox.send(alice, bob, "First", bob);
		TTMailMainActivity main = Mailbox.main(Mailbox.open(bob));
		Mailbox.awaitMails(main, 1);
		assertTrue(Mailbox.rows(main).get(0).endsWith(" unread"));
		Mailbox.send(alice, bob, "Second", bob);

		ListView list = (ListView) main.findViewById(R.id.mail_listview);
		// Tapping the row opens the thread, and Host.next returns the detail activity. It then
		// gets 1 s to settle before back closes it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = Host.next();
		assertEquals(TTMailDetailActivity.class, detail.getClass());
		Host.settle(1000);
		back(detail);
		assertTrue(detail.isFinishing());
		// A finished activity's result is not passed back here by itself, so the detail's result
		// code is handed to the list by hand. That must make the list reload and pick up Second,
		// with First no longer unread.
		shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		Mailbox.awaitMails(main, 2);
		assertEquals(Arrays.asList("Second", "First"), Mailbox.titles(main));
		assertFalse(Mailbox.rows(main).get(1).endsWith(" unread"));

		// btn_right must start the compose screen. The test sends Mine through the same command
		// instead of driving that screen, then returns NEWMAIL_ACTIVITY_RESULT_CODE, and the list
		// must reload with Mine first.
		main.findViewById(R.id.btn_right).performClick();
		Intent compose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewMailActivity.class.getName(), compose.getComponent().getClassName());
		Mailbox.send(bob, bob, "Mine", alice);
		shadowOf(main).receiveResult(compose, TTMailMainActivity.NEWMAIL_ACTIVITY_RESULT_CODE, null);
		Mailbox.awaitMails(main, 3);
		assertEquals(Arrays.asList("Mine", "Second", "First"), Mailbox.titles(main));
	}

	@Test
	public void starredTrashAndTagFoldersListOnlyTheirOwnMail() throws Exception {
		// Trash outranks star: E is starred and trashed yet shows only in trash, while all mail
		// keeps just D, C and A.
		String work = Host.server().addTag(bob, "Work");
		String a = Mailbox.send(alice, bob, "A", bob);
		String b = Mailbox.send(alice, bob, "B", bob);
		String c = Mailbox.send(alice, bob, "C", bob);
		Mailbox.send(alice, bob, "D", bob);
		String e = Mailbox.send(alice, bob, "E", bob);
		Mailbox.as(bob, bob, "/ttmail/IMailModule/addStar", a);
		Mailbox.as(bob, bob, "/ttmail/IMailModule/addTrash", b);
		Host.server().tagMail(bob, c, work);
		Mailbox.as(bob, bob, "/ttmail/IMailModule/addStar", e);
		Mailbox.as(bob, bob, "/ttmail/IMailModule/addTrash", e);

		TTMailActivityGroup group = Mailbox.open(bob);
		Mailbox.awaitMails(Mailbox.main(group), 3);
		assertEquals(Arrays.asList("D", "C", "A"), Mailbox.titles(Mailbox.main(group)));
		// Each row is a menu position followed by the titles that folder must show, newest first:
		// 1 starred, 2 trash, 4 the Work tag.
		String[][] folders = { { "1", "A" }, { "2", "E", "B" }, { "4", "C" } };
		for (String[] folder : folders) {
			openSlideBar(group);
			chooseMenu(group, Integer.parseInt(folder[0]));
			Mailbox.awaitMails(Mailbox.main(group), folder.length - 1);
			assertEquals(Arrays.asList(folder).subList(1, folder.length), Mailbox.titles(Mailbox.main(group)));
		}
	}

	@Test
	public void allMailShowsTheCacheBeforeTheNetworkAndLogoutEmptiesIt() throws Exception {
		Mailbox.send(alice, bob, "Kept1", bob);
		Mailbox.send(alice, bob, "Kept2", bob);
		TTMailActivityGroup group = Mailbox.open(bob);
		Mailbox.awaitMails(Mailbox.main(group), 2);
		// The first delivery hands DBService what the list started. Opening compose, settling 1.5
		// s and delivering again must leave both shown mails cached and Alice among the cached
		// contacts.
		Mailbox.deliverServices(db);
		Mailbox.main(group).findViewById(R.id.btn_right).performClick();
		Activity compose = Host.next();
		Host.settle(1500);
		Mailbox.deliverServices(db);
		compose.finish();
		assertEquals(2, TTMailActivityGroup.db.fetchAllCacheMailCount());
		List<String> phones = new ArrayList<String>();
		for (ContactVo contact : TTMailActivityGroup.db.fetchAllCacheContacts("PHONENUM", false)) {
			phones.add(contact.getPhoneNum());
		}
		assertTrue(phones.toString(), phones.contains(alice));

		// Late is sent only now, so the reopened list showing just Kept2 and Kept1 must come from
		// the cache. The rows must still number two after a further second.
		Mailbox.send(alice, bob, "Late", bob);
		group.finish();
		group = Mailbox.open(bob);
		assertEquals(Arrays.asList("Kept2", "Kept1"), Mailbox.titles(Mailbox.main(group)));
		Host.settle(1000);
		List<String> rows = Mailbox.rows(Mailbox.main(group));
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).contains("| Kept2 |") && rows.get(1).contains("| Kept1 |"));

		openSlideBar(group);
		// Position 3 opens settings, which the group keeps under 设置. Confirming logout must empty
		// both cache tables and start the login screen. fetchAllCacheContacts then returns null,
		// not an empty list.
		chooseMenu(group, 3);
		Host.settle(1000);
		group.getLocalActivityManager().getActivity("设置").findViewById(R.id.logout_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		Host.idle();
		assertEquals(0, TTMailActivityGroup.db.fetchAllCacheMailCount());
		assertNull(TTMailActivityGroup.db.fetchAllCacheContacts("PHONENUM", false));
		assertEquals(MobileLoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void threadDeletedOnTheServerLeavesTheShownList() throws Exception {
		String gone = Mailbox.send(alice, bob, "Gone", bob);
		Mailbox.send(alice, bob, "Stays", bob);
		final TTMailMainActivity main = Mailbox.main(Mailbox.open(bob));
		Mailbox.awaitMails(main, 2);
		// deliverServices returns the intent that asked for MyService. The test builds and starts
		// that service from it, because the start was only recorded.
		Intent started = Mailbox.deliverServices(db);
		assertEquals(2, TTMailActivityGroup.db.fetchAllCacheMailCount());
		ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create()
				.startCommand(0, 1);
		try {
			Mailbox.as(bob, bob, "/ttmail/IMailModule/deleteMail", gone);
			// The server-side delete must reach the shown list and the cache while MyService runs.
			// The loop waits up to 90 s of wall-clock time for the list to drop below two.
			long end = System.currentTimeMillis() + 90000;
			while (main.mailExtVos.size() == 2 && System.currentTimeMillis() < end) {
				Host.settle(500);
			}
			Host.run(50);
			assertEquals(Arrays.asList("Stays"), Mailbox.titles(main));
			assertEquals(1, Mailbox.rows(main).size());
			assertEquals(1, TTMailActivityGroup.db.fetchAllCacheMailCount());
		} finally {
			// destroy runs even when an assertion fails, so the service stops before the next
			// test.
			service.destroy();
		}
	}

	@Test
	public void backClosesTheBarThenReturnsToAllMailThenLeavesOnASecondPressInTime() throws Exception {
		Mailbox.send(alice, bob, "Hi", bob);
		TTMailActivityGroup group = Mailbox.open(bob);
		// history maps menu names to the view shown for each, so the all-mail view can be compared
		// by identity.
		View allMail = group.history.get("全部邮件");
		openSlideBar(group);
		chooseMenu(group, 1);
		assertTrue(shown(group) != allMail);
		openSlideBar(group);
		// With the bar open, the first back only closes it, and the second leaves the starred
		// folder for all mail.
		back(group);
		assertFalse(group.getLayout().isPushed);
		assertTrue(shown(group) != allMail);
		back(group);
		assertTrue(shown(group) == allMail);
		// On all mail, one back only shows the exit hint. Once 3.3 s have passed, the next back
		// shows the hint again instead of leaving, and only a second press right after it finishes
		// the group.
		back(group);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(group.isFinishing());
		Thread.sleep(3300);
		// Clearing the toast record makes the next assertion see a newly shown toast, not the
		// earlier one.
		ShadowToast.reset();
		back(group);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(group.isFinishing());
		back(group);
		assertTrue(group.isFinishing());
	}

	private static View shown(TTMailActivityGroup group) {
		// container1's first child is the view the group currently shows.
		return ((ViewGroup) group.findViewById(R.id.container1)).getChildAt(0);
	}

	private static void back(Activity activity) {
		// A full press, down then up, is followed by 400 ms of frames for any slide the key
		// started.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Mailbox.frames(activity, 400);
	}
}
