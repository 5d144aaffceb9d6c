/*
 * Shows the account-creation choice inside the agreements graph and turns each user action into
 * analytics events, view-model calls and navigation. Create account goes on to privacy notice
 * acceptance, and sign in jumps to the login screen of another graph. Skip opens a confirmation
 * dialog whose Continue button asks the view model to emit an event rather than navigating. The
 * fragment observes createAnAccountEvents on the shared graph-scoped view model and navigates when
 * one of two event types arrives. System Back and the toolbar navigation icon share one handler,
 * whose target depends on the linked-account and stage flags.
 */
package com.renlalio.trident.app.ui.agreements.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.agreements.viewmodel.AgreementsViewModel
import com.renlalio.trident.app.binding.CreateAnAccountBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.navigateWithDirections
import com.freestylelibre3.app.gb.R

class CreateAnAccountFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: CreateAnAccountBinding

    private val agreementsViewModel: AgreementsViewModel by navGraphViewModels(R.id.agreements_graph)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is tied to this fragment's lifecycle, so it replaces the default Back
        // behaviour only while the fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CreateAnAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeUi()

        // The observer is bound to viewLifecycleOwner, so it is dropped when the view is destroyed
        // and added again when the view is recreated.
        agreementsViewModel.createAnAccountEvents.observe(
            viewLifecycleOwner,
            createAnAccountObserver
        )

        agreementsViewModel.clearAllFlags()
    }

    private fun initializeUi() {
        agreementsViewModel.setAccountPending(false)

        // The skip listener is set in every case, but the skip view is only visible in the
        // unlinked branch when the account feature flag is on.
        binding.toolbar.skipCreateAnAccountTextView.setOnClickListener(::onSkipClicked)
        binding.btnCreateAnAccount.setOnClickListener(::onCreateAccountClicked)

        if (agreementsViewModel.isAccountLinked) {
            binding.signIn.visibility = View.VISIBLE
            binding.signIn.setOnClickListener(::onSignInClicked)
            binding.toolbar.toolbarLayout.showTitleResWithNavigation(this, R.string.accountRequired, R.drawable.ic_close)
            binding.toolbar.pageTitle.visibility = View.VISIBLE
            binding.toolbar.pageTitle.text = getString(R.string.accountRequired)
        } else {
            // The if expression gives the skip view's visibility, while the enabled branch also
            // makes the toolbar flat and transparent and hides the page title.
            binding.toolbar.skipCreateAnAccountTextView.visibility =
                if (agreementsViewModel.isLibreAccountEnabled) {
                    binding.toolbar.toolbarLayout.setElevation(0f)
                    // 0x00000000 is a fully transparent ARGB color.
                    binding.toolbar.toolbarLayout.setBackgroundColor(0x00000000)
                    binding.toolbar.pageTitle.visibility = View.GONE
                    View.VISIBLE
                } else {
                    View.GONE
                }
            binding.toolbar.toolbarLayout.showNavigationIcon(this, R.drawable.ic_arrow_start_black)
        }
    }

    /**
     * Logs account creation with type "LibreView" and navigates on. When the account is linked, it
     * also logs a second event with no parameters.
     */
    private fun onCreateAccountClicked(view: View) {
        Bundle().apply {
            putString("create_an_account_type", "LibreView")
        }.let {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, it)
        }

        navigateToTermsOfUse()

        if (agreementsViewModel.isAccountLinked) {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.LibreViewAccountRequired.key, null)
        }
    }

    /**
     * The directions lead to the privacy notice acceptance screen, and resetAgreementsSelection
     * runs before the navigation.
     */
    private fun navigateToTermsOfUse() {
        agreementsViewModel.resetAgreementsSelection()
        navController.navigateWithDirections(
            CreateAnAccountFragmentDirections.toPrivacyNoticeAcceptanceFragment()
        )
    }

    private fun onSignInClicked(view: View) {
        Bundle().apply {
            putString("exit", "sign in")
        }.let {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.LibreViewAccountRequired.key, it)
        }

        navigateToLibreViewLogin()
    }

    private fun navigateToLibreViewLogin() {
        agreementsViewModel.restartAccountNavigation()

        val destId = R.id.action_Global_To_LibreViewAccountGraph
        // popUpTo agreements_graph with inclusive set removes the whole agreements graph, so Back
        // from login does not return into it. The bundle's "LOGIN_FRAGMENT" value picks the start
        // screen of the account graph.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.agreements_graph, true)
            .build()
        val args = Bundle().apply {
            putString("accountGraphDestination", "LOGIN_FRAGMENT")
        }
        navController.navigateByAction(destId, args, navOptions)
    }

    private fun onSkipClicked(view: View) {
        showContinueWithoutAccountDialog()
    }

    private fun showContinueWithoutAccountDialog() {
        Bundle().apply {
            putString("create_an_account_type", "anonymous")
        }.let {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, it)
        }

        // setCancelable(false) means only the two buttons can dismiss the dialog, so one of the
        // two handlers always runs.
        AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert_ByPassLogin).apply {
            setTitle(getString(R.string.continueWithoutAccount_Header))
            setMessage(getString(R.string.continueWithoutAccount_Body))
            setPositiveButton(getString(R.string.continue_UPPERCASE)) { dialog, which ->
                onContinueWithoutAccountConfirmed(dialog, which)
            }

            setNegativeButton(getString(R.string.back_UPPERCASE)) { dialog, which ->
                onContinueWithoutAccountCancelled(dialog, which)
            }

            setCancelable(false)
        }.create().apply {
            show()
            // The platform's android:id/message view is looked up after show(), once the dialog's
            // views exist. If it is not found, findViewById returns null and the restyle is
            // skipped.
            findViewById<TextView>(resources.getIdentifier("message", "id", "android"))?.apply {
                setTextAppearance(R.style.Abbott_TextAppearance_Bold_Message)
            }
        }
    }

    private fun onContinueWithoutAccountConfirmed(dialog: DialogInterface, which: Int) {
        dialog.cancel()
        // Confirming does not navigate here; the emitted event reaches onCreateAccountStateChanged
        // through the observer.
        agreementsViewModel.emitCreateAccountNavigate()
    }

    private fun onContinueWithoutAccountCancelled(dialog: DialogInterface, which: Int) {
        agreementsViewModel.resetRegistrationFlags()
        dialog.cancel()
    }

    /**
     * Created once with the fragment, so the same observer instance is registered each time the
     * view is recreated.
     */
    private val createAnAccountObserver =
        Observer<AgreementsViewModel.CreateAccountEvent> { event ->
            onCreateAccountStateChanged(event)
        }

    /**
     * AccountCreatedEvent is matched by type, while AccountCreateClearedEvent is matched by
     * equality as a single instance. Any other event is ignored.
     */
    private fun onCreateAccountStateChanged(state: AgreementsViewModel.CreateAccountEvent) {
        when (state) {
            is AgreementsViewModel.CreateAccountEvent.AccountCreatedEvent -> {
                navController.navigateByAction(R.id.action_CreateAnAccountFragment_To_PhoneWarningsAcceptanceFragment
                )
            }

            AgreementsViewModel.CreateAccountEvent.AccountCreateClearedEvent -> {
                // Re-enters the agreements graph with the terms-of-use value, which
                // AgreementsEntryPointFragment routes to its else branch.
                NavigationUtil.navigateToAgreementsGraph(
                    navController,
                    AgreementsEntryPointFragment.TERMS_OF_USE_ACCEPTANCE_FRAGMENT
                )
            }

            else -> { /* do nothing */ }
        }
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    /**
     * Clears the registration-pending flag first. Linked accounts then leave by stage, checking
     * connected apps before settings, and unlinked accounts hand off to the view model.
     */
    private fun processBackPressed() {
        agreementsViewModel.setAccountRegistrationPending(false)

        if (agreementsViewModel.isAccountLinked) {
            Bundle().apply {
                putString("exit", "close")
            }.let {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.LibreViewAccountRequired.key, it)
            }

            if (agreementsViewModel.isConnectedAppsStage) {
                // In both stage branches, navigateToSensorResults is called on the view model
                // before the navigation call.
                agreementsViewModel.navigateToSensorResults()
                NavigationUtil.navigateToNavGraph(navController)
            } else if (agreementsViewModel.isSettingsStage) {
                agreementsViewModel.navigateToSensorResults()
                NavigationUtil.navigateToId(navController, R.id.settings_graph)
            } else {
                val destId = R.id.action_Global_To_LibreViewAccountGraph
                agreementsViewModel.restartAccountNavigation()
                // Unlike the sign-in path, this pops libreview_account_graph inclusively, removing
                // an earlier instance of that graph before the new one is pushed.
                val navOptions = NavOptions.Builder()
                    .setPopUpTo(R.id.libreview_account_graph, true)
                    .build()
                val args = Bundle().apply {
                    putString("accountGraphDestination", "LOGIN_FRAGMENT")
                }
                navController.navigateByAction(destId, args, navOptions)
            }
        } else {
            // No navigation happens here; the unlinked case leaves what follows to the view
            // model's onCreateAccountClicked.
            agreementsViewModel.onCreateAccountClicked()
        }
    }
}
