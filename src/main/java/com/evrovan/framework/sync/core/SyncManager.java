/*
 * Runs one sync round between a SyncSource and the remote sync service, and only while the account
 * database reports a login. Pending local items are committed first. If the server answers that an
 * update is needed, server records are downloaded and applied and the commit is sent once more;
 * with nothing pending, the round just downloads records newer than the source's stored version.
 * The result is a bit mask where 1 means downloaded records were applied and 2 means a commit was
 * accepted and applied. A stored version is not advanced when the source fails to apply the data.
 */
package com.evrovan.framework.sync.core;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.net.Pair2;
import com.evrovan.framework.sync.remote.RemoteSyncClient;
import com.evrovan.framework.sync.model.SyncDataItem;
import com.evrovan.framework.cache.proto.SyncProtos.DataRecord;
import com.evrovan.framework.cache.proto.SyncProtos.VersionedData;
import com.evrovan.framework.sys.SystemHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * SyncManager 数据同步工作类。<br> 
 * 使用方法：第一步：登陆成功后，获取SyncManager实例<br> 
 * 
 * 第二步：组织同步数据上传手机数据格式。<br> 
 * 
 * 第三步：开始同步，获得下载的服务器数据源<br>
 * 
 * --------------------------------------------------------------------------<br>
 * SyncManager sm = SyncManager.getInstance();<br> int stage = sm.syncData(source);<br>
 * 
 */
public class SyncManager {
    /**
     * Created lazily under the class lock in getInstance, so all callers share one
     * RemoteSyncClient and one AccountDb.
     */
    private static SyncManager instance = null;
    private RemoteSyncClient remote = new RemoteSyncClient();
    private AccountDb accountDb;
    
    public static SyncManager getInstance() {
        synchronized (SyncManager.class) {
            if (instance == null) {
                instance = new SyncManager();
            }
            return instance;
        }
    }
    
    private SyncManager() {
        accountDb = SystemHolder.getInstance().getComponent(AccountDb.class);
    }
    
    /* 
     * 同步算法，有可能下载，有可能上传<br>
     * 1.如果传进来的数据有需要上传的，那么先上传<br>
     * 2.本地没有需要上传的数据时，从服务器下载
     * */
    public int syncData(SyncSource src) {
        // Example: a commit rejected with the need-update status, then an applied download and an
        // accepted retry, gives 1 | 2 = 3; without a login the result is 0.
        int stage = 0;  // 按位组合：1 下载成功，2 上传成功
        
        if (accountDb.isLoggedIn()) {
            List<SyncDataItem> commits = src.getDataItems();
            if (commits != null && commits.size() > 0) {  // 本地有需要上传的数据
                stage = stage | syncWithItems(src, commits);
            } else {
                if (syncFromServer(src)) {
                    stage = stage | 0x1;
                }
            }
        }
        return stage;
    }
    
    /**
     * Returns true only when the server sent records and the source applied them. A reply with no
     * records still stores the server's version but returns false. A failed fetch, or a missing
     * user id or session id, changes nothing.
     */
    private boolean syncFromServer(SyncSource src) {
        boolean done = false;
        
        String acct = accountDb.getUserId();
        String sgid = accountDb.getSessionId();
        if (!TextUtils.isEmpty(acct) && !TextUtils.isEmpty(sgid)) {
            SyncVersion ver = src.getVersionTracker();
            
            Pair2 pr = remote.fetchItem(acct, sgid, ver);
            if (pr != null && pr.value != null && (pr.value instanceof VersionedData)) {
                VersionedData data = (VersionedData) pr.value;
                
                // 没有新数据时也更新版本号，但返回 false
                boolean applied = true;
                if (data.getDataChainCount() > 0) {
                    done = src.applyUpdates(toDataItems(data.getDataChainList()));
                    applied = done;
                }
                // When applyUpdates fails the old version stays stored, so the next fetch sends
                // the same version again.
                if (applied) {
                    ver.setVersion(data.getVersionLower());
                }
            }
        }
        return done;
    }
    
    private int syncWithItems(SyncSource src, List<SyncDataItem> items) {
        return syncItems(src, true, items);
    }
    
