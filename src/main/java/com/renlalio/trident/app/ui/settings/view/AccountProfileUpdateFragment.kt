/*
 * Shows the account's profile for editing and sends changes through AccountProfileUpdateViewModel.
 * When the view is created, the fragment attaches its text watchers, date picker and submit
 * button. It then observes the view model's profile state and asks it to start. A loaded profile
 * fills the fields and triggers a minor check from the stored birth date, and the result shows or
 * hides the parent-name fields. Submitting validates the email and password, checks the chosen
 * birth date against the profile's minor rule and the configured minimum app age, then hands a
 * ProfileUpdateForm to the view model, whose update-started, error or updated states drive the
 * rest.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.renlalio.trident.app.binding.AccountProfileUpdateBinding
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.account.AccountProfileInfo
import com.renlalio.trident.app.profile.form.ProfileUpdateForm
import com.renlalio.trident.app.ui.settings.viewModel.AccountProfileUpdateViewModel
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.network.ConnectivityChecker
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.settings.constants.AppConstants
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.TimeUtils
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.text.SimpleDateFormat
import java.util.Locale

import org.joda.time.LocalDate
import org.joda.time.Years
import org.joda.time.format.DateTimeFormat

/**
 * Acts as its own toolbar navigation listener and as the date picker's callback, so the back arrow
 * and onDateSet both land in this class.
 */
class AccountProfileUpdateFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Scoped to this fragment by viewModels, so the profile state outlives configuration changes
     * for as long as the fragment does.
     */
    private val viewModel by viewModels<AccountProfileUpdateViewModel>()
    /**
     * Assigned in onCreateView; every member that touches views must run after that.
     */
    private lateinit var binding: AccountProfileUpdateBinding

    /**
     * Joda short date style; a null locale means the default locale, so the displayed birth date
     * follows the device's settings.
     */
    private val dateOfBirthFormatter = DateTimeFormat.shortDate().withLocale(null)

    /**
     * Each name flag is recomputed by its field's watcher as "text differs from the stored profile
     * value", and resetChangedFlags clears all of them except dobChanged.
     */
    private var firstNameChanged = false
    private var lastNameChanged = false
    private var dobChanged = false
    private var emailChanged = false
    private var parentFirstNameChanged = false
    private var parentLastNameChanged = false
    /**
     * Last profile received from the view model; the watchers, the minor-age checks, the
     * invalid-date dialog and the country code sent with an update all read from it.
     */
    private var currentAccountProfileInfo: AccountProfileInfo? = null
    /**
     * Birth date currently chosen in the form, which can differ from the stored one until an
     * update succeeds.
     */
    private var dateOfBirthSetting: LocalDate? = null
    /**
     * Formatted stored birth date; the date field's watcher compares against this text to set
     * dobChanged.
     */
    private var currentDobText: String? = null
    /**
     * Only written, from MinorCheckResult states.
     */
    private var isCurrentUserIsMinor : Boolean = false

    /**
     * Reacts to each view model state; every branch except ProfileLoading hides the progress bar
     * first.
     */
    private val updateProfileUiObserver = Observer<AccountProfileUpdateViewModel.ProfileState> { state ->
        when (state) {
            is AccountProfileUpdateViewModel.ProfileState.ProfileLoaded -> {
                binding.progressBar.hide()
                // Records that a profile has been shown, so later MinorCheckResult states also
                // switch the parent fields.
                onlyForShowAccount = true
                currentAccountProfileInfo = state.accountProfileInfo
                // The stored date is sent for a minor check before the fields are filled; the
                // answer arrives later as a MinorCheckResult state.
                saveDobToViewModel(state.accountProfileInfo?.dateOfBirth.toString())
                populateFields(state.accountProfileInfo)
            }
            AccountProfileUpdateViewModel.ProfileState.ProfileLoading -> {
                binding.progressBar.show()
            }
            is AccountProfileUpdateViewModel.ProfileState.ProfileUpdateStarted -> {
                binding.progressBar.hide()
                // Unless DeviceInfo reports the initial account as a minor, a chosen date that
                // would turn an adult profile into a minor while the parent fields are hidden
                // stops the update and brings up the invalid-date dialog.
                if (!DeviceInfo.isInitialAccountCreatedMinor() && isDobInvalidWithoutParents()) {
                    showInvalidDobDialog()
                } else {
                    // Only after this check does the view model continue the update.
                    viewModel.updateProfileStep()
                }
            }
            is AccountProfileUpdateViewModel.ProfileState.ProfileError -> {
                binding.progressBar.hide()
                requireContext().showAlertDialog {
                    setMessage(state.errorMessage)
                    // Pressing OK makes the profile carried by the error state the new comparison
                    // base for the watchers and age checks.
                    setPositiveButton(getString(R.string.ok)) { _, _ -> currentAccountProfileInfo = state.currentAccountProfileInfo }
                }
            }
            is AccountProfileUpdateViewModel.ProfileState.ProfileUpdated -> {
                binding.progressBar.hide()
                currentAccountProfileInfo = state.accountProfileInfo
                // Refilling the fields also resets the chosen birth date and the changed flags to
                // the saved values.
                populateFields(state.accountProfileInfo)
                tridentMainViewModel.updateDrawerUsername()
                // Leaves the screen once the save has succeeded.
                onBackPressed()
            }
            is AccountProfileUpdateViewModel.ProfileState.MinorCheckResult -> {
                binding.progressBar.hide()
                // Before any profile has loaded, only the minor flag is stored and the layout is
                // left as it is.
                if (onlyForShowAccount){
                    setMinorFieldsVisible(state.isMinor)
                    setCurrentUserIsMinor(state.isMinor)
                } else{
                    setCurrentUserIsMinor(state.isMinor)
                }
            }
        }
    }

    private fun watchFirstName() {
        binding.edtUpdateProfileFirstName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // True when the text is non-null and differs from the stored first name; with no
                // stored name, any text counts as changed.
                firstNameChanged = s?.let {
                    currentAccountProfileInfo?.firstName?.contentEquals(s) != true
                } == true
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

    }
    /**
     * Starts false and is set true by the first ProfileLoaded state.
     */
    private var onlyForShowAccount = false
    private fun watchParentFirstName() {
        binding.edtUpdateProfileParentFirstName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Same rule as the first-name watcher, compared against the stored parent first
                // name.
                parentFirstNameChanged = s?.let {
                    currentAccountProfileInfo?.parentFirstName?.contentEquals(s) != true
                } == true
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

    }
    private fun watchParentLastName() {
        binding.edtUpdateProfileParentLastName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                parentLastNameChanged = s?.let {
                    currentAccountProfileInfo?.parentLastName?.contentEquals(s) != true
                } == true
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

    }
    private fun watchLastName() {
        binding.edtUpdateProfileLastName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                lastNameChanged = s?.let {
                    currentAccountProfileInfo?.lastName?.contentEquals(s) != true
                } == true
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    private fun setupSubmitButton() {
        binding.btnSubmitUpdateProfile.setOnClickListener {
            submitProfileUpdate()
        }
    }

    /**
     * Shown when a new birth date would make an adult profile a minor; pressing OK puts the stored
     * birth date back into the form through setDateOfBirth.
     */
    private fun showInvalidDobDialog() {
        requireContext().showAlertDialog {
            setMessage(R.string.invalidProfileDOB)
            setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                setDateOfBirth(currentAccountProfileInfo?.dateOfBirth)
            }
        }
    }

    /**
     * Runs on submit: reads the form, validates it, then chooses between the invalid-date dialog,
     * the too-young warning and a direct send.
     */
    private fun submitProfileUpdate() {
        with(binding) {
            // Names and email are trimmed; the password is kept exactly as typed.
            val firstName = edtUpdateProfileFirstName.text.toString().trim()
            val lastName = edtUpdateProfileLastName.text.toString().trim()
            val parentFirstName = edtUpdateProfileParentFirstName.text.toString().trim()
            val parentLastName = edtUpdateProfileParentLastName.text.toString().trim()
            val email = edtUpdateProfileEmail.text.toString().trim()
            val password = edtUpdateProfilePassword.text.toString()

            // The || stops at the first failure, so an invalid email leaves the password field's
            // error state untouched.
            if (!validateEmail(email) || !validatePassword(password)) return

            hideKeyboard()
            // Same check as in the ProfileUpdateStarted branch, made here before anything is sent.
            if (isDobInvalidWithoutParents() && DeviceInfo.isInitialAccountCreatedMinor() == false) {
                showInvalidDobDialog()
            } else {
                // Example: with a configured minimum of 13, a chosen birth date giving 12 full
                // years shows the warning; OK still sends the update, and Cancel sends nothing.
                if (isBelowAppMinimumAge(dateOfBirthSetting)) {
                    requireContext().showAlertDialog {
                        setMessage(R.string.tooYoungWarningMessage)
                        setPositiveButton(R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                            sendProfileUpdate(
                                firstName,
                                lastName,
                                parentFirstName,
                                parentLastName,
                                email,
                                password,
                                dateOfBirthSetting
                            )
                        }
                        setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    }
                } else {
                    // When the age reaches the minimum, the chosen date is sent, falling back to
                    // the stored one.
                    sendProfileUpdate(firstName, lastName, parentFirstName, parentLastName, email, password,dateOfBirthSetting ?: (currentAccountProfileInfo?.dateOfBirth)!!)
                }
            }
        }
    }

    /**
     * The email field is disabled in initializeUi, so this checks the loaded value. An invalid
     * result puts the validator's message on the field and logs an analytics event with the
     * invalid-user-name reason; a valid result clears the error.
     */
    private fun validateEmail(email: String): Boolean =
        when (val emailValidationResult = InputValidator.validateEmail(email)) {
            is InputValidator.ValidationResult.Invalid -> {
                binding.edtUpdateProfileEmail.error = emailValidationResult.errorMsg
                val bundle = Bundle()
                bundle.putString("app_error_reason", "ns_invalid_user_name")
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)
                false
            }
            InputValidator.ValidationResult.Valid -> {
                binding.edtUpdateProfileEmail.error = null
                true
            }
        }

    /**
     * Minors get visible parent-name fields and minor-specific hints for their own names;
     * otherwise the parent fields are removed from the layout, which is the state
     * isDobInvalidWithoutParents tests for.
     */
    private fun setMinorFieldsVisible(isMinor: Boolean) {
        if (isMinor) {
            binding.parentLastNameLayout.visibility = View.VISIBLE
            binding.parentFirstNameLayout.visibility = View.VISIBLE
            binding.lastNameLayout.hint = getString(R.string.minorLastName)
            binding.firstNameLayout.hint = getString(R.string.minorFirstName)
        } else {
            binding.parentLastNameLayout.visibility = View.GONE
            binding.parentFirstNameLayout.visibility = View.GONE
            binding.firstNameLayout.hint = getString(R.string.firstName)
            binding.lastNameLayout.hint = getString(R.string.lastName)
        }
    }
    /**
     * Works like validateEmail, but also sends an account-creation analytics event that marks a
     * password requirements error.
     */
    private fun validatePassword(password: String): Boolean =
        when (val pwdValidationResult = InputValidator.validatePassword(password)) {
            is InputValidator.ValidationResult.Invalid -> {
                binding.edtUpdateProfilePassword.error = pwdValidationResult.errorMsg
                val bundle =  Bundle()
                bundle.putString("app_error_reason", "ns_invalid_password")
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.MissingLink.AccountCreation.key,
                    Bundle().apply {
                        putString("account_creation_success", "password_requirements_error")
                    }
                )
                false
            }
            InputValidator.ValidationResult.Valid -> {
                binding.edtUpdateProfilePassword.error = null
                true
            }
        }

    /**
     * Called once from onViewCreated; country and email become read-only, and the password watcher
     * controls whether submit is enabled.
     */
    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(this, R.string.account, R.drawable.ic_arrow_back)
        watchFirstName()
        watchLastName()
        setupDobField()
        watchParentFirstName()
        watchParentLastName()
        disableCountryField()
        disableEmailField()
        setupSubmitButton()
        setupPasswordWatcher()
    }

    /**
     * Counts whole years from the birth date up to the app's current date from TimeUtils; a
     * birthday one day short of the 16th gives 15.
     */
    private fun calculateAge(dob: LocalDate): Int {
        val currentDate = TimeUtils.currentDateTime(AppCore.timeOsFunctions).toLocalDate()
        return Years.yearsBetween(dob, currentDate).years
    }

    // True when the entered date of birth makes an adult profile a minor while the parent fields are hidden.
    private fun isDobInvalidWithoutParents(): Boolean {
        return isBelowProfileMinimumAge(dateOfBirthSetting) &&
                !isBelowProfileMinimumAge(currentAccountProfileInfo?.dateOfBirth) &&
                binding.parentFirstNameLayout.visibility == View.GONE &&
                binding.parentLastNameLayout.visibility == View.GONE
    }
    /**
     * Example: minorRule 18 and an age of 17 gives true. A null date gives false, and a missing
     * minorRule becomes 0, which no age falls below.
     */
    private fun isBelowProfileMinimumAge(dob: LocalDate?): Boolean {
        return dob?.let { calculateAge(it) < (currentAccountProfileInfo?.minorRule ?: 0) } == true
    }

    /**
     * Compares whole years against the AppMinimumAge config value, parsed as an integer.
     */
    private fun isBelowAppMinimumAge(dob: LocalDate?): Boolean {
        val age: Years = Years.yearsBetween(dob, TimeUtils.currentDateTime(AppCore.timeOsFunctions).toLocalDate())
        val minimumAgeConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.AppMinimumAge.toString())?.configValue
        val appMinYears = Years.years(minimumAgeConfig!!.toInt())
        return age.isLessThan(appMinYears)
    }

    private fun showDatePicker() {
        val currentTime = TimeUtils.currentDateTime(AppCore.timeOsFunctions)
        // With no date chosen yet, the picker opens AppConstants.defaultAge before today.
        val dateToShow = dateOfBirthSetting ?: currentTime.toLocalDate().minus(AppConstants.defaultAge)

        // The picker takes zero-based months, hence monthOfYear - 1; onDateSet adds the 1 back.
        val fragment = DatePickerDialog.newInstance(
            this@AccountProfileUpdateFragment,
            dateToShow.year,
            dateToShow.monthOfYear - 1,
            dateToShow.dayOfMonth
        )

        // Opens on the year view only when no date has been chosen yet.
        fragment.showYearPickerFirst(dateOfBirthSetting == null)
        // Today is the latest selectable date, so a future birth date cannot be picked.
        fragment.setMaxDate(currentTime.toCalendar(Locale.getDefault()))
        // The picker is dismissed when the activity pauses.
        fragment.dismissOnPause(true)
        fragment.show(requireActivity().supportFragmentManager, "calendar_picker")
        fragment.setCancelText(R.string.cancel_UPPERCASE)
    }

    /**
     * Writes the profile into every field and makes its birth date the current choice; the
     * password field is always emptied.
     */
    private fun populateFields(info: AccountProfileInfo) {
        with(binding) {
            edtUpdateProfileFirstName.setText(info.firstName)
            edtUpdateProfileLastName.setText(info.lastName)
            edtUpdateProfileParentFirstName.setText(info.parentFirstName)
            edtUpdateProfileParentLastName.setText(info.parentLastName)
            edtUpdateProfileCountryName.setText(AppConstants.getCountryName(requireContext(), info.country ?: ""))
            edtUpdateProfileEmail.setText(info.email)
            edtUpdateProfilePassword.setText(null)

            dateOfBirthSetting = LocalDate(info.dateOfBirth)
            // currentDobText is set before setText, so the date watcher sees equal text and leaves
            // dobChanged false.
            currentDobText = dateOfBirthFormatter.print(info.dateOfBirth)
            edtUpdateProfileDateOfBirth.setText(currentDobText)

            // The setText calls above fire the name watchers; clearing afterwards leaves those
            // flags false whatever the watchers computed.
            resetChangedFlags()
        }
    }

    private fun setupPasswordWatcher() {
        binding.edtUpdateProfilePassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Submit is enabled only while the password has at least one character, so
                // emptying it in populateFields disables the button.
                binding.btnSubmitUpdateProfile.isEnabled = binding.edtUpdateProfilePassword.text.toString().length > 0
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun resetChangedFlags() {
        firstNameChanged = false
        lastNameChanged = false
        emailChanged = false
        parentLastNameChanged = false
        parentFirstNameChanged = false
    }


    /**
     * Turns the ISO text yyyy-MM-dd of the stored Joda date into eight digits without dashes for
     * the view model's minor check.
     */
    private fun saveDobToViewModel(dob: String) {
        val formattedDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dob.toString())
        val dobNumeric = SimpleDateFormat("yyyyMMdd", Locale.US).format(formattedDate)
        viewModel.checkIfUserIsMinor(dobNumeric)
    }

    /**
     * The date parameter shadows the field of the same name, so the value passed in by
     * submitProfileUpdate is the one sent.
     */
    private fun sendProfileUpdate(
        firstName: String?,
        lastName: String?,
        parentFirstName: String?,
        parentLastName: String?,
        email: String,
        password: String,
        dateOfBirthSetting: LocalDate?
    ) {
        // Without a network, only an alert is shown and the view model is not called.
        if (ConnectivityChecker.isNetworkAvailable(requireContext())) {
            // Country is not editable, so the stored profile's country code is always the one
            // sent.
            viewModel.startProfileUpdate(
                ProfileUpdateForm(
                    firstName = firstName,
                    lastName = lastName,
                    parentFirstName = parentFirstName,
                    parentLastName = parentLastName,
                    password = password,
                    email = email,
                    dateOfBirth = dateOfBirthSetting!!,
                    countryCode = currentAccountProfileInfo?.country
                )
            )
        } else {
            requireContext().showAlertDialog {
                setMessage(R.string.networkNotConnectedDefault)
                setPositiveButton(getString(R.string.ok)) { dialog,_ ->
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Updates both the chosen date and the field, and moves the cursor to the end of the new text;
     * a null date clears the field.
     */
    private fun setDateOfBirth(date: LocalDate?) {
        dateOfBirthSetting = date
        date?.let {
            with(binding.edtUpdateProfileDateOfBirth) {
                setText(dateOfBirthFormatter.print(dateOfBirthSetting))
                setSelection(dateOfBirthFormatter.print(dateOfBirthSetting).length)
            }
        } ?: binding.edtUpdateProfileDateOfBirth.setText(null as String?)
    }

    private fun disableCountryField() {
        binding.edtUpdateProfileCountryName.isEnabled = false
    }

    private fun disableEmailField() {
        binding.edtUpdateProfileEmail.isEnabled = false
    }

    /**
     * Clicking the date field opens the picker. The watcher sets dobChanged when the text differs
     * from currentDobText, and leaves it false before any profile has loaded.
     */
    private fun setupDobField() {
        binding.edtUpdateProfileDateOfBirth.setOnClickListener {
            showDatePicker()
        }
        binding.edtUpdateProfileDateOfBirth.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val dobText = currentDobText
                dobChanged = dobText != null && s != null && !dobText.contentEquals(s)
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Converts the picker's zero-based month back to Joda's one-based month.
        setDateOfBirth(LocalDate(year, monthOfYear + 1, dayOfMonth))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached to the container here; the fragment manager adds the returned root.
        binding = AccountProfileUpdateBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The toolbar's back arrow behaves like the back button.
     */
    override fun onNavigationClick() = onBackPressed()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The watchers and listeners are attached before observing and loading. The observer is
        // registered before fragmentStart so the loading states are not missed.
        initializeUi()
        viewModel.profileLiveData.observe(viewLifecycleOwner, updateProfileUiObserver)
        viewModel.fragmentStart()
    }

    /**
     * Public setter; the observer calls it for every MinorCheckResult.
     */
    fun setCurrentUserIsMinor(isMinor: Boolean) {
        this.isCurrentUserIsMinor = isMinor
    }
}
