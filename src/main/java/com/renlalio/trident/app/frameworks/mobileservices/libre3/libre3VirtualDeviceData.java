/*
 * Reads a simulated CGM device file and turns its comma-separated records into sensor state:
 * activation details, a control state, glucose readings ordered by life count, and interruption
 * points. The file comes from the app's assets if an asset of that name exists, otherwise from the
 * app's external Documents folder. load() parses every record, validates them, derives an
 * activation date when the file gives none, and builds the activation event. getActivationInfo()
 * reads only the first activation and control records. Callers then step through readings with
 * setCurrentLifeCount, getCurrentReading and checkInterruption. The timer acceleration is static,
 * so every instance shares it.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.renlalio.trident.app.frameworks.core.AppClock;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent;
import com.renlalio.trident.app.util.Clock;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * class to deal with handling and interrupting of simulated device data files
 */
public class libre3VirtualDeviceData {

    private static final String TAG = libre3VirtualDeviceData.class.getName();
    private static final String DATEFORMAT_YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String DATEFORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * Compared case-insensitively before the "<at=" prefix test, so this exact value means "now"
     * rather than being parsed as a timestamp.
     */
    private static final String USE_CURRENT_TIME = "<at=current>";
    // Message Record types
    private static final char REC_TYPE_ACTIVATION_REC = 'A';
    /**
     * Record type letters are matched against the first character of a line; the first
     * comma-separated field carries the type.
     */
    private static final char REC_TYPE_GLUCOSE_REC = 'G';
    private static final char REC_TYPE_CONTROL_REC = 'C';
    private static final char REC_TYPE_INTERRUPT_REC = 'I';
    /**
     * Zero makes getRecord return the next non-blank, non-comment line of any type, because its
     * type filter only applies when id > 0.
     */
    private static final char REC_TYPE_ALL = 0;
    private static final String STATE_DISCONNECT = "disconnectlifecount";
    /**
     * Upper bound accepted for a glucose reading's life count, also used as the initial capacity
     * of the reading list.
     */
    private static final int MAX_LIFE_COUNT = 65535;
    private static final String fileDirectory = "";

    /**
     * One life count step is one minute: activation dates are derived as current time minus life
     * count times this value.
     */
    private static final int MILLISECONDS_PER_MINUTE = (60 * 1000);
    final SimpleDateFormat mSimpleFormat = new SimpleDateFormat(DATEFORMAT_YYYY_MM_DD_HH_MM_SS_SSS, Locale.US);
    /**
     * Parses the 19 characters after "<at=" in an activation date field, in the device's default
     * time zone.
     */
    final SimpleDateFormat activationDateFormat = new SimpleDateFormat(DATEFORMAT_YYYY_MM_DD_HH_MM_SS, Locale.US);
    /**
     * Replaced on every factory call; the previous instance is not reused.
     */
    private static libre3VirtualDeviceData single_instance = null;
    /**
     * Static, so it carries over between instances unless a new constructor or control record sets
     * it. It is forced to 1 whenever it is not positive.
     */
    private static double mTimerAcceleration = 1; // An acceleration factor for the internal timer.
    /**
     * Reset to false by each constructor and set to true only by an explicit acceleration. While
     * true, the control record's acceleration field is ignored.
     */
    private static Boolean timerAccelerationOverridden = false;
    private final String mFileName;
    int mLocalization;
    int mProductType;
    int mGeneration;
    private String deviceUID;
    private String mSerial;
    private String mFWVersion;
    private String mSoftwareVersion;
    private Date mActivationDate;
    private Context mAppContext;
    private int mWearDuration;
    private int mWarmUpDuration;
    private boolean mActivationInformation;
    private boolean mControlInformation;
    private Date mManufacturingDate;
    /**
     * 1-based index into mDataList. It comes from the control record, may be replaced by a count
     * derived from the activation date, and later moves via setCurrentLifeCount.
     */
    private int mCurrentLifeCount = 0;
    private int mCurrentSensorStatus;
    private boolean mGlucoseData;
    private boolean mLoaded;
    /**
     * Counts readings verified by checkContinuity; load sets it to 0 beforehand so the expected
     * sequence starts at 1.
     */
    private int mRunningCount = 0;
    /**
     * Gates the glucose continuity pass in checkContinuity; interruption points are checked
     * regardless.
     */
    private boolean mValidateReadings = true;
    /**
     * After checkContinuity succeeds, element i holds the reading with life count i + 1, which the
     * 1-based getters rely on.
     */
    private ArrayList<CgmDataRecord> mDataList;
    /**
     * Keyed by the life count at which the interruption starts; a second record with the same
     * start replaces the first.
     */
    private HashMap<Integer, InterruptionPoint> mInterrupts;
    private MSLibre3DeviceActivatedEvent mActivationEvent;
    private boolean mDeviceInformation;
    private InputStream mFile;
    private int mInitialCgmStatus = 0;
    private int mNaiEnabled = 0;
    private int mConnectFailures = 0;
    /**
     * -1 means no override. Otherwise it holds the whole minutes between the activation date and
     * parse time, which replace the control record's life count.
     */
    private int overrideLifeCount = 0;
    /**
     * Snapshot of the current life count taken at the end of a successful load.
     */
    private int mStartLifeCount = 0;
    private boolean mSd14Data;
    private Uri mFileType = null;

