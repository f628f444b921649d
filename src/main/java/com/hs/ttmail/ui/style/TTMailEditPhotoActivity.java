/*
 * Screen that only runs the base activity's creation and sets no layout of its own.
 */
package com.hs.ttmail.ui.style;

import android.os.Bundle;

public class TTMailEditPhotoActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
