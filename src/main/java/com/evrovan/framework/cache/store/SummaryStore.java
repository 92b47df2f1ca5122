package com.evrovan.framework.cache.store;

/**
 * 摘要
 */
public class SummaryStore extends ByteStore {

	/**
	 * Each session's summary goes to summary_<timestamp>.data in its session folder.
	 */
	private String basePath;

	public SummaryStore(String dir) {
		basePath = dir;
	}

	@Override
	protected String getPath(long timestamp) {
		return CachePaths.summaryPath(basePath, timestamp);
	}

}
