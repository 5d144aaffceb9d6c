/*
 * Wraps one Bluetooth LE sensor link for a libre3StateMachine. The constructor builds a
 * BluetoothGattCallback and a scanner callback, stores the state machine, device and init
 * parameters, computes the sensor end time and finally resolves the device from its known address.
 * Android then drives the GATT callback, which sorts notifications, reads, writes, descriptor
 * writes, RSSI results and connection changes by characteristic UUID or connection state and hands
 * them, with this instance, to static native access$ helpers. Scanner results become device-found
 * events passed straight to the state machine. Every method declared directly in the class apart
 * from the constructor is native, so the static block must load the scp library before any of them
 * runs.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.renlalio.trident.app.frameworks.core.AppClock;
import com.renlalio.trident.app.frameworks.core.ITimedClient;
import com.renlalio.trident.app.frameworks.core.Timer;
import com.renlalio.trident.app.frameworks.mobileservices.IMSScanner;
import com.renlalio.trident.app.frameworks.mobileservices.IMSScannerCallback;
import com.renlalio.trident.app.frameworks.mobileservices.MSDevice;
import com.renlalio.trident.app.frameworks.mobileservices.MSLog;
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3CertificateReadEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ChallengeDataReadEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ConnectedEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceFoundEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3Event;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3RealtimeReadingEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.ISecurityContext;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import scp.Loader;

/**
 * ITimedClient lets Timer objects call back into OnTimeout with a context object, while
 * ILibre3Sensor supplies the operations the state machine invokes.
 */
