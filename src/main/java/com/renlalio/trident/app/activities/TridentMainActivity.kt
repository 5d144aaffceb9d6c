/*
 * Hosts the app's main single-activity shell: a navigation drawer, a NavController-driven fragment
 * host, a bound local service, NFC reader mode and a forced dialog for alarms that cannot fire.
 * Drawer selections map to a stage value on the shared TridentMainActivityManager, an analytics
 * event and a navigation call. The view model drives the rest through three streams collected
 * here: menu-state events update drawer items and lock modes, activity events open screens, toggle
 * NFC and show or dismiss the dialog, and alarm-unavailable live events change the alarm icon.
 * onCreate builds the dialog, binds the service, inflates the layout and starts the menu-state
 * collector, in that order. onResume re-registers the event-bus receivers and collectors, and
 * onPause removes the event-bus receivers so they exist only while the activity is in the
 * foreground.
 */
package com.renlalio.trident.app.activities

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Point
import android.graphics.Typeface
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.Size
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment

import com.renlalio.trident.app.NavGraphDirections
import com.renlalio.trident.app.core.alarms.MissedNotificationInfo
import com.renlalio.trident.app.core.alarms.TridentMainViewModel
import com.renlalio.trident.app.core.alarms.TridentMainViewModel.TridentMainActivityEvent
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.alarms.model.PostNotificationRule
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager.TridentMainActivityStage.*
import com.renlalio.trident.app.debug.DebugFeature
import com.renlalio.trident.app.debug.d.a.a.ActivityCallbacks
import com.renlalio.trident.app.core.sensor.SensorStateManager
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.alarms.tutorial.prefs.AlarmTutorialPrefs
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.ui.activities.AbbottBaseActivity
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.network.ConnectivityChecker
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.services.mobileService.MobileManagerService
import com.renlalio.trident.app.services.notificationReceivers.PeriodicTaskReceiver
import com.renlalio.trident.app.services.notificationService.TridentNotificationsManager
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.ui.common.ConsumableEvent
import com.renlalio.trident.app.ui.common.ScreenEvent
import com.renlalio.trident.app.ui.common.ScreenEvent.AlarmPermissionStatus
import com.renlalio.trident.app.ui.common.ScreenEvent.Back
import com.renlalio.trident.app.ui.common.ScreenEvent.Cancel
import com.renlalio.trident.app.ui.common.ScreenEvent.Close
import com.renlalio.trident.app.ui.common.ScreenEvent.Confirm
import com.renlalio.trident.app.ui.common.ScreenEvent.Continue
import com.renlalio.trident.app.ui.common.ScreenEvent.Dismiss
import com.renlalio.trident.app.ui.common.ScreenEvent.MenuSelected
import com.renlalio.trident.app.ui.common.ScreenEvent.Next
import com.renlalio.trident.app.ui.common.ScreenEvent.UpdateOrderSensor
import com.renlalio.trident.app.ui.common.ScreenEvent.Refresh
import com.renlalio.trident.app.ui.common.ScreenEvent.Skip
import com.renlalio.trident.app.ui.common.ScreenEvent.Submit
import com.renlalio.trident.app.ui.home.view.HomeFragmentDirections
import com.renlalio.trident.app.ui.oscompatibility.view.OSCompatibilityFragment
import com.renlalio.trident.app.ui.physical.view.NewSensorApplyFragment
import com.renlalio.trident.app.ui.stats.SelectNoteDialogFragment
import com.renlalio.trident.app.ui.tutorials.glucosereadings.view.GlucoseReadingWelcomeTutorialFragment
import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.upload.libreView.DisableConnectedAppsAndSignOut
import com.renlalio.trident.app.upload.libreView.SensorTransitionFeatureEvent
import com.renlalio.trident.app.util.DeviceOSVersionUtil
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.StyledTypefaceSpan
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.navigateWithDirections
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import com.google.android.material.navigation.NavigationView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Acts as the drawer's item and open/close listener, the NavController destination listener, the
 * note dialog's edit callback and a memory-trim callback, so all of these are routed through this
 * one object rather than separate helpers.
 */
