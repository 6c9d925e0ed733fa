/*
 * Gson-mapped user profile whose fields bind to JSON keys of the same names; only MemberID is
 * publicly readable, though the generated equals and toString still include the private fields.
 */
package com.authentication.model

import com.google.gson.annotations.SerializedName

data class UserProfile(
    @SerializedName("PrimaryEmail")
    private var PrimaryEmail: String,
    @SerializedName("FirstName")
    private var FirstName: String,
    @SerializedName("LastName")
    private var LastName: String,
    @SerializedName("MemberID")
    var MemberID: String,
    @SerializedName("Guid")
    private var Guid: String,
    @SerializedName("isExpert")
    private var isExpert: Boolean
)
