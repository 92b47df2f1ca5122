/*
 * Builds toasts with a custom layout. makeText inflates the view with the message and stores it
 * along with the duration. show or showDefault later wraps that view in a new Toast, placed either
 * near the top or at the system's default position.
 */
package com.evrovan.dictation.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.dictation.R;
import com.evrovan.framework.util.ResourceUtil;
import com.evrovan.framework.util.ViewUtils;

public class ToastHelper {

    private Context context;
    private int duration;
    private View view;

    private ToastHelper(Context context) {
        // Keeps the application context rather than the caller's, so a helper that is held on to
        // does not retain an activity.
        this.context = context.getApplicationContext();
    }

    public static ToastHelper makeText(Context context, CharSequence text, int duration) {
        ToastHelper helper = new ToastHelper(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.widget_sledog_toast_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.message);
        textView.setText(text);
        helper.view = view;
        helper.duration = duration;
        return helper;
    }

    public static ToastHelper makeText(Context context, int resid, int duration) {
        // Resolves the string id through ResourceUtil and reuses the text overload.
        return makeText(context, ResourceUtil.getString(resid), duration);
    }

    public void show() {
        if (view != null) {
            Toast toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(duration);

            // Top gravity with a 63 dp vertical offset, converted to pixels by ViewUtils.
            toast.setGravity(Gravity.TOP, 0, ViewUtils.dpToPx(63f));
            toast.show();
        }
    }

    public void showDefault() {
        if (view != null) {
            Toast toast = new Toast(context);
            toast.setView(view);
            // No gravity is set, so the system's default toast position applies.
            toast.setDuration(duration);
            toast.show();
        }
    }
}
