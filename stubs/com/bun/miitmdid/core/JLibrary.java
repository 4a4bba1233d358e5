package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the device-identifier service's loader (not the real library): the stand-in has no
 * native part to load, so InitEntry does nothing.
 */
public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
