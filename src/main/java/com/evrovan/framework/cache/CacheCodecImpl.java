/*
 * Stores and reads record pages by choosing a byte store for the page type, with a new store
 * object on each call, and saving or loading the record's bytes there. Types without a store, 6
 * among them, make both methods return null.
 */
package com.evrovan.framework.cache;

import android.util.Pair;

import com.evrovan.framework.cache.store.ByteStore;
import com.evrovan.framework.cache.store.FreqDataStore;
import com.evrovan.framework.cache.store.HighlightStore;
import com.evrovan.framework.cache.store.OriginalTransStore;
import com.evrovan.framework.cache.store.RawTailStore;
import com.evrovan.framework.cache.store.RecordResult;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.cache.store.SummaryStore;
import com.evrovan.framework.cache.store.TransStore;

/**
 * Keeps the pages in the record's files of the cache stores.
 */
public class CacheCodecImpl implements CacheCodec {

    private static ByteStore storeFor(String accountDir, int type) {
        switch (type) {
            case 1:
                return new TransStore(accountDir);
            case 2:
                return new SummaryStore(accountDir);
            case 3:
                return new HighlightStore(accountDir);
            case 4:
                return new FreqDataStore(accountDir);
            case 5:
                return new OriginalTransStore(accountDir);
            case 7:
                return new RawTailStore(accountDir);
            default:
                return null;
        }
    }

    @Override
    public Pair<String, Long> encodePage(String accountDir, long id, int type, byte[] data, int previewLen) {
        ByteStore store = storeFor(accountDir, type);
        // An unknown type and a failed save both give null, which the interface defines as "could
        // not be written".
        if (store == null || !store.saveBytes(id, data)) {
            return null;
        }
        if (type == 1) {
            // the transcript's preview and character count, as the record page writes them
            RecordResult result = RecordUtils.buildResult(accountDir, id, previewLen, false);
            return new Pair<String, Long>(result.preview, (long) result.charCount);
        }
        String preview = null;
        // For other types the preview is the first previewLen characters of the bytes, decoded in
        // the platform charset; e.g. previewLen 10 on a 4-character page gives all 4. The count
        // for these types is always -1.
        if (previewLen > 0) {
            preview = new String(data);
            preview = preview.substring(0, Math.min(preview.length(), previewLen));
        }
        return new Pair<String, Long>(preview, -1L);
    }

    @Override
    public byte[] decodePage(String accountDir, long id, int type) {
        ByteStore store = storeFor(accountDir, type);
        byte[] data = store == null ? null : store.readBytes(id);
        // An empty page reads as no page, so callers see either null or a non-empty array.
        return data == null || data.length == 0 ? null : data;
    }
}
