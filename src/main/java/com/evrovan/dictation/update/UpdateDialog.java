/*
 * Shows a full-screen modal popup over a container view, with a title, a message, confirm and
 * cancel buttons and an optional check box, and reports the user's choice to an ActionListener.
 * show() inflates the layout, wires the buttons, queues a fade-in and then opens a PopupWindow
 * centred on the anchor. The confirmed flag is shared by the confirm handler and the popup's
 * overridden dismiss. As a result, every way of closing reports onCancel unless confirm was
 * pressed first: the cancel button, a tap on the layout, dismiss(), or a close started by the
 * PopupWindow itself. dismiss() needs show() to have run, because popupWindow is created there.
 */
package com.evrovan.dictation.update;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.widget.CheckBoxButton;

public final class UpdateDialog {

    /**
     * dontRemind is true only when the check box was shown and is checked. onCancel always
     * receives a null anchor.
     */
    public interface ActionListener {
        public void onConfirm(View anchor, boolean dontRemind);

        public void onCancel(View anchor, boolean dontRemind);
    }

    private Context context;
    private View anchorView;

    private PopupWindow popupWindow;
    /**
     * The confirm button sets this true and the cancel button sets it false, each just before
     * dismissing. The overridden PopupWindow.dismiss reads it to decide whether to call onCancel.
     */
    private boolean confirmed = false;

    private View bgView;
    private View animLayer;

    public UpdateDialog(View container) {
        context = container.getContext();
        anchorView = container;
    }

    public void show(String title, String msg, String confirmText, boolean showCheckBox, final ActionListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.widget_update_dialog_layout, null);

        // init confirm dialog view
        ((TextView) layout.findViewById(R.id.confirm_dilog_title)).setText(title);
        ((TextView) layout.findViewById(R.id.confirm_dilog_msg)).setText(msg);

        final TextView okBtn = (TextView) layout.findViewById(R.id.confirm_dilog_ok);
        // When confirmText is null or empty, the button keeps the label from the layout.
        if (!TextUtils.isEmpty(confirmText)) {
            okBtn.setText(confirmText);
        }
        final CheckBoxButton checkBox = (CheckBoxButton) layout.findViewById(R.id.btn_check);
        checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        checkBox.setCheckListener(new CheckBoxButton.CheckListener() {

            @Override
            public void onCheckChanged(boolean isChecked) {
                // Only a distinct event code is logged for checking and for unchecking. The
                // listener reads the state from the check box when the popup closes.
                if (isChecked) {
                    LogHelper.log("44SJHL");
                } else {
                    LogHelper.log("44SJHLGB");
                }
            }
        });


        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A hidden check box never counts as checked, so dontRemind is false whenever
                    // showCheckBox is false.
                    listener.onConfirm(v, showCheckBox && checkBox.isChecked());
                }
                // This has to be set before dismiss(), because dismiss runs the popup's override
                // and that override checks the flag to suppress onCancel.
                confirmed = true;
                dismiss();
            }
        });

        ((TextView) layout.findViewById(R.id.confirm_dilog_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmed = false;
                dismiss();
            }
        });

        animLayer = layout.findViewById(R.id.confirm_dialog_anim_layer);
        bgView=layout.findViewById(R.id.bg_view);
        startEntranceAnimation();

        // Overriding dismiss sends every close path, including those PopupWindow starts itself,
        // through one place that reports onCancel unless confirmed is set.
        popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true) {

            @Override
            public void dismiss() {
                super.dismiss();
                if (listener != null && !confirmed) {
                    listener.onCancel(null, showCheckBox && checkBox.isChecked());
                }
            }
        };
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // The translucent black backdrop has alpha 0x33, which is about 20% opacity.
        ColorDrawable drawable = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        // Taps that reach the root layout without being consumed by a child close the popup as a
        // cancel.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });
    }

    /**
     * Requires an earlier show(), because popupWindow is null until then.
     */
    public void dismiss() {
        closePopup();
    }

    private void startEntranceAnimation() {
        // The layer starts invisible. The fade is posted with a 30 ms delay, so it runs after
        // show() has opened the popup. Both views then fade from 0 to 1 over 250 ms, and fillAfter
        // keeps them fully opaque afterwards.
        animLayer.setVisibility(View.INVISIBLE);

        animLayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                animLayer.clearAnimation();
                AlphaAnimation  translate = new AlphaAnimation(0, 1);
                translate.setDuration(250);
                LinearInterpolator interpolator=new LinearInterpolator();
                translate.setInterpolator(interpolator);
                translate.setFillAfter(true);
                animLayer.setVisibility(View.VISIBLE);
                animLayer.startAnimation(translate);

                AlphaAnimation bgAnimation = new AlphaAnimation(0, 1);
                bgAnimation.setDuration(250);
                bgAnimation.setInterpolator(new LinearInterpolator());
                bgAnimation.setFillAfter(true);
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(bgAnimation);

            }
        }, 30);
    }

    private void closePopup() {
        popupWindow.dismiss();
    }
}
