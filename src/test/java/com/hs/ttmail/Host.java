/*
 * Stands in for Android and the phone around the app under test. prepare must run while the
 * Application is created: it points the server hosts at the loopback server and keeps the
 * DBService whose binder it registers. boot then creates that same instance. idle, run and settle
 * pump the main looper: the first two run on the fake clock, and settle waits in real time for
 * worker threads. launch, next and start build activities from intents. screen and screenshot read
 * back what a window shows, and MediaScanner answers camera scan calls.
 */
package com.hs.ttmail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.db.service.DBService;
import com.hs.ttmail.stub.StandInServer;
import com.hs.ttmail.ui.style.WelcomeActivity;
import com.hs.ttmail.vo.UserBaseVo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of running the app under Robolectric: what Android and the phone would do around it.
 * It binds DBService the host's way, points the app's server hosts at the stand-in server on loopback,
 * launches activities from their intents, and reads or draws what a screen shows.
 */
public final class Host {
	/**
	 * Started lazily once and shared by every test in the JVM.
	 */
	private static StandInServer server;

	private Host() {
	}

	public static synchronized StandInServer server() {
		if (server == null) {
			try {
				// The port comes from the ttmail.port system property, or 0 when it is unset.
				server = StandInServer.start(Integer.getInteger("ttmail.port", 0));
			} catch (IOException e) {
				// Wrapped so that callers need not declare IOException; a failed start surfaces on
				// the first call.
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/**
	 * Set by prepare and used by boot; if boot runs first, it hands a null service to the
	 * controller.
	 */
	private static DBService dbService;

	/** Done while the Application is created: the server hosts and the service that answers DBService's binding. */
	static void prepare(Application app) {
		NetworkConstants.Business_Host = server().baseUrl();
		NetworkConstants.IMAGE_HOST = server().baseUrl();
		dbService = new DBService();
		// Registers the binder of the kept instance, so the app's bindService to DBService
		// receives that very object.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DBService.class),
				dbService.onBind(null));
	}

	/** Creates the bound DBService and lets the binding reach the app, as Android does after onCreate. */
	public static Application boot() {
		Application app = RuntimeEnvironment.getApplication();
		// screens animate their window's root view as they leave, which only real animations can do
		ShadowView.setUseRealViewAnimations(true);
		// Runs onCreate on the instance whose binder was registered, so the app and the test see
		// the same service.
		ServiceController.of(dbService, new Intent(app, DBService.class)).create();
		// Delivers the binding callbacks queued on the main looper.
		idle();
		return app;
	}

	private static int phones;
	/**
	 * Taken from the clock so that separate runs start from different numbers.
	 */
	private static final long FIRST_PHONE = System.nanoTime() / 1000 % 10000000;

	/** A phone number that no account in this run has used yet: one after another from a first one. */
	public static synchronized String newPhone() {
		phones++;
		// %07d pads to seven digits, and the modulo wraps: FIRST_PHONE 1234567 and phones 1 give
		// "13801234568", while 9999999 + 1 wraps to "13800000000".
		return String.format("1380%07d", (FIRST_PHONE + phones) % 10000000);
	}

	/** Registers an account through the app's own module, as the register screens do. */
	public static String register(String name, String password) throws TTException {
		String phone = newPhone();
		CommandCenter.getInstance().executeCommand("/ttmail/IUserModule/register", phone, name, password);
		return phone;
	}

	/** Logs in through the app's own module, which stores the account and its sid as the login screen does. */
	public static UserBaseVo login(String phone, String password) throws TTException {
		// Also passes the app's version name, as the login screen does.
		return (UserBaseVo) CommandCenter.getInstance().executeCommand("/ttmail/IUserModule/login", phone,
				password, TTMailApp.getAppVersionName(RuntimeEnvironment.getApplication()));
	}

	public static void idle() {
		// Runs every main-looper task that is due now, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run for the given time, as the clock of a phone would. */
	public static void run(long millis) {
		// Advances the looper's clock by millis and runs what falls due along the way, such as
		// delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** Lets background work (network calls on worker threads) finish and its results reach the screen. */
	public static void settle(long millis) {
		// Uses the wall clock because worker threads run in real time, not on the looper's clock.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Idling every 20 ms runs the results workers posted in the meantime; the final idle
			// catches posts from the last sleep.
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and returns early.
				Thread.currentThread().interrupt();
				return;
			}
		}
		idle();
	}

	/** Starts the app from its launcher, as the phone's home screen does, and lets the splash's second pass. */
	public static Activity start() {
		Activity welcome = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		// Advances the looper 1500 ms so that delayed work posted by the welcome screen can run.
		run(1500);
		return welcome;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The intent must name an explicit component; with an unchecked cast, a wrong T fails
			// only where the caller assigns the result.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start and resume and makes it visible.
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity that the app last asked Android to start, or null when it asked for none. */
	public static <T extends Activity> T next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started intent
		// is launched at most once; implicit intents give null.
		return intent == null || intent.getComponent() == null ? null : Host.<T>launch(intent);
	}

	/** The texts a user sees on the activity's window, one line a view. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText();
			if (shown.length() == 0 && text instanceof EditText && text.getHint() != null) {
				// An empty EditText shows its hint in brackets, e.g. "[Search]"; other empty texts
				// are left out.
				shown = "[" + text.getHint() + "]";
			}
			if (shown.length() > 0) {
				// Each line names the view's own class, e.g. "EditText: hello".
				out.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE)). */
	public static File screenshot(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// createBitmap rejects zero sizes, so a window not yet laid out gives a 1×1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// Closes the stream even when compression throws.
			out.close();
		}
		return file;
	}

	/**
	 * The media scanner as a camera request needs it: Android has the file Uri that an app of an old
	 * target SDK hands the camera scanned and passes on the Uri the scan gives, here the file's own.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) {
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			}
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
