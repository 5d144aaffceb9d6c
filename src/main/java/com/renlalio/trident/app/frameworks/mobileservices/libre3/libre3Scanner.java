/*
 * Scans for a BLE sensor through the IMSScanner interface, with start, stop and free all native.
 * The constructor passes the Context to $scp$B0aeade06 and then gives the array it returns,
 * together with the new object, to $scp$E0aeade06. The static access$ methods are what
 * libre3Scanner$1 calls to read the flag, callback and target string it checks, and to extract an
 * ID from manufacturer data. ScanTimer stops a scan that is still running and reports a timeout.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.renlalio.trident.app.frameworks.mobileservices.IMSScanner;
import com.renlalio.trident.app.frameworks.mobileservices.IMSScannerCallback;

import java.util.Date;

import scp.Loader;

public class libre3Scanner implements IMSScanner {

    private static String TAG;
    private static String BLE_LOG;

    public static String FILTER_UUID;

    public static String FILTER_UUID_PRODUCTION;
    public static String FILTER_UUID_PRODUCTION_OLD;

    private Context mContext;
    private BluetoothLeScanner mbleScanner;
    private BluetoothAdapter mbleAdaptor;
    private ScanCallback scanCallback;
    private Runnable runnableTimer;
    private Handler backgroundHandler;
    private IMSScannerCallback callback;
    private int scanMode;
    private boolean scanForUID;
    private String deviceUID;
    private boolean isScanning;

    @Override
    public native void stopScan();
    @Override
    public native boolean startScan(int duration, IMSScannerCallback callback);
    @Override
    public native boolean startScan(int duration, IMSScannerCallback callback, String deviceIdUID);
    @Override
    public native void free();
    private static native Object[] $scp$B0aeade06(Context context);
    /**
     * The two native steps run in this order, so the second always receives the array produced
     * from this context.
     */
    public libre3Scanner(Context context) {
        Object[] stateVars = $scp$B0aeade06(context);
        $scp$E0aeade06(this, stateVars);
    }

    private static native void $scp$COI();
    static {
        // The library is loaded before $scp$COI, since that method is native.
        System.loadLibrary("scp");
        Loader.l(-2085702858);
        $scp$COI();
    }
    private static native void $scp$E0aeade06(Object obj, Object stateVars);

    // Accessors used by the scan callback
    static native String access$000();
    static native boolean access$100(libre3Scanner scanner);
    static native IMSScannerCallback access$200(libre3Scanner scanner);
    static native boolean access$300(libre3Scanner scanner);
    static native String access$400(libre3Scanner scanner);
    static native String access$500(libre3Scanner scanner, SparseArray manufacturerData);

    /**
     * This is a non-static inner class, so run reads the scanner's isScanning and callback as they
     * are when it executes, not as they were when the timer was created.
     */
    private class ScanTimer implements Runnable {
        private final Date mStartDate;

        public ScanTimer(Date startDate) {
            mStartDate = startDate;
        }

        @Override
        public void run() {
            String message = "BLE: postDelayed with isScanning = " + isScanning;

            // If the scan has already ended, for example because a device was found, a late timer
            // neither stops the scan again nor reports a timeout.
            if (isScanning == false) {
                return;
            }

            // The scan is stopped before onScanTimeout is called, so the listener sees a scanner
            // that is no longer scanning.
            stopScan();

            if (callback != null) {
                callback.onScanTimeout();
            }
        }
    }
}
