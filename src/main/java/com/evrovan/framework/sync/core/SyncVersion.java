/*
 * Stores a version number per data type and user in preferences, under a key built from a fixed
 * prefix, the lower-cased type and the current user id. The key is rebuilt on each call, so a
 * change of user reads a different value, and an absent value reads as 0.
 */
package com.evrovan.framework.sync.core;

import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.util.PreferenceUtil;

/**
 * 版本控制 该类用于跟踪数据的版本号信息。<br>
 *
 */
public class SyncVersion {
    private final String prefix = "data_sync_version_prefix_";
    
    private AccountDb accountDb;
    private String type;

    public SyncVersion(String type) {
        this.type = type.toLowerCase();
        accountDb = SystemHolder.getInstance().getComponent(AccountDb.class);
    }

    private String getAccountId() {
        return accountDb.getUserId();
    }

    public String getType() {
        return type;
    }

    /**
     * Example: type "Notes" and user id "u7" give "data_sync_version_prefix_notes_u7".
     */
    private String buildVersionKey() {
        String id = getAccountId();
        return prefix + type + "_" + id;
    }
    /**
     * 获取本地存储的版本号
     * @return 本地存储的版本号
     */
    public long getVersion() {
        return PreferenceUtil.getLong(buildVersionKey(), 0L);
    }

    /**
     * 设置本地存储的版本号
     * @参数：newVersion 更新的版本号
     */
    public void setVersion(long newVersion) {
        PreferenceUtil.putLong(buildVersionKey(), newVersion);
    }
    
    /**
     * 清空版本记录
     */
    public void clear() {
        PreferenceUtil.remove(buildVersionKey());
    }

    /**
     * 将版本号自增1
     */
    public void increment() {
        // Read and write are separate preference calls: a stored 5 becomes 6, and an absent value
        // becomes 1.
        long ver = getVersion();
        ver++;
        setVersion(ver);
    }
}
