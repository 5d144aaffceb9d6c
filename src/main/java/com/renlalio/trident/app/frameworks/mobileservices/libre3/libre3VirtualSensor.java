/*
 * Plays back recorded glucose data as if it came from a live sensor, and feeds events into the
 * state machine instead of talking to hardware. scanForSensor loads the data file, sets up the
 * historic-record cursor and clock acceleration, queues a device-found event and starts a reading
 * thread that advances one life count per accelerated minute. Each minute that thread may simulate
 * signal loss and recovery, check sensor condition, and queue a realtime reading. connect,
 * disconnect and getHistoricRecords are called from the state machine side and share the
 * connection flag, current life count and init parameters with that thread. Outgoing events go
 * through pool tasks that wait their delay before calling handleEvent.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import com.renlalio.trident.app.alarms.ErrorType;
import com.renlalio.trident.app.banner.HomeScreenState;
import com.renlalio.trident.app.frameworks.core.AppClock;
import com.renlalio.trident.app.frameworks.eventbus.EventBus;
import com.renlalio.trident.app.frameworks.mobileservices.MSDevice;
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ConnectedEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceFoundEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DisconnectEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ESACheckEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3Event;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEndEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3NotificationEnabledEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3RealtimeReadingEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SecurityNotificationsEnabledEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SensorErrorEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.ISecurityContext;
import com.renlalio.trident.app.events2.LoggedEvent;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class libre3VirtualSensor implements ILibre3Sensor {

    private final static String TAG = libre3VirtualSensor.class.getCanonicalName();
    /**
     * Realtime readings below this are sent as 39 so they land under the limit; historic readings
     * get the same treatment.
     */
    private static final int LIBRE_VIRTUAL_SENSOR_MIN_GLUCOSE_THRESHOLD = 40;
    /**
     * Realtime values between this bound and the high one pass through unchanged; below it only
     * values under 40 are altered, and above the high bound only values over the home-screen
     * maximum are altered.
     */
    private static final int LIBRE_VIRTUAL_SENSOR_NIGHT_GLUCOSE_THRESHOLD_LOW = 70;
    private static final int LIBRE_VIRTUAL_SENSOR_NIGHT_GLUCOSE_THRESHOLD_HIGH = 250;
    private boolean IsConnected = false;
    private boolean isActive = true;
    private libre3StateMachine mStateMachine;
    private String mFileName;
    private MSDevice mMSDevice;
    private libre3VirtualDeviceData mDeviceData;
    private libre3SensorInitParam mInitParam;
    private ExecutorService mExecutor;
    /**
     * Length of one simulated minute; ReadingThread divides it by the timer acceleration when it
     * starts, e.g. 60000 ms / 10 = 6000 ms per minute.
     */
    private int mRealtimeTickMs = 1000 * 60;
    private String mSerialNumber;
    private MSLibre3DeviceActivatedEvent mActivationRecord;
    /**
     * Written by the reading thread and read by sendOneMinuteReading and the historic processor on
     * pool threads.
     */
    private int mCurrentLifeCount = 0;
    private int mMaxLifeCount = 0;
    private Date mActivationTime;
    private ReadingThread mThread = null;
    /**
     * Only the first connect call emits a connect event and an immediate reading.
     */
    boolean mInitialConnect = true;
    /**
     * Set on return to range; while true the reading thread stops advancing lastLifeCountReceived,
     * and startSendingHistoricalRecords later sets that count and clears this flag.
     */
    boolean mProcessHistoric = false;

    public libre3VirtualSensor(libre3StateMachine stateMachine, MSDevice device, String fileName, Object args) {
        mStateMachine = stateMachine;
        mFileName = fileName;
        mMSDevice = device;
        // args must be a libre3SensorInitParam; any other type throws ClassCastException here.
        mInitParam = (libre3SensorInitParam) args;
        mDeviceData = libre3VirtualDeviceData.getInstance(fileName, ServiceAdaptor.getInstance().getAppContext());
        // Each event task sleeps its own delay before delivery, so two events queued together with
        // equal delays may reach the state machine in either order.
        mExecutor = Executors.newScheduledThreadPool(10);
        mSerialNumber = mInitParam.serialNumber;
    }

    /**
     * Returns false when interrupted, which is how endSession stops the reading loop.
     */
    private boolean Sleep(int nMsecs) {
        boolean rc = true;
        try {
            Thread.sleep(mRealtimeTickMs);
        } catch (InterruptedException ex) {
            rc = false;
        }
        return rc;
    }

    /**
     * One iteration per simulated minute, from the file's start life count until the wear duration
     * is reached or the thread is interrupted.
     */
    private class ReadingThread extends Thread {
        int resumeLifeCount = 0;
        boolean outOfRange = false;
        /**
         * Read when the thread object is created, which happens in scanForSensor after the data
         * has loaded.
         */
        double timeDivisor = mDeviceData.getTimerAcceleration();

        public void run() {

            mRealtimeTickMs = (int) ((double) mRealtimeTickMs / timeDivisor);

            // Get as many minute readings as we expect...
            mMaxLifeCount = mActivationRecord.getWearDuration();

            // A positive start count means playback begins mid-wear, so historic records for the
            // gap are requested before realtime minutes begin.
            mCurrentLifeCount = mDeviceData.getStartLifeCount();

            if (mCurrentLifeCount > 0) {
                getHistoricRecords(mCurrentLifeCount, 0);
            }

            while (true) {
                if (mCurrentLifeCount >= mMaxLifeCount) {
                    break;
                }

                if (!Sleep(mRealtimeTickMs)) {
                    break;
                }

                mCurrentLifeCount++;

                // While out of range, minutes keep counting but nothing is sent until the resume
                // count is reached.
                if (outOfRange) {
                    if ((resumeLifeCount <= 0) || (mCurrentLifeCount < resumeLifeCount)) {
                        continue;
                    }

                    outOfRange = false;
                    resumeLifeCount = 0;
                    comeBackInRange();
                }

                // A positive result is taken as the life count at which signal returns; e.g. 300
                // at minute 250 disconnects, stays silent for minutes 251 to 299, then reconnects
                // at 300 and sends that minute's reading.
                resumeLifeCount = mDeviceData.checkInterruption(mCurrentLifeCount);

                if (resumeLifeCount > 0) {
                    outOfRange = true;
                    goOutOfRange();
                }

                // Also covers disconnect() having been called and the time before the first
                // connect.
                if (!IsConnected) {
                    continue;
                }

                if (mCurrentLifeCount >= mDeviceData.getWarmUpDuration()) {
                    // After warm-up, a minute whose record has sensor condition 2 is replaced by
                    // an ESA check event; checkDQStatus returns false on each path, so that
                    // condition alone decides the skip.
                    if (!checkDQStatus(mCurrentLifeCount) && checkESAStatus(mCurrentLifeCount)) {
                        continue;
                    }
                }
                sendOneMinuteReading();

                // After a reconnect the stored last life count is left behind, so the historic
                // request can backfill from it.
                if (!mProcessHistoric) {
                    mInitParam.lastLifeCountReceived = mCurrentLifeCount;
                }
            }
            // Reached when the wear duration is used up or the thread is interrupted; either way a
            // sensor error event is queued 110 ms later.
            mExecutor.execute(new VirtualDeviceEvent(new MSLibre3SensorErrorEvent(mSerialNumber, 5, 0, 0).setDevice(mMSDevice), 110));
        }
    }

    private void UpdateAppEventLog(int sensorCountInHours, String message) {
        LoggedEvent loggedEvent = new LoggedEvent(message, sensorCountInHours, ErrorType.SensorException.getRawValue(), true);
        EventBus.getInstance().sendEvent(loggedEvent);
    }

    /**
     * Classifies the record's quality word; only a quality of 0x8000 or more that is neither of
     * the two specific codes, with sensor condition 0, is logged, as a SensorException entry with
     * 15 as its count.
     */
    private boolean checkDQStatus(int minuteCount) {
        libre3VirtualDeviceData.CgmDataRecord dataRecord = mDeviceData.getReadingWithLifeCount(minuteCount);
        int dqErrorText = 0;

        if ((dataRecord.mQuality > 0) && (dataRecord.mQuality == 0xA000))
        {
            dqErrorText = 10;
        } else if ((dataRecord.mQuality > 0) && (dataRecord.mQuality == 0xC000))
        {
            dqErrorText = 11;
        } else if ((dataRecord.mQuality >= 0x8000) && (dataRecord.mSensorCondition == 0)) {
            dqErrorText = 15;
            UpdateAppEventLog(dqErrorText, "SensorError");
            return false;
        }


        if (dqErrorText == 0) {
            return false;
        }

        return false;
    }

    /**
     * Condition 0 continues normally, and 2 queues an ESA check carrying the record's ESA duration
     * and tells the reader to skip the minute; any other value also returns false.
     */
    private boolean checkESAStatus(int minuteCount) {
        libre3VirtualDeviceData.CgmDataRecord dataRecord = mDeviceData.getReadingWithLifeCount(minuteCount);
        if (dataRecord.mSensorCondition == 0) {
            // OK...
            return false;
        }

        if (dataRecord.mSensorCondition == 2) {
            MSLibre3ESACheckEvent checkEvent = new MSLibre3ESACheckEvent(mMSDevice.getAddress(), dataRecord.mEsaDuration);
            mExecutor.execute(new VirtualDeviceEvent(checkEvent, 100));
            return true;
        }

        return false;
    }

    private void doSleep(int nMilliSeconds) throws InterruptedException {
        try {
            Thread.sleep(nMilliSeconds);
        } catch (InterruptedException e) {
            throw (e);
        }
    }

    /**
     * Adds the given whole minutes to the activation time, then adds the default zone's raw offset
     * plus DST savings when that zone is in daylight time. Example: activation 00:00 UTC, minute
     * 30, zone +1 h without DST gives an instant of 01:30.
     */
    private Date getReadingTimeUTC(Date firstUTCDate, int minutesIntoProcedure) {
        int aggregationPeriodMs = 1000 * 60;
        Date readingDate = new Date(firstUTCDate.getTime() + (minutesIntoProcedure * aggregationPeriodMs));

// convert the UTC datetime to the user's local timezone
        ZonedDateTime userTime = ZonedDateTime.ofInstant(readingDate.toInstant(), TimeZone.getDefault().toZoneId());

// then convert that time to UTC
        ZonedDateTime utcTime = userTime.withZoneSameLocal(ZoneId.of("UTC"));

// get the users offset at the time that it is for in UTC
        int offsetMilliseconds =
                TimeZone.getDefault().getRawOffset() +
                        (TimeZone.getDefault().inDaylightTime(Date.from(utcTime.toInstant())) ? TimeZone.getDefault().getDSTSavings() : 0);

// apply the user's local offset to the UTC time, which is really the user's local time currently
        Date now = new Date(readingDate.getTime() + offsetMilliseconds);
        return (now);
    }


    /**
     * The flag is set at once, so the reading thread may send readings before the connect event is
     * delivered.
     */
    private void sendConnectEvent() {
        mExecutor.execute(new VirtualDeviceEvent(new MSLibre3ConnectedEvent(Date.from(Instant.now()), mFileName, mMSDevice.getAddress(), -20).setDevice(mMSDevice), 100));
        IsConnected = true;
    }

    /**
     * Builds one realtime event from the record at the current life count, clamps the value for
     * display, and attaches a historic record when the historic cursor lines up.
     */
    private void sendOneMinuteReading() {

        libre3VirtualDeviceData.CgmDataRecord record = mDeviceData.getReadingWithLifeCount(mCurrentLifeCount);
        libre3VirtualDeviceData.CgmDataRecord histRec = null;

        // Historic readings trail realtime by mHistoricReadingOffset minutes: with cursor 60 and
        // offset 17, minute 77 attaches record 60 and moves the cursor to 65, so the next attach
        // is at minute 82.
        if ((mCurrentLifeCount - mHistoricReadingOffset) == mHistoricLifeCount) {
            histRec = mDeviceData.getReadingWithLifeCount(mHistoricLifeCount);
            mHistoricLifeCount += 5;
        }

        int scanFetchCount = HomeScreenState.INSTANCE.getGMax();


        // Worked values with a home-screen maximum of 400: 35 becomes 39, 55 and 300 pass
        // unchanged, 450 becomes 401, and 0 or a negative value becomes 0.
        int glucoseValueToTransmit = record.mValue;
        if(record.mValue > 0 )
        {
            if(record.mValue < LIBRE_VIRTUAL_SENSOR_NIGHT_GLUCOSE_THRESHOLD_LOW)
            {
                if(record.mValue < LIBRE_VIRTUAL_SENSOR_MIN_GLUCOSE_THRESHOLD)
                {
                    glucoseValueToTransmit = LIBRE_VIRTUAL_SENSOR_MIN_GLUCOSE_THRESHOLD - 1;

                }
            }else if(record.mValue > LIBRE_VIRTUAL_SENSOR_NIGHT_GLUCOSE_THRESHOLD_HIGH)
            {

                if(record.mValue > scanFetchCount) {
                    glucoseValueToTransmit = scanFetchCount + 1;
                }
            }
        } else {
            glucoseValueToTransmit = 0;
        }

        int historicGlucoseToTransmit = 0;

        // Historic values use the same clamp but with no middle band: under 40 becomes 39 and
        // above the home-screen maximum becomes maximum plus one; a missing or non-positive value
        // sends 0.
        if(histRec != null  && histRec.mHistoricGlucose > 0)
        {
            historicGlucoseToTransmit = histRec.mHistoricGlucose;
            if(histRec.mHistoricGlucose <= LIBRE_VIRTUAL_SENSOR_MIN_GLUCOSE_THRESHOLD)
            {
                if(histRec.mHistoricGlucose < LIBRE_VIRTUAL_SENSOR_MIN_GLUCOSE_THRESHOLD)
                {
                    historicGlucoseToTransmit = LIBRE_VIRTUAL_SENSOR_MIN_GLUCOSE_THRESHOLD - 1;
                }
            }else if(histRec.mHistoricGlucose >= scanFetchCount)
            {
                if(histRec.mHistoricGlucose > scanFetchCount)
                {
                    historicGlucoseToTransmit = scanFetchCount + 1;
                }
            }
        }


        MSLibre3Event event = null;
        Boolean highAlarmAdded = false;
        // Raw realtime and raw historic values travel alongside the clamped ones, so the receiver
        // gets both.
        event = new MSLibre3RealtimeReadingEvent(mDeviceData.getSerialNumber()
                , mCurrentLifeCount
                , getReadingTimeUTC(mActivationRecord.getActivationDateUTC(), mCurrentLifeCount)
                , glucoseValueToTransmit
                , record.mTrend
                , record.mRateOfChange
                , record.mQuality
                , record.mActionable
                , record.mSensorCondition
                , record.mGlycemicAlarm
                , (histRec != null) ? histRec.mLifeCount : 0
                , historicGlucoseToTransmit
                , (histRec != null) ? (histRec.mQuality) : 0
                , record.mResultRange
                , 0
                , 0
                , 0
                , record.mSd14Data
                , record.mValue,
                (histRec != null) ? (histRec.mHistoricGlucose) : 0, highAlarmAdded);
        mExecutor.execute(new VirtualDeviceEvent(event, 100));
    }

    /**
     * Clearing the flag stops the reading loop from sending until comeBackInRange sets it again.
     */
    private void goOutOfRange() {
        mExecutor.execute(new VirtualDeviceEvent(new MSLibre3DisconnectEvent(Date.from(Instant.now()), mFileName, mMSDevice.getAddress(), 0).setDevice(mMSDevice), 100));
        IsConnected = false;
    }

    /**
     * Marks a backfill as pending before reconnecting; the reconnect itself does not request
     * historic records.
     */
    private void comeBackInRange() {
        mProcessHistoric = true;
        sendConnectEvent();
    }

    /**
     * Delivers one event to the state machine after waiting delayMs on a pool thread; an
     * interrupted wait becomes a RuntimeException on that thread and the event is not delivered.
     */
    private class VirtualDeviceEvent implements Runnable {
        MSLibre3Event event;
        int delayMs = 0;

        public VirtualDeviceEvent(MSLibre3Event event) {
            this.event = event;
        }

        public VirtualDeviceEvent(MSLibre3Event event, int delayMs) {
            this.event = event;
            this.delayMs = delayMs;
        }

        public void run() {
            if (delayMs > 0) {
                try {
                    doSleep(delayMs);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            mStateMachine.handleEvent(event);
        }
    }

    /**
     * Historic cursor: the next life count whose historic record is attached to a realtime event;
     * scanForSensor and startSendingHistoricalRecords reset it.
     */
    private final int HISTORIC_LIFE_COUNT_START = 60;
    private int mHistoricLifeCount = 60;
    private int mHistoricReadingOffset = 17;

    @Override
    public boolean scanForSensor() {
        // Nothing is started if the data file fails to load.
        if (!mDeviceData.load()) {
            return false;
        }

        mActivationRecord = mDeviceData.getActivationRecord();
        // The cursor starts at the warm-up duration but no earlier than 60; if it plus the offset
        // falls before the first replayed minute it jumps to the start life count, e.g. warm-up 60
        // and start 500 give 500.
        mHistoricLifeCount = mActivationRecord.getWarmupDuration();

        if (mHistoricLifeCount < 60) {
            mHistoricLifeCount = 60;
        }

        if (mHistoricReadingOffset + mHistoricLifeCount < mDeviceData.getStartLifeCount()) {
            mHistoricLifeCount = mDeviceData.getStartLifeCount();
        }

        // Only a positive acceleration is passed to the app clock.
        double timerDivisor = mDeviceData.getTimerAcceleration();
        if (timerDivisor > 0) {
            AppClock.setAcceleration(timerDivisor);
        }

        MSLibre3Event event = new MSLibre3DeviceFoundEvent(Date.from(Instant.now()), mMSDevice.getAddress(), "Libre3VirtualDevice", -20).setDevice(mMSDevice);
        // Device-found arrives about two seconds later, while the reading thread has already begun
        // counting.
        mExecutor.execute(new VirtualDeviceEvent(event, 2000));

        mThread = new ReadingThread();
        mThread.start();


        return true;
    }

    @Override
    public boolean connect(boolean unimplimented) {
        boolean rc = true;
        if (mInitialConnect) {
            sendConnectEvent();
            sendOneMinuteReading();
            mInitialConnect = false;
        }
        return rc;
    }

    @Override
    public boolean disconnect() {
        boolean rc = true;
        IsConnected = false;
        return rc;
    }

    @Override
    public boolean closeDevice() {
        return false;
    }

    @Override
    public boolean enableNotification() {
        boolean rc = true;
        // Acknowledged to the state machine after 100 ms.
        mExecutor.execute(new VirtualDeviceEvent(new MSLibre3NotificationEnabledEvent().setDevice(mMSDevice), 100));
        return rc;
    }

    @Override
    public boolean enableSecurityNotifications() {
        boolean rc = true;
        // Acknowledged to the state machine after 500 ms.
        mExecutor.execute(new VirtualDeviceEvent(new MSLibre3SecurityNotificationsEnabledEvent().setDevice(mMSDevice), 500));
        return rc;
    }

    @Override
    public boolean readSecurityCert() {
        boolean rc = false;
        // Dummy...
        return rc;
    }

    @Override
    public boolean getPatchStatus() {
        boolean rc = false;
        // Dummy...
        return rc;
    }

    @Override
    public boolean getFactoryData() {
        return false;
    }

    @Override
    public boolean getEventLog() {
        return false;
    }

    @Override
    public boolean getBackFillData() {
        return false;
    }

    /**
     * Interrupting the reading thread ends its loop at the next sleep, which then queues the
     * sensor error event.
     */
    @Override
    public void endSession() {
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = null;
    }

    /**
     * Runs the backfill on a pool thread so the caller returns at once.
     */
    private class HistoricDataProcessor implements Runnable {
        int lastLifeCount = 0;
        String serialNumber;

        public HistoricDataProcessor(int lastLifeCount, String serialNumber) {
            this.lastLifeCount = lastLifeCount;
            this.serialNumber = serialNumber;
        }

        public void run() {
            startSendingHistoricalRecords(lastLifeCount, serialNumber);
        }
    }

    @Override
    public boolean getHistoricRecords(int lastLifeCount, int recordNumber) {
        mExecutor.execute(new HistoricDataProcessor(mInitParam.lastLifeCountReceived, mInitParam.serialNumber));
        return true;
    }

    @Override
    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public boolean readChallengeData() {
        boolean rc = false;
        // Dummy...
        return rc;
    }

    @Override
    public boolean sendChallengeData(byte[] challenge) {
        boolean rc = false;
        // Dummy...
        return rc;
    }

    @Override
    public byte[] getPatchPreAuthorization() {
        return null;
    }

    @Override
    public void setAuthorizationComplete(ISecurityContext libre2SecurityContext, byte[] authToken) {
        // Dummy...
    }

    @Override
    public void setAuthenticationComplete() {
        // Dummy...
    }

    @Override
    public boolean sendSecurityCommand(byte command, byte[] args) {
        boolean rc = false;
        // Dummy...
        return rc;
    }

    @Override
    public boolean sendSecurityCert(byte[] cert) {
        boolean rc = false;
        // Dummy...
        return rc;
    }

    @Override
    public void checkAuthorization(Boolean clearSensorData) {
        // Dummy...
    }

    @Override
    public byte[] getPatchPIN() {
        return new byte[4];
    }

    /**
     * Collects every fifth life count after lastLifeCountSent and before the current one into
     * events of up to ten records. Example: last 100, current 163 gives 105 to 160, twelve
     * records: ten are sent when the eleventh arrives, two after the loop, then an end event with
     * 12, and the cursor becomes 165.
     */
    private void startSendingHistoricalRecords(int lastLifeCountSent, String serialNumber) {
        int historicLifeCount = 0;
        int k = 0;
        int recordsSent = 0;

        MSLibre3HistoricalReadingEvent hrEvent = new MSLibre3HistoricalReadingEvent(serialNumber);

        for (int i = lastLifeCountSent+1; i < mCurrentLifeCount; i++) {
            if ((i % 5) > 0) {
                continue;
            }

            if (k >= 10) {
                sendHistoricalRecord(hrEvent.setDevice(mMSDevice));
                hrEvent = new MSLibre3HistoricalReadingEvent(hrEvent.getSerialNumber());
                k = 0;
            }

            k++;
            libre3VirtualDeviceData.CgmDataRecord rec = mDeviceData.getReadingWithLifeCount(i);
            hrEvent.add(getReadingTimeUTC(mActivationRecord.getActivationDateUTC(), rec.mLifeCount), rec.mLifeCount, rec.mHistoricGlucose, rec.mQuality);

            historicLifeCount = rec.mLifeCount;
            recordsSent++;
        }
        // Moves the realtime attach cursor past the last backfilled record; with nothing
        // backfilled it becomes 5.
        mHistoricLifeCount = historicLifeCount;
        mHistoricLifeCount += 5;

        // Marks every minute up to now as received and lets the reading thread resume updating
        // that count.
        mInitParam.lastLifeCountReceived = mCurrentLifeCount;
        mProcessHistoric = false;

        if (k > 0) {
            sendHistoricalRecord(hrEvent.setDevice(mMSDevice));
        }

        mExecutor.execute(new VirtualDeviceEvent(new MSLibre3HistoricalReadingEndEvent(recordsSent)));
    }

    /**
     * Delivered directly on the calling pool thread, so batches arrive in order and before the end
     * event is queued.
     */
    private void sendHistoricalRecord(MSLibre3Event event) {
        mStateMachine.handleEvent(event);
    }

    /**
     * Reports the data file's starting life count; the reading loop and scanForSensor read
     * getStartLifeCount instead.
     */
    @Override
    public int getStartingLifeCount() {
        return mDeviceData.getStartingLifeCount();
    }
}
