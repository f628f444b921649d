/*
 * Sizes a ListView to its content by building every adapter row with getView, measuring it and
 * writing the summed height into the list's layout params. This makes a list inside another
 * scrolling container as tall as all its rows. It has to be called again after the adapter's data
 * changes; before the list's first layout, rows are measured without a width limit.
 */
package com.hs.ttmail.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizing help for a ListView placed inside another scrolling container, where it would otherwise
 * show only its first row.
 */
public class ListViewUtility {

	/**
	 * Sets the list's height to the sum of all its rows, dividers and padding, so every row is
	 * laid out. Does nothing without an adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// rows are measured at the list's width once it has one, so wrapping text is counted
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		// AT_MOST lets a row be narrower than the list but makes its text wrap at the list width;
		// UNSPECIFIED is used before the first layout, when the width is still 0.
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A fresh row is built for each position, with no recycled view, so every row is
			// measured from scratch.
			View item = adapter.getView(i, null, listView);
			// Rows without layout params get a match-parent width and a wrap-content height before
			// they are measured.
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, heightSpec);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			return;
		}
		// Dividers lie only between rows: three rows of 50 with a 2-pixel divider and 4-pixel
		// padding top and bottom give 150 + 4 + 8 = 162.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, count - 1)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
