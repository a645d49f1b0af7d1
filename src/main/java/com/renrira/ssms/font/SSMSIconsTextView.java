package com.renrira.ssms.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's icon font (assets/fonts/ssms-icons.ttf), showing the ssms_icon_* glyphs.
 */
public class SSMSIconsTextView extends AppCompatTextView {
    private static Typeface typeface;

    public SSMSIconsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ssms-icons.ttf");
        }
        setTypeface(typeface);
    }
}
