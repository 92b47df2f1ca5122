/*
 * Top warning panel driven by setState with volume levels. HIGH and LOW show a matching icon and
 * message. NORMAL hides the panel one second later unless another accepted state arrives first.
 * The close button hides the panel, suppresses that level for the rest of the view's life, and
 * passes the dismissal on to the SentenceBoundaryTracker.
 */
package com.evrovan.dictation.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.record.SentenceBoundaryTracker;
import com.evrovan.dictation.util.LogHelper;

/**
 * 发音不合适的警告的顶部TOAST面板
 */
public class VoiceTrackerToastView extends FrameLayout {

    private View iconView;
    private View closeView;
    private TextView tipTextView;

    private Context context;
    private SentenceBoundaryTracker tracker;
    /**
     * Set only by the close button and never cleared in this class, so a closed level stays silent
     * for the life of this view.
     */
    private boolean lowDismissed;
    private boolean highDismissed;
    /**
     * Time of the last accepted state, which scheduleAutoHide uses as a token.
     */
    private volatile long lastShownTime;
    private String pingbackPrefix;

    public enum VolumeLevel {
        HIGH, LOW, NORMAL
    }

    /**
     * Starts null, so the first setState call is always accepted.
     */
    private VolumeLevel currentState = null;

    public VoiceTrackerToastView(Context context, SentenceBoundaryTracker tracker) {
        super(context);
        this.context = context;
        this.tracker = tracker;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.voice_tracker_toast_view_layout, this);
        iconView = findViewById(R.id.voice_tracker_icon);
        closeView = findViewById(R.id.voice_tracker_close);
        tipTextView = (TextView) findViewById(R.id.voice_tracker_tip);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing a warning also sets tracker flags: HIGH sets session open to false and
                // LOW sets speaking to false. currentState is left unchanged.
                if (currentState == VolumeLevel.HIGH) {
                    highDismissed = true;
                    tracker.setSessionOpen(false);
                } else if (currentState == VolumeLevel.LOW) {
                    lowDismissed = true;
                    tracker.setSpeaking(false);
                }
                setVisibility(GONE);
                // Logs the prefix followed by "CH"; with no prefix set, Java string concatenation
                // gives "nullCH".
                LogHelper.log(pingbackPrefix + "CH");
            }
        });
    }

    public void setState(VolumeLevel state) {
        // Repeats of the current state and dismissed levels return without touching lastShownTime,
        // so they do not cancel a pending hide.
        if (currentState == state ||
                (highDismissed && state == VolumeLevel.HIGH) ||
                (lowDismissed && state == VolumeLevel.LOW)) {
            return;
        }

        currentState = state;
        lastShownTime = System.currentTimeMillis();
        switch (state) {
            case HIGH:
                iconView.setBackgroundResource(R.drawable.voice_tracker_close_big);
                tipTextView.setText(Html.fromHtml("声音<font color=\"#974924\">太大</font>可能会影响识别效果，请降低声音"));
                setVisibility(VISIBLE);
                break;
            case LOW:
                iconView.setBackgroundResource(R.drawable.voice_tracker_close_small);
                tipTextView.setText(Html.fromHtml("声音<font color=\"#974924\">太小</font>可能会影响识别效果，请提高声音"));
                setVisibility(VISIBLE);
                break;
            case NORMAL:
                scheduleAutoHide(lastShownTime);
                break;
        }
    }

    /**
     * For example, NORMAL at 500 ms posts a hide for 1500 ms with token 500. A LOW at 900 ms moves
     * lastShownTime, so the hide does nothing and the warning stays visible.
     */
    private void scheduleAutoHide(final long shownTime) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() == VISIBLE && lastShownTime == shownTime) {
                    setVisibility(GONE);
                }
            }
        }, 1000);
    }

    public void setPingbackPrefix(String pingbackPrefix) {
        this.pingbackPrefix = pingbackPrefix;
    }
}
