/*
 * Builds a troubleshooting archive from the app's local database and log files and uploads it,
 * encrypted, to a OneStep server under a case number and verification code. A caller enqueues work
 * through uploadData, and onHandleWork then writes an information.txt entry with device and app
 * details, turns each configured Realm entity into a CSV file in the cache directory, and adds
 * those files and the secure log files to an in-memory ZIP. uploadFileToServer gets an OAuth
 * access token by presenting a JWT signed through the whiteCryption key provider, wraps the ZIP
 * with cryptoLib and posts it. Failures raise a notification whose tap broadcasts to
 * RetryReceiver, which enqueues the same job again. A static isJobRunning flag keeps a second run
 * from starting while one is in progress.
 */
package com.renlalio.trident.app.services.sendTroubleshootingDataService

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Process
import android.os.StrictMode
import android.os.strictmode.Violation
import android.webkit.URLUtil
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationManagerCompat
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.alarms.detection.AlarmConfigRepository
import com.renlalio.trident.app.alarms.detection.AlarmEventRecorder
import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.alarms.detection.AppEventRepository
import com.renlalio.trident.app.alarms.detection.GlucoseReadingRepository
import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.alarms.detection.ReminderRepository
import com.renlalio.trident.app.alarms.detection.SensorEventRepository
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.entities.AlarmConfigEntity
import com.renlalio.trident.app.entities.AlarmDetailEntity
import com.renlalio.trident.app.entities.AppConfigEntity
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.NoteElementEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.entities.SensorEventEntity
import com.renlalio.trident.app.entities.SequenceEntity
import com.renlalio.trident.app.entities.UploadQueueRecordEntity
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.Libre3SKBCryptoLib
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.network.ApiClient
import com.renlalio.trident.app.help.viewmodel.EventLogViewModel
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.settings.constants.AppConstants
import com.renlalio.trident.app.ui.help.view.SendTroubleshootingDataFragment
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.NotificationBuilder
import com.freestylelibre3.app.gb.R
import com.whitecryption.skb.provider.SkbExportedKeySpec
import com.whitecryption.skb.provider.SkbProvider
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.SignatureException
import io.jsonwebtoken.impl.DefaultJwtBuilder
import io.jsonwebtoken.impl.crypto.DefaultJwtSigner
import io.jsonwebtoken.impl.crypto.JwtSigner
import io.jsonwebtoken.impl.crypto.Signer
import io.jsonwebtoken.impl.crypto.SignerFactory
import io.realm.RealmObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.Charset
import java.security.Key
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.Provider
import java.security.Security
import java.security.Signature
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.StringUtils

/**
 * JobIntentService whose onHandleWork runs on the service's background worker thread, so the
 * blocking Realm reads, file I/O and synchronous network calls below stay off the main thread.
 */
class SendTroubleshootingDataService : JobIntentService() {

    /**
     * Created again for each upload from the configured base URL, and replaced on every call to
     * uploadFileToServer.
     */
    var oneStepApi: OneStepApi? = null
    /**
     * Set in onCreate and used with !! in uploadFileToServer, so it must be set before any upload
     * runs.
     */
    var cryptoLib: Libre3SKBCryptoLib? = null
    /**
     * Taken from ServiceDirectory only on first use, so no network client is looked up unless an
     * upload is actually attempted.
     */
    private val networkModule: ApiClient by lazy {
        ServiceDirectory.INSTANCE.networkModule
    }
    /**
     * Set in onCreate; both notification methods depend on it, so they must not run before the
     * service is created.
     */
    private lateinit var mNotificationManager: NotificationManagerCompat
    private val logTag = SendTroubleshootingDataService::class.java.name
    /**
     * Maps each exported entity name to the ordered column list that becomes its CSV header and
     * fixes the order of values in each row. createCSVFilesForDBEntities walks this map's keys, so
     * a new entity needs an entry here, a case in getRecordsForEntity and a matching branch in the
     * CSV builder.
     */
    private val sdfcExportOptions =
            hashMapOf(
            "alarmConfigEntity" to
                AppConstants.DatabaseColumns.alarmConfigEntityCols,
            "alarmDetailEntity" to
                AppConstants.DatabaseColumns.alarmDetailEntity,
            "appConfigEntity" to
                AppConstants.DatabaseColumns.appConfigEntityCols,
            "appEventEntity" to
                AppConstants.DatabaseColumns.appEventEntityCols,
            "glucoseReadingEntity" to
                AppConstants.DatabaseColumns.glucoseReadingEntityCols,
            "noteElementEntity" to
                AppConstants.DatabaseColumns.noteElementEntityCols,
            "notesEntity" to
                AppConstants.DatabaseColumns.notesEntityCols,
            "reminderEntity" to
                AppConstants.DatabaseColumns.reminderEntityCols,
            "sensorEntity" to
                AppConstants.DatabaseColumns.sensorEntityCols,
            "sensorEventEntity" to
                AppConstants.DatabaseColumns.sensorEventEntityCols,
            "sequenceEntity" to
                AppConstants.DatabaseColumns.sequenceEntityCols,
            "uploadQueueRecordEntity" to
                AppConstants.DatabaseColumns.uploadQueueRecordEntityCols
        )
    /**
     * Per-entity map of column name to the values that make a whole record be left out of the
     * export; consulted through checkPropertyRestricted.
     */
    val restrictedRecordMap = AppConstants.restrictedRecordMap

    /**
     * When true, onHandleWork deletes any earlier generatedZipfile.zip in filesDir and saves the
     * new archive there as well as uploading it.
     */
    var isTesting: Boolean = false
    private var provider : Provider? = null
    private val cipherWrapper = ThreadLocal<Cipher>()
    private val ALGORITHM = "AES/GCM/NoPadding"

    /**
     * Prepares the notification manager and the crypto library used later by the upload and the
     * failure notifications.
     */
    override fun onCreate() {
        super.onCreate()
        mNotificationManager = NotificationManagerCompat.from(applicationContext)
        cryptoLib = Libre3SKBCryptoLib()
    }

    /**
     * Returns true only when the entity's restriction map has an entry for this column and that
     * entry lists this exact value. For example, with a map {"eventType" -> ["X"]}, column
     * "eventType" with value "X" gives true and the caller drops the row, while "Y", another
     * column or a null map gives false.
     */
    private fun checkPropertyRestricted(
        restrictedColMap: HashMap<String, List<String>>?,
        selectedColumn: String,
        property: String
    ): Boolean {
        // The key check comes before the lookup, so the !! here cannot see a missing entry; an
        // absent map or column falls back to an empty list.
        val checkRestrictedRecord =
            if (restrictedColMap != null && restrictedColMap.keys.contains(selectedColumn)) {
                restrictedColMap[selectedColumn]!!.toList()
            } else {
                emptyList()
            }
        // An empty restriction list means the column has no banned values and the value is always
        // allowed.
        if (checkRestrictedRecord.isNotEmpty()) {
            return checkRestrictedRecord.contains(property)
        }
        return false
    }

