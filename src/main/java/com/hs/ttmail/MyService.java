/*
 * Runs a background loop that periodically asks the server which listed mail threads were deleted,
 * then removes them on the UI thread. The worker field is both the running flag and an identity
 * check: stopWorker clears it and interrupts the thread, and after each blocking step the loop
 * compares it with the thread doing the work, so a stopped worker leaves the activity alone. Data
 * crosses threads only through the static activity reference, a snapshot of pmids and a Runnable
 * posted to the activity's handler.
 */
package com.hs.ttmail;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.vo.MailExtVo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps the mail list in step with threads deleted on the server. While the service is started, a
 * worker thread asks /ttmail/IMailModule/getDelMailsByPmids every CHECK_INTERVAL about the pmids
 * of the list shown by ttMailMainActivity. The threads it names leave the list and the offline
 * cache on the UI thread, and the list's handler then gets UPDATEDELMAIL_SUCC to redraw; a failed
 * check sends UPDATEDELMAIL_FAILED with the TTException in msg.obj.
 * TTMailActivityGroup starts it; TTMailMainActivity registers itself in onCreate and stops it in
 * onDestroy.
 */
public class MyService extends Service {

	private static final String TAG = "MyService";
	/**
	 * Milliseconds between checks: 60 * 1000 is one minute, and the first check waits a full
	 * interval after start.
	 */
	private static final long CHECK_INTERVAL = 60 * 1000;

	/**
	 * Read once per check into a local, so clearing it in onDestroy cannot turn it null halfway
	 * through a check.
	 */
	public static TTMailMainActivity ttMailMainActivity;

	/**
	 * volatile, so the loop sees the changes startWorker and stopWorker make from another thread.
	 */
	private volatile Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startWorker();
		// without the list screen there is nothing to check, so no restart after a kill
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopWorker();
		ttMailMainActivity = null;
		super.onDestroy();
	}

	/**
	 * Synchronized with stopWorker, so repeated onStartCommand calls start at most one thread.
	 */
	private synchronized void startWorker() {
		if (worker != null) {
			return;
		}
		worker = new Thread("MyService-delmail") {
			@Override
			public void run() {
				// The loop ends once stopWorker clears the field, even if the interrupt lands
				// outside sleep.
				while (worker == this) {
					try {
						Thread.sleep(CHECK_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
					// The sleep may end just before stopWorker's interrupt arrives; this recheck
					// keeps a stopped worker from running one more check.
					if (worker == this) {
						checkDeletedMails(this);
					}
				}
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	private synchronized void stopWorker() {
		Thread t = worker;
		worker = null;
		if (t != null) {
			t.interrupt();
		}
	}

	private void checkDeletedMails(Thread self) {
		final TTMailMainActivity activity = ttMailMainActivity;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		String[] pmids;
		try {
			pmids = activity.getMailPmids();
		} catch (RuntimeException e) {
			// the list is being replaced by a load on another thread; try again next round
			return;
		}
		if (pmids == null || pmids.length == 0) {
			return;
		}
		String uid = null;
		try {
			UserPrivacy user = activity.getUserPrivacy();
			uid = user != null ? user.getUid() : null;
		} catch (RuntimeException e) {
			Log.w(TAG, "no user for the deleted-mail check: " + e);
		}
		// The handler is taken from the same activity whose pmids were read, so the results go
		// back to that activity.
		final Handler handler = activity.handler;
		List<String> delPmids;
		try {
			// Blocks this worker thread on the request; uid is null when no user could be read,
			// and it is passed on unchanged.
			delPmids = (List<String>) CommandCenter.getInstance().executeCommand(
					"/ttmail/IMailModule/getDelMailsByPmids", uid, pmids);
		} catch (TTException e) {
			// A failure is reported only while this worker is still current; a stopped worker's
			// error is dropped.
			if (worker == self) {
				handler.sendMessage(handler.obtainMessage(TTMailMainActivity.UPDATEDELMAIL_FAILED, e));
			}
			return;
		}
		if (delPmids == null || delPmids.isEmpty() || worker != self) {
			return;
		}
		// A hash set gives constant-time lookups for each row that removeMails checks.
		final Set<String> deleted = new HashSet<String>(delPmids);
		// The removal and the redraw message run on the handler's thread, where removeMails
		// expects to run.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (removeMails(activity, deleted)) {
					// Delivered at once, in the same step as the removal: the adapter's row count
					// must never exceed the list while a layout could run in between.
					handler.dispatchMessage(handler.obtainMessage(TTMailMainActivity.UPDATEDELMAIL_SUCC));
				}
			}
		});
	}

	/**
	 * Runs on the UI thread. Drops the deleted threads from the list and their rows from the
	 * offline cache; true when anything was dropped.
	 */
	private static boolean removeMails(TTMailMainActivity activity, Set<String> deleted) {
		// mailExtVos is changed in place, not replaced.
		List<MailExtVo> list = activity.mailExtVos;
		if (list == null || activity.isFinishing()) {
			return false;
		}
		boolean removed = false;
		// Iterator.remove drops rows during the loop without a ConcurrentModificationException.
		for (Iterator<MailExtVo> it = list.iterator(); it.hasNext();) {
			MailExtVo vo = it.next();
			if (vo.getMail() != null && deleted.contains(vo.getMail().getPmid())) {
				it.remove();
				removed = true;
				// A failed cache delete only logs: the row is already gone from the list, and
				// removed stays true.
				try {
					if (TTMailActivityGroup.db != null) {
						TTMailActivityGroup.db.deleteMailExtVoByUtime(vo.getUtime());
					}
				} catch (RuntimeException e) {
					Log.w(TAG, "cache row not removed: " + e);
				}
			}
		}
		return removed;
	}
}
