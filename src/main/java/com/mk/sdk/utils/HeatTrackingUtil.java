/*
 * Sends an online heartbeat in a self-rescheduling Runnable on a main-looper Handler. Each run
 * checks MkSDK for a current user, reports through MKUsersManager.onlineHeart, then posts itself
 * again after the interval.
 */
package com.mk.sdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mk.sdk.MkSDK;
import com.mk.sdk.manager.api.MKUsersManager;

/**
 * 在线心跳: 登录后立即上报 onlineHeart, 之后每 180 秒一次, 直到没有当前用户 (登出).
 * 只有一个循环: 再次调用时重新从"立即上报"开始, 不会多出一个循环.
 */
public class HeatTrackingUtil {

    /**
     * 180 × 1000 = 180000 ms.
     */
    private static final long INTERVAL_MILLIS = 180 * 1000;

    private static HeatTrackingUtil instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            // Checked before every report; once it is null, the chain ends without reposting, and
            // only another startHeatTracking call starts it again.
            if (MkSDK.getInstance().getCurrentUser() == null) {
                MkLog.d("HeatTracking 已停止: 没有登录用户");
                return;
            }
            MKUsersManager.onlineHeart();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public static HeatTrackingUtil getInstance() {
        if (instance == null) {
            instance = new HeatTrackingUtil();
        }
        return instance;
    }

    public void startHeatTracking(Activity activity) {
        handler.removeCallbacks(heartbeat);
        // The first report runs synchronously on the caller's thread; every later one runs on the
        // main thread through the handler.
        heartbeat.run();
    }
}
