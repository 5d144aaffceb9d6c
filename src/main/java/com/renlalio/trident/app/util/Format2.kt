package com.renlalio.trident.app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date and time to the second with the zone offset, as the reminder logs show a firing time,
 * e.g. 2024-03-05 08:30:00 +0100.
 */
fun Date.format2(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(this)
