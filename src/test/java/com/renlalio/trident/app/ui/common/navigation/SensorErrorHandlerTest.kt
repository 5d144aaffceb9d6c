/*
 * Feeds sensor errors to SensorErrorHandler's errorObserver in a plain AppCompatActivity with a
 * recording nav controller, then inspects the latest AlertDialog Robolectric reports. One test
 * checks the title and message strings for seven errors. The others press a dialog button or read
 * navigation, using the resolved counter the handler's callback bumps and the nav controller's
 * current destination or back stack.
 */
package com.renlalio.trident.app.ui.common.navigation

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.core.sensor.SensorState.SensorError
import com.renlalio.trident.app.recordingNavController
import com.renlalio.trident.app.ui.common.ConsumableEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** J19: each sensor error from a scan is shown with its own dialog. */
@RunWith(RobolectricTestRunner::class)
class SensorErrorHandlerTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val navController = recordingNavController(activity)
    private var resolved = 0
    /**
     * The trailing lambda is the handler's callback; each call adds one to resolved, so a test can
     * tell whether a dialog let the scan go on.
     */
    private val handler = SensorErrorHandler(activity, navController) { resolved++ }

    /**
     * Wraps the error in a ConsumableEvent and idles the main looper so the dialog gets shown,
     * then returns the latest dialog. The cast throws if that is null or not an AlertDialog.
     */
    private fun show(error: SensorError): AlertDialog {
        handler.errorObserver.onChanged(ConsumableEvent(error))
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun eachErrorHasItsDialog() {
        val dialogs = mapOf(
            SensorError.SENSOR_NOT_COMPATIBLE to (R.string.error_sensor_incompatible_title to R.string.error_sensor_incompatible_msg),
            SensorError.SENSOR_TRANSMISSION_ERROR to (R.string.error_sensor_transmission_title to R.string.error_sensor_transmission_msg),
            SensorError.SENSOR_ALREADY_STARTED to (R.string.current_sensor to R.string.current_sensor_msg),
            SensorError.SENSOR_EXPIRED to (R.string.error_sensor_expired_title to R.string.error_sensor_expired_msg),
            SensorError.SENSOR_TERMINATED to (R.string.error_sensor_terminated_title to R.string.error_sensor_terminated_msg),
            SensorError.SENSOR_NOT_YOURS to (R.string.error_sensor_already_started_title to R.string.error_sensor_already_started_msg),
            SensorError.SENSOR_INSERTION_FAILURE to (R.string.error_sensor_insertion_failure_title to R.string.error_sensor_insertion_failure_msg)
        )
        // Each dialog is dismissed before the next error is shown, so the next lookup finds a
        // fresh dialog. The error name labels any failing assertion.
        for ((error, texts) in dialogs) {
            val dialog = show(error)
            assertTrue(error.name, dialog.isShowing)
            assertEquals(error.name, activity.getString(texts.first), dialog.text(androidx.appcompat.R.id.alertTitle))
            assertEquals(error.name, activity.getString(texts.second), dialog.text(android.R.id.message))
            dialog.dismiss()
        }
    }

    @Test
    fun okOnATransmissionErrorLetsTheScanGoOn() {
        show(SensorError.SENSOR_TRANSMISSION_ERROR).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, resolved)
    }

    @Test
    fun learnMoreOnAnIncompatibleSensorOpensTheCompatibleSensors() {
        show(SensorError.SENSOR_NOT_COMPATIBLE).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        ShadowLooper.idleMainLooper()
        // The neutral button navigates to the compatible-sensors screen and does not call the
        // resolved callback.
        assertEquals(R.id.compatibleSensorsFragment, navController.currentDestination!!.id)
        assertEquals(0, resolved)
    }

    @Test
    fun anAlreadyStartedSensorStillWarmingUpGoesBackToTheWarmup() {
        // Showing this error alone is enough to navigate; no button is pressed before the back
        // stack is read.
        show(SensorError.SENSOR_ALREADY_STARTED)
        val entry = navController.currentBackStackEntry!!
        assertEquals(R.id.newSensorEntryPointFragment, entry.destination.id)
        assertEquals("newSensorWarmupFragment", entry.arguments!!.getString("sensorActivationDestination"))
    }
}
