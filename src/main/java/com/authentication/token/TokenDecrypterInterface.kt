/*
 * Contract for turning token strings into stored form and back.
 */
package com.authentication.token

interface TokenDecrypterInterface {
    fun encryptToken(token: String): String
    fun decryptToken(token: String): String
}
