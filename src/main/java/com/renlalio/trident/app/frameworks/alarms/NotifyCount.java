/*
 * Wraps a single package-private count in a mutable object.
 */
package com.renlalio.trident.app.frameworks.alarms;

public class NotifyCount {

    int notifyCount;

    static {
        System.loadLibrary("scp");
    }
}
