/*
 * Floating action button that unfolds into two record buttons, one sliding up and one sliding left
 * out of the main button, over a dimming background. Taps on the main button toggle, taps on the
 * background collapse, and taps on either record button go to the menu click listener. Every tap
 * first passes through dismissGuideTips, which consumes it while a guide tip is showing. expand
 * and collapse drive the views with a ValueAnimator guarded by the animating flag, report the new
 * state to ToggleMenuListener once the animation ends, and read the guide-tip flags from
 * PreferenceUtil under fixed keys.
 */
package com.evrovan.dictation.history.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.evrovan.dictation.R;
import com.evrovan.framework.util.PreferenceUtil;
import com.evrovan.framework.util.ViewUtils;

/**
 * 语音记事的浮动按钮组合
 * 包括开始采访和记录灵感这两个图标
 */
public final class DictationFloatActionMenu extends FrameLayout {
    /**
     * Length in milliseconds of both the expand and the collapse animation.
     */
    private final int animationDuration = 300;
    private View addBtn;
    private View recordCaifangBtn;
    private View recordXiezuoBtn;
    private View closeBg;
    private View actionBg;
    private View actionBtn;
    private View btnBg;
    private ToggleMenuListener toggleMenuListener;
    private OnClickListener menuClickListener;
    private View tipsXiezuo;
    private View tipsCaifang;

    //动画进行过程中标识位，禁止化，防止用户连续触摸
    private boolean animating = false;

