/*
 * Android UI helpers that work from an Activity: a short Toast, drawing a View into a bitmap, and
 * storing a bitmap as a PNG in the shared image collection through MediaStore. The two image steps
 * chain: snapShotWithStatusBar returns null when it cannot draw, and saveImageToGallery answers
 * false for a null bitmap, so a caller only has to check the boolean.
 */
package com.mk.sdk.utils.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.mk.sdk.utils.MkLog;

import java.io.OutputStream;

/**
 * 界面工具：提示、截图、保存图片到相册。
 */
public class MKUIUtils {

    public static void showToast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 把 view 画成图片。view 可以还没有显示（没有 attach、没有布局）：这时按屏幕宽度、高度不限来测量和布局。
     * 宽或高为 0 时返回 null。
     */
    public static Bitmap snapShotWithStatusBar(Activity activity, View view) {
        // A view that was never laid out reports 0 here. It is measured at exactly the screen
        // width with an unbounded height, so it takes its content's natural height; on a
        // 1080-pixel-wide screen it becomes 1080 wide and as tall as its children need.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            // Only layout sets getWidth and getHeight from the measured size; measuring alone
            // would leave both at 0.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // A view still empty after layout gives null, because Bitmap.createBitmap rejects a zero
        // width or height.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill keeps transparent parts of the view from staying transparent in the
        // image.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 通过 MediaStore 把图片存进相册；图片为空或任何一步失败都返回 false。
     */
    public static boolean saveImageToGallery(Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            ContentResolver resolver = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "mk_account_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // insert creates the media row and returns its content Uri; a null Uri means the
            // provider refused the row.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                return false;
            }
            // compress reports a failed write as false; finally closes the stream on every
            // outcome. PNG is lossless, so the quality value 100 has no effect.
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return false;
        }
    }
}
