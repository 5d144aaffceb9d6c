package com.renlalio.trident.app.core.alarms

// Builds the log message lazily; the message is only produced when the lambda is invoked
@Suppress("NOTHING_TO_INLINE")
internal inline fun Throwable.trackServerStatusError(): () -> String =
    { "ServerBaseRepository trackServerStatus ERROR $message" }
