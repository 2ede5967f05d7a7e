/*
 * Stand-in for the Baidu Map SDK's ItemizedOverlay: a set of markers on a MapView. Add it to
 * MapView.getOverlays() and call MapView.refresh() to show its items; a click on a marker calls
 * onTap(index), which a screen overrides. Each marker shows defaultMarker, or a small solid circle
 * when that is null.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.drawable.Drawable;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mMarker = defaultMarker;
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	public int size() {
		return mItems.size();
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	protected boolean onTap(int index) {
		return false;
	}

	Drawable getMarker() {
		return mMarker;
	}
}
