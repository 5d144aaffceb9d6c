package com.renlalio.trident.app.profile.form

import org.joda.time.LocalDate

/**
 * Container for A User's name & date of birth
 */
data class NameAndBirthdateForm(
    val firstname: String,
    val lastname: String,
    val birthDate: LocalDate?,

    val isMinorUser: Boolean
)