    /**
     * Leaves the shared acceleration unchanged, so a value set by an earlier instance or control
     * record stays in effect until the next control record.
     */
    private libre3VirtualDeviceData(String fileName, Context appContext) {
        mFileName = fileName;
        mAppContext = appContext;
        timerAccelerationOverridden = false;
    }

    /**
     * Close failures are ignored, so the failure paths of getActivationInfo can still just return
     * false.
     */
    private static void closeReader(BufferedReader input) {
        try {
            input.close();
        } catch (IOException e) {
        }
    }

    /**
     * An acceleration of -1 means "not given"; any other value, including 0 or a negative one, is
     * stored and marks the override. Because the Double is unboxed for the comparison, passing
     * null throws NullPointerException.
     */
    private libre3VirtualDeviceData(String fileName, Context appContext, Double acceleration) {
        mFileName = fileName;
        mAppContext = appContext;
        timerAccelerationOverridden = false;

        // an explicit acceleration keeps the control record from overwriting it
        if (acceleration != -1) {
            mTimerAcceleration = acceleration;
            timerAccelerationOverridden = true;
        }
    }

    /**
     * Sorts readings by life count, then requires them to run 1, 2, 3, … with no gap. For example,
     * counts 1, 2, 4 fail at the third element, where 3 is expected. A duplicate count also fails,
     * because the second copy no longer equals the running count plus one.
     */
    private boolean checkContinuity() {
        Collections.sort(mDataList);
        if (mValidateReadings) {
            // check continuity of glucose readings
            for (int i = 0; i < mDataList.size(); i++) {
                int glucoseLifeCount = mDataList.get(i).mLifeCount;
                if (glucoseLifeCount != mRunningCount + 1) {
                    String log = "Missing reading for life count " + (mRunningCount + 1) + " in " + mFileName;
                    return false;
                } else {
                    // mark 5-minute readings up to the current life count as archived
                    if (glucoseLifeCount%5 == 0 && (glucoseLifeCount <= mCurrentLifeCount && mDataList.get(i).mValue != -1)) {
                        mDataList.get(i).mArchived = true;
                    }
                }
                mRunningCount++;
            }
        }
        // double check on interruption points (if any)
        int lastPoint = 0;
        // Points are visited in map iteration order, and each is compared with the interrupt-at of
        // the point visited just before it. For example, visiting (15→30) and then (10→20) fails,
        // because 15 lies within 10..20. A point whose resume is not after its interrupt fails on
        // its own.
        for (InterruptionPoint ip : mInterrupts.values()) {
            if (ip.mInterruptAt >= ip.mResumeAt) {
                String log = "Invalid interruption point at " + ip.mInterruptAt + " in " + mFileName;
                return false;
            } else if ((lastPoint > 0) && (lastPoint <= ip.mResumeAt && lastPoint >= ip.mInterruptAt)) {
                String log = "Colliding interruption points in " + mFileName;
                return false;
            }
            lastPoint = ip.mInterruptAt;
        }
        return true;
    }

    /**
     * Always builds a fresh instance and stores it as the shared one; nothing is cached across
     * calls.
     */
    public static libre3VirtualDeviceData getInstance(String fileName, Context appContext) {
        single_instance = new libre3VirtualDeviceData(fileName, appContext);
        return single_instance;
    }

