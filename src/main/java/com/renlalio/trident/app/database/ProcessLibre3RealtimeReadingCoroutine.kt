package com.renlalio.trident.app.database

import kotlinx.coroutines.Job

private suspend fun processLibre3RealtimeReadingCoroutine(job: Job){
    // Calls start on the given job; its result is not used.
    job.start()
}
