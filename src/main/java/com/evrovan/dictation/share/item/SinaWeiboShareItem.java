/*
 * Defines the Weibo entry of the share sheet and hands the whole SharableData and the listener to
 * WeiboService.
 */
package com.evrovan.dictation.share.item;

import android.app.Activity;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.service.OnShareCompleteListener;
import com.evrovan.dictation.share.service.WeiboService;

public class SinaWeiboShareItem extends ShareItem {

    public static final String SHARABLE_DATA_WEIBO = "SHARABLE_DATA_WEIBO";

    @Override
    public int getImageId() {
        return R.drawable.share_weibo;
    }

    @Override
    public int getPressedImageId() {
        return R.drawable.share_weibo_pressed;
    }

    @Override
    public String getText() {
        return "微博";
    }

    @Override
    public String getDataSourceId() {
        return SHARABLE_DATA_WEIBO;
    }

    @Override
    public void Share(Activity activity, SharableData data, OnShareCompleteListener listener) {
        // Unlike the QQ and Weixin items, this one gets the service with the activity itself
        // rather than its application context. The listener travels with the call instead of being
        // stored on the service first.
        WeiboService svc = WeiboService.getInstance(activity);
        svc.shareToSina(activity, data, listener);
    }

}
