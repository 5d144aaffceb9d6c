package com.renlalio.trident.app.ui.home.view

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.renlalio.trident.app.alarm.HomeFragmentViewModel
import com.renlalio.trident.app.alarm.InfoAlarmType
import com.renlalio.trident.app.alarm.WarningType
import com.renlalio.trident.app.alarms.detection.GlucoseReadingRepository
import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.banner.ErrorCode
import com.renlalio.trident.app.binding.DashboardBinding
import com.renlalio.trident.app.core.alarms.AlarmUnavailableDialogHelper
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.sensor.GlucoseRepository
import com.renlalio.trident.app.sensor.RealmInitializer
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.stats.LLGlucoseChartFragment
import com.renlalio.trident.app.stats.TimeRange
import com.renlalio.trident.app.stats.ZoneMode
import com.renlalio.trident.app.ui.stats.SelectNoteDialogFragment
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.TextFormatter
import com.renlalio.trident.app.util.addField
import com.renlalio.trident.app.util.showAlertDialog
import com.renlalio.trident.app.views.charts.ChartUiState
import com.renlalio.trident.app.views.charts.GraphPreset
import com.renlalio.trident.app.views.charts.NoteGroup
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.freestylelibre3.app.gb.R
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Period
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The `DashboardFragment` class represents the home Dashboard screen.
 * It extends the `LLGlucoseChartFragment`, which is responsible for displaying glucose data in charts.
 * This fragment customizes the chart style, handles user interactions such as value selection,
 * and manages various dialogs and UI elements specific to the dashboard.
 *
 * @see LLGlucoseChartFragment
 */
class DashboardFragment : LLGlucoseChartFragment() {

    private val TAG: String = DashboardFragment::class.java.name
    private val appCore = AppCore
    /**
     * These are the character limits given to splitAtWordBoundary for the banner alarm text.
     */
    private val RESULT_MAX_CHAR_FIRST_LINE = 28
    private val RESULT_MAX_CHAR_SECOND_LINE = 56

    private lateinit var binding: DashboardBinding
    private lateinit var currentTime: DateTime
        private val homeViewModel: HomeFragmentViewModel by viewModels { Bootstrapper.homeFragmentViewModelFactory }

    /**
     * Caches the parent FragmentManager instance.
     *
     * This property is initialized lazily, so the parent FragmentManager
     * is only retrieved on first use.
     */
    private val parentFragmentManagerLazy: FragmentManager by lazy { parentFragmentManager }

    /**
     * This is lazy because requireActivity only works once the fragment is attached, so the helper
     * must not be touched before that.
     */
    private val alarmUnavailableDialogHelper by lazy {
        AlarmUnavailableDialogHelper(requireActivity(), this)
    }

    /**
     * The observer is kept in a field so onDetach can remove this exact instance.
     */
    private val bannerAndGraphUpdateObserver = Observer<HomeFragmentViewModel.BannerState> { bannerState ->
        onBannerUpdate(bannerState)
    }

    /**
     * Tracks the current alarm conditions that are failing or impacted.
     * When null, no alarm conditions are detected.
     */
    private var currentAlarmConditionFailure: AlarmConditionFailure? = null

    /**
     * Overrides the default navigation drawer lock behavior.
     *
     * @return false to prevent the default behavior of locking the navigation drawer.
     */
    override fun allowDefaultNavigationDrawerLockBehavior() = false

    private fun updateContentDescription(string: String) {
        binding.apply {
            dashboardBannerScanResultLarge.apply {
                // For the too-cold and too-hot warnings nothing is appended. Every other type
                // appends the notification text to the given string.
                scanResultLargeConstraintLayout.contentDescription =
                    string + when (scanBannerViewModel.warningIconType) {
                        WarningType.WARNING_SENSOR_TOO_COLD -> ""
                        WarningType.WARNING_SENSOR_TOO_HOT -> ""
                        else -> scanBannerViewModel.notificationText
                    }
            }
        }
    }

