package com.renlalio.trident.app.database

import kotlinx.coroutines.u1_2

private suspend fun processLibre3RealtimeReadingCoroutine(job: u1_2){
    // Calls G on the given job; its result is not used.
    job.G()
}
