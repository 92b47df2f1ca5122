/*
 * Defines the QQ-space entry of the share sheet and forwards the title, summary, target URL and
 * image URL to QQService.shareToQzone.
 */
package com.evrovan.dictation.share.item;

import android.app.Activity;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.service.OnShareCompleteListener;
import com.evrovan.dictation.share.service.QQService;

public class QZoneShareItem extends ShareItem {

    public static final String SHARABLE_DATA_QZONE = "SHARABLE_DATA_QZONE";

    @Override
    public String getText() {
        return "QQ空间";
    }

    @Override
    public int getImageId() {
        return R.drawable.share_qzone;
    }

    @Override
    public int getPressedImageId() {
        return R.drawable.share_qzone_pressed;
    }

    @Override
    public String getDataSourceId() {
        return SHARABLE_DATA_QZONE;
    }

    @Override
    public void Share(Activity activity, SharableData data, OnShareCompleteListener listener) {
        // QQService is given the application context, so repeated shares reuse its SDK objects
        // instead of rebuilding them.
        QQService svc = QQService.getInstance(activity.getApplicationContext());
        // Set before shareToQzone because the service may report a missing QQ client to this
        // listener synchronously. It also replaces any listener left over from an earlier share.
        svc.setOnQQShareResponseListener(listener);
        svc.shareToQzone(
                activity,
                data.getTitle(),
                data.getSummary(),
                data.getTargetUrl(),
                data.getImageUrl());
    }

}
