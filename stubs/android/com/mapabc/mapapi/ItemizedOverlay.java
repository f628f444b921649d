// Stand-in for the MapABC map SDK's ItemizedOverlay: a list of OverlayItems drawn as markers, one of which may have the focus.
package com.mapabc.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay<?> overlay, OverlayItem newFocus);
	}

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;
	private OnFocusChangeListener onFocusChangeListener;

	/** The marker is drawn with the bottom centre of its bounds on each item's point. */
	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads every item from createItem; call it after the items change. */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
		if (focus != null && !items.contains(focus)) {
			setFocus(null);
		}
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	public Item getFocus() {
		return focus;
	}

	/** Tells the listener when the focus moves to another item (or to none). */
	protected void setFocus(Item item) {
		if (item == focus) {
			return;
		}
		focus = item;
		if (onFocusChangeListener != null) {
			onFocusChangeListener.onFocusChanged(this, item);
		}
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		onFocusChangeListener = listener;
	}

	/** A tap on the marker of item index: focuses it. */
	protected boolean onTap(int index) {
		setFocus(getItem(index));
		return true;
	}

	/** Hit-tests the markers, topmost (last drawn) first. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			projection.toPixels(items.get(i).getPoint(), at);
			if (markerRect(at).contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (!shadow && defaultMarker != null) {
			Projection projection = mapView.getProjection();
			Rect bounds = defaultMarker.getBounds();
			Point at = new Point();
			for (Item item : items) {
				projection.toPixels(item.getPoint(), at);
				canvas.save();
				canvas.translate(at.x - bounds.centerX(), at.y - bounds.bottom);
				defaultMarker.draw(canvas);
				canvas.restore();
			}
		}
		return super.draw(canvas, mapView, shadow, when);
	}

	private Rect markerRect(Point at) {
		if (defaultMarker == null) {
			return new Rect();
		}
		Rect bounds = defaultMarker.getBounds();
		int left = at.x - bounds.width() / 2;
		int top = at.y - bounds.height();
		return new Rect(left, top, left + bounds.width(), at.y);
	}
}
