/*
 * Times code sections and logs elapsed milliseconds, but only when Config.DEBUG is true; otherwise
 * each method does nothing, and getNow and toString return null. A stack of TimeRecord entries
 * lets timings nest: push adds a record with the same tag, pop returns to the one below, and all
 * reads and logs use the top record, held in startTime.
 */
package com.hs.ttmail.util;

import android.util.Config;
import android.util.Log;

import java.util.Stack;

/**
 * @ClassName: TimeCalcuate
 * @Description: 耗时记录的工具类,仅在DEBUG下生效
 * 				这个类主要用来统计方法调用所耗费的时间 
 */
public class TimeCalcuate {
	private  TimeRecord startTime;
	private  Stack<TimeRecord> stack;
	
	public TimeCalcuate(String tagName){
		if(Config.DEBUG) {
			startTime=new TimeRecord(tagName);
			stack=new Stack<TimeRecord>();
			stack.push(startTime);
			reset();
		}
	}
	public void reset(){
		if(Config.DEBUG){
			startTime.reset();
		}
	}
	public String getNow(){
		if(Config.DEBUG){
			return startTime.getNow();
		}else {
			return null;
		}
	}
	public void logNow(){
		if(Config.DEBUG){
			startTime.logNow();
		}
	}
	public void logOut(){
		if(Config.DEBUG){
			startTime.logOut();
		}
	}
	public void logOut(String otherInf){
		if(Config.DEBUG){
			startTime.logOut(otherInf);
		}
	}
	
	public  void push(){
		if(Config.DEBUG){
			// The new record's start time stays unset until reset() is called.
			startTime=new TimeRecord(startTime.tagName);
			stack.push(startTime);
		}
	} 
	
	/**
	 * 
	 *	@Title: pop
	 *	@Description: 弹出当前计时记录并回到上一层记录,栈中至少保留一个记录
	 *
	 *	@return void
	 */
	public  void pop(){
		
		if(Config.DEBUG){
			// The bottom record is never popped, so afterwards startTime always refers to a
			// record.
			if(stack.size()>1){
				stack.pop();
			}
			startTime=stack.lastElement();
		}
	}
	public String toString(){
		if (Config.DEBUG) {
			return startTime.toString();
			
		}
		return null;
	}

	private static class TimeRecord {
		private long startTime;
		private String tagName;

		public TimeRecord(String TagName) {
			tagName = TagName;
		}

		public void reset() {
			startTime = System.currentTimeMillis();
		}

		public String getNow() {
			return "[Time used:" + (System.currentTimeMillis() - startTime)
					+ "]";
		}

		public void logNow() {
			Log.d(tagName, getNow());
		}

		public void logOut() {
			Log.d(tagName, getNow());
			// Restarting after each log gives lap times: reset at 1000 ms and logOut at 1250 ms
			// logs 250, then counts from 1250.
			reset();
		}

		public void logOut(String otherInf) {

			Log.d(tagName, otherInf + getNow());
			reset();
		}

		public String toString() {
			return tagName + "  " + getNow();
		}
	}
}
