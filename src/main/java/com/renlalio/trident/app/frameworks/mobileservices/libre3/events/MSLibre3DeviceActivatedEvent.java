/*
 * Builds an MSLibre3Event that carries a device's activation details, with every step after
 * super() done natively. The constructor hands all sixteen arguments to one native call that
 * returns an Object array. It then passes that array, together with this instance, to a second
 * native call. Every getter and toString are native too, so the private fields below are never
 * read or written by Java code here.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import java.util.Date;

import scp.Loader;

public class MSLibre3DeviceActivatedEvent extends MSLibre3Event {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		Loader.l(-1955642236);
	}

	public MSLibre3DeviceActivatedEvent(int theDeviceType,
			String theDeviceUID, String theSerialNumber, int theGeneration,
			int theLocalization, int theProductType, String theFwVersion,
			Date theActivationDateUTC, int theSecurityVersion,
			int theStatus, int theWarmupDuration, long theReaderID, double theTimerAcceleration, 
			byte[] theBlePin, int theWearDuration, boolean isBootStrapped) {
		super();
		// The native side packs the arguments and then fills in this instance's fields.
		Object[] state = $scp$B5710fef9(theDeviceType,
				theDeviceUID, theSerialNumber, theGeneration,
				theLocalization, theProductType, theFwVersion,
				theActivationDateUTC, theSecurityVersion,
				theStatus, theWarmupDuration, theReaderID, theTimerAcceleration, theBlePin, theWearDuration,
				isBootStrapped);
		// Depends on the array returned by the call above, so the two calls cannot be swapped.
		$scp$E5710fef9(this, state);
	}

	public native int getDeviceType();

	public native String getDeviceUID();

	public native String getSerialNumber();

	public native int getGeneration();

	public native int getLocalization();

	public native int getProductType();

	public native String getFwVersion();

	public native Date getActivationDateUTC();

	public native int getSecurityVersion();

	public native int getStatus();

	public native int getWarmupDuration();

	public native long getReaderID();

	public native double getTimerAcceleration();

	public native int getWearDuration();

	public native boolean isBootStrappedEvent();

	/**
	 * Unlike the other getters, this one has no matching field, so its answer is derived entirely
	 * in native code.
	 */
	public native boolean isPatchInWarmup();

	public native byte[] getBlePin();

	@Override
	public native String toString();

	private static native void $scp$E5710fef9(Object target, Object state);

	/**
	 * Its parameter order matches the constructor's exactly, with blePin after timerAcceleration,
	 * so keep the two lists in step when editing either.
	 */
	private static native Object[] $scp$B5710fef9(int deviceType,
			String deviceUID, String serialNumber, int generation,
			int localization, int productType, String fwVersion,
			Date activationDate, int securityVersion, int status,
			int warmupDuration, long readerID, double timerAcceleration,
			byte[] blePin, int wearDuration, boolean isBootStrapped);

	private int deviceType;

	private String deviceUID;

	private String serialNumber;

	private int generation;

	private int localization;

	private int productType;

	private String fwVersion;

	private Date activationDateUTC;

	private int securityVersion;

	private int status;

	private int warmupDuration;

	private long readerID;

	private double timerAcceleration;

	private byte[] blePin;

	private int wearDuration;

	private boolean isBootStrapped;
}