    public static libre3VirtualDeviceData getInstanceWithAcceleration(String fileName, Context appContext, Double acceleration) {
        single_instance = new libre3VirtualDeviceData(fileName, appContext, acceleration);
        return single_instance;
    }

    /**
     * Skips blank lines and lines starting with '#'. With a type id, lines of other types are read
     * past and discarded, so successive calls on one reader keep moving forward. Returns null at
     * end of stream or on a read error. The outer do-while runs once, since the inner loop only
     * ends when line is null.
     */
    private static String[] getRecord(BufferedReader input, char id) {
        String line;
        try {
            do {
                while ((line = input.readLine()) != null) {
                    // skip empty lines and comments, then check the record identifier
                    if (line.length() == 0) {
                        continue;
                    }
                    if (line.charAt(0) == '#') {
                        continue;
                    }
                    if (id > 0) {
                        if (line.charAt(0) == id) {
                            return line.split(",");
                        }
                    } else {
                        return line.split(",");
                    }
                }
            } while(line != null);
        } catch (IOException e) {
            String log = "Error reading file - " +  e.getMessage();
            return null;
        }
        return null;
    }

    /**
     * Only assetName is used; the asset is opened and closed straight away just to learn whether
     * it exists.
     */
    private boolean isAssetExists(String path, String assetName) {
        boolean flag = false;
        try {
            InputStream f = this.mAppContext.getAssets().open(assetName);
            f.close();
            flag = true;
        } catch (IOException e) {
            String log = "isAssetExists:" + e.getMessage();
        }
        return flag;
    }

    /**
     * Field layout: 1 serial, 2 UID, 3 product type, 4 generation, 5 localization, 6 firmware
     * version, 7 wear duration, 8 warm-up duration, 9 activation date spec. A non-numeric integer
     * field throws NumberFormatException before the try block, so it propagates to the caller
     * rather than returning false.
     */
    private boolean parseActivationRecord(String[] fields) {
        boolean success = true;
        if (fields.length < 10) {
            String log = "Insufficient/invalid activation information in device file " + mFileName;
            return false;
        }
        mSerial = fields[1].trim();
        deviceUID = fields[2].trim();
        mProductType = Integer.valueOf(fields[3].trim());
        mGeneration = Integer.valueOf(fields[4].trim());
        mLocalization = Integer.valueOf(fields[5].trim());
        mFWVersion = fields[6].trim();
        mWearDuration = Integer.valueOf(fields[7].trim());
        mWarmUpDuration = Integer.valueOf(fields[8].trim());
        String aaDate = fields[9].trim();
        // Cleared first so that any failure return below leaves no stale override from an earlier
        // activation record.
        overrideLifeCount = -1; // reset the value
        Date currDate = Date.from(Instant.now());

        try {
            if (aaDate.equalsIgnoreCase("<byLifeCount>")) {
                mActivationDate = null;
            } else if (aaDate.equalsIgnoreCase(USE_CURRENT_TIME)) {
                mActivationDate = currDate;
            } else if (aaDate.startsWith("<at=")) {
                // Takes exactly 19 characters after the prefix; a shorter value throws, which is
                // caught and returns false.
                String dateAA = aaDate.substring(4, 23); // check just year, month, day, hour, minutes and seconds
                mActivationDate = activationDateFormat.parse(dateAA);
            } else if (aaDate.startsWith("<bydays=")) {
                // The number sits between '=' and the last character, taken to be the closing '>'.
                // For example, "<bydays=2>" gives 2880 minutes, so the activation is two days
                // before now.
                int days = Integer.parseInt(aaDate.substring(aaDate.indexOf("=") + 1, aaDate.length() -1));
                int minutes = days * 24 * 60;
                mActivationDate = new Date(currDate.getTime() - (long) minutes * MILLISECONDS_PER_MINUTE);
            } else if (aaDate.startsWith("<byhours=")) {
                int hours = Integer.parseInt(aaDate.substring(aaDate.indexOf("=") + 1, aaDate.length() -1));
                int minutes = hours * 60;
                mActivationDate = new Date(currDate.getTime() - (long) minutes * MILLISECONDS_PER_MINUTE);
            } else if (aaDate.startsWith("<byminutes=")) {
                int minutes = Integer.parseInt(aaDate.substring(aaDate.indexOf("=") + 1, aaDate.length() -1));
                mActivationDate = new Date(currDate.getTime() - (long) minutes * MILLISECONDS_PER_MINUTE);
            } else {
                String log = "Activation date format: " + aaDate + " is not supported!";
                return false;
            }
        } catch (Exception e) {
            String log = "Invalid activation date: " + aaDate;
            return false;
        }
        mActivationInformation = true;
        if (mActivationDate == null) {
            overrideLifeCount = -1;
        } else {
            // Whole minutes elapsed since activation. For example, "<byhours=3>" yields 180 and
            // "<at=current>" yields 0.
            int deltaLifeCount = (int) ((currDate.getTime() - mActivationDate.getTime()) / MILLISECONDS_PER_MINUTE);
            overrideLifeCount = deltaLifeCount;
            String log = "Overriding current lifecount by " + overrideLifeCount;
        }
        return success;
    }

