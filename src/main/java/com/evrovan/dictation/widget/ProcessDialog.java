/*
 * Shows a full-screen progress popup with a message and a spinning image, optionally closable by
 * tapping the backdrop. show inflates a fresh layout, starts an endless rotation, schedules a
 * fade-in and opens a PopupWindow. That window's dismiss override calls the cancel listener and
 * stops the rotation. The context is stored once and used only for inflating.
 */
package com.evrovan.dictation.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.dictation.R;

public class ProcessDialog {
    private Context context;
    private PopupWindow popupWindow;
    private View bgView;
    private View animLayer;

    public ProcessDialog(Context context) {
        this.context = context;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show(String msg) {
        // Defaults to a cancelable dialog with no listener.
        show(msg, true, null);
    }

    public void show(String msg, final boolean cancelable, final DialogInterface.OnCancelListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View root = inflater.inflate(R.layout.widget_process_dialog_layout, null);
        final TextView tv = ((TextView) (root.findViewById(R.id.confirm_dilog_msg)));
        tv.setText(msg);

        animLayer = root.findViewById(R.id.confirm_dialog_anim_layer);
        bgView = root.findViewById(R.id.bg_view);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the dialog is not cancelable, backdrop taps are ignored, and outside
                // touches are turned off below as well.
                if (cancelable) {
                    dismiss();
                }
            }
        });
        final ImageView circleView = (ImageView) root.findViewById(R.id.circle_rotate);
        // Rotates from 0 to 359 degrees once per second and restarts indefinitely until the
        // dismiss override cancels it.
        final ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(circleView, "rotation", 0f, 359f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.start();

        animateIn();

        popupWindow = new PopupWindow(root, -1, -1, true) {
            @Override
            public void dismiss() {
                super.dismiss();
                // Runs on every dismissal, whether from a backdrop tap or a programmatic dismiss,
                // so the listener fires even when the caller closes the dialog itself.
                if (listener != null) {
                    listener.onCancel(null);
                }
                // Without this cancel, the infinite animator would keep running after the window
                // closes.
                rotateAnimator.cancel();
            }
        };
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Ties outside-touch dismissal to the same cancelable flag as backdrop taps.
        popupWindow.setOutsideTouchable(cancelable);
        ColorDrawable cd = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.showAtLocation(animLayer, Gravity.CENTER, 0, 0);
    }

    /**
     * Hides the content now; after 30 ms the content and backdrop fade in over 300 ms and stay
     * opaque.
     */
    private void animateIn() {
        animLayer.setVisibility(View.INVISIBLE);

        animLayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                animLayer.clearAnimation();

                AlphaAnimation aa = new AlphaAnimation(0, 1);
                aa.setDuration(300);
                aa.setInterpolator(new LinearInterpolator());
                aa.setFillAfter(true);
                animLayer.setVisibility(View.VISIBLE);
                animLayer.startAnimation(aa);

                AlphaAnimation bgFadeIn = new AlphaAnimation(0, 1);
                bgFadeIn.setDuration(300);
                bgFadeIn.setInterpolator(new LinearInterpolator());
                bgFadeIn.setFillAfter(true);
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(bgFadeIn);
            }
        }, 30);
    }

    /**
     * Any exception from the dismissal, such as a null window when show never ran, is printed and
     * swallowed rather than thrown.
     */
    public void dismiss() {
        try
        {
            popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
