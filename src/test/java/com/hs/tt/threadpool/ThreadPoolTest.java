/*
 * Exercises ThreadEx, which runs each Runnable on a pool thread rather than on the caller, and
 * TimerEx, which schedules TimerTasks once or at a fixed rate. The tests sync with the pool only
 * through CountDownLatch awaits that have timeouts. They then pause briefly so that a late or
 * repeated run would show in the counters before the asserts. Interrupting a ThreadEx is checked
 * in three states: while its task runs, after it has ended, and while it still waits in the queue.
 * AbandonThreads is the registry asked whether a pool thread was given up.
 */
package com.hs.tt.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The pool that runs ThreadEx tasks (CommandCenter's executors), the threads it abandons, and TimerEx. */
public class ThreadPoolTest {

	@Test
	public void moreTasksThanThreadsEachRunOnceOnPoolThreads() throws Exception {
		final int tasks = 1000;
		// Each task's counter is put in before that task starts, so runs.get(n) inside a task
		// never meets a missing entry.
		final ConcurrentHashMap<Integer, AtomicInteger> runs = new ConcurrentHashMap<Integer, AtomicInteger>();
		final CountDownLatch done = new CountDownLatch(tasks);
		// The caller thread is kept so that a task can tell whether it was run inline instead of
		// on a pool thread.
		final Thread test = Thread.currentThread();
		final AtomicInteger onCaller = new AtomicInteger();
		for (int i = 0; i < tasks; i++) {
			final int n = i;
			runs.put(n, new AtomicInteger());
			new ThreadEx(new Runnable() {
				public void run() {
					if (Thread.currentThread() == test) {
						onCaller.incrementAndGet();
					}
					runs.get(n).incrementAndGet();
					done.countDown();
				}
			}).start();
		}
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// The latch only proves that each task ran at least once. The pause lets any second run
		// land before each count must be exactly 1.
		sleep(200);
		assertEquals(0, onCaller.get());
		for (int i = 0; i < tasks; i++) {
			assertEquals("task " + i, 1, runs.get(i).get());
		}
	}

	@Test
	public void interruptedRunningTaskAbandonsItsThreadAndThePoolGoesOn() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		// A one-element array lets the anonymous Runnable hand the pool thread it ran on back to
		// the test.
		final Thread[] runner = new Thread[1];
		ThreadEx blocking = new ThreadEx(new Runnable() {
			public void run() {
				runner[0] = Thread.currentThread();
				started.countDown();
				try {
					// The timed await keeps the thread from blocking for good if the release never
					// comes. The catch restores the interrupt flag it cleared.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		blocking.start();
		assertTrue(started.await(10, TimeUnit.SECONDS));
		blocking.interrupt();
		// The assert follows the interrupt with no wait, so marking the running task's thread as
		// abandoned must happen within interrupt itself.
		assertTrue(AbandonThreads.getInstance().isThreadAbandoned(runner[0]));

		final CountDownLatch after = new CountDownLatch(1);
		// This task must still complete while the abandoned thread sits blocked in release.await.
		new ThreadEx(new Runnable() {
			public void run() {
				after.countDown();
			}
		}).start();
		assertTrue(after.await(10, TimeUnit.SECONDS));

		// Once released, the abandoned thread ends its task and dies instead of taking more work,
		// and the registry drops it.
		release.countDown();
		runner[0].join(10000);
		assertFalse(runner[0].isAlive());
		assertFalse(AbandonThreads.getInstance().isThreadAbandoned(runner[0]));
	}

	@Test
	public void interruptAfterTheTaskEndedLeavesItsIdleThreadInThePool() throws Exception {
		final Thread[] runner = new Thread[1];
		final CountDownLatch done = new CountDownLatch(1);
		ThreadEx task = new ThreadEx(new Runnable() {
			public void run() {
				runner[0] = Thread.currentThread();
				done.countDown();
			}
		});
		task.start();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// the thread waits for its next task
		while (runner[0].getState() != Thread.State.WAITING) {
			sleep(10);
		}
		// Interrupting only once the thread is parked in WAITING makes sure the task is over. The
		// interrupt then meets an idle thread, which must stay in the pool.
		task.interrupt();
		assertFalse(AbandonThreads.getInstance().isThreadAbandoned(runner[0]));
	}

	@Test
	public void interruptedWaitingTaskNeverRuns() throws Exception {
		// The test relies on ten blocked tasks keeping the pool busy, so that the task made next
		// is still queued when it is interrupted.
		final int threads = 10;
		final CountDownLatch busy = new CountDownLatch(threads);
		final CountDownLatch release = new CountDownLatch(1);
		for (int i = 0; i < threads; i++) {
			new ThreadEx(new Runnable() {
				public void run() {
					busy.countDown();
					try {
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}).start();
		}
		assertTrue(busy.await(10, TimeUnit.SECONDS));
		final AtomicInteger dropped = new AtomicInteger();
		ThreadEx waiting = new ThreadEx(new Runnable() {
			public void run() {
				dropped.incrementAndGet();
			}
		});
		waiting.start();
		final CountDownLatch next = new CountDownLatch(1);
		// The queue is first in first out, so once this marker has run, the interrupted task would
		// already have run had it not been dropped.
		new ThreadEx(new Runnable() {
			public void run() {
				next.countDown();
			}
		}).start();
		// The interrupt comes before the release, while every pool thread is still blocked.
		waiting.interrupt();
		release.countDown();
		assertTrue(next.await(10, TimeUnit.SECONDS));
		sleep(200);
		assertEquals(0, dropped.get());
	}

	@Test
	public void timerRunsOnceOrAtARateUntilCancelled() throws Exception {
		final CountDownLatch once = new CountDownLatch(1);
		TimerEx.startTimer(new TimerTask() {
			public void run() {
				once.countDown();
			}
		}, 50);
		assertTrue(once.await(10, TimeUnit.SECONDS));

		final AtomicInteger ticks = new AtomicInteger();
		final CountDownLatch three = new CountDownLatch(3);
		TimerTask periodic = new TimerTask() {
			public void run() {
				ticks.incrementAndGet();
				three.countDown();
			}
		};
		// Delay 0 and a period of 20 ms; three ticks prove that the task repeats.
		TimerEx.startTimer(periodic, 0, 20);
		assertTrue(three.await(10, TimeUnit.SECONDS));
		TimerEx.cancelTask(periodic);
		// The first pause lets a tick already under way finish. From then on the count must stay
		// the same for 200 ms.
		sleep(50);
		int stopped = ticks.get();
		sleep(200);
		assertEquals(stopped, ticks.get());
		// Cancelling null must return without throwing.
		TimerEx.cancelTask(null);
	}

	/**
	 * Sleeps without a checked exception and restores the interrupt flag, so later waits in the
	 * test still see it.
	 */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
