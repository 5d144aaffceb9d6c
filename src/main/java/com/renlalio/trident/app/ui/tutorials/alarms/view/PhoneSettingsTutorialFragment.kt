/*
 * Shows the alarms tutorial step that asks the user to check phone settings, and turns the steps
 * emitted by the shared tutorial view model into navigation, permission dialogs or system screens.
 * The Next button, the toolbar arrow and system back are all forwarded to the view model, which
 * answers through its events LiveData, handled by phoneSettingsTutorialObserver. Permission
 * prompts show an in-app dialog first, then either the system permission request or this app's
 * details settings screen, and each result launcher reports back through onNextClicked so the view
 * model can pick the next step. The two dialog fields are closed before navigating away and when
 * the view is destroyed.
 */
package com.renlalio.trident.app.ui.tutorials.alarms.view

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.ConsumableEvent
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.ui.startup.viewmodel.StartupViewModel
import com.renlalio.trident.app.ui.tutorials.alarms.viewModel.AlarmsTutorialViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.ClickUtils
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.PermissionPreferences
import com.airbnb.lottie.LottieDrawable
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.binding.GlucoseSettingsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fragment for phone settings tutorial.
 */
class PhoneSettingsTutorialFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener {

    /**
     * Scoped to the tutorial navigation graph, so other fragments in that graph share this
     * instance and its step state, and it survives moves between them.
     */
    private val alarmsTutorialViewModel: AlarmsTutorialViewModel by navGraphViewModels(
        com.freestylelibre3.app.gb.R.id.tutorial_apptour_graph
    )

