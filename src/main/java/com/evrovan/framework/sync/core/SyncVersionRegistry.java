/*
 * Caches one SyncVersion per lower-cased type in a static map created on first use, so "Notes" and
 * "notes" share a tracker; a null type returns null without creating one.
 */
package com.evrovan.framework.sync.core;

import java.util.HashMap;

/**
 * 版本信息注册类。<br>
 * 存储各数据的Version类 <br>
 * 
 */
public class SyncVersionRegistry {
    /**
     * Lives for the whole process and is never cleared here.
     */
    private static HashMap<String, SyncVersion> trackers = null;

    /**
     * 获取指定类型的数据的版本控制类
     * @参数: type - 数据类型
     * @返回: 数据类型对应的版本控制类
     */
    public static SyncVersion get(String type) {
        if (trackers == null) {
            try {
                trackers = new HashMap<String, SyncVersion>();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        SyncVersion ver = null;
        if (type != null) {
            type = type.toLowerCase();

            ver = trackers.get(type);
            if (ver == null) {
                ver = new SyncVersion(type);
                trackers.put(type, ver);
            }
        }
        return ver;
    }
}
