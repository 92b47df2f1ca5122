/*
 * Defines the QQ entry of the share sheet. It supplies a label, normal and pressed icons and a
 * data key, and its Share method sends the title, summary and target URL to QQ through QQService.
 */
package com.evrovan.dictation.share.item;

import android.app.Activity;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.service.OnShareCompleteListener;
import com.evrovan.dictation.share.service.QQService;

public class QQShareItem extends ShareItem {

    public static final String SHARABLE_DATA_QQ = "SHARABLE_DATA_QQ";

    @Override
    public int getImageId() {
        return R.drawable.share_qq;
    }

    @Override
    public int getPressedImageId() {
        return R.drawable.share_qq_pressed;
    }

    @Override
    public String getText() {
        return "QQ";
    }

    @Override
    public String getDataSourceId() {
        return SHARABLE_DATA_QQ;
    }

    @Override
    public void Share(Activity activity, SharableData data, OnShareCompleteListener listener) {
        QQService svc = QQService.getInstance(activity.getApplicationContext());
        // The listener is stored on the shared QQService before the share call, because the
        // service reports to whichever listener it holds at that moment. That covers both its
        // immediate not-installed error and the later SDK results.
        svc.setOnQQShareResponseListener(listener);
        svc.shareToQQFromLocalImage(
                activity,
                data.getTitle(),
                data.getSummary(),
                data.getTargetUrl());
    }

}
