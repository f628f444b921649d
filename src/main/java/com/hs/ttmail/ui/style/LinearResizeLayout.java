/*
 * Forwards every size change of this LinearLayout to one optional listener, mirroring
 * ResizeLayout, so the same OnResizeListener works with either container.
 */
package com.hs.ttmail.ui.style;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout twin of ResizeLayout: reports each size change, e.g. the soft keyboard opening under
 * adjustResize, to a ResizeLayout.OnResizeListener.
 */
public class LinearResizeLayout extends LinearLayout {

	private ResizeLayout.OnResizeListener mListener;

	public LinearResizeLayout(Context context) {
		super(context);
	}

	public LinearResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(ResizeLayout.OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass runs first, so the listener sees the view already at its new size; with
		// no listener set, nothing is reported.
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
