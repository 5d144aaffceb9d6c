package com.renlalio.trident.app.ui.common

import android.util.Patterns
import com.renlalio.trident.app.services.ServiceDirectory
import com.freestylelibre3.app.gb.R

object InputValidator {

    /**
     * Resolved lazily, on the first call that needs a message, not when the object is first used.
     */
    private val application by lazy { ServiceDirectory.INSTANCE.application }

    /**
     * Validates a String to ensure it is a valid email address
     *
     * @param email The String to be validated
     *
     * @return If email is valid then ValidationResult.Valid
     * else ValidationResult.Invalid with appropriate error message
     */

    fun validateEmail(email: String): ValidationResult {
        // matches() needs the whole string to be an address, so an empty string or surrounding
        // spaces fail.
        return if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ValidationResult.Valid
        } else {
            logValidationFailure(tag = LOG_NS_TAG_INVALID_USERNAME, logMessage = LOG_TAG_INVALID_USERNAME)
            ValidationResult.Invalid(application.getString(R.string.invalidEmailAddressErrorMessage))
        }
    }

    /**
     * Validates a String to ensure it matches the expected password requirements
     *
     * @param password The String to be validated
     *
     * @return If password is valid then ValidationResult.Valid
     * else ValidationResult.Invalid with appropriate error message
     */
    fun validatePassword(password: String): ValidationResult {
        // Password must be at least 8 characters long
        if (password.length < 8) {
            // A short password gets the same message as one missing a character class.
            return ValidationResult.Invalid(application.getString(R.string.invalidPasswordErrorMessage))
        }

        // Password must contain at least 1 lower case character, 1 upper case character and 1 numeric character
        var hasLowerCase = false
        var hasUpperCase = false
        var hasNumeric = false
        var isValid = false

        // Stops once all three classes are seen. For example, "Abcdefg1" is valid, but "abcdefg1"
        // and "ABCDEFGH" are not. Character checks follow Unicode, so non-ASCII letters count as
        // well.
        for (char in password) {
            if (Character.isLowerCase(char)) hasLowerCase = true
            if (Character.isUpperCase(char)) hasUpperCase = true
            if (Character.isDigit(char)) hasNumeric = true

            if (hasLowerCase && hasUpperCase && hasNumeric) {
                isValid = true
                break
            }
        }

        return if (isValid) {
            ValidationResult.Valid
        } else {
            logValidationFailure(tag = LOG_NS_TAG_INVALID_PASSWORD, logMessage = LOG_TAG_INVALID_PASSWORD)
            ValidationResult.Invalid(application.getString(R.string.invalidPasswordErrorMessage))
        }
    }

    /**
     * Invalid carries an already localized message that is ready to display.
     */
    sealed class ValidationResult {
        class Invalid(val errorMsg: String) : ValidationResult()
        object Valid : ValidationResult()
    }

    private const val LOG_NS_TAG_INVALID_PASSWORD = ".nsInvalidPassword"
    private const val LOG_TAG_INVALID_PASSWORD = ".invalidPassword"
    private const val LOG_NS_TAG_INVALID_USERNAME = ".nsInvalidUser"
    private const val LOG_TAG_INVALID_USERNAME = ".invalidUserName"

    private fun logValidationFailure(tag: String?, logMessage: String?) {
    }
}
