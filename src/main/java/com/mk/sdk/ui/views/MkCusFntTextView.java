/*
 * A TextView subclass that can be built from XML or from code. Each of its three constructors
 * passes its arguments to the matching TextView constructor and then calls init, the one setup
 * point shared by all three.
 */
package com.mk.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title: MkCusFntTextView<br>
 * Description: 自定義字體textview<br>
 */

public class MkCusFntTextView extends TextView {

    public MkCusFntTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    public MkCusFntTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MkCusFntTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }
}
