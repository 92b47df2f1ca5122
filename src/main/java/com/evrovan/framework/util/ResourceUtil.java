package com.evrovan.framework.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.evrovan.framework.sys.SystemHolder;

/**
 * Everything resolves through the SystemHolder instance, which must be set before any call.
 */
public class ResourceUtil {

    public static Context getContext() {
        return SystemHolder.getInstance().getContext();
    }

    public static Resources getResources2() {
        return getContext().getResources();
    }

    public static String getString2(int id) {
        return getResources2().getString(id);
    }

    public static String getFormattedString(int id, Object... params) {
        // Uses the default locale. params must match the format specifiers in the resource string,
        // or String.format throws.
        return String.format(getString2(id), params);
    }

    public static int getColor2(int id) {
        return getResources2().getColor(id);
    }

    public static ColorStateList getColorStateList2(int id) {
        return getResources2().getColorStateList(id);
    }

    public static Bitmap decodeResource(int id) {
        return BitmapFactory.decodeResource(getResources2(), id);
    }

    public static Drawable getDrawable2(int id) {
        return getResources2().getDrawable(id);
    }
}
