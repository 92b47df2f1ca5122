/*
 * Second channel over WeixinShare, with its own icon, SHARABLE_DATA_FRIENDCIRCLE key and label.
 */
package com.evrovan.dictation.share.channel;

import android.app.Activity;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.platform.ShareCallback;
import com.evrovan.dictation.share.platform.WeixinShare;

public class WeixinCircleChannel extends ShareChannel {

    @Override
    public int getIconResId() {
        return R.drawable.share_item_wechat_circle_bg;
    }

    @Override
    public String getDataKey() {
        return "SHARABLE_DATA_FRIENDCIRCLE";
    }

    @Override
    public String getLabel() {
        return "朋友圈";
    }

    @Override
    public void share(Activity activity, SharableData data, ShareCallback shareCallback) {
        // Passing true, where WeixinChannel passes false, is the only difference in how the two
        // channels call WeixinShare.
        WeixinShare.getInstance().share(activity, data, true, shareCallback);
    }
}
