/*
 * Holds one sync record as carried in a DataRecord: server id, payload bytes, operation name and
 * last-modified time. The payload array is kept and returned as the same reference.
 */
package com.evrovan.framework.sync.model;

public class SyncDataItem {
    private String serverId;
    private byte[] data;
    private String operation;
    private long lastModify;
    
    public SyncDataItem(String serverId, byte[] data, String operation, long ts){
        this.serverId = serverId;
        this.data = data;
        this.operation = operation;
        lastModify = ts;
    }
    
    public String getServerId(){
        return serverId;
    }
    
    public byte[] getData(){
        return data;
    }
    
    public long getLastModify(){
        return lastModify;
    }
    
    public String getOperation(){
        return operation;
    }
}
