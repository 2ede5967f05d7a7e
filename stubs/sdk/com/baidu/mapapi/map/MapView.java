/*
 * Stand-in for the Baidu Map SDK's MapView, usable in a layout as <com.baidu.mapapi.map.MapView>.
 * It draws no map tiles: a plain background with the markers of its ItemizedOverlays, placed by a
 * linear projection around the centre that getController() sets (north up). Markers are child
 * views, built by refresh() from getOverlays(); a click on one calls its overlay's onTap(index).
 * A screen can pin a view (a bubble) to a point with addView(view, new MapView.LayoutParams(w, h,
 * point, MapView.LayoutParams.BOTTOM_CENTER)) and take it off with removeView(view).
 * onResume/onPause do nothing; destroy drops the overlays and all child views.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends FrameLayout {
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final List<View> mMarkers = new ArrayList<View>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) {
			setBackgroundColor(0xFFEAE6DC);
		}
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void refresh() {
		for (View marker : mMarkers) {
			removeView(marker);
		}
		mMarkers.clear();
		int size = Math.round(16 * getResources().getDisplayMetrics().density);
		for (Overlay overlay : mOverlays) {
			if (!(overlay instanceof ItemizedOverlay)) {
				continue;
			}
			final ItemizedOverlay<?> itemized = (ItemizedOverlay<?>) overlay;
			for (int i = 0; i < itemized.size(); i++) {
				final int index = i;
				OverlayItem item = itemized.getItem(i);
				View marker = new MarkerView(getContext(), itemized.getMarker());
				marker.setContentDescription(item.getTitle());
				marker.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemized.onTap(index);
					}
				});
				// markers go below the views a screen pinned (bubbles)
				addView(marker, mMarkers.size(), new LayoutParams(size, size, item.getPoint(), Gravity.CENTER));
				mMarkers.add(marker);
			}
		}
		invalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		mOverlays.clear();
		mMarkers.clear();
		removeAllViews();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		GeoPoint center = mController.mCenter;
		// Latitude is scaled linearly here, as longitude is, unlike the Mercator projection of
		// Baidu's real map, where north-south spacing grows with latitude; points near the centre
		// land close to where Baidu would draw them, far ones less so.
		double pixelsPerDegree = 256 * Math.pow(2, mController.mZoom) / 360;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (child.getVisibility() == GONE || !(params instanceof LayoutParams)
					|| ((LayoutParams) params).mPoint == null) {
				continue;
			}
			LayoutParams lp = (LayoutParams) params;
			int x = getWidth() / 2 + (int) Math.round(
					(lp.mPoint.getLongitudeE6() - center.getLongitudeE6()) / 1e6 * pixelsPerDegree);
			int y = getHeight() / 2 - (int) Math.round(
					(lp.mPoint.getLatitudeE6() - center.getLatitudeE6()) / 1e6 * pixelsPerDegree);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int l = x - w / 2;
			int t = lp.mAlignment == LayoutParams.BOTTOM_CENTER ? y - h : y - h / 2;
			child.layout(l, t, l + w, t + h);
		}
	}

	/** A child view's size and the point it is pinned to; alignment says which part of the view sits on the point. */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		private final GeoPoint mPoint;
		private final int mAlignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			mPoint = point;
			mAlignment = alignment;
		}
	}

	/** One marker: the overlay's drawable, or a small solid circle. */
	private static class MarkerView extends View {
		private final Drawable mDrawable;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MarkerView(Context context, Drawable drawable) {
			super(context);
			mDrawable = drawable;
			mPaint.setColor(Color.RED);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mDrawable != null) {
				mDrawable.setBounds(0, 0, getWidth(), getHeight());
				mDrawable.draw(canvas);
			} else {
				canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
			}
		}
	}
}
