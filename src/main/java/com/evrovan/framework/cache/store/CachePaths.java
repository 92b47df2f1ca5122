/*
 * Builds the file paths of a session's cache data from a root directory and a session timestamp.
 * Each per-session path lies inside sessionDir, the folder named by the decimal timestamp, and the
 * file name repeats that timestamp. For example, root "/d" and 123 give "/d/123/trans_123.data".
 * Because these methods call sessionDir, building any of those paths also creates the session
 * folder. batTransPath is the exception: it takes a string id and bypasses sessionDir.
 */
package com.evrovan.framework.cache.store;

import com.evrovan.framework.crypto.FileUtils;

public class CachePaths {

    public static String freqDataPath(String dir, long walltime) {
        return String.format("%s/freq_%d.data", sessionDir(dir, walltime),
                walltime);
    }

    /**
     * Does not go through the timestamp folder, e.g. root "/d" and id "abc" give
     * "/d/bat_trans/abc".
     */
    public static String batTransPath(String mainRootPath, String sessionId) {
        return String.format("%s/bat_trans/%s", mainRootPath, sessionId);
    }

    public static String sessionDir(String dir, long walltime) {
        // The folder is the root plus the decimal timestamp, e.g. "/d/123". makeDirs runs on every
        // call, so each path built here has its parent folder in place.
        String dirname = String.format("%s/%d", dir, walltime);
        FileUtils.makeDirs(dirname);
        return dirname;
    }

    public static String speexPath(String dir, long walltime) {
        return String.format("%s/speex_%d.data", sessionDir(dir, walltime),
                walltime);
    }

    /**
     * Adds ".temp" to the speex path, e.g. "/d/123/speex_123.data.temp".
     */
    public static String tempSpeexPath(String dir, long walltime) {
        return String
                .format("%s.temp", speexPath(dir, walltime));
    }

    public static String oriSpeexPath(String dir, long walltime) {
        return String.format("%s/ori_speex_%d.data",
                sessionDir(dir, walltime), walltime);
    }

    public static String summaryPath(String dir, long walltime) {
        return String.format("%s/summary_%d.data", sessionDir(dir, walltime),
                walltime);
    }

    /**
     * 转写 正确正文路径
     */
    public static String transPath(String dir, long walltime) {
        return String.format("%s/trans_%d.data", sessionDir(dir, walltime),
                walltime);
    }

    /**
     * 转写 原始正文路径
     */
    public static String oriTransPath(String dir, long walltime) {
        return String.format("%s/ori_trans_%d.data",
                sessionDir(dir, walltime),
                walltime);
    }

    /**
     * 获取高亮记录文件的路径
     */
    public static String highlightPath(String savePath, long timestamp) {
        return String.format("%s/highlight_%d.data",
                sessionDir(savePath, timestamp), timestamp);
    }

    /**
     * 获取识别结构尾巴的路径
     */
    public static String rawTailPath(String savePath, long timestamp) {
        return String.format("%s/raw_tail_%d.data",
                sessionDir(savePath, timestamp), timestamp);
    }

    public static String logPath(String savePath, long timestamp) {
        return String.format("%s/log_%d.txt", sessionDir(savePath, timestamp),
                timestamp);
    }

}
