/*
 * Stand-in for the Baidu Location SDK's LocationClient (the device's position). It hands its
 * listeners the last known position from Android's LocationManager (GPS_PROVIDER, then
 * NETWORK_PROVIDER; under Robolectric a run sets it through ShadowLocationManager). A fix is
 * delivered on the main looper after start(), and after requestLocation() while started; it is
 * dropped if the client was stopped in between. With no known position (or no location
 * permission) it reports latitude 0 / longitude 0.
 * requestLocation() returns 0 when a fix was requested, 1 when the client is not started.
 */
package com.baidu.location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		mStarted = true;
		postFix();
	}

	public void stop() {
		mStarted = false;
	}

	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		postFix();
		return 0;
	}

	private void postFix() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				Location last = lastKnown();
				BDLocation fix = last == null ? new BDLocation(0, 0)
						: new BDLocation(last.getLatitude(), last.getLongitude());
				for (BDLocationListener listener : mListeners) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	private Location lastKnown() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return last != null ? last : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}
}
