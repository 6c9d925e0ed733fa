/*
 * Writes a token's fields to a private SharedPreferences file and rebuilds a Token from them.
 * Numbers go in as longs and strings as given, committed asynchronously by apply; reading falls
 * back to 0 or an empty string for any missing key. Neither the string issue date nor the string
 * expiry is stored, so a read token has an empty mIssuedStr and a null mOldExpires.
 */
package com.authentication.token

import android.content.Context.MODE_PRIVATE
import com.SdkApplication

class TokenPersister : TokenPersisterInterface {
    private val TOKEN_PREFS = "tokenPrefs"
    private val EXPIRES_DATE = "expiresDate"
    private val EXPIRES_IN = "expiresIn"
    private val ISSUED_DATE = "issuedDate"
    private val ACCESS_TOKEN = "accessToken"
    private val REFRESH_TOKEN = "refreshToken"
    /**
     * Keys must stay exactly as written, since renaming one leaves values already saved under the
     * old name unread.
     */
    private val TOKEN_TYPE = "tokeType"

    override fun saveToken(token: Token) {
        val sharedPref = SdkApplication.appContext.getSharedPreferences(TOKEN_PREFS, MODE_PRIVATE)
        val editor = sharedPref.edit()
        try {
            editor.putLong(EXPIRES_DATE, token.mExpires)
            editor.putLong(ISSUED_DATE, token.mIssuedMillis)
            editor.putString(ACCESS_TOKEN, token.mAccessToken)
            editor.putString(REFRESH_TOKEN, token.mRefreshToken)
            editor.putString(TOKEN_TYPE, token.mType)
            editor.putLong(EXPIRES_IN, token.mExpiresIn)
            editor.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getToken(): Token {
        val sharedPref = SdkApplication.appContext.getSharedPreferences(TOKEN_PREFS, MODE_PRIVATE)
        val expiresDate = sharedPref.getLong(EXPIRES_DATE, 0)
        val issuedDate = sharedPref.getLong(ISSUED_DATE, 0)
        val type = sharedPref.getString(TOKEN_TYPE, "")
        val expiresIn = sharedPref.getLong(EXPIRES_IN, 0)
        val accessToken = sharedPref.getString(ACCESS_TOKEN, "")
        val refreshToken = sharedPref.getString(REFRESH_TOKEN, "")
        // getString with a non-null default returns that default for a missing key, which is why
        // the non-null assertions below hold.
        return Token(
            expiresDate,
            "",
            issuedDate,
            expiresIn,
            type!!,
            refreshToken!!,
            accessToken!!
        )
    }

}
