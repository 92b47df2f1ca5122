/*
 * Shows a bottom sheet of share channels and reports how a share went. onCreate fills a
 * five-column table with one item view per channel, pads the last row with empty items, and
 * animates the backdrop and the sheet in. Tapping a channel checks the network for enabled
 * channels, takes the SharableData from the intent and hands it to the channel with this activity
 * as callback. Results from channels and from the com.sina.weibo.sdk and com.tencent.mm.sdk
 * callbacks lead to onShareResult, which shows a toast and runs the one-time dismissal.
 */
package com.evrovan.dictation.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.e;
import com.evrovan.dictation.R;
import com.evrovan.dictation.share.channel.ShareChannel;
import com.evrovan.dictation.share.platform.ShareCallback;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.framework.net.NetworkManager;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.util.ResourceUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class ShareActivity extends AppCompatActivity
        implements e.a_2, com.sina.weibo.sdk.net.d, OnShareClickListener, ShareCallback, IWXAPIEventHandler {

    private View bottomView;
    /**
     * Set once a dismissal starts. dismissShare ignores every later call, so the exit animations
     * and finish are not started twice.
     */
    private boolean closing = false;
    private View maskView;

    /**
     * Places child in a five-column grid. Positions must arrive as 0, 1, 2 and so on, because
     * every fifth item creates the row that the next four reuse. For example, position 7 goes to
     * row 7 / 5 = 1, which position 5 created. Weight 1 gives the cells of a row equal widths.
     */
    private void addItemToGrid(View child, TableLayout layout, int position) {
        TableRow tr;
        if (position % 5 == 0) {
            tr = new TableRow(this);
            layout.addView(tr);
            tr.setBackgroundColor(0x9b);
        } else {
            tr = (TableRow) layout.getChildAt(position / 5);
        }
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.FILL_PARENT, 1);
        tr.addView(child, lp);
    }

    /**
     * Passing true makes the share_container_mask view not clickable. Passing false makes it
     * clickable, so it takes touches while a share is starting.
     */
    private void setMaskClickable(boolean flag) {
        View mask = findViewById(R.id.share_container_mask);
        mask.setClickable(!flag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume makes the mask non-clickable again, so channel items respond after the user
        // comes back from another screen.
        setMaskClickable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_send_share_layout);

        TableLayout layout = (TableLayout) findViewById(R.id.share_container);

        int count = 0;
        for (ShareItemView view : ShareItemViews.createAllItemViews(getApplicationContext())) {
            view.setOnShareClickListener(this);
            addItemToGrid(view, layout, count);
            count++;
        }

        // Example: 7 channels give 5 - 7 % 5 = 3 placeholders, 10 cells in all. A multiple of 5 adds
        // none.
        int placeHolderCount = (5 - count % 5) % 5;
        while (placeHolderCount > 0) {
            addItemToGrid(new ShareItemView(this, null, null), layout, count);
            placeHolderCount--;
            count++;
        }

        closing = false;
        Button cancelBtn = (Button) findViewById(R.id.btn_share_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShare();
            }
        });

        maskView = findViewById(R.id.v_share_bg);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShare();
            }
        });

        // Both views get their entrance animations before they become visible: the backdrop fades
        // in over 300 ms and the sheet plays pop_in.
        maskView.setAnimation(createFadeInAnimation());
        maskView.setVisibility(View.VISIBLE);

        bottomView = findViewById(R.id.v_bottom);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume it
            }
        });

        bottomView.setAnimation(createSlideInAnimation());
        bottomView.setVisibility(View.VISIBLE);

        closing = false;

        // The optional title extra replaces the sheet title; without it the text from the layout
        // stays.
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) findViewById(R.id.share_title);
            titleView.setText(title);
        }

        setMaskClickable(true);
    }

    private Animation createFadeInAnimation() {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        return animation;
    }

    @Override
    public void onShare(ShareItemView item, ShareChannel channel) {
        setMaskClickable(false);//防止重复点击，返回后重置为可点击

        // Only enabled channels need the network. When it is down the mask is reset, and
        // onShareResult shows the error and dismisses the sheet.
        if (channel.isEnabled()) {
            if (!isNetworkAvailable()) {
                setMaskClickable(true);
                onShareResult(ShareResult.Error, ResourceUtil.getString(R.string.share_err_un_link_net));
                return;
            }
        }

        // If neither the channel's key nor the fallback key holds data, nothing is shared, but the
        // sheet is still dismissed below.
        SharableData data = getShareData(channel.getDataKey());
        if (data != null) {
            channel.share(this, data, this);
        }
        dismissShare();
    }

    /**
     * Looks up the channel-specific extra first and falls back to the common SHARABLE_DATA extra.
     */
    private SharableData getShareData(String key) {
        SharableData data = getIntent().getParcelableExtra(key);
        if (data == null) {
            data = getIntent().getParcelableExtra("SHARABLE_DATA");
        }
        return data;
    }

    private void showToast(String msg) {
        ToastHelper.showToast(msg);
    }

    private static boolean isOppoDevice() {
        return Build.PRODUCT.equals("OPPO");
    }

    /**
     * Runs at most once per activity. When isOppoDevice is false, the sheet plays pop_out and,
     * once it ends, fadeOutAndFinish fades the mask and closes.
     */
    protected void dismissShare() {
        if (!closing) {
            closing = true;

            if (isOppoDevice()) {
                // OPPO 设备不播放动画，直接 finish
                finish();
            } else {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.pop_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        fadeOutAndFinish();
                    }
                });
                bottomView.setAnimation(animation);
                bottomView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fades the mask from opaque to clear over 100 ms and calls finish only when the fade ends.
     */
    protected void fadeOutAndFinish() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f);
        animator.setDuration(100);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });
        animator.start();
    }

    private Animation createSlideInAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.pop_in);
    }


    private boolean isNetworkAvailable() {
        NetworkManager netManager = SystemHolder.getInstance().getComponent(NetworkManager.class);
        return netManager.getStatus().isNetworkAvailable();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Back plays the dismiss animation instead of the default finish, and the key is
            // reported as handled.
            case KeyEvent.KEYCODE_BACK:
                dismissShare();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current so that getShareData reads the extras of the newest intent.
        this.setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The screen shown next gets no enter animation, and this one leaves with fade_out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Any returning activity result closes the sheet, and errors from the dismissal are
            // swallowed.
            dismissShare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(com.sina.weibo.sdk.api.share.c baseResponse) {
        // 0 成功，1 取消，2 失败
        switch (baseResponse.b) {
            case 0:
                onShareResult(ShareResult.OK, "");
                break;
            case 1:
                onShareResult(ShareResult.Cancel, "");
                break;
            case 2:
                // The response's c value is passed on as the message; onShareResult shows it
                // unless it is null or empty.
                onShareResult(ShareResult.Error, baseResponse.c);
                break;
            // Any other code closes the sheet without a toast.
            default:
                dismissShare();
                break;

        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("1024", "onReq");
        // An incoming BaseReq is not processed; the activity simply finishes.
        finish();
        Log.d("1024", "onReq finish");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("1024", "resp" + resp.errCode);
        // ERR_AUTH_DENIED shows resp.errStr, and any code not listed closes the sheet without a
        // toast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                onShareResult(ShareResult.Cancel, "");
                break;
            case BaseResp.ErrCode.ERR_OK:
                onShareResult(ShareResult.OK, "");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                onShareResult(ShareResult.Error, resp.errStr);
                break;
            default:
                dismissShare();
                break;

        }
        // finish runs right after the switch, without waiting for the dismiss animation that was
        // just started.
        finish();
    }

    @Override
    public void a(String response) {
        showToast("分享成功");
        dismissShare();
    }

    @Override
    public void a(com.sina.weibo.sdk.c.c exception) {
        onShareResult(ShareResult.Error, "分享失败");
    }

    @Override
    public void onResult(ShareResult result, String data) {
        onShareResult(result, data);
    }

    /**
     * Every reported result ends here. OK shows a success toast and Cancel shows nothing. Error
     * shows data, or a default failure message when data is null or empty. The sheet is then
     * dismissed, which has no effect if closing has already begun.
     */
    public void onShareResult(ShareResult result, String data) {
        switch (result) {
            case OK:
                showToast("分享成功");
                break;
            case Cancel:
                break;
            case Error:
                if (data == null || data.equals("")) {
                    showToast("分享失败");
                } else {
                    showToast(data);
                }
                break;
        }
        dismissShare();
    }
}