    /**
     * Fields: 1 current life count, 2 sensor status, 3 timer acceleration. The wear-duration check
     * means an activation record must come first; otherwise mWearDuration is still 0 and any
     * positive life count is rejected.
     */
    private boolean parseControlInfo(String[] fields) {
        if (fields.length < 4) {
            String log = "Insufficient/invalid control information in device file " + mFileName;
            return false;
        }
        mCurrentLifeCount = Integer.valueOf(fields[1]);
        // The range check applies to the file's own count, before any override from the activation
        // date replaces it.
        if (mCurrentLifeCount == -1 || mCurrentLifeCount > mWearDuration) {
            return false;
        }
        mCurrentSensorStatus = Integer.valueOf(fields[2]);

        if (!timerAccelerationOverridden) {
            mTimerAcceleration  = Double.valueOf(fields[3]);
        }
        // The acceleration must always be greater than 0.
        mTimerAcceleration = (mTimerAcceleration <= 0 ? 1 : mTimerAcceleration);

        // Only an override derived from an activation date replaces the file's count;
        // "<byLifeCount>" keeps the control record's value.
        if(overrideLifeCount != -1) {
            mCurrentLifeCount = overrideLifeCount;
        }

        mControlInformation = true;
        return true;
    }

    /**
     * Fields 1..12 are read in file order, but the CgmDataRecord constructor takes them in a
     * different order. "actionable" becomes true only when its field is exactly 1, and the sd14
     * payload is always null for file readings.
     */
    private boolean parseGlucoseRecord(String[] fields) {
        if (fields.length < 13) {
            String log = "Invalid glucose reading in file " + mFileName;
            return false;
        }
        int lifeCount = Integer.valueOf(fields[1]);
        int glucose = Integer.valueOf(fields[2]);
        int rateOfChange = Integer.valueOf(fields[3]);
        int trend = Integer.valueOf(fields[4]);
        int quality = Integer.valueOf(fields[5]);
        int actionable = Integer.valueOf(fields[6]);
        int status = Integer.valueOf(fields[7]);
        int histGlucose = Integer.valueOf(fields[8]);
        int sensorCondition = Integer.valueOf(fields[9]);
        int resultRange = Integer.valueOf(fields[10]);
        int glycemicAlarm = Integer.valueOf(fields[11]);
        int esaDuration = Integer.valueOf(fields[12]);

        // Checked only after all fields parse; a non-numeric field throws before this point.
        if (lifeCount < 0 || lifeCount > MAX_LIFE_COUNT) {
            String log = "Invalid life count (" + lifeCount + ") in file " + mFileName;
            return false;
        }
        CgmDataRecord glucoseRecord = new CgmDataRecord(lifeCount, glucose, rateOfChange, trend, quality, status, (actionable==1), sensorCondition, resultRange, glycemicAlarm, histGlucose, null, esaDuration);
        mDataList.add(glucoseRecord);
        mGlucoseData = true;
        return true;
    }

    // for particular interruption point, returns the new expected LifeCount (if any)
    public int checkInterruption (int lifecount) {
        // Returns the resume life count for an interruption starting exactly here, else 0. For
        // example, record "I,100,130" makes checkInterruption(100) return 130.
        InterruptionPoint ip = mInterrupts.get(lifecount);
        if (ip == null) {
            return 0;
        } else {
            return ip.mResumeAt;
        }
    }

