/*
 * Gson-mapped consent flags under capitalized keys, both nullable and defaulting to null.
 */
package com.renlalio.trident.app.account

import com.google.gson.annotations.SerializedName

data class UserConsentsLogin
(
    @SerializedName("RealWorldEvidence")
    private var realWorldEvidence: Boolean? = null,
    @SerializedName("Hipaa")
    private var hipaa: Boolean? = null
)
