/*
 * Carries in public, mutable fields what an activation needs: the NFC-V tag to talk to, the
 * receiver and transmitter identity, the user territory level, and the lists of last used sensors
 * and supported puck generations.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.nfc.tech.NfcV;

import java.util.List;

/**
 * What ServiceAdaptor.activateDevice needs to activate a libre3 sensor over NFC.
 */
public class libre3ActivateParam {
    public NfcV nfcV;
    /**
     * A boxed Long, so unlike the int fields it may be null.
     */
    public Long receiverId;
    public String transmitterId;
    public int userTerritoryLevel;
    public String transmitterSerialNumber;
    public List<String> lastUsedSensors;
    public List<Integer> supportedPuckGenerations;

    /**
     * Keeps the caller's lists themselves, not copies, so later changes to them show through.
     */
    public libre3ActivateParam(NfcV nfcV, Long receiverId, String transmitterId, int userTerritoryLevel,
                               String transmitterSerialNumber, List<String> lastUsedSensors,
                               List<Integer> supportedPuckGenerations) {
        this.nfcV = nfcV;
        this.receiverId = receiverId;
        this.transmitterId = transmitterId;
        this.userTerritoryLevel = userTerritoryLevel;
        this.transmitterSerialNumber = transmitterSerialNumber;
        this.lastUsedSensors = lastUsedSensors;
        this.supportedPuckGenerations = supportedPuckGenerations;
    }
}
