/*
 * Gives layouts a text view that shrinks its text to fit, with all of the fitting done by the
 * AutofitTextView it extends.
 */
package com.telmeLix.customComponents;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

/**
 * A text view whose text shrinks to fit it; the autofit library does the work.
 */
public class AutoResizeTextView extends AutofitTextView {

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
