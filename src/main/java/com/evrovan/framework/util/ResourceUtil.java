/*
 * Static shortcuts that resolve strings, colors, drawables and bitmaps by resource id through the
 * application Context of the SystemContext registered in SystemHolder, so they fail until
 * setInstance has run.
 */
package com.evrovan.framework.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.evrovan.framework.sys.SystemHolder;

public class ResourceUtil {

    public static Context getContext() {
        return SystemHolder.getInstance().getContext();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static String getFormattedString(int id, Object... params) {
        // The looked-up string is the format pattern; String.format uses the default locale.
        return String.format(getString(id), params);
    }

    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    public static ColorStateList getColorStateList(int id) {
        return getResources().getColorStateList(id);
    }

    public static Bitmap decodeResource(int id) {
        // Decodes a fresh Bitmap on every call; nothing is cached here.
        return BitmapFactory.decodeResource(getResources(), id);
    }

    public static Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }
}
