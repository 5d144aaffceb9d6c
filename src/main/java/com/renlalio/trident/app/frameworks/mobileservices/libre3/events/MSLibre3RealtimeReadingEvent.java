/*
 * Carries one realtime glucose reading of a sensor as a flow event. It holds the current and
 * uncapped values, a projection, the rate of change, the trend and temperature data. It also holds
 * range and condition codes, quality and alarm flags, the raw bytes and the matching historic
 * value. The constructor fixes most values, but the three alarm flags, the state map and the
 * signal strength can be changed later through setters. Code that receives the event can therefore
 * adjust them before passing it on.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import java.util.Date;

public class MSLibre3RealtimeReadingEvent extends MSLibre3Event {

    /**
     * Takes twenty-one arguments by position, many of them adjacent ints, so a misordered call
     * still compiles. alarmEpisodeFlag comes before alarmRemoveFlag here, the reverse of the field
     * order below.
     */
    public MSLibre3RealtimeReadingEvent(String serialNumber, int lifeCount, Date localTime, int valueMgDl, int uncappedValueMgDl,
                                        int projectedGlucose, int rateOfChange, boolean actionable, int trend, int temperature,
                                        int temperatureRange, int resultRange, int sensorCondition, int dqFlag, int alarmPresentFlag,
                                        int alarmEpisodeFlag, int alarmRemoveFlag, byte[] rawData, int historicValueMgDl,
                                        int historicLifeCount, boolean backFillInProgress) {
        this.serialNumber = serialNumber;
        this.lifeCount = lifeCount;
        this.localTime = localTime;
        this.valueMgDl = valueMgDl;
        this.uncappedValueMgDl = uncappedValueMgDl;
        this.projectedGlucose = projectedGlucose;
        this.rateOfChange = rateOfChange;
        this.actionable = actionable;
        this.trend = trend;
        this.temperature = temperature;
        this.temperatureRange = temperatureRange;
        this.resultRange = resultRange;
        this.sensorCondition = sensorCondition;
        this.dqFlag = dqFlag;
        this.alarmPresentFlag = alarmPresentFlag;
        this.alarmEpisodeFlag = alarmEpisodeFlag;
        this.alarmRemoveFlag = alarmRemoveFlag;
        this.rawData = rawData;
        this.historicValueMgDl = historicValueMgDl;
        this.historicLifeCount = historicLifeCount;
        this.backFillInProgress = backFillInProgress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getLifeCount() {
        return lifeCount;
    }

    public Date getLocalTime() {
        return localTime;
    }

    public int getValueMgDl() {
        return valueMgDl;
    }

    public int getUncappedValueMgDl() {
        return uncappedValueMgDl;
    }

    public int getProjectedGlucose() {
        return projectedGlucose;
    }

    public int getRateOfChange() {
        return rateOfChange;
    }

    public boolean isActionable() {
        return actionable;
    }

    public int getTrend() {
        return trend;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getTemperatureRange() {
        return temperatureRange;
    }

    public int getResultRange() {
        return resultRange;
    }

    public int getSensorCondition() {
        return sensorCondition;
    }

    public int getDqFlag() {
        return dqFlag;
    }

    public int getAlarmPresentFlag() {
        return alarmPresentFlag;
    }

    /**
     * One of three alarm-flag setters; each replaces the constructor value outright and does not
     * check the new value.
     */
    public void setAlarmPresentFlag(int alarmPresentFlag) {
        this.alarmPresentFlag = alarmPresentFlag;
    }

    public int getAlarmEpisodeFlag() {
        return alarmEpisodeFlag;
    }

     public void setAlarmEpisodeFlag(int alarmEpisodeFlag) {
        this.alarmEpisodeFlag = alarmEpisodeFlag;
    }

    public int getAlarmRemoveFlag() {
        return alarmRemoveFlag;
    }

    public int getHistoricValueMgDl() {
        return historicValueMgDl;
    }

    public int getHistoricLifeCount() {
        return historicLifeCount;
    }

    public int getUncappedHistoricValueMgDl() {
        return uncappedHistoricValueMgDl;
    }

    public boolean getBackFillInProgress() {
        return backFillInProgress;
    }

    /**
     * Returns the array passed to the constructor, not a copy, so changes made through it show in
     * this event.
     */
    public byte[] getRawData() {
        return rawData;
    }

    public int getGlycemicAlarm() {
        return glycemicAlarm;
    }

    public int getHistoricDQFlag() {
        return historicDQFlag;
    }

    /**
     * Starts null because the constructor does not set it; setStateMap stores the caller's array
     * reference as is.
     */
    public byte[] getStateMap() {
        return stateMap;
    }

    public void setStateMap(byte[] stateMap) {
        this.stateMap = stateMap;
    }

    /**
     * Starts at 0 and is filled only through setRssi.
     */
    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setAlarmRemoveFlag(int alarmRemoveFlag) {
        this.alarmRemoveFlag = alarmRemoveFlag;
    }

    private String serialNumber;
    private int lifeCount;
    private Date localTime;
    private int valueMgDl;
    private int uncappedValueMgDl;
    private int projectedGlucose;
    private int rateOfChange;
    private boolean actionable;
    private int trend;
    private int temperature;
    private int temperatureRange;
    private int resultRange;
    private int sensorCondition;
    private int dqFlag;
    private int alarmPresentFlag;
    private int alarmRemoveFlag;
    private int alarmEpisodeFlag;
    private byte[] rawData;
    /**
     * Like uncappedHistoricValueMgDl and historicDQFlag, no constructor argument or setter in this
     * class assigns it, so its getter returns the int default 0.
     */
    private int glycemicAlarm;
    private int historicValueMgDl;
    private int historicLifeCount;
    private int uncappedHistoricValueMgDl;
    private int historicDQFlag;
    private boolean backFillInProgress;
    private byte[] stateMap;
    private int rssi;

    /**
     * Prints only the serial, life count and value, e.g. " {sn=X1 ,lc=120 ,cgm=105}"; flags, raw
     * data and historic values are left out of the log line.
     */
    @Override
    public String toString() {
        return  super.toString() +" {" +
                "sn=" + serialNumber +
                " ,lc=" + lifeCount +
                " ,cgm=" + valueMgDl +
                '}';
    }

}
