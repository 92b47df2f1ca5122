/*
 * Works like TransStore, but on the "ori_trans" file, so readRecords parses it with the same
 * rules.
 */
package com.evrovan.framework.cache.store;

public class OriginalTransStore extends TransStore {

	public OriginalTransStore(String dir) {
		super(dir);
	}

	@Override
	protected String getPath(long timestamp) {		
		return CachePaths.oriTransPath(basePath, timestamp);
	}

}
