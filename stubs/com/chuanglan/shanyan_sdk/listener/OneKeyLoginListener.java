package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the one-key sign-in service's OneKeyLoginListener (not the real library): 1000 with {"token": ...} after the login button, 1011 after back. */
public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
