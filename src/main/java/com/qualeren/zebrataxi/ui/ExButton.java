package com.qualeren.zebrataxi.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.qualeren.zebrataxi.general.App;

/**
 * Button in the app's main typeface. The typeface is loaded by App.onCreate; until then the
 * view keeps the default one.
 */
public class ExButton extends Button {

    public ExButton(Context context) {
        super(context);
        init();
    }

    public ExButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExButton(Context context, AttributeSet attrs, int defStyle) {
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
