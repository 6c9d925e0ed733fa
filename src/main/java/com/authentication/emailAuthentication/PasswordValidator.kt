package com.authentication.emailAuthentication

/**
 * The three password rules whose messages RegisterPage shows.
 */
class PasswordValidator {
    private val bannedWords = listOf("password", "qwerty", "123456", "letmein", "abc123")

    fun hasValidLength(password: String): Boolean = password.length in 6..20

    // Printable ASCII without the space.
    fun hasValidChars(password: String): Boolean = password.all { it in '!'..'~' }

    fun hasBannedWord(password: String): Boolean = bannedWords.any { password.contains(it, ignoreCase = true) }
}
