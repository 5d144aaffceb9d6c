package com.renlalio.trident.app.profile.form

/**
 * User Sign-In Form
 */
data class LoginForm (
    val email: String,
    val password: String,
    val setDevice: Boolean,
    val changeUser: Boolean // Whether the User should be changed
)
