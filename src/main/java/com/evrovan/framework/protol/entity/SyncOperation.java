/*
 * Lower-case string constants naming the three record operations: insert, update and delete.
 */
package com.evrovan.framework.protol.entity;

public class SyncOperation {
	/** insert     */
	public static final String OPER_INSERT = "insert";
	/** 更新 	 */
	public static final String OPER_UPDATE = "update";
	/** 删除  	 */
	public static final String OPER_DELETE = "delete";
}
