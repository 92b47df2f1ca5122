/*
 * One sentence of a page: its text, its offset within the page text, and a list of match pairs. In
 * the search adapter, a pair's first value plus this offset gives the start of the highlight in
 * the page text.
 */
package com.evrovan.dictation.record.pages.transcript;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class Sentence
{
    private int offset;
    private String text;
    private int length;
    /**
     * Starts empty, so a sentence without matches adds 0 to SearchResult.countMatches and draws no
     * highlight.
     */
    private List<Pair<Integer, Integer>> matches = new ArrayList<Pair<Integer, Integer>>();

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public List<Pair<Integer, Integer>> getMatches()
    {
        return matches;
    }

    public void setMatches(List<Pair<Integer, Integer>> matches)
    {
        this.matches = matches;
    }
}
