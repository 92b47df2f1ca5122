/*
 * Holds a single string field s, which TcpResponseResult reads as segment text.
 */
package com.evrovan.framework.translation.tcp_act;

import com.evrovan.framework.util.json.BaseJsonBean;

/**
 * json中的trans 属性
 */
public class TransEntity extends BaseJsonBean {

  public String s;
}
