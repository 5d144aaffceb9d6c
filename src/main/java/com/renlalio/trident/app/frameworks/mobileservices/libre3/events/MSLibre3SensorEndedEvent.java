/*
 * Reports that a sensor ended, with its serial number and an integer reason code, as a flow event.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3SensorEndedEvent extends MSLibre3Event {
    private String serialNumber;
    private int reasonCode;

    /**
     * Relies on the implicit super() call. There is no toString override, so logs show only the
     * inherited form.
     */
    public MSLibre3SensorEndedEvent(String serialNumber, int reasonCode) {
        this.serialNumber = serialNumber;
        this.reasonCode = reasonCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
