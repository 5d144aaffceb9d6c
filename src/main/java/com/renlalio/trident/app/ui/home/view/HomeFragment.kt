/*
 * Runs the home screen: it hosts a dashboard child fragment, decides which glucose reading or
 * banner error to show for the stored sensor, and shows how much sensor wear time is left. Each
 * onResume calls observeUi, which subscribes to event-bus and LiveData sources again and checks
 * the stored sensor against its latest reading; onPause unregisters the bus receiver and clears
 * the home-screen flag on the view model. Remaining wear in minutes reaches applyWearDuration from
 * three sources: the shared sensor state, the wear-duration LiveData and sensor-activation
 * database events. applyWearDuration posts the value to a main-thread handler, which shows it in
 * minutes, hours or days. A terminated-sensor event while a masked reading is shown, or stored
 * error flags or an inactive sensor, sends the user to the new-sensor apply screen.
 */
package com.renlalio.trident.app.ui.home.view

import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.core.state.phone.PhoneState
import com.renlalio.trident.app.alarms.detection.GlucoseReadingRepository
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.binding.HomeBinding
import com.renlalio.trident.app.debug.c.TestDataLoadedEvent
import com.renlalio.trident.app.events.DbEvent
import com.renlalio.trident.app.events.SensorActivatedEvent
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.banner.ErrorCode
import com.renlalio.trident.app.alarm.BannerViewModel
import com.renlalio.trident.app.alarm.HomeFragmentViewModel
import com.renlalio.trident.app.alarms.SensorState2
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.ConsumableEvent
import com.renlalio.trident.app.ui.common.ScreenEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AlarmPrefsChecker
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.popBackStackTo
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import java.util.Calendar
import kotlin.math.ceil

class HomeFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    /**
     * Holds the one-time SENSOR_TRANSITION_SHOWN_STATE flag used in onResume, and is passed to
     * sensorEventUtil when checking for stored sensor error flags.
     */
    private val prefs: SharedPreferences = Bootstrapper.sharedPreferences
    private val TAG = HomeFragment::class.java.name
    /**
     * The database and debug subscriptions are both registered under this single id, and it is the
     * only id ever passed to unRegisterReceiver.
     */
    private val RECEIVER_ID_HOME_FRAGMENT = "RECEIVER_ID_HOME_FRAGMENT"

    private val MINUTES_IN_HOUR = 60
    /**
     * MINUTES_IN_HOUR (60) and MINUTES_IN_DAY (1440) are the boundaries applyWearDuration uses to
     * pick the minutes, hours or days display.
     */
    private val MINUTES_IN_DAY = 24 * 60
    private val HOURS_IN_DAY = 24
    private val MILLISECONDS_IN_TWENTY_MINUTES =
        20 * 60 * 1000                                                                      // 20 mins to show reading after warmup

    /**
     * NewInstanceFactory creates the view model by reflection, so HomeFragmentViewModel must have
     * a no-argument constructor. The banner view model instead comes from a factory held by
     * Bootstrapper.
     */
    private  val homeFragmentViewModel  by viewModels<HomeFragmentViewModel> { ViewModelProvider.NewInstanceFactory() }
    private  val scanBannerViewModel  by viewModels<BannerViewModel> { Bootstrapper.scanBannerViewModelFactory }

    private lateinit var binding: HomeBinding
    /**
     * Bound to the main looper in onCreate. Every sensor-life view update is posted through it, so
     * onCreate must run before any wear value arrives.
     */
    private lateinit var handler: Handler

    private val sensorEventUtil: AlarmPrefsChecker = Bootstrapper.sensorEventUtil

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This flag is set here and again in onResume, and cleared in onPause.
        homeFragmentViewModel.setUserIsHomeScreen(true)

        // Back press finishes the host activity instead of popping the navigation stack. The
        // callback is tied to this fragment's lifecycle, so it only applies while the fragment is
        // active.
        requireActivity().onBackPressedDispatcher.apply {
            addCallback(this@HomeFragment) {
                activity?.finish()
            }
        }

        handler = Handler(Looper.getMainLooper())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            binding = HomeBinding.inflate(inflater, container, false)
            return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        homeFragmentViewModel.setUserIsHomeScreen(true)
        tridentMainViewModel.getPostedAlarmsHandler().processOnGoingGlucoseAlarms()
        observeUi()
        // The transition notice is shown only to users logged in to an account, and only until the
        // flag is stored.
        if (Bootstrapper.libreAccountManager.hasAccountLogin() && !prefs.getBoolean("SENSOR_TRANSITION_SHOWN_STATE", false)) {
            requireContext().showAlertDialog {
                setMessage(getString(R.string.sensorTransitionModal))
                    .setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, which: Int ->
                        dialog.dismiss()
                }
                // The flag is written while the dialog is being built, not when OK is tapped.
                // Closing the dialog any other way still counts as shown.
                prefs.edit()
                    .putBoolean("SENSOR_TRANSITION_SHOWN_STATE", true).apply()
            }
        }
    }

    override fun onPause() {
        super.onPause()
            // Undoes the bus registration and the home-screen flag set in onResume.
            EventBus.getInstance().unRegisterReceiver(RECEIVER_ID_HOME_FRAGMENT)
            homeFragmentViewModel.setUserIsHomeScreen(false)
            tridentMainViewModel.getSensorTerminatedLiveData().removeObservers(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.toolbarLayout.showImageWithNavigation(
                this, R.drawable.ic_toolbar_logo, R.drawable.ic_menu
            )
            binding.toolbar.toolbarLayout.setAccessibilityContentDescription(0)

        // The dashboard goes into the homeContent container and is added each time the view is
        // created.
        childFragmentManager.beginTransaction().run {
            add(R.id.homeContent , DashboardFragment.create())
            commit()
        }
        tridentMainViewModel.checkDrawerMenuItem(ScreenEvent.MenuSelected(R.id.navigation_item_home))
    }

    override fun onActionClick() {
        super.onActionClick()
    }

    override fun onNavigationClick() {
        tridentMainViewModel.shouldToggleDrawer()
    }

    private fun observeUi() {
        // observeUi runs on every onResume, so any earlier registration under the shared id is
        // removed before subscribing again.
        if (EventBus.getInstance().isReceiverRegistered(RECEIVER_ID_HOME_FRAGMENT)) {
            EventBus.getInstance().unRegisterReceiver(RECEIVER_ID_HOME_FRAGMENT)
        }
            subscribeDebugEvents()
            subscribeDatabaseEvents()
            observeRemainingWear()
            observeSensorTerminated()
            observeBootstrapPatch()
            // Reads the current remaining wear straight from the shared sensor state, so the label
            // appears without waiting for a LiveData emission.
            val remainingWear = AppCore.sensorState?.remainingWear
            if (remainingWear != null) {
                applyWearDuration(remainingWear)
            }

            // These visibility settings run at once, but applyWearDuration only posts its work.
            // The posted show or hide method runs afterwards on the main thread and sets the
            // visibility that finally shows.
            if (remainingWear != null) {
                binding.sensorLifeLights.visibility = View.VISIBLE
                binding.sensorLifeText.visibility = View.VISIBLE
                binding.homeSensorLifeDuration.visibility = View.GONE
            } else {
            binding.sensorLifeLights.visibility = View.GONE
            binding.sensorLifeText.visibility = View.GONE
            binding.homeSensorLifeDuration.visibility = View.GONE
        }
    }

    private fun observeBootstrapPatch() {
        // Looks up the stored sensor by the serial number in AppCore's sensor state. Nothing below
        // runs if the state, the serial or the stored sensor is missing.
        val patchFromBootstrap = AppCore.sensorState?.sensor?.serialNumber?.let { SensorRepository.findBySerialNumber(it) }
        if (patchFromBootstrap != null) {
            val isVirtualSensor = SensorRepository.isVirtualSensor(patchFromBootstrap)

            val latestReadingForSensor = GlucoseReadingRepository.getLatestReadingForSensor(patchFromBootstrap)
            // For a virtual sensor, "now" is its latest reading's timestamp, or the clock if it
            // has no reading. The timing checks below are then measured against the data rather
            // than the wall clock.
            val dateNOW = if (isVirtualSensor) latestReadingForSensor?.timestampUTC ?: Clock.now() else Clock.now()
            // BLE being off takes precedence over every reading check below: it sets the timestamp
            // and the BleOff banner.
            if (AppCore.phoneState.getPhoneServiceState(PhoneState.PhoneService.BLE) == PhoneState.PhoneServiceState.DISABLE) {
                homeFragmentViewModel.setReadingTimestamp(dateNOW)
                scanBannerViewModel.bannerReading?.otherError = ErrorCode.BleOff
            } else {
                // For a real sensor the comparisons use the device time from Calendar, while
                // dateNOW (from Clock) is only used as the displayed timestamp.
                val calendarInstanceTime =
                    if (isVirtualSensor)
                        dateNOW
                    else
                        Calendar.getInstance().time
                // With no reading at all, SignalLoss is chosen only when the sensor reports no
                // error and is READY or ACTIVE. Any other case gives ZeroReading.
                if (latestReadingForSensor == null) {
                    homeFragmentViewModel.setReadingTimestamp(dateNOW)
                    AppCore.sensorState?.apply {
                        if (sensorError == SensorState.SensorError.SENSOR_NO_ERROR
                            && (sensorLifeState == SensorState2.READY || sensorLifeState == SensorState2.ACTIVE)) {
                            scanBannerViewModel.bannerReading.otherError = ErrorCode.SignalLoss
                        } else {
                            scanBannerViewModel.bannerReading.otherError = ErrorCode.ZeroReading
                        }
                    }
                } else if (latestReadingForSensor.sensor?.serialNumber == patchFromBootstrap.serialNumber) {
                        // warmupDuration is treated as minutes. Example: activation at time T and
                        // warmupDuration 60 give a warm-up end of T + 3,600,000 ms.
                        val patchWarmUpTime =
                            patchFromBootstrap.activationDateUTC.time + patchFromBootstrap.warmupDuration * 60 * 1000

                        if (calendarInstanceTime.time < patchWarmUpTime) {                                          //  during warmup
                            homeFragmentViewModel.setReadingTimestamp(dateNOW)
                            scanBannerViewModel.bannerReading?.otherError = ErrorCode.ZeroReading
                        } else if (latestReadingForSensor.timestampUTC.time < patchWarmUpTime){
                            if (calendarInstanceTime.time > patchWarmUpTime + MILLISECONDS_IN_TWENTY_MINUTES) {     // after warmup +  20 mins
                                homeFragmentViewModel.setReadingTimestamp(dateNOW)
                                scanBannerViewModel.bannerReading?.otherError = ErrorCode.SignalLoss
                            } else {                                                                                //  during warmup + 20mins
                                homeFragmentViewModel.setReadingTimestamp(dateNOW)
                                scanBannerViewModel.bannerReading?.otherError = ErrorCode.ZeroReading
                            }
                        } else if (latestReadingForSensor.timestampUTC.time < (calendarInstanceTime.time - 300000)) { //  latest reading is older than 5 mins
                            homeFragmentViewModel.setReadingTimestamp(dateNOW)
                            scanBannerViewModel.bannerReading?.otherError = ErrorCode.SignalLoss
                        } else {                                                                                //  after warmup
                            // Only a reading from this sensor, taken after warm-up and no more
                            // than five minutes old, is displayed and used to refresh the banner.
                            homeFragmentViewModel.setReading(latestReadingForSensor)
                            scanBannerViewModel.updateFromReading(latestReadingForSensor)
                        }
                } else {
                    // Reached when the latest reading carries a different serial number than the
                    // stored sensor.
                    homeFragmentViewModel.setReadingTimestamp(dateNOW)
                    scanBannerViewModel.bannerReading?.otherError = ErrorCode.ZeroReading
                }
            }
        }
    }

    private fun observeSensorTerminated() {
        // Termination is watched through LiveData only when no error flags are stored and the
        // sensor is active. Otherwise the user is sent to the new-sensor screen right away.
        if (!sensorEventUtil.hasSensorErrorFlags(prefs) && Bootstrapper.isSensorActive) {
            tridentMainViewModel.getSensorTerminatedLiveData()
                .observe(viewLifecycleOwner) { event ->
                    onSensorTerminated(
                        event
                    )
                }
        } else {
            (tridentMainViewModel.getSensorTerminatedLiveData().value as ConsumableEvent<Boolean>?)?.getContent()
            // The getContent() result on the line above is not used. Navigation happens whatever
            // it returns.
            navigateToNewSensorApply()
        }
    }

    private fun onSensorTerminated(event: ConsumableEvent<Boolean>) {
        // Events whose content is false or null are ignored.
        if (event.getContent() != true) return

        // Even for a true event, navigation happens only while the view model reports a masked
        // reading.
        if (homeFragmentViewModel.isMaskedReadingShown()) {
            navigateToNewSensorApply()
        }
    }

    private fun navigateToNewSensorApply() {
        // When tryNavigateById reports success, popBackStackTo is called for the same destination
        // with false. Otherwise the sensor activation graph is entered, with the destination name
        // passed as a string.
        if (NavigationUtil.tryNavigateById(navController, R.id.newSensorApplyFragment)) {
            navController.popBackStackTo(R.id.newSensorApplyFragment, false)
        } else {
            NavigationUtil.navigateToSensorActivationGraph(navController, "newSensorApplyFragment")
        }
    }

    private fun observeRemainingWear() {
        // Bound to viewLifecycleOwner, so the observer stops with the view rather than with the
        // fragment.
        homeFragmentViewModel.getWearDurationLiveData().observe(viewLifecycleOwner) { event ->
            onRemainingWearChanged(
                event
            )
        }
        homeFragmentViewModel.observeAlarmServiceEvents()
    }

    private fun onRemainingWearChanged(event: ConsumableEvent<Int>) {
        // An event with null content is dropped with no change to the views.
        val remainingWear = event.getContent() ?: return
        // A non-virtual sensor always updates the label; a virtual sensor updates it only while a
        // masked reading is shown.
        val shouldApplyWear: Boolean =
            if (!SensorRepository.isCurrentSensorVirtual()
                || homeFragmentViewModel.isMaskedReadingShown()
            ) {
                true
            } else {
                false
            }

        if (shouldApplyWear) {
            applyWearDuration(remainingWear)
        }
    }

    private fun subscribeDatabaseEvents() {
            EventBus.getInstance().registerEvent(RECEIVER_ID_HOME_FRAGMENT, DbEvent::class.java, false) {
                onDatabaseEvent(it)
            }
    }

    private fun onDatabaseEvent(e: Any) {
        // Events that arrive while the fragment is detached are ignored, because the handling
        // below uses the binding.
        if (isAdded) {
            if (e is SensorActivatedEvent) {
                // minutes elapsed since activation are still below the wear duration
                val isWearDurationLessThanOneDay = ((Clock.now().time -
                        e.activationDateUTC.time) / 60000).toInt() < e.wearDuration
                if (isWearDurationLessThanOneDay) {
                    val wearDuration = e.wearDuration
                    applyWearDuration(wearDuration)
                } else {
                    // wear period is over: hide the sensor life views
                    binding.sensorLifeLights.visibility = View.GONE
                    binding.sensorLifeText.visibility = View.GONE
                    binding.homeSensorLifeDuration.visibility = View.GONE
                }
            }
        }
    }

    private fun subscribeDebugEvents() {
            EventBus.getInstance()
                .registerEvent(
                    RECEIVER_ID_HOME_FRAGMENT,
                    TestDataLoadedEvent::class.java,
                    true
                ) { onDebugEvent(it) }
    }

    private fun onDebugEvent(e: Any) {
        // Only TestDataLoadedEvent is handled. On success it navigates to home and shows a toast;
        // on failure it shows a toast with the event's error.
        if (e is TestDataLoadedEvent) {
            val event: TestDataLoadedEvent = e
            if (event.success) {
                NavigationUtil.navigateToHomeFragment(navController)
                Toast.makeText(getContext(), "Data Loaded", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(getContext(), "Error: " + event.error, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    private fun applyWearDuration(remainingWear: Int) {
        // Example: 45 shows minutes, 61 to 1440 shows hours, 1441 or more shows days, and 0 or a
        // negative value hides the views.
        if (remainingWear in 1..MINUTES_IN_HOUR) {
            // Posting makes the view update run on the main thread after the current work,
            // whichever thread delivered the value.
            handler.post(Runnable { this.showRemainingMinutes(remainingWear) })
        } else if (remainingWear in (MINUTES_IN_HOUR + 1)..MINUTES_IN_DAY) {
            handler.post(Runnable { this.showRemainingHours(remainingWear) })
        } else if (remainingWear > MINUTES_IN_DAY) {
            handler.post(Runnable { this.showRemainingDays(remainingWear) })
        }else{
            handler.post(Runnable { this.hideSensorLifeViews() })
        }
    }

    private fun hideSensorLifeViews() {
        binding.sensorLifeLights.visibility = View.GONE
        binding.sensorLifeText.visibility = View.GONE
        binding.homeSensorLifeDuration.visibility = View.GONE
    }

    private fun showRemainingMinutes(remainingWear: Int) {
        try {
            // getString below still needs an attached fragment and throws if it is detached. The
            // catch block logs that instead of crashing.
            if (context != null) {
                binding.sensorLifeText.background = ContextCompat.getDrawable(
                    requireContext(),
                    R.color.light_bar_red_bar
                )
            }
            // If the context is gone, getQuantityString yields null and the formatted text
            // receives null.
            var sensorEndsInText: String = String.format(
                getString(R.string.sensorEndsIn),
                (context?.getResources()
                    ?.getQuantityString(R.plurals.minutes, remainingWear, remainingWear))
            )

            styleSensorLifeText(binding.sensorLifeText, sensorEndsInText)
            binding.sensorLifeText.visibility = View.VISIBLE
            binding.homeSensorLifeDuration.visibility = View.GONE
            // The minutes display uses a red text background and hides the light bar.
            binding.sensorLifeLights.visibility = View.GONE
        } catch (exception: Exception) {
            Logger.error { "HomeFragment Error applyWearDuration " + exception.message }
        }
    }

    private fun showRemainingHours(remainingWear: Int) {
        try {
            // Rounds up: 61 minutes becomes 2 hours, and 1440 becomes 24.
            val remainingHours = ceil(
                remainingWear.toFloat() / MINUTES_IN_HOUR
            ).toInt()

            if (context != null) {
                binding.sensorLifeText.background = ContextCompat.getDrawable(
                    requireContext(),
                    R.color.theme_sensor_life_text_background
                )
            }

            var sensorEndsInText: String = String.format(
                getString(R.string.sensorEndsIn),
                (context?.getResources()?.getQuantityString(R.plurals.hours, remainingHours, remainingHours))
            )

            styleSensorLifeText(binding.sensorLifeText, sensorEndsInText)
            binding.sensorLifeText.visibility = View.VISIBLE
            binding.homeSensorLifeDuration.visibility = View.GONE
            binding.sensorLifeLights.visibility = View.VISIBLE
            binding.sensorLifeLights.setBackground(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.color.theme_sensor_life_text_background
                    )
                )
            binding.sensorLifeLights.setLightDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.lightbar_background_red
                    )
                )
            // The bar has one slot per hour of a day, with one red light lit for each remaining
            // hour.
            binding.sensorLifeLights.setLightBarSize(HOURS_IN_DAY)
            binding.sensorLifeLights.setLightCount(remainingHours)
        } catch (e: Exception) {
            Logger.error { "HomeFragment Error applyWearDuration " + e.message }
        }
    }

    private fun showRemainingDays(remainingWear: Int) {
        try {
            // Rounds up: 1441 minutes becomes 2 days, and 20160 becomes 14.
            val remainingDays = ceil((remainingWear.toFloat() / MINUTES_IN_DAY)).toInt()

            if (context != null) {
                binding.sensorLifeText.background = ContextCompat.getDrawable(
                    requireContext(),
                    R.color.theme_sensor_life_text_background
                )
            }
            var sensorEndsInText: String = String.format(
                getString(R.string.sensorEndsIn),
                (context?.getResources()?.getQuantityString(R.plurals.days, remainingDays, remainingDays))
            )

            styleSensorLifeText(binding.sensorLifeText, sensorEndsInText)
            binding.sensorLifeText.visibility = View.VISIBLE
            binding.homeSensorLifeDuration.visibility = View.GONE
            binding.sensorLifeLights.visibility = View.VISIBLE
            binding.sensorLifeLights.setBackground(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.color.theme_sensor_life_text_background
                    )
                )
            binding.sensorLifeLights.setLightDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.lightbar_background_green
                    )
                )
            // The sensor's total wear duration in minutes, or 0 when there is no sensor state.
            val totalSensorDuration: Int =
                AppCore.sensorState?.sensor?.wearDuration ?: 0
            // Integer division: 20160 / 1440 gives 14 slots. A missing sensor state gives a bar
            // size of 0.
            binding.sensorLifeLights.setLightBarSize(totalSensorDuration / MINUTES_IN_DAY)
            binding.sensorLifeLights.setLightCount(remainingDays)
        } catch (e: Exception) {
            Logger.error { "HomeFragment Error applyWearDuration " + e.message }
        }
    }

    // Text up to the colon keeps the default color, the value after it is drawn white
    private fun styleSensorLifeText(textView: TextView, sensorLife: String) {
        // Points just past the colon. With no colon, indexOf returns -1, so the result is 0.
        var colonIndex: Int = sensorLife.indexOf(':') + 1
        var ssb: SpannableStringBuilder = SpannableStringBuilder()
        var absoluteSizeSpan: AbsoluteSizeSpan = AbsoluteSizeSpan(22, true)
        ssb.append(sensorLife)
        ssb.setSpan(
            Typeface.createFromAsset(
                requireContext().assets,
                "fonts/SourceSansPro-Semibold.ttf"
            ),
            0,
            colonIndex,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // colonIndex + 1 skips the one character right after the colon. Example: in "Sensor ends
        // in: 3 days" the colon is at 14, colonIndex is 15, and the white run starts at 16. If the
        // colon were the last character, start would pass end and setSpan would throw; the calling
        // show methods catch and log that.
        ssb.setSpan(
            ForegroundColorSpan(Color.WHITE),
            colonIndex + 1,
            sensorLife.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(
            Typeface.createFromAsset(requireContext().assets, "fonts/SourceSansPro-Bold.ttf"),
            colonIndex + 1,
            sensorLife.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The true flag means 22 is in density-independent pixels, applied across the whole text.
        ssb.setSpan(absoluteSizeSpan, 0, sensorLife.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        textView.setText(ssb)
    }


    companion object {
        const val HOME_FRAGMENT: String = "HOME_FRAGMENT"

        private lateinit var errorObserver: Observer<ConsumableEvent<SensorState.SensorError>>
    }
}
