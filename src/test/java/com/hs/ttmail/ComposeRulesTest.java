/*
 * Drives the mail composer under Robolectric to pin the rules the compose jobs rely on: sending
 * needs a recipient and confirms a missing title, cancel asks only once something was typed,
 * chosen contacts are deduplicated and text arrives unchanged, title and body are capped, attached
 * pictures are filtered by type and size, and contacts match by initials or spelling. Each test
 * boots the host, sets up the account with the aliceWithContacts helper, opens a fresh composer
 * from the mailbox's mail list and taps its views. After every tap the main looper is idled, so
 * toasts and dialogs can be read. Dialog answers must follow the tap that showed them, because the
 * helpers always read the latest dialog.
 */
package com.hs.ttmail;

import static com.hs.ttmail.ComposeJobsTest.aliceWithContacts;
import static com.hs.ttmail.ComposeJobsTest.compose;
import static com.hs.ttmail.ComposeJobsTest.recipients;
import static com.hs.ttmail.ComposeJobsTest.sent;
import static com.hs.ttmail.ComposeJobsTest.until;
import static com.hs.ttmail.ComposeJobsTest.mailList;
import static com.hs.ttmail.ComposeJobsTest.mailTitled;
import static com.hs.ttmail.ComposeJobsTest.mailbox;
import static com.hs.ttmail.ComposeJobsTest.nextIntent;
import static com.hs.ttmail.ComposeJobsTest.photo;
import static com.hs.ttmail.ComposeJobsTest.pictures;
import static com.hs.ttmail.ComposeJobsTest.pickSuggestion;
import static com.hs.ttmail.ComposeJobsTest.start;
import static com.hs.ttmail.ComposeJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.tt.command.CommandCenter;
import com.hs.ttmail.ui.style.NewMailFromShareActivity;
import com.hs.ttmail.vo.MailVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

