// Stand-in for the iFlytek MSC SDK's debug logger (obfuscated name kept for the given com.iflytek.msc files).
package com.iflytek.msc.a;

import android.util.Log;

public class g {

	private static final String TAG = "MSC";

	public static void a(String msg) {
		Log.d(TAG, msg);
	}
}
