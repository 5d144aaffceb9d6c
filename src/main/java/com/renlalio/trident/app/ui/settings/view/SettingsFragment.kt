/*
 * Builds the settings screen: the view binding is inflated in onCreateView, and onViewCreated then
 * wires each row and fills in the displayed values. The toolbar's menu icon reports back to
 * onNavigationClick, which toggles the drawer. Each row's click goes through navController with a
 * SettingsFragmentDirections action. The account rows first check AccountStatusViewModel, and a
 * missing account is logged to analytics and redirected to account creation. The glucose unit and
 * target range are read on Dispatchers.IO inside lifecycleScope coroutines and written to the
 * binding back on the main thread. The back press is taken over in onCreate and sent to
 * NavigationUtil.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.binding.SettingsBinding
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.carbs.units.CarbohydrateUnit
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.ui.settings.viewModel.AccountStatusViewModel
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.network.ConnectivityChecker
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.navigateWithDirections
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fragment to display the various settings in the app.
 */
class SettingsFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Refers to the NutritionSettings object itself, so every read goes to its current stored
     * values.
     */
    private val settingsManager = NutritionSettings
    /**
     * The lazy value is computed on first read and then cached, so a unit changed later is not
     * seen by this fragment instance. With no stored unit it falls back to mg/dL. Both first reads
     * happen inside withContext(Dispatchers.IO), and the default synchronized lazy lets the two
     * coroutines share one computation.
     */
    private val glucoseUnit by lazy { settingsManager.glucoseUnit ?: GlucoseUnit.MG_PER_DECILITER }
    /**
     * Scoped to the settings_graph back stack entry, so destinations using the same graph id get
     * the same instance.
     */
    private val settingsViewModel: AccountStatusViewModel by navGraphViewModels(R.id.settings_graph)

    /**
     * Assigned in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: SettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bound to this fragment's lifecycle, so it intercepts back presses only while the
        // fragment is started and is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = SettingsBinding.inflate(inflater, container,
            false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
    }

    override fun onNavigationClick() {
        // Reached from the toolbar's menu icon because initializeUi registers this fragment as the
        // navigation listener.
        tridentMainViewModel.shouldToggleDrawer()
    }

    override fun onActionClick() {
        super.onActionClick()
    }

    /**
     * Sets up the initial UI.
     */
    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this, R.string.settingsMenuTitle, R.drawable.ic_menu)
        binding.toolbar.toolbarLayout.setAccessibilityContentDescription(0)

        // If the account is active, show the sign out text. Otherwise, don't show it.
        val isAccountActive = settingsViewModel.isAccountActive()
        // Visibility is decided once per view creation and not observed, so a later change in
        // account state shows only when the view is rebuilt.
        if (isAccountActive) {
            binding.txtSignOut.visibility = View.VISIBLE
            binding.signOutDivider.visibility = View.VISIBLE
        } else {
            binding.txtSignOut.visibility = View.GONE
            binding.signOutDivider.visibility = View.GONE
        }

        binding.unitMeasurementLayout.setOnClickListener {
            navController.navigateWithDirections(SettingsFragmentDirections.actionToUnitMeasurement())
        }

        binding.reportSettingsLayout.setOnClickListener {
            navController.navigateWithDirections(SettingsFragmentDirections.actionToReportSettings())
        }

        binding.carbohydrateUnitsLayout.setOnClickListener {
            navController.navigateWithDirections(SettingsFragmentDirections.actionToCarbohydrateUnits())
        }

        binding.txtAccountPassword.setOnClickListener {
            // Password navigation happens only when isAccountReadyForUse() is true. Otherwise the
            // user is logged to analytics and sent to account creation.
            if (settingsViewModel.isAccountReadyForUse()) {

                // Even for a ready account, this server status check runs before navigation, and
                // when it holds only a dismissible feature-unavailable dialog is shown.
                if (DeviceInfo.isServerStatusTwenty()) {

                    requireContext().showAlertDialog {
                        setMessage(getString(R.string.feature_unavail))
                        setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                } else {
                    navController.navigateWithDirections(SettingsFragmentDirections.actionToAccountPassword())
                }
            } else {
                // The origin value tells the analytics event which row sent the user to account
                // creation; the account settings row sends a different value.
                val bundle = Bundle()
                bundle.putString("origin", "account_password")
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.MissingLink.LibreViewAccountRequired.key,
                    bundle
                )
                navController.navigateWithDirections(SettingsFragmentDirections.actionToCreateAccount("createAnAccountFragment"))
            }
        }

        // Checks run in order: account readiness, then server status, then network availability.
        // Navigation happens only when all three pass, and each failure has its own outcome.
        binding.txtAccountSettings.setOnClickListener {
            if (settingsViewModel.isAccountReadyForUse()) {
                if (DeviceInfo.isServerStatusTwenty()) {
                    requireContext().showAlertDialog {
                        setMessage(getString(R.string.feature_unavail))
                        setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                } else if (ConnectivityChecker.isNetworkAvailable(requireContext())) {
                    navController.navigateWithDirections(SettingsFragmentDirections.actionToAccountSettings())
                } else {
                    requireContext().showAlertDialog {
                        setMessage(getString(R.string.networkNotConnectedDefault))
                        setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                }
            } else {
                val bundle = Bundle()
                bundle.putString("origin", "account_settings")
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.MissingLink.LibreViewAccountRequired.key,
                    bundle
                )
                navController.navigateWithDirections(SettingsFragmentDirections.actionToCreateAccount("createAnAccountFragment"))
            }
        }

        // Navigation is requested before the sign-out event is logged, and this event carries no
        // extra bundle.
        binding.txtSignOut.setOnClickListener {
            navController.navigateWithDirections(SettingsFragmentDirections.actionToSignOut())
            ServiceDirectory.INSTANCE.analyticsManager.event(
                AnalyticsKeys.MissingLink.SignOut.key
            )
        }

        // The two glucose texts are filled by coroutines and appear after they resume, while the
        // carbohydrate text is set at once.
        initGlucoseUnitText()
        updateCarbohydrateUnitText()
        initTargetGlucoseRange()
    }

    /**
     * Handles the back button press.
     */
    private fun processBackPressed() {
        // Back presses never pop this fragment directly; navController is handed to NavigationUtil
        // instead.
        NavigationUtil.navigateToNavGraph(navController)
    }

    /**
     * Displays the user's selected glucose unit.
     */
    private fun initGlucoseUnitText() {
        // Launches on the main dispatcher, moves only the lazy unit read to IO, then sets the
        // label back on the main thread.
        lifecycleScope.launch {
            val userGlucoseUnit = withContext(Dispatchers.IO) {
                glucoseUnit
            }

            binding.settingsGlucoseUnitText.text = userGlucoseUnit.getLabel(requireContext())
        }
    }

    /**
     * Initializes the target glucose range based on the user-set glucose unit.
     */
    private fun initTargetGlucoseRange() {
        lifecycleScope.launch {
            val glucoseRange = withContext(Dispatchers.IO) {
                // Both bounds are read as mg/dL values; the mmol/L path converts them for display
                // only.
                Pair(GlucoseSettings.minGlucoseRangeMg, GlucoseSettings.maxGlucoseRangeMg)
            }
            val userGlucoseUnit = withContext(Dispatchers.IO) {
                glucoseUnit
            }

            // Any unit other than MG_PER_DECILITER, including MMOL_PER_LITER, takes the conversion
            // path.
            if (userGlucoseUnit == GlucoseUnit.MG_PER_DECILITER) {
                setTargetRangeMgDl(glucoseRange.first, glucoseRange.second)
            } else {
                setTargetRangeMmolL(glucoseRange.first, glucoseRange.second)
            }
        }
    }

    /**
     * Displays the mg/dL target glucose range.
     */
    private fun setTargetRangeMgDl(min: Int, max: Int) {
        // For example, a min of 70 and a max of 180 display as "70 - 180 mg/dL".
        binding.txtTargetGlucoseRange.text = "$min - $max mg/dL"
    }

    /**
     * Displays the mmol/L target glucose range.
     */
    private fun setTargetRangeMmolL(min: Int, max: Int) {
        // Each bound is converted separately from mg/dL to mmol/L before formatting.
        val minMmolL = GlucoseUnit.MMOL_PER_LITER.convert(min, GlucoseUnit.MG_PER_DECILITER)
        val maxMmolL = GlucoseUnit.MMOL_PER_LITER.convert(max, GlucoseUnit.MG_PER_DECILITER)

        // "%.1f" rounds to one decimal place, so 3.888 shows as 3.9, using the default locale's
        // decimal separator.
        binding.txtTargetGlucoseRange.text =
            "${String.format("%.1f", minMmolL)} - ${String.format("%.1f", maxMmolL)} mmol/L"
    }

    /**
     * Sets up the text displaying the user's selected carbohydrate unit.
     */
    private fun updateCarbohydrateUnitText() {
        // getCarbUnit() may be called twice; for any unit other than grams or servings the text
        // keeps its layout default.
        if (settingsManager.getCarbUnit() == CarbohydrateUnit.GRAMS) {
            binding.txtCarbohydratesValues.text = resources.getText(R.string.grams)
        } else if (settingsManager.getCarbUnit() == CarbohydrateUnit.SERVINGS) {
            // The string form of servingSize must parse as a float, or toFloat() throws
            // NumberFormatException.
            // With no serving size stored, the text keeps its layout default.
            val servingSizeString = settingsManager.getServingSize()?.toString()
            if (servingSizeString != null) {
                // The parsed float fills the format argument of the servingsWithGramsEquivalent
                // string resource.
                binding.txtCarbohydratesValues.text =
                    getString(R.string.servingsWithGramsEquivalent, servingSizeString.toFloat())
            }
        }
    }
}