open class TridentMainActivity : AbbottBaseActivity(), DrawerLayout.DrawerListener,
    NavigationView.OnNavigationItemSelectedListener, NavController.OnDestinationChangedListener,
    SelectNoteDialogFragment.OnDialogFragmentListener, ComponentCallbacks2 {

    private val TAG = javaClass.name
    /**
     * Resolved on first use rather than at construction, because the view only exists after
     * setContentView in onCreate; reading it earlier would return null and fail the cast.
     */
    private val drawerLayout by lazy { findViewById<DrawerLayout>(R.id.drawer_layout) }

    /**
     * Assigned in initNavigation during onCreate; because it is lateinit, reading it before that
     * throws UninitializedPropertyAccessException, so menu and event handlers rely on onCreate
     * having run.
     */
    lateinit var defaultNavigator: NavController

    private lateinit var navigationView: NavigationView
    /**
     * Filled in and cleared only by mobileServiceConnection's callbacks, so it stays null until
     * the bind that onCreate starts has connected.
     */
    private var mobileManagerService: MobileManagerService? = null
    /**
     * Set when an UpdateOrderSensor menu event arrives; while it is null, choosing the
     * order-sensor item only records the stage and the analytics event and opens nothing.
     */
    private var orderSensorUrl: String? = null

    /**
     * Starts as a no-op so a tag read while no screen has registered a listener is dropped instead
     * of failing; enableNfcReader's callback calls through this field on every tag.
     */
    private var scanObserver: (tag: Tag) -> Unit = {}

    /**
     * The cast to LocalBinder assumes the service runs in this process and returns its local
     * binder; on disconnect the reference is cleared so stale service calls are not made.
     */
    private val mobileServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as MobileManagerService.LocalBinder
            setMobileManagerService(binder.getService())
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            setMobileManagerService(null)
        }
    }

    /**
     * Refers to a shared object rather than a per-activity instance, so the stage and the dialog
     * flags written here are seen by any other code that reads that object.
     */
    private val tridentMainActivityManager = TridentMainActivityManager
    private val agreementsManager = AgreementsManager

    /**
     * Bootstrapper's factory hands back its single shared instance, the one fragments get too.
     */
    val tridentMainViewModel: TridentMainViewModel by viewModels { Bootstrapper.tridentMainViewModelFactory }

    /**
     * Lazy so the shared manager is looked up only when first needed, the first time being
     * onResume's alarm check or settleUiAtPostWelcome.
     */
    val tridentNotificationsManager: TridentNotificationsManager by lazy {

        Bootstrapper.tridentNotificationsManager
    }

    /**
     * A plain Job as the starting value lets observeTridentMainActivity call cancel()
     * unconditionally on its first run.
     */
    private var tridentMainActivityEventJob: Job = Job()

    /**
     * One non-cancelable dialog created in onCreate and reused for every alarms-unavailable
     * prompt; onResume reads its isShowing state, and the show and dismiss helpers reuse the same
     * instance.
     */
    private lateinit var auForcedbuilder: AlertDialog
    /**
     * Fraction of the usable window applied to both dialog width and height in
     * showAlarmsUnavailableDialog.
     */
    private val AU_DIALOG_SCREEN_PERCENTAGE = 0.90

    /**
     * Null values are ignored, so only a non-null MissedNotificationInfo produces a dialog.
     */
    private val missNotificationListener = Observer<MissedNotificationInfo?> {
        if(it != null)
            showMissedNotification(it)
    }

    /**
     * Wraps each failure value in AlarmPermissionStatus so the alarm icon goes through the same
     * handleMenuState path as the view model's menu events.
     */
    private val alarmUnavailableListener = Observer<AlarmConditionFailure> {
        handleMenuState(AlarmPermissionStatus(it))
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED; the result callback is empty, so launching through it
     * only starts the target activity.
     */
    private var resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {}
    /**
     * Lets other code start activities through the launcher this activity registered.
     */
    fun getResultLauncher(): ActivityResultLauncher<Intent> {
        return resultLauncher
    }

    /**
     * Each branch follows the same pattern: record the matching stage, log the analytics key for
     * the menu entry, then navigate. After the switch the start drawer closes, and returning true
     * marks the item as selected in the NavigationView.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {

        // Clears the remembered last screen before any drawer navigation.
        tridentMainViewModel.setLastScreen(null)
        when (menuItem.itemId) {
            R.id.navigation_item_home -> {
                LibreViewManager.updateUploadRecordsLimit()
                tridentMainActivityManager.tridentMainActivityStage = NavigateHome
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.Home.key)
                NavigationUtil.navigateToId(defaultNavigator, R.id.nav_graph)
            }

            R.id.navigation_item_alarms -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateAlarms
                if (AlarmTutorialPrefs.isAlarmConfigTutorialCompleted()) {
                    ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.Alarms.key)
                    NavigationUtil.navigateToId(defaultNavigator, R.id.alarms_graph)
                } else {
                    NavigationUtil.navigateToId(defaultNavigator, R.id.tutorial_first_time_alarms)

                }
            }

            R.id.navigation_item_logbook -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateLogbook
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.Logbook.key)
               NavigationUtil.navigateToId(defaultNavigator, R.id.logbook_graph)
            }

            R.id.navigation_item_reminders -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateReminders
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.Reminders.key)
              NavigationUtil.navigateToId(defaultNavigator, R.id.reminders_graph)
            }

            R.id.navigation_item_settings -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateSettings
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.Settings.key)
           NavigationUtil.navigateToId(defaultNavigator, R.id.settings_graph)
            }

            R.id.navigation_item_about -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateAbout
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.About.key)
           NavigationUtil.navigateToId(defaultNavigator, R.id.aboutFragment)
            }

            R.id.navigation_item_SignIN -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateSignIn
                // Previously declined agreements are reset so that the sign-in flow offers them
                // again.
                agreementsManager.resetDeclinedAgreements()
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.SignIn.key)
                NavigationUtil.navigateToId(defaultNavigator, R.id.libreview_account_graph)
            }

            R.id.navigation_item_start_new_sensor -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateStartNewSensor
                // When a sensor state already exists, the user must confirm in showNewSensorDialog
                // before activation; with no state the flow opens the activation graph directly
                // and logs the event.
                val assignSensorModel = SensorStateManager.getInstance(AppCore.timeOsFunctions).sensorState
                if (assignSensorModel != null) {
                    showNewSensorDialog()
                } else {
                    ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.StartNewSensor.key)
              NavigationUtil.navigateToSensorActivationGraph(defaultNavigator, "newSensorApplyFragment")
                }
            }

            R.id.navigation_item_order_sensor -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateOrderSensor
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Sensor.OrderSensor.key)
                // Copied into a local so the let block works on one stable value even if a menu
                // event replaces the field meanwhile.
                val orderSensorUrl = this.orderSensorUrl
                    orderSensorUrl?.let { url ->
                        try {
                            // Hands the URL to any app that handles ACTION_VIEW; if none is
                            // installed, startActivity throws ActivityNotFoundException, which is
                            // caught here and reported with a toast.
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(browserIntent)
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                            Toast.makeText(this,"Unable to handle this request , Please install a web browser", Toast.LENGTH_LONG).show()
                        }
                    }
            }


            R.id.navigation_item_help -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateHelp
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.Help.key)
               NavigationUtil.navigateToId(defaultNavigator, R.id.help_graph)
            }

            R.id.navigation_item_share -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateConnectedApps
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.Share.key)
                // Logged-in users reach connected apps unless the OS version is flagged as
                // unsupported, which shows an OK-only dialog; users without an account get an
                // analytics event tagged with origin "connected_apps" and a deep link to account
                // creation.
                if (AccountManager.hasAccountLogin()) {
                    val deviceOSVersionUtil = DeviceOSVersionUtil
                    if (deviceOSVersionUtil.isUnsupportedOsVersion()) {
                        showAlertDialog {
                            setMessage(getString(R.string.feature_unavail))
                            setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                        }
                    } else {
                        NavigationUtil.navigateToId(defaultNavigator, R.id.connected_apps_graph)

                    }
                }
                else {
                    val bundle = Bundle()
                    bundle.putString("origin", "connected_apps")
                    ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.LibreViewAccountRequired.key, bundle)
                    defaultNavigator.navigateWithDirections(
                             NavGraphDirections.toDeepLink( "createAnAccountFragment")
                    )

                }
            }

            R.id.navigation_item_sensor_usage -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateReportsSensorUsage
                // All seven report items share navigateToReport; only the stage value differs per
                // branch.
                navigateToReport(menuItem)
            }

            R.id.navigation_item_average_glucose -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateReportsAverageGlucose
                navigateToReport(menuItem)
            }

            R.id.navigation_item_low_glucose -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateReportsLowGlucoseEvents
                navigateToReport(menuItem)
            }


            R.id.navigation_item_gmi -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateReportsGMI
                navigateToReport(menuItem)
            }

            R.id.navigation_item_time_in_ranges -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateReportsTimeInRanges
                navigateToReport(menuItem)            }

            R.id.navigation_item_daily_graph -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateReportsDailyGraph
                navigateToReport(menuItem)

            }
            R.id.navigation_item_daily_patterns -> {
                tridentMainActivityManager.tridentMainActivityStage = NavigateReportsDailyPatterns
                navigateToReport(menuItem)

            }

            else -> {
                // Unrecognised ids still record a stage and still close the drawer below, but
                // navigate nowhere.
                tridentMainActivityManager.tridentMainActivityStage = NavigateUnknown
            }


        }

          // The drawer is closed only when it is both visible and open, so a selection made while
          // the drawer is already closed changes nothing here.
          if (drawerLayout.isDrawerVisible(GravityCompat.START)
            && drawerLayout.isDrawerOpen(GravityCompat.START)
        ) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        return true

    }

    /**
     * Logs the report's analytics event, then opens the reports destination with the menu title as
     * the "fragment_to_launch" argument, so the reports screen picks its tab from the visible
     * title text.
     */
    private fun navigateToReport(item : MenuItem ) {
        trackMenuItemAnalytics(item)
        // Popping up to nav_graph inclusive clears the back stack beneath the reports screen, so
        // Back from a report does not return through earlier screens.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.nav_graph, true)
            .build()
        defaultNavigator.navigateByAction(
            R.id.reports,
            bundleOf("fragment_to_launch" to item.title),
            navOptions
        )
    }

    /**
     * Maps each report item id to its analytics key and fires the event; ids outside the seven
     * reports fall to the else branch and fire nothing.
     */
    private fun trackMenuItemAnalytics(item : MenuItem ) : String{
        return when (item.itemId) {
            R.id.navigation_item_average_glucose -> {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsMenu.AverageGlucose.key)
            }
            R.id.navigation_item_low_glucose -> {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsMenu.LowGlucoseEvents.key)
            }
            R.id.navigation_item_sensor_usage -> {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsMenu.SensorUsage.key)
            }
            R.id.navigation_item_gmi -> {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsMenu.GMI.key)
            }
            R.id.navigation_item_time_in_ranges -> {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsMenu.TimeInRanges.key)
            }
            R.id.navigation_item_daily_graph -> {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsMenu.DailyGraph.key)
            }
            R.id.navigation_item_daily_patterns -> {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReportsMenu.DailyPatterns.key)
            }
            else -> {
                "didPress_hamburger_unknown"
            }
        }.toString()
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    /**
     * Reacts only when the end (debug) drawer is the one open and debug mode is on, so opening the
     * start menu drawer never reaches the debug fragment.
     */
    override fun onDrawerOpened(drawerView: View) {
        if (drawerLayout.isDrawerOpen(GravityCompat.END) && isDebugEnabled()) {
            notifyDrawerOpened()
        }
    }

    /**
     * Mirrors onDrawerOpened: notifies the debug fragment once the end drawer is no longer open.
     */
    override fun onDrawerClosed(drawerView: View) {
        if (!drawerLayout.isDrawerOpen(GravityCompat.END) && isDebugEnabled()) {
            notifyDrawerClosed()
        }
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
    }

    /**
     * Opens note entry in edit mode for an existing note, passing the note id and its time, with
     * HomeFragment as the source page.
     */
    override fun onEditNote(editedNote: NotesEntity) {

        val timeZone = editedNote.timeZone
        // The stored UTC timestamp is rebuilt as a DateTime in the note's own zone, so the editor
        // shows the wall-clock time at which the note was recorded rather than the device's
        // current zone.
        val noteArgs = bundleOf(
            "com.freestylelibre3.app.gb.extras.DATE_TIME" to
                    DateTime(editedNote.timestampUTC).withZone(DateTimeZone.forID(timeZone)),
            "LogBookSourcePage" to "HomeFragment",
            "editLogBook" to true,
            "com.freestylelibre3.app.gb.extras.NOTE" to editedNote.id
        )

        val navDirection = HomeFragmentDirections.toNoteEntryFragment()
        NavigationUtil.navigateToAction(navDirection, defaultNavigator, noteArgs)

    }


    private fun bindMobileService() {
        val mobileServiceIntent = Intent(this, MobileManagerService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not running, and BIND_IMPORTANT asks the
        // system to treat it as important as this client; the connection object receives the
        // binder asynchronously.
        this.bindService(
            mobileServiceIntent,
            mobileServiceConnection,
            Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT
        )
    }

    /**
     * Called from the connection callbacks to store or clear the bound service.
     */
    fun setMobileManagerService(value: MobileManagerService?) {
        mobileManagerService = value
    }

    /**
     * Results are passed on only when the debug drawer fragment exists and implements
     * ActivityCallbacks; the DND settings request code is not handled separately here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = getDebugDrawerFragment()
        if (fragment is ActivityCallbacks) {
            (fragment as ActivityCallbacks).handleActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back first closes an open start drawer and does nothing else; otherwise two screens exit the
     * activity instead of popping the navigation stack.
     */
    override fun onBackPressed() {
        var goBack = true
        val drawer = this@TridentMainActivity.findViewById<View>(R.id.drawer_layout) as DrawerLayout
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
            // Only the first child of the nav host is inspected, taken as the screen currently
            // shown.
            val currentFragment = navHostFragment?.childFragmentManager?.fragments?.get(0)
            // Back on the glucose-reading welcome tutorial, or on NewSensorApplyFragment when it
            // is the only back-stack entry, finishes the activity, because no earlier in-app
            // screen exists to return to.
            if (currentFragment?.javaClass == GlucoseReadingWelcomeTutorialFragment::class.java) {
                finish()
                goBack = false
            } else if (currentFragment?.javaClass == NewSensorApplyFragment::class.java && navHostFragment!!.childFragmentManager.backStackEntryCount == 1) {
                finish()
                goBack = false
            }
            // Every other case uses default back handling, which pops the navigation stack.
            if (goBack) {
                super.onBackPressed()
            }
        }
    }

    /**
     * The order matters: the dialog must exist before onResume reads it, the layout must be set
     * before initNavigation finds views and the NavController, and the menu-state collector starts
     * only after the drawer exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resets the remembered last screen for a fresh activity instance.
        tridentMainViewModel.setLastScreen(null)

        // Built without a view; showAlarmsUnavailableDialog attaches a freshly inflated view each
        // time it is shown.
        auForcedbuilder = AlertDialog.Builder(this,R.style.AlertDialogTheme2).setCancelable(false).create()

        // Bound before the layout is inflated; the service reference arrives later through
        // mobileServiceConnection.
        bindMobileService()
        setContentView(R.layout.activity_main)
        initNavigation()


        // Schedules the periodic task alarm from every activity creation.
        PeriodicTaskReceiver.startPeriodicTaskAlarmManager(
            baseContext
        )

        // Hands the launching intent to the posted-alarms handler so it can act on alarm
        // notifications that opened the activity.
        val postedAlarmsHandler = tridentMainViewModel.getPostedAlarmsHandler()
        postedAlarmsHandler.activityOnCreate(intent)

        observeMenuStatusUpdates()
    }


    /**
     * Wires the drawer, the NavController and the debug drawer; it needs the layout from
     * setContentView and sets defaultNavigator, which later handlers use.
     */
    private fun initNavigation() {
        navigationView = findViewById(R.id.nav_view)
        defaultNavigator = Navigation.findNavController(this, R.id.nav_host_fragment)
        // The activity's onDestinationChanged is registered but currently does nothing.
        defaultNavigator.addOnDestinationChangedListener(this)
        // A transparent scrim keeps the content behind an open drawer undimmed.
        drawerLayout.setScrimColor(resources.getColor(android.R.color.transparent, null))
        drawerLayout.addDrawerListener(this)
        setupNavigationView()
        setupDebugDrawer()
    }

    /**
     * Clears the remembered last screen when this instance is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        tridentMainViewModel.setLastScreen(null)
    }

    /**
     * A new intent delivered to the running activity is routed to its destination first and then
     * passed to the posted-alarms handler, matching how onCreate treats the first intent.
     */
    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        processIntent(newIntent)

        val postedAlarmsHandler = tridentMainViewModel.getPostedAlarmsHandler()

        postedAlarmsHandler.activityOnNewIntent(newIntent)
    }




    /**
     * Like onActivityResult, permission results are forwarded only to a debug drawer fragment that
     * implements ActivityCallbacks.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val fragment = getDebugDrawerFragment()
        if (fragment is ActivityCallbacks) {
            (fragment as ActivityCallbacks).handleRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Recomputes the dialog flag, re-registers receivers and collectors, then runs the
     * OS-compatibility and alarm-availability checks every time the activity returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()

        // On devices where DND override is supported, the shared flag is synced to whether the
        // reused dialog is actually on screen, which can differ after the pause that cleared it.
        if (NotificationUtils.isDndOverrideSupported()){
            tridentMainActivityManager.isAUDNDShowing = auForcedbuilder.isShowing

        }
        // Any registration left under this receiver ID is removed first, so registerReceivers does
        // not add duplicate event-bus handlers.
        if (EventBus.getInstance().isReceiverRegistered(RECEIVER_ID_TRIDENT_ACTIVITY)) {
            EventBus.getInstance().unRegisterReceiver(RECEIVER_ID_TRIDENT_ACTIVITY)
        }
        registerReceivers()
        checkOsCompatibility()
        checkAlarmUnavailable2()


    }

    /**
     * Tells the view model whether the OS-compatibility screen is already the current one, so the
     * check can avoid stacking a second copy; nothing is checked while offline.
     */
    private fun checkOsCompatibility(){
        var isOSCompatibilityFragmentDisplayed = false

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
        val currentFragment = navHostFragment?.childFragmentManager?.fragments?.get(0)
        if(currentFragment?.javaClass == OSCompatibilityFragment::class.java){
            isOSCompatibilityFragmentDisplayed = true
        }
        // Without connectivity the check is skipped entirely until a later resume.
        if(!ConnectivityChecker.isConnected()) {
            return
        }
        tridentMainViewModel.postResumeOSCompatibilityCheck(isOSCompatibilityFragmentDisplayed)

    }

    /**
     * Informs the posted-alarms handler each time the activity becomes visible.
     */
    override fun onStart() {
        super.onStart()
        val postedAlarmsHandler = tridentMainViewModel.getPostedAlarmsHandler()
        postedAlarmsHandler.activityStart()
    }

    /**
     * Clears the dialog flag and drops this activity's event-bus receivers while in the
     * background; onResume restores both.
     */
    override fun onPause() {
        super.onPause()
        tridentMainActivityManager.isAUDNDShowing = false
        if (EventBus.getInstance().isReceiverRegistered(RECEIVER_ID_TRIDENT_ACTIVITY)) {
            EventBus.getInstance().unRegisterReceiver(RECEIVER_ID_TRIDENT_ACTIVITY)
        }
    }

    // Set drawer groups visibility
    private fun hideSignInGroup() {
        navigationView.menu.setGroupVisible(R.id.signInGroup, false)
    }

    private fun hideUserNameGroup() {
        navigationView.menu.setGroupVisible(R.id.userNameGroup, false)
    }

    /**
     * Logs the sign-in analytics event every time the sign-in group is shown, not only when it is
     * selected.
     */
    private fun showSignInGroup() {
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.SignIn.key)
        navigationView.menu.setGroupVisible(R.id.signInGroup, true)
    }

    private fun showUserNameGroup() {
        navigationView.menu.setGroupVisible(R.id.userNameGroup, true)
    }

    /**
     * Clearing the tint list shows menu icons in their own drawable colours; the listener makes
     * this activity handle selections.
     */
    private fun setupNavigationView() {
        navigationView.itemIconTintList = null
        navigationView.setNavigationItemSelectedListener(this)
        val navigationViewMenu = navigationView.menu
        // Only top-level items are scanned, and only the user-name and report section headers get
        // the custom font.
        for (i in 0 until navigationViewMenu.size()) {
            val item = navigationViewMenu.getItem(i)
            if (item.itemId == R.id.navigationUserName
                || item.itemId == R.id.reportDrawerSection
            ) {
                applyMenuItemFont(item)
            }
        }
    }

    /**
     * Rebuilds the title as a SpannableString whose size and typeface spans cover every character;
     * the font asset is loaded again on each call.
     */
    private fun applyMenuItemFont(item: MenuItem) {
        val font = Typeface.createFromAsset(assets, "fonts/SourceSansPro-Semibold.ttf")
        val title = SpannableString(item.title)
        val textSize = resources.getDimensionPixelSize(R.dimen.text_size_BT3)
        title.setSpan(AbsoluteSizeSpan(textSize), 0, title.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        title.setSpan(StyledTypefaceSpan("", font), 0, title.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        item.title = title
    }

    /**
     * Loads the full name on the IO dispatcher and applies it on the main thread inside
     * lifecycleScope, so the update is dropped if the activity is destroyed first.
     */
    private fun populateDrawerUsername() {
        lifecycleScope.launch {
            var username = withContext(Dispatchers.IO) {
                FullNameLoader.load()
            }
            if (isDebugEnabled()) {
                val config = DebugFeature.instance.getDebugSettings()
                if (config.isMockUser) {
                    username = "Mock User"
                }
            }
            // The font is re-applied after setTitle because the new plain title replaces the
            // styled spans.
            navigationView.menu.findItem(R.id.navigationUserName)?.apply {
                setTitle(username)
                applyMenuItemFont(this)

            }
        }
    }


    /**
     * Runs the alarm-availability check only once the DND notification channels have been created;
     * the PostIfChangeFromLastCheck rule passes the choice of whether to post to the view model.
     */
    internal fun checkAlarmUnavailable2() {

        if (tridentNotificationsManager.dndNotificationChannelsCreated)
            tridentMainViewModel.checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck)
    }


    /**
     * Moves the drawer's checked state from the previous item to the given one, then updates the
     * stage from the report-item mapping.
     */
    private fun setCheckedNavigationItem(itemIdToCheck: Int) {

        // Zero stands for no checked item, so the uncheck step below is skipped on first use.
        val currentItemChecked = navigationView.checkedItem?.itemId ?: 0

        navigationView.setCheckedItem(itemIdToCheck)

        // The old item is unchecked explicitly so that items in separate groups or submenus do not
        // both stay checked.
        if (currentItemChecked != 0) {
            navigationView.menu.findItem(currentItemChecked).setChecked(false)
        }

        navigationView.menu.findItem(itemIdToCheck).setChecked(true)

        // The stage comes from getMainActivityStageByReportMenuItemId, which is given every id
        // passed here, including home.
        tridentMainActivityManager.tridentMainActivityStage = tridentMainActivityManager.getMainActivityStageByReportMenuItemId(itemIdToCheck)

    }

    /**
     * In debug mode the debug fragment is added to its container and the end drawer can be swiped
     * open; otherwise the end drawer is locked closed.
     */
    private fun setupDebugDrawer() {
        if (isDebugEnabled()) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.debugDrawerFragment, DebugFeature.instance.getDrawerFragment())
            transaction.commit()
            unlockEndDrawer()
        } else {
            lockEndDrawer()
        }
    }


    /**
     * Registers to event bus to update the connected apps menu icon on sensor transition feature events.
     */
    private fun registerSensorTransitionReceiver() {
        // Sticky registration under the shared receiver ID; the handler re-checks the event type
        // because the callback receives a general event.
        Bootstrapper.eventBus.registerEvent(
            RECEIVER_ID_TRIDENT_ACTIVITY, SensorTransitionFeatureEvent::class.java,
            true
        ) { featureEvent ->
            if (featureEvent is SensorTransitionFeatureEvent) {
                // Status 0 restores the normal connected-apps icon and status 20 shows the caution
                // icon; any other status leaves the icon unchanged.
                if (featureEvent.status == 0) {
                    val connectedAppsInitialIcon = AppCompatResources.getDrawable(this@TridentMainActivity, R.drawable.ic_svg_connected_apps)
                    navigationView.menu.findItem(R.id.navigation_item_share).icon = connectedAppsInitialIcon
                } else if (featureEvent.status == 20) {
                    navigationView.menu.findItem(R.id.navigation_item_share).icon =
                        ContextCompat.getDrawable(this@TridentMainActivity, R.drawable.ic_modal_caution)
                }
            }
        }
    }


    /**
     * Routing runs in lifecycleScope, so it is cancelled with the activity and may suspend without
     * blocking the caller.
     */
    private fun processIntent(processIntent: Intent) {

        lifecycleScope.launch {
            IntentDestinationRouter(this@TridentMainActivity, processIntent).route()
        }
    }


    /**
     * Registers to needed receivers.
     */
    private fun registerReceivers() {

        // The view model's own receivers are cleared before the activity's observers and event-bus
        // handlers are set up again, which keeps repeated onResume calls from stacking
        // registrations there.
        tridentMainViewModel.unRegisterReceiver()
        observeAlarmsUnavailable()
        observeTridentMainActivity()
        registerDisableAccountReceiver()
        registerSensorTransitionReceiver()

    }

    /**
     * On this event the account-type property is set to "FALSE", the next start-up stage is set to
     * the landing screen, and a non-cancelable OK dialog is shown.
     */
    private fun registerDisableAccountReceiver() {
        Bootstrapper.eventBus.registerEvent(
            RECEIVER_ID_TRIDENT_ACTIVITY, DisableConnectedAppsAndSignOut::class.java,
            true
        ) { disableAccountFeatureEvent ->
            if (disableAccountFeatureEvent is DisableConnectedAppsAndSignOut) {
                ServiceDirectory.INSTANCE.analyticsManager.property(Properties.AccountType.TRUE_ACCOUNT.key, "FALSE")
                StartUpNavigator.setStartUpStage(StartUpNavigator.StartUpStage.LandingScreen)
                showAlertDialog {
                    setCancelable(false)
                    setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                }
            }
        }

    }

    /**
     * Enables reader mode for NFC-A, NFC-B and NFC-V tags, skipping the NDEF check and the system
     * sound; devices without NFC return a null adapter and skip this.
     */
    private fun enableNfcReader(){
        val nfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext)
        if (nfcAdapter != null) {
            // The callback reads scanObserver at each tag, so a listener registered later takes
            // effect without re-enabling reader mode.
            nfcAdapter?.enableReaderMode(this,
                { tag -> scanObserver(tag)  },
                NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_V or
                        NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK or NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                Bundle.EMPTY
            )
        }
    }

    /**
     * Turns reader mode off and also drops the current listener, so a later enable starts with the
     * no-op observer.
     */
    private fun disableNfcReader() {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext)
        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode(this)
        }
        resetNfcScanObserver()
    }
    /**
     * Observe AlarmsUnavailable events.
     */
    private fun observeAlarmsUnavailable() {
        // Bound to this activity's lifecycle, so updates stop when the activity is destroyed.
        tridentMainViewModel.getAlarmsUnavailableLiveEvent().observe(this, alarmUnavailableListener)
    }


    /**
     * Observe TridentMainActivity events.
     */
    private fun observeTridentMainActivity() {
        // The previous collector is cancelled before a new one starts, so repeated onResume calls
        // leave exactly one collector of activity events.
        tridentMainActivityEventJob.cancel()
        tridentMainActivityEventJob = lifecycleScope.launch {
            tridentMainViewModel.getTridentMainActivityEvent().collect {
                processActivityEvent(it)
            }
        }

    }




    /**
     * Shows a non-cancelable dialog that closes only through its OK button.
     */
    private fun showMissedNotification(info: MissedNotificationInfo) {
        showAlertDialog {
            setCancelable(false)
            setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        }

    }


    override fun onTrimMemory(level: Int) {
        "OS called OnTrimMemory() with Level: $level"
    }



    /**
     * Reads the payload to choose a branch, then acts only when consume() returns a value, so an
     * event is handled at most once even if several collectors see it. WelcomeStart is left
     * unconsumed, and unknown events are only logged.
     */
    internal fun processActivityEvent(event: ConsumableEvent<out TridentMainActivityEvent>) {
        val eventData = event.peek()

        if (eventData == TridentMainActivityEvent.DisplayOSCompatibilityScreen) {
            val osEvent = event.consume()
            if (osEvent != null) {
                defaultNavigator.navigateByAction(R.id.osCompatibilityFragment)
            }
        } else if (eventData == TridentMainActivityEvent.RelaunchHelpCompatibilityScreen) {
            val osEvent = event.consume()
            if (osEvent != null) {
                // The current screen is popped before opening OS compatibility again, so the
                // relaunch replaces it instead of stacking a second copy.
                defaultNavigator.popBackStack()
                defaultNavigator.navigateByAction(R.id.osCompatibilityFragment, null)
            }
        } else if (eventData == TridentMainActivityEvent.CancelAlarmsUnavailableDialog) {
            val cancelAlarmsUnavailable = event.consume()
            if (cancelAlarmsUnavailable != null) {
                dismissAlarmsUnavailableDialog()
            }
        } else if (eventData == TridentMainActivityEvent.ShowAlarmsUnavailableDialog) {
            if (event.consume() != null) {
                showAlarmsUnavailableDialog()
            }
        } else if (eventData == TridentMainActivityEvent.SettleUiAtPostWelcome) {
            if (event.consume() != null) {
                settleUiAtPostWelcome()
            }
        } else if (eventData == TridentMainActivityEvent.WelcomeStart) {
            // The welcome start event needs no handling here.
        } else if (eventData == TridentMainActivityEvent.EnableNfc) {
            if(event.consume() != null){
                enableNfcReader()
            }
        } else if (eventData == TridentMainActivityEvent.DisableNfc) {
            if(event.consume() != null){
                disableNfcReader()
            }
        } else if (eventData is TridentMainActivityEvent.RegisterNfcListener) {
            // The consumed event is cast back to RegisterNfcListener to read its onScan callback,
            // which becomes the target for every subsequent tag.
            val rfidMac = event.consume()
            if(rfidMac != null){
                setNfcScanObserver((rfidMac as TridentMainActivityEvent.RegisterNfcListener).onScan)
            }
        } else if (eventData == TridentMainActivityEvent.RemoveNfcListener) {
            if(event.consume() != null){
                resetNfcScanObserver()
            }
        }  else {
            Logger.error(
                "TridentMainActivity",
                "processTridentMainActivityEvent else unknown event received: $event"
            )
        }
    }

    /**
     * Replaces the listener that enableNfcReader's callback forwards tags to.
     */
    private fun setNfcScanObserver(onScan: (tag: Tag) -> Unit) {
        scanObserver = onScan
    }

    /**
     * Restores the no-op listener, so tags read afterwards are ignored.
     */
    private fun resetNfcScanObserver() {
        scanObserver = {}
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the start drawer shut and blocks swipe gestures; the matching
     * unlock reverses it.
     */
    private fun lockStartDrawer() {
        drawerLayout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
            GravityCompat.START
        )
    }

    private fun unlockStartDrawer() {
        drawerLayout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_UNLOCKED,
            GravityCompat.START
        )
    }

    /**
     * Same locking for the end-side debug drawer.
     */
    private fun lockEndDrawer() {
        drawerLayout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
            GravityCompat.END
        )
    }

    private fun unlockEndDrawer() {
        drawerLayout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_UNLOCKED,
            GravityCompat.END
        )
    }

    /**
     * Closes an open start drawer; otherwise adjusts item visibility for masked mode, refreshes
     * the order-sensor URL and opens the drawer.
     */
    private fun toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {

            // Items are only hidden here, never made visible again, so an item hidden in masked
            // mode stays hidden unless a menu event such as UpdateOrderSensor shows it.
            val navigationViewMenu = navigationView.menu
            val size = navigationViewMenu.size()
            for (index in 0 until size) {
                val item = navigationViewMenu.getItem(index)
                when (item?.getItemId()) {
                    R.id.navigationUserName -> {

                        if (item.hasSubMenu()) {
                            val subMenu = item.subMenu
                            val subMenuSize = subMenu.size()
                            for (subIndex in 0 until subMenuSize) {
                                val subMenuItem = subMenu.getItem(subIndex)
                                // In masked mode only the sensor-usage entry stays visible in this
                                // submenu; outside masked mode the loop leaves every item as it
                                // is.
                                if(tridentMainViewModel.isMaskedMode())
                                subMenuItem.setVisible(subMenuItem.itemId == R.id.navigation_item_sensor_usage)

                            }
                        }
                    }
                    R.id.navigation_item_alarms -> {
                        if(tridentMainViewModel.isMaskedMode())
                        item.setVisible(false)

                    }
                    R.id.navigation_item_share -> {
                        if(tridentMainViewModel.isMaskedMode())
                            item.setVisible(false)

                    }
                    R.id.navigation_item_order_sensor -> {
                        if(tridentMainViewModel.isMaskedMode())
                            item.setVisible(false)

                    }

                    R.id.reportDrawerSection -> {
                        if (item.hasSubMenu()) {
                            val subMenu = item.subMenu
                            val subMenuSize = subMenu.size()
                            for (subIndex in 0 until subMenuSize) {
                                val subMenuItem = subMenu.getItem(subIndex)
                                if(tridentMainViewModel.isMaskedMode())
                                subMenuItem.setVisible(subMenuItem.itemId == R.id.navigation_item_sensor_usage)

                            }
                        }
                    }

                }

                // The order-sensor URL is requested again each time the drawer opens; the answer
                // arrives later as an UpdateOrderSensor or Refresh menu event.
                if (item.itemId==R.id.navigation_item_order_sensor) {
                    tridentMainViewModel.trackOrderSensorUrl()
                }
            }
            drawerLayout.openDrawer(GravityCompat.START)
        }
    }


    /**
     * Non-DND channels are created on the main thread before the IO work. The launch intent is
     * processed only after the settler's work is done.
     */
    private fun settleUiAtPostWelcome() {
        lifecycleScope.launch {

            tridentNotificationsManager.createNonDndNotificationChannels()

            withContext(Dispatchers.IO) {
                PostWelcomeSettler(this@TridentMainActivity).settle()
            }

            // Accountless mode swaps the user-name group for the sign-in group; otherwise the
            // drawer header is filled with the stored full name.
            if (Bootstrapper.libreAccountManager.isAccountlessMode()) {
                hideUserNameGroup()
                showSignInGroup()
            } else {
                populateDrawerUsername()
            }

            processIntent(intent)
            tridentMainViewModel.trackOrderSensorUrl()

        }
    }

    /**
     * Maps each menu-state event from the view model to one drawer change: icons, item visibility,
     * group swaps, the checked item, drawer toggling and start-drawer locking. Events that match
     * no branch are ignored.
     */
    internal fun handleMenuState(menuState: ScreenEvent) {

        if (menuState is AlarmPermissionStatus) {

            val alarmMenuItem = navigationView.menu.findItem(R.id.navigation_item_alarms)
            // Success always restores the bell, and returns early so the failure path below is
            // skipped.
            if (menuState.event == AlarmConditionFailure.Success) {
                alarmMenuItem?.setIcon(R.drawable.ic_bell)
                return
            }

            // A failure shows the unavailable icon only while at least one alarm is enabled; with
            // none enabled the bell stays, since no alarm is affected.
            alarmMenuItem?.setIcon(
                if (NotificationUtils.hasAnyAlarmEnabled()) {
                    R.drawable.ic_svg_icon_alarm_unavailable
                } else {
                    R.drawable.ic_bell
                }
            )
        } else if (menuState is UpdateOrderSensor) {
            navigationView.menu.findItem(R.id.navigation_item_order_sensor).isVisible = true
            // Showing the item and storing the URL happen together, so a visible order-sensor item
            // always has a URL to open.
            orderSensorUrl = menuState.url
        } else if (menuState == Refresh) {
            // Refresh hides the order-sensor item; the stored URL is kept.
            navigationView.menu.findItem(R.id.navigation_item_order_sensor).isVisible = false
        } else if (menuState is Back) {
            navigationView.menu.findItem(R.id.navigation_item_share).icon =
                ContextCompat.getDrawable(this, R.drawable.ic_modal_caution)
        } else if (menuState is Close) {
            val connectedAppsInitialIcon = AppCompatResources.getDrawable(this, R.drawable.ic_svg_connected_apps)
            navigationView.menu.findItem(R.id.navigation_item_share).icon = connectedAppsInitialIcon
        } else if (menuState == Confirm) {
            hideSignInGroup()
            showUserNameGroup()
        } else if (menuState == Dismiss) {
            // Dismiss returns the checked mark to home.
            setCheckedNavigationItem(R.id.navigation_item_home)
        } else if (menuState == Cancel) {
            hideUserNameGroup()
            showSignInGroup()
        } else if (menuState is MenuSelected) {
            setCheckedNavigationItem(menuState.menuId)
        } else if (menuState == Submit) {
            // Submit opens or closes the start drawer through toggleDrawer.
            toggleDrawer()
        } else if (menuState == Next) {
            unlockStartDrawer()
        } else if (menuState == Continue) {
            lockStartDrawer()
        }else if (menuState == Skip) {
            populateDrawerUsername()
        }
    }

    /**
     * Started once from onCreate, so menu-state events are collected for the whole life of
     * lifecycleScope, not only while resumed.
     */
    private fun observeMenuStatusUpdates() {
        lifecycleScope.launch {
            tridentMainViewModel.getMenuStateSharedFlow().collect {
                handleMenuState(it)
            }
        }

        // The server-status check is started only after the collector is launched.
        tridentMainViewModel.trackServerStatus()
    }

    /**
     * Confirms replacing the current sensor; Yes opens the activation graph and moves the checked
     * mark back to home, No only closes the dialog.
     */
    private fun showNewSensorDialog() {
        showAlertDialog {
            setCancelable(false)
            setTitle(getString(R.string.error_sensor_not_active_title))
            setMessage(getString(R.string.error_sensor_not_active_msg))
            setPositiveButton(getString(R.string.yes)) { dialog, _ ->
                dialog.dismiss()
                NavigationUtil.navigateToSensorActivationGraph(defaultNavigator, "newSensorApplyFragment")
                setCheckedNavigationItem(R.id.navigation_item_home)
            }
            setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
        }
    }

    /**
     * Marks the dialog as showing, fills in its view, shows it, and then sizes its window to 90
     * percent of the usable screen in each dimension.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun showAlarmsUnavailableDialog() {

        tridentMainActivityManager.isAUDNDShowing = true

        val forcedDialogView: View =
            LayoutInflater.from(this).inflate(R.layout.alarms_unavailable_forced_dialog, null)

        val text2: TextView = forcedDialogView.findViewById(R.id.step2)

        var instructionTwo = getString(R.string.dnd_force_permission_android_step_two)
        // The step-two text is a format string, and the app name is inserted into its placeholder.
        instructionTwo = String.format(instructionTwo, getString(R.string.app_name))
        text2.text = instructionTwo

        val actionButton = forcedDialogView.findViewById<AbbottButtonView>(R.id.btnOpenSettings)
        // The button sends the user to system DND policy settings; the dialog itself stays up
        // until a CancelAlarmsUnavailableDialog event dismisses it.
        actionButton.setOnClickListener { openNotificationPolicySettings() }
        // Zero padding on all sides lets the inflated view fill the dialog window.
        auForcedbuilder.setView(forcedDialogView, 0, 0, 0, 0)
        auForcedbuilder.show()
        // The window is read after show(), and setLayout below overrides the dialog's default
        // size.
        val window: Window = auForcedbuilder.window!!

        // API 30 and later use the current window metrics minus navigation bars and display
        // cutouts; older versions fall back to the default display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val wm = applicationContext.getSystemService(WINDOW_SERVICE) as WindowManager
            val metrics = wm.currentWindowMetrics
            val insets = metrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
            )
            // For example, 1080 by 2400 bounds with 80 top and 120 bottom insets give 1080 by 2200
            // usable pixels, so the dialog becomes 972 by 1980.
            val insetsWidth = insets.right + insets.left
            val insetsHeight = insets.top + insets.bottom

            // Window size without navigation bar and display cutout insets
            val bounds = metrics.bounds
            val legacySize = Size(
                bounds.width() - insetsWidth,
                bounds.height() - insetsHeight
            )
            window.setLayout(
                (legacySize.width * AU_DIALOG_SCREEN_PERCENTAGE).toInt(),
                (legacySize.height * AU_DIALOG_SCREEN_PERCENTAGE).toInt()
            )
        } else {
            // On older releases the size comes from the display without subtracting insets.
            val point = Point()
            window.windowManager.defaultDisplay.getSize(point)
            window.setLayout(
                (point.x * AU_DIALOG_SCREEN_PERCENTAGE).toInt(),
                (point.y * AU_DIALOG_SCREEN_PERCENTAGE).toInt()
            )
        }

    }


    /**
     * Clears both dialog flags on the shared manager before cancelling the reused dialog, so a
     * later onResume does not treat the dialog as still showing.
     */
    private fun dismissAlarmsUnavailableDialog() {
        tridentMainActivityManager.alarmsUnavailableDNDFirst = false
        tridentMainActivityManager.isAUDNDShowing = false
        auForcedbuilder.cancel()

    }

    /**
     * Opens the system screen for DND access; its result comes back to onActivityResult under
     * REQ_DND_POLICY_ACCESS.
     */
    private fun openNotificationPolicySettings() {
        val intent = Intent( Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
        startActivityForResult(intent, REQ_DND_POLICY_ACCESS)
    }

    /**
     * Looks up whatever fragment sits in the debug drawer container; it returns null when
     * setupDebugDrawer added none.
     */
    private fun getDebugDrawerFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.debugDrawerFragment)
    }

    private fun isDebugEnabled(): Boolean {
        return false
    }

    /**
     * Calls handleResume on the debug fragment once the debug drawer has closed.
     */
    private fun notifyDrawerClosed() {
        if (isDebugEnabled()) {
            val fragment = getDebugDrawerFragment()
            if (fragment is ActivityCallbacks) {
                (fragment as ActivityCallbacks).handleResume()
            }
        }
    }

    /**
     * Calls dispose on the debug fragment once the debug drawer has opened.
     */
    private fun notifyDrawerOpened() {
        if (isDebugEnabled()) {
            val fragment = getDebugDrawerFragment()
            if (fragment is ActivityCallbacks) {
                (fragment as ActivityCallbacks).dispose()
            }
        }
    }

    /**
     * RECEIVER_ID_TRIDENT_ACTIVITY is the single key under which both event-bus handlers are
     * registered, and the key onResume and onPause use to remove them together.
     */
    companion object {
        private const val REQ_DND_POLICY_ACCESS = 1003
        private const val RECEIVER_ID_TRIDENT_ACTIVITY = "RECEIVER_ID_TRIDENT_ACTIVITY"
    }
}
