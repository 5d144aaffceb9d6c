package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import java.util.Date;

/**
 * What ServiceAdaptor.initiateConnect needs to reconnect a libre3 sensor: what is known of it and
 * where its data left off. libre3BLESensor and libre3VirtualSensor read these fields.
 */
public class libre3SensorInitParam {
    public boolean firstConnect;
    public Date activationTime;
    public byte[] blePIN;
    public String serialNumber;
    public int lastLifeCountReceived;
    public int lastHistoricLifeCountReceived;
    public int lastEventReceived;
    public int securityVersion;
    public boolean useBLDirectConnect;
    public int wearDuration;
    public byte[] exportedkAuth;

    public libre3SensorInitParam() {
        super();
    }
}
