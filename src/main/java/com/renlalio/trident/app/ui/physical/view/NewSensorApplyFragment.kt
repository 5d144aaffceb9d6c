/*
 * Drives the screen that asks the user to apply a new sensor and then hands off to the sensor
 * activation navigation graph. Each resume re-checks NFC, then either replays sensor-ended alarms
 * stored as boolean preference flags or checks agreements. A flag opens one of three
 * non-cancelable dialogs whose OK button runs clearSensorState. The isSensorActivated field is set
 * by updateToolbar from SensorRepository and cleared by the sensor-ended handlers; it decides
 * whether the toolbar icon and back press go home, or open the drawer and finish the activity.
 * Alarm-availability changes arrive through handleAlarmsUnavailableStateChange, which keeps the
 * latest failure so the badge can reopen its dialog.
 */
package com.renlalio.trident.app.ui.physical.view

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.binding.FragmentNewsensorApplyBinding
import com.renlalio.trident.app.core.alarms.AlarmUnavailableDialogHelper
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.sensorapply.viewmodel.NewSensorActivationViewModel
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.ScreenEvent
import com.renlalio.trident.app.ui.common.navigation.AcceptanceNavigator
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.NfcAvailability
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.launch

/**
 * Implements the toolbar navigation listener so that the icon presses set up in updateToolbar, via
 * the `this` argument, arrive at onNavigationClick.
 */
class NewSensorApplyFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private val args: NewSensorApplyFragmentArgs by navArgs()

    private val newSensorActivationViewModel by viewModels<NewSensorActivationViewModel>()

    /**
     * Resolved on first use; the same preferences hold the sensor-ended flags, the
     * transition-modal flag and the input to sensorEventUtil.hasSensorErrorFlags.
     */
    private val prefs: SharedPreferences by lazy {
        DeviceInfo.PrefsHolder().sharedPrefs
    }
    /**
     * Lazy because requireActivity throws before the fragment is attached; the first use comes
     * from a lifecycle callback or a click, after attachment.
     */
    private val alarmUnavailableDialogHelper by lazy { AlarmUnavailableDialogHelper(requireActivity(), this) }
    /**
     * These three are read from Bootstrapper when the fragment is constructed, so Bootstrapper
     * must already be initialised by then.
     */
    private val agreementsManager: AgreementsManager = Bootstrapper.agreementsManager
    private val tridentMainActivityManager = Bootstrapper.tridentMainActivityManager
    private val sensorEventUtil = Bootstrapper.sensorEventUtil

    private val TAG = NewSensorApplyFragment::class.java.name

    /**
     * Assigned in onCreateView; reading it earlier, for example from onCreate, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentNewsensorApplyBinding

    // Track current alarm condition failure state
    private var currentAlarmConditionFailure: AlarmConditionFailure? = null

    /**
     * Runs the suspending check on lifecycleScope, so it is cancelled if the fragment is destroyed
     * before it finishes.
     */
    private fun checkAgreements() {
        lifecycleScope.launch {
            agreementsManager.checkAgreements()
        }
    }

    /**
     * Reports the sensor as inactive to analytics and clears the local flag before the dialog, so
     * the toolbar icon and back press stop routing home.
     */
    private fun onInsertFailDetected() {
        ServiceDirectory.INSTANCE.analyticsManager.property(
            Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
            "sensor_became_inactive"
        )
        isSensorActivated = false
        showInsertionFailureDialog()
    }

    /**
     * Same steps as the insertion case, ending in the terminated dialog instead.
     */
    private fun onReplaceSensorDetected() {
        ServiceDirectory.INSTANCE.analyticsManager.property(
            Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
            "sensor_became_inactive"
        )
        isSensorActivated = false
        showSensorTerminatedDialog()
    }

    /**
     * Unlike the other two handlers, this one also sends a separate expiry event besides the
     * inactive-sensor property.
     */
    private fun onSensorExpired() {
        ServiceDirectory.INSTANCE.analyticsManager.property(
            Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
            "sensor_became_inactive"
        )
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Sensor.SENSOR_EXPIRED.key)
        isSensorActivated = false
        showSensorExpiredDialog()
    }

    /**
     * Each branch returns, so one call shows at most one dialog. Example: with both the replace
     * and ended flags true, only the terminated dialog appears.
     */
    private fun checkSensorEndedAlarms() {
        // Note that if multiple sensor exception occur at once, then we show them in a definite order.
        if (prefs.getBoolean("ALARM_INSERT_FAIL_DETECTION", false)) {
            onInsertFailDetected()
            return
        }

        if (prefs.getBoolean("ALARM_REPLACE_SENSOR_DETECTION", false)) {
            onReplaceSensorDetected()
            return
        }

        if (prefs.getBoolean("ALARM_SENSOR_ENDED_DETECTION", false)) {
            onSensorExpired()
        }
    }

    /**
     * True only while updateToolbar last found an active sensor and no sensor-ended handler or
     * home navigation has cleared it since.
     */
    private var isSensorActivated = false

    private fun onHowToApplyClick(view: View?) {
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Others.HowToApplyNewSensor.key)
        navController.navigateByAction(R.id.applySensorTutorialFragment)
    }

    private fun onNextClick(view: View?) {
        // The destination is named by a string id inside the activation graph, not by a resource
        // id.
        NavigationUtil.navigateToSensorActivationGraph(navController, "newSensorScanFragment")
    }

    /**
     * Does nothing until handleAlarmsUnavailableStateChange has delivered at least one state.
     */
    private fun onAlarmUnavailableBadgeClick(view: View) {
        currentAlarmConditionFailure?.let { failure ->
            alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(failure)
        }
    }

    /**
     * Reached only for Bluetooth and DND failures; when the fixed low alarm is off, the badge is
     * shown but no dialog opens.
     */
    private fun handleAlarmUnavailableFailure2(failure: AlarmConditionFailure) {
        if (NotificationUtils.isFixedLowAlarmEnabled()) {
            alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(failure)
        }
    }

    private fun showInsertionFailureDialog() {
        val title = getString(R.string.error_sensor_insertion_failure_title)
        val message = getString(R.string.error_sensor_insertion_failure_msg)
        // Kept in sensorEndedAlertDialog so onResume and onDestroyView can dismiss it; each new
        // dialog overwrites the previous reference.
        sensorEndedAlertDialog = requireContext().showAlertDialog {
            setTitle(title)
            setMessage(message)
            setCancelable(false)
            setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                clearSensorState()
            }
        }
    }

    /**
     * Holds only the "NFC disabled" dialog; the unsupported-NFC dialog is not stored here.
     */
    private var nfcDialog: Dialog? = null

    /**
     * Shows an alert dialog when NFC is unsupported or turned off.
     */
    private fun checkNfcState() {
        // Missing hardware is checked before the disabled state, because without NFC the screen
        // cannot continue and OK finishes the whole activity.
        if (!NfcAvailability.isNfcAvailable(requireContext())) {
            requireContext().showAlertDialog {
                setTitle(getString(R.string.error_nfc_unsupported))
                setIcon(R.drawable.ic_dialog_warning)
                setCancelable(false)
                setMessage(getString(R.string.nfcUnsupported))
                setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                    requireActivity().finish()
                }
            }
        } else if (!NfcAvailability.isNfcEnabled(requireContext())) {
            // The previous dialog is dismissed before a new one is assigned, so repeated resumes
            // with NFC off do not stack dialogs.
            nfcDialog?.dismiss()
            nfcDialog = requireContext().showAlertDialog {
                setTitle(getString(R.string.error_nfc_disabled))
                setCancelable(false)
                setIcon(R.drawable.ic_dialog_warning)
                setMessage(getString(R.string.turnOnNfcPrompt))
                setPositiveButton(getString(R.string.yes)) { dialog, _ ->
                    // To redirect a user to the settings page
                    val intent = Intent(Settings.ACTION_NFC_SETTINGS)
                    // Opens the system NFC settings; when the user returns, onResume runs again
                    // and dismisses this dialog if NFC is now on.
                    startActivity(intent)
                    dialog.dismiss()
                }
                setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
            }
        }
    }

    private fun showSensorTerminatedDialog() {
        val title = getString(R.string.error_sensor_terminated_title)
        val message = getString(R.string.error_sensor_terminated_msg)
        val icon = R.drawable.ic_warning_default_red
        sensorEndedAlertDialog = requireContext().showAlertDialog {
            setTitle(title)
            setMessage(message)
            setIcon(icon)
            setCancelable(false)
            setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                clearSensorState()
            }
        }
    }

    private fun showSensorExpiredDialog() {
        val title = getString(R.string.error_sensor_expired_title)
        val message = getString(R.string.error_sensor_expired_msg)
        val icon = R.drawable.ic_warning_default_red
        sensorEndedAlertDialog = requireContext().showAlertDialog {
            setTitle(title)
            setMessage(message)
            setIcon(icon)
            setCancelable(false)
            setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                clearSensorState()
            }
        }
    }

    /**
     * Shared by the insertion, terminated and expired dialogs; only the most recent one is
     * referenced.
     */
    private var sensorEndedAlertDialog: AlertDialog? = null

    private fun updateToolbar() {
        // Recomputed from the repository on each call, overwriting any value set earlier by a
        // handler or click.
        isSensorActivated = SensorRepository.findActiveSensor() != null

        if (isSensorActivated) {
            ServiceDirectory.INSTANCE.analyticsManager.property(
                Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
                "FSL3"
            )
            // With an active sensor the toolbar shows a title and a close icon; the icon press is
            // handled in onNavigationClick.
            binding.toolbar.toolbarLayout.showTitleResWithNavigation(
                this,
                R.string.error_sensor_not_active_title,
                R.drawable.ic_close
            )
        } else {
            binding.toolbar.toolbarLayout.showImageWithNavigation(
                this,
                R.drawable.ic_toolbar_logo,
                R.drawable.ic_menu
            )

            // In logo mode the page title is widened to full width through its layout params,
            // which must be reassigned for the change to apply.
            val params = binding.toolbar.pageTitle.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            binding.toolbar.pageTitle.layoutParams = params

            binding.toolbar.toolbarLayout.setAccessibilityContentDescription(0)
        }
    }

    /**
     * Every state is stored, Success included, so a later badge click reflects only the newest
     * state and does nothing after Success.
     */
    override fun handleAlarmsUnavailableStateChange(alarmConditionFailure: AlarmConditionFailure) {
        currentAlarmConditionFailure = alarmConditionFailure
        when (alarmConditionFailure) {
            AlarmConditionFailure.Success -> {
                binding.alarmUnavailableBadge.visibility = View.GONE
                // Dismiss the current dialog
                alarmUnavailableDialogHelper.dismissDialog()
            }
            is AlarmConditionFailure.BluetoothFailed -> {
                binding.alarmUnavailableBadge.visibility = View.VISIBLE
                handleAlarmUnavailableFailure2(alarmConditionFailure)
            }
            is AlarmConditionFailure.DndAccessFailed -> {
                binding.alarmUnavailableBadge.visibility = View.VISIBLE
                handleAlarmUnavailableFailure2(alarmConditionFailure)
            }
            else -> {
                // Show badge for non-success, non-DND/BT failures
                binding.alarmUnavailableBadge.visibility = View.VISIBLE
                // Dismiss any dialog for other types of failures
                alarmUnavailableDialogHelper.dismissDialog()
            }
        }
    }

    /**
     * Public and run from each sensor-ended dialog's OK button after the dialog is dismissed.
     */
    fun clearSensorState() {
        // Clear notifications and stop the signal loss alarm, channel and foreground service.
        Bootstrapper.tridentNotificationsManager.clearAllNotifications()

        Bootstrapper.alarmManager.dismissAlarm(6)
        Bootstrapper.mediaSoundManager.stopChannel("Signal Loss Notification Channel ID")

        Bootstrapper.stopForegroundService()

        // Makes the shared view model re-publish its sensor-terminated state to its observers.
        tridentMainViewModel.refreshSensorTerminatedLiveData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A warming-up sensor skips this screen entirely; navigation happens in onCreate, before
        // any view is built.
        if (args.sensorIsWarmingUp) {
            NavigationUtil.navigateToSensorActivationGraph(
                navController = navController,
                destinationId = "newSensorWarmupFragment"
            )
        }

        // Registered with the fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentNewsensorApplyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dialogs hold the fragment's context, so they are closed together with the view.
        alarmUnavailableDialogHelper.dismissDialog()
        sensorEndedAlertDialog?.dismiss()
    }

    override fun onNavigationClick() {
        // The flag is cleared before navigating home, so a second press before the toolbar updates
        // again opens the drawer instead.
        if (isSensorActivated) {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Menu.Home.key)
            isSensorActivated = false
            NavigationUtil.navigateToNavGraph(navController)
        } else {
            tridentMainViewModel.shouldToggleDrawer()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Both checks must pass to dismiss the stored dialog; otherwise checkNfcState decides
        // which dialog to show.
        if (NfcAvailability.isNfcEnabled(requireContext()) && NfcAvailability.isNfcAvailable(requireContext()))
            nfcDialog?.let { dialog ->
                if (dialog.isShowing) dialog.dismiss()
            }
        else checkNfcState()

        // Only a true value stops here, skipping both the sensor-ended replay and the agreements
        // check while that other dialog is up.
        if (tridentMainActivityManager.isAUDNDShowing == true) {
            return
        } else if (sensorEventUtil.hasSensorErrorFlags(prefs)) {
            // The old dialog is closed first so that replaying the flags leaves one sensor-ended
            // dialog on screen.
            sensorEndedAlertDialog?.dismiss()
            checkSensorEndedAlarms()
        } else {
            checkAgreements()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.applyNewSensorDetailText.text = getString(R.string.sensorPlacementInstruction)
        binding.applyNewSensorBottomDetailText.text = getString(R.string.sensorPlacementInstructionNote)

        // Shown only for a logged-in account that has not yet seen it; the flag is written inside
        // the builder block, not in the OK handler.
        if (Bootstrapper.libreAccountManager.hasAccountLogin() && !prefs.getBoolean("SENSOR_TRANSITION_SHOWN_STATE", false)) {
            requireContext().showAlertDialog {
                setMessage(getString(R.string.sensorTransitionModal))
                setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                }
                prefs.edit().putBoolean("SENSOR_TRANSITION_SHOWN_STATE", true).apply()
            }
        }

        binding.howToApplySensorLabel.setOnClickListener { onHowToApplyClick(it) }
        binding.nextBtn.setOnClickListener { onNextClick(it) }
        // Set up click listener for alarm unavailable badge
        binding.alarmUnavailableBadge.setOnClickListener { onAlarmUnavailableBadgeClick(it) }

        // Bound to viewLifecycleOwner, so the observer detaches when the view is destroyed while
        // the fragment lives on.
        newSensorActivationViewModel.newSensorApplyLiveData.observe(
            viewLifecycleOwner,
            AcceptanceNavigator(navController).getNewSensorApplyObserver()
        )

        // Each agreement document update advances the view model to the next notice, which the
        // observer above turns into navigation.
        agreementsManager.observeDocumentUpdates {
            newSensorActivationViewModel.navigateToNextNotice()
        }

        tridentMainViewModel.checkDrawerMenuItem(ScreenEvent.MenuSelected(R.id.navigation_item_home))
        // Runs last, after the binding is inflated, and sets isSensorActivated for the click and
        // back-press handlers.
        updateToolbar()
    }

    /**
     * With an active sensor, back goes to the main graph; otherwise it finishes the activity, and
     * the call is skipped if the fragment is detached.
     */
    fun processBackPressed() {
        if (isSensorActivated) NavigationUtil.navigateToNavGraph(navController)
        else activity?.finish()
    }
}