public class libre3BLESensor implements ILibre3Sensor, ITimedClient {
    /**
     * These static settings have no initializer and are not final, so until class initialization
     * assigns them they hold the Java defaults of 0, false or null.
     */
    private static int AUTHENTICATION_TIMEOUT_SECS;
    private static String BLE_LOG;
    private static int BLE_MTU_SIZE;
    public static final UUID CONFIG_DESCRIPTOR = null;
    private static int CONTROL_COMMAND_RETRY_INTERVAL_SECS;
    private static int CTRL_CMD_BACKFILL_CLINICAL;
    private static int CTRL_CMD_BACKFILL_HISTORIC;
    private static int CTRL_CMD_EVENTLOG;
    private static int CTRL_CMD_FACTORY_DATA;
    private static int CTRL_CMD_SHUTDOWN_PATCH;
    private static int ONE_MINUTE_PACKET_0_SIZE;
    private static int ONE_MINUTE_PACKET_1_SIZE;
    private static int ONE_MINUTE_READING_RAW_SIZE;
    private static int PATCH_EVENTTYPE_ERROR_CODE;
    private static int PATCH_STATUS_TIMEOUT_SECS;
    private static int PATCH_UNRELIABLE_LIFECOUNT;
    private static boolean PERF_LOGGING_ENABLED;
    private static int READING_TIMEOUT_SECS;
    private static int STATE_AUTHENTICATING;
    private static int STATE_AUTHORIZING;
    private static int STATE_NONE;
    private static String TAG;
    private static int TIMER_TYPE_AUTHENTICATION;
    private static int TIMER_TYPE_PATCH_STATUS;
    private static int TIMER_TYPE_READING;
    private static int TIMER_TYPE_RETRY_CONTROL_COMMAND;
    private static int TIMER_TYPE_RSSI_CAPTURE;
    private static boolean WRITE_AT_OFFSET_ENABLED;
    private static final SimpleDateFormat df = null;
    private static final Object syncObject = null;
    private BluetoothDevice bleDevice;
    private byte[] bleLoginPassword;
    private int rdtBytes;
    private byte[] rdtData;
    private int rdtLength;
    private int rdtSequence;
    private byte[] wrtData;
    private int wrtOffset;
    /**
     * The GATT handle and the service and characteristic references start null, and nothing in the
     * constructor sets them, so they stay null until a later call assigns them.
     */
    private BluetoothGatt bleGatt = null;
    private boolean isServicesDiscovered = false;
    private String knownBDAddress = null;
    private IMSScanner scanner = null;
    private int oneMinuteReadingSize = 0;
    private int oneMinutePacketNumber = 0;
    private Timer timerCommandRetry = null;
    private int currentLifeCount = 0;
    private int historicalRecordCount = 0;
    private int backFillStartLifeCount = 0;
    private int backFillStartHistoricLifeCount = 0;
    private boolean wasConnected = false;
    private boolean autoConnect = false;
    private boolean securedConnection = true;
    private boolean backFillInProgress = false;
    private boolean clinicalBackFillInProgress = false;
    private boolean pendingTermination = false;
    private int terminateReason = 0;
    private Date currentGlucoseDateTime = null;
    private Date sensorEndTime = null;
    private boolean inShutdown = false;
    private boolean sessionEnded = false;
    private MSLibre3Event shutdownEvent = null;
    private BluetoothGattService gattServiceADC = null;
    private BluetoothGattService gattServiceDeviceInfo = null;
    private BluetoothGattService gattServiceSecurity = null;
    private BluetoothGattService gattServiceDebug = null;
    private BluetoothGattCharacteristic gattCharPatchDataControl = null;
    private BluetoothGattCharacteristic gattCharPatchStatus = null;
    private BluetoothGattCharacteristic gattCharEventLog = null;
    private BluetoothGattCharacteristic gattCharGlucoseData = null;
    private BluetoothGattCharacteristic gattCharHistoricData = null;
    private BluetoothGattCharacteristic gattCharClinicalData = null;
    private BluetoothGattCharacteristic gattCharFactoryData = null;
    private BluetoothGattCharacteristic gattCharCommandResponse = null;
    private BluetoothGattCharacteristic gattCharChallengeData = null;
    private BluetoothGattCharacteristic gattCharCertificateData = null;
    private ISecurityContext securityContext = null;
    private Boolean wasAuthorized;
    private MSLibre3Event rssiCompletionEvent;
    private int currentControlCommand;
    /**
     * AtomicBoolean lets threads such as the Bluetooth callback thread and timer callers read and
     * update this flag without a lock; the constructor starts it at true.
     */
    private AtomicBoolean isWaitingForPatchStatus;
    private Boolean isNotificationSuspended;
    private ByteArrayOutputStream factoryData;
    private libre3BLEPerfEvent perfEvent;
    private long elapsedTime;
    private int lastRSSI;
    int securityState;
    /**
     * These package-visible fields are read straight from the anonymous GATT callback, and the two
     * Boolean flags are unboxed there, so they must never be null; the constructor sets both to
     * FALSE.
     */
    Timer timerRSSI;
    Boolean isCapturingRSSI;
    Boolean isCapturingRSSIPerformance;
    /**
     * Fixed at 10 in the constructor and never reassigned, since the field is final.
     */
    private final int rssiCaptureIntervalSeconds;
    private BluetoothGattCallback gattCallback;
    private IMSScannerCallback scanCallback;
    /**
     * Fixed at 18 in the constructor; being final, it can't change for the life of the instance.
     */
    private final int MAX_WRITE_OFFSET_DATA_LENGTH;
    private libre3StateMachine stateMachine;
    private MSDevice msDevice;
    private libre3SensorInitParam initParam;
    private boolean isScanning;
    private String deviceUID;
    private Context appContext;
    /**
     * Allocated once at 35 bytes in the constructor, so its length stays fixed even though its
     * contents can be overwritten.
     */
    private byte[] oneMinuteRawData;
    private libre3DPCRLInterface crlInterface;
    private LinkedList<MSLibre3Event> pendingEvents;
    /**
     * HashMap keeps one entry per Integer key, so storing bytes under a key that is already
     * present replaces the earlier bytes; HashMap is not synchronized, so concurrent use needs
     * outside locking.
     */
    private HashMap<Integer, byte[]> controlCommandQue;
    private final Object cmdLock;
    private String serialNumber;
    Timer timerAuthentication;
    Timer timerReading;
    Timer timerPatchStatus;
    private ReentrantLock commandQueLock;

