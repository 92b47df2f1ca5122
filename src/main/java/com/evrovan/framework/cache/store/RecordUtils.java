/*
 * Formats transcript segments as tab-separated lines and assembles the stored transcript back into
 * one text. buildResult reads segments through TransStore, sorts them by start time and joins the
 * text of the kept segments. It then fills a RecordResult with that text, a preview and a count of
 * characters other than spaces and newlines. writeAndPreview saves new content first and then runs
 * buildResult on it.
 */
package com.evrovan.framework.cache.store;

import android.text.TextUtils;

import com.evrovan.dictation.Segment;
import com.evrovan.framework.util.TextMarkerUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 记录处理，记录格式化处理 ，识别结果处理
 */
public class RecordUtils {
    /**
     * 格式化转写记录 "%d\t%d\t%s\t%d\t%d\n"开始时间 结束时间，转写的内容 行号，
     */
    public static String formatRecord(Segment seg, boolean scaleDown) {
    	// A null segment formats to an empty string.
    	if(seg == null) return "";
        return formatLine(seg.startTime, seg.endTime, seg.text, seg.segmentId,
                seg.weight, scaleDown);
    }

    /**
     * 生成一行记录，scaleDown 时开始、结束时间除以16
     */
    public static String formatLine(long startTime, long endTime, String text,
            long segId, long weight, boolean scaleDown) {
    	// Integer division by 16: start 100 and end 250 become 6 and 15, giving
    	// "6\t15\t<text>\t<id>\t<weight>\n".
    	if(scaleDown) {
	        startTime /= 16;
	        endTime /= 16;
    	}
        return String.format("%d\t%d\t%s\t%d\t%d\n", startTime, endTime, text,
                segId, weight);
    }

    /**
     *
     * @param recontNoise 为 true 时保留 weight 为 2 的片段
     * @return 转写文字结果
     */
    public static RecordResult buildResult(String basePath,
            long sessionId, int previewLen, boolean recontNoise) {
        //构建返回结果 RecordResult类有存识别的文字内容
        RecordResult ret = new RecordResult();
        TransStore transStore = new TransStore(basePath);
        List<Segment> segRecords = transStore.readRecords(sessionId);//读取记录
        // sortByTime does nothing for null or empty lists, so calling it before the null check is
        // harmless.
        sortByTime(segRecords);
        if (segRecords != null) {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < segRecords.size(); i++) {
                final Segment seg = segRecords.get(i);
                // Segments with weight 2 are left out unless recontNoise is true. Each kept text
                // has its escaped newlines restored and its paragraph marker stripped.
                if (recontNoise || seg.weight != 2) {
                    buf.append(TextMarkerUtil.stripParagraphMarker(TextMarkerUtil.unescapeNewLine(seg.text)));
                }
            }
            // When no segment contributed text, the result keeps empty text, an empty preview and
            // a count of 0.
            if (!TextUtils.isEmpty(buf)) {
                ret.text = buf.toString();
                ret.charCount = countChars(ret.text);//计算字数
                // A previewLen of 0 or less leaves the preview empty. Text "hello world" with
                // previewLen 5 gives "hello", and a previewLen longer than the text gives the
                // whole text.
                if (previewLen > 0) {
                    ret.preview = ret.text.substring(0, Math.min(ret.text.length(),
                            previewLen));
                }
            }
        }
        return ret;
    }

    // 不计换行和空格的字符数
    public static int countChars(String text) {
        return countCharsExcept(text, new char[]{'\n', ' '});
    }

    /**
     * Counts the characters not in toExcept, e.g. "a b\n" with {'\n', ' '} gives 4 - 2 = 2. A null
     * toExcept counts every character, and null or empty text gives 0.
     */
    public static int countCharsExcept(String text, char[] toExcept) {
        int ret = 0;
        if (!TextUtils.isEmpty(text)) {
            if (toExcept == null) {
                ret = text.length();
            } else {
                ret = text.length();
                int found = 0;
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    for (char e : toExcept) {
                        if (c == e) {
                            found++;
                            break;
                        }
                    }
                }
                ret -= found;
            }
        }
        return ret;
    }


    /**
     * 按开始时间排序
     */
    public static void sortByTime(List<Segment> segs) {
        if (segs != null && segs.size() > 0) {
            // Collections.sort is stable, so segments with equal start times keep their read
            // order.
            Collections.sort(segs, new Comparator<Segment>() {

                @Override
                public int compare(Segment lhs, Segment rhs) {
                    return (int) (lhs.startTime - rhs.startTime);
                }

            });
        }
    }

    /**
     * 保存转写内容并返回预览文本
     */
    public static String writeAndPreview(byte[] content, String basePath,
            long sessionId, int previewLen) {
        // The preview comes from reading the saved file back, so it holds only lines that
        // readRecords accepts, with weight-2 segments dropped.
        new TransStore(basePath).saveBytes(sessionId, content);
        return buildResult(basePath, sessionId, previewLen, false).preview;
    }
}
