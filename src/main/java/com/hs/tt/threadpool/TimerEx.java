/*
 * Static helpers over one shared Timer, whose single background thread runs every scheduled task
 * in turn, so a slow task delays the rest.
 */
package com.hs.tt.threadpool;

import com.hs.tt.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

public final class TimerEx {
	private static final Logger logger = Logger.getLogger("TIMEEX");

	private static Timer timer = new Timer();

	private TimerEx() {

	}

	public static void cancelTask(TimerTask task) {
		if (task != null) {
			try {
				task.cancel();
			} catch (Exception e) {
				logger.ERROR("cancel task failed: " + e.getMessage());
			}
		}
	}

	public static void startTimer(TimerTask task, long delay) {
		timer.schedule(task, delay);
	}

	/**
	 * At fixed rate, runs held up by a slow task are made up in quick succession to keep to the
	 * period.
	 */
	public static void startTimer(TimerTask task, long delay, long period) {
		timer.scheduleAtFixedRate(task, delay, period);
	}

}
