/*
 * Stand-in for the Baidu Map SDK's MKGeneralListener: the map engine's reports on the network and
 * on the key check. The stand-in BMapManager has neither, so it never calls this listener.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
