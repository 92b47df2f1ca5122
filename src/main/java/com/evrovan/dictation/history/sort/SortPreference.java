/*
 * Persists the history list's sort type as one integer preference; defValue is handed to
 * PreferenceUtil as the fallback.
 */
package com.evrovan.dictation.history.sort;

import com.evrovan.framework.util.PreferenceUtil;

/**
 * 排序的方式
 */
public class SortPreference {
    private static final String KEY_HISTORY_LIST_SORT_TYPE = "history_list_sort_type";

    public static int getSortType(int defValue) {
        return PreferenceUtil.getInt(
                KEY_HISTORY_LIST_SORT_TYPE, defValue);
    }

    public static void setSortType(int sortType) {
        PreferenceUtil.putInt(KEY_HISTORY_LIST_SORT_TYPE, sortType);
    }
}
