package com.mike.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Replacement for the permission helper library (not the real library): a check over Android's own
 * permission check.
 */
public class MkPermissionHandler {

    private static final MkPermissionHandler instance = new MkPermissionHandler();

    public static MkPermissionHandler getInstance() {
        return instance;
    }

    public boolean checkSelfPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
