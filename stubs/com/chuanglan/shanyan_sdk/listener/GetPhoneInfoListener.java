package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the one-key sign-in service's GetPhoneInfoListener (not the real library): the number pre-fetch result, 1022 = ready. */
public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
