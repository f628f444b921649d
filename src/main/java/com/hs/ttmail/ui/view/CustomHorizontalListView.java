/*
 * Measure and layout drive everything. onMeasure, or onLayout if a change came after measuring,
 * rebuilds the children when mRebuild is set and measures each at unlimited width. onLayout then
 * places them end to end, computes mMaxScrollX, applies a pending selection and clamps the scroll.
 * Scrolling moves the view's own scrollX, set directly while dragging and by mScroller through
 * computeScroll during a fling, always clamped to 0..mMaxScrollX. onInterceptTouchEvent takes
 * every touch and feeds it to one GestureDetector, whose tap handler maps the point to a child.
 */
package com.hs.ttmail.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontal list: one child per adapter item, laid out left to right and vertically centred,
 * scrolled sideways by drag or fling. The adapter's data set is observed and every change
 * rebuilds the children. A tap on an item is reported to the OnItemClickListener with that item's
 * own child view, its position and the adapter's id.
 * Children are built once per data change, not on every layout, because the followers' adapter
 * starts an icon download from getView.
 */
public class CustomHorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * True until the children match the adapter; set by setAdapter and by every data change, and
	 * cleared by rebuildChildren.
	 */
	private boolean mRebuild = true;
	/**
	 * Index of the selected item, which is also its child index; INVALID_POSITION (-1) when
	 * nothing is selected.
	 */
	private int mSelectedPosition = INVALID_POSITION;
	/**
	 * Set by setSelection and used up by the next onLayout, which scrolls once to reveal the item.
	 */
	private boolean mSelectionPending;
	/**
	 * Largest scrollX allowed: content width plus padding minus view width, never below 0;
	 * recomputed in every onLayout.
	 */
	private int mMaxScrollX;
	private GestureDetector mDetector;
	private Scroller mScroller;

	/**
	 * Invalidation is handled like a change: both rebuild every child.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mRebuild = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public CustomHorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public CustomHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch down stops a running fling, so the finger takes over at the current
				// offset.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				ViewParent parent = getParent();
				if (parent != null) {
					// Once a drag starts, ancestors are told not to intercept, so a scrolling
					// parent cannot take over the rest of the gesture.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the finger's movement since the last event, positive when moving
				// left, so a 30 px swipe to the left raises scrollX by 30 and the content follows
				// the finger.
				scrollToClamped(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a fling to the right (positive velocityX) must lower
				// scrollX; the Scroller is bounded to 0..mMaxScrollX in x and fixed at 0 in y.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adding scrollX turns the tap's view x into content x, the coordinates the
				// children were laid out in.
				return clickChildAt((int) e.getX() + getScrollX(), (int) e.getY());
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts unscrolled with no selection, and its children are rebuilt at the
		// next layout.
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		mSelectedPosition = INVALID_POSITION;
		mSelectionPending = false;
		mRebuild = true;
		requestLayout();
		invalidate();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		// Null before the first rebuild, or when the position is past the last child.
		if (mSelectedPosition >= 0 && mSelectedPosition < getChildCount()) {
			return getChildAt(mSelectedPosition);
		}
		return null;
	}

	/**
	 * Marks the item and scrolls just far enough to show it whole.
	 */
	@Override
	public void setSelection(int position) {
		// Not checked against the item count; an out-of-range position selects nothing when layout
		// runs.
		mSelectedPosition = position;
		mSelectionPending = true;
		requestLayout();
	}

	private void rebuildChildren() {
		// Old children are offered back as convertView, position by position.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		// The in-layout removal asks for no new layout while a measure or layout pass is already
		// running.
		removeAllViewsInLayout();
		int count = getCount();
		for (int i = 0; i < count; i++) {
			// Old child i is offered for position i; when the data shrank, the old views past the
			// new count are dropped.
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			// The last argument, true, stops each add from scheduling another layout pass.
			addViewInLayout(child, -1, lp, true);
		}
		mRebuild = false;
	}

	private void measureItems(int heightMeasureSpec) {
		// UNSPECIFIED width lets each item take its natural width, since the row scrolls instead
		// of fitting the view.
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Height follows this view's height spec minus the vertical padding; a MATCH_PARENT
			// width under the unspecified spec stays unspecified too.
			child.measure(getChildMeasureSpec(widthSpec, 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rebuilding here makes the measured size reflect the adapter's current contents.
		if (mRebuild) {
			rebuildChildren();
		}
		measureItems(heightMeasureSpec);
		int contentWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			contentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// E.g. three 100 px items with 10 px side padding ask for 320; under AT_MOST 250 the view
		// takes 250, and the extra 70 becomes scroll range.
		int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(Math.max(maxHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Covers a data change that arrives after measuring: the children are built and measured
		// here, at most the laid-out height, so this pass can still place them.
		if (mRebuild) {
			rebuildChildren();
			measureItems(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
		}
		int innerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Centres the child vertically inside the padding; a child taller than that space is
			// pinned to the top padding instead of going above it.
			int childTop = getPaddingTop() + Math.max(0, (innerHeight - h) / 2);
			child.layout(x, childTop, x + w, childTop + h);
			x += w;
		}
		// With the 320 px content in a 250 px view this gives 70; content narrower than the view
		// gives 0, so it cannot scroll.
		mMaxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
		if (mSelectionPending) {
			mSelectionPending = false;
			View selected = getSelectedView();
			if (selected != null) {
				// The visible content range in scroll coordinates; the item is scrolled in from
				// whichever side it lies past, and left where it is if already fully visible.
				int visibleLeft = getScrollX() + getPaddingLeft();
				int visibleRight = getScrollX() + (right - left) - getPaddingRight();
				if (selected.getLeft() < visibleLeft) {
					// Lines the item's left edge up with the left padding.
					scrollTo(selected.getLeft() - getPaddingLeft(), 0);
				} else if (selected.getRight() > visibleRight) {
					// Lines the item's right edge up with the right padding.
					scrollTo(selected.getRight() - (right - left) + getPaddingRight(), 0);
				}
			}
		}
		// A shorter list after a data change may leave the old offset past the new end.
		scrollToClamped(getScrollX());
	}

	private void scrollToClamped(int x) {
		// Keeps scrollX within 0..mMaxScrollX, e.g. 90 becomes 70 and -5 becomes 0; scrollTo runs
		// only when the value actually changes.
		int clamped = Math.max(0, Math.min(x, mMaxScrollX));
		if (clamped != getScrollX()) {
			scrollTo(clamped, 0);
		}
	}

	@Override
	public void computeScroll() {
		// While the fling runs, each frame moves to the Scroller's position and asks for another
		// frame; this stops once computeScrollOffset reports the fling finished.
		if (mScroller.computeScrollOffset()) {
			scrollToClamped(mScroller.getCurrX());
			postInvalidate();
		}
	}

	/**
	 * x and y are in content coordinates (scroll offset included).
	 */
	private boolean clickChildAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Right and bottom edges are exclusive, so a point on the border between two items
			// goes to the right-hand one.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				// Children are built for every position from 0, so the child index is the position.
				return performItemClick(child, i, mAdapter.getItemId(i));
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch is the list's own: items are reached through the click listener, not by
		// their own touch handling.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector gets every event, including the final up or cancel, and the list always
		// consumes it.
		mDetector.onTouchEvent(event);
		return true;
	}
}
