/*
 * Runs tasks on a fixed set of worker threads. startThread lists a task as waiting and gives it to
 * the first idle worker, and a worker that finishes calls threadReady to take the oldest waiting
 * task. Each worker blocks on its own queue. interrupt either drops a waiting task or swaps out
 * the worker running it and registers the old worker with AbandonThreads.
 */
package com.hs.tt.threadpool;

import com.hs.tt.log.Logger;
import com.hs.tt.util.SynchronizedQueue;

import java.util.Vector;

public class ThreadPool {

	private static final Logger logger = Logger.getLogger("ThreadPool");

	private static ThreadPool pool; 
	private static int defaultThreadSize = 10;

	private static Vector<ThreadEx.InnerRunnable> runnables;
	private static Vector<InnerThread> threadPool;
	
	class InnerThread extends Thread{

		/**
		 * READY marks a worker as idle and able to take new work, START means a task was pushed to
		 * it, and END stops its run loop.
		 */
		final int START = 1;
		final int WAIT = 2;
		final int END = 3;
		final int READY = 4;

		private int status = READY;
		ThreadPool threadPool;
		InnerThread thread;
		private SynchronizedQueue queue;
		ThreadEx.InnerRunnable runnable;
		
		InnerThread(ThreadPool threadPool){
			this.threadPool = threadPool;
			thread = this;
			queue = new SynchronizedQueue<ThreadEx.InnerRunnable>("InnerThread");
		}
		
		/**
		 * Used for a replacement worker, which takes over the queue of the worker it replaces so
		 * tasks already pushed there still run.
		 */
		InnerThread(ThreadPool threadPool, SynchronizedQueue queue){
			this(threadPool);
			this.queue = queue;
			logger.DEBUG("InnerThread queue size == "+this.queue.size());
		}

		/**
		 * Sets END, then enqueues a no-op that only logs, so a worker blocked on this queue wakes
		 * and can see END.
		 */
		void close() {
			setStatus(END);
			queue.enQueue(new ThreadEx.InnerRunnable(new Runnable() {
				
				public void run() {
					logger.DEBUG(thread + " ended!; queue.size == " +queue.size());
				}
			}));
		}

		int getStatus() {
			return status;
		}

		void push(ThreadEx.InnerRunnable r) {
			logger.DEBUG("push == " + r + "; queue.size == "+queue.size());
			setStatus(START);
			queue.enQueue(r);
		}

		public void run() {
			while (getStatus() != END) {
				runnable = (ThreadEx.InnerRunnable) queue.deQueue();
				logger.DEBUG("InnerThread class == " + this +"; deQueue == " + runnable);
				try {
					// An interrupted task is skipped, and a task interrupted while running ends
					// this worker after it returns, because a replacement already owns the queue.
					if (!runnable.isInterrupted) {
						runnable.task.run();
					}
					if(runnable.isInterrupted){
						break;
					}
				} catch (Throwable e) {
					logger.ERROR("Inner thread execute failed: " + e.getMessage());
				}
				// Only a worker that was not closed goes back to READY and asks the pool for the
				// oldest waiting task.
				if (getStatus() != END) {
					setStatus(this.READY);
					threadPool.threadReady(this);
				}
			}
			if (AbandonThreads.getInstance().isCurrentThreadAbandoned()) {
				AbandonThreads.getInstance().unregisterAbandonThread(Thread.currentThread());
			}
		}

		void setStatus(int s) {
			status = s;
		}
	}
	
	ThreadPool(int instThreadCount) {
		InnerThread t;

		runnables = new Vector<ThreadEx.InnerRunnable>();
		threadPool = new Vector<InnerThread>(instThreadCount);

		for (int i = 0; i < instThreadCount; i++) {
			t = new InnerThread(this);
			threadPool.addElement(t);
			t.start();
		}
	}

	/**
	 * 只能使用一次，必须在调用getPool()之前调用。
	 */
	static void create(int instThreadCount) {
		if(pool != null){
			throw new IllegalArgumentException("ThreadPool already created!");
		}
		// Requests below the default are raised, so with the default of 10, create(4) starts 10
		// workers.
		if(instThreadCount < defaultThreadSize) instThreadCount = defaultThreadSize;
		pool = new ThreadPool(instThreadCount);
	}

	static ThreadPool getPool() {
		if (pool == null) {
			pool = new ThreadPool(defaultThreadSize);
		}
		return pool;
	}

	static void init(int size) {
		if (pool == null) {
			create(size);
		}
	}

	/**
	 * 不支持动态改设置大小
	 */
	public static void setPoolSize(int size) {
		// Only affects a pool not yet built, where it sets both the getPool size and the minimum
		// used by create.
		defaultThreadSize = size;
	}

	void addThread(ThreadEx.InnerRunnable e) {
		runnables.addElement(e);
	}

	synchronized void interrupt(ThreadEx.InnerRunnable r) {
		// 将runnable设置为中断
		r.isInterrupted = true;
		logger.DEBUG("runable interrupted == " + r);
		// 如果runnable在runnables列表中则将其删除
		synchronized (runnables) {
			if (runnables.contains(r)) {
				runnables.removeElement(r);
				logger.DEBUG("Removed from waiting queue!");
				return;
			}
		}
		// Works on a copy because the loop removes and adds workers in the pool list.
		InnerThread[] allThreads = new InnerThread[threadPool.size()];
		threadPool.copyInto(allThreads);
		for (int i = 0; i < allThreads.length; i++) {
			final InnerThread t = allThreads[i];
			// A thread that already finished r and waits for work is left alone.
			if (t.runnable == r && t.getStatus() != t.READY) {
				final InnerThread newT = new InnerThread(pool,t.queue);
				// 从线程池中删除该线程
				threadPool.removeElement(t);
				threadPool.addElement(newT);
				newT.start();
				// The new worker would otherwise wait until something is pushed to its queue, so
				// when that queue is empty it is offered a waiting task at once.
				if(t.queue.size() == 0){
					threadReady(newT);
				}
				// 标记其关闭，再拿下一个任务就会退出
				t.close();
				AbandonThreads.getInstance().registerAbandonThread(t);
				logger.DEBUG("Replaced the interrupted thread with new one. threadPool size is " + threadPool.size());
			}
		}
	}

	synchronized void startThread(ThreadEx.InnerRunnable r) {
		// If no worker is READY the task stays on the waiting list until some worker calls
		// threadReady. push sets START at once, so two quick calls never pick the same worker.
		addThread(r);
		InnerThread[] threads = new InnerThread[threadPool.size()];
		threadPool.copyInto(threads);
		for (int i = 0; i < threads.length; i++) {
			if (threads[i].getStatus() == threads[i].READY) {
				threads[i].push(r);
				runnables.removeElement(r);
				break;
			}
		}
	}
	
	synchronized void threadReady(InnerThread t) {
		synchronized (runnables) {
			if (runnables.size() != 0) {
				logger.DEBUG("runnables size == " + runnables.size());
				ThreadEx.InnerRunnable r = runnables.elementAt(0);
				runnables.removeElementAt(0);
				t.push(r);
			}else{
				logger.DEBUG("thread Ready, but no thing to do.");
			}
		}
	}
}
