package com.renlalio.trident.app.profile.form

/**
 * Email/Password Registration Form
 */
data class AdultRegistrationForm(
    val email: String,
    val password: String,
    val contactOptIn: Boolean
)
