/*
 * Runs the screen that waits for a new sensor's NFC tag, starts its activation and reacts to each
 * scan state. onResume enables NFC and registers an adapter-state receiver, and onPause undoes
 * both. If NFC is on, observeScanState runs a coroutine loop over the view model's scan states. An
 * Idle state arms a one-shot NFC listener that passes the tag to activateTag. A prompt or an error
 * stops listening and ends the loop, and the Bluetooth, transition and error dialogs start a new
 * loop once they are handled. Alarm-condition failures separately toggle a badge whose tap replays
 * the last stored failure.
 */
package com.renlalio.trident.app.ui.physical.view

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.nfc.NfcAdapter
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.binding.FragmentNewsensorScanBinding
import com.renlalio.trident.app.core.alarms.AlarmUnavailableDialogHelper
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.sensorapply.viewmodel.NewSensorScanViewModel
import com.renlalio.trident.app.sensorapply.viewmodel.NewSensorScanViewModel.ScanState
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.common.ConsumableEvent
import com.renlalio.trident.app.ui.common.ScreenEvent
import com.renlalio.trident.app.ui.common.navigation.SensorErrorHandler
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.NfcAvailability
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * Fragment for scanning and activating new sensors.
 *
 * This fragment handles:
 * - NFC sensor detection
 * - Bluetooth enablement for sensor activation
 * - Alarm availability management
 * - Sensor transition prompts
 * - Navigation and state management
 */
class NewSensorScanFragment : AbbottBaseFragment() , AppToolbar.NavigationClickListener{

    /**
     * Assigned in onCreateView, so it must not be read before the view is created.
     */
    private lateinit var binding: FragmentNewsensorScanBinding

    /**
     * Read once at construction and used only to record that the sensor transition dialog was
     * shown.
     */
    private val prefs: SharedPreferences = DeviceInfo.PrefsHolder().sharedPrefs
    /**
     * Scoped to this fragment by viewModels(), so its scan states are kept across configuration
     * changes but not shared with other screens.
     */
    private val viewModel: NewSensorScanViewModel by viewModels()

    // Alarm unavailable dialog helper
    private val alarmUnavailableDialogHelper by lazy {
        // Lazy because requireActivity() throws until the fragment is attached; the helper is
        // built on first use.
        AlarmUnavailableDialogHelper(requireActivity(), this)
    }

    // Track current alarm condition failure for badge click handling
    private var currentAlarmConditionFailure: AlarmConditionFailure? = null

    /**
     * Evaluated once per fragment instance on first access, so the toolbar choice and the
     * navigation click use the same answer even if the sensor state later changes.
     */
    private val hasActiveSensor by lazy {
        ActiveSensorCheck()
    }
   
    // Dialog for Bluetooth and NFC enablement
    private var btDialog: Dialog? = null
    /**
     * Holds only the "NFC disabled" dialog; the "NFC unsupported" dialog is never stored here.
     */
    private var nfcDialog: Dialog? = null

    /**
     * Formats times as hours, minutes, seconds and milliseconds, e.g. 14:03:07.250.
     */
    private val df: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss.SSS")

