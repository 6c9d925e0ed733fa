/*
 * Carries a token's expiry and issue times in both string and epoch-millisecond form, its
 * lifetime, type, refresh and access strings, mapped from JSON through Gson annotations. Equality
 * and hashing cover all eight fields, including the string expiry declared in the body.
 */
package com.authentication.token

import com.google.gson.annotations.SerializedName

/**
 * mIssuedMillis has no SerializedName, so Gson maps it by its field name; TokenPersisterManager
 * fills it by parsing mIssuedStr.
 */
class Token(@JvmField @SerializedName("expires") var mExpires: Long, @JvmField @SerializedName(".issued") var mIssuedStr: String, @JvmField var mIssuedMillis: Long, @JvmField @SerializedName("expires_in") var mExpiresIn: Long, @JvmField @SerializedName("token_type") var mType: String, @JvmField @SerializedName("refresh_token") var mRefreshToken: String, @JvmField @SerializedName("access_token") var mAccessToken: String) {
    /**
     * Declared outside the constructor so it starts as null; TokenPersisterManager parses it into
     * mExpires only when it is non-empty.
     */
    @SerializedName(".expires")
    var mOldExpires: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Token) return false

        if (mExpires != other.mExpires) return false
        if (mOldExpires != other.mOldExpires) return false
        if (mIssuedStr != other.mIssuedStr) return false
        if (mIssuedMillis != other.mIssuedMillis) return false
        if (mExpiresIn != other.mExpiresIn) return false
        if (mType != other.mType) return false
        if (mRefreshToken != other.mRefreshToken) return false
        if (mAccessToken != other.mAccessToken) return false

        return true
    }

    /**
     * Fields are combined in the order equals compares them, with a null mOldExpires counted as 0,
     * so tokens that are equal always hash alike.
     */
    override fun hashCode(): Int {
        var result = mExpires.hashCode()
        result = 31 * result + (mOldExpires?.hashCode() ?: 0)
        result = 31 * result + (mIssuedStr.hashCode())
        result = 31 * result + (mIssuedMillis.hashCode())
        result = 31 * result + (mExpiresIn.hashCode())
        result = 31 * result + (mType.hashCode())
        result = 31 * result + (mRefreshToken.hashCode())
        result = 31 * result + (mAccessToken.hashCode())
        return result
    }

    override fun toString(): String {
        return "Token(mExpires=$mExpires, mOldExpires=$mOldExpires, mIssuedStr=$mIssuedStr, mIssuedMillis=$mIssuedMillis, mExpiresIn=$mExpiresIn, mType=$mType, mRefreshToken=$mRefreshToken, mAccessToken=$mAccessToken)"
    }
}
