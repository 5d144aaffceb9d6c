/*
 * Schedules a one-time UDOWorker run with WorkManager that waits for a connected network. The
 * WorkManager instance is fetched on the first call and reused, and the result is false only if
 * none is held.
 */
package com.renlalio.trident.app.upload.UDOWorker

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import org.joda.time.DateTime

object UploadData {

    private val TAG = UploadData::class.java.name
    private var workManager: WorkManager? = null

    fun uploadUDOData(context: Context): Boolean {

        // The current time string names the unique work, so REPLACE only affects a request already
        // queued under that exact name.
        val DATA_TAG = DateTime.now().toString()

        if (workManager == null) {
            workManager = WorkManager.getInstance(context)
        }
        val constraints = Constraints.Builder().apply {
            setRequiredNetworkType(NetworkType.CONNECTED)
        }.build()

        val request: WorkRequest = OneTimeWorkRequest.Builder(UDOWorker::class.java).apply {
            setConstraints(constraints)
        }.build()

        val result = workManager?.beginUniqueWork(DATA_TAG, ExistingWorkPolicy.REPLACE, request as OneTimeWorkRequest)?.apply {
            enqueue()
        }
        return result != null

    }
}
