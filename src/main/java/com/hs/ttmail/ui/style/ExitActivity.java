/*
 * Kills the app process on creation: System.exit(0) stops the VM right after finish, so onDestroy
 * may never run.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.os.Bundle;

public class ExitActivity extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
		System.exit(0);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("ExitActivity.onDestroy()");
	}
}
