/*
 * Callback through which a caller receives the user consent status, which may be null.
 */
package com.renlalio.trident.app.agreements

import com.renlalio.trident.app.account.UserConsentsStatus

interface ResultListener {
    fun onResultReady(userConsentsStatus: UserConsentsStatus?)
}
