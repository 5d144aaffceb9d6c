/*
 * Singleton that saves each server status to shared preferences and rebroadcasts it to flow
 * collectors. It also uploads profile domain data on the IO dispatcher, taking values from the
 * active sensor, the account login info and the system configuration.
 */
package com.renlalio.trident.app.repository

import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.util.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

object ServerStatusRepository : BaseRepository(), ServerStatusListener {
    /**
     * Conflated, so it keeps only the latest status, and a new subscription receives that value
     * first.
     */
    private val serverResponseChannel = ConflatedBroadcastChannel<Int>()

    override fun onServerStatusChanged(status: Int) {
        val editor = DeviceInfo.PrefsHolder().sharedPrefs.edit()
        editor.putInt("SERVER_STATUS_KEY", status)
        editor.apply()

        // Sends are skipped once the channel is closed, while the preference write still happens.
        if (!serverResponseChannel.isClosedForSend) {
            serverResponseChannel.trySend(status)
        }
    }


    fun getServerStatusFlow(): Flow<Int> {
        // Each collector of the flow opens its own subscription. Errors from the channel are
        // reported instead of being passed on to the collector.
        return flow {
            serverResponseChannel.openSubscription().consumeAsFlow().catch {
                reportError(it as Exception)
            }.collect { status ->
                emit(status)
            }
        }
    }

    fun uploadSensorDataToServer() {
        val serviceDirectory = ServiceDirectory.INSTANCE

        GlobalScope.launch(Dispatchers.IO) {
            val activeSensor = SensorBaseRepository.activeSensor
            // With no active sensor an empty domain string is sent. Otherwise a serial of S1 gives
            // the JSON object {"activeSensor" : "S1"}.
            val domainData = if (null == activeSensor) {
                ""
            } else {
                "{\n " +
                    "\"activeSensor\" : \"${activeSensor.serialNumber}\"\n" +
                    "}"
            }

            // A null login info or configuration leaves the matching parameters null rather than
            // stopping the upload.
            val loginInfo = AccountManager.getAccountLoginInfo()
            val userToken = loginInfo?.userToken
            val systemConfiguration = StartUpNavigator.loadSystemConfiguration()
            val domain = systemConfiguration?.newYuDomain
            val gateway = systemConfiguration?.newYuGateway
            val firstName = loginInfo?.firstName
            val lastName = loginInfo?.lastName
            val parentFirstName = loginInfo?.parentFirstName
            val parentLastName = loginInfo?.parentLastName
            // Formats the date of birth as eight digits: year, then month, then day.
            val dob = loginInfo?.dateOfBirth?.toString("yyyyMMdd")

            val updateParams = NumeraWebApi.DomainDataUpdateParameters()

            updateParams.domain = domain
            updateParams.gatewayType = gateway
            updateParams.domainData = domainData
            updateParams.userToken = userToken
            updateParams.firstName = firstName
            updateParams.lastName = lastName
            updateParams.guardianFirstName = parentFirstName
            updateParams.guardianLastName = parentLastName
            updateParams.dateOfBirth = dob

            // Failures are reported and not rethrown, so the launched coroutine ends quietly.
            try {
                serviceDirectory.numeraWebApi().updateProfileDomainData(updateParams)
            } catch (e: Exception) {
                reportError(e)
            }
        }
    }
}
