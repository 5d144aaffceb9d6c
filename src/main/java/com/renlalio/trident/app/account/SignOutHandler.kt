/*
 * Signs the current account out through the Numera web API and reports progress as a cold Flow of
 * SignOutResult values. Each collection reads the system configuration from StartUpNavigator and
 * the login token from AccountManager, builds request parameters and headers, and then emits
 * Loading before the network call. If the call throws, the flow emits an Error with code -1 and
 * ends. Otherwise the server status is updated, and the response decides between an Error carrying
 * its status and SignedOut.
 */
package com.renlalio.trident.app.account

import com.renlalio.trident.app.repository.ServerStatusRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.util.DeviceInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SignOutHandler(val serviceDirectory: ServiceDirectory) {

    sealed class SignOutResult {
        object Loading : SignOutResult()
        class Error(private val errorMessage: String, private val errorCode: Int): SignOutResult()
        object SignedOut: SignOutResult()
    }

    private val startupManager = StartUpNavigator
    private val libreAccountManager = AccountManager

    /**
     * Nothing runs until the flow is collected, and each collector repeats the whole request.
     */
    fun signOut(): Flow<SignOutResult> = flow {

        val systemConfig = startupManager.loadSystemConfiguration()
        // A missing configuration leaves domain and gateway null, and they are passed into the
        // parameters unchanged.
        val domain = systemConfig?.newYuDomain
        val gateway = systemConfig?.newYuGateway

        val accountLoginInfo = libreAccountManager.getAccountLoginInfo()
        val userToken = accountLoginInfo?.userToken

        // The sign-out request reuses the profile parameter type and fills only domain, gateway
        // and token.
        val signOutParams = NumeraWebApi.GetProfileParameters().apply {
            this.domain = domain
            this.gatewayType = gateway
            this.userToken = userToken
        }

        val signOutHeaders = NumeraApiUtil.getNumeraApiHeaders()

        emit(SignOutResult.Loading)

        val response =
            try {
                serviceDirectory.numeraWebApi().signOut(signOutHeaders, signOutParams)
            } catch (throwable: Throwable) {
                val error = DeviceInfo.getErrorMessage(throwable) ?: "SignOut Unknown Error"
                emit(SignOutResult.Error(error, -1))
                return@flow
            }

        // Reached only when the call returned without throwing, whether or not the response is
        // successful.
        ServerStatusRepository.onServerStatusChanged(0)

        // Check for any error message
        if (!response.isSuccessful()) {
            emit(SignOutResult.Error(NumeraApiUtil.getErrorMessage(response), response.status));
        } else {
            clearSession()
            emit(SignOutResult.SignedOut)
        }
    }

    private fun clearSession() {}

}