    /**
     * Opens the source the same way load does, but reads only the first activation record and then
     * the first control record after it; any control record before the activation record is
     * skipped. No glucose data is read and mLoaded is not set, so load still does a full parse
     * later.
     */
    public boolean getActivationInfo(){
        BufferedReader input;
        try {
            boolean isAssets = isAssetExists("", mFileName);
            if (isAssets) {
                String path = "" + mFileName;
                input = new BufferedReader(
                        new InputStreamReader(this.mAppContext.getAssets().open(path)));
            } else {
                String path = this.mAppContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/" + mFileName;

                input = new BufferedReader(
                        new InputStreamReader(this.mAppContext.getContentResolver().openInputStream(getUri(path))));
            }

        } catch (Exception e) {
            String log = "(getActivationInfo) Virtual device file error: " + mFileName;
            return false;
        }
        String[] fields;
        fields = getRecord(input, REC_TYPE_ACTIVATION_REC);
        if (fields == null) {
            String log = "Scan information record not found in device file " + mFileName;
            closeReader(input);
            return false;
        }
        // get scan information
        if (!parseActivationRecord(fields)) {
            closeReader(input);
            return false;
        }

        fields = getRecord(input, REC_TYPE_CONTROL_REC);
        if (fields == null) {
            String log = "Control record information not found in device file " + mFileName;
            closeReader(input);
            return false;
        }
        if (!parseControlInfo(fields)) {
            closeReader(input);
            return false;
        }
        String log1 = "getActivationInfo mWarmUpDuration " + mWarmUpDuration
                + " mCurrentLifeCount " + mCurrentLifeCount
                + " mWearDuration " + mWearDuration;

        String log2 = "getActivationInfo mWarmUpDuration " + mWarmUpDuration
                + " mCurrentLifeCount " + mCurrentLifeCount
                + " mWearDuration " + mWearDuration;

        // Without an activation date, it is placed mCurrentLifeCount minutes before the AppClock
        // time. For example, a count of 60 puts activation one hour earlier. Unlike load, no
        // time-zone offset is subtracted here.
        if (mActivationDate == null) {

            // Use the acceleration parameter to set the system clock for verification/testing
            // purpose.
            // First check for a valid acceleration setting.
            if (0.0 <= mTimerAcceleration) {
                AppClock.setAcceleration(mTimerAcceleration);
            }
            Date currDate = AppClock.getCurrentTime();

            String log3 = "getActivationInfo currDate " + currDate
                    + " currDate.time " + currDate.getTime();

            String log4 = "getActivationInfo currDate " + currDate
                    + " currDate.time " + currDate.getTime()
                    + " mWarmUpDuration " + mWarmUpDuration
                    + " mCurrentLifeCount " + mCurrentLifeCount
                    + " mWearDuration " + mWearDuration;

            long newActivationTime = currDate.getTime() - (mCurrentLifeCount * MILLISECONDS_PER_MINUTE);

            Date newActivationDate = new Date(newActivationTime);

            String log5 = "getActivationInfo newActivationTime " + newActivationTime
                    + " newActivationDate " + newActivationDate
                    + " newActivationDate.time " + newActivationDate.getTime();

            String log6 = "getActivationInfo newActivationTime " + newActivationTime
                    + " newActivationDate " + newActivationDate
                    + " newActivationDate.time " + newActivationDate.getTime();

            mActivationDate = newActivationDate;
        }

        String log7 = "getActivationInfo mActivationDate " + mActivationDate
                + " mActivationDate.time " + mActivationDate.getTime();

        String log8 = "getActivationInfo mActivationDate " + mActivationDate
                + " mActivationDate.time " + mActivationDate.getTime();

        // Built only after the activation date is settled, so the event always carries a non-null
        // date.
        mActivationEvent = new MSLibre3DeviceActivatedEvent(4, mSerial, deviceUID,
                mProductType, mLocalization, mGeneration, "", mActivationDate, mWearDuration, mWarmUpDuration,
                mCurrentSensorStatus, 1001L, mTimerAcceleration, new byte[4], 0, false);
        try {
            input.close();
        } catch (IOException e) {
        }
        return true;
    }

    /**
     * Null until getActivationInfo or load has succeeded.
     */
    public MSLibre3DeviceActivatedEvent getActivationRecord() { return mActivationEvent; }

    /**
     * Returns null for a life count below 1 or past the last reading, instead of throwing.
     */
    public CgmDataRecord getCurrentReading() {
        if (mCurrentLifeCount < 1) {
            return null;
        }
        if (mCurrentLifeCount > mDataList.size()) {
            return null;
        }

        return mDataList.get(mCurrentLifeCount - 1); // current life count is 1-based
    }

