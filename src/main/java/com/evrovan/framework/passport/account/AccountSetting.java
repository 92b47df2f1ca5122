/*
 * Keeps the login result text under one fixed preference key, through a single shared instance;
 * reads ask PreferenceUtil for an empty-string default.
 */
package com.evrovan.framework.passport.account;

import com.evrovan.framework.util.PreferenceUtil;

/**
 * 持久化登录结果的JSON文本
 */
public class AccountSetting {
    private static final String KEY_ACCOUNT_DETAIL = "passport_account_detail";

    private static final AccountSetting instance = new AccountSetting();

    public static AccountSetting Inst() {
        return instance;
    }

    public String getAccountDetailInfo() {
        return PreferenceUtil.getString(KEY_ACCOUNT_DETAIL, "");
    }

    public void setAccountDetailInfo(String info) {
        PreferenceUtil.putString(KEY_ACCOUNT_DETAIL, info);
    }

    /**
     * Removes the key instead of writing an empty text, so the next read falls back to that
     * default.
     */
    public void clearAccountDetailInfo() {
        PreferenceUtil.remove(KEY_ACCOUNT_DETAIL);
    }
}
