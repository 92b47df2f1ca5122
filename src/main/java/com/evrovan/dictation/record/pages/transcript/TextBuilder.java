/*
 * Joins a list of Transcripts into one spannable text and marks each transcript's range within it.
 * Each transcript gets a dot drawable margin span over its whole range and a 10dip size span on
 * its last character. Both span objects are handed to the transcript through setTagA and setTagB.
 */
package com.evrovan.dictation.record.pages.transcript;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DrawableMarginSpan;

import com.evrovan.dictation.R;
import com.evrovan.framework.sys.SystemHolder;

import java.util.List;

public class TextBuilder
{
    public static CharSequence buildSpannedText(List<Transcript> tsList){
        // Returned as a plain empty string when the transcripts produce no text, in which case no
        // spans are built.
        CharSequence text = "";
        StringBuilder sb = new StringBuilder();
        for(Transcript ts : tsList){
            sb.append(ts.getTextWithTrailing(true));
        }
        if(sb.length() == 0){
            return text;
        }
        SpannableString spText = new SpannableString(sb);
        int len = 0;
        for(Transcript ts : tsList){

            // The offsets rely on this second call returning the same length as the call used to
            // build sb, and on the loop visiting the list in the same order.
            String current = String.valueOf(ts.getTextWithTrailing(true));
            int start = len;
            int end = len + current.length();
            DrawableMarginSpan spanA = new DrawableMarginSpan(SystemHolder.getInstance().getContext()
            .getResources().getDrawable(R.drawable.unhighlight_dot),0);
            ts.setTagA(spanA);
            spText.setSpan(spanA,start,end,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            AbsoluteSizeSpan spanB = new AbsoluteSizeSpan(10,true);
            ts.setTagB(spanB);
            // Example: with transcript lengths 5 then 7, the second transcript spans [5, 12) and
            // its size span covers [11, 12).
            spText.setSpan(spanB,end-1,end,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            len += current.length();
        }
        return spText;
    }
}
