/*
 * Tracks which SpeechMarks in a list are highlighted, mirroring each mark's flag in a sorted set
 * of positions so first, last, next and previous lookups need no scan. Highlighting stamps a
 * mark's time from its position and stepMs, range edits clear marks by time, and every change sets
 * dirty. saveHighlights then snapshots the highlighted times and writes them on a background
 * thread through HighlightStore and the record DAO.
 */
package com.evrovan.dictation.record.pages.highlight;

import android.util.Log;
import android.util.Pair;

import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.cache.store.HighlightStore;
import com.evrovan.framework.sys.SystemHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class HighlightManager {

    /**
     * Milliseconds per position: it stamps times (position 3 → 1500) and maps times back to
     * positions (1499 → 2).
     */
    private int stepMs = 500; // 500ms

    /**
     * Must stay in step with each mark's highlighted flag; setMarks rebuilds it and the setters
     * update it.
     */
    private TreeSet<Integer> highlightedIndices = new TreeSet<>();
    private boolean dirty;
    private List<SpeechMark> marks = new ArrayList<>();

    public void setListener(MarkListener listener) {
        this.listener = listener;
    }

    private MarkListener listener;

    /**
     * The listener receives the whole live list, not only the added mark.
     */
    public void addMark(SpeechMark mark) {
        if (mark != null) {
            marks.add(mark);
            if (listener != null) {
                listener.onMarksChanged(marks);
            }
        }
    }

    public List<SpeechMark> getMarks() {
        return marks;
    }

    /**
     * Rebuilds the position set from the new marks' flags before adopting the list, which is kept
     * by reference.
     */
    public synchronized void setMarks(List<SpeechMark> marks) {
        highlightedIndices.clear();
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i).isHighlighted()) {
                highlightedIndices.add(i);
            }
        }
        this.marks = marks;
    }

    /**
     * An out-of-range index is caught and reported as not highlighted.
     */
    public synchronized boolean isHighlighted(int index) {
        try {
            return marks.get(index).isHighlighted();
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized int getFirstHighlighted() {
        return highlightedIndices.isEmpty() ? -1 : highlightedIndices.first();
    }

    public synchronized int getLastHighlighted() {
        return highlightedIndices.isEmpty() ? -1 : highlightedIndices.last();
    }

    /**
     * -1 covers both an unhighlighted mark and an out-of-range position.
     */
    public synchronized long getMarkTime(int position) {
        try {
            SpeechMark mark = marks.get(position);
            if (mark.isHighlighted()) {
                return mark.getTime();
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Get the position of the next highlighted SpeechMark after the specified position.
     */
    public synchronized int getNextHighlighted(int after) {
        Integer next = highlightedIndices.higher(after);
        return next == null ? -1 : next;
    }

    /**
     * Get the position of the previous highlighted SpeechMark before the specified position.
     */
    public synchronized int getPreviousHighlighted(int before) {
        Integer prev = highlightedIndices.lower(before);
        return prev == null ? -1 : prev;
    }


    /**
     * Set highlight status of a SpeechMark at given position.
     *
     * @param position the position of SpeechMark to change.
     * @param status   the status to set.
     * @return the first highlighted position and last highlighted position in Pair
     */
    public synchronized Pair<Integer, Integer> setHighlighted(int position, boolean status) {
        // Stays null when position is out of range.
        Pair<Integer, Integer> ret = null;
        if (position >= 0 && position < marks.size()) {
            SpeechMark mark = marks.get(position);
            // Requesting the current state changes nothing and leaves dirty alone, but the bounds
            // are still returned.
            if (mark.isHighlighted() != status) {
                if (status) {
                    mark.setHighlighted(true);
                    mark.setTime(stepMs * position);
                    highlightedIndices.add(position);
                } else {
                    mark.setHighlighted(false);
                    // -1 keeps a cleared mark outside any range in highlightRange, whose start is
                    // never negative.
                    mark.setTime(-1);
                    highlightedIndices.remove(position);
                }
                dirty = true;
            }
            // Both values are -1 when nothing is highlighted.
            int first = getFirstHighlighted();
            int last = getLastHighlighted();
            ret = new Pair<>(first, last);
        }
        return ret;
    }

    private CacheDao getRecordService() {
        return SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
    }

    public synchronized void saveHighlights(final long id, final String path) {
        // Cleared before the write starts, so a repeat call does nothing until another change.
        if (dirty) {
            dirty = false;
            // Times are copied under the lock so the thread reads only this snapshot; equal times
            // merge into one entry.
            final Set<Long> times = new HashSet<>();
            for (int p : highlightedIndices) {
                times.add(marks.get(p).getTime());
                Log.d("highlight", "time:" + marks.get(p).getTime());
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HighlightStore store = new HighlightStore(path);
                    store.writeHighlights(id, times);
                    getRecordService().markUnsynced(id);
                    getRecordService().notifyChanged();
                }
            }).start();
        }
    }

    public void highlightRange(long start, long end, boolean status) {
        if (start >= 0 && start <= end) {
            // Integer division: start 1200 and end 2600 give from 2 and to 5, and to is then
            // clamped to the last mark.
            int from = (int) (start / stepMs);
            int to = (int) (end / stepMs);

            if (to >= marks.size()) {
                to = marks.size() - 1;
            }

            for (int i = from; i <= to; i++) {
                SpeechMark mark = marks.get(i);
                // Marks in that position range whose times fall outside [start, end] keep their
                // highlight.
                if (mark.getTime() >= start && mark.getTime() <= end) {
                    mark.setHighlighted(false);
                    highlightedIndices.remove(i);
                    dirty = true;
                }
            }

            // Set mark at start position as status
            if (status) {
                // The start mark gets the exact start time, not a multiple of stepMs.
                SpeechMark mark = marks.get(from);
                mark.setHighlighted(true);
                mark.setTime(start);
                highlightedIndices.add(from);
                dirty = true;
            }

            if (listener != null) {
                listener.onMarksChanged(marks);
            }
        }
    }
}
