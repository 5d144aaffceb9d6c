package com.renlalio.trident.app.activities

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Switch
import android.widget.TextView
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.work.testing.WorkManagerTestInitHelper
import com.freestylelibre3.app.gb.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.alarms.detection.ReminderRepository
import com.renlalio.trident.app.alarms.tutorial.prefs.AlarmTutorialPrefs
import com.renlalio.trident.app.carbs.units.CarbohydrateUnit
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.openMainActivity
import com.renlalio.trident.app.reminders.alarms.ReminderTimeCalculator
import com.renlalio.trident.app.reminders.alarms.ReminderType
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.shownInWindow
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.tapAt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The settings sub-screens, alarms, reminders, connected apps and account screens, opened in the main activity. */
@RunWith(RobolectricTestRunner::class)
class SettingsAccountScreensTest {
    private lateinit var activity: TridentMainActivity
    private lateinit var nav: NavController

    @Before
    fun setUp() {
        // The host's part: on a phone androidx.startup initialises WorkManager, which the bound service uses.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        AccountTestKit.loadConfig()
        StartUpNavigator.setStartUpStage(StartUpNavigator.StartUpStage.NavigateSensorResults)
    }

    private fun open() {
        activity = openMainActivity().get()
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
    }

    /** Picks a drawer item and waits until its screen shows [shownId]. */
    private fun drawer(itemId: Int, destinationId: Int, shownId: Int) {
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(itemId))
        idleMainLooperUntil { nav.currentDestination?.id == destinationId && activity.findViewById<View>(shownId) != null }
    }

    private fun click(viewId: Int, destinationId: Int, shownId: Int) {
        activity.findViewById<View>(viewId).performClick()
        idleMainLooperUntil { nav.currentDestination?.id == destinationId && activity.findViewById<View>(shownId) != null }
    }

    /** Touches [viewId]'s words as a finger would, and waits until [destinationId] shows [shownId]. */
    private fun touch(viewId: Int, destinationId: Int, shownId: Int) {
        tapAt(activity.findViewById(viewId))
        idleMainLooperUntil { nav.currentDestination?.id == destinationId && activity.findViewById<View>(shownId) != null }
    }

    private fun text(viewId: Int) = activity.findViewById<TextView>(viewId)?.text?.toString()

    private fun NumberPicker.shown() = displayedValues[value]

    /** J55/J54: a touch at each row's words opens it: the stored target range is shown on the range screen's pickers; the units screen shows the unit. */
    @Test
    fun targetRangeAndUnitScreensShowTheStoredSettings() {
        GlucoseSettings.setMinGlucoseRange(80)
        GlucoseSettings.setMaxGlucoseRange(160)
        open()
        drawer(R.id.navigation_item_settings, R.id.settingsFragment, R.id.reportSettingsLayout)
        touch(R.id.txtReportSettings, R.id.targetGlucoseSettingsFragment, R.id.reportRangeHigh)
        idleMainLooperUntil { activity.findViewById<NumberPicker>(R.id.reportRangeHigh).displayedValues != null }
        assertEquals("80", activity.findViewById<NumberPicker>(R.id.reportRangeLow).shown())
        assertEquals("160", activity.findViewById<NumberPicker>(R.id.reportRangeHigh).shown())

        nav.popBackStack()
        idleMainLooperUntil { activity.findViewById<View>(R.id.unitMeasurementLayout) != null }
        touch(R.id.txtUnitOfMeasurement, R.id.unitOfMeasurementSettingFragment, R.id.txtUnits)
        // The served configuration sets the unit of measure for this country.
        assertEquals(GlucoseUnit.MMOL_PER_LITER.getLabel(activity), text(R.id.txtUnits))
    }

    /** J56: the carbohydrate unit chosen in settings is saved. */
    @Test
    fun carbohydrateUnitChosenInSettingsIsSaved() {
        open()
        drawer(R.id.navigation_item_settings, R.id.settingsFragment, R.id.reportSettingsLayout)
        click(R.id.carbohydrateUnitsLayout, R.id.carbohydratesSettingsFragment, R.id.servings)
        activity.findViewById<View>(R.id.servings).performClick()
        click(R.id.btnSaveCarbohydrates, R.id.settingsFragment, R.id.reportSettingsLayout)
        assertEquals(CarbohydrateUnit.SERVINGS, NutritionSettings.getCarbUnit())
    }

    /** With servings chosen and no serving size stored yet, settings opens and shows no servings text. */
    @Test
    fun settingsOpensWithServingsAndNoServingSizeStored() {
        open()
        // Set after start, so the served configuration does not override it.
        NutritionSettings.setCarbUnit(CarbohydrateUnit.SERVINGS)
        // A serving size saved by an earlier test of this class is removed.
        ServiceDirectory.INSTANCE.storageService.preferences.remove("PREFKEY_SERVING_SIZE_VALUE")
        drawer(R.id.navigation_item_settings, R.id.settingsFragment, R.id.reportSettingsLayout)
        assertEquals("", text(R.id.txtCarbohydratesValues))
    }

    /**
     * J27/J28: the alarms list shows a stored low alarm's threshold; its set-up screen shows the threshold (75 mg/dL as
     * 4.2 mmol/L), which a touch opens; switched off there, the alarm is stored off and its threshold hides.
     */
    @Test
    fun alarmListAndSetUpShowTheStoredAlarm() {
        // As the set-up screen saves it: the low alarm's stored config, switched on at a new threshold.
        AppConfig.updateAlarmConfig(AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.rawValue).copy(enabled = true, threshold = 75.0).toAlarmConfigEntity())
        AlarmTutorialPrefs.setAlarmConfigTutorialCompleted(true)
        open()
        drawer(R.id.navigation_item_alarms, R.id.alarmConfigurationFragment, R.id.alarmMenuList)
        val list = activity.findViewById<RecyclerView>(R.id.alarmMenuList)
        val low = activity.getString(R.string.alarm_low_glucose)
        // The first row is the low alarm's.
        idleMainLooperUntil { list.childCount > 0 && list.getChildAt(0).findViewById<TextView>(R.id.textRowName).text.toString() == low }
        val row = list.getChildAt(0)
        // Switched on, the row shows the below-threshold text in the served configuration's unit (mmol/L).
        assertEquals(activity.getString(R.string.below_threshold_mmol), row.findViewById<TextView>(R.id.textGlucoseAlarm).text.toString())

        row.performClick()
        idleMainLooperUntil { nav.currentDestination?.id == R.id.alarmSetupGlucoseFragment && text(R.id.glucoseValueTextView)?.startsWith("4.2 ") == true }
        assertEquals(low, text(R.id.topText))

        touch(R.id.glucoseValueTextView, R.id.alarmSetupThresholdFragment, R.id.glucoseValuePicker)
        nav.popBackStack()
        idleMainLooperUntil { nav.currentDestination?.id == R.id.alarmSetupGlucoseFragment && text(R.id.glucoseValueTextView)?.startsWith("4.2 ") == true }
        activity.findViewById<Switch>(R.id.alarmSwitch).performClick()
        idleMainLooperUntil { activity.findViewById<View>(R.id.glucoseValueTextView).isShown == false }
        assertEquals(false, AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.rawValue).enabled)
    }

    /** J49/J50: the reminders list shows a stored reminder; tapping it opens its set-up with its name. */
    @Test
    fun reminderListAndSetUpShowTheStoredReminder() {
        ReminderRepository.saveReminder(ReminderEntity(null, ReminderType.REMINDER.rawValue, true, description = "Lunch insulin",
            alarmFiringTime = ReminderTimeCalculator.getNextMinute()))
        open()
        drawer(R.id.navigation_item_reminders, R.id.remindersFragment, R.id.reminderList)
        val list = activity.findViewById<RecyclerView>(R.id.reminderList)
        idleMainLooperUntil { list.childCount == 1 }
        assertEquals("Lunch insulin", list.getChildAt(0).findViewById<TextView>(R.id.txtReminderLabel).text.toString())
        // A user sees Add reminder: it has a height and lies inside the window.
        assertTrue(shownInWindow(activity.findViewById(R.id.btnAddReminder)))

        list.getChildAt(0).findViewById<View>(R.id.reminderAlarmLayout).performClick()
        idleMainLooperUntil { nav.currentDestination?.id == R.id.alarmConfigFragment && activity.findViewById<View>(R.id.editAlarmName) != null }
        assertEquals("Lunch insulin", activity.findViewById<EditText>(R.id.editAlarmName).text.toString())
    }

    /** J12/J71: with an account, the account screen shows its name from the local server; connected apps loads its page. */
    @Test
    fun accountAndConnectedAppsScreensShowTheServersAccount() {
        val email = AccountTestKit.uniqueEmail("screens")
        AccountTestKit.addAccount(email, "Secret-1")
        AccountTestKit.login(email, "Secret-1")
        // As the agreements screens store it once the signed-in user has accepted them.
        AccountManager.setUserAcceptedAgreements(true)
        open()
        drawer(R.id.navigation_item_settings, R.id.settingsFragment, R.id.reportSettingsLayout)
        click(R.id.txtAccountSettings, R.id.accountProfileUpdateFragment, R.id.edtUpdateProfileFirstName)
        idleMainLooperUntil(15_000) { text(R.id.edtUpdateProfileFirstName) == "Ann" }
        assertEquals(email, text(R.id.edtUpdateProfileEmail))
        // The account is an adult's: the parent name fields are hidden.
        idleMainLooperUntil { !activity.findViewById<View>(R.id.edtUpdateProfileParentFirstName).isShown }
        assertFalse(activity.findViewById<View>(R.id.edtUpdateProfileParentLastName).isShown)

        // The host's part: the phone's network reaches the internet.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        drawer(R.id.navigation_item_share, R.id.connectedAppsFragment, R.id.abbottWebView)
        val web = activity.findViewById<WebView>(R.id.abbottWebView)
        idleMainLooperUntil { shadowOf(web).lastLoadedUrl != null }
        assertEquals(AccountTestKit.server.url() + "/share", shadowOf(web).lastLoadedUrl)
        assertEquals(AccountManager.getAccountLoginInfo()!!.userToken, shadowOf(web).lastAdditionalHttpHeaders["x-newyu-token"])
    }

    /** J8/J6: the drawer's sign-in screen signs in an account held by the local server, then shows the served terms of use. */
    @Test
    fun signInScreenSignsInTheServersAccount() {
        val email = AccountTestKit.uniqueEmail("signin")
        AccountTestKit.addAccount(email, "Secret-1")
        open()
        drawer(R.id.navigation_item_SignIN, R.id.loginFragment, R.id.btnLoginSignIn)
        activity.findViewById<EditText>(R.id.edtEmail).setText(email)
        activity.findViewById<EditText>(R.id.edtPassword).setText("Secret-1")
        activity.findViewById<View>(R.id.btnLoginSignIn).performClick()
        // A first sign-in on this phone asks whether to change the user; yes goes on to the terms of use.
        val changeUser = activity.getString(R.string.changeUserMessage)
        fun changeUserDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .firstOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text.toString() == changeUser }
        idleMainLooperUntil(15_000) { changeUserDialog() != null }
        changeUserDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMainLooperUntil { nav.currentDestination?.id == R.id.termsOfUseAcceptanceFragment && activity.findViewById<View>(R.id.webview) != null }
        assertEquals(email, AccountManager.getAccountLoginInfo()!!.email)
        // The terms of use come from the local server, are kept on disk and shown from there.
        idleMainLooperUntil(15_000) { shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl?.startsWith("file:///") == true }
        assertTrue(activity.findViewById<View>(R.id.btnAccept).isEnabled)
    }
}
