package com.evrovan.dictation.widget.strongertextview;

/**
 * Callbacks for clicks, long clicks and insertions inside the text, for a delete at the start of the
 * edited area (its text joins the paragraph before), a line break typed in it (splits it), a double
 * tap, and the end of an edit (with its text; single taps come with length 0).
 */
public interface ContentClickListener {
    void onLongClickAt(int offset, int mode);

    void onClickAt(int offset, int mode);

    void onTextInserted(int offset, int length, CharSequence textInserted);

    void onMergeWithPrevious(int offset, String text);

    void onLineBreak(int caret, String left, String rest, int areaEnd, int areaStart);

    void onDoubleTap(int offset, int length, Object text);

    void onEditEnded(int offset, int length, Object text);
}
