/*
 * Writes text to the system clipboard via the deprecated android.text ClipboardManager service,
 * looked up from the given context; a null str fails at trim.
 */
package com.evrovan.framework.util;

import android.content.Context;
import android.text.ClipboardManager;

@SuppressWarnings("deprecation")
public class ClipboardUtil {

    /**
     * 将字符串<code>str</code>复制到剪切板
     * <p>
     * <code>str</code>复制之前会trim空格字符
     * </p>
     */
    public static void copyToClipboard(String str, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(str.trim());
    }
}
