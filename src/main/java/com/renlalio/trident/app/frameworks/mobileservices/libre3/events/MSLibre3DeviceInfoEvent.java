/*
 * Groups descriptive strings about a device, such as serial number, versions and durations, into a
 * flow event. No constructor or setter here fills them. The fields are package-private, so classes
 * in this package assign them directly before the event is used.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3DeviceInfoEvent extends MSLibre3Event {

    /**
     * A field that is never assigned prints as 'null' in toString, because each value is wrapped
     * in single quotes.
     */
    String serialNumber;
    String generation;

    String SWVersion;

    String HWVersion;
    String FWVersion;

    String localization;
    String productType;

    String warmupDuration;
    String wearDuration;

    @Override
    public String toString() {
        return  super.toString()
                +" {" +
                "SerialNumber='" + serialNumber + '\'' +
                ", generation='" + generation + '\'' +
                ", SWVersion='" + SWVersion + '\'' +
                ", HWVersion='" + HWVersion + '\'' +
                ", FWVersion='" + FWVersion + '\'' +
                ", localization='" + localization + '\'' +
                ", product type='" + productType + '\'' +
                ", warmup duration='" + warmupDuration + '\'' +
                ", wear duration='" + wearDuration + '\'' +
                '}';
    }

}
