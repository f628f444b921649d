/*
 * Adds no behaviour of its own: a RelativeLayout subclass with the two standard view constructors,
 * so it can be inflated from XML and found by its type.
 */
package com.hs.ttmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Content container of TTMailActivityGroup (container1): holds the decor view of the current
 * folder's activity and is slid aside by PushLayout to reveal the menu.
 */
public class ActivityRootLayout extends RelativeLayout {

	public ActivityRootLayout(Context context) {
		super(context);
	}

	public ActivityRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