/** The rules the compose jobs rest on, through the composer's own screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeRulesTest {

	@Before
	public void setUp() {
		// Creates the bound DBService before each test; this relies on Host.prepare having set
		// that service while the Application was created.
		Host.boot();
	}

	/**
	 * Every call opens a new composer from the mailbox's mail list, so tests never share one.
	 */
	static Activity composer() {
		return compose(mailList(mailbox()));
	}

	/** Taps send where the composer answers at once: its toast. */
	static String tapSend(Activity compose) {
		compose.findViewById(R.id.whisper_publish_btn).performClick();
		Host.idle();
		// This is the latest toast overall, so after a tap that shows a dialog instead it can be
		// an older one; the no-title tap ignores it for that reason.
		return ShadowToast.getTextOfLatestToast();
	}

	static void answer(int button) {
		// Needs a dialog to have been shown; idling afterwards lets the dismissal and whatever the
		// button starts run.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Host.idle();
	}

	static String dialogText() {
		return text(ShadowDialog.getLatestDialog().findViewById(R.id.text_notice));
	}

	static String text(View view) {
		// The cast holds only for TextView and its subclasses.
		return ((TextView) view).getText().toString();
	}

	@Test
	public void sendNeedsARecipientAndAsksAboutAMissingTitle() throws Exception {
		String[] phones = aliceWithContacts("Bob");
		Activity compose = composer();
		// No recipient yet, so send stops at the recipient toast.
		assertEquals("请添加收件人", tapSend(compose));
		pickSuggestion(recipients(compose), "Bo");
		// A recipient alone is not enough; a title, body or picture is also required.
		assertEquals("请添加主题 、正文和图片.", tapSend(compose));

		type(compose, R.id.whisper_center_edit, "No subject today");
		tapSend(compose);
		// A body without a title leads to a confirmation dialog rather than a send.
		assertEquals("这封邮件没有主题，确定要发送吗？", dialogText());
		answer(R.id.btn_cancle);
		assertFalse(compose.isFinishing());
		tapSend(compose);
		answer(R.id.btn_confirm);
		// Sending finishes the composer asynchronously, so the test waits for that rather than
		// checking at once.
		until("the mail sent", () -> compose.isFinishing());
		// The recipient (phones[1] is the first named contact) receives the mail under the default
		// no-title title, with its content expected as "Nosubjecttoday", without the spaces of the
		// typed body.
		assertEquals("Nosubjecttoday", mailTitled(phones[1], "无主题").getMail().getContent());
	}

	@Test
	public void cancelClosesAnEmptyMailButAsksFirstWhenThereIsContent() throws Exception {
		aliceWithContacts("Bob");
		Activity empty = composer();
		empty.findViewById(R.id.btn_left).performClick();
		// With nothing typed, cancel finishes the composer without asking.
		assertTrue(empty.isFinishing());

		Activity compose = composer();
		type(compose, R.id.new_et_title, "Draft");
		compose.findViewById(R.id.btn_left).performClick();
		// One typed title is enough to make cancel ask first.
		assertEquals("确定放弃编辑这封邮件吗？", dialogText());
		answer(R.id.btn_cancle);
		assertFalse(compose.isFinishing());
		compose.findViewById(R.id.btn_left).performClick();
		answer(R.id.btn_confirm);
		assertTrue(compose.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eachChosenContactIsSentOnceAndTheTextArrivesAsTyped() throws Exception {
		String[] phones = aliceWithContacts("Bob", "Carol");
		Activity compose = composer();
		AutoCompleteTextView to = recipients(compose);
		pickSuggestion(to, "Bo");
		pickSuggestion(to, "Ca");
		// After Bob and Carol are picked, one DEL press and release removes Carol as a whole chip,
		// leaving "Bob".
		to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		Host.idle();
		assertEquals("Bob", to.getText().toString());
		pickSuggestion(to, "Bo");
		// Picking Bob again leaves the field unchanged, so a contact is never listed twice.
		assertEquals("Bob", to.getText().toString());
		type(compose, R.id.new_et_title, "<b>Tom & Jerry</b>");
		type(compose, R.id.whisper_center_edit, "1 < 2 & 3 > 2\nsecond line");
		sent(compose);

		// Carol was removed before sending, so she receives nothing.
		assertNull(mailTitled(phones[2], "<b>Tom & Jerry</b>"));
		String pmid = mailTitled(phones[1], "<b>Tom & Jerry</b>").getMail().getPmid();
		// Reads the stored mail back through the app's command module, so the check covers what
		// was saved and not just what was shown.
		List<MailVo> messages = (List<MailVo>) CommandCenter.getInstance().executeCommand(
				"/ttmail/IMailModule/getDetailByTimePoint", new String[] { pmid }, Long.MAX_VALUE, 15, -1);
		assertEquals("<b>Tom & Jerry</b>", messages.get(0).getTitle());
		// Markup-like characters and the newline come back exactly as typed, neither escaped nor
		// stripped.
		assertEquals("1 < 2 & 3 > 2\nsecond line", messages.get(0).getContent());
	}

	@Test
	public void titleAndBodyStopAtTheirLimits() throws Exception {
		aliceWithContacts();
		Activity compose = composer();
		EditText title = (EditText) compose.findViewById(R.id.new_et_title);
		type(title, "0123456789012345678901234567890123456789");
		// Forty digits typed into the title keep only the first 30.
		assertEquals("012345678901234567890123456789", title.getText().toString());

		EditText body = (EditText) compose.findViewById(R.id.whisper_center_edit);
		StringBuilder full = new StringBuilder();
		for (int i = 0; i < 5000; i++) {
			// i % 26 cycles a to z, so 5000 characters fill the body exactly to its limit.
			full.append((char) ('a' + i % 26));
		}
		type(body, full.toString());
		assertEquals(5000, body.length());
		type(body, "z");
		// One character past the limit is refused and raises the limit toast.
		assertEquals(5000, body.length());
		assertEquals("字数已超出限制", ShadowToast.getTextOfLatestToast());
		// a paste far past the limit is cut back at once, with one notice
		ShadowToast.reset();
		type(body, full.substring(0, 300));
		assertEquals(5000, body.length());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aPhotoThatFailsToGoUpClosesTheWaitingDialog() throws Exception {
		// The camera request goes through the media scanner, so this provider must answer it
		// before any photo is taken.
		Robolectric.setupContentProvider(Host.MediaScanner.class, MediaStore.AUTHORITY);
		aliceWithContacts("Bob");
		Activity compose = composer();
		pickSuggestion(recipients(compose), "Bo");
		type(compose, R.id.new_et_title, "Photo");
		Intent camera = photoSource(compose, R.id.take_photo_text);
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Moves a test photo into the path the camera request named, as a camera app would write
		// it.
		assertTrue(photo("shot.jpg").renameTo(shot));
		shadowOf(compose).receiveResult(camera, Activity.RESULT_OK, null);
		Host.idle();
		// the card is taken out before the mail goes
		assertTrue(shot.delete());
		tapSend(compose);
		// Sending fails once the photo file is missing; the test waits for the failure toast.
		until("the failure", () -> "发送邮件失败".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is the waiting dialog, which must be dismissed on failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the photo sheet and returns the chooser the tapped button starts. */
	static Intent photoSource(Activity compose, int button) {
		// The thumbnail button opens an alert sheet, and the given button on it starts the photo
		// source.
		compose.findViewById(R.id.take_photo_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
		Host.idle();
		return nextIntent();
	}

	static int thumbnailWidth(Activity compose) {
		ImageView thumbnail = (ImageView) compose.findViewById(R.id.take_photo_img);
		// The cast needs the background to be a BitmapDrawable; the test uses its width to tell
		// whether a picture is attached.
		return ((BitmapDrawable) thumbnail.getBackground()).getBitmap().getWidth();
	}

	static File fileOf(String name, long size) throws Exception {
		File file = new File(pictures(), name);
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		// Only the length is set and no content is written, so the file is no real image whatever
		// its name says.
		out.setLength(size);
		out.close();
		return file;
	}

	@Test
	public void onlyPicturesOfAtMostThreeMegabytesAreAttached() throws Exception {
		Robolectric.setupContentProvider(Host.MediaScanner.class, MediaStore.AUTHORITY);
		aliceWithContacts();
		Activity compose = composer();
		// Width of the thumbnail before any picture is attached, used to show that a rejected file
		// changed nothing.
		int none = thumbnailWidth(compose);
		Intent gallery = photoSource(compose, R.id.pick_local_picture_text);
		shadowOf(compose).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(fileOf("notes.txt", 100))));
		// A file that is not a picture is refused with its own toast.
		assertEquals("选取的文件不是图片，请重新选择", ShadowToast.getTextOfLatestToast());
		gallery = photoSource(compose, R.id.pick_local_picture_text);
		shadowOf(compose).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(fileOf("huge.jpg", 3 * 1024 * 1024 + 1))));
		assertEquals("图片太大，请重新选择", ShadowToast.getTextOfLatestToast());
		Host.idle();
		assertEquals(none, thumbnailWidth(compose));

		Intent camera = photoSource(compose, R.id.take_photo_text);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(photo("shot.jpg").renameTo(shot));
		shadowOf(compose).receiveResult(camera, Activity.RESULT_OK, null);
		Host.idle();
		// An accepted camera shot replaces the placeholder with a thumbnail 32 pixels wide.
		assertEquals(32, thumbnailWidth(compose));

		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.setClass(RuntimeEnvironment.getApplication(), NewMailFromShareActivity.class);
		// Copies the share intent so it stays unchanged for the second share below.
		Activity huge = start(new Intent(share).putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(fileOf("huge.jpg", 3 * 1024 * 1024 + 1))));
		assertEquals("图片太大，请重新选择", ShadowToast.getTextOfLatestToast());
		// An oversized picture shared from another app closes the share screen after its toast.
		assertTrue(huge.isFinishing());
		File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.jpg");
		assertTrue(photo("own.jpg").renameTo(own));
		Activity inside = start(new Intent(share).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own)));
		// A picture from the app's own files directory is refused with the pick-failure toast, but
		// the screen stays open.
		assertEquals("选取图片失败", ShadowToast.getTextOfLatestToast());
		assertFalse(inside.isFinishing());
	}

	@Test
	public void contactsMatchTheirNameInitialsOrSpellingInAnyCase() throws Exception {
		aliceWithContacts("Bob", "Mary Jane", "Carol");
		Activity compose = composer();
		AutoCompleteTextView to = recipients(compose);
		// The popup is a private field, read by reflection only to see whether suggestions show.
		ListPopupWindow popup = ReflectionHelpers.getField(to, "mPopup");
		// "ryja" matches "Mary Jane" because the letters run across the space, "MaryJane",
		// regardless of case.
		pickSuggestion(to, "ryja");
		assertEquals("Mary Jane", to.getText().toString());
		type(to, "MJ");
		assertTrue(popup.isShowing());
		// The initials "MJ" leave exactly one suggestion.
		assertEquals(1, popup.getListView().getAdapter().getCount());
		type(to, "zz");
		// With no match, the popup is hidden rather than shown empty.
		assertFalse(popup.isShowing());

		TTMailActivityGroup group = mailbox();
		group.findViewById(R.id.search_editer).performClick();
		Activity search = start(nextIntent());
		ListView found = (ListView) search.findViewById(R.id.result_listview);
		until("contacts", () -> found.getAdapter() != null);
		type(search, R.id.search_editText, "AR");
		assertEquals(View.VISIBLE, found.getVisibility());
		// "AR" matches "Mary Jane" and "Carol" regardless of case, but not "Bob", so there are two
		// results.
		assertEquals(2, found.getAdapter().getCount());
		type(search, R.id.search_editText, "x");
		assertEquals(0, found.getAdapter().getCount());
	}
}
