/*
 * Holds the fields of a profile update. Only password and dateOfBirth (a Joda LocalDate) are
 * non-null, and every other field may be null.
 */
package com.renlalio.trident.app.profile.form

import org.joda.time.LocalDate

data class ProfileUpdateForm(
        val firstName: String?,
        val lastName: String?,
        val parentFirstName: String?,
        val parentLastName: String?,
        val password: String,
        val email: String?,
        val dateOfBirth: LocalDate,
        val countryCode: String?
)
