/*
 * Fetches the signed-in user's account profile from the Numera web API as a cold Flow of
 * ProfileResult states. getRemote takes the domain and gateway from the startup system
 * configuration and the user token from AccountManager, then calls getProfile. It passes the
 * response status to ServerStatusRepository, maps the result with AccountMapper, stores it through
 * AccountManager and emits Loaded. Loading is emitted first, and a failure ends the flow after one
 * Error.
 */
package com.renlalio.trident.app.account

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.repository.ServerStatusRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.util.DeviceInfo
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ProfileFetchingHandler(val serviceDirectory: ServiceDirectory) {

    private val application: TridentMainApplication = serviceDirectory.application
    private val libreAccountManager = AccountManager
    private val startupManager = StartUpNavigator

    private fun storeProfile( profile: AccountProfileInfo ) {
        libreAccountManager.setAccountProfile( profile )
    }

    /**
     * Each collection runs the whole request again. A null configuration or login info is not
     * checked here, so null domain, gateway or token values go into the query parameters.
     */
    fun getRemote() : Flow<ProfileResult> = flow<ProfileResult> {

        emit(ProfileResult.Loading)

        val sysConfig = startupManager.loadSystemConfiguration()
        val apiDomain = sysConfig?.newYuDomain
        val gatewayType = sysConfig?.newYuGateway

        val accountLoginInfo = libreAccountManager.getAccountLoginInfo()
        val userToken = accountLoginInfo?.userToken

        val appLangId = application.getString(R.string.appLocale)

        // Retrieve the profile object from the Numera Gateway or backend
        val queryParams = NumeraWebApi.GetProfileParameters().apply {
            domain = apiDomain
            this.gatewayType = gatewayType
            this.userToken = userToken
        }
        val headers = NumeraApiUtil.getNumeraApiHeaders()
        val profileResponse = try {
            serviceDirectory.numeraWebApi().getProfile(headers, queryParams)
        } catch (t: Throwable) {
            t.printStackTrace()
            emit( ProfileResult.Error(DeviceInfo.getErrorMessage(t) ?: "GetProfile Unknown Error", -1))
            return@flow
        }
        // The status is reported before the result is checked, so ServerStatusRepository also
        // receives statuses from responses that end in Error.
        ServerStatusRepository.onServerStatusChanged(profileResponse.status)
        // A null result ends the flow with an Error. Its code is the response status and its
        // message comes from NumeraApiUtil.
        val profileFetchResult = profileResponse.result as NumeraWebApi.ProfileFetchResult?
            ?: return@flow emit(ProfileResult.Error( NumeraApiUtil.getErrorMessage(profileResponse), profileResponse.status))

        // Convert the profile fetched from the server to a common AccountProfileInfo format for the
        // application
        val profileInfo = AccountMapper.toRegistrationForm( profileFetchResult )

        // Store the profile retrieved from the server locally
        storeProfile(profileInfo)

        // Loaded is emitted only after the profile has been stored, so collectors that see it can
        // read the same profile from AccountManager.
        return@flow emit( ProfileResult.Loaded(profileInfo) )

    }

    sealed class ProfileResult {
        object Loading : ProfileResult()
        class Success protected constructor(): ProfileResult() {
            lateinit var profileInfo: AccountProfileInfo
        }
        class Loaded(val profileInfo: AccountProfileInfo): ProfileResult()
        class Error(val errorMessage: String, val errorCode: Int): ProfileResult()
    }

}
