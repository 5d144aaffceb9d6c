/*
 * Acts as a routing stop at the start of sensor activation. When it is attached, it reads its
 * navigation arguments, picks one of three actions and navigates on at once. The destination
 * string is matched against the three companion constants, and any other string falls back to the
 * warming-up flag. The navigation options pop this fragment's own entry, so it is off the back
 * stack after routing.
 */
package com.renlalio.trident.app.ui.physical.view

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

class NewSensorEntryPointFragment : Fragment() {

    companion object {
        const val ARG_SENSOR_ACTIVATION_DESTINATION = "sensorActivationDestination"
        const val NEW_SENSOR_SCAN_FRAGMENT = "newSensorScanFragment"
        const val NEW_SENSOR_APPLY_FRAGMENT = "newSensorApplyFragment"
        const val NEW_SENSOR_WARM_UP_FRAGMENT = "newSensorWarmupFragment"
    }

    /**
     * Read lazily from the fragment's arguments Bundle on first access, which happens here in
     * onAttach.
     */
    private val args: NewSensorEntryPointFragmentArgs by navArgs()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val destination = args.sensorActivationDestination

        val navigationId = when (destination) {
            NEW_SENSOR_WARM_UP_FRAGMENT -> R.id.action_NewSensorEntryPointFragment_to_NewSensorWarmUpFragment
            NEW_SENSOR_SCAN_FRAGMENT -> R.id.action_NewSensorEntryPointFragment_to_NewSensorScanFragment
            NEW_SENSOR_APPLY_FRAGMENT -> R.id.action_NewSensorEntryPointFragment_to_NewSensorApplyFragment
            else -> if (args.sensorIsWarmingUp) {
                R.id.action_NewSensorEntryPointFragment_to_NewSensorWarmUpFragment
            } else {
                R.id.action_NewSensorEntryPointFragment_to_NewSensorApplyFragment
            }
        }

        // Inclusive popUpTo removes newSensorEntryPointFragment itself, so pressing back from the
        // target skips this routing screen.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.newSensorEntryPointFragment, true)
            .build()
        // An IllegalArgumentException from navigation, such as an action not reachable from the
        // current destination, is logged and this entry is popped, so this fragment is not left shown.
        try {

            // The apply route goes through the directions factory with its default argument, so
            // its Bundle carries sensorIsWarmingUp false. It navigates only when the child
            // fragment manager holds no fragment tagged NewSensorApplyFragment.
            if (navigationId == R.id.action_NewSensorEntryPointFragment_to_NewSensorApplyFragment) {
                if (childFragmentManager.findFragmentByTag("NewSensorApplyFragment") == null) {
                    NavigationUtil.navigateToAction(
                        NewSensorEntryPointFragmentDirections.actionToNewSensorApplyFragment(),
                        findNavController(),
                        null,
                        navOptions
                    )
                }
            } else {
                findNavController().navigateByAction(navigationId, null, navOptions)
            }
        }catch (e :IllegalArgumentException) {
            e.printStackTrace()
            Logger.error( NewSensorEntryPointFragment::class.java.canonicalName,e.toString())
            findNavController().popBackStack()
        }

    }
}
