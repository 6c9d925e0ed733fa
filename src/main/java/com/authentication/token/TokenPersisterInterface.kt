/*
 * Contract for writing a Token to storage and reading the stored one back.
 */
package com.authentication.token

interface TokenPersisterInterface {
    fun saveToken(token: Token)
    fun getToken(): Token
}
