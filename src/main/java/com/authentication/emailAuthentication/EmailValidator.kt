/*
 * Accepts a string only if the whole string matches Android's email address pattern.
 */
package com.authentication.emailAuthentication

import android.util.Patterns

class EmailValidator {
    fun isValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
