/*
 * Six-box verification code input: an EditText with a hidden cursor receives the typing, and each
 * character is copied into its own TextView box. When the sixth box holds a character, the whole
 * text goes to the callback registered through getText, which must be set before then. Only the
 * two- and three-argument constructors inflate the layout and wire the boxes; the one- and
 * four-argument ones only store the context.
 */
package com.mk.sdk.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mk.sdk.utils.MKResourceHelper;

/**
 * Title: MkCodeView<br/>
 */
public class MkCodeView extends RelativeLayout {
    /**
     * Number of boxes; the watcher's loop uses the same count, 6, as a literal.
     */
    private static int Max = 6;
    /**
     * Latest full text of the hidden EditText, refreshed on every change.
     */
    String inputContent;
    private Context mcontext;
    private TextView[] textViews;
    private EditText editText;
    MkCodeViewCallback.IMkCodeViewCallback mkCodeViewCallback;

    public MkCodeView(Context context) {
        super(context);
        mcontext = context;
    }

    public MkCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mcontext = context;
    }

    public MkCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mcontext = context;
    }

    public MkCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mcontext = context;
        View.inflate(context, MKResourceHelper.getResourcesByIdentifier(context, MKResourceHelper.ResourceType.LAYOUT, "mk_p_login_phone_code_edit_layout"), this);
        textViews = new TextView[Max];
        editText = (EditText) findViewById(getResID4View("mk_phone_code_edit"));
        editText.setCursorVisible(false);
        textViews[0] = (TextView) findViewById(getResID4View("mk_phone_code_tx1"));
        textViews[1] = (TextView) findViewById(getResID4View("mk_phone_code_tx2"));
        textViews[2] = (TextView) findViewById(getResID4View("mk_phone_code_tx3"));
        textViews[3] = (TextView) findViewById(getResID4View("mk_phone_code_tx4"));
        textViews[4] = (TextView) findViewById(getResID4View("mk_phone_code_tx5"));
        textViews[5] = (TextView) findViewById(getResID4View("mk_phone_code_tx6"));
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                inputContent = editText.getText().toString();
                // Each box gets the character at its index, or is cleared if the text is shorter.
                // For "4821" the boxes read 4, 8, 2, 1 and two blanks, with no callback. For
                // "482193" the sixth box reads 3 and the callback receives "482193".
                for (int i = 0; i < 6; i++) {
                    if (i < inputContent.length()) {
                        textViews[i].setText(String.valueOf(inputContent.charAt(i)));
                    } else {
                        textViews[i].setText("");
                    }
                    if (i == 5) {
                        if (!textViews[5].getText().toString().isEmpty()) {
                            mkCodeViewCallback.onMkCodeViewCallback(inputContent);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
    }

    /**
     * Looks up view ids by name at runtime through MKResourceHelper rather than from compiled
     * constants.
     */
    private int getResID4View(String idName) {
        return MKResourceHelper.getResourcesByIdentifier(mcontext, MKResourceHelper.ResourceType.ID, idName);
    }

    /**
     * Only stores the callback; the code arrives later through it.
     */
    public void getText(MkCodeViewCallback.IMkCodeViewCallback mkCodeViewCallback) {
        this.mkCodeViewCallback = mkCodeViewCallback;
    }

}
