/*
 * Mail share channel: it supplies its icon, data key and label, and delegates sharing to the
 * MailShare singleton.
 */
package com.evrovan.dictation.share.channel;

import android.app.Activity;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.platform.MailShare;
import com.evrovan.dictation.share.platform.ShareCallback;

public class MailChannel extends ShareChannel{

    public MailChannel() {
        // Starts disabled, so isEnabled() returns false, although ShareChannels still adds this
        // channel to its list.
        enabled = false;
    }

	@Override
	public int getIconResId() {
		return R.drawable.share_item_mail_bg;
	}

	@Override
	public String getDataKey() {
		return "SHARABLE_DATA_MAIL";
	}

	@Override
	public String getLabel() {
		return "邮件";
	}

	@Override
	public void share(Activity activity, SharableData data, ShareCallback shareCallback) {
		MailShare.getInstance().share(activity, data, shareCallback);
	}
}
