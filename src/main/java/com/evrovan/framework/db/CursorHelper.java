/*
 * Static helpers that turn an Android Cursor into one object, a list, a callback loop or a long.
 * Each helper reads forward with moveToNext and closes the cursor in a finally block, even on
 * exception, so the caller hands over the cursor and must not use it afterwards. A null cursor or
 * null callback returns the empty result and leaves the cursor open.
 */
package com.evrovan.framework.db;

import android.database.Cursor;

import java.util.ArrayList;

public final class CursorHelper {

    public interface CursorConverter<T> {
        T toObject(Cursor cursor);
    }

    public interface CursorProcessor {
        /**
         * @return true to stop iterating, false to continue
         */
        boolean process(Cursor cursor);
    }

    /**
     * Reads only the row after the current position, which is the first row for a fresh cursor,
     * and returns null when there is none.
     */
    public static <T> T objectFromCursor(Cursor cursor, CursorConverter<T> converter) {
        T obj = null;
        if (cursor != null && converter != null) {
            try {
                if (cursor.moveToNext()) {
                    obj = converter.toObject(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return obj;
    }

    public static <T> ArrayList<T> objectListFromCursor(Cursor cursor, CursorConverter<T> converter) {
        ArrayList<T> list = new ArrayList<T>();
        if (cursor != null && converter != null) {
            try {
                while (cursor.moveToNext()) {
                    T obj = converter.toObject(cursor);
                    // Rows the converter maps to null are skipped, so the list can be shorter than
                    // the cursor's row count.
                    if (obj != null) {
                        list.add(obj);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    public static void iterateCursor(Cursor cursor, CursorProcessor processor) {
        if (cursor != null && processor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (processor.process(cursor)) {
                        break;
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    public static long longFromCursor(Cursor cursor) {
        return longFromCursor(cursor, 0L);
    }

    public static long longFromCursor(Cursor cursor, long defVal) {
        if (cursor != null) {
            try {
                // Reads column 0 of the first row, as from a COUNT or MAX query; an empty cursor
                // yields defVal, which is 0 for the one-argument form.
                if (cursor.moveToNext()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return defVal;
    }
}
