/*
 * Drives the account-profile settings screen: each public method starts a flow from one of three
 * lazily built handlers and turns every state it emits into a ProfileState on one shared
 * LiveEvent. The handler work runs on the IO dispatcher, while the mapping and the LiveData writes
 * run in viewModelScope. Fetching, the minor-age check and the two update methods all write to the
 * same stream. If several calls run at once, an observer sees their states mixed together. Every
 * collection stops when the ViewModel is cleared.
 */
package com.renlalio.trident.app.ui.settings.viewModel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.AccountProfileInfo
import com.renlalio.trident.app.account.MinorAccountHandler
import com.renlalio.trident.app.account.ProfileFetchingHandler
import com.renlalio.trident.app.account.ProfileUpdateHandler
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.profile.form.ProfileUpdateForm
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.common.LiveEvent
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AccountProfileUpdateViewModel : ViewModel() {

    /**
     * The same singleton is passed to every handler, and the analytics calls below also use it.
     */
    private val serviceDirectory = ServiceDirectory.INSTANCE

    /**
     * The lazy delegates build each handler on first use and keep that one instance for the life
     * of the ViewModel, so later calls reuse it.
     */
    private val profileFetchingHandler: ProfileFetchingHandler by lazy {
        ProfileFetchingHandler(serviceDirectory = serviceDirectory)
    }
    private val profileUpdateHandler: ProfileUpdateHandler by lazy {
        ProfileUpdateHandler(serviceDirectory)
    }

    private val minorAccountHandler: MinorAccountHandler by lazy {
        MinorAccountHandler(serviceDirectory = serviceDirectory)
    }

    /**
     * Kept private and writable; observers get only the read-only LiveData view below.
     */
    private val profileLiveEvent: LiveEvent<ProfileState> = LiveEvent()
    val profileLiveData: LiveData<ProfileState>
        get() = profileLiveEvent


    /**
     * Calling this again starts another collection alongside any earlier one; both push to
     * profileLiveEvent until it finishes or the ViewModel is cleared.
     */
    fun checkIfUserIsMinor(dateOfBirth: String) {
        // flowOn moves only the upstream handler flow to IO. The onEach below stays on
        // viewModelScope's dispatcher, which is why it can assign value directly.
        minorAccountHandler.checkIfMinor(dateOfBirth)
            .flowOn(Dispatchers.IO)
            .onEach { viewState ->
                when (viewState) {
                    is MinorAccountHandler.MinorCheckResult.MinorCheckLoading -> {
                        profileLiveEvent.value = ProfileState.ProfileLoading
                    }
                    is MinorAccountHandler.MinorCheckResult.MinorCheckFailure -> {
                        profileLiveEvent.value =
                            ProfileState.ProfileError(viewState.errorMessage, viewState.errorCode)
                    }
                    is MinorAccountHandler.MinorCheckResult.MinorCheckSuccess -> {
                        profileLiveEvent.value =
                            ProfileState.MinorCheckResult(viewState.isMinor, dateOfBirth)
                    }
                }
            }
            .launchIn(viewModelScope)
    }


    /**
     * Both Success and Loaded map to the same ProfileLoaded state, so the UI cannot tell them
     * apart.
     */
    fun fragmentStart() {
        profileFetchingHandler.getRemote()
            .flowOn(Dispatchers.IO)
            .onEach { viewState ->
                when (viewState) {
                    is ProfileFetchingHandler.ProfileResult.Success -> {
                        profileLiveEvent.value =
                            ProfileState.ProfileLoaded(viewState.profileInfo)
                    }
                    is ProfileFetchingHandler.ProfileResult.Loading -> {
                        profileLiveEvent.value = ProfileState.ProfileLoading
                    }
                    is ProfileFetchingHandler.ProfileResult.Error -> {
                        profileLiveEvent.value =
                            ProfileState.ProfileError(viewState.errorMessage, viewState.errorCode)
                    }
                    is ProfileFetchingHandler.ProfileResult.Loaded -> {
                        profileLiveEvent.value =
                            ProfileState.ProfileLoaded(viewState.profileInfo)
                    }
                }
            }
            .launchIn(viewModelScope)
    }


    /**
     * Only Loading, Authenticated and Failed are handled here. Any other handler state, such as
     * ProfileFetched, falls into the empty else and emits nothing.
     */
    fun startProfileUpdate(profileUpdateForm: ProfileUpdateForm) {
        profileUpdateHandler.authenticate(profileUpdateForm)
            .flowOn(Dispatchers.IO)
            .onEach { viewState ->
                when (viewState) {
                    is ProfileUpdateHandler.ProfileUpdateState.Loading -> {
                        profileLiveEvent.value = ProfileState.ProfileLoading
                    }

                    is ProfileUpdateHandler.ProfileUpdateState.Authenticated -> {
                        profileLiveEvent.value =
                            ProfileState.ProfileUpdateStarted(viewState.profileUpdateForm)
                    }

                    is ProfileUpdateHandler.ProfileUpdateState.Failed -> {
                        // Read once, so that both analytics bundles carry the same timestamp.
                        val currentTime = AppClock.getCurrentTime().time
                        // Authentication failures are logged to analytics and shown as an invalid password
                        if ((viewState.statusCode == 16) ||
                            (viewState.statusCode == 10)
                        ) {
                            // Runs only for status code 16 or 10. It logs two analytics events and
                            // then shows the invalid-password string instead of the handler's own
                            // message.
                            val fsllAuthFailureBundle = Bundle()
                            fsllAuthFailureBundle.putString(
                                "type ",
                                AnalyticsKeys.AuthFailureType.LVAuthFailure.key
                            )
                            fsllAuthFailureBundle.putLong(
                                "timestamp ",
                                currentTime
                            )
                            ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                                AnalyticsKeys.AuthFailureType.FSLLAuthFailure.key,
                                fsllAuthFailureBundle
                            )

                            // The second event uses fixed literal keys and reason text rather than
                            // AnalyticsKeys constants.
                            val appErrorBundle = Bundle()
                            appErrorBundle.putLong("timestamp ", currentTime)
                            appErrorBundle.putString(
                                "app_error_reason",
                                "ns_invalid_user"
                            )
                            ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                                "app_error ",
                                appErrorBundle
                            )
                            // The ProfileError keeps the original statusCode even though its
                            // message is replaced.
                            val invalidPassword = serviceDirectory.application.getString(
                                R.string.invalidProfileUpdatePassword
                            )
                            profileLiveEvent.value =
                                ProfileState.ProfileError(invalidPassword, viewState.statusCode)
                        } else {
                            profileLiveEvent.value =
                                ProfileState.ProfileError(viewState.errorMessage, viewState.statusCode)
                        }
                    }

                    else -> {}
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Uses the same profileUpdateHandler instance as startProfileUpdate, because the lazy delegate
     * yields one handler per ViewModel.
     */
    fun updateProfileStep() {
        profileUpdateHandler.updateProfileStep()
            .flowOn(Dispatchers.IO)
            .onEach { viewState ->
                when (viewState) {
                    is ProfileUpdateHandler.ProfileUpdateState.Loading -> {
                        profileLiveEvent.value = ProfileState.ProfileLoading
                    }

                    is ProfileUpdateHandler.ProfileUpdateState.Authenticated -> {
                        profileLiveEvent.value =
                            ProfileState.ProfileUpdateStarted(viewState.profileUpdateForm)
                    }

                    is ProfileUpdateHandler.ProfileUpdateState.Failed -> {
                        // Only 16 is swapped for the invalid-password text here, and no analytics
                        // are logged. For example, status 10 shows the handler's errorMessage in
                        // this method but the invalid-password text in startProfileUpdate.
                        if (viewState.statusCode == 16) {
                            val invalidPassword = serviceDirectory.application.getString(
                                R.string.invalidProfileUpdatePassword
                            )
                            profileLiveEvent.value =
                                ProfileState.ProfileError(invalidPassword, viewState.statusCode)
                        } else {
                            profileLiveEvent.value =
                                ProfileState.ProfileError(viewState.errorMessage, viewState.statusCode)
                        }
                    }
                    is ProfileUpdateHandler.ProfileUpdateState.ProfileFetched -> {
                        // The fetched profile from the update step is reported as ProfileUpdated,
                        // not ProfileLoaded, so the UI can tell a refresh after an update from a
                        // plain fetch.
                        profileLiveEvent.value =
                            ProfileState.ProfileUpdated(viewState.profileInfo)
                    }
                }
            }.launchIn(viewModelScope)
    }

    /**
     * Every value the UI can receive from profileLiveData; only ProfileLoading is a shared object,
     * and the other states are new instances on each emission.
     */
    sealed class ProfileState {
        object ProfileLoading : ProfileState()
        /**
         * The default argument runs AccountManager.getAccountProfile() each time a ProfileError is
         * built without it, so the value reflects the stored profile at that moment. errorCode is
         * private and unreadable outside the class.
         */
        class ProfileError(val errorMessage: String, private val errorCode: Int, val currentAccountProfileInfo: AccountProfileInfo? = AccountManager.getAccountProfile()) : ProfileState()
        class ProfileLoaded(val accountProfileInfo: AccountProfileInfo) : ProfileState()
        class ProfileUpdateStarted(private val profileUpdateForm: ProfileUpdateForm) : ProfileState()
        class ProfileUpdated(val accountProfileInfo: AccountProfileInfo) : ProfileState()
        /**
         * dob is private, so observers can read only isMinor.
         */
        class MinorCheckResult(val isMinor: Boolean, private val dob: String) : ProfileState()
    }
}
