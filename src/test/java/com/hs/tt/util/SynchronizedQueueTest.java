/*
 * Checks SynchronizedQueue. deQueue takes from the head and popQueue from the tail. deQueue with a
 * timeout gives null on an empty queue once the time runs out, while a bare deQueue blocks until
 * another thread enqueues.
 */
package com.hs.tt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** The queue each pool thread waits on: first in first out, newest first with popQueue, blocking while empty. */
public class SynchronizedQueueTest {

	@Test
	public void takesInOrderAndWaitsForTheNextElement() throws Exception {
		final SynchronizedQueue<String> queue = new SynchronizedQueue<String>("SynchronizedQueueTest");
		queue.enQueue("a");
		queue.enQueue("b");
		queue.enQueue("c");
		assertEquals("a", queue.deQueue());
		assertEquals("c", queue.popQueue());
		assertTrue(queue.contains("b"));
		assertTrue(queue.remove("b"));
		assertFalse(queue.contains("b"));
		assertEquals(0, queue.size());
		assertNull(queue.deQueue(20));

		final AtomicReference<String> taken = new AtomicReference<String>();
		Thread taker = new Thread() {
			@Override
			public void run() {
				taken.set(queue.deQueue());
			}
		};
		taker.start();
		// Waiting for WAITING makes sure the taker is parked inside deQueue before the element
		// arrives, so the wake-up path is what gets tested. isAlive ends the loop if the taker
		// stopped early.
		while (taker.getState() != Thread.State.WAITING && taker.isAlive()) {
			Thread.sleep(5);
		}
		queue.enQueue("late");
		taker.join(5000);
		assertEquals("late", taken.get());

		queue.enQueue("x");
		queue.clear();
		assertEquals(0, queue.size());
	}
}