    /**
     * Returns the internal list itself, so changes by the caller, such as to mArchived, are seen
     * here.
     */
    public ArrayList<CgmDataRecord> getGlucoseRecord() {  return mDataList;  }

    public int getInterruptCount() {  return mInterrupts.size(); }

    /**
     * Counts past the end are clamped to the last reading. For example, with 300 readings a
     * request for 400 returns reading 300. A count below 1, or an empty list, throws
     * IndexOutOfBoundsException.
     */
    public CgmDataRecord getReadingWithLifeCount(int lifeCount) {
        if (lifeCount <= mDataList.size()) {
            return mDataList.get(lifeCount - 1);
        } else {
            return mDataList.get(mDataList.size() - 1);

        }
    }

    public String getSerialNumber() {  return mSerial; }

    public int getStartLifeCount() {
        return mStartLifeCount;
    }

    /**
     * Returns the same value as getStartLifeCount.
     */
    public int getStartingLifeCount() {  return mStartLifeCount; }

    public double getTimerAcceleration() {
        return mTimerAcceleration;
    }

    public Uri getUri(String path) {
        return Uri.fromFile(new File(path));
    }

    public int getWarmUpDuration() {
        return mWarmUpDuration;
    }

    public int getWearDuration() {
        return mWearDuration;
    }

    /**
     * Returns at once after a previous successful load. Each load attempt resets the running
     * count, the reading list and the interruption map, then handles records in file order and
     * stops at the first record that fails to parse.
     */
    public boolean load() {
        if (mLoaded) {
            return true;
        }
        BufferedReader input;

        try {
            boolean isAssets = isAssetExists("", mFileName);
            if (isAssets) {
                String path = "" + mFileName;
                input = new BufferedReader(
                        new InputStreamReader(this.mAppContext.getAssets().open(path)));
            } else {
                String path = this.mAppContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/" + mFileName;

                input = new BufferedReader(
                        new InputStreamReader(this.mAppContext.getContentResolver().openInputStream(getUri(path))));
            }

        } catch (Exception e) {
            String log = "(load) Virtual device file not found: " + mFileName + "Error: " + e.getLocalizedMessage();
            return false;
        }
        String[] line;
        boolean success = false;
        mRunningCount = 0;
        mDataList = new ArrayList<CgmDataRecord>(MAX_LIFE_COUNT);
        mInterrupts = new HashMap<Integer, InterruptionPoint>(10);
        while (true) {
            line = getRecord(input, REC_TYPE_ALL);
            if (line == null) {
                break;
            }
            // Lines with fewer than two comma-separated fields are skipped and do not change
            // success.
            if (line.length < 2) {
                continue;
            }
            // Record order matters: an activation record must precede the control record, because
            // parseControlInfo checks against mWearDuration and applies overrideLifeCount.
            switch(line[0].charAt(0)) {
                case REC_TYPE_ACTIVATION_REC:
                    success = parseActivationRecord(line);
                    break;
                case REC_TYPE_CONTROL_REC:
                    success = parseControlInfo(line);
                    break;
                case REC_TYPE_GLUCOSE_REC:
                    success = parseGlucoseRecord(line);
                    break;

                case REC_TYPE_INTERRUPT_REC:
                    success = praseInterruptRecord(line);
                    break;
                default:
                    break;
            }
            // success starts false and unknown record types leave it unchanged. A file whose first
            // typed record is unknown therefore stops here as invalid.
            if (!success) break;
        }
        try {
            input.close();
        } catch (IOException e) {
            // A close failure fails the load even when every record parsed.
            return false;
        }

        if (!success) {
            String log = "Invalid device file: " + mFileName;
            return false;
        }

        // The file must contain at least one activation, one control and one glucose record.
        if (!mControlInformation || !mActivationInformation || !mGlucoseData) {
            String log = "Device file does not contain required information - " + mFileName;
            return false;
        }
        String log = "Readings: " + mDataList.size() + ", Interrupts: " + mInterrupts.size();
        // check interruption points validity and readings continuity
        if (!checkContinuity()) {
            return false;
        }

        String log1 = "load mWarmUpDuration " + mWarmUpDuration
                + " mCurrentLifeCount " + mCurrentLifeCount
                + " mWearDuration " + mWearDuration;

        String log2 = "load mWarmUpDuration " + mWarmUpDuration
                + " mCurrentLifeCount " + mCurrentLifeCount
                + " mWearDuration " + mWearDuration;

        // As in getActivationInfo, except the local time-zone offset is also subtracted. For
        // example, a one-hour raw offset with one hour of daylight saving in effect and a count of
        // 60 gives now minus 60 minutes minus two hours.
        if (mActivationDate == null) {

            // Use the acceleration parameter to set the system clock for verification/testing
            // purpose.
            // First check for a valid acceleration setting.
            if (0.0 <= mTimerAcceleration) {
                AppClock.setAcceleration(mTimerAcceleration);
            }
            Date currDate = AppClock.getCurrentTime();
            String log3 = "load currDate " + currDate
                    + " currDate.time " + currDate.getTime()
                    + " getRawOffset " + Clock.Companion.defaultTimeZone().getRawOffset()
                    + " getDSTSavings " + Clock.Companion.defaultTimeZone().getDSTSavings()
                    + " inDaylightTime " + TimeZone.getDefault().inDaylightTime(currDate);

            String log4 = "load currDate " + currDate
                    + " currDate.time " + currDate.getTime()
                    + " getRawOffset " + Clock.Companion.defaultTimeZone().getRawOffset()
                    + " getDSTSavings " + Clock.Companion.defaultTimeZone().getDSTSavings()
                    + " inDaylightTime " + TimeZone.getDefault().inDaylightTime(currDate);

            // The raw offset and DST savings come from Clock.Companion.defaultTimeZone(), while
            // the daylight test uses TimeZone.getDefault().
            int timeZoneOffset = Clock.Companion.defaultTimeZone().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(currDate)) {
                timeZoneOffset += Clock.Companion.defaultTimeZone().getDSTSavings();
            }

            long newActivationTime = currDate.getTime() - (mCurrentLifeCount * MILLISECONDS_PER_MINUTE) - timeZoneOffset;
            Date newActivationDate = new Date(newActivationTime);
            mActivationDate = newActivationDate;

         }

