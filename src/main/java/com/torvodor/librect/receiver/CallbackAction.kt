package com.torvodor.librect.receiver

import jlzaicxcpn.Loader

internal object CallbackAction : () -> Unit {
    override external fun invoke()


    /**
     * Runs once, on first access, before invoke can be reached.
     */
    init {
        Loader.l(955356799)
        `$jlzaicxcpn$COI`()
    }

    // Native part of the class setup
    @JvmStatic
    private external fun `$jlzaicxcpn$COI`()
}
