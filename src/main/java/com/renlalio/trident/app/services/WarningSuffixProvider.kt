package com.renlalio.trident.app.services

import com.renlalio.trident.app.util.DeviceInfo

/**
 * Reads DeviceInfo.getWarningSuffix() on every call; nothing is cached here.
 */
internal object WarningSuffixProvider : Function0<String> {
    override fun invoke(): String = DeviceInfo.getWarningSuffix()
}
