package com.authentication.emailAuthentication

/**
 * Told when a sign-up or a sign-in by email has stored the member's session.
 */
interface EmailAuthenticationEventsHandler {
    fun onEmailSignUpSuccess()
}
