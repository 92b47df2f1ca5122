/*
 * A plain TextView subclass with the three standard constructors, so it can be created in code or
 * inflated from XML with attributes and a default style.
 */
package com.evrovan.dictation.record.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RecogTextView extends TextView {
    public RecogTextView(Context context) {
        super(context);
    }

    public RecogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecogTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
