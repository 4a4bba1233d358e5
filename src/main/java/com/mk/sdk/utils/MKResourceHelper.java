/*
 * Resolves layouts, ids, styles, drawables and colours by name, using getIdentifier with the
 * defType held by ResourceType. The lookup uses the host app's package name, so the SDK's
 * resources must be merged into the app for lookups to succeed.
 */
package com.mk.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名称取资源：SDK 不使用 R 常量，布局、控件 id、颜色、图片和样式都通过资源名在运行时查找。
 */
public class MKResourceHelper {

    /**
     * 资源类型，对应 getIdentifier 的 defType。
     */
    public enum ResourceType {
        LAYOUT("layout"),
        ID("id"),
        STYLE("style"),
        DRAWABLE("drawable"),
        COLOR("color");

        private final String typeName;

        ResourceType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    /**
     * 取得资源 id，找不到时为 0。
     */
    public static int getResourcesByIdentifier(Context context, ResourceType type, String name) {
        // Searches the calling app's package; a name that is not there returns 0.
        return context.getResources().getIdentifier(name, type.getTypeName(), context.getPackageName());
    }

    public static int getResourcesByIdentifier4View(Context context, String name) {
        return getResourcesByIdentifier(context, ResourceType.ID, name);
    }

    public static int getResourcesByIdentifier4Layout(Context context, String name) {
        return getResourcesByIdentifier(context, ResourceType.LAYOUT, name);
    }

    /**
     * 取得颜色值（不是资源 id）。
     */
    public static int getResApkColor(Context context, String name) {
        // A missing colour name gives id 0, and getColor(0) throws Resources.NotFoundException.
        return context.getColor(getResourcesByIdentifier(context, ResourceType.COLOR, name));
    }

    public static Drawable getResApkDrawable(Context context, String name) {
        // Like the colour lookup, a missing drawable name ends in Resources.NotFoundException from
        // getDrawable(0).
        return context.getDrawable(getResourcesByIdentifier(context, ResourceType.DRAWABLE, name));
    }
}
