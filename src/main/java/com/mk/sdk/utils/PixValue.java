/*
 * Converts dp to px using the system display density.
 */
package com.mk.sdk.utils;

import android.content.res.Resources;

/**
 * 单位换算, 用系统屏幕密度 (不需要 Context): PixValue.dip.valueOf(25) 为 25dp 的像素数
 */
public class PixValue {

    public static class dip {
        public static int valueOf(float value) {
            // Rounds to the nearest pixel: 25 dp at density 2.75 is 68.75 + 0.5 = 69.25, which
            // becomes 69.
            return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5f);
        }
    }
}
