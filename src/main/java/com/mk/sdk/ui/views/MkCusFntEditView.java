/*
 * An EditText subclass that can be built from XML or from code. Each of its three constructors
 * passes its arguments to the matching EditText constructor and then calls init, the one setup
 * point shared by all three.
 */
package com.mk.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Title: MkCusFntEditView<br>
 * Description: 自定義字體edittext<br>
 */

public class MkCusFntEditView extends EditText {

    public MkCusFntEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    public MkCusFntEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MkCusFntEditView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }
}
