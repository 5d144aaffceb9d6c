/*
 * Holds every registration field in one form; all fields except contactOptIn are nullable, so
 * callers may leave any of them unset.
 */
package com.renlalio.trident.app.profile.form

import org.joda.time.LocalDate

data class FullRegistrationForm(
    val firstName: String?,
    val lastName: String?,
    val parentFirstName: String?,
    val parentLastName: String?,
    val password: String?,
    val email: String?,
    val dateOfBirth: LocalDate?,
    val countryCode: String?,
    val contactOptIn: Boolean
)
