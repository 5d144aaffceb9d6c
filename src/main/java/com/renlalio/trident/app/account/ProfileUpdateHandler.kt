/*
 * Runs a two-step profile edit against the Numera web API, returning each step as a cold Flow of
 * ProfileUpdateState. authenticate re-checks the user's password using the stored login email,
 * saves the returned session on success and keeps the submitted form in a field. updateProfileStep
 * then reads that field and the stored userToken to send the edit, and saves the profile the
 * server returns. Callers must therefore collect authenticate through to an Authenticated state
 * before collecting updateProfileStep. Both steps report each server response status to
 * ServerStatusRepository before looking at its result.
 */
package com.renlalio.trident.app.account

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.profile.form.LoginForm
import com.renlalio.trident.app.profile.form.ProfileUpdateForm
import com.renlalio.trident.app.repository.ServerStatusRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.util.DeviceInfo
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ProfileUpdateHandler(val serviceDirectory: ServiceDirectory) {

    private val application: TridentMainApplication = serviceDirectory.application
    private val libreAccountManager = AccountManager
    private val startupManager = StartUpNavigator
    /**
     * Set by authenticate and read by updateProfileStep, so it carries the form between the two
     * steps; a later authenticate call overwrites it.
     */
    private var profileUpdateForm : ProfileUpdateForm? = null

    /**
     * authenticate emits Loading and then one terminal state, Failed or Authenticated;
     * updateProfileStep emits no Loading and ends with Failed or ProfileFetched.
     */
    sealed class ProfileUpdateState {
        object Loading : ProfileUpdateState()
        /**
         * statusCode is the server status, or -1 when the call threw before any response existed.
         */
        class Failed(val errorMessage: String, val statusCode: Int) : ProfileUpdateState()
        class Authenticated(val profileUpdateForm: ProfileUpdateForm): ProfileUpdateState()
        class ProfileFetched(val profileInfo: AccountProfileInfo)  : ProfileUpdateState()
    }

    fun authenticate(profileUpdateForm: ProfileUpdateForm): Flow<ProfileUpdateState> = flow {
        // The form is stored before anything else, so it is kept even when authentication fails.
        this@ProfileUpdateHandler.profileUpdateForm = profileUpdateForm

        emit(ProfileUpdateState.Loading)

        val response = try {
            // If no login info or no email is stored, this throws and is caught below, so the flow
            // ends as Failed with status -1 instead of propagating the exception.
            val email = AccountManager.getAccountLoginInfo()?.email!!
            val loginForm = LoginForm(email, profileUpdateForm.password, false, false)
            authenticateWithNumera(loginForm)
        } catch (th: Throwable) {
            emit(
                ProfileUpdateState.Failed(
                    DeviceInfo.getErrorMessage(th) ?: "Auth Unknown Error",
                    -1
                )
            )
            return@flow
        }

        // This runs before the result is examined, so failed responses also update the server
        // status.
        ServerStatusRepository.onServerStatusChanged(response.status)

        val result = response.result
        // A null result means the server rejected the request, so the message comes from the
        // response. A result without a token also counts as failure, because updateProfileRemotely
        // needs the token that is saved here.
        when {
            result == null -> {
                emit(
                    ProfileUpdateState.Failed(
                        NumeraApiUtil.getErrorMessage(response),
                        response.status
                    )
                )
            }
            result.userToken == null -> {
                emit(
                    ProfileUpdateState.Failed(
                        "Unexpected userToken = null",
                        response.status
                    )
                )
            }
            else -> {
                // Saving before emitting means the new userToken is already in AccountManager when
                // a collector reacts to Authenticated and starts updateProfileStep.
                saveAuthenticationResult(result)
                emit(ProfileUpdateState.Authenticated(profileUpdateForm))
            }
        }
    }

    fun updateProfileStep(): Flow<ProfileUpdateState> = flow {
        // Throws if authenticate was never collected. This line sits outside the try, so the
        // exception reaches the collector rather than becoming Failed.
        val profileUpdateForm = profileUpdateForm!!
        val updateProfileResponse = try {
            updateProfileRemotely(profileUpdateForm)
        } catch (th: Throwable) {
            th.printStackTrace()
            emit(
                ProfileUpdateState.Failed(
                    DeviceInfo.getErrorMessage(th) ?: "Update Profile Unknown Error",
                    -1
                )
            )
            return@flow
        }

        ServerStatusRepository.onServerStatusChanged(updateProfileResponse.status)

        val profileFetchResult = updateProfileResponse.result
        if (profileFetchResult == null) {
            emit(
                ProfileUpdateState.Failed(
                    NumeraApiUtil.getErrorMessage(updateProfileResponse),
                    updateProfileResponse.status
                )
            )
            return@flow
        }

        // The result becomes the AccountProfileInfo that saveProfileInfo persists and that
        // ProfileFetched carries.
        val profileInfo = AccountMapper.toRegistrationForm(profileFetchResult)

        // date of birth and country are taken from the submitted form
        profileInfo.dateOfBirth = profileUpdateForm.dateOfBirth
        profileInfo.country = profileUpdateForm.countryCode

        saveProfileInfo(profileInfo)
        emit(
            ProfileUpdateState.ProfileFetched(profileInfo)
        )
    }

    private suspend fun authenticateWithNumera(loginForm: LoginForm): NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult> {
        // Domain and gateway come from the startup configuration; if none is loaded, both stay
        // null and are sent as null.
        val startUpInfo = startupManager.loadSystemConfiguration()
        val domain = startUpInfo?.newYuDomain
        val gatewayType = startUpInfo?.newYuGateway

        val appCultureCode = application.getString(R.string.appLocale)
        val parameters = NumeraWebApi.AuthenticateParameters()
        parameters.domain = domain
        parameters.gatewayType = gatewayType
        parameters.userName = loginForm.email
        parameters.password = loginForm.password
        parameters.setDevice = loginForm.setDevice
        parameters.applicationId = DeviceInfo.getDeviceId()
        parameters.appCultureCode = appCultureCode
        val headers = NumeraApiUtil.getNumeraApiHeaders()
        return serviceDirectory.numeraWebApi().authenticateUser(headers, parameters)
    }

    private fun saveAuthenticationResult(authenticationResult: NumeraWebApi.AuthenticationResult) {
        val accountLoginInfo = AccountMapper.toAccountInfo(authenticationResult, "authenticateUser")
        // This replaces the stored login info, which is where updateProfileRemotely later reads
        // userToken.
        libreAccountManager.setAccountLoginInfo(accountLoginInfo)
    }

    private suspend fun updateProfileRemotely(profileUpdateForm: ProfileUpdateForm): NumeraWebApi.NumeraResponse<NumeraWebApi.ProfileFetchResult> {
        val startUpInfo = startupManager.loadSystemConfiguration()
        val domain = startUpInfo?.newYuDomain
        val gatewayType = startUpInfo?.newYuGateway

        // This is null when no login info is stored, and it is then sent as null.
        val userToken = libreAccountManager.getAccountLoginInfo()?.userToken
        val appCultureCode = application.getString(R.string.appLocale)

        val parameters = NumeraWebApi.ProfileUpdateParameters()
        parameters.domain = domain
        parameters.gatewayType = gatewayType
        parameters.userToken = userToken
        parameters.firstName = profileUpdateForm.firstName
        parameters.lastName = profileUpdateForm.lastName
        parameters.guardianFirstName = profileUpdateForm.parentFirstName
        parameters.guardianLastName = profileUpdateForm.parentLastName
        // The email is sent both as the user name and as the email.
        parameters.userName = profileUpdateForm.email
        parameters.email = profileUpdateForm.email
        parameters.domainData = null
        parameters.country = profileUpdateForm.countryCode
        parameters.dateOfBirth = profileUpdateForm.dateOfBirth
        parameters.appCultureCode = appCultureCode

        val headers = NumeraApiUtil.getNumeraApiHeaders()
        return serviceDirectory.numeraWebApi().updateProfile(headers, parameters)
    }

    private fun saveProfileInfo(profileInfo: AccountProfileInfo) {
        libreAccountManager.setAccountProfile(profileInfo)

        // Login info is merged only when some exists; with none stored, only the profile is saved.
        libreAccountManager.getAccountLoginInfo()?.let {
            val accountLoginInfo = AccountLoginInfo.mergeLoginInfo(it, profileInfo)
            libreAccountManager.setAccountLoginInfo(accountLoginInfo)
        }
    }

}
