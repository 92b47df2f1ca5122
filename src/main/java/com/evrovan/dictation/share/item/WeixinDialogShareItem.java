/*
 * Defines the Weixin entry of the share sheet. It shares the target URL as a web page with title,
 * summary and image through WeixinService, and picks one of two service methods by the data's
 * share type.
 */
package com.evrovan.dictation.share.item;

import android.app.Activity;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.service.OnShareCompleteListener;
import com.evrovan.dictation.share.service.WeixinService;

public class WeixinDialogShareItem extends ShareItem {

    public static final String SHARABLE_DATA_WEIXIN = "SHARABLE_DATA_WEIXIN";

    @Override
    public int getImageId() {
        return R.drawable.share_weixin;
    }

    @Override
    public int getPressedImageId() {
        return R.drawable.share_weixin_pressed;
    }

    @Override
    public String getText() {
        return "微信";
    }

    @Override
    public String getDataSourceId() {
        return SHARABLE_DATA_WEIXIN;
    }

    @Override
    public void Share(Activity activity, SharableData data, OnShareCompleteListener listener) {
        WeixinService svc = WeixinService.getInstance(activity.getApplicationContext());
        // share type 1: the image is taken from the network
        if (data.getShareType() == 1) {
            svc.shareWebpageNetImage(data.getTargetUrl(), data.getTitle(), data.getSummary(), data.getImageUrl(), false, listener);
        } else {
            // Any share type other than 1 lands here. Both branches pass false as the fifth
            // argument, where WeixinFriendCircleShareItem passes true with the same other
            // arguments, and both hand the listener straight to the service.
            svc.shareWebpage(data.getTargetUrl(), data.getTitle(), data.getSummary(), data.getImageUrl(), false, listener);
        }
    }

}
