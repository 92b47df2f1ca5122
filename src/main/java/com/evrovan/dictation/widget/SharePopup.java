/*
 * Shows a bottom sheet of four share buttons over a dimmed full-screen window and reports the
 * choice as an integer type. show wires each button to dispatchShare with a fixed code from 0 to
 * 3; dispatchShare debounces clicks, calls onShare, marks the share and dismisses. The overridden
 * dismiss slides the panel down and closes the window only when that animation ends. It reports
 * onCancel at once unless a share was dispatched. The opening and closing animations both work on
 * the shared animLayer field.
 */
package com.evrovan.dictation.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.dictation.R;

public final class SharePopup {
    private Context context;
    private PopupWindow popupWindow;
    private View anchor;
    private View bgView;
    private View animLayer;
    /**
     * Time of the last accepted share click; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;
    /**
     * Set by dispatchShare and not reset by show, so once any share is dispatched, later
     * dismissals on this instance skip onCancel.
     */
    private boolean shareClicked = false;

    public SharePopup(View anchor) {
        context = anchor.getContext();
        this.anchor = anchor;
    }

    public interface ShareListener {
        void onShare(View view, int type);

        void onCancel();
    }

    public void show(final ShareListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View root = inflater.inflate(R.layout.widget_share_popup_menu_layout, null);
        TextView cancelButton = (TextView) root.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        root.findViewById(R.id.share_item_text_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type codes follow the buttons: 0, 1, 2 and 3 for the four items in the order
                // wired here.
                dispatchShare(listener, v, 0);
            }
        });

        root.findViewById(R.id.share_item_image_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchShare(listener, v, 1);
            }
        });

        root.findViewById(R.id.share_item_link_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchShare(listener, v, 2);
            }
        });

        root.findViewById(R.id.share_item_audio_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchShare(listener, v, 3);
            }
        });

        // Backdrop taps close the sheet as a cancel.
        bgView = root.findViewById(R.id.confirm_dialog_anim_bg);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        animLayer = root.findViewById(R.id.confirm_dialog_anim_layer);

        animateIn();

        popupWindow = new PopupWindow(root, -1, -1, true) {
            @Override
            public void dismiss() {
                // Slide the panel out before actually dismissing the window
                animLayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animLayer.clearAnimation();

                        // Moves the panel down by its own height from where it rests; fill-after
                        // holds it there until the window closes.
                        TranslateAnimation aa = new TranslateAnimation(0, 0, 0, (float) animLayer.getHeight());
                        aa.setDuration(250);
                        aa.setFillAfter(true);
                        aa.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // An anonymous listener cannot reach the popup's super.dismiss
                                // directly, so it calls this helper once the slide ends to
                                // actually close the window.
                                superDismiss();
                            }
                        });
                        animLayer.setVisibility(View.VISIBLE);
                        animLayer.startAnimation(aa);
                    }
                }, 30);
                // Runs at once, before the 30 ms delay and the slide, so onCancel comes before the
                // window actually closes.
                if (!shareClicked && listener != null) {
                    listener.onCancel();
                }
            }

            // Gives the nested animation listener access to PopupWindow's own dismiss, bypassing
            // the animated override.
            private void superDismiss() {
                super.dismiss();
            }
        };
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(cd);
        // BOTTOM gravity with zero offsets places the window against the bottom of the anchor's
        // window.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Ignores clicks that come within 300 ms of the last accepted one. After an accepted click at
     * 1000 ms, a click at 1200 ms returns without effect, while one at 1300 ms passes.
     * shareClicked is set before dismiss so the override does not also report a cancel.
     */
    private void dispatchShare(ShareListener listener, View v, int type) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 300) return;
        lastClickTime = time;
        if (listener != null) {
            listener.onShare(v, type);
        }
        shareClicked = true;
        dismiss();
    }

    /**
     * Goes through the animated override; requires show to have run.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    private void animateIn() {
        animLayer.setVisibility(View.INVISIBLE);

        animLayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                animLayer.clearAnimation();

                // Starts the panel shifted down by its own height and slides it to rest over 250
                // ms. The 30 ms delay lets layout run first, since before layout getHeight returns
                // 0 and the slide would cover no distance.
                TranslateAnimation aa = new TranslateAnimation(0, 0, (float) animLayer.getHeight(), 0);
                aa.setDuration(250);
                aa.setInterpolator(new LinearInterpolator());
                aa.setFillAfter(true);
                animLayer.setVisibility(View.VISIBLE);
                animLayer.startAnimation(aa);

                AlphaAnimation bgFadeIn = new AlphaAnimation(0, 1);
                bgFadeIn.setDuration(250);
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(bgFadeIn);
            }
        }, 30);
    }
}
