/*
 * Reports a scan failure as a flow event holding one integer reason code.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3ScanError extends MSLibre3Event{
    /**
     * Passed through as given, with no meaning attached, and not printed, since there is no
     * toString override.
     */
    private int reasonCode;

    public MSLibre3ScanError(int reasonCode) {
        super();
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
