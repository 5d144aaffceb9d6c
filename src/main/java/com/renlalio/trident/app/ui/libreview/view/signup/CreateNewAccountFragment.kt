/*
 * Collects a first name, last name and picker-chosen birth date for a LibreView account signup,
 * enabling the next button from the combined non-blank checks of the three fields. On next, a date
 * under the configured minimum age first shows a warning the user must confirm, then the date goes
 * to the shared signup view model's minor check as yyyyMMdd text. The minor-check result submits
 * the name and birthdate form, and the view model's create-account state then picks the minor or
 * adult registration screen. Toolbar and system back both reset the account stage, notify the view
 * model and pop the back stack.
 */
package com.renlalio.trident.app.ui.libreview.view.signup

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.binding.CreateNewAccountBinding
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.account.AccountManager.AccountStage
import com.renlalio.trident.app.profile.form.NameAndBirthdateForm
import com.renlalio.trident.app.libreaccount.login.LibreAccountSignupViewModel
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.settings.constants.AppConstants
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.TimeUtils
import com.renlalio.trident.app.util.combine.BooleanCombiner
import com.renlalio.trident.app.util.navigateWithDirections
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import com.jakewharton.rxbinding2.widget.RxTextView
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Locale
import org.apache.commons.lang3.StringUtils
import org.joda.time.LocalDate
import org.joda.time.Years
import org.joda.time.format.DateTimeFormat

class CreateNewAccountFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener, DatePickerDialog.OnDateSetListener {

