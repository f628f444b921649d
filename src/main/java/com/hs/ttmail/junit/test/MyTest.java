/*
 * Two minimal tests log their name under the shared tag, then assert a constant, so one passes and
 * the other fails on every run.
 */
package com.hs.ttmail.junit.test;

import android.test.AndroidTestCase;
import android.util.Log;

import junit.framework.Assert;

public class MyTest extends AndroidTestCase {

	static final String tag = "MyTest";

	public void testSomething() throws Throwable {
		Log.i(tag, "run in testSomething");
		Assert.assertTrue(true);
	}

	public void testSomethingElse() throws Throwable {
		Log.i(tag, "run in testSomethingElse");
		Assert.assertTrue(false);
	}
}
