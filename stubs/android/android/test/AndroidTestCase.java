// Stand-in for android.test.AndroidTestCase (the android.test.base library, not in android-all): a JUnit 3 test case that holds a Context.
package android.test;

import android.content.Context;

import junit.framework.TestCase;

/**
 * Unlike android.test.AndroidTestCase, this stub has no testAndroidTestCaseSetupProperly check
 * that mContext was set.
 */
public class AndroidTestCase extends TestCase {

	protected Context mContext;

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}
}
