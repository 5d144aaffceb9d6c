/*
 * Handles BLE scan callbacks for libre3Scanner. Results are ignored while access$100 returns false
 * or when the scan record is missing. A result then matches the target string from access$400 in
 * one of two ways: by the ID that access$500 reads from the manufacturer data when access$300 is
 * true, or otherwise by the advertised device name. On the first match it stops the scan and
 * reports the device and its RSSI. Scan failures are forwarded as error codes, and both paths
 * report nothing when access$200 returns null.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

class libre3Scanner$1 extends ScanCallback {
    final libre3Scanner scanner;

    libre3Scanner$1(libre3Scanner scanner) {
        this.scanner = scanner;

    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);

        // the scan failed. Report the error to the callback.
        String message = "BLE: Scan failed: " + errorCode;
        if (libre3Scanner.access$200(scanner) != null) {
            libre3Scanner.access$200(scanner).onScanError(errorCode);
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);

        if (libre3Scanner.access$100(scanner) == false) {
            return;
        }


        BluetoothDevice device = result.getDevice();

        String message = "Found device " + device.getName() + ", Address " + device.getAddress();

        // Check the scan record for the deviceUID pattern.
        if (result.getScanRecord() == null) {
            return;
        } else if (libre3Scanner.access$300(scanner)) {
            String deviceID = libre3Scanner.access$500(scanner, result.getScanRecord().getManufacturerSpecificData());
            // deviceID is dereferenced here, so access$500 must not return null, or this line
            // throws NullPointerException.
            if (!deviceID.equals(libre3Scanner.access$400(scanner))) {
                return;
            }
        } else {
            // Find the correct scan record
            String scanDeviceName = result.getScanRecord().getDeviceName();
            if (scanDeviceName == null) {
                return;
            } else if (!scanDeviceName.equals(libre3Scanner.access$400(scanner))) {
                return;
            }
        }

        // The scan is stopped before onDeviceFound is called, so the listener receives the device
        // after the scan has been told to end.
        scanner.stopScan();

        if (libre3Scanner.access$200(scanner) != null) {
            libre3Scanner.access$200(scanner).onDeviceFound(device, result.getRssi());
        }
    }
}
