/*
 * Bundles one fast reading of a sensor as a flow event: a current value with its life count and
 * quality error, a historic value with its own, and the raw bytes. The constructor sets every
 * field once, and this class has no toString override.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import java.util.Date;

public class MSLibre3FastDataEvent extends MSLibre3Event {

    /**
     * The parameter spelled dqErrror is stored in dqError. All arguments are positional ints, so
     * swapping two of them still compiles.
     */
    public MSLibre3FastDataEvent(String serialNumber, Date readingTime, int valueMgDl, int lifeCount, int dqErrror, int historicMgDl, int historicLifeCount, int historicDQError, byte[] rawData) {
        this.serialNumber = serialNumber;
        this.readingTime = readingTime;
        this.valueMgDl = valueMgDl;
        this.lifeCount = lifeCount;
        this.dqError = dqErrror;
        this.historicMgDl = historicMgDl;
        this.historicLifeCount = historicLifeCount;
        this.historicDQError = historicDQError;
        this.rawData = rawData;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Date getReadingTime() {
        return readingTime;
    }

    public int getValueMgDl() {
        return valueMgDl;
    }

    public int getLifeCount() {
        return lifeCount;
    }

    public int getDqError() {
        return dqError;
    }

    public int getHistoricMgDl() {
        return historicMgDl;
    }

    public int getHistoricLifeCount() {
        return historicLifeCount;
    }

    public int getHistoricDQError() {
        return historicDQError;
    }

    /**
     * Returns the same array the constructor received, not a copy.
     */
    public byte[] getRawData() {
        return rawData;
    }

    /**
     * Package-private, unlike the other fields, so other classes in this package can read or
     * replace it directly.
     */
    String serialNumber;
    private Date readingTime;
    private int valueMgDl;
    private int lifeCount;
    private int dqError;
    private int historicMgDl;
    private int historicLifeCount;
    private int historicDQError;
    private byte[] rawData;

}
