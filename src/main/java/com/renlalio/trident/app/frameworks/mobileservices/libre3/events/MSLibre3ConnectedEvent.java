package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import java.util.Date;

import scp.Loader;

public class MSLibre3ConnectedEvent extends MSLibre3Event {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		// Runs only after loadLibrary. The argument is specific to this class.
		Loader.l(-146866984);
	}

	public MSLibre3ConnectedEvent(Date theTime, String theDeviceAddress, String theSerialNumber, int theRssi) {
		super();
		Object[] state;

		// The native side packs the arguments and then fills in this instance's fields.
		state = $scp$B1e921947(theTime, theDeviceAddress, theSerialNumber, theRssi);
		// Must follow super() and the packing call, because it takes both this and the state
		// array.
		$scp$E1e921947(this, state);
	}

	public native Date getTime();

	public native String getDeviceAddress();

	public native String getSerialNumber();

	public native int getRssi();

	/**
	 * This is the only declared mutator. Time, device address and serial number have getters only.
	 */
	public native void setRssi(int value);

	@Override
	public native String toString();

	private static native void $scp$E1e921947(Object target, Object state);

	private static native Object[] $scp$B1e921947(Date time, String deviceAddress, String serialNumber, int rssi);

	private Date time;

	private String deviceAddress;

	private String serialNumber;

	private int rssi;
}
