/*
 * Robolectric tests that drive Bob's view of a mail thread from end to end. Each test builds
 * accounts and threads on the test server through the ThreadScreens helpers, opens the thread in
 * the app, works its views, and then checks both the screen text and what the server reports.
 * setUp runs boot before any account or session is made. JUnit runs tearDown's clean after every
 * test, passed or failed. The private helpers at the end read the contact picker, find an
 * attachment row by file name, send single-finger touches and list Bob's folders straight from the
 * server.
 */
package com.hs.ttmail;

import static com.hs.ttmail.ThreadScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.graphics.Bitmap.CompressFormat.PNG;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hs.ttmail.net.impl.ResourceModule;
import com.hs.ttmail.ui.style.AddresseesActivity;
import com.hs.ttmail.ui.style.AddresseesSelectActivity;
import com.hs.ttmail.ui.style.LBSSearchResultActivity;
import com.hs.ttmail.ui.style.MobileDetailsMapActivity;
import com.hs.ttmail.ui.style.PhotoViewerActivity;
import com.hs.ttmail.ui.style.TTMailDetailActivity;
import com.hs.ttmail.ui.surfaceView.MysecondsurfaceView;
import com.hs.ttmail.ui.view.CustomHorizontalListView;
import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.MapView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/** The jobs on a mail thread, each from the start, logged in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThreadJobsTest {
	/**
	 * alice and bob hold the strings that account returns, which the server calls use as phone
	 * numbers. aliceSid is Alice's session, used for every call made as her.
	 */
	private String alice, bob, aliceSid;

	@Before
	public void setUp() throws Exception {
		// Order matters here: the accounts are made only after boot, and Alice's session only
		// after her account exists.
		boot();
		alice = account("Alice");
		bob = account("Bob");
		aliceSid = session(alice);
	}

	@After
	public void tearDown() {
		clean();
	}

	@Test
	public void readThread() throws Exception {
		// Carol only needs to exist so that Alice can add her as a follower; she never logs in.
		String carol = account("Carol");
		String pmid = thread(aliceSid, "Lunch plans", "Where shall we go?", bob);
		// Sixteen replies push the opening message off the first screen. The check below expects
		// Option 16 on screen and the opening text absent until the list is scrolled to the top.
		for (int i = 1; i <= 16; i++) {
			reply(aliceSid, pmid, "Option " + i, "");
		}
		// Adding a follower leaves an event in the thread. It shows right after Option 16 as the
		// invite line the screen check matches.
		call(aliceSid, "/mail/addFollowers", "mid=" + pmid + "&phones=[\"" + carol + "\"]");
		// The reply's content is HTML, and the check expects the list items rendered as separate
		// text lines rather than as markup.
		reply(aliceSid, pmid, "<p>Bring:</p><ul><li>plates</li><li>cups</li></ul>", "");
		TTMailActivityGroup group = mailbox(bob);
		TTMailMainActivity all = folder(group, "全部邮件");
		// Bob's only thread is row 0. Its unread marker must show before the thread is opened and
		// must be gone once it has been read.
		View unread = ((ListView) all.findViewById(R.id.mail_listview)).getChildAt(0).findViewById(R.id.mail_count_image);
		assertEquals(View.VISIBLE, unread.getVisibility());

		TTMailDetailActivity detail = open(all, "Lunch plans").get();
		String screen = Host.screen(detail);
		assertTrue(screen, screen.contains("TextView: Lunch plans\n"));
		assertTrue(screen, screen.matches("(?s).*Alice\nTextView: \\d{1,2}:\\d\\d\nTextView: Option 16\n"
				+ "TextView: Alice 邀请 Carol 加入了邮件\nTextView: \\d{1,2}:\\d\\d\n.*Bring:\n+plates\n+cups\n.*"));
		assertFalse(screen, screen.contains("Where shall we go?"));
		// Reading also clears the unread count on the server. A fresh Bob session asks from time
		// Long.MAX_VALUE backwards, and the newest mail's newMc must be 0.
		assertEquals(0, call(session(bob), "/mail/getMailsByTimePoint", "time=" + Long.MAX_VALUE
				+ "&limit=15&direction=-1").getJSONObject("data").getJSONArray("data").getJSONObject(0).getInt("newMc"));
		assertEquals(View.GONE, unread.getVisibility());

		// The list is scrolled to the top twice. The first selection lets the older messages load
		// during the settle, and the second moves to row 0 of the longer list, so the opening
		// message and Option 1 are on screen.
		ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.mail_detail_listview);
		list.setSelection(0);
		Host.settle(1500);
		list.setSelection(0);
		Host.run(20);
		screen = Host.screen(detail);
		assertTrue(screen, screen.matches("(?s).*Alice\nTextView: \\d{1,2}:\\d\\d\nTextView: Where shall we go\\?\n"
				+ "TextView: Alice\nTextView: \\d{1,2}:\\d\\d\nTextView: Option 1\n.*"));
	}

	@Test
	public void replyWithTextPhotoAndLocation() throws Exception {
		String pmid = thread(aliceSid, "Trip", "Photos please", bob);
		TTMailDetailActivity detail = openThread(bob, "Trip").get();
		EditText input = (EditText) detail.findViewById(R.id.whisper_center_edit);
		// Builds 5000 copies of 'x' by replacing the NUL chars of a fresh char array. Appending
		// one more must raise the str_num_out toast and leave the length at 5000, so the box is
		// capped there.
		input.setText(new String(new char[5000]).replace('\0', 'x'));
		input.append("y");
		assertEquals(detail.getString(R.string.str_num_out), ShadowToast.getTextOfLatestToast());
		assertEquals(5000, input.length());

		input.setText("At the lake");
		// The photo dialog's take-photo entry starts the camera for a result. The test writes the
		// picture itself to the file Uri the intent asks the camera to fill, then returns
		// RESULT_OK with no data intent.
		detail.findViewById(R.id.take_photo_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_text).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(photo.getPath());
		out.write(picture());
		out.close();
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		Host.idle();

		LocationManager locations = (LocationManager) detail.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the location button is pressed. The position 30.2790, 120.1646 is
		// simulated only after the place-search screen has started.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		detail.findViewById(R.id.lbs_btn).performClick();
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		LBSSearchResultActivity places = started(LBSSearchResultActivity.class).get();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.2790);
		here.setLongitude(120.1646);
		shadowOf(locations).simulateLocation(here);
		ListView placeList = (ListView) places.findViewById(R.id.lbs_listview);
		// Waits up to 5000 ms for the search results to reach the list, then runs the host so the
		// rows are laid out and child 0 exists to click.
		until(5000, () -> placeList.getAdapter() != null && placeList.getCount() > 0);
		Host.run(20);
		placeList.performItemClick(placeList.getChildAt(0), 0, 0);
		// The place screen's result goes back to the detail screen against the request it was
		// started with, which fills the address line.
		result(places, detail, request);
		TextView where = (TextView) detail.findViewById(R.id.local_address);
		assertEquals("西湖文化广场", where.getText().toString());

		// Right after sending, the row shows " ..." where the time will go and the input box is
		// already empty. After the settle the server has confirmed the reply, and the row shows a
		// time instead.
		detail.findViewById(R.id.whisper_publish_btn).performClick();
		Host.idle();
		assertTrue(Host.screen(detail).contains("Bob\nTextView:  ...\nTextView: At the lake\nTextView: 西湖文化广场\n"));
		assertEquals("", input.getText().toString());
		Host.settle(3000);
		String screen = Host.screen(detail);
		assertTrue(screen, screen.matches("(?s).*Bob\nTextView: \\d{1,2}:\\d\\d\nTextView: At the lake\nTextView: 西湖文化广场\n"));
		// Exactly one picture thumbnail is shown: the photo sent with this reply.
		assertEquals(1, shown(detail, R.id.image_res).size());
		// Index 0 is Alice's opening message, so the reply is index 1. Its photo is stored as a
		// jpg attachment and its place name as the address.
		JSONArray messages = messages(aliceSid, pmid);
		assertEquals("At the lake", messages.getJSONObject(1).getString("content"));
		assertEquals("jpg", messages.getJSONObject(1).getJSONArray("attachments").getJSONObject(0).getString("type"));
		assertEquals("西湖文化广场", messages.getJSONObject(1).getString("address"));
	}

	@Test
	public void starUnstarTrashAndRestore() throws Exception {
		String pmid = thread(aliceSid, "Dinner", "Seven?", bob);
		TTMailActivityGroup group = mailbox(bob);
		TTMailMainActivity all = folder(group, "全部邮件");
		TTMailDetailActivity detail = open(all, "Dinner").get();
		// Both buttons show in the all-mail folder. In the trash folder further down, the star is
		// hidden.
		Button star = (Button) detail.findViewById(R.id.star_mail_btn);
		Button trash = (Button) detail.findViewById(R.id.trash_mail_btn);
		assertTrue(star.isShown() && trash.isShown());
		star.performClick();
		Host.settle(1000);
		assertEquals("加星成功", ShadowToast.getTextOfLatestToast());
		// The star's background switches between selector1 (starred) and the plain selector. Each
		// time, the server's folder "2" must follow it exactly.
		assertBackground(R.drawable.star_mail_btn_selector1, star);
		assertEquals("[" + pmid + "]", bobsFolder("2").toString());
		star.performClick();
		Host.settle(1000);
		assertEquals("取消加星成功", ShadowToast.getTextOfLatestToast());
		assertBackground(R.drawable.star_mail_btn_selector, star);
		assertEquals("[]", bobsFolder("2").toString());

		// Trashing asks for confirmation with the delete_mail_tip_notice text. Confirming finishes
		// the detail screen and moves the mail into folder "1".
		trash.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.delete_mail_tip_notice),
				((TextView) confirm.findViewById(R.id.text_notice)).getText().toString());
		confirm.findViewById(R.id.btn_confirm).performClick();
		Host.settle(1000);
		assertTrue(detail.isFinishing());
		assertEquals("[" + pmid + "]", bobsFolder("1").toString());
		// The folder is fed the detail screen's result code directly so it refreshes. The trashed
		// thread must then be gone from its list.
		all.onActivityResult(2002, shadowOf(detail).getResultCode(), null);
		Host.settle(1000);
		assertFalse(Host.screen(all).contains("Dinner"));

		// Opens the side menu. Item 2 switches the group to the folder titled 垃圾箱, where the same
		// thread is found and opened again.
		all.findViewById(R.id.btn_left).performClick();
		ListView menu = (ListView) group.findViewById(R.id.menu_listview);
		menu.performItemClick(null, 2, 2);
		Host.settle(1500);
		TTMailMainActivity bin = folder(group, "垃圾箱");
		detail = open(bin, "Dinner").get();
		star = (Button) detail.findViewById(R.id.star_mail_btn);
		trash = (Button) detail.findViewById(R.id.trash_mail_btn);
		// In the trash folder the star is hidden and the trash button shows selector1. Pressing it
		// restores the mail with no confirm dialog, empties folder "1" and puts the pmid back in
		// "all".
		assertFalse(star.isShown());
		assertBackground(R.drawable.trash_mail_btn_selector1, trash);
		trash.performClick();
		Host.settle(1000);
		assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
		assertBackground(R.drawable.trash_mail_btn_selector, trash);
		assertEquals("[]", bobsFolder("1").toString());
		assertEquals("[" + pmid + "]", bobsFolder("all").toString());
	}

	/**
	 * ShadowDisplaySurfaceView gives the viewer's surface view a DisplaySurface holder. Its
	 * shown() bitmap is what every pixel check below reads.
	 */
	@Test
	@Config(shadows = ShadowDisplaySurfaceView.class)
	public void viewImages() throws Exception {
		String pmid = thread(aliceSid, "Holiday", "Pictures", bob);
		// nanoTime makes the file names differ on every run, so a saved file from an earlier run
		// cannot make the save check pass.
		String beach = "beach-" + System.nanoTime() + ".png", hills = "hills-" + System.nanoTime() + ".png";
		// Two 240x400 pictures, each in two colours. The wait below expects the viewer's bitmap to
		// reach 480 wide on the 480x800 surface, which is twice the picture's width.
		String first = upload(aliceSid, beach, picture(240, 400, Color.RED, Color.GREEN, PNG));
		String second = upload(aliceSid, hills, picture(240, 400, Color.BLUE, Color.YELLOW, PNG));
		// The reply has no text, only the two resource ids, so the row reads as an upload of 2
		// attachments.
		reply(aliceSid, pmid, "", "&rids=[\"" + first + "\",\"" + second + "\"]");
		TTMailDetailActivity detail = openThread(bob, "Holiday").get();
		assertTrue(Host.screen(detail).contains("上传了2个附件"));
		shown(detail, R.id.img_layout).get(0).performClick();
		PhotoViewerActivity viewer = started(PhotoViewerActivity.class).get();
		MysecondsurfaceView photo = (MysecondsurfaceView) viewer.findViewById(R.id.iv_image_s);
		// The surface size is set by hand. All pixel coordinates below are in this 480x800 frame.
		DisplaySurface surface = (DisplaySurface) shadowOf(photo).getFakeSurfaceHolder();
		surface.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
		until(10000, () -> surface.shown().getPixel(60, 400) == Color.RED && photo.nextbitmap.bitmap.getWidth() == 480);
		assertEquals(Color.RED, surface.shown().getPixel(60, 400));

		// A swipe from x=400 to x=100 at y=400, with an idle after each event, moves to the second
		// picture. The wait accepts it once (60, 400) turns blue and the view takes events again.
		touch(viewer, MotionEvent.ACTION_DOWN, 400);
		touch(viewer, MotionEvent.ACTION_MOVE, 250);
		touch(viewer, MotionEvent.ACTION_MOVE, 100);
		touch(viewer, MotionEvent.ACTION_UP, 100);
		until(10000, () -> photo.canmoreevent && surface.shown().getPixel(60, 400) == Color.BLUE);

		// After the rotate button, y=100 is black because it lies outside the rotated picture,
		// while blue and yellow lie down the middle. Two zoom steps then bring blue up to y=100
		// and yellow to y=254.
		viewer.findViewById(R.id.iv_round_btn_s_r).performClick();
		assertEquals(Color.BLACK, surface.shown().getPixel(240, 100));
		assertEquals(Color.BLUE, surface.shown().getPixel(240, 254));
		assertEquals(Color.YELLOW, surface.shown().getPixel(240, 500));
		viewer.findViewById(R.id.iv_bigger_button_s).performClick();
		viewer.findViewById(R.id.iv_bigger_button_s).performClick();
		assertEquals(Color.BLUE, surface.shown().getPixel(240, 100));
		assertEquals(Color.YELLOW, surface.shown().getPixel(240, 254));

		// Save writes the shown picture under its own file name in /sdcard. The file is deleted in
		// finally, so a failed check still leaves nothing behind.
		viewer.findViewById(R.id.iv_save_btn_s).performClick();
		File saved = new File("/sdcard/" + hills);
		try {
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(viewer.getString(R.string.image_save_succeed)));
			assertTrue(saved.length() > 0);
		} finally {
			saved.delete();
		}
	}

	@Test
	public void downloadAndOpenFiles() throws Exception {
		String pmid = thread(aliceSid, "Report", "See attached", bob);
		// 8 << 20 is 8,388,608 bytes, which is 8192 KB and is shown as 8192.0KB. The fixed seed 7
		// makes the content the same on every run.
		byte[] report = new byte[8 << 20];
		new Random(7).nextBytes(report);
		String pdf = upload(aliceSid, "report.pdf", report);
		// A file with an extension no viewer handles, used for the failure case at the end.
		String other = upload(aliceSid, "notes.xyz", "plain words".getBytes("UTF-8"));
		reply(aliceSid, pmid, "Two files", "&rids=[\"" + pdf + "\",\"" + other + "\"]");
		TTMailDetailActivity detail = openThread(bob, "Report").get();
		assertEquals("8192.0KB", ((TextView) fileRow(detail, "report.pdf").findViewById(R.id.file_size)).getText());
		fileRow(detail, "report.pdf").performClick();
		// The download reports its progress through the main looper's queue; holding the queue while
		// the screen draws keeps the download at its next report, as a slower network would.
		Set<String> progress = new TreeSet<String>();
		long start = System.currentTimeMillis();
		// Each pass holds the queue's lock only while running Host.run(16) and reading the row,
		// then sleeps 1 ms outside it so the download can post its next report. The loop ends when
		// the downloaded mark shows, and fails after 20 s.
		for (View row = null; row == null || !row.findViewById(R.id.downloadedImag).isShown(); Thread.sleep(1)) {
			assertTrue(System.currentTimeMillis() - start < 20000);
			synchronized (Looper.getMainLooper().getQueue()) {
				Host.run(16);
				row = fileRow(detail, "report.pdf");
				if (row.findViewById(R.id.layoutprogress).isShown()) {
					// The TreeSet keeps each distinct progress text once. At least one must be
					// seen while the progress bar shows.
					progress.add(((TextView) row.findViewById(R.id.probarvalue)).getText().toString());
				}
			}
		}
		assertFalse(progress.isEmpty());
		// The whole file, every byte, must be at the local path ResourceModule gives for the
		// attachment name.
		File file = new File(ResourceModule.getAttachResLocalUrl("report.pdf"));
		assertEquals(report.length, file.length());
		// Clears the activities started so far, so the next one read is the viewer this click
		// starts.
		drainStarts();
		fileRow(detail, "report.pdf").performClick();
		// Clicking a downloaded PDF starts ACTION_VIEW on the file's Uri with type
		// application/pdf.
		Intent open = shadowOf(detail.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals(Uri.fromFile(file), open.getData());

		fileRow(detail, "notes.xyz").performClick();
		// The small file is downloaded first. Clicking it again then tries to open it, which for
		// this type shows open_file_failed and starts nothing.
		until(5000, () -> fileRow(detail, "notes.xyz").findViewById(R.id.downloadedImag).isShown());
		drainStarts();
		fileRow(detail, "notes.xyz").performClick();
		assertEquals(detail.getString(R.string.open_file_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail.getApplication()).getNextStartedActivity());
	}

	@Test
	public void seeLocationOnMap() throws Exception {
		String pmid = thread(aliceSid, "Meeting point", "Where?", bob);
		// The reply carries the place as query parameters; enc encodes the Chinese name for the
		// query string.
		reply(aliceSid, pmid, "Here", "&city=0571&longitude=120.1646&latitude=30.279&address="
				+ enc("西湖文化广场"));
		TTMailDetailActivity detail = openThread(bob, "Meeting point").get();
		TextView place = (TextView) shown(detail, R.id.localtion_name).get(0);
		assertEquals("西湖文化广场", place.getText().toString());
		place.performClick();
		MobileDetailsMapActivity map = started(MobileDetailsMapActivity.class).get();
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.mapView)).getOverlays().get(0);
		assertEquals(1, markers.size());
		// Map points are stored in millionths of a degree: 30.279 becomes 30279000, and 120.1646
		// becomes 120164600.
		assertEquals(30279000, markers.getFocus().getPoint().getLatitudeE6());
		assertEquals(120164600, markers.getFocus().getPoint().getLongitudeE6());
		assertTrue(Host.screen(map).contains("TextView: 我的位置\nTextView: 西湖文化广场\n"));
	}

	@Test
	public void seeAndAddPeople() throws Exception {
		String dave = account("Dave"), lilei = account("Li Lei");
		// Dave and Li Lei each write to Bob. That puts them in Bob's contact picker even though
		// they are not in the Party thread.
		thread(session(dave), "Chess", "Play?", bob);
		thread(session(lilei), "Books", "Read?", bob);
		thread(aliceSid, "Party", "Saturday", bob);
		TTMailDetailActivity detail = openThread(bob, "Party").get();
		CustomHorizontalListView strip = (CustomHorizontalListView) detail.findViewById(R.id.horizonTialListview);
		// The strip holds only Alice, the one other member; Bob is not listed.
		assertEquals(1, strip.getAdapter().getCount());
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		PopupWindow name = shadowOf(detail.getApplication()).getLatestPopupWindow();
		assertEquals("Alice", ((TextView) name.getContentView().findViewById(R.id.follow_name_textView)).getText().toString());

		detail.findViewById(R.id.shade_img_right_layout).performClick();
		ActivityController<AddresseesActivity> members = started(AddresseesActivity.class);
		Host.settle(1000);
		String screen = Host.screen(members.get());
		assertTrue(screen, screen.contains("参与人(1)") && screen.contains("Alice\nTextView: " + alice));
		members.get().findViewById(R.id.btn_addressees_select).performClick();
		AddresseesSelectActivity select = started(AddresseesSelectActivity.class).get();
		Host.settle(1500);
		// Alice is checked because she is already a member. The two contacts start unchecked.
		assertEquals("[Alice=true, Dave=false, Li Lei=false]", contacts(select));
		EditText search = (EditText) select.findViewById(R.id.search_edit);
		// The search narrows the rows: "av" finds Dave, and both "ll" and "ilei" find Li Lei.
		// Neither of those two is a plain substring of "Li Lei", so the match is looser than a
		// substring test.
		search.setText("av");
		assertEquals("[Dave=false]", contacts(select));
		search.setText("ll");
		assertEquals("[Li Lei=false]", contacts(select));
		search.setText("ilei");
		assertEquals("[Li Lei=false]", contacts(select));
		ListView list = (ListView) select.findViewById(R.id.lv_addressee_select_tt);
		// With the search on "ilei", row 0 is Li Lei. Once the search is cleared, row 1 is Dave,
		// after Alice. The first check survives the change of search.
		list.performItemClick(list.getChildAt(0), 0, 0);
		search.setText("");
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("[Alice=true, Dave=true, Li Lei=true]", contacts(select));
		select.findViewById(R.id.btn_right).performClick();
		Host.settle(1500);
		assertEquals(select.getString(R.string.addAddressSuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(select.isFinishing());

		// Pausing and resuming the member screen makes it load its list again, which now counts
		// three members.
		members.pause().resume();
		Host.settle(1000);
		assertTrue(Host.screen(members.get()).contains("参与人(3)"));
		members.get().findViewById(R.id.btn_addressees_title_left).performClick();
		// Leaving the member screen returns its result to the detail screen. That screen then
		// shows the invite naming the new members in the order picked, and a strip of 3.
		result(members.get(), detail, members.get().getIntent());
		Host.settle(1500);
		assertTrue(Host.screen(detail), Host.screen(detail).contains("Bob 邀请 Li Lei、Dave 加入了邮件"));
		assertEquals(3, strip.getAdapter().getCount());
	}

	/** The picker's rows: each name and whether it is checked. */
	private static String contacts(Activity select) {
		// Lets the list lay out the rows for the current search before they are read.
		Host.run(20);
		List<String> rows = new ArrayList<String>();
		for (View row : shown(select, R.id.addressee_select_tt_name)) {
			// The name and the checkbox share the row's parent, so each name is paired with its
			// own box.
			View parent = (View) row.getParent();
			rows.add(((TextView) row).getText() + "=" + ((CheckBox) parent.findViewById(R.id.addressee_select_tt_check)).isChecked());
		}
		return rows.toString();
	}

	/**
	 * Finds the shown attachment row whose file name matches exactly, or fails with a dump of the
	 * screen. Callers look it up again after every change, because the rows can be rebuilt.
	 */
	private static View fileRow(Activity activity, String name) {
		for (View row : shown(activity, R.id.document_layout)) {
			if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no file " + name + " in " + Host.screen(activity));
	}

	/**
	 * Sends one single-pointer event at x, always at y=400 with down and event times 0. It then
	 * idles so the view handles it before the next event.
	 */
	private static void touch(Activity activity, int action, float x) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 400, 0));
		Host.idle();
	}

	/** The pmids in one of Bob's folders ("all", "2" starred, "1" trash), as the server has them. */
	private List<String> bobsFolder(String tag) throws Exception {
		// Asks a fresh Bob session from time Long.MAX_VALUE backwards. Each entry's pmid sits
		// inside its mail object.
		JSONArray mails = call(session(bob), "/mailTag/getMailListByTagAndTime", "tag=" + tag + "&time=" + Long.MAX_VALUE
				+ "&limit=0&upOrDown=-1").getJSONObject("data").getJSONArray("data");
		List<String> pmids = new ArrayList<String>();
		for (int i = 0; i < mails.length(); i++) {
			pmids.add(mails.getJSONObject(i).getJSONObject("mail").getString("pmid"));
		}
		return pmids;
	}
}
