/*
 * Drives a sensor through the IMSDriver interface. It creates a state machine from either a
 * BluetoothDevice or a device UID string, supplies the state-machine definition and handles app
 * events, all in native methods. Static native entry points activate a physical or a virtual
 * sensor and return an MSActivationResponse, and others return the last error, a BLE device name
 * and the selected debug option. Every field is static, including the NFC provider, the
 * libre3DPCRLInterface reference, the command arrays, the limits and codes, and the transFail,
 * transSuccess and transWrongLength values. All of this state is therefore shared by every driver
 * instance and every thread that uses the class.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.renlalio.trident.app.frameworks.eventbus.EventBus;
import com.renlalio.trident.app.frameworks.mobileservices.IMSDriver;
import com.renlalio.trident.app.frameworks.mobileservices.INfcVInterface;
import com.renlalio.trident.app.frameworks.mobileservices.MSActivationResponse;
import com.renlalio.trident.app.frameworks.mobileservices.MSDevice;
import com.renlalio.trident.app.frameworks.mobileservices.MSEvent;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.StateMachineDefinition;
import com.renlalio.trident.app.settings.constants.AppConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import scp.Loader;

public class libre3SensorDriver implements IMSDriver {
    private static final String TAG = null;

    private static ArrayList<Class<?>> mEvents;
    private static ArrayList<Class<?>> mActivities;
    private static EventBus eventBus;

    private static SimpleDateFormat df;
    private static int lastError;

    /**
     * The two overloads differ only in how the sensor is identified. libre3StateMachine's
     * constructor takes the String form.
     */
    @Override
    public native ActivityFlowController createStateMachine(BluetoothDevice device, StateMachineDefinition stateMachineDefinition, MSDevice msDevice, Object exceptionLog);
    @Override
    public native ActivityFlowController createStateMachine(String deviceUID, StateMachineDefinition stateMachineDefinition, MSDevice msDevice, Object exceptionLog);
    @Override
    native public StateMachineDefinition getStateMachineDefinition(Context context, String applicationName);
    @Override
    native public boolean handleAppEvent(MSEvent appEvent);

    /**
     * This field is static, so whichever INfcVInterface is stored here is seen by all driver code
     * in the process.
     */
    private static INfcVInterface nfcProvider;
    private static libre3DPCRLInterface crlInterface;

    // Data variables
    private static long durationMillis;

    // Tracking When we are retrying activation
    private static int RETRY_ACTIVATION_COUNT;

    private static int RESPONSE_OK;
    private static int RESPONSE_ERROR;
    private static int RESPONSE_FAILED;
    private static int RESPONSE_DUMMY;

    /**
     * These limits, timeouts and DUMMY_BYTE have no Java initializer, so any value other than the
     * default 0 or (byte) 0 comes from class setup in the static block.
     */
    private static int MAX_NFC_RETRIES;
    private static int MAX_NFC_TX_RETRIES;
    private static int NFC_CONNECT_WAIT_TIMEOUT_MS;
    private static int NFC_GET_PATCH_INFO_RETRY_TIMEOUT_MS;
    private static byte DUMMY_BYTE;

    /**
     * These command arrays are static and mutable, so writing to an element changes that command
     * for every later user.
     */
    private static byte[] CMD_PATCH_INVENTORY;
    private static byte[] CMD_ACTIVATE_SENSOR;

    private static byte[] CMD_SWITCH_RECEIVER;
    private static byte[] CMD_PATCH_INFO;

    /**
     * The activation error codes fall into two groups: communication, CRC and compatibility
     * failures, and sensor-state conditions such as paired, expired or terminated.
     */
    private static int L3_ACTIVATION_ERROR_REPLACE_SENSOR;
    private static int L3_ACTIVATION_ERROR_NFC_COMMUNICATION_FAILURE;
    private static int L3_ACTIVATION_ERROR_CRC_FAILURE;
    private static int L3_ACTIVATION_ERROR_INCOMPATIBLE_SENSOR;
    private static int L3_ACTIVATION_ERROR_SENSOR_NOT_YOURS;
    private static int L3_ACTIVATION_ERROR_CRL_ERROR;
    private static int L3_ACTIVATION_ERROR_LOW_BATTERY;

    private static int L3_ACTIVATION_ERROR_PAIRED_STATE;
    private static int L3_ACTIVATION_ERROR_TERMINATION_NORMAL;
    private static int L3_ACTIVATION_ERROR_TERMINATION_ERROR;
    private static int L3_ACTIVATION_ERROR_EXPIRED_STATE;
    private static int L3_ACTIVATION_ERROR_MANUFACTURING_STATE;
    private static int L3_ACTIVATION_ERROR_INSERTION_DETECTION_STATE;
    private static int L3_ACTIVATION_ERROR_NOT_MEASUREMENT_STATE;
    private static int L3_ACTIVATION_REPEAT_ATTEMPT_DURATION_SECONDS;
    private static int L3_ERROR_NFC_NO_RESPONSE;

    private static byte[] lastNfcResponse;
    public native void setTestInterface(INfcVInterface interface_, Boolean fixedParam);


    public native static void runAvgRssiErrorCheck();

    public native static AppConstants.NfcActivationMode getSelectedDebugOption();


    private static String NFC_LOG;
    private static String CONTROLLER_TYPE;
    private static boolean bleConnectOnActivation;

    private static int MANUFACTURER_CODE;

    private static int transFail;
    private static int transSuccess;
    private static int transWrongLength;

    private static boolean nfcConnectFailed;
    private static boolean nfcCloseFailed;
    private static int mock_failure_count;
    /**
     * This is a boxed Boolean, so it can be null, and using a null value in a condition throws
     * NullPointerException when it is unboxed.
     */
    public static Boolean useFixedReceiverId;

    public native static boolean useBDAddressAsIdentifier(byte[] identifier);

    /**
     * Activation is static and takes the NFC agent as a plain Object. The virtual variant takes an
     * extra Double instead of a real NFC agent.
     */
    public native static MSActivationResponse activateTridentSensor(int PUCK_GENERATION, Object nfcAgent);

    public native static MSActivationResponse activateTridentVirtualSensor(int PUCK_GENERATION, Object o, Double v);

    /**
     * This static getLastError is separate from the instance getLastError of libre3DPCRLInterface,
     * so calling one does not read the other.
     */
    public native static int getLastError();

    public native static String getLastErrorString();

    public native static String getBLEDeviceName(byte[] identifier);

    private static native void $scp$COI();
    static {
        // The library is loaded before the native $scp$COI runs.
        System.loadLibrary("scp");
        Loader.l(719428692);
        $scp$COI();
    }
}
