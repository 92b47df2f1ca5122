/*
 * Keeps an ordered list of TranscriptSegments whose inclusive character ranges lay out one
 * combined text, followed by a separator that is "\n\n" by default or empty once replaceAll
 * receives empty text. Each edit, insert or removal changes one segment's range and then shifts
 * every later segment by the length change, so ranges stay contiguous. replaceAll collapses the
 * list into its first segment and reports the old range to the TranscriptEditor listener. The
 * changed and dirty flags and the four tag slots are only stored for callers.
 */
package com.evrovan.dictation.record.pages.transcript;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Transcript {

    private List<TranscriptSegment> segments = new ArrayList<>();
    private String defaultSeparator = "\n\n";
    private String customSeparator = "";
    /**
     * Chosen by replaceAll: true after empty text, false after any other text.
     */
    private boolean useCustomSeparator;

    private TranscriptEditor listener;
    /**
     * Opaque slot, like tagB to tagD: stored and returned, never read here.
     */
    private Object tagA;

    public String getSeparator() {
        return useCustomSeparator ? customSeparator : defaultSeparator;
    }

    public void setUseCustomSeparator(boolean useCustomSeparator) {
        this.useCustomSeparator = useCustomSeparator;
    }

    public synchronized boolean isChanged() {
        return changed;
    }

    public synchronized void setChanged(boolean changed) {
        this.changed = changed;
    }

    private boolean changed;
    private boolean dirty;
    private Object tagB;


    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isEmpty() {
        return segments == null || segments.size() <= 0;
    }

    public void setListener(TranscriptEditor listener) {
        this.listener = listener;
    }

    public void notifyChanged(int from, int to, boolean special) {
        if (listener != null) {
            // Forwards the range from before the edit and the special flag, together with this
            // transcript.
            listener.replaceSegmentFull(from, to, this, true, false, special);
        }
    }

    public Pair<Integer, String> getTextExcluding(Set<Long> noAudioIds) {
        StringBuilder sb = new StringBuilder();
        int removedLen = 0;
        for (TranscriptSegment segment : segments) {
            if (noAudioIds.contains(segment.getId())) {
                // The skipped length is the segment's inclusive index span, so the returned length
                // comes from indices rather than from the formatted string built below.
                removedLen += (segment.getEndIndex() - segment.getStartIndex() + 1);
                continue;
            }
            sb.append(segment.getFormattedText());
        }
        return new Pair<>(getContentLength() - removedLen, sb.toString());
    }

    /**
     * Replace all content with the new text.
     *
     * @return the length change
     */
    public int replaceAll(String text, boolean notify) {
        if (text == null) {
            text = "";
        }
        boolean special = TextUtils.isEmpty(text);
        // Range, length change, end time and flag state are all read before the list is cleared,
        // since they depend on the old segments.
        int from = getStartIndex();
        int to = getEndIndex();
        int lenChange = text.length() - getContentLength();
        // The first segment is reused, keeping its id, start index and start time.
        TranscriptSegment segment = segments.get(0);
        segment.setText(text);
        // Inclusive end: start 0 with "hello" gives end 4, while empty text leaves end equal to
        // start.
        segment.setEndIndex(segment.getStartIndex() + text.length() - (special ? 0 : 1));
        segment.setEndTime(getEndTime());
        segment.setFlagged(hasFlagged());
        segment.setTransformEnabled(true);
        segments.clear();
        segments.add(segment);
        if (special) {
            // 2 is the length of the default separator, which stops counting once the empty
            // separator is switched on below.
            lenChange -= 2;
        }
        setUseCustomSeparator(special);
        if (notify) {
            notifyChanged(from, to, special);
        }
        setChanged(true);
        return lenChange;
    }

    /**
     * Replace all content with the new text.
     *
     * @return the length change
     */
    public int replaceAll(String text) {
        return replaceAll(text, true);
    }

    public void advanceTimes(long startTimeAdd) {
        try {
            for (TranscriptSegment segment : segments) {
                // An exception from any segment is swallowed, so segments after it keep their old
                // times.
                segment.advanceTime(startTimeAdd);
            }
        } catch (Exception ignored) {
        }
    }

    public void setLastEndTime(long newEndTime) {
        try {
            // On an empty list the failed lookup is swallowed and nothing changes.
            segments.get(segments.size() - 1).setEndTime(newEndTime);
        } catch (Exception ignored) {
        }
    }

    /**
     * Replace the text of the segment at the given index; an empty text removes the segment.
     *
     * @return the length change, or Integer.MIN_VALUE if the text is unchanged
     */
    public int editSegment(String text, long audioDur, boolean isSpecial, int index) {
        int r = 0;
        int i = index;
        if (i >= 0 && i <= segments.size() - 1) {
            // edit text in place
            int oldLen = segments.get(i).getTextLength();
            // The text is trimmed inside the check, so whitespace-only text also removes the
            // segment and later steps see trimmed text.
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text = text.trim())) {
                segments.remove(i);
                // i stays put because the following segment has moved into position i and must be
                // shifted too.
                r = -oldLen;
            } else if (text.equals(segments.get(i).getText().trim())) {
                return Integer.MIN_VALUE;
            } else {
                TranscriptSegment segment = segments.get(i);
                segment.setText(text);
                segment.setEndIndex(segment.getStartIndex() + text.length() - 1);
                if (audioDur >= 0) {
                    segment.setEndTime(audioDur);
                }
                if (isSpecial) {
                    segment.setKind(1L);
                }
                // For example "abc" replaced by "abcde" gives r = 2, and every later segment moves
                // 2 characters right.
                r = text.length() - oldLen;
                // Shifting starts after the edited segment, whose end index was just set.
                i += 1;
            }

            // adjust the rest of the index
            for (int j = i; j < segments.size(); j++) {
                segments.get(j).shiftIndices(r);
            }
        }
        return r;
    }

    public int editSegment(String text, int index) {
        return editSegment(text, -1, false, index);
    }

    public Page search(String keyword) {
        List<Sentence> sentences = new ArrayList<>();
        int offset = 0;
        for (int i = 0; i < segments.size(); i++) {
            TranscriptSegment segment = segments.get(i);
            // Offset sums the raw text lengths of earlier segments, not their stored start
            // indices.
            Sentence result = segment.findMatches(keyword);
            if (result != null) {
                result.setOffset(offset);
                // setLength receives the segment's list position i.
                result.setLength(i);
                sentences.add(result);
            }
            offset += segment.getText().length();
        }

        Page page = null;
        if (sentences.size() > 0) {
            page = new Page();
            page.setSentences(sentences);
        }
        return page;
    }

    public void setTagB(Object tagB) {
        this.tagB = tagB;
    }

    public Object getTagB() {
        return tagB;
    }

    public void setTagA(Object tagA) {
        this.tagA = tagA;
    }

    public Object getTagA() {
        return tagA;
    }


    private Object tagC;

    public void setTagC(Object tagC) {
        this.tagC = tagC;
    }

    public Object getTagC() {
        return tagC;
    }

    private Object tagD;

    public void setTagD(Object tagD) {
        this.tagD = tagD;
    }

    public Object getTagD() {
        return tagD;
    }

    public int getContentLength() {
        // Equals the last end index minus the first start index plus 1, because getEndIndex adds
        // the separator length: segments spanning 0..9 give 10. On an empty list it gives 1 minus
        // the separator length, -1 with "\n\n".
        return getEndIndex() - getStartIndex() - getSeparator().length() + 1;
    }

    public void insertSegment(TranscriptSegment segment, int index) {
        int insertPos = -1;
        // Finds the last segment starting strictly earlier, so a new segment is placed before
        // existing ones with an equal start time; with none it goes first at index + 1.
        for (int j = segments.size() - 1; j >= 0; j--) {
            if (segments.get(j).getStartTime() < segment.getStartTime()) {
                insertPos = j;
                break;
            }
        }
        int x = index + 1;
        segment.setStartIndex(insertPos > -1 ? segments.get(insertPos).getEndIndex() + 1 : x);
        segment.setEndIndex(segment.getStartIndex() + segment.getText().length() - 1);
        // Shifting runs before the add so the new segment itself is not moved.
        shiftFrom(segment.getText().length(), insertPos + 1);
        segments.add(insertPos + 1, segment);
    }

    public List<TranscriptSegment> removeById(long audioId) {
        List<TranscriptSegment> list = null;
        // Walking backwards keeps unvisited positions valid as matches are removed.
        for (int i = segments.size() - 1; i >= 0; i--) {
            if (segments.get(i).getId() != audioId) continue;
            TranscriptSegment tSeg = segments.get(i);
            segments.remove(i);

            // Segments from i onward, formerly after the removed one, move left by its text
            // length.
            shiftFrom(-tSeg.getText().length(), i);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(tSeg);
        }
        // null when no segment has the id; otherwise the removed segments in reverse list order.
        return list;
    }

    public void shiftFrom(int lengthChange, int startPos) {
        if (segments.size() > 0) {
            for (int i = startPos; i < segments.size(); i++) {
                segments.get(i).shiftIndices(lengthChange);
            }
        }
    }

    public int getStartIndex() {
        return segments.size() <= 0 ? -1 : segments.get(0).getStartIndex();
    }

    public int getEndIndex() {
        // Includes the separator, so it lies past the last segment's text by the separator length.
        return segments.size() <= 0 ? -1 : segments.get(segments.size() - 1).getEndIndex() + getSeparator().length();
    }

    public long getStartTime() {
        return segments.size() <= 0 ? -1 : segments.get(0).getStartTime();
    }

    public long getEndTime() {
        return segments.size() <= 0 ? -1 : segments.get(segments.size() - 1).getEndTime();
    }

    public boolean hasFlagged() {
        if (segments.size() > 0) {
            for (TranscriptSegment segment : segments) {
                if (segment.isFlagged()) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<TranscriptSegment> getSegments() {
        return segments;
    }

    /**
     * @param includeTrailLine whether an empty transcript yields the default separator
     */
    public String getTextWithTrailing(boolean includeTrailLine) {
        if (segments.size() <= 0) {
            return includeTrailLine ? defaultSeparator : "";
        }
        StringBuilder sb = new StringBuilder();
        for (TranscriptSegment segment : segments) {
            sb.append(segment.getText());
        }
        sb.append(getSeparator());
        return sb.toString();
    }

    /**
     * @return the text with the trailing separator, or an empty string if there are no segments
     */
    public String getText() {
        return getTextWithTrailing(false);
    }

    public String getPlainText() {
        if (segments.size() <= 0) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (TranscriptSegment segment : segments) {
            b.append(segment.getText());
        }
        return b.toString();
    }

    public String getFormattedText() {
        StringBuilder b = new StringBuilder();
        for (TranscriptSegment segment : segments) {
            b.append(segment.getFormattedText());
        }
        return b.toString();
    }

    public int getMeasuredLength() {
        int len = 0;
        for (TranscriptSegment segment : segments) {
            // Special-kind segments add 0 here, unlike getFullMeasure.
            len += segment.getSpokenMeasure();
        }
        return len;
    }

    public int getFullMeasure() {
        int len = 0;
        for (TranscriptSegment segment : segments) {
            len += segment.getMeasure();
        }
        return len;
    }
}
