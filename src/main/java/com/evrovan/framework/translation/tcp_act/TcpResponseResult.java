/*
 * Holds a JSON response with a status, a token and ResultItem arrays, both its own and those in
 * each nested cache_results entry. getSentences turns every TYPE_LITTER_SENTENCE item into a
 * Segment, cached items first, using this response's token as segment id and time base.
 */
package com.evrovan.framework.translation.tcp_act;

import com.evrovan.dictation.Segment;
import com.evrovan.framework.util.json.BaseJsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回的结果
 */
public class TcpResponseResult extends BaseJsonBean {

  public int status;

  public ResultItem[] result;

  public long token;

  public TcpResponseResult[] cache_results;

  public boolean isSuccess(){
    return (2 == status || status == 0);
  }
  //已拒绝
  public boolean isRejected(){
    return (-59 == status);
  }

  /**
   * 将本结果转换为Segment.
   *
   * @param addTailSeg 未使用
   */
  public List<Segment> getSentences(boolean addTailSeg) {
    List<Segment> segments = new ArrayList<Segment>();
    // A nested response's own token and status are not used. Its items are converted with this
    // response's token.
    if (cache_results != null && cache_results.length > 0) {
      for (TcpResponseResult cache : cache_results) {
        if (cache.result != null && cache.result.length > 0) {
          for (ResultItem item : cache.result) {
            if (item.type == ResultItem.TYPE_LITTER_SENTENCE) {
              segments.add(toSentence(item, false));
            }
          }
        }
      }
    }
    if(this.result != null && this.result.length > 0) {
      for (ResultItem item : this.result) {
          if (item.type == ResultItem.TYPE_LITTER_SENTENCE) {
            segments.add(toSentence(item, false));
          }
        }
    }
    //status为0时至少返回一段，且文本不为null
    if(status == 0) {
     if(segments.size() == 0) {
       Segment seg = new Segment();
       seg.segmentId = token;
       seg.text = "";
       seg.startTime = -1;
       seg.endTime = -1;
       segments.add(seg);
     }else{
       for (Segment s:segments) {
         if(s.text == null) {
           s.text = "";
         }
       }
     }

    }
    return segments;
  }
  /**
   * 获取所有的句子。
   */
  public List<Segment> getAllSentences() {
      return this.getSentences(false);
  }

  /**
   * 将一条结果转换为Segment
   *
   * @param ti
   * @param isSentenceText 未使用
   */
  private Segment toSentence(ResultItem ti, boolean isSentenceText) {
    Segment seg = new Segment();
    // Example with token 1000: b_frame 3 gives 1000+3*160=1480, and e_frame 10 gives 2600. A
    // negative b_frame is kept as is rather than offset by the token.
    seg.startTime = ti.b_frame < 0 ? ti.b_frame : token + ti.b_frame * 160;
    seg.endTime = token + ti.e_frame * 160;
    seg.segmentId = token;
    seg.text = (ti.vs != null && ti.vs.length > 0 ? ti.vs[0].s : "");

    return seg;
  }
}