    private lateinit var binding: CreateNewAccountBinding
    /**
     * Scoped to the account navigation graph, so every fragment in that graph shares this one
     * signup view model instance.
     */
    private val signupViewModel: LibreAccountSignupViewModel by navGraphViewModels(R.id.libreview_account_graph)
    /**
     * Assigned in bindNextButton, and onDestroy reads it, so onViewCreated must have run before
     * the fragment is destroyed.
     */
    private lateinit var userDetailsDisposable: Disposable
    /**
     * Stays null until the picker sets a date, and a next click does nothing while it is null.
     */
    private var dateOfBirth: LocalDate? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CreateNewAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The back arrow's clicks come back through onNavigationClick, and the analytics event marks
     * this account creation with the LibreView type.
     */
    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.createNewAccountText,
            R.drawable.ic_arrow_back
        )

        setupDateOfBirthField()
        createFormValidation()
        bindNextButton()

        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, Bundle().apply {
            putString("create_an_account_type", "LibreView")
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Each create-account state the view model emits is routed by createNewAccountObserver to
        // a registration screen.
        signupViewModel.getCreateNewAccountEvent().observe(viewLifecycleOwner, createNewAccountObserver)
        signupViewModel.navigateToCreateNewAccount()
    }

    private fun bindNextButton() {
        // The button's enabled flag follows the combined validity stream, and bindView ends the
        // subscription when the button detaches.
        userDetailsDisposable = createFormValidation()
            .compose(RxLifecycleAndroid.bindView(binding.btnDOBNext))
            .subscribe(binding.btnDOBNext::setEnabled)
        binding.btnDOBNext.setOnClickListener {
            hideKeyboard()
            val date = dateOfBirth
            date?.let {
                // An under-age user can still continue by confirming the warning, while cancel
                // leaves them on this screen.
                if(isUnderMinimumAge(it)){
                    requireContext().showAlertDialog {
                        setMessage(getString(R.string.tooYoungWarningMessage))
                        setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            submitDateOfBirth()
                        }
                        setNegativeButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                }else{
                    submitDateOfBirth()
                }
            }
        }
    }


    /**
     * Maps the view model's account state to a navigation action, minor state to the minor
     * registration screen and adult state to the adult one.
     */
    private val createNewAccountObserver: Observer<LibreAccountSignupViewModel.CreateAccountState>  = Observer {
        when (it) {
            LibreAccountSignupViewModel.CreateAccountState.CreateMinorAccount -> {
                navController.navigateWithDirections(CreateAccountFragmentDirections.actionToMinorRegistrationFragment())
            }

            LibreAccountSignupViewModel.CreateAccountState.CreateAdultAccount -> {
                navController.navigateWithDirections(CreateAccountFragmentDirections.actionToAdultRegistrationFragment())
            }
        }
    }

    /**
     * Shows the progress bar while the minor check runs, shows its error message in a dialog, or
     * submits the form with the returned minor flag; other states are ignored.
     */
    private val isMinorObserver: Observer<LibreAccountSignupViewModel.IsMinorState> =
        Observer {

            when (it) {

                LibreAccountSignupViewModel.IsMinorState.IsMinorLoading -> {
                    binding.progressBar.show()
                }

                is LibreAccountSignupViewModel.IsMinorState.IsMinorError -> {
                    binding.progressBar.hide()
                    requireContext().showAlertDialog {
                        setMessage(it.errorMessage)
                        setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                }

                is LibreAccountSignupViewModel.IsMinorState.IsMinorResult -> {
                    binding.progressBar.hide()
                    submitUserDetails(it.isMinor)
                }

                else -> {

                }
            }
        }

    private fun submitUserDetails(isMinor: Boolean) {
        // Reads the field text when submitting, so any edits made during the minor check are
        // included.
        val formContainer = NameAndBirthdateForm(
            firstname = binding.edtFirstName.text.toString(),
            lastname = binding.edtLastName.text.toString(),
            birthDate = dateOfBirth,
            isMinorUser = isMinor,
        )
        signupViewModel.submitNameAndBirthdate(formContainer)
    }

    // Typing is disabled; the date is chosen from a picker opened on touch
    @SuppressLint("ClickableViewAccessibility")
    private fun setupDateOfBirthField() {
        // A null key listener blocks keyboard input while the field still receives touches.
        binding.edtDateOfBirth.keyListener = null
        // Only ACTION_UP opens the picker and consumes the event, and other touch actions fall
        // through to the field.
        binding.edtDateOfBirth.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                showDatePicker()
                true
            } else
                false
        }
    }

    private fun showDatePicker() {
        val today = TimeUtils.currentDateTime(AppCore.timeOsFunctions)
        // The picker opens on the chosen date, or today minus AppConstants.defaultAge when no date
        // is chosen yet.
        val initialDate = dateOfBirth ?: today.toLocalDate().minus(AppConstants.defaultAge)
        val datePickerDialog = DatePickerDialog.newInstance(
            this,
            initialDate.year,
            initialDate.monthOfYear - 1,
            initialDate.dayOfMonth
        ).apply {
            // The year list opens first only when no date has been chosen yet.
            showYearPickerFirst(dateOfBirth == null)
            // Capping at today blocks birth dates in the future.
            setMaxDate(today.toCalendar(Locale.getDefault()))
            dismissOnPause(true)
        }
        datePickerDialog.show((activity as TridentMainActivity).supportFragmentManager, "time_picker")
        datePickerDialog.setCancelText(R.string.cancel_UPPERCASE)
    }

    private fun submitDateOfBirth() {
        signupViewModel.getIsMinorEvent().observe(
            viewLifecycleOwner,
            isMinorObserver
        )
        val sdfInput = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // LocalDate prints as yyyy-MM-dd, which is reparsed and printed compactly, so 2001-04-09
        // becomes 20010409; the click guard ensures dateOfBirth is set here.
        val newDate = sdfInput.parse(dateOfBirth?.toString())
        val sdfOutput = SimpleDateFormat("yyyyMMdd", Locale.US)
        val birthday = sdfOutput.format(newDate)
        signupViewModel.checkIfUserIsMinor(birthday)
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Turns the picker's zero-based month back into Joda's numbering, so 11 becomes December
        // (12).
        setDateOfBirth(LocalDate(year, monthOfYear + 1, dayOfMonth))
    }

    private fun setDateOfBirth(dateOfBirth: LocalDate?) {
        this.dateOfBirth = dateOfBirth
        if (dateOfBirth != null) {
            // Uses Joda's short date style, and a null locale means the default locale is used
            // when printing.
            val shortDate = DateTimeFormat.shortDate().withLocale(null)
            binding.edtDateOfBirth.setText(shortDate.print(this.dateOfBirth))
            // Puts the cursor after the printed date.
            binding.edtDateOfBirth.setSelection(shortDate.print(this.dateOfBirth).length)
        } else {
            binding.edtDateOfBirth.setText(null)
        }
    }

    private fun createFormValidation(): Observable<Boolean> {
        val firstNameValidation =
            RxTextView.textChanges(binding.edtFirstName).map(this::isFirstNameValid)
        val lastNameValidation = RxTextView.textChanges(binding.edtLastName).map(this::isLastNameValid)
        val dateOfBirthValidation =
            RxTextView.textChanges(binding.edtDateOfBirth).map(this::isDateOfBirthValid)

        // BooleanCombiner.all merges the three per-field validity streams into the single stream
        // that drives the next button.
        return BooleanCombiner.all(
            *arrayOf(
                firstNameValidation,
                lastNameValidation,
                dateOfBirthValidation
            )
        )
    }

    /**
     * StringUtils.isNotBlank rejects empty and whitespace-only text, and the same check guards the
     * last name and the date field.
     */
    private fun isFirstNameValid(firstName: CharSequence) = StringUtils.isNotBlank(firstName)

    private fun isLastNameValid(lastName: CharSequence) = StringUtils.isNotBlank(lastName)

    private fun isDateOfBirthValid(dateOfBirth: CharSequence) = StringUtils.isNotBlank(dateOfBirth)

    private fun isUnderMinimumAge(dateOfBirth: LocalDate): Boolean{
        // yearsBetween counts only whole years, so someone one day short of their 18th birthday
        // counts as 17.
        val age = Years.yearsBetween(dateOfBirth, TimeUtils.currentDateTime(AppCore.timeOsFunctions).toLocalDate())
        // The minimum age comes from app config, and a missing entry throws through !! while a
        // non-numeric value throws in toInt.
        val minimumAge = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.AppMinimumAge.toString())?.configValue!!
        return age.isLessThan(Years.years(minimumAge.toInt()))
    }

    private fun processBackPressed() {
        // The account stage is set to PopGraph before the view model is told and the screen is
        // popped.
        Bootstrapper.libreAccountManager.setAccountStage(AccountStage.PopGraph)
        signupViewModel.navigateToAgreements()
        navController.popBackStack()
    }

    override fun onDestroy() {
        if (!userDetailsDisposable.isDisposed) {
            userDetailsDisposable.dispose()
        }
        super.onDestroy()
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to the fragment's lifecycle, so system back acts like the toolbar
        // arrow only while this fragment exists.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }
}
