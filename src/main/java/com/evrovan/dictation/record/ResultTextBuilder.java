/*
 * Builds one display string from a session's stored recognition segments: it reads records up to
 * totalLength, sorts them by time and appends the non-empty texts in order. Segments of weight 2
 * act as sentence breaks followed by lineBreaker. Extra breaks are added after every
 * maxSentenceSize characters, and output stops once the character count reaches maxBytes.
 */
package com.evrovan.dictation.record;

import android.text.TextUtils;

import com.evrovan.dictation.Segment;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.cache.store.TransStore;

import java.util.List;

public class ResultTextBuilder {


    /**
     * Same as the full overload with sentenceBreaker set to true, so weight-2 segments are kept.
     */
    public static String buildText(String sesseionId, long totalLength, int maxBytes, int maxSentenceSize, String lineBreaker, String newLineTag, boolean skipPunc) {
        return buildText(sesseionId, totalLength, maxBytes, maxSentenceSize, lineBreaker, newLineTag, skipPunc, true);
    }

    public static String buildText(String sesseionId, long totalLength, int maxBytes, int maxSentenceSize, String lineBreaker, String newLineTag, boolean skipPunc, boolean sentenceBreaker) {

        StringBuilder buf = new StringBuilder("");
        TransStore store = new TransStore(sesseionId);
        List<Segment> list = store.readRecords(totalLength);

        RecordUtils.sortByTime(list);
        if (list != null) {
            int countOfBytes = 0;
            int countOfSentenceSize = 0;
            boolean lastIsNewPar = false;
            for (int j = 0; j < list.size(); j++) {
                Segment segment = list.get(j);
                // Weight-2 segments are skipped entirely when sentenceBreaker is false.
                if (!TextUtils.isEmpty(segment.text) && (segment.weight != 2 || sentenceBreaker)) {
                    if (skipPunc) {
                        String contentPunc = segment.text.replaceAll("<sg-new-ln/>", newLineTag);
                        segment.text = contentPunc;
                        boolean newPar = false;
                        // A paragraph marker is removed and restarts the sentence-size count; a
                        // weight-2 segment gets a leading break unless the segment before it
                        // opened a paragraph.
                        if (contentPunc.contains("<sg-new-pr/>")) {
                            contentPunc = contentPunc.replaceAll("<sg-new-pr/>", "");
                            newPar = true;
                            countOfSentenceSize = 0;
                        }

                        segment.text = contentPunc;
                        if (!lastIsNewPar && segment.weight == 2) {
                            buf.append(lineBreaker);
                        }
                        lastIsNewPar = newPar;
                    }

                    buf.append(segment.text);
                    if (segment.weight == 2) {
                        buf.append(lineBreaker);
                    }

                    int count = segment.text.length();
                    // Counts characters, not bytes, and checks after appending, so the result can
                    // exceed the limit by one segment: with a limit of 10, segments of 6 and 7
                    // characters are both kept, for a total of 13.
                    if ((countOfBytes += count) >= maxBytes) {
                        break;
                    }

                    countOfSentenceSize += count;
                    if (countOfSentenceSize >= maxSentenceSize) {
                        countOfSentenceSize = 0;
                        buf.append(lineBreaker);
                    }
                }
            }
        }
        return buf.toString();
    }

}
