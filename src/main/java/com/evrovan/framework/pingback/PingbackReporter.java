package com.evrovan.framework.pingback;

/**
 * Pingback统计接口
 *
 */
public interface PingbackReporter {

    /**
     * 上报数据
     *
     * @param key 键
     */
    void report(String key);

    /**
     * 上传统计数据
     */
    void upload();
}