    // Listener for Bluetooth state changes
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        // Acts only while btDialog is set and does not inspect the new adapter state, so any
        // Bluetooth state broadcast closes the prompt and resumes scan observation.
        override fun onReceive(context: Context, intent: Intent) {
            btDialog?.let {
                it.dismiss()
                observeScanState()
            }
        }
    }

    // ========================================================================
    // Lifecycle Methods
    // ========================================================================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The callback is bound to this fragment's lifecycle, so system back goes to
        // processBackPressed only while the fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }

        binding = FragmentNewsensorScanBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Closes any alarm dialog so it does not outlive the fragment's view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        alarmUnavailableDialogHelper.dismissDialog()
    }

    /**
     * Mirrors the toolbar set up in onViewCreated: with an active sensor the close icon goes home,
     * otherwise the menu icon toggles the drawer.
     */
    override fun onNavigationClick() {
        if (hasActiveSensor) {
            ServiceDirectory.INSTANCE.analyticsManager.event (AnalyticsKeys.Menu.Home.key)
            NavigationUtil.navigateToNavGraph(navController)
        }else {
            tridentMainViewModel.shouldToggleDrawer()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        if (hasActiveSensor) {
            binding.toolbar.toolbarLayout.showTitleResWithNavigation(this, R.string.error_sensor_not_active_title, R.drawable.ic_close)
        }else {
            binding.toolbar.toolbarLayout.showImageWithNavigation(this,R.drawable.ic_toolbar_logo, R.drawable.ic_menu)
            binding.toolbar.toolbarLayout.setAccessibilityContentDescription(0)
        }

        binding.apply {
            helpItemTitleScanSensorLabel.setOnClickListener { view ->
                onHelpScanClicked(view)
            }

            backBtn.setOnClickListener {  view ->
                onBackClicked(view)
            }

            // Alarm unavailable badge click listener
            alarmUnavailableBadge.setOnClickListener { view ->
                onAlarmBadgeClicked(view)
            }
        }

        // Marks the home entry as selected in the drawer menu.
        tridentMainViewModel.checkDrawerMenuItem(ScreenEvent.MenuSelected(R.id.navigation_item_home))
    }

    override fun onResume() {
        super.onResume()
        // Paired with disableNfc and unregisterReceiver in onPause, so NFC handling and the state
        // receiver are live only while the screen is resumed.
        tridentMainViewModel.enableNfc()
        startNfcStateMonitoring()
    }

    private val nfcReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                // STATE_TURNING_OFF counts as off, so the prompt appears as soon as the user
                // starts switching NFC off; showNfcStatusDialog rechecks and avoids stacking
                // dialogs.
                if (intent.action == NfcAdapter.ACTION_ADAPTER_STATE_CHANGED) {
                    val state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF)
                    if (state == NfcAdapter.STATE_OFF || state == NfcAdapter.STATE_TURNING_OFF) {
                        showNfcStatusDialog()
                    }
                }
            }
        }

    override fun onPause() {
        tridentMainViewModel.disableNfc()
        // unregisterReceiver throws if the receiver is not registered, e.g. when onResume failed
        // early; the error is printed and pausing continues.
        try {
            requireContext().unregisterReceiver(nfcReceiver)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        super.onPause()
    }

    // ========================================================================
    // Click Handlers
    // ========================================================================

    private fun onHelpScanClicked(view:View) {
        // Navigate to help/instructions
        ServiceDirectory.INSTANCE.analyticsManager.event (AnalyticsKeys.Others.HowToScanNewSensor.key)
        navController.navigateByAction(R.id.startSensorTutorialFragment)
    }

    private fun onBackClicked(view:View) {
        processBackPressed()
    }

    private fun onAlarmBadgeClicked(view: View) {
        // Show the stored alarm condition failure dialog
        currentAlarmConditionFailure?.let { failure ->
            alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(failure)
        }
    }

    private fun processBackPressed() {
        // The toolbar-independent back button and system back both return to the sensor activation
        // graph at the apply step.
        NavigationUtil.navigateToSensorActivationGraph(navController, "newSensorApplyFragment")
    }

    // ========================================================================
    // Scan State Observer
    // ========================================================================

    private fun observeScanState() {

        // Each call starts a separate loop in lifecycleScope, which is cancelled when the fragment
        // is destroyed. The Bluetooth, transition and error callbacks call this again only after a
        // Prompt or an Error has ended the previous loop.
        lifecycleScope.launch {

            // Keep receiving states until a prompt or an error ends this observation
            while (true) {
                // Suspends until the view model delivers the next scan state.
                val scanState = viewModel.scanState.receive()

                when (scanState) {
                    // Idle keeps the loop running and arms NFC so that a tag tap can start
                    // activation.
                    ScanState.Idle -> {
                        startNfcListening()
                    }

                    is ScanState.Prompt -> {
                        // Listening stops before any dialog, so a tag tap cannot start activation
                        // while the user is being prompted.
                        stopNfcListening()
                        when (scanState.type) {
                            ScanState.ScanPrompt.BLUETOOTH -> promptEnableBluetooth()
                            ScanState.ScanPrompt.TRANSITION -> showSensorTransitionDialog()
                            else -> Unit
                        }
                        // Ends this loop; for Bluetooth and transition prompts the dialog's
                        // callbacks restart it, while other prompt types end observation with no
                        // dialog to restart it.
                        return@launch
                    }

                    is ScanState.Error -> {
                        // The error handler receives observeScanState as its callback, which is
                        // how observation resumes after an error.
                        stopNfcListening()
                        showSensorError(scanState.error)
                        return@launch
                    }

                    ScanState.Warmup ->{
                        // Navigates to warmup without returning, so the loop keeps waiting for
                        // states until the scope is cancelled.
                        NavigationUtil.navigateToSensorActivationGraph(navController, "newSensorWarmupFragment")
                    }
                }
            }
        }

    }

    // ========================================================================
    // NFC Management
    // ========================================================================

    /**
     * Starts monitoring NFC adapter state changes, then either continues observing
     * the scan state or shows the NFC status dialog.
     */
    private fun startNfcStateMonitoring() {
        // Registered on every resume and unregistered on every pause, so registrations do not pile
        // up.
        requireContext().registerReceiver(nfcReceiver, IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED))
        // Both checks must pass; for example, NFC present but switched off falls to
        // showNfcStatusDialog instead of observing.
        if (NfcAvailability.isNfcEnabled(requireContext()) && NfcAvailability.isNfcAvailable(requireContext())) {
            // Covers the return from NFC settings with NFC now on: the still-showing disabled
            // dialog is closed before observation starts.
            if (nfcDialog?.isShowing == true) {
                nfcDialog?.dismiss()
                observeScanState()
            } else {
                observeScanState()
            }
        } else {
            showNfcStatusDialog()
        }
    }

    /**
     * Starts listening for NFC sensor attachment.
     */
    private fun startNfcListening() {
        // While NotificationUtils.isAlarmsUnavailableDnd() is true, taps are ignored and the
        // listener stays registered, so a later tap can still activate.
        tridentMainViewModel.registerNfcListener { tag ->
            if (!NotificationUtils.isAlarmsUnavailableDnd()) {
                "Tag detected at ${df.format(LocalDateTime.now())}"
                // Activation is started first and then the listener is removed, so one listening
                // phase activates at most one tag; the next Idle state arms it again.
                viewModel.activateTag(tag)
                stopNfcListening()
            }
        }
    }

    /**
     * Stops listening for NFC sensor attachment.
     */
    private fun stopNfcListening() {
        tridentMainViewModel.unregisterNfcListener()
    }

     private fun showSensorError(sensorError: SensorState.SensorError) {
        // The handler's callback restarts scan observation after the user deals with the error.
        val errorHandler = SensorErrorHandler(requireContext(), navController) { observeScanState() }
        // The error is passed straight to the handler's observer, wrapped as a ConsumableEvent,
        // rather than through LiveData.
        errorHandler.errorObserver.onChanged(ConsumableEvent(sensorError))
    }

    /**
     * Shows a dialog prompting the user to enable Bluetooth.
     * This is required for sensor activation flow.
     *
     * Flow:
     * 1. Register a receiver to listen for Bluetooth state changes
     * 2. Show a dialog explaining Bluetooth is needed
     * 3. User taps "Next" to request enabling Bluetooth
     * 4. When the Bluetooth state changes (receiver) or the request returns
     *    (onActivityResult), dismiss dialog and continue scan flow.
     * 5. On dialog dismiss, clean up the receiver.
     */
    private fun promptEnableBluetooth() {
        // Listen for Bluetooth state changes
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Unregistered by the dismiss listener below, so each registration lasts as long as one
        // dialog.
        requireContext().registerReceiver(bluetoothStateReceiver, filter)

        btDialog = requireContext().showAlertDialog {
            setTitle(getString(R.string.enable_bluetooth_activation_title))
            setMessage(getString(R.string.enable_bluetooth_activation_msg))

            setPositiveButton(getString(R.string.next)) { dialog, _ ->
                dialog.dismiss()
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                // The request code is matched in onActivityResult to close the prompt and resume
                // scanning.
                startActivityForResult(enableBtIntent, ENABLE_BLUETOOTH_REQUEST)
            }
            // Not cancellable, so the dialog closes only through Next or through code paths that
            // dismiss btDialog.
            setCancelable(false)
            setOnDismissListener {
                requireContext().unregisterReceiver(bluetoothStateReceiver)
            }
        }
    }

    private fun showNfcStatusDialog() {
        // With no NFC hardware, scanning cannot work, so OK finishes the whole activity instead of
        // returning to a screen.
        if (!NfcAvailability.isNfcAvailable(requireContext())) {
            requireContext().showAlertDialog {
                setTitle(getString(R.string.error_nfc_unsupported))
                setCancelable(false)
                setIcon(R.drawable.ic_dialog_warning)
                setMessage(getString(R.string.nfcUnsupported))
                setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                    requireActivity().finish()
                }

            }

        } else if (!NfcAvailability.isNfcEnabled(requireContext()) && nfcDialog?.isShowing != true) {
            // Shown only when NFC is off and no disabled dialog is already up, which prevents
            // duplicates from repeated off and turning-off broadcasts.
            nfcDialog = requireContext().showAlertDialog {
                setTitle(getString(R.string.error_nfc_disabled))
                setCancelable(false)
                setIcon(R.drawable.ic_dialog_warning)
                setMessage(getString(R.string.turnOnNfcPrompt))

                setPositiveButton(getString(R.string.yes)) { dialog, _ ->
                    startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
                    dialog.dismiss()
                }

                setNegativeButton(getString(R.string.no)) { dialog, _ ->
                    dialog.dismiss()
                    // Declining to enable NFC returns to the sensor apply step, the same target as
                    // back.
                    NavigationUtil.navigateToSensorActivationGraph(navController, "newSensorApplyFragment")
                }
            }
        }
    }

