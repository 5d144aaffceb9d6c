/*
 * Persists a numeric server status and exposes it as a polled flow, and uploads the active sensor
 * and user profile fields to a web API. saveServerStatus writes preferences and then bumps an
 * in-memory version under the object lock. Each collector of the flow loop compares that version
 * with what it has emitted. uploadSensorDataToServer builds its parameters on the IO dispatcher
 * and blocks the caller until that work ends.
 */
package com.renlalio.trident.app.repository

import com.renlalio.trident.app.core.appConfig.SystemConfiguration
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.ui.libreview.data.UserSession
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.startup2.StartUpNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate

object ServerBaseRepository : BaseRepository() ,ServerStatusStore{

    /**
     * Last saved status; read only while holding the object lock, together with statusVersion.
     */
    private var statusValue = 0;
    // Counts the saves; each collector compares it with the count it has already emitted.
    private var statusVersion = 0;
    /**
     * Shared by every collector: the last version any collector emitted, so one collector's
     * emission also advances the start point of the next new collector.
     */
    private var deliveredVersion = 0;
    override fun saveServerStatus(data: Int){
        val sharedPreferences = DeviceInfo.PrefsHolder().sharedPrefs
        // commit() writes synchronously, so the stored value is on disk before the in-memory
        // version changes.
        sharedPreferences.edit().putInt("SERVER_STATUS_KEY", data).commit();

        synchronized(this@ServerBaseRepository) {
            statusValue = data
            statusVersion++
        }
    }

    // Polls every 100 ms and emits the status whenever a new one was saved
    private var responseStatus: Flow<Int> = flow<Int> {
        // A new collector starts from the last emitted save, so a save no collector has emitted
        // yet still reaches it.
        var seen = synchronized(this@ServerBaseRepository) { deliveredVersion }
        while (true) {
            // Several saves within one 100 ms tick collapse into one emission of the last value,
            // because statusValue is read only once per tick.
            val pending = synchronized(this@ServerBaseRepository) {
                // Example: seen is 2 and two saves raise statusVersion to 4, so updated is true,
                // only the second value is emitted, and seen becomes 4.
                val updated = statusVersion != seen
                seen = statusVersion
                deliveredVersion = statusVersion
                if (updated) statusValue else null
            }
            if(pending != null){
                emit(pending)
            }
            delay(100)
        }
    }
    /**
     * The flow is cold, so each collector runs its own 100 ms polling loop.
     */
    val serverResponseChannel = responseStatus

    fun uploadSensorDataToServer() {

        // In accountless mode nothing is sent and the call returns at once.
        if(AccountManager.isAccountlessMode() == false) {
            val serviceDirectory = ServiceDirectory.INSTANCE
            val job = GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.IO) {
                    val activeSensorEntity: SensorEntity? =
                        SensorBaseRepository.activeSensor
                    val domainDataString =
                        if (activeSensorEntity == null) "" else "{\n" + " \"activeSensor\" : \"" + activeSensorEntity.serialNumber + "\"" + "\n}"
                    val session: UserSession? = UserSession()
                    val userToken: String? = session?.userToken()

                    // A null configuration leaves the domain and gateway parameters null.
                    val systemConfig: SystemConfiguration? = StartUpNavigator.loadSystemConfiguration();
                    val domain: String? = systemConfig?.newYuDomain;
                    val newYuGateway: String? = systemConfig?.newYuGateway;

                    val firstName: String? = session?.firstName()
                    val lastName: String? = session?.lastName()
                    val guardianFirstName = session?.guardianFirstName()
                    val guardianLastName = session?.guardianLastName()
                    val dateOfBirth: LocalDate? = session?.dateOfBirth();
                    val updateParams = NumeraWebApi.DomainDataUpdateParameters()
                    updateParams.domain = domain
                    updateParams.gatewayType = newYuGateway
                    updateParams.domainData = domainDataString;

                    updateParams.userToken = userToken
                    updateParams.firstName = firstName
                    updateParams.lastName = lastName;
                    updateParams.guardianFirstName = guardianFirstName
                    updateParams.guardianLastName = guardianLastName
                    // Formats the birth date as eight digits: year, month, day.
                    updateParams.dateOfBirth = dateOfBirth?.toString("yyyyMMdd")
                    // Only failures of the API lookup and call reach reportError; earlier steps
                    // are outside the try.
                    try {
                        val numeraWebApi: NumeraWebApi = serviceDirectory.numeraWebApi();
                        numeraWebApi.updateProfileDomainData(updateParams);
                    } catch (ex: Exception) {
                        reportError(ex)
                    }

                }
            }
            // Blocks the calling thread until the upload coroutine finishes.
            runBlocking {
                job.join()
            }
        }

    }

}
