/*
 * Holds one span object with its start and end offsets and, when given, the Spannable it belongs
 * to, so the span can be re-attached, removed or its covered text read. Offsets may be stored in
 * either order; applyTo and getText use the smaller as start.
 */
package com.evrovan.dictation.widget.strongertextview;

import android.text.Spannable;

/**
 * 用于跟踪某个Span位置的类
 */
public class SpanRange {
    private int end;
    private int start;
    private Spannable text;
    private Object span;

    public SpanRange() {
        reset();
    }

    public SpanRange(CharSequence sourceText, Object span, int start, int end) {
        setSource(sourceText, span, start, end);
    }

    public void apply() {
        applyTo(text);
    }

    /**
     * A null target does nothing; start 12 and end 5 attach the span over 5 to 12, and
     * INCLUSIVE_INCLUSIVE lets text typed at either edge widen it.
     */
    public void applyTo(Spannable spanable) {
        if (spanable != null) {
            spanable.removeSpan(span);
            spanable.setSpan(span, Math.min(start, end), Math.max(start, end),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    public void remove() {
        removeFrom(text);
    }

    public void removeFrom(Spannable spanable) {
        if (spanable != null) {
            spanable.removeSpan(span);
        }
    }

    public void reset() {
        span = null;
        text = null;
        start = end = 0;
    }

    public void setSpan(Object span, int start, int end) {
        this.span = span;
        this.start = start;
        this.end = end;
    }

    /**
     * A source that is not Spannable, including null, leaves the previously stored text in place
     * while the span and offsets are still replaced.
     */
    public void setSource(CharSequence sourceText, Object span, int start, int end) {
        if (sourceText instanceof Spannable) {
            text = (Spannable) sourceText;
        }
        setSpan(span, start, end);
    }

    /**
     * Returns "" when there is no text, when the start is negative, or when the end is past
     * the text length.
     */
    public CharSequence getText() {
        if (text != null) {
            int begin = Math.min(start, end);
            int endPos = Math.max(start, end);
            if (begin >= 0 && endPos <= text.length()) {
                return text.subSequence(begin, endPos);
            }
        }
        return "";
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        // Checked only when Java assertions are enabled; otherwise a negative value is stored and
        // getText then returns an empty string.
        assert (start >= 0);
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        assert (end >= 0);
        this.end = end;
    }
}
