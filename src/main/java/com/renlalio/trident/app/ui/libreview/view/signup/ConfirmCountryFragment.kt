/*
 * Shows a country during account sign-up, lets the user confirm it, and turns the view model's
 * replies into screen updates or navigation. The view model is scoped to the
 * libreview_account_graph navigation graph, so its state is shared with the other screens in that
 * graph. Button clicks and back presses go to the view model, which answers with
 * CountryConfirmationEvent values. The fragment receives these through the observer registered in
 * onViewCreated. The binding must be inflated in onCreateView before onViewCreated sets up the UI,
 * subscribes, and then calls handleNavigationResult.
 */
package com.renlalio.trident.app.ui.libreview.view.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.ConfirmCountryBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.libreaccount.login.LibreAccountSignupViewModel
import com.renlalio.trident.app.libreaccount.login.LibreAccountSignupViewModel.CountryConfirmationEvent
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.navigateWithDirections
import com.renlalio.trident.app.util.popBackStackTo
import com.freestylelibre3.app.gb.R

class ConfirmCountryFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Graph-scoped, so the instance outlives this fragment and lasts as long as
     * libreview_account_graph stays on the back stack.
     */
    private val viewModel: LibreAccountSignupViewModel by navGraphViewModels(R.id.libreview_account_graph)
    /**
     * Assigned in onCreateView; reading it earlier, for example from onCreate, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ConfirmCountryBinding

    private val libreViewUiEventObserver = Observer<CountryConfirmationEvent> {
        handleUiEvent(it)
    }

    /**
     * ShowCountry only fills the text field; every other event branch navigates away or pops the
     * back stack.
     */
    private fun handleUiEvent(countryConfirmationEvent: CountryConfirmationEvent) {
        when (countryConfirmationEvent) {

            is CountryConfirmationEvent.ShowCountry -> {
                binding.edtCountryName.setText(countryConfirmationEvent.country)
            }

            CountryConfirmationEvent.NavigateToLanding -> {
                NavigationUtil.navigateToNavGraph(navController)
            }

            CountryConfirmationEvent.NavigateToSignIn -> {
                NavigationUtil.navigateToLibreViewAccountGraph(
                    navController,
                    "LOGIN_FRAGMENT"
                )
            }

            CountryConfirmationEvent.ShowCountryPicker -> {
                NavigationUtil.navigateToLibreViewAccountGraph(
                    navController,
                    "osCompatibilityFragment"
                )
            }

            CountryConfirmationEvent.NavigateToCompatibleSensor -> {
                navController.navigateWithDirections(SensorNavigationActions.toCompatibleSensorAction())
            }

            CountryConfirmationEvent.NavigateToTerms -> {

                // Popping the account graph inclusively removes this fragment and the graph-scoped
                // view model, so pressing back from the terms screen does not return here.
                val navOptions = NavOptions.Builder()
                    .setPopUpTo(R.id.libreview_account_graph, true)
                    .build()

                val args = Bundle().apply {
                    putString("agreementsGraphDestination", "termsOfUseAcceptanceFragment")
                }

                // Navigate to Global Action -> Agreements Graph
                navController.navigateByAction(R.id.action_Global_To_AgreementsGraph, args, navOptions)
            }


            CountryConfirmationEvent.NavigateToPhoneWarnings -> {
                // The inclusive pop drops the whole account graph, which returns the user to
                // whatever destination was below it.
                navController.popBackStackTo(R.id.libreview_account_graph, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Registered with the fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed and replaces the default back handling while it is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstnceState: Bundle?) {
        super.onViewCreated(view, savedInstnceState)
        initializeUi()
        // Observing with viewLifecycleOwner detaches the observer when the view is destroyed, so
        // events never touch a stale binding.
        viewModel.getConfirmCountryLiveEvent().observe(viewLifecycleOwner, libreViewUiEventObserver)
        // Runs after the observer is attached, so any event this call emits can reach
        // handleUiEvent.
        viewModel.handleNavigationResult()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = ConfirmCountryBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.getStartedNow,
            R.drawable.ic_arrow_start_black
        )
        binding.learnMoreBtn.setOnClickListener {
            viewModel.navigateToCompatibleSensor()

        }
        binding.btnConfirmCountry.setOnClickListener {
            viewModel.onConfirmCountryClick()
        }

    }

    override fun onResume() {
        super.onResume()
        // The default label is written only when the field is empty, so a country already set by
        // ShowCountry is not overwritten each time the fragment resumes.
        if (binding.edtCountryName.text.isNullOrEmpty()) {
            binding.edtCountryName.setText(NutritionSettings.formattedLabel)
        }
    }


    /**
     * The toolbar's back arrow follows the same path as the system back button.
     */
    override fun onNavigationClick() {
        processBackPressed()
    }


    // Both the toolbar's navigation button and the system back button end up here
    private fun processBackPressed() {
        viewModel.checkCountryStatusAndNavigate()
    }

}
