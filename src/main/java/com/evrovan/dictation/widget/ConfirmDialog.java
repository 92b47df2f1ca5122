/*
 * Shows a full-screen modal confirm dialog over an anchor view's window, with a title, a message,
 * optional custom button labels and an optional cap on message height. Each showWithLimit call
 * inflates a fresh layout, wires the buttons and schedules a fade-in of the content and backdrop.
 * It then opens a PopupWindow whose overridden dismiss reports onCancel unless the confirm button
 * set the confirmed flag first. The instance keeps only the latest window, so dismiss must follow
 * a show.
 */
package com.evrovan.dictation.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.dictation.R;

public final class ConfirmDialog {
    private Context context;
    private View anchor;
    private PopupWindow popupWindow;
    private View bgView;
    private View animLayer;
    /**
     * Set true only by the confirm button, just before it dismisses; the popup's dismiss override
     * reads it to decide whether to report a cancel.
     */
    private boolean confirmed = false;

    public ConfirmDialog(View anchor) {
        context = anchor.getContext();
        this.anchor = anchor;
    }

    public void show(String title, String msg, String ok, String cancel, final ConfirmListener listener) {
        // A limit of -1 fails the maxMsgHeight > 0 check, so the message is never capped.
        showWithLimit(title, msg, ok, cancel, -1, listener);
    }

    public void showWithLimit(String title, String msg, String ok, String cancel, final int maxMsgHeight, final ConfirmListener listener) {
        // Reset on every show so that a confirm from an earlier showing does not suppress this
        // one's onCancel.
        confirmed = false;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View root = inflater.inflate(R.layout.widget_confirm_dialog_layout, null);
        ((TextView) (root.findViewById(R.id.confirm_dilog_title))).setText(title);
        final TextView tv = ((TextView) (root.findViewById(R.id.confirm_dilog_msg)));
        tv.setText(msg);

        TextView confirm = ((TextView) root.findViewById(R.id.confirm_dilog_ok));
        // An empty or null label keeps the text the layout already defines.
        if (!TextUtils.isEmpty(ok)) {
            confirm.setText(ok);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(v);
                }
                // Must be set before dismiss, because the overridden PopupWindow.dismiss calls
                // onCancel whenever this flag is false; onConfirm has already run by then.
                confirmed = true;
                dismiss();
            }
        });
        TextView cancelTV = ((TextView) root.findViewById(R.id.confirm_dilog_cancel));
        // A null cancel label keeps the layout's default button, while an empty non-null one hides
        // the button entirely and leaves a confirm-only dialog.
        if (!TextUtils.isEmpty(cancel)) {
            cancelTV.setText(cancel);
        } else if (cancel != null) {
            cancelTV.setVisibility(View.GONE);
        }
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with the flag false makes the popup report onCancel(null) to the
                // listener.
                confirmed = false;
                dismiss();
            }
        });

        animLayer = root.findViewById(R.id.confirm_dialog_anim_layer);
        bgView = root.findViewById(R.id.bg_view);

        if (maxMsgHeight > 0) {
            // Cap the message area's height once it has been measured
            tv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 30 ms delay gives layout a chance to measure the text. With a 300 px
                    // limit and a message measured at 450 px, the scroll container is fixed at 300
                    // px and the rest scrolls; a 200 px message leaves the layout untouched.
                    if (tv.getMeasuredHeight() > maxMsgHeight) {
                        View scrollView = root.findViewById(R.id.confirm_dialog_msg_scroll);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                        lp.height = maxMsgHeight;
                        scrollView.setLayoutParams(lp);
                    }
                }
            }, 30);
        }

        // Runs before the window exists; the fade itself is posted 30 ms later, by which point
        // showAtLocation below has attached the views.
        animateIn();

        // Width and height of -1 are MATCH_PARENT, so the window covers the screen, and the last
        // argument makes it focusable. Outside touches, the back key and the buttons all end in
        // this dismiss, which calls onCancel(null) unless confirmed is set.
        popupWindow = new PopupWindow(root, -1, -1, true) {
            @Override
            public void dismiss() {
                super.dismiss();
                if (listener != null && !confirmed) {
                    listener.onCancel(null);
                }
            }
        };
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // ARGB 0x33000000 is black at alpha 0x33 (51 of 255, about 20%), giving a light dim behind
        // the dialog.
        ColorDrawable cd = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

        // Taps on the full-screen root that no clickable child consumes close the dialog as a
        // cancel.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
    }

    /**
     * Requires show or showWithLimit to have run, since it dereferences popupWindow.
     */
    public void dismiss() {
        dismissPopup();
    }

    public interface ConfirmListener {
        void onConfirm(View view);

        void onCancel(View view);
    }

    /**
     * Hides the content layer now and, 30 ms later, fades it and the backdrop from transparent to
     * opaque over 250 ms; fill-after keeps both at full opacity once the animation ends.
     */
    private void animateIn() {
        animLayer.setVisibility(View.INVISIBLE);

        animLayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                animLayer.clearAnimation();

                AlphaAnimation aa = new AlphaAnimation(0, 1);
                aa.setDuration(250);
                aa.setInterpolator(new LinearInterpolator());
                aa.setFillAfter(true);
                animLayer.setVisibility(View.VISIBLE);
                animLayer.startAnimation(aa);

                AlphaAnimation bgFadeIn = new AlphaAnimation(0, 1);
                bgFadeIn.setDuration(250);
                bgFadeIn.setInterpolator(new LinearInterpolator());
                bgFadeIn.setFillAfter(true);
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(bgFadeIn);
            }
        }, 30);
    }

    private void dismissPopup() {
        popupWindow.dismiss();
    }
}
