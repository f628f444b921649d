/*
 * Lets tests drive the app's thread screens under Robolectric and play the other people on a
 * thread. The setup step points external storage at a fresh directory under /sdcard and registers
 * Host.MediaScanner for the media authority. The phone-side helpers log a number in, launch the
 * app, and take the ActivityGroup and then the thread's detail screen off the application's queue
 * of started intents. The other-phone helpers post form or multipart bodies straight to
 * Host.server() over HttpURLConnection. Every helper expects boot to have run first and clean to
 * run after.
 */
package com.hs.ttmail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hs.ttmail.ui.style.TTMailDetailActivity;
import com.hs.ttmail.vo.MailExtVo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The phone around the thread screens (its SD card and media scanner, the ActivityGroup of the mail
 * list, the activities it starts and the results it hands back) and the other people on a thread,
 * whose phones talk to the stand-in server directly.
 */
final class ThreadScreens {
	/**
	 * Every account made by account and every session opened by session shares this password, so
	 * the helpers can log in by phone number alone.
	 */
	static final String PASSWORD = "secret1";
	/**
	 * Set by boot and read by clean without a null check, so boot must run before clean.
	 */
	static File sdcard;

	private ThreadScreens() {
	}

	/** Boots the app with its external storage on /sdcard, where the app also writes by that name. */
	static void boot() {
		Host.boot();
		// Registers Host.MediaScanner under MediaStore.AUTHORITY, so the app's media-store calls
		// resolve to it during the test.
		Robolectric.setupContentProvider(Host.MediaScanner.class, MediaStore.AUTHORITY);
		// The nanoTime suffix gives each boot its own directory, so files left by one test never
		// satisfy the next.
		sdcard = new File("/sdcard/ttmail-test-" + System.nanoTime());
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
	}

	static void clean() {
		delete(sdcard);
	}

	/**
	 * Depth-first: children go before their directory, because File.delete does not remove a
	 * non-empty directory; listFiles returns null for a plain file, which ends the recursion.
	 */
	private static void delete(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		// The result is ignored, so a file that cannot be removed is left behind without failing
		// the test.
		f.delete();
	}

