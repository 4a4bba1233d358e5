package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the one-key sign-in service's InitListener (not the real library): the init result, 1022 = ready. */
public interface InitListener {
    void getInitStatus(int code, String result);
}
