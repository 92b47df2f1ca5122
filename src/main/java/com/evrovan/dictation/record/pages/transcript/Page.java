/*
 * Groups the Sentences of one page with the page's index. The search code reads this sentence list
 * to count and highlight matches.
 */
package com.evrovan.dictation.record.pages.transcript;

import java.util.ArrayList;
import java.util.List;

public class Page
{
    /**
     * Non-null by default, so a page with no sentences set yields zero sentences instead of
     * throwing.
     */
    private List<Sentence> sentences = new ArrayList<>();
    private int index;

    public List<Sentence> getSentences()
    {
        return sentences;
    }

    public void setSentences(List<Sentence> sentences)
    {
        this.sentences = sentences;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
