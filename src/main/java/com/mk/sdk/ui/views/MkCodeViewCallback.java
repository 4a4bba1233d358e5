/*
 * Holds the callback interface through which MkCodeView delivers a code once its sixth box is
 * filled.
 */
package com.mk.sdk.ui.views;

/**
 * Title: MkCodeViewCallback<br/>
 */
public class MkCodeViewCallback {

    public interface IMkCodeViewCallback {
        void onMkCodeViewCallback(String code);
    }

}
