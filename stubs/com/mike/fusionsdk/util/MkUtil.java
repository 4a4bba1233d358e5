package com.mike.fusionsdk.util;

/**
 * Replacement for the FusionSDK aggregator's util class (not the real library; not the SDK's own
 * com.mk.sdk.utils.MkUtil): the current time.
 */
public class MkUtil {

    /** The current time in Unix seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
