/*
 * Stand-in for the Baidu location SDK: the options of a LocationClient. Only the scan span and
 * whether an address is wanted change what the stand-in delivers.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType = "gcj02";
	boolean isNeedAddress;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	/** Milliseconds between fixes; below 1000 a single fix is delivered, as in the real SDK. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
