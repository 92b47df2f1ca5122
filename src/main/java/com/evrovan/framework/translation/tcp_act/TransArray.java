/*
 * Holds a single public array field vs of TransEntity objects.
 */
package com.evrovan.framework.translation.tcp_act;

import com.evrovan.framework.util.json.BaseJsonBean;

/**
 * 数据结构中的array 属性
 */
public class TransArray extends BaseJsonBean {

  public TransEntity[] vs;
}
