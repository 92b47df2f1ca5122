/*
 * Splash screen that opens the history list after a fixed delay and then finishes itself. The
 * delayed jump is posted on a handler that a shared scheduler returns for the SplashEvent type. It
 * is removed again on back press and in onDestroy, so leaving the splash early keeps the history
 * list from opening later. Resume and pause are also passed to a library's static hooks.
 */
package com.evrovan.dictation.startup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evrovan.dictation.history.HistoryListActivity;
import com.evrovan.framework.schedule.MessageScheduler;
import com.evrovan.framework.event.SplashEvent;
import com.evrovan.plus.SogouPlus;

public class SplashAdActivity extends AppCompatActivity {

    private Runnable jumpRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (jumpRunnable == null) {
            jumpRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = resolveTargetIntent(getIntent());
                    if (intent != null) {
                        startActivity(intent);
                    }
                    // The splash finishes itself after starting the target, so going back from the
                    // history list does not return here.
                    finish();
                }
            };
        }
        // 3000L is the delay in milliseconds; the same runnable object is later given to
        // removeCallbacks, which is why it is kept in a field.
        MessageScheduler.getInstance().getHandler(SplashEvent.class).postDelayed(jumpRunnable, 3000L);
    }

    private void cancelJump() {
        if (jumpRunnable != null) {
            MessageScheduler.getInstance().getHandler(SplashEvent.class).removeCallbacks(jumpRunnable);
        }
    }


    private Intent resolveTargetIntent(Intent intent) {
        Intent targetIntent = null;
        if (intent != null) {
            // cloneFilter copies only the filter-matching parts (action, data, type, categories),
            // not extras; setClass then points the copy at the history list.
            targetIntent = intent.cloneFilter();
            targetIntent.setClass(this, HistoryListActivity.class);
        }
        if (targetIntent == null) {
            targetIntent = new Intent(this, HistoryListActivity.class);
        }
        return targetIntent;
    }

    @Override
    public void onBackPressed() {
        try {
            cancelJump();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SogouPlus.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SogouPlus.onPause(this);
    }

    @Override
    protected void onDestroy() {
        try {
            cancelJump();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
