/*
 * Holds one back-filled reading, unchangeable once built: its time as epoch milliseconds, life
 * count, value in mg/dL, dqFlag and whether it is clinical.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import java.util.Date;

/**
 * One historical reading of a back-fill batch (MSLibre3HistoricalReadingEvent).
 */
public class libre3BackFillData {
    private final long readingTimeMillis;
    private final int lifeCount;
    private final int valueMgDl;
    private final int dqFlag;
    private final boolean isClinical;

    public libre3BackFillData(long readingTimeMillis, int lifeCount, int valueMgDl, int dqFlag, boolean isClinical) {
        this.readingTimeMillis = readingTimeMillis;
        this.lifeCount = lifeCount;
        this.valueMgDl = valueMgDl;
        this.dqFlag = dqFlag;
        this.isClinical = isClinical;
    }

    /**
     * Builds a new Date from the stored milliseconds on each call, so a caller cannot change the
     * reading's time through it.
     */
    public Date getReadingTime() { return new Date(readingTimeMillis); }

    public int getLifeCount() { return lifeCount; }

    public int getValueMgDl() { return valueMgDl; }

    public int getDqFlag() { return dqFlag; }

    public boolean isClinical() { return isClinical; }

    @Override
    public String toString() {
        // Leaves out isClinical; for example, life count 12 at 1000 ms with 95 mg/dL and dqFlag 0
        // gives "lc=12,t=1000,mgdl=95,dq=0".
        return "lc=" + lifeCount + ",t=" + readingTimeMillis + ",mgdl=" + valueMgDl + ",dq=" + dqFlag;
    }
}
