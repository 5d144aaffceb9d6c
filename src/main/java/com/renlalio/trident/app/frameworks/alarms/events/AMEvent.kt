/*
 * Subclass of Event whose toString is native; loading the class loads the scp library and runs
 * native setup, and EVENT_ID starts null.
 */
package com.renlalio.trident.app.frameworks.alarms.events

import com.renlalio.trident.app.frameworks.eventbus.Event
import scp.Loader

public open class AMEvent() : Event()
{
  external override fun toString(): String

  companion object {


    init {
      System.loadLibrary("scp")
      Loader.l(-211357126)
      `$scp$COI`()
    }
    @JvmField
    var EVENT_ID: String? = null

    @JvmStatic
    private external fun `$scp$COI`()
  }
}