    private fun openAddNoteScreen() {
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Notes.AddNote.key)
        // This is taken before the lookups, so the fallback is the moment the user tapped add
        // note.
        val targetReadingTime = DateTime.now()
        val extras = bundleOf("LogBookSourcePage" to "HomeFragment")
        // A note matching the latest reading takes priority. The add-note screen then opens in
        // edit mode at that note's own time and time zone.
        val noteWithHighestOverlapDuration = NoteRepository.findNoteMatchingLatestReading()
        val latestGlucoseReading = NoteRepository.getLatestGlucoseReading()
        // The latest reading's time is used only when the banner shows no sensor error and no
        // other error.
        val shouldUseBannerTime =
            scanBannerViewModel.bannerReading.error == SensorState.SensorError.SENSOR_NO_ERROR
                    && scanBannerViewModel.bannerReading.otherError == ErrorCode.None
        when {
            noteWithHighestOverlapDuration != null -> {
                extras.apply {
                    putSerializable(
                        "com.freestylelibre3.app.gb.extras.DATE_TIME",
                        DateTime(Date(noteWithHighestOverlapDuration.timestampUTC))
                            .withZone(DateTimeZone.forID(noteWithHighestOverlapDuration.timeZone))
                    )
                    putSerializable("com.freestylelibre3.app.gb.extras.NOTE", noteWithHighestOverlapDuration.id)
                    putSerializable("editLogBook", true)
                }
            }

            // A reading of 0.0 or less, or a banner in error, falls through to the time captured
            // when this method started.
            latestGlucoseReading != null && latestGlucoseReading.currentGlucose > 0.0 && shouldUseBannerTime -> {
                extras.apply {
                    putSerializable(
                        "com.freestylelibre3.app.gb.extras.DATE_TIME",
                        DateTime(latestGlucoseReading.timestampUTC)
                            .withZone(DateTimeZone.forID(latestGlucoseReading.timeZone))
                    )
                }
            }

            else -> {
                extras.apply {
                    putSerializable("com.freestylelibre3.app.gb.extras.DATE_TIME", targetReadingTime)
                }
            }
        }

