/*
 * Thread-like wrapper that runs its task on the shared pool instead of its own thread: start hands
 * the wrapped task to the pool, and interrupt asks the pool to drop or abandon it.
 */
package com.hs.tt.threadpool;

public class ThreadEx implements Runnable {

	static class InnerRunnable {
		boolean isInterrupted = false;
		Runnable task;

		InnerRunnable(Runnable r) {
			task = r;
		}
	}

	ThreadPool manager = ThreadPool.getPool();
	private InnerRunnable runable;

	public void interrupt(){
		if (runable != null) {
			manager.interrupt(runable);
		}
	}
	
	public void run() {

	}
	
	/**
	 * With no argument the task is this object itself, so a subclass supplies the work by
	 * overriding run.
	 */
	public ThreadEx() {
		runable = new InnerRunnable(this);
	}
	
	public ThreadEx(Runnable r) {
		runable = new InnerRunnable(r);
	}
	
	public synchronized void start(){
		if (runable == null) {
			runable = new InnerRunnable(this);
		}
		manager.startThread(runable);
	}

}
