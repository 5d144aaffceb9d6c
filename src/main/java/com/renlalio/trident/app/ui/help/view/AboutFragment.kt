/*
 * Fills the About screen from several sources: app configuration flags and values, the system
 * configuration from the startup navigator, device build properties, and the stored sensor list.
 * onCreateView inflates the binding, and onViewCreated then calls populateAboutDetails, which sets
 * the texts and runs the helpers that show or hide each optional section. Every helper writes
 * through the lateinit binding, so none of them may run before onCreateView. Back presses go to
 * the home screen, and the toolbar navigation icon asks the shared main view model to toggle the
 * drawer.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.binding.AboutBinding
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys.AboutMenuBranding
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys.AndroidUdi
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys.ManufacturerAddress
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys.ShowBuildDateOnAboutScreen
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys.ShowCeMark
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys.ShowMedicalDeviceOnAboutScreen
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys.ShowPartOfFamilyMessage
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys.ShowUdi
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys.SkuNumber
import com.renlalio.trident.app.entities.AppConfigEntity
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3DPCRLInterface
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.settings.constants.AppConstants
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.addMinutes
import com.renlalio.trident.app.util.NavigationUtil
import com.freestylelibre3.app.gb.R
import java.util.Date

class AboutFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private val TAG: String = javaClass.name
    private val startupManager: StartUpNavigator = StartUpNavigator
    /**
     * Assigned in onCreateView, so it is only safe to read from onViewCreated onward.
     */
    private lateinit var binding: AboutBinding
    /**
     * Status value that marks a sensor as ended early; populateSensorInfo turns it into the
     * expired flag for the warranty code.
     */
    private val SESNOR_STATUS_ENDED_EARLY = 0x4

    /**
     * The config value is a string resource name, not the name itself. If getIdentifier finds no
     * match it returns 0, getString(0) throws, and the catch keeps the raw key, so the screen then
     * shows the key text.
     */
    private fun loadAppName(): String {
        var appName = AppConfig.retrieveConfigurationForKey(AboutMenuBranding.toString())
            .toString()

        /* With the key name being input from App Config
         * a valid application name would be loaded.
         */
        try {
            // get the resources object
            val resources = resources
            val id = resources.getIdentifier(appName, "string", context?.packageName)
            appName = resources.getString(id)
        } catch (exception: Exception) {
            val message = "Exception when getting AppName using key $appName \n Exception: ${exception.localizedMessage}"
        }
        return appName
    }

    private fun updateBuildDateVisibility() {
        // Kotlin's toBoolean is true only for "true" in any case, so a missing, "yes" or "1" value
        // hides the build date.
        val value = AppConfig.retrieveConfigurationForKey(ShowBuildDateOnAboutScreen.toString())
            .toString()

        //Decide whether to display the Build Date on About Screen
        //depending upon the App Config setting
        if (value.toBoolean()) {
            // Build Date is in the format ISO 8601 Date
            val buildDateOfManufacturer = this.getString(R.string.dateOfManufacture)

            val buildDateTemplate = "$buildDateOfManufacturer\n"
            val appBuildDate = "2022-01-08"
            val buildDate = "$buildDateTemplate$appBuildDate"

            binding.buildDateIcon.visibility = View.VISIBLE
            binding.buildDateLabel.visibility = View.VISIBLE
            binding.buildDateLabel.text = buildDate
        } else {
            binding.buildDateLabel.visibility = View.GONE
            binding.buildDateIcon.visibility = View.GONE
        }
    }

    /**
     * The CE mark, the EC REP icon and the mailing address always share one visibility, driven by
     * one config flag.
     */
    private fun updateCeMarkVisibility() {
        if(AppConfig.retrieveConfigurationForKey(ShowCeMark.toString()).toString().toBoolean()) {
            binding.ceMark.visibility = View.VISIBLE
            binding.ecrepIcon.visibility = View.VISIBLE
            binding.mailingAddress.visibility = View.VISIBLE
        } else {
            binding.ceMark.visibility = View.GONE
            binding.ecrepIcon.visibility = View.GONE
            binding.mailingAddress.visibility = View.GONE
        }
    }

    /**
     * Order matters only in that every write needs binding. The helpers at the end each own their
     * section's visibility, so this method does not set it for them.
     */
    private fun populateAboutDetails() {
        binding.appNameValue.text = loadAppName()

        if (AppConfig.retrieveConfigurationForKey(ShowPartOfFamilyMessage.toString()).toString().toBoolean()) {
            binding.partOfSystemText.visibility = View.VISIBLE
        } else {
            binding.partOfSystemText.visibility = View.GONE
        }

        // Only the major part is shown. For example "3.3.1" splits on dots into ["3","3","1"], and
        // parts[0] gives "3". dropLastWhile removes empty pieces left by a trailing dot.
        val appVersion: String = "3.3.1"
        val parts =
            appVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val appSoftwareVersion = parts[0]
        binding.softwareReleaseVersion.text = appSoftwareVersion

        val systemConfig = startupManager.loadSystemConfiguration()
        // systemConfig may be null. If the number is null or blank, the label and value keep
        // whatever visibility the layout gives them, because this code only ever makes them
        // visible.
        val appRegistrationNumber = systemConfig?.appRegistrationNumber
        if (!appRegistrationNumber.isNullOrBlank()) {
            binding.registrationNumberLabel.visibility = View.VISIBLE
            binding.registrationNumberValue.visibility = View.VISIBLE
            binding.registrationNumberValue.text = appRegistrationNumber
        }


        // Uses the same rule as the registration number: the rows are shown only for a non-blank
        // value.
        val appProductStandardNumber = systemConfig?.appProductStandardNumber
        if (!appProductStandardNumber.isNullOrBlank()) {
            binding.productStandardNumberLabel.visibility = View.VISIBLE
            binding.productStandardNumberValue.visibility = View.VISIBLE
            binding.productStandardNumberValue.text = appProductStandardNumber
        }

        binding.osVersion.text = Build.VERSION.RELEASE
        binding.phoneModel.text = String.format(
            "%s (%s)",
            Build.MODEL,
            Build.MANUFACTURER
        )
        binding.appCountry.text = AppConstants.getCountryName(requireContext(), DeviceInfo.getCountryCode())
        val manufacturerAddressConfig : AppConfigEntity? = AppConfigRepository.findByName(ManufacturerAddress.toString())
        // The expression is nullable, so a missing config row makes the text read "null" rather
        // than empty. The SKU below behaves the same way.
        binding.manufacturerAddress.text = (manufacturerAddressConfig?.configValue).toString()
        val skuConfig : AppConfigEntity? = AppConfigRepository.findByName(SkuNumber.toString())
        binding.skuNumber.text = (skuConfig?.configValue).toString()

        populateSensorInfo()
        updateBuildDateVisibility()
        updateMedicalDeviceVisibility()
        updateCeMarkVisibility()
        updateUdiInfo()
    }

    /**
     * Each listed sensor adds its serial on one line and a status line built from a warranty code.
     * Blocks are separated by a newline, and an empty or null list shows the not-present message
     * instead.
     */
    private fun populateSensorInfo() {
        val last3sensors: List<SensorEntity>? =  SensorRepository.getAll()
        if (last3sensors.isNullOrEmpty()) {
            binding.last3sensors.text = getString(R.string.sensorNotPresent)
        } else {
            val sensorText = StringBuilder()
            // Newest sensors first, at most three of them
            val recentSensors = if (last3sensors.size <= 3) {
                SensorRepository.getAll()!!.reversed()
            } else {
                SensorRepository.getAll()!!.reversed().subList(0, 3)
            }
            recentSensors.forEachIndexed { index, sensor ->
                if (index > 0) {
                    sensorText.append("\n")
                }
                // Only the ended-early status counts as expired. Any other status passes false.
                val expired = sensor.status == SESNOR_STATUS_ENDED_EARLY

                val warranty: Int =  sensor.currentLifeCount
                // The end time is a new Date copied from the activation time, moved by
                // currentLifeCount through addMinutes, so activationDateUTC itself is not passed
                // in altered.
                val data =
                    libre3DPCRLInterface.getInstance().getWarrantyCode(
                            sensor.serialNumber,
                            sensor.productType,
                            sensor.activationDateUTC,
                            Date(sensor.activationDateUTC.time).addMinutes(warranty),
                            AppClock.getCurrentTime(),
                            expired
                        )

                sensorText.append("${sensor.serialNumber}\n")
                // The sensorStatus string resource takes the warranty code as its format argument.
                sensorText.append(this.getString(R.string.sensorStatus, data))
            }
            if (sensorText.isNotEmpty()) {
                binding.last3sensors.text = sensorText.toString()
            }
        }
    }

    private fun updateMedicalDeviceVisibility() {
        val value =
            AppConfig.retrieveConfigurationForKey(ShowMedicalDeviceOnAboutScreen.toString())
                .toString()

        //Decide whether to display the Medical Device on About Screen
        //depending upon the App Config setting
        if (value.toBoolean())
            binding.medicalDeviceLabel.visibility = View.VISIBLE
        else
            binding.medicalDeviceLabel.visibility = View.GONE
    }

    /**
     * The full version text is always set, even when the UDI rows are hidden.
     */
    private fun updateUdiInfo() {
        val udiValues = AppConfig.retrieveConfigurationForKey(ShowUdi.toString()).toString()
        val value = udiValues.toBoolean()
        val androidUdi = AppConfig.retrieveConfigurationForKey(AndroidUdi.toString()).toString()
        binding.softwareFullVersion.text = "3.3.1.9109"

        // Both the flag and a non-empty UDI are needed. For a UDI "X" the value reads
        // "(01)X(8012)3.3.1.9109". When shown, the rows keep their layout visibility.
        if (value && androidUdi.isNotEmpty()) {
            binding.udiValue.text = String.format("(01)%s(8012)%s", androidUdi, "3.3.1.9109")
        } else {
            binding.udiLabel.visibility = View.GONE
            binding.udiValue.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing the fragment as lifecycle owner ties the back callback to this fragment's
        // lifecycle, so the callback is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = AboutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /* Initialize the title resource id onto the toolbar
         */
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(this, R.string.about, R.drawable.ic_menu)
        binding.toolbar.toolbarLayout.setAccessibilityContentDescription(0)

        // Runs after the binding exists and the toolbar is set up. Every label is filled once per
        // view creation.
        populateAboutDetails()
    }

    /**
     * Back always goes to home instead of popping the back stack.
     */
    private fun processBackPressed() {
        NavigationUtil.navigateToHome(navController)
    }

    override fun onNavigationClick() {
        // The fragment implements AppToolbar.NavigationClickListener, so the menu icon shown in
        // onViewCreated calls this to open or close the drawer.
        tridentMainViewModel.shouldToggleDrawer()
    }
}
