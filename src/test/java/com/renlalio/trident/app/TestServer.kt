package com.renlalio.trident.app

import localserver.LocalServer

/** One local stand-in server for the whole test run; services are cached for the life of the process. */
object TestServer {
    val server: LocalServer by lazy {
        LocalServer(0).start().also { System.setProperty("labeling.server.url", it.url()) }
    }
}
