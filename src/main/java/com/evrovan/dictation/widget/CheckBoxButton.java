/*
 * CheckBox whose setCheckListener wraps a CheckListener in the platform's OnCheckedChangeListener
 * and passes on only the new checked state.
 */
package com.evrovan.dictation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * 勾选框: tells its listener each change of its checked state.
 */
public class CheckBoxButton extends CheckBox {

    public interface CheckListener {
        void onCheckChanged(boolean isChecked);
    }

    public CheckBoxButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view holds a single OnCheckedChangeListener, so this replaces any listener set before.
     */
    public void setCheckListener(final CheckListener listener) {
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckChanged(isChecked);
            }
        });
    }
}
