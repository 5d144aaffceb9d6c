/*
 * Wraps a String and an Intent as a ResultProvider; both go into one native packing call, then a
 * native setup call, and invoke is native.
 */
package com.braze.push;

import android.content.Intent;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class TextIntentHolderYankee implements ResultProvider {
    static {
        Loader.l(-522104152);
    }

    private static native Object[] $jlzaicxcpn$B4b65b037(String text, Intent intent);
    private static native void $jlzaicxcpn$E4b65b037(Object self, Object args);

    public String text;
    public Intent intent;

    public TextIntentHolderYankee(String text, Intent intent) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B4b65b037(text, intent);
        // Needs the packed array from the call above; neither text nor intent is assigned in Java.
        $jlzaicxcpn$E4b65b037(this, __args);
    }

    @Override
    public final native Object invoke();
}
