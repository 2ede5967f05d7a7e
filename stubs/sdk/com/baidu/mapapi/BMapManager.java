/*
 * Stand-in for the Baidu Map SDK's BMapManager, the map engine a map screen initialises before it
 * shows a MapView. The stand-in MapView draws by itself, so the engine only accepts the calls:
 * init, start and stop succeed (true) and destroy does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
