/*
 * Stand-in for the Baidu Location SDK's LocationClientOption: the settings a LocationClient is given.
 * The stand-in client reads the device's last known position the same way whatever is set here
 * (no periodic scanning, positions as Android gives them), so the setters only accept their values.
 */
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}
}
