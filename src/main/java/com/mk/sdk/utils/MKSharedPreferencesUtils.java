/*
 * Stores and reads single values in one private SharedPreferences file, choosing the typed
 * accessor from the runtime class of the value or default that is passed in.
 */
package com.mk.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 使用SharedPreferences 保存数据的工具类
 */

public class MKSharedPreferencesUtils {
    private static final String FILE_NAME = "mk_game_sdk_settings";


    /**
     * 保存数据，按值的类型写入
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setParam(Context context, String key, Object value) {
        // A null value throws here. A type other than the five below (for example Double) writes
        // nothing, though apply still runs.
        String type = value.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after this sees the new value.
        editor.apply();

    }

    /**
     * 获取保存的数据
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        // The default's class decides how the value is read: getParam(ctx, "n", 0) uses getInt. If
        // the key holds another type, SharedPreferences throws a ClassCastException; an absent key
        // returns the default.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (FILE_NAME, Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sharedPreferences.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        }

        // A default of an unsupported type is returned unchanged, without reading the file.
        return defaultObject;
    }
}
