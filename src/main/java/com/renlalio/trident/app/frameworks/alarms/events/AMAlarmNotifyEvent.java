package com.renlalio.trident.app.frameworks.alarms.events;

import java.util.Date;

/**
 * Sent by the alarm engine when a glucose or sensor alarm is raised, changed or cleared:
 * notifyType says which, alarmId which alarm, with the reading, trend and life count it concerns.
 */
public class AMAlarmNotifyEvent extends AMEvent {
    private int notifyType;
    private int alarmId;
    private double currentReading;
    private int trend;
    private Date notifyDate;
    private int lifeCount;
    private boolean replaceSensorError;
    private int errorCode;

    public AMAlarmNotifyEvent(int notifyType, int alarmId, double currentReading, int trend, Date notifyDate,
                              int lifeCount, boolean replaceSensorError, int errorCode) {
        super();
        this.notifyType = notifyType;
        this.alarmId = alarmId;
        this.currentReading = currentReading;
        this.trend = trend;
        this.notifyDate = notifyDate;
        this.lifeCount = lifeCount;
        this.replaceSensorError = replaceSensorError;
        this.errorCode = errorCode;
    }

    public int getNotifyType() { return notifyType; }

    public int getAlarmId() { return alarmId; }

    public double getCurrentReading() { return currentReading; }

    public int getTrend() { return trend; }

    public Date getNotifyDate() { return notifyDate; }

    public int getLifeCount() { return lifeCount; }

    public boolean isReplaceSensorError() { return replaceSensorError; }

    public int getErrorCode() { return errorCode; }
}
