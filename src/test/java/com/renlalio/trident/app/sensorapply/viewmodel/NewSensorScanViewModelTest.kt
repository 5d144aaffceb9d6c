/*
 * Tests how NewSensorScanViewModel.activateTag handles a scanned tag, using an injected
 * DeviceServiceAdaptor in place of the device service. The view model's scanState is a channel
 * that the test drains once, then reads item by item with tryReceive. A failed activation, or a
 * null tag, is expected to produce an Error state followed by Idle, which restarts the scan.
 */
package com.renlalio.trident.app.sensorapply.viewmodel

import android.nfc.Tag
import android.nfc.tech.NfcV
import android.os.Bundle
import com.renlalio.trident.app.alarms.ConfigScope
import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.sensor.SensorState.SensorError
import com.renlalio.trident.app.frameworks.mobileservices.DeviceServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.libre3.MSLibre3ActivationResponse
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3ActivateParam
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.sensorapply.viewmodel.NewSensorScanViewModel.ScanState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewSensorScanViewModelTest {

    /**
     * A Robolectric mock tag with a fixed eight-byte id that advertises one technology, so that it
     * can be wrapped as NfcV.
     */
    private fun nfcVTag(): Tag = Tag.createMockTag(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8), intArrayOf(5), arrayOf(Bundle()), 0L)

    /** J17: a scanned tag goes to activateDevice as a Libre 3 activation over its NfcV; the answer's error is shown, then the scan starts again. */
    @Test
    fun aScannedTagReachesTheActivationCallAndItsErrorIsShown() {
        val calls = mutableListOf<Pair<Int, Any?>>()
        // The fake adaptor records each call's code and parameters and answers every activation
        // with the same failed response.
        val viewModel = NewSensorScanViewModel(serviceAdaptor = DeviceServiceAdaptor { code, params ->
            calls += code to params
            MSLibre3ActivationResponse(false, 1, null)
        })
        // Drops any state already queued, so that later reads see only what activateTag sends.
        viewModel.scanState.tryReceive()
        val tag = nfcVTag()
        // The account's user settings name the supported transmitter generations.
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserSettingsKeys.PuckGens.toString(), 0, "3", ConfigScope.RUNTIME)

        viewModel.activateTag(tag)
        // Both the adaptor call and the resulting state arrive asynchronously, so the test waits
        // until both exist.
        idleMainLooperUntil { calls.isNotEmpty() && !viewModel.scanState.isEmpty }

        // Exactly one call, with code 3, must reach the adaptor.
        assertEquals(3, calls.single().first)
        // The parameter carries an NfcV wrapping the very tag that was scanned.
        assertSame(tag, (calls.single().second as libre3ActivateParam).nfcV.tag)
        val error = viewModel.scanState.tryReceive().getOrNull() as ScanState.Error
        assertEquals(SensorError.SENSOR_NOT_COMPATIBLE, error.error)
        // Idle comes right after the error, which starts the scan again.
        assertSame(ScanState.Idle, viewModel.scanState.tryReceive().getOrNull())
    }

    @Test
    fun aMissingTagIsATransmissionErrorAndTheScanStartsAgain() {
        // This adaptor throws if it is called, so the test also proves that a null tag never
        // reaches activation.
        val viewModel = NewSensorScanViewModel(serviceAdaptor = DeviceServiceAdaptor { _, _ -> error("not reached") })
        viewModel.scanState.tryReceive()

        viewModel.activateTag(null)

        val error = viewModel.scanState.tryReceive().getOrNull() as ScanState.Error
        assertEquals(SensorError.SENSOR_TRANSMISSION_ERROR, error.error)
        assertSame(ScanState.Idle, viewModel.scanState.tryReceive().getOrNull())
    }
}