    /**
     * Filled in onHandleWork from the device's country code and written to information.txt as "App
     * Country".
     */
    var countryName: String = ""

    /**
     * Writes one CSV file per entity in sdfcExportOptions to the cache directory and returns them.
     * Each file starts with a header of column names, followed by one line per record with every
     * value quoted. A record is left out entirely when any of its values is restricted, or, for
     * app events, when its event code is filtered. On an unexpected error the method clears
     * isJobRunning, stops the service and returns null; onHandleWork then skips the upload.
     */
    private fun createCSVFilesForDBEntities(): List<File>? {
        try {
            val listOfCsvFiles = ArrayList<File>()
            // Iteration follows the hash map's key order, so the order of files in the ZIP is not
            // the declaration order above.
            sdfcExportOptions.keys.forEach { entity ->
                val currentCols = (sdfcExportOptions[entity])
                // Reassigned after each kept row, so it is a var.
                var exportDataString = StringBuilder()
                exportDataString.append(
                    StringUtils.removeEnd(currentCols?.joinToString(","), ",")
                )
                exportDataString.append("\n")
                // Null when the entity has no restrictions, which makes every
                // checkPropertyRestricted call for it return false.
                val restrictedColMap =
                    if (restrictedRecordMap.keys.contains(entity)) {
                        restrictedRecordMap[entity]
                    } else null
                // Null only for an entity name that getRecordsForEntity does not handle; such an
                // entity gets no CSV file at all.
                val recordList = getRecordsForEntity(entity)
                if (currentCols != null && recordList != null) {
                    recordList.forEach { record ->
                        var recordProperty = ""
                        var shouldSkipRecord = false
                        // Length of the buffer before this record's values, so a skipped record
                        // can be cut back to exactly this point.
                        val rowStart = exportDataString.length
                        // Each entity branch follows the same pattern: cast the record, map every
                        // column name to a string taken from the matching property, stop at the
                        // first restricted value, otherwise append it quoted with a trailing
                        // comma. A column name the when does not match keeps the value of the
                        // previous column, or an empty string for the first column.
                        if (entity == "alarmConfigEntity") {
                            val castAlarmConfigEntity = record as AlarmConfigEntity
                            for (col in currentCols) {
                                recordProperty =
                                    when (col) {
                                        "id" -> "${castAlarmConfigEntity.id}"
                                        "overrideDND" ->
                                            "${castAlarmConfigEntity.overrideDND}"
                                        "soundType" ->
                                            "${castAlarmConfigEntity.soundType}"
                                        "enabled" ->
                                            "${castAlarmConfigEntity.enabled}"
                                        "threshold" ->
                                            "${castAlarmConfigEntity.threshold}"
                                        "alarmType" ->
                                            "${castAlarmConfigEntity.alarmType}"
                                        "f_high" ->
                                            "${castAlarmConfigEntity.f_high}"
                                        else -> recordProperty
                                    }
                                // Breaking here stops reading the remaining columns; the values
                                // already appended for this record are removed afterwards using
                                // rowStart.
                                if (
                                    checkPropertyRestricted(
                                        restrictedColMap,
                                        col,
                                        recordProperty
                                    )
                                ) {
                                    shouldSkipRecord = true
                                    break
                                } else {
                                    // Double quotes inside a value become single quotes so the
                                    // value cannot end its own quoted field. For example, a value
                                    // of ab"c is written as "ab'c", with a trailing comma.
                                    exportDataString.append(
                                        "\"${recordProperty.replace("\"", "'")}\","
                                    )
                                }
                            }
                        }
                        // Alarm detail rows; booleans and numbers are written with their string
                        // form, such as "true" or "3".
                        if (entity == "alarmDetailEntity") {
                            val castAlarmDetailEntity = record as AlarmDetailEntity
                            for (col in currentCols) {
                                recordProperty =
                                    when (col) {
                                        "id" ->
                                            "${castAlarmDetailEntity.id}"
                                        "recordNumber" ->
                                            "${castAlarmDetailEntity.recordNumber}"
                                        "alarmType" ->
                                            "${castAlarmDetailEntity.alarmType}"
                                        "timestampUTC" ->
                                            "${castAlarmDetailEntity.timestampUTC}"
                                        "lifeCount" ->
                                            "${castAlarmDetailEntity.lifeCount}"
                                        "repeatCount" ->
                                            "${castAlarmDetailEntity.repeatCount}"
                                        "isAutoDismissed" ->
                                            "${castAlarmDetailEntity.isAutoDismissed}"
                                        "isDismissed" ->
                                            "${castAlarmDetailEntity.isDismissed}"
                                        "isUserDismissed" ->
                                            "${castAlarmDetailEntity.isUserDismissed}"
                                        "isCleared" ->
                                            "${castAlarmDetailEntity.isCleared}"
                                        "isInEpisode" ->
                                            "${castAlarmDetailEntity.isInEpisode}"
                                        "isPresented" ->
                                            "${castAlarmDetailEntity.isPresented}"
                                        else -> recordProperty
                                    }
                                if (
                                    checkPropertyRestricted(
                                        restrictedColMap,
                                        col,
                                        recordProperty
                                    )
                                ) {
                                    shouldSkipRecord = true
                                    break
                                } else {
                                    exportDataString.append(
                                        "\"${recordProperty.replace("\"", "'")}\","
                                    )
                                }
                            }
                        }
                        // App event rows; besides the restriction check, the eventParams column
                        // also decides whether the whole record is exported.
                        if (entity == "appEventEntity") {
                            val castAppEventEntity = record as AppEventEntity
                            for (col in currentCols) {
                                recordProperty =
                                    when (col) {
                                        "id" ->
                                            "${castAppEventEntity.id}"
                                        "eventType" ->
                                            "${castAppEventEntity.eventType}"
                                        "eventParams" ->
                                            "${castAppEventEntity.eventParams}"
                                        "eventData" ->
                                            "${castAppEventEntity.eventData}"
                                        "timestampUTC" ->
                                            "${castAppEventEntity.timestampUTC}"
                                        "timeZone" ->
                                            "${castAppEventEntity.timeZone}"
                                        "display" ->
                                            "${castAppEventEntity.display}"
                                        else -> recordProperty
                                    }
                                // Records with a numeric event code are only exported for the listed codes
                                if (col == "eventParams") {
                                    // Only an eventParams value that parses as an integer is
                                    // filtered. For example, "4500" is inside 4001..4999 and is
                                    // kept, "100" is neither in the list nor the range and the
                                    // record is dropped, and a non-numeric value such as "abc"
                                    // gives null and is always kept.
                                    val eventCode = recordProperty.toIntOrNull()
                                    if (eventCode != null &&
                                        eventCode !in arrayOf(57, 365, 366, 367, 372, 373, 380, 1446) &&
                                        eventCode !in 4001..4999
                                    ) {
                                        shouldSkipRecord = true
                                        break
                                    }
                                }
                                if (
                                    checkPropertyRestricted(restrictedColMap,
                                        col,
                                        recordProperty)
                                ) {
                                    shouldSkipRecord = true
                                    break
                                } else {
                                    exportDataString.append(
                                        "\"${recordProperty.replace("\"", "'")}\","
                                    )
                                }
                            }
                        }
                        // App configuration rows, one per stored configuration name and value.
                        if (entity == "appConfigEntity") {
                            val castAppConfigEntity = record as AppConfigEntity
                            for (col in currentCols) {
                                recordProperty =
                                    when (col) {
                                        "id" ->
                                            "${castAppConfigEntity.id}"
                                        "configType" ->
                                            "${castAppConfigEntity.configType}"
                                        "configName" ->
                                            "${castAppConfigEntity.configName}"
                                        "configValue" ->
                                            "${castAppConfigEntity.configValue}"
                                        "source" ->
                                            "${castAppConfigEntity.source}"
                                        else -> recordProperty
                                    }
                                if (
                                    checkPropertyRestricted(
                                        restrictedColMap,
                                        col,
                                        recordProperty
                                    )
                                ) {
                                    shouldSkipRecord = true
                                    break
                                } else {
                                    exportDataString.append(
                                        "\"${recordProperty.replace("\"", "'")}\","
                                    )
                                }
                            }
                        }
                        // Glucose reading rows; the sensor column is written as a short reference
                        // holding only the sensor id, such as SensorEntity {id=12}, or id=null
                        // when the reading has no sensor.
                        if (entity == "glucoseReadingEntity") {
                            val castGlucoseReadingEntity = record as GlucoseReadingEntity
                            for (col in currentCols) {
                                recordProperty =
                                    when (col) {
                                        "id" ->
                                            "${castGlucoseReadingEntity.id}"
                                        "timestampUTC" ->
                                            "${castGlucoseReadingEntity.timestampUTC}"
                                        "timeZone" ->
                                            "${castGlucoseReadingEntity.timeZone}"
                                        "sensor" ->
                                            "SensorEntity {id=${castGlucoseReadingEntity.sensor?.id}}"
                                        "currentGlucose" ->
                                            "${castGlucoseReadingEntity.currentGlucose}"
                                        "historicGlucose" ->
                                            "${castGlucoseReadingEntity.historicGlucose}"
                                        "projectedGlucose" -> {
                                            "${castGlucoseReadingEntity.projectedGlucose}"
                                        }
                                        "rateOfChange" ->
                                            "${castGlucoseReadingEntity.rateOfChange}"
                                        "lifeCount" ->
                                            "${castGlucoseReadingEntity.lifeCount}"
                                        "compositeKey" ->
                                            "${castGlucoseReadingEntity.compositeKey}"
                                        "rawData" ->
                                            "${castGlucoseReadingEntity.rawData}"
                                        "sensorCondition" ->
                                            "${castGlucoseReadingEntity.sensorCondition}"
                                        "glycemicAlarmStatus" ->
                                            "${castGlucoseReadingEntity.glycemicAlarmStatus}"
                                        "alarmRemoveFlag" ->
                                            "${castGlucoseReadingEntity.alarmRemoveFlag}"
                                        "alarmEpisodeFlag" ->
                                            "${castGlucoseReadingEntity.alarmEpisodeFlag}"
                                        "alarmPresentFlag" ->
                                            "${castGlucoseReadingEntity.alarmPresentFlag}"
                                        "historicDqFlag" ->
                                            "${castGlucoseReadingEntity.historicDqFlag}"
                                        "extendedUDOflag" ->
                                            "${castGlucoseReadingEntity.extendedUDOflag}"
                                        "isWarmup" ->
                                            "${castGlucoseReadingEntity.isWarmup}"
                                        "actionable" ->
                                            "${castGlucoseReadingEntity.actionable}"
                                        "esaDuration" ->
                                            "${castGlucoseReadingEntity.esaDuration}"
                                        "uncappedGlucose" ->
                                            "${castGlucoseReadingEntity.uncappedGlucose}"
                                        "resultRange" ->
                                            "${castGlucoseReadingEntity.resultRange}"
                                        "rssi" ->
                                            "${castGlucoseReadingEntity.rssi}"
                                        "temperature" ->
                                            "${castGlucoseReadingEntity.temperature}"
                                        "notes" ->
                                            "${castGlucoseReadingEntity.notes}"
                                        "viewed" ->
                                            "${castGlucoseReadingEntity.viewed}"
                                        else -> recordProperty
                                    }
                                if (
                                    checkPropertyRestricted(
                                        restrictedColMap,
                                        col,
                                        recordProperty
                                    )
                                ) {
                                    shouldSkipRecord = true
                                    break
                                } else {
                                    exportDataString.append(
                                        "\"${recordProperty.replace("\"", "'")}\","
                                    )
                                }
                            }
                        }
                        // Note element rows, one per stored element.
                        if (entity == "noteElementEntity") {
                            val castNoteElementEntity = record as NoteElementEntity
                            for (col in currentCols) {
                                recordProperty =
                                    when (col) {
                                        "id" ->
                                            "${castNoteElementEntity.id}"
                                        "noteType" ->
                                            "${castNoteElementEntity.noteType}"
                                        "subType" ->
                                            "${castNoteElementEntity.subType}"
                                        "noteValue" ->
                                            "${castNoteElementEntity.noteValue}"
                                        "servingSize" ->
                                            "${castNoteElementEntity.servingSize}"
                                        else -> recordProperty
                                    }
                                if (
                                    checkPropertyRestricted(
                                        restrictedColMap,
                                        col,
                                        recordProperty
                                    )
                                ) {
                                    shouldSkipRecord = true
                                    break
                                } else {
                                    exportDataString.append(
                                        "\"${recordProperty.replace("\"", "'")}\","
                                    )
                                }
                            }
                        }
                        // Note rows; the linked glucose reading is written as a reference with
                        // only its id, and the note elements as a label followed by their ids.
                        if (entity == "notesEntity") {
                            val castNotesEntity = record as NotesEntity
                            for (col in currentCols) {
                                recordProperty =
                                    when (col) {
                                        "id" ->
                                            "${castNotesEntity.id}"
                                        "timestampUTC" ->
                                            "${castNotesEntity.timestampUTC}"
                                        "timestampLocal" ->
                                            "${castNotesEntity.timestampLocal}"
                                        "timeZone" ->
                                            "${castNotesEntity.timeZone}"
                                        "glucoseReading" ->
                                            "GlucoseReadingEntity {id= ${castNotesEntity.glucoseReading?.id}}"
                                        "comment" ->
                                            "${castNotesEntity.comment}"
                                        "noteElements" ->
                                            "NoteElementsEntity - " +
                                                castNotesEntity.noteElements.map { it.id }.joinToString("\"")
                                        "isDeleted" ->
                                            "${castNotesEntity.isDeleted}"
                                        else -> recordProperty
                                    }
                                if (
                                    checkPropertyRestricted(
                                        restrictedColMap,
                                        col,
                                        recordProperty
                                    )
                                ) {
                                    shouldSkipRecord = true
                                    break
                                } else {
                                    exportDataString.append(
                                        "\"${recordProperty.replace("\"", "'")}\","
                                    )
                                }
                            }
                        }
                        if (entity == "reminderEntity") {
                            val castReminderEntity = record as ReminderEntity
                            for (col in currentCols) {
                                recordProperty =
                                    when (col) {
                                        "id" ->
                                            "${castReminderEntity.id}"
                                        "reminderType" ->
                                            "${castReminderEntity.reminderType}"
                                        "reminderCode" ->
                                            "${castReminderEntity.reminderCode}"
                                        "description" ->
                                            "${castReminderEntity.description}"
                                        "alarmFiringTime" ->
                                            "${castReminderEntity.alarmFiringTime}"
                                        "repeatType" ->
                                            "${castReminderEntity.repeatType}"
                                        "intervalType" ->
                                            "${castReminderEntity.intervalType}"
                                        "timeZone" ->
                                            "${castReminderEntity.timeZone}"
                                        "enabled" ->
                                            "${castReminderEntity.enabled}"
                                        "intervalMillis" ->
                                            "${castReminderEntity.intervalMillis}"
                                        "createdTime" ->
                                            "${castReminderEntity.createdTime}"
                                        else -> recordProperty
                                    }
                                if (
                                    checkPropertyRestricted(
                                        restrictedColMap,
                                        col,
                                        recordProperty
                                    )
                                ) {
                                    shouldSkipRecord = true
                                    break
                                } else {
                                    exportDataString.append(
                                        "\"${recordProperty.replace("\"", "'")}\","
                                    )
                                }
                            }
                        }
                        // Sensor rows, one per stored sensor entity.
                        if (entity == "sensorEntity") {
                            val castSensorEntity = record as SensorEntity
                            for (col in currentCols) {
                                recordProperty =
                                    when (col) {
                                        "id" ->
                                            "${castSensorEntity.id}"
                                        "serialNumber" ->
                                            "${castSensorEntity.serialNumber}"
                                        "sensorUID" ->
                                            "${castSensorEntity.sensorUID}"
                                        "receiverID" ->
                                            "${castSensorEntity.receiverID}"
                                        "productType" ->
                                            "${castSensorEntity.productType}"
                                        "hwVersion" ->
                                            "${castSensorEntity.hwVersion}"
                                        "localization" ->
                                            "${castSensorEntity.localization}"
                                        "fwVersion" ->
                                            "${castSensorEntity.fwVersion}"
                                        "swVersion" ->
                                            "${castSensorEntity.swVersion}"
                                        "blePIN" ->
                                            "${castSensorEntity.blePIN}"
                                        "status" ->
                                            "${castSensorEntity.status}"
                                        "factoryData" ->
                                            "${castSensorEntity.factoryData}"
                                        "currentLifeCount" ->
                                            "${castSensorEntity.currentLifeCount}"
                                        "warmupDuration" ->
                                            "${castSensorEntity.warmupDuration}"
                                        "wearDuration" ->
                                            "${castSensorEntity.wearDuration}"
                                        "generation" ->
                                            "${castSensorEntity.generation}"
                                        else -> recordProperty
                                    }
                                if (
                                    checkPropertyRestricted(
                                        restrictedColMap,
                                        col,
                                        recordProperty
                                    )
                                ) {
                                    shouldSkipRecord = true
                                    break
                                } else {
                                    exportDataString.append(
                                        "\"${recordProperty.replace("\"", "'")}\","
                                    )
                                }
                            }
                        }
                        // Sensor event rows; unlike glucose readings, the sensor column here is
                        // the full string form of the linked sensor object.
                        if (entity == "sensorEventEntity") {
                            val castSensorEventEntity = record as SensorEventEntity
                            for (col in currentCols) {
                                recordProperty =
                                    when (col) {
                                        "id" ->
                                            "${castSensorEventEntity.id}"
                                        "timestampUTC" ->
                                            "${castSensorEventEntity.timestampUTC}"
                                        "sensor" ->
                                            "${castSensorEventEntity.sensor}"
                                        "lifeCount" ->
                                            "${castSensorEventEntity.lifeCount}"
                                        "eventCode" ->
                                            "${castSensorEventEntity.eventCode}"
                                        "eventValue" ->
                                            "${castSensorEventEntity.eventValue}"
                                        else -> recordProperty
                                    }
                                if (
                                    checkPropertyRestricted(
                                        restrictedColMap,
                                        col,
                                        recordProperty
                                    )
                                ) {
                                    shouldSkipRecord = true
                                    break
                                } else {
                                    exportDataString.append(
                                        "\"${recordProperty.replace("\"", "'")}\","
                                    )
                                }
                            }
                        }
                        // A sequence entity holds the next id values for the other entity types;
                        // all its columns are numbers.
                        if (entity == "sequenceEntity") {
                            val castSequenceEntity = record as SequenceEntity
                            for (col in currentCols) {
                                recordProperty =
                                    when (col) {
                                        "id" ->
                                            "${castSequenceEntity.id}"
                                        "nextAppEventId" ->
                                            "${castSequenceEntity.nextAppEventId}"
                                        "nextReminderId" ->
                                            "${castSequenceEntity.nextReminderId}"
                                        "nextNoteId" ->
                                            "${castSequenceEntity.nextNoteId}"
                                        "nextSensorEventId" ->
                                            "${castSequenceEntity.nextSensorEventId}"
                                        "nextSensorId" ->
                                            "${castSequenceEntity.nextSensorId}"
                                        "nextGlucoseReadingId" ->
                                            "${castSequenceEntity.nextGlucoseReadingId}"
                                        "nextNoteElementId" ->
                                            "${castSequenceEntity.nextNoteElementId}"
                                        "nextAppConfigId" ->
                                            "${castSequenceEntity.nextAppConfigId}"
                                        "nextUploadQueueId" ->
                                            "${castSequenceEntity.nextUploadQueueId}"
                                        else -> recordProperty
                                    }
                                if (
                                    checkPropertyRestricted(
                                        restrictedColMap,
                                        col,
                                        recordProperty
                                    )
                                ) {
                                    shouldSkipRecord = true
                                    break
                                } else {
                                    exportDataString.append(
                                        "\"${recordProperty.replace("\"", "'")}\","
                                    )
                                }
                            }
                        }
                        // Upload queue rows carry only the record type and number besides the id.
                        if (entity == "uploadQueueRecordEntity") {
                            val castUploadQueueRecordEntity =
                                record as UploadQueueRecordEntity
                            for (col in currentCols) {
                                recordProperty =
                                    when (col) {
                                        "id" ->
                                            "${castUploadQueueRecordEntity.id}"
                                        "recordType" ->
                                            "${castUploadQueueRecordEntity.recordType}"
                                        "recordNumber" ->
                                            "${castUploadQueueRecordEntity.recordNumber}"
                                        else -> recordProperty
                                    }
                                if (
                                    checkPropertyRestricted(
                                        restrictedColMap,
                                        col,
                                        recordProperty
                                    )
                                ) {
                                    shouldSkipRecord = true
                                    break
                                } else {
                                    exportDataString.append(
                                        "\"${recordProperty.replace("\"", "'")}\","
                                    )
                                }
                            }
                        }
                        if (shouldSkipRecord) {
                            // Drop the columns already written for the skipped record
                            exportDataString.setLength(rowStart)
                        } else {
                            // Removes the comma after the last value and ends the line. For
                            // example, a buffer ending in "7","a'b", becomes "7","a'b" followed by
                            // a newline. Only one trailing comma is removed, so an empty value
                            // inside the row keeps its own quotes.
                            exportDataString = StringBuilder(StringUtils.removeEnd(exportDataString.toString(), ","))
                            exportDataString.append("\n")
                        }
                    }
                    // Each entity's file is written separately, so a failure writing one file is
                    // printed and skipped while the other entities are still exported.
                    try {
                        // The file is named after the entity and written into the cache directory,
                        // replacing any file left there before; onHandleWork deletes the whole
                        // cache directory when it finishes.
                        val dbEntityFile = File(cacheDir, "$entity.csv")
                        val graphString =
                            "$entity.csv" +
                                " -> " +
                                recordList.size.toString() +
                                " rows"
                        dbEntityFile.writeBytes(exportDataString.toString().toByteArray(Charsets.UTF_8))
                        listOfCsvFiles.add(dbEntityFile)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return listOfCsvFiles
        } catch (e: Exception) {
            e.printStackTrace()
            isJobRunning = false
            stopSelf()
        }
        return null
    }

    /**
     * Loads every stored record for one entity name, mostly through repositories. It returns null
     * for a name not listed here, and the caller casts each record to the entity class that
     * matches the name.
     */
    private fun getRecordsForEntity(entityName: String): List<RealmObject>? {
        var allRecords: List<RealmObject>? = null
        when (entityName) {
            "appEventEntity" -> {
                allRecords = AppEventRepository.getAllAppEvents()
            }
            "sequenceEntity" -> {
                // copyFromRealm makes unmanaged copies, so the records can still be read after use
                // closes the realm at the end of this block.
                getDefaultRealm().use { realm ->
                    allRecords =
                        realm.copyFromRealm(realm.where(SequenceEntity::class.java).findAll())
                }
            }
            "glucoseReadingEntity" -> {
                allRecords = GlucoseReadingRepository.getAllReadings()
            }
            "sensorEntity" -> {
                allRecords = SensorRepository.getAll()
            }
            "alarmConfigEntity" -> {
                allRecords = AlarmConfigRepository.getAllAlarmConfigs()
            }
            "reminderEntity" -> {
                allRecords = ReminderRepository.getAllReminders()
            }
            "alarmDetailEntity" -> {
                allRecords = AlarmEventRecorder.getAllAlarmDetails()
            }
            "uploadQueueRecordEntity" -> {
                getDefaultRealm().use { realm ->
                    allRecords =
                        realm.copyFromRealm(
                            realm.where(
                                    UploadQueueRecordEntity::class.java
                                )
                                .findAll()
                        )
                }
            }
            "noteElementEntity" -> {
                allRecords = NoteRepository.getAllNoteElements()
            }
            "appConfigEntity" -> {
                allRecords = AppConfigRepository.getAllAppConfigs()
            }
            "notesEntity" -> {
                allRecords = NoteRepository.getAllNotes()
            }
            "sensorEventEntity" -> {
                // Passing null for both bounds asks the repository for events over its whole
                // range.
                allRecords =
                    SensorEventRepository.getEventsBetween(null, null)
            }
        }
        return allRecords
    }

    /**
     * Builds the ZIP in memory, saves a copy when isTesting is set and uploads it when both extras
     * are present. Any exception is caught; an IOException also raises a retry notification. The
     * finally block always clears isJobRunning and deletes the cache directory, so the CSV files
     * never survive a run.
     */
    override fun onHandleWork(intent: Intent) {
        "onHandleWork called threadId->${Process.myTid()}, isJobRunning->$isJobRunning"
        // isJobRunning is shared by every instance of the service, so work that arrives while a
        // run is in progress is dropped rather than queued.
        if (isJobRunning) {
            return
        }
        isJobRunning = true
        val caseNumber = intent.getStringExtra(EXTRA_CASE_NUMBER)
        val verificationCode = intent.getStringExtra(EXTRA_VERIFICATION_CODE)
        "caseNumber->$caseNumber, verificationCode->$verificationCode"
        // The archive stays in memory; uploadFileToServer reads it back from this stream as a byte
        // array after the ZIP is closed.
        val byteArrayOutputStream = ByteArrayOutputStream()
        val zos = ZipOutputStream(byteArrayOutputStream)
        // Stored in the companion, so it stays set after this run ends; the finally block uses it
        // to find the cache directory.
        mContext = applicationContext
        if (mContext != null) {
            countryName = AppConstants.getCountryName(mContext!!, DeviceInfo.getCountryCode())
        }
        // Removes the previous test archive so saveFilesForTesting always writes a copy of this
        // run only.
        if (isTesting) {
            if (File("${filesDir}" + "/generatedZipfile.zip").exists()) {
                File("${filesDir}" + "/generatedZipfile.zip").delete()
            }
        }
        try {
            try {
                // information.txt is written first and closed before any CSV entry is added,
                // because a ZipOutputStream can only write one entry at a time.
                zos.putNextEntry(ZipEntry("information.txt"))

                addNameValueLineToStream("App Country", countryName, zos)
                addNameValueLineToStream("App Version", "3.3.1.9109", zos)
                addNameValueLineToStream("App Package Name", "com.freestylelibre3.app.gb", zos)
                addNameValueLineToStream("Phone Manufacturer", Build.MANUFACTURER, zos)
                addNameValueLineToStream("Phone Model", Build.MODEL, zos)
                addNameValueLineToStream("Phone OS Version", Build.VERSION.RELEASE, zos)
                zos.closeEntry()
                // CSV files are built after the information entry, and the log files are fetched
                // by blocking on the Logger coroutine, since this method must finish its work on
                // the worker thread.
                val listOfCsvFiles: List<File>? = createCSVFilesForDBEntities()
                val entireLoggedDataFilesList = runBlocking { Logger.secureFileLogs() }
                // When CSV creation fails, it returns null and has already cleared the flag and
                // stopped the service. In that case neither the log files nor the upload are
                // attempted, and a failure notification with retry is raised instead.
                if (listOfCsvFiles != null) {
                    // Only files that still exist are added, each under its bare file name in the
                    // archive root.
                    for (file in listOfCsvFiles) {
                        if (file.exists()) {
                            zos.putNextEntry(ZipEntry(file.name))
                            copyFileToStream(file, zos)
                            zos.closeEntry()
                        }
                    }
                    // Log files are added after the CSV files; a log file with the same name as a
                    // CSV entry would raise a ZipException for the duplicate and end up in the
                    // generic catch.
                    for (file in entireLoggedDataFilesList) {
                        if (file.exists()) {
                            zos.putNextEntry(ZipEntry(file.name))
                            copyFileToStream(file, zos)
                            zos.closeEntry()
                        }
                    }
                    // Closing writes the archive's central directory; without it the bytes read
                    // from byteArrayOutputStream would not form a complete ZIP.
                    zos.close()
                    if (isTesting) {
                        val fileBytes = byteArrayOutputStream.toByteArray()
                        saveFilesForTesting(fileBytes)
                    }
                    // Without both extras the archive is built and then dropped with no upload and
                    // no notification.
                    if (caseNumber != null && verificationCode != null) {
                        uploadFileToServer(caseNumber, verificationCode, byteArrayOutputStream)
                    }
                } else if (caseNumber != null && verificationCode != null) {
                    raiseFailureNotification(createRetryIntent(this, caseNumber, verificationCode))
                }
            } catch (ex: IOException) {
                // A ZIP write failure raises a retry notification carrying the same case number
                // and verification code, so tapping it runs the whole job again.
                ex.printStackTrace()
                Logger.error(logTag, "Error creating Zip file")
                val retryIntent = createRetryIntent(this, caseNumber!!, verificationCode!!)
                raiseFailureNotification(retryIntent)
                isJobRunning = false
                stopSelf()
            } catch (e: Exception) {
                // Other failures, including those thrown during the upload setup, are logged and
                // end the run without a notification.
                e.printStackTrace()
                e.message?.let { Logger.error(logTag, it) }
                isJobRunning = false
                stopSelf()
            }
        } finally {
            "Thread completed threadId->${Process.myTid()}"
            // Cleared here on every path, so a later request can start even after a failure.
            isJobRunning = false
            try {
                zos.close()
                byteArrayOutputStream.close()
                // Deletes the whole cache directory, not only the CSV files written by this run.
                mContext?.cacheDir?.deleteRecursively()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Writes the archive bytes to generatedZipfile.zip in the app's private files directory,
     * replacing any existing file.
     */
    @Throws(IOException::class)
    fun saveFilesForTesting(fileBytes: ByteArray) {
        val testFile =
            openFileOutput("generatedZipfile.zip", Context.MODE_PRIVATE)
        testFile.write(fileBytes)
        testFile.close()
    }

    /**
     * Broadcast to RetryReceiver with the same case number and verification code. Because the
     * request code is always 0 and FLAG_UPDATE_CURRENT is set, a newer retry intent replaces the
     * extras of an older one instead of creating a second PendingIntent.
     */
    private fun createRetryIntent(
        context: Context,
        caseNumber: String,
        verificationCode: String
    ): PendingIntent {
        return PendingIntent.getBroadcast(
            context,
            0,
            createIntent(context, RetryReceiver::class.java, caseNumber, verificationCode),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Posts the upload-failed notification; tapping it sends retryIntent, and auto-cancel removes
     * the notification on that tap.
     */
    private fun raiseFailureNotification(retryIntent: PendingIntent) {
        val builder =
            NotificationBuilder(
                this,
                "Errors Notification Channel ID"
            )
        builder.setContentTitle(getString(R.string.logUploadErrorUploadFailedTitle))
        builder.setContentText(getString(R.string.logUploadErrorUploadFailedText))
        builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
        builder.setSmallIcon(R.drawable.ic_error_white_24dp)
        builder.setPriority(4)
        builder.setDefaults(-1)
        builder.setAutoCancel(true)
        builder.setContentIntent(retryIntent)
        val notification = builder.build()
        // The same tag and id 0 are used by raiseInvalidCaseNumberNotification too, so each new
        // failure notice replaces the one already shown rather than stacking.
        mNotificationManager.notify(
            AppConstants.AlarmTags.SEND_LOGS_FAILED_TAG,
            0,
            notification
        )
    }

    /**
     * Shown when the server answers with CODE_UNAUTHORIZED; it uses a different message text from
     * the generic failure and offers no retry intent.
     */
    private fun raiseInvalidCaseNumberNotification() {
        val errorIntent =
            PendingIntent.getActivity(
                this,
                0,
                Intent(this, SendTroubleshootingDataFragment::class.java),
                0
            )
        val builder =
            NotificationBuilder(
                this,
                "Errors Notification Channel ID"
            )
        builder.setContentTitle(getString(R.string.logUploadErrorUploadFailedTitle))
        builder.setContentText(getString(R.string.logUploadErrorTypo))
        builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
        builder.setSmallIcon(R.drawable.ic_error_white_24dp)
        builder.setPriority(4)
        builder.setDefaults(-1)
        builder.setAutoCancel(true)
        builder.setContentIntent(errorIntent)
        val notification = builder.build()
        mNotificationManager.notify(
            AppConstants.AlarmTags.SEND_LOGS_FAILED_TAG,
            0,
            notification
        )
    }

    /**
     * Uploads the ZIP only when the configured base URL is valid; with an invalid URL the method
     * returns without any notification. It requests an access token with a signed JWT, wraps the
     * payload with cryptoLib and posts it under a name built from the case number and verification
     * code. Failed token requests, non-2xx answers, server error codes and exceptions each raise a
     * retry notification.
     */
    private fun uploadFileToServer(
        caseNumber: String,
        verificationCode: String,
        payload: ByteArrayOutputStream
    ) {
        // The first four UTF-8 bytes of the case number followed by the verification code. For
        // example, case "AB12" and code "99" give "AB1299", whose first four bytes are those of
        // "AB12"; a combined value shorter than four bytes gives fewer bytes.
        val checkSum =
            (caseNumber + verificationCode).toByteArray(Charset.forName("UTF-8")).take(4).toByteArray()

        // A trailing slash is added because the network module builds the service from this value
        // as its base URL.
        val baseUrl =
            AppConfig.retrieveConfigurationForKey(
                AppConfigConstKeys.SystemConfigKeys.OneStepBaseUrl.toString()
            ).toString() + "/"

        if (URLUtil.isValidUrl(baseUrl)) {
            try {
                // A new service is created on each upload, so a change to the configured base URL
                // takes effect at the next upload.
                oneStepApi =
                    networkModule.createService(
                        baseUrl,
                        OneStepApi::class.java
                    )
                oneStepApi?.let {
                    // The JWT is created fresh for each upload and expires five minutes after it
                    // is made.
                    val jwtToken = createJwtToken()
                    val accessToken =
                        oneStepApi?.getAccessToken(
                            jwtToken,
                            "urn:ietf:params:oauth:grant-type:jwt-bearer"
                        )
                    // execute runs the token request synchronously on the worker thread; a null
                    // body leads to the run block below.
                    val accessTokenResponse = accessToken?.execute()
                    val tokenResponse = accessTokenResponse?.body()

                    // also returns its receiver, so the run block after the elvis operator
                    // executes only when tokenResponse is null, never because the block itself
                    // fails.
                    tokenResponse?.also {
                        val zipFileType = "application/zip".toMediaType()
                        "cryptoLib.wrapDiagnosticData called mode:" + 1
                        // Mode 1 and the four checksum bytes go to cryptoLib together with the ZIP
                        // bytes; the file name sent with the upload starts with the same 1.
                        val encryptedBinaryData =
                            cryptoLib!!.wrapDiagnosticData(
                                1,
                                payload.toByteArray(),
                                checkSum
                            )

                        // If wrapping returns null, nothing is uploaded and no notification is
                        // raised.
                        encryptedBinaryData?.let {
                            val requestBody = it.toRequestBody(zipFileType)
                            // The Authorization value combines the token type and access token
                            // from the token response, separated by a space.
                            val uploadLog =
                                oneStepApi!!.uploadLog(
                                    "${tokenResponse.tokenType} ${tokenResponse.accessToken}",
                                    "1_${caseNumber}_$verificationCode.zip",
                                    requestBody
                                )!!
                            val uploadLogResponse = uploadLog.execute()

                            // An HTTP success still carries an application code in the body, which
                            // decides whether the user sees nothing, a case number error or a
                            // retry prompt.
                            if (uploadLogResponse.isSuccessful) {
                                if (hasEventLogViewModel()) eventLogViewModel.addEventLog("Data com.renlalio.trident.app.upload successfull")
                                val oneStepResponsePayload = uploadLogResponse.body()!!
                                // CODE_SUCCESS ends quietly; any code other than the two named
                                // ones raises the retry notification.
                                when (oneStepResponsePayload.code) {
                                    OneStepApi.CODE_UNAUTHORIZED -> {
                                        raiseInvalidCaseNumberNotification()
                                    }
                                    OneStepApi.CODE_SUCCESS -> {}
                                    else -> {
                                        raiseFailureNotification(
                                            createRetryIntent(
                                                this,
                                                caseNumber,
                                                verificationCode
                                            )
                                        )
                                    }
                                }
                            } else {
                                // A non-2xx HTTP answer is reported to the user with a retry
                                // option and its status code is logged, and also added to the
                                // event log when a view model was registered.
                                raiseFailureNotification(
                                    createRetryIntent(this, caseNumber, verificationCode)
                                )
                                Logger.error(
                                    logTag,
                                    "Error uploading log, OneStep http response code " +
                                            (uploadLogResponse.code())
                                )
                                if (hasEventLogViewModel()) eventLogViewModel.addEventLog(
                                    "Error uploading log, OneStep http response code " +
                                            (uploadLogResponse.code())
                                )
                            }
                        }
                    } ?: run {
                        // Reached when the token request gave no body, so no upload was attempted.
                        raiseFailureNotification(
                            createRetryIntent(this, caseNumber, verificationCode)
                        )
                        Logger.error(
                            logTag,
                            "Error uploading log, JWT token is null}"
                        )
                    }
                }
            } catch (ex: Exception) {
                // Exceptions from token creation, signing, wrapping or either network call all end
                // here with a retry notification.
                ex.printStackTrace()
                Logger.error(logTag, "Error uploading log")
                raiseFailureNotification(createRetryIntent(this, caseNumber, verificationCode))
            }
        }
    }

    /**
     * Builds a compact JWS with issuer, subject and audience taken from app configuration and a
     * five-minute expiry, signed with RS256. Signing goes through SecureKeyBoxJwtBuilder so the
     * private key is used inside the whiteCryption provider instead of the default JCA signer.
     */
    private fun createJwtToken(): String {
        val issuer =
            AppConfig.retrieveConfigurationForKey(
                AppConfigConstKeys.SystemConfigKeys.OneStepIssuer.toString()
            ).toString()

        val subject =
            AppConfig.retrieveConfigurationForKey(
                AppConfigConstKeys.SystemConfigKeys.OneStepSubject.toString()
            ).toString()
        val audience =
            AppConfig.retrieveConfigurationForKey(
                AppConfigConstKeys.SystemConfigKeys.OneStepAudience.toString()
            ).toString()
        val jwtBuilder = SecureKeyBoxJwtBuilder()
        val jwtContent =
            jwtBuilder
                .setIssuer(issuer)
                .setSubject(subject)
                .setAudience(audience)
                .setExpiration(Date(Date().time + TimeUnit.MINUTES.toMillis(5))) // a java.util.Date
                .signWith(SignatureAlgorithm.RS256, encryptedPrivateKey)
                .compact()
        return jwtContent
    }

    /**
     * Formats each byte as two lowercase hex digits; for example, the byte -1 becomes 255 and then
     * "ff", and the byte 5 becomes "05".
     */
    fun ByteArray.toHexString() = joinToString("") { it.toUByte().toString(16).padStart(2, '0') }

    /**
     * Overrides only the signer creation of the default builder, so the claims and encoding stay
     * those of the library while signing uses SecureKeyBoxJwtSigner.
     */
    protected class SecureKeyBoxJwtBuilder :
        DefaultJwtBuilder() {
        override fun createSigner(
            alg: SignatureAlgorithm,
            key: Key
        ): JwtSigner {
            return SecureKeyBoxJwtSigner(alg, key)
        }
    }

    /**
     * A custom Jwt signer that wraps SecureKeyBoxSignerFactory and provides an instance of the
     * factory when called to sign data
     *
     */
    private class SecureKeyBoxJwtSigner(
        private val alg: SignatureAlgorithm,
        private val key: Key
    ) : JwtSigner {
        /**
         * Builds a new DefaultJwtSigner on each call, with SecureKeyBoxSignerFactory supplying the
         * raw signer.
         */
        override fun sign(jwtWithoutSignature: String): String {
            return DefaultJwtSigner(SecureKeyBoxSignerFactory(), alg, key).sign(jwtWithoutSignature)
        }
    }

    // custom signer factory to return a protectedKey-enabled Signature object
    protected class SecureKeyBoxSignerFactory : SignerFactory {
        /**
         * Always returns SecureKeyBoxSigner, whatever the algorithm, so the algorithm must be one
         * the whiteCryption provider supports for Signature.
         */
        override fun createSigner(
            alg: SignatureAlgorithm,
            key: Key
        ): Signer {
            return SecureKeyBoxSigner(alg, key)
        }
    }

    /**
     * A custom Signer that signs data with the protected private key through the whiteCryption provider.
     *
     */
    private class SecureKeyBoxSigner(
        private val alg: SignatureAlgorithm,
        private val key: Key
    ) : Signer {
        /**
         * Signs with the algorithm's JCA name taken from the named provider. A non-PrivateKey key
         * or any provider error becomes a jjwt SignatureException, which the upload catch block
         * reports as a failure.
         */
        override fun sign(data: ByteArray): ByteArray {
            try {
                // The provider is looked up by name; the companion init adds SkbProvider to the
                // Security list before any of this code runs.
                val sig =
                    Signature.getInstance(alg.jcaName, "whiteCryption")
                sig.initSign(key as PrivateKey)
                sig.update(data)
                return sig.sign()
            } catch (exception: Exception) {
                throw SignatureException("Error signing data with protected key", exception)
            }
        }
    }

    /**
     * Holds process-wide state shared across service instances and RetryReceiver. Its init block
     * registers the key provider, and if that throws, initializing the companion fails with a
     * RuntimeException.
     */
    companion object {
        /**
         * Static application context set in onHandleWork; it stays set after the run ends.
         */
        var mContext:Context?=null
        private val EXTRA_CASE_NUMBER = "caseNumber"
        private val EXTRA_VERIFICATION_CODE = "verificationCode"

        /**
         * Volatile so a value written by one worker thread is seen by the next onHandleWork call
         * on any thread.
         */
        @Volatile
        private var isJobRunning = false

        /**
         * Set by uploadData; hasEventLogViewModel must be checked before use, since reading it
         * unset throws.
         */
        lateinit var eventLogViewModel: EventLogViewModel

        private fun hasEventLogViewModel(): Boolean = ::eventLogViewModel.isInitialized

        /**
         * Both the service intent and the retry broadcast use the same extra keys, so onHandleWork
         * and RetryReceiver read them back identically.
         */
        private fun createIntent(
            context: Context,
            c: Class<*>,
            caseNumber: String,
            verificationCode: String
        ): Intent {
            val intent = Intent(context, c)
            intent.putExtra(EXTRA_CASE_NUMBER, caseNumber)
            intent.putExtra(EXTRA_VERIFICATION_CODE, verificationCode)
            return intent
        }

        /**
         * Entry point for starting an upload. The job id 1004 is also used by RetryReceiver;
         * JobIntentService expects one fixed id for all work enqueued for the same service class.
         */
        fun uploadData(
            context: Context,
            caseNumber: String,
            verificationCode: String,
            eventLogViewModel: EventLogViewModel
        ) {
            JobIntentService.enqueueWork(
                context,
                SendTroubleshootingDataService::class.java,
                1004,
                createIntent(context, SendTroubleshootingDataService::class.java, caseNumber, verificationCode)
            )
            // RetryReceiver passes this static value on when an earlier uploadData call in the
            // same process has set it.
            SendTroubleshootingDataService.eventLogViewModel = eventLogViewModel
        }

        /**
         * Handles taps on the failure notification by reading back the case number and
         * verification code and enqueuing the service again; both extras must be present, as the
         * !! throws otherwise.
         */
        class RetryReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val caseNumber = intent.getStringExtra(EXTRA_CASE_NUMBER)
                val verificationCode = intent.getStringExtra(EXTRA_VERIFICATION_CODE)
                // When no view model was registered in this process, the job is enqueued directly,
                // and event log entries are then skipped during the upload.
                if (hasEventLogViewModel()) {
                    uploadData(context, caseNumber!!, verificationCode!!, eventLogViewModel)
                } else {
                    JobIntentService.enqueueWork(
                        context,
                        SendTroubleshootingDataService::class.java,
                        1004,
                        createIntent(context, SendTroubleshootingDataService::class.java, caseNumber!!, verificationCode!!)
                    )
                }
            }
        }

        /**
         * Writes one "label: value" line ending in CRLF as UTF-8; for example, label "Phone Model"
         * and value "X" give "Phone Model: X\r\n".
         */
        @Throws(IOException::class)
        private fun addNameValueLineToStream(
            label: String,
            value: String,
            outputStream: OutputStream
        ) {
            val message = String.format("%s: %s\r\n", label, value)
            outputStream.write(message.toByteArray(Charsets.UTF_8))
        }

        /**
         * use closes only the input file; the output stream stays open so the caller can close the
         * ZIP entry and continue adding others.
         */
        @Throws(IOException::class)
        private fun copyFileToStream(file: File, outputStream: OutputStream) {
            FileInputStream(file.absolutePath).use {
                IOUtils.copy(it, outputStream)
            }
        }

        /**
         * Registers the key provider before any signing or key loading; a failure here is
         * rethrown, so the companion cannot be used without it.
         */
        init {
            try {
                Security.addProvider(SkbProvider())
            } catch (ex: Exception) {
                ex.printStackTrace()
                throw RuntimeException(ex)
            }
        }

        /**
         * Sets a VM policy that detects all violations and reports them to a listener that
         * compares each violation with an ignored class name.
         */
        private fun enabledStrictMode() {
            StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                    .detectAllExpect("android.os.StrictMode.onUntaggedSocket")
                    .detectAllExpect("android.os.StrictMode.onReadFromDisk")
                    .build()
            )
        }

        private val TAG = javaClass.name

        /**
         * Enables every VM check and sends each violation to a listener on a new single-thread
         * executor, which compares it with the ignored name through filter. The penalty listener
         * API is only present from Android 9 (API 28).
         */
        fun StrictMode.VmPolicy.Builder.detectAllExpect(
            ignoredViolationPackageName: String,
            justVerbose: Boolean = true
        ) =
            detectAll()
                .penaltyListener(Executors.newSingleThreadExecutor()) { violation ->
                    violation.filter(ignoredViolationPackageName, justVerbose)
                }

        /**
         * Compares the class name of the violation's top stack frame with the ignored name, and
         * builds a text from TAG and the violation only when they differ and justVerbose is true.
         */
        private fun Violation.filter(
            ignoredViolationPackageName: String,
            justVerbose: Boolean
        ) {
            val topViolation = stackTrace[0]
            if (topViolation.className != ignoredViolationPackageName && justVerbose) {
                TAG + " -> " + toString()
            }
        }

        /**
         * Each int keeps only its low eight bits; for example, 255 becomes -1 and 256 becomes 0.
         */
        fun byteArrayOfInts(vararg ints: Int) = ByteArray(ints.size) { pos -> ints[pos].toByte() }

        /**
         * Loads the signing key from stored protected key data through the whiteCryption
         * KeyFactory, with the RS256 family name "RSA" as the key algorithm. Any failure is
         * rethrown as a RuntimeException, which the upload's catch block turns into a retry
         * notification.
         */
        private val encryptedPrivateKey: PrivateKey
            get() {
                try {
                    val encryptedKbEncoded: ByteArray = AppConstants.oneStepKeyEncrypted
                    val algorithm = SignatureAlgorithm.RS256
                    return KeyFactory.getInstance(algorithm.familyName, "whiteCryption")
                        .generatePrivate(SkbExportedKeySpec(algorithm.familyName, encryptedKbEncoded))
                } catch (ex: Exception) {
                    throw RuntimeException(ex)
                }
            }
    }
}
