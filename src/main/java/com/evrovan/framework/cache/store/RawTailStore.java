/*
 * Binds ByteStore to the session's "raw_tail_<timestamp>.data" file and adds no behavior of its
 * own.
 */
package com.evrovan.framework.cache.store;

public class RawTailStore extends ByteStore {
	
	private String basePath;
	
	public RawTailStore(String dir){
		basePath = dir;
	}

	@Override
	protected String getPath(long timestamp) {
		return CachePaths.rawTailPath(basePath, timestamp);
	}

}
