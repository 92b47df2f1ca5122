/*
 * Defines the Weixin friend-circle entry of the share sheet. It shares the target URL as a web
 * page with title, summary and image through WeixinService, exactly as WeixinDialogShareItem does
 * except for one boolean flag.
 */
package com.evrovan.dictation.share.item;

import android.app.Activity;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.service.OnShareCompleteListener;
import com.evrovan.dictation.share.service.WeixinService;

public class WeixinFriendCircleShareItem extends ShareItem {

    public static final String SHARABLE_DATA_FRIENDCIRCLE = "SHARABLE_DATA_FRIENDCIRCLE";

    @Override
    public int getImageId() {
        return R.drawable.share_friendcircle;
    }

    @Override
    public int getPressedImageId() {
        return R.drawable.share_friendcircle_pressed;
    }

    @Override
    public String getText() {
        return "朋友圈";
    }

    @Override
    public String getDataSourceId() {
        return SHARABLE_DATA_FRIENDCIRCLE;
    }

    @Override
    public void Share(Activity activity, SharableData data, OnShareCompleteListener listener) {
        WeixinService svc = WeixinService.getInstance(activity.getApplicationContext());
        // share type 1: the image is taken from the network
        if (data.getShareType() == 1) {
            // The true passed just before the listener is the only argument that differs from
            // WeixinDialogShareItem's call, which passes false in the same position.
            svc.shareWebpageNetImage(
                    data.getTargetUrl(),
                    data.getTitle(),
                    data.getSummary(),
                    data.getImageUrl(),
                    true,
                    listener);
        } else {
            // Taken for every share type except 1, including 0 and unknown values, with the same
            // true flag and listener as the network-image branch.
            svc.shareWebpage(
                    data.getTargetUrl(),
                    data.getTitle(),
                    data.getSummary(),
                    data.getImageUrl(),
                    true,
                    listener);
        }
    }

}
