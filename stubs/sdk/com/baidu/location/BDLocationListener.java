/*
 * Stand-in for the Baidu Location SDK's BDLocationListener: receives position fixes from a
 * LocationClient. The stand-in client never reports points of interest, so onReceivePoi is not called.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
