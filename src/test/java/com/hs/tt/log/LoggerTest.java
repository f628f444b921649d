/*
 * Checks where Logger lines go. getLogger returns one instance per name, INFO and OUT reach the
 * global stream once, and DEBUG does not reach it. After setPrintStream, a logger's own stream
 * gets its lines while the global stream still gets them too. The global stream is shared by the
 * whole process, so the first test puts the saved one back in finally.
 */
package com.hs.tt.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Named loggers writing to standard output, their own stream and the global one. */
public class LoggerTest {

	@Test
	public void linesReachTheLoggersStreamAndTheGlobalStreamOnce() throws Exception {
		PrintStream saved = Logger.getGlobalPrintStream();
		ByteArrayOutputStream global = new ByteArrayOutputStream();
		Logger.setGlobalPrintStream(global);
		try {
			Logger logger = Logger.getLogger("LoggerTest");
			assertSame(logger, Logger.getLogger("LoggerTest"));
			logger.INFO("hello");
			logger.OUT("quiet");
			logger.DEBUG("console only");
			String text = global.toString("UTF-8");
			assertEquals(1, count(text, "[INFO(LoggerTest)] "));
			assertEquals(1, count(text, ": hello"));
			assertEquals(1, count(text, "[OUT(LoggerTest)] "));
			assertFalse(text.contains("console only"));

			ByteArrayOutputStream own = new ByteArrayOutputStream();
			logger.setPrintStream(new PrintStream(own));
			logger.WARN("warned");
			logger.ERROR("failed", new IllegalStateException("cause"));
			logger.FATAL("fatal");
			String mine = own.toString("UTF-8");
			assertEquals(1, count(mine, "[WARN(LoggerTest)] "));
			assertEquals(1, count(mine, "[ERR(LoggerTest)] "));
			assertEquals(1, count(mine, "[FATAL(LoggerTest)] "));
			assertEquals(1, count(global.toString("UTF-8"), ": warned"));
		} finally {
			if (saved != null) {
				Logger.setGlobalPrintStream(saved);
			} else {
				// With no saved stream, one that drops every byte takes its place, so later
				// loggers do not keep writing into this test's buffer.
				Logger.setGlobalPrintStream(new OutputStream() {
					@Override
					public void write(int b) {
					}
				});
			}
		}
	}

	@Test
	public void eachLineCarriesTheTimeItWasWritten() throws Exception {
		Logger logger = Logger.getLogger("LoggerTestLater");
		ByteArrayOutputStream own = new ByteArrayOutputStream();
		logger.setPrintStream(new PrintStream(own));
		// Sleeping for over a second means that a time fixed when the logger was created would
		// show up in the line and fail the check.
		Thread.sleep(1100);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String before = format.format(new Date());
		logger.WARN("late");
		String after = format.format(new Date());
		String line = own.toString("UTF-8");
		// Either reading is accepted because the clock may cross a second boundary between the two
		// readings.
		assertTrue(line, line.contains(before + ": late") || line.contains(after + ": late"));
	}

	private static int count(String text, String part) {
		int n = 0;
		// The search advances one character past each hit, so overlapping matches are counted:
		// "aa" occurs twice in "aaa".
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
