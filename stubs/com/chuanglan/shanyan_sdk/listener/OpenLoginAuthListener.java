package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the one-key sign-in service's OpenLoginAuthListener (not the real library): the auth page opened, 1000 = shown. */
public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
