/*
 * Holds one piece of transcript text with its inclusive character range in the combined
 * transcript, a time range, an id and a kind. fromRecord builds it from a Segment, unescaping
 * newlines and moving a paragraph marker into the transformEnabled flag; getFormattedText reverses
 * this, escaping newlines, re-adding the marker when enabled and formatting the line with times,
 * id and kind through RecordUtils. findMatches and the measure methods serve search and length
 * counting in Transcript.
 */
package com.evrovan.dictation.record.pages.transcript;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.dictation.Segment;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.util.TextMarkerUtil;

import java.util.ArrayList;
import java.util.List;

public class TranscriptSegment {

    public boolean isTransformEnabled() {
        return transformEnabled;
    }

    public void setTransformEnabled(boolean transformEnabled) {
        this.transformEnabled = transformEnabled;
    }

    /**
     * When true, getFormattedText appends a paragraph marker; fromRecord sets it from whether the
     * record text carried one.
     */
    private boolean transformEnabled;

    public boolean isSpecialKind() {
        // Only kind 2 counts as special; the default kind is 1.
        return kind == 2L;
    }

    private long kind = 1L;

    public void setKind(long kind) {
        this.kind = kind;
    }

    public long getAudioRef() {
        return audioRef;
    }

    public void setAudioRef(long audioRef) {
        this.audioRef = audioRef;
    }

    private long audioRef = -1;

    /**
     * Moves the range without changing its width, keeping later segments contiguous after an edit.
     */
    public void shiftIndices(int lengthChange) {
        startIndex += lengthChange;
        endIndex += lengthChange;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * -1 until set; Transcript excludes and removes segments by this value.
     */
    private long id = -1;
    private int startIndex;
    private int endIndex;
    private long startTime;
    private long endTime;
    /**
     * Never null, since setText turns null into an empty string.
     */
    private String text = "";
    private boolean flagged;

    public Sentence findMatches(String keyword) {
        List<Pair<Integer, Integer>> matches = null;
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyword)) {
            int offset = -1;
            do {
                // Searching resumes one past the last match start, so matches may overlap: "aaa"
                // with "aa" gives (0,1) and (1,2), ends inclusive.
                offset = text.indexOf(keyword, offset + 1);
                if (offset > -1) {
                    if (matches == null) {
                        matches = new ArrayList<>();
                    }
                    matches.add(new Pair<>(offset, offset + keyword.length() - 1));
                }
            } while (offset > -1);
        }
        // Returns null when the text or keyword is empty or there is no match.
        Sentence result = null;
        if (matches != null && matches.size() > 0) {
            result = new Sentence();
            result.setMatches(matches);
            result.setText(keyword);
        }
        return result;
    }

    public void advanceTime(long advance) {
        startTime += advance;
        // The end is pushed up so the range never inverts: start 1000, end 1500, advance 800 gives
        // 1800..1800.
        if (startTime > endTime) {
            endTime = startTime;
        }
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getText() {
        return text;
    }

    public int getTextLength() {
        return TextUtils.isEmpty(text) ? 0 : text.length();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public int getSpokenMeasure() {
        // Empty and special-kind segments count 0; others count through RecordUtils.countChars.
        return !TextUtils.isEmpty(text) && !isSpecialKind() ? RecordUtils.countChars(text) : 0;
    }

    public int getMeasure() {
        return TextUtils.isEmpty(text) ? 0 : RecordUtils.countChars(text);
    }

    public String getFormattedText() {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Trimmed before escaping, so surrounding whitespace is not written out.
        String rawText = TextMarkerUtil.escapeNewLine(getText().trim());
        if (isTransformEnabled()) {
            rawText = TextMarkerUtil.appendParagraphMarker(rawText);
        }
        if (TextUtils.isEmpty(rawText)) {
            return "";
        }
        return RecordUtils.formatLine(getStartTime(), getEndTime(), rawText, id, kind, false);
    }

    public static TranscriptSegment fromRecord(Segment segment) {
        return fromRecord(segment, true);
    }

    public static TranscriptSegment fromRecord(Segment segment, boolean formatText) {
        TranscriptSegment transcript = new TranscriptSegment();
        // With formatText false the record text is kept as is, newlines stay escaped and
        // transformEnabled stays false.
        if (formatText) {
            String raw = TextMarkerUtil.unescapeNewLine(segment.text);
            Pair<Boolean, String> tuple = TextMarkerUtil.splitParagraphMarker(raw);
            transcript.setTransformEnabled(tuple.first);
            transcript.setText(tuple.second);
        } else {
            transcript.setText(segment.text);
        }
        transcript.setStartTime(segment.startTime);
        transcript.setEndTime(segment.endTime);
        transcript.setId(segment.segmentId);
        // The record's weight becomes the segment kind.
        transcript.setKind(segment.weight);
        return transcript;
    }


    @Override
    public String toString() {
        return String.format("trans:%s,start:%d,end:%d", text, startTime, endTime);
    }
}
