package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.realm.Persisted
import com.renlalio.trident.app.startup.Bootstrapper
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/// <summary>
/// Upload queue record class which stores entity ids and their type which needs to be uploaded.
/// </summary>
@Persisted
@Keep
open class UploadQueueRecordEntity(@PrimaryKey var id: Int = 1, var recordNumber: Long = 0, var recordType: String = "") : RealmObject() {


    // MARK: - Kotlin companion object - equivalent to static variables in Java
    companion object {
        /**
         * With this as the blocking id, isBlocked is false for every possible Int id.
         */
        const val kUploadRecordsNoLimitId = Int.MAX_VALUE
        /**
         * With this as the blocking id, every record with a positive id counts as blocked.
         */
        const val kUploadRecordsZeroId = 0

        /**
         * Read once, when the companion is first used, so the Bootstrapper service directory must
         * be ready by then.
         */
        private val preferences = Bootstrapper.serviceDirectory.storageService.preferences

        /// <summary>
        /// Extract or set the upload queue record ID number maximum (limit).
        /// (note: This value is stored in the preferences; defaults to 0 when not set.)
        /// </summary>
        var idLimit: Int
            get() = preferences.read("kQueueUploadRecordIdLimit", Int::class.javaObjectType, null) ?: 0
            set(value) = preferences.set("kQueueUploadRecordIdLimit", value)
    }

    /// <summary>
    /// Helper method to determine if the record's ID exceeds the given blocking ID.
    /// </summary>
    ///
    /// <param name="blockingID">Block Id</param>
    fun isBlocked(blockingID: Int): Boolean  = (id > blockingID)
}
