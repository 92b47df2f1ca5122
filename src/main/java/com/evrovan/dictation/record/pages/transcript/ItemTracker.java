/*
 * Filters recognition segments by id, remembering each id's last text and whether it is pinned
 * (flag). shouldEmit stores an entry the first time an id appears and afterwards passes a segment
 * only while its label matches the stored text. recordState pins entries from finalized segments,
 * and handleUpdate reads the same map to choose between one batch callback and per-item callbacks.
 */
package com.evrovan.dictation.record.pages.transcript;

import android.text.TextUtils;

import com.evrovan.dictation.Segment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemTracker {

    public interface ChangeListener {
        void onBatchChanged(long startTime, List<Segment> items);

        void onItemChanged(Segment item);
    }

    /**
     * Keyed by segment id; a set flag marks the entry as pinned, which blocks handleUpdate from
     * overwriting it.
     */
    private Map<Long, LabeledText> entries = new HashMap<Long, LabeledText>();

    /**
     * Returns false for a null or empty list, after at most replacing a known, unpinned entry's
     * text with toast and pinning it, and only when some entry of any id already holds that text.
     * With results, a known id whose toast matches no entry gets one onBatchChanged unless pinned;
     * every other case calls onItemChanged per result, and recordState(first) is skipped only when
     * toast matched.
     */
    public boolean handleUpdate(long id, String toast, List<Segment> results, ChangeListener l) {
        if (results == null || results.size() <= 0) {
            if (!containsId(id) || !hasEntryWithText(toast) || isPinned(id)) {
                return false;
            }
            LabeledText entry = this.entries.get(id);
            entry.text = toast;
            entry.flag = true;
            this.entries.put(id, entry);
            return false;
        }
        Segment first = results.get(0);
        if (containsId(id)) {
            if (!hasEntryWithText(toast)) {
                if (isPinned(id)) {
                    return false;
                }
                recordState(first);
                if (l != null) {
                    l.onBatchChanged(id, results);
                }
                return true;
            }
            for (Segment item : results) {
                if (l != null) {
                    l.onItemChanged(item);
                }
            }
            return true;
        }
        recordState(first);
        for (Segment item : results) {
            if (l != null) {
                l.onItemChanged(item);
            }
        }
        return true;
    }

    /**
     * A segment with weight 2 is never emitted. For a known id, stored "ab" and label "abc"
     * returns false.
     */
    public boolean shouldEmit(Segment segment) {
        if (segment.weight == 2) {
            return false;
        }
        long startTime = segment.segmentId;
        String text = segment.label;
        if (entries.containsKey(startTime)) {
            LabeledText entry = entries.get(startTime);
            return TextUtils.equals(text, entry.text);
        } else {
            LabeledText newEntry = new LabeledText(text, segment.finalized);
            entries.put(startTime, newEntry);
            return true;
        }
    }

    /**
     * Non-finalized items leave the map unchanged; finalized ones overwrite or create their entry
     * and pin it.
     */
    private void recordState(Segment item) {
        if (!item.finalized) {
            return;
        }
        long startTime = item.segmentId;
        String text = item.label;
        if (entries.containsKey(startTime)) {
            LabeledText entry = entries.get(startTime);
            entry.text = text;
            entry.flag = true;
            entries.put(startTime, entry);
        } else {
            LabeledText newEntry = new LabeledText(text, true);
            entries.put(startTime, newEntry);
        }
    }

    private boolean isPinned(long startTime) {
        if (entries.containsKey(startTime)) {
            LabeledText item = entries.get(startTime);
            return item.flag;
        }
        return false;
    }

    /**
     * Checks every entry, not one id; null or empty text never matches.
     */
    private boolean hasEntryWithText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Iterator<Long> it = entries.keySet().iterator();
        while (it.hasNext()) {
            long start = it.next();
            LabeledText entry = entries.get(start);
            if (entry != null && TextUtils.equals(text, entry.text)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsId(long startTime) {
        return entries.containsKey(startTime);
    }
}
