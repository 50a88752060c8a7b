package com.qualeren.zebrataxi.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.qualeren.zebrataxi.general.App;

/**
 * EditText in the app's main typeface. The typeface is loaded by App.onCreate; until then the
 * view keeps the default one.
 */
public class ExEditText extends EditText {

    public ExEditText(Context context) {
        super(context);
        init();
    }

    public ExEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (App.MAIN_TYPEFACE != null) {
            // The style from the layout (bold, italic) is kept on top of the main typeface.
            setTypeface(App.MAIN_TYPEFACE, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
