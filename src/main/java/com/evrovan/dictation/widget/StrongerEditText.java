/*
 * EditText that runs an optional callback each time a touch ends while it holds focus.
 */
package com.evrovan.dictation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 增强的EditText
 */
public class StrongerEditText extends EditText{

    public StrongerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StrongerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrongerEditText(Context context) {
        super(context);
    }

    private Runnable focusByUserListener;

    public void setFocusByUserListener(Runnable focusByUserListener) {
        this.focusByUserListener = focusByUserListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The action is read before super handles the event, and focus is checked afterwards, so
        // the tap that first gives focus counts too. Every later release while focused runs the
        // callback again.
        boolean ret = super.onTouchEvent(event);
        if (MotionEvent.ACTION_UP == action && isFocused()) {
            if (focusByUserListener != null) {
                focusByUserListener.run();
            }
        }
        return ret;
    }
}
