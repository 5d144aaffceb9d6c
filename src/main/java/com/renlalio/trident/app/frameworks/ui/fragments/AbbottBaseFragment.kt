/*
 * Base fragment that checks on every resume whether the device sets its time automatically,
 * showing a non-cancelable dialog if not, and then locks or unlocks the navigation drawer
 * according to the toolbar's navigation icon. Once its view exists, it observes an
 * alarms-unavailable event from a view model shared across the activity. After onboarding is
 * complete, that event can swap the toolbar icon and is then passed to a subclass hook. Subclasses
 * adjust this through open flags, and small helpers cover the keyboard, number pickers and web
 * settings.
 */
package com.renlalio.trident.app.frameworks.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.core.alarms.TridentMainViewModel
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.notificationService.TridentNotificationsManager
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.BetterNumberPicker
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class AbbottBaseFragment : Fragment {

    companion object {
        const val CALENDAR_PICKER = "calendar_picker"
        const val TIME_PICKER = "time_picker"
    }

    constructor() : super()

    constructor(contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Kept so that a later resume, after automatic time has been turned on, can dismiss the
     * dialog.
     */
    private var automaticDateTimeDialog: AlertDialog? = null

    protected val serviceDirectory: ServiceDirectory by lazy { Bootstrapper.serviceDirectory }
    protected val navController: NavController by lazy { NavHostFragment.findNavController(this) }
    protected val tridentNotificationsManager: TridentNotificationsManager by lazy {
        Bootstrapper.tridentNotificationsManager
    }

    /**
     * Scoped to the activity, so every fragment under the same activity shares one instance and
     * its navigation lock state.
     */
    val tridentMainViewModel: TridentMainViewModel by activityViewModels {
        Bootstrapper.tridentMainViewModelFactory
    }

    /**
     * Returning false makes onResume leave the drawer lock untouched.
     */
    protected open fun allowDefaultNavigationDrawerLockBehavior() = true

    /**
     * While this is false, the alarm observer never changes the toolbar icon.
     */
    protected open fun allowOverrideToolbarIcon() = false

    @DrawableRes
    protected open fun getOverrideToolbarIcon() = R.drawable.ic_menu

    private val alarmUnavailableListener =
        Observer<AlarmConditionFailure> { event ->
            lifecycleScope.launch {
                // Onboarding is checked on the IO dispatcher, and execution resumes on the main
                // thread before any view access. Until onboarding is complete, neither the icon
                // nor the hook is touched.
                val userCompleteStartup = withContext(Dispatchers.IO) {
                    AccountManager.isOnboardingComplete()
                }
                if (!userCompleteStartup) {
                    return@launch
                }

                // The view can be gone by the time the coroutine resumes; the toolbar is then null
                // and the icon calls are skipped.
                val toolbar = view?.findViewById<AppToolbar>(R.id.toolbar)

                if (event == AlarmConditionFailure.Success) {
                    if (allowOverrideToolbarIcon()) {
                        toolbar?.setImageIcon(getOverrideToolbarIcon())
                    }
                } else {
                    if (allowOverrideToolbarIcon()) {
                        toolbar?.setImageIcon(R.drawable.ic_menu_error)
                    }
                }

                // The hook runs for Success as well as for failure events.
                handleAlarmsUnavailableStateChange(event)
            }
        }

    protected open fun handleAlarmsUnavailableStateChange(alarmConditionFailure: AlarmConditionFailure) {
        // no-op
    }

    /**
     * requireActivity throws when the fragment is detached; that case is logged instead of
     * crashing.
     */
    fun onBackPressed() {
        try {
            requireActivity().onBackPressed()
        } catch (e: Exception) {
            Logger.error { "AbbottBaseFragment Error onBackPressed ${e.message}" }
        }
    }

    override fun onResume() {
        super.onResume()
        // The time check runs before the drawer update on every resume.
        checkDeviceTimeSetAutomatic()
        processNavigationDrawerLockStatus()
    }

    private fun checkDeviceTimeSetAutomatic() {
        val isAutoTimeEnabled = DeviceInfo.isAutoTimeEnabled(requireContext())
        // A missing debug preference counts as enabled, so the check runs unless the preference is
        // explicitly false.
        if (isTimeCheckEnabledInDebug() && !isAutoTimeEnabled) {
            automaticDateTimeDialog = requireActivity().showAlertDialog {
                setTitle(R.string.error_networktime_disabled)
                setMessage(R.string.enableNetworkTime)
                setIcon(R.drawable.ic_warning_default_red)
                setCancelable(false)
                // The dialog cannot be cancelled, so the only choices are leaving the activity or
                // opening date settings.
                setNegativeButton(R.string.no) { dialog: DialogInterface, _ ->
                    dialog.cancel()
                    requireActivity().finish()
                }
                setPositiveButton(R.string.yes) { dialog: DialogInterface, _ ->
                    dialog.cancel()
                    // When the user returns from settings, onResume checks again and dismisses the
                    // stored dialog if automatic time is now on.
                    startActivityForResult(
                        Intent(Settings.ACTION_DATE_SETTINGS), 0,
                    )
                }
            }
        } else {
            automaticDateTimeDialog?.dismiss()
        }
    }

    /**
     * The preference is read as a nullable Boolean; null, meaning the key is absent, becomes true.
     */
    private fun isTimeCheckEnabledInDebug(): Boolean =
        ServiceDirectory.INSTANCE.storageService.preferences
            .read("PREFKEY_DEBUG_DRAWER_TIME_CHECK", Boolean::class.javaObjectType, null)
            ?: true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Using viewLifecycleOwner stops delivery once the view is destroyed, even if the fragment
        // itself lives on.
        tridentMainViewModel.getAlarmsUnavailableLiveEvent().observe(viewLifecycleOwner, alarmUnavailableListener)
    }

    protected fun hideKeyboard() {
        activity?.let {
            val view: View? = it.currentFocus
            // Nothing is hidden if no view has focus.
            if (view != null) {
                val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    fun processNavigationDrawerLockStatus() {
        if (allowDefaultNavigationDrawerLockBehavior()) {
            applyNavigationDrawerDefaultLockBehavior()
        }
    }

    private fun applyNavigationDrawerDefaultLockBehavior() {
        val toolbar = view?.findViewById<AppToolbar>(R.id.toolbar)
        val iconResId = toolbar?.currentNavigationIconResId
        // The drawer unlocks only when the toolbar shows ic_menu. A missing toolbar or any other
        // icon, including ic_menu_error set by the alarm observer, locks it.
        if (iconResId == null || iconResId != R.drawable.ic_menu) {
            tridentMainViewModel.lockNavigationView()
        } else {
            tridentMainViewModel.unlockNavigationView()
        }
    }

    fun numberPickerTextSize(numberPicker: BetterNumberPicker) {
        // On API 29 and later the picker gets the text size from a dimension. Older versions scale
        // the whole view to 90% instead.
        if (Build.VERSION.SDK_INT > 28) {
            val textSize = resources.getDimension(R.dimen.text_size_L14)
            numberPicker.setTextSize(textSize)
        } else {
            numberPicker.scaleX = 0.9f
            numberPicker.scaleY = 0.9f
        }
    }

    /**
     * No font size is set here. It raises render priority, bypasses the cache, loads images, skips
     * initial focus, and turns off geolocation and form-data saving.
     */
    fun webFontSize(settings: WebSettings) {
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        settings.loadsImagesAutomatically = true
        settings.setNeedInitialFocus(false)
        settings.setGeolocationEnabled(false)
        settings.setSaveFormData(false)
    }
}
