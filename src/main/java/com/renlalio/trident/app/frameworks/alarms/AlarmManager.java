/*
 * Alarm manager whose private constructor keeps other classes from creating it, and getInstance is
 * the public static way to obtain one. Its logic runs in native methods. It holds an engine
 * interface, a patch monitor, a poll timer, an event bus and shared preferences as fields. It
 * receives timer callbacks through OnTimeout, and the listener classes each hold a reference back
 * to it. ISF readings are turned into CurrentReadingAlarmFlags results.
 */
package com.renlalio.trident.app.frameworks.alarms;

import android.content.SharedPreferences;
import android.util.Pair;

import com.renlalio.trident.app.frameworks.core.ITimedClient;
import com.renlalio.trident.app.frameworks.core.Timer;
import com.renlalio.trident.app.frameworks.eventbus.EventBus;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import scp.Loader;

public class AlarmManager implements ITimedClient {
    private static int ACTIVATE_VIRTUAL_SENSOR_DELAY;
    private static int ALARM_NO_BLE_INTERVAL_SECONDS;
    private static String ALARM_STATE_PREFERENCE_KEY;
    private static int CONSUMER_LATENCY_SECONDS;
    private static int CRL_POLL_INTERVAL_SECONDS;
    public static int IMPENDING_SENSOR_ENDING_1_DAY;
    public static int IMPENDING_SENSOR_ENDING_1_HOUR;
    public static int IMPENDING_SENSOR_ENDING_3_DAYS;
    public static int MAX_ALARM_MAPS;
    private static int MILLI_SECONDS_PER_SECOND;
    private static int PATCH_TIMER_SYNC_DELAY;
    private static int SECONDS_PER_MINUTE;
    private static String TAG;
    private static AlarmManager _this;
    /**
     * Static, so it is shared by every AlarmManager instance rather than held per instance.
     */
    private static NotifiedAlert[] alarmsISFReading;
    private static String mReceivedID;
    private boolean alarmStateChangedFlag;
    private byte[] clearedFlags;
    private AlarmCRLInterface crlInterface;
    private Date currentPatchActivationTime;
    private int currentPatchWarmupDuration;
    private String currentSensorSerial;
    private boolean isInHistoricProcessing;
    private long lastBleSignalTime;
    /**
     * Reentrant, so a thread that already holds the lock can acquire it again without deadlocking.
     */
    private ReentrantLock lock;
    private boolean lostBleSignalTriggered;
    private int mDisplayUOM;
    private EventBus mEventBus;
    private float mGluoseSelectedValue;
    private boolean mIsPatchActivated;
    private long mLastReadingTime;
    private PatchMonitor mMonitor;
    private Timer mPollTimer;
    private boolean mSubscribedEvents;
    private int mWarmupDuration;
    private boolean replaceSensorError;
    private boolean resetEventSent;
    private int savedEpisodeFlag;
    /**
     * Atomic, so an update to the ended flag is visible to other threads without holding lock.
     */
    private AtomicBoolean sensorEnded;
    private int sensorEndedType;
    private SharedPreferences sharedPreferences;

    // Static fields are initialized by the native library.
    static {
        System.loadLibrary("scp");
        Loader.l(-909473033);
        $scp$COI();
    }

    private static native Object[] $scp$Bcf54dde5();

    private static native void $scp$COI();

    private static native void $scp$Ecf54dde5(Object p0, Object p1);

    /**
     * Private, so no other class can construct one directly; the array from $scp$Bcf54dde5 goes
     * unread to $scp$Ecf54dde5.
     */
    private AlarmManager() {
        Object[] os = $scp$Bcf54dde5();
        $scp$Ecf54dde5(this, os);
    }

    public static native AlarmManager getInstance();

    public native void b(MSLibre3DeviceActivatedEvent devActivationEvent);
    public native void applyTimeChange();
    public native boolean isActivated();
    public native void resume();
    /**
     * ITimedClient callback; the timer arrives typed as Object, so nothing checks at compile time
     * that it is a Timer.
     */
    @Override
    public native void OnTimeout(Object timer);
    public native void subscribeEvents();
    public native void unSubscribeEvents();
    /**
     * Returns a boxed Integer, so the result can be null, and unboxing it without a check throws
     * NullPointerException.
     */
    public native Integer getActiveHighGlucoseAlarmThreshold();
    public native Integer getActiveLowGlucoseAlarmThreshold();
    public native void setSubscribedEvents(boolean subscribedEvents);
    public native void dismissAlarm(int AlarmID);
    public native void dismissOnGoingGlucoseAlarms();


    public  static native void addAppEventForAlarmConfigChange();
    public native void removeWarningInterval(int AlarmID);
    public native Pair<Integer, Integer> getNextEndingAlarmSchedule();


    /**
     * Static nested, so it can be created without an AlarmManager; its static fields are shared,
     * while the state map and flags belong to each instance.
     */
    public static  class CurrentReadingAlarmFlags
    {
        public static int ALARM_STATE_INACTIVE;
        public static int ALARM_STATE_EVALUATION;
        public static int ALARM_STATE_SNOOZED;
        public static int ALARM_STATE_PRESENTED;
        public static int ALARM_STATE_AUTO_DISMISSED;
        public static int ALARM_STATE_DISMISSED;
        public static int ALARM_STATE_USER_CLEARED;

    
    
        public static int ALARM_STATE_PENDING_REMOVAL;
        
    public  static int MAP_INDEX_HIGH_ALARM;
    public static int MAP_INDEX_LOW_ALARM;
    public  static int MAP_INDEX_SIGNAL_LOSS_ALARM;
    public static int MAP_INDEX_FIXED_LOW_ALARM;
    public static int MAP_INDEX_EPISODE_START_FLAG;
        
        /**
         * Public and mutable; a caller holding this array sees later writes made into the same
         * array.
         */
        public byte[] stateMap;
        public int presentFlag;
        public int removeFlag;
        public boolean stateChanged;
        public int episodeFlag;
        
        // Static fields are initialized by the native library.
        static {
            System.loadLibrary("scp");
            Loader.l(-2109591042);
            $scp$COI();
        }

        private static native void $scp$COI();
    }

    public native boolean resetEngine();
    /**
     * Boxed Boolean, so callers need a null check before unboxing.
     */
    public native Boolean getAlarmStateChangedFlag();
    public native void clearAlarmDisplay(int alarmIndex);
    public native int getAlarmPresentFlag();
    public native int getEpisodeFlag();

    public native byte[] getAlarmStateMap();
    public native float getGlucoseValue();
    public native void setGlucoseValue(float glucoseValue);

    /**
     * currentSystemTime is an int rather than a long, and cc_rssi is a short; one
     * CurrentReadingAlarmFlags object carries the result.
     */
    public native CurrentReadingAlarmFlags processISFReading (int dataQuality, int currentlifeCount, int glucoseReading, int rateOfChange, short cc_rssi, int ackFlags, int packetReadFlags, int currentSystemTime, int uomValue);

    public native boolean isAUAlarm();

    


}
