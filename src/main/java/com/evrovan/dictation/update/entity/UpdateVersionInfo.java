package com.evrovan.dictation.update.entity;

/**
 * The update server's answer about the latest version, filled from its JSON by field name.
 */
public class UpdateVersionInfo {
    public String version;
    public String downloadUrl;
    public String md5;
    public long totalSize;
    public String notifytitle;
    public String notifycontent;
    public String updatetitle;
    public String updateinfo;
}
