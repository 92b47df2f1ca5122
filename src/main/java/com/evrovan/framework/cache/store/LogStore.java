/*
 * Maps a session timestamp to its log file, "log_<timestamp>.txt" in the session folder, for
 * ByteStore's read and write methods.
 */
package com.evrovan.framework.cache.store;

/**
 * 日志文本
 */
public class LogStore extends ByteStore {

	private String basePath;
	
	public LogStore(String dir) {
		basePath = dir;
	}
	@Override
	protected String getPath(long timestamp) {
		return CachePaths.logPath(basePath, timestamp);
	}

}
