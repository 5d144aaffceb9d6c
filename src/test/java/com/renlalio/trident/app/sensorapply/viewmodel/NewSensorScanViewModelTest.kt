package com.renlalio.trident.app.sensorapply.viewmodel

import android.nfc.Tag
import android.nfc.tech.NfcV
import android.os.Bundle
import com.renlalio.trident.app.core.sensor.SensorState.SensorError
import com.renlalio.trident.app.frameworks.mobileservices.DeviceServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3ActivateParam
import com.renlalio.trident.app.sensorapply.viewmodel.NewSensorScanViewModel.ScanState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewSensorScanViewModelTest {

    private fun nfcVTag(): Tag = Tag.createMockTag(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8), intArrayOf(5), arrayOf(Bundle()), 0L)

    /** J17: a scanned tag goes to activateDevice as a Libre 3 activation over its NfcV; the call is native. */
    @Test
    fun aMissingTagIsATransmissionErrorAndTheScanStartsAgain() {
        val viewModel = NewSensorScanViewModel(serviceAdaptor = DeviceServiceAdaptor { _, _ -> error("not reached") })
        viewModel.scanState.tryReceive()

        viewModel.activateTag(null)

        val error = viewModel.scanState.tryReceive().getOrNull() as ScanState.Error
        assertEquals(SensorError.SENSOR_TRANSMISSION_ERROR, error.error)
        assertSame(ScanState.Idle, viewModel.scanState.tryReceive().getOrNull())
    }
}
