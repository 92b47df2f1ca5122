/*
 * Feeds SearchResult items into a list view, one row per result. getView reuses rows through a
 * ViewHolder stored as the view's tag and hides the divider under the last row. highlightMatches
 * then marks every sentence match in the result text, using the page's sentence offsets to place
 * it. setResults only swaps the backing list reference and does not call notifyDataSetChanged.
 */
package com.evrovan.dictation.record.pages.search;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.record.pages.transcript.Sentence;
import com.evrovan.dictation.widget.strongertextview.StrongerTextViewWithFloatActionMenu;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter
{
    /**
     * Starts empty, so getCount returns 0 until setResults is called.
     */
    private List<SearchResult> results = new ArrayList<SearchResult>();

    public SearchResultAdapter(Context context)
    {
    }

    public void setResults(List<SearchResult> results)
    {
        this.results = results;
    }

    @Override
    public int getCount()
    {
        return results.size();
    }

    public SearchResult getResult(int position)
    {
        return results.get(position);
    }

    @Override
    public Object getItem(int position)
    {
        return getResult(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SearchResult result = getResult(position);
        ViewHolder holder;
        // Only a new row is inflated and has its child views looked up. A recycled row gets its
        // holder back from the tag.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_search_result,
                    parent, false);
            holder = new ViewHolder();
            holder.resultText = (StrongerTextViewWithFloatActionMenu) convertView.findViewById(R.id.result_txt);
            holder.divider = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches are needed because a recycled row may have been the last row before and
        // would still have its divider hidden.
        if (position == getCount()-1)
        {
            holder.divider.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.divider.setVisibility(View.VISIBLE);
        }

        highlightMatches(holder.resultText, result);
        return convertView;
    }

    /**
     * Sets the result text, then gives each match pair of each sentence a black foreground span
     * and a pale-yellow background span. Positions are page-relative: start is the pair's first
     * value plus the sentence offset, and end is start plus the sentence text length. For example,
     * offset 40, first 5 and text length 12 give the range [45, 57).
     */
    private void highlightMatches(StrongerTextViewWithFloatActionMenu textView, SearchResult result)
    {
        CharSequence text = result.getText();
        try
        {
            // Drops a trailing double newline. For text shorter than two characters, charAt
            // throws; the exception is caught and the text is left unchanged.
            if('\n'==text.charAt(text.length()-1)&&'\n'==text.charAt(text.length()-2)){
                text=text.subSequence(0, text.length()-2);
            }
        }
        catch(Exception e)
        {
            //ignore
        }
        textView.setText(text, TextView.BufferType.SPANNABLE);

        List<Sentence> lst = result.getPage().getSentences();
        for(int i = 0; i < lst.size(); i++){
            Sentence tmp = lst.get(i);
            for(Pair<Integer,Integer> pair : tmp.getMatches()){
                int offset = tmp.getOffset();
                int start = pair.first + offset;
                int end = start + tmp.getText().length();
                // Each match copies the view's current text, which keeps the spans added in
                // earlier iterations, then sets the copy back on the view.
                SpannableString spannString = new SpannableString(textView.getText());
                spannString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannString.setSpan(new BackgroundColorSpan(Color.parseColor("#fff592")), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannString);
            }
        }
    }

    public class ViewHolder
    {
        StrongerTextViewWithFloatActionMenu resultText;
        View divider;
    }
}
