/*
 * Runs the compose jobs end to end. Accounts are registered through Host, one is logged in with
 * contacts, and the app is started. The test then drives the composer, contact picker, place
 * picker, search and a mail thread through their views. Most waiting goes through until, which
 * settles the app in 50 ms steps until a condition holds. Robolectric only records activity starts
 * and results, so helpers take each intent with nextIntent, launch it with start, and pass a
 * finished activity's result to its caller with receiveResult. Outcomes are checked on the server
 * by logging in as a recipient and listing that account's mails.
 */
package com.hs.ttmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.style.LBSSearchResultActivity;
import com.hs.ttmail.ui.style.MobileLoginActivity;
import com.hs.ttmail.ui.style.NewMailFromShareActivity;
import com.hs.ttmail.ui.style.TTMailDetailActivity;
import com.hs.ttmail.ui.style.TTMailSearchResultActivity;
import com.hs.ttmail.vo.MailExtVo;
import com.hs.ttmail.vo.MailVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The compose jobs of issue 8, each run from the start as a user runs it, against the stand-in server.
 * NATIVE graphics: the host then marks windows visible (the autocomplete drop-down needs that) and
 * decodes pictures for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeJobsTest {
	/**
	 * Every account registered here gets this one password, so mailTitled can log in as any of
	 * them.
	 */
	static final String PASSWORD = "pass1234";

	@Before
	public void setUp() {
		Host.boot();
	}

	/** Lets the app run until the condition holds, for at most 20 s (network calls run on worker threads). */
	static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// The message names what was awaited, so a timed-out test tells which step never
				// happened.
				throw new AssertionError("waited in vain for " + what);
			}
			Host.settle(50);
		}
	}

	/** Registers Alice and the named people, logs Alice in with them as contacts; Alice's phone first. */
	static String[] aliceWithContacts(String... names) throws TTException {
		// Slot 0 is left for the logged-in account and filled after the contacts, so phones[i + 1]
		// belongs to names[i].
		String[] phones = new String[names.length + 1];
		for (int i = 0; i < names.length; i++) {
			phones[i + 1] = Host.register(names[i], PASSWORD);
		}
		phones[0] = Host.register("Alice", PASSWORD);
		// The login comes before the contacts are added, so they are added while this account
		// holds the session.
		Host.login(phones[0], PASSWORD);
		for (int i = 0; i < names.length; i++) {
			CommandCenter.getInstance().executeCommand("/ttmail/IGMsgModule/addOneTTContact", names[i], phones[i + 1]);
		}
		return phones;
	}

	/** Starts the app from its launcher, logged in: the mailbox. */
	static TTMailActivityGroup mailbox() {
		Host.start();
		TTMailActivityGroup group = Host.next();
		// The extra settling gives the group's first loads time to finish before a test uses it.
		Host.settle(1500);
		return group;
	}

	static Activity mailList(TTMailActivityGroup group) {
		// The mail list is whichever embedded page the group shows at that moment.
		return group.getLocalActivityManager().getCurrentActivity();
	}

	static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity of the intent; Android focuses its window. */
	static <T extends Activity> T start(Intent intent) {
		T activity = Host.launch(intent);
		// The focus change is delivered by hand through the shadow of the window's ViewRootImpl.
		ShadowViewRootImpl root = Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl());
		root.callWindowFocusChanged(true);
		Host.idle();
		return activity;
	}

	/** Types at the cursor, as the keyboard does. */
	static void type(EditText edit, String text) {
		edit.requestFocus();
		// Inserting at getSelectionStart, not calling setText, keeps the earlier text and puts the
		// words at the cursor, which the dictation test relies on. The 300 ms settle lets watchers
		// and filtering react.
		edit.getText().insert(edit.getSelectionStart(), text);
		Host.settle(300);
	}

	static void type(Activity activity, int id, String text) {
		type((EditText) activity.findViewById(id), text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Once the contacts are there, types into the autocomplete field and taps its drop-down's first row. */
	static void pickSuggestion(AutoCompleteTextView field, String typed) {
		// Typing waits until the field has an adapter, since the drop-down filters on it.
		until("contacts", () -> field.getAdapter() != null);
		type(field, typed);
		// The popup is read from AutoCompleteTextView's private field mPopup, because there is no
		// public way to reach it.
		ListPopupWindow popup = ReflectionHelpers.getField(field, "mPopup");
		until("suggestions for " + typed, () -> popup.isShowing());
		// Position 0 is the first suggestion, picked as a tap would pick it.
		popup.performItemClick(0);
		Host.idle();
	}

	static void clickRow(AdapterView<?> list, String text) {
		// Matches rows on String.valueOf of each adapter item, so an item's toString must contain
		// the text. The first match is clicked.
		listed(list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
				list.performItemClick(null, i, i);
				Host.idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static void clickButton(View root, String text) {
		// Walks the view tree depth first and clicks every Button whose text equals the given
		// text, not only the first one.
		if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
			root.performClick();
			Host.idle();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickButton(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	/** The photo button's sheet, then the speech stand-in: the user says the words. */
	static void dictate(Activity activity, String words) {
		activity.findViewById(R.id.take_photo_img).performClick();
		// The photo button opens an alert sheet, and its 语音 button opens a dialog. The words are
		// typed into that dialog's first EditText, and its OK button hands them back.
		clickButton(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "语音");
		Dialog speech = ShadowDialog.getLatestDialog();
		type(findEditText(speech.getWindow().getDecorView()), words);
		clickButton(speech.getWindow().getDecorView(), activity.getString(android.R.string.ok));
	}

	static EditText findEditText(View root) {
		if (root instanceof EditText) {
			return (EditText) root;
		}
		// The loop condition also stops at once on a leaf that is not a ViewGroup.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			EditText found = findEditText(((ViewGroup) root).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static File pictures() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The result of mkdirs is ignored, since it is false when the folder already exists.
		dir.mkdirs();
		return dir;
	}

	/** A JPEG of 64 x 48 in the phone's picture folder, as a camera or gallery leaves it. */
	static File photo(String name) throws Exception {
		File file = new File(pictures(), name);
		// 64 x 48 lets the share test check a thumbnail of half the width, 32.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		// A JPEG at quality 90. The stream is closed before the file is handed to the app.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	static void sent(Activity compose) {
		compose.findViewById(R.id.whisper_publish_btn).performClick();
		// The composer finishes once the send succeeds, and the toast text is then checked word
		// for word.
		until("the mail sent", () -> compose.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	static void shows(Activity activity, String text) {
		until(text + " on screen", () -> Host.screen(activity).contains(text));
	}

	/** Sends the mail and hands the composer's result back to the mail list, as the group does. */
	static void send(Activity compose, Activity main, Intent composeIntent, String title) {
		sent(compose);
		// Robolectric records a result but never delivers it, so the composer's result code is
		// passed on by hand. After that, the sent title must appear in the list.
		shadowOf(main).receiveResult(composeIntent, shadowOf(compose).getResultCode(), null);
		shows(main, title);
	}

	static void listed(AdapterView<?> list) {
		// A list counts as loaded once it has an adapter with at least one row.
		until("a list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	/** The phone's position as the location service reports it. */
	static void fix(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the registered listeners, and idle runs their
		// callbacks.
		shadowOf(manager).simulateLocation(location);
		Host.idle();
	}

	/**
	 * In the place picker: the phone's fix, the places the server finds near it, the search bar and the
	 * typed filter, which leaves one place; a tap hands it back.
	 */
	static void pickPlace(Activity from, Intent picker, double latitude, double longitude, int near, String typed) {
		LBSSearchResultActivity places = start(picker);
		fix(latitude, longitude);
		ListView list = (ListView) places.findViewById(R.id.lbs_listview);
		listed(list);
		// near is the number of places the server lists for this position. The typed filter must
		// cut them to one row, which is then tapped at position 0.
		assertEquals(near, list.getAdapter().getCount());
		places.findViewById(R.id.search_button).performClick();
		Host.idle();
		type(places, R.id.search_edit, typed);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Host.idle();
		assertTrue(places.isFinishing());
		// The picker's result code and intent go back to the caller, which then shows the chosen
		// place.
		shadowOf(from).receiveResult(picker, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
		Host.idle();
	}

	/** Taps the mail list's first row: the thread. */
	static TTMailDetailActivity openFirstThread(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.mail_listview);
		listed(list);
		list.performItemClick(null, 0, 0);
		// The detail screen is launched from the intent that the row tap recorded.
		return start(nextIntent());
	}

	@SuppressWarnings("unchecked")
	static MailExtVo mailTitled(String phone, String title) throws TTException {
		// Logging in here changes the session for the rest of the test. A caller that goes on in
		// the app as another account logs back in first, as the place test does.
		Host.login(phone, PASSWORD);
		List<MailExtVo> mails = (List<MailExtVo>) CommandCenter.getInstance().executeCommand(
				"/ttmail/IMailModule/getMailsByTimePoint", Long.MAX_VALUE, 15, -1);
		// Returns the first listed mail with exactly this title, or null when none matches.
		for (MailExtVo mail : mails) {
			if (title.equals(mail.getMail().getTitle())) {
				return mail;
			}
		}
		return null;
	}

	/** The mailbox's new-mail button: the composer and the intent that started it. */
	static Intent composeIntent;

	static Activity compose(Activity main) {
		main.findViewById(R.id.btn_right).performClick();
		// Kept for send, which must pass the result back against this exact intent. Each call
		// overwrites it.
		composeIntent = nextIntent();
		return start(composeIntent);
	}

	static AutoCompleteTextView recipients(Activity compose) {
		return (AutoCompleteTextView) compose.findViewById(R.id.autocomplete_textview);
	}

	@Test
	public void composeAndSendReachesEachRecipientAndTheSender() throws Exception {
		// phones[1] and phones[2] are the two contacts, and phones[0] is the logged-in sender.
		String[] phones = aliceWithContacts("Bob", "Carol");
		Activity main = mailList(mailbox());
		Activity compose = compose(main);
		AutoCompleteTextView to = recipients(compose);
		pickSuggestion(to, "Bo");
		compose.findViewById(R.id.new_add_contact_btn).performClick();
		Intent pickIntent = nextIntent();
		Activity picker = start(pickIntent);
		clickRow((AdapterView<?>) picker.findViewById(R.id.lv_addressee_select_tt), "Carol");
		picker.findViewById(R.id.btn_right).performClick();
		shadowOf(compose).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Host.idle();
		// One recipient came through the autocomplete and one through the picker. Both land in the
		// same field, whose text joins the two names with no separator.
		assertEquals("BobCarol", to.getText().toString());

		type(compose, R.id.new_et_title, "Lunch on Friday");
		type(compose, R.id.whisper_center_edit, "At noon?");
		// The local-picture entry in the photo sheet starts an ACTION_PICK. It is answered here
		// with a file URI to a freshly written JPEG.
		compose.findViewById(R.id.take_photo_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pick_local_picture_text).performClick();
		Intent gallery = nextIntent();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(compose).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo("lunch.jpg"))));
		Host.idle();

		send(compose, main, composeIntent, "Lunch on Friday");
		for (int i = 1; i <= 2; i++) {
			MailExtVo mail = mailTitled(phones[i], "Lunch on Friday");
			assertNotNull(phones[i], mail);
			assertTrue(mail.isExistAttachment());
			// Each recipient gets the mail with an attachment. The stored content is expected as
			// Atnoon?, without the space the typed body had.
			assertEquals("Atnoon?", mail.getMail().getContent());
		}
	}

	@Test
	public void sharedPictureAsksToLogInThenSendsAndOpensTheMailbox() throws Exception {
		String[] phones = aliceWithContacts("Bob");
		UserPrivacyHandler stored = (UserPrivacyHandler) CommandCenter.getInstance()
				.executeCommand("/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
		// Removing the stored privacy data logs the app out, so the share has to pass through
		// login first.
		stored.remove();

		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo("beach.jpg")))
				.setClass(RuntimeEnvironment.getApplication(), NewMailFromShareActivity.class);
		Activity first = Host.launch(share);
		// With no login, the share screen finishes at once and starts login.
		assertTrue(first.isFinishing());
		Activity login = Host.next();
		assertTrue(login instanceof MobileLoginActivity);
		type(login, R.id.login_uid, phones[0]);
		type(login, R.id.login_pwd, PASSWORD);
		login.findViewById(R.id.login_go).performClick();
		// After login the app starts the share composer again, and the thumbnail below shows it
		// still has the picture.
		until("the login", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity compose = start(nextIntent());
		assertTrue(compose instanceof NewMailFromShareActivity);
		ImageView thumbnail = (ImageView) compose.findViewById(R.id.take_photo_img);
		// the picture (64 x 48) shows as a thumbnail decoded at half size
		assertEquals(32, ((BitmapDrawable) thumbnail.getBackground()).getBitmap().getWidth());

		pickSuggestion(recipients(compose), "Bo");
		type(compose, R.id.new_et_title, "At the beach");
		sent(compose);
		// After sending, the share composer opens the mailbox group, where the new mail must show.
		Activity group = Host.next();
		assertTrue(group instanceof TTMailActivityGroup);
		shows(group, "At the beach");
		assertTrue(mailTitled(phones[1], "At the beach").isExistAttachment());
	}

	@Test
	public void dictatedWordsGoToTheCursorInTheBodyAndInAReply() throws Exception {
		aliceWithContacts("Bob");
		Activity main = mailList(mailbox());
		Activity compose = compose(main);
		pickSuggestion(recipients(compose), "Bo");
		type(compose, R.id.new_et_title, "Tomorrow");
		EditText body = (EditText) compose.findViewById(R.id.whisper_center_edit);
		type(body, "See you !");
		// Index 8 in "See you !" sits right before the exclamation mark, so the dictated words go
		// in between.
		body.setSelection(8);
		dictate(compose, "明天见");
		assertEquals("See you 明天见!", body.getText().toString());

		send(compose, main, composeIntent, "Tomorrow");
		TTMailDetailActivity thread = openFirstThread(main);
		// In the thread's reply bar, the dictated words fill the empty field.
		dictate(thread, "好的");
		assertEquals("好的", text(thread, R.id.whisper_center_edit));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pickedPlaceNearThePhoneGoesToTheComposerAndTheReplyBar() throws Exception {
		String[] phones = aliceWithContacts("Bob");
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is switched on first, so that location is available when the pickers
		// ask for it.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Activity main = mailList(mailbox());
		Activity compose = compose(main);
		pickSuggestion(recipients(compose), "Bo");
		type(compose, R.id.new_et_title, "Meet here");

		compose.findViewById(R.id.lbs_btn).performClick();
		// At this position the server lists two places. The typed filter leaves one, whose name
		// lands in the composer's address field.
		pickPlace(compose, nextIntent(), 30.2738, 120.1633, 2, "剧院");
		assertEquals("杭州剧院", text(compose, R.id.local_address));
		send(compose, main, composeIntent, "Meet here");
		// The place is also checked on the server: the first message of the thread, fetched by
		// pmid as the recipient, carries the address.
		String pmid = mailTitled(phones[1], "Meet here").getMail().getPmid();
		List<MailVo> messages = (List<MailVo>) CommandCenter.getInstance().executeCommand(
				"/ttmail/IMailModule/getDetailByTimePoint", new String[] { pmid }, Long.MAX_VALUE, 15, -1);
		assertEquals("杭州剧院", messages.get(0).getAddress());

		// mailTitled left the recipient logged in, so the sender logs in again before replying.
		Host.login(phones[0], PASSWORD);
		TTMailDetailActivity thread = openFirstThread(main);
		thread.findViewById(R.id.lbs_btn).performClick();
		pickPlace(thread, nextIntent(), 30.2669, 120.1657, 2, "书店");
		assertEquals("延安路书店", text(thread, R.id.local_address));
	}

	@Test
	public void searchWithAContactListsTheirMailAndOpensTheThread() throws Exception {
		String[] phones = aliceWithContacts("Bob", "Carol");
		// A mail to the first contact exists before the app starts, so searching for that contact
		// finds exactly one mail.
		CommandCenter.getInstance().executeCommand("/ttmail/IMailModule/sendMail", "Plans", "Dinner?", "",
				new String[] { phones[1] }, null, 0);
		TTMailActivityGroup group = mailbox();
		group.findViewById(R.id.search_editer).performClick();
		Activity search = start(nextIntent());
		ListView contacts = (ListView) search.findViewById(R.id.result_listview);
		until("contacts", () -> contacts.getAdapter() != null);
		// The lower-case filter still finds exactly one contact, and the list is shown.
		type(search, R.id.search_editText, "bo");
		assertEquals(View.VISIBLE, contacts.getVisibility());
		assertEquals(1, contacts.getAdapter().getCount());
		contacts.performItemClick(null, 0, 0);
		TTMailSearchResultActivity result = start(nextIntent());
		ListView mails = (ListView) result.findViewById(R.id.result_listview);
		listed(mails);
		assertEquals(1, mails.getAdapter().getCount());
		shows(result, "Plans");
		mails.performItemClick(null, 0, 0);
		TTMailDetailActivity thread = start(nextIntent());
		assertEquals("Plans", text(thread, R.id.detail_mail_tilte));

		// The result screen's search button opens a second filter. It matches one contact who
		// received no mail, so the screen shows the no-result tip.
		result.findViewById(R.id.search_result_btn).performClick();
		type(result, R.id.search_editText, "Ca");
		ListView matches = (ListView) result.findViewById(R.id.edit_result_listview);
		assertEquals(1, matches.getAdapter().getCount());
		matches.performItemClick(null, 0, 0);
		shows(result, result.getString(R.string.no_search_result_tip));
	}
}
