// Stand-in for the MapABC map SDK's MapView: no map tiles, a plain background with a grid that pans and zooms, overlays drawn over it and child views placed at map points.
package com.mapabc.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	/** Places a child view at a map point; alignment is Gravity bits saying which part of the child sits on it. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	private static final int TILE = 256;
	private static final int GRID = 64;
	private static final double MAX_LATITUDE = 85.05112878;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Projection projection = new MercatorProjection();
	private final Paint gridPaint = new Paint();
	private ZoomControls zoomControls;
	private int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/** The key unlocked the vendor's map tiles; nothing here needs it. */
	public MapView(Context context, String apiKey) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xE0));
		gridPaint.setColor(Color.rgb(0xD4, 0xCF, 0xC2));
		gridPaint.setStrokeWidth(1);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(controller.getZoom() + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(controller.getZoom() - 1);
				}
			});
			addView(zoomControls, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (zoomControls != null) {
			zoomControls.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}

	/** The centre or zoom changed: children move and the map redraws. */
	void onMapMoved() {
		if (zoomControls != null) {
			zoomControls.setIsZoomInEnabled(controller.getZoom() < MapController.MAX_ZOOM);
			zoomControls.setIsZoomOutEnabled(controller.getZoom() > MapController.MIN_ZOOM);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point at = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = 0;
			int top = 0;
			if (child == zoomControls) {
				left = getWidth() - w;
				top = getHeight() - h;
			} else if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (lp.point != null) {
					projection.toPixels(lp.point, at);
				} else {
					at.set(getWidth() / 2, getHeight() / 2);
				}
				switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.LEFT:
					left = at.x;
					break;
				case Gravity.RIGHT:
					left = at.x - w;
					break;
				default:
					left = at.x - w / 2;
					break;
				}
				switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.TOP:
					top = at.y;
					break;
				case Gravity.BOTTOM:
					top = at.y - h;
					break;
				default:
					top = at.y - h / 2;
					break;
				}
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Grid lines sit at fixed world pixels, so they move with the map.
		double originX = worldX(controller.getCenter()) - width / 2.0;
		double originY = worldY(controller.getCenter()) - height / 2.0;
		for (double x = -floorMod(originX, GRID); x < width; x += GRID) {
			canvas.drawLine((float) x, 0, (float) x, height, gridPaint);
		}
		for (double y = -floorMod(originY, GRID); y < height; y += GRID) {
			canvas.drawLine(0, (float) y, width, (float) y, gridPaint);
		}
		long when = getDrawingTime();
		boolean again = false;
		for (Overlay overlay : overlays) {
			again |= overlay.draw(canvas, this, true, when);
		}
		for (Overlay overlay : overlays) {
			again |= overlay.draw(canvas, this, false, when);
		}
		if (again) {
			postInvalidate();
		}
	}

	/** Dragging pans the map; a tap goes to the overlays, topmost first. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int dx = Math.round(event.getX() - lastX);
				int dy = Math.round(event.getY() - lastY);
				controller.setCenter(projection.fromPixels(getWidth() / 2 - dx, getHeight() / 2 - dy));
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
				invalidate();
				performClick();
			}
			return true;
		default:
			dragging = false;
			return true;
		}
	}

	private double worldSize() {
		return (double) TILE * (1L << controller.getZoom());
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1e6 / 360.0 + 0.5) * worldSize();
	}

	private double worldY(GeoPoint p) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, p.getLatitudeE6() / 1e6));
		double rad = Math.toRadians(lat);
		double merc = Math.log(Math.tan(Math.PI / 4 + rad / 2));
		return (0.5 - merc / (2 * Math.PI)) * worldSize();
	}

	private static double floorMod(double a, double m) {
		return a - Math.floor(a / m) * m;
	}

	/** Web Mercator at the controller's zoom, with the controller's centre in the middle of the view. */
	private class MercatorProjection implements Projection {

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			GeoPoint center = controller.getCenter();
			out.x = (int) Math.round(worldX(in) - worldX(center) + getWidth() / 2.0);
			out.y = (int) Math.round(worldY(in) - worldY(center) + getHeight() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			GeoPoint center = controller.getCenter();
			double size = worldSize();
			double wx = worldX(center) + x - getWidth() / 2.0;
			double wy = worldY(center) + y - getHeight() / 2.0;
			double lon = (wx / size - 0.5) * 360.0;
			double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - wy / size) * 2 * Math.PI)) - Math.PI / 2);
			return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
		}
	}
}
