/*
 * Pairs a sensor serial number with its raw factory bytes as a flow event.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3FactoryDataEvent extends MSLibre3Event {

    private String serialNumber;
    private byte[] factoryData;

    public MSLibre3FactoryDataEvent(String serialNumber, byte[] factoryData) {
        this.serialNumber = serialNumber;
        this.factoryData = factoryData;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Returns the very array passed to the constructor, so a change made by a caller is visible in
     * this event.
     */
    public byte[] getFactoryData() {
        return factoryData;
    }
}
