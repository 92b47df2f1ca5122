/*
 * Base type for one share target, giving its icon, label, data key and share action, plus an
 * enabled flag.
 */
package com.evrovan.dictation.share.channel;

import android.app.Activity;

import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.platform.ShareCallback;

abstract public class ShareChannel {
    /**
     * Package-private so that subclasses in this package, such as MailChannel, can clear it in
     * their constructors.
     */
    boolean enabled = true;

    abstract public int getIconResId();

    abstract public void share(Activity activity, SharableData data, ShareCallback shareCallback);

    abstract public String getDataKey();

    abstract public String getLabel();

    public boolean isEnabled() {
        return enabled;
    }
}
