/*
 * Base activity that drops a navigation started within 1200 ms of the last accepted one and adds a
 * slide transition to normal starts. It also reports app start to the push agent and resume and
 * pause to the analytics agent.
 */
package com.evrovan.dictation.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evrovan.dictation.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 基础Activity，防止短时间内重复跳转
 */
public class SledogMainActivity extends AppCompatActivity {
    private long lastNavigationTime = 0;

    private static final long NAVI_TIME_GAP = 1200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Only an accepted call moves lastNavigationTime. With starts at 1000 and 2000 ms the second
     * is dropped, and one at 2300 ms passes. A negative delta, from a clock set back, is also
     * accepted.
     */
    private boolean canNavigate() {
        boolean res = false;
        long now = System.currentTimeMillis();
        long delta = now - lastNavigationTime;
        if (delta > NAVI_TIME_GAP || delta < 0) {
            res = true;
            lastNavigationTime = now;
        }
        return res;
    }

    @Override
    public void startActivity(Intent intent) {
        if (canNavigate()) {
            super.startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    public void startActivityIfAllowed(Intent intent) {
        if (canNavigate()) {
            // Calls super directly, because going through the override would run canNavigate a
            // second time and drop the start, since the timestamp was just moved.
            super.startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