/**
     * Shows the sensor transition dialog and records that it has been shown.
     *
     * Behavior details:
     * - Displays a single "OK" confirmation button
     * - Confirming continues observing the scan state
     */

    private fun showSensorTransitionDialog() {
        // Recorded before the dialog is built, so the event is logged even if the user never
        // confirms.
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Others.NewlyAssociatedDevice.key)

        requireContext().showAlertDialog {
            setMessage(getString(R.string.sensorTransitionModal))

            // Confirming restarts the scan loop that the TRANSITION prompt ended.
            setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                observeScanState()
            }
            // Written inside the dialog-building block, not in the OK handler, so the flag does
            // not depend on the user tapping OK.
            prefs.edit().putBoolean("SENSOR_TRANSITION_SHOWN_STATE", true).apply()
        }
    }

    // ========================================================================
    // Activity Result Handler
    // ========================================================================

    /**
     * Handles the result of activities launched from this fragment.
     *
     * @param requestCode The request code that was used to launch the activity.
     * @param resultCode Result code from the launched activity (RESULT_OK, etc.).
     * @param data Intent data returned from the launched activity.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the Bluetooth request is handled; any other request code is ignored.
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            ENABLE_BLUETOOTH_REQUEST -> {
            // Runs for any result code, enabled or declined, as long as btDialog is set;
            // observation then resumes and the view model reports the next state.
            btDialog?.let {
                it.dismiss()
                observeScanState()
            }
        }
        }
    }

    // ========================================================================
    // Alarm Handling
    // ========================================================================

    /**
     * Handles alarm availability state changes.
     */
    override fun handleAlarmsUnavailableStateChange(alarmConditionFailure: AlarmConditionFailure) {
        // Store the current alarm condition failure for badge click handling
        currentAlarmConditionFailure = alarmConditionFailure

        // Success hides the badge and closes any open alarm dialog.
        if (alarmConditionFailure == AlarmConditionFailure.Success) {
            binding.alarmUnavailableBadge.visibility = View.GONE
            alarmUnavailableDialogHelper.dismissDialog()
        } else {
            // Bluetooth and DND-access failures show the badge and may also open the dialog at
            // once, depending on the fixed low alarm setting.
            if (alarmConditionFailure is AlarmConditionFailure.BluetoothFailed) {
                binding.alarmUnavailableBadge.visibility = View.VISIBLE
                showAlarmUnavailableDialog(alarmConditionFailure)
            } else {
                if (alarmConditionFailure is AlarmConditionFailure.DndAccessFailed) {
                    binding.alarmUnavailableBadge.visibility = View.VISIBLE
                    showAlarmUnavailableDialog(alarmConditionFailure)
                }else{
                    // Other failures show only the badge and close any dialog; tapping the badge
                    // still shows details through the stored failure.
                    binding.alarmUnavailableBadge.visibility = View.VISIBLE
                    alarmUnavailableDialogHelper.dismissDialog()
                }
            }
        }
    }

    /**
     * Displays the alarm unavailable dialog only if the fixed low alarm is enabled.
     */
    private fun showAlarmUnavailableDialog(failure: AlarmConditionFailure) {
        // Gates only the automatic dialog; the badge is already visible and its tap calls the
        // helper without this check.
        if (NotificationUtils.isFixedLowAlarmEnabled()) {
            alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(failure)
        }
    }

    // ========================================================================
    // Constants
    // ========================================================================

    /**
     * Companion object containing request codes.
     */
    companion object {
        /** Request code for Bluetooth enablement activity. */
        private const val ENABLE_BLUETOOTH_REQUEST = 1
    }
}
