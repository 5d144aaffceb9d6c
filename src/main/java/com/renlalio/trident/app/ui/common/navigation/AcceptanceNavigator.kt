/*
 * Turns SensorApplyNavigation values into navigation to the agreements graph. One observer is
 * built per navigator and handed out through getNewSensorApplyObserver, so callers can register
 * and later unregister the same instance. Each of the three agreement cases passes its own
 * fragment name string to actionToAgreementsGraph.
 */
package com.renlalio.trident.app.ui.common.navigation

import androidx.lifecycle.Observer
import androidx.navigation.NavController
import com.renlalio.trident.app.sensorapply.state.SensorApplyNavigation
import com.renlalio.trident.app.ui.physical.view.NewSensorApplyFragmentDirections
import com.renlalio.trident.app.util.navigateWithDirections

open class AcceptanceNavigator(
    private val navController: NavController
) {
    /**
     * Observe changes to newSensorApplyNavigation and proceed with navigational actions
     */
    private val newSensorApplyObserver: Observer<SensorApplyNavigation> = Observer { navigation ->
        when (navigation) {
            SensorApplyNavigation.PhoneWarningsNavigation -> navController.navigateWithDirections(
                NewSensorApplyFragmentDirections.actionToAgreementsGraph("phoneWarningsNoticeAcceptanceFragment")
            )

            SensorApplyNavigation.PrivacyNavigation -> navController.navigateWithDirections(
                NewSensorApplyFragmentDirections.actionToAgreementsGraph("privacyNoticeAcceptanceFragment")
            )

            SensorApplyNavigation.TermsOfUseNavigation -> navController.navigateWithDirections(
                NewSensorApplyFragmentDirections.actionToAgreementsGraph("termsOfUseAcceptanceFragment")
            )

            else -> {}
        }
    }

    /**
     * Returns the same instance on every call, so passing it to removeObserver matches the
     * observer that was registered.
     */
    fun getNewSensorApplyObserver(): Observer<SensorApplyNavigation> = newSensorApplyObserver
}
