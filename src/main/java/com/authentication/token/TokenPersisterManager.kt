/*
 * Sits between callers and the persister, transforming tokens in each direction. Saving encrypts
 * three strings and converts the date strings to epoch millis before handing a new Token to the
 * persister; loading reads that token back and decrypts the same three strings.
 */
package com.authentication.token

import java.text.SimpleDateFormat
import java.util.Locale

class TokenPersisterManager(private val tokenDecrypter: TokenDecrypterInterface, private val tokenPersister: TokenPersisterInterface) {
    // Token strings are stored encrypted; date strings are converted to epoch millis
    fun saveToken(token: Token) {
        val accessToken = tokenDecrypter.encryptToken(token.mAccessToken)
        val refreshToken = tokenDecrypter.encryptToken(token.mRefreshToken)
        val type = tokenDecrypter.encryptToken(token.mType)
        // The pattern has no space after the comma; a string that does not match makes parse
        // throw, so saving stops before anything reaches the persister.
        val formatter = SimpleDateFormat("EEE,dd MMM yyyy HH:mm:ss z", Locale.ENGLISH)
        if (!token.mOldExpires.isNullOrEmpty())
            // This writes into the caller's token, not only into the copy that is stored.
            token.mExpires = formatter.parse(token.mOldExpires).time
        // mIssuedStr is always parsed, so an empty issue string throws here.
        val issued = formatter.parse(token.mIssuedStr)
        val stored = Token(
            token.mExpires,
            token.mIssuedStr,
            issued.time,
            token.mExpiresIn,
            type,
            refreshToken,
            accessToken
        )
        tokenPersister.saveToken(stored)
    }

    fun getToken(): Token {
        // The persister returns an empty mIssuedStr, so only the millisecond issue time survives a
        // round trip.
        val token = tokenPersister.getToken()
        val accessToken = tokenDecrypter.decryptToken(token.mAccessToken)
        val refreshToken = tokenDecrypter.decryptToken(token.mRefreshToken)
        val type = tokenDecrypter.decryptToken(token.mType)
        return Token(
            token.mExpires,
            token.mIssuedStr,
            token.mIssuedMillis,
            token.mExpiresIn,
            type,
            refreshToken,
            accessToken
        )
    }
}
