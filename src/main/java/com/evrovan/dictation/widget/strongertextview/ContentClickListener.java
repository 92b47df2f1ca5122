package com.evrovan.dictation.widget.strongertextview;

/**
 * Callbacks for clicks, long clicks, insertions, links, spans and voice playback inside the text.
 */
public interface ContentClickListener {
    void onLongClickAt(int x, int y);

    void onClickAt(int x, int y);

    void onTextInserted(int offset, int length, CharSequence textInserted);

    void onTextClicked(int position, String msg);

    void onLinkClicked(int range, String msg, String url, int startOffset, int endOffset);

    void onSpanClicked(int range, int childIndex, Object span);

    void onVoicePlay(int offset, int length, Object span);
}
