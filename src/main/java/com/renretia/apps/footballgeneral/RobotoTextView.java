/*
 * Replaces the typeface with one from RobotoCreator at construction and on every setTypeface(tf,
 * style) call, and keeps the platform font when RobotoCreator returns null.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view drawn in Roboto Condensed, keeping the bold/italic style it is given. */
public class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context) {
        super(context);
        applyFont(null);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTypeface already holds the style from the XML attributes, and createFont receives it.
        applyFont(getTypeface());
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(getTypeface());
    }

    private void applyFont(Typeface tf) {
        // The layout editor preview keeps the default font.
        if (isInEditMode())
            return;
        Typeface font = new RobotoCreator().createFont(getContext(), tf);
        if (font != null)
            super.setTypeface(font);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Typeface.create merges the style into tf so createFont sees bold or italic; without a
        // font, the platform path applies tf and style itself.
        Typeface font = isInEditMode() ? null : new RobotoCreator().createFont(getContext(), Typeface.create(tf, style));
        if (font != null)
            super.setTypeface(font);
        else
            super.setTypeface(tf, style);
    }
}
