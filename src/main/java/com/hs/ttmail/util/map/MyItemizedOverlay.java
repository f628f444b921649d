/*
 * Keeps its places in a list that backs ItemizedOverlay's createItem and size, and calls populate
 * after every change so the base class reads its items again. onTap is the one entry point for
 * selecting a place: it bounds-checks the index and gives that item focus through setFocus.
 */
package com.hs.ttmail.util.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Map markers for a list of places, all drawn with one marker drawable (its bounds already set).
 * Tapping a marker, or calling onTap from code, focuses that place, which fires the
 * OnFocusChangeListener that shows its popup.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private final List<OverlayItem> overlays = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Context context, Drawable marker) {
		super(marker);
		// Calling populate on the still-empty list at construction sets the base class up with
		// zero items before any place is added.
		populate();
	}

	public void addOverlay(OverlayItem item) {
		overlays.add(item);
		// populate makes the base class read size and createItem again, so that the new place is
		// included.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	/**
	 * Public so the map screen can focus a place without a tap; false for an index that is no
	 * place.
	 */
	@Override
	public boolean onTap(int index) {
		if (index < 0 || index >= size()) {
			return false;
		}
		// getItem returns the item that the base class built through createItem for this index.
		setFocus(getItem(index));
		return true;
	}
}
