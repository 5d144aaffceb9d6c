package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * The devices ServiceAdaptor runs. Its work is done by ServiceAdaptor's native code; no code in
 * the project calls a member of it.
 */
public class MSDeviceManager {
}
