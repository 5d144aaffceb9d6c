/*
 * Gson-mapped consent values as nullable Longs under lowercase keys, defaulting to null.
 */
package com.renlalio.trident.app.account

import com.google.gson.annotations.SerializedName

data class UserConsentsStatus
(
    @SerializedName("realWorldEvidence")
    val realWorldEvidence : Long? = null,
    @SerializedName("hipaa")
    val hipaa: Long? = null
)
