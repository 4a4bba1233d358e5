package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the one-key sign-in service's ActionListener (not the real library): auth page actions (the stand-in reports none). */
public interface ActionListener {
    void ActionListner(int action, int code, String result);
}
