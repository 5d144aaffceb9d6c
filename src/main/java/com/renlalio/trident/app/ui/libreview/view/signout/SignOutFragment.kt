/*
 * Sign-out screen: the button asks a view model shared across the nav graph to sign out, and the
 * fragment reacts to the SignOutEvent values it publishes. Completion only shows the progress bar.
 * Failure or rejection writes preference flags, logs an analytics error, resets the LibreView
 * state machine and opens a dialog that cannot be cancelled. Its OK button marks the user logged
 * out, posts a sensor transition event and navigates to the nav graph.
 */
package com.renlalio.trident.app.ui.libreview.view.signout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.SignOutBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.libreaccount.login.LibreSignOutViewModel
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.upload.libreView.SensorTransitionFeatureEvent
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R

class SignOutFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

  private lateinit var binding: SignOutBinding
  /**
   * Scoped to R.id.nav_graph, so this instance and its pending events outlive the fragment and are
   * shared with other screens in that graph.
   */
  private val signOutViewModel: LibreSignOutViewModel by navGraphViewModels(R.id.nav_graph)

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = SignOutBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Binding to viewLifecycleOwner stops delivery once the view is destroyed, so the handler
    // never touches a stale binding.
    signOutViewModel.signOutEvent.observe(viewLifecycleOwner, signOutObserver)
    initializeUi()
  }

  /**
   * Though declared below onViewCreated, this property is set during construction, so it is ready
   * when registered.
   */
  private val signOutObserver = Observer<LibreSignOutViewModel.SignOutEvent> { onSignOutStateChanged(it) }

  private fun initializeUi() {
    binding.toolbar.toolbarLayout.showTitleResWithNavigation(this, R.string.signOut, R.drawable.ic_arrow_start_black)
    binding.btnSignOut.setOnClickListener { onSignOutClicked(it) }
    binding.toolbar.pageTitle.visibility = View.VISIBLE
    binding.toolbar.pageTitle.text = getString(R.string.signOut)
  }

  private fun onSignOutClicked(view: View) {
    signOutViewModel.singOutRequest()
  }

  private fun onSignOutStateChanged(event: LibreSignOutViewModel.SignOutEvent) {
    when (event) {
      // This branch does not navigate anywhere.
      LibreSignOutViewModel.SignOutEvent.SignOutCompleted -> {
        binding.progressBar.visibility = View.VISIBLE
      }
      // Both outcomes share the same title and message.
      LibreSignOutViewModel.SignOutEvent.SignOutFailed,
      LibreSignOutViewModel.SignOutEvent.SignOutRejected -> {
        val title: String = getString(R.string.signedOutModalTitle)
        val message: String = getString(R.string.signOutWarningSubText)
        showSignOutDialog(title, message)
      }
      else -> {
      }
    }
  }

  private fun showSignOutDialog(title: String, message: String) {
    // Runs only for accountless sessions.
    if (signOutViewModel.isAccountless) {
      tridentMainViewModel.isAccountless()
    }
    DeviceInfo.PrefsHolder().sharedPrefs.edit()
      .putString("analyticsFlowType", "oldUser")
      .putBoolean("INITIAL_ACCOUNT_CREATED_IS_MINOR", false)
      .apply()

    ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", Bundle().apply {
      putString("app_error_reason", "ns_invalid_token")
    })
    // Hides the progress bar in case an earlier completion event made it visible.
    binding.progressBar.visibility = View.GONE

    // The reset happens before the dialog appears, not when OK is tapped.
    LibreViewManager.libreViewStateMachine.resetStateMachine()
    requireContext().showAlertDialog {
      // With cancelling off, OK is the only way out, so the logout and navigation steps below
      // always run once it is dismissed.
      setCancelable(false)
      setTitle(title)
      setMessage(message)
      setPositiveButton(getString(R.string.ok)) { dialog, _ ->
        dialog.dismiss()
        tridentMainViewModel.wasLoggedOut()
        Bootstrapper.eventBus.sendEvent(SensorTransitionFeatureEvent(0))
        NavigationUtil.navigateToNavGraph(navController)
      }
    }
  }

  /**
   * The toolbar's navigation icon behaves like the system back button.
   */
  override fun onNavigationClick() = onBackPressed()
}
