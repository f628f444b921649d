/*
 * Keeps one shared list of pool threads that were replaced after their task was interrupted but
 * may still be running it. The pool registers such a thread, and the thread removes itself once
 * its run loop ends. List access in the public methods is synchronized on the single instance.
 */
package com.hs.tt.threadpool;

import com.hs.tt.log.Logger;

import java.util.ArrayList;

/**
 * 被中断但未退出的线程管理类，线程结束时会自行从列表中清除。
 */
public class AbandonThreads {
	private static AbandonThreads instance;
	private final static Logger logger = Logger.getLogger("AbandonThreads");
	/**
	 * 存放被中断但未退出的线程
	 */
	ArrayList<Thread> abandonThreads = new ArrayList<Thread>();

	private AbandonThreads(){
		
	}

	private void checkThreads(){
		for(Thread t:abandonThreads){
			if(!t.isAlive()){
				abandonThreads.remove(t);
			}
		}
	}
	
	public static AbandonThreads getInstance(){
		if(instance == null){
			instance = new AbandonThreads();
		}
		return instance;
	}
	
	/**
	 * Called by a pool thread as its run loop ends, to decide whether it must remove itself from
	 * the list.
	 */
	public synchronized boolean isCurrentThreadAbandoned(){
		logger.DEBUG("abandonThreads size == "+abandonThreads.size());
		return abandonThreads.contains(Thread.currentThread());
	}
	
	public synchronized boolean isThreadAbandoned(Thread t){
		return abandonThreads.contains(t);
	}
	
	/**
	 * 注册中断但未退出的线程
	 */
	public synchronized void registerAbandonThread(Thread thread) {
		logger.DEBUG("registerAbandonThread "+thread);
		abandonThreads.add(thread);
	}
	
	
	/**
	 * 收到线程通知时从等待队列中移除该线程
	 */
	public synchronized void unregisterAbandonThread(Thread thread){
		logger.DEBUG("unregisterAbandonThread "+thread);
		abandonThreads.remove(thread);
	}

}
