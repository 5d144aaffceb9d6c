/*
 * Holds one event-log entry of a sensor as a flow event: its serial number, position, event and
 * error codes, life count and a display flag. The constructor fixes every value. Only the serial
 * number field is package-private, so other classes in this package can overwrite it.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3EventLogEvent extends MSLibre3Event {
    String serialNumber;
    private int index;
    private int eventData;
    private int errorData;
    private int lifeCount;
    private boolean display;

    public MSLibre3EventLogEvent(String serialNumber, int index, int eventData, int errorData, int lifeCount, boolean display){
        super();
        this.serialNumber = serialNumber;
        this.index = index;
        this.eventData = eventData;
        this.errorData = errorData;
        this.lifeCount = lifeCount;
        this.display = display;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getIndex() {
        return index;
    }

    public int getEventData() {
        return eventData;
    }

    public int getErrorData() {
        return errorData;
    }

    public int getLifeCount() {
        return lifeCount;
    }

    /**
     * Returns the display flag given at construction; it is named as a predicate, without a get
     * prefix.
     */
    public boolean needsDisplay() {
        return display;
    }

    /**
     * Quotes only the serial number, so a null serial prints as 'null', while the integers print
     * as plain decimals.
     */
    @Override
    public String toString() {
        return  super.toString()
                +" {" +
                "serialNumber='" + serialNumber + '\'' +
                ", index=" + index +
                ", eventData=" + eventData +
                ", errorData=" + errorData +
                ", lifeCount=" + lifeCount +
                ", display=" + display +
                '}';
    }
}
