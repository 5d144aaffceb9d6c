/*
 * Event subclass with no members of its own; its static initializer only loads the "scp" library.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSlibre3AuthorizeEvent extends MSLibre3Event {

    static {
        System.loadLibrary("scp");
    }
}
