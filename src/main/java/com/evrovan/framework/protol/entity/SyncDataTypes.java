/*
 * String constants naming two data-type keys: a blacklist and a mark.
 */
package com.evrovan.framework.protol.entity;

public final class SyncDataTypes {
	public static final String KEY_DATATYPE_BLACKLIST = "kDataTypeBlackList";
	public static final String KEY_DATATYPE_MARK = "kDataTypeMark";
}
