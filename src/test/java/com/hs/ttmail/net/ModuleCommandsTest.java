/*
 * Sends module commands straight through CommandCenter to the server Host runs, with no screen
 * involved. Each test registers and logs in accounts through Host, sends commands by path with
 * positional arguments, and checks the returned value objects, the server's recorded state and the
 * static counters in Constants. Failures are checked by the NetworkErrorCode carried in the thrown
 * TTException. Tests that change shared statics (NetworkConstants.Business_Host,
 * Constants.TAG_LIST) restore them in finally blocks, so later tests see the originals.
 */
package com.hs.ttmail.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.Host;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.error.NetworkErrorCode;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.MailAttachmentVo;
import com.hs.ttmail.vo.MailExtVo;
import com.hs.ttmail.vo.MailTagVo;
import com.hs.ttmail.vo.MailVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The module commands that no screen sends, each sent through CommandCenter to the stand-in server
 * as "/ttmail/IXxxModule/method", its reply read back from the app's value objects.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleCommandsTest {

	@Before
	public void setUp() {
		Host.boot();
		// Clears any intercepter an earlier test left, so every command here reaches its module.
		CommandCenter.getInstance().setIntercepter(null);
	}

	@Test
	public void contactCommandsAddListAndRenameContacts() throws Exception {
		// register returns the new phone number, which login and the contact commands take.
		String me = Host.register("Ann", "pw-ann");
		String friend = Host.register("Bob", "pw-bob");
		Host.login(me, "pw-ann");

		// Arguments are the nickname, then the phone; the reply is the contact as the server
		// stored it.
		ContactVo added = (ContactVo) send("IGMsgModule/addOneTTContact", "Bobby", friend);
		assertEquals(friend, added.getPhoneNum());
		assertEquals("Bobby", added.getNickName());
		assertEquals(1, added.getIsRegUser());
		// The spelling name here is the nickname lower-cased: Bobby gives bobby.
		assertEquals("bobby", added.getSpellingName());
		assertTrue(added.getContactId().length() > 0);

		// From update time 0, every change is returned, here just the one contact added above.
		List<ContactVo> changed = contacts(send("IGMsgModule/getContactVosByUtime", 0L, 10, 0));
		assertEquals(1, changed.size());
		assertEquals(added.getContactUserId(), changed.get(0).getContactUserId());
		assertEquals("Bobby", changed.get(0).getNickName());
		// getNickName is the name Ann gave; getuNickName is the name Bob registered with.
		assertEquals("Bob", changed.get(0).getuNickName());

		// withContact, withGroup, groupScope, withMe, isSort, byCache: the address book and me, sorted
		List<ContactVo> book = contacts(send("IGMsgModule/getTTContacts", 1, 0, 0, 1, 1, 0));
		assertEquals(Arrays.asList(me, friend), phones(book));
		// Empty here; after a thread is sent, as in the mail test, the other party appears.
		assertEquals(0, contacts(send("IGMsgModule/getGroupMembersInMyAllGrp")).size());

		// Arguments are the new nickname, then the contact's user id.
		assertEquals(Boolean.TRUE, send("IUserModule/updateConcactInfo", "Robert", added.getContactUserId()));
		changed = contacts(send("IGMsgModule/getContactVosByUtime", 0L, 10, 0));
		assertEquals("Robert", changed.get(0).getNickName());

		// one's own number is refused before any request; an unknown contact by the server
		try {
			send("IGMsgModule/addOneTTContact", "Me", me);
			fail();
		} catch (TTException e) {
			assertEquals("不能添加自己为联系人!", e.getMessage());
		}
		// The server's refusal comes back as this command's own code, not a generic error.
		assertCode(NetworkErrorCode.NET_UPDATEFRIEND_FAILED, "IUserModule/updateConcactInfo", "X", "no-such-uid");
		// An empty phone passes the local own-number check, so the server refuses it, giving
		// NET_GETALLNEWMC_FAILED.
		assertCode(NetworkErrorCode.NET_GETALLNEWMC_FAILED, "IGMsgModule/addOneTTContact", "Nobody", "");
	}

	@Test
	public void userCommandsSendFeedbackAndEndTheSession() throws Exception {
		String phone = Host.register("Cat", "pw-cat");
		String sid = Host.login(phone, "pw-cat").getSid();
		// The text holds &, = and %, which would break the form body unless the module encodes
		// them; the server must record it unchanged.
		assertEquals(Boolean.TRUE, send("IUserModule/createFeedback", "好用 & fast = 100%"));
		assertEquals(Arrays.asList("好用 & fast = 100%"), Host.server().feedback(phone));
		// A message of one space fails with NET_CREATEFEEDBACK_FAILED.
		assertCode(NetworkErrorCode.NET_CREATEFEEDBACK_FAILED, "IUserModule/createFeedback", " ");
		// An empty ContactVo yields FALSE rather than an exception.
		assertEquals(Boolean.FALSE, send("IUserModule/addConcacts", new ContactVo()));
		assertEquals(Boolean.FALSE, send("IUserModule/checkIsRegistered", Host.newPhone()));

		// Checked only for not throwing; the result is not read.
		send("INewsMail/getNewsMail", sid, "10149523042783");

		send("IUserModule/logout");
		// After logout the old session is refused, so a session command fails, and a second logout
		// fails with a different code.
		assertCode(NetworkErrorCode.NET_SESSION_FAILED, "IMailModule/getUnreadMailsCount");
		assertCode(NetworkErrorCode.NET_LOGIN_UNKNOWN_ERROR, "IUserModule/logout");

		String host = NetworkConstants.Business_Host;
		// Business_Host is a static that the modules read; it is swapped only inside this block
		// and restored in finally.
		NetworkConstants.Business_Host = "http://127.0.0.1:1";
		try {
			assertCode(NetworkErrorCode.NET_MALFORMEDURL_ERROR, "INewsMail/getNewsMail", "sid", "uid");
			// a server that answers 404 is a failure, not an empty answer
			NetworkConstants.Business_Host = Host.server().baseUrl() + "/rc";
			assertCode(NetworkErrorCode.NET_UNKNOWN_ERROR, "IUserModule/checkIsRegistered", phone);
		} finally {
			NetworkConstants.Business_Host = host;
		}
	}

	@Test
	public void mailCommandsListCountTagAndDeleteThreads() throws Exception {
		String ann = Host.register("Ann", "pw-a");
		String bob = Host.register("Bob", "pw-b");
		String bobId = Host.login(bob, "pw-b").getUserId();
		String annId = Host.login(ann, "pw-a").getUserId();
		// Takes a stream and a file name and returns the rid; the long name is checked later to
		// come back unchanged.
		String rid = (String) send("IResourceModule/uploadResource", new ByteArrayInputStream(new byte[] { 1, 2, 3 }),
				"plan-for-the-whole-team-this-week.txt");
		// Arguments: title, content, attachment rids as a JSON array string, recipient phones,
		// then null and 0; content with < and a newline must survive the round trip.
		MailVo first = (MailVo) send("IMailModule/sendMail", "Plan", "see <this>\nnow", "[\"" + rid + "\"]",
				new String[] { bob }, null, 0);
		MailVo second = (MailVo) send("IMailModule/sendMail", "Lunch", "noon", null, new String[] { bob }, null, 0);

		// The range 0 to Long.MAX_VALUE covers every thread; newest comes first, so Lunch precedes
		// Plan.
		List<MailExtVo> byTime = mailExts(send("IMailModule/getMailsByTime", 0L, Long.MAX_VALUE));
		assertEquals(Arrays.asList("Lunch", "Plan"), titles(byTime));
		// getMailsByTime also sets the static Constants.MAIL_COUNT.
		assertEquals(2, Constants.MAIL_COUNT);
		assertTrue(byTime.get(1).isExistAttachment());

		List<?> page = (List<?>) send("IMailModule/getMailsByPage", first.getPmid(), 0, 10);
		MailVo detail = (MailVo) page.get(0);
		assertEquals("see <this>\nnow", detail.getContent());
		assertEquals("plan-for-the-whole-team-this-week.txt", detail.getAttachments().get(0).getName());

		List<?> attachments = (List<?>) send("IMailModule/getAttachmentsByTimePoint", Long.MAX_VALUE,
				first.getPmid(), 10, 1, -1);
		MailAttachmentVo attachment = (MailAttachmentVo) attachments.get(0);
		assertEquals(rid, attachment.getRid());
		// The size is the byte count, 3 for the three bytes uploaded, read as a double.
		assertEquals(3.0, attachment.getSize(), 0);
		assertEquals(Arrays.asList(bob), phones(contacts(send("IMailModule/getMyMailContactList"))));
		assertEquals(Arrays.asList(bob), phones(contacts(send("IGMsgModule/getGroupMembersInMyAllGrp"))));

		Host.login(bob, "pw-b");
		// Tagging goes straight to the server, so only the reading commands are under test.
		String tagId = Host.server().addTag(bob, "work");
		Host.server().tagMail(bob, first.getPmid(), tagId);
		// The count lands in Constants.MAIL_UNREAD_COUNT rather than in a return value; Bob has
		// read neither thread, giving 2.
		send("IMailModule/getUnreadMailsCount");
		assertEquals(2, Constants.MAIL_UNREAD_COUNT);
		List<MailExtVo> tagged = mailExts(send("IMailModule/getMailListByTag", tagId, 0, 10));
		assertEquals(Arrays.asList("Plan"), titles(tagged));

		// TAG_LIST is shared static state, replaced by a controlled list and restored in finally.
		List<MailTagVo> saved = Constants.TAG_LIST;
		Constants.TAG_LIST = new ArrayList<MailTagVo>();
		try {
			// Four fixed entries come first (ids all, 2, 1, 4), then the server's tags, Bob's one
			// tag work, making five entries.
			for (String id : new String[] { "all", "2", "1", "4" }) {
				MailTagVo tag = new MailTagVo();
				tag.setId(id);
				Constants.TAG_LIST.add(tag);
			}
			Constants.TAG_LIST.addAll(tags(send("IMailModule/getTags", 0, 0)));
			// Both commands write their counts into the TAG_LIST entries in place.
			send("IMailModule/getMailCountByTag");
			send("IMailModule/getMailNewCountByTag");
			int[] sums = new int[5];
			int[] fresh = new int[5];
			for (int i = 0; i < 5; i++) {
				sums[i] = Constants.TAG_LIST.get(i).getSumCount();
				fresh[i] = Constants.TAG_LIST.get(i).getRefreshCount();
			}
			// all holds both threads, the fixed tags 2, 1 and 4 hold none, and work at index 4
			// holds Plan.
			assertArrayEquals(new int[] { 2, 0, 0, 0, 1 }, sums);
			// the walk of new counts stops at the trash tag
			assertArrayEquals(new int[] { 2, 0, 0, 0, 0 }, fresh);
		} finally {
			Constants.TAG_LIST = saved;
		}

		// Bob deletes Lunch from his box.
		assertEquals(Boolean.TRUE, send("IMailModule/deleteMail", second.getPmid()));
		// Asked about both pmids, it lists only the one deleted.
		assertEquals(Arrays.asList(second.getPmid()),
				send("IMailModule/getDelMailsByPmids", "", new String[] { first.getPmid(), second.getPmid() }));
		// Deleting the same thread again fails.
		assertCode(NetworkErrorCode.NET_DELETEMAIL_FAILED, "IMailModule/deleteMail", second.getPmid());
		// only the thread's starter may remove others
		assertCode(NetworkErrorCode.NET_DELETEFOLLOWER_FAILED, "IMailModule/deleteFollower", first.getPmid(), annId);

		Host.login(ann, "pw-a");
		// Ann started Plan, so she may remove Bob.
		assertEquals(Boolean.TRUE, send("IMailModule/deleteFollower", first.getPmid(), bobId));
		List<?> followers = (List<?>) send("IMailModule/getFollowers", first.getPmid());
		// Removed followers stay listed; Bob's entry now has a dtime above 0.
		assertTrue(((ContactVo) followers.get(1)).getDtime() > 0);
	}

	@Test
	public void resourceAndDownloadCommandsFetchStoredFiles() throws Exception {
		Host.login(Host.register("Dan", "pw-d"), "pw-d");
		byte[] text = "attached text".getBytes("UTF-8");
		String rid = (String) send("IResourceModule/uploadResource", new ByteArrayInputStream(text), "notes.txt");

		// Saves the file under a download directory and returns its local path.
		String local = (String) send("IResourceModule/loadResource", rid, "download");
		assertTrue(local.contains("/tt/ttmail/download/"));
		assertArrayEquals(text, read(new File(local)));
		// An unknown rid fails with NET_CONNECTION_ERROR.
		assertCode(NetworkErrorCode.NET_CONNECTION_ERROR, "IResourceModule/loadResource", "no-such-rid", "download");

		final List<Integer> progress = new ArrayList<Integer>();
		// Progress messages go to the main looper and are collected only as it runs them, hence
		// the Host.idle below.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				progress.add(((MailAttachmentVo) msg.obj).getProgress());
			}
		};
		MailAttachmentVo attachment = new MailAttachmentVo();
		attachment.setRid(rid);
		attachment.setName("notes-" + rid + ".txt");
		attachment.setSize(text.length);
		// Returns the bytes received: 13 for "attached text".
		assertEquals(text.length, send("IDownloadModule/downloadUrlResourceByProgress", attachment, handler));
		Host.idle();
		// The last progress value posted is 100 once the whole size has arrived.
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));

		// the two overloads of each name are reached the way ResourceModule reaches them
		IDownloadModule download = ModuleManager.getInstance().newModule(IDownloadModule.class);
		// The one-argument overload returns the raw bytes.
		assertArrayEquals(text, download.downloadUrlResource(rid));
		// A 40×20 PNG asked for at 10×10 comes back exactly 10×10, so the aspect ratio is not
		// kept.
		BufferedImage wide = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(wide, "png", png);
		String picture = (String) send("IResourceModule/uploadResource", new ByteArrayInputStream(png.toByteArray()),
				"wide.png");
		BufferedImage cut = ImageIO.read(new ByteArrayInputStream(download.downloadResizedImage(picture, 10, 10)));
		assertEquals(10, cut.getWidth());
		assertEquals(10, cut.getHeight());
		try {
			// An unknown rid raises a TTException with NET_CONNECTION_ERROR.
			download.downloadResizedImage("no-such-rid", 10, 10);
			fail();
		} catch (TTException e) {
			assertEquals(NetworkErrorCode.NET_CONNECTION_ERROR.getCode(), e.getCode());
		}
	}

	private static Object send(String command, Object... parameters) throws TTException {
		// Commands are addressed as /ttmail/Module/method, with the arguments passed in the order
		// the module method takes them.
		return CommandCenter.getInstance().executeCommand("/ttmail/" + command, parameters);
	}

	/**
	 * Passes only if the command throws a TTException with exactly this code; fail's
	 * AssertionError is not a TTException, so it goes past the catch.
	 */
	private static void assertCode(NetworkErrorCode code, String command, Object... parameters) {
		try {
			send(command, parameters);
			fail(command + " should fail");
		} catch (TTException e) {
			assertEquals(command, code.getCode(), e.getCode());
		}
	}

	/**
	 * Unchecked cast; a wrong element type shows up only when an element is read.
	 */
	@SuppressWarnings("unchecked")
	private static List<ContactVo> contacts(Object result) {
		return (List<ContactVo>) result;
	}

	@SuppressWarnings("unchecked")
	private static List<MailExtVo> mailExts(Object result) {
		return (List<MailExtVo>) result;
	}

	@SuppressWarnings("unchecked")
	private static List<MailTagVo> tags(Object result) {
		return (List<MailTagVo>) result;
	}

	private static List<String> phones(List<ContactVo> contacts) {
		List<String> out = new ArrayList<String>();
		for (ContactVo c : contacts) {
			out.add(c.getPhoneNum());
		}
		return out;
	}

	private static List<String> titles(List<MailExtVo> mails) {
		List<String> out = new ArrayList<String>();
		for (MailExtVo m : mails) {
			out.add(m.getMail().getTitle());
		}
		return out;
	}

	private static byte[] read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of file; stopping on 0 as well changes nothing here, since a
			// non-empty buffer never reads 0 from a file.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
