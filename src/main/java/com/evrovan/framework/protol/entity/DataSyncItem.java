/*
 * Mutable holder for one synced record: its id, raw content bytes, an operation string and a
 * last-modified time, all set by the constructor and replaceable through setters.
 */
package com.evrovan.framework.protol.entity;

public class DataSyncItem {
	private String dataId;
	/**
	 * The array reference is stored and returned as given, so the caller and this item share the
	 * same bytes.
	 */
	private byte[] dataContent;	
	private long lastModify;
	private String operation; 
	public DataSyncItem(String dataId, byte[] content, String operation, long lastModify){
		this.dataId = dataId;
		this.dataContent = content;
		this.operation = operation;
		this.lastModify = lastModify;
		
	}
	public void setDataId(String dataId){
		this.dataId = dataId;
	}
	public String getDataId(){
		return this.dataId;
	}
	public void setDataContent(byte[] content){
		this.dataContent = content;
	}
	public byte[] getDataContent(){
		return this.dataContent;
	}
	public void setLastModify(long modify){
		this.lastModify = modify;
	}
	public long getLastModify(){
		return this.lastModify;
	}	
	public void setOperation(String operation){
		this.operation = operation;
	}
	public String getOperation(){
		return this.operation;
	}	
}
