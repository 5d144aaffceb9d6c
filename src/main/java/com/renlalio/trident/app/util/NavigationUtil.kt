/*
 * Central helpers that send a NavController to top-level graphs and screens through the
 * navigateByAction extension. Most helpers build NavOptions that pop up to R.id.nav_graph
 * inclusively, clearing the back stack before the new destination is pushed, and some pass the
 * wanted inner destination as a String in a Bundle under a key specific to each graph.
 * navigateToHomeFragment instead prefers returning to an existing home entry, using
 * tryNavigateById to inspect the back stack, and navigateToAction navigates only when the current
 * destination knows the action.
 */
package com.renlalio.trident.app.util

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import com.renlalio.trident.app.TridentMainApplication
import com.freestylelibre3.app.gb.R

object NavigationUtil {
    /**
     * Java class name of this object, which the NavController extensions reference.
     */
    val TAG: String = this.javaClass.getName()
    /**
     * Read once when the object is first used, so the application instance must already be
     * available at that point.
     */
    private val appPackageName: String =
        TridentMainApplication.getInstance().applicationContext.packageName

    // Returns true if the destination is present in the back stack.
    fun tryNavigateById(navController: NavController, destinationId: Int): Boolean {
        var result = false
        try {
            // getBackStackEntry throws IllegalArgumentException when no entry has this id; the
            // catch turns that, or any other exception, into false, and nothing is navigated.
            navController.getBackStackEntry(destinationId)
            result = true
        } catch (ignored: Exception) {
        }
        return result
    }

    fun navigateToLibreViewAccountGraph(navController: NavController, destinationId: String) {
        // Popping up to the root graph inclusively removes every entry, so the target becomes the
        // only one and back leaves the flow; the other helpers below reuse this pattern.
        val navOptions: NavOptions =
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        val args = Bundle()
        // The key must match the one the target graph reads; on a mismatch the value is never
        // found there.
        args.putString("accountGraphDestination", destinationId)

        navController.navigateByAction(R.id.action_Global_To_LibreViewAccountGraph, args, navOptions)
    }

    fun navigateToAgreementsGraph(navController: NavController, destinationId: String) {
        val navOptions: NavOptions =
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        val args = Bundle()
        args.putString("agreementsGraphDestination", destinationId)

        navController.navigateByAction(R.id.action_Global_To_AgreementsGraph, args, navOptions)
    }

    fun navigateToId(navController: NavController, @IdRes destinationId: Int) {
        val navOptions: NavOptions =
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()

        // navigate(Int) accepts either an action id or a destination id, so destinationId may be
        // either.
        navController.navigateByAction(destinationId, null, navOptions)
    }

    fun navigateToHome(navController: NavController) {
        val navOptions: NavOptions =
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()

        navController.navigateByAction(R.id.homeFragment, null, navOptions)
    }

    fun navigateToNavGraph(navController: NavController) {
        val navOptions: NavOptions =
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()

        // Navigating to the root graph id after clearing it restarts at that graph's start
        // destination.
        navController.navigateByAction(R.id.nav_graph, null, navOptions)
    }

    fun navigateToSensorActivationGraph(navController: NavController, destinationId: String) {
        val navOptions: NavOptions = NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        val args = Bundle()
        args.putString("sensorActivationDestination", destinationId)
        navController.navigateByAction(R.id.action_global_sensor_activation, args, navOptions)
    }

    fun navigateToTutorialAppTourGraph(navController: NavController, destinationId: String) {
        val navOptions: NavOptions =
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        val args = Bundle()
        args.putString("tutorialAppTourGraphDestination", destinationId)

        // Targets the graph id directly rather than a global action, so navigate resolves it to
        // the graph's start destination.
        navController.navigateByAction(R.id.tutorial_apptour_graph, args, navOptions)
    }

    fun navigateToUnitOfMeasurement(navController: NavController) {
        val navOptions: NavOptions =
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()

        navController.navigateByAction(R.id.action_Global_To_UnitOfMeasurement, null, navOptions)
    }

    /**
     * Navigates to home screen using global action.  If optional nav options parameter is passed, it is
     * used in navigation.  If not passed, the system will check to see if the home fragment is in the
     * back stack, and if so, pop back to it, otherwise navigate using the global action.
     *
     * @param navController Navigation controller
     * @param navOptions Optional: navOptions to control navigation.
     */
    fun navigateToHomeFragment(
        navController: NavController,
        vararg navOptions: NavOptions?,
    ) {
        // Only the first vararg element is used, extra options are ignored, and a lone null gives
        // default options. With no options an existing home entry is reused: a stack [home, A, B]
        // becomes [home] through popBackStackTo(home, false) without a second copy, and the global
        // action fires only if home is absent.
        if (navOptions.isNotEmpty()) { // with nav options
            navController.navigateByAction(R.id.action_global_homeFragment, null, navOptions[0])
        } else if (tryNavigateById(navController, R.id.homeFragment)) {
            navController.popBackStackTo(R.id.homeFragment, false)
        } else {
            navController.navigateByAction(R.id.action_global_homeFragment)
        }
    }

    /**
     * Because args has a default before the vararg, callers passing options must also pass args
     * positionally; both branches send args and differ only in using navOptions[0] or null.
     */
    fun navigateToSensorActivationWithOptions(navController: NavController, args: Bundle? = null, vararg navOptions: NavOptions?) {
        if (navOptions.isNotEmpty()) { // with nav options
            navController.navigateByAction(R.id.action_global_sensor_activation, args, navOptions[0])
        } else {
            // Without options the args bundle is still passed.
            navController.navigateByAction(R.id.action_global_sensor_activation, args, null)
        }
    }

    /**
     * Returns null and does nothing when there is no current destination or it lacks the action,
     * counting actions inherited from parent graphs, which keeps navigate from throwing for an
     * unknown action; the bundle sent is args, not destination.arguments.
     */
    @Suppress("NOTHING_TO_INLINE")
    inline fun navigateToAction(destination: NavDirections, navController:NavController, args: Bundle? = null, navOptions: NavOptions? = null) =
        // only navigate if the action is supported by the current destination
        navController.currentDestination?.getAction(destination.actionId)?.let {
            navController.navigateByAction(destination.actionId, args, navOptions)
        }
}
