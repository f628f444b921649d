/*
 * Reports every size change of this RelativeLayout to one optional listener, after the superclass
 * has handled it. Setting a listener replaces the previous one, and null turns reporting off.
 */
package com.hs.ttmail.ui.style;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the screens with a reply box. With adjustResize the window shrinks while the soft
 * keyboard is up, so each size change is reported to the listener, which compares h with oldh.
 */
public class ResizeLayout extends RelativeLayout {

	/**
	 * Gets the new and old width and height; an h below oldh means the view shrank, e.g. from 800
	 * to 500 when the keyboard takes 300.
	 */
	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener mListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout arrives with oldw = oldh = 0; listeners skip it themselves.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
