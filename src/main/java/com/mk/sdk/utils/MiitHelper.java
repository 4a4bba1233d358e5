/*
 * Wraps MdidSdkHelper.InitSdk to read the device identifiers and hand them to an AppIdsUpdater.
 * Both the listener's null-supplier case and a non-zero return code are reported as "unknown" with
 * empty vaid and aaid.
 */
package com.mk.sdk.utils;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * 获取设备补充标识 (OAID/VAID/AAID). 取不到时回调 oaid "unknown", 保证调用方总能继续.
 */
public class MiitHelper {

    public interface AppIdsUpdater {
        void onIdsAvalid(String oaid, String vaid, String aaid);
    }

    /**
     * Set once in the constructor and used for every report from getDeviceIds.
     */
    private final AppIdsUpdater appIdsUpdater;

    public MiitHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context) {
        int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                // A null supplier is reported as "unknown", not as a null oaid.
                if (supplier == null) {
                    appIdsUpdater.onIdsAvalid("unknown", "", "");
                    return;
                }
                appIdsUpdater.onIdsAvalid(supplier.getOAID(), supplier.getVAID(), supplier.getAAID());
            }
        });
        // Any non-zero result is logged and reported as "unknown", so the caller still gets a
        // value when init fails.
        if (code != 0) {
            MkLog.e("MiitHelper InitSdk 返回 " + code);
            appIdsUpdater.onIdsAvalid("unknown", "", "");
        }
    }
}
