package com.evrovan.framework.sync.core;

import com.evrovan.framework.sync.model.SyncDataItem;

import java.util.List;

/**
 * 同步源接口 使用该同步接口必先实现该接口，该接口主要的功能是对数据的相关方法。<br>
 *
 */
public interface SyncSource {
    /**
     * 获取对应的数据模块的版本信息
     * @return 对应的数据模块的版本信息
     */
    public SyncVersion getVersionTracker();

    /** 获取本地需要上传的数据
     * @return 数据模块的数据内容，List<>类型
     */
    public List<SyncDataItem> getDataItems();
    
    /**
     * 更新数据到数据库
     * @参数: otherItems - 服务器返回的数据
     */
    public boolean applyUpdates(List<SyncDataItem> otherItems);

    /**
     * 提交数据成功后本地更新回调
     */
    public boolean applyCommits(List<SyncDataItem> commits);
}
