package com.evrovan.framework.translation.tcp_act;

import com.evrovan.framework.util.json.BaseJsonBean;

/**
 * userdata 数据
 */
public class UserData extends BaseJsonBean{
    /**
     * 第几次send
     */
    public int idx;
    /**
     * 发送的时间戳
     */
    public long timestamp;
}
