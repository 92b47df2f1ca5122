/*
 * Defines the SMS entry of the share sheet, which opens the device's messaging app prefilled with
 * the share summary instead of going through a network service.
 */
package com.evrovan.dictation.share.item;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.service.OnShareCompleteListener;

public class SMSShareItem extends ShareItem {

    public static final String SHARABLE_DATA_SMS = "SHARABLE_DATA_SMS";

    public SMSShareItem() {
        // Marks this channel as not needing the network, which shoudUseNet reports to callers; the
        // other items here keep the default true.
        mShouldUseNet = false;
    }

    @Override
    public String getText() {
        return "短信";
    }

    @Override
    public int getImageId() {
        return R.drawable.share_sms;
    }

    @Override
    public int getPressedImageId() {
        return R.drawable.share_sms_pressed;
    }

    @Override
    public String getDataSourceId() {
        return SHARABLE_DATA_SMS;
    }

    /**
     * Request code passed to startActivityForResult, so the starting activity's onActivityResult
     * receives the outcome under this value.
     */
    public static final int SHARE_SMS_CODE = 12345;

    @Override
    public void Share(Activity activity, SharableData data, OnShareCompleteListener listener) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // An empty sms: URI leaves the recipient blank. Only the summary goes into the body, and
        // exit_on_sent asks the messaging app to return after sending.
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", data.getSummary());
        sendIntent.putExtra("exit_on_sent", true);
        activity.startActivityForResult(sendIntent, SHARE_SMS_CODE);
    }

}
