/*
 * Stand-in for the Baidu Map SDK's Overlay: something a MapView shows over the map
 * (see MapView.getOverlays()). The stand-in MapView shows ItemizedOverlay markers only.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
