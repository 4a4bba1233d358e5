/*
 * Makes the MkBaseActivity2 dialog-style page fill the whole screen.
 */
package com.mk.sdk.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * SDK 网页页面（支付、网页用户中心）的基类：同 MkBaseActivity2，窗口铺满屏幕。
 */
public abstract class MkBaseActivity1 extends MkBaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so it replaces the base class's width (a share of the display
        // width) and WRAP_CONTENT height with MATCH_PARENT.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
