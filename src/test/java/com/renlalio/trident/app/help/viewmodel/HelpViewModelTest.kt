/*
 * Tests the help menu that HelpViewModel builds, against the app's navigation graph. Feature
 * switches are set in AppConfig at runtime and the menu items are read from the view model. The
 * help subgraph is inflated with a navigator provider, so each item's action id can be followed to
 * its destination fragment class. The expected map lists every possible title in menu order. The
 * first test matches the actual titles against that order, allowing the OS compatibility item to
 * be absent, and checks the guide-type argument on three manual items. The second test turns the
 * switches off and checks that their items disappear.
 */
package com.renlalio.trident.app.help.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavInflater
import androidx.navigation.NavigatorProvider
import androidx.navigation.fragment.FragmentNavigator
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HelpViewModelTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sets each given key to the same value, "true" unless another is passed.
     */
    private fun enable(vararg keys: UserSettingsKeys, value: String = "true") =
        keys.forEach { AppConfig.loadConfigRuntime(it.toString(), value) }

    private fun helpGraph(): NavGraph {
        // FragmentNavigator needs a FragmentManager, so a started activity supplies one.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val provider = NavigatorProvider()
        // The graph navigator lets nested graphs inflate, and the fragment navigator makes
        // fragment nodes into FragmentNavigator.Destination.
        provider.addNavigator(NavGraphNavigator(provider))
        // Container id 0 suffices because nothing is navigated, only inspected.
        provider.addNavigator(FragmentNavigator(activity, activity.supportFragmentManager, 0))
        // Inflates the whole main graph, then takes the help subgraph by id.
        val root = NavInflater(app, provider).inflate(R.navigation.nav_graph)
        return root.findNode(R.id.help_graph) as NavGraph
    }

    /** J57: each menu item, in menu order, opens its screen through the help graph's actions. */
    @Test
    fun itemsLeadToTheirScreens() {
        enable(UserSettingsKeys.EnableHIPAA, UserSettingsKeys.EnableProductInsert, UserSettingsKeys.EnableQuickStartGuide,
            UserSettingsKeys.EnableQuickReferenceGuide, UserSettingsKeys.EnableSafetyInformation)
        // linkedMapOf keeps insertion order, which is the expected menu order; mapKeys keeps that
        // order while turning resource ids into titles.
        val expected = linkedMapOf(
            R.string.helpItemTitleApplySensor to "SensorTutorialFragment",
            R.string.helpItemTitleScanSensor to "SensorTutorialFragment",
            R.string.glucoseHelp to "GlucoseReadingTutorialFragment",
            R.string.alarms to "AlarmTutorialFragment",
            R.string.quickStartGuide to "UsersManualFragment",
            R.string.quickReferenceGuide to "UsersManualFragment",
            R.string.helpItemTitleUserGuide to "UsersManualFragment",
            R.string.os_compatibility_help_menu to "OSCompatibilityFragment",
            R.string.os_feature_warning_title to "PhoneWarningsFragment",
            R.string.helpItemTitleCompatibleSensors to "CompatibleSensorsFragment",
            R.string.product_insert to "UsersManualFragment",
            R.string.safetyInformation to "UsersManualFragment",
            R.string.helpItemTitleEventLog to "EventLogFragment",
            R.string.termsOfUseTitle to "TermsOfUseFragment",
            R.string.privacyNoticeTitle to "PrivacyNoticeFragment",
            R.string.hipaa_auth to "HIPAAAuthorizationFragment",
        ).mapKeys { app.getString(it.key) }

        val items = HelpViewModel(app).uiModel
        val graph = helpGraph()
        // Actions are looked up on the help fragment's node.
        val helpFragment = graph.findNode(R.id.helpFragment)!!
        val titles = items.map { it.title }
        // Filtering the expected titles by the actual ones gives the expected order of whatever is
        // present, so equality checks both order and that no unknown title appears.
        assertEquals(expected.keys.filter { it in titles }, titles)
        // Every title except OS compatibility must be present; that one may be absent.
        assertTrue(titles.containsAll(expected.keys - app.getString(R.string.os_compatibility_help_menu)))
        items.forEach { item ->
            val action = helpFragment.getAction(item.actionId)
            // The cast fails if the action leads to anything other than a fragment destination.
            val destination = graph.findNode(action!!.destinationId) as FragmentNavigator.Destination
            // The item title is the failure message; only the simple class name after the last dot
            // is compared.
            assertEquals(item.title, expected[item.title], destination.className.substringAfterLast('.'))
        }
        // Maps each title to its ACTION_GUIDE_TYPE argument; items without that argument map to
        // null.
        val guides = items.associate { it.title to it.args.getString("ACTION_GUIDE_TYPE") }
        assertEquals("quick_start_guide", guides[app.getString(R.string.quickStartGuide)])
        assertEquals("USER_GUIDE", guides[app.getString(R.string.helpItemTitleUserGuide)])
        assertEquals("product_insert", guides[app.getString(R.string.product_insert)])
    }

    @Test
    fun disabledFeaturesDropTheirItems() {
        enable(UserSettingsKeys.EnableHIPAA, UserSettingsKeys.EnableProductInsert, UserSettingsKeys.EnableQuickStartGuide,
            UserSettingsKeys.EnableQuickReferenceGuide, UserSettingsKeys.EnableSafetyInformation, value = "false")
        // A new view model, so the menu reflects the switches just written.
        val titles = HelpViewModel(app).uiModel.map { it.title }
        listOf(R.string.hipaa_auth, R.string.product_insert, R.string.quickStartGuide, R.string.quickReferenceGuide,
            R.string.safetyInformation).forEach { assertFalse(titles.contains(app.getString(it))) }
        // The user guide has none of these switches, so it stays.
        assertTrue(titles.contains(app.getString(R.string.helpItemTitleUserGuide)))
    }
}