    public DictationFloatActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_float_action_menu_layout, this);
        initViews();
    }

    private void initViews() {
        actionBg = findViewById(R.id.float_action_bg);
        actionBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that only dismisses a guide tip does not also collapse the menu.
                if (!dismissGuideTips()) {
                    collapse();
                }
            }
        });
        btnBg = findViewById(R.id.float_action_btn_bg);
        closeBg = findViewById(R.id.float_action_btn_close_bg);
        addBtn = findViewById(R.id.float_action_btn_add);
        actionBtn = findViewById(R.id.float_action_btn);
        actionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dismissGuideTips()) {
                    toggle();
                }
            }
        });
        recordXiezuoBtn = findViewById(R.id.float_action_record_xiezuo);
        recordXiezuoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during an animation are dropped, as are taps that only close a guide tip.
                if (!dismissGuideTips() && menuClickListener != null && !animating) {
                    menuClickListener.onClick(v);
                }
            }
        });
        recordCaifangBtn = findViewById(R.id.float_action_record_caifang);
        recordCaifangBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dismissGuideTips() && menuClickListener != null && !animating) {
                    menuClickListener.onClick(v);
                }
            }
        });
        tipsXiezuo = findViewById(R.id.float_tips_xiezuo);
        tipsCaifang = findViewById(R.id.float_tips_caifang);
    }


    //观察是否需要关闭引导界面
    private boolean dismissGuideTips() {
        // Returns true when a tip was hidden, so the caller skips its normal action. Closing the
        // xiezuo tip stores false for it and, if the caifang flag is still true, shows the caifang
        // tip next, so the two tips go away one per tap in that order.
        boolean retVal = false;
        if (tipsXiezuo.getVisibility() == View.VISIBLE) {
            tipsXiezuo.setVisibility(GONE);
            this.disableXiezuoGuide();
            if (this.shouldShowCaifangGuide()) {
                tipsCaifang.setVisibility(VISIBLE);
            }
            retVal = true;

        } else if (tipsCaifang.getVisibility() == View.VISIBLE) {
            tipsCaifang.setVisibility(GONE);
            this.disableCaifangGuide();
            retVal = true;

        }
        return retVal;
    }


    public void setToggleMenuListener(ToggleMenuListener toggleMenuListener) {
        this.toggleMenuListener = toggleMenuListener;
    }

    private void toggle() {
        if (isExpanded()) {
            collapse();
        } else {
            expand();
        }
    }

    public void collapse() {
        // Ignored while any animation runs and when already collapsed, so repeated calls start at
        // most one animator.
        if (this.animating) {
            return;
        }

        if (!isExpanded()) {
            return;
        }
        // Guide tips are hidden at once rather than animated, and their preferences are left
        // unchanged.
        tipsXiezuo.setVisibility(GONE);
        tipsCaifang.setVisibility(GONE);

        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(animationDuration);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Each property runs the expand values backwards: the add icon turns from -45 back
                // to 0 degrees, truncated to whole degrees by the int cast, and grows from 0.67
                // back to full size.
                addBtn.setRotation((int) interpolate(fraction, -45, 0));
                addBtn.setScaleX(interpolate(fraction, 0.67f, 1));
                addBtn.setScaleY(interpolate(fraction, 0.67f, 1));

                float closeAlpha = interpolate(fraction, 1, 0);
                float btnSize = interpolate(fraction, 0.88f, 1f);
                float btnAlpha = interpolate(fraction, 0, 1);
                btnBg.setAlpha(btnAlpha);
                btnBg.setScaleX(btnSize);
                btnBg.setScaleY(btnSize);
                closeBg.setAlpha(closeAlpha);

                // The record buttons slide from their rest position onto the action button by the
                // difference of their layout tops and lefts, fading out on the way.
                recordXiezuoBtn.setTranslationY(interpolate(fraction, 0,
                        actionBtn.getTop() - recordXiezuoBtn.getTop()));
                recordXiezuoBtn.setAlpha(interpolate(fraction, 1, 0));
                recordCaifangBtn.setTranslationX(interpolate(fraction, 0,
                        actionBtn.getLeft() - recordCaifangBtn.getLeft()));
                recordCaifangBtn.setAlpha(interpolate(fraction, 1, 0));

                actionBg.setAlpha(interpolate(fraction, 1, 0));
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // INVISIBLE record buttons make isExpanded return false from now on, while still
                // keeping their layout positions for the offsets used by the next expand.
                actionBg.setVisibility(GONE);
                recordXiezuoBtn.setVisibility(INVISIBLE);
                recordCaifangBtn.setVisibility(INVISIBLE);

                btnBg.setVisibility(VISIBLE);
                closeBg.setVisibility(INVISIBLE);

                animating = false;

                if (toggleMenuListener != null) {
                    toggleMenuListener.onToggled(false);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // btnBg was left INVISIBLE when expand ended, so it is shown at alpha 0 before the
                // first update fades it in.
                btnBg.setVisibility(VISIBLE);
                btnBg.setAlpha(0);
            }
        });
        valueAnimator.start();
    }

    public void expand() {
        if (this.animating) {
            return;
        }

        if (isExpanded()) {
            return;
        }

        // Set before start and cleared only in onAnimationEnd, this flag blocks toggles and menu
        // clicks for the whole 300 ms.
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(animationDuration);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                addBtn.setRotation((int) interpolate(fraction, 0, -45));
                addBtn.setScaleX(interpolate(fraction, 1, 0.67f));
                addBtn.setScaleY(interpolate(fraction, 1, 0.67f));

                float btnSize = interpolate(fraction, 1f, 0.88f);
                float btnAlpha = interpolate(fraction, 1, 0);
                float closeAlpha = interpolate(fraction, 0, 1);
                btnBg.setAlpha(btnAlpha);
                btnBg.setScaleX(btnSize);
                btnBg.setScaleY(btnSize);
                closeBg.setAlpha(closeAlpha);

                // The record buttons overshoot. In the first 60% of the animation they move from
                // the action button's position to 18 dp past their rest position; in the last 40%
                // they settle back to 0. At fraction 0.3 the first branch normalises to 0.5,
                // putting them halfway between the action button offset and -padding.
                int padding = ViewUtils.dpToPx(18f);
                if (fraction <= 0.6f) {
                    recordXiezuoBtn.setTranslationY(

                            interpolateRange(0f, 0.6f, fraction,
                                    actionBtn.getTop() - recordXiezuoBtn.getTop(),
                                    -padding)
                    );
                    recordCaifangBtn.setTranslationX(
                            interpolateRange(0f, 0.6f, fraction,
                                    actionBtn.getLeft() - recordCaifangBtn.getLeft(),
                                    -padding)
                    );

                } else {
                    recordXiezuoBtn.setTranslationY(

                            interpolateRange(0.6f, 1f, fraction, -padding, 0)
                    );
                    recordCaifangBtn.setTranslationX(

                            interpolateRange(0.6f, 1f, fraction, -padding, 0)
                    );

                }

                // The record buttons fade in linearly with the animated value, across both
                // movement phases.
                recordXiezuoBtn.setAlpha(fraction);
                recordCaifangBtn.setAlpha(fraction);
                actionBg.setAlpha(interpolate(fraction, 0, 1));
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                recordXiezuoBtn.setVisibility(VISIBLE);
                recordCaifangBtn.setVisibility(VISIBLE);
                actionBg.setVisibility(VISIBLE);
                addBtn.setVisibility(VISIBLE);

                // closeBg starts transparent at 0.88 scale; the updates in both directions only
                // change its alpha, so it keeps that scale.
                closeBg.setVisibility(VISIBLE);
                closeBg.setAlpha(0);
                closeBg.setScaleX(0.88f);
                closeBg.setScaleY(0.88f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                animating = false;
                // btnBg is fully transparent by now; INVISIBLE stops it drawing until collapse
                // shows it again.
                btnBg.setVisibility(INVISIBLE);

                // At most one guide tip appears after expanding, with the xiezuo tip taking
                // precedence over the caifang tip.
                if (shouldShowXiezuoGuide()) {
                    tipsXiezuo.setVisibility(VISIBLE);
                } else if (shouldShowCaifangGuide()) {
                    tipsCaifang.setVisibility(VISIBLE);
                }

                if (toggleMenuListener != null) {
                    toggleMenuListener.onToggled(true);
                }
            }
        });
        valueAnimator.start();
    }

    private float interpolate(float fraction, float start, float end) {
        return interpolateRange(0, 1, fraction, start, end);
    }

    /**
     * Maps fraction linearly from the span startFraction..endFraction onto start..end without
     * clamping, so a fraction outside the span extrapolates. For example, interpolateRange(0.6, 1,
     * 0.8, -padding, 0) normalises to 0.5 and returns -padding / 2.
     */
    private float interpolateRange(float startFraction, float endFraction, float fraction,
                                   float start, float end) {
        float normalizedFraction = (fraction - startFraction) / (endFraction - startFraction);
        return (normalizedFraction * (end - start)) + start;
    }

    /**
     * Derived from the xiezuo button's visibility rather than a separate flag: the start of expand
     * sets it VISIBLE, so this is already true while expanding, and the end of collapse sets it
     * INVISIBLE.
     */
    public boolean isExpanded() {
        return recordXiezuoBtn.getVisibility() == View.VISIBLE;
    }

    public void setOnMenuClickListener(OnClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public boolean shouldShowXiezuoGuide() {
        // Defaults to true, so the tip shows until disableXiezuoGuide stores false under the same
        // key.
        return PreferenceUtil.getBoolean("setting_guide_xiezuo_230", true);
    }

    public void disableXiezuoGuide() {
        PreferenceUtil.putBoolean("setting_guide_xiezuo_230", false);
    }

    public boolean shouldShowCaifangGuide() {
        return PreferenceUtil.getBoolean("setting_guide_caifang_230", true);
    }

    public void disableCaifangGuide() {
        PreferenceUtil.putBoolean("setting_guide_caifang_230", false);
    }


    /**
     * Receives true after an expand animation ends and false after a collapse animation ends,
     * never at the start.
     */
    public interface ToggleMenuListener {
        void onToggled(boolean toggled);
    }
}