    /**
     * Scoped to this fragment; used only to ask which start fragment tag sensor activation should
     * lead to.
     */
    private val startUpViewModel: StartupViewModel by viewModels { Bootstrapper.startUpViewModelFactory }
    private lateinit var binding: GlucoseSettingsBinding
    /**
     * These three flags record that a key appeared in the multiple-permission result, not that it
     * was granted; they are reset together once all three are set.
     */
    private var bluetoothConnect = false
    private var bluetoothAdvertise = false
    private var bluetoothscan = false
    /**
     * Result launchers have to be registered before the fragment is created, which is why they are
     * property initializers. This callback ignores the granted flag and always advances, leaving
     * the next step to the view model.
     */
    private val requestPermission: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) {
        // Handle permission response.
        alarmsTutorialViewModel.onNextClicked()
    }
    /**
     * Held so the dialog can be closed later, before navigating or when the view goes away; null
     * until first shown.
     */
    private var notificationPermissionAlertDialog: AlertDialog? = null
    private var nearbyDevicePermissionAlertDialog: AlertDialog? = null

    /**
     * Receives the Bluetooth enable result started with request code 1002 and passes the code,
     * result and data to the view model unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        alarmsTutorialViewModel.onActivityResultReceived(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this fragment as lifecycle owner, so it is active only while the
        // fragment is started; system back goes to the view model instead of popping the back
        // stack.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit, so using it before this line throws.
        binding = GlucoseSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The toolbar arrow takes the same path as system back.
     */
    override fun onNavigationClick() {
        processBackPressed()
    }

    /**
     * Only signals that a result arrived; the request code, permissions and grant results are not
     * passed to the view model.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        alarmsTutorialViewModel.onPermissionResultReceived()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // The UI and the observer are set up first so that events emitted in response to
        // onScreenLoaded are received.
        alarmsTutorialViewModel.onScreenLoaded()
    }

    override fun onDestroyView() {
        // The dialogs are built on the activity, not on this view, so they would stay on screen
        // after the view is gone unless closed here.
        dismissPermissionDialogs()
        super.onDestroyView()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showImageWithNavigation(this,R.drawable.ic_toolbar_logo, R.drawable.ic_arrow_back)
        bindCheckSettingsText()
        setupNextButton()
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed and
        // adds a fresh one when it is recreated, so observers do not pile up.
        alarmsTutorialViewModel.events.observe(viewLifecycleOwner, phoneSettingsTutorialObserver)
    }

    private fun processBackPressed() {
        alarmsTutorialViewModel.onBackClicked()
    }

    private fun setupNextButton() {
        ClickUtils.setClickListener(binding.btnNext) {
            alarmsTutorialViewModel.onNextClicked()
        }
    }

    private fun bindCheckSettingsText() {
        binding.txtGlucoseAlarmHeader.text = getString(com.freestylelibre3.app.gb.R.string.alarms_tutorial_check_settings)

        // Either alarms being enabled or an account login selects the first message; only when
        // both are false is the generic phone settings text shown.
        if (AccountManager.isAlarmsEnabled() || AccountManager.hasAccountLogin()) {
            binding.txtGlucoseAlarmTitle.text =
                getString(com.freestylelibre3.app.gb.R.string.alarms_tutorial_check_settings_msg1)
        } else {
            binding.txtGlucoseAlarmTitle.text =
                getString(com.freestylelibre3.app.gb.R.string.phone_settings_check_msg)
        }
        // Needed so links inside the message string can be tapped.
        binding.txtGlucoseAlarmTitle.movementMethod = LinkMovementMethod.getInstance()

        binding.lottieAnimationView.setAnimation(com.freestylelibre3.app.gb.R.raw.fls2_t4)
        // The animation loops without end.
        binding.lottieAnimationView.repeatCount = LottieDrawable.INFINITE
    }

    /**
     * type picks the dialog body; a value other than READINGS or ALARMS leaves message null and
     * the dialog has no body text.
     */
    private fun showNearbyDeviceDialog(type: String) {
        // Keeps at most one permission dialog on screen.
        dismissPermissionDialogs()
        var message: String? = null
        when (type) {
            READINGS -> message = getString(com.freestylelibre3.app.gb.R.string.allow_nearby_device_readings_body)
            ALARMS -> message = getString(com.freestylelibre3.app.gb.R.string.allow_nearby_device_alarms_body)
        }

        // Not cancelable, so the positive button is the only way to close it.
        nearbyDevicePermissionAlertDialog = AlertDialog.Builder(requireActivity(), com.freestylelibre3.app.gb.R.style.Abbott_Dialog_Alert)
            .setTitle(getString(com.freestylelibre3.app.gb.R.string.allow_nearby_device_title))
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(getString(com.freestylelibre3.app.gb.R.string.next_UPPERCASE), DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // The fragment may be detached by the time the button is pressed; then nothing is
                // launched and the tutorial does not advance.
                val activity = activity
                if (activity != null) {
                    // If the system asks for a rationale (an earlier denial) or the app already
                    // recorded a request, the user is sent to app settings to grant it manually;
                    // returning from there advances through startActivityResultLauncher. Otherwise
                    // the system request is shown.
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT) || PermissionPreferences.hasAskedNearbyPermission()) {
                        //redirect to app settings, they have to find the right permission
                        Logger.debug{ "Nearby Device Permission Redirect to app settings, they have to find the right permission" }
                        PermissionPreferences.setNearbyPermissionAsked(true)
                        val packageName = activity.packageName
                        startActivityResultLauncher.launch(Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            // A "package" URI with this app's package name opens the settings
                            // screen on this app's own details page.
                            data = Uri.fromParts("package", packageName, null)
                        })
                    } else {
                        // request permission,
                        requestNearbyDevicePermissions()
                    }
                }
            })
            .create()
        nearbyDevicePermissionAlertDialog?.show()
    }

    private fun showNotificationPermissionSystemDialog() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; below that nothing is
        // launched and no result callback runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            lifecycleScope.launch {
                // The launch is made on the main thread.
                withContext(Dispatchers.Main) {
                    requestPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    private fun requestNearbyDevicePermissions() {
        // Greater than R means API 31 and up, where these Bluetooth permissions are requested at
        // runtime; on 30 and below nothing is requested.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            val permissions = arrayOf(
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
            lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    requestMultiplePermissions.launch(permissions)
                }
            }
        }
    }

    private fun showNotificationPermissionDialog() {
        // Any previous instance is closed before the field is replaced.
        if (notificationPermissionAlertDialog?.isShowing == true) {
            notificationPermissionAlertDialog?.dismiss()
        }
        notificationPermissionAlertDialog = AlertDialog.Builder(requireActivity(), com.freestylelibre3.app.gb.R.style.Abbott_Dialog_Alert)
            .setTitle(getString(com.freestylelibre3.app.gb.R.string.post_notification_permission_title))
            .setMessage(getString(com.freestylelibre3.app.gb.R.string.post_notification_permission_body))
            .setCancelable(false)
            .setPositiveButton(getString(com.freestylelibre3.app.gb.R.string.next_UPPERCASE), DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                val activity = activity
                if (activity != null) {
                    // Unlike the nearby dialog, only the system rationale flag decides between
                    // settings and the system request here.
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        //redirect to app settings, they have to find the right permission
                        Logger.debug{ "Notification Permission Redirect to app settings, they have to find the right permission" }
                        val packageName = activity.packageName
                        startActivityResultLauncher.launch(Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.fromParts("package", packageName, null)
                        })
                    } else {
                        // request permission,
                        showNotificationPermissionSystemDialog()
                    }
                    // Recorded whichever branch was taken.
                    PermissionPreferences.setNotificationPermissionAsked(true)
                }
            })
            .create()
        notificationPermissionAlertDialog?.show()
    }

    private fun dismissPermissionDialogs() {
        if (notificationPermissionAlertDialog?.isShowing == true) {
            notificationPermissionAlertDialog?.dismiss()
        }
        if (nearbyDevicePermissionAlertDialog?.isShowing == true) {
            nearbyDevicePermissionAlertDialog?.dismiss()
        }
    }

    private fun startBluetoothEnableIntent() {
        // The intent comes from PermissionPreferences; 1002 is the request code seen in
        // onActivityResult.
        startActivityForResult(PermissionPreferences.getBluetoothEnableIntent(), 1002)
    }

    companion object {
        /**
         * Values passed to showNearbyDeviceDialog to choose its body text.
         */
        const val READINGS = "Readings"
        const val ALARMS = "Alarms"
    }

    // region Permissions
    private val requestMultiplePermissions: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            permissions.entries.forEach {
                // Each entry maps a permission name to whether it was granted.
                when (it.key) {
                    Manifest.permission.BLUETOOTH_SCAN ->{
                        if (!it.value) {
                            // Only a scan denial is persisted; advertise and connect answers just
                            // set their flags.
                            PermissionPreferences.setBluetoothScanDenied(true)
                        }

                        bluetoothscan = true}
                    Manifest.permission.BLUETOOTH_ADVERTISE -> bluetoothAdvertise = true
                    Manifest.permission.BLUETOOTH_CONNECT -> bluetoothConnect = true
                }

                    // Checked after each entry, so it fires on the entry that completes the set.
                    // With a three-entry result, the third entry makes all flags true, the
                    // tutorial advances once and the flags reset for any later request; if a key
                    // is missing, the flags stay set until a later result completes them.
                    if (bluetoothAdvertise && bluetoothConnect && bluetoothscan) {
                        PermissionPreferences.setNearbyPermissionAsked(true)
                        alarmsTutorialViewModel.onNextClicked()
                        bluetoothAdvertise = false
                        bluetoothConnect = false
                        bluetoothscan = false
                    }
            }
        }

    // region Start Activity Result
    private val startActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    {
            // Runs on return from the settings screen, whatever the result code.
            alarmsTutorialViewModel.onNextClicked()
    }
    /**
     * Navigation steps close open dialogs before leaving; dialog steps are matched with is, while
     * the other steps are compared by equality, and any other value falls to the empty else.
     */
    private val phoneSettingsTutorialObserver = Observer<ConsumableEvent<AlarmsTutorialViewModel.Step>> {
            event ->

        when (val nextStep = event.getContent()) {

            AlarmsTutorialViewModel.Step.VitaminC -> {
                dismissPermissionDialogs()
                NavigationUtil.navigateToTutorialAppTourGraph(
                    navController,
                    "VITAMIN_C_TUTORIAL_FRAGMENT"
                )
            }
            AlarmsTutorialViewModel.Step.HeadphonesAware -> {
                dismissPermissionDialogs()
                NavigationUtil.navigateToTutorialAppTourGraph(
                    navController,
                    "HEADPHONES_AWARE_TUTORIAL_FRAGMENT"
                )
            }
            is AlarmsTutorialViewModel.Step.NearbyDeviceReadings -> {
                showNearbyDeviceDialog(READINGS)
            }
            is AlarmsTutorialViewModel.Step.NearbyDeviceAlarms -> {
                showNearbyDeviceDialog(ALARMS)
            }
            is AlarmsTutorialViewModel.Step.NotificationPermission -> {
                showNotificationPermissionDialog()
            }
            // Unlike the navigation steps, this one leaves any dialog open.
            AlarmsTutorialViewModel.Step.BluetoothEnableRequired -> {
                startBluetoothEnableIntent()
            }
            AlarmsTutorialViewModel.Step.DoNotDisturb -> {
                dismissPermissionDialogs()
                NavigationUtil.navigateToTutorialAppTourGraph(
                    navController,
                    "DO_NOT_DISTURB_FRAGMENT"
                )
            }
            AlarmsTutorialViewModel.Step.TreatmentSymptomsMismatch -> {
                dismissPermissionDialogs()
                NavigationUtil.navigateToTutorialAppTourGraph(
                    navController,
                    "TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT"
                )
            }
            AlarmsTutorialViewModel.Step.TreatmentNonActionable -> {
                dismissPermissionDialogs()
                NavigationUtil.navigateToTutorialAppTourGraph(
                    navController,
                    "TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT"
                )
            }
            AlarmsTutorialViewModel.Step.TrendArrow -> {
                dismissPermissionDialogs()
                NavigationUtil.navigateToTutorialAppTourGraph(
                    navController,
                    "TREND_ARROW_TUTORIAL_FRAGMENT"
                )
            }
            AlarmsTutorialViewModel.Step.SensorActivation -> {
                dismissPermissionDialogs()
                // Pops back through the agreements graph, inclusive, so back from activation does
                // not return to the tutorial; these options are used only on the activation
                // branch.
                val navOptions = NavOptions.Builder().setPopUpTo(
                    com.freestylelibre3.app.gb.R.id.agreements_graph,
                    true
                ).build()
                val activationDestination = startUpViewModel.getStartFragmentTag()
                // "HOME_FRAGMENT" goes home without these options; any other tag is passed to
                // sensor activation as its destination argument.
                if (activationDestination == "HOME_FRAGMENT") {
                    NavigationUtil.navigateToHome(navController)
                } else {
                    val bundle = Bundle()
                    bundle.putString("sensorActivationDestination", activationDestination)
                    NavigationUtil.navigateToSensorActivationWithOptions(navController, bundle, navOptions)
                }
            }
            else -> {
            }
        }
    }

    //endregion
}
