package com.u2tzjtne.globalgray;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Replacement for the GlobalGray library (not the real library): enable(true) draws the app's
 * windows grey (saturation 0) from then on, activities and dialogs alike; enable(false) undoes it.
 * It is given no Context, so it reaches the shown windows, and each window added later, through
 * the framework's own (hidden) window list.
 */
public class GlobalGray {

    private static boolean enabled;
    private static final Paint greyPaint = new Paint();

    static {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        greyPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /** The window list that greys each window as it is added. */
    private static class GreyingViews extends ArrayList<View> {
        GreyingViews(ArrayList<View> views) {
            super(views);
        }

        @Override
        public boolean add(View view) {
            apply(view);
            return super.add(view);
        }
    }

    @SuppressWarnings("unchecked")
    public static void enable(boolean enable) {
        enabled = enable;
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            if (!(views.get(windows) instanceof GreyingViews)) {
                views.set(windows, new GreyingViews((ArrayList<View>) views.get(windows)));
            }
        } catch (ReflectiveOperationException e) {
            Log.e("GlobalGray", "windows added later stay in colour", e);
        }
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
