package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import java.util.UUID;

/**
 * The UUIDs of the sensor's BLE characteristics, by which libre3BLESensor routes notifications.
 * Their values belong to the sensor and are not in the project; like the other constants of this
 * package they are left to the native code, so until it sets them no characteristic matches.
 */
public class MSLibre3Constants {
    public static UUID LIBRE3_CHAR_GLUCOSE_DATA;
    public static UUID LIBRE3_CHAR_PATCH_STATUS;
    public static UUID LIBRE3_CHAR_HISTORIC_DATA;
    public static UUID LIBRE3_CHAR_PATCH_CONTROL;
    public static UUID LIBRE3_CHAR_EVENT_LOG;
    public static UUID LIBRE3_CHAR_FACTORY_DATA;
    public static UUID LIBRE3_CHAR_CLINICAL_DATA;
    public static UUID LIBRE3_SEC_CHAR_CERT_DATA;
    public static UUID LIBRE3_SEC_CHAR_CHALLENGE_DATA;
    public static UUID LIBRE3_SEC_CHAR_COMMAND_RESPONSE;
}
