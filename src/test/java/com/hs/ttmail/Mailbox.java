/*
 * Shared helpers for the mailbox tests, in three parts. Server-side setup goes through Host and
 * CommandCenter, and it always switches the login to the acting account and then back to the
 * reader. Screen driving goes through Host.start, Host.next, stepped animation frames and
 * synthetic touches. Service delivery hands recorded startService intents to a bound DBService.
 * Tests call account before send or as, open before main and awaitMails, and dbService before
 * clearCache or deliverServices.
 */
package com.hs.ttmail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.db.TTMailDbAdapter;
import com.hs.ttmail.db.service.DBService;
import com.hs.ttmail.vo.MailExtVo;
import com.hs.ttmail.vo.MailVo;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the mailbox tests share: accounts with mail between them, the mailbox opened from the launcher
 * and driven by touch and keys, and the host's part for the services the app starts (Robolectric
 * only records a startService; Android would deliver it, marshalled, to the service).
 */
final class Mailbox {
	/**
	 * Every account gets the same password, so as and open can log anyone in knowing only the id
	 * that account returned.
	 */
	static final String PASSWORD = "secret1";

	private Mailbox() {
	}

	static String account(String name) throws TTException {
		return Host.register(name, PASSWORD);
	}

	/** Runs a module command logged in as one account, then logs the reader (the user under test) back in. */
	static Object as(String phone, String reader, String uri, Object... args) throws TTException {
		Host.login(phone, PASSWORD);
		// The finally block restores the reader's login even when the command throws, so later app
		// steps keep running as the user under test.
		try {
			return CommandCenter.getInstance().executeCommand(uri, args);
		} finally {
			Host.login(reader, PASSWORD);
		}
	}

	/** Sends a mail through the command the compose screen sends, as the sender; returns its pmid. */
	static String send(String from, String reader, String title, String to) throws TTException {
		// The second argument is the text the list previews, the title plus " body". The third,
		// empty here, is where MailboxJobsTest passes a resource id list for an attachment. The
		// sole recipient is passed as a one-element array.
		MailVo sent = (MailVo) as(from, reader, "/ttmail/IMailModule/sendMail", title, title + " body", "",
				new String[] { to }, null, 0);
		return sent.getPmid();
	}

