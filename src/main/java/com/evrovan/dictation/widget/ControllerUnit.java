/*
 * A LinearLayout built in code by ControllerPanel.addUnit. It inflates
 * widget_controller_unit_layout into itself and fills the icon, title and hint from the
 * constructor arguments.
 */
package com.evrovan.dictation.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;

/**
 * 控制面板中的一项: icon, title and hint; a click calls its callback.
 */
public class ControllerUnit extends LinearLayout {

    public interface ClickCallback {
        void onClick(ControllerUnit unit);
    }

    /**
     * style is a text appearance for the title; 0 keeps the layout's.
     */
    public ControllerUnit(Context context, String title, String hint, int iconResource, int style,
                          final ClickCallback clickCallback) {
        super(context);
        // Passing this as the root attaches the inflated views as children, which the findViewById
        // calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.widget_controller_unit_layout, this);
        ((ImageView) findViewById(R.id.controller_unit_icon)).setImageResource(iconResource);
        TextView titleView = (TextView) findViewById(R.id.controller_unit_title);
        titleView.setText(title);
        if (style != 0) {
            // Only the title takes the given appearance; the hint keeps the layout's.
            titleView.setTextAppearance(context, style);
        }
        ((TextView) findViewById(R.id.controller_unit_hint)).setText(hint);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback the unit still takes clicks but nothing is called.
                if (clickCallback != null) {
                    clickCallback.onClick(ControllerUnit.this);
                }
            }
        });
    }
}
