/*
 * Blocking queue over a Vector: enQueue appends and wakes one waiter, deQueue takes the oldest
 * element and popQueue the newest. Each take waits on the queue's monitor once while it is empty,
 * and returns null if the queue is still empty after waking or being interrupted.
 */
package com.hs.tt.util;

import com.hs.tt.log.Logger;

import java.util.Vector;

public class SynchronizedQueue<T> {
	private final Vector<T> queue = new Vector<T>();
	private final Logger logger;

	public SynchronizedQueue(String name){
		logger = Logger.getLogger(name);
	}
	
	public void clear(){
		queue.removeAllElements();
	}
	
	public boolean contains(T e){
		return queue.contains(e);
	}
	
	public synchronized T deQueue(){
		if(queue.isEmpty()){
			try {
				logger.DEBUG("is going to sleep ...");
				this.wait();
				logger.DEBUG("is waked up");
			} catch (InterruptedException e) {
				logger.DEBUG("deQueue#wait failed: "+e.getMessage());
			}
		}
		if(queue.isEmpty()){
			return null;
		}else{
			T t = queue.firstElement();
			queue.removeElementAt(0);
			return t;
		}
	}
	
	/**
	 * Waits at most minuts milliseconds, as Object.wait counts them; 0 waits until notified.
	 */
	public synchronized T deQueue(long minuts){
		if(queue.isEmpty()){
			try {
				logger.DEBUG(" is going to sleep ...");
				this.wait(minuts);
				logger.DEBUG(" is waked up");
			} catch (InterruptedException e) {
				logger.DEBUG("deQueue#wait failed: "+e.getMessage());
			}
		}
		if(queue.isEmpty()){
			return null;
		}else{
			T t = queue.elementAt(0);
			queue.removeElementAt(0);
			return t;
		}
	}
	
	/**
	 * notify wakes one waiting taker, so each element added releases at most one blocked caller.
	 */
	public synchronized void enQueue(T t){
		queue.add(t);
		this.notify();
	}

	public synchronized T popQueue(){
		if(queue.isEmpty()){
			try {
				logger.DEBUG("is going to sleep ...");
				this.wait();
				logger.DEBUG("is waked up");
			} catch (InterruptedException e) {
				logger.DEBUG("deQueue#wait failed: "+e.getMessage());
			}
		}
		if(queue.isEmpty()){
			return null;
		}else{
			T t = queue.lastElement();
			queue.removeElementAt(queue.size()-1);
			return t;
		}
	}
	
	public boolean remove(T e){
		return queue.removeElement(e);
	}
	
	public int size(){
		return queue.size();
	}
	
}
