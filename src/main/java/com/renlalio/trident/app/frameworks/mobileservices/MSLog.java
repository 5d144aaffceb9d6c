/*
 * Static logging front end. Each of the five level methods stamps the current time and passes the
 * file name and message to the callback set by init, and does nothing before init. init also
 * creates an RxEventBus and registers receiver "MSLog" for MSLogEntry events. Because the bus maps
 * are static, an MSLogEntry sent on any RxEventBus reaches that consumer.
 */
package com.renlalio.trident.app.frameworks.mobileservices;

import com.renlalio.trident.app.frameworks.eventbus.RxEventBus;

import io.reactivex.functions.Consumer;

import java.time.Instant;
import java.util.Date;

public class MSLog {
  private static RxEventBus eventBus;
  private static iServiceAdaptorCallback callback = null;

  public static void v(String fileName, String logMessage) {
    if (callback == null) return;
    callback.onLog(MSLogType.DEBUG, Date.from(Instant.now()), fileName, logMessage);
  }

  public static void g(String fileName, String logMessage) {
    if (callback == null) return;
    callback.onLog(MSLogType.DIAGNOSTIC, Date.from(Instant.now()), fileName, logMessage);
  }

  public static void e(String fileName, String logMessage) {
    if (callback == null) return;
    callback.onLog(MSLogType.ERROR, Date.from(Instant.now()), fileName, logMessage);
  }

  public static void i(String fileName, String logMessage) {
    if (callback == null) return;
    callback.onLog(MSLogType.INFO, Date.from(Instant.now()), fileName, logMessage);
  }

  public static void w(String fileName, String logMessage) {
    if (callback == null) return;
    callback.onLog(MSLogType.WARNING, Date.from(Instant.now()), fileName, logMessage);
  }

  public static void init(iServiceAdaptorCallback cb) {
    callback = cb;
    eventBus = new RxEventBus();
    // Delivered on a new thread because registerOnMain is false. The consumer rechecks callback,
    // since a later init may have changed it.
    eventBus.register("MSLog", MSLogEntry.class, false, new Consumer<MSLogEntry>() {
      @Override
      public void accept(MSLogEntry entry) {
            String msg = entry.getMessage();
            if (callback != null) {
                callback.onLog(entry.getType(), entry.getDate(), entry.getClassName(), entry.getMessage());
            }
      }
    });
  }


}
