package com.u2tzjtne.globalgray;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManagerGlobal;

/**
 * Replacement for the GlobalGray library (not the real library): enable(true) draws the app's
 * windows grey (saturation 0) from then on; enable(false) undoes it. It is given no Context, so it
 * reaches the app and its shown windows through the framework's own (hidden) singletons.
 */
public class GlobalGray {

    private static boolean enabled;
    private static boolean registered;
    private static final Paint greyPaint = new Paint();

    static {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        greyPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public static void enable(boolean enable) {
        enabled = enable;
        Application app = ActivityThread.currentApplication();
        if (!registered && app != null) {
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
                @Override public void onActivityStarted(Activity activity) {}
                @Override public void onActivityResumed(Activity activity) { apply(activity.getWindow().getDecorView()); }
                @Override public void onActivityPaused(Activity activity) {}
                @Override public void onActivityStopped(Activity activity) {}
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
                @Override public void onActivityDestroyed(Activity activity) {}
            });
            registered = true;
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            apply(windows.getRootView(name));
        }
    }

    private static void apply(View view) {
        if (view == null) {
            return;
        }
        if (enabled) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, greyPaint);
        } else {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