	/** SurfaceView on a display: its holder is a {@link DisplaySurface}. */
	@Implements(SurfaceView.class)
	public static class ShadowDisplaySurfaceView extends ShadowSurfaceView {
		/**
		 * One holder per shadowed view, so getHolder and getFakeSurfaceHolder hand out the same
		 * object, and frames drawn through one are read through the other.
		 */
		private final DisplaySurface surface = new DisplaySurface();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return surface;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return surface;
		}
	}

	/**
	 * A surface as a phone's display gives it: one canvas at a time, each waiting for the next of 60
	 * frames a second; the frame last posted is what the surface shows.
	 */
	static class DisplaySurface extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Held from lockCanvas until unlockCanvasAndPost, so only one canvas is out at a time and
		 * shown() waits while a frame is being drawn.
		 */
		private final ReentrantLock lock = new ReentrantLock();
		/**
		 * Canvases paint into drawing; shown is an immutable copy taken at each post, so a reader
		 * never sees a half-drawn frame.
		 */
		private Bitmap drawing, shown;

		@Override
		public void emitSurfaceChanged(int format, int width, int height) {
			// Both bitmaps are rebuilt on every size change, so this must run before the first
			// lockCanvas.
			drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			shown = drawing.copy(Bitmap.Config.ARGB_8888, false);
			// Listeners are called only after the bitmaps exist, so a surfaceChanged callback may
			// lock a canvas at once.
			super.emitSurfaceChanged(format, width, height);
		}

		@Override
		public Canvas lockCanvas() {
			lock.lock();
			// Sleeping 16 ms on each lock caps drawing near 60 frames a second (1000 / 16 ≈ 62).
			SystemClock.sleep(16);
			// Each canvas is new but paints the same bitmap, so what earlier frames drew stays
			// until it is painted over.
			return new Canvas(drawing);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// The copy is taken before unlocking, so it holds the finished frame; the canvas
			// argument is not used.
			shown = drawing.copy(Bitmap.Config.ARGB_8888, false);
			lock.unlock();
		}

		/**
		 * Returns the last posted frame, or the blank copy made at the last size change if nothing
		 * has been posted since.
		 */
		Bitmap shown() {
			lock.lock();
			try {
				return shown;
			} finally {
				lock.unlock();
			}
		}
	}

	static String account(String name) throws Exception {
		return Host.register(name, PASSWORD);
	}

	/** A session of another phone. */
	static String session(String phone) throws Exception {
		// Logs in with no session, so the sid in ttRequest is the text null. The session id is
		// read from data.sid, and call's rspcd check makes a failed login fail here.
		return call(null, "/base/login", "userName=" + phone + "&password=" + PASSWORD).getJSONObject("data")
				.getString("sid");
	}

	/** A call from another phone, as the app sends it (values given encoded); it must succeed. */
	static JSONObject call(String sid, String path, String params) throws Exception {
		// The first form field, ttRequest, carries the sid as JSON; params are appended exactly as
		// given, so callers encode values themselves with enc.
		JSONObject reply = post(path, "application/x-www-form-urlencoded;charset=UTF-8",
				("ttRequest={\"sid\":\"" + sid + "\"}&" + params).getBytes("UTF-8"));
		// rspcd 1 marks success; the message carries the path and the whole reply, so a failure
		// shows what the server said.
		Assert.assertEquals(path + ": " + reply, 1, reply.getInt("rspcd"));
		return reply;
	}

	/** A file uploaded from another phone; its rid. */
	static String upload(String sid, String name, byte[] bytes) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Builds a single part named file1 between --xyz boundaries, matching the boundary
		// declared in the Content-Type below.
		body.write(("--xyz\r\nContent-Disposition: form-data; name=\"file1\";filename=\"" + name + "\"\r\n\r\n")
				.getBytes("UTF-8"));
		body.write(bytes);
		body.write("\r\n--xyz--\r\n".getBytes("UTF-8"));
		// The sid and ua travel in the query, not in ttRequest, and rid is read from the top level
		// of the reply with no rspcd check.
		return post("/rc/upload?ua=mobileandroid&sid=" + sid, "multipart/form-data;boundary=xyz", body.toByteArray())
				.getString("rid");
	}

	private static JSONObject post(String path, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server().baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		// HttpURLConnection throws here on an error status such as 404, so a refused request ends
		// the test with an IOException rather than a JSON reply.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// Reads byte by byte to the end of the stream and decodes UTF-8 only once the body is
		// complete, so multi-byte characters are never split.
		for (int b; (b = in.read()) >= 0;) {
			reply.write(b);
		}
		in.close();
		return new JSONObject(reply.toString("UTF-8"));
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A new thread from another phone to the given phones; its pmid. */
	static String thread(String sid, String title, String content, String... phones) throws Exception {
		// Joins with quote-comma-quote inside brackets: phones a and b give ["a","b"], and no
		// phones gives [""]; the numbers are not escaped.
		String to = "[\"" + String.join("\",\"", phones) + "\"]";
		// The pmid comes from data.mail.id in the reply.
		return call(sid, "/mail/sendMail", "title=" + enc(title) + "&content=" + enc(content) + "&flag=0&phones=" + to)
				.getJSONObject("data").getJSONObject("mail").getString("id");
	}

	static void reply(String sid, String pmid, String content, String more) throws Exception {
		// more is appended raw, so it must begin with & and be encoded already; only content is
		// encoded here.
		call(sid, "/mail/addReply", "pmid=" + pmid + "&content=" + enc(content) + more);
	}

	/** A thread's messages as the server keeps them, oldest first. */
	static JSONArray messages(String sid, String pmid) throws Exception {
		// Starting at time Long.MAX_VALUE with direction -1 takes in every message up to now.
		return call(sid, "/mail/getDetailByTimePoint", "mid=" + pmid + "&time=" + Long.MAX_VALUE + "&limit=0&direction=-1")
				.getJSONObject("data").getJSONArray("data");
	}

	/** A picture: its left quarter in one colour, the rest in another. */
	static byte[] picture(int width, int height, int left, int rest, Bitmap.CompressFormat format) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(rest);
		Paint paint = new Paint();
		paint.setColor(left);
		// width / 4 rounds down, so a 60-pixel-wide picture gets the left colour in columns 0 to
		// 14 and the rest from column 15.
		canvas.drawRect(0, 0, width / 4, height, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// At quality 90, JPEG edges blur, so colours are dependable only away from the boundary
		// column.
		bitmap.compress(format, 90, out);
		return out.toByteArray();
	}

	static byte[] picture() {
		// A 60×40 JPEG, red on the left quarter and green elsewhere.
		return picture(60, 40, Color.RED, Color.GREEN, Bitmap.CompressFormat.JPEG);
	}

	/** Logs this phone in and starts the app from the launcher: the mailbox in its ActivityGroup. */
	static TTMailActivityGroup mailbox(String phone) throws Exception {
		// Logging in before start means the app finds a session at launch. started then builds the
		// group from the intent the launch queued.
		Host.login(phone, PASSWORD);
		Host.start();
		TTMailActivityGroup group = started(TTMailActivityGroup.class).get();
		Host.settle(1500);
		return group;
	}

	static TTMailMainActivity folder(TTMailActivityGroup group, String name) {
		// The name is the id the group gave that folder in its LocalActivityManager; a name it
		// never used gives null, and casting null does not throw.
		return (TTMailMainActivity) group.getLocalActivityManager().getActivity(name);
	}

	/** Taps the row of the thread with this title in a folder; the thread's screen. */
	static ActivityController<TTMailDetailActivity> open(TTMailMainActivity folder, String title) {
		ListView list = (ListView) folder.findViewById(R.id.mail_listview);
		// Reads the folder's private mailExtVos by reflection and treats index i as both the
		// adapter position and the child index, so only rows already laid out can be clicked.
		List<MailExtVo> mails = ReflectionHelpers.getField(folder, "mailExtVos");
		for (int i = 0; i < mails.size(); i++) {
			if (title.equals(mails.get(i).getMail().getTitle())) {
				list.performItemClick(list.getChildAt(i), i, i);
				// The click makes the folder start the detail activity, and started builds it from
				// that intent.
				ActivityController<TTMailDetailActivity> detail = started(TTMailDetailActivity.class);
				Host.settle(1500);
				return detail;
			}
		}
		// Host.screen(folder) goes into the message, so a miss shows what the folder listed.
		throw new AssertionError("no thread " + title + " in " + Host.screen(folder));
	}

	static ActivityController<TTMailDetailActivity> openThread(String phone, String title) throws Exception {
		// Opens the folder registered under that literal name; the thread must already be in it,
		// or open fails.
		return open(folder(mailbox(phone), "全部邮件"), title);
	}

	/** Starts, as Android would, the activity of this type the app asked for; other starts are passed over. */
	static <T extends Activity> ActivityController<T> started(Class<T> type) {
		// Consumes queued intents in order; intents for other activities, or with no component,
		// are dropped, so a later call cannot find them.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				// setup drives the activity through create, start, post-create, resume and visible
				// with the app's own intent, so its extras reach the activity.
				ActivityController<T> controller = Robolectric.buildActivity(type, i).setup();
				Host.idle();
				return controller;
			}
		}
		throw new AssertionError("nothing started " + type.getSimpleName());
	}

	/**
	 * Empties the queue, so a later started call sees only intents queued after this point.
	 */
	static void drainStarts() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// passed over
		}
	}

	/** Hands the result the finished activity set back to the activity that asked for it. */
	static void result(Activity finished, Activity caller, Intent request) {
		// request must be the intent the caller started for a result, since receiveResult matches
		// on it to recover the request code.
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		Host.idle();
	}

	/** Waits at most millis for the condition, letting the app run. */
	static void until(long millis, Callable<Boolean> condition) throws Exception {
		// The condition is checked before any wait, so a condition that is already true returns at
		// once even with millis 0.
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			// A false result after the deadline fails the test; before it, each miss calls
			// Host.settle(50) and checks again.
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			Host.settle(50);
		}
	}

	/** The views with this id that the screen shows. */
	static List<View> shown(Activity activity, int id) {
		List<View> views = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), id, views);
		return views;
	}

	private static void collect(View view, int id, List<View> out) {
		// isShown needs the view and every ancestor to be visible and attached, so views inside
		// hidden containers are left out.
		if (view.getId() == id && view.isShown()) {
			out.add(view);
		}
		// Children are searched even under a matched view, so the list is in depth-first
		// pre-order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), id, out);
		}
	}

	/** The button shows this drawable: a point of it above the label has the drawable's colour. */
	static void assertBackground(int drawable, View view) {
		// The view and the drawable are drawn to bitmaps of the same size so pixels can be
		// compared; a view not yet laid out has width 0, and createBitmap rejects that.
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		Bitmap expected = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Drawable background = view.getContext().getDrawable(drawable);
		background.setBounds(0, 0, view.getWidth(), view.getHeight());
		background.draw(new Canvas(expected));
		// Samples at half the width and a fifth of the height: a 200×50 button is read at (100,
		// 10), above a centred label.
		Assert.assertEquals(expected.getPixel(view.getWidth() / 2, view.getHeight() / 5),
				shown.getPixel(view.getWidth() / 2, view.getHeight() / 5));
	}
}