    /*
     * 上传本地数据。
     * 若版本冲突，先下载最新的数据，再重新上传。
     * @resetCoef 版本冲突并下载成功后，是否重新上传一次。
     */
    private int syncItems(SyncSource src, boolean resetCoef, List<SyncDataItem> items) {
        // The recursive retry passes resetCoef false and null items, so at most two commits are
        // sent per round, and the retry rereads pending items from the source after the download.
        int stage = 0;  // 按位组合：1 下载成功，2 上传成功
        String acct = accountDb.getUserId();
        String sgid = accountDb.getSessionId();
        
        if (!TextUtils.isEmpty(acct) && !TextUtils.isEmpty(sgid)) {
            if (items == null) {
                items = src.getDataItems();
            }
            if (items != null && items.size() != 0) {
                SyncVersion ver = src.getVersionTracker();
                
                Pair2 pr = remote.commitItem(acct, sgid, ver, toProtoItems(items));
                if (pr != null && pr.value != null && (pr.value instanceof VersionedData)) {
                    VersionedData data = (VersionedData) pr.value;
                    String status = data.getStatus();
                    String type = data.getDataType().toLowerCase();
                    
                    if (TextUtils.equals(status, remote.okStatus)) {
                        boolean done = src.applyCommits(items);
                        if (done) {
                            stage = 2;
                            // The version is written through the registry tracker for the type
                            // named in the reply. Since SyncVersion keys storage by type and user
                            // id, this updates the same stored value as the source tracker
                            // whenever the two types match.
                            ver = SyncVersionRegistry.get(type);
                            if (ver != null) {
                                // The server's version wins when present; otherwise the stored one
                                // is bumped by one, e.g. 41 becomes 42.
                                if (data.hasVersionLower()) {
                                    ver.setVersion(data.getVersionLower());
                                } else {
                                    ver.increment();
                                }
                            }
                        }
                    } else if (TextUtils.equals(status, remote.needUpdateStatus)) {
                        boolean done = syncFromServer(src);
                        if (done) {
                            stage = stage | 0x1;
                        }
                        // The retry runs only when the download applied records, since
                        // syncFromServer returns false for an empty reply, so a conflict with
                        // nothing to download returns 0. Any other status also returns 0.
                        if (done && resetCoef) {  // 下载成功后重新上传
                            stage = stage | syncItems(src, false, null);
                        }
                    }
                }
            }
        }
        return stage;
    }
    
    /* 
     * 将ProtoBuffer对象数组转换为SyncDataItem数组
     */
    private List<SyncDataItem> toDataItems(Collection<DataRecord> items) {
        List<SyncDataItem> result = null;
        // A null collection maps to null, not to an empty list; each record's payload is copied
        // out of its ByteString and the order is kept.
        if (items == null) {
            return null;
        }
        result = new ArrayList<SyncDataItem>();
        Iterator<DataRecord> iterator = items.iterator();
        while (iterator.hasNext()) {
            DataRecord dt = iterator.next();
            SyncDataItem item = new SyncDataItem(dt.getServerId(),
                    dt.getRealData().toByteArray(), dt.getOperation(), dt.getLastModify());
            result.add(item);
        }
        return result;
    }
    
    /*
     * 将SyncDataItem数组转换为ProtoBuffer对象数组
     */
    private List<DataRecord> toProtoItems(Collection<SyncDataItem> items) {
        List<DataRecord> result = null;
        // Null or empty input gives null. ByteString.copyFrom copies each payload, so later
        // changes to an item's array do not reach the built record.
        if (items == null || items.size() <= 0) {
            return result;
        }
        result = new ArrayList<DataRecord>();

        Iterator<SyncDataItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            SyncDataItem it = iterator.next();
            DataRecord db = DataRecord.newBuilder()
            .setServerId(it.getServerId())
            .setRealData(ByteString.copyFrom(it.getData()))
            .setOperation(it.getOperation())
            .setLastModify(it.getLastModify()).buildChecked();
            result.add(db);
        }
        return result;
    }
    
}
