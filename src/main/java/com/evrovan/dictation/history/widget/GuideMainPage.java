/*
 * Two-step guide overlay. The next-step button advances currentStep, setGuideStep swaps the guide
 * image and button label for that step and reports it to GuideListener, and once the count reaches
 * maxSteps the listener's onFinished is called. The guide image is sized to the screen width with
 * a fixed aspect ratio.
 */
package com.evrovan.dictation.history.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.framework.util.ViewUtils;

/**
 * 语音记事引导主界面
 */
public final class GuideMainPage extends FrameLayout {
    /**
     * After the second click currentStep is 2, which ends the guide.
     */
    private final int maxSteps = 2;

    private int currentStep = 0;

    private ImageView guidePage;
    private TextView nextStepButton;

    private GuideListener guideListener;

    public GuideMainPage(Context context) {
        this(context, null);
    }

    public GuideMainPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_guide_main_layout, this);
        initViews();
    }

    private void initViews() {
        guidePage = (ImageView) findViewById(R.id.guide_page);
        nextStepButton = (TextView) findViewById(R.id.next_step);
        nextStepButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From step 1 the increment gives 2: no switch case matches, so the image and
                // label stay as they were for step 1, onStepChanged still fires, and the check
                // below calls onGuideFinished.
                setGuideStep(++currentStep);
                if (currentStep >= maxSteps) {
                    onGuideFinished();
                }
            }
        });
        // Setting a listener makes this view clickable, so taps on the overlay are consumed
        // instead of reaching views behind it.
        findViewById(R.id.guide_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        int screenWidth = ViewUtils.getScreenWidth();
        if (screenWidth > 0) {
            // The height keeps a 1080:1226 ratio using integer division: a 720 px wide screen
            // gives 720 * 1226 / 1080 = 817 px. The cast below expects the image's parent to be a
            // RelativeLayout.
            int guidePageHeight = screenWidth * 1226 / 1080;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) guidePage.getLayoutParams();
            lp.width = screenWidth;
            lp.height = guidePageHeight;
            guidePage.setLayoutParams(lp);
        }


    }

    public void setGuideStep(int step) {
        switch (step) {
            case 0:
                guidePage.setImageResource(R.drawable.guide_main_page_1);
                nextStepButton.setText("下一步");
                break;
            case 1:
                guidePage.setImageResource(R.drawable.guide_main_page_2);
                nextStepButton.setText("知道了");
                break;
        }
        currentStep = step;

        if (guideListener != null) {
            // The listener gets step minus one, so setGuideStep(1) reports 0 and setGuideStep(0)
            // reports -1.
            guideListener.onStepChanged(step - 1);
        }
    }

    public void setGuideListener(GuideListener listener) {
        guideListener = listener;
    }

    private void onGuideFinished() {
        if (guideListener != null) {
            guideListener.onFinished();
        }
    }

    public interface GuideListener {
        void onStepChanged(int step);

        void onFinished();
    }


}