        String log5 = "load mActivationDate " + mActivationDate
                + " mActivationDate.time " + mActivationDate.getTime();

        String log6 = "load mActivationDate " + mActivationDate
                + " mActivationDate.time " + mActivationDate.getTime();

        mActivationEvent = new MSLibre3DeviceActivatedEvent(4, mSerial, deviceUID,
                mProductType, mLocalization, mGeneration, "", mActivationDate, mWearDuration, mWarmUpDuration,
                mCurrentSensorStatus, 1001L, mTimerAcceleration, new byte[4], 0, false);

        // The override is applied again after the event is built, and the result becomes the
        // starting life count reported by getStartLifeCount.
        if (overrideLifeCount >= 0) {
            mCurrentLifeCount = overrideLifeCount;
        }
        mStartLifeCount = mCurrentLifeCount;

        mLoaded = true;

        return true;
    }

    /**
     * Expects exactly "I,at,resume". Ordering and overlap are not checked here but later in
     * checkContinuity.
     */
    public boolean praseInterruptRecord(String[] fields) {
        if (fields.length != 3) {
            String log =  "Invalid interruption point definition in file " + mFileName;
            return false;
        }
        int at = Integer.valueOf(fields[1]);
        int resume = Integer.valueOf(fields[2]);
        InterruptionPoint ip = new InterruptionPoint(at, resume);
        mInterrupts.put(at, ip);
        return true;
    }

    /**
     * Clears mArchived on every reading between the old and new counts, inclusive. Moving from 10
     * to 15 clears 10..15, and moving back from 10 to 5 clears 5..10. From a start of 0, clearing
     * begins at 1. Moving back to a count below 1 throws, and moving forward past the list size
     * throws too.
     */
    public boolean setCurrentLifeCount(int lifeCount) {
        if (mCurrentLifeCount < lifeCount) {
            int start = Math.max(mCurrentLifeCount, 1);
            while (start <= lifeCount) {
                mDataList.get((start - 1)).mArchived = false;
                start++;
            }
        } else if (mCurrentLifeCount > lifeCount) {
            int start = lifeCount;
            while (start <= mCurrentLifeCount) {
                mDataList.get((start - 1)).mArchived = false;
                start++;
            }
        }
        mCurrentLifeCount = lifeCount;
        return true;
    }

    public void setFileType(Uri type) {
        mFileType = type;
    }

    /**
     * Alarm entry ordered by life count, by subtracting the two counts.
     */
    public class AlarmRecord implements Comparable<AlarmRecord> {
        public final int lifeCount;
        public final int alarmId;
        public final int notifyType;

        public AlarmRecord(int lifeCount, int alarmId, int notifyType) {
            this.lifeCount = lifeCount;
            this.alarmId = alarmId;
            this.notifyType = notifyType;
        }

        @Override
        public int compareTo(AlarmRecord alarmRecord) {
            return this.lifeCount - alarmRecord.lifeCount;
        }
    }

    /**
     * One parsed reading; every field is final except mArchived. Ordering by life count lets
     * checkContinuity sort the list into 1-based positions.
     */
    public class CgmDataRecord implements Comparable<CgmDataRecord> {
        public final int mLifeCount;
        public final int mHistoricGlucose;
        public final int mValue;
        public final int mTrend;
        public final int mQuality;
        public final int mStatus;
        /**
         * Set by checkContinuity for every fifth reading up to the current count, and cleared by
         * setCurrentLifeCount.
         */
        public boolean mArchived = false;
        public final byte[] mSd14Data;
        public final int mRateOfChange;
        public final boolean mActionable;
        public final int mEsaDuration;
        public final int mSensorCondition;
        public final int mResultRange;
        public final int mGlycemicAlarm;

        public CgmDataRecord(int lifeCount, int value,  int roc, int trend, int quality, int status, boolean actionable, int sensorCondition, int resultRange, int glycAlarm, int histGlucose, byte[] sd14Data, int esaDuration) {
            mLifeCount = lifeCount;
            mValue = value;
            mRateOfChange = roc;
            mTrend = trend;
            mQuality = quality;
            mStatus = status;
            mActionable = actionable;
            mEsaDuration = esaDuration;
            mSensorCondition = sensorCondition;
            mGlycemicAlarm = glycAlarm;
            mHistoricGlucose = histGlucose;
            mSd14Data = sd14Data;
            mResultRange = resultRange;
        }

        @Override
        public int compareTo(CgmDataRecord cgmDataRecord) {
            return this.mLifeCount - cgmDataRecord.mLifeCount;
        }
    }

    /**
     * Maps the life count where readings stop to the life count where they resume; ordered by the
     * interrupt point.
     */
    public class InterruptionPoint implements Comparable<InterruptionPoint> {
        public final int mInterruptAt;
        public final int mResumeAt;

        public InterruptionPoint(int at, int resume) {
            mInterruptAt = at;
            mResumeAt = resume;
        }

        @Override
        public int compareTo(InterruptionPoint interruptionPoint) {
            return this.mInterruptAt - interruptionPoint.mInterruptAt;
        }
    }

    /**
     * Note entry carrying a type, subtype, value, units and free-text comment, ordered by life
     * count.
     */
    public class NotesRecord implements Comparable<NotesRecord> {

        public final int lifeCount;
        public final int noteType;
        public final int subType;
        public final int value;
        public final int units;
        public final String comment;

        public NotesRecord(int lifeCount, int noteType, int subType, int value, int units,  String comment) {
            this.lifeCount = lifeCount;
            this.noteType = noteType;
            this.subType = subType;
            this.value = value;
            this.units = units;
            this.comment = comment;
        }

        @Override
        public int compareTo(NotesRecord notesRecord) {
            return this.lifeCount - notesRecord.lifeCount;
        }
    }

    /**
     * Time-zone change entry, ordered by its life count.
     */
    public class TimeZoneRecord implements Comparable<TimeZoneRecord>{
        public final int lifeCOunt;
        public final String tzCode;
        public final int tzOffset;

        public TimeZoneRecord(int lifeCount, String tzCode, int tzOffset) {
            this.lifeCOunt = lifeCount;
            this.tzCode = tzCode;
            this.tzOffset = tzOffset;
        }

        @Override
        public int compareTo(TimeZoneRecord timeZoneRecord) {
            return this.lifeCOunt - timeZoneRecord.lifeCOunt;
        }
    }

    /**
     * Entry holding only a life count, ordered by it.
     */
    public class ViewRecord implements Comparable<ViewRecord>{
        public final int lifeCount;

        public ViewRecord(int lifeCount) {
            this.lifeCount = lifeCount;
        }

        @Override
        public int compareTo(ViewRecord viewRecord) {
            return this.lifeCount - viewRecord.lifeCount;
        }
    }
}
