/*
 * Base class for share-sheet entries that adapts them to ShareChannel. Subclasses supply an icon,
 * a label, a data key and a Share method built on OnShareCompleteListener, and the ShareChannel
 * methods below forward to those. share wraps a ShareCallback in such a listener, so results reach
 * the caller through the channel's own callback type. mShouldUseNet defaults to true and is
 * package-private, so subclasses in this package can clear it in their constructors.
 */
package com.evrovan.dictation.share.item;

import android.app.Activity;

import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.channel.ShareChannel;
import com.evrovan.dictation.share.platform.ShareCallback;
import com.evrovan.dictation.share.service.OnShareCompleteListener;

public abstract class ShareItem extends ShareChannel {

    /**
     * 分享数据SHARABLE_DATA
     */
    public static final String SHARABLE_DATA = "SHARABLE_DATA";

    /**
     * 该渠道是否应该使用网络?
     */
    boolean mShouldUseNet = true;

    public boolean shoudUseNet() {
        return mShouldUseNet;
    }

    /**
     * 获取button图片的id
     */
    public abstract int getImageId();

    public abstract int getPressedImageId();

    /**
     * 获取分享渠道对应的名称
     * 
     * @return
     */
    public abstract String getText();

    /**
     * data来源
     * 
     * @return
     */
    public abstract String getDataSourceId();

    /**
     * 当某一渠道的button被点击时，触发此操作
     * 
     * @param activity
     * @param data
     */
    public abstract void Share(Activity activity, SharableData data, OnShareCompleteListener listener);

    // the same item as a channel of the share sheet's views

    @Override
    public int getIconResId() {
        return getImageId();
    }

    @Override
    public String getDataKey() {
        return getDataSourceId();
    }

    @Override
    public String getLabel() {
        return getText();
    }

    @Override
    public void share(Activity activity, SharableData data, final ShareCallback shareCallback) {
        Share(activity, data, new OnShareCompleteListener() {
            @Override
            public void OnShareCompleted(ShareCompleteStatus status, String errorMsg) {
                // The status is converted by constant name, so ShareCallback.ShareResult needs
                // constants named OK, Cancel and Error. If a name is missing, valueOf throws
                // IllegalArgumentException.
                shareCallback.onResult(ShareCallback.ShareResult.valueOf(status.name()), errorMsg);
            }
        });
    }
}
