/*
 * Watches touches on their way down: dispatchTouchEvent feeds each event to a GestureDetector
 * before normal dispatch, and a completed single tap calls the one optional listener.
 */
package com.hs.ttmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Wraps the mail detail's ExpandableListView and reports a single tap anywhere inside it. The
 * touch is only watched: every event still goes on to the children as usual.
 */
public class ExpandListviewLayout extends LinearLayout {

	public interface OnSingleTapUpistener {
		void onSingleTapUp();
	}

	private OnSingleTapUpistener mListener;
	private GestureDetector mDetector;

	public ExpandListviewLayout(Context context) {
		super(context);
		init(context);
	}

	public ExpandListviewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// true keeps the detector following the gesture up to the finger lift.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A drag, fling or long press does not end in onSingleTapUp.
				if (mListener != null) {
					mListener.onSingleTapUp();
				}
				// Dispatch ignores what the detector returns; only the super call decides whether
				// the event was consumed.
				return false;
			}
		});
	}

	/**
	 * Replaces any previous listener; null stops the reports.
	 */
	public void setOnSingleTapUpistener(OnSingleTapUpistener l) {
		mListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Fed before dispatch and whether or not a child consumes the event, so taps on list rows
		// are reported too.
		mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
