package com.evrovan.framework.cache.store;

/**
 * basePath is protected so OriginalSpeexStore can resolve its own file name under it.
 */
public class SpeexStore extends ByteStore {
	
	protected String basePath;
	
	public SpeexStore(String dir){
		basePath = dir;
	}

	@Override
	protected String getPath(long timestamp) {
		return CachePaths.speexPath(basePath, timestamp);
	}

}
