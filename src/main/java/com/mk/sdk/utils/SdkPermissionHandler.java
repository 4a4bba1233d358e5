/*
 * Requests the read and write storage permissions in one system dialog shared by all callers. The
 * first caller who needs the permission starts the request, and later callers wait in
 * pendingCallbacks. The Activity hosting the request must pass its results to
 * onRequestPermissionsResult, as MkBaseActivity2 does, or the waiting callbacks never fire.
 */
package com.mk.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储权限: 已有 (或 6.0 以下 / targetSdk < 23 不需要动态申请) 时直接 onGranted; 否则向系统申请,
 * 结果由 Activity 的 onRequestPermissionsResult 交给 onRequestPermissionsResult 后回调.
 */
public class SdkPermissionHandler {

    // 游戏自己用 1 和 1001
    private static final int REQUEST_CODE_STORAGE = 2001;

    private static SdkPermissionHandler instance;

    // 等待申请结果的回调; 申请期间的再次调用只排队, 不重复申请
    private final List<IPermissionRequestCallback> pendingCallbacks = new ArrayList<>();

    public interface IPermissionRequestCallback {
        void onGranted();

        void onRefused();
    }

    public static SdkPermissionHandler getInstance() {
        if (instance == null) {
            instance = new SdkPermissionHandler();
        }
        return instance;
    }

    /**
     * @param showRationale 调用方都传 false, 未使用
     */
    public void handleStoragePermission(Activity activity, IPermissionRequestCallback callback, boolean showRationale) {
        if (!MkUtil.needRequestPermission(activity) || MkUtil.checkWriteStoragePermission(activity)) {
            callback.onGranted();
            return;
        }
        pendingCallbacks.add(callback);
        // Only the first waiting callback starts a request; e.g. three calls during one dialog
        // give one request and three callbacks afterwards.
        if (pendingCallbacks.size() == 1) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Ignores other request codes and results that arrive with nobody waiting.
        if (requestCode != REQUEST_CODE_STORAGE || pendingCallbacks.isEmpty()) {
            return;
        }
        // A cancelled request has no results and counts as refused; otherwise every permission
        // must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Copies and clears the queue before notifying, so a callback that asks again starts a new
        // request instead of changing the list being looped over.
        List<IPermissionRequestCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (IPermissionRequestCallback callback : callbacks) {
            if (granted) {
                callback.onGranted();
            } else {
                callback.onRefused();
            }
        }
    }
}
