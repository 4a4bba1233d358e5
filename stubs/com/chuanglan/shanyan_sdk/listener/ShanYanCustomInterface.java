package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

/** Stand-in for the one-key sign-in service's custom view click listener (not the real library). */
public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
