/*
 * Reports, for one serial number, how many minutes remain, as a flow event built once and read
 * through getters.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3ESACheckEvent extends MSLibre3Event {
    private String serialNumber;
    /**
     * Plain int minutes; the class applies no bounds, so zero or negative values pass through
     * unchanged.
     */
    private int remainingDurationMinutes;

    public MSLibre3ESACheckEvent(String serialNumber, int remainingDurationMinutes) {
        this.serialNumber = serialNumber;
        this.remainingDurationMinutes = remainingDurationMinutes;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getRemainingDurationMinutes() {
        return remainingDurationMinutes;
    }

    /**
     * Uses the short keys sn and remainingMinutes, e.g. " {sn=X1, remainingMinutes=30}".
     */
    @Override
    public String toString() {
        return  super.toString() +" {" +
                "sn=" + serialNumber +
                ", remainingMinutes=" + remainingDurationMinutes +
                '}';
    }
}
