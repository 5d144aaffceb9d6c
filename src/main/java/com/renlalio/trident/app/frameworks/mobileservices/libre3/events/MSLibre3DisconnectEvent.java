/*
 * Captures one disconnection as a flow event: when it happened, the device address, the serial
 * number and an integer reason. The values are fixed at construction and exposed only through
 * getters.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import java.util.Date;

public class MSLibre3DisconnectEvent extends MSLibre3Event{
    private Date disconnectTime;
    private String deviceAddress;
    private String serialNumber;
    /**
     * Kept as a raw int; this class gives the codes no meaning.
     */
    private int reason;

    public MSLibre3DisconnectEvent(Date disconnectTime, String deviceAddress, String serialNumber, int reason) {
        this.disconnectTime = disconnectTime;
        this.deviceAddress = deviceAddress;
        this.serialNumber = serialNumber;
        this.reason = reason;
    }

    public Date getDisconnectTime() {
        return disconnectTime;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getReason() {
        return reason;
    }

    /**
     * Renders the time through Date.toString, in the default time zone. Strings are quoted, so a
     * null address prints as 'null'.
     */
    @Override
    public String toString() {
        return  super.toString()
                +" {" +
                "disconnectTime=" + disconnectTime +
                ", deviceAddress='" + deviceAddress + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", reason=" + reason +
                '}';
    }

}
