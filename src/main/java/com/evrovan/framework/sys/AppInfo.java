package com.evrovan.framework.sys;

/**
 * Each value must be non-null, or buildRequestParams returns an empty string.
 */
public abstract class AppInfo {

    public abstract String getChannel();

    public abstract String getImei();

    public abstract String getVersion();

    /**
     * The version the user sees: the same as getVersion.
     */
    public String getVersionName() {
        return getVersion();
    }
}
