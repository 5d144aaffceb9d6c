/*
 * Connects Java to a native sensor library. The private static DP methods take an output byte
 * array named command when building sensor commands, and take raw bytes plus holder objects when
 * parsing NFC or BLE payloads. The public native instance methods return command arrays and the
 * nested ABT holder objects to callers, who first obtain an instance through getInstance. The
 * static initializer loads the library and calls $scp$COI once, when the class is first
 * initialized. Every holder is a non-static inner class, and ABT_PatchInfo and
 * ABT_ActivationResponse also format their own fields as text.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import com.renlalio.trident.app.frameworks.core.HexDump;

import java.util.Date;

import scp.Loader;

public class libre3DPCRLInterface {
    private static String TAG;

    /**
     * None of these codes has a Java initializer, so any value other than the default 0 must be
     * set during class setup in the static block.
     */
    public static int ABT_NO_ERROR;

    public static int ABT_ERR3_TIME_CHANGE;
    public static int ABT_ERR9_MEMORY_SIZE_ERROR;
    public static int ABT_ERR3_BLE_PACKET_ERROR;

    public static int ABT_ERR9_LIB_NOT_INITIALIZED_ERROR;
    public static int ABT_ERR10_INVALID_TOKEN;
    public static int ABT_ERR10_INVALID_DEVICE;
    public static int ABT_ERR10_INVALID_USER;
    public static int ABT_ERR10_DUPLICATE_USER;
    public static int ABT_ERR9_NV_MEMORY_CRC_ERROR;
    public static int ABT_ERR10_DUPLICATE_PROFESSIONAL_ACCOUNT;
    public static int ABT_ERR10_INVALID_REGISTRATION;

    public static int ABT_ERR0_BLE_TURNED_OFF;

    public static int ABT_ERR3_BLE_TURNED_OFF;
    public static int ABT_ERR3_REPLACE_SENSOR_ERROR;
    public static int ABT_ERR3_SENSOR_FALL_OUT_ERROR;
    public static int ABT_ERR3_SENSOR_RSSI_ERROR;
    public static int ABT_ERR3_SENSOR_ESA_DETECTED;
    public static int ABT_EVENT_LOGS_PER_STATUS;
    public static int ABT_EVENT_LOGS_PER_NOTIFICATION;
    public static int ABT_HISTORICAL_POINTS_PER_NOTIFICATION;
    private static int ABT_ERROR_DATA_BYTES;
    public static int ABT_ERR3_SENSOR_CAL_CODE_ERROR;
    public static int ABT_ERR3_SENSOR_FACTORY_DATA_CRC_ERROR;
    public static int ABT_ERR3_SENSOR_LOG_DATA_CRC_ERROR;
    public static int ABT_ERR3_SENSOR_DYNAMIC_DATA_CRC_ERROR;
    public static int ABT_ERR3_SENSOR_NOT_YOURS_ERROR;
    public static int ABT_ERR_CRL_NFC_NO_RESPONSE;
    public static int ABT_ERR3_SENSOR_EXPIRED;
    public static int ABT_ERR3_REALTIME_RESULT_DQ_ERROR;
    public static int ABT_ERR3_INVALID_DATA_SIZE_ERROR;
    public static int ABT_ERR3_SENSOR_NOT_IN_GLUCOSE_MEASUREMENT_STATE;
    public static int ABT_ERR3_INCOMPATIBLE_SENSOR_TYPE_ERROR;

    // Serialized data order definitions
    public static int LIB3_RECORD_ORDER_OLDEST_TO_NEWEST;
    public static int LIB3_RECORD_ORDER_NEWEST_TO_OLDEST;

    private int lastError;

    /**
     * These arrays are static, so one pair is shared by the whole class and is not kept per
     * instance.
     */
    private static ABT_Historical_Data[] mHistoricalData;
    private static ABT_Event_Log[] mEventLog;

    /**
     * Java callers outside this class cannot call this constructor, so they obtain an instance
     * through the native getInstance; _this is a static slot of the same type.
     */
    private libre3DPCRLInterface() {}

    private static libre3DPCRLInterface _this;

    static {
        // The library must be loaded before $scp$COI is called, because that method is native and
        // would throw UnsatisfiedLinkError without it.
        System.loadLibrary("scp");
        Loader.l(1117711543);
        $scp$COI();
    }

    private static native void $scp$COI();

    /**
     * The command builders take an output array named command alongside their own parameters. The
     * parsers take the raw data, with a length, mode or record order where listed, and return an
     * int.
     */
    private static native int DPInitialize();
    private static native boolean DPInventoryCompatibilityCheck(byte[] nfcPatchInfo);
    private static native int DPGetFactoryDataCommand(byte[] command);
    private static native int DPGetShutDownCommand(byte[] command);
    private static native int DPGetEventLogCommand(int minLifeCount, byte[] command);
    private static native int DPGetActivationCommandData(byte[] command, long activationTime, long receiverId);
    private static native int DPPatchControlHistoricalDataBackfillGreaterEqual(int uptoLifeCount, int historicIndex, byte[] command);
    private static native int DPPatchControlClinicalDataBackfillGreaterEqual(int uptoLifeCount, int lastClinicalIndex, byte[] command);
    /**
     * The holders are typed as Object, so the compiler does not check that, for example, an
     * ABT_PatchInfo and an ABT_ErrorData are passed in these positions.
     */
    private static native int DPGetPatchInfo(byte[] nfcData, int nfcDataLength, int mode, Object patchInfo, Object errorData);
    private static native int DPNFCActivationResponse(byte[] nfcData, int nfcDataLength, Object activationResponse, Object errorData);
    private static native int DPProcessPatchStatus(byte[] data, Object patchStatus);
    private static native int DPProcessEventLog(byte[] data, Object[] eventLogs, Object errorData);
    private static native int DPProcessFastData(byte[] data, Object fastData);
    private static native int DPBLEProcessCurrentReading(byte[] data, Object glucoseData, Object errorData);
    private static native int DPBLEProcessHistoricalReading(byte[] data, int recordOrder, Object[] historicalData);
    private static native String DPComputeWarrantyCode(String serialNumber, int securityVersion, long manufactureTime, long expireTime, long activationTime, int option, boolean debugMode);

    /**
     * These are instance methods, so a caller needs the object returned by getInstance before it
     * can initialise, check compatibility or read errors.
     */
    public native boolean init();
    public native int getLastError();
    public native String getLastErrorString();
    public native boolean checkCompatibleSensor(byte[] nfcPatchInfo);
    public static native libre3DPCRLInterface getInstance();

    private static int PATCH_CONTROL_COMMAND_SIZE;
    private static int NFC_ACTIVATION_COMMAND_PAYLOAD_SIZE;
    public native byte[] getFactoryDataCommand();
    public native byte[] getActivationCommand(long activationTime, long receiverId);
    public native byte[] getHistoricDataBackFillCommand(int uptoLifeCount, int historicIndex);
    public native byte[] getClinicalBackFillDataCommand(int uptoLifeCount, int lastClinicalIndex);
    public native byte[] getShutDownCommand();

    /**
     * The holder classes are non-static inner classes, so creating one from Java needs an
     * enclosing instance, as in crl.new ABT_SensorInfo().
     */
    public class ABT_SensorInfo {
        public byte[] uid;
        public byte[] patchInfo;
    }

    public class ABT_ErrorData {
        public int errorCode;
        public byte[] data;
    }

    public native ABT_PatchInfo getPatchInfo(byte[] nfcData, int nfcDataLength);

    public class ABT_PatchInfo {
        public byte[] DMX;               /* Compressed serial number     */
        public byte[] fwVersion;         /* Firmware version */
        public int wearDuration;      /* Sensor lifetime              */
        public int warmupDuration;
        public int state;             /* Current state                */
        public int securityVersion;   /* Security version             */
        public int localization;      /* Sensor localization          */
        public int generation;        /* Sensor generation            */
        public int productType;       /* Product type                 */
        public int mode;

        public String FWVersionString() {
            if(fwVersion.length == 4)
                return String.format("%d.%d.%d.%d", fwVersion[3], fwVersion[2], fwVersion[1], fwVersion[0]);
            else
                return "0.0.0.0";
        }

        /**
         * This method is package-private and returns one line per field. A null AppCRC16 prints as
         * "00 00" without calling HexDump, while the CRC bytes, when present, go to the HexDump
         * overload that takes a ' ' argument.
         */
        String getDescription(byte[] AppCRC16) {
            String description = "PatchInfo: \n"
                    + "Security version = " + securityVersion
                    + "\nLocalization = " + localization
                    + "\nPuck generation = " + generation
                    + "\nWear Duration = " + wearDuration
                    + "\nFirmware Version = " + FWVersionString()
                    + "\nProductType = " + productType
                    + "\nWarmup Time = " + warmupDuration
                    + "\nCurrent State = " + state
                    + "\nCompressed Serial Number = " + HexDump.getHexString(DMX)
                    + "\nApp_CRC16 = " + ((AppCRC16 != null) ? HexDump.getHexString(AppCRC16, ' ') : "00 00");

            return description;
        }

    }

    native public String getWarrantyCode(String serialNumber,int securityVersion, Date manufactureDate, Date expireDate, Date activationDate, boolean debugMode);
    /**
     * parsePatchStatus returns an ABT_PatchStatus, and parseActivationResponse returns an
     * ABT_ActivationResponse, from the same kind of raw nfcData input.
     */
    native public ABT_PatchStatus parsePatchStatus(byte[] nfcData);
    native public ABT_ActivationResponse parseActivationResponse(byte[] nfcData);

    public class ABT_PatchStatus {
        public int index;
        public int lifeCount;
        public int currentLifeCount;	/**< Current Lifecount */
        public int patchState;      /**< Enumerated Patch State */
        public int totalEvents;     /**< Total number of Events */
        public int appDisconnectReason;
        public int stackDisconnectReason;
        public int eventData;       /**< Event Data */
        public int errorData;
    }

    /**
     * The event-log and back-fill parsers return arrays, so a single payload can yield several
     * records.
     */
    native public ABT_Event_Log[] parseEventLog(byte[] nfcData);
    native public ABT_FastData parseFastData(byte[] nfcData);
    native public ABT_GlucoseData parseCurrentReading(byte[] nfcData);
    native public ABT_Historical_Data[] parseHistoricBackFill(byte[] nfcData);
    native public byte[] getEventLogRetrieveCommand(int minLifeCount);

    /**
     * An event log entry and a back-fill reading as the native parser returns them. No code in the
     * project reads their fields; the native side fills them.
     */
    public class ABT_Event_Log {
    }

    public class ABT_Historical_Data {
    }

    /**
     * parseCurrentReading returns this holder. Here dqError and historicalReadingDQError are long,
     * whereas ABT_FastData uses int for its DQ fields, so copying values between the two needs a
     * cast.
     */
    public class ABT_GlucoseData {
        public byte[] fastData;              /**< Data from sensor */
        public int  readingMgDl;            /**< Instant glucose value in mg/dL */
        public int  actionableStatus;       /**< Actionable state of the result */
        public int  resultRangeStatus;      /**< Range status for the result */
        public int  uncappedCurrentMgDl;    /**< Uncapped instant glucose value in mg/dL */
        public int  trend;
        public int  projectedGlucose;       /**< Projected Glucose Value*/
        public int  historicalReading;      /**< Most recent historical glucose reading */
        public int  historicalLifeCount;    /**< Lifecount of the most recent historical log */
        public long dqError;                /**< Result DQ error */
        public long historicalReadingDQError;/**< Historic reading DQ error */
        public int  sensorCondition;        /**< Sensor condition */
        public int  uncappedHistoricMgDl;   /**< Uncapped Historic Glucose Value */
        public int  historicResultRangeStatus;/**< Range status for the historic result */
        public int  rateOfChange;           /**< Rate of change for the result */
        public int  glycemicAlarmStatus;    /**< Current glycemic alarm status */
        public int  temperature;            /**< Temperature */
        public int  esaDuration;            /**< Duration of ESA */
        public int lifeCount;               /**< Instance life count */
        public int temperatureStatus;       /**< Temperature status */
    }

    public class ABT_ActivationResponse {
        public byte[] bdAddress;                 /**< BD Address of the Sensor */
        public byte[] BLE_Pin;                 /**< Sensor BLE key */
        public long activationTime;        /**< Sensor Activation Time */

        /**
         * Unlike ABT_PatchInfo.getDescription, this method has no "00 00" fallback, so AppCRC16
         * goes straight to HexDump, as do bdAddress and BLE_Pin. activationTime is printed as its
         * raw long value.
         */
        String getDescription(byte[] AppCRC16) {
            String description = "BD_Addr = " + HexDump.getHexString(bdAddress, ' ')
                    + "\nBLE_Key(BLE_Pin) = " + HexDump.getHexString(BLE_Pin)
                    + "\nA_UTC = " + activationTime
                    + "\nAPP_CRC16 = " + HexDump.getHexString(AppCRC16, ' ');

            return description;
        }
    }

    /**
     * parseFastData returns this holder. It pairs a current reading and its lifeCount with the
     * historic reading and the historic lifeCount.
     */
    public class ABT_FastData {
        public int lifeCount;
        public byte[] rawData;
        public int readingMgDl;
        public int dqError;
        public int historicMgDl;
        public int historicLifeCount;
        public int historicDQError;
    }

}
