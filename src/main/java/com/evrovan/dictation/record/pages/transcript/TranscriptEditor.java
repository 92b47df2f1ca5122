/*
 * Keeps a transcript as one SpannableStringBuilder plus an ordered list of Transcript segments,
 * each holding a character range (end index inclusive) and a time range. Incoming
 * TranscriptSegment items are buffered in pendingItems and flushed, or handed straight to
 * insertItem, which locates a segment by start time and starts, extends or updates it before
 * patching text and spans. Edits (applyText, splitSegment, mergeIntoPrevious, removeItemsFrom)
 * change segment content and then shift the character offsets of every later segment by the length
 * change, so segment offsets and text must stay in step. Lookups by offset or time rely on that
 * ordering through binary searches, and the dirty flag tells pollDirtyText whether anything
 * changed since the last read. Most public methods synchronize on the editor; removeItemsFrom,
 * shiftSegmentsFrom, setListener and the plain text getters do not.
 */
package com.evrovan.dictation.record.pages.transcript;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.DrawableMarginSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import com.evrovan.dictation.R;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TranscriptEditor {
    /**
     * Read by insertItem: forces the next item that reaches the last segment into a new segment,
     * then is reset there.
     */
    boolean forceNewSegment;
    /**
     * Holds the transform flag of the last inserted item; while true, the next item at the tail
     * starts a new segment.
     */
    boolean lastFinal;
    private SpannableStringBuilder text = new SpannableStringBuilder();
    /**
     * Ordered both by start time and by character offset; indexOfTime and the offset and time
     * searches depend on both orders.
     */
    private List<Transcript> segments = new ArrayList<Transcript>();
    private ResultCallback listener;
    private boolean initialized;
    /**
     * Set by edits and cleared by getTextExcluding and pollDirtyText, so pollDirtyText reports
     * only changes since the last read.
     */
    private boolean dirty;

    /**
     * Filled by addIdIfAbsent; clear() leaves it as it is.
     */
    private Set<Long> seenIds = new HashSet<Long>();
    private List<TranscriptSegment> pendingItems = new ArrayList<TranscriptSegment>();
    /**
     * Character length from which the tail segment stops absorbing items that start at or after
     * its end time.
     */
    int maxSegmentLength = 100;

    /**
     * Returns true when the id was already present and false when it has just been added, so the
     * first call for any id gives false.
     */
    public synchronized boolean addIdIfAbsent(long idHash) {
        if (seenIds.contains(idHash))
            return true;

        seenIds.add(idHash);
        return false;
    }

    /**
     * Sums each segment's reported size and joins their texts with the ids left out, then clears
     * dirty like pollDirtyText.
     */
    public synchronized Pair<Integer, String> getTextExcluding(Set<Long> ids) {
        StringBuilder builder = new StringBuilder("");
        int size = 0;
        for (Transcript transcript : segments) {
            Pair<Integer, String> result = transcript.getTextExcluding(ids);
            size += result.first;
            builder.append(result.second);
        }
        dirty = false;
        return new Pair<Integer, String>(size, builder.toString());
    }

    /**
     * Returns null when nothing changed since the last read; otherwise resets dirty and returns
     * the summed measured length with the joined formatted text.
     */
    public synchronized Pair<Integer, String> pollDirtyText() {
        Pair<Integer, String> result = null;
        if (dirty) {
            dirty = false;
            StringBuilder text = new StringBuilder("");
            int size = 0;
            for (Transcript transcript : segments) {
                size += transcript.getMeasuredLength();
                text.append(transcript.getFormattedText());
            }
            result = new Pair<Integer, String>(size, text.toString());
        }
        return result;
    }

    /**
     * Returns -1 when cur is 0 or every earlier segment is dirty.
     */
    private int findPreviousIndex(int cur) {
        for (int i = cur - 1; i >= 0; i--) {
            if (!segments.get(i).isDirty()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Folds segment seg.getStart() into the nearest earlier non-dirty segment. Dirty segments
     * between them are blanked and dropped, the current segment is emptied and removed, and the
     * earlier one receives its own plain text followed by input and takes over the current end
     * time. With no such earlier segment, get(-1) throws and the method returns false.
     */
    public synchronized boolean mergeIntoPrevious(Match seg, String input) {
        if (seg == null)
            return false;

        try {
            if (input == null) {
                input = "";
            }
            int curIndex = seg.getStart();
            Transcript cur = segments.get(curIndex);
            long endTime = cur.getEndTime();
            int prevIndex = findPreviousIndex(curIndex);
            Transcript prevous = segments.get(prevIndex);

            List<Transcript> toRemove = new ArrayList<Transcript>();
            // Each dirty segment in between is emptied first, which shifts every segment after it,
            // cur included, before it leaves the list.
            for (int i = prevIndex + 1; i < curIndex; i++) {
                refreshSegment(i);
                Transcript removed = segments.get(i);
                toRemove.add(removed);
            }
            segments.removeAll(toRemove);
            // Captured before the rewrite so the listener is given the old last character of the
            // merged segment.
            int end = prevous.getEndIndex() - 1;
            input = prevous.getPlainText() + input;

            cur.setListener(this);
            int length = cur.replaceAll("");
            segments.remove(cur);

            prevous.setListener(this);
            int prevLength = prevous.replaceAll(input);
            prevous.setLastEndTime(endTime);

            // replaceAll results are used as signed length changes: -8 from emptying cur plus +5
            // from extending previous shifts every later segment by -3.
            length += prevLength;
            for (int i = prevIndex + 1; i < segments.size(); i++) {
                Transcript any = segments.get(i);
                any.shiftFrom(length, 0);
            }
            if (listener != null)
                listener.showResult(text, prevous, end, 6);
            dirty = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Non-dirty segments are left alone. Integer.MIN_VALUE or 0 from replaceAll means no shift,
     * and the emptied segment stays in the list.
     */
    private synchronized void refreshSegment(int index) {
        Transcript what = segments.get(index);
        if (!what.isDirty()) {
            return;
        }

        what.setListener(this);
        int length = what.replaceAll("");
        if (length != Integer.MIN_VALUE && length != 0) {
            for (int i = index + 1; i < segments.size(); i++) {
                Transcript any = segments.get(i);
                any.shiftFrom(length, 0);
            }
        }
    }

    /**
     * Advances a segment's times by 1 ms whenever its start time is not after its predecessor's.
     * Only one step is taken per segment, so only an equal start time is fully separated. start
     * must be at least 1, and any exception silently ends the pass.
     */
    private void fixTimestamps(int start) {
        try {
            for (int i = start; i < segments.size(); i++) {
                Transcript cur = segments.get(i);
                Transcript prev = segments.get(i - 1);

                if (cur.getStartTime() <= prev.getStartTime()) {
                    cur.advanceTimes(1L);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Splits segment seg.getStart(): its first item keeps left, and a new changed segment holding
     * rest is inserted right after it. The old range is replaced by freshly spanned text for both
     * segments, and later segments shift by the edit change plus rest's length plus 2.
     */
    public synchronized boolean splitSegment(String left, String rest, Match seg, int cursor, int limit) {
        if (seg == null)
            return false;
        try {
            if (left == null)
                left = "";
            if (rest == null)
                rest = "";
            Transcript original = segments.get(seg.getStart());
            // tagA spans the whole segment text, so its range locates the segment; it must be read
            // before the removals below detach the spans.
            int start = text.getSpanStart(original.getTagA());
            int end = text.getSpanEnd(original.getTagA());

            removeSpanIfPresent(original.getTagB());
            removeSpanIfPresent(original.getTagA());
            removeSpanIfPresent(original.getTagC());
            removeSpanIfPresent(original.getTagD());

            int diff = original.editSegment(left, 0);

            long startTime = original.getStartTime();
            long endTime = original.getEndTime();
            TranscriptSegment changedItem = original.getSegments().get(0);
            // Divides the time span in proportion to character counts, rounded. Start 1000, end
            // 3000, left 3 chars and rest 7 gives 2000*3/10 = 600, so the first part ends at 1600
            // and the new item runs from 1601 to 3000. With both strings empty the ratio is NaN
            // and the int cast yields 0.
            int colinear = (int) (1.0 * (endTime - startTime) * left.length() / (left.length() + rest.length()) + 0.5);
            long newEnd = Math.min(startTime + colinear, endTime);
            changedItem.setEndTime(newEnd);

            TranscriptSegment newItem = new TranscriptSegment();
            newItem.setTransformEnabled(true);
            newItem.setStartTime(newEnd + 1);
            // When newEnd already equals endTime, the new item ends at its own start instead of
            // before it.
            newItem.setEndTime(newEnd + 1 > endTime ? (newEnd + 1) : endTime);

            newItem.setText(rest);
            Transcript newSegment = new Transcript();
            newSegment.setChanged(true);
            newSegment.insertSegment(newItem, original.getEndIndex());

            for (int i = seg.getStart() + 1; i < segments.size(); i++) {
                final Transcript any = segments.get(i);
                any.shiftFrom(diff + rest.length() + 2, 0);
            }

            // Added after the shift loop, so the new segment itself is not moved; fixTimestamps
            // then separates start times that now collide.
            segments.add(seg.getStart() + 1, newSegment);
            fixTimestamps(seg.getStart() + 1);
            List<Transcript> changes = new ArrayList<Transcript>();
            changes.add(original);
            changes.add(newSegment);
            CharSequence word = TextBuilder.buildSpannedText(changes);
            text.replace(start, end, word);

            if (listener != null) {
                listener.showResult(text, newSegment, newSegment.getStartIndex(), 5);
            }
            dirty = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    synchronized public void setSegmentText(String text, Match position) {
        applyText(text, position, true);
    }

    /**
     * A segment-level match (segment set, source null) rewrites the whole segment through
     * replaceAll and drops it from the list when text is empty. An item-level match (source set,
     * valid index) edits one item with editSegment and rebuilds all text and spans. An
     * Integer.MIN_VALUE result or any other match returns without setting dirty.
     */
    synchronized public void applyText(String text, Match position, boolean clear) {
        if (position == null)
            return;

        if (position.getSegment() != null && position.getSource() == null) {
            Transcript segment = segments.get(position.getStart());
            // For a dirty segment, the last item of the preceding segment gets its transform flag
            // set; at index 0 the lookup throws and is ignored.
            if (segment.isDirty()) {
                try {
                    Transcript pre = segments.get(position.getStart() - 1);
                    pre.getSegments().get(pre.getSegments().size() - 1).setTransformEnabled(true);
                } catch (Exception e) {
                }
            }
            List<TranscriptSegment> items = segment.getSegments();
            if (items != null && items.size() > 0) {
                // This path does not write text itself; it registers the editor as the segment's
                // listener before replaceAll.
                segment.setListener(this);
                int diff = segment.replaceAll(text);
                if (diff != Integer.MIN_VALUE) {
                    if (diff != 0) {
                        for (int i = position.getStart() + 1; i < segments.size(); i++) {
                            final Transcript any = segments.get(i);
                            any.shiftFrom(diff, 0);
                        }
                    }
                    if (TextUtils.isEmpty(text)) {
                        try {
                            segments.remove(position.getStart());
                        } catch (Exception e) {
                        }
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if (position.getSource() != null && position.getStart() >= 0 && position.getStart() <= segments.size() - 1) {
            Transcript original = segments.get(position.getStart());
            if (original == null)
                return;
            int diff = original.editSegment(text, position.getEnd());
            if (diff == Integer.MIN_VALUE) {
                return;
            } else {
                if (diff != 0) {
                    for (int i = position.getStart() + 1; i < segments.size(); i++) {
                        final Transcript any = segments.get(i);
                        any.shiftFrom(diff, 0);
                    }
                }
                rebuildSpans();
            }
        } else {
            return;
        }
        dirty = true;
    }

    /**
     * Only text, segments and initialized are reset; pending items, seen ids, dirty, lastFinal and
     * forceNewSegment keep their values.
     */
    public synchronized void clear() {
        text = new SpannableStringBuilder();
        segments = new ArrayList<Transcript>();
        initialized = false;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    // Binary search for the segment whose start time is at or just before the given time.
    synchronized public int indexOfTime(long startTime) {
        if (segments == null || segments.size() == 0)
            return -1;

        // Returns -1 only for an empty list; a time before the first segment yields 0. With start
        // times 0, 10, 20, 30 and time 25, middle 1 (10) moves lower to 1, middle 2 (20) moves
        // lower to 2, then lower equals middle-1 and segment 3 starts at 30, past 25, so 2 is
        // returned.
        int lower = 0, higher = segments.size() - 1, middle = 0;
        int lastHigher = 0;

        while (true) {
            middle = (lower + higher) / 2;
            final long midtime = segments.get(middle).getStartTime();
            if (midtime == startTime) {
                return middle;
            } else if (midtime < startTime) {
                lower = middle;
                middle = higher;
            } else if (midtime > startTime) {
                lastHigher = middle;
            }

            if (lower == lastHigher - 1) {
                return lower;
            }

            if (lower == middle - 1 || lower == middle) {
                if (segments.get(middle).getStartTime() <= startTime) {
                    return middle;
                }
                return lower;
            }
            higher = middle;
        }
    }

    /**
     * Records on the segment which span objects were attached, so later edits can find and remove
     * them. Dirty segments get centered 12dp colored text, with size, alignment and color stored
     * as tagA, tagC and tagD; others get a dot margin span as tagA. Both get a 10dp size span on
     * the last character as tagB. Empty content returns "" and leaves the tags unchanged.
     */
    public static CharSequence buildSpannedText(Transcript changed) {
        CharSequence append;
        String content = changed.getText();
        if (TextUtils.isEmpty(content)) {
            append = "";
        } else {
            append = new SpannableString(content);

            if (changed.isDirty()) {
                ForegroundColorSpan timeColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.record_time_span));
                AlignmentSpan.Standard timeAligmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                AbsoluteSizeSpan timeSizeSpan = new AbsoluteSizeSpan(12, true);

                ((Spannable) append).setSpan(timeAligmentSpan, 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Spannable) append).setSpan(timeColorSpan, 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((Spannable) append).setSpan(timeSizeSpan, 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                changed.setTagA(timeSizeSpan);
                changed.setTagC(timeAligmentSpan);
                changed.setTagD(timeColorSpan);

            } else {
                DrawableMarginSpan dotSpan = new DrawableMarginSpan(SystemHolder.getInstance().getContext().getResources().getDrawable(R.drawable.unhighlight_dot), 0);
                changed.setTagA(dotSpan);
                ((Spannable) append).setSpan(dotSpan, 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            AbsoluteSizeSpan zeroSizeSpan = new AbsoluteSizeSpan(10, true);
            changed.setTagB(zeroSizeSpan);
            ((Spannable) append).setSpan(zeroSizeSpan, content.length() - 1, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return append;
    }

    /**
     * Puts a fresh dot span over the segment's inclusive range and a 10dp span on its end
     * character, replacing whatever tagA and tagB held, whether or not the segment is dirty.
     * Notifies with 2 when the segment reports flagged items, otherwise 1.
     */
    synchronized public void applySegmentSpans(Transcript segment, boolean notifyUI) {
        final boolean isTime = segment.hasFlagged();
        String content = segment.getText();
        if (!TextUtils.isEmpty(content)) {
            CharSequence append;
            DrawableMarginSpan dotSpan = new DrawableMarginSpan(SystemHolder.getInstance().getContext().getResources().getDrawable(R.drawable.unhighlight_dot), 0);
            append = new SpannableString(content);
            AbsoluteSizeSpan zeroSizeSpan = new AbsoluteSizeSpan(10, true);
            ((Spannable) append).setSpan(zeroSizeSpan, TextUtils.isEmpty(content) ? 0 : (content.length() - 1), content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((Spannable) append).setSpan(dotSpan, 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            this.text.removeSpan(segment.getTagA());
            this.text.removeSpan(segment.getTagB());

            segment.setTagA(dotSpan);
            segment.setTagB(zeroSizeSpan);
            this.text.setSpan(zeroSizeSpan, segment.getEndIndex(), segment.getEndIndex() + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            this.text.setSpan(dotSpan, segment.getStartIndex(), segment.getEndIndex() + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (notifyUI && listener != null) {
            listener.showResultWithFlag(text, false, segment, isTime ? 2 : 1);
        }
    }

    private void removeSpanIfPresent(Object span) {
        if (span != null) {
            text.removeSpan(span);
        }
    }

    /**
     * With removePrevious, deletes whatever range tagA covers and forces a notification. If tagA
     * is not attached, nothing is deleted. Otherwise replaces start to end inclusive, the old range
     * with its separator; e.g. start 10, end 20 replaces characters 10 to 20, and end < start inserts
     * at start.
     */
    public synchronized void replaceSegmentFull(int start, int end, Transcript segment, boolean highlight, boolean notify, boolean removePrevious) {
        int startPos;
        int endPos;

        if (removePrevious) {
            startPos = text.getSpanStart(segment.getTagA());
            endPos = text.getSpanEnd(segment.getTagA());

            removeSpanIfPresent(segment.getTagB());
            removeSpanIfPresent(segment.getTagA());
            removeSpanIfPresent(segment.getTagC());
            removeSpanIfPresent(segment.getTagD());

            if (startPos >= 0 && endPos >= 0) {
                text.replace(startPos, endPos, "");
                notify = true;
            }
        } else {
            startPos = start;
            endPos = start > end ? start : end + 1;

            text.replace(startPos, endPos, segment.getText());
        }

        // Runs after the text change so the spans land on the segment's current indices.
        if (highlight) {
            applySegmentSpans(segment, false);
        }
        if (notify && listener != null) {
            // The second argument is true only when segment text was written rather than removed.
            listener.showResultWithFlag(text, !removePrevious, segment, 1023 + 4);
        }
    }

    public synchronized void replaceSegment(int start, int end, Transcript segment, boolean highlight, boolean notify) {
        replaceSegmentFull(start, end, segment, highlight, notify, false);
    }

    /**
     * Appends at the end of text, so it fits only a segment whose range follows every existing
     * one.
     */
    synchronized public void appendSegment(Transcript changed, boolean notifyUI) {
        text.append(buildSpannedText(changed));
        if (notifyUI && listener != null) {
            listener.showResultWithFlag(text, true, changed, 4);
        }
    }

    /**
     * Re-appends all segments in list order; only the last append notifies, so a rebuild sends one
     * callback, and none for an empty list.
     */
    synchronized public void rebuildSpans() {
        text.clearSpans();
        text.clear();
        for (int i = 0; i < segments.size(); i++) {
            appendSegment(segments.get(i), i == segments.size() - 1 ? true : false);
        }
    }

    synchronized public void addPendingItem(TranscriptSegment item) {
        pendingItems.add(item);
    }

    /**
     * Walks backward so that removing at i does not skip the next item; every item whose id equals
     * startTime is dropped before the new ones are added.
     */
    synchronized public void replacePendingItems(long startTime, List<TranscriptSegment> items) {
        for (int i = pendingItems.size() - 1; i >= 0; i--) {
            TranscriptSegment item = pendingItems.get(i);
            if (item.getId() == startTime) {
                pendingItems.remove(i);
            }
        }
        pendingItems.addAll(items);
    }

    /**
     * Inserts in arrival order, notifies only on the last item, then empties the buffer.
     */
    synchronized public void flushPendingItems() {
        if (pendingItems == null || pendingItems.isEmpty())
            return;

        for (int i = 0; i < pendingItems.size(); i++) {
            TranscriptSegment item = pendingItems.get(i);
            insertItem(pendingItems.get(i), i == pendingItems.size() - 1);
        }
        pendingItems.clear();
    }

    /**
     * indexOfTime gives the segment with the latest start time at or before the item's. prevEnd is
     * the inclusive end of the segment before that one, or -1 when there is none.
     */
    synchronized public void insertItem(TranscriptSegment update, boolean notify) {
        int idx = indexOfTime(update.getStartTime());
        int prevEnd = -1;
        int prevOfPrev = idx - 1;
        if (prevOfPrev >= 0 && prevOfPrev < segments.size()) {
            prevEnd = segments.get(prevOfPrev).getEndIndex();
        }
        // Reached only with an empty list, so this creates the first segment.
        if (idx == -1) {
            Transcript segment = new Transcript();
            if (update.isSpecialKind()) {
                segment.setDirty(true);
            }
            segment.insertSegment(update, prevEnd);

            segments.add(segment);
            appendSegment(segment, notify);
        } else if (idx == segments.size() - 1) {
            Transcript segment = segments.get(idx);
            boolean updateWasLastItem = segment.getEndTime() <= update.getStartTime();
            int oldLen = segment.getContentLength();
            boolean dirty = update.isSpecialKind();
            // A new segment is started after a changed or dirty tail, for a special item, on
            // request, after a transformed item, or once the tail reaches maxSegmentLength and the
            // item starts at or after its end. A 120-character tail ending at 5000 splits for an
            // item at 5200 but absorbs one at 4800.
            if (segment.isChanged() || segment.isDirty() || dirty || forceNewSegment || lastFinal ||
                    (oldLen >= maxSegmentLength && updateWasLastItem)) {
                forceNewSegment = false;

                Transcript newSegment = new Transcript();
                if (update.isSpecialKind()) {
                    newSegment.setDirty(true);
                }
                newSegment.insertSegment(update, segment.getEndIndex());
                segments.add(idx + 1, newSegment);
                appendSegment(newSegment, notify);
            } else {
                //last segment. append.
                int oldStart = segment.getStartIndex();
                int oldEnd = segment.getEndIndex();

                // Compared before insertSegment, so spans are refreshed only when the item changes
                // the segment's flagged state.
                boolean changed = segment.hasFlagged() != update.isFlagged();
                segment.insertSegment(update, prevEnd);

                replaceSegment(oldStart, oldEnd, segment, changed, notify);
            }
        } else {
            // update a segment
            final Transcript segment = segments.get(idx);
            final int p1 = segment.getStartIndex();
            final int p2 = segment.getEndIndex();
            segment.insertSegment(update, prevEnd);
            for (int i = idx + 1; i < segments.size(); i++) {
                final Transcript any = segments.get(i);
                // Later segments move by the item's text length, which treats the insert as adding
                // exactly that many characters.
                any.shiftFrom(update.getText().length(), 0);
            }
            boolean changed = (segment.hasFlagged() != update.isFlagged());
            replaceSegment(p1, p2, segment, changed, notify);
        }
        // Recorded after every insert and read by the next one.
        lastFinal = update.isTransformEnabled();
    }

    /**
     * Removes every item with id startTime from all segments, deletes their characters from text,
     * then inserts items through insertItem with one notification on the last. The walk runs
     * backward so removing an emptied segment keeps the indices still to visit valid. A null list
     * returns before anything is removed; an empty list only removes.
     */
    public void removeItemsFrom(long startTime, List<TranscriptSegment> items) {
        if (items == null)
            return;
        List<TranscriptSegment> removedItem = new ArrayList<TranscriptSegment>();
        Map<Integer, Integer> sizeMap = new HashMap<Integer, Integer>();
        for (int i = segments.size() - 1; i >= 0; i--) {
            Transcript segment = segments.get(i);
            int oldLen = segment.getEndIndex() - segment.getStartIndex();
            List<TranscriptSegment> removed = segment.removeById(startTime);
            if (removed != null && removed.size() > 0) {
                removedItem.addAll(removed);
                int localDiff = (segment.getEndIndex() - segment.getStartIndex()) - oldLen;
                shiftSegmentsFrom(localDiff, i + 1);

                if (segment.isEmpty()) {
                    // For a segment left empty, the deletion of its removed item is widened by the
                    // segment's remaining trailing text, keyed by that item's end index.
                    sizeMap.put(removed.get(0).getEndIndex(), segment.getTextWithTrailing(true).length());
                    segments.remove(i);
                }
            }
        }
        for (TranscriptSegment item : removedItem) {
            int shiftPart = sizeMap.containsKey(item.getEndIndex()) ? sizeMap.get(item.getEndIndex()) : 0;
            // Clamped to the text length so the widened range cannot run past the end.
            text.replace(item.getStartIndex(), Math.min(text.length(), shiftPart + item.getEndIndex() + 1), "");
        }

        int size = 0;
        for (TranscriptSegment item : items) {
            size++;
            insertItem(item, size == items.size());
        }
    }

    public void shiftSegmentsFrom(int shiftOffset, int startIndex) {
        if (segments.size() > 0) {
            for (int i = startIndex; i < segments.size(); i++) {
                final Transcript any = segments.get(i);
                any.shiftFrom(shiftOffset, 0);
            }
        }
    }

    public Spannable getText() {
        return text;
    }

    /**
     * Bounds may come in either order: (7, 3) returns characters 3 to 6. Equal or out-of-range
     * bounds give an empty string.
     */
    public String getTextRange(int startIndex, int endIndex) {
        String content = "";
        if (startIndex != endIndex) {
            int min = Math.min(startIndex, endIndex);
            int max = Math.max(startIndex, endIndex);
            if (min >= 0 && max <= text.length()) {
                content = text.subSequence(min, max).toString();
            }
        }
        return content;
    }

    /**
     * Dirty segments are skipped; each hit records its position in the list.
     */
    synchronized public List<Page> findMatches(String key) {
        List<Page> matched = new ArrayList<Page>();
        for (int i = 0; i < segments.size(); i++) {
            Transcript s = segments.get(i);
            if (!s.isDirty()) {
                Page res = s.search(key);
                if (res != null) {
                    res.setIndex(i);
                    matched.add(res);
                }
            }
        }
        return matched;
    }

    synchronized public Transcript getSegment(int index) {
        if (index >= 0 && index < segments.size()) {
            return segments.get(index);
        }
        return null;
    }

    synchronized public CharSequence getSegmentText(int index) {
        if (index >= 0 && index < segments.size()) {
            // The end index is inclusive, hence the +1.
            return text.subSequence(segments.get(index).getStartIndex(), segments.get(index).getEndIndex() + 1);
        }
        return null;
    }

    /**
     * Offsets are clamped to 0 through the last segment's end and mapped by binary search. An
     * offset in a gap between segments maps to -1, so a start in a gap falls back to the first
     * segment and an end in a gap yields an empty list. Returns null when there are no segments.
     */
    synchronized public List<Transcript> getSegmentsInRange(int startIndex, int endIndex) {
        List<Transcript> newArrayList;
        if (segments != null && segments.size() > 0) {
            final int maxOffset = segments.get(segments.size() - 1).getEndIndex();

            if (startIndex < 0) startIndex = 0;
            else if (startIndex > maxOffset) startIndex = maxOffset;

            if (endIndex < 0) endIndex = 0;
            else if (endIndex > maxOffset) endIndex = maxOffset;

            int index1 = binarySearchByOffset(startIndex, segments);
            int index2 = binarySearchByOffset(endIndex, segments);

            newArrayList = new ArrayList<Transcript>();

            if (index1 < 0) {
                index1 = 0;
            }
            if (index2 >= segments.size()) {
                index2 = segments.size() - 1;
            }

            for (int i = index1; i <= index2; i++) {
                newArrayList.add(segments.get(i));
            }
        } else {
            newArrayList = null;
        }
        return newArrayList;
    }

    synchronized public int getHighlightedLength() {
        int sum = 0;
        for (Transcript seg : segments) {
            // Only dirty segments count toward the sum.
            sum += seg.isDirty() ? seg.getFullMeasure() : 0;
        }
        return sum;
    }

    synchronized public Transcript getSegmentAt(final int offset) {
        if (segments == null || segments.size() <= 0 ||
                offset < 0 || offset > segments.get(segments.size() - 1).getEndIndex()) {
            return null;
        }
        int index = binarySearchByOffset(offset, segments);
        if (index < 0) {
            return null;
        }
        return segments.get(index);
    }

    /**
     * Needs segments sorted by offset with non-overlapping inclusive ranges; returns the index
     * whose range holds offset, or -1 when it falls between segments.
     */
    private int binarySearchByOffset(int offset, List<Transcript> list) {
        int a = 0;
        int b = list.size() - 1;
        int m;
        Transcript s;
        while (true) {
            m = (a + b) / 2;
            s = list.get(m);
            if (offset < s.getStartIndex()) {
                b = m - 1;
            } else if (offset > s.getEndIndex()) {
                a = m + 1;
            } else {
                break;
            }
            if (a > b) {
                m = -1;
                break;
            }
        }
        return m;
    }

    /**
     * Null for a negative time, a time past the last segment's end, or a time in a gap between
     * segments.
     */
    synchronized public Transcript getSegmentAtTime(final long millis) {
        if (segments == null || segments.size() <= 0 ||
                millis < 0 || millis > segments.get(segments.size() - 1).getEndTime()) {
            return null;
        }
        return binarySearchByTime(millis, segments);
    }

    private Transcript binarySearchByTime(long millis, List<Transcript> list) {
        int a = 0;
        int b = list.size() - 1;
        int m;
        Transcript s;
        while (true) {
            m = (a + b) / 2;
            s = list.get(m);
            if (millis < s.getStartTime()) {
                b = m - 1;
            } else if (millis > s.getEndTime()) {
                a = m + 1;
            } else {
                break;
            }
            if (a > b) {
                return null;
            }
        }
        return s;
    }

    synchronized public Match getPositionAt(final int offset) {
        if (segments == null || segments.size() <= 0 ||
                offset < 0 || offset > segments.get(segments.size() - 1).getEndIndex()) {
            return null;
        }
        return findPosition(offset, segments, true);
    }

    /**
     * At segment level, returns a match with no item and item index -1. Otherwise scans the
     * segment's items for the one whose inclusive range holds offset, marking whether it is the
     * last item, and returns null if none does.
     */
    synchronized private Match findPosition(final int offset, List<Transcript> list, boolean segmentLevel) {
        int a = 0;
        int b = list.size() - 1;
        int m;
        Transcript s;
        while (true) {
            m = (a + b) / 2;
            s = list.get(m);
            if (offset < s.getStartIndex()) {
                b = m - 1;
            } else if (offset > s.getEndIndex()) {
                a = m + 1;
            } else {
                break;
            }
            if (a > b) {
                return null;
            }
        }
        if (segmentLevel)
            return new Match(s, null, m, -1, true);

        for (int i = 0; i < s.getSegments().size(); i++) {
            TranscriptSegment item = s.getSegments().get(i);
            if (item.getStartIndex() <= offset && item.getEndIndex() >= offset) {
                return new Match(s, item, m, i, i == s.getSegments().size() - 1);
            }
        }
        return null;
    }

}
