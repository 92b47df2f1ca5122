package com.evrovan.framework.util;

import android.content.Context;

import com.evrovan.framework.crypto.FileUtils;

import java.io.File;

/**
 * 调试工具: copies a record's folder (its audio, transcript and log files) out of the app's
 * private storage into the app's external "debug" folder, where a developer can take it off the
 * device.
 */
public class DebugUtil {

    public static void export(String path, Context context) {
        File source = new File(path);
        File root = context.getExternalFilesDir("debug");
        if (root != null && source.exists()) {
            copy(source, new File(root, source.getName()));
        }
    }

    private static void copy(File from, File to) {
        if (from.isDirectory()) {
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(to, child.getName()));
                }
            }
        } else {
            FileUtils.copyFile(from.getPath(), to.getPath());
        }
    }
}
