/*
 * Holds one search hit: the text to display plus the Page whose Sentences carry the match
 * positions. countMatches adds up the matches across that page's sentences to get a total hit
 * count.
 */
package com.evrovan.dictation.record.pages.search;

import com.evrovan.dictation.record.pages.transcript.Page;
import com.evrovan.dictation.record.pages.transcript.Sentence;

import java.util.List;

public class SearchResult
{
    private CharSequence text;
    private Page page;

    public CharSequence getText()
    {
        return text;
    }

    public void setText(CharSequence text)
    {
        this.text = text;
    }

    public Page getPage()
    {
        return page;
    }

    /**
     * Adds up the size of each sentence's match list. If the page or a list is null, the exception
     * is printed and the count reached so far is returned.
     */
    public int countMatches(){
        int count=0;
        try{
            List<Sentence> sentences = getPage().getSentences();
            for(int i=0;i<sentences.size();i++){
                count+=sentences.get(i).getMatches().size();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return count;
    }

    public void setPage(Page page)
    {
        this.page = page;
    }

}
