package com.evrovan.dictation.share.service;

/**
 * Callback a share channel uses to report its outcome. errorMsg is often an empty string, not
 * null.
 */
public interface OnShareCompleteListener {

    /**
     * 定义分享完成后的状态
     */
    public enum ShareCompleteStatus {
        OK, // 分享成功
        Cancel, // 用户取消分享
        Error // 分享出现错误
    }

    /**
     * 当分享完成时会执行此回调
     * 
     * @param status
     * @param errorMsg
     */
    void OnShareCompleted(ShareCompleteStatus status, String errorMsg);

}
