package com.evrovan.framework.cache;

import android.util.Pair;

/**
 * The files kept beside each record, one per page type: 1 transcript, 2 comments, 3 highlights,
 * 4 wave, 5 raw transcript, 7 raw tail.
 */
public interface CacheCodec {
    /**
     * Stores the page. Returns the column text (a preview of previewLen characters, null for none)
     * and the character count (-1 for none), or null when the page could not be written.
     */
    Pair<String, Long> encodePage(String accountDir, long id, int type, byte[] data, int previewLen);

    /**
     * The stored page, null when there is none.
     */
    byte[] decodePage(String accountDir, long id, int type);
}
