package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

/**
 * Stand-in for the device-identifier service (not the real library): the identifiers are random
 * UUIDs made once per install and kept in the app's SharedPreferences file "miit_ids". InitSdk
 * answers at once, on the calling thread, and returns 0 (no error).
 */
public class MdidSdkHelper {

    public static int InitSdk(Context ctx, boolean log, IIdentifierListener listener) {
        SharedPreferences prefs = ctx.getSharedPreferences("miit_ids", Context.MODE_PRIVATE);
        final String oaid = keptId(prefs, "oaid");
        final String vaid = keptId(prefs, "vaid");
        final String aaid = keptId(prefs, "aaid");
        if (log) {
            Log.d("MdidSdkHelper", "oaid=" + oaid + " vaid=" + vaid + " aaid=" + aaid);
        }
        // isSupport is always true here, whereas the real service can report false on devices it
        // does not support.
        listener.OnSupport(true, new IdSupplier() {
            @Override public String getOAID() { return oaid; }
            @Override public String getVAID() { return vaid; }
            @Override public String getAAID() { return aaid; }
        });
        return 0;
    }

    private static String keptId(SharedPreferences prefs, String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }
}