    // Native implementations and static field values are provided by the scp library.
    static {
        // The library has to be loaded before any native method of this class is called, including
        // the two calls below; if it can't be found, loadLibrary throws UnsatisfiedLinkError and
        // class initialization fails.
        System.loadLibrary("scp");
        Loader.l(-1325099674);
        // Runs last in the static block, after the library load and the Loader.l call, so the
        // native code it reaches is already linked.
        $scp$COI();
    }

    /**
     * initParam is typed as Object but is cast to libre3SensorInitParam below, so passing any
     * other type throws ClassCastException and no instance is created; sensorUUID serves both as
     * deviceUID and as the known device address.
     */
    public libre3BLESensor(libre3StateMachine stateMachine, MSDevice device, String sensorUUID, Object initParam) {
        // One boxed FALSE value is shared by all the Boolean flags set below.
        Boolean falseValue = Boolean.FALSE;
        this.wasAuthorized = falseValue;
        this.rssiCompletionEvent = null;
        this.currentControlCommand = 0;
        this.isWaitingForPatchStatus = new AtomicBoolean(true);
        this.isNotificationSuspended = falseValue;
        this.factoryData = null;
        this.perfEvent = null;
        // Records the construction moment on AppClock, not the system clock used for the
        // device-found timestamp further down.
        this.elapsedTime = AppClock.currentTimeMillis();
        this.lastRSSI = 0;
        this.securityState = 0;
        this.timerRSSI = null;
        this.isCapturingRSSI = falseValue;
        this.isCapturingRSSIPerformance = falseValue;
        this.rssiCaptureIntervalSeconds = 10;
        this.gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_GLUCOSE_DATA)) {
                    libre3BLESensor.access$900(libre3BLESensor.this, characteristic);
                } else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_PATCH_STATUS)) {
                    libre3BLESensor.access$700(libre3BLESensor.this, characteristic);
                } else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_HISTORIC_DATA)) {
                    libre3BLESensor.access$1000(libre3BLESensor.this, characteristic);
                } else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_PATCH_CONTROL)) {
                    libre3BLESensor.access$1100(libre3BLESensor.this, characteristic);
                } else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_SEC_CHAR_CERT_DATA)) {
                    // Certificate and challenge notifications share access$1200 and access$1300
                    // and differ only in the event they post: when access$1200 returns 0 or less,
                    // the bytes from access$1300 are wrapped in an event and sent through
                    // access$1400, while a result such as 3 posts nothing for that notification.
                    if (libre3BLESensor.access$1200(libre3BLESensor.this, characteristic) <= 0) {
                        libre3BLESensor sensor = libre3BLESensor.this;
                        libre3BLESensor.access$1400(sensor,
                                new MSLibre3CertificateReadEvent(libre3BLESensor.access$1300(sensor)));
                    }
                } else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_SEC_CHAR_CHALLENGE_DATA)) {
                    if (libre3BLESensor.access$1200(libre3BLESensor.this, characteristic) <= 0) {
                        libre3BLESensor sensor = libre3BLESensor.this;
                        libre3BLESensor.access$1400(sensor,
                                new MSLibre3ChallengeDataReadEvent(libre3BLESensor.access$1300(sensor)));
                    }
                } else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_SEC_CHAR_COMMAND_RESPONSE)) {
                    // Command-response, event-log, factory and clinical notifications each go to
                    // their own helper with no condition on the value.
                    libre3BLESensor.access$1500(libre3BLESensor.this, characteristic);
                } else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_EVENT_LOG)) {
                    libre3BLESensor.access$1600(libre3BLESensor.this, characteristic);
                } else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_FACTORY_DATA)) {
                    libre3BLESensor.access$1700(libre3BLESensor.this, characteristic);
                } else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_CLINICAL_DATA)) {
                    libre3BLESensor.access$1800(libre3BLESensor.this, characteristic);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Only the patch-status characteristic is acted on after a read, and it uses the
                // same access$700 handler as the patch-status notification, so a polled read and a
                // pushed update take one path.
                if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_PATCH_STATUS)) {
                    libre3BLESensor.access$700(libre3BLESensor.this, characteristic);
                }
                super.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                // Every write completion is forwarded with its status, whichever characteristic
                // was written, so access$800 must tell the characteristics apart itself.
                libre3BLESensor.access$800(libre3BLESensor.this, characteristic, status);
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                // The log line is written for every state change, including states that take no
                // further step below.
                MSLog.g(libre3BLESensor.access$000(), "BLE: newState " + newState + ", status " + status);
                // 2 is BluetoothProfile.STATE_CONNECTED. After passing true to access$102 and
                // optionally calling access$200, control reaches access$500 either at once, when
                // access$300 returns true, or later from onServicesDiscovered after
                // discoverServices succeeds.
                if (newState == 2) {
                    libre3BLESensor.access$102(libre3BLESensor.this, true);
                    if (libre3BLESensor.this.isCapturingRSSIPerformance) {
                        libre3BLESensor.access$200(libre3BLESensor.this);
                    }
                    if (!libre3BLESensor.access$300(libre3BLESensor.this)) {
                        // discoverServices runs on the BluetoothGatt returned by access$400, so
                        // that handle must already be non-null when the connected state arrives.
                        libre3BLESensor.access$400(libre3BLESensor.this).discoverServices();
                    } else {
                        libre3BLESensor.access$500(libre3BLESensor.this);
                    }
                } else if (newState == 0) {
                    MSLog.g(libre3BLESensor.access$000(), "ERROR: disconnected with status : " + status);
                    libre3BLESensor.access$600(libre3BLESensor.this, status);
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                // The descriptor's owning characteristic is passed, not the descriptor, so the
                // handler knows which characteristic's descriptor write finished.
                libre3BLESensor.access$1900(libre3BLESensor.this, descriptor.getCharacteristic(), status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                // An MTU change is not acted on beyond the base class call.
                super.onMtuChanged(gatt, mtu, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                // A non-zero status means the RSSI read failed, so 0 is substituted and everything
                // below receives 0 rather than an undefined value.
                if (status != 0) {
                    MSLog.g(libre3BLESensor.access$000(), "Error reading RSSI, error " + status);
                    rssi = 0;
                }
                // Capture runs before the pending-event check, so RSSI is still recorded when no
                // event is waiting.
                if (libre3BLESensor.this.isCapturingRSSI) {
                    libre3BLESensor.access$2000(libre3BLESensor.this, rssi);
                }
                // With no event from access$2100 there is nothing to update or post, so the method
                // stops here.
                if (libre3BLESensor.access$2100(libre3BLESensor.this) == null) {
                    return;
                }
                // Only connected and realtime-reading events carry the RSSI; for example a read of
                // -70 on a realtime-reading event sets -70 on it before it is posted, while any
                // other event type is posted unchanged.
                if (libre3BLESensor.access$2100(libre3BLESensor.this) instanceof MSLibre3ConnectedEvent) {
                    ((MSLibre3ConnectedEvent) libre3BLESensor.access$2100(libre3BLESensor.this)).setRssi(rssi);
                } else if (libre3BLESensor.access$2100(libre3BLESensor.this) instanceof MSLibre3RealtimeReadingEvent) {
                    ((MSLibre3RealtimeReadingEvent) libre3BLESensor.access$2100(libre3BLESensor.this)).setRssi(rssi);
                }
                libre3BLESensor sensor = libre3BLESensor.this;
                // The event is posted through access$1400 first and only then is null handed to
                // access$2102, so posting still sees the event.
                libre3BLESensor.access$1400(sensor, libre3BLESensor.access$2100(sensor));
                libre3BLESensor.access$2102(libre3BLESensor.this, null);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // Status 0 is BluetoothGatt.GATT_SUCCESS and leads to access$500, the same step
                // the connected path takes when access$300 returns true; any other status is
                // logged twice and discovery is not retried here.
                if (status == 0) {
                    libre3BLESensor.access$500(libre3BLESensor.this);
                } else {
                    MSLog.g(libre3BLESensor.access$000(), "BLE: Services discovery error: " + status);
                    MSLog.g(libre3BLESensor.access$000(), "ERROR: Service discovery error " + status);
                }
            }
        };
        // All three scanner callbacks pass false to access$2202, so a found device, an error and a
        // timeout end the scan in the same way.
        this.scanCallback = new IMSScannerCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi) {
                libre3BLESensor.access$2202(libre3BLESensor.this, false);
                MSLog.g(libre3BLESensor.access$000(), "BLE: Discovered BLE device " + device.getName());
                // The found device goes to access$2302 before the event is built, so later
                // handling of that event already sees it.
                libre3BLESensor.access$2302(libre3BLESensor.this, device);
                // The event is stamped with the system clock through Instant.now, carries the
                // device's address, name and signal strength, has the MSDevice from access$2400
                // attached, and is delivered synchronously to the state machine's handleEvent.
                libre3BLESensor.access$2500(libre3BLESensor.this)
                        .handleEvent(new MSLibre3DeviceFoundEvent(Date.from(Instant.now()), device.getAddress(),
                        device.getName(), rssi).setDevice(libre3BLESensor.access$2400(libre3BLESensor.this)));
            }

            @Override
            public void onScanError(int errorCode) {
                MSLog.g(libre3BLESensor.access$000(), "BLE: Scan error: " + errorCode);
                libre3BLESensor.access$2202(libre3BLESensor.this, false);
            }

            @Override
            public void onScanTimeout() {
                MSLog.g(libre3BLESensor.access$000(), "BLE: Scan timeout (something went wrong!)");
                libre3BLESensor.access$2202(libre3BLESensor.this, false);
            }
        };
        this.MAX_WRITE_OFFSET_DATA_LENGTH = 18;
        this.stateMachine = stateMachine;
        this.msDevice = device;
        // The cast happens here, so every later read of initParam fields, such as serialNumber
        // below, depends on it succeeding.
        this.initParam = (libre3SensorInitParam) initParam;
        this.isScanning = false;
        this.sessionEnded = false;
        this.deviceUID = sensorUUID;
        this.appContext = ServiceAdaptor.getInstance().getAppContext();
        // 35 bytes is allocated up front so the buffer already exists before any notification
        // arrives.
        this.oneMinuteRawData = new byte[35];
        this.crlInterface = libre3DPCRLInterface.getInstance();
        this.pendingEvents = new LinkedList<>();
        this.controlCommandQue = new HashMap<>();
        this.cmdLock = new Object();
        this.serialNumber = this.initParam.serialNumber;
        this.securityState = 0;
        this.timerAuthentication = null;
        this.timerReading = null;
        this.timerPatchStatus = null;
        // Computed from the init parameters' activation time and wear duration before the log line
        // below, so the logged endTime is the computed value.
        this.sensorEndTime = getSensorEndTime(this.initParam.activationTime, this.initParam.wearDuration);
        // Passing true makes the lock fair, so waiting threads acquire it roughly in arrival order
        // rather than letting a returning thread cut in.
        this.commandQueLock = new ReentrantLock(true);
        MSLog.g(TAG, "sensorInitParam: serial " + this.initParam.serialNumber + ", lastLifeCount " + this.initParam.lastLifeCountReceived + ", lastHistoricLifeCount " + this.initParam.lastHistoricLifeCountReceived + ", lastEventReceived " + this.initParam.lastEventReceived + ", securityVersion " + this.initParam.securityVersion + ", endTime " + this.sensorEndTime);
        // The address is stored before the call below, and that call comes last so the native code
        // runs with every field already set.
        this.knownBDAddress = sensorUUID;
        createBLEDeviceFromAddress();
    }

    /**
     * Called once from the static block right after the library load; it is private, so nothing
     * else in the class calls it.
     */
    private static native void $scp$COI();

    /**
     * The access$ helpers are static and take the instance as an explicit argument, which is how
     * the anonymous callbacks reach this sensor; the String from access$000 is what the callbacks
     * pass to MSLog.g as the log tag.
     */
    static native String access$000();

    static native void access$1000(libre3BLESensor sensor, BluetoothGattCharacteristic characteristic);

    static native boolean access$102(libre3BLESensor sensor, boolean value);

    static native void access$1100(libre3BLESensor sensor, BluetoothGattCharacteristic characteristic);

    static native int access$1200(libre3BLESensor sensor, BluetoothGattCharacteristic characteristic);

    static native byte[] access$1300(libre3BLESensor sensor);

    static native void access$1400(libre3BLESensor sensor, MSLibre3Event event);

    static native void access$1500(libre3BLESensor sensor, BluetoothGattCharacteristic characteristic);

    static native void access$1600(libre3BLESensor sensor, BluetoothGattCharacteristic characteristic);

    static native void access$1700(libre3BLESensor sensor, BluetoothGattCharacteristic characteristic);

    static native void access$1800(libre3BLESensor sensor, BluetoothGattCharacteristic characteristic);

    static native void access$1900(libre3BLESensor sensor, BluetoothGattCharacteristic characteristic, int status);

    static native void access$200(libre3BLESensor sensor);

    static native void access$2000(libre3BLESensor sensor, int rssi);

    /**
     * access$2100 returns the event that onReadRemoteRssi updates and posts, and access$2102 is
     * the call made with null right after posting.
     */
    static native MSLibre3Event access$2100(libre3BLESensor sensor);

    static native MSLibre3Event access$2102(libre3BLESensor sensor, MSLibre3Event event);

    static native boolean access$2202(libre3BLESensor sensor, boolean value);

    static native BluetoothDevice access$2302(libre3BLESensor sensor, BluetoothDevice device);

    static native MSDevice access$2400(libre3BLESensor sensor);

    static native libre3StateMachine access$2500(libre3BLESensor sensor);

    static native boolean access$300(libre3BLESensor sensor);

    static native BluetoothGatt access$400(libre3BLESensor sensor);

    static native void access$500(libre3BLESensor sensor);

    static native void access$600(libre3BLESensor sensor, int status);

    static native void access$700(libre3BLESensor sensor, BluetoothGattCharacteristic characteristic);

    static native void access$800(libre3BLESensor sensor, BluetoothGattCharacteristic characteristic, int status);

    static native void access$900(libre3BLESensor sensor, BluetoothGattCharacteristic characteristic);

    private native void createBLEDeviceFromAddress();

    /**
     * Called only from the constructor, where its result becomes sensorEndTime.
     */
    private native Date getSensorEndTime(Date activationTime, int wearDuration);

    /**
     * Declared by ITimedClient, so a Timer holding this sensor calls it with the context object it
     * was given.
     */
    @Override // com.renlalio.trident.app.frameworks.core.ITimedClient
    public native void OnTimeout(Object context);

    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native void checkAuthorization(Boolean autoConnect);

    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native boolean closeDevice();

    /**
     * This is where the autoConnect value enters; the field of the same name starts false in its
     * declaration.
     */
    @Override
    public native boolean connect(boolean autoConnect);

    @Override
    public native boolean disconnect();

    @Override
    public native boolean enableNotification();

    @Override
    public native boolean enableSecurityNotifications();

    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native void endSession();

    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native boolean getBackFillData();

    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native boolean getEventLog();

    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native boolean getFactoryData();

    /**
     * Takes a starting and an ending life count as the bounds of the requested records.
     */
    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native boolean getHistoricRecords(int startLifeCount, int endLifeCount);

    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native byte[] getPatchPIN();

    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native byte[] getPatchPreAuthorization();

    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native boolean getPatchStatus();

    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native String getSerialNumber();

    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native int getStartingLifeCount();

    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native boolean readChallengeData();

    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native boolean readSecurityCert();

    @Override
    public native boolean scanForSensor();

    /**
     * The challenge, certificate and security-command senders each take raw byte arrays from the
     * caller.
     */
    @Override // com.renlalio.trident.app.frameworks.mobileservices.libre3.ILibre3Sensor
    public native boolean sendChallengeData(byte[] adcChallengeData);

    @Override
    public native boolean sendSecurityCert(byte[] adcCert);

    @Override
    public native boolean sendSecurityCommand(byte securityCommand, byte[] data);

    @Override
    public native void setAuthenticationComplete();

    /**
     * Receives the ISecurityContext and data together; the securityContext field starts null and
     * the constructor does not set it.
     */
    @Override
    public native void setAuthorizationComplete(ISecurityContext context, byte[] data);
}
