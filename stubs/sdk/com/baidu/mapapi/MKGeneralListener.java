/*
 * Stand-in for the Baidu Map SDK's MKGeneralListener, the listener BMapManager.init takes for the map
 * engine's reports on the network and on the key check. The stand-in BMapManager has neither, so the
 * listener has nothing to be told.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