	/** Logs in, starts the app from its launcher and waits for the all-mail list. */
	static TTMailActivityGroup open(String phone) throws TTException {
		Host.login(phone, PASSWORD);
		Application app = RuntimeEnvironment.getApplication();
		// With a login in place, the launcher's screen hands on to the activity group, which
		// Host.next returns.
		Host.start();
		final TTMailActivityGroup group = Host.next();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the main screen's mailExtVos is no longer null, which these
				// tests take as the first list load having arrived.
				return main(group).mailExtVos != null;
			}
		});
		return group;
	}

	static TTMailMainActivity main(TTMailActivityGroup group) {
		// The group hosts each folder's list as an embedded activity, and the tests call this
		// again after every folder switch to read whichever one is current.
		return (TTMailMainActivity) group.getLocalActivityManager().getCurrentActivity();
	}

	/** Lets the looper and the network run until the condition holds (at most 10 s). */
	static void await(Callable<Boolean> condition) {
		// The deadline is wall-clock time. A condition still false after 10 s ends the loop
		// without error, so the caller's asserts are what fail. An exception thrown by the
		// condition is rethrown unchecked.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call() && System.currentTimeMillis() < end) {
				Host.settle(100);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// A final 50 ms run lets work queued by the last step finish before the caller reads the
		// screen.
		Host.run(50);
	}

	/** Waits until the list holds the given number of mails. */
	static void awaitMails(final TTMailMainActivity main, final int count) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The check also waits for the ListView to have its adapter, so that rows can read
				// laid-out views and not only the data.
				return main.mailExtVos != null && main.mailExtVos.size() == count
						&& ((ListView) main.findViewById(R.id.mail_listview)).getAdapter() != null;
			}
		});
	}

	static List<String> titles(TTMailMainActivity main) {
		List<String> out = new ArrayList<String>();
		for (MailExtVo vo : main.mailExtVos) {
			out.add(vo.getMail().getTitle());
		}
		return out;
	}

	/** The rows the list shows: sender, title, time, reply count, preview and the marks a row carries. */
	static List<String> rows(TTMailMainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.mail_listview);
		List<String> out = new ArrayList<String>();
		// Only children the ListView has laid out are read, so a long list yields just its visible
		// part. Children without a mail_title view, such as a footer, are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.mail_title) == null) {
				continue;
			}
			// The order is sender, title, count, time, then preview, with no space added before
			// the count text. A row reads like "Alice | Plain | (2) | 9:05 | Bob 回复：Fine",
			// followed by " unread", " star" or " attachment" for each visible mark.
			out.add(text(row, R.id.mail_userName) + " | " + text(row, R.id.mail_title) + " |"
					+ text(row, R.id.mail_count) + " | " + text(row, R.id.mail_updateTime) + " | "
					+ text(row, R.id.new_reply) + mark(row, R.id.mail_count_image, " unread")
					+ mark(row, R.id.star_mail_icon, " star") + mark(row, R.id.img_attachment, " attachment"));
		}
		return out;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String mark(View row, int id, String name) {
		// A mark counts only when VISIBLE; INVISIBLE and GONE both read as absent.
		return row.findViewById(id).getVisibility() == View.VISIBLE ? name : "";
	}

	/**
	 * The display's part: Robolectric lays windows out but never draws them, and a view animation
	 * only runs as its view is drawn. Steps the window's animations frame by frame for the given time.
	 */
	static void frames(Activity activity, long millis) {
		// Steps run every 20 ms, counting both ends, so 400 ms gives 21 steps. Each step advances
		// every running animation in the window to the current animation time, then runs the host
		// for 20 ms.
		for (long time = 0; time <= millis; time += 20) {
			animate(activity.getWindow().getDecorView());
			Host.run(20);
		}
	}

	private static void animate(View view) {
		Animation animation = view.getAnimation();
		if (animation != null) {
			View parent = (View) view.getParent();
			// An animation that no draw has started is initialized here with the view's and
			// parent's sizes, as drawing would do before its first getTransformation.
			if (!animation.isInitialized()) {
				animation.initialize(view.getWidth(), view.getHeight(), parent.getWidth(), parent.getHeight());
			}
			// Asking for the transformation at the current time moves the animation on, and once
			// it is past its end it finishes and notifies its listener.
			animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		}
		if (view instanceof ViewGroup) {
			// The walk recurses through every child, so animations anywhere in the window are
			// stepped.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				animate(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** A finger drags the list down from its top by the given pixels and lets go. */
	static void pull(TTMailMainActivity main, int pixels) {
		// All events go to the util view and share one down time, so the view sees them as a
		// single gesture.
		View util = main.findViewById(R.id.util);
		long down = SystemClock.uptimeMillis();
		touch(util, down, down, MotionEvent.ACTION_DOWN, 40);
		// Ten moves spread the drag evenly. With pixels 300, the finger goes from y 40 to 70, 100
		// and so on up to 340, 20 ms apart, and lifts at 340.
		for (int step = 1; step <= 10; step++) {
			Host.run(20);
			touch(util, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 40 + pixels * step / 10);
		}
		Host.run(20);
		touch(util, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 40 + pixels);
	}

	private static void touch(View view, long down, long time, int action, float y) {
		// Every event sits at x 100 and only y changes, so the drag is straight down.
		MotionEvent event = MotionEvent.obtain(down, time, action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The DBService the app binds, reached the way the app reaches it. */
	static DBService dbService() {
		// A one-slot array lets the anonymous connection hand the service back out. It stays null
		// if the binding has not connected by the time idle returns.
		final DBService[] bound = new DBService[1];
		RuntimeEnvironment.getApplication().bindService(
				new Intent(RuntimeEnvironment.getApplication(), DBService.class), new ServiceConnection() {
					public void onServiceConnected(ComponentName name, IBinder binder) {
						bound[0] = ((DBService.DBBinder) binder).getDBService();
					}

					public void onServiceDisconnected(ComponentName name) {
					}
				}, Context.BIND_AUTO_CREATE);
		// The connection callback arrives through the looper, so the looper is run before the slot
		// is read.
		Host.idle();
		return bound[0];
	}

	/** The cache's tables live in one database helper for the whole JVM: each test starts and ends with them empty. */
	static void clearCache(DBService db) {
		// Only these two tables are cleared; anything else DBService stores is left as it is.
		db.db.clearData(TTMailDbAdapter.TABLE_NAME_OF_MAILEXTVO);
		db.db.clearData(TTMailDbAdapter.TABLE_NAME_OF_CONTACT);
	}

	/**
	 * Hands the services the app started so far to DBService, marshalled as Android would, and lets
	 * its work finish; returns the intent that asked for MyService, if one did.
	 */
	static Intent deliverServices(DBService db) {
		Intent myService = null;
		Intent started;
		// Start ids count up from 1 in delivery order, one per DBService intent.
		int id = 0;
		// getNextStartedService removes each intent as it returns it, so a later call delivers
		// only services started since this one.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = started.getComponent().getClassName();
			if (name.equals(DBService.class.getName())) {
				db.onStart(marshalled(started), ++id);
			} else if (name.equals(MyService.class.getName())) {
				// MyService is not run here; its intent goes back to the caller, which can build
				// that service itself. Any other started service is dropped.
				myService = started;
			}
		}
		// DBService's work gets 300 ms to finish before the caller checks the cache.
		Host.settle(300);
		return myService;
	}

	private static Intent marshalled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			// The write and read round trip yields a separate Intent whose extras are parcelled as
			// delivery through the system would leave them. Rewinding to 0 is needed before
			// reading back.
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			// Extras unparcel with this class loader, so the app's own Parcelable types, such as a
			// ContactVo list, can be found.
			copy.setExtrasClassLoader(Mailbox.class.getClassLoader());
			return copy;
		} finally {
			parcel.recycle();
		}
	}
}
