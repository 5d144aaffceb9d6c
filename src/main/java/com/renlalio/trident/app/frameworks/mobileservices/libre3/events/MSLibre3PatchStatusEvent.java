/*
 * Carries one status report of a patch as a flow event: its serial number, state, event and error
 * codes, current life count, two disconnect reasons and a display flag. The constructor fixes
 * every value, and getters read them back. This class does not interpret any of the codes.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3PatchStatusEvent extends MSLibre3Event {
    private String serialNumber;
    private int patchState;
    private int patchEventData;
    private int patchErrorData;
    private int currentLifeCount;
    /**
     * The app and stack reasons are kept in separate fields, so neither overwrites the other.
     */
    private int appDisconnectReason;
    private int stackDisconnectReason;
    private boolean display;

    /**
     * Takes six ints in a row. Java matches them only by position, so passing the app and stack
     * reasons in swapped order compiles and silently mixes them up.
     */
    public MSLibre3PatchStatusEvent(String serialNumber, int patchState, int patchEventData, int patchErrorData,
            int currentLifeCount, int appDisconnectReason, int stackDisconnectReason, boolean display) {
        this.serialNumber = serialNumber;
        this.patchState = patchState;
        this.patchEventData = patchEventData;
        this.patchErrorData = patchErrorData;
        this.currentLifeCount = currentLifeCount;
        this.appDisconnectReason = appDisconnectReason;
        this.stackDisconnectReason = stackDisconnectReason;
        this.display = display;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getPatchState() {
        return patchState;
    }

    public int getPatchEventData() {
        return patchEventData;
    }

    public int getPatchErrorData() {
        return patchErrorData;
    }

    public int getCurrentLifeCount() {
        return currentLifeCount;
    }

    public int getAppDisconnectReason() {
        return appDisconnectReason;
    }

    public int getStackDisconnectReason() {
        return stackDisconnectReason;
    }

    public boolean getDisplay() {
        return display;
    }

    /**
     * Quotes only the serial number, e.g. a null serial prints serialNumber='null', while every
     * code prints as a decimal.
     */
    @Override
    public String toString() {
        return  super.toString() +" {" +
                "serialNumber='" + serialNumber + '\'' +
                ", patchState=" + patchState +
                ", patchEventData=" + patchEventData +
                ", patchErrorData=" + patchErrorData +
                ", currentLifeCount=" + currentLifeCount +
                ", appDisconnectReason=" + appDisconnectReason +
                ", stackDisconnectReason=" + stackDisconnectReason +
                ", display=" + display +
                '}';
    }
}