        NavigationUtil.navigateToAction(
            HomeFragmentDirections.toNoteEntryFragment(),
            findNavController(),
            extras
        )
    }

    private fun sendViewedReadingUpload() {
        val currentReading = GlucoseRepository().getCurrentReading()
        currentReading?.let {
            val readingWithSensor = GlucoseReadingRepository.getReadingByLifeCount(
                currentReading.sensorSerialNumber, currentReading.lifeCount
            )

            // The upload is sent only for a reading not yet viewed whose stored record exists with
            // dqFlag 0, and only while isSensorActive returns false. readingWithSensor is
            // therefore non-null inside the if.
            val setAbtReadingViewed =
                !currentReading.isViewed
                        && readingWithSensor != null
                        && readingWithSensor.dqFlag == 0
                        && !SensorBaseRepository.isSensorActive()

            if (setAbtReadingViewed) {
                // Set is_viewed flag to true.
                markReadingViewed(currentReading.sensorSerialNumber, currentReading.lifeCount)

                // Actively Uploading data for LibreView data uploads
                EventBus.getInstance().sendEvent(
                    LVDataUploadEvent(
                        readingWithSensor!!.compositeKey,
                        RealmInitializer.EventType.VIEWED_READING
                    )
                )
            }
        }
    }

    /**
     * Shows a UI notification when alarms are unavailable due to Bluetooth or DND issues
     */
    private fun showAlarmUnavailableDialog(failure: AlarmConditionFailure) {
        // With the fixed low alarm disabled, no dialog is shown, but the caller has already made
        // the badge visible.
        if (!NotificationUtils.isFixedLowAlarmEnabled()) return
        alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(failure)
    }

    /**
     * This function stores the viewed status to true for the latest reading
     * @param sensorSerialNumber current connected sensor serial number
     * @param lifeCount lifecount of the latest reading
     */
    private fun markReadingViewed(sensorSerialNumber: String, lifeCount: Int) {
        GlucoseRepository().updateSensorStatus(sensorSerialNumber, lifeCount)
    }

    private fun updateGlucoseBanner() {
        binding.dashboardBannerScanResultLarge.apply {
            try {
                Logger.info(tag = TAG) {
                    "updateGlucoseBanner lc ${scanBannerViewModel.bannerReading.lifeCount} mgdl ${scanBannerViewModel.bannerReading.reading}"
                }

                // Any error writes 0.0 into the view model's bannerReading, not just the view.
                // Everything that reads bannerReading.reading afterwards sees the empty value.
                if (scanBannerViewModel.bannerReading.otherError != ErrorCode.None
                    || scanBannerViewModel.bannerReading.error != SensorState.SensorError.SENSOR_NO_ERROR
                ) {
                    // show empty value
                    scanBannerViewModel.bannerReading.reading = 0.0
                }

                // reset tag
                scanResultAlarmLine1.tag = null

                // content description
                scanResultLargeConstraintLayout.contentDescription = ""
                // This holds the text passed to updateContentDescription: line 1 for a single-line
                // alarm, and line 2's text when the alarm wraps.
                var alarmLine1Text = ""
                val alarmContainerLP =
                    scanResultAlarmConstraintLayout.layoutParams as ConstraintLayout.LayoutParams

                when {
                    scanBannerViewModel.isWarningActive -> {
                        val alarmStringRes = scanBannerViewModel.textColor
                        // The container wraps one or two lines of alarm text. The hidden branch
                        // instead sets a fixed height from an integer resource.
                        alarmContainerLP.height = ConstraintLayout.LayoutParams.WRAP_CONTENT

                        val fullAlarmString = scanBannerViewModel.alarmString
                        val (firstLine, secondLine) = TextFormatter.splitAtWordBoundary(
                            fullAlarmString,
                            RESULT_MAX_CHAR_FIRST_LINE,
                            RESULT_MAX_CHAR_SECOND_LINE
                        )
                        scanResultAlarmLine1.text = firstLine
                        val alarmLine1LP =
                            scanResultAlarmLine1.layoutParams as ConstraintLayout.LayoutParams

                        // Check if we have a second line of text, if not margin top is different to match design.
                        if (fullAlarmString.length <= RESULT_MAX_CHAR_FIRST_LINE) {
                            // The integer resource is passed straight to setMargins, which takes
                            // pixels.
                            alarmLine1LP.setMargins(
                                0,
                                requireContext().resources.getInteger(R.integer.dashbaord_single_line_margin_top),
                                0,
                                0
                            )
                            scanResultAlarmLine1.layoutParams = alarmLine1LP
                            scanResultAlarmLine2.visibility = View.GONE
                            alarmLine1Text = scanResultAlarmLine1.text.toString()
                        } else {
                            scanResultAlarmLine2.text = secondLine
                            alarmLine1LP.setMargins(
                                0,
                                requireContext().resources.getInteger(R.integer.dashbaord_double_line_margin_top),
                                0,
                                0
                            )
                            scanResultAlarmLine1.layoutParams = alarmLine1LP

                            scanResultAlarmLine2.setTextColor(
                                requireContext().getColor(alarmStringRes)
                            )
                            scanResultAlarmLine2.visibility = View.VISIBLE
                            alarmLine1Text = scanResultAlarmLine2.text.toString()
                        }

                        scanResultAlarmConstraintLayout.visibility = View.VISIBLE
                        scanResultAlarmLine1.setTextColor(
                            requireContext().getColor(alarmStringRes)
                        )
                        scanResultAlarmLine1.visibility = View.VISIBLE
                    }

                    else -> {
                        // This integer resource is used as a pixel height while the container is
                        // invisible.
                        alarmContainerLP.height =
                            requireContext().resources.getInteger(R.integer.dashbaord_warning_height_hidden)
                        scanResultAlarmConstraintLayout.layoutParams = alarmContainerLP
                        scanResultAlarmConstraintLayout.visibility = View.INVISIBLE
                    }
                }

                // The warning image shows only when an alarm is visible and at least one alarm
                // line has text.
                if (scanBannerViewModel.isAlarmVisible) {
                    val warningIconId = scanBannerViewModel.warningIconId
                    scanResultWarningImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            warningIconId
                        )
                    )
                    when (warningIconId) {
                        R.drawable.ic_sensorcold,
                        R.drawable.ic_sensorhot -> {
                            val layoutParams = scanResultWarningImage.layoutParams
                            // The cold and hot icons are forced to 95 by 95 pixels.
                            layoutParams.height = 95
                            layoutParams.width = 95
                            scanResultWarningImage.layoutParams = layoutParams
                        }
                    }
                    // Hide the warning image when there is no alarm text
                    if (scanResultAlarmLine1.text.isEmpty() && scanResultAlarmLine2.text.isEmpty()) {
                        scanResultWarningImage.visibility = View.GONE
                    } else {
                        scanResultWarningImage.visibility = View.VISIBLE
                    }
                } else {
                    scanResultWarningImage.visibility = View.GONE
                }

                if (scanBannerViewModel.isSensorProblem) {
                    scanResultAlarmInfoImage.visibility = View.VISIBLE
                } else {
                    scanResultAlarmInfoImage.visibility = View.GONE
                }

                scanResultState.setGlucoseLevelClassification(scanBannerViewModel.glucoseClassification)
                scanResultTrend.setGlucoseLevelClassification(scanBannerViewModel)
                scanResultState.visibility = View.VISIBLE
                // The label uses the same note lookup as openAddNoteScreen, so "Edit note" and the
                // action it opens agree.
                if (NoteRepository.findNoteMatchingLatestReading() != null) {
                    binding.dashboardScanResultAddNote.setText(R.string.editNote)
                    updateContentDescription(alarmLine1Text)
                } else {
                    binding.dashboardScanResultAddNote.setText(R.string.addNote)
                    updateContentDescription(alarmLine1Text)
                }
            } catch (e: Exception) {
                // Any exception aborts the rest of the update, so the banner can be left partly
                // refreshed.
                Logger.error { "updateGlucoseBanner failed: ${e.message}" }
            }
        }
    }

    private fun onBannerUpdate(bannerState: HomeFragmentViewModel.BannerState?) {
        if (bannerState is HomeFragmentViewModel.BannerState.BannerReadingUpdate) {
            Logger.info(tag = TAG) {
                "updateBanner lc ${bannerState.bannerReading.lifeCount} reading ${bannerState.bannerReading.reading} " +
                        "utc ${bannerState.realTimeUTC} addNote ${bannerState.addNote}"
            }

            // Viewed uploads are sent only while the user is on the home screen.
            if (DeviceInfo.isUserOnHomeScreen()) {
                // Set is_viewed flag to true.
                sendViewedReadingUpload()
            }

            // Dispatchers.Main posts this block to the main queue rather than running it inline,
            // so the add-note layout visibility changes after the rest of this method has run.
            lifecycleScope.launch(Dispatchers.Main) {
                binding.dashboardScanResultAddNoteLayout.visibility =
                    if (bannerState.addNote) View.VISIBLE else View.GONE
            }

            // The reading is saved before updateGlucoseBanner or setCurrentDate runs, so they read
            // the new values.
            scanBannerViewModel.saveBannerReading(bannerState.bannerReading)

            // update the UI
            if (homeViewModel.isMaskedReadingShown()) {
                // In masked mode only the banner is refreshed. Otherwise the chart date moves to
                // the reading's real time.
                when {
                    homeViewModel.isMaskedMode() -> {
                        updateGlucoseBanner()
                    }
                    else -> {
                        setCurrentDate(DateTime(bannerState.realTimeUTC))
                    }
                }
            }
        } else if (bannerState is HomeFragmentViewModel.BannerState.SensorFailureBanner) {
            // Sensor failure and warm-up states leave the dashboard rather than updating the
            // banner.
            NavigationUtil.navigateToNavGraph(navController)
        } else if (bannerState is HomeFragmentViewModel.BannerState.WarmupBanner) {
            val bundleW = Bundle()
            // The destination name tells the sensor activation flow to open the warm-up screen.
            bundleW.putString("sensorActivationDestination", "newSensorWarmupFragment")
            NavigationUtil.navigateToSensorActivationWithOptions(navController, bundleW)
        }
    }

    private fun showCheckBloodGlucoseDialog() {
        requireContext().showAlertDialog {
            setTitle(getString(R.string.check_bg_message_title))
            setMessage(getString(R.string.checkBloodGlucoseMessage))
            // The button label is uppercased with the device's default locale.
            setPositiveButton(
                getString(R.string.continue_UPPERCASE).uppercase(Locale.getDefault())
            ) { dialog, _ ->
                dialog.dismiss()
            }

            setCancelable(false)
        }
    }

    private fun showScanInfoDialog() {
        val infoAlarmType = scanBannerViewModel.infoIconType
        val alertDialog =
            AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert_NoTitle)

        alertDialog.setTitle(scanBannerViewModel.infoDialogTitle)

        val message = scanBannerViewModel.infoMessage
        // This throws if the view model has no info message for the current state.
        alertDialog.setMessage(message!!)
        alertDialog.setPositiveButton(getString(R.string.ok)) { dialog, _ ->
            dialog.cancel()
        }
        alertDialog.setCancelable(false)

        // Only the too-hot and too-cold info dialogs carry an icon, taken from the current warning
        // icon.
        if (infoAlarmType == InfoAlarmType.INFO_SENSOR_TOO_COLD
            || infoAlarmType == InfoAlarmType.INFO_SENSOR_TOO_HOT
        ) {
            alertDialog.setIcon(
                ContextCompat.getDrawable(
                    requireContext(),
                    scanBannerViewModel.warningIconId
                )
            )
        }

        // The message and title views are looked up only after show(), because before that the
        // dialog's content is not built and findViewById returns null.
        val alarmDialog = alertDialog.create()
        alarmDialog.show()

        val messageText = alarmDialog.findViewById<TextView>(android.R.id.message)
        messageText?.run {
            setTextAppearance(R.style.Abbott_TextAppearance_Dialog_Message)
        }

        // The title view is found by its resource name at runtime. If no view matches, the title
        // keeps the dialog style and the error below is logged.
        val titleId = resources.getIdentifier("alertTitle", "id", requireContext().packageName)
        val alertTitle = alarmDialog.findViewById<TextView>(titleId)

        alertTitle?.run {
            when (infoAlarmType) {
                InfoAlarmType.INFO_ESA -> {
                    setTextAppearance(R.style.Abbott_TextAppearance_Dialog_Description_Bold)
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_BT3)
                    )
                    setTextColor(requireContext().getColor(R.color.white_opacity_34))
                }

                InfoAlarmType.INFO_SENSOR_ERROR -> {
                    setTextAppearance(R.style.Abbott_TextAppearance_Dialog_Description_Bold)
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_BT3)
                    )
                    setTextColor(requireContext().getColor(R.color.white_opacity_34))
                }

                InfoAlarmType.INFO_SIGNAL_LOSS -> {
                    // Here the size is set before setTextAppearance, so a textSize defined in that
                    // style replaces this dimension. In the ESA and sensor-error branches the
                    // appearance comes first and the explicit size and colour win.
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_L14)
                    )
                    setTextAppearance(R.style.TextAppearanceTitleBold)
                }

                InfoAlarmType.INFO_SENSOR_TOO_HOT -> setTextAppearance(R.style.Abbott_TextAppearance_Dialog_Description_Bold)
                InfoAlarmType.INFO_SENSOR_TOO_COLD -> setTextAppearance(R.style.Abbott_TextAppearance_Dialog_Description_Bold)
                InfoAlarmType.INFO_BLUETOOTH_OFF -> {
                    setTextAppearance(R.style.Abbott_TextAppearance_Bold_Title)
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_BT3)
                    )
                }

                else -> {}
            }
        } ?: run {
            Logger.error {
                "Dialog title view not found"
            }
        }
    }

    private fun showScanStateDialog() {
        val warningIconType = scanBannerViewModel.warningIconType
        when (warningIconType) {
            // High and low warnings get a title, icon and message. Bluetooth-off and signal-loss
            // warnings show only the message.
            WarningType.WARNING_HIGH,
            WarningType.WARNING_LOW -> {
                requireContext().showAlertDialog {
                    setTitle(scanBannerViewModel.warningDialogTitle)
                    setMessage(scanBannerViewModel.alarmMessage)
                    setIcon(
                        ContextCompat.getDrawable(
                            requireContext(),
                            scanBannerViewModel.warningIconId
                        )
                    )
                    setPositiveButton(
                        getString(R.string.ok).uppercase(Locale.getDefault())
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                    setCancelable(false)
                }
            }

            WarningType.WARNING_BLUETOOTH_OFF,
            WarningType.WARNING_SIGNAL_LOSS -> {
                requireContext().showAlertDialog {
                    setMessage(scanBannerViewModel.alarmMessage)
                    setPositiveButton(
                        getString(R.string.ok).uppercase(Locale.getDefault())
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }

                    setCancelable(false)
                }
            }

            WarningType.WARNING_LOW_BATTERY,
            WarningType.WARNING_RECALLED_SENSOR,
            WarningType.WARNING_REPLACE_SENSOR,
            WarningType.WARNING_UNSUPPORTED_SENSOR -> {
                // The message and the prompt are joined by a newline into one dialog message.
                val buildStr = SpannableStringBuilder()
                    .append(scanBannerViewModel.alarmMessage)
                    .append("\n")
                    .append(scanBannerViewModel.warningPrompt)

                when (warningIconType) {
                    WarningType.WARNING_REPLACE_SENSOR,
                    WarningType.WARNING_LOW_BATTERY -> {
                        // For replace-sensor and low-battery, the whole text is greyed. The other
                        // types keep the default colour.
                        buildStr.setSpan(
                            ForegroundColorSpan(requireContext().getColor(R.color.white_opacity_64)),
                            0,
                            buildStr.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }

                    else -> {} // do nothing
                }

                requireContext().showAlertDialog {
                    setTitle(scanBannerViewModel.warningDialogTitle)
                    setMessage(buildStr)
                    setIcon(
                        ContextCompat.getDrawable(
                            requireContext(),
                            scanBannerViewModel.warningIconId
                        )
                    )
                    setPositiveButton(
                        getString(R.string.ok).uppercase(Locale.getDefault())
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                    setCancelable(false)
                }
            }

            else -> {}
        }
    }

    private fun bindClickListeners() {
        binding.dashboardBannerScanResultLarge.apply {
            scanResultWarningImage.setOnClickListener {
                Logger.info(tag = TAG) {
                    "scanResultWarningImage.setOnClickListener"
                }
                showScanStateDialog()
            }

            scanResultAlarmLine1.setOnClickListener {
                // While the sensor-problem info icon is showing, a tap on the alarm text opens the
                // info dialog. Otherwise it opens the warning dialog.
                if (scanResultAlarmInfoImage.visibility == View.VISIBLE) {
                    Logger.info(tag = TAG) {
                        "scanResultAlarmLine1.setOnClickListener()"
                    }
                    showScanInfoDialog()
                } else {
                    showScanStateDialog()
                }
            }

            scanResultAlarmInfoImage.setOnClickListener {
                Logger.info(tag = TAG) {
                    "setOnClickListener()"
                }
                showScanInfoDialog()
            }

            val nonActionableIcon: ImageView =
                scanResultTrend.findViewById(R.id.nonactionable_icon)
            nonActionableIcon.setOnClickListener {
                showCheckBloodGlucoseDialog()
            }

            // Unlike showAlarmUnavailableDialog, this doesn't check isFixedLowAlarmEnabled, so a
            // tap shows the dialog whenever a failure is stored. The analytics event is sent even
            // when the stored failure is null.
            alarmUnavailableBadge.setOnClickListener {
                // Show the dialog for the current failure condition
                val failure = currentAlarmConditionFailure
                if (failure != null) {
                    // The dialog shown matches the last failure recorded by
                    // handleAlarmsUnavailableStateChange.
                    alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(failure)
                }
                // Report that the user tapped the alarm unavailable badge
                val bundle = Bundle().apply {
                    putString("origin", "home_screen")
                }
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.AlarmUpdates.AlarmsUnavailableBanner.key,
                    bundle
                )
            }
        }

        binding.dashboardScanResultAddNote.setOnClickListener {
            openAddNoteScreen()
        }

        binding.dashboardScanResultAddNoteLayout.setOnClickListener {
            openAddNoteScreen()
        }

        // Mark the current reading as viewed if it qualifies.
        sendViewedReadingUpload()
    }

    /**
     * Renders the chart, refreshes the banner and marks the latest reading as viewed.
     */
    override fun renderChart(chartUiDataSource: ChartUiState?) {
        super.renderChart(chartUiDataSource)
        val realTimeReading =
            GlucoseRepository().getCurrentReading()
        Logger.info(tag = TAG) {
            "updateChartView currentGlucose lc ${realTimeReading?.lifeCount} " +
                    "mgdl ${realTimeReading?.glucoseMgdL}"
        }


        // The real-time highlight is skipped in masked mode and before the chart exists.
        if (!homeViewModel.isMaskedMode() && chartUiDataSource != null && glucoseChart != null) {
            Logger.info(tag = TAG) {
                "updateChartView highlightRealTimeReading selectedScan lc ${chartUiDataSource.selectedScan?.lifeCount} mgdl ${chartUiDataSource.selectedScan?.glucoseMgdL}"
            }

            glucoseChart?.highlightEntry(chartUiDataSource.selectedScan)
        }

        updateGlucoseBanner()

        // Mark the realtime reading as viewed and log its DQ flag.
        if (realTimeReading != null) {
            // Here the current reading is marked viewed with no viewed, dqFlag or sensor checks,
            // unlike sendViewedReadingUpload.
            markReadingViewed(realTimeReading.sensorSerialNumber, realTimeReading.lifeCount)
            val readingWithSensor = GlucoseReadingRepository.getReadingByLifeCount(
                realTimeReading.sensorSerialNumber, realTimeReading.lifeCount
            )
            homeViewModel.logReadingDqFlag(readingWithSensor)
        }

        // Mark the latest reading as viewed if Signal Loss is not active and the reading is not backfilled.
        if (realTimeReading == null) {
            // This reads whichever banner view model is registered on tridentMainViewModel, which
            // onCreate set to this fragment's one. A null error does not count as signal loss.
            val bannerShowError = tridentMainViewModel.getCurrentScanBannerViewModel()?.bannerReading?.otherError
            if (bannerShowError != ErrorCode.SignalLoss) {
                // Two different conditions for latest reading
                // 1. ESA cool down
                // 2. Normal reading
                val sensorStatus = appCore.sensorState?.sensorError
                // Only ESA check and no-error sensor states mark the latest reading. Any other
                // sensor error leaves it unviewed.
                if (sensorStatus == SensorState.SensorError.SENSOR_ESA_CHECK ||
                    sensorStatus == SensorState.SensorError.SENSOR_NO_ERROR
                ) {
                    val activeSensor = SensorRepository.findActiveSensor()
                    val latestReading =
                        activeSensor?.let { GlucoseReadingRepository.getLatestReadingForSensor(it) }

                    // Readings already viewed, backfilled, or without a sensor are skipped, which
                    // keeps the sensor dereference below non-null.
                    val setAbtReadingViewed =
                        latestReading != null
                                && !latestReading.viewed
                                && latestReading.sensor != null
                                && !latestReading.isBackfilled
                    if (setAbtReadingViewed) {
                        markReadingViewed(
                            latestReading!!.sensor!!.serialNumber,
                            latestReading.lifeCount
                        )

                        homeViewModel.logReadingDqFlag(latestReading)
                    }
                }
            }
        }
    }

    /**
     * Creates an observable chart request for the dashboard.
     *
     * @return An [Observable] that emits the time range for the chart.
     */
    override fun buildChartRequest(): Observable<TimeRange> {
        return when (getChartStyle()) {
            GraphPreset.RESULTS ->
                super.buildChartRequest().doOnSubscribe { trackSubscription(it) }
            else -> {
                currentTime = DateTime(Clock.now())

                Observable.just(
                    TimeRange(null, currentTime, Period.hours(24), 2, ZoneMode.UTC_AS_LOCAL)
                )
            }
        }
    }

    /**
     * Overrides the default chart style for the dashboard.
     * This implementation defines the chart style as `RESULTS`.
     *
     * @return The `GraphPreset.RESULTS` indicating the desired style for the chart.
     */
    override fun getChartStyle() = GraphPreset.RESULTS

    /**
     * Handles the selection of a value in the chart displayed in the Dashboard screen.
     * This method overrides the default behavior provided by the superclass [LLGlucoseChartFragment].
     *
     * @param e The entry of the selected value.
     * @param h The highlight object containing details of the selected value.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        // A tap with no entry or no highlight is ignored.
        if (e == null || h == null) return
        when (e.data) {
            is NoteGroup -> {
                val noteGroup = e.data as NoteGroup

                /* Replacing the existing fragment with the new data, so we dont' have to pop the
                backstack to update it */
                parentFragmentManagerLazy.beginTransaction().apply {
                    // Any open note dialog is removed in its own transaction. It and show() are
                    // both asynchronous commits on the same manager, so the removal runs first and
                    // one dialog with this tag remains.
                    val existingDlgFragment =
                        parentFragmentManagerLazy.findFragmentByTag(SelectNoteDialogFragment::class.java.simpleName)
                    existingDlgFragment?.let {
                        remove(it)
                    }
                    this.commit()
                }

                // Only the note ids go to the dialog.
                val data = bundleOf("NOTES_ENTITY" to noteGroup.notes.map { it.id })

                val fragment = SelectNoteDialogFragment.newInstance()
                fragment.arguments = data
                fragment.show(
                    parentFragmentManagerLazy,
                    SelectNoteDialogFragment::class.java.simpleName
                )
            }
            else -> super.onValueSelected(e, h)
        }
    }

    /**
     * Handles changes in alarm conditions that prevent alarms from functioning properly.
     * Shows an appropriate dialog for the specific failure condition and clears it
     * when the condition is corrected.
     *
     * @param alarmConditionFailure The alarm conditions failure or official alarm conditions
     */
    override fun handleAlarmsUnavailableStateChange(
        alarmConditionFailure: AlarmConditionFailure
    ) {
        // Repeated failures are filtered by class only, so a second failure of the same subclass
        // with different contents is ignored, and so is a repeated Success. onStop resets the
        // stored value to null, so the first call after a restart always applies the badge and
        // dialog again.
        binding.apply {
            dashboardBannerScanResultLarge.apply {
                // Early return if no change in failure type
                if (currentAlarmConditionFailure?.let { failure ->
                        failure::class.java == alarmConditionFailure::class.java
                    } == true
                ) {
                    return
                }

                // Update current alarm conditions
                currentAlarmConditionFailure = alarmConditionFailure

                when (alarmConditionFailure) {
                    // Success hides the badge and closes any open alarm dialog.
                    AlarmConditionFailure.Success -> {
                        // Remove banner
                        alarmUnavailableBadge.visibility = View.GONE
                        // Clear any active dialogs
                        alarmUnavailableDialogHelper.dismissDialog()
                    }

                    is AlarmConditionFailure.BluetoothFailed -> {
                        alarmUnavailableBadge.visibility = View.VISIBLE
                        showAlarmUnavailableDialog(alarmConditionFailure)
                    }

                    is AlarmConditionFailure.DndAccessFailed -> {
                        alarmUnavailableBadge.visibility = View.VISIBLE
                        showAlarmUnavailableDialog(alarmConditionFailure)
                    }

                    else -> {
                        // These failures don't show dialogs
                        alarmUnavailableBadge.visibility = View.VISIBLE
                        // Other failures keep the badge visible, but any open dialog is closed
                        // rather than shown.
                        alarmUnavailableDialogHelper.dismissDialog()
                    }
                }
            }
        }
    }

    override fun getMessageResId(): Int {
        return R.string.home
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_home
    }

    /**
     * This method returns the title of the Dashboard.
     * @return the Dashboard title
     */
    override fun getTitleResId(): Int {
        return R.string.home
    }

    /**
     * This function is responsible for layout
     *
     * @return layout resource id
     */
    override fun getLayoutResId() = R.layout.fragment_dashboard

    /**
     * Called when the Fragment is created.
     * Registers this fragment's ScanBannerViewModel as the current one.
     *
     * @param savedInstanceState The saved instance state of the Fragment, if it is being recreated from a previous state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration is what renderChart later finds when no current reading exists.
        tridentMainViewModel.setCurrentScanBannerViewModel(scanBannerViewModel)
    }

    /**
     * Called to inflate the layout for the Fragment's view.
     * This method binds the view to the DashboardBinding layout, sets the chart listener,
     * starts observing banner and graph updates and returns the root view for display.
     *
     * @param inflater The LayoutInflater used to inflate the fragment's layout.
     * @param container The parent view that the fragment's UI will be attached to, if applicable.
     * @param savedInstanceState The saved instance state for reconstructing the fragment's state.
     * @return The root view of the fragment's layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        binding = DashboardBinding.bind(rootView)
        // This is null when the parent doesn't implement ChartListener.
        listener = (parentFragment as? LLGlucoseChartFragment.ChartListener)

        /**
         * Active observer
         */
        homeViewModel.observeBannerAndGraphUpdates()
        homeViewModel.observeSignalLossState()
        homeViewModel.observeHistoricalRecords()

        // observeForever ignores the fragment lifecycle, so banner events keep arriving until
        // onDetach removes the observer, including while the fragment is stopped. Registering the
        // same observer instance again when the view is recreated is accepted by LiveData and
        // doesn't deliver twice.
        homeViewModel.getBannerAndGraphEvent().observeForever(bannerAndGraphUpdateObserver)

        return binding.root
    }

    /**
     * Called when the fragment instance is being destroyed.
     * This method performs cleanup tasks, such as setting the `isUserOnHomeScreen` flag
     * to `false` in the `HomeFragmentViewModel` to reflect that the user is no longer on the home screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The home-screen flag is set true in onResume but reset only here, not in onPause.
        homeViewModel.setUserIsHomeScreen(false)
    }

    // Clean up dialogs when the view is destroyed
    override fun onDestroyView() {
        super.onDestroyView()
        // The view is gone, so any alarm-unavailable dialog tied to it is closed.
        alarmUnavailableDialogHelper.dismissDialog()
    }

    /**
     * Called when the fragment is being disconnected from its activity.
     * This method ensures that the observer for banner and graph events,
     * `bannerAndGraphUpdateObserver`, is removed to avoid memory leaks.
     * It also resets the listener for the chart.
     */
    override fun onDetach() {
        super.onDetach()
        // This removal pairs with observeForever in onCreateView. The listener is cleared along
        // with it.
        homeViewModel.getBannerAndGraphEvent().removeObserver(bannerAndGraphUpdateObserver)
        listener = null
    }


    /**
     * Called when the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
    }

    /**
     * Called when the fragment enters the resumed state.
     * This method updates the `isUserOnHomeScreen` flag in the `HomeFragmentViewModel` to `true`,
     * indicating that the user is currently on the home screen, and sets the chart date.
     */
    override fun onResume() {
        super.onResume()
        homeViewModel.setUserIsHomeScreen(true)

        /* Update the currentTime to now, in order to make sure we show graph values until now correct. */
        currentTime = DateTime.now()

        if (!homeViewModel.isMaskedMode()) {
            val reading = homeViewModel.getReading()
            Logger.info(tag = TAG) {
                "onResume reading lc ${reading.lifeCount} mgdl ${reading.glucoseMgdL} utc ${reading.timestampUTC}"
            }
            // This is a new Date built from the reading's millis, so the offset added below is
            // applied to this copy and not to the reading.
            val lastReadingTimeLocal = Date(reading.timestampUTC.time)
            Logger.info(tag = TAG) {
                "onResume lastReadingTimeLocal $lastReadingTimeLocal ${lastReadingTimeLocal.time}"
            }

            // The DST check uses the current instant, not the reading's time, so the shift can
            // differ by an hour from the reading's own offset around a DST change.
            val dstOffset = if (TimeZone.getDefault()
                    .inDaylightTime(Date())
            ) TimeZone.getDefault().dstSavings else 0

            val calendarInstanceTime = Date()
            Logger.info(tag = TAG) {
                "onResume calInstTime $calendarInstanceTime"
            }

            // A reading stamped later than the device clock puts the chart at the reading time
            // shifted by the local offset. Otherwise the chart ends at now. For example, with a
            // raw offset of 3,600,000 ms and DST active with 3,600,000 ms savings, 7,200,000 ms
            // (two hours) is added.
            if (calendarInstanceTime.time < lastReadingTimeLocal.time) {
                lastReadingTimeLocal.addField(
                    Calendar.MILLISECOND,
                    +dstOffset + TimeZone.getDefault().rawOffset
                )

                Logger.info(tag = TAG) {
                    "onResume (calendarInstanceTime.time < lastReadingTimeLocal.time) setDate(${DateTime(lastReadingTimeLocal)})"
                }
                setCurrentDate(DateTime(lastReadingTimeLocal))
            } else {
                Logger.info(tag = TAG) {
                    "onResume !(calendarInstanceTime.time < lastReadingTimeLocal.time) setDate(${currentTime})"
                }
                setCurrentDate(currentTime)
            }
        }

        updateGlucoseBanner()

        // Mark the latest reading as viewed only while the user is on the home screen.
        if (DeviceInfo.isUserOnHomeScreen()) {
            // Set is_viewed flag to true.
            sendViewedReadingUpload()
        }
    }

    override fun onStop() {
        super.onStop()
        // Clearing the stored failure makes the next state change count as new, so the badge and
        // dialog are reapplied when the fragment comes back.
        currentAlarmConditionFailure = null
    }

    /**
     * Called immediately after the view is created.
     * Sets up the click listeners of the dashboard banner.
     *
     * @param view The View returned by [onCreateView].
     * @param savedInstanceState A Bundle containing the saved state of the Fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    companion object {

        /**
         * Creates and returns a new instance of [DashboardFragment].
         *
         * @return A new [DashboardFragment] instance.
         */
        fun create() = DashboardFragment()
    }
}
