/*
 * Works like SpeexStore, but on the "ori_speex_<timestamp>.data" file, using the inherited
 * basePath.
 */
package com.evrovan.framework.cache.store;

public class OriginalSpeexStore extends SpeexStore {

	public OriginalSpeexStore(String dir) {
		super(dir);
	}

	@Override
	protected String getPath(long timestamp) {
		return CachePaths.oriSpeexPath(basePath, timestamp);
	}

}
