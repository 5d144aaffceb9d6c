/*
 * Records one scan result (the time, address, name and signal strength) as a flow event. The
 * constructor sets every value once, getters only read them back, and no setter exists.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import java.util.Date;

public class MSLibre3DeviceFoundEvent extends MSLibre3Event {

    public MSLibre3DeviceFoundEvent(Date time, String deviceAddress, String deviceName, int rssi) {
        this.time = time;
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
        this.rssi = rssi;

    }

    public Date getTime() {
        return time;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getRssi() {
        return rssi;
    }

    private Date time;
    private String deviceAddress;
    private String deviceName;
    private int rssi;
    /**
     * Leaves the time out, so two results that differ only in time print the same; a null address
     * or name prints as null.
     */
    @Override
    public String toString() {
        return  super.toString()
                +" {" +
                "device address = " + deviceAddress +
                ", device name = " + deviceName +
                ", rssi = " + rssi +
                '}';
    }
}
