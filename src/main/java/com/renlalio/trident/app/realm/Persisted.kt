package com.renlalio.trident.app.realm

/**
 * Annotation [Persisted] identifies a class as persisted in the local database.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Persisted
