/*
 * Holds one decoding result read as JSON. type tells a partial result (0) from a
 * TYPE_LITTER_SENTENCE result (1). b_frame and e_frame are frame counts that TcpResponseResult
 * turns into positions at 160 bytes per frame. The s of the first vs element is read as the text.
 */
package com.evrovan.framework.translation.tcp_act;

import com.evrovan.framework.util.json.BaseJsonBean;

/**
 * 一次解码结果
 */
public class ResultItem extends BaseJsonBean {

  public static final int TYPE_PARTIAL = 0;

  /**
   * 此类型为完整切句结果。
   */
  public static final int TYPE_LITTER_SENTENCE = 1;

  public long type; //结果类型

  /**
   * 每一段的相对起始时间：<br>
   * 句子id 为本次会话初始时间戳<br>
   * 每一段的起始字节：句子id+160*b_frame<br>
   */
  public long b_frame; //语音起始字节位置帧数,每帧 160 byte，可能为负数

  /**
   * 每一段的相对起始时间：<br>
   * 句子id 为本次会话初始时间戳<br>
   * 每一段的结束字节：句子id+160*e_frame<br>
   */
  public long e_frame;//语音结束字节位置帧数

  public TransEntity[] vs; //只采用第一个作为转写文本。

  /**
   * 返回类型和翻译文本
   */
  @Override
  public String toString() {
    return String.format("type:%d,trans:%s", type, vs != null && vs.length > 0 ? this.vs[0].s : "");
  }

  /**
   * 标点符号
   */
  private static final char[] punctuation = {
    '。', '，', '？', '！', '.', ',', '?', '!'
  };
  private static int threshold = 25;


}
