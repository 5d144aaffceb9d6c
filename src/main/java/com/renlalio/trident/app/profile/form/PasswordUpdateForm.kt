package com.renlalio.trident.app.profile.form

/**
 * Form for Updating Password
 */
data class PasswordUpdateForm (
    val currentPassword: String,
    val newPassword: String
)
