/*
 * Robolectric tests for the edge cases under Bob's thread screens: failed photo uploads and their
 * retry, requests failing while offline, pictures that animate or do not decode, image saving,
 * members removed or added meanwhile, and a star change the server refuses. Each test builds its
 * data on the test server, drives the screens through the ThreadScreens helpers and Host, and then
 * checks the screen and the server. Two tests swap the CommandCenter interceptor or add an
 * observer to fail or count requests, and undo that before the server checks. The helpers at the
 * end make GIFs, pick gallery photos, read the member screen and work the contact picker.
 */
package com.hs.ttmail;

import static com.hs.ttmail.ThreadScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandObserver;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.error.NetworkErrorCode;
import com.hs.ttmail.ui.style.AddresseesActivity;
import com.hs.ttmail.ui.style.AddresseesSelectActivity;
import com.hs.ttmail.ui.style.ImageViewerActivity;
import com.hs.ttmail.ui.style.PhotoViewerActivity;
import com.hs.ttmail.ui.style.TTMailDetailActivity;
import com.hs.ttmail.ui.surfaceView.MysecondsurfaceView;
import com.hs.ttmail.ui.view.CustomHorizontalListView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** The rules the thread jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThreadRulesTest {
	private String alice, bob, aliceSid;

	@Before
	public void setUp() throws Exception {
		// Order matters: the accounts are made only after boot, and Alice's session only after her
		// account exists.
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
	public void photoIsUploadedBeforeTheReplyAndAFailedUploadRetries() throws Exception {
		String pmid = thread(aliceSid, "Sunset", "Send one", bob);
		TTMailDetailActivity detail = openThread(bob, "Sunset").get();
		// The photo is written into the DCIM folder under sdcard and is then chosen through the
		// gallery, not the camera.
		File photo = new File(sdcard, "DCIM/sunset.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		out.write(picture());
		out.close();
		pick(detail, photo);
		// the card is taken out before the reply goes
		File away = new File(sdcard, "sunset.away");
		// Moving the file away makes the upload for Look fail. It is moved back before the retry.
		assertTrue(photo.renameTo(away));
		EditText edit = (EditText) detail.findViewById(R.id.whisper_center_edit);
		edit.setText("Look");
		detail.findViewById(R.id.whisper_publish_btn).performClick();
		// a reply queued behind the photo goes on when the upload fails
		edit.setText("Queued");
		detail.findViewById(R.id.whisper_publish_btn).performClick();
		Host.settle(1500);
		// After the settle there is one failed-upload mark, for Look. The server holds only the
		// opening message and Queued, so the failed photo did not hold Queued back.
		assertEquals(1, shown(detail, R.id.upload_failIcon).size());
		assertEquals(2, messages(aliceSid, pmid).length());
		assertEquals("Queued", messages(aliceSid, pmid).getJSONObject(1).getString("content"));
		// a text reply does not wait for the failed one
		edit.setText("Later");
		detail.findViewById(R.id.whisper_publish_btn).performClick();
		Host.settle(1500);
		// Later is stored at index 2, and the one failure mark is still the old one.
		assertEquals("Later", messages(aliceSid, pmid).getJSONObject(2).getString("content"));
		assertEquals(1, shown(detail, R.id.upload_failIcon).size());

		assertTrue(away.renameTo(photo));
		// The failure mark opens a dialog whose repeat button uploads Look's photo again and then
		// sends Look.
		shown(detail, R.id.upload_failIcon).get(0).performClick();
		Host.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.repeat_btn).performClick();
		// while it goes up, the next reply is begun: its photo and its text stay
		pick(detail, photo);
		edit.setText("Draft");
		Host.settle(3000);
		// The retry must not clear the draft: its text stays in the box. No failure mark remains,
		// and Look lands at index 3 with its jpg, shown after Later.
		assertEquals("Draft", edit.getText().toString());
		assertEquals(0, shown(detail, R.id.upload_failIcon).size());
		JSONArray messages = messages(aliceSid, pmid);
		assertEquals(4, messages.length());
		assertEquals("Look", messages.getJSONObject(3).getString("content"));
		assertEquals("jpg", messages.getJSONObject(3).getJSONArray("attachments").getJSONObject(0).getString("type"));
		String screen = Host.screen(detail);
		assertTrue(screen, screen.matches("(?s).*TextView: Later\n.*Bob\nTextView: \\d{1,2}:\\d\\d\nTextView: Look\n"));
		// every message is shown, so the screen asks the server for no older ones
		final AtomicInteger pages = new AtomicInteger();
		// Counts the requests for older pages of the thread made while the observer is registered,
		// for one settle.
		CommandObserver counter = new CommandObserver() {
			@Override
			public void onRequest(String uri, Object[] parameters) {
				pages.addAndGet(uri.startsWith("/ttmail/IMailModule/getDetailByTimePoint") ? 1 : 0);
			}

			@Override
			public void onResponse(String uri, Object result) {
			}
		};
		CommandCenter.getInstance().addCommandObserver(counter);
		Host.settle(1000);
		CommandCenter.getInstance().removeCommandObserver(counter);
		assertEquals(0, pages.get());
		// Sending the draft afterwards still carries both its text and the photo picked during the
		// retry.
		detail.findViewById(R.id.whisper_publish_btn).performClick();
		Host.settle(3000);
		messages = messages(aliceSid, pmid);
		assertEquals("Draft", messages.getJSONObject(4).getString("content"));
		assertEquals("jpg", messages.getJSONObject(4).getJSONArray("attachments").getJSONObject(0).getString("type"));
	}

	@Test
	public void offlineRefreshesNeitherRepeatWithoutEndNorSendAReplyTwice() throws Exception {
		String pmid = thread(aliceSid, "Offline", "Hi", bob);
		TTMailDetailActivity detail = openThread(bob, "Offline").get();
		Host.settle(500);
		// The interceptor sees every command as a method call. The original is kept both to pass
		// calls on and to be restored in finally.
		InvocationHandler online = CommandCenter.getInstance().getIntercepter();
		// A one-element array lets the lambda read which method fails now, while the test changes
		// it.
		final String[] offline = { "refreshRtime" };
		final AtomicInteger readTimes = new AtomicInteger();
		// Every refreshRtime call is counted, whether it fails or not. The method named in
		// offline[0] throws a network error instead of reaching the server.
		CommandCenter.getInstance().setIntercepter((target, method, args) -> {
			readTimes.addAndGet(method.getName().equals("refreshRtime") ? 1 : 0);
			if (method.getName().equals(offline[0])) {
				throw new TTException(NetworkErrorCode.NET_CONNECTION_ERROR.getCode(), "offline");
			}
			return online.invoke(target, method, args);
		});
		try {
			EditText edit = (EditText) detail.findViewById(R.id.whisper_center_edit);
			// the reply's refresh brings it, and the read time that follows fails: it is sent again once
			edit.setText("Seen");
			detail.findViewById(R.id.whisper_publish_btn).performClick();
			Host.settle(1500);
			// The count of 2 is the failing call plus its single repeat; any more would mean the
			// update repeats without end.
			assertEquals(2, readTimes.get());
			// Now the thread refresh after a send fails instead. The reply itself must still reach
			// the server exactly once.
			offline[0] = "getDetailByTimePoint";
			edit.setText("Once");
			detail.findViewById(R.id.whisper_publish_btn).performClick();
			Host.settle(1500);
		} finally {
			CommandCenter.getInstance().setIntercepter(online);
		}
		JSONArray messages = messages(aliceSid, pmid);
		// The server holds three messages, the opening message, Seen and Once, with Once last. So
		// the failed refresh did not send Once again.
		assertEquals(3, messages.length());
		assertEquals("Once", messages.getJSONObject(2).getString("content"));
	}

	@Test
	@Config(shadows = ShadowDisplaySurfaceView.class)
	public void aGifMovesAndAPictureThatDoesNotDecodeStillZooms() throws Exception {
		String pmid = thread(aliceSid, "Moving", "Pictures", bob);
		// One stamp for both names keeps them different from any earlier run's uploads.
		String stamp = "-" + System.nanoTime();
		String gif = upload(aliceSid, "spin" + stamp + ".gif", gif(Color.RED, Color.BLUE));
		reply(aliceSid, pmid, "", "&rids=[\"" + gif + "\"]");
		// Text bytes under a .png name give a picture that cannot decode.
		String broken = upload(aliceSid, "broken" + stamp + ".png", "not a picture".getBytes("UTF-8"));
		reply(aliceSid, pmid, "", "&rids=[\"" + broken + "\"]");
		TTMailDetailActivity detail = openThread(bob, "Moving").get();
		// Pass 0 opens the GIF and pass 1 the broken picture, in the order the replies were sent.
		for (int i = 0; i < 2; i++) {
			shown(detail, R.id.img_layout).get(i).performClick();
			PhotoViewerActivity viewer = started(PhotoViewerActivity.class).get();
			MysecondsurfaceView photo = (MysecondsurfaceView) viewer.findViewById(R.id.iv_image_s);
			DisplaySurface surface = (DisplaySurface) shadowOf(photo).getFakeSurfaceHolder();
			surface.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
			try {
				if (i == 0) {
					// The middle pixel must be red and later blue, so both of the GIF's frames are
					// drawn in turn.
					until(10000, () -> surface.shown().getPixel(240, 400) == Color.RED);
					until(10000, () -> surface.shown().getPixel(240, 400) == Color.BLUE);
				} else {
					// The broken picture has nothing to check on screen. Waiting and then zooming
					// twice must simply not throw.
					Host.settle(1000);
					viewer.findViewById(R.id.iv_bigger_button_s).performClick();
					viewer.findViewById(R.id.iv_bigger_button_s).performClick();
				}
			} finally {
				// The surface view and the viewer are finished in finally, before the next pass
				// opens another viewer.
				photo.finish();
				viewer.finish();
			}
		}
	}

	@Test
	public void theImageViewerWaitsForItsImageAndSavesOnlyWhereItCan() throws Exception {
		// The uploaded rid is used only for the second launch. The first launch asks for rid=gone,
		// which was never uploaded.
		String rid = upload(aliceSid, "sunset.jpg", picture());
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
				.putExtra("iconUrl", Host.server().baseUrl() + "/rc/geticon?rid=gone").putExtra("imageName", "sunset");
		ImageViewerActivity viewer = Host.launch(open);
		// The loading dialog hides once the fetch has ended, even though no image came back.
		until(10000, () -> !ShadowDialog.getLatestDialog().isShowing());
		// without the image, rotate, zoom and save do nothing
		for (int button : new int[] { R.id.iv_round_btn, R.id.iv_bigger_button, R.id.iv_smaller_btn, R.id.iv_save_btn }) {
			viewer.findViewById(button).performClick();
		}
		viewer = Host.launch(open.putExtra("iconUrl", Host.server().baseUrl() + "/rc/geticon?rid=" + rid));
		until(10000, () -> !ShadowDialog.getLatestDialog().isShowing());
		// Clears earlier toasts, so the next check reads the toast from this save.
		ShadowToast.reset();
		// An unmounted card gives the image_sdcard_notice toast. Mounting it again lets the
		// following saves reach the file system.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		viewer.findViewById(R.id.iv_save_btn).performClick();
		assertEquals(viewer.getString(R.string.image_sdcard_notice), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a folder stands where the file would go
		assertTrue(new File(sdcard, "sunset").mkdir());
		viewer.findViewById(R.id.iv_save_btn).performClick();
		assertEquals(viewer.getString(R.string.image_save_failed), ShadowToast.getTextOfLatestToast());
		// With the folder gone, the same save succeeds and writes a non-empty file named after the
		// imageName extra.
		assertTrue(new File(sdcard, "sunset").delete());
		viewer.findViewById(R.id.iv_save_btn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(viewer.getString(R.string.image_save_succeed)));
		assertTrue(new File(sdcard, "sunset").length() > 0);
	}

	/** A picture of one colour a frame, as a GIF. */
	private static byte[] gif(int... colors) throws Exception {
		// Writes the frames as one GIF sequence. prepareWriteSequence opens it with no stream
		// metadata, each writeToSequence adds a frame, and endWriteSequence and close flush it
		// before the bytes are taken.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream stream = ImageIO.createImageOutputStream(out);
		writer.setOutput(stream);
		writer.prepareWriteSequence(null);
		for (int color : colors) {
			BufferedImage frame = new BufferedImage(240, 400, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = frame.createGraphics();
			// Keeps only the RGB bytes of the Android ARGB colour for the AWT colour.
			g.setColor(new java.awt.Color(color & 0xffffff));
			g.fillRect(0, 0, 240, 400);
			g.dispose();
			writer.writeToSequence(new IIOImage(frame, null, null), null);
		}
		writer.endWriteSequence();
		stream.close();
		return out.toByteArray();
	}

	/** Picks the photo from the gallery for the next reply. */
	private static void pick(TTMailDetailActivity detail, File photo) {
		// The photo dialog's gallery entry starts ACTION_PICK for a result. The answer carries the
		// file's Uri as its data, and the idle lets the screen take it in.
		detail.findViewById(R.id.take_photo_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pick_local_picture_text).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Host.idle();
	}

	@Test
	public void followersWhoLeftAreHiddenAndARemovedMemberSeesThoseOfItsTime() throws Exception {
		String carol = account("Carol"), dave = account("Dave");
		// Carol is removed before Bob looks. The strip and the member screen then list only Alice,
		// with the add button shown.
		String pmid = thread(aliceSid, "Hike", "Sunday?", bob, carol);
		call(aliceSid, "/mail/deleteFollower", "mid=" + pmid + "&tuid=" + userId(pmid, carol));
		TTMailActivityGroup group = mailbox(bob);
		TTMailMainActivity all = folder(group, "全部邮件");
		TTMailDetailActivity detail = open(all, "Hike").get();
		assertEquals("[Alice]", members(detail, true));

		// Bob backs out of the thread. Meanwhile Alice removes him and adds Dave, and the folder
		// is fed the result code and refreshed.
		detail.findViewById(R.id.detail_btn_left).performClick();
		call(aliceSid, "/mail/deleteFollower", "mid=" + pmid + "&tuid=" + userId(pmid, bob));
		call(aliceSid, "/mail/addFollowers", "mid=" + pmid + "&phones=[\"" + dave + "\"]");
		all.onActivityResult(2002, shadowOf(detail).getResultCode(), null);
		Host.settle(1500);
		detail = open(all, "Hike").get();
		// A removed member sees the removed bar instead of the reply footer, and the removal
		// notice, but nothing after it. Dave's invite and Dave himself are absent, and there is no
		// add button.
		assertTrue(detail.findViewById(R.id.lay_removed).isShown());
		assertFalse(detail.findViewById(R.id.upfooter_layout).isShown());
		String screen = Host.screen(detail);
		assertTrue(screen, screen.contains("Alice 将 Bob 移出了邮件") && !screen.contains("Dave"));
		assertEquals("[Alice]", members(detail, false));
	}

	/** The people the member screen lists, as many as on the strip, and whether more can be added. */
	private static String members(TTMailDetailActivity detail, boolean canAdd) {
		// The strip's count is read first. The names the member screen then lists must match it in
		// number.
		int onStrip = ((CustomHorizontalListView) detail.findViewById(R.id.horizonTialListview)).getAdapter().getCount();
		detail.findViewById(R.id.shade_img_right_layout).performClick();
		AddresseesActivity members = started(AddresseesActivity.class).get();
		Host.settle(1000);
		List<String> listed = new ArrayList<String>();
		for (View name : shown(members, R.id.addressee_name)) {
			listed.add(((TextView) name).getText().toString());
		}
		assertEquals(onStrip, listed.size());
		assertEquals(canAdd, members.findViewById(R.id.btn_addressees_select).isShown());
		return listed.toString();
	}

	private String userId(String pmid, String phone) throws Exception {
		// Maps a phone to its contactUserId through Alice's list of followers. It fails with the
		// phone as the message if no follower has that number.
		JSONArray followers = call(aliceSid, "/mail/getFollowers", "mid=" + pmid).getJSONObject("data").getJSONArray("data");
		for (int i = 0; i < followers.length(); i++) {
			if (phone.equals(followers.getJSONObject(i).getString("phoneNum"))) {
				return followers.getJSONObject(i).getString("contactUserId");
			}
		}
		throw new AssertionError(phone);
	}

	@Test
	public void starButtonFollowsTheFolderAndStaysWhenTheServerRefuses() throws Exception {
		String pmid = thread(aliceSid, "Quiz", "Friday", bob);
		// A second session for Bob changes the server behind the app's back: it stars the mail now
		// and deletes it later.
		String otherPhone = session(bob);
		call(otherPhone, "/mailTag/addStar", "pmid=" + pmid);
		TTMailActivityGroup group = mailbox(bob);
		folder(group, "全部邮件").findViewById(R.id.btn_left).performClick();
		((ListView) group.findViewById(R.id.menu_listview)).performItemClick(null, 1, 1);
		Host.settle(1500);
		TTMailDetailActivity detail = open(folder(group, "加星邮件"), "Quiz").get();
		View star = detail.findViewById(R.id.star_mail_btn);
		assertFalse(detail.findViewById(R.id.trash_mail_btn).isShown());
		assertBackground(R.drawable.star_mail_btn_selector1, star);

		// The mail is deleted from the other session, so the server refuses the unstar. The toast
		// reports the failure, and the button keeps its starred background.
		call(otherPhone, "/mail/deleteMail", "mid=" + pmid);
		star.performClick();
		Host.settle(1000);
		assertEquals("取消加星失败", ShadowToast.getTextOfLatestToast());
		assertBackground(R.drawable.star_mail_btn_selector1, star);
	}

	@Test
	public void peopleAddedMeanwhileMakeTheAddPartlyDoneOrFailed() throws Exception {
		String[] people = { account("Dave"), account("Erin"), account("Frank") };
		// Each of the three writes to Bob, so all of them are in his contact picker.
		for (String p : people) {
			thread(session(p), "Hello", "Hi", bob);
		}
		String pmid = thread(aliceSid, "Picnic", "Bring food", bob);
		TTMailDetailActivity detail = openThread(bob, "Picnic").get();
		detail.findViewById(R.id.shade_img_right_layout).performClick();
		ActivityController<AddresseesActivity> members = started(AddresseesActivity.class);
		Host.settle(1000);
		AddresseesSelectActivity select = picker(members.get());
		// Dave is added on the server after the picker has loaded. Of Dave and Erin only Erin can
		// still be added, so the add is partly done and the picker closes.
		call(aliceSid, "/mail/addFollowers", "mid=" + pmid + "&phones=[\"" + people[0] + "\"]");
		pick(select, "Dave");
		pick(select, "Erin");
		select.findViewById(R.id.btn_right).performClick();
		Host.settle(1500);
		assertEquals(select.getString(R.string.addAddressPartSuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(select.isFinishing());

		members.pause().resume();
		Host.settle(1000);
		select = picker(members.get());
		// Frank, the only pick, has already been added by Alice. Nothing can be added, so the add
		// fails and the picker stays open.
		call(aliceSid, "/mail/addFollowers", "mid=" + pmid + "&phones=[\"" + people[2] + "\"]");
		pick(select, "Frank");
		select.findViewById(R.id.btn_right).performClick();
		Host.settle(1500);
		assertEquals(select.getString(R.string.addAddressFailed), ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
	}

	private static AddresseesSelectActivity picker(Activity members) {
		// Opens the picker from the member screen and waits for its contacts to load.
		members.findViewById(R.id.btn_addressees_select).performClick();
		AddresseesSelectActivity select = started(AddresseesSelectActivity.class).get();
		Host.settle(1500);
		return select;
	}

	private static void pick(Activity select, String name) {
		ListView list = (ListView) select.findViewById(R.id.lv_addressee_select_tt);
		for (View row : shown(select, R.id.addressee_select_tt_name)) {
			if (name.equals(((TextView) row).getText().toString())) {
				// The row's position in the list, so the click reports the right item whatever
				// rows come before it.
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, position);
				return;
			}
		}
		throw new AssertionError("no " + name + " in " + Host.screen(select));
	}
}
