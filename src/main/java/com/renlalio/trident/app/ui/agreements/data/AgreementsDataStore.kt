package com.renlalio.trident.app.ui.agreements.data

import com.renlalio.trident.app.agreements.AgreementsManager

/**
 * Told by the labeling service when a newer agreement has been downloaded and cached; each
 * callback stamps that notice's updated date in AgreementsManager.
 */
object AgreementsDataStore {
    val isHipaaEnabled: Boolean
        get() = AgreementsManager.isHipaaEnabled()

    fun onPhoneWarningsCached() = AgreementsManager.refreshPhoneWarningsNoticeUpdatedDate()

    fun onHipaaCached() = AgreementsManager.refreshHipaaNoticeUpdatedDate()

    fun onTouCached() = AgreementsManager.refreshTermsOfUseNoticeUpdatedDate()

    fun onPnCached() = AgreementsManager.refreshPrivacyNoticeUpdatedDate()

    suspend fun fetchPrivacyNoticePath(): String? = AgreementsManager.getPrivacyNoticeAgreementPath()

    suspend fun fetchPhoneWarningsPath(): String? = AgreementsManager.getPhoneWarningsAgreementPath()
}
