/*
 * Holds child sign-up input: parent names, account email, password and contact opt-in.
 */
package com.renlalio.trident.app.profile.form

data class ChildRegistrationForm(
    val parentFirstName: String,
    val parentLastName: String,
    val email: String,
    val password: String,
    val contactOptIn: Boolean
)
